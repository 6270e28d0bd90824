/*
 * Edits the certificate list of one resume: a BeanResume arrives as the "Certificate" intent
 * extra, its entries are shown in a ListView through CertificateAdapter, and the user adds photos
 * from the picker or replaces or deletes a row through a bottom dialog. The field type records
 * whether the next picker result adds rows or replaces the row at curSelPos, so it must be set
 * before the picker opens. Saving first uploads each editable row that has a local path but no
 * fid. Each upload success stores the returned id on the matching rows, and once no row lacks a
 * fid the editable rows are sent as JSON in a "certificate" update. When there is nothing to
 * upload, a changed row count alone triggers the update; otherwise the screen just closes.
 */
package com.dy.sso.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dy.photopicker.model.Photo;
import com.dy.photopicker.util.PhotoPicker;
import com.dy.sdk.bean.UpLoadFileBean;
import com.dy.sdk.listener.BottomDialogClickLister;
import com.dy.sdk.utils.CToastUtil;
import com.dy.sdk.utils.FileUploadingServiceUtil.FileUploadingService;
import com.dy.sdk.utils.FileUploadingServiceUtil.UploadService;
import com.aldeza.util.GsonUtil;
import com.dy.sdk.view.dialog.BottomDialog;
import com.dy.sso.adapter.CertificateAdapter;
import com.dy.sso.bean.BeanResume;
import com.dy.sso.config.Config;
import com.dy.sso.resume.BeanCommon;
import com.dy.sso.resume.UpdateResume;
import com.dy.sso.util.Dysso;
import com.dy.sso.util.Tools;
import com.dy.ssosdk.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.cny.awf.net.http.H;

