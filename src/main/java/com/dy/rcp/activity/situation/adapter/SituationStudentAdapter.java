/*
 * List adapter for the students of a class, with rows taken from the data/users part of a
 * ListClassUserBean. User profiles (name, account, photo) arrive in a separate userInfo map keyed
 * by uid, which call merges into mUsr. call also stores the server time from the latest response,
 * and both the status text and the tap action compare each student's valid time against it.
 * Tapping a student whose enrolment is still active opens GuideStudyActivity with that student's
 * name and uid, the course id given to the constructor and the value of Dysso.getUserName().
 */
package com.dy.rcp.activity.situation.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.aldeza.view.helper.adapter.SimpleAdapter;
import com.aldeza.view.helper.holder.CommonHolder;
import com.dy.imsa.ui.activity.GuideStudyActivity;
import com.dy.rcp.activity.situation.bean.ListClassUserBean;
import com.dy.rcpsdk.R;
import com.dy.sso.bean.NewUserData;
import com.dy.sso.util.Dysso;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.HashMap;
import java.util.Map;

public class SituationStudentAdapter extends SimpleAdapter<ListClassUserBean, ListClassUserBean.DataBean.UsersBean> {
    /**
     * Profiles keyed by uid, accumulated across every response so that rows can be resolved by
     * uid.
     */
    private Map<String, NewUserData.Data.Usr> mUsr = new HashMap<>();//用户信息
    /**
     * Server time from the most recent response; it is overwritten on each call, not merged.
     */
    private long mServiceTime;
    private String mCourseName;
    private String mCourseId;

    public SituationStudentAdapter(Context context,String courseName,String courseId) {
        super(context);
        mCourseName = courseName;
        mCourseId = courseId;

    }

    @Override
    public int getLayoutId(int viewType) {
        return R.layout.rcp_situation_student_item;
    }

    @Override
    public void call(ListClassUserBean obj) {
        super.call(obj);
        if (obj != null && obj.getData() != null && obj.getData().getUserInfo() != null) {
            this.mUsr.putAll(obj.getData().getUserInfo());
        }

        if (obj != null && obj.getData() != null) {
            this.mServiceTime = obj.getData().getServerTime();
        }
    }

    @Override
    public void bindViewHolder(CommonHolder viewHolder, int position, final ListClassUserBean.DataBean.UsersBean item,
                               int viewType) {
        viewHolder.getItemView().setOnClickListener(new OnClickItem(item));

        SimpleDraweeView imgPhoto = (SimpleDraweeView) viewHolder.findViewById(R.id.imgPhoto);
        TextView tvName = (TextView) viewHolder.findViewById(R.id.tvName);
        TextView tvStatus = (TextView) viewHolder.findViewById(R.id.tvStatus);
        View imgArrow = viewHolder.findViewById(R.id.imgArrow);

        SpannableStringBuilder userName = getUserNameAndAccount(item.getUid());
        tvName.setText(userName);

        tvStatus.setText(getStatusText(item, imgArrow));

        String photo = getUserPhoto(item.getUid());

        imgPhoto.setImageURI(photo);
    }


    /**
     * An empty uid, an unknown uid or a null photo URL each give an empty string.
     */
    private String getUserPhoto(String uid) {
        String photo = "";
        if (TextUtils.isEmpty(uid)) {
            return photo;
        }
        NewUserData.Data.Usr usr = mUsr.get(uid);
        if (usr == null) {
            return photo;
        } else {
            photo = usr.getPhotoUrl() == null ? "" : usr.getPhotoUrl();
        }
        return photo;
    }

    /**
     * Same lookup as getUserPhoto, used for the name handed to GuideStudyActivity.
     */
    private String getUserName(String uid) {
        String name = "";
        if (TextUtils.isEmpty(uid)) {
            return name;
        }
        NewUserData.Data.Usr usr = mUsr.get(uid);
        if (usr == null) {
            return name;
        } else {
            name = usr.getName() == null ? "" : usr.getName();
        }
        return name;
    }

    /**
     * 获取用户名称账号
     */
    private SpannableStringBuilder getUserNameAndAccount(String uid) {
        SpannableStringBuilder nameAccount = new SpannableStringBuilder("");
        if (TextUtils.isEmpty(uid)) {
            return nameAccount;
        }
        NewUserData.Data.Usr usr = mUsr.get(uid);
        if (usr == null) {
            return nameAccount;
        }

        String account = usr.getAccount();
        // Only a missing colour resource is caught; when that happens, the builder keeps whatever
        // text was appended so far.
        try {
            String name = usr.getName() == null ? "" : usr.getName();
            nameAccount.append(name);
            if (!TextUtils.isEmpty(account)) {
                account = "（" + account + "）";
                nameAccount.append(account);
                // The grey span starts right after the name and runs to the end. For example, name
                // "Li" and account "abc" give "Li（abc）", coloured from 2 to 7.
                int start = name.length();
                int end = nameAccount.length();
                nameAccount.setSpan(new ForegroundColorSpan(getContext().getResources().getColor(R.color
                        .color_font_grey)), start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            }
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
        return nameAccount;
    }

    /**
     * 获取 状态字符串
     */
    private String getStatusText(ListClassUserBean.DataBean.UsersBean usersBean, View imgArrow) {
        String statusText = "";
        //课程用户记录状态 ( 默认"NORMAL"，正常， "QUIT"，退出)
        String status = usersBean.getStatus();
        // An empty status counts as expired and hides the arrow, as do QUIT and any unknown value.
        if (TextUtils.isEmpty(status)) {
            imgArrow.setVisibility(View.GONE);
            statusText = "状态：已过期";
        } else if (status.equals("QUIT")) {
            statusText = "状态：已退出";
            imgArrow.setVisibility(View.GONE);
        } else if (status.equals("NORMAL")) {
            //有效期不为 0 且早于服务器时间即已过期
            if (usersBean.getValidTime() != 0 && usersBean.getValidTime() < mServiceTime) {
                // For example, valid time 1000 against server time 2000 lands here. A valid time
                // of 0, or of 2000 and above, falls through to the studying branch.
                statusText = "状态：已过期";
                imgArrow.setVisibility(View.GONE);
            } else {
                statusText = "状态：学习中";
                // The arrow is shown only in this active case, which matches the rows OnClickItem
                // lets through.
                imgArrow.setVisibility(View.VISIBLE);
            }

        } else {
            statusText = "状态：已过期";
            imgArrow.setVisibility(View.GONE);
        }
        return statusText;
    }

    @Override
    public String getItemDataPath() {
        return "data/users";
    }

    class OnClickItem implements View.OnClickListener {
        ListClassUserBean.DataBean.UsersBean usersBean;

        public OnClickItem(ListClassUserBean.DataBean.UsersBean usersBean) {
            this.usersBean = usersBean;
        }

        @Override
        public void onClick(View v) {
            if (usersBean != null) {
                // Repeats the active-enrolment rule from getStatusText, so only rows marked as
                // studying open GuideStudyActivity; taps on other rows do nothing.
                if (usersBean.getStatus() != null && usersBean.getStatus().equals("NORMAL") && (usersBean
                        .getValidTime() == 0 || usersBean.getValidTime() >= mServiceTime)) {
                    //跳转到 GuideStudyActivity
                    getContext().startActivity(GuideStudyActivity.getStartIntent(getContext(), getUserName(usersBean.getUid()).toString(), usersBean.getUid(), mCourseId, Dysso.getUserName()));
                }
            }
        }
    }
}
