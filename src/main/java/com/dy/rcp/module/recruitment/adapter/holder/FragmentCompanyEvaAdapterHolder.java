/*
 * Shows one company review in a list row. It takes the reviewer's name and avatar from the adapter
 * using the comment's uid, and the text and date from the first content entry. It resolves the
 * interviewed job's display name through the adapter. initViewHolder must run before setItemView,
 * because it finds the views and wires the click listener that each bind retargets. Tapping the
 * job label opens the recruitment detail screen for the comment's recruit id.
 */
package com.dy.rcp.module.recruitment.adapter.holder;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.aldeza.view.helper.adapter.multiple.holder.ItemHolder;
import com.aldeza.view.helper.holder.CommonHolder;
import com.dy.rcp.entity.LoadCommentEntity;
import com.dy.rcp.entity.independent.CommentEntity;
import com.dy.rcp.module.recruitment.activity.RecruitmentDetailActivity;
import com.dy.rcp.module.recruitment.adapter.FragmentCompanyEvaAdapter;
import com.dy.rcpsdk.R;
import com.facebook.drawee.view.SimpleDraweeView;

import java.text.SimpleDateFormat;
import java.util.Date;

public class FragmentCompanyEvaAdapterHolder extends ItemHolder<FragmentCompanyEvaAdapter, CommentEntity> {
    private TextView mTvName;
    private TextView mTvContent;
    private TextView mTvRec;
    private TextView mTvTime;
    /**
     * One listener per holder, re-pointed to the current comment on every bind, so a recycled row
     * never opens the previous row's job.
     */
    private OnClickRec mClickRec;
    private SimpleDraweeView mImgPhoto;

    public FragmentCompanyEvaAdapterHolder(int itemType) {
        super(itemType);
    }

    @Override
    public void initViewHolder(CommonHolder commonHolder) {
        super.initViewHolder(commonHolder);
        mImgPhoto = (SimpleDraweeView) commonHolder.findViewById(R.id.imgPhoto);
        mTvName = (TextView) commonHolder.findViewById(R.id.tvName);
        mTvContent = (TextView) commonHolder.findViewById(R.id.tvContent);
        mTvRec = (TextView) commonHolder.findViewById(R.id.tvRec);
        mTvTime = (TextView) commonHolder.findViewById(R.id.tvTime);
        mClickRec = new OnClickRec();
        // Only the job label is clickable; the rest of the row has no listener here.
        mTvRec.setOnClickListener(mClickRec);
    }

    @Override
    public void setItemView(FragmentCompanyEvaAdapter adapter, CommentEntity entity, CommonHolder commonHolder, int position) {
        // Each helper returns a placeholder ("- -" or an empty string) instead of null, so the
        // views never receive null text from missing data.
        String strName = getUsrName(adapter, entity);
        String strContent = getContent(entity);
        String strJobName = getJobName(adapter, entity);
        String strTime = formatTime(entity);
        String strImg = getUsrImg(adapter, entity);
        mImgPhoto.setImageURI(strImg);
        mTvTime.setText(strTime);
        mTvName.setText(strName);
        mTvContent.setText(strContent);
        mTvRec.setText(strJobName);
        // Must run on every bind so the click acts on the entity now shown in this row.
        mClickRec.setEntity(entity);
    }

    /**
     * Uses the first content entry's time as epoch milliseconds and formats it as yyyy-MM-dd in
     * the default time zone; with no entity, no contents or an empty list it returns "- -".
     */
    private String formatTime(CommentEntity entity) {
        String strTime = "- -";
        if (entity != null &&
                entity.getContents() != null &&
                !entity.getContents().isEmpty()) {
            CommentEntity.ContentsBean content = entity.getContents().get(0);
            long time = content.getTime();
            // Reuses the holder's single Date rather than allocating one per bind.
            mDate.setTime(time);
            strTime = mFormat.format(mDate);
        }
        return strTime;
    }

    /**
     * Only when ext is present is the recruit id mapped through adapter.getRecruitName and
     * prefixed with a fixed label; otherwise the row shows "- -".
     */
    private String getJobName(FragmentCompanyEvaAdapter adapter, CommentEntity entity) {
        String str = "- -";
        if (entity.getExt() != null) {
            String recruit = entity.getExt().getRecruit();
            recruit = adapter.getRecruitName(recruit);
            str = "面试职位：" + recruit;
        }
        return str;
    }

    private String getContent(CommentEntity entity) {
        String str = "";
        if (entity != null &&
                entity.getContents() != null &&
                !entity.getContents().isEmpty()) {
            CommentEntity.ContentsBean content = entity.getContents().get(0);
            str = content.getText();
        }
        return str;
    }

    /**
     * The uid is looked up in the adapter's user table; a missing user, missing owner info or null
     * name all yield an empty string.
     */
    private String getUsrName(FragmentCompanyEvaAdapter adapter, CommentEntity entity) {
        String uid = entity.getUid();
        LoadCommentEntity.DataEntity.ResumeInfo usr = adapter.getUsr(uid);
        String strName = "";
        if (usr != null &&
                usr.getOwnerInfo() != null) {
            strName = (usr.getOwnerInfo().getName() == null) ?
                    "" : usr.getOwnerInfo().getName();
        }
        return strName;
    }

    /**
     * Same lookup as getUsrName but returns the avatar URL; the local variable keeps the name
     * strName even though it holds the avatar.
     */
    private String getUsrImg(FragmentCompanyEvaAdapter adapter, CommentEntity entity) {
        String uid = entity.getUid();
        LoadCommentEntity.DataEntity.ResumeInfo usr = adapter.getUsr(uid);
        String strName = "";
        if (usr != null &&
                usr.getOwnerInfo() != null) {
            strName = (usr.getOwnerInfo().getAvatar() == null) ?
                    "" : usr.getOwnerInfo().getAvatar();
        }
        return strName;
    }

    @Override
    public boolean isSelectItem(FragmentCompanyEvaAdapter adapter, int type, Object o) {
        // Claims every CommentEntity regardless of the item type passed in.
        return o instanceof CommentEntity;
    }

    @Override
    public int getItemLayoutId() {
        return R.layout.rcp_item_company_eva;
    }

    /**
     * These field initializers run during construction, so the formatter and Date exist before any
     * bind calls formatTime.
     */
    private SimpleDateFormat mFormat = new SimpleDateFormat("yyyy-MM-dd");
    private Date mDate = new Date();


    /**
     * Holds the comment of the last bind; setEntity must be called before a click means anything.
     */
    class OnClickRec implements View.OnClickListener {
        private CommentEntity mEntity;

        public void setEntity(CommentEntity entity) {
            mEntity = entity;
        }

        @Override
        public void onClick(View v) {
            // Navigation happens only when the comment, its ext and the recruit id are all
            // present; otherwise the tap does nothing.
            if (mEntity != null &&
                    mEntity.getExt() != null &&
                    mEntity.getExt().getRecruit() != null) {
                Intent intent = RecruitmentDetailActivity
                        .getJumpIntent(v.getContext(), mEntity.getExt().getRecruit());
                v.getContext().startActivity(intent);
            }
        }
    }
}
