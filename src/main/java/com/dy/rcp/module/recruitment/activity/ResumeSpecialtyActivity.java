/*
 * Screen for editing the specialty (skill) entries of a resume and uploading them. The resume
 * arrives in the launch Intent under KEY_RESUME. onCreate passes that resume's specialty list and
 * _id to a FragmentResumeSpecialty placed in contentFragment, or reuses the fragment the fragment
 * manager restored. Tapping the save menu item runs saveData, which copies the fragment adapter's
 * list, validates and trims it, and sends it as a "specialty" JSON body. The ObsResumeSpecialty
 * observer shows and hides the loading dialog and finishes the screen with RESULT_OK on success.
 */
package com.dy.rcp.module.recruitment.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.aldeza.obs.data.HttpDataGet;
import com.aldeza.obs.retrofit.itf.ObserverAdapter;
import com.dy.kxmodule.base.activity.KxBaseActivity;
import com.dy.rcp.api.RcpApiService;
import com.dy.rcp.entity.ResumeAndUsrEntity;
import com.dy.rcp.entity.independent.ResumeInfoEntity;
import com.dy.rcp.module.recruitment.fragment.FragmentResumeSpecialty;
import com.dy.rcpsdk.R;
import com.dy.sdk.bean.CommonBean;
import com.dy.sdk.utils.CToastUtil;
import com.aldeza.util.GsonUtil;
import com.dy.sdk.view.dialog.LoadingDialog;
import com.dy.sso.util.Dysso;

import java.util.ArrayList;
import java.util.List;

public class ResumeSpecialtyActivity extends KxBaseActivity {
    private static final String KEY_RESUME = "resume";
    private LoadingDialog mLoadingDialog;

    private ResumeAndUsrEntity mEntity;
    private FragmentResumeSpecialty mFragment;

    /**
     * Stores the entity under KEY_RESUME, the same key onCreate reads back with
     * getSerializableExtra.
     */
    public static Intent getJumpIntent(Context mContext, ResumeAndUsrEntity entity){
        Intent intent = new Intent(mContext,ResumeSpecialtyActivity.class);
        intent.putExtra(KEY_RESUME,entity);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rcp_activity_resume_specialty);
        try {
            // Any exception from the read or the cast is only printed, and mEntity is then left
            // null.
            mEntity = (ResumeAndUsrEntity) getIntent().getSerializableExtra(KEY_RESUME);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // After recreation the fragment manager has already put the old fragment back into
        // contentFragment, so it is looked up here instead of a second one being added.
        if (savedInstanceState != null) {
            mFragment = (FragmentResumeSpecialty) getSupportFragmentManager().findFragmentById(R.id.contentFragment);
        }
        // A new fragment is built only when none was restored and the entity carries a resume; the
        // resume's _id is what is passed as companyId.
        if (mFragment == null && mEntity.getResume() != null){
            List<ResumeInfoEntity.Specialty> list = mEntity.getResume().getSpecialty();
            String companyId = mEntity.getResume().get_id();
            mFragment = FragmentResumeSpecialty.newFragment(list, companyId);
            getSupportFragmentManager().beginTransaction().add(R.id.contentFragment,mFragment).commit();
        }
    }

