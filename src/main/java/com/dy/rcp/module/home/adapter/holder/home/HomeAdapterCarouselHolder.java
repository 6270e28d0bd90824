/*
 * Drives the image carousel at the top of the home list. Any carousel bean is claimed, the image
 * strings of its items are handed to a CarouselView, and a tap on slide n acts on item n through
 * HomeActionUtil.action. initViewHolder binds the holder to HandleMsg so that the methods marked
 * carouseStart and carouseStop, which are marked for the main thread, can start and stop the
 * rotation from outside; carouseUnBind releases that binding. The items field is shared between
 * setItemView, which fills it, and onClickCarouse, which indexes into it.
 */
package com.dy.rcp.module.home.adapter.holder.home;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;

import com.aldeza.handle.action.HandleMsg;
import com.aldeza.handle.anno.Mark;
import com.aldeza.handle.anno.SelectThread;
import com.aldeza.handle.bean.ThreadMode;
import com.aldeza.view.carouse.CarouselView;
import com.aldeza.view.helper.adapter.multiple.holder.ItemHolder;
import com.aldeza.view.helper.holder.CommonHolder;
import com.dy.rcp.entity.LoadPageEntity;
import com.dy.rcp.module.home.adapter.FragmentHomeAdapter;
import com.dy.rcp.module.home.util.HomeActionUtil;
import com.dy.rcpsdk.R;

import java.util.ArrayList;
import java.util.List;

public class HomeAdapterCarouselHolder extends ItemHolder<FragmentHomeAdapter, LoadPageEntity.DataBean.Items.PCarouselBean> implements CarouselView.OnSelectListener {
    private CarouselView mCarouseView;
    /**
     * Kept from the item view because onClickCarouse receives only an index and no view to take a
     * context from.
     */
    private Context mContext;

    public HomeAdapterCarouselHolder(int itemType) {
        super(itemType);
    }

    @Override
    public void initViewHolder(CommonHolder commonHolder) {
        super.initViewHolder(commonHolder);
        mContext = commonHolder.getItemView().getContext();
        // Binding here, once per holder, is what makes the marked methods below reachable. It
        // stays in place until the carouseUnBind message arrives.
        HandleMsg.bind(this);
        RecyclerView.LayoutParams layoutParams = new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT);
        commonHolder.getItemView().setLayoutParams(layoutParams);
        mCarouseView = (CarouselView) commonHolder.getItemView();
        mCarouseView.setChangeRange(0);
        mCarouseView.setOnSelectListener(this);

    }

    @Mark("carouseStart")
    @SelectThread(ThreadMode.MAIN_THREAD)
    public void $startCarouse$() {
        mCarouseView.startCarouse();
    }

    @Mark("carouseStop")
    @SelectThread(ThreadMode.MAIN_THREAD)
    public void $stopCarouse$() {
        mCarouseView.stopCarouse();
    }

    @Mark("carouseUnBind")
    public void $unBind$() {
        HandleMsg.unbind(this);
    }

    private Object mSetData;
    /**
     * Parallel to the image list passed to the carousel: each item adds exactly one image, so a
     * slide index equals the index of its item here.
     */
    private List<LoadPageEntity.DataBean.Items.PCarouselBean.CarouselDataBean.CarouseItemDataBean> items;

    @Override
    public void setItemView(FragmentHomeAdapter fragmentHomeAdapter, LoadPageEntity.DataBean.Items.PCarouselBean carouseItemDataBean, CommonHolder commonHolder, int i) {
        // The check is by identity, so only a different bean object rebuilds the carousel. If the
        // new bean has no item list, the carousel is shown with no items.
        if (mSetData == null || mSetData != carouseItemDataBean) {
            items = null;
            if (carouseItemDataBean != null) {
                if (carouseItemDataBean.getData() != null) {
                    if (carouseItemDataBean.getData().getItems() != null) {
                        items = carouseItemDataBean.getData().getItems();
                    }
                }
            }

            if (items == null) {
                items = new ArrayList<LoadPageEntity.DataBean.Items.PCarouselBean.CarouselDataBean.CarouseItemDataBean>();
            }

            List<Object> imgs = new ArrayList<Object>();
            for (int j = 0; j < items.size(); j++) {
                LoadPageEntity.DataBean.Items.PCarouselBean.CarouselDataBean.CarouseItemDataBean dataBean = items.get(j);
                String img = dataBean.getImg();
                // A null image is replaced by an empty string rather than skipped, which keeps the
                // image list the same length as items.
                if (img == null) {
                    img = "";
                }
                imgs.add(img);
                Log.e("url", "" + img);
            }
            mCarouseView.setCarouseData(imgs);
            mSetData = carouseItemDataBean;
        }
    }

    @Override
    public boolean isSelectItem(FragmentHomeAdapter fragmentHomeAdapter, int i, Object object) {
        if (object instanceof LoadPageEntity.DataBean.Items.PCarouselBean) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public int getItemLayoutId() {
        return R.layout.rcp_holder_home_carouse_layout;
    }

    /**
     * Selection changes need no handling; only clicks lead to an action.
     */
    @Override
    public void onSelect(int carouseIndex, Object s) {

    }

    @Override
    public void onClickCarouse(int carouseIndex) {
        // A tap on an empty carousel does nothing. Otherwise the item's own target, url and
        // attributes are passed on unchanged, e.g. a tap on slide 2 uses items.get(2).
        if (items != null && !items.isEmpty()) {
            LoadPageEntity.DataBean.Items.PCarouselBean.CarouselDataBean.CarouseItemDataBean dataBean = items.get(carouseIndex);
            String target = dataBean.getTarget();
            String url = dataBean.getUrl();
            LoadPageEntity.ActionAttrsEntity attrs = dataBean.getAttrs();
            HomeActionUtil.action(mContext, target, url, attrs);
        }
    }
}
