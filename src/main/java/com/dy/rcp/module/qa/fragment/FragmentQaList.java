/*
 * Lists the question-and-answer entries of one course, with a header that opens a popup for
 * choosing the sort order. The arguments carry the course id, search key and sort. init reads
 * them, binds the views and builds a single listCourseQa request, which the swipe-refresh layout
 * runs with an adapter and a helper. Picking a tag in SearchTagWindow rewrites the request's
 * sortname and calls the refresh layout again, and an observer hides the header whenever a load
 * leaves the list empty. The two @Mark methods patch one entry already held by the adapter after
 * an edit or a like, without reloading the list.
 */
package com.dy.rcp.module.qa.fragment;

import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.aldeza.handle.anno.Mark;
import com.aldeza.obs.data.HttpDataGet;
import com.aldeza.obs.retrofit.itf.ObserverAdapter;
import com.dy.kxmodule.base.fragmet.KxBaseFragment;
import com.dy.kxmodule.view.KxDataSwipeRefreshLayout;
import com.dy.rcp.api.RcpApiService;
import com.dy.rcp.decoration.SimpleVerticalDecoration;
import com.dy.rcp.entity.EditQaBodyEntity;
import com.dy.rcp.entity.ListCourseQaEntity;
import com.dy.rcp.entity.independent.QaEntity;
import com.dy.rcp.module.qa.adapter.FragmentQaListAdapter;
import com.dy.rcp.module.qa.adapter.helper.FragmentQaListAdapterHelper;
import com.dy.rcp.module.search.view.window.SearchTagWindow;
import com.dy.rcp.util.ScreenUtil;
import com.dy.rcpsdk.R;
import com.dy.sso.util.Dysso;

import java.util.List;

public class FragmentQaList extends KxBaseFragment implements View.OnClickListener, SearchTagWindow.OnSelectTagListener, PopupWindow.OnDismissListener {

    private KxDataSwipeRefreshLayout mDataRefreshLayout;
    private String mCid;
    private String mContentKey;
    private FragmentQaListAdapter mAdapter;
    private String mSort;
    private View mHeadLayout;
    private TextView mTvTag;
    private View mImgArrow;
    /**
     * Built on the first header click and reused after that, so its listeners are attached only
     * once.
     */
    SearchTagWindow mTagWindow;
    private View mHeadLine;

    public static final String KEY_CID = "cid";
    public static final String KEY_SEARCH_KEY = "searchKey";
    public static final String KEY_SORT = "";
    private String[] mTagArray;
    private HttpDataGet<ListCourseQaEntity> mDataGet;
    /**
     * Values for the request's sort parameter; each has a form with a leading "-", for example
     * SORT_NEG_LAST is "-last".
     */
    public static final String SORT_IS_LAST = "last";
    public static final String SORT_IS_NUM = "num";
    public static final String SORT_IS_LIKE = "likeCount";
    public static final String SORT_IS_READING = "readcount";//阅读量
    public static final String SORT_IS_TIME = "time";
    public static final String SORT_NEG_LAST = "-" + SORT_IS_LAST;
    public static final String SORT_NEG_LIKE = "-" + SORT_IS_LIKE;
    public static final String SORT_NEG_NUM = "-" + SORT_IS_NUM;
    public static final String SORT_NEG_READING = "-" + SORT_IS_READING;
    public static final String SORT_NEG_TIME = "-" + SORT_IS_TIME;

    public static final String SORT_IS_WEIGHT = "weight";
    public static final String SORT_NEG_WEIGHT = "-" + SORT_IS_WEIGHT;


    public static Bundle newBundle(String key, String cid, String sort) {
        Bundle bundle = new Bundle();
        bundle.putString(KEY_SEARCH_KEY, key);
        bundle.putString(KEY_CID, cid);
        bundle.putString(KEY_SORT, sort);
        return bundle;
    }

    public static FragmentQaList newFragment(String key, String cid, String sort) {
        Bundle bundle = newBundle(key, cid, sort);
        FragmentQaList qaList = new FragmentQaList();
        qaList.setArguments(bundle);
        return qaList;
    }


