/*
 * Builds its form in code: a five-star rating, a text field and a submit button. onClick checks
 * the score, then that the text is not empty, then its length, and only then calls submit. submit
 * merges the score and text into the caller's JSON and posts it to a URL built with the session
 * token. A reply with code 0 sets RESULT_OK and finishes; other replies show the server's message,
 * and network errors show a toast.
 */
package com.dy.sso.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.dy.sdk.utils.CToastUtil;
import com.dy.sso.config.Config;
import com.dy.sso.util.Dysso;
import com.dy.sso.util.Tools;

import org.cny.awf.net.http.CBase;
import org.cny.awf.net.http.H;
import org.cny.awf.net.http.HCallback;
import org.cny.awf.net.http.HResp;
import org.json.JSONObject;

/**
 * 面试评价: a score of 1 to 5 and a comment on an interview. param is the JSON the job page gave
 * (which interview and company); it is sent back with the score and the comment, and RESULT_OK
 * tells the page to reload.
 */
public class InterviewAppraiseActivity extends BaseActivity implements View.OnClickListener {

    private static final String KEY_PARAM = "param";
    /**
     * The limit is counted in characters after trimming and is checked only on submit; typing is
     * not limited.
     */
    public static final int MAX_CONTENT = 200;

    /**
     * The caller's JSON string, which may be null or empty.
     */
    private String param;
    private RatingBar ratingBar;
    private EditText etContent;

    public static Intent getStartIntent(Context context, String param) {
        Intent intent = new Intent(context, InterviewAppraiseActivity.class);
        intent.putExtra(KEY_PARAM, param);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("面试评价");
        param = getIntent().getStringExtra(KEY_PARAM);
        // 16 dp in pixels, used as the padding on all four sides.
        int padding = Tools.dip2px(this, 16);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(padding, padding, padding, padding);
        TextView label = new TextView(this);
        label.setText("面试体验");
        layout.addView(label);
        ratingBar = new RatingBar(this);
        ratingBar.setNumStars(5);
        // A step of 1 keeps the rating to whole stars, and a rating of 0 means none was chosen.
        ratingBar.setStepSize(1);
        layout.addView(ratingBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        etContent = new EditText(this);
        etContent.setHint("说说这次面试的感受（" + MAX_CONTENT + "字以内）");
        etContent.setMinLines(4);
        layout.addView(etContent, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        Button submit = new Button(this);
        submit.setText("提交评价");
        submit.setOnClickListener(this);
        layout.addView(submit, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        setContentView(layout);
    }

    @Override
    public void onClick(View v) {
        // With whole-star steps the cast loses nothing, and 0 falls into the first branch.
        int score = (int) ratingBar.getRating();
        String content = etContent.getText().toString().trim();
        if (score < 1) {
            CToastUtil.toastShort(this, "请为面试打分");
        } else if (TextUtils.isEmpty(content)) {
            CToastUtil.toastShort(this, "请输入评价内容");
        } else if (content.length() > MAX_CONTENT) {
            CToastUtil.toastShort(this, "评价内容不能超过" + MAX_CONTENT + "字");
        } else {
            submit(score, content);
        }
    }

    private void submit(int score, String content) {
        try {
            // An empty param gives a body with only score and content; any "score" or "content"
            // already in param is overwritten by put.
            JSONObject body = TextUtils.isEmpty(param) ? new JSONObject() : new JSONObject(param);
            body.put("score", score);
            body.put("content", content);
            // The dialog is shown before the post so either callback can dismiss it.
            initLoading("提交中...");
            H.doPostData(Config.getInterviewAppraiseUrl(Dysso.getToken()), body.toString(), new HCallback.HCacheCallback() {
                @Override
                public void onError(CBase cBase, String s, Throwable throwable) throws Exception {
                    dismissLoading();
                    CToastUtil.toastShort(InterviewAppraiseActivity.this, "网络异常，请稍后再试");
                }

                @Override
                public void onSuccess(CBase cBase, HResp hResp, String s) throws Exception {
                    dismissLoading();
                    JSONObject json = new JSONObject(s);
                    // A missing or non-numeric code reads as -1 and counts as a failure.
                    if (json.optInt("code", -1) == 0) {
                        CToastUtil.toastShort(InterviewAppraiseActivity.this, "评价成功");
                        // RESULT_OK is set only here; leaving any other way keeps the default
                        // cancelled result.
                        setResult(RESULT_OK);
                        finish();
                    } else {
                        String msg = json.optString("msg");
                        CToastUtil.toastShort(InterviewAppraiseActivity.this, TextUtils.isEmpty(msg) ? "评价失败" : msg);
                    }
                }
            });
        } catch (Exception e) {
            // This is reached when param is not valid JSON or the post throws while being made;
            // dismissLoading does nothing if the dialog is not showing.
            e.printStackTrace();
            dismissLoading();
            CToastUtil.toastShort(this, "评价失败");
        }
    }
}
