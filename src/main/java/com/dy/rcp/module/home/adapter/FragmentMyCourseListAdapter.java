/*
 * Backs the "my courses" list and handles quitting a course. call() collects appraisals and
 * activities from each FindCourseByUsrEntity it receives into maps keyed by course id, which
 * holders read through getCourseAppraise and getActivity. quitCourseOptions stores the chosen
 * course and shows an option dialog. onClickItem sends the quit request, and OnQuitCourseObs
 * removes the course row from the list on success. addAppraise updates the appraisal map and
 * refreshes the matching row.
 */
package com.dy.rcp.module.home.adapter;

import android.content.Context;

import com.aldeza.obs.data.HttpDataGet;
import com.aldeza.obs.retrofit.itf.ObserverAdapter;
import com.aldeza.view.helper.adapter.multiple.BaseMultipleTypeAdapter;
import com.aldeza.view.helper.adapter.multiple.holder.ItemHolder;
import com.dy.kxmodule.dialog.option.KxOptionDialog;
import com.dy.rcp.api.RcpApiService;
import com.dy.rcp.entity.AppraiseBodyEntity;
import com.dy.rcp.entity.FindCourseByUsrEntity;
import com.dy.rcp.entity.independent.ActivityEntity;
import com.dy.rcp.entity.independent.CourseEntity;
import com.dy.rcp.module.home.adapter.holder.course.FragmentMyCourseListAdapterHolder;
import com.dy.rcpsdk.R;
import com.dy.sdk.bean.CommonBean;
import com.dy.sdk.utils.CToastUtil;
import com.dy.sso.util.Dysso;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/****************************************
 * @category 我的课页面适配器
 ***************************************/
public class FragmentMyCourseListAdapter extends BaseMultipleTypeAdapter implements KxOptionDialog.OnClickOptionItem {

    /**
     * Created on the first quitCourseOptions call and then reused; the adapter registers itself as
     * its click listener.
     */
    private KxOptionDialog mOptionsDialog;

    /**
     * Both maps keep growing across calls to call(), and putAll replaces an entry when the same
     * course id comes again.
     */
    private Map<String, List<ActivityEntity>> mActivityMap = new HashMap<>();
    private Map<String, AppraiseBodyEntity> mAppraiseMap = new HashMap<>();

    /**
     * Passed unchanged to the single item holder built in getItemHolder.
     */
    private String mKey;

    public FragmentMyCourseListAdapter(Context context, String key) {
        super(context);
        mKey = key;
    }

    /**
     * The superclass call runs first, then every FindCourseByUsrEntity among the arguments is
     * merged into the maps; other objects are skipped.
     */
    @Override
    public void call(Object... objs) {
        super.call(objs);
        if (objs == null || objs.length == 0) {
            return;
        }

        for (int i = 0; i < objs.length; i++) {
            Object obj = objs[i];
            if (obj instanceof FindCourseByUsrEntity) {
                final FindCourseByUsrEntity entity = (FindCourseByUsrEntity) obj;
                if (entity.getData() != null
                        && entity.getData().getItems() != null
                        && entity.getData().getItems().getAppraise() != null) {
                    FindCourseByUsrEntity.DataEntity.Items.Appraise appraise = entity.getData().getItems().getAppraise();
                    if (appraise != null && appraise.getList() != null) {
                        mAppraiseMap.putAll(appraise.getList());
                    }
                }

                if(entity.getData()!=null && entity.getData().getActivity()!=null)
                    mActivityMap.putAll(entity.getData().getActivity());
            }
        }
    }

    /** 添加评价*/
    public void addAppraise(String cid, AppraiseBodyEntity entity)
    {
        if(entity == null)
            return;

        // The map is updated before the refresh so the rebound row reads the new appraisal; only
        // the first row whose id equals cid is refreshed, and a null cid stores the entry without
        // refreshing any row.
        mAppraiseMap.put(cid, entity);

        List<Object> list = getListData();
        for (int i = 0; i < list.size(); i++) {
            Object obj = list.get(i);
            if(obj instanceof CourseEntity)
            {
                CourseEntity src = (CourseEntity) obj;
                if (src.getId() != null
                    && cid != null && src.getId().equals(cid)
                    )
                {
                    notifyItemChanged(i);
                    break;
                }
            }
        }
    }

