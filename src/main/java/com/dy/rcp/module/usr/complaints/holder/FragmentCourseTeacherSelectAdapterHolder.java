/*
 * Binds one user row in the picker: portrait, name with the search key highlighted, a mark when
 * this user is the adapter's selected user, a top line on the first row and no divider on the
 * last. The holder creates one click listener when it is set up and points it at the current user
 * and adapter on each bind. A click toggles the adapter's selected user and redraws every row.
 */
package com.dy.rcp.module.usr.complaints.holder;

import android.content.res.Resources;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.aldeza.view.helper.adapter.multiple.holder.ItemHolder;
import com.aldeza.view.helper.holder.CommonHolder;
import com.dy.rcp.module.usr.complaints.adapter.FragmentCourseTeacherSelectAdapter;
import com.dy.rcpsdk.R;
import com.dy.sso.bean.NewUserData;
import com.facebook.drawee.view.SimpleDraweeView;

public class FragmentCourseTeacherSelectAdapterHolder extends ItemHolder<FragmentCourseTeacherSelectAdapter, NewUserData.Data.Usr> {
    private TextView mTvName;
    private SimpleDraweeView mImgPhoto;
    private View mViewSelect;
    private View mDivider;
    private View mHeadLine;
    private OnClickItemListener mClickListener;

    public FragmentCourseTeacherSelectAdapterHolder(int position) {
        super(position);
    }

    @Override
    public void initViewHolder(CommonHolder holder) {
        super.initViewHolder(holder);
        // One listener per holder view is enough, because setItemView points it at whichever user
        // the reused row shows.
        mClickListener = new OnClickItemListener();
        holder.getItemView().setOnClickListener(mClickListener);
        mImgPhoto = (SimpleDraweeView) holder.findViewById(R.id.iv_list_item_portrait);
        mTvName = (TextView) holder.findViewById(R.id.tv_select);
        mViewSelect = (View) holder.findViewById(R.id.btn_select);
        mHeadLine = (View) holder.findViewById(R.id.headLine);
        mDivider = (View) holder.findViewById(R.id.divider);
        mImgPhoto.setVisibility(View.VISIBLE);
    }

    @Override
    public void setItemView(FragmentCourseTeacherSelectAdapter adapter, NewUserData.Data.Usr entity, CommonHolder holder, int position) {
        mClickListener.setUid(adapter, entity);
        String photoUrl = entity.getPhotoUrl();
        String name = entity.getName();
        String uid = entity.getId();
        // A null photo URL is replaced with an empty string before it is handed to the image view.
        mImgPhoto.setImageURI(photoUrl == null ? "" : photoUrl);
        setName(adapter, name == null ? "" : name);
        //第一条数据 显示顶部线
        if (position == 0) {
            mHeadLine.setVisibility(View.VISIBLE);
        } else {
            mHeadLine.setVisibility(View.GONE);
        }
        //当前已选中的UID与本对象UID相同
        if (uid != null && adapter.getSelectUid() != null && adapter.getSelectUid().equals(uid)) {
            mViewSelect.setVisibility(View.VISIBLE);
        } else {
            mViewSelect.setVisibility(View.GONE);
        }
        //最后一条数据 隐藏Divider
        if (position == adapter.getItemCount() - 1) {
            mDivider.setVisibility(View.GONE);
        } else {
            mDivider.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 显示对象名称
     * 将搜索到的内容设置颜色
     */
    private void setName(FragmentCourseTeacherSelectAdapter fragmentSelectUsrCourseAdapter, String name) {
        String keyStr = fragmentSelectUsrCourseAdapter.getKey();
        //当前关键字为空 直接显示
        if (TextUtils.isEmpty(keyStr)) {
            mTvName.setText(name);
            return;
        }
        //当前名称中不包含此关键字 直接显示
        int keyStart = name.indexOf(keyStr);
        if (keyStart == -1) {
            mTvName.setText(name);
            return;
        }
        //有关键字 显示关键字颜色
        try {
            SpannableStringBuilder builder = new SpannableStringBuilder(name);
            //关键字文字颜色
            ForegroundColorSpan redForegroundColorSpan = new ForegroundColorSpan(fragmentSelectUsrCourseAdapter.getContext().getResources().getColor(R.color.kx_theme_auxiliary));
            //设置关键字文字颜色
            builder.setSpan(redForegroundColorSpan, keyStart, keyStart + keyStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            mTvName.setText(builder);
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
            mTvName.setText(name);
        }

    }


    @Override
    public boolean isSelectItem(FragmentCourseTeacherSelectAdapter fragmentCourseTeacherSelectAdapter, int position, Object item) {
        if (item instanceof NewUserData.Data.Usr) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public int getItemLayoutId() {
        return R.layout.rcp_fragment_item_usr_course;
    }


    /**
     * Keeps the user and adapter from the latest bind, so a click acts on whatever row the holder
     * shows at that moment.
     */
    class OnClickItemListener implements View.OnClickListener {
        private NewUserData.Data.Usr mUsr;
        private FragmentCourseTeacherSelectAdapter adapter;

        /**
         * 向点击事件中设置选中的联系人
         *
         * @param usr
         */
        public void setUid(FragmentCourseTeacherSelectAdapter adapter, NewUserData.Data.Usr usr) {
            this.mUsr = usr;
            this.adapter = adapter;
        }


        @Override
        public void onClick(View v) {
            if (mUsr == null) {
                return;
            }
            String id = mUsr.getId();
            // Clicking the selected user clears the selection by passing an empty id and a null
            // user. Clicking any other user selects that user instead.
            if (id != null && adapter.getSelectUid() != null && id.equals(adapter.getSelectUid())) {
                adapter.setSelectUsr("", null);
            } else {
                // mUsr was checked as non-null above, so this call always passes its id together
                // with the user.
                adapter.setSelectUsr(mUsr == null ? "" : mUsr.getId(), mUsr);
            }
            // All rows are redrawn so that the previously selected row hides its mark and the new
            // one shows it.
            adapter.notifyDataSetChanged();

        }

    }

}
