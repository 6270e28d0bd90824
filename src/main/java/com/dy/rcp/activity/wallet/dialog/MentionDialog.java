/*
 * Lets the user withdraw an amount from the wallet after entering a password, and broadcasts a
 * mark when it succeeds. Callers open it with show(float), which records the amount unless a
 * request is already running. Submit checks the password and amount, then sends a request whose
 * observer switches the inline progress state, dismisses on completion, and handles errors with a
 * toast or a retry dialog. The request object is built once and reused, so later submits only
 * supply fresh parameters. The keyboard is raised on show and lowered on dismiss.
 */
package com.dy.rcp.activity.wallet.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.aldeza.handle.action.HandleMsg;
import com.aldeza.obs.data.HttpDataGet;
import com.aldeza.obs.retrofit.itf.ObserverAdapter;
import com.dy.rcp.activity.wallet.bean.MentionBean;
import com.dy.rcp.api.RcpApiService;
import com.dy.rcp.cofig.Config;
import com.dy.rcp.util.Tools;
import com.dy.rcpsdk.R;
import com.dy.sdk.listener.OnDialogButtonClickListener;
import com.dy.sdk.utils.ThemeUtil;
import com.dy.sdk.view.dialog.CommonDialog;
import com.dy.sso.util.Dysso;
import com.dy.sso.util.SToastUtil;

import java.util.HashMap;
import java.util.Map;

public class MentionDialog extends Dialog implements View.OnClickListener, DialogInterface.OnShowListener, DialogInterface.OnDismissListener {

    private Button mBtSubmit;
    private EditText mEdPwd;
    private TextView mTvAmount;
    /**
     * Amount to withdraw. It starts at 0, which fails the minimum-amount check until show(float)
     * sets it.
     */
    private float mMenty = 0;
    private ImageView mImgClose;
    private ProgressBar mProgress;

    /**
     * Built on the first valid submit with its observer registered once; later submits re-execute
     * it with a new parameter map.
     */
    private HttpDataGet<MentionBean> mHttpData;
    private CommonDialog failDialog;

    /**
     * Passed to HandleMsg after a successful withdrawal, so code waiting on this string can react.
     */
    public static final String MARK_MENTION_SUCCESS = "mention_success";

    public MentionDialog(@NonNull Context context) {
        super(context, R.style.RcoDialogStyle);
        initView();
        teacherStyle();
        initListener();
        init();
    }

    private void teacherStyle(){
        // Under the teacher theme the submit button gets a blue background instead of the layout's
        // default.
        if(ThemeUtil.isTeach(getContext())){
            mBtSubmit.setBackgroundResource(R.drawable.rcp_select_round_blue_3dp);
        }
    }

    private void init() {
        // Only the close icon or a finished request closes the dialog; a tap outside does not.
        setCanceledOnTouchOutside(false);
    }


    private void initListener() {
        mImgClose.setOnClickListener(this);
        mBtSubmit.setOnClickListener(this);
        setOnShowListener(this);
        setOnDismissListener(this);
    }

    private void initView() {
        View contentView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_mention_layout,null,false);
        setContentView(contentView);

