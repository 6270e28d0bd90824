/*
 * Binds one complaint to a list row: course title, optional period title, target user name,
 * creation date, reason text, extra text and status. Titles and names are looked up by id in the
 * course, user and activity maps on the adapter's info object. Each lookup falls back to an empty
 * string, or to null for the period, when the info, the map or the entry is missing. Every bind
 * sets the visibility of the reason, extra text, target and period blocks from whether their text
 * is empty, so a reused row keeps nothing from its previous item.
 */
package com.dy.rcp.module.usr.complaints.holder;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.aldeza.view.helper.adapter.multiple.holder.ItemHolder;
import com.aldeza.view.helper.holder.CommonHolder;
import com.dy.rcp.entity.independent.ActivityEntity;
import com.dy.rcp.entity.independent.ComplaintsInfoEntity;
import com.dy.rcp.entity.independent.CourseEntity;
import com.dy.rcp.module.usr.complaints.adapter.FragmentCourseComplaintsListAdapter;
import com.dy.rcpsdk.R;
import com.dy.sso.bean.NewUserData;

import java.text.SimpleDateFormat;
import java.util.Date;

public class FragmentCourseComplaintsListHolder extends ItemHolder<FragmentCourseComplaintsListAdapter, ComplaintsInfoEntity> {
    private TextView mTvCourseName;
    private TextView mTvActivityName;
    private TextView mTvTargetName;
    private TextView mTvTime;
    private TextView mTvReasonTitle;
    private TextView mTvReasonContent;
    private TextView mTvStatus;
    private View mActLayout;
    private View mObjLayout;
    /**
     * Created lazily on the first getTime call and reused by later binds of this holder, so no new
     * formatter is made per row.
     */
    private Date date;
    private SimpleDateFormat format;


    public FragmentCourseComplaintsListHolder(int position) {
        super(position);
    }

    @Override
    public void initViewHolder(CommonHolder holder) {
        super.initViewHolder(holder);
        mTvCourseName = (TextView) holder.findViewById(R.id.tv_course);
        mTvActivityName = (TextView) holder.findViewById(R.id.tv_course_period);
        mTvTargetName = (TextView) holder.findViewById(R.id.tv_name);
        mTvTime = (TextView) holder.findViewById(R.id.tv_time);
        mTvReasonTitle = (TextView) holder.findViewById(R.id.tv_text);
        mTvReasonContent = (TextView) holder.findViewById(R.id.tv_other);
        mTvStatus = (TextView) holder.findViewById(R.id.tv_status);
        mActLayout = holder.findViewById(R.id.actLayout);
        mObjLayout = (View) holder.findViewById(R.id.objectLayout);
    }


    @Override
    public void setItemView(FragmentCourseComplaintsListAdapter adapter, ComplaintsInfoEntity entity, CommonHolder holder, int position) {
        // When ext is missing, cid becomes empty and actid becomes null. The null actid then hides
        // the period block below.
        String cid = entity.getExt() == null ? "" : entity.getExt().getCid();
        String actid = entity.getExt() == null ? null : (entity.getExt().getActid() == null ? null : entity.getExt().getActid());
        String targetName = getCourseName(adapter, cid);
        // The target user is the complaint's tid when that is set. Otherwise it is the owner of
        // the course found by cid; see getUserId.
        String uid = getUserId(adapter, entity);
        String userName = getUserName(adapter, uid);
        mTvTime.setText(getTime(entity.getCtime()));
        mTvCourseName.setText(targetName);
        setTvStatus(adapter, entity.getStatus(), mTvStatus);
        setOtherText(mTvReasonContent, entity.getExt() == null ? "" : entity.getExt().getOther());
        mTvTargetName.setText(userName);
        if (TextUtils.isEmpty(entity.getText())) {
            mTvReasonTitle.setVisibility(View.GONE);
        } else {
            mTvReasonTitle.setVisibility(View.VISIBLE);
            mTvReasonTitle.setText(entity.getText() == null ? "" : entity.getText());
        }
        //有对象显示对象
        if (TextUtils.isEmpty(userName)) {
            mObjLayout.setVisibility(View.GONE);
        } else {
            mObjLayout.setVisibility(View.VISIBLE);
        }
        //有节次显示节次
        if (TextUtils.isEmpty(actid)) {
            mActLayout.setVisibility(View.GONE);
        } else {
            String perName = getPerName(adapter, actid);
            if (!TextUtils.isEmpty(perName)) {
                mActLayout.setVisibility(View.VISIBLE);
                mTvActivityName.setText(perName);
            } else {
                mActLayout.setVisibility(View.GONE);
            }

        }

    }

