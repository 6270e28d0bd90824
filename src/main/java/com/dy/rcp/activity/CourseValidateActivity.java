/*
 * Builds a course application screen from a list of Validate fields and a course id passed in the
 * Intent, and submits what the user enters. onCreate inflates one row per field into mParent and
 * adds each row's value view to mValues, so index i of mValues always matches index i of
 * mValidates. Fields whose value is "string" are typed in directly; every other field opens
 * CourseValidateChooseValueActivity with the field's range, and the picked value comes back
 * through onActivityResult into the row saved in mTargetPosition. On confirm, every row must be
 * non-empty before the entered values are posted as JSON and the reply is parsed in handleData.
 */
package com.dy.rcp.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.MotionEventCompat;
import android.support.v4.view.ViewCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dy.imsa.util.AppUserData;
import com.dy.imsa.util.CommonUtil;
import com.dy.sdk.utils.L;
import com.dy.imsa.util.ViewUtil;
import com.dy.rcp.BaseActivity;
import com.dy.rcp.bean.NewlyCourseDetailBean.Validate;
import com.dy.rcp.cofig.Config;
import com.dy.rcp.util.ToastUtil;
import com.dy.rcpsdk.R;
import com.dy.sdk.view.dialog.LoadingDialog;
import com.dy.sso.util.Dysso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.cny.awf.net.http.Args;
import org.cny.awf.net.http.CBase;
import org.cny.awf.net.http.H;
import org.cny.awf.net.http.HCallback;
import org.cny.awf.net.http.HResp;
import org.json.JSONObject;

/**
 * 课程申请学生信息
 */
