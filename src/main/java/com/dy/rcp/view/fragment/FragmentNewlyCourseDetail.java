/*
 * Shows a course's detail page inside a NewlyCourseDetailActivity, which drives it through the
 * ShowAction calls: the loading, error, no-data and no-network states, or setData with a loaded
 * bean. The activity field doubles as a "views are bound" flag: it is set in onCreateView, so
 * every show method is a no-op before then, and setData stores the bean in pending for
 * onCreateView to replay. setData shows all content sections through showContent and then hides
 * the ones the bean has no data for. It also loads the intro page into the web view once per
 * instance. The page can call back through a JavaScript bridge to open a photo viewer, and
 * buy/check clicks from the activity list are relayed to the listener set with setOnClickItem.
 */
package com.dy.rcp.view.fragment;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.NestedScrollView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.dy.rcp.activity.KnowledgeMapActivity;
import com.dy.rcp.activity.NewlyCourseDetailActivity;
import com.dy.rcp.bean.CardBean;
import com.dy.rcp.bean.NewlyCourseDetailBean;
import com.dy.rcp.cofig.Config;
import com.dy.rcp.util.LogUtil;
import com.dy.rcp.util.ScreenUtil;
import com.dy.rcp.view.CWebView;
import com.dy.rcp.view.CourseDetailActivityView;
import com.dy.rcp.view.CourseDetailBriefView;
import com.dy.rcp.view.GuidingView;
import com.dy.rcp.view.SchollApproceViewPager;
import com.dy.rcp.view.dialog.ActivityDetailDialog;
import com.dy.rcpsdk.R;
import com.dy.sdk.activity.CPhotoViewActivity;
import com.dy.sdk.crosswalk.XWebLayout;
import com.aldeza.util.GsonUtil;
import com.dy.sdk.utils.ObjectValueUtil;
import com.google.gson.internal.LinkedTreeMap;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Implements ShowAction so the host activity can switch display states, and OnClickItem so clicks
 * from courseActivityView pass through this fragment.
 */
public class FragmentNewlyCourseDetail extends Fragment implements View.OnClickListener, NewlyCourseDetailActivity.ShowAction, ActivityDetailDialog.OnClickItem {

    private static final String LOG = "NewlyCourseDetail";
    private LogUtil log;
    /**
     * Assigned from getContext() in onCreateView; a non-null value means all view fields are
     * bound, which the show methods and setData test before touching views.
     */
    private NewlyCourseDetailActivity activity;
    private NestedScrollView cScrollView;
    private View approceArrow;
    private View activityDetailActivity;
    private CWebView webView;
    private GuidingView guidingView;
    private View item_data_exceptions;
    private View loadData;
    private View loadError;
    private View noneData;
    private View noneIntener;
    private View tv_coursedetail;
    private View webViewLine;
    private SchollApproceViewPager approceViewPager;
    private LinearLayout linear_authLayout;
    private CourseDetailBriefView courseBrief;
    private View knowledge_layout;
    private CourseDetailActivityView courseActivityView;
    /**
     * Receiver for buy/check clicks; while null those clicks are dropped.
     */
    private ActivityDetailDialog.OnClickItem onClickItem;
    /**
     * Set after the intro page is first loaded, so a later setData call (for example after a
     * retry) does not reload the web view.
     */
    boolean isSetWebView;
    public boolean isTop  = true;
    /**
     * Read from the bean in setData; the knowledge map opens only when this is non-null and
     * non-empty.
     */
    String aid;
    /**
     * Bean that arrived before the view existed; onCreateView replays it.
     */
    private NewlyCourseDetailBean pending;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        XWebLayout.isMustDownCrossWalk = false;
        // Inflated with a null root, so the root's XML layout params are not applied against a
        // parent.
        View view = inflater.inflate(R.layout.fragment_course_detail,null);

        log = new LogUtil("FragmentNewlyCourseDetail");

