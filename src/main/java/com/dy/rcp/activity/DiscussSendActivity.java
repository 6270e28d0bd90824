/*
 * Lets the user write a discussion post of up to 150 characters with picked photos, optionally
 * choose target classes, and send it in the background. Sending checks the draft, sends a "start"
 * local broadcast tagged with a unique marker, and finishes the activity while a worker thread
 * uploads photos one at a time. For each photo, sendImgFile adds an upload task and waits on the
 * activity's monitor until LoadError or uploadSucceed stores a result in the shared field code and
 * calls notifyAll. Collected remote image ids then go into a create-discussion POST. Its outcome
 * reaches listeners through "MESSAGE_REPLY_MAKER" broadcasts and notifications, and network
 * failures are also saved to SharedPreferences keyed by token.
 */
package com.dy.rcp.activity;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dy.photopicker.model.Photo;
import com.dy.photopicker.view.PickPhotoView;
import com.dy.rcp.BaseActivity;
import com.dy.rcp.RCPApp;
import com.dy.rcp.bean.CardBean;
import com.dy.rcp.cofig.Config;
import com.dy.rcp.util.LogUtil;
import com.dy.rcp.util.NotificationUtil;
import com.dy.rcp.util.ToastUtil;
import com.dy.rcp.util.Tools;
import com.dy.rcpsdk.R;
import com.dy.sdk.bean.CreateCircleBean;
import com.dy.sdk.bean.UpLoadFileBean;
import com.dy.sdk.utils.FileUploadingServiceUtil.FileUploadingService;
import com.dy.sdk.utils.FileUploadingServiceUtil.UploadService;
import com.aldeza.util.GsonUtil;
import com.dy.sdk.utils.ThemeUtil;
import com.dy.sso.bean.SSOHTTP;
import com.dy.sso.util.Dysso;
import com.dy.sso.view.SSOListener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.cny.awf.net.http.CBase;
import org.cny.awf.net.http.H;
import org.cny.awf.net.http.HCallback;
import org.cny.awf.net.http.HResp;
import org.json.JSONObject;

public class DiscussSendActivity extends BaseActivity implements FileUploadingService.OnUploadSucceedListener, View.OnClickListener, FileUploadingService.OnUploadErrorListener {
    /**
     * Name of the SharedPreferences file where saveSendMessage keeps failed posts, one JSON
     * MessageList per token.
     */
    public static String SAVE_TEMP_MESSAGE = "discusstempmessage";

    private TextView tvSend;
    private PickPhotoView pickPhotoView;
    private FileUploadingService fileUpload;
    private EditText edContent;
    private ImageView imgBack;
    private LogUtil logUtil;
    private Gson gson;
    private NotificationManager notificationManager;
    /**
     * Local broadcasts stay inside the app process. They carry the "start", "error" and "ok"
     * states of each post, keyed by marker.
     */
    LocalBroadcastManager manager = LocalBroadcastManager.getInstance(this);
    private Notification notificatio;
    /**
     * Cleared on the first onResume, so the delayed keyboard popup runs once per activity
     * instance.
     */
    boolean isFirst = true;
    private Button btSelectClass;
    /**
     * Character limit enforced by MTextWatcher.afterTextChanged.
     */
    int MAX_CONETNE_LENGHT = 150;

    /**
     * 要发送的班级列表
     */
    private List<CardBean.Group> listOwnerId;
    private List<CardBean.Group> saveList;
    private String type;
    OnSendCircleCall onSendCircleCall;
    /**
     * Remote ids of uploaded images in upload order. uploadSucceed fills it, sendImgFile clears it
     * before each send, and getCreateCircleBean puts it in the request's IMG files.
     */
    List<String> listImgs;
    List<String> listTempPath;
    private LinearLayout rela_top_not;
    private TextView tv_title;
    private boolean isUpLoadError;

    /**
     * Passes the class list as JSON under LIST. initCircleData reads it and selects the first
     * checked class.
     */
    public static Intent getJumpIntent(Context context, List<CardBean.Group> list) {
        Intent intent = new Intent(context, DiscussSendActivity.class);
        intent.putExtra(LIST, new Gson().toJson(list));
        return intent;
    }

    /**
     * Also packs the photos as JSON and the text into a bundle under NotificationUtil.BUNDLE_KEY,
     * so initData can restore the draft.
     */
    public static Intent getJumpIntent(Context context, ArrayList<Photo> arr, String content, List<CardBean.Group> list) {
        Intent intent = new Intent(context, DiscussSendActivity.class);
        Bundle bundle = new Bundle();
        String photos = GsonUtil.toJson(arr);
        bundle.putString(NotificationUtil.BUNDLE_ARR, photos);
        bundle.putString(NotificationUtil.BUNDLE_CONTENT, content);
        intent.putExtra(NotificationUtil.BUNDLE_KEY, bundle);
        intent.putExtra(DiscussSendActivity.LIST, new Gson().toJson(list));
        return intent;
    }


