package com.dy.imsa.ui.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dy.imsa.R;
import com.dy.imsa.activity.AlertMessageActivity;
import com.dy.imsa.activity.AlertSearchActivity;
import com.dy.imsa.activity.CourseSelectActivity;
import com.dy.imsa.adapter.AlertListAdapter;
import com.dy.imsa.bean.AlertListBean;
import com.dy.imsa.bean.UserCourseClassBean;
import com.aldeza.util.GsonUtil;
import com.dy.imsa.util.NetworkUtil;
import com.dy.imsa.util.UrlConfig;
import com.dy.imsa.view.dialog.AlertSelectCourseDialog;
import com.dy.imsa.view.dialog.AlertSortDialog;
import com.dy.imsa.view.swiperefresh.PullToRefreshLayout;
import com.dy.imsa.view.swiperefresh.listener.SwipeListener;
import com.dy.sdk.utils.CToastUtil;
import com.dy.sdk.utils.ObjectValueUtil;
import com.dy.sso.util.Dysso;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.cny.awf.net.http.CBase;
import org.cny.awf.net.http.H;
import org.cny.awf.net.http.HCallback;
import org.cny.awf.net.http.HResp;

public class AlertsListFragment extends Fragment implements PopupWindow.OnDismissListener, AlertSortDialog.OnClickItemAction, AlertSelectCourseDialog.OnSelectCourseListener, View.OnClickListener, SwipeListener.OnRefreshListener, SwipeListener.OnLoadListener {
    public static final String ACTION_ALERT_BRO = "alertBro";
    public static final String ALERT_ACTION_AUTO_REFRESH = "aotuRefresh";
    public static final String ALERT_ACTION_NUMBER = "number";
    public static final String ALERT_ACTION_TYPE = "alertType";
    public static final int REQUEST_CODE = 1110;
    public static final String TYPE_ACTION_ADD = "+";
    public static final String TYPE_ACTION_EQUAL = "=";
    public static final String TYPE_ACTION_REDUCTION = "-";
    public static String TYPE_ALERT_CENTER = "alertCenter";
    public static String TYPE_ALERT_MESSAGE = "alertMessage";
    public static String TYPE_ALERT_SEARCH = "alertSearch";
    public static String TYPE_MSG_SEARCH = "alertMSGSearch";

    public static String KEY_TYPE = "type";
    public static String KEY_VALUE = "searchKey";
    public static String KEY_CID = "cid";
    public static String KEY_GID = "gid";
    public static String KEY_COUNT = "count";
    public static String KEY_STATUS = "status";

    //选择状态
    public static String SGID = "";
    public static String SCID = "";
    public String FRAGMENT_TYPE;
    public boolean isAutoRefresh;
    boolean isDestroy;
    boolean isLoad;
    ArrayList<UserCourseClassBean.DataBean.CsBean> list;
    OnEmptyDataListener mOnEmptyDataListener;
    AlertListBean.CrsBean selectCrsBean;
    /**
     * Pages are 1-based; pageCount is the page size and the threshold for disabling load-more.
     */
    int page = 1;
    int pageCount = 10;
    String cid = "";
    String gid = "";
    private View select_layout;
    private ImageView imgArrow;
    private View loadingLayout;
    private PullToRefreshLayout listViewLayout;
    private ListView listView;
    private View selectCourseLayout;
    private View layoutNotData;
    private TextView tvCourseName;
    private View alertHeadLayout;
    private View rootView;
    private View itemSelect;
    private View selectLayout;
    private TextView tvSelect;
    private TextView tvHeadName;
    private TextView tvHeadContent;
    private TextView tvUnread;
    private ImageView imgPhoto;
    private ImageView imgSearch;
    private AlertListAdapter adapter;
    private AlertSelectCourseDialog selectCourseDialog;
    private AlertSortDialog alertSortDialog;
    private AlertListBean dataBean;
    private AlertListBean firstBean;
    private ActionAlertBro actionAlertBro;
    private String extent;
    private Gson gson;
    private ObjectValueUtil valueUtil;
    private String searchKey;
    private String alertStatus;
    private int loadNumber;
    private ArrayList<UserCourseClassBean.DataBean.CsBean> checkAllList;

