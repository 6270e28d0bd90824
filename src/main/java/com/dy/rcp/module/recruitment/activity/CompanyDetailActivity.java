/*
 * Shows one company's profile: a header with logo, name, website and info text above three tabbed
 * pages, all keyed by the company id from the launch intent. onCreate reads that id first, because
 * both the page factories and the request use it. It then binds views, builds the pages and starts
 * a single request. When the response arrives, the observer hands the company record to the
 * introduction page and fills the header from the same response.
 */
package com.dy.rcp.module.recruitment.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.aldeza.obs.data.HttpDataGet;
import com.aldeza.obs.retrofit.itf.ObserverAdapter;
import com.dy.kxmodule.view.KxDataCommonView;
import com.dy.rcp.BaseActivity;
import com.dy.rcp.api.RcpApiService;
import com.dy.rcp.entity.LoadCompanyEntity;
import com.dy.rcp.module.adapter.RcpCommonFragmentViewPagerAdapter;
import com.dy.rcp.module.recruitment.fragment.FragmentCompanyEva;
import com.dy.rcp.module.recruitment.fragment.FragmentCompanyIntroduced;
import com.dy.rcp.module.recruitment.fragment.FragmentCompanyPosition;
import com.dy.rcpsdk.R;
import com.dy.sso.bean.NewUserData;
import com.dy.sso.util.Tools;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 企业资料详情页
 */
public class CompanyDetailActivity extends BaseActivity {
    /**
     * Extra key under which getJumpIntent stores the id and remoteData reads it back.
     */
    public static final String KEY_COMPANY_ID = "companyId";
    /**
     * Read once in remoteData; it is null if the activity was started without the extra, and that
     * null then flows into the page factories, the request and the map lookup.
     */
    private String mCompanyId;

    //一次性数据view
    private SimpleDraweeView mImgPhoto;
    private TextView mTvCompanyName;
    private TextView mTvCompanyUrl;
    private TextView mTvInfo;

    /**
     * Kept as a field so the response handler can push data into it; unlike the other two pages it
     * is built without the id and gets its content only through setData.
     */
    private FragmentCompanyIntroduced mFragmentCompanyIntroduced;
    private FragmentCompanyPosition mFragmentCompanyPosition;
    private FragmentCompanyEva mFragmentCompanyEva;
    private TabLayout mTabLayout;
    private ViewPager mViewPager;
    private KxDataCommonView mCommonView;

