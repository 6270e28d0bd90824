/*
 * Shows the user's organization authentications in a swipe-refresh list fetched with the session
 * token. loadData gives the request, an adapter, the OrgEntityToList converter and paging settings
 * to KxDataSwipeRefreshLayout and starts it; tapping the error view runs it again. The toolbar add
 * item checks the user's real-name status: status 3 opens the organization authentication screen
 * for a result, and other statuses show a prompt dialog that is built once and reused. A returned
 * result is read from the KEY extra as JSON and decoded into E.
 */
package com.dy.sso.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import com.aldeza.obs.data.HttpDataGet;
import com.dy.api.SSOAPIService;
import com.dy.kxmodule.view.KxDataSwipeRefreshLayout;
import com.dy.kxmodule.view.toolbar.KxToolbar;
import com.dy.sdk.listener.OnDialogButtonClickListener;
import com.dy.sdk.utils.CToastUtil;
import com.dy.sdk.utils.ScreenUtil;
import com.dy.sdk.utils.ThemeUtil;
import com.dy.sdk.view.dialog.CommonDialog;
import com.dy.sso.adapter.OrganizationAuthListAdapter;
import com.dy.sso.adapter.OrganizationUsrAuthAdapter;
import com.dy.sso.bean.ApplyAuthbean;
import com.dy.sso.bean.NewUserData;
import com.dy.sso.bean.UserOrganizationListBean;
import com.dy.sso.decoration.SSoSimpleVerticalDecoration;
import com.dy.sso.util.Dysso;
import com.dy.ssosdk.R;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * Description:  机构认证列表
 */
