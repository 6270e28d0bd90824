/*
 * Shows one conversation. It reads the MsgG from the start intent and hands it to IMChatView,
 * which displays and sends messages, then wires the bottom tools for photos, files, course Q&A,
 * ending service and screenshots. Each tool starts another activity for a result, and
 * onActivityResult turns that result into a cview send call or, for the group detail screen, into
 * this screen's own result. On every resume cview refreshes and registers its receivers, which are
 * unregistered in onDestroy. A local "downSuccess" broadcast also refreshes the view. Choosing a
 * file first asks for storage write permission.
 */
package com.dy.imsa.im;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import com.dy.imsa.BaseActivity;
import com.dy.imsa.R;
import com.dy.imsa.bean.CourseRecommend;
import com.dy.imsa.db.ImDb.MsgG;
import com.dy.imsa.selectfile.FileChooserActivity;
import com.dy.imsa.selectfile.FileUtils;
import com.dy.imsa.service.MsgIMService;
import com.dy.imsa.util.AndroidSupportUtils;
import com.dy.imsa.util.AppUserData;
import com.dy.imsa.util.CommonUtil;
import com.dy.imsa.util.IMFileUtils;
import com.dy.imsa.util.IMRequestManager;
import com.dy.imsa.util.ThirdUtil;
import com.dy.sdk.utils.ThreadPoolUtils;
import com.dy.imsa.util.UrlConfig;
import com.dy.imsa.view.CustomDialog;
import com.dy.photopicker.activity.PhotoPickerActivity;
import com.dy.photopicker.model.Photo;
import com.dy.photopicker.util.theme.BaseTheme;
import com.dy.sdk.activity.CanvasActivity;
import com.dy.sdk.utils.CBitmapTool;
import com.dy.sdk.utils.CToastUtil;
import com.dy.sdk.utils.MimeUtils;
import com.dy.sdk.utils.ScreenUtil;
import com.dy.sdk.utils.ThemeUtil;
import com.dy.sdk.utils.ali.ALiVideoTypes;
import com.dy.sso.util.Dysso;
import com.dy.sso.util.SToastUtil;