    public String getSearchKek() {
        return searchKey;
    }

    public static AlertsListFragment getFragment(String type) {
        AlertsListFragment fragment = new AlertsListFragment();
        Bundle bundle = new Bundle();
        bundle.putString(KEY_TYPE, type);
        fragment.setArguments(bundle);
        return fragment;
    }

    public void setCidGid(String cid, String gid) {
        this.cid = cid;
        this.gid = gid;
    }

    public static AlertsListFragment getAlertSearchFragment(String searchKey, String alertStatus) {
        return getAlertSearchFragment(searchKey, alertStatus, TYPE_ALERT_SEARCH);
    }

    public static AlertsListFragment getAlertMsgSearchFragment(String searchKey, String alertStatus) {
        return getAlertSearchFragment(searchKey, alertStatus, TYPE_MSG_SEARCH);
    }

    public static AlertsListFragment getAlertSearchFragment(String searchKey, String alertStatus, String fragmentType) {
        AlertsListFragment fragment = new AlertsListFragment();
        Bundle bundle = new Bundle();
        bundle.putString(KEY_TYPE, fragmentType);
        bundle.putString(KEY_VALUE, searchKey);
        bundle.putString(KEY_STATUS, alertStatus);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Nulls become empty strings so RemoveData and the url builders never see null.
     */
    public static AlertsListFragment getAlertMessageFragment(String cid, String gid, String alertStatus) {
        AlertsListFragment fragment = new AlertsListFragment();
        Bundle bundle = new Bundle();
        String FRAGMENT_TYPE = TYPE_ALERT_MESSAGE;
        bundle.putString(KEY_TYPE, FRAGMENT_TYPE);
        bundle.putString(KEY_CID, cid == null ? "" : cid);
        bundle.putString(KEY_GID, gid == null ? "" : gid);
        bundle.putString(KEY_STATUS, alertStatus == null ? "" : alertStatus);
        fragment.setArguments(bundle);
        return fragment;
    }

    public boolean getIsDestroy() {
        return isDestroy;
    }

    public String getCid() {
        return cid;
    }

    public String getGid() {
        return gid;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view is inflated and wired once per instance. Later onCreateView calls return the
        // same view without reloading.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.item_alerts_list_layout, null);
            this.gson = GsonUtil.getInstance();
            this.valueUtil = ObjectValueUtil.getInstance();
            // Order matters here. RemoveData sets FRAGMENT_TYPE, which initView and every later
            // step read. getSelect needs tvSelect from initView. init creates the dialog before
            // initListener attaches to it. loadData uses the list restored by getSelect.
            RemoveData();
            initView();
            getSelect();
            hideTargetView();
            init();
            initListener();
            loadData();
            registerBro();
        }
        return rootView;
    }

    private void registerBro() {
        if (actionAlertBro == null) {
            actionAlertBro = new ActionAlertBro();
            LocalBroadcastManager.getInstance(getContext()).registerReceiver(actionAlertBro, new IntentFilter(ACTION_ALERT_BRO));
        }
    }