public class ResumeCertificateActivity extends BaseActivity implements View.OnClickListener, FileUploadingService.OnUploadErrorListener,
        FileUploadingService.OnUploadSucceedListener {

    /**
     * Upper bound that getCanEditNumber uses to work out how many more pictures may be picked.
     */
    private static final int MAX_PIC_NUMBER = 10;
    private static final String TYPE_ADD = "add";
    private static final String TYPE_UPDATE = "update";

    protected LinearLayout lin_nodata;
    protected TextView tv_add_certificate;
    protected ListView lv_certificate;
    protected CertificateAdapter adapter;
    protected List<BeanResume.Certificate> cerList;
    /**
     * Rows whose isCanEdit is false at load time; only getPlatList adds to it, and it is never
     * cleared.
     */
    protected List<BeanResume.Certificate> platList;
    /**
     * Either TYPE_ADD or TYPE_UPDATE; read when the picker result comes back to choose between
     * inserting rows and replacing one.
     */
    private String type;
    /**
     * Row chosen through editPhoto, which is the target of a replace or a delete.
     */
    private int curSelPos;
    protected FileUploadingService uploadPhoto;
    /**
     * Row count at load; on save it shows whether rows were removed when nothing needs uploading.
     */
    protected int oldCount;
    private String rId;
    private UpdateResume updateResume;

    /**
     * The resume goes under the "Certificate" key, which extraIntent reads back.
     */
    public static Intent getStartIntent(Activity activity, BeanResume object) {
        Intent intent = new Intent(activity, ResumeCertificateActivity.class);
        intent.putExtra("Certificate", object);
        return intent;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_certificate);
        initTitleBar();
        initViews();
        extraIntent();
    }

    protected void initTitleBar() {
        TextView tv_title = (TextView) findViewById(R.id.tv_title_text);
        TextView tv_save = (TextView) findViewById(R.id.tv_title_right);
        tv_title.setText("我的证书");
        tv_save.setText("保存");
        tv_save.setVisibility(View.VISIBLE);
        findViewById(R.id.img_top_right).setVisibility(View.GONE);
        tv_save.setOnClickListener(this);
        findViewById(R.id.img_back).setOnClickListener(this);
    }

    private void initViews() {
        lin_nodata = (LinearLayout) findViewById(R.id.lin_certificate_nodata);
        lv_certificate = (ListView) findViewById(R.id.lv_resume_certificate);
        tv_add_certificate = (TextView) findViewById(R.id.tv_add_certificate);
        tv_add_certificate.setOnClickListener(this);
    }

    //解析intent传过来的数据
    private void extraIntent() {
        Serializable bean = getIntent().getSerializableExtra("Certificate");
        // Without the resume there is nothing to edit, so the screen closes at once.
        if (bean == null) {
            CToastUtil.toastShort(H.CTX, "The last didn't gave params.");
            finish();
        } else {
            if (bean instanceof BeanResume) {
                rId = ((BeanResume) bean).get_id();
                cerList = ((BeanResume) bean).getCertificate();
            }
            // This call also swaps a null certificate list for an empty one, so cerList is
            // non-null on every later path.
            getPlatList();
            if (Tools.isListNotNull(cerList)) {
                oldCount = cerList.size();
                updateAdapter(0);
            } else {
                oldCount = 0;
                // This shows the empty placeholder.
                updateNoDatas(View.VISIBLE);
            }
        }
    }

    /**
     * Collects the rows the user cannot edit into platList. platList is not cleared first, so this
     * must run only once, at load.
     */
    private void getPlatList() {
        if (cerList == null) {
            cerList = new ArrayList<BeanResume.Certificate>();
        }
        if (platList == null) {
            platList = new ArrayList<>();
        }
        for (int i = 0; i < cerList.size(); i++) {
            BeanResume.Certificate certificate = cerList.get(i);
            if (!certificate.isCanEdit()) {
                platList.add(certificate);
            }
        }
    }


    /**
     * Hides the placeholder, creates the adapter on first use, points it at cerList, then scrolls
     * to pos and redraws.
     */
    protected void updateAdapter(int pos) {
        updateNoDatas(View.GONE);
        if (adapter == null) {
            adapter = new CertificateAdapter(this, cerList);
        }
        adapter.setList(cerList);
        lv_certificate.setSelection(pos);
        lv_certificate.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    private void updateNoDatas(int visibilty) {
        lin_nodata.setVisibility(visibilty);
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.tv_add_certificate) {

            type = TYPE_ADD;
            openSelectPhoto();

        } else if (viewId == R.id.img_back) {

            finish();

        } else if (viewId == R.id.tv_title_right) {

            saveDatas();

        }
    }


    /**
     * Switches to replace mode and remembers the row before the dialog offers pick, delete or
     * cancel.
     */
    public void editPhoto(int position) {
        type = TYPE_UPDATE;
        curSelPos = position;
        showDialog();
    }

    private void showDialog() {
        final BottomDialog bottomDialog = new BottomDialog(this);
        bottomDialog.show("拍照或选择图片", "删除证书", "取消", R.color.color_theme, R.color.color_theme, new BottomDialogClickLister() {
            @Override
            public void onClickTop() {
                bottomDialog.dismiss();
                openSelectPhoto();
            }

            @Override
            public void onClickCenter() {
                bottomDialog.dismiss();
                deleteCertificate();
            }

            @Override
            public void onClickBottom() {
                bottomDialog.dismiss();
            }
        });
        // The delete option is drawn in the theme colour for untyped or "self" rows and in grey
        // for any other type.
        BeanResume.Certificate cer = cerList.get(curSelPos);
        if (TextUtils.isEmpty(cer.getType()) || cer.getType().equals("self")) {
            bottomDialog.getTvChoice2().setTextColor(getResources().getColor(R.color.color_theme));
        } else {
            bottomDialog.getTvChoice2().setTextColor(getResources().getColor(R.color.color_font_grey));
        }

    }

    private void deleteCertificate() {
        cerList.remove(curSelPos);
        // Keeps the view near the removed row: deleting row 3 selects row 2, and deleting row 0
        // stays at 0.
        updateAdapter(curSelPos != 0 ? curSelPos - 1 : 0);
        if (cerList.size() == 0) {
            updateNoDatas(View.VISIBLE);
        }
    }

    private void openSelectPhoto() {
        int canEditNumber = getCanEditNumber();
        // Adding is refused once no slots are left. Replacing is limited to one picture because it
        // overwrites a single row.
        if (canEditNumber <= 0 && TYPE_ADD.equals(type)) {
            CToastUtil.toastShort(H.CTX, "只能选择10张证书");
        } else {
            if (TYPE_UPDATE.equals(type)) {
                canEditNumber = 1;
            }
            Tools.openSelectPicture(this, canEditNumber);

        }
    }

    /**
     * Counts untyped or "self" rows, subtracts the platList size from that count, and takes the
     * result off MAX_PIC_NUMBER. Example: 4 such rows and 1 row in platList give 10 - (4 - 1) = 7.
     */
    protected int getCanEditNumber() {
        int count = 0;
        if (cerList != null) {
            for (int i = 0; i < cerList.size(); i++) {
                BeanResume.Certificate cer = cerList.get(i);
                if (TextUtils.isEmpty(cer.getType()) || cer.getType().equals("self")) {
                    count += 1;
                }
            }
        }
        //可编辑的数量
        int platCount = platList.size();
        return MAX_PIC_NUMBER - (count - platCount);
    }

    private void saveDatas() {
        reqUploadPhotos();

    }

    private void reqUploadPhotos() {
        List<String> list = getUploadPhotoList();
        if (Tools.isListNotNull(list)) {
            if (uploadPhoto == null) {
                uploadPhoto = new FileUploadingService();
            }
            // The URL carries the current token, and the listeners are this activity, so results
            // arrive in uploadSucceed and LoadError.
            uploadPhoto.setDefaultUploadUrl(Config.getUpLoadFile(Dysso.getToken()));
            uploadPhoto.addTask(list);
            uploadPhoto.setOnLoadErrorListener(this);
            uploadPhoto.setOnUploadSucceedListener(this);
            // The loading dialog stays up until an upload fails or the update request answers.
            initLoading("更新中，请稍后...");
        } else {
            //没有需要上传的图片的时候 ,比较图片数量
            //1.没有图片，直接关闭界面
            //2.有图片，那就是把图片删除了，需要更新接口
            if (oldCount != cerList.size()) {
                reqUpdateCertificate();
            } else {
                finish();
            }
        }
    }

    /**
     * 获取需要上传到服务器的图片
     *
     * @return
     */
    private List<String> getUploadPhotoList() {
        // Collects local paths still to upload. Rows typed "platform" are skipped, and a row
        // qualifies only if it is editable, has a local path and has no fid yet, so uploaded rows
        // are not sent again. Returns null rather than an empty list when cerList is empty.
        List<String> list = null;
        if (Tools.isListNotNull(cerList)) {
            list = new ArrayList<>();
            for (int x = 0; x < cerList.size(); x++) {
                BeanResume.Certificate certificate = cerList.get(x);
                if (certificate.getType() != null && certificate.getType().equals("platform")) {
                    continue;
                }
                if (certificate.isCanEdit() && !Tools.isStringNull(certificate.getLocal()) && Tools.isStringNull(certificate.getFid())) {
                    list.add(certificate.getLocal());
                }
            }
        }
        return list;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results with REQUEST_CODE_PICK_PHOTO and RESULT_OK are handled; anything else leaves the
        // list unchanged.
        if (requestCode == PhotoPicker.REQUEST_CODE_PICK_PHOTO && resultCode == Activity.RESULT_OK) {
            data.getBooleanExtra("pickPhotoPrimitive", false);
            ArrayList<Photo> photos = (ArrayList<Photo>) data.getSerializableExtra("pickPhotoData");
            List<BeanResume.Certificate> pList = new ArrayList<>();
            if (photos != null && !photos.isEmpty()) {
                for (Photo photo : photos) {
                    String dataPath = photo.getDataPath();
                    boolean isContains = false;
                    // A picked photo whose path is already on a row is dropped, so picking the
                    // same image twice adds no duplicate row. In replace mode this can leave
                    // nothing to apply.
                    for (int i = 0; cerList != null && i < cerList.size(); i++) {
                        if (dataPath != null && dataPath.equals(cerList.get(i).getLocal())) {
                            isContains = true;
                            break;
                        }
                    }
                    if (isContains) {
                        continue;
                    }
                    // New rows carry only a local path and a display name; dealUploadSuccess gives
                    // them a fid after upload.
                    BeanResume.Certificate bean = new BeanResume.Certificate();
                    bean.setLocal(dataPath);
                    bean.setName(photo.getDisplayName());
                    pList.add(bean);
                }
            }
            updateListViewData(pList);
        }
    }


    /**
     * 更新本地数据，并刷新界面
     *
     * @param list
     */
    private void updateListViewData(List<BeanResume.Certificate> list) {
        if (Tools.isListNotNull(list)) {

            // Added rows go to the top of the list. A replacement keeps the old row's _id.
            if (TYPE_ADD.equals(type)) {
                cerList.addAll(0, list);
            } else {
                list.get(0).set_id(cerList.get(curSelPos).get_id());
                cerList.set(curSelPos, list.get(0));
            }
            updateAdapter(curSelPos);
        }
    }

    @Override
    public void LoadError(String msg, String localPath, int errorCode) {
        // Switches to the UI thread before dismissing the dialog and showing the toast.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dismissLoading();
                CToastUtil.toastShort(H.CTX, "证书更新失败");

            }
        });

    }

    @Override
    public void uploadSucceed(String taskName, String localPath, String remotePath, UpLoadFileBean upLoadFileBean) {
        // The id from the upload response becomes the fid of the matching rows.
        String fid = upLoadFileBean.getBase().getId();
        dealUploadSuccess(localPath, fid);
    }

    @Override
    public void uploadTaskComplete(List<UploadService.ReturnEntity> list) {

    }


    private void dealUploadSuccess(String localPath, String fid) {
        //查找本地的，赋值给改对象
        boolean isHasNoComplete = false;
        // Sets the fid on every row with this local path, then checks whether any row of cerList,
        // editable or not, still lacks a fid. The update is sent only when none does, which
        // happens after the last pending upload succeeds.
        for (int i = 0; Tools.isListNotNull(cerList) && i < cerList.size(); i++) {
            BeanResume.Certificate certificate = cerList.get(i);
            if (localPath.equals(cerList.get(i).getLocal())) {
                cerList.get(i).setFid(fid);
            }
            if (Tools.isStringNull(certificate.getFid())) {
                isHasNoComplete = true;
            }
        }
        if (!isHasNoComplete) {
            reqUpdateCertificate();
        }
    }

    /**
     * Sends the editable rows as the "certificate" field of the resume identified by rId. The
     * UpdateResume is built once, so its URL keeps the token from the first save.
     */
    private void reqUpdateCertificate() {
        String body = getUploadBody();
        String url = Config.getUpdateResumeUrl(Dysso.getToken(), rId);
        if (updateResume == null) {
            updateResume = new UpdateResume(null, url);
        }
        updateResume.setUpdateCallBack(new UpdateResume.UpdateResumeInterface() {
            @Override
            public void onLastCacheData(int code, BeanCommon beanCommon, String msg) {
                // Cached data only closes the loading dialog and shows the message; the screen
                // stays open.
                dismissLoading();
                CToastUtil.toastShort(H.CTX, msg);
            }

            @Override
            public void onSuccessData(int code, BeanCommon beanCommon, String msg) {
                // Code 0 reports RESULT_OK to the caller and closes the screen. Any other code
                // keeps the screen open and shows the message.
                if (code == 0) {
                    CToastUtil.toastShort(H.CTX, "更新成功");
                    setResult(RESULT_OK);
                    finish();
                } else {
                    dismissLoading();
                    CToastUtil.toastShort(H.CTX, msg);
                }
            }
        });
        updateResume.startRequest("certificate", body);
    }

    private String getUploadBody() {
        // Only rows with isCanEdit set go into the body; non-editable rows are left out.
        List<BeanResume.Certificate> list = new ArrayList<>();
        for (int i = 0; i < cerList.size(); i++) {
            BeanResume.Certificate certificate = cerList.get(i);
            if (certificate.isCanEdit()) {
                list.add(certificate);
            }
        }
        return GsonUtil.toJson(list);
    }
}
