/*
 * Backs a list of organizations taken from an OrganizationListBean, one row per organization
 * entry. Each row shows the nickname, an application status label and a highlight with an icon
 * when the row matches the selected name and id. The status comes from getStatus, which searches
 * the current user's organization application records. updateSelectBean changes the selection and
 * addData appends entries, and each triggers notifyDataSetChanged so getView redraws every row
 * with the new state.
 */
package com.dy.sso.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dy.sdk.activity.ReportActivity;
import com.dy.sdk.utils.ThemeUtil;
import com.dy.sso.bean.ApplyAuthbean;
import com.dy.sso.bean.OrganizationListBean;
import com.dy.ssosdk.R;

import java.util.List;

public class OrganizationListAdapter extends BaseAdapter{
    private Context mContext;
    /**
     * Starts as the bean's orgs list; addData appends to this same list object.
     */
    private List<OrganizationListBean.DataEntity.UsersEntity> mList = null;
    private String selectName;
    private String selectId;
    private int lastSelect = -1;
    /**
     * User info whose organization application records getStatus searches to label each row.
     */
    private OrganizationListBean.UInfo uInfo;

    /**
     * bean.getData() is dereferenced directly, so the bean and its data must be present; a null
     * select name or id becomes "" so the equals checks in getView never run on null.
     */
    public OrganizationListAdapter(OrganizationListBean bean, Context context, String selectName, String selectID) {
        mContext = context;
        mList = bean.getData().getOrgs();
        uInfo = bean.getData().getUinfo();
        this.selectName = selectName==null?"":selectName;
        this.selectId = selectID==null?"":selectID;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int i) {
        return mList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The row position serves as the id, so ids shift when entries are added.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        ReportActivity.ReportAdapter.ViewHolder vh;
        // Inflate and wire the holder only for a new view; recycled views get their holder back
        // from the tag, so the background drawable is built once per view.
        if (view==null){
            view = View.inflate(mContext, R.layout.item_repost_layout,null);
            vh = new ReportActivity.ReportAdapter.ViewHolder();
            vh.tv_status = (TextView) view.findViewById(R.id.tv_status);
            vh.line = view.findViewById(R.id.line);
            vh.tv = (TextView) view.findViewById(R.id.tv_1);
            vh.img = (ImageView) view.findViewById(R.id.img);
            vh.rootView = (LinearLayout)view.findViewById(R.id.rootView);
            StateListDrawable stateDrawable = new StateListDrawable();
            // Unpressed rows draw white and pressed rows draw the line color, giving touch
            // feedback.
            stateDrawable.addState(new int[]{-android.R.attr.state_pressed}, new ColorDrawable(
                    Color.WHITE));
            stateDrawable.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(
                    mContext.getResources().getColor(R.color.line_color)));
            vh.rootView.setBackgroundDrawable(stateDrawable);
            view.setTag(vh);
        }else {
            vh = (ReportActivity.ReportAdapter.ViewHolder) view.getTag();
        }

        final OrganizationListBean.DataEntity.UsersEntity entity = mList.get(i);
        // A status of 0 means the user has no application record for this organization id.
        int status = getStatus(entity.getId());

        // 0: no application for this organization, 200: hidden status
        if(status!=0 && status!=200){
            vh.tv_status.setVisibility(View.VISIBLE);
            String statusText = OrganizationAuthListAdapter.getStatusText(mContext, status);
            vh.tv_status.setText(statusText);

        }else{
            vh.tv_status.setVisibility(View.GONE);
        }

        vh.tv.setText(entity.getAttrs().getBasic().getNickName());
        // Both name and id must match, so of two rows with the same nickname only the one with the
        // selected id is highlighted; both branches reset color and icon because recycled views
        // keep the previous row's state.
        if(selectName.equals(entity.getAttrs().getBasic().getNickName()) &&
                selectId.equals(entity.getId())){
            vh.tv.setTextColor(mContext.getResources().getColor(R.color.color_theme));
            vh.img.setVisibility(View.VISIBLE);
        }else{
            vh.tv.setTextColor(mContext.getResources().getColor(R.color.color_font_black_grey));
            vh.img.setVisibility(View.GONE);
        }

        return view;
    }

    /**
     * Nothing changes while the list is null; otherwise the new selection takes effect on the
     * redraw that notifyDataSetChanged triggers.
     */
    public void updateSelectBean(OrganizationListBean.DataEntity.UsersEntity bean) {
        if(mList!=null){
            this.selectId = bean.getId();
            this.selectName = bean.getAttrs().getBasic().getNickName();
            this.notifyDataSetChanged();
        }
    }

    /**
     * Returns 0 when any link of the user info chain is null or no record has this org id;
     * otherwise it returns the status of the first matching record.
     */
    public int getStatus(String id){
        if(uInfo== null || uInfo.getAttrs() == null
                ||uInfo.getAttrs().getOrg()==null || uInfo.getAttrs().getOrg().getInfoes()==null){
            return 0;
        }
        List<ApplyAuthbean.AttrsEntity.OrgEntity.InfoesEntity> infos = uInfo.getAttrs().getOrg().getInfoes();
        for (int i = 0; i <infos.size() ; i++) {
            ApplyAuthbean.AttrsEntity.OrgEntity.InfoesEntity entity = infos.get(i);
            if(entity.getOrgid().equals(id)){
                return entity.getStatus();
            }
        }
        return 0;
    }

    /**
     * Colors are matched against the localized status strings; text matching none of them leaves
     * color 0, which is fully transparent.
     */
    private void setStatusColor( String s, TextView tv_status) {
        int color = 0;
        if(mContext.getResources().getString(R.string.passed).equals(s)){
            color  = Color.parseColor("#87dd70");
        }else if(mContext.getResources().getString(R.string.applying).equals(s)){
            color = ThemeUtil.getGreenThemeColor(mContext);
        }else if(mContext.getResources().getString(R.string.notPassed).equals(s)){
            color = Color.parseColor("#fe8484");
        }
        tv_status.setTextColor(color);
    }




    /**
     * A null bean or null data is ignored; the bean's users list, not its orgs, is appended before
     * the refresh.
     */
    public void addData(OrganizationListBean bean) {
        if(bean==null||bean.getData()==null)
            return;
        mList.addAll(bean.getData().getUsers());
        this.notifyDataSetChanged();
    }


    /**
     * The position is offset by one, so position 1 returns the first entry.
     */
    public OrganizationListBean.DataEntity.UsersEntity getEntity(int position) {
        return mList.get(position-1);
    }
}
