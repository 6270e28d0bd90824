/*
 * Shows the self-introduction part of a resume in a web page and links it to native file picking,
 * uploading and saving. The constructor loads the introduce page and binds itself. When the page
 * reports it has loaded, the saved introduce content is sent in. An add request from the page
 * opens the DoShortAnswer picker, which returns through returnResult. Links go back to the page at
 * once, while files are first uploaded by ResumeFileUpload and sent back in uploadAllComplete.
 * jsSaveData sends the page's body to UpdateResume under the "introduce" key.
 */
package com.dy.ebssdk.doQuestion.nativeJs;

import android.app.Activity;
import android.content.Intent;
import android.webkit.JavascriptInterface;

import com.dy.ebssdk.config.ConfigForQP;
import com.dy.ebssdk.doQuestion.action.DoShortAnswer;
import com.dy.ebssdk.doQuestion.action.IDoShortCallback;
import com.dy.ebssdk.doQuestion.upload.ResumeFileUpload;
import com.dy.ebssdk.newBean.Paper;
import com.dy.ebssdk.newBean.ResumeIntroduceBean;
import com.dy.ebssdk.newBean.answer.AnsFileBean;
import com.dy.ebssdk.newBean.answer.AnsLinkBean;
import com.dy.ebssdk.newBean.answer.ShortAnswerBean;
import com.dy.sdk.crosswalk.CWebView;
import com.dy.sdk.utils.CToastUtil;
import com.dy.sdk.utils.VoicePlayer;
import com.dy.sso.config.Config;
import com.dy.sso.resume.UpdateResume;
import com.dy.sso.util.Dysso;

import java.util.ArrayList;
import java.util.List;

public class ResumeJsCall extends AbsJsCall implements IDoShortCallback,ResumeFileUpload.IResumeUpload {

    /**
     * Used to handle attachment clicks and to build the resume update URL.
     */
    private String resumeId;
    /**
     * Introduce data sent to the page once it has loaded.
     */
    private String content;
    private DoShortAnswer doIntroduceAction;

    //自我介绍更新接口
    private UpdateResume updateResume;

    private ResumeFileUpload fileUpload;
    /**
     * Type from the latest add request. Picked and uploaded results are sent to the page under
     * this label, not under the type the picker returns.
     */
    private String clickAddType;

    public ResumeJsCall(CWebView _xweb, String resumeId, String introduceData) {
        this.cWebView = _xweb;
        this.resumeId = resumeId;
        this.content = introduceData;
        this.context = cWebView.getContext();
        // This object is given as the callback, so every pick comes back through returnResult.
        doIntroduceAction = new DoShortAnswer(context, this, true);
        String url = ConfigForQP.getResumeIntroduceUrl(Dysso.getToken());
        loadUrl(url);
        setWebViewLoading();
        addJsInterface(this);

    }

    @JavascriptInterface
    @org.xwalk.core.JavascriptInterface
    public void jsLoadComplete() {
        post(new Runnable() {
            @Override
            public void run() {
                // Gson escapes the content into a JavaScript string literal.
                callJsInit(content);
            }
        });
    }


    @JavascriptInterface
    @org.xwalk.core.JavascriptInterface
    public void jsClickFile(final String type, final String object, final String listPhoto, final int clickPosition) {
        post(new Runnable() {
            @Override
            public void run() {
                if (!isClickMulti()) {
                    clickFiles(type, object, listPhoto, clickPosition, resumeId);
                }
            }
        });
    }


    @JavascriptInterface
    @org.xwalk.core.JavascriptInterface
    public void jsClickAddAttach(final String type, final int maxCount, final int curCount) {
        post(new Runnable() {
            @Override
            public void run() {
                // Stored before the switch, so later results are labelled even for types the
                // switch ignores.
                clickAddType = type;
                // image and video set the count limits and then open the picker for that type.
                // attach sets the limits and opens a type-selection popup instead.
                switch (type) {
                    case "image":
                        doIntroduceAction.setCurFileCount(curCount);
                        doIntroduceAction.setMaxCount(maxCount);
                        doIntroduceAction.clickSelFile(type);
                        break;
                    case "video":
                        doIntroduceAction.setCurFileCount(curCount);
                        doIntroduceAction.setMaxCount(maxCount);
                        doIntroduceAction.clickSelFile(type);
                        break;
                    case "attach":
                        doIntroduceAction.setCurFileCount(curCount);
                        doIntroduceAction.setMaxCount(maxCount);
                        doIntroduceAction.initSelectTypePop();
                        break;
                    default:
                        break;
                }
            }
        });
    }

    @JavascriptInterface
    @org.xwalk.core.JavascriptInterface
    public void jsSaveData(final String body) {
        post(new Runnable() {
            @Override
            public void run() {
                requestSaveResume(body);
            }
        });
    }


    //接口
    private void callJsInit(String content) {
        loadUrl("javascript:callJsInit(" + Paper.initGson().toJson(content) + ")");
    }