    /**
     * Registered once in onCreateView and removed here. A failed unregister is logged and the
     * field cleared.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (actionAlertBro != null) {
            try {
                LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(actionAlertBro);
            } catch (Exception e) {
                e.printStackTrace();
                actionAlertBro = null;
            }
        }
    }

    public AlertListAdapter getAdapter() {
        return adapter;
    }

    public void refresh(String extent) {
        // Before the view exists, only the value is stored; the first loadData in onCreateView
        // picks it up.
        this.extent = extent == null ? "" : extent;
        if (rootView != null) {
            listViewLayout.setRefreshing(true);
        }
    }

    public void refresh(String cid, String gid) {
        this.gid = gid == null ? "" : gid;
        this.cid = cid == null ? "" : cid;
        if (rootView != null) {
            listViewLayout.setRefreshing(true);
        }
    }

    private void hideTargetView() {
        if (!this.FRAGMENT_TYPE.equals(TYPE_ALERT_CENTER)) {
            selectCourseLayout.setVisibility(View.GONE);
        }
    }

    /**
     * A missing or empty type means alert center. An unknown type becomes the message type without
     * reading cid, gid or status.
     */
    private void RemoveData() {
        if (getArguments() == null) {
            FRAGMENT_TYPE = TYPE_ALERT_CENTER;
        } else {
            String type = getArguments().getString(KEY_TYPE);
            if (type == null || type.equals("")) {
                FRAGMENT_TYPE = TYPE_ALERT_CENTER;
            } else if (type.equals(TYPE_ALERT_CENTER)) {
                FRAGMENT_TYPE = TYPE_ALERT_CENTER;
            } else if (type.equals(TYPE_ALERT_MESSAGE)) {
                FRAGMENT_TYPE = TYPE_ALERT_MESSAGE;
                String cid = getArguments().getString(KEY_CID);
                String gid = getArguments().getString(KEY_GID);
                String alertStatus = getArguments().getString(KEY_STATUS);
                this.cid = cid == null ? "" : cid;
                this.gid = gid == null ? "" : gid;
                this.alertStatus = alertStatus == null ? "" : alertStatus;
            } else if (type.equals(TYPE_ALERT_SEARCH) || type.equals(TYPE_MSG_SEARCH)) {
                FRAGMENT_TYPE = type;
                this.searchKey = getArguments().getString(KEY_VALUE);
                String alertStatus = getArguments().getString(KEY_STATUS);
                this.alertStatus = alertStatus == null ? "" : alertStatus;
            } else {
                FRAGMENT_TYPE = TYPE_ALERT_MESSAGE;
            }
        }
    }

    private void init() {
        this.selectCourseDialog = new AlertSelectCourseDialog(getContext());
    }

    @Override
    public void onResume() {
        // Consumes the flag set by the broadcast receiver, refreshing once when the fragment comes
        // back.
        super.onResume();
        if (isAutoRefresh) {
            isAutoRefresh = false;
            listViewLayout.setRefreshing(true);
        }
    }

    /**
     * Without a network connection no request is made and the error path runs. The full loading
     * view appears only before the first adapter.
     */
    private void loadData() {
        String url = getTargetUrl();
        if (!NetworkUtil.isNetworkConnected(this.getContext())) {
            loadDataError(getString(R.string.no_internet_1));
        } else {
            if (adapter == null) {
                showLoadingView();
            }
            showCircleLoading();
            H.doGet(url, new HCall());
        }
    }

    /**
     * RemoveData maps every type to one of these branches, so the url is never left empty. The
     * alert center uses the course-filtered url only when a saved selection exists.
     */
    private String getTargetUrl() {
        String url = "";
        if (FRAGMENT_TYPE.equals(TYPE_ALERT_CENTER)) {
            if (list == null || list.isEmpty()) {
                url = UrlConfig.getAlertUrl(Dysso.getUid(), Dysso.getToken(), page, pageCount, 62);
            } else {
                url = UrlConfig.getCourseAlertUrl(Dysso.getUid(), Dysso.getToken(), page, pageCount, list);
            }
        } else if (FRAGMENT_TYPE.equals(TYPE_ALERT_MESSAGE)) {
            url = UrlConfig.getAlertCenterMessage(Dysso.getToken(), page, pageCount, list, alertStatus, extent);
        } else if (FRAGMENT_TYPE.equals(TYPE_ALERT_SEARCH) || FRAGMENT_TYPE.equals(TYPE_MSG_SEARCH)) {
            url = UrlConfig.getAlertSearch(Dysso.getToken(), searchKey, page, pageCount, alertStatus);
        }
        return url;
    }

    public void setExtent(String extent) {
        this.extent = extent;
    }

    /**
     * A short earlier page may have disabled loading, so a refresh turns it back on and restarts
     * at page 1.
     */
    @Override
    public void onRefresh() {
        listViewLayout.setLoadEnable(true);
        page = 1;
        loadData();
    }

    @Override
    public void onLoad() {
        isLoad = true;
        page++;
        loadData();
    }

