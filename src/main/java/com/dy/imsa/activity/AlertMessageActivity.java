/*
 * Shows alerts in three tabs, each an AlertsListFragment for one status code ("20", "10", "30").
 * The lists are filtered by a course id and a group id taken from the launch intent. A right-hand
 * drawer lists courses to change that filter, a drop-down picks an alert category, and buttons
 * open course selection and search. Per-tab totals arrive by local broadcast and are written into
 * the tab titles.
 */
package com.dy.imsa.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dy.imsa.BaseFragmentActivity;
import com.dy.imsa.R;
import com.dy.imsa.adapter.AlertMessageCourseAdapter;
import com.dy.imsa.adapter.IMFragmentPagerAdapter;
import com.dy.imsa.bean.AlertListBean;
import com.dy.imsa.bean.UserCourseClassBean;
import com.dy.imsa.ui.fragment.AlertsListFragment;
import com.dy.imsa.view.dialog.AlertSelectCourseDialog;
import com.dy.imsa.view.dialog.AlertSelectSortWindow;
import com.dy.sdk.utils.ThemeUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AlertMessageActivity extends BaseFragmentActivity implements AlertSelectSortWindow.OnClickItem, View.OnClickListener, AlertSelectCourseDialog.OnSelectCourseListener {

    /**
     * Extra keys written by getJumpIntent and read back in remoteData.
     */
    public static final String KEY_CID = "cid";
    public static final String KEY_GID = "gid";
    public static final String KEY_CRS = "crs";
    /**
     * Local-broadcast action whose intents carry an AlertListBean.Count under
     * AlertsListFragment.KEY_COUNT; handled by UpdateNumberBro.
     */
    public static final String BRO_UPDATE_NUMBER_ACTION = "alterUpdateNumberAction";
    private View titleLayout;
    private ImageView imgArrow;
    private TextView tvTitle;
    private View imgBack;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private List<Fragment> listFragment;
    private IMFragmentPagerAdapter pagerAdapter;
    private AlertsListFragment beingFragment;
    private AlertsListFragment processedFragment;
    private AlertsListFragment unhandledFragment;
    private View layoutArrow;
    private AlertSelectSortWindow selectWindow;
    private DrawerLayout drawerLayout;
    private RecyclerView listCourse;
    private View tvOpenSlide;
    private View drawerParentLayout;
    private String strBeing;
    private String strUnhandled;
    private String strProcessed;
    private View chooseLayout;
    private ImageView imgSearch;
    private AlertMessageCourseAdapter courseAdapter;
    private String cid;
    private String gid;
    /**
     * Courses shown in the drawer; stays null when the launch intent carried no HashMap.
     */
    private HashMap<String, AlertListBean.CrsBean> crsMap;
    private BroadcastReceiver updateNumberBro;
    /**
     * Latest per-tab totals from the broadcast; null makes setTabNumber treat every total as zero.
     */
    private AlertListBean.Count alertCount;
    private ImageView imgSelect;
    private TextView tvSelect;
    /**
     * Courses returned by CourseSelectActivity; handed back to it on the next launch and used to
     * colour the select indicator.
     */
    private ArrayList<UserCourseClassBean.DataBean.CsBean> selectList;

    /**
     * Null ids are stored as empty strings, so cid and gid read in remoteData are not null when
     * this builder was used. The map is passed only if it is a HashMap, cast so the Serializable
     * overload of putExtra is used; any other Map is dropped and the drawer adapter receives null.
     */
    public static Intent getJumpIntent(Context context, String cid, String gid, Map<String, AlertListBean.CrsBean> crs) {
        Intent intent = new Intent(context, AlertMessageActivity.class);
        intent.putExtra(KEY_CID, cid == null ? "" : cid);
        intent.putExtra(KEY_GID, gid == null ? "" : gid);
        intent.putExtra(KEY_CRS, crs != null && crs instanceof HashMap ? (HashMap) crs : null);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alert_message);
        registerBro();
        initStr();
        initView();
        initListener();
        // remoteData must precede setData and setCourseData, which hand cid, gid and crsMap on;
        // initView must precede setData, which touches the tab layout and pager.
        remoteData();
        setData();
        setCourseData();
    }

    private void initStr() {
        strBeing = getString(R.string.beingProcessed);
        strUnhandled = getString(R.string.unhandled);
        strProcessed = getString(R.string.Processed);
    }

    private void remoteData() {
        cid = getIntent().getStringExtra(KEY_CID);
        gid = getIntent().getStringExtra(KEY_GID);
        Serializable obj = getIntent().getSerializableExtra(KEY_CRS);
        // Without the extra, crsMap keeps its null value.
        if (obj != null) {
            crsMap = (HashMap<String, AlertListBean.CrsBean>) obj;
        }
    }

    @Override
    protected void setStatusBar() {
        setStatusTranslucent();
    }

    private void setCourseData() {
        // The adapter receives the possibly null map and the starting cid; a tapped course comes
        // back through select().
        courseAdapter = new AlertMessageCourseAdapter(this, crsMap, cid);
        courseAdapter.setOnSelectCourseListener(this);
        listCourse.setAdapter(courseAdapter);
    }

    private void registerBro() {
        updateNumberBro = new UpdateNumberBro();
        // Registered first in onCreate, before the fragments that the counts refer to are created
        // in setData.
        LocalBroadcastManager.getInstance(this).registerReceiver(updateNumberBro, new IntentFilter(BRO_UPDATE_NUMBER_ACTION));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Any exception from unregistering is swallowed and the field is cleared.
        try {
            if (updateNumberBro != null) {
                LocalBroadcastManager.getInstance(this).unregisterReceiver(updateNumberBro);
            }
        } catch (Exception e) {
            updateNumberBro = null;
        }
    }

    private void setData() {
        resetPager();
        adapterPagerData();
        setPagerData(listFragment);
    }

    private void resetPager() {
        // All three lists share cid and gid and differ only in status code. The creation and list
        // order here must match the tab indices used in setTabNumber: "20" is tab 0 (strBeing),
        // "10" is tab 1 (strUnhandled), "30" is tab 2 (strProcessed).
        beingFragment = AlertsListFragment.getAlertMessageFragment(cid, gid, "20");
        unhandledFragment = AlertsListFragment.getAlertMessageFragment(cid, gid, "10");
        processedFragment = AlertsListFragment.getAlertMessageFragment(cid, gid, "30");
    }

    private void adapterPagerData() {
        // The list is reused and cleared first, so repeated calls replace the three fragments
        // rather than appending duplicates.
        if (listFragment == null) {
            listFragment = new ArrayList<>();
        }
        listFragment.clear();
        listFragment.add(beingFragment);
        listFragment.add(unhandledFragment);
        listFragment.add(processedFragment);
    }

    private void setPagerData(List<Fragment> list) {
        // The first call builds the adapter and binds the tabs, then labels them; setTabNumber
        // comes after setAdapter so that tabs 0 to 2 exist for getTabAt. Later calls only hand the
        // new list to the existing adapter.
        if (pagerAdapter == null) {
            pagerAdapter = new IMFragmentPagerAdapter(getSupportFragmentManager(), list);
            tabLayout.setupWithViewPager(viewPager);
            viewPager.setAdapter(pagerAdapter);
            setTabNumber();
        } else {

            pagerAdapter.refresh(list);
        }

    }

    private void setTabNumber() {
        // Totals above 99 are capped in the label, and a zero total shows the bare title. Example:
        // getHanding() = 150 gives strBeing + "(99+)", 5 gives "(5)", and 0 gives strBeing alone.
        int beginCount = alertCount == null ? 0 : alertCount.getHanding();
        int unhandledCount = alertCount == null ? 0 : alertCount.getUnhand();
        int processedCount = alertCount == null ? 0 : alertCount.getHanded();
        String beginStr = beginCount > 99 ? "99+" : beginCount + "";
        String unhandledStr = unhandledCount > 99 ? "99+" : unhandledCount + "";
        String processedStr = processedCount > 99 ? "99+" : processedCount + "";


        tabLayout.getTabAt(0).setText(beginCount == 0 ? strBeing : strBeing + "(" + beginStr + ")");
        tabLayout.getTabAt(1).setText(unhandledCount == 0 ? strUnhandled : strUnhandled + "(" + unhandledStr + ")");
        tabLayout.getTabAt(2).setText(processedCount == 0 ? strProcessed : strProcessed + "(" + processedStr + ")");
        // Because && binds tighter than ||, a list reloads when it has no adapter yet, or when its
        // adapter is empty while the broadcast reports a positive total. An empty list with a
        // total of 0 is left alone.
        if (beingFragment.getAdapter() == null || beingFragment.getAdapter().isEmpty() && beginCount > 0) {
            beingFragment.refresh(cid, gid);
        }
        if (unhandledFragment.getAdapter() == null || unhandledFragment.getAdapter().isEmpty() && unhandledCount > 0) {
            unhandledFragment.refresh(cid, gid);
        }
        if (processedFragment.getAdapter() == null || processedFragment.getAdapter().isEmpty() && processedCount > 0) {
            processedFragment.refresh(cid, gid);
        }
    }


    private void initView() {
        imgBack = findViewById(R.id.img_back);
        titleLayout = findViewById(R.id.rela_top_not);
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        tabLayout = (TabLayout) findViewById(R.id.tabLayout);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawerLayout);
        listCourse = (RecyclerView) findViewById(R.id.listCourse);
        tvOpenSlide = findViewById(R.id.tvOpenSlide);
        drawerParentLayout = findViewById(R.id.drawerParentLayout);
        layoutArrow = findViewById(R.id.layoutArrow);
        tvSelect = (TextView) findViewById(R.id.tvSelect);
        imgSearch = (ImageView) findViewById(R.id.imgSearch);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        imgArrow = (ImageView) findViewById(R.id.imgArrow);
        chooseLayout = findViewById(R.id.chooseLayout);
        listCourse.setLayoutManager(new LinearLayoutManager(this));
        titleLayout.setBackgroundColor(ThemeUtil.getThemeTitleColor(this));
        imgSelect = (ImageView) findViewById(R.id.imgSelect);
        // A limit of 2 keeps the two pages beside the visible one alive, so all three fragments
        // stay created for the refresh calls made on them.
        viewPager.setOffscreenPageLimit(2);
        // Locked closed so swipes cannot open the drawer; it opens only through openDrawer from
        // tvOpenSlide.
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        tabLayout.setSelectedTabIndicatorColor(ThemeUtil.getThemeColor(this));
        // Unselected tab text is black and the selected tab uses the theme colour.
        tabLayout.setTabTextColors(getResources().getColor(R.color.color_font_black), ThemeUtil.getThemeColor(this));
    }

    private void initListener() {
        imgBack.setOnClickListener(this);
        tvOpenSlide.setOnClickListener(this);
        layoutArrow.setOnClickListener(this);
        chooseLayout.setOnClickListener(this);
        imgSearch.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.img_back) {
            finish();

        } else if (id == R.id.tvOpenSlide) {
            drawerLayout.openDrawer(Gravity.END);
        } else if (id == R.id.layoutArrow) {
            showSelectWindow();
        } else if (id == R.id.chooseLayout) {
            // Request code 1110 is matched in onActivityResult; the current selection is passed
            // in.
            startActivityForResult(CourseSelectActivity.getJumpIntent(this, selectList), 1110);
        } else if (id == R.id.imgSearch) {
            // Searches across all three status codes; the two-argument builder sets the search
            // type to "msg".
            startActivity(new Intent(AlertSearchActivity.getJumpIntent(this, "10,20,30")));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result reaches every tab fragment first, then the chosen courses are stored. The
        // code assumes data is non-null whenever the result is RESULT_OK.
        if (requestCode == 1110 && resultCode == RESULT_OK) {
            beingFragment.onActivityResult(requestCode, resultCode, data);
            processedFragment.onActivityResult(requestCode, resultCode, data);
            unhandledFragment.onActivityResult(requestCode, resultCode, data);
            selectList = (ArrayList<UserCourseClassBean.DataBean.CsBean>) data.getSerializableExtra("data");
            setSelectColor();
        }
    }

    private void setSelectColor() {
        // No selection, whether null or empty, restores the black text and the default icon; any
        // selection switches to the theme colour and the blue icon.
        if (selectList == null || selectList.isEmpty()) {
            tvSelect.setTextColor(getResources().getColor(R.color.color_font_black));
            imgSelect.setImageResource(R.drawable.choose_course3x);
        } else {
            tvSelect.setTextColor(ThemeUtil.getThemeColor(this));
            imgSelect.setImageResource(R.drawable.choose_course_icon_blue3x);
        }
    }

    private void setFragmentExtent(String stringExtra) {
        // Pushes the same category filter string to all three lists; called from onItem.
        beingFragment.refresh(stringExtra);
        unhandledFragment.refresh(stringExtra);
        processedFragment.refresh(stringExtra);
    }

    private void setFragmentSearchId(String cid, String gid) {
        beingFragment.refresh(cid, gid);
        unhandledFragment.refresh(cid, gid);
        processedFragment.refresh(cid, gid);
        if (TextUtils.isEmpty(cid) && TextUtils.isEmpty(gid)) {
            tvSelect.setTextColor(getResources().getColor(R.color.color_font_black));
        } else {
            tvSelect.setTextColor(ThemeUtil.getThemeColor(this));
        }
    }


    @Override
    public void onItem(int position) {
        String text = "";
        String extent = "";
        // The menu position picks the title and the category filter. Position 0 uses an empty
        // filter, 1 uses a comma-separated list, and 2 uses "import". Any other position leaves
        // both strings empty, which matches position 0 except for the blank title.
        switch (position) {
            case 0:
                text = "最新警报";
                extent = "";
                break;
            case 1:
                text = "活跃度警报";
                extent = "active,im,learn_limit,learn_active,score_low ";
                break;
            case 2:
                text = "个人信息警报";
                extent = "import";
                break;
        }
        setFragmentExtent(extent);
        tvTitle.setText(text);
    }

    private void showSelectWindow() {
        // Created once and reused. The dismiss listener undoes the 180-degree arrow rotation, so
        // the arrow stays flipped only while the window is open.
        if (selectWindow == null) {
            selectWindow = new AlertSelectSortWindow(this);
            selectWindow.setOnClickItem(this);
            selectWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    imgArrow.setRotation(0);
                }
            });
        }

        imgArrow.setRotation(180);
        selectWindow.showAsDropDown(titleLayout);
    }

    @Override
    public void select(AlertListBean.CrsBean bean) {
        drawerLayout.closeDrawer(Gravity.END);
        // The old totals belong to the previous course, so they are cleared and the tabs show bare
        // titles until a new broadcast arrives.
        alertCount = null;
        setTabNumber();
        // The "allCourse" entry clears both ids and lifts the course filter. Any other course uses
        // its id as cid and its getRecent() value as gid.
        if (bean.get_id() != null && bean.get_id().equals("allCourse")) {
            cid = "";
            gid = "";
        } else {
            cid = bean.get_id();
            gid = bean.getRecent();
        }
        beingFragment.refresh(cid, gid);
        unhandledFragment.refresh(cid, gid);
        processedFragment.refresh(cid, gid);
    }

    /**
     * Inner class, so it writes the activity's alertCount directly. A missing or non-Count extra
     * resets the totals to null, and the tab titles are recomputed on every broadcast.
     */
    class UpdateNumberBro extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                Serializable serializable = intent.getSerializableExtra(AlertsListFragment.KEY_COUNT);
                if (serializable != null && serializable instanceof AlertListBean.Count) {
                    alertCount = (AlertListBean.Count) serializable;
                } else {
                    alertCount = null;
                }
                setTabNumber();
            }
        }
    }

}
