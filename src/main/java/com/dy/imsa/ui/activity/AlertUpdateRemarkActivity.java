/*
 * Lets the user type a remark about a user in a course and saves it to the server.
 * AlertDetailActivity starts this screen for a result through getRemarkIntent, and analyzeIntent
 * reads the course and user ids back. The title's save action runs saveRemark, which posts an
 * UpdateRemarkInfo as JSON. RemarkCallBack reports the outcome and closes the screen only on
 * success; the caller reloads its page data whenever this screen returns.
 */
package com.dy.imsa.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dy.imsa.BaseActivity;
import com.dy.imsa.R;
import com.dy.imsa.util.AppUserData;
import com.dy.imsa.util.UrlConfig;
import com.dy.sdk.utils.CToastUtil;
import com.google.gson.Gson;

import org.cny.awf.net.http.CBase;
import org.cny.awf.net.http.H;
import org.cny.awf.net.http.HCallback;
import org.cny.awf.net.http.HResp;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *
 * <p>
 *     描述： 预警备注
 *
 * </p>
 */
public class AlertUpdateRemarkActivity extends BaseActivity implements View.OnClickListener {

    private static Logger L = LoggerFactory.getLogger(AlertDetailActivity.class);
    private EditText et_remark;
    private String courseId,reqUserId;

    /**
     * Parameter order is course id, then user id; the extra keys must match analyzeIntent.
     */
    public static Intent getRemarkIntent(Activity activity,String courseId,String userId){
        Intent intent = new Intent(activity,AlertUpdateRemarkActivity.class);
        intent.putExtra("CourseId",courseId);
        intent.putExtra("ReqUserId",userId);
        return intent;
    }

    private void analyzeIntent () {
        courseId = getIntent().getStringExtra("CourseId");
        reqUserId = getIntent().getStringExtra("ReqUserId");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alert_update_remark);
        analyzeIntent();
        initTitleBarView();
        initViewDatas();
    }

    private void initTitleBarView(){
        TextView tv_title = (TextView) findViewById(R.id.tv_title);
        TextView tv_right = (TextView) findViewById(R.id.tv_right);
        tv_title.setText("备注");
        tv_right.setText("保存");
        tv_right.setVisibility(View.VISIBLE);
        findViewById(R.id.btn_back).setOnClickListener(this);
        tv_right.setOnClickListener(this);
    }

    private void initViewDatas(){
        et_remark = (EditText) findViewById(R.id.et_alert_remark);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_back) {
            finish();
        } else if (id == R.id.tv_right) {
            saveRemark();
        }
    }

    /**
     * 往服务器提交，更新备注的消息;
     */
    protected void saveRemark(){
        // The text is trimmed, so input made only of spaces counts as empty and is refused with a
        // toast.
        String newRemark = et_remark.getText().toString().trim();
        if(newRemark.equals("")){
            CToastUtil.toastShort(H.CTX,"请先填写备注");
        }else{
            try{
                // The dialog is built on each save rather than in onCreate, so loadingDialog is
                // non-null before isShowing is checked.
                initLoading("备注更新中，请稍后...");
                if(!loadingDialog.isShowing()){
                    loadingDialog.show();
                }
                String url = UrlConfig.getAlertMarkUrl(AppUserData.getToken());
                UpdateRemarkInfo info = new UpdateRemarkInfo();
                info.cid = courseId;
                info.sid = reqUserId;
                // type is always the fixed value "warning" for remarks saved from this screen.
                info.type = "warning";
                info.content = newRemark;
                Gson gson = new Gson();
                String data = gson.toJson(info);
                H.doPostData(url,data,new RemarkCallBack());
            }catch (Exception e){
                e.printStackTrace();
                dismissLoadDialog();
            }
        }
    }

    /**
     * 更新备注的内容
     */
    class UpdateRemarkInfo {
        String cid;
        String sid;
        String type;
        String content;
    }

    class RemarkCallBack extends HCallback.HCacheCallback {

        @Override
        public void onError(CBase cBase, String s, Throwable throwable) throws Exception {
            dismissLoadDialog();
            CToastUtil.toastShort(H.CTX,getResString(R.string.toast_update_remark_fail));
            L.error(throwable.toString());
        }

        @Override
        public void onSuccess(CBase cBase, HResp hResp, String s) throws Exception {
            dismissLoadDialog();
            if (null == s || "".equals(s)) {
                CToastUtil.toastShort(H.CTX,getResString(R.string.toast_update_remark_fail));
                return;
            }
            JSONObject jsonObject = new JSONObject(s);
            // optInt gives 0 when "code" is missing, so such a reply counts as saved.
            int code = jsonObject.optInt("code");
            if (code == 0) {
                CToastUtil.toastShort(H.CTX,getResString(R.string.toast_update_remark_ok));
                // Finishing returns to the caller, whose onActivityResult reloads the page data.
                finish();
            }else{
                CToastUtil.toastShort(H.CTX,getResString(R.string.toast_update_remark_fail));
            }
        }
    }
}
