/*
 * A title-less dialog built entirely in code whose submit button posts either a new appraisal or a
 * text change to an existing one. Whether it updates is decided at send time from the ids given to
 * setUpdateId, and setUpDatacontent with empty text clears those ids, returning the dialog to
 * creating. mIsSending together with the disabled button blocks a second request until a callback
 * resets them. Success broadcasts the result and dismisses; failure shows a toast and leaves the
 * dialog open.
 */
package com.dy.sdk.view;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import java.io.UnsupportedEncodingException;

import com.dy.sdk.utils.CToastUtil;

import org.cny.awf.net.http.CBase;
import org.cny.awf.net.http.H;
import org.cny.awf.net.http.HCallback;
import org.cny.awf.net.http.HResp;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 课程评价对话框：打分（1~5 星）和评价文字，提交到评价服务。
 * A new appraisal goes to usr/api/addAppraise; with update ids (setUpdateId) the text of the existing
 * appraisal is changed through usr/api/updateAppraise. On success the result is sent as the local
 * broadcast "sendAppraiseBroadcast" with extra "appraise_key": the server's JSON for a new appraisal,
 * "[!update]:content:appraiseId:json" for a change.
 */
public class SendAppraiseDialog extends Dialog implements View.OnClickListener {

    public static final String ACTION_SEND_APPRAISE = "sendAppraiseBroadcast";
    public static final String KEY_APPRAISE = "appraise_key";

    /**
     * Concatenated directly with "usr/api/…", so it has to end with "/"; the token goes into the
     * query string of both requests.
     */
    private final String mAppraiseAddr;
    private final String mToken;
    private final String mUid;
    private String mTargetId;
    private String mAppraiseId;
    private String mContentId;
    private String mUpdateContent;
    /**
     * True from the moment a request is posted until onSuccess or onError runs; send ignores
     * clicks in between.
     */
    private boolean mIsSending;

    private final RatingBar mRatingBar;
    private final EditText mEtContent;
    private final Button mBtSend;

