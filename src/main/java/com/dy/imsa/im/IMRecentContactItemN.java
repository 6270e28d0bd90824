/*
 * Renders one recent-conversation row from an ImDb.MsgG. The owner inflates the row, calls
 * chk_init to find its views and setDefaultDrawable to supply the avatar placeholders, then calls
 * update for each conversation it binds. update picks a placeholder by conversation kind, formats
 * the time and reads the unread count from the local database. getLastMsgText turns the last
 * message into one line of preview text.
 */
package com.dy.imsa.im;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dy.imsa.R;
import com.dy.imsa.bean.Notify;
import com.dy.imsa.db.ImDb;
import com.dy.imsa.db.ImDbI;
import com.dy.imsa.view.DefaultImageView;
import com.dy.sdk.utils.CTools;

/**
 * One row of the recent chats (im_recent_contact_item): avatar, name, last message, time and the
 * unread count of the conversation.
 */
public class IMRecentContactItemN extends RelativeLayout {

    protected DefaultImageView avatar;
    protected TextView title;
    protected TextView text;
    protected TextView time;
    protected TextView notify;
    protected IMRecentContactView msl;
    /**
     * Placeholders that update hands to the avatar, chosen by conversation kind; they stay null
     * until setDefaultDrawable is called.
     */
    protected Drawable defaultUser, defaultGroup, defaultNotify;

    public IMRecentContactItemN(Context context) {
        super(context);
    }

    public IMRecentContactItemN(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public IMRecentContactItemN(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setDefaultDrawable(Drawable user, Drawable group, Drawable notify) {
        this.defaultUser = user;
        this.defaultGroup = group;
        this.defaultNotify = notify;
    }

    /**
     * Finds the row's views; called once after inflating.
     */
    public void chk_init() {
        // update dereferences these views, so calling update before chk_init throws a
        // NullPointerException.
        avatar = (DefaultImageView) findViewById(R.id.msl_item_n_avatar);
        title = (TextView) findViewById(R.id.msl_item_n_title);
        text = (TextView) findViewById(R.id.msl_item_n_text);
        time = (TextView) findViewById(R.id.msl_item_n_time);
        notify = (TextView) findViewById(R.id.msl_item_n_notify);
    }

    public void setMsl(IMRecentContactView msl) {
        this.msl = msl;
    }

    public void update(ImDb.MsgG g) {
        // The notify-id check comes first, so a notification conversation gets the notify
        // placeholder even if isGrp would also be true.
        if (ImDbI.isNotifyID(g.id_g)) {
            avatar.setDefaultDrawable(defaultNotify);
        } else if (g.isGrp()) {
            avatar.setDefaultDrawable(defaultGroup);
        } else {
            avatar.setDefaultDrawable(defaultUser);
        }
        avatar.setUrl(g.img_g);
        title.setText(g.alias_g);
        // Prefers the message time and falls back to time_g when it is 0 or negative; for example,
        // time 0 and a non-zero time_g shows time_g.
        time.setText(CTools.getCommonFormatTime(g.time > 0 ? g.time : g.time_g, false));
        text.setText(getLastMsgText(g));
        long unread = 0;
        // The count is queried again on every bind; if the query throws, the error is printed and
        // the count stays 0, which hides the badge.
        try {
            unread = ImDbI.loadDb_(getContext()).getUnReadCount(g.id_g);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (unread > 0) {
            notify.setVisibility(View.VISIBLE);
            // Caps the badge at two digits: 5 shows "5", and 150 shows "99+".
            notify.setText(unread > 99 ? "99+" : String.valueOf(unread));
        } else {
            notify.setVisibility(View.GONE);
        }
    }

    /**
     * The last message as one line; in a group the sender's name comes first.
     */
    protected String getLastMsgText(ImDb.MsgG g) {
        // A row without a last message id or content shows an empty preview.
        if (g.i == null || g.c == null) {
            return "";
        }
        String desc;
        switch (g.t) {
            case ImDbI.MT_TEXT:
                desc = g.getMsgC();
                break;
            case ImDbI.MT_IMG:
                desc = "[图片]";
                break;
            case ImDbI.MT_FILE:
                desc = "[文件]";
                break;
            case ImDbI.MT_VOICE:
                desc = "[语音]";
                break;
            case ImDbI.MT_COURSE_RECOMMEND:
                desc = "[课程推荐]";
                break;
            case ImDbI.MT_COURSE_QA:
                desc = "[课程常见问题]";
                break;
            case ImDbI.SRV_NOTIFY:
                // The notification title may contain HTML, so it is rendered to plain text; a
                // payload that does not parse, or that has no title, falls back to "[通知]".
                Notify n = Notify.fromJson(g.getMsgC());
                desc = n == null || n.title == null ? "[通知]" : Html.fromHtml(n.title).toString();
                break;
            default:
                // For other types, a type with its own description is checked first, then types
                // whose content is not shown get "[群通知]", and the rest get "[通知]".
                if (ImDb.isSupportMsgDesc(g.t)) {
                    desc = g.getMsgDesc().getDesc(getContext());
                } else if (!ImDbI.isShowMsgContent(g.t)) {
                    desc = "[群通知]";
                } else {
                    desc = "[通知]";
                }
                break;
        }
        // Only group text messages with a known sender get the prefix, for example "sender:
        // hello"; images and other types stay as bare tags.
        if (g.isGrp() && g.sender_g != null && g.t == ImDbI.MT_TEXT) {
            desc = g.sender_g + ": " + desc;
        }
        // getMsgC or getDesc may return null, and a null preview becomes "".
        return desc == null ? "" : desc;
    }
}