    /**
     * Choosing the current course does nothing. So does choosing "allCourse" while no course is
     * set. "allCourse" clears both ids. Any other course takes its id as cid and its recent value
     * as gid. The static SCID and SGID are updated too and are shared by every instance.
     */
    @Override
    public void select(AlertListBean.CrsBean crsBean) {
        // get_id() must not be null.
        if (crsBean.get_id().equals(this.cid)) {
            return;
        }
        if (cid.equals("") && (crsBean.get_id().equals("allCourse"))) {
            return;
        }
        this.tvCourseName.setText(crsBean.getTitle() == null ? "" : crsBean.getTitle());
        this.selectCrsBean = crsBean;
        if (crsBean.get_id().equals("allCourse")) {
            this.gid = "";
            this.cid = "";
            SGID = "";
            SCID = "";
        } else {
            this.gid = crsBean.getRecent();
            this.cid = crsBean.get_id();
            SGID = crsBean.getRecent();
            SCID = crsBean.get_id();
        }
        this.listViewLayout.setRefreshing(true);
    }

    @Override
    public void onDismiss() {
        imgArrow.setImageResource(R.drawable.ex_pand);
    }

    /**
     * The head is filled from the first successful response, or again while the stored one has no
     * course data. Later pages and refreshes leave it alone otherwise. Must run after the adapter
     * exists, since setHeadData reads names through it.
     */
    private void setFirstBean(AlertListBean dataBean) {
        if (loadNumber == 0 || firstBean == null || firstBean.getData() == null || firstBean.getData().getCrs() == null) {
            loadNumber++;
            firstBean = dataBean;
            setHeadData(firstBean);
        }
    }

    /**
     * The values at data/unhand/warning/cid and uid must be Strings, and the one at
     * data/unhand/num must be an Integer. A missing number counts as zero and hides the badge.
     */
    private void setHeadData(AlertListBean dataBean) {
        //数据获取
        String cid = (String) valueUtil.getValueObject(dataBean, "data/unhand/warning/cid");
        String uid = (String) valueUtil.getValueObject(dataBean, "data/unhand/warning/uid");
        String name = adapter.getUserName(uid);
        String courseName = adapter.getCourseName(cid);
        String content = name + "在《" + courseName + "》" + getString(R.string.ActiveTooLow);
        // When no course name resolves, the generic no-alerts text is shown instead of the
        // composed sentence.
        if (courseName == null || courseName.equals("")) {
            tvHeadContent.setText(getString(R.string.NoAlertsToAnyMessage));
        } else {
            tvHeadContent.setText(content);
        }
        tvHeadContent.setTextColor(getResources().getColor(R.color.color_font_black_grey));
        Object result = valueUtil.getValueObject(dataBean, "data/unhand/num");
        int unNumber = result == null ? 0 : (int) result;
        if (unNumber <= 0) {
            tvUnread.setVisibility(View.GONE);
        } else {
            tvUnread.setVisibility(View.VISIBLE);
            tvUnread.setText(unNumber + "");
        }
    }

    public AlertListBean getFirstBean() {
        return firstBean;
    }

    /**
     * Message type only. The count goes out under its own action name, separate from
     * ACTION_ALERT_BRO.
     */
    private void sendAlertMessageBro(AlertListBean dataBean) {
        if (FRAGMENT_TYPE.equals(TYPE_ALERT_MESSAGE) && (dataBean != null && dataBean.getData() != null)) {//如果是中心消息
            Intent intent = new Intent("alterUpdateNumberAction");
            intent.putExtra(KEY_COUNT, dataBean.getData().getCount());
            LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
        }
    }

    /**
     * Alert center only. Publishes the server's unhand count as an "=" action with auto-refresh
     * false. This fragment's own receiver also gets it, and the false flag keeps that from
     * scheduling another refresh on resume.
     */
    private void sendUpdateBro(AlertListBean dataBean) {
        if (FRAGMENT_TYPE.equals(TYPE_ALERT_CENTER)) {
            Object result = valueUtil.getValueObject(dataBean, "data/unhand/num");
            int number = 0;
            if (result != null) {
                number = (int) result;
            }
            Intent intent = new Intent(ACTION_ALERT_BRO);
            intent.putExtra(ALERT_ACTION_TYPE, TYPE_ACTION_EQUAL);
            intent.putExtra(ALERT_ACTION_AUTO_REFRESH, false);
            intent.putExtra(ALERT_ACTION_NUMBER, number);
            LocalBroadcastManager.getInstance(this.getContext()).sendBroadcast(intent);
        }
    }

