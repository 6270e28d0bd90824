/*
 * Shows a user's organization application records in a multi-type list with a single item holder.
 * Avatars and organization names are not in the records; they come from a map keyed by org id that
 * call fills when it receives a UserOrganizationListBean. Rows bound before that data arrives show
 * empty names and no photo. Clicking a row or its reset button serializes the record, with its
 * organization name added, to JSON and opens OrganizationAuthActivity for a result.
 */
package com.dy.sso.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aldeza.util.GsonUtil;
import com.aldeza.view.helper.adapter.multiple.BaseMultipleTypeAdapter;
import com.aldeza.view.helper.adapter.multiple.holder.ItemHolder;
import com.aldeza.view.helper.holder.CommonHolder;
import com.dy.sdk.utils.ThemeUtil;
import com.dy.sso.activity.OrganizationAuthActivity;
import com.dy.sso.bean.ApplyAuthbean;
import com.dy.sso.bean.NewUserData;
import com.dy.sso.bean.UserOrganizationListBean;
import com.dy.ssosdk.R;
import com.facebook.drawee.view.SimpleDraweeView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import org.cny.awf.net.http.H;

public class OrganizationUsrAuthAdapter extends BaseMultipleTypeAdapter{
    /**
     * Maps org id to organization user data; putAll makes later lists add to it and overwrite
     * entries with the same ids.
     */
    private HashMap<String,NewUserData.Data.Usr> usr = new HashMap<>();
    /**
     * Formats only the year, used for the entrance line.
     */
    private SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy");
    public OrganizationUsrAuthAdapter(Context context) {
        super(context);
    }


    /**
     * One holder at index 0; its isSelectItem accepts every item, so all rows use it.
     */
    public ItemHolder[] getItemHolder() {
        return new ItemHolder[]{new OrgItemHolder(0)};
    }

    /**
     * Returns "" for a null or unknown org id or missing basic attributes, so the image view gets
     * an empty URI rather than null.
     */
    public String getOrgPhotoUrl(String orgid) {

        String bt_phone = "";
        if(usr==null||orgid==null)
            return bt_phone;
        NewUserData.Data.Usr usr = this.usr.get(orgid);
        if(usr!=null && usr.getAttrs()!=null && usr.getAttrs().getBasic()!=null){
            bt_phone = usr.getAttrs().getBasic().getAvatar();
        }
        return bt_phone;
    }

    /**
     * Same lookup as getOrgPhotoUrl but yields the nickname, or "" when it cannot be found.
     */
    public String getOrgName(String orgid) {
        String org_name = "";
        if(usr==null||orgid==null)
            return org_name;
        NewUserData.Data.Usr usr = this.usr.get(orgid);
        if(usr!=null && usr.getAttrs()!=null && usr.getAttrs().getBasic()!=null){
            org_name = usr.getAttrs().getBasic().getNickName();
        }
        return org_name;
    }

    /**
     * For example, status 200 yields the not passed text, as does any code other than 300 or 100.
     */
    public static String getStatusText(Context context, int status) {

        // 300: passed, 100: applying, anything else: not passed
        String statusText = status == 300?
                context.getResources().getString(R.string.passed) :
                (status==100?
                        context.getResources().getString(R.string.applying):
                        context.getResources().getString(R.string.notPassed));
        return statusText;
    }

    /**
     * Because it is fed by getStatusText, the text always matches one of the three strings; the
     * applying state takes the theme color.
     */
    private void setStatusColor( String s, TextView tv_status) {
        int color = 0;
        if(getContext().getResources().getString(R.string.passed).equals(s)){
            color  = Color.parseColor("#87dd70");
        }else if(getContext().getResources().getString(R.string.applying).equals(s)){
            color = ThemeUtil.getThemeColor(getContext());
        }else if(getContext().getResources().getString(R.string.notPassed).equals(s)){
            color = Color.parseColor("#fe8484");
        }
        tv_status.setText(s);
        tv_status.setTextColor(color);
    }

    /**
     * join_time is taken as epoch milliseconds; the prefix and suffix come from the global H.CTX
     * context, not the adapter's.
     */
    public String getEntranceTime(long join_time) {
        return H.CTX.getString(R.string.entranceScroll)+simpleDateFormat.format(new Date(join_time))+ H.CTX.getString(R.string.year);
    }

