/*
 * Feeds a ListView of complaint records. Each ComplainsListBean response supplies entries at
 * "data/data" and an Info object at "data/info", whose maps, keyed by id, hold course, user, group
 * and activity data. init copies the first response, addData appends later pages and merges their
 * Info maps into the held one, refresh clears and reloads, and addFirstItem puts one locally built
 * entry on top. getView resolves each row's course title, user nickname and activity title through
 * those maps, falling back to blank text or hidden views when an id or entry is missing.
 */
package com.dy.rcp.view.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dy.rcp.bean.CardBean;
import com.dy.rcp.bean.ComplainsListBean;
import com.dy.rcp.bean.NewlyCourseDetailBean;
import com.dy.rcp.util.ScreenUtil;
import com.dy.rcpsdk.R;
import com.dy.sdk.utils.ObjectValueUtil;
import com.dy.sdk.utils.ThemeUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * 投诉记录adapter
 */
public class ComplainsAdapter extends BaseAdapter {

    /**
     * Entries in display order. This list is non-null from construction on, so getCount, refresh
     * and addFirstItem use it without checks.
     */
    private List<ComplainsListBean.DataEntity> list;

    private Context context;
    /**
     * format and date are created together on first use in getTime and reused afterwards.
     */
    SimpleDateFormat format;
    Date date;

    /**
     * Lookup maps for the rows; this may stay null until addData or addFirstItem creates it.
     */
    private ComplainsListBean.Info info;
    private ObjectValueUtil objectValueUtil = ObjectValueUtil.getInstance();

    public ComplainsAdapter(Context context, ComplainsListBean bean) {
        this.context = context;
        init(bean);
    }

    /**
     * The entries are copied into a new ArrayList, so later add, addAll and clear calls change
     * only the adapter's list. A response without entries leaves it empty.
     */
    private void init(ComplainsListBean bean) {
        List<ComplainsListBean.DataEntity> list = getComplaintsListBean(bean);
        this.list = new ArrayList<>();
        if (list != null) {
            this.list.addAll(list);
        }
        info = getInfo(bean);
    }

    /**
     * Returns null when the response has nothing at the path; the cast to the entry list is
     * unchecked.
     */
    public List<ComplainsListBean.DataEntity> getComplaintsListBean(ComplainsListBean bean) {
        String path = "data/data";
        Object o = objectValueUtil.getValueObject(bean, path);
        if (o != null) {
            o = (List) o;
        } else {
            o = null;
        }
        return (List<ComplainsListBean.DataEntity>) o;
    }

    /**
     * Returns null when the response carries no info.
     */
    public ComplainsListBean.Info getInfo(ComplainsListBean bean) {
        String path = "data/info";
        Object o = objectValueUtil.getValueObject(bean, path);
        if (o != null) {
            o = (ComplainsListBean.Info) o;
        } else {
            o = null;
        }
        return (ComplainsListBean.Info) o;
    }


    /**
     * Appends the page's entries after the existing ones, then merges its lookup maps and redraws.
     */
    public void addData(ComplainsListBean bean) {
        List<ComplainsListBean.DataEntity> list = getComplaintsListBean(bean);
        if (list != null) {
            this.list.addAll(list);
        }

        // The four maps are created if missing so the putAll calls below have a target.
        if (info == null) {
            info = new ComplainsListBean.Info();
        }
        if (info.getCourse() == null) {
            info.setCourse(new HashMap<String, ComplainsListBean.Course>());
        }
        if (info.getGroup() == null) {
            info.setGroup(new HashMap<String, ComplainsListBean.Group>());
        }
        if (info.getUser() == null) {
            info.setUser(new HashMap<String, CardBean.Usr>());
        }
        if (info.getActivity() == null) {
            info.setActivity(new HashMap<String, NewlyCourseDetailBean.CourseData.Activity>());
        }

        // When the new response has no info, only the entries are appended and the existing maps
        // stay as they are.
        ComplainsListBean.Info bean1 = getInfo(bean);

        // New entries overwrite existing ones with the same key. The course, user, group and
        // activity maps are merged.
        if (bean1 != null) {
            if (bean1.getCourse() != null) {
                info.getCourse().putAll(bean1.getCourse());
            }
            if (bean1.getUser() != null) {
                info.getUser().putAll(bean1.getUser());
            }
            if (bean1.getGroup() != null) {
                info.getGroup().putAll(bean1.getGroup());
            }
            if (bean1.getActivity() != null) {
                info.getActivity().putAll(bean1.getActivity());
            }

        }

        notifyDataSetChanged();
    }

