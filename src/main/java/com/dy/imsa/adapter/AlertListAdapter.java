/*
 * Backs an alert list for a fragment, drawing rows for four fragment types: alert center, alert
 * search, alert message and message search. A response bean is read through ObjectValueUtil paths
 * into three pieces of shared state: the alert list, plus user and course maps keyed by id. Every
 * row binding reads these to resolve names, course titles and avatars. The constructor, refresh
 * and addData replace or extend that state and then redraw. In message rows a button POSTs a claim
 * for the alert, and the HTTP callback updates the row, opens the detail screen or shows who
 * already handled it, then broadcasts a count decrease.
 */
package com.dy.imsa.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dy.imsa.R;
import com.dy.imsa.activity.AlertMessageActivity;
import com.dy.imsa.bean.AlertListBean;
import com.dy.imsa.bean.ParticipationAlertInfo;
import com.dy.imsa.bean.TextKeyWordIndex;
import com.dy.imsa.bean.User;
import com.dy.imsa.ui.activity.AlertDetailActivity;
import com.dy.imsa.ui.fragment.AlertsListFragment;
import com.dy.imsa.util.SSOTextUtil;
import com.dy.imsa.util.UrlConfig;
import com.dy.sdk.utils.CToastUtil;
import com.aldeza.util.GsonUtil;
import com.dy.sdk.utils.ObjectValueUtil;
import com.dy.sdk.utils.ScreenUtil;
import com.dy.sdk.utils.ThemeUtil;
import com.dy.sdk.view.dialog.LoadingDialog;
import com.dy.sso.util.Dysso;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.cny.awf.net.http.CBase;
import org.cny.awf.net.http.H;
import org.cny.awf.net.http.HCallback;
import org.cny.awf.net.http.HResp;
import org.json.JSONObject;

public class AlertListAdapter extends BaseAdapter {
    /**
     * Sentinel _id for a placeholder row at the head of the list; rows with this id draw the
     * header or empty view instead of an alert.
     */
    public static final String HEAD_ID = "%-head_id-%";
    private List<AlertListBean.AlterBean> list;
    private LoadingDialog loadingDialog;
    private Context context;
    private AlertListBean bean;
    /**
     * User map keyed by user id, read by getUserName and getPhotoUrl; addData merges later pages
     * into it and getUser adds users from claim replies.
     */
    private Map<String, User> usr;
    /**
     * Course map keyed by course id, read by getCourseName for titles.
     */
    private Map<String, AlertListBean.CrsBean> crs;
    private Drawable redFlagDrawable;
    private Drawable yeelowFlagDrawable;
    private Drawable grayFlagDrawable;
    private ObjectValueUtil valueUtil;
    /**
     * Created lazily together with date by formatTime, then reused for every row.
     */
    private SimpleDateFormat format;
    private Date date;
    /**
     * Paths handed to ObjectValueUtil to pull the user map, alert list and course map out of a
     * response bean.
     */
    private String usrPath = "data/usr";
    private String listPath = "data/list";
    private String crsPath = "data/crs";
    private AlertsListFragment fragment;
    SimpleDateFormat dialogFormat;
    /**
     * Fragment type passed in at construction; it selects which row layout getView builds and
     * whether a placeholder head row is inserted.
     */
    private String FRAGMENT_TYPE;

    public AlertListBean getBean() {
        return bean;
    }

    public Map<String, AlertListBean.CrsBean> getCrs() {
        return crs;
    }

    /**
     * FRAGMENT_TYPE must be assigned before setAlertMessageEmptyData runs, because that method
     * reads it to decide whether to insert the head row.
     */
    public AlertListAdapter(final AlertsListFragment fragment, AlertListBean bean, String type) {
        this.fragment = fragment;
        context = fragment.getContext();
        valueUtil = ObjectValueUtil.getInstance();
        FRAGMENT_TYPE = type;
        bean = setAlertMessageEmptyData(bean);
        setData(bean);
        this.bean = bean;
    }

    /**
     * Replaces all three shared collections with those found in the given bean, so any data added
     * earlier by addData is dropped.
     */
    private void setData(final AlertListBean bean) {
        Map<String, User> usr = (Map<String, User>) valueUtil.getValueObject(bean, usrPath);
        this.usr = usr;
        List<AlertListBean.AlterBean> list = (List<AlertListBean.AlterBean>) valueUtil.getValueObject(bean, listPath);
        this.list = list;
        Map<String, AlertListBean.CrsBean> crs = (Map<String, AlertListBean.CrsBean>) valueUtil.getValueObject(bean, crsPath);
        this.crs = crs;
    }

