/*
 * Shows the recent-contacts message list in a fragment, with a login prompt layer and a title bar
 * that, for teacher logins, opens a course picker to filter messages by course. onCreateView
 * inflates the layout only once and keeps it in rootView, so later calls detach and return that
 * same view; the SSO token read there is compared again on each onResume to decide whether to
 * reload the list. The recent-contact view's broadcast registration is tracked by isRegRec, so
 * registerBroadCast and unRegisterBroadCast (also reached through regRec and unregRec) act only
 * when the state actually changes and only after the view exists. The connectivity receiver is
 * registered in onResume and unregistered in onPause, so those two calls must stay paired.
 */
package com.dy.rcp.view.fragment;

import android.content.BroadcastReceiver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import com.aldeza.util.ScreenUtil;
import com.dy.imsa.bean.CourseGroup;
import com.dy.imsa.im.IM;
import com.dy.imsa.im.IMRecentContactView;
import com.dy.sdk.utils.ThreadPoolUtils;
import com.dy.imsa.view.CourseListDialog;
import com.dy.rcp.BaseActivity;
import com.dy.imsa.im.IMContactsActivity;
import com.dy.rcp.view.DialogForAddressList;
import com.dy.rcp.view.TitleBarMain;
import com.dy.rcpsdk.R;
import com.dy.sdk.view.dialog.LoadingDialog;
import com.dy.sso.activity.LoginActivity;
import com.dy.sso.activity.RegisterActivity;
import com.dy.sso.bean.SSOHTTP;
import com.dy.sso.util.Dysso;
import com.dy.sso.util.SpUtil;
import com.dy.sso.view.SSOListener;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FragmentIM extends Fragment implements View.OnClickListener {

    private Logger L = LoggerFactory.getLogger(getClass());
    // the fragment initialization parameters, e.g. ARG_ITEM_NUMBER
    private static final String ARG_GROUP_TYPE = "param1";
    private static final String ARG_PARAM2 = "param2";
    private IMRecentContactView recentContactView;
    private View noInternetLayout;
    private ListView mslList;

    /**
     * Read from ARG_GROUP_TYPE in onCreate and passed to recentContactView.setMsgType; stays 0 when no
     * arguments were set.
     */
    public int groupType = 0;

    private LoadingDialog loadingDialog;
    private DialogForAddressList dialogForAddressList;
    //登陆相关
    private Dysso sso;
    /**
     * Token seen when the view was first created or at the last detected change;
     * checkTokenIsChange compares it with Dysso.getToken() and overwrites it when they differ.
     */
    private String ssoToken;

    private View rootView;
    private View toLoginLayout;//未登录处理

    /**
     * Registered in onResume and unregistered in onPause; Android's unregisterReceiver throws
     * IllegalArgumentException for a receiver that is not registered, so the pairing matters.
     */
    BroadcastReceiver mNetworkReceiver = new BaseActivity.DefaultNetworkReceiver();
    boolean isCheck = false;
    /**
     * True while recentContactView has its receivers registered through registerBroadCast; it
     * keeps register and unregister from running twice in a row.
     */
    boolean isRegRec = false;
    private TitleBarMain mTitleBar;
    /**
     * Title of the last selected course group, written to the title bar by the course dialog's
     * selection listener.
     */
    private String mCurrentCourseTitle = "全部";

    //CourseListDialog
    private CourseListDialog mCourseListDialog;

    public FragmentIM() {
        // Required empty public constructor
    }

    /**
     * The group type goes into the arguments bundle so it survives fragment recreation and is read
     * back in onCreate.
     */
    public static FragmentIM newInstance(int groupType) {
        FragmentIM fragment = new FragmentIM();
        Bundle args = new Bundle();
        args.putInt(ARG_GROUP_TYPE, groupType);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, for example when built through the empty constructor, groupType keeps
        // its default of 0.
        if (getArguments() != null) {
            groupType = getArguments().getInt(ARG_GROUP_TYPE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The SSO instance and starting token are captured only the first time; later onCreateView
        // calls reuse them, so onResume compares against this token or the last changed one.
        if (sso == null) {
            sso = Dysso.createInstance(getActivity());
            ssoToken = new String(Dysso.getToken());
        }
        // Views are inflated and wired only once; the kept rootView lets the list and its state
        // outlive the fragment's view destruction.
        if (rootView == null) {
            L.debug("fragment im rootview is null, inflate invoke!");
            rootView = inflater.inflate(R.layout.fragment_im, container, false);
            recentContactView = (IMRecentContactView) rootView.findViewById(R.id.msl_rview);

            noInternetLayout = rootView.findViewById(R.id.msl_head);
            mslList = (ListView) rootView.findViewById(R.id.msl_ms);
            toLoginLayout = rootView.findViewById(R.id.msl_login_layout);

            mTitleBar = (TitleBarMain) rootView.findViewById(R.id.titlebar);
            mTitleBar.setRightBtnType(2);
            mTitleBar.getTitle().setText("全部");
            mTitleBar.setContext(getContext());

            recentContactView.setMsgType(groupType);
            recentContactView.init(getActivity());

            if (dialogForAddressList == null)
                dialogForAddressList = new DialogForAddressList(getActivity());
            // The login layer is set here and again in every onResume, since the session can
            // change while this fragment is off screen.
            doWithLogin();
            initClick();

            setToolbarHeight();

            return rootView;
        } else {
            // A reused rootView may still be attached to its previous container; detaching it
            // first is required because adding a view that already has a parent throws
            // IllegalStateException.
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
            L.debug("fragment im rootview is existence!");
            return rootView;
        }
    }

    /**
     * 处理titlebar location, for 5.0 手机拉起状态栏
     */
    private void setToolbarHeight() {
        // On API 21 and up for non-teacher logins, the title bar grows by the status bar height
        // and is padded down by the same amount; e.g. a 144px toolbar dimension with a 72px status
        // bar gives a 216px bar with 72px top padding.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) { //for 5.0
            if (!SpUtil.isLoginByTeacher(getActivity().getApplicationContext())) {
                ViewGroup.LayoutParams par = mTitleBar.getLayoutParams();
                //实际高度 = 原始高度 + 状态栏高度
                par.height = (int) (getResources().getDimension(R.dimen.kx_toolbar_height) + ScreenUtil.getStatusHeight(getContext()));
                mTitleBar.setLayoutParams(par);
                mTitleBar.setPadding(0, ScreenUtil.getStatusHeight(getContext()), 0, 0);
            }

        }
    }

    private void initClick() {
        rootView.findViewById(R.id.goLogin).setOnClickListener(this);
        rootView.findViewById(R.id.goReg).setOnClickListener(this);

        // goService may be absent from the layout, so its listener is set only when the view is
        // found.
        if (rootView.findViewById(R.id.goService) != null) {
            rootView.findViewById(R.id.goService).setOnClickListener(this);
        }
        // Only teacher logins get a clickable title that opens the course picker, shown first with
        // a down arrow.
        if (SpUtil.isLoginByTeacher(getActivity().getApplicationContext())) {
            showTitleArrow(false);

            mTitleBar.getTitle().setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        // The title is matched through mTitleBar.getTitleId() rather than a layout id, and that
        // branch is reachable only for teacher logins because only then is the title's listener
        // set.
        int id = v.getId();
        if (id == R.id.goLogin) {
            Intent regIntent = new Intent(getActivity(), LoginActivity.class);
            getActivity().startActivity(regIntent);
        } else if (id == R.id.goReg) {
            Intent regIntent = new Intent(getActivity(), RegisterActivity.class);
            getActivity().startActivity(regIntent);
        } else if (id == R.id.goService) {
            IM.waiter(getActivity());
        } else if (id == mTitleBar.getTitleId()) {
            // Showing the dialog triggers its refresh through the show listener; the arrow points
            // up until the dismiss listener turns it back down.
            getCourseListDialog().show();
            showTitleArrow(true);
        }
    }

    /**
     * 更新指定cid的最近消息
     *
     * @param cid
     */
    public void updateMsgByCid(String cid) {
        // The course dialog passes an empty cid when its first "全部" entry is chosen, otherwise the
        // group's id.
        recentContactView.updateMsgByCid(cid);
    }

    private void startAddressListActivity() {
        Intent intent = new Intent(getActivity(), IMContactsActivity.class);
        getActivity().startActivity(intent);
    }

    private void checkLogin() {
        //检测是否登陆
        Dysso sso = Dysso.createInstance(getActivity().getApplicationContext());
        if (!Dysso.isSessionValid()) {
            L.debug("session invalid!");
            L.debug("token : {}", Dysso.getToken());
            sso.login(getActivity(), new SSOListener() {
                @Override
                public void onComplete(SSOHTTP data) {
                }

                @Override
                public void onCancel() {
                    Toast.makeText(FragmentIM.this.getActivity(), "请先登录", Toast.LENGTH_SHORT).show();
                }
            });

        }
    }

    /**
     * 登陆或未登陆时的ui处理
     */
    private void doWithLogin() {
        // Session validity is read from Dysso each time, so the login layer follows logins and
        // logouts made elsewhere once onResume runs.
        if (Dysso.isSessionValid()) {
            toLoginLayout.setVisibility(View.GONE);
        } else {
            toLoginLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns true and stores the new value when the current token differs from ssoToken; two
     * empty tokens count as unchanged. E.g. stored "a" and current "b" returns true and stores
     * "b", so the next call returns false; stored empty and current "b" also returns true.
     */
    private boolean checkTokenIsChange() {
        boolean isTokenChange = false;
        if (!TextUtils.isEmpty(ssoToken) || !TextUtils.isEmpty(Dysso.getToken())) {
            if (!TextUtils.isEmpty(ssoToken)) {
                if (!ssoToken.equals(Dysso.getToken())) {
                    ssoToken = Dysso.getToken();
                    isTokenChange = true;
                }
            } else {
                ssoToken = Dysso.getToken();
                isTokenChange = true;

            }
        }
        return isTokenChange;

    }

    /**
     * 异步执行检测未读
     */
    private void checkUnReadAsync() {
        // IM.chkUnread runs on the shared thread pool, off the calling thread.
        ThreadPoolUtils.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                IM.chkUnread();
            }
        });
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            L.debug("onResume invoke");
        } else {
            L.debug("onPause invoke");
        }
    }

    /**
     * 主动刷新消息列表
     */
    public void regRec() {
        // Registration is skipped and no unread check is started until onCreateView has set
        // rootView.
        registerBroadCast();
        if (rootView != null) {
            checkUnReadAsync();
        }
    }

    /**
     * 主动注销BroadCast
     */
    public void unregRec() {
        unRegisterBroadCast();
    }

    public void registerBroadCast() {
        // Both guards are needed: recentContactView is null before the first onCreateView, and
        // isRegRec stops a second registration.
        if (!isRegRec && rootView != null) {
            recentContactView.regRec();
            isRegRec = true;
        }
    }
    public void unRegisterBroadCast() {

        if (isRegRec && rootView != null) {
            recentContactView.unregRec();
            isRegRec = false;
        }
    }

    @Override
    public void onResume() {

        // A changed token shows the loading state and reloads the list before the broadcasts are
        // registered.
        if (checkTokenIsChange()) {
            recentContactView.showLoading();
            recentContactView.updateMsl();
        }
        // Calling this on every resume does nothing extra when already registered, because of the
        // isRegRec guard.
        registerBroadCast();

        super.onResume();
        doWithLogin();
        //注册网络receiver
        IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        getActivity().registerReceiver(mNetworkReceiver, intentFilter);
        // Redraws the list rows with whatever data changed while the fragment was paused.
        recentContactView.notifyDataSetChanged();

        setStatusBarColor();
    }

    /**
     * 处理学生端顶部
     */
    private void setStatusBarColor() {
        // On API 23 and up for non-teacher logins, content is laid out behind the status bar with
        // dark status icons, matching the extra height and padding that setToolbarHeight gives the
        // title bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && !SpUtil.isLoginByTeacher(getActivity().getApplicationContext())) {//判断版本以及不是老师端
            View decor = getActivity().getWindow().getDecorView();
            //设置状态栏字体颜色
            decor.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);

        }
    }

    /**
     * 通讯录
     */
    private void initTitleBtn() {
        View v = getActivity().findViewById(R.id.searchImg);
        if (v != null && "addresslist".equals(v.getTag())) {
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    L.debug("init AddressList Btn");
                    if (dialogForAddressList.isShowing()) {
                        dialogForAddressList.cancel();
                    } else {
                        dialogForAddressList.show();
                    }
                }
            });
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * 转发onActivityResult到recentContactView
     *
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // recentContactView stays null until onCreateView has run once, so a result that arrives
        // earlier is not forwarded.
        if (recentContactView != null)
            recentContactView.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onPause() {
        // Undoes the registration made in onResume before the fragment leaves the foreground.
        getActivity().unregisterReceiver(mNetworkReceiver);
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        L.debug("test");
    }


    private void createProgressDialog() {
        loadingDialog = new LoadingDialog(getActivity(), " 加载中，请稍候... ", true);
    }

    private void hideProgressDialog() {
        if (loadingDialog != null && loadingDialog.isShowing() && getActivity() != null && !getActivity().isFinishing()) {
            loadingDialog.dismiss();
        }
    }


    /**
     * Built on first use with selection, dismiss and show listeners; later calls return the same
     * instance.
     */
    public CourseListDialog getCourseListDialog() {
        if (mCourseListDialog == null) {
            mCourseListDialog = new CourseListDialog(getContext());
            mCourseListDialog.setOnCourseSelectedListener(new CourseListDialog.OnCourseSelectedListener() {
                @Override
                public void onCourseSelected(CourseGroup courseGroup, int index) {
                    mCurrentCourseTitle = courseGroup.getTitle();
                    mTitleBar.getTitle().setText(mCurrentCourseTitle);
                    // The first entry titled "全部" is sent as an empty cid instead of its id; every
                    // other selection passes the group's id.
                    if (index == 0 && "全部".equals(courseGroup.getTitle()))
                        updateMsgByCid("");
                    else {
                        updateMsgByCid(courseGroup.get_id());
                    }

                }
            });
            mCourseListDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    showTitleArrow(false);
                }
            });

            mCourseListDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialogInterface) {
                    mCourseListDialog.refresh();
                }
            });
        }

        return mCourseListDialog;
    }

    /**
     * 显示箭头
     */
    private void showTitleArrow(boolean isUp) {
        // isUp picks the up or down arrow as the title's right drawable; the background selector
        // is applied on every call.
        mTitleBar.getTitle().setCompoundDrawablesWithIntrinsicBounds(0, 0, isUp ? R.drawable.ic_arrow_up_btn : R.drawable.ic_arrow_down_btn, 0);
        mTitleBar.getTitle().setBackgroundResource(R.drawable.selector_tran_2_20000);
    }

    /**
     * 隐藏箭头
     */
    private void hideTitleArrow() {
        mTitleBar.getTitle().setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        mTitleBar.getTitle().setBackgroundResource(0);
    }
}