public class OrganizationAuthListActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Extra name shared by getJumpIntent and by onActivityResult when it reads the returned JSON.
     */
    private static String KEY = "key";
    private KxDataSwipeRefreshLayout mRefreshLayout;
    private KxToolbar mToolbar;

    private View  loadError;
    private Button bt_submit;
    private Gson gson;
    boolean isRefresh;
    /**
     * The first onResume is skipped because onCreate has just started loading. Later resumes, such
     * as coming back from a started screen, reset the refresh layout's drop-down state.
     */
    boolean mIsFirstResume = true;
    private OrganizationAuthListAdapter mAdpater;

    /**
     * Puts the given JSON string in the intent under KEY.
     */
    public static Intent getJumpIntent(Context context, String json) {
        Intent intent = new Intent(context, OrganizationAuthListActivity.class);
        intent.putExtra(KEY, json);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_organization_list_layout);
        gson = new Gson();
        initView();
        loadData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!mIsFirstResume) {
            //刷新布局
            mRefreshLayout.getRefreshLayout().setCompleteDropDownStatus();
        }
        mIsFirstResume = false;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.sso_menu_add, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The add item is handled here and reported as consumed; any other item goes to the
        // superclass.
        boolean isConsume = false;
        int itemId = item.getItemId();
        if (itemId == R.id.menuAdd) {
            isConsume = true;
            clickTopRight();
        } else {
            isConsume = super.onOptionsItemSelected(item);
        }
        return isConsume;
    }

    private void initView() {
        mRefreshLayout = (KxDataSwipeRefreshLayout) findViewById(R.id.listView);
        mToolbar = (KxToolbar) findViewById(R.id.toolbar);
        loadError = findViewById(R.id.loadError);
        bt_submit = (Button) findViewById(R.id.bt_submit);

        mToolbar.setTitle(getString(R.string.Institutional));
        bt_submit.setOnClickListener(this);
        loadError.setOnClickListener(this);

        // The 10dp item spacing is converted to pixels for this device.
        mRefreshLayout.getRecyclerView().addItemDecoration(new SSoSimpleVerticalDecoration(ScreenUtil.dip2px(this, 10), true));
        // Under the teach theme the submit button gets a state-list background: the theme color
        // when not pressed and the theme press color when pressed. The -state_pressed entry
        // matches only unpressed states, so the two entries never overlap.
        if (ThemeUtil.isTeach(this)) {
            StateListDrawable dr = new StateListDrawable();
            dr.addState(new int[]{-android.R.attr.state_pressed}, new ColorDrawable(ThemeUtil.getThemeColor(this)));//没按下
            dr.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(ThemeUtil.getThemePressColor(this)));//按下
            bt_submit.setBackgroundDrawable(dr);
        }
    }


    public void loadData() {
        HttpDataGet<UserOrganizationListBean> obr = SSOAPIService.getApi().listUsrOrg(Dysso.getToken());
        // Paging starts at page 1 with 1000 items per page, sent as the "pn" and "ps" query
        // parameters. OrgEntityToList decides both the rows and whether to request another page.
        mRefreshLayout.init(new OrganizationUsrAuthAdapter(this), obr, new OrgEntityToList(), 1, 1000, "pn", "ps");
        mRefreshLayout.run();

    }

    class OrgEntityToList implements KxDataSwipeRefreshLayout.EntityToListHelper<UserOrganizationListBean> {
        @Override
        public List getList(int i, UserOrganizationListBean mOrganizationListBean) {

            // Each level of the response is null-checked, so a missing data or infoes part gives
            // an empty list rather than null.
            if (mOrganizationListBean != null && mOrganizationListBean.getData() != null && mOrganizationListBean.getData().getInfoes() != null) {
                return mOrganizationListBean.getData().getInfoes();
            }

            return new ArrayList();
        }

        @Override
        public boolean isMore(UserOrganizationListBean userNewListBean, List list) {
            // Another page is requested only when this one came back full. For example, 1000 items
            // means ask again, 999 means stop.
            return list != null && list.size() >= 1000;
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.loadError) {
            loadData();
        }
    }

    private void clickTopRight() {
        // Without cached user info, the user is told the login has expired and asked to log in
        // again, and nothing else happens.
        if (Dysso.getUserInfo() == null) {
            CToastUtil.toastShort(getApplicationContext(), "登录信息已过期，请重新登录");
        } else {
            int nameAuthStatus = Dysso.getUserInfo().getPass();
            // Only status 3 opens OrganizationAuthActivity, with request code 1. onActivityResult
            // checks only the result code, not the request code.
            if (nameAuthStatus == 3) {
                startActivityForResult(OrganizationAuthActivity.getJumpIntent(this), 1);
            } else {
                showPromptAuth(nameAuthStatus);
            }
        }
    }

    private CommonDialog dialog;
    private int mPromptStatus;

    /**
     * Builds the prompt text from the real-name status: 0 asks the user to verify their identity,
     * 1 says the review is in progress, 2 says it did not pass. Any other value leaves the text
     * empty. The status is copied into mPromptStatus because the button listener is created only
     * once and must read the latest status, not the one from the first call.
     */
    private void showPromptAuth(final int nameAuthStatus) {
        String prefixContent = "，机构认证需要实名认证通过后才能继续操作";
        String content = "";
        String statusContent = "实名认证";
        mPromptStatus = nameAuthStatus;
        if (nameAuthStatus == 0) {
            content = "为了确保您的身份信息" + prefixContent;
        } else if (nameAuthStatus == 1) {
            content = "我们正在积极审核您的实名认证信息" + prefixContent;
        } else if (nameAuthStatus == 2) {
            content = "您的实名认证信息未通过" + prefixContent;
        }
        if (dialog == null) {
            CommonDialog.TwoButtonBuilder builder = new CommonDialog.TwoButtonBuilder(this);
            builder.setTitle("提示");
            builder.setContentText(content);
            builder.setRightButtonText(statusContent);
            builder.setRightClickListener(new OnDialogButtonClickListener() {
                @Override
                public void onDialogButtonClick(View v) {
                    // Status 0 opens the real-name authentication form; every other status opens
                    // the result screen.
                    if (mPromptStatus == 0) {
                        startActivity(new Intent(OrganizationAuthListActivity.this, AuthActivityNew.class));
                    } else {
                        startActivity(new Intent(OrganizationAuthListActivity.this, AuthResultActivity.class));
                    }
                }
            });
            dialog = builder.build();
        } else {
            dialog.setContentText(content);
        }
        dialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // On RESULT_OK the KEY extra is parsed into E and added to mAdpater, but only if mAdpater
        // is non-null.
        if (resultCode == RESULT_OK) {
            Gson gson = new Gson();
            String usrInfo = data.getStringExtra(OrganizationAuthListActivity.KEY);
            E usr = gson.fromJson(usrInfo, E.class);
            if (mAdpater != null)
                mAdpater.addSingle(usr);
        }
    }

    /**
     * Gson target for the returned JSON; the public fields usr and entity map to JSON keys with
     * the same names.
     */
    public static class E {
        public NewUserData.Data.Usr usr;
        public ApplyAuthbean.AttrsEntity.OrgEntity.InfoesEntity entity;
    }
}
