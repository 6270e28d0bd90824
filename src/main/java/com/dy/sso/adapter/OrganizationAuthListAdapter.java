/*
 * Lists a user's organization membership applications, each row showing the organization's avatar
 * and name, the status, the entrance year, the member number and the applicant's name. Row data
 * comes from the infoes list, while organization name and avatar are looked up by org id in the
 * usr map from the same response. addData appends a further page and merges its map, and addSingle
 * puts one updated result at the top. Tapping a row or its resubmit button sends that entry as
 * JSON to OrganizationAuthActivity, started for a result with request code 1.
 */
package com.dy.sso.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dy.sdk.utils.ThemeUtil;
import com.dy.sso.activity.OrganizationAuthActivity;
import com.dy.sso.activity.OrganizationAuthListActivity;
import com.dy.sso.bean.ApplyAuthbean;
import com.dy.sso.bean.NewUserData;
import com.dy.sso.bean.UserOrganizationListBean;
import com.dy.ssosdk.R;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.cny.awf.net.http.H;

public class OrganizationAuthListAdapter extends BaseAdapter {
    private Context mContext;
    private List<ApplyAuthbean.AttrsEntity.OrgEntity.InfoesEntity> list;
    /**
     * Maps org id to the organization's record, used only for display name and avatar.
     */
    private HashMap<String, NewUserData.Data.Usr> usr;

    private Gson gson;

    public OrganizationAuthListAdapter(UserOrganizationListBean bean, Context context) {
        this.mContext = context;
        this.bean = bean;
        list = bean.getData().getInfoes();
        gson = new Gson();
        usr = bean.getData().getOrgs();
    }

