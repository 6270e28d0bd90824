/*
 * Shows a user's education entries or work entries as a timeline list, chosen once by the
 * constructor flag. initData takes the list from the archive section when ThemeUtil.isTeach
 * reports the teach theme, and from the experience section otherwise. getView then fills each
 * recycled row from that list. Tapping a row's edit label serializes the whole current list to
 * JSON and starts EditorDataActivity for a result, passing the row's position. The matching update
 * overload refills the list in place.
 */
package com.dy.sso.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.aldeza.util.GsonUtil;
import com.dy.sdk.utils.ScreenUtil;
import com.dy.sdk.utils.ThemeUtil;
import com.dy.sso.activity.EditorDataActivity;
import com.dy.sso.bean.UpdateUserInfoBean;
import com.dy.sso.bean.UserAuthInfo;
import com.dy.ssosdk.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ExperienceListAdapter extends BaseAdapter {
    List<UpdateUserInfoBean.ArchiveEntity.EducationEntity> edcations;
    List<UpdateUserInfoBean.ArchiveEntity.ExpecEntity> expecs;
    private Context context;
    private UserAuthInfo uInfo;
    private boolean isEdcation;

    public ExperienceListAdapter(Context context, UserAuthInfo uInfo, boolean isEdcation) {
        this.context = context;
        this.uInfo = uInfo;
        this.isEdcation = isEdcation;
        initData(context, uInfo, isEdcation);
    }


    /**
     * Both overloads clear the held list and refill it in place, so the reference returned by the
     * getters stays the same. The argument must be a different list instance, because clearing
     * first would otherwise empty it before it is copied. To reach this overload, an education
     * list must be passed with the static type ArrayList.
     */
    public void update(ArrayList<UpdateUserInfoBean.ArchiveEntity.EducationEntity> edcations) {
        this.edcations.clear();
        this.edcations.addAll(edcations);
        notifyDataSetChanged();
    }

    public void update(List<UpdateUserInfoBean.ArchiveEntity.ExpecEntity> expecs) {
        this.expecs.clear();
        this.expecs.addAll(expecs);
        notifyDataSetChanged();
    }


    public List<UpdateUserInfoBean.ArchiveEntity.EducationEntity> getEdcations() {
        return edcations;
    }

    public List<UpdateUserInfoBean.ArchiveEntity.ExpecEntity> getExpecs() {
        return expecs;
    }

    /**
     * Only the list matching isEdcation is assigned; the other field stays null, so its getter and
     * update overload must not be used on the same instance.
     */
    private void initData(Context context, UserAuthInfo uInfo, boolean isEdcation) {
        UserAuthInfo.Attrs attrs = uInfo.getData().getUsr().getAttrs();
        if (ThemeUtil.isTeach(context)) {
            if (isEdcation) {
                edcations = attrs.getArchive().getEducation();
            } else {
                expecs = attrs.getArchive().getExpec();
            }
        } else {
            if (isEdcation) {
                edcations = attrs.getExperience().getEducation();
            } else {
                expecs = attrs.getExperience().getExpec();
            }
        }
    }

    @Override
    public int getCount() {
        return isEdcation ? edcations.size() : expecs.size();
    }

    @Override
    public Object getItem(int position) {
        return isEdcation ? edcations.get(position) : expecs.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder vh;
        // For a new row, the views are looked up once, one click listener is attached and theme
        // styling is applied; all of this is kept in the tag and reused when the row is recycled.
        if (convertView == null) {
            vh = new ViewHolder();
            convertView = View.inflate(context, R.layout.item_user_experience_layout, null);
            vh.line_hear = convertView.findViewById(R.id.line_hear);
            vh.circle_view = convertView.findViewById(R.id.circle_view);
            vh.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
            vh.tv_detail = (TextView) convertView.findViewById(R.id.tv_detail);
            vh.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            vh.tv_ed = (TextView) convertView.findViewById(R.id.tv_ed);
            vh.hear_line_view = convertView.findViewById(R.id.hear_line_view);
            vh.onClick = new MOnClick();
            vh.tv_ed.setOnClickListener(vh.onClick);
            setStyle(vh);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }
        // The header line appears only above the first row; the else branch is needed because a
        // recycled view may previously have been row 0.
        if (position == 0) {
            vh.hear_line_view.setVisibility(View.VISIBLE);
        } else {
            vh.hear_line_view.setVisibility(View.GONE);
        }
        // A recycled row keeps its listener, so the holder and position are refreshed on every
        // bind; otherwise a tap would edit the row this view showed first.
        vh.onClick.vh = vh;
        vh.position = position;
        if (isEdcation) {
            setEdcation(vh, position);
        } else {
            setExpece(vh, position);
        }
        return convertView;
    }

    private void setExpece(ViewHolder vh, int position) {
        UpdateUserInfoBean.ArchiveEntity.ExpecEntity entity = expecs.get(position);
        vh.tv_name.setText(entity.getCompany() + "/" + entity.getDepartment());
        String startTime = getDate(entity.getStartTime());
        String endTime = getDate(entity.getEndTime());
        // Start and end are joined by "-", each formatted by getDate as a four-digit year, a dot
        // and a two-digit month.
        vh.tv_time.setText(startTime + "-" + endTime);
        vh.tv_detail.setText(entity.getContent());
    }

    /**
     * Converts epoch milliseconds in the default time zone, using one formatter that is created on
     * first use and then reused for every row.
     */
    private String getDate(long time) {
        if (format == null) {
            format = new SimpleDateFormat("yyyy.MM");
        }
        return format.format(new Date(time));
    }

    SimpleDateFormat format;

    private void setEdcation(ViewHolder vh, int position) {
        UpdateUserInfoBean.ArchiveEntity.EducationEntity entity = edcations.get(position);
        vh.tv_name.setText(entity.getSchool() + "/" + entity.getMajor());
        vh.tv_detail.setText(entity.getCollege());
        String startTime = getDate(entity.getStartTime());
        String endTime = getDate(entity.getEndTime());
        vh.tv_time.setText(startTime + "-" + endTime);
    }

    /**
     * In the teach theme, the edit label gets themed text colors, the dot gets the blue gradient
     * and the icon is the blue edit image; other themes keep the layout's colors and use the plain
     * icon. The icon is sized to 10dp square and placed left of the text.
     */
    public void setStyle(ViewHolder vh) {
        Drawable drawable;
        if (ThemeUtil.isTeach(context)) {
            vh.tv_ed.setTextColor(ThemeUtil.getPressedTextStateSelectReverseDrawable(context));
            vh.circle_view.setBackgroundResource(R.drawable.shape_circle_gradual_blue);
            drawable = context.getResources().getDrawable(R.drawable.edit_blue);
        } else {
            drawable = context.getResources().getDrawable(R.drawable.edit);
        }
        // 必须设置图片大小，否则不显示
        drawable.setBounds(0, 0, ScreenUtil.dip2px(context, 10), ScreenUtil.dip2px(context, 10));
        vh.tv_ed.setCompoundDrawables(drawable, null, null, null);
    }

    /**
     * Per-row view cache stored as the row view's tag; position is the row currently bound and is
     * read by the click listener.
     */
    public static class ViewHolder {
        public int position;
        public MOnClick onClick;
        public View line_hear, circle_view;
        public TextView tv_time, tv_detail, tv_name, tv_ed;
        public View hear_line_view;
    }

    class MOnClick implements View.OnClickListener {
        ViewHolder vh;

        @Override
        public void onClick(View v) {
            // The whole list is sent as JSON, together with the tapped index. The context must be
            // an Activity for this cast, and the result comes back under
            // EditorDataActivity.REQUEST_CODE.
            String json = isEdcation ? GsonUtil.toJson(edcations) : GsonUtil.toJson(expecs);
            ((Activity) context).startActivityForResult(EditorDataActivity.getJumpIntent(context, isEdcation, json, vh.position, true), EditorDataActivity.REQUEST_CODE);
        }
    }
}