    /**
     * A null bean is ignored except in alert message mode, where it is turned into a list holding
     * only the head placeholder so the empty view is shown.
     */
    public void refresh(AlertListBean bean) {
        if (bean == null && !FRAGMENT_TYPE.equals(AlertsListFragment.TYPE_ALERT_MESSAGE)) {
            return;
        }
        bean = setAlertMessageEmptyData(bean);
        setData(bean);
        this.bean = bean;
        notifyDataSetChanged();
    }

    /**
     * Makes sure the bean, its data and its list exist when the list is null or empty. Only in
     * alert message mode does it also insert the HEAD_ID placeholder at index 0. A bean whose list
     * already has entries is returned unchanged.
     */
    private AlertListBean setAlertMessageEmptyData(AlertListBean bean) {
        if (bean == null || bean.getData() == null || bean.getData().getList() == null || bean.getData().getList().isEmpty()) {
            if (bean == null) {
                bean = new AlertListBean();
                bean.setData(new AlertListBean.DataBean());
                bean.getData().setList(new ArrayList<AlertListBean.AlterBean>());
            }
            if (bean.getData() == null) {
                bean.setData(new AlertListBean.DataBean());
            }
            if (bean.getData().getList() == null) {
                bean.getData().setList(new ArrayList<AlertListBean.AlterBean>());
            }
            final AlertListBean.AlterBean alterBean = new AlertListBean.AlterBean();
            if (FRAGMENT_TYPE.equals(AlertsListFragment.TYPE_ALERT_MESSAGE)) {
                alterBean.set_id(HEAD_ID);
                bean.getData().getList().add(0, alterBean);
            }
        }
        return bean;
    }

