/*
 * Lists recent conversations from a List of ImDb.MsgG. Each row is an IMRecentContactItemN
 * inflated once and then recycled. Default avatars are loaded once in the constructor and given to
 * each new row along with the owning IMRecentContactView. add appends to the list and refresh
 * swaps it out, and both notify the list view.
 */
package com.dy.imsa.im;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.dy.imsa.R;
import com.dy.imsa.db.ImDb;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 最近聊天
 */
public class IMRecentContactAdapter extends BaseAdapter {

    private static final Logger logger = LoggerFactory.getLogger(IMRecentContactAdapter.class);

    protected Context ctx;
    protected List<ImDb.MsgG> mss;
    protected IMRecentContactView msl;
    protected Drawable mDefaultUserAvatar, mDefaultGroupAvatar, mDefaultNotifyAvatar;

    protected String color;

    public IMRecentContactAdapter(Context ctx, List<ImDb.MsgG> mss, IMRecentContactView msl) {
        this.ctx = ctx;
        this.mss = mss;
        this.msl = msl;
        mDefaultUserAvatar = ctx.getResources().getDrawable(R.drawable.ic_default_portrait);
        mDefaultGroupAvatar = ctx.getResources().getDrawable(R.drawable.ic_study_group_default);
        mDefaultNotifyAvatar = ctx.getResources().getDrawable(R.drawable.ic_system_notify);
    }

    @Override
    public int getCount() {
        return this.mss.size();
    }

    @Override
    public ImDb.MsgG getItem(int i) {
        return this.mss.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Rows with equal id_g values get equal item ids.
        return this.mss.get(i).id_g.hashCode();
    }

    @Override
    public View getView(int i, View v, ViewGroup vg) {

        // The cast relies on recycled views coming from this adapter's own layout.
        IMRecentContactItemN it = (IMRecentContactItemN) v;
        if (it == null) {

            it = (IMRecentContactItemN) LayoutInflater.from(ctx).inflate(R.layout.im_recent_contact_item, vg
                    , false);
            // This setup runs only for newly inflated rows; recycled rows keep their drawables and
            // view, and only update is applied for the new position.
            it.setDefaultDrawable(mDefaultUserAvatar, mDefaultGroupAvatar,mDefaultNotifyAvatar);
            it.chk_init();
            it.setMsl(msl);

        }

        it.update(this.mss.get(i));

        return it;
    }

    public void setTitleBarColor(String color) {
        this.color = color;
    }

    public void add(final List<ImDb.MsgG> mss) {
        // A null or empty list changes nothing and sends no notification.
        if (null != mss && 0 != mss.size()) {
            this.mss.addAll(mss);
            this.notifyDataSetChanged();
        }
    }

    public void refresh(final List<ImDb.MsgG> mss) {
        // A non-empty list becomes the adapter's backing list itself. A null or empty one clears
        // the current list, which may be the list passed to the constructor.
        if (null != mss && 0 != mss.size())
            this.mss = mss;
        else
            this.mss.clear();

        this.notifyDataSetChanged();
    }


}
