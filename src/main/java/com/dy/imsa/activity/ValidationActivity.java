/*
 * Shows one friend request with the requester's profile and lets the user accept or reject it.
 * onCreate checks the FriendMsg extra, fills the profile from the cached User, sets the message
 * and status from the request, then starts a profile fetch whose result overwrites those views.
 * Accept sends its request at once, while reject first asks for a reason in a dialog. Both replies
 * go to HCall, which updates the status text, records the outcome in friendMsg and returns it
 * through setResult.
 */
package com.dy.imsa.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dy.imsa.BaseActivity;
import com.dy.imsa.R;
import com.dy.imsa.bean.FriendMsg;
import com.dy.imsa.bean.ResultObject;
import com.dy.imsa.bean.User;
import com.dy.imsa.bean.relationship.GetFriendshipSrv;
import com.dy.imsa.db.ImDbI;
import com.dy.imsa.ui.activity.LookUserInfoActivity;
import com.dy.imsa.util.NetworkUtil;
import com.dy.imsa.util.UrlConfig;
import com.dy.sdk.activity.ReportActivity;
import com.dy.sdk.utils.CToastUtil;
import com.aldeza.util.GsonUtil;
import com.dy.sdk.utils.ThemeUtil;
import com.dy.sdk.view.dialog.LoadingDialog;
import com.dy.sso.bean.Extra;
import com.dy.sso.bean.NewUserData;
import com.dy.sso.util.Dysso;
import com.dy.sso.util.SToastUtil;

import org.cny.awf.net.http.CBase;
import org.cny.awf.net.http.H;
import org.cny.awf.net.http.HCallback;
import org.cny.awf.net.http.HResp;

/**
 * @描述： 陌生人验证，同意或拒绝好友申请
 * 1.如果是自己的申请，则无按钮，只显示状态
 * 2.如果是别人的申请，且没有处理，则有按钮
 * 3.如果是别人的申请，已经处理完毕，则按钮隐藏，显示结果，同时列表里状态需要刷新
 */
public class ValidationActivity extends BaseActivity implements View.OnClickListener {