    /**
     * Only the message type swaps in the no-data view. The listener is told about empty or
     * non-empty for every type.
     */
    private void executeListener() {
        if (adapter == null || adapter.isEmpty()) {
            if (FRAGMENT_TYPE.equals(TYPE_ALERT_MESSAGE)) {//如果是中心消息
                showNotDataView();
            }
            if (getOnEmptyDataListener() != null) {
                getOnEmptyDataListener().emptyAction();
            }
        } else {
            if (getOnEmptyDataListener() != null) {
                getOnEmptyDataListener().containsAction();
            }
        }

    }

    /**
     * The dialog gets the course map held by the adapter, so nothing happens before the first
     * adapter exists.
     */
    private void setSelectCourseDialogData(AlertListBean dataBean) {
        if (adapter != null) {
            if (selectCourseDialog == null) {
                selectCourseDialog = new AlertSelectCourseDialog(getContext());
            }
            Map<String, AlertListBean.CrsBean> map = adapter.getCrs();
            selectCourseDialog.setData(map);
        }
    }

    /**
     * Fills every null level so the adapter always gets a non-null data list. For the alert center
     * type only, it also inserts a placeholder entry with id "%-head_id-%" at position 0. Each
     * call adds one more, so it must run once per response.
     */
    private AlertListBean setDefaultData(AlertListBean dataBean) {
        //数据为空的时候，赋值一个空值
        if (dataBean == null) {
            dataBean = new AlertListBean();
            dataBean.setData(new AlertListBean.DataBean());
            dataBean.getData().setList(new ArrayList<AlertListBean.AlterBean>());
        }
        if (dataBean.getData() == null) {
            dataBean.setData(new AlertListBean.DataBean());
        }
        if (dataBean.getData().getList() == null) {
            dataBean.getData().setList(new ArrayList<AlertListBean.AlterBean>());
        }

        //如果是不是中心消息,显示假数据
        if (!FRAGMENT_TYPE.equals(TYPE_ALERT_MESSAGE) && !FRAGMENT_TYPE.equals(TYPE_ALERT_SEARCH) && !FRAGMENT_TYPE.equals(TYPE_MSG_SEARCH)) {
            AlertListBean.AlterBean alterBean = new AlertListBean.AlterBean();
            alterBean.set_id("%-head_id-%");
            dataBean.getData().getList().add(0, alterBean);
        }
        return dataBean;
    }

    private void resetListStatus() {
        listViewLayout.setRefreshing(false);
        listViewLayout.setLoading(false);
    }

    /**
     * An empty adapter is built when none exists yet, so the list view and course dialog have data
     * to show. For the message type it is also rebuilt during a refresh, which clears the old
     * rows. Loading more is then disabled.
     */
    private void loadDataError(String msg) {
        //数据为空的时候，赋值一个空值
        if (adapter == null || (FRAGMENT_TYPE.equals(TYPE_ALERT_MESSAGE) && listViewLayout.isRefreshing())) {
            AlertListBean dataBean = setDefaultData(null);
            this.adapter = new AlertListAdapter(this, dataBean, FRAGMENT_TYPE);
            showListView();
            this.listView.setAdapter(adapter);
            listViewLayout.setLoadEnable(false);
            setSelectCourseDialogData(dataBean);
        }

        CToastUtil.toastShort(getContext(), msg);
        // A failed load-more undoes its page increment, never going below 1.
        if (isLoad) {
            page--;
            if (page <= 0) {
                page = 1;
            }
        }
        resetListStatus();
        hideCircleLoading();
        isLoad = false;
        executeListener();
    }

    private void initListener() {
        selectCourseLayout.setOnClickListener(this);
        listViewLayout.setOnRefreshListener(this);
        listViewLayout.setOnLoadListener(this);
        selectCourseDialog.setOnSelectCourseListener(this);
        selectCourseDialog.setOnDismissListener(this);
        itemSelect.setOnClickListener(this);
        alertHeadLayout.setOnClickListener(this);
        imgSearch.setOnClickListener(this);
    }

