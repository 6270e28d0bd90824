/*
 * List adapter for course search results, with rows taken from the data/courses part of a
 * SearchCourseBean. Each response's courseRole map is merged into mRoles, so a row can show the
 * user's roles in that course by course id. A row shows the cover image, the title with the
 * keyword highlighted, the number of participants, a role line and a status badge. Tapping a row
 * opens SituationClassActivity for the course.
 */
package com.dy.rcp.activity.situation.adapter;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.aldeza.view.helper.adapter.SimpleAdapter;
import com.aldeza.view.helper.holder.CommonHolder;
import com.dy.rcp.activity.situation.activity.SituationClassActivity;
import com.dy.rcp.activity.situation.bean.SearchCourseBean;
import com.dy.rcpsdk.R;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.HashMap;
import java.util.Map;

public class SituationCourseAdapter extends SimpleAdapter<SearchCourseBean, SearchCourseBean.DataBeanX.CoursesBean> {
    private String mKey = "";
    /**
     * Role entries keyed by course id, accumulated across every response passed to call, so roles
     * sent with any earlier response stay available.
     */
    private Map<String, SearchCourseBean.DataBeanX.CourseRoleBean> mRoles = new HashMap<>();//用户角色

    public SituationCourseAdapter(Context context, String key) {
        super(context);
        mKey = key;
    }



    @Override
    public void call(SearchCourseBean obj) {
        super.call(obj);
        if (obj != null && obj.getData() != null && obj.getData().getCourseRole() != null) {
            this.mRoles.putAll(obj.getData().getCourseRole());
        }
    }

    @Override
    public int getLayoutId(int viewType) {
        return R.layout.rcp_situation_course_item;
    }

    @Override
    public void bindViewHolder(CommonHolder viewHolder, int position, final SearchCourseBean.DataBeanX.CoursesBean item,
                               int viewType) {
        viewHolder.getItemView().setOnClickListener(new OnClickItem(item));
        SimpleDraweeView imgPhoto = (SimpleDraweeView) viewHolder.findViewById(R.id.imgPhoto);
        SimpleDraweeView imgTag = (SimpleDraweeView) viewHolder.findViewById(R.id.imgTag);
        TextView tvTitle = (TextView) viewHolder.findViewById(R.id.tvTitle);
        TextView tvRole = (TextView) viewHolder.findViewById(R.id.tvRole);
        TextView tvNum = (TextView) viewHolder.findViewById(R.id.tvNum);

        int status = item.getStatus();
        int joined = item.getJoined();
        tvNum.setText("参与人数：" + joined);
        String title = item.getTitle();
        // The first image is used as the cover; a null or empty list gives an empty URI.
        String photo = item.getImgs() == null || item.getImgs().isEmpty() ? "" : item.getImgs().get(0);
        imgPhoto.setImageURI(photo);
        //展示
        if (TextUtils.isEmpty(mKey)) {
            tvTitle.setText(title == null ? "" : title);
        } else {
            //搜索内容高亮
            try {
                SpannableStringBuilder style = new SpannableStringBuilder(title);
                int start = title.indexOf(mKey);
                style.setSpan(new ForegroundColorSpan(getColor(R.color.color_theme)), start, start + mKey.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                tvTitle.setText(style);
            } catch (Exception e) {
                e.printStackTrace();
                tvTitle.setText(title == null ? "" : title);
            }
        }
        tvRole.setText(getRoleText(item.getId()));
        // The tag is made visible first so that only the last branch hides it, whatever state an
        // earlier bind left on this view.
        imgTag.setVisibility(View.VISIBLE);
        // Status codes 200, 20, 400, 300 and 500 each pick their own badge; any other value hides
        // the badge.
        if (status == 200) {
            //待审核
            imgTag.setImageResource(R.drawable.rcp_img_course_status_wait);
        } else if (status == 20) {
            //草稿未发布
            imgTag.setImageResource(R.drawable.rcp_img_course_status_un_pub);
        } else if (status == 400) {
            //失效
            imgTag.setImageResource(R.drawable.rcp_img_course_status_disable);
        } else if (status == 300) {
            //下架
            imgTag.setImageResource(R.drawable.rcp_img_course_status_lower_shelf);
        } else if (status == 500) {
            //失败
            imgTag.setImageResource(R.drawable.rcp_img_course_status_failed);
        } else {
            imgTag.setVisibility(View.GONE);
        }

    }

    /**
     * Builds the role line from the role entry for this course id. Owner, course assistant, class
     * assistant and class teacher are each included when their flag equals 100, joined by "、" and
     * prefixed with "角色：". For example, owner 100 and class teacher 100 give "角色：课程拥有者、班级老师"; no
     * entry, or no flag set, gives an empty string.
     */
    private String getRoleText(String cid) {
        SearchCourseBean.DataBeanX.CourseRoleBean role = mRoles.get(cid);
        String desc = "";
        if (role != null) {
            if (role.getOwner() == 100) {
                //课程拥有者
                desc = ("课程拥有者");
            }
            if (role.getAssistant() == 100) {
                //助教
                if (!TextUtils.isEmpty(desc)) {
                    desc = desc + "、";
                }
                desc = desc + ("课程助教");
            }
            // The class-level roles are nested objects and may be absent, so they are null-checked
            // before their flag is read.
            if (role.getClassAssistant() != null && role.getClassAssistant().getName() == 100) {
                //班级助教
                if (!TextUtils.isEmpty(desc)) {
                    desc = desc + "、";
                }
                desc = desc + "班级助教";
            }

            if (role.getClassTeacher() != null && role.getClassTeacher().getName() == 100) {
                //班级老师
                if (!TextUtils.isEmpty(desc)) {
                    desc = desc + "、";
                }
                desc = desc + "班级老师";
            }
        }
        if (!TextUtils.isEmpty(desc)) {
            desc = "角色：" + desc;
        }

        return desc;
    }

    @Override
    public String getItemDataPath() {
        return "data/courses";
    }


    class OnClickItem implements View.OnClickListener {
        private SearchCourseBean.DataBeanX.CoursesBean courseBean;

        public OnClickItem(SearchCourseBean.DataBeanX.CoursesBean courseBean) {
            this.courseBean = courseBean;
        }


        @Override
        public void onClick(View v) {

            if (courseBean != null) {
                // A null id or title is replaced by an empty string before being handed to the
                // class screen.
                getContext().startActivity(SituationClassActivity.getJumpIntent(getContext(), courseBean.getId() ==
                        null ? "" : courseBean.getId(), courseBean.getTitle() == null ? "" : courseBean.getTitle()));
            }

        }
    }
}
