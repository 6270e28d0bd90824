/*
 * Shows a splash advertisement and then moves on to the activity class named in the launch intent.
 * onCreate reads that class, wires the countdown view and ViewPager, and then setData takes the
 * advertisement detail for the current time from AdvertisingDataHelper. setData starts the
 * countdown and builds one fragment for each "img" or "video" show. Missing storage permission, no
 * detail, no usable shows, the countdown's jump callback, the skip button and an ad click without
 * a URL all leave through goTo. goTo deselects every fragment, starts the target and finishes this
 * screen.
 */
package com.dy.sdk.activity.advertising.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;

import com.dy.sdk.R;
import com.dy.sdk.activity.CollectActionFragmentActivity;
import com.dy.sdk.activity.WebViewActivity;
import com.dy.sdk.activity.advertising.adapter.AdvertisingAdapter;
import com.dy.sdk.activity.advertising.data.AdvertisingDataHelper;
import com.dy.sdk.activity.advertising.fragment.AdvertisingImgFragment;
import com.dy.sdk.activity.advertising.fragment.AdvertisingVideoFragment;
import com.dy.sdk.activity.advertising.itf.AdvertisingCallListener;
import com.dy.sdk.activity.advertising.itf.AdvertisingFragmentAction;
import com.dy.sdk.activity.advertising.view.AdvertisingCountdownView;
import com.dy.sdk.bean.LoadPage;

import java.util.ArrayList;
import java.util.List;

/**
 * 广告页面
 */
public class AdvertisingActivity extends CollectActionFragmentActivity implements AdvertisingCountdownView.CountdownListener, ViewPager.OnPageChangeListener, AdvertisingCallListener {

    private static final String TAG = "AdvertisingActivity";
    private static final String VALUE_JUMP_CLASS = "jumpClass";
    private List<AdvertisingFragmentAction> mListFragment;
    private AdvertisingAdapter mAdapter;
    private ViewPager mViewPager;
    private AdvertisingCountdownView mCountdownView;
    /**
     * The target passed to the Intent in goTo. It is null if the launch intent did not carry it.
     */
    private Class mJumpClass;

    /**
     * jumpActivty 指定跳转到的页面
     */

    public static Intent getJumpIntent(Context context, Class jumpActivty) {
        Intent i = new Intent(context, AdvertisingActivity.class);
        i.putExtra(VALUE_JUMP_CLASS, jumpActivty);
        return i;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_activity_advertising);
        getJumpData();
        initView();
        initListener();
        init();
    }

    private void getJumpData() {
        mJumpClass = (Class) getIntent().getSerializableExtra(VALUE_JUMP_CLASS);

    }

    private void initView() {
        mViewPager = findViewById(R.id.viewPager);
        mCountdownView = findViewById(R.id.countdownView);
        // Keeps one page on each side of the current one alive.
        mViewPager.setOffscreenPageLimit(1);
    }

    private void init() {
        setData();
    }


    private void initListener() {
        mCountdownView.setCountdownListener(this);
        mViewPager.addOnPageChangeListener(this);
    }


    @Override
    public void jump() {
        Log.i(TAG, "AdvertisingActivity jump");
        // The countdown is stopped before leaving so it cannot call jump a second time.
        mCountdownView.stop();
        goTo();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {

        // Only the page at position gets selectPage and every other fragment gets notSelect, so at
        // most one fragment is active.
        if (mListFragment != null) {
            for (int i = 0; i < mListFragment.size(); i++) {
                AdvertisingFragmentAction f = mListFragment.get(i);
                if (i == position) {
                    f.selectPage();
                } else {
                    f.notSelect();

                }
            }
        }
        // Moving past the first page stops the countdown, and nothing here starts it again if the
        // user swipes back to page 0.
        if (position > 0) {
            mCountdownView.stop();
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    private void goTo() {
        // Fragments are deselected before the target activity is started and this screen is
        // finished.
        stopPager();
        Intent intent = new Intent(this, mJumpClass);
        startActivity(intent);
        finish();

    }

    private void setData() {
        // Without read permission on external storage the advertisement is skipped straight away.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            goTo();
            return;
        }

        LoadPage.DataBeanXX.ItemsBeanXX.PBooterBean.BooterDetailBean advertisingDetail = AdvertisingDataHelper.getWithTimeAdvertisingDetail(this, System.currentTimeMillis());
        //判断是否有获取到数据
        if (advertisingDetail == null) {
            goTo();
            return;
        }

        int time = advertisingDetail.getStayTime();
        // stayTime is in seconds, so 5 becomes a 5000 ms countdown. Zero or a negative value
        // starts no countdown.
        if (time > 0) {
            mCountdownView.countDown(time * 1000);
        }

        //生成资源
        List<LoadPage.DataBeanXX.ItemsBeanXX.PBooterBean.BooterDetailBean.Show> shows = advertisingDetail.getShows();

        if (shows == null || shows.isEmpty()) {
            goTo();
            return;
        }

        mListFragment = new ArrayList<>();
        for (int i = 0; i < shows.size(); i++) {
            LoadPage.DataBeanXX.ItemsBeanXX.PBooterBean.BooterDetailBean.Show bean = shows.get(i);
            AdvertisingFragmentAction fragment = null;
            String isShow = bean.getType();
            // Shows with an empty type or any type other than these two are dropped. The index
            // passed is the fragment's place among the kept fragments, so shows of types [text,
            // img] give the img fragment index 0.
            if (!TextUtils.isEmpty(isShow) && isShow.equals("img")) {
                fragment = AdvertisingImgFragment.newFragment(advertisingDetail, bean, mListFragment.size());
            } else if (!TextUtils.isEmpty(isShow) && isShow.equals("video")) {
                fragment = AdvertisingVideoFragment.newFragment(advertisingDetail, bean, mListFragment.size());
            }

            if (fragment != null) {
                fragment.setCallListener(this);
                mListFragment.add(fragment);
            }
        }
        //判断是否可以加载，没有则跳转
        if (mListFragment.isEmpty()) {
            goTo();
            return;
        }

        mAdapter = new AdvertisingAdapter(getSupportFragmentManager(), mListFragment);
        mViewPager.setAdapter(mAdapter);
        // The first page is selected by hand because setting the adapter does not call
        // onPageSelected for the initial page.
        mListFragment.get(0).selectPage();
    }


    @Override
    protected void onResume() {
        super.onResume();

        // Reselects the current page when the screen comes back, for example from the web page
        // opened by an ad click, but only while its fragment is attached.
        int i = mViewPager.getCurrentItem();

        if (mListFragment.isEmpty() || i > mListFragment.size()) {
            return;
        }

        AdvertisingFragmentAction f = mListFragment.get(i);
        if (f.isAdded()) {
            f.selectPage();
        }

    }

    @Override
    public void clickAdvertising(String url) {
        // The countdown stops on every click. With a URL, the pages are stopped and a web page
        // opens while this screen stays underneath, so going back returns here.
        mCountdownView.stop();
        if (TextUtils.isEmpty(url)) {
            goTo();
        } else {
            stopPager();
            startActivity(WebViewActivity.getStartIntent(this, url));
        }
    }

    @Override
    public void clickAdvertisingBt() {
        mCountdownView.stop();
        goTo();
    }

    private void stopPager() {
        // The list is null when setData left before building any fragments.
        if (mListFragment == null) {
            return;
        }
        for (int i = 0; i < mListFragment.size(); i++) {
            AdvertisingFragmentAction f = mListFragment.get(i);
            f.notSelect();

        }
    }
}
