/*
 * Lets a user apply to join an organization, or view an earlier application, depending on the edit
 * flag in the launch intent. onCreate reads the intent extras, binds the views and builds the year
 * list. judgeView then either prepares an editable form, after checking real-name verification, or
 * shows the stored record read-only under a status banner. Tapping the organization field loads
 * pages of organizations over HTTP into a bottom dialog, and the confirmed choice sets orgid and
 * usr. loadData validates the four fields and posts an application; a successful post, or a
 * successful child edit screen, returns JSON under "key" to the caller and finishes.
 */
package com.dy.sso.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Selection;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dy.db.UserInfo;
import com.dy.kxmodule.view.toolbar.KxToolbar;
import com.dy.pull2refresh.view.Pull2RefreshListView;
import com.dy.sdk.listener.OnDialogButtonClickListener;
import com.dy.sdk.utils.CToastUtil;
import com.dy.sdk.utils.ObjectValueUtil;
import com.dy.sdk.utils.ThemeUtil;
import com.dy.sdk.view.dialog.CommonDialog;
import com.dy.sso.adapter.OrganizationListAdapter;
import com.dy.sso.bean.ApplyAuthbean;
import com.dy.sso.bean.Certification;
import com.dy.sso.bean.NewUserData;
import com.dy.sso.bean.OrganizationListBean;
import com.dy.sso.config.Config;
import com.dy.sso.util.Dysso;
import com.dy.sso.util.Tools;
import com.dy.sso.view.dialog.SingleSelectDialog;
import com.dy.ssosdk.R;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Pattern;

import org.cny.awf.net.http.CBase;
import org.cny.awf.net.http.H;
import org.cny.awf.net.http.HCallback;
import org.cny.awf.net.http.HResp;
import org.json.JSONObject;

/**
 * Description: 机构认证
 *
 */
