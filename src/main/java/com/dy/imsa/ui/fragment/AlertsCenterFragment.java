/*
 * Shows either a login prompt or the alert list, depending on whether the Dysso session is valid.
 * On every resume it first switches between the two layouts, then creates or replaces the child
 * AlertsListFragment inside content_layout. It does this only while the content is visible and the
 * list is missing, was built for another uid, or reports itself destroyed. The login and register
 * buttons start the account flows, and activity results are handed to the current child list.
 */
package com.dy.imsa.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.dy.imsa.R;
import com.dy.imsa.activity.AlertSearchActivity;
import com.dy.sso.activity.RegisterActivity;
import com.dy.sso.util.Dysso;

/**
 * 预警中心Fragment
 */
public class AlertsCenterFragment extends Fragment implements View.OnClickListener{
    /**
     * Cached across onCreateView calls, so inflation, view lookup and listener setup happen only
     * once for this fragment instance.
     */
    View rootView;
    View notLoginLayout;
    View contentLayout;
    AlertsListFragment currentFragment;
    Button goLogin;
    Button goReg;
    ImageView img_seach;
    View rela_top_not;

    /**
     * Uid that the current list was built for; setFragment compares it with Dysso.getUid(), so
     * after switching from account "a" to "b" the mismatch forces a fresh list.
     */
    String currentUid="";//记录当前的uid

    public AlertsCenterFragment() {
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // A second onCreateView call returns the cached view and skips initView and initListener,
        // so those must stay idempotent-free one-time setup.
        if(rootView==null){//fragment 视图被重建就不重新创建
            rootView=inflater.inflate(R.layout.item_fragment_alert_layout,null);
            initView();
            initListener();
        }
        return rootView;
    }

    /**
     * 初始化Listener
     */
    private void initListener() {
        goLogin.setOnClickListener(this);
        goReg.setOnClickListener(this);
        img_seach.setOnClickListener(this);
    }

    private void setFragment() {
        // Only fills the list while contentLayout is visible, which means judgeAction must run
        // first. The list is rebuilt when there is none, the account changed, the fragment manager
        // holds no fragments, or the old list reports itself destroyed.
        if(contentLayout.getVisibility() == View.VISIBLE &&
                (currentFragment==null||
                !currentUid.equals(Dysso.getUid())||
                getFragmentManager().getFragments()==null||
                getFragmentManager().getFragments().size()==0||
                currentFragment.getIsDestroy()))
         {  //显示时才填充
            // Falls back to whatever the child manager already holds in content_layout, so an
            // existing list is removed before the new one is added and two lists never stack.
            Fragment oldFragment = currentFragment != null ? currentFragment
                    : getChildFragmentManager().findFragmentById(R.id.content_layout);
            if (oldFragment != null) {
                getChildFragmentManager().beginTransaction().remove(oldFragment).commit();
            }
            currentFragment = AlertsListFragment.getFragment(AlertsListFragment.TYPE_ALERT_CENTER);
            getChildFragmentManager().beginTransaction().add(R.id.content_layout, currentFragment).commit();
            currentUid=Dysso.getUid();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Order matters: judgeAction sets the layout visibility that setFragment checks.
        judgeAction();
        setFragment();
    }


    /**
     * 判断执行什么
     */
    private void judgeAction() {
        if(!Dysso.isSessionValid()){//没有登录
            showNotLoadingLayout();
        }else{
            showContentLayout();
        }
    }

    private void initView(){
        notLoginLayout=rootView.findViewById(R.id.not_login_layout);
        contentLayout=rootView.findViewById(R.id.content_layout);
        rela_top_not=rootView.findViewById(R.id.rela_top_not);
        goReg= (Button) rootView.findViewById(R.id.goReg);
        goLogin= (Button) rootView.findViewById(R.id.goLogin);
        img_seach= (ImageView) rootView.findViewById(R.id.img_seach);
        // The search icon is hidden here, though onClick still routes it through a login check.
        img_seach.setVisibility(View.INVISIBLE);
    }

    /**
     * 显示没有登录热成布局
     */
    private void showNotLoadingLayout() {
        notLoginLayout.setVisibility(View.VISIBLE);
        contentLayout.setVisibility(View.GONE);
    }
    private void showContentLayout() {
        notLoginLayout.setVisibility(View.GONE);
        contentLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.goLogin) {
            Dysso.createInstance(getContext()).login(getContext(),null);
        } else if (id == R.id.goReg) {
            startActivity(new Intent(getContext(),RegisterActivity.class));
        } else if (id == R.id.img_seach) {
            if(!Dysso.isSessionValid()){
                Dysso.createInstance(getContext()).login(getContext(),null);
            }else{
                // Searching is allowed only with a valid session; without one the login flow
                // starts instead.
                startActivity(AlertSearchActivity.getJumpIntent(getContext(),"20","center"));
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Each result is passed on to the current child list, if one exists, so it can handle
        // results meant for it.
        if(currentFragment!=null){
            currentFragment.onActivityResult(requestCode, resultCode, data);
        }
    }
}
