/*
 * Generic search screen. The caller passes a fragment class, an argument bundle and a hint text.
 * When the keyboard's search action fires, the typed keyword is added to the bundle and a fresh
 * instance of that fragment replaces whatever sits in the result container. The cancel text closes
 * the screen and the delete icon clears the input.
 */
package com.dy.rcp.activity.situation.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.dy.rcp.BaseFragmentActivity;
import com.dy.rcpsdk.R;
import com.dy.sso.util.EditDeleteHelper;

/**
 * describe :   情景地图 - 通用搜索界面
 */

public class SituationCommonSearchActivity extends BaseFragmentActivity implements TextView.OnEditorActionListener, View
        .OnClickListener {
    private EditText mEdInput;
    private TextView mTvCancel;
    private View mDeleteImg;
    private Class mClass;
    private Bundle mBundle;
    private String mHideText;
    /**
     * Extra keys read back in onCreate; the fragment class travels as a Serializable extra.
     */
    private final static String VALUE_BUNDLE = "valueBundle";
    private final static String VALUE_CLASS = "valueClass";
    private final static String VALUE_HIDE = "hideText";
    /**
     * Key under which the typed keyword is stored in the result fragment's argument bundle.
     */
    public final  static String VALUE_KEY = "keyword";

    public static Intent getJumpIntent(Context context, Bundle bundle, Class<? extends Fragment> clazz, String hideText) {
        Intent intent = new Intent(context, SituationCommonSearchActivity.class);
        intent.putExtra(VALUE_BUNDLE, bundle);
        intent.putExtra(VALUE_CLASS, clazz);
        intent.putExtra(VALUE_HIDE, hideText);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rcp_activity_situation_common_search);

        mBundle = getIntent().getBundleExtra(VALUE_BUNDLE);
        mClass = (Class) getIntent().getSerializableExtra(VALUE_CLASS);
        mHideText = getIntent().getStringExtra(VALUE_HIDE);
        initView();
        initListener();
    }


    private void initView() {
        mEdInput = (EditText) findViewById(R.id.edInput);
        mTvCancel = (TextView) findViewById(R.id.tvCancel);
        mDeleteImg = findViewById(R.id.imgDelete);

        mEdInput.setHint(mHideText == null ? "" : mHideText);
    }

    private void initListener() {
        EditDeleteHelper deleteHelper = new EditDeleteHelper(mDeleteImg, mEdInput);
        deleteHelper.init();

        mEdInput.setOnEditorActionListener(this);
        mTvCancel.setOnClickListener(this);
        mDeleteImg.setOnClickListener(this);
    }


    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // The text is read before the action check, so an empty input still runs a search with an
        // empty keyword.
        String key = mEdInput.getText().toString();
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            //加载搜索结果界面 (可能的界面 搜索课程，搜索用户 搜索 班级 等等)


            try {
                // Reflection needs a public no-argument constructor on the passed fragment class.
                // If it fails, the error is only printed and no result is shown, but the action is
                // still reported as handled.
                Fragment fragment = (Fragment) mClass.newInstance();

                // The same bundle is reused across searches, so each new keyword overwrites the
                // previous one before the bundle is attached to the new fragment.
                mBundle.putString(VALUE_KEY, key);
                fragment.setArguments(mBundle);
                // Uses replace rather than add, so each search drops the previous result fragment.
                getSupportFragmentManager().beginTransaction().replace(R.id.fragmentLayout, fragment).commit();
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }

            return true;
        }
        // Other editor actions are left to the default handling.
        return false;
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tvCancel) {
            finish();
        } else if (id == R.id.imgDelete) {
            mEdInput.setText("");
        }
    }
}