    /**
     * Returns null when no appraisal has been stored for cid.
     */
    public AppraiseBodyEntity getCourseAppraise(String cid)
    {
        AppraiseBodyEntity appraise = null;
        appraise = mAppraiseMap.get(cid);

        return appraise;
    }

    /**获取 活动*/
    public ActivityEntity getActivity(String courseId)
    {
        // Only the first activity of a course is returned; null when the course has none or the
        // list is empty.
        ActivityEntity activity = null;
        List<ActivityEntity> list = mActivityMap.get(courseId);
        if (list != null && !list.isEmpty())
            activity = list.get(0);
        return activity;
    }

    @Override
    public ItemHolder[] getItemHolder() {
        return new ItemHolder[]{
                new FragmentMyCourseListAdapterHolder(0, mKey),
        };
    }

    /**
     * Set by quitCourseOptions just before the dialog opens and read in onClickItem, so the click
     * always applies to the most recently chosen course.
     */
    private CourseEntity mCourseEntity;

    /** 退课操作*/
    public void quitCourseOptions(CourseEntity entity) {
        mCourseEntity = entity;

        if (mOptionsDialog == null) {
            String[] mQuitOptions = getContext().getResources().getStringArray(R.array.rcp_array_quit_course_options);
            List<String> optList = Arrays.asList(mQuitOptions);
            mOptionsDialog = new KxOptionDialog(getContext(), optList);
            mOptionsDialog.setOnClickOptionItem(this);
        }

        mOptionsDialog.show();
    }

    @Override
    public void onClickItem(int position, String title) {
        String cid = mCourseEntity==null ? "" : mCourseEntity.getId();


        if (cid != null) {
            // The first option sends "" as the third quit argument, and every other option sends
            // "1"; both register an observer bound to the same course id.
            if (position == 0) {
                final HttpDataGet<CommonBean> data = RcpApiService.getApi().quitCourse(Dysso.getToken(), cid,"");
                data.register(new OnQuitCourseObs(cid));
                data.execute();
            } else {
                final HttpDataGet<CommonBean> data = RcpApiService.getApi().quitCourse(Dysso.getToken(), cid,"1");
                data.register(new OnQuitCourseObs(cid));
                data.execute();
            }

            // The dialog is dismissed only when a request was sent; with a null id it stays open.
            mOptionsDialog.dismiss();
        }
    }

    /**
     * Holds the course id captured at click time, so a later selection cannot change which row the
     * response removes.
     */
    class OnQuitCourseObs extends ObserverAdapter<CommonBean>
    {
        String mCid = "";
        OnQuitCourseObs(String cid)
        {
            mCid = cid;
        }

        @Override
        public void onNext(CommonBean entity) {
            super.onNext(entity);
            CToastUtil.toastShort(getContext(), getContext().getResources().getString(R.string.rcp_give_up_learning_success));
            List<Object> list = getListData();
            for (int i = 0; i < list.size(); i++) {
                Object obj = list.get(i);
                if(obj instanceof CourseEntity)
                {
                    CourseEntity src = (CourseEntity) obj;
                    if (src.getId() != null
                            && mCid != null && src.getId().equals(mCid)
                            )
                    {
                        // The removal is announced at index i and then the item at that index is
                        // removed from the backing list; only the first matching course is
                        // removed.
                        notifyItemRemoved(i);
                        getListData().remove(i);
                        break;
                    }
                }
            }
        }

        @Override
        public void onError(int code, String msg) {
            super.onError(code, msg);
            // The server message is inserted into the localized failure text with String.format.
            CToastUtil.toastShort(getContext(), String.format(getContext().getResources().getString(R.string.rcp_give_up_learning_error), msg));
        }
    }
}
