/*
 * Lets the user pick a certificate photo and type its name, uploads the first picked photo through
 * FileUploadingService, then posts the returned URL and the name to the org-application endpoint.
 * The new entry is placed ahead of any earlier certifications passed in as JSON. Control runs from
 * the submit click to uploadFile, then to the service, uploadTaskComplete, sendHttp and finally
 * MCall. On a code 0 reply the activity sets RESULT_CODE with the full list as JSON and finishes.
 * The loading dialog is shared state; each failure path and the HTTP callback close it.
 */
package com.dy.sso.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dy.photopicker.model.Photo;
import com.dy.photopicker.view.PickPhotoView;
import com.dy.sdk.bean.UpLoadFileBean;
import com.dy.sdk.utils.FileUploadingServiceUtil.FileUploadingService;
import com.dy.sdk.utils.FileUploadingServiceUtil.UploadService;
import com.aldeza.util.GsonUtil;
import com.dy.sdk.utils.ThemeUtil;
import com.dy.sdk.view.dialog.LoadingDialog;
import com.dy.sso.bean.UpdateUserInfoBean;
import com.dy.sso.config.Config;
import com.dy.sso.util.Dysso;
import com.dy.sso.util.SToastUtil;
import com.dy.ssosdk.R;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.cny.awf.net.http.CBase;
import org.cny.awf.net.http.H;
import org.cny.awf.net.http.HCallback;
import org.cny.awf.net.http.HResp;
import org.json.JSONObject;

/**
 * 认证界面
 * 1：添加需要的证书图片和证书描述等
 * 2：提交到服务器，服务器自动返回申请结果
 */
public class CertificateUploadActivity extends BaseActivity implements View.OnClickListener, FileUploadingService.OnUploadSucceedListener {

    final static public int REQUEST_CODE = 201;
    /**
     * Set only after the server accepts the submission. The result intent then carries the posted
     * certification list as JSON under JSONKEY, the same key used to receive the earlier list.
     */
    final static public int RESULT_CODE = 222;
    final static public String JSONKEY = "jsoKey";
    PickPhotoView pickPhotoView;
    Button btSubmit;
    RelativeLayout rela_top_not; // 顶部布局，用于修改底色
    EditText ed_name;
    ImageView img_back;
    View add_view_layout;
    //以前的认证内容
    List<UpdateUserInfoBean.ArchiveEntity.CertificationEntity> oldList;