    /**
     * The new response's info replaces the old one before addData runs, so lookup data from
     * earlier pages is dropped. If the response has no info, addData builds a fresh empty Info.
     * addData then merges that same info into itself, which leaves its contents unchanged.
     */
    public void refresh(ComplainsListBean bean) {
        list.clear();
        info = getInfo(bean);
        addData(bean);
    }

    /**
     * The entry is inserted at index 0, and its users and course are registered by id so getView
     * can resolve them. Null users are skipped, and calling with no users passes an empty array.
     * Only the course and user maps are created here.
     */
    public void addFirstItem(ComplainsListBean.DataEntity entity, ComplainsListBean.Course course, CardBean.Usr... usrs) {
        list.add(0, entity);
        if(info==null){
            info = new ComplainsListBean.Info();
        }
        if (info.getCourse() == null) {
            info.setCourse(new HashMap<String, ComplainsListBean.Course>());
        }
        if (info.getUser() == null) {
            info.setUser(new HashMap<String, CardBean.Usr>());
        }
        if(usrs!=null){
            for (int i = 0; i < usrs.length; i++) {
                CardBean.Usr usr = usrs[i];
                if(usr!=null){
                    info.getUser().put(usr.id,usr);
                }
            }
        }
        if (course != null)
            info.getCourse().put(course.get_id(), course);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift whenever addFirstItem inserts at the top.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // The views are looked up only when a row is inflated and then cached in the tag.
        // tv_staging and tv_course_period point to the same view.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(context, R.layout.item_course_feedback_history, null);
            holder.per_layout = convertView.findViewById(R.id.per_layout);
            holder.tv_course_period = (TextView) convertView.findViewById(R.id.tv_course_period);
            holder.tv_courseName = (TextView) convertView.findViewById(R.id.tv_course);
            holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            holder.tv_nameDetail = (TextView) convertView.findViewById(R.id.tv_detail_name);
            holder.tv_other = (TextView) convertView.findViewById(R.id.tv_other);
            holder.tv_text = (TextView) convertView.findViewById(R.id.tv_text);
            holder.tv_staging = (TextView) convertView.findViewById(R.id.tv_course_period);
            holder.tv_status = (TextView) convertView.findViewById(R.id.tv_status);
            holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
            holder.tv_t = (TextView) convertView.findViewById(R.id.tv_t);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        ComplainsListBean.DataEntity bean = list.get(position);

        holder.tv_time.setText(getTime(bean.getCtime()));
        // A missing ext yields an empty id rather than null, so the map lookup and setOtherText
        // always receive a string.
        String courseId = bean.getExt() == null ? "" : bean.getExt().getCid();
        String courseName = getCourseName(courseId);
        holder.tv_courseName.setText(courseName);
        setTvStatus(bean.getStatus(), holder.tv_status);
        setOtherText(holder.tv_other, bean.getExt() == null ? "" : bean.getExt().getOther());
        // The name comes from getUserId, then the user map; either step can fall back to "".
        holder.tv_name.setText(getUserName(getUserId(bean, holder)));

        setText(bean.getText(), holder.tv_text, holder);

        // The period row is shown only when the entry has an activity id and the activity map
        // gives a non-empty title. Every branch sets visibility because rows are recycled.
        String activity_id = null;
        if (bean.getExt() != null)
            activity_id = bean.getExt().getActid();
        if (TextUtils.isEmpty(activity_id))
            holder.per_layout.setVisibility(View.GONE);
        else {
            String per_name = getPerName(activity_id);
            if (TextUtils.isEmpty(per_name))
                holder.per_layout.setVisibility(View.GONE);
            else {
                holder.per_layout.setVisibility(View.VISIBLE);
                holder.tv_course_period.setText(per_name);
            }
        }
        return convertView;
    }