    /**
     * Restores only a draft. With no LIST extra, initCircleData gets null and no class is
     * preselected.
     */
    public static Intent getJumpIntent(Context context, ArrayList<Photo> arr, String content) {
        Intent intent = new Intent(context, DiscussSendActivity.class);
        Bundle bundle = new Bundle();
        String photos = GsonUtil.toJson(arr);
        bundle.putString(NotificationUtil.BUNDLE_ARR, photos);
        bundle.putString(NotificationUtil.BUNDLE_CONTENT, content);
        intent.putExtra(NotificationUtil.BUNDLE_KEY, bundle);
        return intent;
    }

    private static final String LIST = "list";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initView must run before initCircleData, which calls onActivityResult and so sets the
        // button and title text and calls pickPhotoView.handleResult. gson must be set before
        // initCircleData as well.
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        setContentView(R.layout.activity_discuss_send);
        initView();
        gson = new Gson();
        String listJson = getIntent().getStringExtra(LIST);
        initCircleData(listJson);


        initData();
        logUtil = new LogUtil("DiscussSendActivity");
        // Both upload listeners point at this activity. Their notifyAll calls wake the thread
        // blocked in sendImgFile.
        fileUpload = new FileUploadingService();
        fileUpload.setDefaultUploadUrl(Config.getFileUploadPubURL(Dysso.getToken()));

