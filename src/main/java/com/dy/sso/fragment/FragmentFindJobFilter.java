/*
 * Builds a job-search filter panel where the user picks a sort order, a location, a job category,
 * a profession and extra tag filters, then hands the picks to a SelectResultListener. When the
 * view is created it fires two GET requests. The job response fills the job tree; the tag response
 * fills the extra-filter list, the profession tree and the province → city → district tree. The
 * host calls setShowWhatView to choose which filter is shown, and the curFilterType it records
 * later decides whether click() stores a pick in sort, locationMap or keysParam. The reset and OK
 * buttons end in formatSelectResult, which merges the extra-filter selection with locationMap and
 * passes it, with keysParam and sort, to the listener.
 */
package com.dy.sso.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.dy.sdk.bean.BeanSelectKeyValue;
import com.dy.sdk.utils.CToastUtil;
import com.aldeza.util.GsonUtil;
import com.dy.sdk.utils.ScreenUtil;
import com.dy.sdk.view.SelectMultiLayerView;
import com.dy.sso.adapter.JobFilterMoreAdapter;
import com.dy.sso.bean.BeanJobFilterMore;
import com.dy.sso.config.Config;
import com.dy.sso.util.Tools;
import com.dy.ssosdk.R;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.cny.awf.net.http.CBase;
import org.cny.awf.net.http.H;
import org.cny.awf.net.http.HCallback;
import org.cny.awf.net.http.HResp;
import org.json.JSONObject;

/**
 * T types the entries of jobList. The fragment itself handles layer-view picks and clicks on the
 * extra-filter panel's reset and confirm buttons and on transView, while the layer view's own
 * buttons use ClickSelect.
 */
public class FragmentFindJobFilter<T extends BeanSelectKeyValue> extends FragmentFilterC implements SelectMultiLayerView.ClickLayerListener, View.OnClickListener {

    /**
     * These are the values of curFilterType, and both setShowWhatView and click switch on them.
     */
    public static final String FILTER_SORT = "sort";
    public static final String FILTER_LOCATION = "location";
    public static final String FILTER_JOB = "job";
    public static final String FILTER_PROFESSION = "profession";
    public static final String FILTER_MORE = "more";

    /**
     * formatSelectResult strips this same text from the value lists before publishing.
     */
    public static final String NO_LIMIT = "不限";
    /**
     * This field is static, so the province that onDestroyView writes here is shared by every
     * instance and outlives this fragment's view.
     */
    private static String PROVINCE_DEFAULT = "广东";

    private SelectResultListener selectResultListener;


    protected View transView;

    protected ListView lv_more_filter;
    protected LinearLayout lin_select_more;
    protected Button btn_reset, btn_sure;
    private Button btSelectReset, btSelectOk;
    private View btSelectLayout;

    private JobFilterMoreAdapter filterMoreAdapter;
    protected SelectMultiLayerView selectMultiLayerView;

    /**
     * sortList is built locally, locationList and professionList come from the tag response, and
     * jobList comes from the job response; each stays null until filled.
     */
    protected List<BeanSelectKeyValue> locationList, sortList, professionList;
    protected List<T> jobList;
    /**
     * moreList holds the tag groups shown in the extra-filter panel, with the location group taken
     * out; extraDatas is the extra block of the tag response.
     */
    protected List<BeanJobFilterMore.FilterData> moreList;
    protected BeanJobFilterMore.FilterExtra extraDatas;

    /**
     * locationMap holds one picked value each under KEY_PROVINCE, KEY_CITY and KEY_DISTRICT;
     * extParamMap is a snapshot of the extra-filter selection taken at each publish.
     */
    private Map<String, List<String>> locationMap, extParamMap;
    /**
     * sort and keysParam hold the layerAllString last reported by click for the sort and job
     * filters.
     */
    protected String sort, keysParam, curFilterType;