    /**
     * Hides an empty text and sets tv_other's top margin to 0, or shows the text with a 10dp top
     * margin. The 10dp left margin is set in both cases. Margins are reset on each bind because a
     * recycled row may carry either state, and the cast requires tv_other to sit in a
     * LinearLayout.
     */
    private void setText(String text, TextView tv_view, ViewHolder holder) {
        if (text == null || text.equals("")) {
            tv_view.setVisibility(View.GONE);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.tv_other.getLayoutParams();
            params.setMargins(ScreenUtil.dip2px(context, 10), 0, 0, 0);
            holder.tv_other.requestLayout();
        } else {
            tv_view.setVisibility(View.VISIBLE);
            tv_view.setText(text);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.tv_other.getLayoutParams();
            params.setMargins(ScreenUtil.dip2px(context, 10), ScreenUtil.dip2px(context, 10), 0, 0);
            holder.tv_other.requestLayout();
        }
    }

    /**
     * A non-empty tid is used as the user id. Otherwise the uid of the entry's course is used, and
     * "" is returned when info, the course map or the course is missing.
     */
    private String getUserId(ComplainsListBean.DataEntity bean, ViewHolder holder) {
        String uid = "";
        if (bean.getTid() == null || bean.getTid().equals("")) {
            String courseId = bean.getExt() == null ? "" : bean.getExt().getCid();
            if (info != null && info.getCourse() != null) {
                ComplainsListBean.Course course = info.getCourse().get(courseId);
                uid = course == null ? "" : course.getUid();
            }
        } else {
            uid = bean.getTid();
        }
        return uid;
    }

    /**
     * Returns "" when the map or user is missing or the user is not found.
     */
    private String getUserName(String userId) {
        String userName = "";
        if (info != null && info.getUser() != null) {
            CardBean.Usr usr = info.getUser().get(userId);
            userName = usr == null ? "" : usr.getNickName();
        }
        return userName;
    }

    public static class ViewHolder {
        public TextView tv_courseName;
        public TextView tv_course_period; //时期
        public TextView tv_name;
        public TextView tv_nameDetail;
        public TextView tv_text;
        public TextView tv_other;//描述
        public TextView tv_t;
        public TextView tv_status;
        public TextView tv_staging;
        public TextView tv_time;
        public View per_layout;
    }

    /**
     * Status 0 shows the in-progress label in the blue theme colour, and any other value shows the
     * handled label in green.
     */
    private void setTvStatus(int status, TextView tv_status) {
        switch (status) {
            case 0:
                tv_status.setText("处理中");
                tv_status.setTextColor(ThemeUtil.getBlueThemeColor(context));

                break;
            default:
                tv_status.setTextColor(ThemeUtil.getGreenThemeColor(context));
                tv_status.setText("已处理");

                break;
        }
    }

    /**
     * Returns null rather than "" when missing; the caller checks with TextUtils.isEmpty.
     */
    private String getPerName(String activity_id) {
        String perName = null;
        if (info != null && info.getActivity() != null) {
            NewlyCourseDetailBean.CourseData.Activity activity = info.getActivity().get(activity_id);
            if (activity != null)
                perName = activity.getTitle();
        }
        return perName;
    }

    /**
     * Returns "" when info, the course map, the course or its title is missing.
     */
    private String getCourseName(String courseId) {
        String courseName = "";
        if (info != null && info.getCourse() != null) {
            ComplainsListBean.Course course = info.getCourse().get(courseId);
            courseName = course == null ? "" : course.getTitle() == null ? "" : course.getTitle();
        }
        return courseName;
    }


    /**
     * Both branches set visibility because the row view may be recycled.
     */
    public void setOtherText(TextView tv_other, String text) {
        if (text == null || text.equals("")) {
            tv_other.setVisibility(View.GONE);
        } else {
            tv_other.setVisibility(View.VISIBLE);
            tv_other.setText(text);
        }
    }

    /**
     * Formats as year-month-day in the default time zone, without a time part.
     */
    private String getTime(long time) {
        if (format == null) {
            format = new SimpleDateFormat("yyyy-MM-dd");
            date = new Date();
        }
        date.setTime(time);
        return format.format(date);
    }


}