        fileUpload.setOnUploadSucceedListener(this);
        fileUpload.setOnLoadErrorListener(this);
        // util must exist before any send, because sendImgFile and sendNotification use it.
        util = new NotificationUtil(this);
    }

    /**
     * For a list like [A unchecked, B checked, C checked], only B is kept. That one-element list
     * is fed through onActivityResult as if SelectClassesActivity had returned it with request
     * code 10. If none is checked, the empty list leaves the "select class" text and an empty
     * teachListGroup. The list is applied only if SelectClassesActivity.RESULT_KEY equals 10.
     */
    private void initCircleData(String listJson) {
        if (listJson != null && !listJson.equals("")) {
            listOwnerId = gson.fromJson(listJson, new TypeToken<List<CardBean.Group>>() {
            }.getType());

            if (listOwnerId != null && !listOwnerId.isEmpty()) {
                // 设置默认值
                Intent intent = new Intent();
                List<CardBean.Group> listTemp = new ArrayList<>();
                for (int i = 0; i < listOwnerId.size(); i++) {
                    CardBean.Group bean = listOwnerId.get(i);
                    if (bean.getIsCheck()) {
                        listTemp.add(bean);
                        break;
                    }

                }
                intent.putExtra("key", GsonUtil.toJson(listTemp));
                onActivityResult(10, 10, intent);
                return;
            }

        }

    }

    /**
     * Rebuilds a draft passed by a getJumpIntent variant. Photos are parsed only when text is
     * present, and the cursor is placed after the restored text.
     */
    private void initData() {
        Bundle bundle = getIntent().getBundleExtra(NotificationUtil.BUNDLE_KEY);
        if (bundle != null) {
            String strArr = bundle.getString(NotificationUtil.BUNDLE_ARR);
            String content = bundle.getString(NotificationUtil.BUNDLE_CONTENT);
            if (content != null) {
                ArrayList<Photo> arr = gson.fromJson(strArr, new TypeToken<ArrayList<Photo>>() {
                }.getType());
                if (arr != null && !arr.isEmpty()) {
                    pickPhotoView.setPhotos(arr);
                }
            }
            edContent.setText(content);
            edContent.setSelection(content.length());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (isFirst) {
            // After 400 ms the task shows the soft keyboard for edContent and then cancels its own
            // Timer, so the timer thread does not linger.
            final Timer timer = new Timer();
            isFirst = false;
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    InputMethodManager inputManager = (InputMethodManager) edContent.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputManager.showSoftInput(edContent, 0);
                    timer.cancel();
                }
            }, 400);
        }
    }

    private void initView() {
        tv_title = (TextView) findViewById(R.id.tv_title);
        rela_top_not = (LinearLayout) findViewById(R.id.rela_top_not);
        edContent = (EditText) findViewById(R.id.ed_content);
        pickPhotoView = (PickPhotoView) findViewById(R.id.pick_view);
        tvSend = (TextView) findViewById(R.id.tv_send);
        imgBack = (ImageView) findViewById(R.id.img_back);
        btSelectClass = (Button) findViewById(R.id.bt_select_class);
        imgBack.setOnClickListener(this);
        tvSend.setOnClickListener(this);
        btSelectClass.setOnClickListener(this);
        edContent.addTextChangedListener(new MTextWatcher());

        // Class selection is offered only when the AikeXue config is on and the user is an org
        // teacher. sendCircleMsm and getScopeList branch on the same condition.
        if (Config.isSrrelAikeXue() && Dysso.getIsAKEOrgTeacher()) {
            btSelectClass.setVisibility(View.VISIBLE);
        } else {
            btSelectClass.setVisibility(View.GONE);
        }


    }

    /**
     * Keeps the start index of the latest change from onTextChanged. afterTextChanged uses it to
     * decide where to cut over-long text.
     */
    class MTextWatcher implements TextWatcher {
        int start;
        /**
         * Set after an edit at index MAX_CONETNE_LENGHT - 1 is let through at 151 characters, and
         * cleared once the text is back within the limit.
         */
        boolean isTrue;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            this.start = start;
        }

        /**
         * Limits the text to MAX_CONETNE_LENGHT characters. Example with 150: a 150-character text
         * gets a character inserted at index 10, so the length is 151 and start is 10. Everything
         * from index 150 on is deleted, so the last original character is dropped. An edit
         * starting at index 149 is kept once, cut to 151 characters, and sets isTrue, and later over-length edits then cut
         * back to 151. s.delete fires the watcher again, and because the length is then at most
         * 150, isTrue resets to false.
         */
        @Override
        public void afterTextChanged(Editable s) {
            int len = s.length();
            if (len > MAX_CONETNE_LENGHT) {
                if (start != MAX_CONETNE_LENGHT - 1) {
                    int delectStart;
                    if (isTrue) {
                        delectStart = MAX_CONETNE_LENGHT + 1;
                    } else {
                        delectStart = MAX_CONETNE_LENGHT;
                    }
                    s.delete(delectStart, s.length());
                } else {
                    isTrue = true;
                    if (len > MAX_CONETNE_LENGHT + 1) {
                        s.delete(MAX_CONETNE_LENGHT + 1, s.length());
                    }
                }
            } else {
                isTrue = false;
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.img_back) {
            finish();
        } else if (id == R.id.tv_send) {
            // With no valid session, login is started instead. MSSOListener ignores its results,
            // so the user has to tap send again after logging in.
            if (Dysso.isSessionValid()) {
                String content = edContent.getText().toString();
                ArrayList<Photo> photos = pickPhotoView.getPhotos();
                sendCircleMsm(Dysso.getToken(), content, photos);
            } else {
                Dysso.createInstance(this).login(this, new MSSOListener());
            }
        } else if (id == R.id.bt_select_class) {
            // Copies each check flag from the last selection into the matching group of
            // listOwnerId by _id, so SelectClassesActivity opens showing the current choice.
            // Request code 10 matches the check in onActivityResult.
            if (teachListGroup != null) {
                for (int i = 0; i < teachListGroup.size(); i++) {
                    CardBean.Group entity = teachListGroup.get(i);
                    for (int j = 0; j < listOwnerId.size(); j++) {
                        CardBean.Group bean = listOwnerId.get(j);
                        if (bean.get_id().equals(entity.get_id())) {
                            bean.setIsCheck(entity.getIsCheck());
                        }
                    }
                }
            }
            Intent intent = SelectClassesActivity.getJumpIntent(this, listOwnerId);
            startActivityForResult(intent, 10);
        }
    }

    private void toResult(String content, List<Photo> list) {
        Intent intent = new Intent();
        intent.putExtra(MESSAGE_RETURN, new DiscussMessageEntity(content, list));
        setResult(RESULT_OK, intent);
    }

    /**
     * Validation order: network, then empty content, then missing files, then class rules. Any
     * failure shows a toast and returns with the draft intact. On success the UI is cleared and
     * the activity finishes while the worker thread keeps sending.
     */
    public void sendCircleMsm(String token, String content, ArrayList<Photo> photos) {
        ArrayList<Photo> photostemp;
        if (photos == null) {
            photostemp = new ArrayList<>();
        } else {
            // The clone is a separate list, so clearAllPhotos further down does not change the
            // list the upload thread iterates.
            photostemp = (ArrayList<Photo>) pickPhotoView.getPhotos().clone();
        }

        if (!Tools.isNetworkAvailable(this)) {
            ToastUtil.toastShort(getString(R.string.examineNetwork));
        } else if (content.equals("") && pickPhotoView.getPhotoSize() == 0 || content.trim().equals("") && pickPhotoView.getPhotoSize() == 0) {
            Toast.makeText(this, getString(R.string.cannotSendEmptyinFormation), Toast.LENGTH_SHORT).show();
        } else {
            boolean b = judgeImageFiles(photostemp);
            if (b) {
                // Teachers must have a class selection. An empty list from initCircleData, where
                // nothing was checked, is rejected here too.
                if (Config.isSrrelAikeXue() && Dysso.getIsAKEOrgTeacher() && (teachListGroup == null || teachListGroup.isEmpty())) {
                    ToastUtil.toastShort("请选择发送的班级");
                    return;
                }
                if (Config.isSrrelAikeXue() && (ThemeUtil.isStudent(this) && listOwnerId == null) || (Config.isSrrelAikeXue() && ThemeUtil.isStudent(this) && listOwnerId.isEmpty())) {
                    ToastUtil.toastShort("请先加入班级");
                    return;
                }
                // The same marker goes into the "start" broadcast and the thread's later "error"
                // or "ok" broadcast, so receivers can pair them.
                String marker = getMarker(content);
                sendMessageBro(content, photostemp, marker, getScopeList(), "start");
                startUpLoad(content, photostemp, token, marker, getScopeList());
                edContent.setText("");
                pickPhotoView.clearAllPhotos();
                finish();
            }
        }
    }

    /**
     * Wraps the post in a Serializable UserEntity and broadcasts it with the given action. On
     * "error" for an org teacher, the matching entry in RCPApp.messageTempSave, if any, is flagged
     * as failed and given this entity.
     */
    private void sendMessageBro(String content, ArrayList<Photo> photos, String marker, ArrayList<String> scropes, String action) {
        UserEntity entity = new UserEntity();
        entity.content = content;
        entity.photos = photos;
        entity.marker = marker;
        entity.scropes = scropes;

        Intent intent = new Intent();
        intent.putExtra("entity", entity);
        intent.putExtra("action", action);
        intent.setAction("MESSAGE_REPLY_MAKER");
        manager.sendBroadcast(intent);

        if (action.equals("error") && Config.isSrrelAikeXue() && Dysso.getIsAKEOrgTeacher()) {
            CardBean.DataEntity.DiscussEntity discus = RCPApp.messageTempSave.get(marker);
            if (discus != null) {
                discus.setSendError(true);
                discus.setUserEntity(entity);
            }
        }
    }

    /**
     * Payload of the "entity" extra in start and error broadcasts. scropes holds the scope ids
     * that getScopeList computed.
     */
    public static class UserEntity implements Serializable {
        public String content;
        public ArrayList<Photo> photos;
        public String marker;
        public ArrayList<String> scropes;
        public String status;
    }

    /**
     * Each call starts its own thread. Actual uploads still run one send at a time, because
     * sendImgFile is synchronized on the activity.
     */
    public synchronized void startUpLoad(String content, ArrayList<Photo> photos, String token, String marker, ArrayList<String> scopes) {

        new Thread(new SendRunnable(content, photos, token, marker, scopes)).start();
        // 开启线程进行发送
    }

    class SendRunnable implements Runnable {
        private String content;
        private ArrayList<Photo> photos;
        private String token;
        private String marker;
        private ArrayList<String> scopes;

        public SendRunnable(String content, ArrayList<Photo> photos, String token, String marker, ArrayList<String> scopes) {
            super();
            this.content = content;
            this.photos = photos;
            this.token = token;
            this.marker = marker;
            this.scopes = scopes;
        }

        /**
         * Maps the result of sendImgFile to user feedback. 1 means a photo file was missing,
         * STATUS_FAIL (2) a network failure that is also saved for later, and 3 a service error; 3
         * is the same value as STATUS_SUCCESS. 301 means login expired, and ALL_FILE_UP_LOAD_OK
         * continues with createDiscuss. Each failure branch ends with an "error" broadcast.
         */
        @Override
        public void run() {
            try {
                int isUpLoadFileOk = sendImgFile(photos, token, content);
                if (isUpLoadFileOk == 1) {
                    // This runs on a worker thread, so toasts are posted to the UI thread.
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            ToastUtil.toastShort(getString(R.string.SendErrorselectPhotoCannotExist));
                        }
                    });
                    sendNotification(photos, content, getString(R.string.SendErrorselectPhotoCannotExist));
                    sendMessageBro(content, photos, marker, scopes, "error");
                } else if (isUpLoadFileOk == STATUS_FAIL) {

                    saveSendMessage(content, photos, token);
                    sendNotification(photos, content, getString(R.string.examineNetwork));
                    sendMessageBro(content, photos, marker, scopes, "error");
                } else if (isUpLoadFileOk == STATUS_SUCCESS) {

                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            ToastUtil.toastShort(getString(R.string.serviceError));
                        }
                    });
                    sendNotification(photos, content, getString(R.string.serviceError));
                    sendMessageBro(content, photos, marker, scopes, "error");
                } else if (isUpLoadFileOk == 301) {

                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            ToastUtil.toastShort(getString(R.string.loginerror));
                        }
                    });

                    // For an expired login, a notification is first shown with no pending intent,
                    // then sendNotification shows the usual failure notification.
                    util.setPendingIntent(null);
                    util.show(getString(R.string.createDiscussError), getString(R.string.createDiscussError), getString(R.string.logindisabled));
                    sendNotification(photos, content, getString(R.string.serviceError));
                    sendMessageBro(content, photos, marker, scopes, "error");
                } else if (isUpLoadFileOk == ALL_FILE_UP_LOAD_OK) {
                    createDiscuss(content, token, photos, marker, scopes);

                }
            } catch (Exception e) {
                e.printStackTrace();
                sendNotification(photos, content, "发送帖子失败");
                sendMessageBro(content, photos, marker, scopes, "error");

            }
        }
    }

    /**
     * Appends the post to the MessageList stored under key token in SAVE_TEMP_MESSAGE. For
     * example, the first failure stores a list of one, and a second failure reads it back and
     * stores a list of two. commit() writes the change synchronously.
     */
    public void saveSendMessage(String content, ArrayList<Photo> photos, String token) {
        SendMessage entity = new SendMessage(content, photos, false);
        Gson gson = new Gson();
        String json = gson.toJson(entity);
        if (json == null || json.equals("")) {
            // 不允许为空
            return;
        }
        android.content.SharedPreferences shard = getSharedPreferences(SAVE_TEMP_MESSAGE,
                MODE_PRIVATE);
        String e = shard.getString(token, "");
        if (e.equals("")) {//不存在
            MessageList entitys = new MessageList();
            entitys.list = new ArrayList<>();
            entitys.list.add(entity);
            String listJson = gson.toJson(entitys);
            shard.edit().putString(token, listJson).commit();
        } else {
            MessageList messagelist = gson.fromJson(e, MessageList.class);
            if (messagelist.list == null) {
                messagelist.list = new ArrayList<>();
            }
            messagelist.list.add(entity);
            String listJson = gson.toJson(messagelist);
            shard.edit().putString(token, listJson).commit();
        }

    }

    /**
     * clear() removes every key in the preferences file, not only this token's, before the saved
     * list is read. The loop only logs and reads each saved message.
     */
    private void sendOfflineMessaage(String token) {
        SharedPreferences shard = getSharedPreferences(SAVE_TEMP_MESSAGE, MODE_PRIVATE);
        String saved = shard.getString(token, "");
        shard.edit().clear().commit();
        if (!saved.equals("")) {
            Gson gson = new Gson();
            MessageList messageList = gson.fromJson(saved, MessageList.class);
            logUtil.E("查看有没离线需要发送");
            if (messageList.list != null && messageList.list.size() > 0) {
                logUtil.E("有离线信息" + messageList.list.size() + "条");
                for (int i = 0; i < messageList.list.size(); i++) {

                    logUtil.E("发送离线信息" + (i + 1) + "条");
                    SendMessage message = messageList.list.get(i);
                }

            } else {
                logUtil.E("无离线需要发送");
            }
        }
    }

    /**
     * Does nothing when no callback has been set through setOnSendCircleHcall.
     */
    private void exeCall(String content, List<Photo> photos, String marker, int status) {
        if (onSendCircleCall != null) {
            onSendCircleCall.call(content, photos, marker, status);
        }

    }

    /**
     * Gson-serialized record of one failed post. saveSendMessage always sets isPrivate to false.
     */
    class SendMessage {
        public String content;
        public ArrayList<Photo> list;
        public boolean isPrivate;

        public SendMessage(String content, ArrayList<Photo> list, boolean isPrivate) {
            super();
            this.content = content;
            this.list = list;
            this.isPrivate = isPrivate;
        }
    }

    /**
     * Builds the create-discussion JSON with ACL ALL set to 1, needData set to true, type "10",
     * and the image ids in listImgs. listImgs must be filled by sendImgFile before this runs.
     */
    @NonNull
    public String getCreateCircleBean(String content) {
        CreateCircleBean createCircleBean = new CreateCircleBean();
        createCircleBean.setAcl(new CreateCircleBean.AclEntity());
        createCircleBean.getAcl().setALL(1);
        createCircleBean.setNeedData(true);
        createCircleBean.setContent(content);
        createCircleBean.setFiles(new CreateCircleBean.FilesEntity());
        createCircleBean.getFiles().setIMG(listImgs);
        CreateCircleBean.ScopesEntity scopesEntity = new CreateCircleBean.ScopesEntity();
        createCircleBean.setType("10");

        // Java evaluates this as (AikeXue && listOwnerId != null) || teachListGroup != null. In
        // that case the scope ids from getScopeList are sent. Otherwise a single scope is sent
        // with owner "KUXIAO_SUGGEST" and type "60".
        if (Config.isSrrelAikeXue() && listOwnerId != null || teachListGroup != null) {
            List<String> list = getScopeList();
            createCircleBean.setScopeIds(list);
        } else {
            createCircleBean.setScopes(new ArrayList<CreateCircleBean.ScopesEntity>());
            scopesEntity.setOwnerId("KUXIAO_SUGGEST");
            scopesEntity.setOwnerType("60");
            createCircleBean.getScopes().add(scopesEntity);
        }

        return gson.toJson(createCircleBean);
    }

    /**
     * For an org teacher, it joins the scope ids of each group in teachListGroup without checking
     * the group's check flag. For other AikeXue users with classes, it returns the first class's
     * scope id list itself. In all other cases it returns an empty list.
     */
    private ArrayList<String> getScopeList() {
        ArrayList<String> list = new ArrayList<>();

        if (Config.isSrrelAikeXue() && Dysso.getIsAKEOrgTeacher()) {
            if (teachListGroup != null) {
                for (int i = 0; i < teachListGroup.size(); i++) {
                    CardBean.Group group = teachListGroup.get(i);
                    ArrayList<String> scopeIds;
                    if (group.getAttrs() != null && group.getAttrs().getScope() != null && group.getAttrs().getScope().getScopeIds() != null) {
                        scopeIds = group.getAttrs().getScope().getScopeIds();
                    } else {
                        scopeIds = null;
                    }
                    if (scopeIds != null) {
                        list.addAll(scopeIds);
                    }
                }
            }
        } else if (Config.isSrrelAikeXue() && listOwnerId != null && !listOwnerId.isEmpty()) {
            list = listOwnerId.get(0).getAttrs().getScope().getScopeIds();
        }
        return list;
    }

    private static final int FILE_NOT_EXISTS = 1;
    private static final int NETWORD_ERROR = 2;
    public static final int STATUS_START = 1;
    public static final int STATUS_FAIL = 2;
    public static final int STATUS_SUCCESS = 3;
    private NotificationUtil util;
    /**
     * Kept apart from the result codes 1, 2, 3 and 301 that sendImgFile can also return, so the
     * caller can tell full success from any failure.
     */
    private static final int ALL_FILE_UP_LOAD_OK = 113;

    /**
     * Synchronized so that wait() can release the activity's monitor. The upload callbacks call
     * notifyAll inside a block synchronized on the activity, so that block cannot run until this
     * thread is waiting, and a fast callback cannot be missed. With no photos, the loop is skipped
     * and 113 is returned at once, so a text-only post goes straight to createDiscuss.
     */
    public synchronized int sendImgFile(ArrayList<Photo> photos, String token, String content) throws InterruptedException {

        if (listImgs != null) {
            listImgs.clear();
        }

        int max = photos.size();
        if (photos != null && !photos.isEmpty()) {
            // The progress notification starts at "1/max". With 3 photos the loop then updates it
            // to 1/3, 2/3 and 3/3, and it is cancelled after the last successful upload.
            util.show(getString(R.string.uploadimg), getString(R.string.uploadimg), getString(R.string.currentUploadimg) + 1 + "/" + max);
            util.setPendingIntent(DiscussSendActivity.class);
        }

        // 逐张上传，每张等待上传回调唤醒后再检查结果
        for (int index = 0; index < photos.size(); index++) {
            fileUpload.addTask(photos.get(index).getDataPath());
            util.setContentText(getString(R.string.currentUploadimg) + (index + 1) + "/" + max);
            util.visible();
            wait();

            // Maps the callback code to a return value: 1 goes on to the next photo, -1 gives
            // STATUS_FAIL, 2 gives 1, 3 gives 3, 301 gives 301, and any other code gives 3. Every
            // failure first switches the notification to an error.
            if (code == -1) {
                notifityError(util, photos, content);
                return STATUS_FAIL;
            } else if (code == 2) {
                notifityError(util, photos, content);
                return 1;

            } else if (code == 3) {
                notifityError(util, photos, content);

                return 3;
            } else if (code == 301) {
                notifityError(util, photos, content);

                return 301;
            } else if (code != 1) {
                notifityError(util, photos, content);

                return 3;
            }
        }
        if (photos != null && !photos.isEmpty()) {
            util.cancel();
        }
        return ALL_FILE_UP_LOAD_OK;

    }

    /**
     * Turns the progress notification into a failure notice. Its pending intent reopens this
     * activity with the photos and text.
     */
    private void notifityError(NotificationUtil util, ArrayList<Photo> photos, String content) {
        util.setTicker("上传图片失败");
        util.setContentText("上传图片失败");
        util.setPendingIntent(DiscussSendActivity.class, photos, content);
        util.visible();


    }

    class MSSOListener implements SSOListener {

        @Override
        public void onComplete(SSOHTTP ssohttp) {
        }

        @Override
        public void onCancel() {
        }
    }

    /**
     * Result of the latest upload callback, read by sendImgFile after wait() returns. The value 1
     * is set only by uploadSucceed and means success.
     */
    int code;

    @Override
    public void LoadError(String url, String localId, int code) {
        // The code is stored before notifyAll, so the waiting thread sees it after reacquiring the
        // monitor.
        this.code = code;
        synchronized (DiscussSendActivity.this) {
            notifyAll();
        }
    }

    @Override
    public void uploadSucceed(String url, String localId, String remoteId, UpLoadFileBean upLoadFileBean) {
        if (listImgs == null) {
            listImgs = new ArrayList<>();
        }
        // Photos are uploaded one at a time, so ids are appended in the same order as the photos
        // list.
        listImgs.add(remoteId);
        code = 1;
        synchronized (DiscussSendActivity.this) {
            notifyAll();
        }
        logUtil.E("uploadSucceed");
    }


    @Override
    public void uploadTaskComplete(List<UploadService.ReturnEntity> returnEntities) {


    }


    public static final String MESSAGE_RETURN = "messgaeReturn";
    public static final String MARKER = "marker";

    /**
     * Returns true for a null or empty list. Otherwise it returns false at the first path that no
     * longer exists on disk and shows a toast. For [exists, missing, exists], it stops at the
     * second photo.
     */
    public boolean judgeImageFiles(ArrayList<Photo> list) {
        if (list != null && list.size() != 0) {
            for (int i = 0; i < list.size(); i++) {
                File file = new File(list.get(i).getDataPath());
                if (!file.exists()) {
                    Toast.makeText(this, getString(R.string.selectPhotoCannotExist), Toast.LENGTH_SHORT).show();
                    return false;
                }
            }
            return true;
        } else {
            return true;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        // Only a class-picker result with request code 10 is applied here. The name shown is that
        // of the last checked group in list order, so if A and C are checked, C is shown. The
        // whole list, checked or not, becomes teachListGroup.
        if (requestCode == 10 && resultCode == SelectClassesActivity.RESULT_KEY) {
            String json = data.getStringExtra("key");
            List<CardBean.Group> tempList = gson.fromJson(json, new TypeToken<List<CardBean.Group>>() {
            }.getType());
            String name = "";
            int isCheckSize = 0;
            for (int i = 0; i < tempList.size(); i++) {
                CardBean.Group entity = tempList.get(i);
                if (entity.getIsCheck()) {
                    isCheckSize++;
                    name = entity.getName();
                }
            }
            if (isCheckSize == 0) {
                btSelectClass.setText(getString(R.string.selectClass));
                tv_title.setText(getString(R.string.selectClass));
            } else {
                btSelectClass.setText(name == null ? "" : name);
                tv_title.setText(name);
            }

            teachListGroup = tempList;
        }
        // Every result, including the class-picker and synthetic ones, is also passed to the photo
        // picker. It may belong to a photo request.
        pickPhotoView.handleResult(requestCode, resultCode, data);
    }

    /**
     * Null until a class result arrives. sendCircleMsm, getScopeList, getCreateCircleBean and the
     * class button read it.
     */
    private List<CardBean.Group> teachListGroup;


    public void setOnSendCircleHcall(OnSendCircleCall onSendCircleCall) {
        this.onSendCircleCall = onSendCircleCall;
    }

    public interface OnSendCircleCall {
        void call(String con, List<Photo> list, String marker, int status);
    }

    /**
     * Handles the response of the create-discussion POST. It has the post's data so that failures
     * can be saved, notified and broadcast with the same marker.
     */
    class UploadContentCall extends HCallback.HCacheCallback {
        private String content;
        private String token;
        private ArrayList<Photo> photos;
        private String marker;
        private ArrayList<String> scopes;

        public UploadContentCall(String content, String token, ArrayList<Photo> photos, String marker, ArrayList<String> scopes) {
            super();
            this.content = content;
            this.token = token;
            this.photos = photos;
            this.marker = marker;
            this.scopes = scopes;
        }

        @Override
        public void onError(CBase cBase, String s, Throwable throwable) throws Exception {
            // A request error is treated as a network failure, so the post is saved under the
            // token as well as reported.
            saveSendMessage(content, photos, token);
            sendNotification(photos, content, getString(R.string.examineNetwork));
            logUtil.E("创建帖子失败：" + s);
            logUtil.E("创建帖子失败保存到缓存中下次自动发送");
            sendMessageBro(content, photos, marker, scopes, "error");
        }

        @Override
        public void onSuccess(CBase cBase, HResp hResp, String s) throws Exception {
            try {
                JSONObject data = new JSONObject(s);
                int code1 = data.getInt("code");
                // The code is read with JSONObject first, so an expired login (301) is handled
                // before the body is parsed with Gson.
                if (code1 == 301) {
                    // 登录失效
                    sendNotification(photos, content, getString(R.string.logindisabled));
                    ToastUtil.toastShort(getString(R.string.logindisabled));
                    logUtil.E(getString(R.string.createDiscussError) + ":" + s);
                    sendMessageBro(content, photos, marker, scopes, "error");
                    return;
                }
                Gson gson = new Gson();
                com.dy.sdk.bean.CardBean mUploadContentBean = gson.fromJson(s, com.dy.sdk.bean.CardBean.class);

                int code = mUploadContentBean.getCode();

                if (code == 0) {
                    logUtil.E("创建帖子成功");
                    ToastUtil.toastShort(getString(R.string.createDiscussSuccess));
                    Intent intent = new Intent();

                    intent.putExtra("entity", mUploadContentBean);
                    intent.putExtra("action", "ok");
                    intent.putExtra(MARKER, marker);
                    intent.setAction("MESSAGE_REPLY_MAKER");
                    // The marker is removed from RCPApp.messageTempSave before the "ok" broadcast,
                    // and the return skips the final error broadcast below.
                    RCPApp.messageTempSave.remove(marker);
                    manager.sendBroadcast(intent);
                    return;
                } else {
                    sendNotification(photos, content, getString(R.string.servicesError));
                    ToastUtil.toastShort(getString(R.string.createDiscussError));
                    logUtil.E(getString(R.string.createDiscussError) + ":" + s);
                }
            } catch (Exception e) {
                sendNotification(photos, content, getString(R.string.servicesError));
                e.printStackTrace();
                logUtil.E(getString(R.string.createDiscussError));
                ToastUtil.toastShort(getString(R.string.createDiscussError));
            }
            // Reached after a nonzero server code or a parse exception. Both end in an "error"
            // broadcast.
            sendMessageBro(content, photos, marker, scopes, "error");
        }
    }

    /**
     * Hashes the content plus the current time in milliseconds and adds the MARKER prefix. For
     * example, "hi" at time 123 hashes "hi123", and the result is "marker" followed by that hash.
     * Null content hashes as "".
     */
    private String getMarker(String content) {
        String sss = (content == null ? "" : content) + System.currentTimeMillis();
        String toMD5 = Tools.toMD5(sss.getBytes());
        return MARKER + toMD5;
    }

    /**
     * Shows a create-failed notification with the given reason. Tapping it reopens this activity
     * with the post's photos and text.
     */
    private void sendNotification(ArrayList<Photo> photos, String content, String notificationContenttext) {
        util.setPendingIntent(DiscussSendActivity.class, photos, content);
        util.show(getString(R.string.createDiscussError), getString(R.string.createDiscussError), notificationContenttext);
    }

    /**
     * Runs on the send thread after all photos are uploaded, so listImgs already holds every
     * remote id. The response is handled in UploadContentCall.
     */
    private void createDiscuss(String content, String token, ArrayList<Photo> photos, String marker, ArrayList<String> scopes) throws UnsupportedEncodingException {
        String data = getCreateCircleBean(content);
        String createDiscuss = Config.getCreateDiscussUrl(token);
        H.doPostData(createDiscuss, data, new UploadContentCall(content, token, photos, marker, scopes));
    }


    /**
     * Serializable holder for text and photos, placed under MESSAGE_RETURN by toResult.
     */
    public class DiscussMessageEntity implements Serializable {
        String content;

        public DiscussMessageEntity(String content, List<Photo> list) {
            this.content = content;
            this.list = list;
        }

        List<Photo> list;
    }

    /**
     * Gson wrapper for the per-token list of failed posts kept in SAVE_TEMP_MESSAGE.
     */
    public class MessageList {
        public List<SendMessage> list;
    }
}
