/*
 * Turns stored system messages (ImDb.MsgG) into list rows, with rows recycled through
 * SystemMsgHolder. For each row, onBindViewHolder reads the message's time, read status and
 * MsgDesc, then splits by type. Friend notifications (MT_FRIEND_NOTIFY) are cast to FriendMsg and
 * show the sender, the request text and a status button. Other types take their title, text and
 * avatar from the MsgDesc. The button's click listener comes from setOnClickListener and is
 * attached only to pending friend requests, with the row position stored as the button's tag.
 */
package com.dy.imsa.im;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dy.imsa.R;
import com.dy.imsa.adapter.ViewHolderAdapter;
import com.dy.imsa.adapter.viewholder.ItemViewHolder;
import com.dy.imsa.bean.CourseRelationship;
import com.dy.imsa.bean.FriendMsg;
import com.dy.imsa.bean.User;
import com.dy.imsa.db.ImDb;
import com.dy.imsa.db.ImDbI;
import com.dy.sdk.utils.L;
import com.dy.imsa.util.ViewUtil;
import com.dy.imsa.view.DefaultImageView;
import com.dy.sdk.utils.CTools;
import com.dy.sdk.utils.ThemeUtil;

import java.util.List;

public class IMSystemMsgAdapter extends ViewHolderAdapter<ImDb.MsgG, IMSystemMsgAdapter.SystemMsgHolder> {

    /**
     * Shared by every row; onBindViewHolder reads it at bind time, so rows bound before
     * setOnClickListener is called keep the earlier value until they are bound again.
     */
    private View.OnClickListener mOnClickListener;

    public IMSystemMsgAdapter(Context context, List<ImDb.MsgG> data) {
        super(context, data);
    }

    @Override
    public int getItemLayoutId() {
        return R.layout.im_system_msg_item;
    }

    @Override
    public SystemMsgHolder onCreateViewHolder(View convertView, ViewGroup parent) {
        return new SystemMsgHolder(convertView);
    }


