/*
 * Hosts a single fragment under a themed title bar. The fragment's class name, the title text and
 * an optional argument bundle all arrive as intent extras built by getStartIntent. onCreate
 * inflates the layout, reads the extras into fields, fills the title bar and then creates the
 * fragment by reflection in the container view. The back image triggers the normal back handling.
 */
package com.dy.sso.searchact;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dy.sdk.utils.ThemeUtil;
import com.dy.sso.activity.BaseFragmentActivity;
import com.dy.ssosdk.R;

/**
 * 自定义toptitle的fragment容器
 */
public class CommonTopActivity extends BaseFragmentActivity implements
        View.OnClickListener {

    public static final String EXTRA_CLASS_NAME = "FragmentClassName";
    public static final String EXTRA_BUNDLE = "FragmentBundle";
    public static final String EXTRA_TITLE = "title";

    protected Fragment fragment;

    /**
     * Shortcut for launching without fragment arguments, so the fragment receives a null bundle.
     */
    public static Intent getStartIntent(Activity activity, String className, String title) {
        return getStartIntent(activity, className, title, null);
    }

    public static Intent getStartIntent(Activity activity, String className, String title,
                                        Bundle bundle) {
        Intent intent = new Intent(activity, CommonTopActivity.class);
        intent.putExtra(EXTRA_CLASS_NAME, className);
        intent.putExtra(EXTRA_TITLE, title);
        intent.putExtra(EXTRA_BUNDLE, bundle);
        return intent;
    }

    protected String str_title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_top);
        extraIntent();
        initTitleBar();
        initFragment();
    }


    /**
     * Reads the title and bundle into fields and resolves the class name; an unknown name is
     * printed and yields null. It runs twice, from onCreate and again from initFragment, which
     * uses the returned class.
     */
    protected Class<? extends Fragment> extraIntent() {
        Class fgtCls = null;
        try {
            str_title = getIntent().getStringExtra(EXTRA_TITLE);
            String mClsName = getIntent().getStringExtra(EXTRA_CLASS_NAME);
            bundle = getIntent().getBundleExtra(EXTRA_BUNDLE);
            fgtCls = Class.forName(mClsName);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

        return fgtCls;
    }

    private void initTitleBar() {
        ImageView iv_top_back = (ImageView) findViewById(R.id.img_back);
        TextView tv_top_title = (TextView) findViewById(R.id.tv_title_text);
        tv_top_title.setText(str_title);
        LinearLayout title_view = (LinearLayout) findViewById(R.id.title_view);
        //设置背景色
        title_view.setBackgroundColor(ThemeUtil.getThemeTitleColor(getApplicationContext()));
        iv_top_back.setOnClickListener(this);
    }

    protected Bundle bundle;

    private void initFragment() {
        try {
            // Reflection needs an accessible no-argument constructor. A null class or a failed
            // construction lands in the catch below and leaves the container empty.
            Fragment f = extraIntent().newInstance();
            f.setArguments(bundle);
            // Allowing state loss keeps the commit from throwing if the activity's state was
            // already saved.
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.frame_common_container, f).show(f)
                    .commitAllowingStateLoss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.img_back) {
            onBackPressed();
        }
    }


}