    private String getUserName(FragmentCourseComplaintsListAdapter adapter, String uid) {
        String userName = "";
        if (adapter.getInfo() == null || adapter.getInfo().getUser() == null) {
            return userName;
        }
        NewUserData.Data.Usr usr = adapter.getInfo().getUser().get(uid);
        if (usr == null) {
            return userName;
        }
        userName = usr.getName();
        if (userName == null) {
            userName = "";
        }
        return userName;
    }

    private String getPerName(FragmentCourseComplaintsListAdapter adapter, String actid) {
        String activityName = null;
        if (adapter.getInfo() == null || adapter.getInfo().getActivity() == null) {
            return activityName;
        }
        ActivityEntity activityEntity = adapter.getInfo().getActivity().get(actid);
        if (activityEntity == null) {
            return activityName;
        }
        activityName = activityEntity.getTitle();
        if (activityName == null) {
            activityName = "";
        }
        return activityName;
    }

    /**
     * Resolves the user id in this order. With tid "u1", the result is "u1". With an empty tid and
     * an ext cid "c1" whose course has uid "u2", the result is "u2". When there is no info, no
     * course map or no course entry, the result is an empty string.
     */
    private String getUserId(FragmentCourseComplaintsListAdapter adapter, ComplaintsInfoEntity entity) {
        String uid = "";
        if (entity.getTid() != null && !entity.getTid().equals("")) {
            uid = entity.getTid();
            return uid;
        }
        String cid = entity.getExt() == null ? "" : entity.getExt().getCid();
        if (adapter.getInfo() == null || adapter.getInfo().getCourse() == null) {
            return uid;
        }
        CourseEntity courseEntity = adapter.getInfo().getCourse().get(cid);
        if (courseEntity == null) {
            return uid;
        }
        uid = courseEntity.getUid();
        return uid;
    }

    private void setOtherText(TextView tv_other, String reasonOther) {
        if (reasonOther == null || reasonOther.equals("")) {
            tv_other.setVisibility(View.GONE);
        } else {
            tv_other.setVisibility(View.VISIBLE);
            tv_other.setText(reasonOther);
        }
    }

    /**
     * Status 0 shows 处理中 in the theme's auxiliary color. Any other value, including negatives,
     * shows 已处理 in green.
     */
    private void setTvStatus(FragmentCourseComplaintsListAdapter adapter, int status, TextView tv_status) {
        switch (status) {
            case 0:
                tv_status.setText("处理中");
                tv_status.setTextColor(adapter.getContext().getResources().getColor(R.color.kx_theme_auxiliary));
                break;
            default://"已处理"  绿色
                tv_status.setTextColor(Color.parseColor("#26C212"));
                tv_status.setText("已处理");
                break;
        }
    }

    private String getCourseName(FragmentCourseComplaintsListAdapter fragmentCourseComplaintsListAdapter, String cid) {
        String courseName = "";
        if (fragmentCourseComplaintsListAdapter.getInfo() == null || fragmentCourseComplaintsListAdapter.getInfo().getCourse() == null) {
            return courseName;
        }
        CourseEntity courseEntity = fragmentCourseComplaintsListAdapter.getInfo().getCourse().get(cid);
        if (courseEntity == null) {
            return courseName;
        }
        courseName = courseEntity.getTitle();
        if (courseName == null) {
            courseName = "";
        }
        return courseName;
    }

    /**
     * Date.setTime treats ctime as milliseconds since the epoch. The pattern formats it in the
     * default time zone, so 0 becomes "1970-01-01" in a UTC zone.
     */
    private String getTime(long ctime) {
        if (format == null) {
            format = new SimpleDateFormat("yyyy-MM-dd");
            date = new Date();
        }
        date.setTime(ctime);
        return format.format(date);
    }


    /**
     * The multi-type adapter uses this check to send every ComplaintsInfoEntity item to this
     * holder type.
     */
    @Override
    public boolean isSelectItem(FragmentCourseComplaintsListAdapter fragmentCourseComplaintsListAdapter, int position, Object item) {
        if (item instanceof ComplaintsInfoEntity) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public int getItemLayoutId() {
        return R.layout.rcp_fragment_item_complaints;
    }
}
