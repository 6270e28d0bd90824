package com.dy.rcp.module.recruitment.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.aldeza.util.GsonUtil;
import com.dy.kxmodule.view.toolbar.KxToolbar;
import com.dy.rcp.BaseActivity;
import com.dy.rcp.entity.ResumeAndUsrEntity;
import com.dy.rcpsdk.R;
import com.dy.sdk.utils.CToastUtil;
import com.dy.sso.config.Config;

import org.cny.awf.net.http.CBase;
import org.cny.awf.net.http.H;
import org.cny.awf.net.http.HCallback;
import org.cny.awf.net.http.HResp;
import org.json.JSONObject;

/**
 * 简历首页：加载token对应用户的简历，列出各部分（基本信息、联系方式、求职意向、专业技能、
 * 教育经历、工作经历、培训经历、证书），可编辑时点击进入对应的编辑页；
 * 任一部分保存后重新加载，并以RESULT_OK告知打开本页的界面简历有改动
 */
public class ResumeActivity extends BaseActivity implements View.OnClickListener {
    private static final String KEY_TOKEN = "token";
    private static final String KEY_TITLE = "title";
    private static final String KEY_EDITABLE = "editable";
    private static final int REQUEST_EDIT = 100;
    /**
     * 不取列表部分（各列表页自己分页加载），证书一次取全
     */
    private static final String FILTER = "education,train,internship,work,production";
    private static final String PAGING = "{\"certificate\": {\"page\": 1, \"pageCount\": 2147483647}}";

    private String mToken;
    private boolean mEditable;
    private ResumeAndUsrEntity mEntity;
    private TextView mTvStatus;

    /**
     * @param token    简历所属用户的token
     * @param title    标题
     * @param editable 是否可编辑（本人的简历）
     */
    public static Intent getStartMineIntent(Context context, String token, String title, boolean editable) {
        Intent intent = new Intent(context, ResumeActivity.class);
        intent.putExtra(KEY_TOKEN, token);
        intent.putExtra(KEY_TITLE, title);
        intent.putExtra(KEY_EDITABLE, editable);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rcpui_activity_resume);
        mToken = getIntent().getStringExtra(KEY_TOKEN);
        mEditable = getIntent().getBooleanExtra(KEY_EDITABLE, false);
        KxToolbar toolbar = (KxToolbar) findViewById(R.id.toolbar);
        String title = getIntent().getStringExtra(KEY_TITLE);
        if (title != null) {
            toolbar.setTitle(title);
        }
        mTvStatus = (TextView) findViewById(R.id.rcpui_tv_resume_status);
        mTvStatus.setOnClickListener(this);
        int[] rows = {R.id.rcpui_resume_basic, R.id.rcpui_resume_contact, R.id.rcpui_resume_will,
                R.id.rcpui_resume_specialty, R.id.rcpui_resume_education, R.id.rcpui_resume_work,
                R.id.rcpui_resume_train, R.id.rcpui_resume_certificate};
        for (int id : rows) {
            findViewById(id).setOnClickListener(this);
        }
        loadResume();
    }

    /**
     * 简历接口把简历和用户放在data下（与LoadResumeEntity同一接口），ResumeAndUsrEntity对应的是data本身
     */
    private void loadResume() {
        mTvStatus.setVisibility(View.VISIBLE);
        mTvStatus.setText("简历加载中...");
        String url = Config.getRecruitAddr() + "usr/api/loadResume?filter=" + Uri.encode(FILTER)
                + "&paging=" + Uri.encode(PAGING) + "&token=" + mToken + Config.SOURCE;
        H.doGet(url, new HCallback.HDataCallback() {
            @Override
            public void onSuccess(CBase c, HResp res, String data) throws Exception {
                JSONObject json = new JSONObject(data);
                JSONObject body = json.optInt("code", -1) == 0 ? json.optJSONObject("data") : null;
                mEntity = body == null ? null : GsonUtil.fromJson(body.toString(), ResumeAndUsrEntity.class);
                if (mEntity == null || mEntity.getResume() == null) {
                    mTvStatus.setText("简历加载失败，点击重试");
                } else {
                    mTvStatus.setVisibility(View.GONE);
                }
            }

            @Override
            public void onError(CBase c, Throwable err) throws Exception {
                mTvStatus.setText("简历加载失败，点击重试");
            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.rcpui_tv_resume_status) {
            if (mEntity == null || mEntity.getResume() == null) {
                loadResume();
            }
            return;
        }
        if (!mEditable) {
            return;
        }
        if (mEntity == null || mEntity.getResume() == null) {
            CToastUtil.toastShort(this, "简历尚未加载");
            return;
        }
        Intent intent = null;
        if (id == R.id.rcpui_resume_basic) {
            intent = ResumeBasicInfoActivity.getStartIntent(this, mEntity);
        } else if (id == R.id.rcpui_resume_contact) {
            intent = ResumeContactActivity.getStartIntent(this, mEntity);
        } else if (id == R.id.rcpui_resume_will) {
            intent = ResumeIntensionActivity.getStartIntent(this, mEntity);
        } else if (id == R.id.rcpui_resume_specialty) {
            intent = ResumeSpecialtyActivity.getJumpIntent(this, mEntity);
        } else if (id == R.id.rcpui_resume_education) {
            intent = new Intent(this, ActivityResumeEducationList.class);
        } else if (id == R.id.rcpui_resume_work) {
            intent = new Intent(this, ActivityResumeWorkList.class);
        } else if (id == R.id.rcpui_resume_train) {
            intent = new Intent(this, ActivityResumeTrainList.class);
        } else if (id == R.id.rcpui_resume_certificate) {
            intent = ActivityResumeCertificateList.getJumpIntent(this, mEntity);
        }
        if (intent != null) {
            startActivityForResult(intent, REQUEST_EDIT);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_EDIT && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            loadResume();
        }
    }
}
