/*
 * Lets the user type a code snippet and hands it back to the rest of the SDK as a CODE event. The
 * start intent carries the starting text, an update flag and a position. onCreate reads these
 * before building the views, so the editor opens already filled. On "完成", non-blank text is sent
 * with the flag and position and the screen closes; blank text only shows a toast.
 */
package com.dy.ebssdk.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dy.ebssdk.R;
import com.dy.ebssdk.doQuestion.AI_EventCall;
import com.dy.ebssdk.doQuestion.EventCall;
import com.dy.sdk.activity.WebViewActivity;
import com.dy.sdk.utils.CToastUtil;
import com.dy.sso.util.Tools;

import org.cny.awf.net.http.H;

public class EbsAddCodeActivity extends EbsBaseActivity implements View.OnClickListener {
    private EditText et_code;
    private TextView tv_example;

    private String mStrCode;
    private boolean mIsUpdate;
    private int mUpdatePos;

    /**
     * Opens in add mode: no starting text, update flag false, position 0.
     */
    public static Intent getStartIntent(Activity activity) {
        return getStartIntent(activity, null, false, 0);
    }

    /**
     * The extra keys written here must match the ones read in extraIntent, or the values fall back
     * to their defaults.
     */
    public static Intent getStartIntent(Activity activity, String strCode, boolean isUpdate, int updatePos) {
        Intent intent = new Intent(activity, EbsAddCodeActivity.class);
        intent.putExtra("CODE", strCode);
        intent.putExtra("IsUpdate", isUpdate);
        intent.putExtra("UpdatePosition", updatePos);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ebs_add_code);

        // Must run before initViews, because initViews copies mStrCode into the editor.
        extraIntent();
        initTitleBar();
        initViews();
    }

    private void extraIntent() {
        mStrCode = getIntent().getStringExtra("CODE");
        mIsUpdate = getIntent().getBooleanExtra("IsUpdate", false);
        mUpdatePos = getIntent().getIntExtra("UpdatePosition", 0);
    }

    private void initTitleBar() {
        TextView tv_title_right = findViewById(R.id.tv_title_right);
        tv_title_right.setVisibility(View.VISIBLE);
        tv_title_right.setText("完成");
        tv_title_right.setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_title_text)).setText("添加代码片");

        // The title bar's back control is the only way back besides the system back key; both end
        // in onBackPressed.
        findViewById(R.id.img_top_right).setVisibility(View.GONE);
        findViewById(R.id.backLogin).setOnClickListener(this);
    }

    private void initViews() {
        et_code = findViewById(R.id.et_code_content);
        et_code.setText(mStrCode);
        tv_example = findViewById(R.id.tv_code_example);
        tv_example.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.backLogin) {
            onBackPressed();
        } else if (id == R.id.tv_code_example) {
            String url = "http://www.appinn.com/markdown/";
            Intent intent = WebViewActivity.getStartIntent(EbsAddCodeActivity.this,
                    url, "代码片用例");
            startActivity(intent);
        } else if (id == R.id.tv_title_right) {
            // The text is trimmed before the blank check, so surrounding whitespace is dropped
            // from both the check and the snippet that is sent.
            String strCode = et_code.getText().toString().trim();
            if (Tools.isStringNull(strCode)) {
                CToastUtil.toastShort(H.CTX, "请先编辑代码");
            } else {
                //存储代码片
                EventCall.getInstance().sendEvent(AI_EventCall.TYPE.CODE, strCode, mIsUpdate, mUpdatePos);
                // The screen closes only after the event is sent, so a leftover empty editor never
                // reaches it.
                onBackPressed();
            }
        }
    }
}