    @Override
    public void onBindViewHolder(SystemMsgHolder vh, ImDb.MsgG msgG, int position) {

        L.debug("system msg.c {}",msgG.getMsgC());
        L.debug("system msg {}",msgG);

        vh.mTime.setText(CTools.getCommonFormatTime(msgG.time));
        // The unread style is applied before the type-specific branch, so later steps can override
        // it; for friend notifications the unread dot is hidden again further down.
        vh.setContentStyle(msgG.status == ImDbI.MS_READED);
        ImDb.MsgDesc msgDesc = msgG.getMsgDesc();
        if(msgDesc instanceof CourseRelationship.CourseMsg){
            CourseRelationship.CourseMsg m = (CourseRelationship.CourseMsg)msgDesc;
            m.getStatus();
        }

        // For friend notifications the sender's User is looked up in the message's user map by the
        // message's uid, and the dot is hidden whatever the read state.
        if(msgG.t == ImDbI.MT_FRIEND_NOTIFY){
            FriendMsg friendMsg = (FriendMsg)msgDesc;
            User user = friendMsg.getUsr().get(friendMsg.getUid());
            vh.mTitle.setText(user.getName());
            vh.mAvatar.setUrl(user.getAvatar());
            vh.mContent.setText(friendMsg.getMsg());
            vh.viewPoint.setVisibility(View.GONE);
        } else {

            // An avatar resource id of 0 means the description has no bundled icon: the default
            // portrait becomes the placeholder and the image is loaded from the message's img_g
            // URL. Otherwise the resource serves as both placeholder and shown image, and no URL
            // is loaded.
            if (msgDesc.getAvatarResId() == 0) {
                Drawable drawable = getContext().getResources().getDrawable(R.drawable.ic_default_portrait);
                vh.mAvatar.setDefaultDrawable(drawable);
                vh.mAvatar.setUrl(msgG.img_g);
            }else{
                Drawable drawable = getContext().getResources().getDrawable(msgDesc.getAvatarResId());
                vh.mAvatar.setDefaultDrawable(drawable);
                vh.mAvatar.setImageDrawable(drawable);
            }
            vh.mTitle.setText(msgDesc.getDescTitle());
            vh.mContent.setText(msgDesc.getDesc(getContext()));

        }
        //下面的通用设置
        vh.mStatusButton.setOnClickListener(null);

        // Recycled rows keep the previous item's visibility, enabled state, padding and
        // background, so each branch below sets the status button's state again.
        if(msgG.t == ImDbI.MT_FRIEND_NOTIFY) {
            vh.mTime.setVisibility(View.GONE);
            FriendMsg friendMsg = (FriendMsg)msgDesc;
            // Handled states drop the button background, so they use a small 2dp horizontal
            // padding instead of the 10dp by 5dp padding of the active button.
            int pad2 = ViewUtil.dip2px(mContext,2);
            // "ADD" is an incoming request and shows its text. A null handleStatus means the user
            // has not answered yet, so only this case gets an enabled, outlined "同意" (agree)
            // button wired to the shared listener.
            if("ADD".equals(friendMsg.getStatus())){
                vh.mStatusButton.setVisibility(View.VISIBLE);
                vh.mContent.setVisibility(View.VISIBLE);
                String handleStatus = friendMsg.getHandleStatus();
                if(handleStatus == null){
                vh.mStatusButton.setBackgroundResource(R.drawable.selector_btn_blue_stroke);
                vh.mStatusButton.setEnabled(true);
                vh.mStatusButton.setVisibility(View.VISIBLE);
                vh.mStatusButton.setText("同意");
                vh.mStatusButton.setTextColor(mContext.getResources().getColor(R.color.color_theme));
                // The row position is stored as the tag so the single shared listener can tell
                // which message was tapped.
                vh.mStatusButton.setTag(position);
                vh.mStatusButton.setOnClickListener(mOnClickListener);
                vh.mStatusButton.setPadding(ViewUtil.dip2px(mContext,10),ViewUtil.dip2px(mContext,5),ViewUtil.dip2px(mContext,10),ViewUtil.dip2px(mContext,5));
                }else if("COMFIRM".equals(handleStatus)){
                    vh.mStatusButton.setBackgroundResource(0);
                    vh.mStatusButton.setEnabled(false);
                    vh.mStatusButton.setVisibility(View.VISIBLE);
                    vh.mStatusButton.setTextColor(mContext.getResources().getColor(R.color.color_font_black_grey));
                    vh.mStatusButton.setText("已同意");
                    vh.mStatusButton.setPadding(pad2,0,pad2,0);
                }
                else if("REJECT".equals(handleStatus)){
                    vh.mStatusButton.setBackgroundResource(0);
                    vh.mStatusButton.setEnabled(false);
                    vh.mStatusButton.setTextColor(mContext.getResources().getColor(R.color.color_font_black_grey));
                    vh.mStatusButton.setVisibility(View.VISIBLE);
                    vh.mStatusButton.setText("已拒绝");
                    vh.mStatusButton.setPadding(pad2,0,pad2,0);
                }else {
                    // INVISIBLE rather than GONE keeps the button's space, so the row layout does
                    // not shift for unknown handle states.
                    vh.mStatusButton.setVisibility(View.INVISIBLE);
                }
            }else if("COMFIRM".equals(friendMsg.getStatus())){
                vh.mContent.setVisibility(View.GONE);
                vh.mStatusButton.setBackgroundResource(0);
                vh.mStatusButton.setEnabled(false);
                vh.mStatusButton.setVisibility(View.VISIBLE);
                vh.mStatusButton.setTextColor(mContext.getResources().getColor(R.color.color_font_black_grey));
                vh.mStatusButton.setText("对方已同意");
                vh.mStatusButton.setPadding(pad2,0,pad2,0);
            }else if("REJECT".equals(friendMsg.getStatus())){
                vh.mContent.setVisibility(View.GONE);
                vh.mStatusButton.setBackgroundResource(0);
                vh.mStatusButton.setEnabled(false);
                vh.mStatusButton.setTextColor(mContext.getResources().getColor(R.color.color_font_black_grey));
                vh.mStatusButton.setVisibility(View.VISIBLE);
                vh.mStatusButton.setText("对方已拒绝");
                vh.mStatusButton.setPadding(pad2,0,pad2,0);
            }else {
                vh.mStatusButton.setVisibility(View.INVISIBLE);
            }
        }else {
            // Non-friend rows undo any GONE left on the time and content by a recycled friend row,
            // and hide the button while keeping its space.
            vh.mTime.setVisibility(View.VISIBLE);
            vh.mContent.setVisibility(View.VISIBLE);
            vh.mStatusButton.setVisibility(View.INVISIBLE);
        }

    }