    /**
     * The JSON is parsed by initData, which drops its last element. The variant without JSON
     * leaves oldList null, so only the new entry is sent.
     */
    public static Intent getJumpIntent(Context context,String json){
        Intent intent = new Intent(context,CertificateUploadActivity.class);
        intent.putExtra(JSONKEY,json);
        return intent;
    }
    public static Intent getJumpIntent(Context context){
        Intent intent = new Intent(context,CertificateUploadActivity.class);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_certificate_upload);
        // Null when the screen was opened through the one-argument getJumpIntent.
        String json = getIntent().getStringExtra(JSONKEY);
        initData(json);
        initView();

    }

    /**
     * 初始化数据，解析json内容
     */
    private void initData(String json){
        // A missing or empty string leaves oldList null, which sendHttp treats as having no
        // earlier entries.
        if (json != null && !json.equals("")){
            oldList = GsonUtil.fromJson(json,new TypeToken<List<UpdateUserInfoBean.ArchiveEntity.CertificationEntity>>(){}.getType());
            // 去掉原有集合的最后一个元素
            oldList.remove(oldList.size() - 1);
        }

    }
    /**
     * Binds the views and then calls init. It must run after setContentView and before any click
     * or activity result reaches these fields.
     */
    private void initView(){
        pickPhotoView = (PickPhotoView) findViewById(R.id.pick_select);
        btSubmit = (Button) findViewById(R.id.bt_submit);
        rela_top_not = (RelativeLayout) findViewById(R.id.rela_top_not);
        ed_name = (EditText) findViewById(R.id.ed_name);
        img_back = (ImageView) findViewById(R.id.img_back);
        add_view_layout = findViewById(R.id.add_view_layout);

        init();
    }

    private void init(){
        add_view_layout.setOnClickListener(this);
        // The upload URL is built from the token current at screen creation. Results arrive at
        // this activity through uploadTaskComplete.
        uploadingService = new FileUploadingService();
        uploadingService.setDefaultUploadUrl(Config.getUpLoadFile(Dysso.getToken()));
        uploadingService.setOnUploadSucceedListener(this);
        btSubmit.setBackgroundDrawable(ThemeUtil.getButtonSolidSelectDrawable(this));
        rela_top_not.setBackgroundColor(ThemeUtil.getThemeTitleColor(this));
        btSubmit.setOnClickListener(this);
        img_back.setOnClickListener(this);
        // When the last photo is deleted, the add area takes the empty picker's place, the same
        // toggle that onActivityResult applies.
        pickPhotoView.setOnDeletePhotoListener(new PickPhotoView.onDeletePhotoListener() {
            @Override
            public void onDeletePhoto(View view, Photo photo) {
                if (pickPhotoView.getPhotoSize() == 0){
                    add_view_layout.setVisibility(View.VISIBLE);
                    pickPhotoView.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * 上传到服务器，返回结果
     */
    private void sendHttp(String path,String name){
        // The body holds only attrs with one entity. The new certificate goes to index 0, so
        // earlier entries [A, B] are sent as [new, A, B]. The teaching theme stores it as archive,
        // any other theme as experience.
        UpdateUserInfoBean bean = new UpdateUserInfoBean();
        UpdateUserInfoBean.Attrs attrs = new UpdateUserInfoBean.Attrs();
        bean.setAttrs(attrs);
        UpdateUserInfoBean.ArchiveEntity entity = new UpdateUserInfoBean.ArchiveEntity();
        UpdateUserInfoBean.ArchiveEntity.CertificationEntity certification = new UpdateUserInfoBean.ArchiveEntity.CertificationEntity();
        certification.setDesc(name);
        certification.setImg(path);
        // With earlier entries, the new entry is inserted into a copy of oldList, so a submit
        // that fails leaves oldList as it was for the next one.
        if (oldList == null){
            entity.setCertification(new ArrayList<UpdateUserInfoBean.ArchiveEntity.CertificationEntity>());
        }else{
            entity.setCertification(new ArrayList<UpdateUserInfoBean.ArchiveEntity.CertificationEntity>(oldList));
        }
        entity.getCertification().add(0,certification);
        if (ThemeUtil.isTeach(this)){
            attrs.setArchive(entity);
        }else{
            attrs.setExperience(entity);
        }
        String json = GsonUtil.toJson(bean);
        String url = Config.getApplyIntoOrg();
        try {
            // MCall keeps the list that was posted, so on success the caller gets back exactly
            // what the server received.
            H.doPostData(url,json,new MCall(entity.getCertification()));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            hideProgressDialog();
            SToastUtil.toastShort("上传证书失败");
        }

    }
    /**
     * The per-file callback is left empty; the whole outcome is handled in uploadTaskComplete.
     */
    @Override
    public void uploadSucceed(String taskId, String fileName, String fileUrl, UpLoadFileBean upLoadFileBean) {

    }
    @Override
    public void uploadTaskComplete(List<UploadService.ReturnEntity> returnEntities) {
        // Only the first result is used, matching the single photo queued in uploadFile. Without
        // a result, or after a failed upload, the loading dialog from uploadFile is closed here.
        if (returnEntities == null || returnEntities.isEmpty()){hideProgressDialog();return;}
        UploadService.ReturnEntity returnEntity = returnEntities.get(0);
        if (returnEntity.isUploadSucceed()){
            // Reads the name again at this point without trimming, so the value sent is the field
            // as it stands now, not the trimmed text checked in uploadFile.
            sendHttp(returnEntity.getEntity().getHttpUrl(),ed_name.getText().toString());
        }else{
            hideProgressDialog();
            SToastUtil.toastShort("上传证书失败");
        }
    }

    private LoadingDialog loadingDialog;
    /**
     * A new dialog is built on the UI thread on every call. hideProgressDialog closes only the one
     * last stored in loadingDialog.
     */
    private void createProgressDialog(){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loadingDialog = new LoadingDialog(CertificateUploadActivity.this,getString(R.string.loadingWait));
                loadingDialog.show();
            }
        });


    }
    /**
     * Does nothing if no dialog exists yet or it is already closed.
     */
    private void hideProgressDialog(){
        if (loadingDialog != null && loadingDialog.isShowing()){
            loadingDialog.dismiss();
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The picker handles its own results first. Visibility then switches between the picker
        // and the add area, based on how many photos remain.
        pickPhotoView.handleResult(requestCode,resultCode,data);
        if (pickPhotoView.getPhotoSize() == 0){
            pickPhotoView.setVisibility(View.GONE);
            add_view_layout.setVisibility(View.VISIBLE);
        }else{
            pickPhotoView.setVisibility(View.VISIBLE);
            add_view_layout.setVisibility(View.GONE);
        }
    }

    private FileUploadingService uploadingService;
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.img_back){
            finish();
        }else if (id == R.id.bt_submit){
            uploadFile();
        }else if (id == R.id.add_view_layout){
            // Starts the picker's add flow directly, so the add area serves as the first add
            // button.
            pickPhotoView.performClickAdd();
        }
    }
    /**
     * Checks run in order: a non-blank name, at least one photo, then the first photo's file
     * exists on disk. Only then is the dialog shown and that single path queued. Any further
     * photos are ignored.
     */
    private void uploadFile(){
        String name = ed_name.getText().toString().trim();
        List<Photo> list = pickPhotoView.getPhotos();

        if (name.equals("")){
            SToastUtil.toastShort("请输入证书名字");
        }else if (list == null || list.isEmpty()){
            SToastUtil.toastShort("请选择证书图片");
        }else{
            Photo photo = list.get(0);
            String path = photo.getPath();
            if (path == null || path.equals("") || !new File(path).exists()){
                SToastUtil.toastShort("选择的图片不存在，请重新选择");
                return;
            }
            createProgressDialog();
            uploadingService.addTask(path);

        }
    }

    /**
     * Handles the reply to the final post, where code 0 in the JSON body means accepted. A parse
     * error is only printed, with no toast, but the finally block still closes the dialog.
     */
    class MCall extends HCallback.HCacheCallback{
        private List<UpdateUserInfoBean.ArchiveEntity.CertificationEntity> certifications;
        public MCall(List<UpdateUserInfoBean.ArchiveEntity.CertificationEntity> certification){
            this.certifications = certification;
        }
        @Override
        public void onError(CBase request, String msg, Throwable throwable) throws Exception {
            SToastUtil.toastShort("上传证书失败");
            hideProgressDialog();
        }
        @Override
        public void onSuccess(CBase request, HResp response, String body) throws Exception {
            if (body == null || body.equals("")){
                SToastUtil.toastShort("上传证书失败");
                hideProgressDialog();
                return;
            }
            try{
                JSONObject jsonObject = new JSONObject(body);
                int code = jsonObject.getInt("code");
                if (code == 0){
                    SToastUtil.toastShort("上传证书成功");
                    String json = GsonUtil.toJson(certifications);
                    Intent intent = new Intent();
                    intent.putExtra(JSONKEY,json);
                    setResult(RESULT_CODE,intent);
                    finish();
                }else{
                    SToastUtil.toastShort("上传证书失败");
                }
            }catch (Exception e){
                e.printStackTrace();
            }finally {
                hideProgressDialog();
            }
        }
    }
}
