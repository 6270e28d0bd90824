/*
 * Hosts a FragmentCompanyEva for one company and shows its evaluation count in the toolbar title.
 * getJumpIntent carries the company id. onCreate sets the layout, reads the id, finds the toolbar
 * and attaches the fragment, which reports a total back through onCount.
 */
package com.dy.rcp.module.recruitment.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.dy.kxmodule.view.toolbar.KxToolbar;
import com.dy.rcp.BaseActivity;
import com.dy.rcp.module.recruitment.fragment.FragmentCompanyEva;
import com.dy.rcpsdk.R;

public class ActivityCompanyEvaluation extends BaseActivity implements FragmentCompanyEva.OnCountListener {

    private static final String KEY_COMPANY_ID = "companyId";
    private String mCompanyId;
    private KxToolbar mToolbar;

    public static Intent getJumpIntent(Context context, String companyId) {
        Intent intent = new Intent(context, ActivityCompanyEvaluation.class);
        // A null id is stored as "", so the fragment never receives null from this intent.
        intent.putExtra(KEY_COMPANY_ID, companyId == null ? "" : companyId);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rcp_activity_company_evaluation);
        remoteData();
        initView();
        initFragment();
    }

    private void remoteData() {
        this.mCompanyId = getIntent().getStringExtra(KEY_COMPANY_ID);
    }

    private void initView() {
        mToolbar = (KxToolbar) findViewById(R.id.toolbar);
    }

    private void initFragment() {
        // If contentLayout already holds a FragmentCompanyEva, as after the activity is recreated,
        // only the listener is set on it again and no second copy is added.
        if (getSupportFragmentManager().findFragmentById(R.id.contentLayout) instanceof FragmentCompanyEva) {
            ((FragmentCompanyEva) getSupportFragmentManager().findFragmentById(R.id.contentLayout)).setCountListener(this);
            return;
        }
        FragmentCompanyEva fragment = FragmentCompanyEva.newFragment(mCompanyId);
        fragment.setCountListener(this);
        getSupportFragmentManager().beginTransaction().add(R.id.contentLayout, fragment).commit();
    }

    @Override
    public void onCount(int total) {
        String text;
        // For example, a total of 12 formats rcp_interview_eva_number with 12, while zero or a
        // negative total shows the plain rcp_interview_eva title.
        if (total > 0) {
            text = String.format(getResources().getString(R.string.rcp_interview_eva_number), total);
        } else {
            text = getResources().getString(R.string.rcp_interview_eva);
        }
        mToolbar.setTitle(text);
    }
}