    private UserOrganizationListBean bean;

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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder vh;
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.organize_list_item, null);
            vh = new ViewHolder();
            vh.tv_scrollName = (TextView) convertView.findViewById(R.id.tv_scrollName);
            vh.tv_entrance = (TextView) convertView.findViewById(R.id.tv_entrance);
            vh.tv_sno = (TextView) convertView.findViewById(R.id.tv_sno);
            vh.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            vh.tv_status = ((TextView) convertView.findViewById(R.id.tv_status));
            vh.bt_resetSubmit = (Button) convertView.findViewById(R.id.bt_resetSubmit);
            vh.linear_reset = (LinearLayout) convertView.findViewById(R.id.linear_reset);
            vh.img_photo = (SimpleDraweeView) convertView.findViewById(R.id.img_photo);
            // One listener per row view serves both the row and its button; its entity is replaced
            // on every bind below, so a recycled row opens the entry it currently shows.
            vh.mOnClick = new MOnClick();
            vh.bt_resetSubmit.setOnClickListener(vh.mOnClick);
            convertView.setOnClickListener(vh.mOnClick);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }
        ApplyAuthbean.AttrsEntity.OrgEntity.InfoesEntity entity = list.get(position);
        vh.mOnClick.entity = entity;
        vh.img_photo.setImageURI(getOrgPhotoUrl(entity.getOrgid()));
        // The status code becomes a label, and that label then picks the color.
        setStatusColor(getStatusText(mContext, entity.getStatus()), vh.tv_status);
        if (entity.getStatus() == 10 || entity.getStatus() == 1) {
            vh.linear_reset.setVisibility(View.GONE);
        } else {
            vh.linear_reset.setVisibility(View.GONE);
        }
        vh.tv_scrollName.setText(getOrgName(entity.getOrgid()));
        vh.tv_entrance.setText(getEntranceTime(entity.getJoin_time()));
        vh.tv_sno.setText(mContext.getString(R.string.sso_organization_id) + entity.getJob_no());
        vh.tv_name.setText("姓名：" + entity.getName());

        return convertView;
    }

    /**
     * The color is chosen by comparing the label with the same resource strings that getStatusText
     * returns: green for passed, the theme color for applying, red for not passed. Any other text
     * gets 0, which is fully transparent.
     */
    private void setStatusColor(String text, TextView tv_status) {
        int color = 0;
        if (mContext.getResources().getString(R.string.passed).equals(text)) {
            color = Color.parseColor("#87dd70");
        } else if (mContext.getResources().getString(R.string.applying).equals(text)) {
            color = ThemeUtil.getThemeColor(mContext);
        } else if (mContext.getResources().getString(R.string.notPassed).equals(text)) {
            color = Color.parseColor("#fe8484");
        }
        tv_status.setText(text);
        tv_status.setTextColor(color);
    }

    /**
     * Shared by all instances and all rows; formats only the four-digit year of an
     * epoch-millisecond value.
     */
    static SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy");

    public static String getEntranceTime(long entranceTime) {
        return H.CTX.getString(R.string.entranceScroll) + simpleDateFormat.format(new Date(entranceTime)) + H.CTX.getString(R.string.year);
    }

    /**
     * 300 maps to passed and 100 to applying; every other code, including 0, 1 and 10, maps to not
     * passed.
     */
    public static String getStatusText(Context context, int status) {
        return status == 300 ? context.getResources().getString(R.string.passed) : status == 100 ? context.getResources().getString(R.string.applying) : context.getResources().getString(R.string.notPassed);
    }

    public static class ViewHolder {
        public MOnClick mOnClick;
        public TextView tv_scrollName, tv_entrance, tv_sno, tv_name, tv_status;
        public Button bt_resetSubmit;
        public LinearLayout linear_reset;
        public SimpleDraweeView img_photo;
    }

    class MOnClick implements View.OnClickListener {
        public ApplyAuthbean.AttrsEntity.OrgEntity.InfoesEntity entity;

        @Override
        public void onClick(View v) {
            if (entity != null) {
                entity.setName(entity.getName());
                entity.setOrgName(getOrgName(entity.getOrgid()));

                String json = gson.toJson(entity);
                Intent intent = OrganizationAuthActivity.getJumpIntent(mContext, json, false);
                ((Activity) mContext).startActivityForResult(intent, 1);

            }
        }
    }

    /**
     * A null bean or missing data only triggers a refresh. Otherwise new entries go after the
     * existing ones, and the org map is merged, created if absent, with new records replacing old
     * ones that have the same id.
     */
    public void addData(UserOrganizationListBean bean) {
        if (bean != null && bean.getData() != null) {
            list.addAll(bean.getData().getInfoes());
            HashMap<String, NewUserData.Data.Usr> billboard = bean.getData().getOrgs();
            if (billboard != null) {
                if (usr == null) {
                    usr = new HashMap<>();
                }
                usr.putAll(billboard);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Returns "" when the map, id, record, attrs or basic info is missing; the local variable
     * shadows the field of the same name.
     */
    public String getOrgPhotoUrl(String id) {
        String photoUrl = "";
        if (usr != null && id != null) {
            NewUserData.Data.Usr usr = this.usr.get(id);
            if (usr != null && usr.getAttrs() != null && usr.getAttrs().getBasic() != null) {
                photoUrl = usr.getAttrs().getBasic().getAvatar();
            }
        }
        return photoUrl;
    }

    public String getOrgName(String id) {
        String name = "";
        if (usr != null && id != null) {
            NewUserData.Data.Usr usr = this.usr.get(id);
            if (usr != null && usr.getAttrs() != null && usr.getAttrs().getBasic() != null) {
                name = usr.getAttrs().getBasic().getNickName();
            }
        }
        return name;
    }

    /**
     * Removes the first entry with the same org id and inserts the given result at index 0;
     * without a match, the result is simply added at the top. Its org record is stored only when
     * both it and the adapter's map exist.
     */
    public void addSingle(OrganizationAuthListActivity.E authResult) {
        for (int i = 0; i < list.size(); i++) {
            ApplyAuthbean.AttrsEntity.OrgEntity.InfoesEntity orgbean = list.get(i);
            if (orgbean.getOrgid().equals(authResult.entity.getOrgid())) {
                list.remove(i);
                break;
            }
        }
        list.add(0, authResult.entity);
        if (authResult.usr != null && usr != null) {
            usr.put(authResult.usr.getId(), authResult.usr);
        }
        notifyDataSetChanged();
    }
}