    @Override
    protected int getContentLayoutId() {
        return R.layout.rcp_fragment_qa_course_list;
    }

    @Override
    protected void init() {
        //过滤筛选
        mTagArray = getResources().getStringArray(R.array.rcp_array_qa_tag);
        // remoteData runs before intRefreshLayout because the request and the adapter are built
        // from mCid, mContentKey and mSort. initView must come before initListener, which uses
        // mHeadLayout.
        remoteData();
        initView();
        initListener();
        intRefreshLayout();
    }

    //数据获取 筛选key cid sort
    private void remoteData() {
        this.mCid = getArguments().getString(KEY_CID, "");
        this.mContentKey = getArguments().getString(KEY_SEARCH_KEY, "");
        // The default only covers a missing key. An empty string stored under the key is caught by
        // the check below, so mSort is "-last" in both cases.
        this.mSort = getArguments().getString(KEY_SORT, SORT_NEG_LAST);
        if (TextUtils.isEmpty(mSort)) {
            mSort = SORT_NEG_LAST;
        }
    }

    //初始化id
    private void initView() {
        this.mDataRefreshLayout = (KxDataSwipeRefreshLayout) findViewById(R.id.dataRefreshLayout);
        this.mHeadLayout = findViewById(R.id.headLayout);
        mTvTag = (TextView) findViewById(R.id.tv1);
        mImgArrow = findViewById(R.id.imgPhoto1);
        mHeadLine = findViewById(R.id.headLine);
    }

    private void initListener() {
        mHeadLayout.setOnClickListener(this);
    }

    private void intRefreshLayout() {
        // Puts a 10dp gap, converted to pixels for the device, between list items.
        mDataRefreshLayout.getRecyclerView().addItemDecoration(
                new SimpleVerticalDecoration(ScreenUtil.dip2px(getContext(), 10), false));
        mAdapter = new FragmentQaListAdapter(getContext(), mContentKey, mCid);
        //获取数据
        mDataGet = RcpApiService.getApi().listCourseQa(Dysso.getToken(), mCid, "",
                mSort, "1", mContentKey, "");
        // The observer is registered on the same request the layout runs, so the header's
        // visibility is recomputed after each completed load.
        mDataGet.register(new MObs());
        KxDataSwipeRefreshLayout.EntityToListHelper<ListCourseQaEntity> helper = new FragmentQaListAdapterHelper();
        mDataRefreshLayout.init(mAdapter, mDataGet, helper);
        mDataRefreshLayout.run();
    }

    public void refresh() {
        // This is the same call onSelectTag makes after it changes sortname on mDataGet.
        mDataRefreshLayout.getRefreshLayout().setCompleteDropDownStatus();
    }

    //4个条件
    @Override
    public void onClick(View v) {
        // The window is created lazily, with this fragment as both its tag listener and its
        // dismiss listener.
        if (mTagWindow == null) {
            mTagWindow = new SearchTagWindow(getContext(), mTagArray);
            mTagWindow.setSelectTagListener(this);
            mTagWindow.setOnDismissListener(this);
        }
        mHeadLine.setVisibility(View.VISIBLE);
        // The arrow turns from 0 to -180 degrees over 200 ms while the popup is open; onDismiss
        // turns it back and hides the line again.
        ObjectAnimator obj = ObjectAnimator.ofFloat(mImgArrow, View.ROTATION, 0F, -180);
        obj.setDuration(200);
        obj.start();
        mTagWindow.showAsDropDown(mHeadLayout);

    }

    //弹出菜单选项设置
    @Override
    public void onSelectTag(int tag, String name) {
        // Maps the chosen index to sortname: 0 gives "-last", 1 gives "num", 2 gives "-readcount"
        // and 3 gives "-likeCount". Any other index leaves sortname unchanged but still refreshes
        // the list and updates the label.
        if (tag == 0) {//最新回答
            mDataGet.updateParams("sortname", SORT_NEG_LAST);
        } else if (tag == 1) {
            mDataGet.updateParams("sortname", SORT_IS_NUM);
        } else if (tag == 2) {//浏览量排序
            mDataGet.updateParams("sortname", SORT_NEG_READING);
        } else if (tag == 3) {//点赞量排序
            mDataGet.updateParams("sortname", SORT_NEG_LIKE);
        }
        mDataRefreshLayout.getRefreshLayout().setCompleteDropDownStatus();
        mTvTag.setText(name);
    }

