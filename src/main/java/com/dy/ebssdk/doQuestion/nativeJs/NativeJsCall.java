/*
 * Connects a question web page to native Android code in both directions. The constructor loads a
 * local page with token, paper id and domain parameters, then binds this object as
 * "NativeJsInterface". Java pushes data into the page by loading "javascript:" URLs, and the page
 * calls the @JavascriptInterface methods, which hand their work to the Handler through post().
 * callJsInit only caches its arguments until jsLoadComplete sets isLoadComplete and replays them.
 * Attachment clicks open a local viewer when a local file exists, and otherwise fetch a download
 * credential or open a network preview.
 */
package com.dy.ebssdk.doQuestion.nativeJs;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.ImageView;

import com.dy.ebssdk.activity.EbsAddCodeActivity;
import com.dy.ebssdk.doQuestion.AI_EventCall;
import com.dy.ebssdk.doQuestion.EventCall;
import com.dy.ebssdk.doQuestion.action.AddLinkDialog;
import com.dy.ebssdk.newBean.DownWebPage;
import com.dy.ebssdk.newBean.FileShowBean;
import com.dy.ebssdk.newBean.Paper;
import com.dy.ebssdk.newBean.answer.AnsLinkBean;
import com.dy.ebssdk.newBean.answer.AnsShort;
import com.dy.ebssdk.newBean.answer.ShortAnswerBean;
import com.dy.kxmodule.help.KxPhotoPreviewHelper;
import com.dy.sdk.activity.CPhotoViewActivity;
import com.dy.sdk.activity.CPreviewActivity;
import com.dy.sdk.activity.WebViewActivity;
import com.dy.sdk.activity.web.CommonWebViewActivity;
import com.dy.sdk.crosswalk.CWebView;
import com.dy.sdk.utils.CToastUtil;
import com.dy.sdk.utils.MimeUtils;
import com.dy.sdk.utils.VoicePlayer;
import com.dy.sdk.utils.credential.GetDownloadCredentialHelper;
import com.dy.sdk.utils.credential.itf.GenerateDownCredentialListener;
import com.dy.sso.util.Dysso;
import com.dy.sso.util.Tools;

import java.io.File;
import java.util.List;
import java.util.Map;

public class NativeJsCall implements INativeJsCall {

    private CWebView cWebView;
    private Context context;
    private ImageView iv_loading;
    private String mQuestionId;
    private String mQuestionType;

    /**
     * Last arguments given to callJsInit, kept so jsLoadComplete can replay them once the page
     * reports it has loaded.
     */
    private int initQN;
    private int initPaperType;
    private int initS;
    private String initTitle;
    private String initAns;

    private AnimationDrawable animationDrawable;
    /**
     * clearDatas sets this to null, and post() then drops all later work that comes from the page.
     */
    private Handler mHandler = new Handler();
    private final String ANO_Comma = ",";
    private final String ANO_Escape_Quotes = "\"";
    /**
     * Shared by clickFile and alertLinkAnswer, so a click in one within 500 ms also suppresses the
     * other.
     */
    private long lastClickTime;
    private int qCount;

    /**
     * Gate for callJsInit: until the page calls jsLoadComplete, callJsInit only stores its
     * arguments.
     */
    private boolean isLoadComplete = false;

    /**
     * Static and shared by every instance: the constructor builds it only when it is null, so
     * later instances reuse the first token and paper parameters until reloadPage rebuilds it.
     */
    public static String LocalQuestionUrl;
    private AddLinkDialog addLinkDialog;
    private int addLinkPosition;

    public NativeJsCall(CWebView _xweb, ImageView ivLoad, String _questionId, String _mQuestionType, int _qCount) {
        this.mQuestionId = _questionId;
        this.mQuestionType = _mQuestionType;
        this.cWebView = _xweb;
        this.iv_loading = ivLoad;
        this.qCount = _qCount;
        // The ImageView's drawable must be an AnimationDrawable, or this cast throws
        // ClassCastException.
        animationDrawable = (AnimationDrawable)ivLoad.getDrawable();
        this.context = cWebView.getContext();
        if (null == LocalQuestionUrl) {
            LocalQuestionUrl = DownWebPage.getLocalWebPath(context.getApplicationContext()) + getPageParams();
        }
        cWebView.load(LocalQuestionUrl);
        addJsInterface(this);

    }



    /**
     * Produces "?token=<token>&aid=<paper id>&course=<domain>&rcp=<domain>&fs=<domain>", with each
     * value concatenated as it is.
     */
    private String getPageParams() {
        String dmRcp = Paper.getDomainMapStr(false).get("rcp");
        String dmCourse = Paper.getDomainMapStr(false).get("course");
        String dmFs = Paper.getDomainMapStr(false).get("fs");
        return "?token=" + Dysso.getToken() + "&aid=" + Paper.PAPERID + "&course=" + dmCourse + "&rcp=" + dmRcp + "&fs=" + dmFs;
    }


