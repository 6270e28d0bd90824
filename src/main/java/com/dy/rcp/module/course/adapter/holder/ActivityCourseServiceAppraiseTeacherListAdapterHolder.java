/*
 * Binds one student row of the teacher-side appraisal list and handles its tap. setItemView shows
 * the avatar, the nickname and a label that depends on whether the adapter holds appraisals for
 * this student, then hands the same data to the row's OnClick. A tap on the content area opens the
 * publish screen when the student has no appraisals and the detail screen otherwise. It passes the
 * appraisals, the user, that user's rate statistics and the course id.
 */
package com.dy.rcp.module.course.adapter.holder;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aldeza.view.helper.adapter.multiple.holder.ItemHolder;
import com.aldeza.view.helper.holder.CommonHolder;
import com.dy.rcp.entity.AppraiseBodyEntity;
import com.dy.rcp.module.course.activity.ActivityCourseServiceAppraiseDetail;
import com.dy.rcp.module.course.activity.ActivityCourseServiceAppraisePublish;
import com.dy.rcp.module.course.adapter.ActivityCourseServiceAppraiseTeacherListAdapter;
import com.dy.rcpsdk.R;
import com.dy.sso.bean.Attrs;
import com.dy.sso.bean.NewUserData;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ActivityCourseServiceAppraiseTeacherListAdapterHolder extends ItemHolder<ActivityCourseServiceAppraiseTeacherListAdapter, NewUserData.Data.Usr> {


    /**
     * Created once per holder in initViewHolder and given new data on each bind, so a recycled
     * row's tap refers to the student bound last.
     */
    private OnClick mOnClick;
    private Context mContext;
    private LinearLayout mLlContent;
    private SimpleDraweeView mIvIcon;
    private TextView mTvName;
    private TextView mTvAppraiseHandle;

    public ActivityCourseServiceAppraiseTeacherListAdapterHolder(int type) {
        super(type);
    }

    @Override
    public void initViewHolder(CommonHolder ch) {
        super.initViewHolder(ch);
        mOnClick = new OnClick(ch.getItemView().getContext());
        mLlContent = (LinearLayout) ch.findViewById(R.id.llContent);
        mIvIcon = (SimpleDraweeView) ch.findViewById(R.id.ivIcon);
        mTvName = (TextView) ch.findViewById(R.id.tvName);
        mTvAppraiseHandle = (TextView) ch.findViewById(R.id.tvAppraiseHandle);
        mLlContent.setOnClickListener(mOnClick);
    }

    @Override
    public void setItemView(ActivityCourseServiceAppraiseTeacherListAdapter adapter, NewUserData.Data.Usr usr, CommonHolder commonHolder, int i) {
        // Returning here skips setData, so the listener keeps the data of the previous bind.
        if (usr == null || usr.getAttrs() == null || usr.getAttrs().getBasic() == null) {
            return;
        }

        // Stored before getAppraiseHandle runs, because that method reads strings through it.
        mContext = adapter.getContext();
        Attrs.Basic basic = usr.getAttrs().getBasic();
        List<AppraiseBodyEntity> appraiseBody = adapter.getAppraiseBody(usr.getId());
        String name = getName(basic);
        String appraiseHandle = getAppraiseHandle(appraiseBody);
        mIvIcon.setImageURI(basic.getAvatar());
        mTvName.setText(name);
        mTvAppraiseHandle.setText(appraiseHandle);

        //设置点击事件
        mOnClick.setData(new ArrayList<AppraiseBodyEntity>(appraiseBody == null ? new ArrayList<AppraiseBodyEntity>() : appraiseBody), usr, adapter, i);
    }

    private String getName(Attrs.Basic basic) {
        return TextUtils.isEmpty(basic.getNickName()) ? "-" : basic.getNickName();
    }

    private String getAppraiseHandle(List<AppraiseBodyEntity> appraiseBody) {
        // No appraisals gives the leave-appraise prompt; one or more gives the see-appraise
        // prompt.
        if (appraiseBody == null || appraiseBody.isEmpty()) {
            return mContext.getString(R.string.rcp_course_leave_appraise);
        } else {
            return mContext.getString(R.string.rcp_course_see_appraise);
        }
    }


    @Override
    public boolean isSelectItem(ActivityCourseServiceAppraiseTeacherListAdapter activityCourseServiceAppraiseTeacherListAdapter, int i, Object o) {
        return (o instanceof NewUserData.Data.Usr);
    }

    @Override
    public int getItemLayoutId() {
        return R.layout.rcp_item_course_service_appraise_teacher_list;
    }


    /**
     * Holds the student, appraisals and adapter of the current bind, and on a tap opens the screen
     * that fits them.
     */
    class OnClick implements View.OnClickListener {
        private ArrayList<AppraiseBodyEntity> appraiseBody;
        private NewUserData.Data.Usr usr;
        private ActivityCourseServiceAppraiseTeacherListAdapter adapter;
        private Context context;
        private int position;

        public OnClick(Context context) {
            this.context = context;
        }

        @Override
        public void onClick(View v) {
            int id = v.getId();

            if (id == R.id.llContent) {
                // An empty list means no appraisal exists yet, which routes to the publish screen
                // instead of the detail screen.
                boolean isFirst = appraiseBody == null || appraiseBody.isEmpty();
                HashMap<String, HashMap<String, Integer>> statistics = adapter.getStatistics();
                HashMap<String, Integer> ststistics = null;
                // The adapter's statistics stay null until a response carries rates; after that,
                // the entry for this student id, possibly null, is passed on.
                if (statistics != null) {
                    ststistics = statistics.get(usr.getId());
                }

                if (isFirst) {
                    context.startActivity(ActivityCourseServiceAppraisePublish.getJumpIntent(context, appraiseBody, usr, ststistics, adapter.getCid()));
                } else {
                    context.startActivity(ActivityCourseServiceAppraiseDetail.getJumpIntent(context, appraiseBody, usr, ststistics, adapter.getCid()));
                }
            }
        }

        /**
         * Called on every bind; setItemView passes a fresh copy of the appraisals, with an empty
         * list instead of null, so onClick never sees null after a bind.
         */
        public void setData(ArrayList<AppraiseBodyEntity> appraiseBody, NewUserData.Data.Usr usr, ActivityCourseServiceAppraiseTeacherListAdapter adapter, int position) {
            this.appraiseBody = appraiseBody;
            this.usr = usr;
            this.adapter = adapter;
            this.position = position;
        }
    }
}
