/*
 * Lets the user view and edit the certificate pictures of a resume, then save them back to the
 * server. The list is loaded through the swipe-refresh layout, and local edits (add from album or
 * camera, replace, delete) are kept in mCertificateList and pushed into the adapter. Saving hands
 * each new local picture to D.upload with a mark tag. The $upload$ callback, marked with that tag,
 * fills in each matching entry's fid and URL. Once every queued callback has arrived and all
 * entries have a fid, the editable list is posted through updateResume, and ObsResumeContact
 * closes the screen on success.
 */
package com.dy.rcp.module.recruitment.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.aldeza.file.bean.Info;
import com.aldeza.file.helper.D;
import com.aldeza.handle.anno.Mark;
import com.aldeza.handle.anno.SelectThread;
import com.aldeza.handle.bean.ThreadMode;
import com.aldeza.obs.data.HttpDataGet;
import com.aldeza.obs.retrofit.itf.ObserverAdapter;
import com.aldeza.util.FileUriUtil;
import com.dy.kxmodule.dialog.option.KxOptionDialog;
import com.dy.kxmodule.view.KxDataSwipeRefreshLayout;
import com.dy.rcp.BaseActivity;
import com.dy.rcp.api.RcpApiService;
import com.dy.rcp.entity.LoadResumeEntity;
import com.dy.rcp.entity.ResumeAndUsrEntity;
import com.dy.rcp.entity.independent.ResumeInfoEntity;
import com.dy.rcp.module.recruitment.adapter.ActivityResumeCertificateListAdapter;
import com.dy.rcp.module.recruitment.adapter.helper.ActivityResumeCertificateListAdapterHelper;
import com.dy.rcpsdk.R;
import com.dy.sdk.bean.CommonBean;
import com.dy.sdk.utils.CToastUtil;
import com.aldeza.util.GsonUtil;
import com.dy.sdk.view.dialog.LoadingDialog;
import com.dy.sso.activity.LoginActivity;
import com.dy.sso.config.Config;
import com.dy.sso.util.Dysso;
import com.dy.sso.util.Tools;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.cny.awf.net.http.H;

/**
 * 简历-个人社会身份证明
 */
public class ActivityResumeCertificateList extends BaseActivity implements View.OnClickListener {

    private KxDataSwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * Extra key shared by getJumpIntent, which writes the entity, and remoteData, which reads it
     * back.
     */
    private static final String VALUE_ENTITY = "entity";
    private ResumeAndUsrEntity mUsrEntity;
    /**
     * Entries queued for upload in the current save; $upload$ matches callbacks to them by local
     * path and clears the list only after all of them succeed.
     */
    private List<ResumeInfoEntity.Certificate> mUploadPhotoList = new ArrayList<>();//服务器存储的图片
    /**
     * Chooses in refreshData whether a new picture is put at the front of the list (add) or
     * replaces the entry at mCurSelPos (update).
     */
    private String mType;
    private static final String TYPE_ADD = "add";
    private static final String TYPE_UPDATE = "update";
    /**
     * Working list taken from the passed-in resume; add, replace, delete and the save body all
     * read or change it, and the adapter is refreshed from it.
     */
    private List<ResumeInfoEntity.Certificate> mCertificateList;
    /**
     * Set before the camera starts or from the album result; getListFromPhotograph builds the new
     * entry from it.
     */
    private String mLocalCameraPath;//本地拍照后的路径
    private ActivityResumeCertificateListAdapter mAdapter;
    private int mCurSelPos;//当前选中的位置
    /**
     * Counts both error and success callbacks and is compared with mUploadPhotoList.size() to
     * detect the last one.
     */
    private int mPhotoUploadedCount;
    private LoadingDialog mLoadingDialog;//创建一个加载框
    /**
     * Set by a delete or a replacement, so that a save with nothing new to upload still posts the
     * list instead of just finishing.
     */
    private boolean isChange;

