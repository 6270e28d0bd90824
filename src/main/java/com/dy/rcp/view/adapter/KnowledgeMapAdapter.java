/*
 * Flattens a tree of knowledge points into a list, visiting each parent before its children. The
 * walk runs once, in the constructor. Each row is a TextView indented by its depth. mData and
 * mDepths are filled together, so the depth of row i is mDepths.get(i).
 */
package com.dy.rcp.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dy.rcp.bean.KnowledgeMapBean;
import com.dy.rcp.util.ScreenUtil;
import com.dy.rcpsdk.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 知识图谱列表：按层级展开所有知识点（data/arts及其children），每深一层多缩进16dp
 */
public class KnowledgeMapAdapter extends SimpleAdapter<KnowledgeMapBean.Art> {
    /**
     * Parallel to mData: same length and same order, one depth per row.
     */
    private List<Integer> mDepths = new ArrayList<>();
    private int mIndent;
    private int mPadding;

    public KnowledgeMapAdapter(KnowledgeMapBean bean, Context context) {
        super(context, null);
        // Both values are converted once from 16dp to pixels for the current screen density.
        this.mIndent = ScreenUtil.dip2px(context, 16);
        this.mPadding = ScreenUtil.dip2px(context, 16);
        if (bean != null && bean.getData() != null) {
            addArts(bean.getData().getArts(), 0);
        }
    }

    /**
     * Depth-first walk. Example: arts [A with child B, which has child C, then D] gives the rows
     * A, B, C, D at depths 0, 1, 2 and 0.
     */
    private void addArts(List<KnowledgeMapBean.Art> arts, int depth) {
        if (arts == null) {
            return;
        }
        for (KnowledgeMapBean.Art art : arts) {
            // Null entries are skipped before anything is added, which keeps mData and mDepths
            // aligned.
            if (art == null) {
                continue;
            }
            mData.add(art);
            mDepths.add(depth);
            addArts(art.getChildren(), depth + 1);
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView tv = (TextView) convertView;
        if (tv == null) {
            tv = (TextView) LayoutInflater.from(mContext).inflate(R.layout.rcpui_item_text, parent, false);
            tv.setMinHeight(ScreenUtil.dip2px(mContext, 44));
        }
        int depth = mDepths.get(position);
        // Left padding grows by mIndent per level. A point at depth 2 gets 16 + 2 × 16 = 48dp, in
        // pixels.
        tv.setPadding(mPadding + depth * mIndent, 0, mPadding, 0);
        // 顶层知识点加粗
        tv.getPaint().setFakeBoldText(depth == 0);
        String title = getItem(position).getTitle();
        tv.setText(title == null ? "" : title);
        return tv;
    }
}