    public void callJsUpdateDatas(String type, String content) {
        // type is placed between quotes as it is, and content must already be JSON text because it
        // is inserted unquoted.
        loadUrl("javascript:callJsUpdateDatas(\"" + type + "\"," + content + ")");
    }

    public void callJsSave() {
        loadUrl("javascript:callJsSaveData()");
    }

    private void requestSaveResume(String body) {
        // The URL is built again on each save, so it always carries the current token.
        String reqUrl = Config.getUpdateResumeUrl(Dysso.getToken(), resumeId);
        getUpdateResume((Activity) context, reqUrl);
        updateResume.startRequest("introduce",body);
    }


    /**
     * One UpdateResume is reused, and each call refreshes its activity and URL.
     */
    private void getUpdateResume(Activity activity, String url) {
        if (null == updateResume) {
            updateResume = new UpdateResume(activity, url);
        } else {
            updateResume.setActivity(activity);
            updateResume.setUrl(url);
        }
    }

    @Override
    public void pauseAllMedia(String attachValue) {
        VoicePlayer.pauseOtherAppMusic(context.getApplicationContext());
    }

    /*---------------图片，文件选择-----------------*/
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (null != doIntroduceAction) {
            doIntroduceAction.onActivityResult(requestCode, resultCode, data);
        }
    }


    @Override
    public void returnResult(String attachValue, String type, Object answer, boolean isUpdate, int updatePosition) throws Exception {
        dealReturnResult(type, answer, isUpdate, updatePosition);
    }


    /**
     * A link becomes one bean with name and url, and it goes to the page without an upload. audio
     * and attach each become one file bean. image becomes one bean per picked file. File beans
     * carry name, local path and size as text (2048 becomes "2048") and are uploaded. A null image
     * list uploads nothing.
     */
    private void dealReturnResult(String type, Object content, boolean isUpdate, int updatePosition){
        List<ResumeIntroduceBean> list = new ArrayList<>();
        switch (type) {
            case "link":
                ShortAnswerBean<AnsLinkBean> bean = (ShortAnswerBean) content;
                ResumeIntroduceBean riBean = new ResumeIntroduceBean();
                riBean.setName(bean.getC().getName());
                riBean.setUrl(bean.getC().getUrl());
                list.add(riBean);
                updateDatas(clickAddType,list);
                break;
            case "audio":
                ShortAnswerBean<AnsFileBean> aBean = (ShortAnswerBean) content;
                ResumeIntroduceBean riBean2 = new ResumeIntroduceBean();
                riBean2.setName(aBean.getC().getName());
                riBean2.setLocal(aBean.getC().getLocal());
                riBean2.setSize(""+aBean.getC().getSize());
                list.add(riBean2);
                doFileUpload(list);
                break;
            case "image":
                List<ShortAnswerBean> pList = (List<ShortAnswerBean>) content;
                if (null != pList && pList.size() >= 0) {
                    for (int i=0;i<pList.size();i ++) {
                        ShortAnswerBean<AnsFileBean> fBean = pList.get(i);
                        ResumeIntroduceBean riBean4 = new ResumeIntroduceBean();
                        riBean4.setName(fBean.getC().getName());
                        riBean4.setLocal(fBean.getC().getLocal());
                        riBean4.setSize(""+fBean.getC().getSize());
                        list.add(riBean4);
                    }
                    doFileUpload(list);
                }
                break;
            case "attach":
                ShortAnswerBean<AnsFileBean> fBean = (ShortAnswerBean) content;
                ResumeIntroduceBean riBean3 = new ResumeIntroduceBean();
                riBean3.setName(fBean.getC().getName());
                riBean3.setLocal(fBean.getC().getLocal());
                riBean3.setSize(""+fBean.getC().getSize());
                list.add(riBean3);
                doFileUpload(list);
                break;
            default:
                break;
        }
    }

    private void doFileUpload(List<ResumeIntroduceBean> list) {
        if (null == fileUpload) {
            fileUpload = new ResumeFileUpload(this);
        }

        // The loading dialog stays up until uploadAllComplete or uploadFail dismisses it.
        initLoading("上传中，请稍后...");
        fileUpload.uploadResumeFiles(list);
    }

    private void updateDatas(String type, List list) {
        callJsUpdateDatas(type,Paper.initGson().toJson(list));
    }


    /*---------------上传文件回调----------------------------*/
    @Override
    public void uploadAllComplete(final List<ResumeIntroduceBean> list) {
        // Upload callbacks are posted to mHandler, so the dialog and page updates run on that
        // Handler's thread.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                dismissLoading();
                updateDatas(clickAddType,list);
            }
        });
    }


    @Override
    public void uploadFail(final String localPath, int code) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                dismissLoading();
                // The toast shows the local path of the file that failed, followed by a failure
                // message.
                CToastUtil.toastShort(context.getApplicationContext(),localPath+"上传失败");
            }
        });
    }

    @Override
    protected void onDestroy() {
        if (doIntroduceAction != null)
            doIntroduceAction.unRegisterEvent();
        doIntroduceAction = null;
        updateResume = null;
        fileUpload = null;
    }

}
