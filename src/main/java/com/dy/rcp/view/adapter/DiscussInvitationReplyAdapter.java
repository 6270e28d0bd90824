/*
 * Lists reply notifications from a DiscussInvitationReplyBean and opens the root post's detail
 * screen when a row or its text is clicked. The constructor keeps the bean's discuss list and its
 * usr, parent and scope maps, and registers itself as the list view's item click listener. addData
 * merges later pages into those same collections and refreshes the list. getView binds the content
 * through an emoticon InputFilter, builds the title from the user map and the isCircle flag, and
 * formats the time against the server time. Both click paths check the root post's status in the
 * parent map, and they show a toast instead of navigating when it is FREEZE or DELETED.
 */
package com.dy.rcp.view.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.InputFilter;
import android.text.SpannableString;
import android.text.Spanned;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dy.pull2refresh.view.Pull2RefreshListView;
import com.dy.rcp.activity.DiscussCommentDetailActivity;
import com.dy.rcp.bean.CardBean;
import com.dy.rcp.bean.DiscussInvitationReplyBean;
import com.dy.rcp.util.ScreenUtil;
import com.dy.rcp.util.ToastUtil;
import com.dy.rcp.util.Tools;
import com.dy.rcpsdk.R;
import com.dy.sdk.view.emoticon.EmoticonPickerUtil;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;

public class DiscussInvitationReplyAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {
    List<DiscussInvitationReplyBean.DataEntity.DiscussEntity> discuss;
    HashMap<String, CardBean.Usr> usr;
    Pull2RefreshListView listView;
    Context context;
    DiscussInvitationReplyBean bean;
    SimpleDateFormat format;
    Paint paint;
    Rect textRect;
    int textMaxWidth;
    private final HashMap<String, DiscussInvitationReplyBean.DataEntity.ParentEntity.Parent> parent;
    private final HashMap<String, DiscussInvitationReplyBean.DataEntity.ScopeEntity.S1Entity> scope;
    private int faceHeight;
    private long serviceTime;
    private boolean isCircle;

    public DiscussInvitationReplyAdapter(Pull2RefreshListView listView, Context context, DiscussInvitationReplyBean bean, boolean isCircle) {
        this.listView = listView;
        this.context = context;
        this.bean = bean;
        // A server time of 0 makes getServiceTime fall back to the device clock.
        this.serviceTime = bean.getData().serverTime;
        this.discuss = bean.getData().getDiscuss();
        // The usr, parent and scope fields refer to the bean's own map objects, so addData's
        // putAll writes into them.
        this.usr = bean.getData().usr;
        this.parent = bean.getData().parent;
        this.scope = bean.getData().scope;
        this.format = new SimpleDateFormat("yyyy-MM-dd");

        paint = new Paint();
        paint.setTextSize(18);
        textRect = new Rect();
        // Maximum text width is the screen width minus 20dp converted to pixels.
        textMaxWidth = ScreenUtil.getScreenWidth(context) - ScreenUtil.dip2px(context, 20);
        // Item clicks go to onItemClick, which shifts list positions back by one to get discuss
        // indexes.
        listView.setOnItemClickListener(this);
        // This local Paint shadows the field and measures one character at size 16; a glyph 12 px
        // high gives faceHeight (int)(1.2*12) = 14.
        Paint paint = new Paint();
        paint.setTextSize(16);
        Rect rect = new Rect();
        paint.getTextBounds("子", 0, 1, rect);
        faceHeight = (int) (1.2 * rect.height());
        this.isCircle = isCircle;
    }

    public long getServiceTime() {
        // Used as the reference time for the relative time text built in getView.
        return serviceTime == 0 ? System.currentTimeMillis() : serviceTime;
    }

    @Override
    public int getCount() {
        return discuss.size();
    }

