/*
 * Plays one show of a booter ad in a VideoView, from the video file cached on the device. Page
 * selection drives playback. The fragment holding the first show starts playing as soon as its
 * view is created. selectPage starts playback, or, if the fragment is not yet added, sets mIsPlay
 * so that onResume starts it. notSelect pauses and stops the video. A click on the overlay view
 * sends the show's link URL to the listener.
 */
package com.dy.sdk.activity.advertising.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.VideoView;

import com.dy.sdk.R;
import com.dy.sdk.activity.advertising.data.AdvertisingDataHelper;
import com.dy.sdk.activity.advertising.itf.AdvertisingFragmentAction;
import com.dy.sdk.bean.LoadPage;

import java.util.List;

public class AdvertisingVideoFragment extends AdvertisingFragmentAction implements View.OnClickListener {

    private LoadPage.DataBeanXX.ItemsBeanXX.PBooterBean.BooterDetailBean mDetailBean;
    private static final String VALUE_SHOW_BEAN = "showBean";
    private static final String VALUE_DETAIL_BEAN = "detailBean";
    private static final String VALUE_INDEX_BEAN = "indexBean";

    private View mRootView;
    private VideoView mVideoView;
    /**
     * Transparent-to-logic overlay that catches taps above the video.
     */
    private View mClickView;

    private LoadPage.DataBeanXX.ItemsBeanXX.PBooterBean.BooterDetailBean.Show mShowBean;
    /**
     * Pending-start flag: set when the page is selected before the fragment is added, and consumed
     * once in onResume.
     */
    private boolean mIsPlay;
    private int mIndex;

    public static AdvertisingVideoFragment newFragment(LoadPage.DataBeanXX.ItemsBeanXX.PBooterBean.BooterDetailBean detailBean,
                                                       LoadPage.DataBeanXX.ItemsBeanXX.PBooterBean.BooterDetailBean.Show showBean, int idx) {
        Bundle bundle = new Bundle();
        bundle.putSerializable(VALUE_SHOW_BEAN, showBean);
        bundle.putSerializable(VALUE_DETAIL_BEAN, detailBean);
        bundle.putInt(VALUE_INDEX_BEAN, idx);
        AdvertisingVideoFragment fragment = new AdvertisingVideoFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // Inflates only once, so autoplay through judgeFirst happens only on the first view
        // creation.
        if (mRootView == null) {
            mRootView = inflater.inflate(R.layout.common_advertising_video_layout, null);
            initView();
            initListener();
            // init must run before judgeFirst, which compares against mShowBean and mDetailBean.
            init();
            judgeFirst();
        }
        return mRootView;
    }

    // Starts playback right away when this fragment holds the first show
    private void judgeFirst() {
        // With no detail or no shows there is nothing to compare, so nothing plays automatically.
        if (mDetailBean == null) {
            return;
        }
        List<LoadPage.DataBeanXX.ItemsBeanXX.PBooterBean.BooterDetailBean.Show> shows = mDetailBean.getShows();
        if (shows == null || shows.isEmpty()) {
            return;
        }
        LoadPage.DataBeanXX.ItemsBeanXX.PBooterBean.BooterDetailBean.Show bean = shows.get(0);
        // The show URLs are compared as well, since after a state restore mShowBean and the
        // shows list are deserialized separately and are not the same object.
        if (bean == mShowBean || (bean != null && mShowBean != null
                && TextUtils.equals(bean.getShowUrl(), mShowBean.getShowUrl())
                && TextUtils.equals(bean.getUrl(), mShowBean.getUrl()))) {
            startVideo();
        }
    }

    private void initView() {
        mVideoView = (VideoView) mRootView.findViewById(R.id.videoView);
        mClickView = mRootView.findViewById(R.id.clickView);
    }

    private void initListener() {
        mClickView.setOnClickListener(this);
    }

    private void startVideo() {
        // Plays the recorded local path for the show URL; if no copy was recorded, the path is
        // empty and nothing starts.
        String url = AdvertisingDataHelper.getAdvertisingFile(getContext(), mShowBean.getShowUrl());
        if (!TextUtils.isEmpty(url)) {
            mVideoView.setVideoPath(url);
            mVideoView.start();
            mVideoView.requestFocus();
        }
    }

    private void init() {
        mDetailBean = (LoadPage.DataBeanXX.ItemsBeanXX.PBooterBean.BooterDetailBean) getArguments().getSerializable(VALUE_DETAIL_BEAN);
        mShowBean = (LoadPage.DataBeanXX.ItemsBeanXX.PBooterBean.BooterDetailBean.Show) getArguments().getSerializable(VALUE_SHOW_BEAN);
        mIndex = getArguments().getInt(VALUE_INDEX_BEAN);
    }

    @Override
    public void onClick(View v) {
        // Any tap on the overlay sends the show's link URL.
        getCallListener().clickAdvertising(mShowBean.getUrl());
    }

    @Override
    public void selectPage() {
        // Before the fragment is added, its views may not exist yet, so the start is deferred to
        // onResume.
        if (!isAdded()) {
            mIsPlay = true;
        } else {
            startVideo();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mIsPlay) {
            // The flag is cleared before starting, so a later resume does not restart playback.
            mIsPlay = false;
            startVideo();
        }

    }

    @Override
    public void notSelect() {
        super.notSelect();
        // A fragment that was never added has no playback to stop.
        if (!isAdded()) {
            return;
        }
        if (mVideoView != null) {
            mVideoView.pause();
            // stopPlayback releases the player, so the next startVideo sets the path again and
            // begins from the start.
            mVideoView.stopPlayback();
        }
    }
}