    /**
     * The superclass handles the call first; only a first argument of UserOrganizationListBean
     * with non-null orgs updates the map, and anything else is ignored.
     */
    public void call(Object... objs) {
        super.call(objs);
        if(objs==null||objs.length==0)
            return;
        if(objs[0] instanceof UserOrganizationListBean){
            UserOrganizationListBean obj = (UserOrganizationListBean) objs[0];

            if(obj==null||obj.getData()==null ||obj.getData().getOrgs()==null)
                return ;
            usr.putAll(obj.getData().getOrgs());
        }
    }

    /**
     * Binds one application record per row, looking up the organization's name and photo from the
     * enclosing adapter's map.
     */
    class OrgItemHolder extends ItemHolder<OrganizationUsrAuthAdapter, ApplyAuthbean.AttrsEntity.OrgEntity.InfoesEntity> {
        SimpleDraweeView img_photo;
        TextView tv_scrollName;
        TextView tv_entrance;
        TextView tv_sno;
        TextView tv_name;
        TextView tv_status;
        Button bt_resetSubmit;
        LinearLayout linear_reset;
        /**
         * One listener per holder; its entity is replaced on each bind so a recycled row opens the
         * record it currently shows.
         */
        private MOnClick mOnClick;

        public OrgItemHolder(int index) {
            super(index);
        }


        @Override
        public void initViewHolder(CommonHolder viewHolder) {
            super.initViewHolder(viewHolder);
            tv_scrollName = (TextView) viewHolder.findViewById(R.id.tv_scrollName);
            tv_entrance = (TextView) viewHolder.findViewById(R.id.tv_entrance);
            tv_sno = (TextView) viewHolder.findViewById(R.id.tv_sno);
            tv_name = (TextView) viewHolder.findViewById(R.id.tv_name);
            tv_status = (TextView) viewHolder.findViewById(R.id.tv_status);
            bt_resetSubmit = (Button) viewHolder.findViewById(R.id.bt_resetSubmit);
            linear_reset = (LinearLayout) viewHolder.findViewById(R.id.linear_reset);
            img_photo = (SimpleDraweeView)viewHolder.findViewById(R.id.img_photo);

            // The button and the whole row share one listener, so both open the same screen.
            mOnClick = new MOnClick();
            bt_resetSubmit.setOnClickListener(mOnClick);
            viewHolder.getItemView().setOnClickListener(mOnClick);
        }


        @Override
        public void setItemView(OrganizationUsrAuthAdapter adapter, final ApplyAuthbean.AttrsEntity.OrgEntity.InfoesEntity entity, CommonHolder viewHolder,  int index) {
            // Set before anything else so clicks always refer to this row's record.
            mOnClick.entity = entity;
            img_photo.setImageURI(getOrgPhotoUrl(entity.getOrgid()));
            setStatusColor(getStatusText(getContext(),entity.getStatus()), tv_status);
            if(entity.getStatus()==10 ||
                    entity.getStatus()==1){
                linear_reset.setVisibility(View.GONE);
            }else{
                linear_reset.setVisibility(View.GONE);
            }
            tv_scrollName.setText(getOrgName(entity.getOrgid()));
            tv_entrance.setText(getEntranceTime(entity.getJoin_time()));
            // Prefixes the job number with the localized organization id label.
            tv_sno.setText(getContext().getString(R.string.sso_organization_id)+entity.getJob_no());
            tv_name.setText("姓名："+entity.getName());
        }

        @Override
        public boolean isSelectItem(OrganizationUsrAuthAdapter organizationAuthListBean, int position, Object o) {
            return true;
        }

        class MOnClick implements View.OnClickListener{

            public ApplyAuthbean.AttrsEntity.OrgEntity.InfoesEntity entity;
            @Override
            public void onClick(View v) {
                // The entity is null until the first bind, and a click before then does nothing.
                if(entity!=null){
                    entity.setName(entity.getName());
                    // The org name is copied from the map into the record so the opened activity
                    // receives it in the JSON.
                    entity.setOrgName(getOrgName(entity.getOrgid()));
                    String str = GsonUtil.toJson(entity);
                    // Started with request code 1; the cast needs the adapter's context to be an
                    // Activity.
                    Intent intent = OrganizationAuthActivity.getJumpIntent(getContext(),str,false);
                    ((Activity)getContext()).startActivityForResult(intent,1);
                }
            }
        }

        @Override
        public int getItemLayoutId() {
            return R.layout.organize_list_item;
        }


    }
}
