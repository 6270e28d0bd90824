/*
 * Collects attachments for a short-answer question and hands each one to an IDoShortCallback as a
 * ShortAnswerBean tagged with its kind. A SelectFileTypePopWin reports the chosen kind to
 * clickSelFile, which checks how many slots remain and then opens the matching tool: a blank text
 * entry, the photo picker, the sound recorder, the system file chooser, the code activity or the
 * link dialog. Results come back by three routes: onActivityResult for photos and files,
 * completeRecord for recordings, and the two getEventBack handlers tied to EventCall, with which
 * both constructors register this instance. The context must be an Activity, and after
 * unRegisterEvent the object can no longer show UI or return results.
 */
package com.dy.ebssdk.doQuestion.action;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;

import com.aldeza.util.FileUriUtil;
import com.dy.ebssdk.activity.EbsAddCodeActivity;
import com.dy.ebssdk.doQuestion.AI_EventCall;
import com.dy.ebssdk.doQuestion.EventCall;
import com.dy.ebssdk.newBean.answer.AnsCodeBean;
import com.dy.ebssdk.newBean.answer.AnsFileBean;
import com.dy.ebssdk.newBean.answer.AnsLinkBean;
import com.dy.ebssdk.newBean.answer.AnsTextBean;
import com.dy.ebssdk.newBean.answer.ShortAnswerBean;
import com.dy.ebssdk.util.FileTools;
import com.dy.ebssdk.view.RecordSoundDialog;
import com.dy.photopicker.model.Photo;
import com.dy.photopicker.util.PhotoPicker;
import com.dy.photopicker.util.theme.BaseTheme;
import com.dy.photopicker.util.theme.GreenTheme;
import com.dy.sdk.utils.CToastUtil;
import com.dy.sdk.utils.MimeUtils;
import com.dy.sdk.view.record.Record;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DoShortAnswer implements SelectFileTypePopWin.ClickCallback,RecordSoundDialog.RecordSuccess{

    /**
     * Must be an Activity, since several methods cast it to show the popup, start activities and
     * read the decor view; unRegisterEvent sets it to null.
     */
    private Context context;
    /**
     * Passed back unchanged as the first argument of every returnResult and pauseAllMedia call, so
     * the host can route each result.
     */
    private String attachValue;
    private IDoShortCallback doShortCallback;
    private AddLinkDialog addLinkDialog;
    private SelectFileTypePopWin popWin;
    private RecordSoundDialog recordDialog;
    //最大附件大小
    private final int MAX_FILE_SIZE = 20 * 1024 * 1024;
    //最小附件大小
    private final int MIN_FILE_SIZE = 10;
    /**
     * Shared by the attach and video choices, so both results go through the same size checks in
     * onActivityResult.
     */
    private final int REQUEST_CODE_FILE_SELECT = 300;
    //最大支持9个
    private int MAX_FILE_COUNT = 9;
    /**
     * Count of attachments already present, as set by the host; nothing here increments it after
     * returnResult, so the host must call setCurFileCount again to keep judgeCount accurate.
     */
    private int curCount;
    private boolean isResumeIntroduce;//是否是自我介绍提问

    public DoShortAnswer(Context context,IDoShortCallback doShortCallback) {
        this.context = context;
        this.doShortCallback = doShortCallback;
        // Registration ties this instance to EventCall so the annotated getEventBack handlers can
        // be reached; pair it with unRegisterEvent.
        EventCall.getInstance().registerEvent(this);
    }

    /**
     * isResumeIntroduce goes to the popup when it is first built and limits the choices to attach,
     * audio and link.
     */
    public DoShortAnswer(Context context,IDoShortCallback doShortCallback,boolean isResumeIntroduce) {
        this.context = context;
        this.isResumeIntroduce = isResumeIntroduce;
        this.doShortCallback = doShortCallback;
        EventCall.getInstance().registerEvent(this);
    }

    public void setAttachValue(String attachValue) {
        this.attachValue = attachValue;
    }

    public void setCurFileCount(int curCount) {
        this.curCount = curCount;
    }

    /**
     * Replaces the default cap of 9; judgeCount compares curCount against this value.
     */
    public void setMaxCount(int count) {
        MAX_FILE_COUNT = count;
    }

    /**
     * Sets the context and callback to null, so any later call that shows UI or returns a result
     * fails; call it only when the host is finished with this object.
     */
    public void unRegisterEvent() {
        context = null;
        doShortCallback = null;
        EventCall.getInstance().unRegisterEvent(this);
    }

    /**
     * 显示选择附件的框
     */
    public void initSelectTypePop(){
        // The popup is created once and reused, so the isResumeIntroduce value at first use fixes
        // its list of choices.
        if (popWin == null) {
            popWin = new SelectFileTypePopWin(context,isResumeIntroduce);
            popWin.setmCallback(this);
        }
        // The decor view serves only as the anchor; the popup is placed at the bottom of the
        // window.
        View rootView = ((Activity) context).getWindow().getDecorView();
        if (!popWin.isShowing())
            popWin.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
    }

    /**
     * 录音
     */
    private void recordSound(){
        // Built lazily and kept, with this object set to receive completeRecord.
        if (recordDialog == null) {
            recordDialog = new RecordSoundDialog(context);
            recordDialog.setRecordSuccess(this);
        }
        recordDialog.show();
    }

    /**
     * 处理链接
     */
    public void dealLink(String name,String url){
        // The first call builds the dialog; later calls refill the same dialog with the new name
        // and URL instead of creating another.
        if (addLinkDialog == null){
            addLinkDialog = new AddLinkDialog(context,name,url,false);
            addLinkDialog.init();
        } else {
            addLinkDialog.setDatas(name,url);
        }
        addLinkDialog.show();
    }

    public void dismiss() {
        if (popWin != null)
            popWin.dismiss();
    }

    /**
     * 选择文件种类
     * @param type
     */
    @Override
    public void clickSelFile(String type) {
        // The popup does not close itself when a cell is tapped, so it is dismissed here before
        // any tool opens.
        dismiss();
        switch (type) {
            case "text":
                // Every branch first asks judgeCount; with no slots left a toast appears and
                // nothing opens.
                if (judgeCount() > 0) {
                    addTextAnswer();
                }
                break;
            case "image":
                // The remaining count caps the picker; with 9 allowed and 7 present, only 2 photos
                // can be chosen.
                int canSel = judgeCount();
                if (canSel > 0) {
                    BaseTheme theme = new GreenTheme();
                    theme.setIsCanTakePhoto(true);
                    theme.setContentType(2);
                    theme.setMaxSelectImageSize(canSel);
                    theme.setIsCanTakePhoto(false);
                    // Picked photos return through onActivityResult under
                    // PhotoPicker.REQUEST_CODE_PICK_PHOTO.
                    PhotoPicker.startPhotoPicker((Activity) context, theme);
                }
                break;
            case "audio":
                if (judgeCount() > 0) {
                    // Media playing for this attachValue is paused before the recorder opens.
                    doShortCallback.pauseAllMedia(attachValue);
                    recordSound();
                }
                break;
            case "attach":
                if (judgeCount() > 0) {
                    Intent intent = new Intent();
                    intent.setType("*/*");
                    intent.setAction(Intent.ACTION_GET_CONTENT);
                    ((Activity) context).startActivityForResult(intent, REQUEST_CODE_FILE_SELECT);
                }
                break;
            case "markdown":
                if (judgeCount() > 0) {
                    // Started without a request code, so no result from this activity reaches
                    // onActivityResult.
                    final Intent intent = EbsAddCodeActivity.getStartIntent((Activity) context);
                    context.startActivity(intent);
                }
                break;
            case "link":
                if (judgeCount() > 0) {
                    // Empty name and URL open the link dialog blank for a new link.
                    dealLink("","");
                }
                break;
            case "video":
                if (judgeCount() > 0) {
                    // Uses the same request code as attach, so a chosen video gets its kind from
                    // getType on its file name.
                    FileTools.selectFile(context, REQUEST_CODE_FILE_SELECT, "video/*");
                }
                break;
        }
    }


    /***
     * 判断是否超过最大值
     * @return 超过设定值，提示。没有超过，计算能选择的剩余数量
     */
    private int judgeCount() {
        // Returns the number of free slots, or 0 after a toast when the cap is reached; with a max
        // of 9, curCount 9 or more gives 0 and curCount 4 gives 5.
        int canSelNum = 0;
        if (curCount >= MAX_FILE_COUNT){
            CToastUtil.toastShort(context.getApplicationContext(),"只能选择"+MAX_FILE_COUNT+"个附件");
        } else {
            canSelNum = MAX_FILE_COUNT - curCount;
        }
        return canSelNum;
    }

    /**
     * 添加文本的附件
     */
    private void addTextAnswer(){
        try {
            // A new text answer starts empty; false and 0 are passed as the update flag and
            // position.
            ShortAnswerBean<AnsTextBean> bean = new ShortAnswerBean<>();
            AnsTextBean sub = new AnsTextBean();
            sub.setText("");
            bean.setC(sub);
            bean.setT("text");
            doShortCallback.returnResult(attachValue,"text",bean,false,0);
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Tied to CODE events through EventCall; wraps the markdown text in an AnsCodeBean and passes
     * isUpdate and updatePos unchanged to returnResult.
     */
    @AI_EventCall(type = AI_EventCall.TYPE.CODE)
    private void getEventBack(String content,boolean isUpdate,int updatePos){
        try {
            ShortAnswerBean<AnsCodeBean> bean = new ShortAnswerBean<>();
            AnsCodeBean sub = new AnsCodeBean();
            sub.setMarkdown(content);

            bean.setC(sub);
            bean.setT("markdown");
            doShortCallback.returnResult(attachValue,"markdown",bean,isUpdate,updatePos);
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * 链接回调
     */
    @AI_EventCall(type = AI_EventCall.TYPE.LINK)
    private void getEventBack(String lName,String lUrl,boolean isUpdate,int updatePos){
        // Same flow as the CODE handler, with the link name and URL in an AnsLinkBean; any
        // exception thrown by the host is printed and dropped.
        try {
            ShortAnswerBean<AnsLinkBean> bean = new ShortAnswerBean<>();
            AnsLinkBean sub = new AnsLinkBean();
            sub.setName(lName);
            sub.setUrl(lUrl);

            bean.setC(sub);
            bean.setT("link");
            doShortCallback.returnResult(attachValue,"link",bean,isUpdate,updatePos);
        } catch (Exception e){
            e.printStackTrace();
        }
    }


    /**
     * 录音后的回调
     * @param r
     */
    @Override
    public void completeRecord(Record r) {
        // The recorder's output path serves as the local path and, through getUrlFileName, as the
        // display name.
        String path = r.getRecordPath();
        File file = new File(path);
        // The size is read from the recorded file on disk, and recordings are not checked against
        // MIN_FILE_SIZE or MAX_FILE_SIZE as chosen files are.
        long size = FileTools.getFileSize(file);
        try {
            ShortAnswerBean<AnsFileBean> bean = new ShortAnswerBean<>();
            AnsFileBean sub = new AnsFileBean();
            sub.setName(FileTools.getUrlFileName(path));
            sub.setSize(size);
            sub.setLocal(path);
            sub.setPercent(0);
            bean.setC(sub);
            bean.setT("audio");
            doShortCallback.returnResult(attachValue,"audio",bean,false,0);
        } catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * 添加附件
     * @param requestCode
     * @param resultCode
     * @param data
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        // Results that are not RESULT_OK are ignored.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == PhotoPicker.REQUEST_CODE_PICK_PHOTO) {
                boolean isOriginal = data.getBooleanExtra("pickPhotoPrimitive",false);
                List<Photo> photos = (ArrayList<Photo>) data.getSerializableExtra("pickPhotoData");
                List<ShortAnswerBean> pList = new ArrayList<>();
                // Each photo becomes its own image bean; its size comes from the picker and is not
                // checked against the file limits.
                if (photos != null && !photos.isEmpty()){
                    for (Photo photo : photos){
                        String dataPath = photo.getDataPath();
                        long size = photo.getSize();
                        ShortAnswerBean<AnsFileBean> bean = new ShortAnswerBean<>();
                        AnsFileBean sub = new AnsFileBean();
                        sub.setName(FileTools.getUrlFileName(dataPath));
                        sub.setSize(size);
                        sub.setLocal(dataPath);
                        sub.setPercent(0);
                        bean.setC(sub);
                        bean.setT("image");
                        pList.add(bean);
                    }
                }
                // All photos go to the host in one returnResult call carrying a List rather than a
                // single bean; an empty or missing selection sends nothing.
                if (pList.size() > 0){
                    try {
                        doShortCallback.returnResult(attachValue,"image",pList,false,0);
                    } catch (Exception e){
                        e.printStackTrace();
                    }
                }
            } else if (requestCode == REQUEST_CODE_FILE_SELECT) {
                try {
                    Uri uri = data.getData();
                    // If the Uri cannot be resolved to a file path, the result is null and the
                    // choice is dropped without a message.
                    String fPath = FileUriUtil.getPath(context, uri);
                    if (fPath != null) {
                        long fSize = FileTools.getFileSize(new File(fPath));
                        String fName = FileTools.getUrlFileName(fPath);
                        // Below 10 bytes or above 20 * 1024 * 1024 = 20971520 bytes the user gets
                        // a toast and nothing is added; a 5 MB file of 5242880 bytes passes.
                        if (fSize < MIN_FILE_SIZE){
                            CToastUtil.toastShort(context.getApplicationContext(), "文件太小，请重新选择");
                        } else if (fSize > MAX_FILE_SIZE) {
                            CToastUtil.toastShort(context.getApplicationContext(), "文件不能超过20M");
                        } else {
                            ShortAnswerBean<AnsFileBean> bean = new ShortAnswerBean<>();
                            AnsFileBean sub = new AnsFileBean();
                            sub.setName(fName);
                            sub.setSize(fSize);
                            sub.setLocal(fPath);
                            sub.setPercent(0);
                            bean.setC(sub);
                            // The bean's kind comes from the file's content type while the ask
                            // argument stays "attach", so a file typed video/mp4 is stored as
                            // video but reported under attach.
                            bean.setT(getType(fName));
                            doShortCallback.returnResult(attachValue,"attach",bean,false,0);
                        }
                    }
                } catch (Exception e){
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Maps a content type to one of four kinds by substring, checking image first: image/png gives
     * image, video/mp4 gives video, audio/mpeg gives audio, and anything else, such as
     * application/pdf, gives attach.
     */
    private String getType(String fileName){
        String type = "";
        type = MimeUtils.getPathContentType(fileName);
        if (type.contains("image")){
            type = "image";
        } else if (type.contains("video")){
            type = "video";
        } else if (type.contains("audio")){
            type = "audio";
        } else {
            type = "attach";
        }
        return type;
    }

}