    private void initView() {
        select_layout=rootView.findViewById(R.id.select_layout);
        imgArrow = (ImageView) rootView.findViewById(R.id.img_arrow);
        loadingLayout = rootView.findViewById(R.id.loading_layout);
        listViewLayout = (PullToRefreshLayout) rootView.findViewById(R.id.listViewLayout);
        listView = (ListView) rootView.findViewById(R.id.listView);
        selectCourseLayout = rootView.findViewById(R.id.select_course_layout);
        layoutNotData = rootView.findViewById(R.id.layoutNotData);
        tvCourseName = (TextView) rootView.findViewById(R.id.tv_course_name);
        alertHeadLayout = rootView.findViewById(R.id.alert_head_layout);
        selectCourseLayout = rootView.findViewById(R.id.select_course_layout);
        itemSelect = rootView.findViewById(R.id.itemSelect);
        tvSelect = (TextView) rootView.findViewById(R.id.tvSelect);
        tvHeadName = (TextView) rootView.findViewById(R.id.tv_name);
        tvHeadContent = (TextView) rootView.findViewById(R.id.tv_content);
        tvUnread = (TextView) rootView.findViewById(R.id.tv_unread);
        imgPhoto = (org.cny.awf.view.ImageView) rootView.findViewById(R.id.img_photo);
        rootView.findViewById(R.id.line).setVisibility(View.GONE);
        imgSearch = (ImageView) rootView.findViewById(R.id.imgSearch);

        //默认隐藏课程选择
        selectCourseLayout.setVisibility(View.GONE);
        listViewLayout.setLoadEnable(true);//默认可以加载
        listViewLayout.setRefreshEnable(true);
        imgPhoto.setImageResource(R.drawable.alert_processing_message);
        tvHeadName.setText("警报处理消息");
        //隐藏不是警报中心的ui
        if (FRAGMENT_TYPE != TYPE_ALERT_CENTER) {
            alertHeadLayout.setVisibility(View.GONE);
            select_layout.setVisibility(View.GONE);
            imgSearch.setVisibility(View.GONE);
        }

    }

    private void showSortDialog() {
        if (alertSortDialog == null) {
            alertSortDialog = new AlertSortDialog(getContext());
            alertSortDialog.setOnClickItemAction(this);
        }
        if (!alertSortDialog.isShowing()) {
            alertSortDialog.show();
        }
    }

    private void hideSortDialog() {
        if (alertSortDialog != null && alertSortDialog.isShowing()) {
            alertSortDialog.dismiss();
        }
    }

    @Override
    public void onCancel() {
        hideSortDialog();
    }

    @Override
    public void onDefSort() {
        cid = "";//恢复默认
        gid = "";
        tvSelect.setText("默认");
        if (list != null) {
            list.clear();
        }
        saveSelect();
        listViewLayout.setRefreshing(true);
        hideSortDialog();
    }

    @Override
    public void onCusSort() {
        hideSortDialog();
        startActivityForResult(CourseSelectActivity.getJumpIntent(getContext(), checkAllList != null ? checkAllList : list), REQUEST_CODE);
    }

    /**
     * The selection comes back in the "data" extra, so a RESULT_OK reply must carry an intent. It
     * is saved before cid and gid are rebuilt from it.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            list = (ArrayList<UserCourseClassBean.DataBean.CsBean>) data.getSerializableExtra("data");
            saveSelect();
            cid = "";
            gid = "";
            if (list != null && !list.isEmpty()) {
                //整个课程，累加
                checkAllList = null;
                for (int i = 0; i < list.size(); i++) {
                    UserCourseClassBean.DataBean.CsBean bean = list.get(i);
                    if (bean.getListGs() == null || bean.getListGs().isEmpty()) {
                        //课程中心
                        cid = TextUtils.isEmpty(cid) ? cid + bean.get_id() : cid + "," + bean.get_id();
                    } else {
                        //班级
                        for (int j = 0; j < bean.getListGs().size(); j++) {
                            UserCourseClassBean.DataBean.GsBean gbean = bean.getListGs().get(j);
                            gid = TextUtils.isEmpty(gid) ? gid + gbean.getGid() : gid + "," + gbean.getGid();
                        }
                    }
                }
                if (TextUtils.isEmpty(cid) && TextUtils.isEmpty(gid)) {
                    tvSelect.setText("默认");
                } else {
                    tvSelect.setText("自定义");
                }
                listViewLayout.setRefreshing(true);
            } else {
                listViewLayout.setRefreshing(true);
            }
        }
    }

    /**
     * Stored only for the alert center and a non-null list, in the "selectList" file under
     * "listkey". commit writes synchronously.
     */
    private void saveSelect() {
        if (FRAGMENT_TYPE.equals(TYPE_ALERT_CENTER) && list != null) {
            String json = com.aldeza.util.GsonUtil.toJson(list);
            SharedPreferences sh = getActivity().getSharedPreferences("selectList", Context.MODE_PRIVATE);
            sh.edit().putString("listkey", json).commit();
        }
    }