    /**
     * Both flags start true and are set false when their callback runs, on success or on error, so
     * that setShowWhatView can toast that data is still loading.
     */
    protected boolean isJobReqing = true, isTagReqing = true;
    /**
     * click stores location picks under these keys; the tag response replaces KEY_PROVINCE and
     * KEY_CITY with names taken from its map, while KEY_DISTRICT keeps this value.
     */
    private String KEY_PROVINCE = "province", KEY_CITY = "city", KEY_DISTRICT = "district";


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_job_filter, container, false);
        initViews(rootView);
        // Both requests start at once and their callbacks may arrive in either order; only
        // tagCallBack dismisses this loading indicator.
        showLoading("加载中");
        requNetTagDatas();
        requNetJobDatas();
        return rootView;
    }

    /**
     * Finds the views and wires their listeners; this must run before setShowWhatView or either
     * callback touches selectMultiLayerView, lv_more_filter or btSelectLayout.
     */
    private void initViews(View rootView) {
        selectMultiLayerView = (SelectMultiLayerView) rootView.findViewById(R.id.select_job_layer_text);
        transView = rootView.findViewById(R.id.view_job_filter_trans);

        lin_select_more = (LinearLayout) rootView.findViewById(R.id.lin_select_more);
        btn_reset = (Button) rootView.findViewById(R.id.btn_reset_result);
        btn_sure = (Button) rootView.findViewById(R.id.btn_sure_result);

        lv_more_filter = (ListView) rootView.findViewById(R.id.lv_job_filter);

        btSelectLayout = rootView.findViewById(R.id.bt_select_layout);
        btSelectReset = (Button) rootView.findViewById(R.id.bt_select_reset);
        btSelectOk = (Button) rootView.findViewById(R.id.bt_select_ok);

        // Each button gets its own ClickSelect, and the handler reads only the view id and
        // curFilterType, so the two instances behave alike.
        btSelectReset.setOnClickListener(new ClickSelect());
        btSelectOk.setOnClickListener(new ClickSelect());

        btn_reset.setOnClickListener(this);
        btn_sure.setOnClickListener(this);
        selectMultiLayerView.setClickLayerListener(this);

        transView.setOnClickListener(this);
    }

    /**
     * Clears the selected flag on the first three levels of the job tree; a null jobList returns
     * at once.
     */
    private void resetJob() {
        if (jobList == null)
            return;
        for (int i = 0; i < jobList.size(); i++) {
            BeanSelectKeyValue oneBean = jobList.get(i);
            oneBean.setSelect(false);
            if (oneBean.getSubList() != null)
                for (int j = 0; j < oneBean.getSubList().size(); j++) {
                    BeanSelectKeyValue b = (BeanSelectKeyValue) oneBean.getSubList().get(j);
                    b.setSelect(false);
                    if (b.getSubList() != null)
                        for (int k = 0; k < b.getSubList().size(); k++) {
                            BeanSelectKeyValue threeB = (BeanSelectKeyValue) b.getSubList().get(k);
                            threeB.setSelect(false);
                        }
                }
        }
    }

    /**
     * Applies the same three-level clearing to the location tree; locationMap is not touched here,
     * so ClickSelect clears it separately.
     */
    private void resetLocalSelect() {
        if (locationList == null)
            return;
        for (int l = 0; l < locationList.size(); l++) {
            BeanSelectKeyValue bean = locationList.get(l);
            bean.setSelect(false);
            if (bean.getSubList() != null)
                for (int i = 0; i < bean.getSubList().size(); i++) {
                    BeanSelectKeyValue twoBean = (BeanSelectKeyValue) bean.getSubList().get(i);
                    twoBean.setSelect(false);
                    if (twoBean.getSubList() != null)
                        for (int j = 0; j < twoBean.getSubList().size(); j++) {
                            BeanSelectKeyValue threeBean = (BeanSelectKeyValue) twoBean.getSubList().get(j);
                            threeBean.setSelect(false);
                        }
                }
        }
    }

    /**
     * Fills the shared layer view with the tree for the given filter. It passes the layer count (1
     * for sort, 2 for profession, 3 for location and job) and a height in dp. While data is
     * loading a toast appears, but the list, possibly still null, is passed anyway. A string that
     * matches no case only updates curFilterType, and a null one throws NullPointerException in
     * the switch.
     */
    public void setShowWhatView(String filter) {
        curFilterType = filter;
        switch (filter) {
            case FragmentFindJobFilter.FILTER_SORT:
                // The two sort entries are built on first use and then reused.
                if (sortList == null || sortList.size() < 1) {
                    initSortListValues();
                }
                selectMultiLayerView.setDatas(sortList, 1);
                setSelectMultiHeight(80);
                showOrHideViews(View.VISIBLE, View.GONE);
                break;
            case FragmentFindJobFilter.FILTER_LOCATION:
                if (isTagReqing) {
                    CToastUtil.toastShort(H.CTX, "数据加载中...");
                }
                selectMultiLayerView.setDatas(locationList, 3);
                setSelectMultiHeight(300);
                showOrHideViews(View.VISIBLE, View.GONE);
                break;
            case FragmentFindJobFilter.FILTER_JOB:
                showOrHideViews(View.VISIBLE, View.GONE);
                if (isJobReqing) {
                    CToastUtil.toastShort(H.CTX, "数据加载中...");
                }
                setSelectMultiHeight(300);
                selectMultiLayerView.setDatas(jobList, 3);
                break;
            // The more filter hides the layer view and shows the tag list instead; the list itself
            // was already filled by the tag callback.
            case FragmentFindJobFilter.FILTER_MORE:
                setSelectMultiHeight(300);
                showOrHideViews(View.GONE, View.VISIBLE);
                if (isTagReqing) {
                    CToastUtil.toastShort(H.CTX, "数据加载中...");
                }

                break;
            case FragmentFindJobFilter.FILTER_PROFESSION:
                setSelectMultiHeight(300);
                showOrHideViews(View.VISIBLE, View.GONE);
                if (isTagReqing) {
                    CToastUtil.toastShort(H.CTX, "数据加载中...");
                }
                selectMultiLayerView.setDatas(professionList, 2);
                break;
        }
    }

    /**
     * Scales the dp height by the screen density and writes it into the view's existing layout
     * params.
     */
    private void setSelectMultiHeight(int height) {
        ViewGroup.LayoutParams par = selectMultiLayerView.getLayoutParams();
        par.height = ScreenUtil.dip2px(getContext(), height);
        selectMultiLayerView.setLayoutParams(par);
    }

    /**
     * btSelectLayout is shown exactly when the extra-filter panel is hidden, and hidden when the
     * panel is shown.
     */
    private void showOrHideViews(int selectVis, int moreVis) {
        if (moreVis == View.GONE) {
            btSelectLayout.setVisibility(View.VISIBLE);
        } else {
            btSelectLayout.setVisibility(View.GONE);
        }
        selectMultiLayerView.setVisibility(selectVis);
        lin_select_more.setVisibility(moreVis);
    }

    /**
     * Entries carry only a display name; the one chosen reaches sort through click as
     * layerAllString.
     */
    private void initSortListValues() {
        sortList = new ArrayList<>();
        BeanSelectKeyValue bean = new BeanSelectKeyValue();
        bean.setName("默认排序");
        sortList.add(bean);
        BeanSelectKeyValue bean2 = new BeanSelectKeyValue();
        bean2.setName("最新优先");
        sortList.add(bean2);
    }

    private void requNetTagDatas() {
        // getTagUrl comes from outside this class; tagCallBack handles the reply.
        H.doGet(getTagUrl(), tagCallBack);
    }

    class ClickSelect implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            int id = v.getId();
            // Reset clears the stored pick and the selection flags only for location and job; for
            // sort and profession nothing is cleared before the result is published again.
            if (id == R.id.bt_select_reset) {
                if (FILTER_LOCATION.equals(curFilterType)) {
                    if (locationMap != null)
                        locationMap.clear();
                    resetLocalSelect();
                }
                if (FILTER_JOB.equals(curFilterType)) {
                    keysParam = null;
                    resetJob();
                }
                // Both buttons end by clearing the adapter's last selection and publishing the
                // merged result.
                clearLastSelectMore();
                formatSelectResult();
            } else if (id == R.id.bt_select_ok) {
                clearLastSelectMore();
                formatSelectResult();
            }
        }
    }

    private void requNetJobDatas() {
        String url = Config.getFindJobTagUrl();


        H.doGet(url, jobCallBack);
    }

    public String getCurFilterType() {
        return curFilterType;
    }

    /**
     * Success and error both go through dealBackDatas, so a body that arrives with an error is
     * parsed the same way as a success body.
     */
    private HCallback.HCacheCallback jobCallBack = new HCallback.HCacheCallback() {

        @Override
        public void onSuccess(CBase request, HResp response, String body) throws Exception {
            dealBackDatas(body);
        }

        @Override
        public void onError(CBase request, String body, Throwable throwable) throws Exception {
            dealBackDatas(body);
        }

        public void dealBackDatas(String body) {
            // isJobReqing is cleared even when the body is empty, so the job tab stops warning
            // about loading while jobList may still be null.
            isJobReqing = false;
            if (body == null || "".equals(body))
                return;
            formatJobDatas(body);
        }

    };


    // job tree node; an empty child list is reported as no sublist
    class BeanJobFilter extends BeanSelectKeyValue {
        List<BeanJobFilter> childs;

        @Override
        public List getSubList() {
            return childs != null && childs.size() == 0 ? null : childs;
        }
    }

    /**
     * Reset rebuilds the panel with an empty selection and then cancels with the fragment kept
     * open. Confirm first lets the adapter record its selection through updateOldMap, then
     * publishes. A tap on transView cancels and asks the listener to hide the fragment.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_reset_result) {
            updateFilterMoreView(moreList, true);
            cancelSelectValue(false);
        } else if (id == R.id.btn_sure_result) {
            if (filterMoreAdapter != null)
                filterMoreAdapter.updateOldMap();
            formatSelectResult();
        } else if (id == R.id.view_job_filter_trans) {
            cancelSelectValue(true);
        }

    }

    /**
     * Drops the extra-filter snapshot, so isHaveMoreFilter returns false until the next publish;
     * locationMap, keysParam and sort are left as they are.
     */
    protected void cancelSelectValue(boolean isHideFragment) {
        if (extParamMap != null) {
            extParamMap.clear();
        }
        if (selectResultListener != null) {
            selectResultListener.cancelSelect(isHideFragment);
        }
    }


    /**
     * On code 0 it walks data.page.items.p_resume.data, whose root field is itself a JSON string,
     * parses that into a BeanJobFilter and takes the root's children as jobList. An exception
     * thrown before jobList is assigned, such as a missing key, ends in the parse-error toast and
     * leaves jobList unchanged.
     */
    protected void formatJobDatas(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            int resultCode = jsonObject.getInt("code");

            if (resultCode == 0) {
                String root = jsonObject.getJSONObject("data").getJSONObject("page").getJSONObject("items").getJSONObject("p_resume").getJSONObject("data").getString("root");
                BeanJobFilter jobFilter = GsonUtil.fromJson(root, new TypeToken<BeanJobFilter>() {
                });
                jobList = jobFilter.getSubList();
                // The first top-level job starts out selected, just as getProfessionList marks its
                // first profession.
                if (jobList != null && jobList.size() > 0)
                    jobList.get(0).setSelect(true);
                // The tree is pushed to the view at once only when the job filter is already
                // showing; otherwise setShowWhatView reads jobList later.
                if (FILTER_JOB.equals(curFilterType)) {
                    selectMultiLayerView.setDatas(jobList, 3);
                }
            } else {
                String msg = jsonObject.optString("msg");
                // A missing or empty msg falls back to a generic error text.
                if (msg == null || "".equals(msg))
                    msg = "数据返回错误";
                CToastUtil.toastShort(H.CTX, msg);
            }
        } catch (Exception e) {
            e.printStackTrace();
            CToastUtil.toastShort(H.CTX, "数据解析错误");
        }

    }

    private HCallback.HCacheCallback tagCallBack = new HCallback.HCacheCallback() {

        @Override
        public void onSuccess(CBase request, HResp response, String body) throws Exception {
            dealBackDatas(body);
        }

        @Override
        public void onError(CBase request, String body, Throwable throwable) throws Exception {
            dealBackDatas(body);
        }

        // Dismisses loading and clears isTagReqing before anything else, so a null or empty body
        // leaves every list unchanged. A response that parses to no bean or no data block only
        // toasts.
        public void dealBackDatas(String body) {
            dismissLoading();
            isTagReqing = false;
            if (body == null || "".equals(body))
                return;

            BeanJobFilterMore bean = GsonUtil.fromJson(body, BeanJobFilterMore.class);
            if (bean == null || bean.getData() == null) {
                CToastUtil.toastShort(H.CTX, "return data is error.");
                return;
            }
            if (bean.getCode() == 0) {
                moreList = bean.getData().getLevel1();
                extraDatas = bean.getData().getExtra();
                if (extraDatas != null)
                    getProfessionList(extraDatas.getProfession());
                int locationPos = -1;
                // With a null or empty moreList, the loop and the fallback below are both skipped,
                // so locationList stays null.
                if (Tools.isListNotNull(moreList)) {
                    Map<String, String> keyMap = bean.getData().getMap();
                    for (int i = 0; i < moreList.size(); i++) {
                        String name = moreList.get(i).getName();
                        // Groups whose name is not a key of the response map are skipped and get
                        // no alias. If several groups carry the location name, the last one sets
                        // locationPos and is the only one removed.
                        if (keyMap == null || !keyMap.containsKey(name)) {
                            continue;
                        }
                        if ("工作地点".equals(name)) {
                            locationPos = i;
                            KEY_PROVINCE = keyMap.get(name);
                            setLocationList(moreList.get(locationPos).getTags(), bean.getData().getLevel2(), bean.getData().getLevel3(), keyMap);
                        } else {
                            moreList.get(i).setAlias(keyMap.get(name));
                        }
                    }
                    // The location group is removed so the extra-filter panel does not list it.
                    // With no such group, setLocationList receives nulls and takes
                    // Tools.getProvinceCityData instead.
                    if (locationPos != -1) {
                        moreList.remove(locationPos);
                    } else {//for 无筛选返回条件时筛选使用项目默认地
                        setLocationList(null, null, null, null);
                    }

                    // Passing false rebuilds the adapter from the new moreList and carries over
                    // any selection already made.
                    updateFilterMoreView(moreList, false);
                }
            } else {
                // A null msg falls back to a generic failure text.
                String toast = bean.getMsg() == null ? "获取数据失败" : bean.getMsg();
                CToastUtil.toastShort(H.CTX, toast);
            }
        }

        // Turns each profession group into a top node whose tags become leaf children; for
        // example, group A with tags [x, y] becomes A → {x, y}. A null list leaves professionList
        // empty rather than null. The result is not pushed to the view here; setShowWhatView reads
        // it when the profession filter is chosen.
        private void getProfessionList(List<BeanJobFilterMore.FilterData> list) {
            professionList = new ArrayList<>();
            for (int i = 0; list != null && i < list.size(); i++) {
                BeanJobFilterMore.FilterData data = list.get(i);
                List<String> subList = data.getTags();
                BeanSelectKeyValue<BeanSelectKeyValue> beanOne = new BeanSelectKeyValue<>();
                beanOne.setName(data.getName());
                if (i == 0)
                    beanOne.setSelect(true);
                List<BeanSelectKeyValue> twoList = new ArrayList<>();
                for (int x = 0; subList != null && x < subList.size(); x++) {
                    BeanSelectKeyValue<BeanSelectKeyValue> beanTwo = new BeanSelectKeyValue<>();
                    beanTwo.setName(subList.get(x));
                    twoList.add(beanTwo);
                }
                beanOne.setSubList(twoList);
                professionList.add(beanOne);
            }
        }
    };

    /**
     * The locationMap parameter is the response's level2 map and shadows the field of the same
     * name. Each province looks up its cities there by name, and each city looks up its districts
     * in level3. Missing or empty level2 data, or null provinces, selects the fallback tree.
     */
    private void setLocationList(List<String> provinces, Map<String, BeanJobFilterMore.FilterData> locationMap, Map<String, BeanJobFilterMore.FilterData> level3, Map<String, String> keyMap) {
        if (locationMap == null || locationMap.size() <= 0 || provinces == null) {
            locationList = Tools.getProvinceCityData();
        } else {
            // Nodes are added to a new locationList, replacing any earlier one.
            locationList = new ArrayList<>();
            for (int x = 0; x < provinces.size(); x++) {
                String province = provinces.get(x);
                BeanSelectKeyValue<BeanSelectKeyValue> bean1 = new BeanSelectKeyValue();
                bean1.setName(province);
                List<BeanSelectKeyValue> twoList;
                BeanJobFilterMore.FilterData data = locationMap.get(province);
                if (data != null) {
                    // KEY_CITY is rewritten for every province that has level2 data, so the last
                    // such province decides it; if keyMap has no entry for getOwn(), it becomes
                    // null.
                    KEY_CITY = keyMap.get(data.getOwn());
                    List<String> tags = data.getTags();
                    // A province whose level2 entry has no tags gets a null sublist, and one with
                    // no level2 entry never gets setSubList called.
                    twoList = null;
                    if (tags != null && tags.size() > 0) {
                        twoList = new ArrayList<>();
                        for (int i = 0; i < tags.size(); i++) {
                            BeanSelectKeyValue<BeanSelectKeyValue> bean2 = new BeanSelectKeyValue<>();
                            bean2.setName(tags.get(i));
                            twoList.add(bean2);
                            // For example, level2 name G and city S give the key G@S; every city
                            // gets a third-level list, which stays empty when level3 has nothing
                            // under that key.
                            String levelKey = data.getName() + "@" + tags.get(i);
                            List<BeanSelectKeyValue> threeList = new ArrayList<>();
                            if (level3 != null) {
                                BeanJobFilterMore.FilterData level3Bean = level3.get(levelKey);
                                if (level3Bean != null && level3Bean.getTags() != null && !level3Bean.getTags().isEmpty()) {
                                    for (int j = 0; j < level3Bean.getTags().size(); j++) {
                                        String levelName = level3Bean.getTags().get(j);
                                        BeanSelectKeyValue<BeanSelectKeyValue> bean3 = new BeanSelectKeyValue<>();
                                        bean3.setName(levelName);
                                        threeList.add(bean3);
                                    }
                                }
                            }
                            bean2.setSubList(threeList);
                        }
                    }
                    bean1.setSubList(twoList);
                }
                locationList.add(bean1);
            }
        }
        // The view is refreshed only when the location tab is open; otherwise setShowWhatView
        // loads locationList later.
        if (FILTER_LOCATION.equals(curFilterType))
            selectMultiLayerView.setDatas(locationList, 3);
    }

    private void updateFilterMoreView(List<BeanJobFilterMore.FilterData> listDatas, boolean isClear) {
        // The adapter is rebuilt from listDatas, keeping the selection made so far, unless only the
        // selection is being cleared.
        if (filterMoreAdapter == null || !isClear) {
            Map<String, List<String>> lastSelect = filterMoreAdapter == null ? null : filterMoreAdapter.getSelectValueMap();
            filterMoreAdapter = new JobFilterMoreAdapter(getActivity(), listDatas);
            if (lastSelect != null)
                filterMoreAdapter.setSelectValueMap(lastSelect);
        }
        // When clearing, the selection becomes an empty map whether the adapter was just built or
        // reused.
        if (isClear)
            filterMoreAdapter.setSelectValueMap(new HashMap<String, List<String>>());

        // The adapter is set on the list again even when it is reused, and is then told its data
        // changed.
        lv_more_filter.setAdapter(filterMoreAdapter);
        filterMoreAdapter.notifyDataSetChanged();
    }

    /**
     * ClickSelect calls this before each publish.
     */
    public void clearLastSelectMore() {
        if (filterMoreAdapter != null)
            filterMoreAdapter.clearLastSelect();
    }

    //the select result listener below
    public void setSelectResultListener(SelectResultListener selectResultListener) {
        this.selectResultListener = selectResultListener;
    }

    /**
     * Refreshes extParamMap from the adapter and copies it into a fresh map. locationMap is added
     * on top, so its keys override extra-filter keys of the same name.
     */
    protected void formatSelectResult() {
        getParam_Ext();
        Map<String, List<String>> valueMap = new HashMap<>();
        if (extParamMap != null && extParamMap.size() > 0) {
            valueMap.putAll(extParamMap);
        }

        // This block runs only when a location has been picked. It removes the first "不限" from
        // every value list, extra-filter lists included; for example, [不限, a] becomes [a].
        if (locationMap != null && locationMap.size() > 0) {
            valueMap.putAll(locationMap);
            // valueMap holds the same list objects as locationMap and extParamMap, so this removal
            // changes their lists too.
            Collection<List<String>> colls = valueMap.values();
            for (List<String> list : colls) {
                boolean containsNoLimit = list.contains("不限");
                if (containsNoLimit)
                    list.remove("不限");
            }
        }
        if (selectResultListener != null) {
            selectResultListener.selectResult(valueMap, keysParam, sort);
        }
    }

    /**
     * Clears and refills the snapshot on each call, so keys deselected in the panel drop out.
     */
    private void getParam_Ext() {
        if (extParamMap == null)
            extParamMap = new HashMap<>();
        extParamMap.clear();
        if (filterMoreAdapter != null) {
            extParamMap.putAll(filterMoreAdapter.getSelectValueMap());
        }
    }

    /**
     * Looks up the province under the current value of KEY_PROVINCE.
     */
    public boolean isHaveProvince() {
        if (locationMap == null || locationMap.get(KEY_PROVINCE) == null)
            return false;
        return true;
    }

    /**
     * Reflects the snapshot taken at the last publish rather than the panel's live selection.
     */
    public boolean isHaveMoreFilter() {
        if (extParamMap == null || extParamMap.size() <= 0) {
            return false;
        }
        return true;
    }

    /**
     * Stores the picked path according to curFilterType, so setShowWhatView must be called first;
     * picks made under profession or more are not stored here.
     */
    @Override
    public void click(String title, String layerAllString, int layerIndex, List selectedList) {

        switch (curFilterType) {
            case FILTER_SORT:
                sort = layerAllString;
                break;
            case FILTER_LOCATION:
                if (locationMap == null) {
                    locationMap = new HashMap<>();
                }
                // The path is split on commas. For example, "P,C" stores [P] under KEY_PROVINCE
                // and [C] under KEY_CITY and removes KEY_DISTRICT, while "P" removes both city and
                // district. Only a string made solely of commas splits to an empty array and
                // removes the province.
                String[] array = layerAllString.split(",");
                if (array.length > 0) {
                    List<String> provinces = new ArrayList<>();
                    provinces.add(array[0]);
                    locationMap.put(KEY_PROVINCE, provinces);
                    if (array.length > 1) {
                        List<String> cities = new ArrayList<>();
                        cities.add(array[1]);
                        locationMap.put(KEY_CITY, cities);
                        if (array.length > 2) {
                            List<String> pris = new ArrayList<>();
                            pris.add(array[2]);
                            locationMap.put(KEY_DISTRICT, pris);
                        } else {
                            locationMap.remove(KEY_DISTRICT);
                        }
                    } else {
                        locationMap.remove(KEY_CITY);
                        locationMap.remove(KEY_DISTRICT);
                    }
                } else {
                    locationMap.remove(KEY_PROVINCE);
                }
                break;
            case FILTER_JOB:
                keysParam = layerAllString;
                break;
        }

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Keeps the first comma-separated part of the picked province in the static
        // PROVINCE_DEFAULT after the view goes away; with no picked province the old value stays.
        if (locationMap != null) {
            List<String> cities = locationMap.get(KEY_PROVINCE);
            if (cities != null && cities.size() > 0) {
                String[] array = cities.get(0).split(",");
                if (array.length > 0) {
                    PROVINCE_DEFAULT = array[0];
                }
            }
        }
    }

    /**
     * selectResult receives the merged value map along with the job and sort strings.
     * cancelSelect's flag is true only after a tap on transView.
     */
    public interface SelectResultListener {
        void selectResult(Map<String, List<String>> valueMap, String keysParam, String sort);

        void cancelSelect(boolean isHideFragment);
    }
}
