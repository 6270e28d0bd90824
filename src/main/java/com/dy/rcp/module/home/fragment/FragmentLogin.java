/*
 * Shows a login prompt with two buttons: one starts the Dysso login flow with the current context
 * and the other opens RegisterActivity. FragmentMyCourse places it in its content area while no
 * session is valid.
 */
package com.dy.rcp.module.home.fragment;

import android.content.Intent;
import android.view.View;
import android.widget.Button;

import com.dy.kxmodule.base.fragmet.KxBaseFragment;
import com.dy.rcpsdk.R;
import com.dy.sso.activity.RegisterActivity;
import com.dy.sso.util.Dysso;

public class FragmentLogin extends KxBaseFragment implements View.OnClickListener{
    private Button mBtLogin;
    private Button mBtRegister;
    @Override
    protected void init() {
        mBtLogin= (Button) findViewById(R.id.goLogin);
        mBtRegister= (Button) findViewById(R.id.goReg);
        initListener();
    }

    private void initListener(){
        mBtLogin.setOnClickListener(this);
        mBtRegister.setOnClickListener(this);
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.rcp_fragment_login;
    }
    @Override
    public void onClick(View v) {
        int id=v.getId();
        // Dispatches by view id; clicks from other views are ignored.
        if(id==R.id.goLogin)
        {
            Dysso.createInstance(getContext()).login(getContext(),null);
        }else if(id==R.id.goReg)
        {
            startActivity(new Intent(getContext(),RegisterActivity.class));
        }
    }
}