    /**
     * The page reaches the public annotated methods under this name, which is the same name
     * clearDatas removes.
     */
    public void addJsInterface(Object object) {
        cWebView.bindJavaScript(object, "NativeJsInterface");
    }

    @Override
    public void reloadPage() {
        // The URL is built again, so a changed token, paper id or domain map takes effect.
        LocalQuestionUrl = DownWebPage.getLocalWebPath(context.getApplicationContext()) + getPageParams();
        cWebView.load(LocalQuestionUrl);
    }

    @Override
    public void callJsInit(int questionN, int paperType, int status, String _questionId, String questionType, String title, String answer) {
        mQuestionId = _questionId;
        mQuestionType = questionType;
        initQN = questionN;
        initPaperType = paperType;
        initS = status;
        initTitle = title;
        initAns = answer;
        // Arguments are stored first in every case, so the replay from jsLoadComplete always sends
        // the newest question.
        if (isLoadComplete) {
            // Gson turns each string into a quoted, escaped JavaScript string literal, and a null
            // becomes the literal null.
            String jsonTitle = Paper.initGson().toJson(title);
            String jsonAnswer = Paper.initGson().toJson(answer);
            // In preview mode the page gets a different paper type: 4 becomes 6 and every other
            // value becomes 5, so 2 is sent as 5. Only the local copy changes, so a replay remaps
            // again from the stored original.
            if (!Paper.isNotPreviewType()) {
                paperType = paperType == 4 ? 6 : 5;
            }

            String loadStr = "javascript:callJsInit(" + questionN + ANO_Comma + paperType + ANO_Comma + status + ANO_Comma + jsonTitle + ANO_Comma + jsonAnswer + ")";
            cWebView.load(loadStr);

            // The loading animation stays visible until the page has received its data.
            showOrHideAnimation(false);
        }

    }


    @Override
    public void showOrHideAnimation(boolean isShow) {
        if (isShow) {
            iv_loading.setVisibility(View.VISIBLE);
            animationDrawable.start();
        } else {
            iv_loading.setVisibility(View.GONE);
            animationDrawable.stop();
        }
    }


    @Override
    public void clearDatas() {
        cWebView.removeJavascriptInterface("NativeJsInterface");
        mHandler = null;
        animationDrawable.stop();
    }

    /**
     * Bridge calls arrive on a web view thread, so UI work is handed to the Handler. The field is
     * read once into a local, so the null check and the post use the same reference.
     */
    private void post(Runnable runnable) {
        Handler handler = mHandler;
        if (null != handler) {
            handler.post(runnable);
        }
    }


    @Override
    public void callJsDoQuestion(Map<String, Object> answerMap) {
        // The map is serialised to a JSON object literal and passed straight in as the JavaScript
        // argument.
        String answerJson = Paper.initGson().toJson(answerMap);
        cWebView.load("javascript:callJsDoQuestion(" + answerJson + ")");
    }


    @Override
    public void callJsShowOrHideExplain() {
        cWebView.load("javascript:callJsShowOrHideExplain()");
    }

    @Override
    public void callJsAddText() {
        cWebView.load("javascript:callJsAddText()");
    }

    @Override
    public void callJsPauseMedia() {
        // Calls no JavaScript. It only asks other apps to pause their audio.
        VoicePlayer.pauseOtherAppMusic(context.getApplicationContext());
    }

    @Override
    public void callJsKeyboardChanged(boolean isClose) {
        // Keyboard changes are forwarded only for text and fill questions.
        if (("e_text").equals(mQuestionType) || "e_fill".equals(mQuestionType)) {
            cWebView.load("javascript:callJsKeyboardChanged(" + isClose + ")");
        }
    }


    @Override
    public void callJsFileUpload(String filePath, float progress) {
        // Upload progress is forwarded only for text questions.
        if (("e_text").equals(mQuestionType)) {
            // the path is passed as an escaped JS string literal
            cWebView.load("javascript:callJsFileUpload(" + Paper.initGson().toJson(filePath) + ANO_Comma + progress + ")");
        }
    }


    @JavascriptInterface
    @org.xwalk.core.JavascriptInterface
    public void jsLoadComplete() {
        post(new Runnable() {
            @Override
            public void run() {
                isLoadComplete = true;
                callJsInit(initQN, initPaperType, initS, mQuestionId, mQuestionType, initTitle, initAns);
            }
        });
    }


    @JavascriptInterface
    @org.xwalk.core.JavascriptInterface
    public boolean clickFile(final String type, final String fId, final String url, final String local, final String fileName, final int clickPosition) {

        post(new Runnable() {
            @Override
            public void run() {
                if (!isClickMulti()) {
                    clickAttach(type, fId, url, local, fileName, clickPosition);
                }

            }
        });
        boolean isExistLocal = false;
        if (null != local && !"".equals(local)) {
            File file = new File(local);
            isExistLocal = file.exists();
        }
        return isExistLocal;
    }