public class CourseValidateActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Preset answers keyed by field key; a preset is shown only if setDefaultValueIfNeed judges it
     * legal for its field.
     */
    private HashMap<String, String> mDefaultValidates;
    private ArrayList<Validate> mValidates;

    private LinearLayout mParent;

    private TextView mRepeatValidateTV;
    /**
     * Set from the Intent; the four-argument getStartIntent turns it on whenever a defaults map is
     * given, and when true the tip view is made visible.
     */
    private boolean mIsRepeatValidate; // 重复字段附加验证

    private List<TextView> mValues = new ArrayList<>();
    /**
     * Stays -1 until a choice row is tapped; onClick stores the row index here before launching
     * the chooser, and onActivityResult reads it to know which row to fill.
     */
    private int mTargetPosition = -1; // 正在选择值的条目位置

    private String mCid;
    private LoadingDialog mDialog;

    /**
     * 起始的Intent
     *
     * @param context context
     * @return Intent
     */
    public static Intent getStartIntent(Context context, String cid, ArrayList<Validate> validates) {
        return getStartIntent(context, cid, validates, null);
    }

    public static Intent getStartIntent(Context context, String cid, ArrayList<Validate> validates, HashMap<String, String> defaultValidates) {
        // Passing defaults implies a repeated application, so the tip flag follows whether the map
        // is non-null.
        return getStartIntent(context, cid, validates, defaultValidates, defaultValidates != null);
    }

    @SuppressWarnings("unchecked")
    public static Intent getStartIntent(Context context, String cid, ArrayList<Validate> validates, HashMap<String, String> defaultValidates, boolean isRepeatValidate) {

        Intent intent = new Intent(context, CourseValidateActivity.class);

        // Null arguments are left out of the Intent; onCreate then finishes at once if validates
        // is empty or cid is missing.
        if (validates != null) {
            intent.putExtra("validates", validates);
        }

        if (cid != null) {
            intent.putExtra("cid", cid);
        }

        if (defaultValidates != null) {
            intent.putExtra("defaultValidates", defaultValidates);
        }

        intent.putExtra("isRepeatValidate", isRepeatValidate);

        return intent;
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mValidates = (ArrayList<Validate>) getIntent().getSerializableExtra("validates");
        mDefaultValidates = (HashMap<String, String>) getIntent().getSerializableExtra("defaultValidates");
        mCid = getIntent().getStringExtra("cid");
        mIsRepeatValidate = getIntent().getBooleanExtra("isRepeatValidate", false);

        // Without fields or a course id nothing is inflated and the screen closes immediately.
        if (CommonUtil.isEmpty(mValidates) || mCid == null) {
            finish();
        } else {
            setContentView(R.layout.activity_course_validate);

            TextView titleTV = ((TextView) findViewById(R.id.tv_title));
            titleTV.setText("课程申请");

            findViewById(R.id.btn_back).setOnClickListener(this);
            findViewById(R.id.btn_confirm).setOnClickListener(this);

            mParent = (LinearLayout) findViewById(R.id.ll_course_validate);

            mRepeatValidateTV = (TextView) findViewById(R.id.tv_repeat_validate_tip);
            if (mIsRepeatValidate) {
                mRepeatValidateTV.setVisibility(View.VISIBLE);
            }

            // Any touch on the scroll area hides the keyboard; returning false lets the scroll
            // view still handle the touch.
            findViewById(R.id.scroll_view).setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    ViewUtil.hideKeyBoard(CourseValidateActivity.this);
                    return false;
                }
            });

            initValidates();
        }
    }

    @Override
    public void finish() {
        mValues.clear();
        super.finish();
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();

        if (viewId == R.id.btn_back) {
            onBackPressed();
        } else if (viewId == R.id.et_value) {
            try {
                // Only choice rows carry a tag (set in insertKey), and it is the field's index
                // into mValidates.
                Integer position = (Integer) v.getTag();
                if (position != null) {
                    Validate validate = mValidates.get(position);
                    mTargetPosition = position;

                    TextView valueTV = (TextView) v;
                    String value = valueTV.getText().toString();
                    // An empty row is passed as null so the chooser starts with nothing checked.
                    value = TextUtils.isEmpty(value) ? null : value;
                    // Request code 10 is the one onActivityResult checks for.
                    startActivityForResult(CourseValidateChooseValueActivity.getStartIntent(
                            this, validate.getRange(), value, validate.getKey()), 10);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (viewId == R.id.btn_confirm) {
            doApplyCourse();
        }
    }

    private void initValidates() {
        for (int i = 0; i < mValidates.size(); i++) {
            insertKey(i, mValidates.get(i));
        }
    }

    public void insertKey(int position, Validate validate) {
        View parent = LayoutInflater.from(this).inflate(R.layout.item_course_validate, null);
        TextView key = (TextView) parent.findViewById(R.id.tv_key);
        TextView keyRed = (TextView) parent.findViewById(R.id.tv_key_red);
        EditText value = (EditText) parent.findViewById(R.id.et_value); // 注意这里是EditText
        View arrowRight = parent.findViewById(R.id.btn_arrow_right);
        View divider = parent.findViewById(R.id.divider);

        key.setText(validate.getKey());

        // The field's value acts as its type: "string" makes the row editable text, anything else
        // makes it a read-only row that opens a picker over getRange().
        if ("string".equals(validate.getValue())) {
            value.setFocusable(true); // 可编辑
            arrowRight.setVisibility(View.GONE);
            // Editable rows get the drag listener so long text can scroll inside the page's scroll
            // view.
            value.setOnTouchListener(mETOnTouchListener);
        } else {
            value.setFocusable(false); // 不可编辑, 点击后选择值
            value.setTag(position);
            value.setOnClickListener(this);
            arrowRight.setVisibility(View.VISIBLE);
        }

        setDefaultValueIfNeed(value, validate); // 设置编辑框默认值

        // Rows are added in field order, which keeps mValues index-aligned with mValidates for
        // getValueByPosition.
        mValues.add(value);
        mParent.addView(parent);
    }

    /**
     * 设置编辑框默认值, 默认值及原始key的value必须是合法的
     *
     * @param valueTV
     * @param validate
     */
    private void setDefaultValueIfNeed(TextView valueTV, Validate validate) {
        // Example: a field with range [A, B] and preset "A" shows "A"; a preset of "C" is not in
        // the range, so the row stays empty. Free-text fields accept any non-null preset.
        if (mDefaultValidates != null) {
            String key = validate.getKey();
            String defaultValue = mDefaultValidates.get(key);

            if (defaultValue != null) {
                boolean isLegal = false;
                if ("string".equals(validate.getValue())) {
                    isLegal = true;
                } else {
                    if (validate.getRange() != null
                            && validate.getRange().contains(defaultValue)) {
                        isLegal = true;
                    }
                }

                if (isLegal) {
                    valueTV.setText(defaultValue);
                }
            }
        }
    }

    /**
     * Reads the live text of row position; the position must be a valid index into mValues.
     */
    public String getValueByPosition(int position) {
        TextView value = mValues.get(position);
        return value != null ? value.getText().toString() : null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a confirmed pick for request 10 updates a row; a cancelled chooser leaves the row
        // unchanged.
        if (resultCode == RESULT_OK && requestCode == 10) {
            if (data != null) {
                try {
                    String value = data.getStringExtra("value");
                    TextView valueTV = mValues.get(mTargetPosition);
                    valueTV.setText(value);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }
    }

    /**
     * @return 获取验证过的json字符串
     */
    private String getValidateJson() {
        // Stays "" if building the JSON throws, so the request then goes out with an empty body.
        String json = "";

        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("cid", mCid);

            JSONObject msg = new JSONObject();
            JSONObject basic = new JSONObject();

            // Example: fields 姓名 and 学号 filled with x and y give
            // {"cid":"c1","msg":{"basic":{"姓名":"x","学号":"y"}}}. Because JSONObject.put replaces, a
            // repeated key keeps only the last row's value.
            for (int i = 0; i < mValidates.size(); i++) {
                String key = mValidates.get(i).getKey();
                String value = getValueByPosition(i);
                basic.put(key, value);
            }

            msg.put("basic", basic);

            jsonObject.put("msg", msg);

            json = jsonObject.toString();
            L.debug("validate json : {}", json);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return json;
    }

    /**
     * Stops at the first empty row, in field order, and toasts that field's key; returns true only
     * when every row has text.
     */
    private boolean checkValidatesLegal() {
        if (!CommonUtil.isEmpty(mValidates)) {
            for (int i = 0; i < mValidates.size(); i++) {
                String value = getValueByPosition(i);
                if (TextUtils.isEmpty(value)) {
                    String key = mValidates.get(i).getKey();
                    ToastUtil.toastShort(key + "不能为空");
                    return false;
                }
            }
        }
        return true;
    }


    private void doApplyCourse() {
        // The loading dialog appears only after validation passes, and each outcome (onError,
        // onSuccess, or a thrown exception) dismisses it.
        if (checkValidatesLegal()) {
            showDialog();

            List<BasicNameValuePair> args = new ArrayList<>();
            args.add(new BasicNameValuePair("token", AppUserData.getToken()));
            args.add(new BasicNameValuePair("_hc_", "NO"));

            String url = Config.getApplyCourselUrl();
            L.debug("url : {}", CommonUtil.getUrl(url, args));

            try {
                // The POST carries the token and "_hc_" as query arguments, with the JSON from
                // getValidateJson as the body.
                H.doPostData(H.CTX, url,
                        Args.A("token", Dysso.getToken()).A("_hc_", "NO"),
                        getValidateJson(),
                        new HCallback.HCacheCallback() {

                            @Override
                            public void onError(CBase cBase, String msg, Throwable e) throws Exception {
                                hideDialog();
                                ToastUtil.toastShort("请求失败, 请检查网络");
                            }

                            @Override
                            public void onSuccess(CBase cBase, HResp hResp, String s) throws Exception {
                                hideDialog();

                                handleData(s);
                            }
                        });
            } catch (Exception e) {
                hideDialog();
                e.printStackTrace();
                ToastUtil.toastShort("请求失败");
            }
        }
    }

    private void handleData(String json) {
        try {
            JSONObject jo = new JSONObject(json);
            // Any code other than 0, a missing field, or unparseable JSON shows the failure toast
            // and keeps the screen open so the user can retry.
            if (jo.getInt("code") == 0) {
                ToastUtil.toastShort("提交成功, 请等待审核");

                JSONObject data = jo.getJSONObject("data");
                String status = data.getString("status");

                Intent intent = new Intent();
                // joinMode is 5 only when the returned status is WAITING. A result is set only in
                // that case; any other status finishes without setting one, so the caller gets
                // Android's default RESULT_CANCELED.
                int joinMode = -1;
                if ("WAITING".equals(status)) {
                    joinMode = 5;
                }
                intent.putExtra("joinMode", joinMode);

                if (joinMode != -1) {
                    setResult(RESULT_OK, intent);
                }

                finish();
            } else {
                ToastUtil.toastShort("提交失败");
            }
        } catch (Exception e) {
            ToastUtil.toastShort("提交失败");
            e.printStackTrace();
        }
    }

    /**
     * Created lazily on first use and reused for every later request.
     */
    private Dialog getLoadingDialog() {
        if (mDialog == null) {
            mDialog = new LoadingDialog(this, "请求中...", false, true);
        }
        return mDialog;
    }

    private void showDialog() {
        getLoadingDialog().show();
    }

    private void hideDialog() {
        getLoadingDialog().dismiss();
    }

    /**
     * Raw Y of the last ACTION_DOWN, shared across events so each ACTION_MOVE can tell the drag
     * direction.
     */
    int mDownY = 0;
    /**
     * While the drag can still scroll the EditText's own text in that direction, the parent is
     * told not to intercept, so the text scrolls. Once the text reaches its top or bottom, the
     * parent may intercept again and the page scrolls. Example: dragging down (y > mDownY) while
     * canScrollVertically(v, -1) is true means text is still hidden above, so the EditText keeps
     * the gesture.
     */
    View.OnTouchListener mETOnTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            int action = MotionEventCompat.getActionMasked(event);
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    mDownY = (int) event.getRawY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    int y = (int) event.getRawY();
                    if (y - mDownY > 0) {//向下滑动
                        if (ViewCompat.canScrollVertically(v, -1)) {
                            v.getParent().requestDisallowInterceptTouchEvent(true);
                        } else {
                            v.getParent().requestDisallowInterceptTouchEvent(false);
                        }
                    } else {//向上滑动
                        if (ViewCompat.canScrollVertically(v, 1)) {
                            v.getParent().requestDisallowInterceptTouchEvent(true);
                        } else {
                            v.getParent().requestDisallowInterceptTouchEvent(false);
                        }
                    }
                    break;
            }
            // Returning false leaves normal EditText touch handling (focus, cursor) in place.
            return false;
        }
    };
}
