/*
 * Shows one page of a booter ad as an image that Fresco loads from its locally cached file. On the
 * last page it can also show an enter button whose image is local too. newFragment packs the
 * detail, the show and the page index into the arguments. onCreateView inflates the layout once,
 * reads those arguments, then binds the data. Clicks go to the listener inherited from
 * AdvertisingFragmentAction: the image sends the show's link URL, and the button sends an enter
 * signal.
 */
package com.dy.sdk.activity.advertising.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.aldeza.util.ScreenUtil;
import com.dy.sdk.R;
import com.dy.sdk.activity.advertising.data.AdvertisingDataHelper;
import com.dy.sdk.activity.advertising.itf.AdvertisingFragmentAction;
import com.dy.sdk.bean.LoadPage;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.view.SimpleDraweeView;

import java.io.File;

public class AdvertisingImgFragment extends AdvertisingFragmentAction implements View.OnClickListener {

    private static final String VALUE_SHOW_BEAN = "showBean";
    private static final String VALUE_DETAIL_BEAN = "detailBean";
    private static final String VALUE_INDEX_BEAN = "indexBean";
    private View mContentView;

    private SimpleDraweeView mImgPhoto;
    private View mBtLayout;
    private SimpleDraweeView mBtGo;
    private LoadPage.DataBeanXX.ItemsBeanXX.PBooterBean.BooterDetailBean mDetailBean;
    private LoadPage.DataBeanXX.ItemsBeanXX.PBooterBean.BooterDetailBean.Show mShowBean;
    /**
     * Position of this show within the detail's shows, used to recognise the last page.
     */
    private int mIndex;

    /**
     * Both beans are stored as Serializable arguments, so they survive the fragment being
     * recreated by the system.
     */
    public static AdvertisingImgFragment newFragment(LoadPage.DataBeanXX.ItemsBeanXX.PBooterBean.BooterDetailBean detailBean,
                                                     LoadPage.DataBeanXX.ItemsBeanXX.PBooterBean.BooterDetailBean.Show showBean, int index) {
        Bundle bundle = new Bundle();
        bundle.putSerializable(VALUE_SHOW_BEAN, showBean);
        bundle.putSerializable(VALUE_DETAIL_BEAN, detailBean);
        bundle.putInt(VALUE_INDEX_BEAN, index);
        AdvertisingImgFragment fragment = new AdvertisingImgFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // The inflated view is kept, so the setup below runs once per instance even if
        // onCreateView is called again.
        if (mContentView == null) {
            mContentView = inflater.inflate(R.layout.common_fragment_advertising_img, null);
            initView(mContentView);
            initListener();
            // init must run before setData, because setData reads mShowBean and mDetailBean.
            init();
            setData();
        }
        return mContentView;
    }

    private void initView(View contentView) {
        mImgPhoto = (SimpleDraweeView) contentView.findViewById(R.id.imgPhoto);
        mBtLayout = contentView.findViewById(R.id.btLayout);
        mBtGo = (SimpleDraweeView) contentView.findViewById(R.id.btGo);
        // Adds 30dp of bottom padding, converted to pixels for the current screen density.
        mBtLayout.setPadding(0, 0, 0, ScreenUtil.dip2px(getContext(), 30));
    }

    private void initListener() {
        mImgPhoto.setOnClickListener(this);
        mBtGo.setOnClickListener(this);
    }

    private void init() {
        mDetailBean = (LoadPage.DataBeanXX.ItemsBeanXX.PBooterBean.BooterDetailBean) getArguments().getSerializable(VALUE_DETAIL_BEAN);
        mShowBean = (LoadPage.DataBeanXX.ItemsBeanXX.PBooterBean.BooterDetailBean.Show) getArguments().getSerializable(VALUE_SHOW_BEAN);
        mIndex = getArguments().getInt(VALUE_INDEX_BEAN);
    }

    private void setData() {
        String showUrl = AdvertisingDataHelper.getAdvertisingFile(getContext(), mShowBean.getShowUrl());
        showUrl = "file://" + showUrl;
        PipelineDraweeControllerBuilder control = Fresco.newDraweeControllerBuilder();
        // Animated images such as GIFs start playing as soon as they load.
        control.setAutoPlayAnimations(true);
        control.setUri(showUrl);
        mImgPhoto.setController(control.build());

        // Without a detail or a shows list, only the image is shown and the button is left in its
        // layout default state.
        if (mDetailBean == null || mDetailBean.getShows() == null) {
            return;
        }
        // The enter button is only shown on the last page
        if (mDetailBean.getShows().size() - 1 == mIndex) {
            String btBgPath = AdvertisingDataHelper.getAdvertisingFile(getContext(), mDetailBean.getEnterShow());
            File file = new File(btBgPath);
            // The button appears only when enter is positive, enterShow is set and its downloaded
            // file exists. For example, with three shows the check runs on index 2 and hides the
            // button if that file is missing.
            if (mDetailBean.getEnter() > 0 && !TextUtils.isEmpty(mDetailBean.getEnterShow())
                    && !TextUtils.isEmpty(btBgPath) && file.exists()) {
                mBtLayout.setVisibility(View.VISIBLE);
                mBtGo.setImageURI("file://" + btBgPath);
            } else {
                mBtLayout.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // With no listener attached, clicks are ignored.
        if (getCallListener() == null) {
            return;
        }
        if (id == R.id.imgPhoto) {
            // A missing show bean sends an empty URL instead of nothing.
            getCallListener().clickAdvertising(mShowBean == null ? "" : mShowBean.getUrl());
        } else if (id == R.id.btGo) {
            getCallListener().clickAdvertisingBt();
        }
    }

}