    /**
     * Pairs this class with KEY_COMPANY_ID so that remoteData can find the id after launch.
     */
    public static Intent getJumpIntent(Context context, String companyId) {
        Intent intent = new Intent(context, CompanyDetailActivity.class);
        intent.putExtra(KEY_COMPANY_ID, companyId);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rcp_activity_company_detail);
        // Order matters: readyFragment and loadData both use mCompanyId, and readyFragment needs
        // the ViewPager that initView binds.
        remoteData();
        initView();
        readyFragment();
        loadData();
    }

    private void remoteData() {
        mCompanyId = getIntent().getStringExtra(KEY_COMPANY_ID);
    }

    private void initView() {
        mViewPager = (ViewPager) findViewById(R.id.viewPager);
        mTabLayout = (TabLayout) findViewById(R.id.tabLayout);
        mCommonView = (KxDataCommonView) findViewById(R.id.commonView);

        mImgPhoto = (SimpleDraweeView) findViewById(R.id.imgPhoto);
        mTvCompanyName = (TextView) findViewById(R.id.tvCompanyName);
        mTvCompanyUrl = (TextView) findViewById(R.id.tvCompanyUrl);
        mTvInfo = (TextView) findViewById(R.id.tvInfo);
    }

    /**
     * The list order fixes the page order: introduction at 0, positions at 1, evaluations at 2.
     * initTabs then labels these pages by index from a string array.
     */
    private void readyFragment() {
        mFragmentCompanyEva = FragmentCompanyEva.newFragment(mCompanyId);
        mFragmentCompanyPosition = FragmentCompanyPosition.newFragment(mCompanyId);
        // After the activity is recreated, the fragment manager may already hold a restored
        // introduction page; reusing it lets the response update that instance instead of a second
        // copy.
        mFragmentCompanyIntroduced = findRestoredIntroduced();
        if (mFragmentCompanyIntroduced == null) {
            mFragmentCompanyIntroduced = new FragmentCompanyIntroduced();
        }

        List<Fragment> fragmentList= new ArrayList<>();
        fragmentList.add(mFragmentCompanyIntroduced);
        fragmentList.add(mFragmentCompanyPosition);
        fragmentList.add(mFragmentCompanyEva);
        RcpCommonFragmentViewPagerAdapter adapter = new RcpCommonFragmentViewPagerAdapter(getSupportFragmentManager(), fragmentList);
        mViewPager.setAdapter(adapter);

        initTabs();
    }

    /**
     * Scans the fragments the support fragment manager currently holds and returns the first
     * introduction page it finds, or null when there is none or the list itself is null.
     */
    private FragmentCompanyIntroduced findRestoredIntroduced() {
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        if (fragments != null) {
            for (Fragment f : fragments) {
                if (f instanceof FragmentCompanyIntroduced) {
                    return (FragmentCompanyIntroduced) f;
                }
            }
        }
        return null;
    }

    private void initTabs() {
        // setupWithViewPager creates one tab per adapter page, here three, and the loop names them
        // by position. The string array must have at least as many entries as there are tabs, or
        // the indexing throws.
        mTabLayout.setupWithViewPager(mViewPager);
        String[] tabsName = getResources().getStringArray(R.array.rcp_array_company_detail_tags);
        for (int i = 0; i < mTabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = mTabLayout.getTabAt(i);
            tab.setText(tabsName[i]);
        }
    }

    private void loadData() {
        // The common view and the observer are both registered before execute, so both receive the
        // outcome of this one request.
        HttpDataGet<LoadCompanyEntity> httpData = RcpApiService.getApi().loadCompany(mCompanyId);
        mCommonView.register(httpData, null);
        httpData.register(new ObsCompanyDetail());
        httpData.execute();
    }

    /**
     * Observer on the company request; on each successful result it updates the introduction page
     * first and the header second.
     */
    class ObsCompanyDetail extends ObserverAdapter<LoadCompanyEntity> {

        @Override
        public void onNext(LoadCompanyEntity loadCompanyEntity) {
            super.onNext(loadCompanyEntity);
            setCompanyIntroducedData(loadCompanyEntity);
            setData(loadCompanyEntity);
        }
    }

    private void setCompanyIntroducedData(LoadCompanyEntity data) {
        // Looks up the company's own record by mCompanyId in the user map; if the key is absent,
        // the page receives null.
        if (mFragmentCompanyIntroduced != null && data != null && data.getData() != null && data.getData().getUsr() != null) {
            NewUserData.Data.Usr usr = data.getData().getUsr().get(mCompanyId);
            mFragmentCompanyIntroduced.setData(usr);
        }
    }

    /**
     * Fills the header from the first entry the map's iterator yields rather than from the entry
     * under mCompanyId, so with several entries the choice depends on the map's iteration order.
     */
    private void setData(LoadCompanyEntity loadCompanyEntity) {
        if (loadCompanyEntity != null && loadCompanyEntity.getData() != null && loadCompanyEntity.getData().getUsr() != null){
            Map<String, NewUserData.Data.Usr> usr = loadCompanyEntity.getData().getUsr();
            Set<String> set = usr.keySet();
            Iterator<String> iterator = set.iterator();
            if (iterator.hasNext()) {
                String key  = iterator.next();
                NewUserData.Data.Usr userInfo = usr.get(key);
                if(userInfo!=null){
                    String name = "";
                    String logo = "";
                    String url = "";
                    // The info text is built by Tools even when attrs is missing; in that case
                    // null is passed as the org info.
                    String detail = Tools.getOrgInfoBaseStr(userInfo.getAttrs()!=null ? userInfo.getAttrs().getOrgInfo() : null, this);

                    if(userInfo.getAttrs()!=null && userInfo.getAttrs().getOrgInfo()!=null){
                        // Only the first logo URL is used; a null or empty logo list leaves the
                        // logo as an empty string.
                        if (userInfo.getAttrs().getOrgInfo().getLogo() != null) {
                            List<String> logos = userInfo.getAttrs().getOrgInfo().getLogo();
                            if(!logos.isEmpty()){
                                logo = logos.get(0);
                            }
                        }
                        name = userInfo.getAttrs().getOrgInfo().getName();
                        url = userInfo.getAttrs().getOrgInfo().getWebsite();
                    }

                    // Each value falls back to an empty string, so a missing field clears the view
                    // instead of receiving null.
                    mTvCompanyName.setText(name!=null ? name : "");
                    mTvInfo.setText(detail!=null ? detail : "");
                    mImgPhoto.setImageURI(logo!=null ? logo : "");
                    mTvCompanyUrl.setText(url!=null ? url : "");
                }
            }
        }
    }
}