        // The host must be a NewlyCourseDetailActivity or this cast throws; once set, the show
        // methods start acting.
        activity = (NewlyCourseDetailActivity) getContext();
        initView(view);

        // The loader is shown first; a pending bean then replaces it with content through setData.
        showLoadData();
        if (pending != null) {
            setData(pending);
        }

        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }


    /**
     * Binds every view and hides the auth row and all four placeholder children, so the state
     * methods later choose which one appears. It also wires the click handlers.
     */
    private void initView(View view) {

        cScrollView = (NestedScrollView) view.findViewById(R.id.scrollView);
        approceArrow = view.findViewById(R.id.approceArrow);
        activityDetailActivity = view.findViewById(R.id.activityDetailActivity);


        item_data_exceptions = view.findViewById(R.id.layout_data_info);
        webView = (CWebView) view.findViewById(R.id.webView);
        webView.setChromeClient(null);
        guidingView = (GuidingView) view.findViewById(R.id.guidingView);

        // The four placeholder children live inside layout_data_info, so a state is visible only
        // when that container is visible too.
        loadData = item_data_exceptions.findViewById(R.id.load_data);
        loadError = item_data_exceptions.findViewById(R.id.load_error);
        noneData = item_data_exceptions.findViewById(R.id.none_data);
        noneIntener = item_data_exceptions.findViewById(R.id.none_internet);
        tv_coursedetail = view.findViewById(R.id.tv_coursedetail);
        webViewLine = view.findViewById(R.id.webViewLine);
        approceViewPager = (SchollApproceViewPager) view.findViewById(R.id.approceViewPager);

        linear_authLayout = (LinearLayout) view.findViewById(R.id.linear_authLayout);

        courseBrief = (CourseDetailBriefView) view.findViewById(R.id.courseBrief);
        knowledge_layout = view.findViewById(R.id.knowledge_layout);
        courseActivityView = (CourseDetailActivityView) view.findViewById(R.id.courseActivityView);


        linear_authLayout.setVisibility(View.GONE);

        loadData.setVisibility(View.GONE);
        loadError.setVisibility(View.GONE);

        noneData.setVisibility(View.GONE);
        noneIntener.setVisibility(View.GONE);
        noneIntener.setBackgroundColor(0xFFFFFFFF);

        knowledge_layout.setOnClickListener(this);
        loadError.setOnClickListener(this);
        noneIntener.setOnClickListener(this);


        // Returning true consumes the long press, so the web view's own long-press handling does
        // not run.
        webView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });

        // Buy/check clicks in the activity list come back to onClickBuy/onCheck below, which
        // forward them.
        courseActivityView.setOnClickItem(this);

    }

    @Override
    public void onClickBuy(NewlyCourseDetailBean.CourseData.Activity activity) {
        if (onClickItem != null) {
            onClickItem.onClickBuy(activity);
        }
    }

    @Override
    public void onCheck(NewlyCourseDetailBean.CourseData.Activity activity) {
        if (onClickItem != null) {
            onClickItem.onCheck(activity);
        }
    }

    public void setOnClickItem(ActivityDetailDialog.OnClickItem onClickItem) {
        this.onClickItem = onClickItem;
    }



    /**
     * Forwards resume to the web view, paired with the pause forwarding in onPause.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public void onResume() {
        super.onResume();
        if (webView != null) {
            webView.onResume();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (webView != null) {
            webView.onPause();
        }
    }

    /**
     * Returns 0 before the view exists; setScrollY likewise does nothing then.
     */
    public int getScrollY() {
        return cScrollView != null ? cScrollView.getScrollY() : 0;
    }

    public void setScrollY(int y) {
        if (cScrollView != null) {
            cScrollView.scrollTo(0, y);
        }
    }

    /**
     * Page scripts reach MJavaScript through the global object named byValue, calling
     * byValue.byValue(ids, target).
     */
    public void loadUrl(String url) {
        webView.load(url);
        // 启用 js，并注册图片浏览回调
        webView.getSettings().setJavaScriptEnabled(true);
        webView.addJavascriptInterface(new MJavaScript(), "byValue");
    }

    /**
     * Only methods annotated with JavascriptInterface are visible to the page's scripts.
     */
    public class MJavaScript {

        @JavascriptInterface
        public void byValue(String ids, String target) {
            // js 回调：打开图片浏览，定位到被点击的图片
            String[] stringArr = ids.split(",");
            ArrayList<String> listArr = new ArrayList<>();
            for (int j = 0; j < stringArr.length; j++) {
                listArr.add(stringArr[j]);
            }
            // Stays 0 when target is not in the list; with duplicates, the first match wins.
            int index = 0;
            for (int i = 0; i < listArr.size(); i++) {
                if (listArr.get(i).equals(target)) {
                    index = i;
                    break;
                }
            }
            // The list, the start index and the picture title string are handed to
            // CPhotoViewActivity.
            Intent intent = CPhotoViewActivity.getIntent(getContext(), listArr, index, getString(R.string.picture));
            startActivity(intent);
        }
    }

    /**
     * The order matters. showContent first makes every section visible, then each block below
     * hides its own section when the data has nothing for it. A bean handed before onCreateView
     * is kept and shown from there.
     */
    @Override
    public void setData(NewlyCourseDetailBean bean) {
        // The view is not created yet. Only the latest bean is kept, and it is shown when
        // onCreateView runs.
        if (activity == null) {
            pending = bean;
            return;
        }
        showContent();

        // This section is not covered by the show methods, so it is made visible here on each
        // setData.
        activityDetailActivity.setVisibility(View.VISIBLE);

        // With a non-empty activity list and joinMode 10, only the first activity is shown as
        // selected, and only if crs.extra has a join act; otherwise the section is hidden. For
        // other modes, the whole list is shown unless every activity has expired.
        if (bean.data.activity != null && !bean.data.activity.isEmpty()) {
            NewlyCourseDetailBean.Crs.Extra extra = null;
            if (bean.data != null && bean.data.crs != null) {
                extra = bean.data.crs.extra;
            }
            if (bean.data.joinMode == 10) {
                if (extra != null && extra.getJoinAct() != null) {
                    NewlyCourseDetailBean.CourseData.Activity activity = null;
                    if (bean.data != null && bean.data.activity != null && !bean.data.activity.isEmpty()) {
                        activity = bean.data.getActivity().get(0);
                    }
                    courseActivityView.setSelectActivity(bean, activity);
                } else {
                    courseActivityView.setNoneSelectActivityGone();
                }
            } else {
                List<NewlyCourseDetailBean.CourseData.Activity> list = null;
                if (bean.data != null && bean.data.activity != null) {
                    list = bean.data.activity;
                }
                if (bean.data.isAllActivityExpired()) {
                    courseActivityView.setNoneSelectActivity();
                } else {
                    courseActivityView.setActivitys(bean, list);
                }
            }
        } else {
            // With no activities, joinMode 10 hides the activity section and any other mode shows
            // its none-selected state.
            if (bean.data.joinMode == 10) {
                courseActivityView.setNoneSelectActivityGone();
            } else {
                courseActivityView.setNoneSelectActivity();
            }
        }

        // Team members are shown only when the team id list is non-empty and the usr map is
        // present; otherwise the guiding section is hidden.
        if (bean.data.crs.team != null && !bean.data.crs.team.isEmpty() && bean.data.usr != null) {
            HashMap<String, CardBean.Usr> usrs = bean.data.usr;
            // Round-tripping through JSON into Map<String, Object> makes Gson build LinkedTreeMap
            // values, which getGuidingEntitys then reads by key.
            HashMap<String, Object> users = (HashMap<String, Object>) GsonUtil.fromJson(GsonUtil.toJson(usrs), new TypeToken<HashMap<String, Object>>() {
            }.getType());
            List<String> uids = bean.data.crs.getTeamIds();
            List<GuidingView.DataEntity> guidingEntity = getGuidingEntitys(uids, users);
            guidingView.setData(guidingEntity);
            guidingView.setVisibility(View.VISIBLE);
        } else {
            guidingView.setVisibility(View.GONE);
        }

        // No data means service is null and suitable is null or empty. showNoneData then hides the
        // guide, brief, auth and knowledge sections. The next lines still re-show the intro title
        // and web view, and the knowledge and auth blocks below set their own visibility again
        // from the data.
        if ((bean.data.getItems().service == null && bean.data.getCrs().getSuitable() == null )
            || (bean.data.getItems().service == null && bean.data.getCrs().getSuitable().isEmpty())) {
            showNoneData();
        } else {
            item_data_exceptions.setVisibility(View.GONE);
        }

        tv_coursedetail.setVisibility(View.VISIBLE);
        webView.setVisibility(View.VISIBLE);


        // Loads the intro page for the activity's course id only once per fragment instance.
        if (!isSetWebView) {
            log.E(Config.getSrvAddr() + "course/mobile-course-summary.html?cid=" + activity.getCourseId());
            loadUrl(Config.getCourseDetailIntro(activity.getCourseId()));
            isSetWebView = true;
        }

        // The knowledge map entry appears only when ext.getPoint() is non-zero.
        if (bean.data != null && bean.data.ext != null && bean.data.ext.getPoint() != 0 ) {
            knowledge_layout.setVisibility(View.VISIBLE);
        } else {
            knowledge_layout.setVisibility(View.GONE);
        }

        // The auth row is shown first and then hidden again if setAuthData finds no entry with
        // status NORMAL.
        if (bean.data != null && bean.data.getCrs() != null && bean.data.getCrs().getAuth() != null && !bean.data.getCrs().getAuth().isEmpty()) {
            linear_authLayout.setVisibility(View.VISIBLE);
            boolean hasAuth =  setAuthData(bean.data.getCrs().getAuth());
            if (!hasAuth) {
                linear_authLayout.setVisibility(View.GONE);
            }

        } else {
            linear_authLayout.setVisibility(View.GONE);
        }

        // courseBrief gets one entry, under the key "11", only when recent is present and group is
        // non-empty; otherwise it gets an empty map.
        HashMap<String, NewlyCourseDetailBean.Recent> map = new HashMap<>();
        if(bean.data.getRecent() != null && bean.data.getGroup() != null && !bean.data.getGroup().isEmpty()){
            map.put("11", bean.data.getRecent());
        }

        courseBrief.setData(bean.data.crs.getSuitable(), bean.data.crs.period, map);
        // Read by slash-separated path from the bean; onClick uses it to open the knowledge map.
        aid = (String) ObjectValueUtil.getInstance().getValueObject(bean, "data/crs/iids/text/aid");

    }

    /**
     * Passes straight to courseActivityView, so it must only be called after onCreateView has
     * bound that view.
     */
    public void setSelectActivity(NewlyCourseDetailBean bean, NewlyCourseDetailBean.CourseData.Activity activity) {
        courseActivityView.setSelectActivity(bean, activity);
    }


    /**
     * Builds one label per NORMAL auth: the org's nickname followed by the authentication string.
     * The arrow shows only with two or more labels, and the pager receives the list even when it
     * is empty. For example, 3 auths with 2 NORMAL give 2 labels, a visible arrow and true; none
     * NORMAL gives false.
     */
    private boolean setAuthData(List<NewlyCourseDetailBean.Crs.Auth> auth) {

        boolean result = true;
        List<String> list = new ArrayList<>();
        for (int i = 0; i < auth.size(); i++) {
            NewlyCourseDetailBean.Crs.Auth authItem = auth.get(i);

            String name = getAuthName(authItem.orgId)+getString(R.string.authentication);
            if (authItem.status.equals("NORMAL")) {
                list.add(name);
            }
        }

        if (list==null||list.isEmpty()||list.size()==1) {
            approceArrow.setVisibility(View.GONE);
        } else {
            approceArrow.setVisibility(View.VISIBLE);
        }
        approceViewPager.setData(list, getFragmentManager());
        if (list==null||list.size()==0) {
            result = false;
        } else {
            // Two labels per page: 3 labels give ceil(1.5) = 2 pages.
            double size = list.size()/2.0;
            int pageCount = (int) Math.ceil(size);
        }
        return result;
    }

    /**
     * Looks the org id up in the activity's current bean, not the bean passed to setData. It
     * returns "" when the user, attrs or basic is missing.
     */
    public String getAuthName(String authId) {
        HashMap<String, CardBean.Usr> hash = activity.getBean().data.getUsr();
        CardBean.Usr entity = hash.get(authId);
        return entity != null && entity.attrs != null && entity.attrs.basic != null ? entity.attrs.basic.nickName : "";
    }

    /**
     * Builds a 7dp dot with a 10dp left margin; the transparent button drawable leaves only the
     * selector background to show checked state.
     */
    public RadioButton getRadioButton() {
        RadioButton radioButton = new RadioButton(getContext());
        radioButton.setButtonDrawable(R.color.transparent);
        radioButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.select_circle_green_gray));
        //使用自定义的方式设置RadioButton的大小
        RadioGroup.LayoutParams layoutParam = new RadioGroup.LayoutParams(ScreenUtil.dip2px(getContext(), 7), ScreenUtil.dip2px(getContext(), 7));
        layoutParam.setMargins(ScreenUtil.dip2px(getContext(), 10), 0, 0, 0);
        radioButton.setLayoutParams(layoutParam);
        return radioButton;
    }


    /**
     * Keeps team order and skips ids with no user entry. The name and avatar come from attrs.basic
     * and the description from attrs.certification, each "" when its map is missing. attrs itself
     * must exist, since its casts are not null-checked.
     */
    private List<GuidingView.DataEntity> getGuidingEntitys(List<String> uids, HashMap<String, Object> users) {
        List<GuidingView.DataEntity> list = new ArrayList<>();
        for (int i = 0; i < uids.size(); i++) {
            String id = uids.get(i);
            LinkedTreeMap<String, Object> linkedTreeMap = (LinkedTreeMap<String, Object>) users.get(id);
            if (linkedTreeMap == null) {
                continue;
            }
            // basic is read again below as linkedImgPath; both reads return the same map.
            LinkedTreeMap<String, Object> basic = (LinkedTreeMap<String, Object>) ((LinkedTreeMap<String, Object>) linkedTreeMap.get("attrs")).get("basic");
            String teachName = "";
            if (basic != null) {
                teachName = (String) basic.get("nickName");
            }
            GuidingView.DataEntity dataEntity = new GuidingView.DataEntity();
            LinkedTreeMap<String, Object> linkedattrs = (LinkedTreeMap<String, Object>) linkedTreeMap.get("attrs");
            LinkedTreeMap<String, Object> linkedImgPath = (LinkedTreeMap<String, Object>) linkedattrs.get("basic");
            LinkedTreeMap<String, Object> linkkedDesc = (LinkedTreeMap<String, Object>) linkedattrs.get("certification");
            String lPath = "";
            String lDesc = "";
            if (linkedImgPath != null) {
                lPath = (String) linkedImgPath.get("avatar");
            }
            if (linkkedDesc != null) {
                lDesc = (String) linkkedDesc.get("desc");
            }
            dataEntity.name = teachName;
            dataEntity.content = lDesc;
            dataEntity.imgUrl = lPath;
            list.add(dataEntity);
        }
        return list;
    }

    /**
     * Retry from the error or no-network view shows the loader and asks the activity to reload,
     * which later calls setData or a show method.
     */
    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        // 库模块中 R.id 不是常量，不能用 switch
        if (viewId == R.id.load_error || viewId == R.id.none_internet) {
            if (activity!=null) {
                showLoadData();
                activity.loadData();
            }
        } else if (viewId == R.id.knowledge_layout) {
            // The course name from the activity goes along as the map title.
            if (aid != null && !aid.equals("")) {
                startActivity(KnowledgeMapActivity.getJumtIntent(getContext(), aid, activity.getCourseName()));
            }
        }
    }




    /**
     * Each state method shows the placeholder container with one of its four children and hides
     * the content sections. activityDetailActivity and courseActivityView are left as they were.
     */
    @Override
    public void showNoneNetWord() {
        if (activity != null) {
            item_data_exceptions.setVisibility(View.VISIBLE);
            loadData.setVisibility(View.GONE);
            loadError.setVisibility(View.GONE);
            noneData.setVisibility(View.GONE);
            noneIntener.setVisibility(View.VISIBLE);
            guidingView.setVisibility(View.GONE);
            courseBrief.setVisibility(View.GONE);
            linear_authLayout.setVisibility(View.GONE);
            webView.setVisibility(View.GONE);
            tv_coursedetail.setVisibility(View.GONE);
            knowledge_layout.setVisibility(View.GONE);

        }
    }

    @Override
    public void showLoadData() {
        if (activity != null) {
            item_data_exceptions.setVisibility(View.VISIBLE);
            loadData.setVisibility(View.VISIBLE);
            loadError.setVisibility(View.GONE);
            noneData.setVisibility(View.GONE);
            noneIntener.setVisibility(View.GONE);
            guidingView.setVisibility(View.GONE);
            courseBrief.setVisibility(View.GONE);
            webView.setVisibility(View.GONE);
            linear_authLayout.setVisibility(View.GONE);
            tv_coursedetail.setVisibility(View.GONE);
            knowledge_layout.setVisibility(View.GONE);
        }
    }

    @Override
    public void showLoadError() {
        if (activity != null) {
            item_data_exceptions.setVisibility(View.VISIBLE);
            loadData.setVisibility(View.GONE);
            loadError.setVisibility(View.VISIBLE);
            noneData.setVisibility(View.GONE);
            noneIntener.setVisibility(View.GONE);
            guidingView.setVisibility(View.GONE);
            courseBrief.setVisibility(View.GONE);
            webView.setVisibility(View.GONE);
            tv_coursedetail.setVisibility(View.GONE);
            linear_authLayout.setVisibility(View.GONE);
            knowledge_layout.setVisibility(View.GONE);
        }
    }

    @Override
    public void showNoneData() {
        if (activity != null) {
            item_data_exceptions.setVisibility(View.VISIBLE);
            loadData.setVisibility(View.GONE);
            loadError.setVisibility(View.GONE);
            noneData.setVisibility(View.VISIBLE);
            noneIntener.setVisibility(View.GONE);
            guidingView.setVisibility(View.GONE);
            courseBrief.setVisibility(View.GONE);
            webView.setVisibility(View.GONE);
            tv_coursedetail.setVisibility(View.GONE);
            linear_authLayout.setVisibility(View.GONE);
            knowledge_layout.setVisibility(View.GONE);
        }
    }

    /**
     * Shows every content section; setData calls this first and then hides sections that have no
     * data.
     */
    @Override
    public void showContent() {
        if (activity != null) {
            item_data_exceptions.setVisibility(View.GONE);
            loadData.setVisibility(View.GONE);
            loadError.setVisibility(View.GONE);
            noneData.setVisibility(View.GONE);
            noneIntener.setVisibility(View.GONE);
            guidingView.setVisibility(View.VISIBLE);
            courseBrief.setVisibility(View.VISIBLE);
            knowledge_layout.setVisibility(View.VISIBLE);
            webView.setVisibility(View.VISIBLE);
            tv_coursedetail.setVisibility(View.VISIBLE);
            linear_authLayout.setVisibility(View.VISIBLE);
        }
    }


}