    //弹出菜单消失动画效果
    @Override
    public void onDismiss() {
        ObjectAnimator obj = ObjectAnimator.ofFloat(mImgArrow, View.ROTATION, -180, 0F);
        obj.setDuration(200);
        obj.start();
        mHeadLine.setVisibility(View.GONE);
    }


    class MObs extends ObserverAdapter<ListCourseQaEntity> {
        @Override
        public void onComplete() {
            super.onComplete();
            // With no items, the sort header is hidden so an empty result shows no sort control.
            if (mAdapter.getItemCount() == 0) {
                mHeadLayout.setVisibility(View.GONE);
            } else {
                mHeadLayout.setVisibility(View.VISIBLE);
            }
        }
    }


    @Mark("qa_update_2018.3.9")
    public void $update$(EditQaBodyEntity entity) {
        // Returns early before init has built the adapter, or once the fragment is no longer
        // added.
        if (mAdapter == null || !isAdded()) {
            return;
        }
        List<Object> list = mAdapter.getListData();
        QaEntity mQaEntity;
        // Items that are not QaEntity are skipped, and only the first entry whose id equals the
        // edited id is changed.
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i) instanceof QaEntity) {
                mQaEntity = (QaEntity) list.get(i);
            } else {
                continue;
            }
            if (((mQaEntity.get_id() != null && entity.getId() != null &&
                    mQaEntity.get_id().equals(entity.getId())))) {
                // Any missing attrs, question, content or owner bean is created first, so the
                // getter chains below never run on null.
                if (mQaEntity.getAttrs() == null) {
                    mQaEntity.setAttrs(new QaEntity.AttrsBean());
                }
                if (mQaEntity.getAttrs().getQuestion() == null) {
                    mQaEntity.getAttrs().setQuestion(new QaEntity.AttrsBean.QuestionBean());
                }
                if (mQaEntity.getAttrs().getQuestion().getContent() == null) {
                    mQaEntity.getAttrs().getQuestion().setContent(new QaEntity.AttrsBean.QuestionBean.ContentBean());
                }
                if (mQaEntity.getAttrs().getOwner() == null) {
                    mQaEntity.getAttrs().setOwner(new QaEntity.AttrsBean.OwnerBean());
                }
                mQaEntity.getAttrs().getQuestion().setContent(entity.getContent());
                mQaEntity.getAttrs().getQuestion().setAnswer(entity.getAnswer());
                // Only the matched row is rebound, and the loop stops there.
                mAdapter.notifyItemChanged(i);
                return;
            }
        }
    }

    @Mark("qa_like_2018.3.9")
    public void $like$(boolean isLike, String id) {
        if (mAdapter == null || !isAdded()) {
            return;
        }
        List<Object> list = mAdapter.getListData();
        QaEntity mQaEntity;
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i) instanceof QaEntity) {
                mQaEntity = (QaEntity) list.get(i);
            } else {
                continue;
            }
            // Entries without attrs or question are skipped, so the like count is only changed on
            // an existing question bean.
            if (mQaEntity.getAttrs() == null || mQaEntity.getAttrs().getQuestion() == null) {
                continue;
            }
            if (mQaEntity != null && id != null &&
                    (id.equals(mQaEntity.get_id()))) {
                QaEntity.AttrsBean.QuestionBean question = mQaEntity.getAttrs().getQuestion();
                if (question != null) {
                    // true adds the current user's like and false removes it. The row is then
                    // rebound and the search stops at the first match.
                    if (isLike) {
                        question.addCurrentUidLike();
                    } else {
                        question.unCurrentUidLike();
                    }
                    mAdapter.notifyItemChanged(i);
                    return;
                }
            }
        }
    }
}
