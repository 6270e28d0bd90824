/*
 * Lists chat-record search results as rows and opens the one the user taps. getView reuses a row
 * through its ViewHolder tag and hands it to update, which fills the avatar, title, time and a
 * text preview, then highlights the key from the optional SearchHelper. Whether a target message
 * was passed decides both which time is shown and what a click does. With a target, a click opens
 * IMChatRecordActivity at the clicked message; without one, it opens the chat and finishes the
 * host Activity. refresh and add change the list in place, so the caller's list may be cleared or
 * appended to.
 */
package com.dy.imsa.im;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dy.imsa.R;
import com.dy.imsa.bean.Notify;
import com.dy.imsa.db.ImDb;
import com.dy.imsa.db.ImDbI;
import com.dy.imsa.util.ViewUtil;
import com.dy.imsa.view.DefaultImageView;
import com.dy.sdk.utils.CTools;

import java.util.List;

/**
 * Also acts as the item click listener, so it has to be set with setOnItemClickListener as well as
 * setAdapter before clicks do anything.
 */
public class IMChatRecordSearchAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {


    private Context mContext;
    private List<ImDb.MsgG> mMsgs;

    protected Drawable mDefaultUserAvatar;
    protected Drawable mDefaultGroupAvatar;

    /**
     * A non-null value puts the adapter in message-search mode (see isSearchMessage) and is sent
     * on as the target_msg extra.
     */
    protected ImDb.MsgG mTargetMsg;
    /**
     * Optional; when it is null, update applies no highlighting.
     */
    private SearchHelper mSearchHelper;

    public IMChatRecordSearchAdapter(Context context, List<ImDb.MsgG> msgs, ImDb.MsgG targetMsg) {
        this(context, msgs, targetMsg, null);
    }

    public IMChatRecordSearchAdapter(Context context, List<ImDb.MsgG> msgs, ImDb.MsgG targetMsg, SearchHelper searchHelper) {
        this.mContext = context;
        this.mMsgs = msgs;
        this.mTargetMsg = targetMsg;
        this.mSearchHelper = searchHelper;

        // Loaded once and shared by every row as the avatar fallback: the group drawable for group
        // messages and the portrait for all others.
        mDefaultUserAvatar = context.getResources().getDrawable(R.drawable.ic_default_portrait);
        mDefaultGroupAvatar = context.getResources().getDrawable(R.drawable.ic_study_group_default);
    }

    @Override
    public int getCount() {
        return mMsgs.size();
    }

    @Override
    public ImDb.MsgG getItem(int position) {
        return mMsgs.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift after refresh or add.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // Inflated with no parent, so layout params on the item layout's root are not applied.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.msl_chat_record_search_item_, null);
            holder = new ViewHolder();
            holder.avatar = (DefaultImageView) convertView.findViewById(R.id.msl_item_n_avatar);
            holder.text = (TextView) convertView.findViewById(R.id.msl_item_n_text);
            holder.time = (TextView) convertView.findViewById(R.id.msl_item_n_time);
            holder.title = (TextView) convertView.findViewById(R.id.msl_item_n_title);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        ImDb.MsgG msg = mMsgs.get(position);
        update(msg, holder);
        return convertView;
    }

    /**
     * All steps run in one try block, so if an exception happens partway the row keeps the fields
     * it was given before the failure.
     */
    public void update(ImDb.MsgG mg, ViewHolder holder) {
        try {
            if (mg.isGrp()) {
                holder.avatar.setDefaultDrawable(mDefaultGroupAvatar);
            } else {
                holder.avatar.setDefaultDrawable(mDefaultUserAvatar);
            }
            holder.avatar.setUrl(mg.img_g);
            holder.title.setText(mg.alias_g);
            // Search mode shows the message's own time with the flag true; otherwise it shows
            // time_g with the flag false.
            if (isSearchMessage()) {
                holder.time.setText(CTools.getCommonFormatTime(mg.time, true));
            } else {
                holder.time.setText(CTools.getCommonFormatTime(mg.time_g, false));
            }
            // tc stays empty if the notify JSON fails to parse, so that row shows no text.
            String tc = "";
            if (mg.t == ImDbI.SRV_NOTIFY) {

                try {
                    Notify notify = Notify.fromJson(mg.getMsgC());
                    tc = notify.title;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // Decodes the raw content bytes with the platform default charset.
                tc = new String(mg.c);
            }

            // Only types 0, 101, 2 and 3 write the text view. Other types leave it as it was.
            if (mg.t == ImDbI.MT_TEXT || mg.t == ImDbI.SRV_NOTIFY) {
                holder.text.setText(tc);
            } else if (mg.t == ImDbI.MT_IMG) {
                holder.text.setText("图片");
            } else if (mg.t == ImDbI.MT_FILE) {
                holder.text.setText("文件");
            }

            // Highlights whatever the view now shows, including the fixed image and file labels
            // set just above.
            String content = holder.text.getText().toString();
            if (mSearchHelper != null && !TextUtils.isEmpty(content) && !TextUtils.isEmpty(mSearchHelper.getSearchKey())) {
                holder.text.setText(ViewUtil.highLightString(mContext, content, mSearchHelper.getSearchKey()));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private boolean isSearchMessage() {
        return mTargetMsg != null;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (isSearchMessage()) {
            // The clicked message's idx is sent as target_idx, next to the search target.
            startChatRecord(mContext, mTargetMsg, mMsgs.get(position).idx);
        }
        else {
            startChat(mContext, mMsgs.get(position));
            ((Activity) mContext).finish();
        }

    }


    private void startChatRecord(Context context, ImDb.MsgG targetMsg, long idx) {
        Intent intent = new Intent(context, IMChatRecordActivity.class);
        intent.putExtra("target_msg", targetMsg);
        intent.putExtra("target_idx", idx);
        context.startActivity(intent);
    }

    private void startChat(Context context, ImDb.MsgG msg) {
        context.startActivity(IMChatActivity.getStartIntent(context, msg));
    }

    /**
     * A null or empty list clears the current list in place instead of replacing it, while a
     * non-empty list is adopted by reference. For example, after construction with list A,
     * refresh(null) empties A itself.
     */
    public void refresh(List<ImDb.MsgG> data) {
        if (data == null || data.size() == 0) {
            mMsgs.clear();
        } else {
            mMsgs = data;
        }
        notifyDataSetChanged();
    }

    /**
     * Appends into the current list, which may be the caller's; a null or empty argument returns
     * early and sends no change notification.
     */
    public void add(List<ImDb.MsgG> data) {
        if (data == null || data.size() == 0) return;
        mMsgs.addAll(data);
        notifyDataSetChanged();
    }

    static class ViewHolder {
        DefaultImageView avatar;
        TextView title;
        TextView text;
        TextView time;
    }

    /**
     * update reads the key again for every row, so after the key changes a call to
     * notifyDataSetChanged highlights the new key.
     */
    public static interface SearchHelper {
        String getSearchKey();
    }
}
