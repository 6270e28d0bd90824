/*
 * Runs a keyword search over alerts. Submitting, through the search icon or the keyboard's search
 * action, places a new AlertsListFragment built from the keyword, the status filter and the search
 * type into the content container, replacing any earlier result. That fragment reports whether it
 * found anything through OnEmptyDataListener, which switches between the result container and a
 * no-data layout.
 */
package com.dy.imsa.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dy.imsa.BaseFragmentActivity;
import com.dy.imsa.R;
import com.dy.imsa.ui.fragment.AlertsListFragment;
import com.dy.imsa.util.EditDeleteHelper;
import com.dy.imsa.util.ViewUtil;
import com.dy.sdk.utils.CToastUtil;

public class AlertSearchActivity extends BaseFragmentActivity implements View.OnClickListener {

    private static final String VALUE_TYPE = "type";
    private static final String VALUE_STATUS = "status";
    /**
     * The "msg" type selects the message-search fragment; any other type, including the default
     * "center", uses the two-argument factory.
     */
    public static final String TYEP_MSG = "msg";
    public static final String TYPE_CENTER = "center";
    private AlertsListFragment currentFragment;
    private ImageView imgSearch;
    private ImageView imgDelete;
    private ImageView imgBack;
    private EditText edContent;
    private View layoutNotData;
    private View fragmentContent;
    private String status;
    private String type;
    private String key;

    public static Intent getJumpIntent(Context context, String status, String type) {
        Intent intent = new Intent(context, AlertSearchActivity.class);
        intent.putExtra(VALUE_STATUS, status);
        intent.putExtra(VALUE_TYPE, type);
        return intent;
    }

    public static Intent getJumpIntent(Context context, String status) {
        // Fixes the type to "msg", whereas a launch without any type falls back to "center" in
        // onCreate.
        return getJumpIntent(context, status, "msg");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alert_search);
        status = getIntent().getStringExtra(VALUE_STATUS);
        type = getIntent().getStringExtra(VALUE_TYPE);
        // A missing or empty type becomes TYPE_CENTER, and a missing status becomes "" so later
        // string use does not meet null.
        type = TextUtils.isEmpty(type) ? TYPE_CENTER : type;
        status = status == null ? "" : status;
        initView();
    }

    public void hideKeyboard(EditText ed) {
        ViewUtil.hideKeyBoard(this, ed);
    }

    private void initView() {
        imgSearch = (ImageView) findViewById(R.id.img_search);
        imgDelete = (ImageView) findViewById(R.id.img_delete);
        imgBack = (ImageView) findViewById(R.id.img_back);
        edContent = (EditText) findViewById(R.id.ed_content);
        layoutNotData = findViewById(R.id.layout_not_data);
        fragmentContent = findViewById(R.id.fragment_content);
        initListener();
        edContent.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean back = false;
                // The keyboard's search action is forwarded as a click on the search icon, so both
                // paths run clickSearch. Returning true consumes only that action; other actions
                // return false.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    imgSearch.performClick();
                    back = true;
                }
                return back;
            }
        });
    }

    private void initListener() {
        imgDelete.setOnClickListener(this);
        imgSearch.setOnClickListener(this);
        imgBack.setOnClickListener(this);
        new EditDeleteHelper(imgDelete, edContent).init();
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.img_search) {
            clickSearch();
        } else if (id == R.id.img_back) {
            finish();
        }
    }

    private void clickSearch() {
        // Whitespace-only input trims to "", which shows a toast and leaves any earlier result
        // untouched.
        String key = edContent.getText().toString().trim();
        if (key.equals("")) {
            CToastUtil.toastShort(AlertSearchActivity.this, getString(R.string.keyWordNotNull));
        } else {
            hideKeyboard(edContent);
            // The trimmed keyword is kept in the field.
            this.key = key;
            // The container is made visible before the new fragment has loaded; the listener below
            // switches to the no-data layout if the result turns out empty.
            showContent();
            AlertsListFragment fragment;
            if (type.equals(TYEP_MSG)) {
                fragment = AlertsListFragment.getAlertSearchFragment(key, status, AlertsListFragment.TYPE_MSG_SEARCH);
            } else {
                fragment = AlertsListFragment.getAlertSearchFragment(key, status);
            }
            // add is used the first time the container is empty and replace afterwards, so only
            // one result fragment is ever held there.
            if (getSupportFragmentManager().findFragmentById(R.id.fragment_content) == null) {
                getSupportFragmentManager().beginTransaction().add(R.id.fragment_content, fragment).commit();
            } else {
                getSupportFragmentManager().beginTransaction().replace(R.id.fragment_content, fragment).commit();
            }
            currentFragment = fragment;
            // The listener is attached right after commit, which runs asynchronously, so it is set
            // on the fragment before the transaction executes.
            currentFragment.setOnEmptyDataListener(new AlertsListFragment.OnEmptyDataListener() {
                @Override
                public void emptyAction() {
                    showNotData();
                }

                @Override
                public void containsAction() {
                    showContent();
                }
            });
        }
    }

    private void showContent() {
        fragmentContent.setVisibility(View.VISIBLE);
        layoutNotData.setVisibility(View.GONE);
    }

    private void showNotData() {
        fragmentContent.setVisibility(View.GONE);
        layoutNotData.setVisibility(View.VISIBLE);
    }


}