    @JavascriptInterface
    @org.xwalk.core.JavascriptInterface
    public String doQuestion(final String answer) {
        post(new Runnable() {
            @Override
            public void run() {
                sendAnswers(answer);
            }
        });
        return null;
    }

    @JavascriptInterface
    @org.xwalk.core.JavascriptInterface
    public String alertLinkAnswer(final String answer, final int position) {
        post(new Runnable() {
            @Override
            public void run() {
                if (!isClickMulti()) {
                    updateLink(answer, position);
                }
            }
        });
        return null;
    }


    @JavascriptInterface
    @org.xwalk.core.JavascriptInterface
    public String hideSoftKeyBoard() {
        post(new Runnable() {
            @Override
            public void run() {
                // Requires the web view's context to be an Activity.
                Tools.hideSoftKeyboard((Activity) context);
            }
        });
        return null;
    }

    @JavascriptInterface
    @org.xwalk.core.JavascriptInterface
    public String pauseOtherMedia() {
        post(new Runnable() {
            @Override
            public void run() {
                VoicePlayer.pauseOtherAppMusic(context.getApplicationContext());
            }
        });
        return null;
    }


    /**
     * Returns true when less than 500 ms have passed since the previous call. The timestamp is
     * updated even when it returns true, so calls at 0, 300 and 700 ms give false, true, true.
     */
    private boolean isClickMulti() {
        boolean isClickMulti = false;
        if (System.currentTimeMillis() - lastClickTime < 500) {
            isClickMulti = true;
        }
        lastClickTime = System.currentTimeMillis();
        return isClickMulti;
    }


    private void updateLink(String answerJson, int position) {
        // The answer already stored for this question wins, and the page's JSON is parsed only
        // when none is stored.
        Map<String, Object> answerMap = Paper.submitAnswerMap.get(mQuestionId);
        if (null == answerMap) {
            answerMap = com.dy.ebssdk.util.Tools.json2Map(answerJson);
        }

        // Assumes "answer" holds a list of ShortAnswerBean, and that position is within that list.
        List<ShortAnswerBean> list = (List<ShortAnswerBean>) answerMap.get("answer");
        ShortAnswerBean bean = list.get(position);
        if (null != bean) {
            AnsShort ansShort = bean.getC();
            // Only link answers open the dialog. Other content types do nothing.
            if (ansShort instanceof AnsLinkBean) {
                String name = ((AnsLinkBean) ansShort).getName();
                String url = ((AnsLinkBean) ansShort).getUrl();
                // The dialog is created again whenever the position changes. Later calls for the
                // same position only refresh its name and url.
                if (null == addLinkDialog || addLinkPosition != position) {
                    addLinkDialog = new AddLinkDialog(context, name, url, true, position);
                    addLinkPosition = position;
                    addLinkDialog.init();
                }
                addLinkDialog.setDatas(name, url);
                addLinkDialog.show();
            }
        }

    }

    /**
     * Parses the page's answer JSON and broadcasts it as a DO_ANSWER event tagged with the current
     * question id and type.
     */
    private void sendAnswers(String answerJson) {
        Map<String, Object> answerMap = com.dy.ebssdk.util.Tools.json2Map(answerJson);
        EventCall.getInstance().sendEvent(AI_EventCall.TYPE.DO_ANSWER, mQuestionId, mQuestionType, answerMap);
    }


    /**
     * Without an online id the local path is used. With an id, an existing local file still wins,
     * and otherwise the network path is taken. For example, fId "a1" with a missing local file
     * goes to dealNetAttach.
     */
    private void clickAttach(String type, String fId, String url, String local, String fileName, int clickPosition) {
        //如果线上为空
        if (fId == null || "".equals(fId)) {
            dealLocalAttach(type, local, url, fileName, clickPosition);
        } else {
            if (local != null) {
                File file = new File(local);
                if (file.exists()) {
                    dealLocalAttach(type, local, url, fileName, clickPosition);
                } else {
                    dealNetAttach(type, fId, url, fileName);
                }
            } else {
                dealNetAttach(type, fId, url, fileName);
            }
        }
    }