public class OrganizationAuthActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, SingleSelectDialog.OnSelectItemListener
        , Pull2RefreshListView.OnLoadMoreListener {

    /**
     * Intent extra for the edit flag; onCreate defaults it to true when it is absent, so only an
     * explicit false opens the read-only detail view.
     */
    private static final String ISEDIT = "IsEdit";
    /**
     * Extra name for record JSON both ways: launch intents carry an application record, and
     * results carry the JSON built in activityResult or relayed from the child screen.
     */
    public static final String KEY = "key";
    /**
     * Extra holding a JSON array of organization ids; onCreate decodes it into ids, which
     * Config.getOrgList receives with every list request.
     */
    private static final String LIST = "list";//排除列表

    /**
     * 选择机构dialog
     */
    private Dialog popupWindow;

    /**
     * 错误加载view
     */
    private View orgLoadErrorView;

    /**
     * 机构选择adapter
     */
    OrganizationListAdapter orgListAdapter;

    /**
     * 机构选择界面文本提示view
     */
    TextView tv_orgNone;

    /**
     * 机构列表view
     */
    Pull2RefreshListView orgListView;

    /**
     * Stays null when the launch intent has no LIST extra or the extra is empty.
     */
    private List<String> ids;

    /**
     * 选择年份dialog
     */
    SingleSelectDialog selectDialog;

    /**
     * Row tapped in the organization list but not yet confirmed; the dialog's confirm button
     * copies it into usr and orgid, and it stays unchanged when a row's status blocks selection.
     */
    private OrganizationListBean.DataEntity.UsersEntity selectTmpOrgBean;

    /**
     * 机构时间戳
     */
    private long time;

    /**
     * 机构 ID
     */
    private String orgid;

    /**
     * Created lazily by getTime and shared by every instance, since both the field and the method
     * are static.
     */
    static SimpleDateFormat sdf;

    /**
     * Raw record JSON from the "key" extra; null when the extra is absent, and then judgeView's
     * parse yields no entity.
     */
    private String json;

    /**
     * 是否可编辑
     */
    private boolean isEdit;

    /**
     * 所选机构需要的账号信息
     */
    NewUserData.Data.Usr usr;

    private KxToolbar mToolbar;


    View rootView;

    /**
     * 顶部提示文字相关view
     */
    LinearLayout lin_submit_organization;
    Button btn_submit_organization;

    /**
     * 顶部审核状态view
     */
    View linear_status;

    /**
     * 顶部状态view
     */
    TextView tv_status_text;
    TextView tv_edit_prompt;
    SimpleDraweeView iv_status_bg;

    /**
     * 箭头view
     */
    ImageView iv_name_arrow;
    ImageView iv_id_arrow;
    ImageView iv_org_arrow;
    ImageView iv_year_arrow;

    /**
     * 信息填写view
     */
    TextView et_organization_name;
    TextView et_organization_year;

    /**
     * Job number field; in edit mode it gets the pattern filter and a 20-character cap, and
     * onCreate may prefill it from the user's "privated/no" value.
     */
    EditText et_organization_id;

    /**
     * Name field; capped at 10 characters in edit mode and locked by dealRealName once the user is
     * verified and a name is known.
     */
    EditText et_persion_name;

    /**
     * 年份
     */
    List<String> yearList;

    /**
     * Record parsed from json in judgeView; it supplies the initial orgid, the displayed values
     * and the organization preselected in the list adapter.
     */
    private ApplyAuthbean.AttrsEntity.OrgEntity.InfoesEntity entity;

    /**
     * 名字认证状态
     */
    private int nameAuthStatus;

    /**
     * 加载条目的页码
     */
    private int page = 0;
    /**
     * 每页加载的条目数
     */
    private int pageCount = 11;

    /**
     * Request code for the edit screen started from the read-only view; onActivityResult relays
     * only results that carry it.
     */
    private static final int REQUESTCODE = 222;

    private Gson gson;

    /**
     * Regex for the ID field's input filter, compiled again on each filter call; every match
     * inside inserted text is removed before the text reaches the field.
     */
    private String dis = "/^[a-zA-Z]{4}[a-zA-Z0-9_-]+$/";

    /**
     * 页面跳转时，使用该方法启动
     *
     * @param context
     * @param json
     * @return 返回可供 startActivity(Intent)和startActivityForResult(Intent, int)直接使用的Intent
     */
    public static Intent getJumpIntent(Context context, String json, boolean isEdit) {
        // Carries the record JSON and the edit flag; the literal extra names equal KEY and ISEDIT,
        // which onCreate reads.
        Intent intent = new Intent(context, OrganizationAuthActivity.class);
        intent.putExtra("key", json);
        intent.putExtra("IsEdit", isEdit);
        return intent;
    }

    /**
     * 页面跳转时，使用该方法启动
     *
     * @param context
     */
    public static Intent getJumpIntent(Context context) {
        // Edit mode with no record, so judgeView finds a null entity and the form starts empty
        // apart from prefilled values.
        Intent intent = new Intent(context, OrganizationAuthActivity.class);
        intent.putExtra(ISEDIT, true);
        return intent;
    }

    /**
     * 页面跳转时，使用该方法启动
     * 列表排除已申请机构
     *
     * @param context
     * @param list
     */
    public static Intent getJumpIntent(Context context, List<String> list) {
        Intent intent = new Intent(context, OrganizationAuthActivity.class);
        Gson gson = new Gson();
        // The list is serialized as a JSON array because the intent stores it as a single string.
        String json = gson.toJson(list);
        intent.putExtra(LIST, json);
        intent.putExtra(ISEDIT, true);

        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_organization_auth);

        gson = new Gson();
        json = getIntent().getStringExtra("key");
        // Defaulting to true means a plain intent without the flag opens the editable form.
        isEdit = getIntent().getBooleanExtra(ISEDIT, true);
        String str = getIntent().getStringExtra(LIST);
        // Both null and empty strings skip decoding, leaving ids null.
        if (str != null && !str.equals("")) {
            ids = gson.fromJson(str, new TypeToken<List<String>>() {
            }.getType());
        }
        // Views must be bound before the prefill and judgeView touch them, and initView reads
        // isEdit, so the flag has to be read first.
        initView();
        initYearDate();
        // Prefills the ID field from the user info path "privated/no"; judgeView runs afterwards,
        // and when a record exists initShowDatas replaces this text with the record's job number.
        String no = (String) ObjectValueUtil.getInstance().getValueObject(Dysso.getUserInfo(), "privated/no");
        if (no != null && !no.equals("")) {
            et_organization_id.setText(no);
        }
        judgeView();
    }

    private void initView() {
        mToolbar = (KxToolbar) findViewById(R.id.toolbar);

        linear_status = findViewById(R.id.linear_status);
        tv_status_text = (TextView) findViewById(R.id.tv_org_auth_result_text);
        iv_status_bg = (SimpleDraweeView) findViewById(R.id.iv_org_auth_result_bg);

        tv_edit_prompt = (TextView) findViewById(R.id.tv_org_auth_edit_prompt);
        iv_name_arrow = (ImageView) findViewById(R.id.iv_org_auth_name_arrow);
        iv_id_arrow = (ImageView) findViewById(R.id.iv_org_auth_id_arrow);
        iv_org_arrow = (ImageView) findViewById(R.id.iv_org_auth_select_org_arrow);

        iv_year_arrow = (ImageView) findViewById(R.id.iv_org_auth_select_year_arrow);

        et_organization_name = (TextView) findViewById(R.id.et_organization_name);
        et_organization_year = (TextView) findViewById(R.id.et_organization_year);
        et_organization_id = (EditText) findViewById(R.id.edt_organization_id);
        et_persion_name = (EditText) findViewById(R.id.et_persion_name);

        btn_submit_organization = (Button) findViewById(R.id.btn_submit_organization);

        rootView = findViewById(R.id.rootView);
        lin_submit_organization = (LinearLayout) findViewById(R.id.lin_submit_organization);

        et_organization_name.setOnClickListener(this);
        et_organization_year.setOnClickListener(this);
        btn_submit_organization.setOnClickListener(this);

        if (isEdit) {
            InputFilter inputFiltet = new InputFilter() {
                @Override
                public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                    Pattern p = Pattern.compile(dis);
                    return p.matcher(source.subSequence(start, end).toString()).replaceAll("").trim();
                }
            };
            et_organization_id.setFilters(new InputFilter[]{inputFiltet});
            // The length caps act after the filter, so pasted text is first cleaned and then cut
            // by MEdit to 20 or 10 characters.
            et_organization_id.addTextChangedListener(new MEdit(et_organization_id, 20));
            et_persion_name.addTextChangedListener(new MEdit(et_persion_name, 10));
        }

    }

    private void judgeView() {
        // Gson returns null for a null json string, so entity can be null here; orgid then stays
        // null until the user picks an organization.
        entity = gson.fromJson(json, ApplyAuthbean.AttrsEntity.OrgEntity.InfoesEntity.class);
        if (entity != null) {
            orgid = entity.getOrgid();
        }
        // Edit mode shows the selection arrows and left-aligned fields; read-only mode hides every
        // arrow and right-aligns the values under the status banner.
        if (isEdit) {
            linear_status.setVisibility(View.GONE);
            tv_edit_prompt.setVisibility(View.VISIBLE);
            iv_org_arrow.setVisibility(View.VISIBLE);
            iv_year_arrow.setVisibility(View.VISIBLE);
            iv_name_arrow.setVisibility(View.INVISIBLE);
            iv_id_arrow.setVisibility(View.INVISIBLE);
            et_persion_name.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            et_organization_id.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            et_organization_name.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            et_organization_year.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            mToolbar.setTitle(getString(R.string.Institutional));
            // Order matters: initShowDatas fills the fields from the record, dealRealName may then
            // replace the name with a certified one and lock it, and judgeIsReal finally blocks
            // the form with a dialog when the user is not verified.
            initShowDatas(entity);
            dealRealName(entity);
            judgeIsReal();
        } else {
            linear_status.setVisibility(View.VISIBLE);
            tv_edit_prompt.setVisibility(View.GONE);
            iv_org_arrow.setVisibility(View.GONE);
            iv_year_arrow.setVisibility(View.GONE);
            iv_name_arrow.setVisibility(View.GONE);
            iv_id_arrow.setVisibility(View.GONE);
            et_persion_name.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            et_organization_id.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            et_organization_name.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            et_organization_year.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            mToolbar.setTitle(getString(R.string.authDetail));
            // This path calls entity.getStatus() directly, so read-only mode expects the launch
            // intent to carry a record in "key".
            settingViewData(entity);
        }
    }

    /**
     * 判断是否进行了实名认证
     */
    private void judgeIsReal() {
        UserInfo u = Dysso.getUserInfo();
        // Any pass value other than 3, or no user info at all, opens a dialog that can only be
        // closed with a button, and both buttons finish this activity.
        if (u == null || u.getPass() != 3) {
            CommonDialog.TwoButtonBuilder buttonBuilder = new CommonDialog.TwoButtonBuilder(this);
            buttonBuilder.setTitle("提示");
            buttonBuilder.setContentText("请先进行实名认证才能机构认证！");
            buttonBuilder.setLeftButtonText("取消");
            buttonBuilder.setRightButtonText("去认证");
            buttonBuilder.setLeftClickListener(new OnDialogButtonClickListener() {
                @Override
                public void onDialogButtonClick(View view) {
                    OrganizationAuthActivity.this.finish();
                }
            });
            buttonBuilder.setRightClickListener(new OnDialogButtonClickListener() {
                @Override
                public void onDialogButtonClick(View view) {
                    // finish() only schedules the close, so the next screen can still be started
                    // from this activity's context.
                    OrganizationAuthActivity.this.finish();
                    boolean isLogin = Dysso.isSessionValid();
                    int passStatus = 0;
                    if (Dysso.getUserInfo() != null) {
                        passStatus = Dysso.getUserInfo().getPass();
                    }
                    // Routes by state: no valid session goes to login, pass 0 goes to the
                    // verification form, and any other pass value goes to the verification result
                    // screen.
                    if (!isLogin) {
                        startActivity(new Intent(OrganizationAuthActivity.this, LoginActivity.class));
                    } else {
                        if (passStatus == 0)
                            startActivity(new Intent(OrganizationAuthActivity.this, AuthActivityNew.class));
                        else startActivity(new Intent(OrganizationAuthActivity.this, AuthResultActivity.class));
                    }
                }
            });
            buttonBuilder.setIsCancelable(false);
            buttonBuilder.build().show();
        }
    }

    /**
     * 处理  "真实姓名" 编辑框内  的  信息
     */
    private void dealRealName(ApplyAuthbean.AttrsEntity.OrgEntity.InfoesEntity entity) {
        String realName = null;
        // A name stored in the record wins; otherwise the real name from the user's certification
        // is used, and with neither the field ends up empty.
        if (entity != null && !TextUtils.isEmpty(entity.getName())) {
            realName = entity.getName();
        } else {
            UserInfo userInfo = Dysso.getUserInfo();
            Certification certification = userInfo == null ? null : userInfo.getCertification();
            if (certification != null) {
                realName = certification.getRealName();
            }
        }
        et_persion_name.setText(realName);
        // Reset before each read, so it stays 0 when no basic user info exists.
        nameAuthStatus = 0;
        if (Dysso.getBasicUserInfo() != null) {
            nameAuthStatus = Dysso.getUserInfo().getPass();
        }
        // The field is locked only when the user has pass 3 and a name was found, so a verified
        // user without a name can still type one.
        if (nameAuthStatus == 3) {
            if (!TextUtils.isEmpty(realName)) {
                et_persion_name.setEnabled(false);
            }
        }
    }

    /**
     * 根据机构认证的状态信息，显示不同布局
     *
     * @param entity
     */
    private void settingViewData(ApplyAuthbean.AttrsEntity.OrgEntity.InfoesEntity entity) {
        // Status 100 shows the applying banner, 300 the passed banner, and any other value the
        // not-passed banner with the server message and a reapply button; every branch disables
        // the fields.
        int status = entity.getStatus();
        if (status == 100) {
            lin_submit_organization.setVisibility(View.GONE);
            tv_status_text.setText(getString(R.string.applying));
            Drawable drawable1 = getResources().getDrawable(R.drawable.img_white_circle_exclamation);
            drawable1.setBounds(0, 0, drawable1.getMinimumWidth(), drawable1.getMinimumHeight());
            tv_status_text.setCompoundDrawables(drawable1, null, null, null);
            iv_status_bg.setImageResource(R.drawable.img_org_auth_status_bg_ing);
            setViewEnable(false);
        } else if (status == 300) {
            lin_submit_organization.setVisibility(View.GONE);
            tv_status_text.setText(getString(R.string.passed));
            Drawable drawable1 = getResources().getDrawable(R.drawable.img_white_circle_check);
            drawable1.setBounds(0, 0, drawable1.getMinimumWidth(), drawable1.getMinimumHeight());
            tv_status_text.setCompoundDrawables(drawable1, null, null, null);
            iv_status_bg.setImageResource(R.drawable.img_org_auth_status_bg_success);
            setViewEnable(false);
        } else {
            lin_submit_organization.setVisibility(View.VISIBLE);
            btn_submit_organization.setVisibility(View.VISIBLE);
            // In this mode a click on the button opens a fresh edit screen for the same record
            // instead of submitting (see onClick).
            btn_submit_organization.setText(getString(R.string.reapply));
            Drawable drawable1 = getResources().getDrawable(R.drawable.img_white_circle_x);
            drawable1.setBounds(0, 0, drawable1.getMinimumWidth(), drawable1.getMinimumHeight());
            tv_status_text.setCompoundDrawables(drawable1, null, null, null);
            iv_status_bg.setImageResource(R.drawable.img_org_auth_status_bg_fail);
            // Example: a vmsg of "bad number" gives the notPassed text, a full-width colon, then
            // "bad number".
            String str = getString(R.string.notPassed) + "：" + entity.getVmsg();
            tv_status_text.setText(str);
            setViewEnable(false);
        }
        // The fields are filled after the banner, from the same record.
        initShowDatas(entity);
    }

    /**
     * 显示信息
     *
     * @param entity
     */
    private void initShowDatas(ApplyAuthbean.AttrsEntity.OrgEntity.InfoesEntity entity) {
        if (entity != null) {
            et_persion_name.setText(entity.getName());
            // The year string resource is appended to the pattern, so the field shows the
            // four-digit year followed by that suffix, the same form that selectItem writes and
            // loadData splits.
            SimpleDateFormat format = new SimpleDateFormat("yyyy" + getString(R.string.year));
            // join_time is read as epoch milliseconds, the form getTime produces when submitting.
            et_organization_year.setText(format.format(new Date(entity.getJoin_time())));
            et_organization_name.setText(entity.getOrgName());
            et_organization_id.setText(entity.getJob_no());
        }
    }

    /**
     * 显示年份弹框
     */
    private void showYearDialog() {
        // The first time the dialog opens, an empty field is set to the current year, so the year
        // check in loadData always passes after that.
        if (selectDialog == null) {
            SimpleDateFormat format = new SimpleDateFormat("yyyy");
            int year = Integer.valueOf(format.format(new Date(System.currentTimeMillis())));
            if (TextUtils.isEmpty(et_organization_year.getText())) {
                et_organization_year.setText(year + getString(R.string.year));
            }
            // The dialog and its listener are built once and reused, so later opens keep the list
            // created by initYearDate.
            selectDialog = new SingleSelectDialog(this, yearList);
            selectDialog.setCanceledOnTouchOutside(true);
            selectDialog.setOnSelectItemListener(this);
        }
        selectDialog.show();
    }

    /**
     * 隐藏日期popwindow
     */
    private void hideYearDialog() {
        if (selectDialog != null) {
            selectDialog.dismiss();
        }
    }

    /**
     * 加载机构信息
     */
    private void loadOrgList() {
        // page is zero-based and pageCount is 11, so the first request asks for page 0 with 11
        // items; ids, when set, is passed along as the exclusion list.
        String url = Config.getOrgList(page, pageCount, ids);
        H.doGet(url, new MListCall());
    }

    /**
     * 显示机构选择列表 dialog
     */
    public void showSelectOrg() {
        // The dialog and its views are built once and cached in popupWindow, and later calls only
        // show it again. orgListAdapter must already exist, which onClick and MListCall both
        // ensure before calling.
        if (popupWindow == null) {
            popupWindow = new Dialog(this, R.style.BottomDialog);
            View v = View.inflate(this, R.layout.select_dialog_layout, null);
            popupWindow.setContentView(v);
            Window window = popupWindow.getWindow();
            // -1 is MATCH_PARENT for both width and height.
            window.setLayout(-1, -1);
            window.setWindowAnimations(R.style.animation_right_to_left);
            orgListView = (Pull2RefreshListView) v.findViewById(R.id.listView);
            View viewTitle = v.findViewById(R.id.title_layout);
            viewTitle.setBackgroundColor(ThemeUtil.getThemeTitleColor(this));
            TextView tv_right = (TextView) v.findViewById(R.id.tv_title_right);
            TextView tv = (TextView) v.findViewById(R.id.tv_title_text);
            tv.setText(getString(R.string.orgList));
            tv_right.setText("确定");
            tv_right.setVisibility(View.VISIBLE);
            v.findViewById(R.id.img_top_right).setVisibility(View.GONE);
            tv_right.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Confirm does nothing until a row has been picked; then usr keeps the chosen
                    // organization's attrs and id for activityResult, and orgid becomes the id
                    // that loadData submits.
                    if (selectTmpOrgBean != null) {
                        usr = new NewUserData.Data.Usr();
                        usr.setAttrs(selectTmpOrgBean.getAttrs());
                        usr.setId(selectTmpOrgBean.getId());
                        // The displayed nickname passes through Tools.subString with a limit of
                        // 12.
                        et_organization_name.setText(Tools.subString(selectTmpOrgBean.getAttrs().getBasic().getNickName(), 12));
                        orgid = selectTmpOrgBean.getId();

                        if (popupWindow != null) {
                            popupWindow.dismiss();
                        }
                    }
                }
            });
            v.findViewById(R.id.img_back).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popupWindow.dismiss();
                }
            });
            tv_orgNone = (TextView) v.findViewById(R.id.tv1);
            orgLoadErrorView = v.findViewById(R.id.loadError);
            orgListView.setAutoLoadMore(true);
            orgListView.setOnLoadListener(this);
            // A first page with fewer than 11 rows means there is nothing more to load, so
            // load-more starts disabled.
            if (orgListAdapter.getCount() >= pageCount) {
                orgListView.setCanLoadMore(true);
            } else {
                orgListView.setCanLoadMore(false);
            }
            orgListView.setAdapter(orgListAdapter);
            orgListView.setOnItemClickListener(this);
            // Window attributes extend ViewGroup.LayoutParams, which is why they can be passed to
            // setParams.
            ViewGroup.LayoutParams lay = popupWindow.getWindow().getAttributes();
            setParams(lay);
        }
        popupWindow.show();
    }

    private void setParams(ViewGroup.LayoutParams lay) {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        Rect rect = new Rect();
        View view = getWindow().getDecorView();
        view.getWindowVisibleDisplayFrame(rect);
        // Example: a 1920-pixel-high screen whose visible frame starts at 72 pixels gives a
        // 1848-pixel dialog, leaving the top inset uncovered.
        lay.height = dm.heightPixels - rect.top;
        lay.width = dm.widthPixels;
    }

    /**
     * 初始化年份集合
     */
    private void initYearDate() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy");
        int year = Integer.valueOf(format.format(new Date(System.currentTimeMillis())));
        yearList = new ArrayList<String>();
        // Newest first, from the current year down to 1900 inclusive; a current year Y yields Y −
        // 1899 entries.
        for (int i = year; i >= 1900; i--) {
            yearList.add("" + i);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.et_organization_year) {
            showYearDialog();
        } else if (v.getId() == R.id.et_organization_name) {
            // The first tap shows a loading indicator and fetches page 0, and MListCall then
            // builds the adapter and opens the dialog; later taps reopen the cached dialog without
            // reloading.
            if (orgListAdapter == null) {
                initLoading(getString(R.string.loadingWait));
                loadOrgList();
            } else {
                showSelectOrg();
            }

        } else if (v.getId() == R.id.btn_submit_organization) {
            // In edit mode the button submits; in read-only mode it opens an editable copy of this
            // record and waits for its result in onActivityResult.
            if (isEdit) {
                loadData();
            } else {
                Intent intent = getJumpIntent(this, json, true);
                startActivityForResult(intent, REQUESTCODE);
            }
        } else if (v.getId() == R.id.img_back) {
            finish();
        }
    }

    /**
     * 获取页面数据
     */
    private void loadData() {
        String year = et_organization_year.getText().toString();
        String orgName = et_organization_name.getText().toString();
        String persionId = et_organization_id.getText().toString();
        String userName = et_persion_name.getText().toString();
        // Checks run in field order and stop at the first empty field, so only one toast appears.
        if (orgName.equals("")) {
            Toast.makeText(this, getString(R.string.selectOrg), Toast.LENGTH_SHORT).show();
        } else if (year.equals("")) {
            Toast.makeText(this, getString(R.string.selectYear), Toast.LENGTH_SHORT).show();
        } else if (persionId.equals("")) {
            Toast.makeText(this, getString(R.string.idNotNull), Toast.LENGTH_SHORT).show();
        } else if (userName.equals("")) {
            Toast.makeText(this, getString(R.string.nameNotNull), Toast.LENGTH_SHORT).show();
        } else {
            // split takes a regex, so the year resource is matched as a pattern; for text made of
            // four digits and that suffix, element 0 holds just the digits.
            String[] yearArr = year.split(getString(R.string.year));
            // Kept in the time field so that activityResult can return the same join time after
            // the post succeeds.
            time = getTime(yearArr[0]);
            ApplyAuthbean applyAuthbean = new ApplyAuthbean();
            applyAuthbean.setAttrs(new ApplyAuthbean.AttrsEntity());
            applyAuthbean.getAttrs().setOrg(new ApplyAuthbean.AttrsEntity.OrgEntity());
            ApplyAuthbean.AttrsEntity.OrgEntity.InfoesEntity entity = new ApplyAuthbean.AttrsEntity.OrgEntity.InfoesEntity();
            // The request holds a single info record inside attrs.org.infoes.
            applyAuthbean.getAttrs().getOrg().setInfoes(new ArrayList<ApplyAuthbean.AttrsEntity.OrgEntity.InfoesEntity>());
            applyAuthbean.getAttrs().getOrg().getInfoes().add(entity);

            entity.setName(userName);
            entity.setJob_no(persionId);
            entity.setJoin_time(time);
            entity.setOrgid(orgid);
            entity.setTags(new ArrayList<>());
            entity.setType(new ArrayList<Integer>());
            // Every application is sent with type 20 and an empty tag list.
            entity.getType().add(20);
            String url = Config.getApplyIntoOrg();
            // MHCall, or callUSer on the encoding failure below, dismisses this indicator on every
            // path.
            initLoading(getString(R.string.loadingWait));
            try {
                String str = new Gson().toJson(applyAuthbean);
                H.doPostData(url, str, new MHCall());
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                callUSer(getString(R.string.intoOrgError));
            }
        }
    }

    /**
     * 获取时间戳
     *
     * @return
     */
    public static long getTime(String user_time) {
        // Parses a four-digit year into epoch milliseconds at the start of that year in the
        // default time zone; on a parse failure it logs and returns 0, which loadData then submits
        // as the join time.
        if (sdf == null) {
            sdf = new SimpleDateFormat("yyyy");
        }
        long l = 0;
        try {
            Date d = sdf.parse(user_time);
            l = d.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return l;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        OrganizationListBean.DataEntity.UsersEntity bean = orgListAdapter.getEntity(position);
        // The status comes from the adapter for that organization's id; rows with 100 or 300
        // cannot be selected and show a toast, orgInPress for 300 and orgAlready for 100.
        int status = orgListAdapter.getStatus(bean.getId());
        if (status != 300 && status != 100) {
            orgListAdapter.updateSelectBean(bean);
            selectTmpOrgBean = bean;
        } else {
            CToastUtil.toastShort(this, status == 300 ? getString(R.string.orgInPress) : getString(R.string.orgAlready));
        }
    }

    @Override
    public void selectItem(String str, int position) {
        // Appending the year suffix keeps the text in the form that loadData splits.
        et_organization_year.setText(str + getString(R.string.year));
    }

    /**
     * Sets all four input fields to the same enabled state; settingViewData calls it with false in
     * every status branch.
     */
    public void setViewEnable(boolean isEnable) {
        if (isEnable) {
            //机构列表
            et_organization_name.setEnabled(true);
            //年份选择
            et_organization_year.setEnabled(true);
            //身份ID
            et_organization_id.setEnabled(true);
            //用户名
            et_persion_name.setEnabled(true);
        } else {
            //机构列表
            et_organization_name.setEnabled(false);
            //年份选择
            et_organization_year.setEnabled(false);
            //身份ID
            et_organization_id.setEnabled(false);
            //用户名
            et_persion_name.setEnabled(false);
        }

    }

    @Override
    public void onLoadMore() {
        // Incremented before the request; if the request fails, loadOrgError decrements it again,
        // so the next load-more retries the same page.
        page++;
        loadOrgList();
    }

    /**
     * 机构加载网络结果回调
     */
    class MListCall extends HCallback.HCacheCallback {

        @Override
        public void onError(CBase cBase, String s, Throwable throwable) throws Exception {
            // A network failure goes through the same page rollback and view switching as a bad
            // response.
            loadOrgError();
        }

        @Override
        public void onSuccess(CBase cBase, HResp hResp, String s) throws Exception {
            try {
                // Any exception in this block, including a response with no data object, ends in
                // loadOrgError through the catch block.
                OrganizationListBean orgListBean = gson.fromJson(s, OrganizationListBean.class);
                if (orgListBean == null || orgListBean.getCode() != 0) {
                    loadOrgError();
                    return;
                }
                // On the first load an empty list shows the empty-state text, though that view
                // only exists once the dialog has been built.
                if ((orgListBean.getData().getOrgs() == null || orgListBean.getData().getOrgs().isEmpty()) && orgListAdapter == null) {// 首次加载，请求网络时，服务器返回无数据
                    showOrgNoneTv();
                }
                // A full page of 11 or more rows re-enables load-more; a short or missing page
                // turns it off.
                if (orgListBean.getData().getOrgs() != null && orgListBean.getData().getOrgs().size() >= pageCount) {//加载成功，返回条目大于每页数目
                    if (orgListView != null) {
                        orgListView.setCanLoadMore(true);
                    }
                } else {
                    if (orgListView != null) {
                        orgListView.setCanLoadMore(false);
                    }
                }

                if (orgListBean != null && orgListBean.getData().getOrgs() != null && !orgListBean.getData().getOrgs().isEmpty()) {// 加载成功，直接给adapter提供数据
                    // The first non-empty page creates the adapter, preselecting the record's
                    // organization by name and id, and then opens the dialog; later pages are
                    // appended.
                    if (orgListAdapter == null) {
                        String initOrgId = null;
                        String initOrgName = null;
                        if (entity != null) {
                            initOrgId = entity.getOrgid();
                            initOrgName = entity.getOrgName();
                        }
                        orgListAdapter = new OrganizationListAdapter(orgListBean, OrganizationAuthActivity.this, initOrgName, initOrgId);
                        showSelectOrg();
                        showOrgListView();
                    } else {
                        orgListAdapter.addData(orgListBean);
                    }
                } else {
                    if (orgListAdapter == null) {
                        Toast.makeText(OrganizationAuthActivity.this, getString(R.string.noneOrganInfo), Toast.LENGTH_SHORT).show();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                loadOrgError();
            } finally {
                // Runs after both success and failure, so the spinner and the load-more footer are
                // always released.
                dismissLoading();
                if (orgListView != null) {
                    orgListView.onLoadMoreComplete();
                }
            }
        }
    }

    /**
     * 网络响应
     */
    class MHCall extends HCallback.HCacheCallback {

        @Override
        public void onError(CBase cBase, String s, Throwable throwable) throws Exception {
            callUSer(getString(R.string.netWordError));
            dismissLoading();
        }

        @Override
        public void onSuccess(CBase cBase, HResp hResp, String s) throws Exception {
            // Prints the raw response body to standard output.
            System.out.print("" + s);

            // An empty or null body counts as a failed application.
            if (s == null || s.equals("")) {
                callUSer(getString(R.string.intoOrgError));
            } else {
                try {
                    JSONObject jo = new JSONObject(s);
                    // Code 0 is success: the caller gets the result and this screen closes. Codes
                    // 4 and 10 show specific messages, and any other code shows the generic apply
                    // error.
                    int code = jo.getInt("code");
                    //提交申请返回
                    if (code == 0) {
                        callUSer(getString(R.string.applySuccess));
                        activityResult();
                        finish();
                    } else if (code == 4) {//企业操作失败。
                        callUSer(getString(R.string.applyError) + "," + getString(R.string.sso_organization_id_registered));
                    } else if (code == 10) {//企业操作失败。
                        callUSer(getString(R.string.sso_organization_id_not_format));
                    } else {
                        callUSer(getString(R.string.applyError));
                    }
                } catch (Exception e) {
                    // A body that is not JSON or lacks "code" is only logged, with no toast;
                    // finally still clears the loading indicator.
                    e.printStackTrace();
                } finally {
                    dismissLoading();
                }
            }
        }
    }

    /**
     * Shows a short toast and also clears the loading indicator, so callers need no separate
     * dismissLoading.
     */
    private void callUSer(String str) {
        Toast.makeText(this, str, Toast.LENGTH_SHORT).show();
        dismissLoading();
    }

    private void activityResult() {
        // Builds the result the caller stores: a record with status 100 and the submitted values,
        // plus usr from the dialog, which stays null when the organization came from the launch
        // record.
        ApplyAuthbean.AttrsEntity.OrgEntity.InfoesEntity entity = new ApplyAuthbean.AttrsEntity.OrgEntity.InfoesEntity();
        entity.setOrgid(orgid);
        entity.setStatus(100);
        entity.setName(et_persion_name.getText().toString());
        entity.setJoin_time(time);
        entity.setJob_no(et_organization_id.getText().toString());
        OrganizationAuthListActivity.E e = new OrganizationAuthListActivity.E();
        e.entity = entity;
        e.usr = usr;
        // Serialized as JSON under "key", the same extra that onActivityResult relays upward.
        String json = new Gson().toJson(e);
        Intent intent = new Intent();
        intent.putExtra("key", json);
        setResult(RESULT_OK, intent);
    }

    /**
     * 机构列表加载失败操作
     */
    public void loadOrgError() {
        if (orgListView != null) {
            orgListView.onLoadMoreComplete();
        }
        // Undoes the increment from onLoadMore; the clamp keeps a failed first load at page 0
        // instead of -1.
        page--;
        if (page < 0) {
            page = 0;
        }
        // Without an adapter the error view is shown, but only if the dialog already exists; with
        // one, the list loaded so far stays visible.
        if (orgListAdapter == null) {// 首次加载，请求网络错误
            showOrgLoadError();
        } else {
            showOrgListView();
        }
    }

    /**
     * 显示机构列表弹出框
     */
    public void showOrgListView() {
        // This method and the two that follow do nothing before showSelectOrg has built the
        // dialog, because the views they switch live inside it.
        if (popupWindow != null) {
            orgListView.setVisibility(View.VISIBLE);
            tv_orgNone.setVisibility(View.GONE);
            orgLoadErrorView.setVisibility(View.GONE);
        }
    }

    /**
     * 显示机构列表无数据
     */
    public void showOrgNoneTv() {
        if (popupWindow != null) {
            orgLoadErrorView.setVisibility(View.GONE);
            orgListView.setVisibility(View.GONE);
            tv_orgNone.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 显示机构列表错误
     */
    public void showOrgLoadError() {
        if (popupWindow != null) {
            orgLoadErrorView.setVisibility(View.VISIBLE);
            orgListView.setVisibility(View.GONE);
            tv_orgNone.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Relays the child edit screen's result unchanged to this activity's caller and closes, so
        // the caller receives one result for the whole flow.
        if (resultCode == RESULT_OK && requestCode == REQUESTCODE) {
            String json = data.getStringExtra("key");
            Intent intent = new Intent();
            intent.putExtra("key", json);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    /**
     * 限制输入框长度
     */
    class MEdit implements TextWatcher {

        private EditText ed;
        /**
         * Largest number of characters the field may hold.
         */
        private int maxSize;

        public MEdit(EditText ed, int maxSize) {
            this.ed = ed;
            this.maxSize = maxSize;
        }

        /**
         * 编辑框的内容发生改变之前的回调方法
         */
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        /**
         * 编辑框的内容正在发生改变时的回调方法 >>用户输入了一个字符(或删除了一个字符)后就会执行此方法
         */
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        /**
         * 编辑框的内容改变以后,用户没有继续输入时 的回调方法
         */
        public void afterTextChanged(Editable s) {
            // Reads the field rather than s; both refer to the same editable content.
            Editable editable = ed.getText();
            int len = editable.length();

            // Example: with maxSize 10, pasting up to 14 characters with the cursor at 14 cuts the
            // text to its first 10 characters and moves the cursor to 10. setText calls this
            // watcher again, but the new length is within the cap, so it stops there.
            if (len > maxSize) {
                int selEndIndex = Selection.getSelectionEnd(editable);
                String str = editable.toString();
                String newStr = str.substring(0, maxSize);
                ed.setText(newStr);
                editable = ed.getText();
                int newLen = editable.length();
                // A cursor inside the kept text stays where it was; only positions past the new
                // end are clamped.
                if (selEndIndex > newLen) {
                    selEndIndex = editable.length();
                }
                Selection.setSelection(editable, selEndIndex);
            }
        }
    }
}
