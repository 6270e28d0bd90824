/*
 * Shows a full-screen dialog where the user types a reply to a post, then posts it to the dms
 * create endpoint. DiscussAction.reply builds it, calls setData with the parent id, token and
 * listener, and then calls show. show focuses the input and raises the keyboard after a short
 * delay. The send button or the keyboard's send action runs sendReply, which rejects blank text,
 * starts the request and closes the dialog at once. ObsReply later delivers the result to the
 * SendReplyListener, and tapping rootView closes the dialog without sending.
 */
package com.dy.sdk.utils.discuss.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.aldeza.obs.data.HttpDataGet;
import com.aldeza.obs.retrofit.itf.ObserverAdapter;
import com.dy.sdk.R;
import com.dy.sdk.api.CommonAPIService;
import com.dy.sdk.utils.CConfigUtil;
import com.dy.sdk.utils.CToastUtil;
import com.dy.sdk.utils.discuss.bean.ReplyDiscussBean;
import com.dy.sdk.utils.discuss.bean.ReplyReposeBean;

public class DiscussReplyDialog extends Dialog implements TextView.OnEditorActionListener, View.OnClickListener {

    private EditText edInput;
    private Button btSend;
    private View rootView;

    /**
     * Parent post id and token from setData; sendReply uses them as they are, so setData must run
     * before anything is sent.
     */
    private String mPid;
    private String mToken;

    private SendReplyListener mListener;

    public DiscussReplyDialog(@NonNull Context context) {
        this(context, 0);
    }

    public DiscussReplyDialog(@NonNull Context context, int themeResId) {
        super(context, R.style.BottomDialog);
        initView();
        initListener();
    }

    private void initView() {
        setContentView(R.layout.common_discuss_reply_dialog);
        edInput = findViewById(R.id.edInput);
        btSend = findViewById(R.id.btSend);
        rootView = findViewById(R.id.rootView);
    }

    private void initListener() {
        edInput.setOnEditorActionListener(this);
        btSend.setOnClickListener(this);
        rootView.setOnClickListener(this);
    }

    /**
     * Must be called before the user can send; the listener may be null, in which case results are
     * dropped.
     */
    public void setData(String pid, String token, SendReplyListener listener) {
        this.mPid = pid;
        this.mToken = token;
        this.mListener = listener;
    }

    /**
     * 发送回复
     */
    private void sendReply() {
        String content = edInput.getText().toString();
        // Only the blank check uses trimmed text; the untrimmed content is what gets sent and
        // echoed to the listener. On blank input the dialog stays open.
        if (TextUtils.isEmpty(content.trim())) {
            CToastUtil.toastShort(getContext(), "内容不能为空");
            return;
        }
        ReplyDiscussBean body = new ReplyDiscussBean(content, "10", "20", mPid);
        // Here the rcp host goes in as a host query parameter on the URL, with the token as a
        // separate argument.
        HttpDataGet<ReplyReposeBean> data = CommonAPIService.getApi().sendReply(CConfigUtil.getAddress("dms") + "usr/api/createDiscuss" + "?host=" + CConfigUtil.getRcpHost(), mToken, body);
        // content is captured now because the input is cleared on success and the listener still
        // needs the sent text.
        data.register(new ObsReply(mListener, mPid, content));
        data.execute();

        // The keyboard is hidden and the dialog dismissed right after execute, without waiting for
        // the response, so any failure reaches the user only through the listener.
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(edInput.getWindowToken(), 0);
        dismiss();
    }

    public EditText getEdInput() {
        return edInput;
    }

    @Override
    public void show() {
        getWindow().setWindowAnimations(R.style.CommonAlpha0to1);
        WindowManager.LayoutParams par = getWindow().getAttributes();
        par.height = WindowManager.LayoutParams.MATCH_PARENT;
        par.width = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(par);
        super.show();
        // Focus and keyboard are requested 80 ms later on the current thread's looper, after
        // super.show has put the dialog up. SHOW_FORCED asks for the keyboard even though no touch
        // opened it.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                edInput.setFocusable(true);
                edInput.setFocusableInTouchMode(true);
                edInput.requestFocus();
                InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(edInput, InputMethodManager.SHOW_FORCED);
            }
        }, 80);
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Only IME_ACTION_SEND is consumed; returning false for any other action leaves it to the
        // default editor handling.
        boolean handled = false;
        if (actionId == EditorInfo.IME_ACTION_SEND) {
            sendReply();
            handled = true;
        }
        return handled;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btSend) {
            sendReply();
        } else if (id == R.id.rootView) {
            edInput.setFocusable(false);
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(edInput.getWindowToken(), 0);
            DiscussReplyDialog.this.dismiss();
        }
    }

    /**
     * An inner class, not a static one, so onNext can reach edInput and clear it even though the
     * dialog was already dismissed.
     */
    class ObsReply extends ObserverAdapter<ReplyReposeBean> {

        private SendReplyListener listener;

        private String pid;

        private String content;

        public ObsReply(SendReplyListener listener, String pid, String content) {
            this.listener = listener;
            this.pid = pid;
            this.content = content;
        }

        @Override
        public void onNext(ReplyReposeBean response) {
            super.onNext(response);
            edInput.setText("");
            // The input is cleared either way. A response without data is reported as a reply
            // error with a fixed message; otherwise the listener gets the new reply's id and
            // server time.
            ReplyReposeBean.DataBean data = response.getData();
            if (listener != null) {
                if (data != null) {
                    listener.replySuccess(pid, content, data.get_id(), data.getServerTime());
                } else {
                    listener.replyError(pid, "回复失败");
                }
            }
        }

        @Override
        public void onError(int code, String msg) {
            super.onError(code, msg);
            if (listener != null)
                listener.replyError(pid, msg == null ? "回复失败" : msg);
        }
    }

    /**
     * replySuccess carries the new reply's _id and server time from the response; replyError
     * always carries a non-null message.
     */
    public interface SendReplyListener {
        void replySuccess(String pid, String content, String _id, long timestamp);

        void replyError(String pid, String message);
    }
}