    /**
     * link, flash and embed open linkUrl in a web view. image opens the photo viewer on the local
     * path. video, text, audio and attach open the local preview. markdown opens the code editor
     * for clickPos. Unknown types are ignored.
     */
    private void dealLocalAttach(String type, String local, String linkUrl, String fileName, int clickPos) {
        switch (type) {
            case "markdown":
                // This cast requires the context to be an Activity.
                Intent intent = EbsAddCodeActivity.getStartIntent((Activity) context, local, true, clickPos);
                context.startActivity(intent);
                break;
            case "link":
                context.startActivity(WebViewActivity.getStartIntent(context, linkUrl));
                break;
            case "flash":
                context.startActivity(WebViewActivity.getStartIntent(context, linkUrl));
                break;
            case "image":
                String pUrl = local;
                context.startActivity(CPhotoViewActivity.getIntent(context, pUrl, fileName));
                break;
            case "video":
                Intent routIntent = CPreviewActivity.previewLocalFile(context, local, fileName);
                context.startActivity(routIntent);
                break;
            case "text":
                Intent routIntent2 = CPreviewActivity.previewLocalFile(context, local, fileName);
                context.startActivity(routIntent2);
                break;
            case "audio":
                Intent routIntent3 = CPreviewActivity.previewLocalFile(context, local, fileName);
                context.startActivity(routIntent3);
                break;
            case "embed":
                context.startActivity(WebViewActivity.getStartIntent(context, linkUrl));
                break;
            case "attach":
                Intent routIntent4 = CPreviewActivity.previewLocalFile(context, local, fileName);
                context.startActivity(routIntent4);
                break;
            default:
                break;
        }
    }

    /**
     * link, flash, embed and image ask for a download credential for fId, scoped to the question
     * and paper, and a listener opens the result. video, attach and audio go through previewFile.
     * text and markdown do nothing.
     */
    private void dealNetAttach(String type, String fId, String linkUrl, String fileName) {
        switch (type) {
            case "link":
                GetDownloadCredentialHelper.getInstance().generateExamCredentials(Dysso.getToken(), mQuestionId, fId, "", "", Paper.PAPERID, new OnOpenWebViewListener());
                break;
            case "flash":
                GetDownloadCredentialHelper.getInstance().generateExamCredentials(Dysso.getToken(), mQuestionId, fId, "", "", Paper.PAPERID, new OnOpenWebViewListener());
                break;
            case "image":
                GetDownloadCredentialHelper.getInstance().generateExamCredentials(Dysso.getToken(), mQuestionId, fId, "", "", Paper.PAPERID, new OnOpenImgListener());
                break;
            case "video":
                previewFile(fId, fileName);
                break;
            case "attach":
                previewFile(fId, fileName);
                break;
            case "audio":
                previewFile(fId, fileName);
                break;
            case "text":
                break;
            case "embed":
                GetDownloadCredentialHelper.getInstance().generateExamCredentials(Dysso.getToken(), mQuestionId, fId, "", "", Paper.PAPERID, new OnOpenWebViewListener());
                break;
            case "markdown":
                break;
            default:
                break;
        }
    }


    /**
     * Chooses the viewer from the MIME type guessed from fileName, and the first matching
     * substring wins: image, then video, text and audio, then document-convertible files, then a
     * generic preview. An image type therefore never reaches the document check.
     */
    public void previewFile(String fId, String fileName) {
        String fileType = MimeUtils.getPathContentType(fileName);
        FileShowBean.getQuestionAttachUrl(fId);
        if (fileType.contains("image")) {
            GetDownloadCredentialHelper.getInstance().generateExamCredentials(Dysso.getToken(), mQuestionId, fId, "", "", Paper.PAPERID, new NativeJsCall.OnOpenImgListener());
        } else if (fileType.contains("video")) {
            FileShowBean.openVideoFile(context, fileName, fId);
        }else if (fileType.contains("text")) {
            GetDownloadCredentialHelper.getInstance().generateExamCredentials(Dysso.getToken(), mQuestionId, fId, "", "", Paper.PAPERID, new OnOpenWebViewListener());
        } else if (fileType.contains("audio")) {
            FileShowBean.openPreviewFile(context, "audio", fileName, fId);
        } else if (FileShowBean.isCanChangeToDoc(fileName)) {
            FileShowBean.openDocFile(context, fileName, fId);
        } else {
            FileShowBean.openPreviewFile(context, "other", fileName, fId);
        }

    }

    /**
     * On success the returned string is previewed as the only photo, at index 0. On error that
     * string is shown as a toast.
     */
    class OnOpenImgListener implements GenerateDownCredentialListener {

        @Override
        public void onSuccess(String s, long l) {
            KxPhotoPreviewHelper.previewPhotos(context, 0, new Object[]{s});
        }

        @Override
        public void onError(String s) {
            CToastUtil.toastShort(context, s);
        }
    }


    /**
     * On success the credential result is opened as a URL in the common web view. On error it is
     * shown as a toast.
     */
    class OnOpenWebViewListener implements GenerateDownCredentialListener {

        @Override
        public void onSuccess(String s, long l) {
            context.startActivity(CommonWebViewActivity.getJumpIntent(context, s));
        }

        @Override
        public void onError(String s) {
            CToastUtil.toastShort(context, s);
        }
    }


}