    /**
     * The entity must carry a resume, since remoteData calls getResume() on it without a null
     * check.
     */
    public static Intent getJumpIntent(Context context, ResumeAndUsrEntity mEntity) {
        Intent intent = new Intent(context, ActivityResumeCertificateList.class);
        intent.putExtra(VALUE_ENTITY, mEntity);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rcp_activity_resume_certificate_list);
        // initView must run before initData, because initData configures mSwipeRefreshLayout.
        initView();
        initListener();
        initData();
    }
    private void initView() {
        mSwipeRefreshLayout = (KxDataSwipeRefreshLayout) findViewById(R.id.kxDataSwipeRefreshLayout);
    }

    private void initListener() {
        findViewById(R.id.tvAdd).setOnClickListener(this);
    }

    private void initData() {
        // Fills mCertificateList from the intent before the layout starts loading.
        remoteData();
        // pageCount is Integer.MAX_VALUE, so all certificates come back on page 1.
        String paging = "{\"certificate\": {\"page\": 1, \"pageCount\": 2147483647,\"sort\":-1}}";
        String filter = "ownerInfo,contact,will,train,internship,work,specialty,production,education";
        HttpDataGet<LoadResumeEntity> dataGet = RcpApiService.getApi().loadResume(Dysso.getToken(), paging, filter);
        mAdapter = new ActivityResumeCertificateListAdapter(this);
        mSwipeRefreshLayout.getCommonView().getStatusView().setDataEmptyRes(getString(R.string.rcp_resume_certificate_no), R.drawable.kx_img_directory_data_empty);
        // The layout runs the loadResume request and, through the helper, fills the adapter; run()
        // starts the first load.
        mSwipeRefreshLayout.init(mAdapter, dataGet, new ActivityResumeCertificateListAdapterHelper());
        mSwipeRefreshLayout.run();
    }

    private void remoteData() {
        mUsrEntity = (ResumeAndUsrEntity)getIntent().getSerializableExtra(VALUE_ENTITY);
        mCertificateList = mUsrEntity.getResume().getCertificate();
        if (mCertificateList == null) {
            mCertificateList = new ArrayList<>();
        }
    }

    //refresh menu
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.sso_menu_save, menu);
        return true;
    }

    //disposes of menu click events
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean res;
        //save
        if (item.getItemId() == R.id.menuSave) {
            // Saving first sends any pictures not yet uploaded; the list update is posted only
            // after they finish.
            save();
            res = true;
        } else {
            res = super.onOptionsItemSelected(item);
        }
        return res;
    }

    //save the photo and refresh the photo list
    private void save() {
        requestUpLoadFile();
    }

    //request upload file
    private void requestUpLoadFile() {
        //get upload picture list(only new photo and haven't upload)
        List<ResumeInfoEntity.Certificate> urlList = getUploadPhotoList();
        // With nothing new to upload, the list is posted only if a delete or replace happened;
        // otherwise the screen just closes.
        if (urlList == null || urlList.isEmpty()) {
            if (isChange) {
                reqUpdateCertificate();
                // The dialog opened here is closed by ObsResumeContact in onError or onComplete.
                initLoading(getString(R.string.rcp_common_saving));
            } else {
                finish();
            }
            return;
        }
        //upload new photo to service, and get the file fid
        for (int i = 0; i < urlList.size(); i++) {
            ResumeInfoEntity.Certificate file = urlList.get(i);
            if (file == null || TextUtils.isEmpty(file.getLocal())) {
                continue;
            }
            initLoading(getString(R.string.rcp_common_saving));
            //文件上传
            D.upload(Config.getUpLoadFile(Dysso.getToken()), file.getLocal(), "resume_upload_2018.4.10", null);
        }
        // Rebuilt after dispatch, so it selects the same entries as urlList, since none has a fid
        // yet; $upload$ looks up results in this list.
        mUploadPhotoList.addAll(getUploadPhotoList());
    }

    //update the certificate list on the server
    private void reqUpdateCertificate() {
        // The body has the form {"certificate":[...]} built from the editable entries, and the
        // result goes to ObsResumeContact.
        HttpDataGet<CommonBean> http = RcpApiService.getApi().updateResume(Dysso.getToken(), mUsrEntity.getResume().get_id(), getRequestBody("certificate", getUpdateBodyEntity()));
        http.register(new ObsResumeContact());
        http.execute();
    }

    /**
     * Runs on the main thread for each event tagged with the same mark string that
     * requestUpLoadFile passes to D.upload.
     */
    @Mark(value = "resume_upload_2018.4.10")
    @SelectThread(value = ThreadMode.MAIN_THREAD)
    public void $upload$(Info info) {
        boolean isHasNoComplete = false;
        switch (info.getStatus()) {
            case Info.STATUS_ERROR:
                // An error still counts toward the total but does not reset the counter or the
                // queue.
                mPhotoUploadedCount++;
                CToastUtil.toastLong(H.CTX, info.getInfo());
                dismissLoading();
                break;
            case Info.STATUS_SUCCESS:
                mPhotoUploadedCount++;
                String path = info.getLocalPath();
                // Even when nothing is queued, the counter has already been incremented before
                // this return.
                if (mUploadPhotoList == null || mUploadPhotoList.isEmpty()) {
                    return;
                }
                ResumeInfoEntity.Certificate picItem;
                for (int i = 0; i < mUploadPhotoList.size(); i++) {
                    picItem = mUploadPhotoList.get(i);
                    if (picItem == null || TextUtils.isEmpty(picItem.getLocal()) || !picItem.getLocal().equals(path)) {
                        continue;
                    }
                    // info.getData() is parsed as JSON; base.id becomes the fid and base.pub the
                    // file name on the "fs" domain.
                    JsonObject js = (JsonObject) new JsonParser().parse(info.getData());
                    JsonObject base = js.get("base").getAsJsonObject();
                    String fid = base.get("id").getAsString();
                    //upload picture
                    picItem.setFid(fid);
                    String uploadUrl = RcpApiService.getAddressDomain("fs");
                    String pub = base.get("pub").getAsString();
                    String url = picItem.getLocal();
                    int dot = url.lastIndexOf(".");
                    // The suffix is taken only when the last dot comes after the last slash:
                    // "/x/kuxiao/1234.png" gives ".png", but "/a.b/file" gives "".
                    String suffix = dot > url.lastIndexOf("/") ? url.substring(dot, url.length()) : "";
                    picItem.setUrl(uploadUrl + "/" + pub + suffix);
                    if (TextUtils.isEmpty(picItem.getFid())) {
                        isHasNoComplete = true;
                    }
                    break;
                }

                // On the last callback, every queued entry is checked, so an earlier failed upload
                // leaves isHasNoComplete true.
                if (mPhotoUploadedCount == mUploadPhotoList.size()) {
                    for (ResumeInfoEntity.Certificate item : mUploadPhotoList) {
                        if (TextUtils.isEmpty(item.getFid())) {
                            isHasNoComplete = true;
                        }
                    }
                }
                // For two queued pictures: the first success makes the count 1 of 2, which closes
                // the dialog; the second makes it 2 of 2 and, if both have fids, posts the update.
                if (mPhotoUploadedCount == mUploadPhotoList.size() && !isHasNoComplete) {
                    mPhotoUploadedCount = 0;
                    mUploadPhotoList.clear();
                    reqUpdateCertificate();
                } else {
                    dismissLoading();
                }
                break;
        }
    }

    //构造更新证书的消息体
    private String getUpdateBodyEntity() {
        // Only entries with isCanEdit() true are sent; entries that are not editable are left out
        // of the body.
        List<ResumeInfoEntity.Certificate> temp = new ArrayList<>();
        for (int i = 0; i < mCertificateList.size(); i++) {
            if (mCertificateList.get(i).isCanEdit()) {
                temp.add(mCertificateList.get(i));
            }
        }
        return GsonUtil.toJson(temp);
    }

    //request body
    private String getRequestBody(String type, String body) {
        // The body is inserted raw, so it must already be JSON: ("certificate", "[{...}]") gives
        // {"certificate":[{...}]}.
        String reqBody = "{\"" + type + "\":" + body + "}";
        return reqBody;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tvAdd) {
            // mType is set before the limit check; the album opens only while the adapter holds
            // fewer than 10 items.
            mType = TYPE_ADD;
            if(mAdapter.getListData() != null && mAdapter.getListData().size() >= 10){
                CToastUtil.toastShort(this, getString(R.string.rcp_resume_certificate_count_limit));
            }else{
                openAlbum();
            }
        }
    }

    //事件处理
    public void editPhoto(int pos) {
        // Sets update mode and remembers the index that the option chosen in the dialog will act
        // on.
        mType = TYPE_UPDATE;
        mCurSelPos = pos;
        // Both pull directions are disabled before the dialog opens; onActivityResult disables
        // them again.
        mSwipeRefreshLayout.getRefreshLayout().setBanPullUp(true);
        mSwipeRefreshLayout.getRefreshLayout().setBanDropDown(true);

        showOptionDialog();
    }

    private void showOptionDialog() {
        String[] array1 = getResources().getStringArray(R.array.rcp_array_dialog_certificate);
        List<String> textList = new ArrayList<>(Arrays.asList(array1));
        final KxOptionDialog kxOptionDialog = new KxOptionDialog(this, textList);

        kxOptionDialog.setOnClickOptionItem(new KxOptionDialog.OnClickOptionItem() {
            @Override
            public void onClickItem(int position, String text) {
                kxOptionDialog.dismiss();
                // Options are matched by their text against string resources, so text matching
                // none of the three does nothing.
                if (getString(R.string.rcp_common_photograph).equals(text)) {
                    photograph();
                } else if (getString(R.string.rcp_common_album).equals(text)) {
                    openAlbum();
                } else if (getString(R.string.rcp_resume_certificate_delete).equals(text)) {
                    // The adapter and mCertificateList are removed at the same index, which
                    // assumes both hold the same order.
                    mAdapter.diffRemoveItem(mCurSelPos);
                    mCertificateList.remove(mCurSelPos);
                    if (mCertificateList.isEmpty()) {
                        mSwipeRefreshLayout.getCommonView().showContent();
                    }
                    // Marks the list as changed, so the next save posts it even if nothing needs
                    // uploading.
                    isChange = true;
                }
            }
        });
        kxOptionDialog.show();
    }

    //拍照获取图片
    public void photograph() {
        //动态申请权限适配problem
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            requestPermission(new String[]{Manifest.permission.CAMERA}, 1);
        } else {
            try {
                // Pictures go to a "kuxiao" folder on external storage, named by the current time
                // in milliseconds, such as .../kuxiao/1234.png.
                File saveFile = new File(Environment.getExternalStorageDirectory(), "kuxiao/");
                if (!saveFile.exists()) {
                    saveFile.mkdir();
                }
                mLocalCameraPath = saveFile.getAbsolutePath() + "/" + System.currentTimeMillis() + ".png";
                File file = new File(mLocalCameraPath);
                Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                Uri imageUri;
                // From API 24 the file is shared through FileProvider with the authority
                // packageName + "_download_path", which must match a declared provider.
                if (Build.VERSION.SDK_INT >= 24) {//Android 7.0后，直接使用 Uri.Fromfile(file)的方式访问照相机文件路径会抛异常，所以必须使用适配，
                    imageUri = FileProvider.getUriForFile(LoginActivity.context, getPackageName() + "_download_path", file);
                    openCameraIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                } else
                    imageUri = Uri.fromFile(file);
                //设置图片输出的位置
                openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                // Request code 2 marks a camera result and 1 an album result in onActivityResult.
                startActivityForResult(openCameraIntent, 2);
            } catch (Exception e) {
                // A failure here is only printed, and no camera is opened.
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        mSwipeRefreshLayout.getRefreshLayout().setBanPullUp(true);
        mSwipeRefreshLayout.getRefreshLayout().setBanDropDown(true);
        // Any result other than RESULT_OK leaves the list unchanged.
        if (resultCode == RESULT_OK) {
            List<ResumeInfoEntity.Certificate> pList = new ArrayList<>();
            switch (requestCode) {
                case 1://相册
                    Uri uri = data.getData();
                    mLocalCameraPath = FileUriUtil.getPath(this, uri);
                    // If the album URI cannot be turned into a file path, nothing is added.
                    if (TextUtils.isEmpty(mLocalCameraPath)) {
                        return;
                    }
                    break;
                // For the camera, the path set in photograph before launch is used as it stands.
                case 2://拍照
                    mLocalCameraPath.substring(mLocalCameraPath.lastIndexOf("/"));
                    break;
            }
            getListFromPhotograph(pList);
            refreshData(pList);
        }
    }

    //deal photo
    private void refreshData(List<ResumeInfoEntity.Certificate> pList) {
        // An empty pList, such as after a duplicate picture is skipped, changes nothing.
        if (pList != null && !pList.isEmpty()) {
            if (mCertificateList.isEmpty()) {
                mSwipeRefreshLayout.getCommonView().showContent();
            }
            if (TYPE_ADD.equals(mType)) {
                mCertificateList.addAll(0, pList);
            } else {
                // The replacement keeps the old entry's _id, and the new entry sits at the same
                // index.
                pList.get(0).set_id(mCertificateList.get(mCurSelPos).get_id());
                mCertificateList.set(mCurSelPos, pList.get(0));
            }
            mAdapter.refresh(mCertificateList);
        }
    }

    private void getListFromPhotograph(List<ResumeInfoEntity.Certificate> pList) {
        // Ensures the picture folder exists before the entry is built.
        File saveFile = new File(Environment.getExternalStorageDirectory(), "kuxiao/");
        if (!saveFile.exists()) {
            saveFile.mkdir();
        }

        // A picture whose local path is already in the list is not added again, so picking the
        // same file twice yields one entry.
        boolean isContain = false;
        if (!TextUtils.isEmpty(mLocalCameraPath)) {
            for (int i = 0; mCertificateList != null && i < mCertificateList.size(); i++) {
                //对于更新删除的这里不进行比较，这里只是判断是否添加的重复的图片
                if (mLocalCameraPath.equals(mCertificateList.get(i).getLocal())) {
                    isContain = true;//含有相同的图片
                }
            }
        }
        if (!isContain) {
            // Only replacements set isChange; new entries are found anyway by getUploadPhotoList,
            // because they have a local path and no fid.
            if (mType == TYPE_UPDATE) {
                isChange = true;
            }
            ResumeInfoEntity.Certificate bean = new ResumeInfoEntity.Certificate();
            bean.setLocal(mLocalCameraPath);
            // The name keeps the leading separator: "/x/kuxiao/1234.png" gives "/1234.png".
            String name = mLocalCameraPath.substring(mLocalCameraPath.lastIndexOf(File.separator));
            bean.setName(name);
            pList.add(bean);
        }
    }

    //打开相册
    private void openAlbum() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");//照片属于image类型
        startActivityForResult(intent, 1);
    }

    //获取需要上传的图片
    private List<ResumeInfoEntity.Certificate> getUploadPhotoList() {
        // Returns null for an empty list; otherwise it returns editable, non-"platform" entries
        // that have a local path but no fid yet, so already uploaded pictures are not sent again.
        List<ResumeInfoEntity.Certificate> mList = null;

        if (mCertificateList == null || mCertificateList.isEmpty()) {
            return null;
        }
        mList = new ArrayList<>();
        ResumeInfoEntity.Certificate file;
        for (int i = 0; i < mCertificateList.size(); i++) {
            file = mCertificateList.get(i);
            if ((file.getType() != null && file.getType().equals("platform"))) {
                continue;
            }
            if (!file.isCanEdit() || Tools.isStringNull(file.getLocal()) || !Tools.isStringNull(file.getFid())) {
                continue;
            }
            mList.add(file);
        }
        return mList;
    }

    /**
     * A single dialog is created on first use and reused afterwards, with only its message
     * updated.
     */
    protected void initLoading(String msg) {
        if (mLoadingDialog == null) {
            mLoadingDialog = new LoadingDialog(this, msg);
        } else {
            mLoadingDialog.setMessage(msg);
        }
        mLoadingDialog.show();
    }

    /**
     * 关闭加载框
     */
    protected void dismissLoading() {
        // Closes the dialog only if it exists and is showing, so repeated calls do nothing.
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }
    }

    /**
     * 定义简历信息接口;并请求更新数据;
     */
    class ObsResumeContact extends ObserverAdapter<CommonBean> {

        @Override
        public void onNext(CommonBean comm) {
            super.onNext(comm);
            CToastUtil.toastShort(ActivityResumeCertificateList.this, getString(R.string.rcp_common_saved));
            setResult(RESULT_OK);
            finish();
        }

        @Override
        public void onBegin() {
            super.onBegin();
        }

        /**
         * 请求错误
         */
        @Override
        public void onError(int code, String msg) {
            super.onError(code, msg);
            dismissLoading();
            CToastUtil.toastShort(ActivityResumeCertificateList.this, getString(R.string.rcp_common_save_failed_reason) + msg);
        }

        @Override
        public void onComplete() {
            // The dialog is closed on completion, whatever the outcome of onNext.
            dismissLoading();
            super.onComplete();
        }

    }
}