        mBtSubmit = (Button) contentView.findViewById(R.id.btSubmit);
        mEdPwd = (EditText) contentView.findViewById(R.id.edPwd);
        mTvAmount = (TextView) contentView.findViewById(R.id.tvAmount);
        mImgClose = (ImageView) contentView.findViewById(R.id.imgClose);
        mProgress = (ProgressBar) contentView.findViewById(R.id.progress);
    }

    /**
     * While a request runs, the submit button is hidden and the password field is locked, which
     * also blocks a second submit. isProgress reads this state back from the bar's visibility.
     */
    private void showProgress(){
        mProgress.setVisibility(View.VISIBLE);
        mBtSubmit.setVisibility(View.GONE);
        mEdPwd.setEnabled(false);
    }

    private void hideProgress(){
        mProgress.setVisibility(View.GONE);
        mBtSubmit.setVisibility(View.VISIBLE);
        mEdPwd.setEnabled(true);
    }

    private boolean isProgress(){
        return mProgress.getVisibility() == View.VISIBLE;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if(id == R.id.imgClose){
            dismiss();
        }else if(id == R.id.btSubmit){
            clickSubmit();
        }
    }

    private void clickSubmit(){
        String pwd = mEdPwd.getText().toString();
        boolean isLegal = judgeLegal(pwd);
        if(isLegal){
            // The first submit creates the request with its arguments. Any later one reuses that
            // object and passes the current values in a map.
            if(mHttpData == null){
                mHttpData = RcpApiService.getApi().mention(Config.getMentionUrl(),Dysso.getToken(),""+mMenty,pwd);
                mHttpData.register(new HObs());
                mHttpData.execute();
            }else{
                Map<String,String> map = new HashMap<>();
                map.put("token",Dysso.getToken());
                // The amount is sent as text, e.g. 50.5f becomes "50.5".
                map.put("money",""+mMenty);
                map.put("pwd",pwd);
                mHttpData.execute(map);
            }
        }
    }

    /**
     * Rules are checked in order and only the first failure is toasted. For example, "12345" fails
     * on length whatever the amount, and "123456" with 0.5 fails on the amount.
     */
    private boolean judgeLegal(final String pwd){
        boolean legal = false;
        if(TextUtils.isEmpty(pwd)){
            SToastUtil.toastShort(getContext().getString(R.string.pwdNotNull));
        }else if(pwd.length() < 6){
            SToastUtil.toastShort(getContext().getString(R.string.pwdMinLength6));
        }else if(mMenty < 1){
            SToastUtil.toastShort(getContext().getString(R.string.thePresentAmountCannotBeLessThan1));
        }else{
            legal = true;
        }

        return legal;
    }


    @Override
    public void onShow(DialogInterface dialog) {
        // The keyboard is raised only when no request is running, since showProgress hides the
        // submit button.
        if(mBtSubmit.getVisibility() == View.VISIBLE){
            Tools.showSoftInputDelay(mEdPwd,100);
        }
    }

    public void show(float menty) {
        // While a request is in flight the amount and its label keep their old values, but the
        // dialog is still shown.
        if(!isProgress()){
            mMenty = menty;
            mTvAmount.setText(""+menty);
        }
        show();
    }

    class HObs extends ObserverAdapter<MentionBean>{
        @Override
        public void onBegin() {
            showProgress();
        }

        @Override
        public void onComplete() {
            // Dismisses first, then restores the form, so the dialog is editable the next time it
            // opens.
            dismiss();
            hideProgress();
        }

        @Override
        public void onError(int code, String msg) {
            // Code 10 opens the retry dialog with the server message. Any other positive code
            // toasts the message, and zero or negative codes toast a fixed text.
            if(code > 0){
                if(code == 10){
                    showFailDialog(msg);
                }else{
                    SToastUtil.toastShort(""+msg);
                }
            }else{
                SToastUtil.toastShort("load data error code:-1");
            }
        }

        @Override
        public void onNext(MentionBean mentionBean) {
            dismiss();
            SToastUtil.toastShort(getContext().getString(R.string.mentionSuccess));
            // Lets other code know a withdrawal succeeded.
            HandleMsg.handleMark(MARK_MENTION_SUCCESS);
            hideProgress();
        }
    }

    private void showFailDialog(String content){
        // The fail dialog is built once and later failures only replace its text. Retry reopens
        // this dialog with the same amount and an emptied password field.
        if(failDialog == null){
            CommonDialog.TwoButtonBuilder builder = new CommonDialog.TwoButtonBuilder(getContext());
            builder.setContentText(content);
            builder.setRightButtonText("重试");
            builder.setRightClickListener(new OnDialogButtonClickListener() {
                @Override
                public void onDialogButtonClick(View view) {
                    show(mMenty);
                }
            });
            failDialog = builder.build();
        }else{
            failDialog.setContentText(content);
        }

        failDialog.show();
    }

    @Override
    public void show() {
        super.show();
        // Clears the password on every show, including the one triggered by retry, after the
        // dialog is displayed.
        mEdPwd.setText("");
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Hides the keyboard however the dialog closes, whether by the close icon or after a
        // request.
        Tools.showOrHideSoftInput(false,mEdPwd);
    }
}