    public SendAppraiseDialog(Context context, String targetId, String appraiseAddr, String token, String uid) {
        super(context);
        mTargetId = targetId;
        mAppraiseAddr = appraiseAddr;
        mToken = token;
        mUid = uid;
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // 16 dp in pixels; at density 3.0 this is 48 px, and the corner radius is half of it.
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, pad);
        root.setMinimumWidth((int) (280 * context.getResources().getDisplayMetrics().density));
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Color.WHITE);
        bg.setCornerRadius(pad / 2f);
        root.setBackgroundDrawable(bg);

        TextView title = new TextView(context);
        title.setText("评价课程");
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        title.setTextColor(Color.parseColor("#333333"));
        title.setGravity(Gravity.CENTER);
        root.addView(title);

        mRatingBar = new RatingBar(context);
        mRatingBar.setNumStars(5);
        mRatingBar.setStepSize(1);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.CENTER_HORIZONTAL;
        root.addView(mRatingBar, lp);

        mEtContent = new EditText(context);
        mEtContent.setHint("说说你对课程的看法");
        mEtContent.setMinLines(3);
        mEtContent.setGravity(Gravity.TOP | Gravity.START);
        root.addView(mEtContent);

        mBtSend = new Button(context);
        mBtSend.setText("提交评价");
        mBtSend.setOnClickListener(this);
        root.addView(mBtSend);
        setContentView(root);
        if (getWindow() != null) {
            // Makes the window behind the rounded white layout transparent so its corners show.
            getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        }
    }

    /**
     * @param score        已有的分数（1~5）
     * @param text         已有的评价文字
     * @param isChangeable 是否可以改分数（已评过分的课程不能再改）
     */
    public void setText(int score, String text, boolean isChangeable) {
        // Clamped to 1..5, so a score of 0 shows one star.
        mRatingBar.setRating(Math.max(1, Math.min(5, score)));
        // Indicator mode makes the bar display-only, so the old score cannot be changed.
        mRatingBar.setIsIndicator(!isChangeable);
        mEtContent.setText(text == null ? "" : text);
        // Puts the cursor after the existing text.
        mEtContent.setSelection(mEtContent.getText().length());
    }

    public void setTargetId(String targetId) {
        mTargetId = targetId;
    }

    /**
     * 修改已有评价时的评价 id 和内容 id
     */
    public void setUpdateId(String appraiseId, String contentId) {
        mAppraiseId = appraiseId;
        mContentId = contentId;
    }

    /**
     * 已有评价的文字；空时回到新建评价（清掉修改用的 id）
     */
    public void setUpDatacontent(String content) {
        mUpdateContent = content;
        if (TextUtils.isEmpty(content)) {
            mAppraiseId = null;
            mContentId = null;
        }
    }

    public EditText getEdTextContent() {
        return mEtContent;
    }

    @Override
    public void onClick(View v) {
        if (v == mBtSend) {
            send();
        }
    }

    private void send() {
        if (mIsSending) {
            return;
        }
        final String content = mEtContent.getText().toString().trim();
        // Both ids are needed; with only one of them set, the dialog creates a new appraisal.
        final boolean isUpdate = !TextUtils.isEmpty(mAppraiseId) && !TextUtils.isEmpty(mContentId);
        // An update with empty text, or with text equal to the stored content, is refused with a
        // toast and no request. The text is trimmed first, so added spaces alone do not count as a
        // change.
        if (isUpdate && (TextUtils.isEmpty(content) || content.equals(mUpdateContent))) {
            CToastUtil.toastShort(getContext(), "评价内容没有变化");
            return;
        }
        String url;
        JSONObject body = new JSONObject();
        try {
            if (isUpdate) {
                url = mAppraiseAddr + "usr/api/updateAppraise?token=" + mToken;
                body.put("id", mAppraiseId);
                body.put("cid", mContentId);
                body.put("text", content);
            } else {
                url = mAppraiseAddr + "usr/api/addAppraise?token=" + mToken;
                body.put("target", mTargetId);
                body.put("uid", mUid);
                // The cast drops any fraction of the rating. The score is sent only for new
                // appraisals, because updates carry only id, cid and text.
                body.put("scores", new JSONObject().put("vote", (int) mRatingBar.getRating()));
                JSONArray contents = new JSONArray();
                // An empty comment sends an empty contents array, so a rating alone can be
                // submitted.
                if (!TextUtils.isEmpty(content)) {
                    contents.put(new JSONObject().put("text", content));
                }
                body.put("contents", contents);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        // Set before posting, so a quick second tap returns early in send.
        mIsSending = true;
        mBtSend.setEnabled(false);
        try {
            H.doPostData(url, body.toString(), new HCallback.HCacheCallback() {
                @Override
                public void onSuccess(CBase c, HResp res, String data) throws Exception {
                    mIsSending = false;
                    mBtSend.setEnabled(true);
                    // A reply that isn't JSON or lacks "code" keeps -1 and counts as failure; only
                    // code 0 is success.
                    int code = -1;
                    try {
                        code = new JSONObject(data).optInt("code", -1);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (code != 0) {
                        CToastUtil.toastShort(getContext(), "评价失败");
                        return;
                    }
                    Intent intent = new Intent(ACTION_SEND_APPRAISE);
                    // Receivers tell updates apart by the "[!update]:" prefix; for example, text
                    // "good" and id "a1" give "[!update]:good:a1:" followed by the server's reply.
                    intent.putExtra(KEY_APPRAISE, isUpdate
                            ? "[!update]:" + content + ":" + mAppraiseId + ":" + data : data);
                    LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
                    CToastUtil.toastShort(getContext(), "评价成功");
                    dismiss();
                }

                @Override
                public void onError(CBase c, String cache, Throwable err) throws Exception {
                    mIsSending = false;
                    mBtSend.setEnabled(true);
                    CToastUtil.toastShort(getContext(), "评价失败，请检查网络");
                }
            });
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }
}
