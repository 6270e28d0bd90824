/*
 * Adapter for order rows that also keeps a lookup of course snapshots, keyed by snapshot id and
 * gathered from every loaded page. Each page arrives through call, which merges that page's
 * snapshot map into the lookup. The row holder and other callers then read a title, duration text
 * or price for an id through the getters. These fall back to an empty title, a zero price or the
 * 未知 text when no snapshot is known for the id.
 */
package com.dy.rcp.module.order.adapter;

import android.content.Context;

import com.aldeza.view.helper.adapter.multiple.BaseMultipleTypeAdapter;
import com.aldeza.view.helper.adapter.multiple.holder.ItemHolder;
import com.dy.rcp.entity.ListOrderEntity;
import com.dy.rcp.module.order.holder.FragmentOrderListAdapterHolder;

import java.util.HashMap;
import java.util.Map;

public class FragmentOrderListAdapter extends BaseMultipleTypeAdapter {

    /**
     * Grows across pages and is never cleared here; a later page's entry for an id already present
     * replaces the earlier one.
     */
    private Map<String /*snapshot*/, ListOrderEntity.DataBean.SnapshotBean> mCourseSnapshot;
    /**
     * Handed unchanged to the single row holder type.
     */
    private boolean mIsBuyer;

    public FragmentOrderListAdapter(Context context, boolean isBuyer) {
        super(context);
        this.mCourseSnapshot = new HashMap<>();
        this.mIsBuyer = isBuyer;
    }

    @Override
    public void call(Object... args) {
        // The base class handles the page first; only the snapshot map is merged here, and a call
        // whose first argument is not a ListOrderEntity adds nothing.
        super.call(args);
        // 每页数据需要自行处理
        if (args == null || args.length == 0) return;
        if (args[0] instanceof ListOrderEntity) {
            ListOrderEntity h = (ListOrderEntity) args[0];

            if (h != null && h.getData() != null && h.getData().getSnapshot() != null) {
                mCourseSnapshot.putAll(h.getData().getSnapshot());
            }
        }
    }

    @Override
    public ItemHolder[] getItemHolder() {
        return new ItemHolder[]{new FragmentOrderListAdapterHolder(0, mIsBuyer)};
    }

    public String getActivityName(String ssid) {
        ListOrderEntity.DataBean.SnapshotBean sb = getCourseSnapshot(ssid);
        return (sb != null && sb.getSnapshot() != null) ? (sb.getSnapshot().getTitle() == null ? "" : sb.getSnapshot().getTitle()) : "";
    }

    public String getLearningTimeText(String ssid) {
        String text;
        ListOrderEntity.DataBean.SnapshotBean sb = getCourseSnapshot(ssid);
        if (sb != null && sb.getSnapshot() != null) {
            long t = sb.getSnapshot().getDuration();
            text = getActivityTime(t);
        } else {
            text = "未知";
        }
        return text;
    }

    public float getCoursePrice(String ssid) {
        ListOrderEntity.DataBean.SnapshotBean cs = getCourseSnapshot(ssid);
        return (cs != null && cs.getSnapshot() != null) ? cs.getSnapshot().getPrice() : 0;
    }

    public String getCoursePriceText(String ssid) {
        String text;
        ListOrderEntity.DataBean.SnapshotBean csb = getCourseSnapshot(ssid);
        if (csb != null && csb.getSnapshot() != null) {
            float price = csb.getSnapshot().getPrice();
            // For example 12.5 gives "12.50", while a zero or negative price gives "0" with no
            // decimals.
            text = price <= 0 ? "0" : String.format("%.2f", price);
        } else {
            text = "未知";
        }
        return text;
    }

    public ListOrderEntity.DataBean.SnapshotBean getCourseSnapshot(String ssid) {
        return mCourseSnapshot.get(ssid);
    }

    private String getActivityTime(long time) {
        // Converts milliseconds to whole days, dropping any fraction, so any duration under one
        // day counts as zero and shows as 不限.
        long h = (time / 1000) / (60 * 60 * 24);
        String text;
        if (time == 0 || h == 0) {
            text = "不限";
        } else {
            // Larger units are tried first: 365 days gives 1年, 420 days gives 14月 because 30 is
            // tried before 7, 14 days gives 2周, and 10 days gives 10天.
            if (h % 365 == 0) {
                text = h / 365 + "年";
            } else if (h % 30 == 0) {
                text = h / 30 + "月";
            } else if (h % 7 == 0) {
                text = h / 7 + "周";
            } else {
                text = h + "天";
            }
        }
        return text;
    }
}