    /**
     * Maps a course status string to a label and colour written into mTime; t chooses between
     * invitation wording and transfer wording for "INVATE" and "FAIL". For example, "FAIL" with
     * MT_COURSE_INVITATION gives grey "邀请失败". A status that matches none of the branches leaves
     * the colour at 0, which is fully transparent in Android's ARGB colours, and sets empty text.
     */
    private void setStatus(String status,SystemMsgHolder vh,int t) {
        int color1 = 0;
        String statusText = "";
        if (status.equals("INVATE")) {
            color1 = ThemeUtil.getThemeColor(mContext);
            if(t == ImDbI.MT_COURSE_INVITATION)
            {
                statusText ="邀请中";
            } else
            {
                statusText ="转让中";
            }
        } else if (status.equals("AGREED")) {
            color1 = ThemeUtil.getThemeColor(mContext);
            statusText = "已接收";
        } else if (status.equals("REFUSED")) {
            color1 = mContext.getResources().getColor(R.color.color_font_black_grey);
            statusText = "已拒绝";

        } else if (status.equals("FAIL")) {
            color1 = mContext.getResources().getColor(R.color.color_font_black_grey);
            if(t == ImDbI.MT_COURSE_INVITATION) {
                statusText = "邀请失败";
            } else {
                statusText ="转让失败";
            }

        } else if (status.equals("CANCEL")) {
            color1 = mContext.getResources().getColor(R.color.color_font_black_grey);
            statusText ="已取消";
        }
        vh.mTime.setText(statusText);
        vh.mTime.setTextColor(color1);
    }

    public void setOnClickListener(View.OnClickListener onClickListener) {
        mOnClickListener = onClickListener;
    }

    public static class SystemMsgHolder extends ItemViewHolder {
        TextView mTitle;
        TextView mContent;
        TextView mTime;
        TextView mNotify;
        TextView mStatusButton;
        View viewPoint;
        int mNTitleColor;
        int mNContentColor;
        int mRColor;
        /**
         * This field initializer runs after super(v) returns and before the constructor body, so
         * the view lookup already works and setShowTime can use mAvatar on the constructor's first
         * line.
         */
        DefaultImageView mAvatar = (DefaultImageView) findViewById(R.id.msl_item_n_avatar);

        public SystemMsgHolder(View v) {
            super(v);
            mAvatar.setShowTime(200);

            mTitle = (TextView) findViewById(R.id.msl_item_n_title);
            mContent = (TextView) findViewById(R.id.msl_item_n_text);
            mTime = (TextView) findViewById(R.id.msl_item_n_time);
            mNotify = (TextView) findViewById(R.id.msl_item_n_notify);
            mStatusButton = (TextView) findViewById(R.id.tv_status);
            viewPoint = findViewById(R.id.msl_item_view_point);
            // The colours are resolved once per holder rather than on every bind. Unread rows use
            // the deep-grey title colour and the lighter grey for content and time, and read rows
            // use one shared colour for all three.
            mNTitleColor = mParent.getResources().getColor(R.color.font_gray_deep);
            mNContentColor = mParent.getResources().getColor(R.color.font_gray);
            mRColor = mParent.getResources().getColor(R.color.msl_item_n_text_has_read);

        }

        /**
         * Recolours the title, content and time, and shows the unread dot only when hasRead is
         * false.
         */
        public void setContentStyle(boolean hasRead) {
            if (!hasRead) {
                mTitle.setTextColor(mNTitleColor);
                mContent.setTextColor(mNContentColor);
                mTime.setTextColor(mNContentColor);
                viewPoint.setVisibility(View.VISIBLE);
            } else {
                mTitle.setTextColor(mRColor);
                mContent.setTextColor(mRColor);
                mTime.setTextColor(mRColor);
                viewPoint.setVisibility(View.GONE);
            }
        }
    }

}