    private TextView tvName;
    private TextView tvMsg;
    private TextView tv_validation_status;//只显示被申请人的申请结果
    private View view_arrow;
    private Button btRefuse;
    private Button btFavor;
    private ImageView imgBack;
    private org.cny.awf.view.ImageView imgPhoto;
    /**
     * Requester's profile, looked up in friendMsg's usr map by its uid; its id goes into the
     * accept, reject and report requests.
     */
    private User usr;
    private FriendMsg friendMsg;
    private View viewTitle;
    private View layoutBt;
    private View layoutPerson;
    private View msgLayout;
    private TextView tv_sign;
    private TextView tv_sex;
    private TextView tv_location;
    /**
     * Created on first use by showLoadingDialog and reused afterwards.
     */
    private LoadingDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_layout_validation);
        friendMsg = (FriendMsg) getIntent().getSerializableExtra("friendMsg");
        // Any missing link from the extra down to the user closes the screen, so the else branch
        // can rely on friendMsg, its uid and usr.
        if (friendMsg == null || friendMsg.getUsr() == null || friendMsg.getUid() == null || friendMsg.getUsr().get(friendMsg.getUid()) == null) {
            finish();
            SToastUtil.toastShort(getString(R.string.WrongData));
        } else {
            usr = friendMsg.getUsr().get(friendMsg.getUid());
            // Views are bound before listeners and text are set, and loadUserInfo runs last so its
            // asynchronous result replaces the cached profile shown by remoteData.
            initView();
            initListener();
            remoteData();
            loadUserInfo();
        }

    }

    private void initView() {
        msgLayout = findViewById(R.id.msgLayout);
        layoutPerson = findViewById(R.id.layout_person);
        tvName = (TextView) findViewById(R.id.tv_name);
        tvMsg = (TextView) findViewById(R.id.tv_msg);
        imgPhoto = (org.cny.awf.view.ImageView) findViewById(R.id.img_photo);
        btRefuse = (Button) findViewById(R.id.bt_refuse);
        btFavor = (Button) findViewById(R.id.bt_favor);
        layoutBt = findViewById(R.id.layout_bt);
        viewTitle = findViewById(R.id.rela_top_not);
        tv_validation_status = (TextView) findViewById(R.id.tv_validation_status);
        view_arrow = findViewById(R.id.iv_validation_top_arrow);
        tv_sign = (TextView) findViewById(R.id.tv_validation_look_sign);
        tv_sex = (TextView) findViewById(R.id.tv_validation_look_sex);
        tv_location = (TextView) findViewById(R.id.tv_validation_look_location);
        imgBack = (ImageView) findViewById(R.id.img_back);
        btFavor.setBackgroundDrawable(ThemeUtil.getButtonSolidSelectDrawable(this));
    }

    private void initListener() {
        btRefuse.setOnClickListener(this);
        btFavor.setOnClickListener(this);
        imgBack.setOnClickListener(this);
        findViewById(R.id.lin_personal_user_report).setOnClickListener(this);
        layoutPerson.setOnClickListener(this);
    }

    private void remoteData() {
        if (usr != null) {
            tvName.setText(usr.getName());
            imgPhoto.setUrl(usr.getAvatar());
            // Fallback text is used when the description is empty; gender 1 shows male and any
            // other value shows female.
            tv_sign.setText(TextUtils.isEmpty(usr.getAttrs().getBasic().getDesc()) ? "这位同学很懒，什么也没留下" : usr.getAttrs().getBasic().getDesc());
            tv_sex.setText(usr.getAttrs().getBasic().getGender() == 1 ? "男" : "女");
            Extra extra = usr.getAttrs().getExtra();
            if (extra != null) {
                String province = extra.getProvince();
                String city = extra.getCity();
                // Location shows only when province is non-empty and not the "confidential" value;
                // for example province "A" with city "" shows "A", and with city "B" shows "A B".
                // province and city are read without null checks.
                if (province.length() > 0 && !province.equals("保密")) {
                    if (city.length() < 1) {
                        tv_location.setText(province);
                    } else {
                        tv_location.setText(province + " " + city);
                    }
                }
            }
        }
        String str = "";
        // For a rejected request the refusal message is shown instead of the original request
        // text.
        if (friendMsg.getStatus().equals("REJECT")) {
            str = friendMsg.getMsg_refuse();
        } else {
            str = friendMsg.getMsg();
        }
        //第一次初始化
        view_arrow.setVisibility(View.VISIBLE);
        msgLayout.setVisibility(View.VISIBLE);
        tvMsg.setText(TextUtils.isEmpty(str) ? "未填写验证的附加信息" : str);
        String status = friendMsg.getStatus();
        //ADD：对方发来的申请，按自己的处理结果显示
        if (status.equals("ADD")) {
            // handleStatus stays null until HCall records a result, so an unhandled request keeps
            // the button row as laid out while the profile row is disabled and its arrow hidden.
            if (friendMsg.getHandleStatus() != null && friendMsg.getHandleStatus().equals("COMFIRM")) {
                showConfirmStatus("已同意该申请");
            } else if (friendMsg.getHandleStatus() != null && friendMsg.getHandleStatus().equals("REJECT")) {
                showRejectStatus("已拒绝该申请");
            } else {
                layoutPerson.setEnabled(false);
                view_arrow.setVisibility(View.GONE);
            }
        } else if (status.equals("COMFIRM")) {
            showConfirmStatus("对方已同意该申请");
        } else if (status.equals("REJECT")) {
            showRejectStatus("对方已拒绝该申请");
        } else {
            layoutPerson.setEnabled(false);
            view_arrow.setVisibility(View.GONE);
        }
    }

    /**
     * Hides the accept and reject buttons and shows the given result text in their place.
     */
    private void showRejectStatus(String text) {
        layoutBt.setVisibility(View.GONE);
        tv_validation_status.setVisibility(View.VISIBLE);
        tv_validation_status.setText(text);
    }

    private void showConfirmStatus(String text) {
        layoutBt.setVisibility(View.GONE);
        tv_validation_status.setVisibility(View.VISIBLE);
        tv_validation_status.setText(text);
    }

    /**
     * The spinner shown here is closed in both callbacks; only the success path touches the
     * profile views.
     */
    private void loadUserInfo() {
        showLoading("加载中，请稍后");
        GetFriendshipSrv getFriendshipSrv = new GetFriendshipSrv(new GetFriendshipSrv.FriendshipCallback() {
            @Override
            public void getSuccess(@Nullable String relationship, @Nullable NewUserData.Data.Usr usr, boolean isCache) {
                dismissLoadDialog();
                updateUserInfoDataView(usr);

            }

            @Override
            public void getError(Throwable throwable) {
                dismissLoadDialog();
                setEmptyView(R.id.empty_view_content, "没有找到相关内容");
                CToastUtil.toastShort(getApplicationContext(), "获取用户资料失败");

            }
        });

        getFriendshipSrv.getFriendship(friendMsg.getUid(), Dysso.getToken());
    }

    /**
     * Same mapping as remoteData but from the server model, with the avatar taken from
     * attrs.basic; nothing changes when usr or its attrs are null.
     */
    private void updateUserInfoDataView(NewUserData.Data.Usr usr) {
        if (usr != null) {
            if (usr.getAttrs() != null) {
                tvName.setText(usr.getName());
                imgPhoto.setUrl(usr.getAttrs().getBasic().getAvatar());
                tv_sign.setText(TextUtils.isEmpty(usr.getAttrs().getBasic().getDesc()) ? "这位同学很懒，什么也没留下" : usr.getAttrs().getBasic().getDesc());
                tv_sex.setText(usr.getAttrs().getBasic().getGender() == 1 ? "男" : "女");
                Extra extra = usr.getAttrs().getExtra();
                if (extra != null) {
                    String province = extra.getProvince();
                    String city = extra.getCity();
                    if (province.length() > 0 && !province.equals("保密")) {
                        if (city.length() < 1) {
                            tv_location.setText(province);
                        } else {
                            tv_location.setText(province + " " + city);
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.bt_favor) {
            // clickH takes isRefuse, so accept passes false and reject passes true.
            clickH(false);
        } else if (id == R.id.bt_refuse) {
            clickH(true);
        } else if (id == R.id.img_back) {
            finish();
        } else if (id == R.id.lin_personal_user_report) {
            // An empty id is sent for the report when usr is null.
            startActivity(ReportActivity.getJumpIntent(Dysso.getToken(), usr == null ? "" : usr.getId(), this, "user"));
        } else if (id == R.id.layout_person) {
            // The row may be disabled by remoteData until the request is handled, so this only
            // fires once it is enabled.
            startActivity(LookUserInfoActivity.getLookIntent(this, usr.getId(), true, true));
        }
    }

    private void clickH(boolean isRefuse) {
        // Offline taps only show a toast; accept shows the spinner before its request, while
        // reject waits until its dialog is confirmed.
        if (NetworkUtil.isNetworkConnected(this)) {
            if (isRefuse) {
                clickRefuse();
            } else {
                showLoadingDialog();
                clickFavor();
            }
        } else {
            SToastUtil.toastShort(getString(R.string.no_internet_1));
        }
    }

    private void clickRefuse() {
        // The dialog's views exist only after show(), so the findViewById calls on the dialog must
        // come after it.
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.resumeDialog);
        builder.setView(R.layout.dialog_validation_layout);
        final AlertDialog dialog = builder.create();
        dialog.show();
        TextView btCancel = (TextView) dialog.findViewById(R.id.dialog_custom_button_negative);
        TextView btOk = (TextView) dialog.findViewById(R.id.dialog_custom_button_positive);
        final EditText edContent = (EditText) dialog.findViewById(R.id.edContent);
        btCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        btOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                showLoadingDialog();
                // The typed reason may be empty and is put into the refuse URL as is.
                String msg = edContent.getText().toString();
                String url = UrlConfig.getRefuseAddFirendUrl(Dysso.getToken(), usr != null ? usr.getId() : "", msg);
                // HCall(false) marks this as a reject, so the fallback branch in onSuccess records
                // REJECT.
                H.doGet(url, new HCall(false));
            }
        });

    }

    private void clickFavor() {
        // Accept also sends the request's con_id, which the reject URL does not take.
        String url = UrlConfig.getPassAddFirendUrl(Dysso.getToken(), usr != null ? usr.getId() : "", friendMsg.getCon_id());
        H.doGet(url, new HCall(true));
    }

    private void showLoadingDialog() {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this, getString(R.string.loadData));
        }
        loadingDialog.show();
    }

    private void hideLoadingDialog() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Handles the reply to accept or reject; favor tells which one was sent and is used only when
     * the reply carries no status.
     */
    class HCall extends HCallback.HCacheCallback {

        boolean favor;

        HCall(boolean isFavor) {
            favor = isFavor;
        }

        @Override
        public void onSuccess(CBase base, HResp resp, String body) throws Exception {
            // A null or empty body counts as failure and only closes the spinner after a toast.
            if (body != null && !body.equals("")) {
                try {
                    boolean isAdd = false;
                    ResultObject obj = GsonUtil.fromJson(body, ResultObject.class);
                    // Only code 0 counts as success; any other code, or JSON that fails to parse
                    // and is caught below, shows the same failure toast.
                    if (obj != null && obj.getCode() == 0) {
                        if (obj.getCode() == 0) {
                            // A status from the server wins over favor; for example, an accept
                            // answered with REJECT shows the rejected text and sets handleStatus
                            // to REJECT. A status other than REJECT or COMFIRM changes neither
                            // text nor handleStatus.
                            if (obj.getData() != null && obj.getData().getStatus() != null
                                    && !obj.getData().getStatus().isEmpty()) {
                                if (obj.getData().getStatus().equals("REJECT")) {
                                    tv_validation_status.setText("已拒绝该申请");
                                    friendMsg.setHandleStatus("REJECT");
                                } else if (obj.getData().getStatus().equals("COMFIRM")) {
                                    isAdd = true;
                                    tv_validation_status.setText("已同意该申请");
                                    friendMsg.setHandleStatus("COMFIRM");
                                    layoutPerson.setEnabled(true);
                                }
                            } else {
                                if (favor) {
                                    isAdd = true;
                                    tv_validation_status.setText("已同意该申请");
                                    friendMsg.setHandleStatus("COMFIRM");
                                    layoutPerson.setEnabled(true);
                                } else {
                                    tv_validation_status.setText("已拒绝该申请");
                                    friendMsg.setHandleStatus("REJECT");
                                }
                            }
                            //如果同意该申请要处理好友
                            if (isAdd) {
                                // The requester is stored as a friend through ImDbI only when the
                                // request was accepted.
                                ImDbI.dealFriendResult(getApplicationContext(), usr);
                            }
                            // The updated friendMsg goes back to the caller so its list can show
                            // the new state; the result is set while this screen stays open.
                            Intent intent = new Intent();
                            intent.putExtra("friendMsg", friendMsg);
                            setResult(RESULT_OK, intent);
                            // After any successful reply the buttons go away and the profile row
                            // becomes tappable with its arrow shown.
                            tv_validation_status.setVisibility(View.VISIBLE);
                            view_arrow.setVisibility(View.VISIBLE);
                            layoutPerson.setEnabled(true);
                            layoutBt.setVisibility(View.GONE);
                        }
                    } else {
                        SToastUtil.toastShort(getString(R.string.requestFailed));
                    }

                } catch (Exception e) {
                    SToastUtil.toastShort(getString(R.string.requestFailed));
                    e.printStackTrace();
                } finally {
                    // Runs on every path through the try, so the spinner closes after both success
                    // and the caught failure.
                    hideLoadingDialog();
                }
            } else {
                SToastUtil.toastShort(getString(R.string.requestFailed));
                hideLoadingDialog();
            }
        }

        @Override
        public void onError(CBase base, String message, Throwable throwable) throws Exception {
            // friendMsg and the buttons are left unchanged, so the user can try again.
            SToastUtil.toastShort(getString(R.string.requestFailed));
            hideLoadingDialog();
        }
    }
}