    /**
     * Appends one more page. A page without a list is ignored entirely, user and course maps are
     * merged so entries from earlier pages stay resolvable, and the stored bean becomes the new
     * page, which is what headItem reads afterwards.
     */
    public void addData(final AlertListBean bean) {
        final Map<String, User> usr = (Map<String, User>) valueUtil.getValueObject(bean, usrPath);
        final List<AlertListBean.AlterBean> list = (List<AlertListBean.AlterBean>) valueUtil.getValueObject(bean, listPath);
        final Map<String, AlertListBean.CrsBean> crs = (Map<String, AlertListBean.CrsBean>) valueUtil.getValueObject(bean, crsPath);
        if (list == null) {
            return;
        }
        this.list.addAll(list);
        if (usr != null) {
            if (this.usr == null) {
                this.usr = new HashMap<>();
            }
            this.usr.putAll(usr);
        }
        if (crs != null) {
            if (this.crs == null) {
                this.crs = new HashMap<>();
            }
            this.crs.putAll(crs);
        }
        this.bean = bean;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(final int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(final int position) {
        // Ids are simply the row positions.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        // Alert center and alert search share one layout; alert message and message search share
        // another. A type matching neither branch returns convertView unchanged.
        if (FRAGMENT_TYPE == AlertsListFragment.TYPE_ALERT_CENTER || FRAGMENT_TYPE.equals(AlertsListFragment.TYPE_ALERT_SEARCH)) {
            convertView = getAlertCenterView(position, convertView);
        } else if (FRAGMENT_TYPE == AlertsListFragment.TYPE_ALERT_MESSAGE || FRAGMENT_TYPE.equals(AlertsListFragment.TYPE_MSG_SEARCH)) {
            convertView = getAlertMessageView(position, convertView);
        }
        return convertView;
    }

    /**
     * Binds a row of the message layout. The head placeholder shows only the no-data view; a real
     * alert points both shared click listeners at its entity before filling the texts.
     */
    private View getAlertMessageView(final int position, View convertView) {
        convertView = recycleAlterCenterView(convertView);
        final ViewHolderMessage vh = (ViewHolderMessage) convertView.getTag();
        final AlertListBean.AlterBean entity = list.get(position);
        if (entity.get_id().equals(HEAD_ID)) {
            vh.viewNotData.setVisibility(View.VISIBLE);
            vh.contentView.setVisibility(View.GONE);
        } else {
            vh.contentView.setVisibility(View.VISIBLE);
            vh.viewNotData.setVisibility(View.GONE);
            vh.onClickItem.entity = entity;
            vh.onClickSubmit.entity = entity;
            final String userName = getUserName(entity.getUid());
            final String courseName = getCourseName(entity.getCid());
            final String photoUrl = getPhotoUrl(entity.getUid());
            vh.tvCourseName.setText(courseName == null ? "" : courseName);
            setKeyWordColor(vh, userName);
            // Alerts whose extent list contains "import" are worded as incomplete personal info;
            // all others as activity too low. Status 10 asks a teacher to act, 20 names the
            // teacher in tid as handling it, and 30 names them as done.
            if (isExtent(entity.getExtent())) {
                if (entity.getStatus() == 10) {
                    vh.tvContent.setText("个人信息未完善，请老师尽快处理");
                } else if (entity.getStatus() == 20) {
                    vh.tvContent.setText("个人信息未完善，" + getUserName(entity.getTid()) + "老师正在处理");
                } else if (entity.getStatus() == 30) {
                    vh.tvContent.setText("个人信息未完善，" + getUserName(entity.getTid()) + "老师已处理");
                }
            } else {
                // In this branch any status other than 10 or 30 gets the "handling" wording, while
                // the branch above sets text only for 10, 20 and 30.
                if (entity.getStatus() == 10) {
                    vh.tvContent.setText("活跃度过低，请老师尽快处理");
                } else if (entity.getStatus() == 30) {
                    vh.tvContent.setText("活跃度过低，" + getUserName(entity.getTid()) + "老师已处理");
                } else {
                    vh.tvContent.setText("活跃度过低，" + getUserName(entity.getTid()) + "老师正在处理");
                }
            }
            //获取照片
            vh.imgPhoto.setUrl(photoUrl);
            vh.tvTime.setText(formatTime(entity.getCreateTime()));
            setSubmitStatus(vh, entity);
        }
        return convertView;
    }

    /**
     * True when any element equals "import"; a null or empty list gives false.
     */
    private boolean isExtent(List<String> extent) {
        if (extent != null) {
            for (int i = 0; i < extent.size(); i++) {
                if (extent.get(i).equals("import")) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Status 10 leaves the claim button enabled with a solid themed background. Status 20, 30 and
     * any other value disable it on a transparent background, and the text colour for those comes
     * from setStatusTextColor.
     */
    private void setSubmitStatus(ViewHolderMessage vh, AlertListBean.AlterBean entity) {
        switch (entity.getStatus()) {
            case 10:
                //处理中
                vh.btSubmit.setTextColor(Color.WHITE);
                vh.btSubmit.setText(context.getString(R.string.Processing));
                vh.btSubmit.setBackgroundDrawable(ThemeUtil.getButtonSolidSelectDrawable(context));
                vh.btSubmit.setEnabled(true);
                break;
            case 20:
                //正在处理
                vh.btSubmit.setText(context.getString(R.string.ProcessingDing));
                vh.btSubmit.setBackgroundColor(Color.TRANSPARENT);
                vh.btSubmit.setEnabled(false);
                setStatusTextColor(vh, entity.getTid());
                break;
            case 30:
                // Status 30 and the default case draw the same processed label.
                vh.btSubmit.setTextColor(context.getResources().getColor(R.color.color_font_black_grey));
                vh.btSubmit.setText(context.getString(R.string.Processed));
                vh.btSubmit.setBackgroundColor(Color.TRANSPARENT);
                vh.btSubmit.setEnabled(false);
                setStatusTextColor(vh, entity.getTid());
                break;
            default:
                vh.btSubmit.setTextColor(context.getResources().getColor(R.color.color_font_black_grey));
                vh.btSubmit.setText(context.getString(R.string.Processed));
                vh.btSubmit.setBackgroundColor(Color.TRANSPARENT);
                vh.btSubmit.setEnabled(false);
                setStatusTextColor(vh, entity.getTid());
                break;
        }
    }

    /**
     * Blue text when the handling teacher is the signed-in user, grey otherwise, so a user can
     * spot alerts they took themselves.
     */
    private void setStatusTextColor(ViewHolderMessage vh, String tid) {
        if (tid.equals(Dysso.getUid())) {
            vh.btSubmit.setTextColor(context.getResources().getColor(R.color.color_blue_topBar));
        } else {
            vh.btSubmit.setTextColor(context.getResources().getColor(R.color.color_font_black_grey));
        }
    }

    /**
     * Reuses one Date instance per adapter. For example, 0 ms formats as the epoch start in the
     * device time zone in yyyy-MM-dd HH:mm:ss.
     */
    private String formatTime(final long time) {
        if (format == null) {
            format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            date = new Date();
        }
        date.setTime(time);
        return format.format(date);
    }

    /**
     * Inflates the message layout only when there is no view to recycle. It fills both the base
     * and message holder fields and attaches the listeners once. Later bindings only swap the
     * entity inside those listeners, so a click always acts on the row currently bound.
     */
    private View recycleAlterCenterView(View convertView) {
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_alter_message, null);
            final ViewHolderMessage vh = new ViewHolderMessage();
            findViewHolderId(convertView, vh);
            findMessageViewHolder(convertView, vh);
            vh.onClickSubmit = new OnClickSubmit();
            vh.btSubmit.setOnClickListener(vh.onClickSubmit);
            vh.onClickItem = new OnClickItem();
            convertView.setOnClickListener(vh.onClickItem);
            convertView.setTag(vh);
        }
        return convertView;
    }

    /**
     * Binds a row of the alert center layout. The head placeholder shows the error view only when
     * it is the sole entry; otherwise both layouts are hidden, and headItem fills the header
     * fields either way.
     */
    @NonNull
    private View getAlertCenterView(final int position, View convertView) {
        convertView = recycleView(convertView);
        final ViewHolder vh = (ViewHolder) convertView.getTag();
        final AlertListBean.AlterBean entity = (AlertListBean.AlterBean) getItem(position);
        vh.onClickItem.entity = entity;
        if (entity.get_id().equals(HEAD_ID)) {
            // A size of 1 means the list holds nothing but the placeholder, which is the empty
            // case.
            if (list.size() == 1) {
                convertView.setVisibility(View.VISIBLE);
                vh.errorLayout.setVisibility(View.VISIBLE);
                vh.contentLayout.setVisibility(View.GONE);
            } else {
                vh.errorLayout.setVisibility(View.GONE);
                vh.contentLayout.setVisibility(View.GONE);
            }
            headItem(vh);
        } else {
            convertView.setVisibility(View.VISIBLE);
            vh.contentLayout.setVisibility(View.VISIBLE);
            messageItem(vh, entity);
        }
        return convertView;
    }

    /**
     * Fills the header from the bean's data/unhand section: the warning's user and course name the
     * latest unhandled alert, and num drives the unread badge.
     */
    private void headItem(final ViewHolder vh) {
        String cid = (String) valueUtil.getValueObject(bean, "data/unhand/warning/cid");
        String uid = (String) valueUtil.getValueObject(bean, "data/unhand/warning/uid");
        String userName = getUserName(uid);
        String courseName = getCourseName(cid);
        String content = userName + "《" + courseName + "》" + context.getString(R.string.ActiveTooLow);
        vh.tvStatus.setVisibility(View.GONE);
        vh.imgStatus.setVisibility(View.GONE);
        vh.imgError.setVisibility(View.GONE);
        // getCourseName returns an empty string when the course is unknown, which switches the
        // header to the no-alerts text.
        if (courseName == null || courseName.equals("")) {
            vh.tvContent.setText(context.getString(R.string.NoAlertsToAnyMessage));
        } else {
            vh.tvContent.setText(content);
        }
        vh.tvContent.setTextColor(context.getResources().getColor(R.color.color_font_black_grey));
        vh.tvName.setText(context.getString(R.string.alertMessage));
        vh.imgPhoto.setImageResource(R.drawable.alert_processing_message);
        Object obj = valueUtil.getValueObject(bean, "data/unhand/num");
        // The value is cast to int, so it must be stored as an Integer. For example, num 3 shows a
        // badge reading "3", while 0 or a missing value hides it.
        int num = obj == null ? 0 : (int) obj;
        if (num <= 0) {
            vh.tvUnread.setVisibility(View.GONE);
        } else {
            vh.tvUnread.setVisibility(View.VISIBLE);
            vh.tvUnread.setText(num + "");
        }
    }

    /**
     * Binds one alert in the center layout. Alerts flagged as over 24 hours show red warning text
     * and an error icon in place of the level flag; otherwise the text names the course and the
     * level picks a flag image.
     */
    private void messageItem(final ViewHolder vh, final AlertListBean.AlterBean entity) {
        vh.tvUnread.setVisibility(View.GONE);
        final String userName = getUserName(entity.getUid());
        final String photoUrl = getPhotoUrl(entity.getUid());
        final boolean isOver24 = getOver24(entity);
        setKeyWordColor(vh, userName);
        if (isOver24) {
            vh.tvStatus.setVisibility(View.GONE);
            vh.imgStatus.setVisibility(View.GONE);
            vh.tvContent.setTextColor(Color.RED);
            vh.imgError.setVisibility(View.VISIBLE);
            vh.tvContent.setText(context.getString(R.string.over24));
        } else {
            final String courseName = getCourseName(entity.getCid());
            final Drawable drawable = getStatusDrawable(entity.getLevel());
            vh.imgError.setVisibility(View.GONE);
            vh.tvContent.setTextColor(context.getResources().getColor(R.color.color_font_black_grey));
            vh.tvContent.setText(context.getString(R.string.im_in) +  "《" + courseName + "》" + context.getString(R.string.ActiveTooLow));
            // Levels outside 10, 20 and 30 have no flag, so the status text view is shown instead.
            if (drawable == null) {
                vh.tvStatus.setVisibility(View.VISIBLE);
                vh.imgStatus.setVisibility(View.GONE);
            } else {
                vh.tvStatus.setVisibility(View.GONE);
                vh.imgStatus.setVisibility(View.VISIBLE);
                vh.imgStatus.setImageDrawable(drawable);
            }
        }
        //获取照片
        vh.imgPhoto.setUrl("not");
        vh.imgPhoto.setUrl(photoUrl);
    }

    /**
     * Takes the base holder so both row layouts can use it. With no search key the name is plain;
     * otherwise each range returned by SSOTextUtil for the key is coloured red inside the name.
     */
    private void setKeyWordColor(final ViewHolder vh, final String userName) {
        final String key = fragment.getSearchKek();
        if (key == null || key.equals("")) {
            vh.tvName.setText(userName);
            return;
        }
        final List<TextKeyWordIndex> l = SSOTextUtil.getKeyWordIndex(key, userName);
        final SpannableStringBuilder style = new SpannableStringBuilder(userName);
        for (final TextKeyWordIndex index : l) {
            style.setSpan(new ForegroundColorSpan(Color.RED), index.getStart(), index.getEnd(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        //设置Spannable
        vh.tvName.setText(style);
    }

    /**
     * Handles the reply to a claim POST for one alert entity. The loading dialog opened by
     * OnClickSubmit is dismissed on every outcome.
     */
    class HCall extends HCallback.HCacheCallback {
        AlertListBean.AlterBean entity;

        public HCall(final AlertListBean.AlterBean entity) {
            this.entity = entity;
        }

        @Override
        public void onError(final CBase base, final String ex, final Throwable throwable) throws Exception {
            loadDataError(context.getString(R.string.loadAlertError));
            hideLoading();
        }

        @Override
        public void onSuccess(final CBase base, final HResp resp, final String data) throws Exception {
            if (data == null || data.equals("")) {
                loadDataError(context.getString(R.string.loadAlertError));
                return;
            }
            try {
                final JSONObject obj = new JSONObject(data);
                final int code = obj.getInt("code");
                // Code 0 means the claim succeeded. The entity is marked in progress and assigned
                // to the current user before startAlertDetail runs, so the detail screen opens in
                // its editable mode; the list is then redrawn and the count decrease broadcast.
                if (code == 0) {
                    entity.setStatus(20);
                    entity.setTid(Dysso.getUid());
                    startAlertDetail(entity);
                    notifyDataSetChanged();
                    sendReductionAlertNumBro();
                } else if (code == 202) {
                    final ParticipationAlertInfo infoBean = GsonUtil.getInstance().fromJson(data, ParticipationAlertInfo.class);
                    showInfoDialog(infoBean, entity);
                    sendReductionAlertNumBro();
                } else {
                    loadDataError(context.getString(R.string.loadAlertError));
                }
            } catch (Exception e) {
                e.printStackTrace();
                loadDataError(context.getString(R.string.loadAlertError));
            } finally {
                hideLoading();
            }
        }

        /**
         * Sends a local broadcast with action "alertBro" and alertType "-", which receivers can
         * use to lower an alert count.
         */
        private void sendReductionAlertNumBro() {
            final Intent intent = new Intent("alertBro");
            intent.putExtra("alertType", "-");
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        }

        /**
         * Builds the message "user 《course》 … on date … already handled by teacher". The teacher
         * is taken from the reply's user map, and getUser also stores that teacher in the
         * adapter's map so getUserName can resolve the id.
         */
        private void showInfoDialog(final ParticipationAlertInfo infoBean, AlertListBean.AlterBean entity) {
            final android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(context, R.style.EmptyDialog);
            final View alert = View.inflate(context, R.layout.dialog_alert_info, null);
            builder.setView(alert);
            final TextView tv = (TextView) alert.findViewById(R.id.tv_content);
            final Button bt = (Button) alert.findViewById(R.id.bt_ok);
            final User u = getUser(infoBean);
            final String uid;
            uid = u != null ? u.getId() : "";
            final Object objectTime = valueUtil.getValueObject(infoBean, "data/warning/obtainTime");
            // The obtain time is cast to long, and a missing value becomes 0, which the date
            // formatter prints as the epoch start date.
            long l = objectTime == null ? 0 : (long) objectTime;
            final String courseName = getCourseName(entity.getCid());
            String content = getUserName(entity.getUid()) + "《" + courseName + "》" + context.getString(R.string.CoursesActiveTooLowAlertInformationIn) + getDialogFormatTime(l) + "已经被" + getUserName(uid) + "老师处理";
            tv.setText(content);
            final android.support.v7.app.AlertDialog dialog = builder.create();
            bt.setOnClickListener(new OnClickOk(dialog));
            // Dismissing the dialog, by button or otherwise, copies the server's status into the
            // row.
            dialog.setOnDismissListener(new CloseDialog(infoBean, entity));
            dialog.show();
        }

        /**
         * Returns only the first user in the reply's user map and adds it to the adapter's user
         * map; an empty or missing map gives null, and the dialog then uses an empty id.
         */
        private User getUser(final ParticipationAlertInfo infoBean) {
            if (infoBean == null) {
                return null;
            }
            if (infoBean == null || infoBean.getData() == null || infoBean.getData().getUsr() == null) {
                return null;
            }
            final Map<String, User> usrs = infoBean.getData().getUsr();
            final Set<String> keySet = usrs.keySet();
            final Iterator<String> interator = keySet.iterator();
            if (interator.hasNext()) {
                final String key = interator.next();
                final User u = usrs.get(key);
                usr.put(u.getId(), u);
                return u;
            }
            return null;
        }

        /**
         * Shows a short toast and closes the loading dialog, so callers need not close it
         * themselves.
         */
        private void loadDataError(final String msg) {
            CToastUtil.toastShort(context, msg);
            hideLoading();
        }

        class OnClickOk implements View.OnClickListener {
            android.support.v7.app.AlertDialog dialog;

            OnClickOk(android.support.v7.app.AlertDialog dialog2) {
                dialog = dialog2;
            }

            @Override
            public void onClick(final View v) {
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        }

        /**
         * On dismiss, reads data/warning/status from the reply. When present, it is cast to int,
         * written into the entity and the list redrawn, so the row's button shows the server's
         * state.
         */
        class CloseDialog implements DialogInterface.OnDismissListener {
            private AlertListBean.AlterBean entity;
            private ParticipationAlertInfo infoBean;

            CloseDialog(final ParticipationAlertInfo infoBean, final AlertListBean.AlterBean entity) {
                this.infoBean = infoBean;
                this.entity = entity;
            }

            @Override
            public void onDismiss(final DialogInterface dialog) {
                final Object value = valueUtil.getValueObject(infoBean, "data/warning/status");
                if (value != null) {
                    int status = (int) value;
                    entity.setStatus(status);
                    notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Formats only the date part (yyyy-MM-dd) and creates a new Date on every call, unlike
     * formatTime.
     */
    private String getDialogFormatTime(long time) {
        if (dialogFormat == null) {
            dialogFormat = new SimpleDateFormat("yyyy-MM-dd");
        }
        return dialogFormat.format(new Date(time));
    }

    /**
     * Creates the loading dialog once per adapter and reuses it for later claims.
     */
    private void showLoading() {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(context, context.getString(R.string.loadAlertInfo));
        }
        loadingDialog.show();
    }

    private void hideLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Requires the context to be an Activity because of the cast. The detail screen gets editable
     * rights only when the current user is the handling teacher and the status is not 30;
     * "ignore24" is passed for alerts flagged over 24 hours, and null otherwise.
     */
    private void startAlertDetail(final AlertListBean.AlterBean entity) {
        final boolean isOver24 = getOver24(entity);
        final boolean isDealed = isDealed(entity);
        String courseName = getCourseName(entity.getCid());
        Intent intent = AlertDetailActivity.getAlertDetailIntent((Activity) context, entity.get_id(),
                entity.getLevel(), (entity.getTid().equals(Dysso.getUid()) && !isDealed), courseName, (isOver24 ? "ignore24" : null));
        context.startActivity(intent);
    }

    private boolean isDealed(AlertListBean.AlterBean entity) {
        return entity.getStatus() == 30;
    }

    /**
     * Alert center counterpart of recycleAlterCenterView: it uses the list layout, has no submit
     * button, and attaches only the item click listener.
     */
    private View recycleView(View convertView) {
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_alerts_list, null);
            ViewHolder vh = new ViewHolder();
            findViewHolderId(convertView, vh);
            vh.onClickItem = new OnClickItem();
            convertView.setOnClickListener(vh.onClickItem);
            convertView.setTag(vh);
        }
        return convertView;
    }

    /**
     * Fetches the views that only the message layout has. It sizes the no-data view to fill the
     * screen below 220dp of other content and the status bar: for example, a 1920px screen, 660px
     * for 220dp and a 72px status bar give 1188px. The cast requires its parent to be a
     * LinearLayout.
     */
    private void findMessageViewHolder(View convertView, ViewHolderMessage vh) {
        vh.btSubmit = (Button) convertView.findViewById(R.id.bt_submit);
        vh.tvTime = (TextView) convertView.findViewById(R.id.tv_time);
        vh.tvCourseName = (TextView) convertView.findViewById(R.id.tv_course_name);
        vh.viewNotData = convertView.findViewById(R.id.viewNotData);
        vh.contentView = convertView.findViewById(R.id.contentView);
        final LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) vh.viewNotData.getLayoutParams();
        params.width = ScreenUtil.getScreenWidth(context);
        params.height = ScreenUtil.getScreenHeight(context) - ScreenUtil.dip2px(context, 220) - ScreenUtil.getStatusHeight(context);
        vh.viewNotData.requestLayout();
    }

    /**
     * Fills the fields both layouts share and rounds the photo corners by 5dp. The error layout is
     * sized to screen height minus 210dp only when the inflated layout contains one.
     */
    private void findViewHolderId(View convertView, ViewHolder vh) {
        vh.imgError = (ImageView) convertView.findViewById(R.id.img_error);
        vh.imgPhoto = (org.cny.awf.view.ImageView) convertView.findViewById(R.id.img_photo);
        vh.imgStatus = (ImageView) convertView.findViewById(R.id.img_status);
        vh.tvContent = (TextView) convertView.findViewById(R.id.tv_content);
        vh.tvName = (TextView) convertView.findViewById(R.id.tv_name);
        vh.tvStatus = (TextView) convertView.findViewById(R.id.tv_status);
        vh.tvUnread = (TextView) convertView.findViewById(R.id.tv_unread);
        vh.imgPhoto.setRoundCorner(ScreenUtil.dip2px(context, 5));
        vh.contentLayout = convertView.findViewById(R.id.contentLayout);
        vh.errorLayout = convertView.findViewById(R.id.errorLayout);
        if (vh.errorLayout != null) {
            vh.errorLayout.getLayoutParams().height = ScreenUtil.getScreenHeight(context) - ScreenUtil.dip2px(context, 210);
            vh.errorLayout.requestLayout();
        }
    }

    /**
     * Never returns null; an unknown course, a missing map or a null id all give an empty string.
     */
    public String getCourseName(final String cid) {
        String title = "";
        if (crs != null && cid != null) {
            final AlertListBean.CrsBean c = crs.get(cid);
            title = c == null ? "" : (c.getTitle() == null ? "" : c.getTitle());
        }
        return title;
    }

    /**
     * Never returns null; an unknown user, a missing map or a null id all give an empty string.
     */
    public String getUserName(String userId) {
        String title = "";
        if (usr != null && userId != null) {
            final User u = usr.get(userId);
            title = u == null ? "" : (u.getName() == null ? "" : u.getName());
        }
        return title;
    }

    /**
     * Reads attrs/basic/avatar from the user. It returns "not" when the user map or id is missing,
     * and an empty string when the avatar value is absent.
     */
    private String getPhotoUrl(String userId) {
        String url;
        if (usr != null && userId != null) {
            final User u = usr.get(userId);
            final String photoUrl = "attrs/basic/avatar";
            final Object value = valueUtil.getValueObject(u, photoUrl);
            url = (String) value;
            url = url == null ? "" : url;
        } else {
            url = "not";
        }
        return url;
    }

    /**
     * Maps level 10, 20 and 30 to red, yellow and gray flags, loading each drawable on first use
     * and caching it for later rows; any other level gives null.
     */
    private Drawable getStatusDrawable(final int status) {
        if (status != 10 && status != 20 && status != 30) {
            return null;
        }
        Drawable drawable = null;
        if (status == 10) {
            if (redFlagDrawable == null) {
                redFlagDrawable = context.getResources().getDrawable(R.drawable.red_flag);
            }
            drawable = redFlagDrawable;
        } else if (status == 20) {
            if (yeelowFlagDrawable == null) {
                yeelowFlagDrawable = context.getResources().getDrawable(R.drawable.yellow_flag);
            }
            drawable = yeelowFlagDrawable;
        } else if (status == 30) {
            if (grayFlagDrawable == null) {
                grayFlagDrawable = context.getResources().getDrawable(R.drawable.gray_flag);
            }
            drawable = grayFlagDrawable;
        }
        return drawable;
    }

    /**
     * Reads attrs/im/over24 as an int; any positive value counts as over 24 hours, and a missing
     * value counts as not.
     */
    private boolean getOver24(final AlertListBean.AlterBean bean) {
        final String path = "attrs/im/over24";
        final Object value = valueUtil.getValueObject(bean, path);
        int num = value == null ? 0 : (int) value;
        return num > 0;
    }

    /**
     * Holds the views shared by both row layouts plus the item click listener, whose entity is
     * updated on each binding.
     */
    public class ViewHolder {
        public org.cny.awf.view.ImageView imgPhoto;
        public ImageView imgStatus;
        public ImageView imgError;
        public TextView tvContent;
        public TextView tvName;
        public TextView tvStatus;
        public TextView tvUnread;
        public OnClickItem onClickItem;
        public View contentLayout;
        public View errorLayout;
    }

    /**
     * Adds the message layout's views and its submit listener; being a subclass lets
     * findViewHolderId and setKeyWordColor serve both layouts.
     */
    public class ViewHolderMessage extends ViewHolder {
        public TextView tvTime;
        public Button btSubmit;
        public TextView tvCourseName;
        public OnClickSubmit onClickSubmit;
        public View viewNotData;
        public View contentView;
    }

    /**
     * Claims the bound alert. It posts its id with the current token and shows the loading dialog,
     * and HCall takes over from there; a click before any entity is bound does nothing.
     */
    class OnClickSubmit implements View.OnClickListener {
        AlertListBean.AlterBean entity;

        @Override
        public void onClick(final View v) {
            if (entity == null) {
                return;
            }
            final String url = UrlConfig.getAlertInfo(Dysso.getToken());
            showLoading();
            final JsonData data = new JsonData(entity.get_id());
            final String dataJson = GsonUtil.getInstance().toJson(data);
            try {
                showLoading();
                H.doPostData(url, dataJson, new HCall(entity));
            } catch (UnsupportedEncodingException e) {
                CToastUtil.toastShort(context, context.getString(R.string.loadAlertError));
                hideLoading();
                e.printStackTrace();
            }
        }

        /**
         * Request body serialized by Gson into fields obtain, always 1 unless changed, and wid,
         * the alert id.
         */
        class JsonData {
            private int obtain = 1;
            private String wid;

            JsonData(final String wid) {
                setWid(wid);
            }

            public int getObtain() {
                return obtain;
            }

            public void setObtain(final int obtain) {
                this.obtain = obtain;
            }

            public String getWid() {
                return wid;
            }

            public void setWid(final String wid) {
                this.wid = wid;
            }
        }
    }

    /**
     * The head row opens the alert message screen with the fragment's course and group ids and the
     * course map from its first bean. Any other row opens the detail screen directly without
     * claiming it.
     */
    class OnClickItem implements View.OnClickListener {
        AlertListBean.AlterBean entity;

        @Override
        public void onClick(final View v) {
            if (entity == null) {
                return;
            }
            if (entity.get_id().equals(HEAD_ID)) {
                Object obj = ObjectValueUtil.getInstance().getValueObject(fragment.getFirstBean(), "data/crs");
                fragment.startActivity(AlertMessageActivity.getJumpIntent(context, fragment.getCid(), fragment.getGid(), obj == null ? null : (Map) obj));
            } else {
                startAlertDetail(entity);
            }
        }
    }
}