import java.io.File;
import java.util.ArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class IMChatActivity extends BaseActivity implements View.OnClickListener {
    private final static Logger L = LoggerFactory.getLogger(IMChatActivity.class);

    /**
     * Request codes for onActivityResult.
     */
    public static final int SELECT_PHOTO = 1;
    public static final int TAKE_PHOTO = 2;
    public static final int SELECT_FILE = 3;
    public static final int COURSE_RECOMMEND = 4;
    public static final int GROUP_CHAT_DETAIL = 5;
    public static final int COURSE_QA = 6;
    public static final int SNAPSHOT = 7;

    public static Intent getStartIntent(Context context, MsgG mg) {
        return getStartIntent(context, mg, false, null);
    }

    public static Intent getStartIntent(Context context, MsgG mg, boolean isHide, String color) {
        return getStartIntent(context, mg, isHide, color, null);
    }

    /**
     * "MG" carries the conversation as a Serializable, read back with getSerializableExtra in
     * onCreate. color is added only when non-null, while wid is always put, null included. The
     * shorter overloads pass false and null.
     */
    public static Intent getStartIntent(Context context, MsgG mg, boolean isHide, String color, String wid) {
        Intent intent = new Intent(context, IMChatActivity.class);
        intent.putExtra("MG", mg);
        intent.putExtra("isHide", isHide);
        if (null!=color)
        intent.putExtra("color", color);
        intent.putExtra("wid", wid);
        return intent;
    }

    protected IMChatView cview;
    protected MsgG mg;

    protected LinearLayout sendPhoto;
    protected LinearLayout sendFile;
    protected LinearLayout selectQA;
    protected LinearLayout snapShot;

    protected LinearLayout endService;
    protected LinearLayout endServiceLayout;
    protected BroadcastReceiver mDownLoadSuccessBro;
    protected Handler mHandler;
    protected String mTempPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout is chosen by the "im-theme" meta-data. Both layouts must provide every view
        // id looked up below.
        if ("aikexue".equals(AndroidSupportUtils.getStringMetaData(this,"im-theme"))){
            setContentView(R.layout.msl_chat_aty_for_aikexue);
        } else {
            setContentView(R.layout.im_chat_activity);
        }
        Intent it = getIntent();
        mg = (MsgG) it.getSerializableExtra("MG");
        // Without a conversation the screen finishes at once. onDestroy then runs with cview still
        // null, which is why it checks for null.
        if (mg == null) {
            L.debug("the require MsgG argument not found");
            finish();
            return;
        }

        mDownLoadSuccessBro = new DownLoadSuccessBro();

        cview = findViewById(R.id.msl_chat_rview);
        sendPhoto = findViewById(R.id.msl_chat_tool_send_photo);
        sendFile = findViewById(R.id.msl_chat_tool_send_file);
        selectQA = findViewById(R.id.msl_chat_tool_select_qa);
        snapShot = findViewById(R.id.msl_chat_tool_snapshot);
        endService = findViewById(R.id.msl_chat_tool_end_service);
        endServiceLayout = findViewById(R.id.msl_chat_tool_end_service_layout);
        // The download manager is set before init receives the conversation.
        cview.setIMDownloadManager(IMRequestManager.getInstance(getApplicationContext()));
        cview.init(this, mg);
        boolean isHideBottom = it.getBooleanExtra("isHide",false);
        it.getStringExtra("color");
        // When true, the input area at the bottom is hidden.
        if (isHideBottom){
            cview.hideBottom();
        }
        String wid = it.getStringExtra("wid");
        // A non-empty wid shows the orange warning bar and passes wid to cview.doWarning.
        if (!CommonUtil.isEmpty(wid)) {
            findViewById(R.id.layout_warning_orange).setVisibility(View.VISIBLE);
            cview.doWarning(wid);
        }

        // 如果是老师的的，就加上选择问答
        if (AppUserData.isLoginByTeacher(this)) {
            selectQA.setVisibility(View.VISIBLE);
            // For a teacher, the end-service button appears only when role_g equals 300, s is set,
            // and s differs from the signed-in uid.
            if (mg.role_g == 300 && mg.s != null && !mg.s.equals(Dysso.getUid())) {
                endServiceLayout.setVisibility(View.VISIBLE);
                endService.setOnClickListener(this);
            }
        }

        sendPhoto.setOnClickListener(this);
        sendFile.setOnClickListener(this);
        selectQA.setOnClickListener(this);
        snapShot.setOnClickListener(this);

        // Listens for the local "downSuccess" action. It is unregistered in onDestroy.
        LocalBroadcastManager.getInstance(this)
                .registerReceiver(mDownLoadSuccessBro, new IntentFilter("downSuccess"));
    }

    @Override
    public void onClick(View v) {
        // Exceptions from any tool action are caught and printed, so a failing tap leaves the
        // screen usable.
        try {
            int id = v.getId();
            if (id == R.id.msl_chat_tool_send_photo) {
                startPhotoActivity();
            } else if (id == R.id.msl_chat_tool_send_file) {
                tryStartFileChooser();
            } else if (id == R.id.msl_chat_tool_select_qa) {
                ThirdUtil.startCourseQAActivity(this, COURSE_QA);
            } else if (id == R.id.msl_chat_tool_end_service) {
                cview.endService();
            } else if (id == R.id.msl_chat_tool_snapshot) {
                snapshot();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        cview.onPause();
    }

    @Override
    protected void onDestroy() {
        // onCreate 中途 finish 时 cview 未初始化
        if (cview != null) {
            // Pairs with regRec, which onResume calls.
            cview.unregRec();
        }
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mDownLoadSuccessBro);
        super.onDestroy();
    }

    class DownLoadSuccessBro extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, final Intent intent) {
            // A finished download refreshes the view through the same call onResume uses.
            cview.onResume();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // On each resume the view is refreshed, unread messages are updated and receivers are
        // registered. Hiding the keyboard is posted to the view's queue 100 ms later.
        cview.onResume();
        cview.updateUnReadMsgs();
        cview.regRec();
        cview.postDelayed(new Runnable() {
            @Override
            public void run() {
                cview.hideKeyboard();
            }
        }, 100);
    }

    /**
     * Created on first use. snapshot first calls this on the main thread, so the later call from
     * the pool thread gets the same main-thread handler back.
     */
    protected Handler getHandler() {
        if (mHandler == null) {
            mHandler = new Handler();
        }

        return mHandler;
    }

    private void snapshot() {
        // Tools are hidden first. The capture is posted after that, so it runs as a later message
        // on the main thread.
        cview.hideAllTools();

        getHandler().post(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = ScreenUtil.snapShotWithoutStatusBar(IMChatActivity.this);
                ThreadPoolUtils.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        // Writing to storage runs on a pool thread at quality 100. The result is
                        // posted back to the main thread for the toast or the editor.
                        final String path = CBitmapTool.saveBitmapToLocal(IMChatActivity.this, bitmap, 100);
                        getHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                if (path == null) {
                                    CToastUtil.toastShort(IMChatActivity.this, "保存图片失败");
                                } else {
                                    // The path is kept so the temporary file can be deleted when
                                    // the editor returns under SNAPSHOT.
                                    mTempPath = path;
                                    startActivityForResult(CanvasActivity.getJumpIntent(IMChatActivity.this, path), SNAPSHOT);
                                }
                            }
                        });
                    }
                });
            }
        });
    }

    public void startPhotoActivity() {
        // The picker allows the camera, uses content type 2 and allows up to 9 images. It answers
        // under SELECT_PHOTO with "pickPhotoData".
        BaseTheme theme = ThemeUtil.getPhotoPickerTheme(this);
        theme.setIsCanTakePhoto(true);
        theme.setContentType(2);
        theme.setMaxSelectImageSize(9);

        Intent intent = new Intent(this, PhotoPickerActivity.class);
        intent.putExtra("custom_theme", theme);
        startActivityForResult(intent, SELECT_PHOTO);
    }

    /**
     * Code for the permission request, kept apart from the activity request codes above.
     */
    private static final int REQUEST_FILE = 12;

    private void tryStartFileChooser() {
        // Without write permission a request is made, preceded by an explanation dialog when the
        // system says one should be shown. With permission the chooser opens directly.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) !=
                PackageManager.PERMISSION_GRANTED) {
            // 第一次请求权限时，用户如果拒绝，下一次请求shouldShowRequestPermissionRationale()返回true
            // 向用户解释为什么需要申请该权限
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                final CustomDialog dialog = new CustomDialog(this);
                dialog.setTitle("提示");
                dialog.setText("是否开启应用的访问存储权限？");
                dialog.setPositiveButton("确定", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                        ActivityCompat.requestPermissions(IMChatActivity.this,
                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                REQUEST_FILE);
                    }
                });
                dialog.show();
            } else { // 无需解释，直接请求权限
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_FILE);
            }
        } else {
            // 已经拥有该权限
            startFileChooser();
        }
    }

    private void startFileChooser() {
        Intent intent = new Intent(this, FileChooserActivity.class);
        startActivityForResult(intent, SELECT_FILE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == REQUEST_FILE) {
            // Only a single granted result opens the chooser. A denial, or an empty array from a
            // cancelled request, shows a toast.
            if (grantResults.length == 1 && grantResults[0] ==
                    PackageManager.PERMISSION_GRANTED) {
                startFileChooser();
            } else {
                CToastUtil.toastShort(this, "请在设置中开启应用的访问存储权限后才能选择文件");
            }
        }
    }

    @Override
    protected void onActivityResult(final int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        L.debug("requestCode : {}, resultCode : {}", requestCode, resultCode);
        // Result codes 1 and 2 are custom values, distinct from RESULT_OK
        // (-1) and RESULT_CANCELED (0).
        if (requestCode == GROUP_CHAT_DETAIL) {
            // Leaving the group returns 1 and closes this screen. A new name updates alias_g on
            // the in-memory conversation and the title, then passes data back with 2.
            if (resultCode == IMChatGroupActivity.RESULT_CODE_EXIT_GROUP) {
                setResult(1);
                finish();
            } else if (resultCode == IMChatGroupActivity.RESULT_CODE_UPDATE_NAME) { // 改变 label
                if (data != null) {
                    String name = data.getStringExtra("name");
                    if (!TextUtils.isEmpty(name)) {
                        mg.alias_g = name;
                        cview.updateMsgGName();
                    }
                    setResult(2, data);
                }
            }
        } else {
            // Each of the following branches returns, so at most one of them handles a result.
            if (requestCode == COURSE_RECOMMEND) { // 课堂推荐
                if (resultCode == RESULT_OK && data != null) {
                    CourseRecommend courseRecommend = (CourseRecommend) data.getSerializableExtra("courseRecommend");
                    cview.sendCourseRecommend(courseRecommend);
                }

                return;
            }

            if (requestCode == COURSE_QA) { // 课程问答
                if (resultCode == RESULT_OK && data != null) {
                    String courseQAJson = data.getStringExtra("courseQA");
                    cview.sendCourseQA(courseQAJson);
                }

                return;
            }

            if (requestCode == SELECT_PHOTO) { // 选取照片返回
                if (resultCode == RESULT_OK) {
                    ArrayList<Photo> photos = (ArrayList<Photo>) data.getSerializableExtra("pickPhotoData");
                    // An empty pick sends nothing.
                    if (photos == null || photos.isEmpty()) return;

                    cview.sendImgAsync(photos);
                }

                return;
            }

            if (requestCode == SELECT_FILE) { // 选取文件
                if (resultCode == RESULT_OK && data != null) {
                    L.debug("data : {}", data.getDataString());
                    Uri uri = data.getData();
                    if (uri == null) return;

                    try {
                        // The resolved path and a token-based upload URL are used together to ask
                        // the upload service whether the same file is already being uploaded.
                        String sendFilePath = FileUtils.getPath(this, uri);
                        String sendFileUploadUrl = UrlConfig.getIMUploadUrl(Dysso.getToken());
                        File file = new File(sendFilePath);
                        if (MsgIMService.fileUpLoadService != null) {
                            boolean isUpload = MsgIMService.fileUpLoadService.isCurrentUpload(sendFilePath, sendFileUploadUrl);
                            if (isUpload) {
                                SToastUtil.toastShort("此文件正在上传中，请稍后再试");
                                return;
                            }
                        }
                        // Files of 8 bytes or fewer are refused; for example, a 5-byte file only
                        // shows a toast.
                        if (file.length() <= 8) {
                            SToastUtil.toastShort("文件太小，不支持上传");
                        } else {
                            // A video type that ALiVideoTypes does not support is refused. All
                            // other types pass.
                            boolean isTrue = judgeAliVideo(file);
                            if (!isTrue) {
                                SToastUtil.toastShort("该文件格式不支持上传");
                            } else {
                                L.debug("file path : {}", sendFilePath);
                                cview.sendFile(uri, sendFilePath);
                            }
                        }
                    } catch (Exception e) {
                        // Any exception while resolving or sending is printed, and nothing is
                        // sent.
                        e.printStackTrace();
                    }
                }

                return;
            }

            if (requestCode == SNAPSHOT) {
                // The edited image path is sent as a one-photo list.
                if (resultCode == RESULT_OK && data != null) {
                    L.debug("data : {}", data.getDataString());
                    String path = data.getStringExtra("filePath");
                    if (path != null) {
                        ArrayList<Photo> photos = new ArrayList<Photo>();
                        Photo _photo = new Photo();
                        _photo.setDataPath(path);
                        photos.add(_photo);
                        cview.sendImgAsync(photos);
                    }
                }

                // The temporary screenshot is deleted whatever the result code, cancel included.
                if (mTempPath != null) {
                    IMFileUtils.deleteFileIfExist(mTempPath);
                }

                return;
            }
            
        }
    }

    /**
     * A null file is refused. When the value from MimeUtils.getPathSuffix contains "video",
     * ALiVideoTypes decides. Every other file is accepted.
     */
    private boolean judgeAliVideo(File file) {
        if (file == null) return false;
        String suffix = MimeUtils.getPathSuffix(file.getName());
        if (suffix.contains("video")) {
            return ALiVideoTypes.isSupport(suffix);
        }
        return true;
    }
}
