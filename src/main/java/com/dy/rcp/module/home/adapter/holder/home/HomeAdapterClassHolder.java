/*
 * Shows the home category grid. A classification bean is claimed, the child list of its root is
 * extracted, and that list is pushed into a nested five-column grid driven by HomeClassAdapter.
 * The nested RecyclerView and its adapter are created once in initViewHolder and reused on every
 * bind. A refresh happens only when the child list differs from the last one pushed.
 */
package com.dy.rcp.module.home.adapter.holder.home;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.aldeza.view.helper.adapter.multiple.holder.ItemHolder;
import com.aldeza.view.helper.holder.CommonHolder;
import com.dy.rcp.entity.LoadPageEntity;
import com.dy.rcp.module.home.adapter.FragmentHomeAdapter;
import com.dy.rcp.module.home.adapter.HomeClassAdapter;
import com.dy.rcpsdk.R;

import java.util.ArrayList;
import java.util.List;

public class HomeAdapterClassHolder extends ItemHolder<FragmentHomeAdapter, LoadPageEntity.DataBean.Items.PClassifiBean> {
    private RecyclerView mRecyclerView;
    private HomeClassAdapter mAdapter;

    public HomeAdapterClassHolder(int itemType) {
        super(itemType);

    }

    @Override
    public void initViewHolder(CommonHolder commonHolder) {
        super.initViewHolder(commonHolder);
        Context context = commonHolder.getItemView().getContext();
        mRecyclerView = (RecyclerView) commonHolder.getItemView();
        // Side margins come from the same dimension resources as the banner holder's, with no top
        // or bottom margin.
        RecyclerView.LayoutParams layoutParams = new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT);
        int marginLeft = (int) context.getResources().getDimension(R.dimen.margin_left);
        int marginRight = (int) context.getResources().getDimension(R.dimen.margin_right);
        int marginTop = 0;
        int marginBottom = 0;
        layoutParams.setMargins(marginLeft, marginTop, marginRight, marginBottom);
        mRecyclerView.setLayoutParams(layoutParams);
        // Five columns, so twelve categories fill two full rows and two cells of a third.
        mRecyclerView.setLayoutManager(new GridLayoutManager(commonHolder.getItemView().getContext(), 5));
        mAdapter = new HomeClassAdapter(commonHolder.getItemView().getContext());
        mRecyclerView.setAdapter(mAdapter);
    }

    /**
     * The list last passed to the adapter, compared against on the next bind.
     */
    private Object mSetData;

    @Override
    public void setItemView(FragmentHomeAdapter fragmentHomeAdapter, LoadPageEntity.DataBean.Items.PClassifiBean pClassifiBean, CommonHolder commonHolder, int i) {
        List<LoadPageEntity.DataBean.Items.PClassifiBean.ClassifiDataBean.ClassifiRootBean> childs = null;
        if (pClassifiBean != null) {
            if (pClassifiBean.getData() != null) {
                if (pClassifiBean.getData().getRoot() != null) {
                    childs = pClassifiBean.getData().getRoot().getChilds();
                }
            }
        }
        // A missing bean, data or root, or a null child list, each yields an empty list, so the
        // grid is cleared rather than left showing old entries.
        if (childs == null) {
            childs = new ArrayList<LoadPageEntity.DataBean.Items.PClassifiBean.ClassifiDataBean.ClassifiRootBean>();
        }

        // List equality compares element by element, so a new list with the same contents skips
        // the refresh, and a second empty list also skips it.
        if (mSetData == null || !mSetData.equals(childs)) {
            mSetData = childs;
            mAdapter.refresh(childs);
        }
    }

    @Override
    public boolean isSelectItem(FragmentHomeAdapter fragmentHomeAdapter, int i, Object object) {
        if (object instanceof LoadPageEntity.DataBean.Items.PClassifiBean) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public int getItemLayoutId() {
        return R.layout.rcp_holder_home_class_layout;
    }
}