    @Override
    public Object getItem(int position) {
        return discuss.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder vh;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_discuss_reply, null);
            vh = new ViewHolder();
            vh.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
            vh.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
            vh.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
            vh.onClick = new MOnClick();
            vh.tv_content.setOnClickListener(vh.onClick);
            vh.tv_title.setOnClickListener(vh.onClick);
            // TextView applies its filters on setText too, so content set below passes through
            // this emoticon filter.
            vh.tv_content.setFilters(new InputFilter[]{getEmoticonFilter()});
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }
        DiscussInvitationReplyBean.DataEntity.DiscussEntity entity = discuss.get(position);
        String content = entity.getDetails().getContent();
        handleContent(content);
        // Empty content shows the placeholder string instead of a blank line.
        if (!entity.getDetails().getContent().equals("")) {
            vh.tv_content.setText(entity.getDetails().getContent());
        } else {
            vh.tv_content.setText(context.getResources().getString(R.string.placeholder));
        }
        String type;
        // A pid containing D gives the invitation string and one containing R gives the comment
        // string; D is tested first, so "D5R2" gives invitation, and a pid with neither letter
        // also gives invitation.
        if (entity.getDetails().getPid().contains("D")) {
            type = context.getString(R.string.invitation);
        } else if (entity.getDetails().getPid().contains("R")) {
            type = context.getString(R.string.comment);
        } else {
            type = context.getString(R.string.invitation);
        }
        // In circle mode the title names the owner of the parent being replied to; otherwise it
        // names the replier followed by the replyyou string. Each name is passed through
        // ScreenUtil.subString with a limit of 6.
        if (isCircle) {
            String userName = getUserName(entity.getDetails().getPOwnerId());
            vh.tv_title.setText("回应了" + ScreenUtil.subString(userName, 6) + "的" + type);
        } else {
            String userName = getUserName(entity.getDetails().getOwnerId());
            vh.tv_title.setText(ScreenUtil.subString(userName, 6) + " " + context.getString(R.string.replyyou) + type + ":");
        }
        vh.tv_time.setText(Tools.parseTime(entity.getDetails().getLastModifyTime(), getServiceTime()));
        // The position is reset on every bind because the listener lives in the recycled holder.
        vh.onClick.setPosition(position);
        return convertView;
    }

    public InputFilter getEmoticonFilter() {
        return new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest,
                                       int dstart, int dend) {
                CharSequence convert = null;
                // A deletion passes an empty String source, and returning null keeps it as is;
                // String.equals only matches a String, so an empty Spanned source goes on to the
                // next step.
                if ("".equals(source)) { // for backspace
                    return null;
                }
                // Emoticons are added only when no dest range is replaced, which also holds for
                // setText's empty range; spans go into the SpannableString copy, which is returned
                // in place of source.
                if (dstart >= dend) {
                    SpannableString spannable = SpannableString.valueOf(source);
                    convert = spannable;
                    EmoticonPickerUtil.addEmotions(context, spannable);
                }
                return convert == null ? source : convert;
            }
        };
    }

    /**
     * Fills the shared textRect with the bounds of content at the field paint's size of 18.
     */
    private void handleContent(String content) {
        paint.getTextBounds(content, 0, content.length(), textRect);
    }


    public String getUserName(String userId) {
        return Tools.getName(userId, usr);
    }

    /**
     * Merges a later page: the server time is replaced, non-null usr, parent and scope entries are
     * put into the existing maps with equal keys overwritten, and discuss entries are appended.
     */
    public void addData(DiscussInvitationReplyBean bean) {
        this.serviceTime = bean.getData().serverTime;
        if (bean.getData().usr != null) {
            usr.putAll(bean.getData().usr);
        }
        if (bean.getData().parent != null) {
            parent.putAll(bean.getData().parent);
        }
        if (bean.getData().discuss != null) {
            discuss.addAll(bean.getData().discuss);
        }
        if (bean.getData().scope != null) {
            scope.putAll(bean.getData().scope);
        }
        notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> root, View view, int position, long id) {
        // List positions are one ahead of discuss indexes here, so position 1 opens discuss item
        // 0.
        DiscussInvitationReplyBean.DataEntity.DiscussEntity entity = discuss.get(position -1);
        String rootId = entity.getRootId();
        DiscussInvitationReplyBean.DataEntity.ParentEntity.Parent parentEntity = parent.get(rootId);
        if(parentEntity != null){
            String status = parentEntity.getStatus();
            // A root post with status FREEZE or DELETED only shows a toast; a missing parent entry
            // or any other status opens the detail screen for the root id.
            if((status != null && status.equals("FREEZE")) || (status != null && status.equals("DELETED"))){
                ToastUtil.toastShort(status.equals("FREEZE")?"帖子已禁用":"帖子已删除");
                return;
            }
        }
        Intent intent = DiscussCommentDetailActivity.getJumpIntent(context, entity.getRootId());
        context.startActivity(intent);
    }

    class ViewHolder {
        public TextView tv_content;
        public TextView tv_time;
        public TextView tv_title;
        public MOnClick onClick;
    }

    /**
     * One listener per holder, attached to the content and title views; unlike onItemClick, it
     * uses the adapter position without an offset.
     */
    class MOnClick implements View.OnClickListener {
        int position;

        public void setPosition(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            // Runs the same status check as onItemClick, using the position stored at the last
            // bind.
            DiscussInvitationReplyBean.DataEntity.DiscussEntity entity = discuss.get(position);
            String rootId = entity.getRootId();
            DiscussInvitationReplyBean.DataEntity.ParentEntity.Parent parentEntity = parent.get(rootId);
            if(parentEntity != null){
                String status = parentEntity.getStatus();
                if((status != null && status.equals("FREEZE")) || (status != null && status.equals("DELETED"))){
                    ToastUtil.toastShort(status.equals("FREEZE")?"帖子已禁用":"帖子已删除");
                    return;
                }
            }
            Intent intent = DiscussCommentDetailActivity.getJumpIntent(context, entity.getRootId());
            context.startActivity(intent);
        }
    }
}