    /**
     * An unreadable stored value is logged and the list stays as it was, so the label keeps its
     * layout text.
     */
    private void getSelect() {
        if (FRAGMENT_TYPE.equals(TYPE_ALERT_CENTER)) {
            SharedPreferences sh = getActivity().getSharedPreferences("selectList", Context.MODE_PRIVATE);
            String json = sh.getString("listkey", "");
            if (!TextUtils.isEmpty(json)) {
                try {
                    list = (ArrayList<UserCourseClassBean.DataBean.CsBean>) com.aldeza.util.GsonUtil.fromJson(json, new TypeToken<List<UserCourseClassBean.DataBean.CsBean>>() {
                    }.getType());
                    if (list.isEmpty()) {
                        tvSelect.setText("默认");
                    } else {
                        tvSelect.setText("自定义");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.select_course_layout://弹出窗口
                // Opened only when not already showing. A failure to anchor the drop-down is
                // logged and the arrow is left unchanged.
                if (selectCourseDialog != null && !selectCourseDialog.isShowing()) {
                    try {
                        selectCourseDialog.showAsDropDown(selectCourseLayout);
                        imgArrow.setImageResource(R.drawable.put_away);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            case R.id.itemSelect:
                showSortDialog();
                break;
            case R.id.alert_head_layout:

                getContext().startActivity(AlertMessageActivity.getJumpIntent(getContext(), null, null, null));//跳转到处理
                break;
            case R.id.imgSearch:
                startActivity(AlertSearchActivity.getJumpIntent(getContext(), "20", "center"));//搜索列表

                break;
        }
    }

    /**
     * The course selector stays disabled and its arrow hidden while a request is in flight.
     */
    public void hideCircleLoading() {
        selectCourseLayout.setEnabled(true);
        imgArrow.setVisibility(View.VISIBLE);
    }

    public void showCircleLoading() {
        selectCourseLayout.setEnabled(false);
        imgArrow.setVisibility(View.GONE);
    }

    public void showLoadingView() {
        loadingLayout.setVisibility(View.VISIBLE);
        listViewLayout.setVisibility(View.GONE);
        layoutNotData.setVisibility(View.GONE);
    }

    public void showListView() {
        loadingLayout.setVisibility(View.GONE);
        layoutNotData.setVisibility(View.GONE);
        listViewLayout.setVisibility(View.VISIBLE);
    }

    public void showNotDataView() {
        loadingLayout.setVisibility(View.GONE);
        listViewLayout.setVisibility(View.GONE);
        layoutNotData.setVisibility(View.VISIBLE);
    }

    public void setOnEmptyDataListener(OnEmptyDataListener mOnEmptyDataListener) {
        this.mOnEmptyDataListener = mOnEmptyDataListener;
    }

    public OnEmptyDataListener getOnEmptyDataListener() {
        return mOnEmptyDataListener;
    }

    public interface OnEmptyDataListener {
        void containsAction();

        void emptyAction();
    }


    /**
     * Keeps the unread badge and the adapter's unhand count in step with "+", "-" and "="
     * broadcasts. Everything is ignored until the first adapter with a bean exists.
     */
    class ActionAlertBro extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if (intent == null || adapter == null || adapter.getBean() == null) {
                    return;
                }
                String type = intent.getStringExtra(ALERT_ACTION_TYPE);
                // The auto-refresh flag defaults to true and is stored before the type check. So
                // even a broadcast with no type makes the next onResume refresh the list.
                boolean isAutoRefresh = intent.getBooleanExtra(ALERT_ACTION_AUTO_REFRESH, true);
                AlertsListFragment.this.isAutoRefresh = isAutoRefresh;
                if (type == null || type.equals("")) {
                    return;
                }
                if (adapter.getBean().getData().getUnhand() == null) {
                    adapter.getBean().getData().setUnhand(new AlertListBean.Unhand());
                }
                int number = adapter.getBean().getData().getUnhand().getNum();
                // A non-empty type other than "+", "-" or "=" leaves target at 0 and clears the
                // count.
                int target = 0;
                if (type.equals(TYPE_ACTION_ADD)) {
                    target = number + 1;
                } else if (type.equals(TYPE_ACTION_REDUCTION)) {
                    target = number - 1;
                } else if (type.equals(TYPE_ACTION_EQUAL)) {
                    // The current count is the default, so "=" without a number extra changes
                    // nothing and returns early.
                    int value = intent.getIntExtra(ALERT_ACTION_NUMBER, number);
                    if (value == number) {
                        return;
                    } else {
                        target = value;
                    }
                }
                // Clamped at zero. With num 0, a "-" gives -1, which is stored as 0 and hides the
                // badge.
                target = target < 0 ? 0 : target;
                if (target == 0) {
                    tvUnread.setVisibility(View.GONE);
                } else {
                    tvUnread.setVisibility(View.VISIBLE);
                    tvUnread.setText(target + "");
                }
                adapter.getBean().getData().getUnhand().setNum(target);
                adapter.notifyDataSetChanged();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    class HCall extends HCallback.HCacheCallback {
        @Override
        public void onError(CBase cBase, String msg, Throwable throwable) throws Exception {
            loadDataError(getString(R.string.no_internet_1));

        }

        /**
         * Order matters here: both broadcasts go out before the code check, so listeners get
         * counts even from a response with a non-zero code. setDefaultData runs before the size
         * count on the first load, so for the alert center the placeholder is counted. With
         * pageCount 10, a first page of 9 items counts as 10 and load-more stays enabled.
         */
        @Override
        public void onSuccess(CBase cBase, HResp resp, String data) throws Exception {
            if (data != null && !data.equals("")) {
                try {
                    AlertListBean dataBean = gson.fromJson(data, AlertListBean.class);
                    AlertsListFragment.this.dataBean = dataBean;
                    sendUpdateBro(dataBean);//发送广播
                    sendAlertMessageBro(dataBean);//如果是中心消息，发送广播
                    if (dataBean == null || dataBean.getCode() != 0) {
                        loadDataError(getString(R.string.loadDataError));
                        return;
                    }
                    if (adapter == null) {
                        setDefaultData(dataBean);//避免顶部为空，显示假数据
                    }
                    //获取数据量
                    String collectionSizePath = "data/list";
                    int size = valueUtil.getCollectionSize(dataBean, collectionSizePath);
                    if (size < pageCount) {//如果小于指定的数据量，不需要加载更多
                        listViewLayout.setLoadEnable(false);
                    }
                    if (adapter == null) {
                        adapter = new AlertListAdapter(AlertsListFragment.this, dataBean, FRAGMENT_TYPE);
                        showListView();
                        executeListener();//回调是否有数据
                        listView.setAdapter(adapter);

                    } else {
                        // A running refresh means page 1 replaces the list and gets a fresh
                        // placeholder. Otherwise the page is appended without one, so only the top
                        // of the list holds the head entry.
                        if (listViewLayout.isRefreshing()) {
                            setDefaultData(dataBean);//如果是刷新，需要添加假数据
                            adapter.refresh(dataBean);
                        } else {
                            adapter.addData(dataBean);
                        }
                    }
                    setFirstBean(dataBean);
                    setSelectCourseDialogData(dataBean);
                } catch (JsonSyntaxException e) {
                    loadDataError(getString(R.string.loadDataError));
                    e.printStackTrace();
                } finally {
                    resetListStatus();
                    hideCircleLoading();
                    isLoad = false;
                }
            } else {
                loadDataError(getString(R.string.toast_no_data));
            }
        }


    }


}