    /**
     * Does nothing until a fragment exists. It works on a copy, so removing entries before upload
     * never changes what the adapter shows.
     */
    private void saveData() {
        if (mFragment == null) {
            return;
        }
        List<ResumeInfoEntity.Specialty> sList = new ArrayList<>(mFragment.getAdapter().getList());
        // An empty list only produces a toast, and no request is sent.
        if (sList.isEmpty()){
            CToastUtil.toastShort(this,getString(R.string.rcp_resume_specialty_can_not_null));
        }else {
            if (sList != null){
                List<ResumeInfoEntity.Specialty> removeList = new ArrayList<>();
                // The first pass looks at "self" (custom) entries in list order. More than 10 tags
                // aborts with a limit toast. An entry with no tags aborts when it is the only
                // entry; otherwise it is queued for removal. For example, [self with 3 tags, self
                // with 0 tags] keeps only the first entry.
                for (int i = 0; i < sList.size(); i++) {
                    ResumeInfoEntity.Specialty spec = sList.get(i);
                    if (spec.getType() != null && spec.getType().equals("self")){
                        if (spec.getTags() != null && spec.getTags().size() > 10){
                            CToastUtil.toastShort(this,getString(R.string.rcp_resume_specialty_label_count_limit));
                            return;
                        }else if ((spec == null || spec.getTags() == null || spec.getTags().isEmpty()) && sList.size() == 1){
                            //如果仅一条自定义技能标签且没录入内容给出提示
                            CToastUtil.toastShort(this,getString(R.string.rcp_resume_specialty_custom_label_can_not_null));
                            return;
                        }else if (spec.getTags() == null || spec.getTags().isEmpty()) {
                            removeList.add(spec);
                        }
                    }
                }
                // Removal waits until the loop ends, so indexes do not shift while the list is
                // being walked.
                sList.removeAll(removeList);
            }

            // The second pass drops every entry whose type is "platform", so only the remaining
            // entries are uploaded.
            List<ResumeInfoEntity.Specialty> removeList = null;
            for (int i = 0; i < sList.size(); i++) {
                ResumeInfoEntity.Specialty spec = sList.get(i);
                String type = spec.getType();
                if (type != null && type.equals("platform")) {
                    if (removeList == null) {
                        removeList = new ArrayList<>();
                    }
                    removeList.add(spec);
                }
            }
            if (removeList != null) {
                sList.removeAll(removeList);
            }

            // Sends the SSO token and the resume id held by the fragment's adapter, which is not
            // necessarily the id given to the fragment in onCreate.
            HttpDataGet<CommonBean> httpDataGet = RcpApiService.getApi().updateResume(Dysso.getToken(),
                    mFragment.getAdapter().getResumeId(),getRequestBody("specialty",GsonUtil.toJson(sList)));
            // The observer is attached before execute, so it is in place when the request begins.
            httpDataGet.register(new ObsResumeSpecialty());
            httpDataGet.execute();
        }
    }

    /**
     * Pastes already-serialized JSON under a key without escaping. For example, ("specialty",
     * "[]") gives {"specialty":[]}.
     */
    private String getRequestBody(String type, String body){
        String requestBodyString = "{\"" + type + "\":" + body + "}";
        return requestBodyString;
    }

    /**
     * 显示等待框
     * @param text
     */
    private void showLoading(String text){
        // The dialog is created once and reused; when it is already showing, only its message is
        // replaced.
        if (mLoadingDialog == null) {
            mLoadingDialog = new LoadingDialog(this, text);
        }
        if (!mLoadingDialog.isShowing()) {
            mLoadingDialog.show();
        }else{
            mLoadingDialog.setMessage(text);
        }
    }

    /**
     * 关闭等待框
     */
    private void hideLoading(){
        // Expects showLoading to have run first, since mLoadingDialog is null until then.
        if(mLoadingDialog.isShowing()){
            mLoadingDialog.dismiss();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.rcp_menu_save, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Only the save item is handled here; every other item goes to the superclass.
        if (id == R.id.save) {
            saveData();
        }else{
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    /**
     * onBegin shows the dialog and onComplete hides it. onNext toasts, sets RESULT_OK and closes
     * the screen. onError appends the server message to a toast and leaves the screen open.
     */
    class ObsResumeSpecialty extends ObserverAdapter<CommonBean> {
        @Override
        public void onNext(CommonBean commonBean) {
            super.onNext(commonBean);
            CToastUtil.toastShort(ResumeSpecialtyActivity.this,getString(R.string.rcp_common_saved));
            setResult(Activity.RESULT_OK);
            finish();
        }

        @Override
        public void onBegin() {
            super.onBegin();
            showLoading(getString(R.string.rcp_common_saving));
        }

        @Override
        public void onError(int code, String msg) {
            super.onError(code, msg);
            CToastUtil.toastShort(ResumeSpecialtyActivity.this,getString(R.string.rcp_common_save_failed_reason) + msg);
        }

        @Override
        public void onComplete() {
            super.onComplete();
            hideLoading();
        }
    }
}
