/*
 * Shows one category entry of the home category list, an icon with a name, and turns a tap into a
 * course search. initViewHolder creates one OnClickClassListener per view. setItemView hands that
 * listener the bound ClassifiRootBean and fills the icon and name, replacing nulls with empty
 * strings. On click, the listener copies the category name into the attrs field chosen by the
 * attrs type ("top", "group" or "tags"). It then passes those attrs to HomeActionUtil.action with
 * "searchCourse". isSelectItem accepts any ClassifiRootBean.
 */
package com.dy.rcp.module.home.adapter.holder.home.child;

import android.view.View;
import android.widget.TextView;

import com.aldeza.view.helper.adapter.multiple.holder.ItemHolder;
import com.aldeza.view.helper.holder.CommonHolder;
import com.dy.rcp.entity.LoadPageEntity;
import com.dy.rcp.module.home.adapter.HomeClassAdapter;
import com.dy.rcp.module.home.util.HomeActionUtil;
import com.dy.rcpsdk.R;
import com.facebook.drawee.view.SimpleDraweeView;

/**
 * 文件描述：首页分类目录Item的Holder类
 */
public class HomeClassItemHolder extends ItemHolder<HomeClassAdapter, LoadPageEntity.DataBean.Items.PClassifiBean.ClassifiDataBean.ClassifiRootBean> {

    private SimpleDraweeView mImgPhoto;
    private TextView mTvName;
    private OnClickClassListener mClickListener;

    public HomeClassItemHolder(int itemType) {
        super(itemType);
    }

    @Override
    public void initViewHolder(CommonHolder holder) {
        super.initViewHolder(holder);
        mClickListener = new OnClickClassListener();
        mImgPhoto = (SimpleDraweeView) holder.findViewById(R.id.imgPhoto);
        mTvName = (TextView) holder.findViewById(R.id.tvName);
        holder.getItemView().setOnClickListener(mClickListener);
    }

    /**
     * 根据滑动更新Item布局内的数据显示
     * <p>
     * 注意：此方法会在列表滑动时循环调用，在此处执行Item的UI数据更新，例如：头像，姓名，文本显示，按钮可见等。
     * </p>
     */
    @Override
    public void setItemView(HomeClassAdapter adapter, LoadPageEntity.DataBean.Items.PClassifiBean.ClassifiDataBean.ClassifiRootBean data, CommonHolder commonHolder, int i) {
        // data must be non-null here because getIcon and getName are called on it directly; only
        // the two fields are null-checked.
        mClickListener.setClassifiRootBean(data);
        // The empty-string defaults keep null from reaching setImageURI and setText.
        String imgUrl = "";
        String name = "";
        if (data.getIcon() != null) {
            imgUrl = data.getIcon();
        }
        if (data.getName() != null) {
            name = data.getName();
        }
        //根据实际情况更新图片
        mImgPhoto.setImageURI(imgUrl);
        //根据实际情况更新TextView
        mTvName.setText(name);
    }

    @Override
    public boolean isSelectItem(HomeClassAdapter homeClassAdapter, int i, Object data) {
        if (data instanceof LoadPageEntity.DataBean.Items.PClassifiBean.ClassifiDataBean.ClassifiRootBean) {
            return true;
        }
        return false;
    }

    @Override
    public int getItemLayoutId() {
        return R.layout.rcp_home_class_item_layout;
    }

    /**
     * 分类目录条目点击监听器
     */
    class OnClickClassListener implements View.OnClickListener {
        /**
         * This is replaced on every bind and stays null until the first setItemView; while it is
         * null, a click does nothing.
         */
        private LoadPageEntity.DataBean.Items.PClassifiBean.ClassifiDataBean.ClassifiRootBean mClassifiRootBean;

        public void setClassifiRootBean(LoadPageEntity.DataBean.Items.PClassifiBean.ClassifiDataBean.ClassifiRootBean classifiRootBean) {
            mClassifiRootBean = classifiRootBean;
        }

        @Override
        public void onClick(View v) {
            if (mClassifiRootBean != null && mClassifiRootBean.getAttrs() != null) {
                LoadPageEntity.ActionAttrsEntity attrs = mClassifiRootBean.getAttrs();
                if (attrs != null && attrs.getType() != null) {
                    // This writes into the bean's own attrs object, so the value stays set after
                    // the click. For example, type "group" on a category named "Math" sets group
                    // to "Math" before the search.
                    if (attrs.getType().equals("top")) {//搜索置顶分类课程
                        attrs.setTop(mClassifiRootBean.getName());
                    } else if (attrs.getType().equals("group")) {//搜索归属于同分类组名的课程
                        attrs.setGroup(mClassifiRootBean.getName());
                    } else if (attrs.getType().equals("tags")) {//搜索包含该标签的课程
                        attrs.setTags(mClassifiRootBean.getName());
                    }
                }
                // This runs whenever attrs is non-null, even when its type is null or matches none
                // of the three cases; the attrs are then passed without the name written into
                // them.
                HomeActionUtil.action(v.getContext(), "searchCourse", "", attrs);
            }
        }
    }
}
