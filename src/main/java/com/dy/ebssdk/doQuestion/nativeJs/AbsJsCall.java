/*
 * Native side of a JavaScript bridge hosted in a CWebView. It registers an object under
 * "NativeJsInterface", loads pages, shows a non-cancellable loading dialog between page start and
 * finish, and routes file taps from the page to native viewers. Taps flow from clickFiles to
 * dealClickPhotos or one of the previewFile overloads, while clickAttach picks dealLocalAttach or
 * dealNetAttach, and the latter may call back into previewFile. cWebView and context are never
 * assigned here, so a subclass must set them before any method runs. Work goes through mHandler,
 * which clearDatas nulls out so later posts are dropped.
 */
package com.dy.ebssdk.doQuestion.nativeJs;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dy.ebssdk.activity.EbsAddCodeActivity;
import com.dy.ebssdk.newBean.FileShowBean;
import com.dy.ebssdk.newBean.Paper;
import com.dy.ebssdk.newBean.ResumeIntroduceBean;
import com.dy.ebssdk.util.FileTools;
import com.dy.kxmodule.help.KxPhotoPreviewHelper;
import com.dy.sdk.activity.CPhotoViewActivity;
import com.dy.sdk.activity.CPreviewActivity;
import com.dy.sdk.activity.WebViewActivity;
import com.dy.sdk.activity.web.CommonWebViewActivity;
import com.dy.sdk.crosswalk.CWebView;
import com.dy.sdk.utils.CToastUtil;
import com.dy.sdk.utils.MimeUtils;
import com.dy.sdk.utils.credential.GetDownloadCredentialHelper;
import com.dy.sdk.utils.credential.itf.GenerateDownCredentialListener;
import com.dy.sdk.view.dialog.LoadingDialog;
import com.dy.sso.util.Dysso;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public abstract class AbsJsCall {

    protected CWebView cWebView;  //WebView, 可以移除 JavaScript 接口
    protected Context context;

    protected LoadingDialog loadingDialog;
    /**
     * Created with the no-argument constructor, so it is tied to the Looper of the thread that
     * builds the object; clearDatas sets it to null, which turns post into a no-op.
     */
    protected Handler mHandler = new Handler();

    protected static final String ANO_Escape_Quotes = "\"";
    protected static final String ANO_Comma = ",";



    protected void addJsInterface(Object object) {
        // The page's JavaScript reaches the object under this exact name, and clearDatas removes
        // the bridge by the same name, so the two must stay in sync.
        cWebView.bindJavaScript(object, "NativeJsInterface");
    }


    protected void loadUrl(String url) {
        cWebView.load(url);
    }

    /**
     * Order matters: the bridge is removed first, then the handler is dropped so
     * queued-after-teardown work is skipped, and only then does the subclass release its own
     * resources.
     */
    public void clearDatas() {
        cWebView.removeJavascriptInterface("NativeJsInterface");
        mHandler = null;
        onDestroy();
    }

    protected abstract void onDestroy();

    protected void post(Runnable runnable) {
        // Reads the field once into a local so that a clearDatas setting it to null between the
        // check and the call cannot cause a NullPointerException.
        Handler handler = mHandler;
        if (null != handler) {
            handler.post(runnable);
        }
    }


    protected void setWebViewLoading() {
        // Each page start shows the dialog and each finish hides it; because the dialog cannot be
        // cancelled (see initLoading), only onPageFinished clears it.
        cWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                initLoading("加载中，请稍后...");
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                dismissLoading();
            }
        });
    }

    protected void initLoading(String netLoading) {
        // The dialog is built lazily once and then reused, so later calls only swap the message;
        // it blocks touches outside and the back key until dismissLoading runs.
        if (loadingDialog == null) {
            //加载等待框
            loadingDialog = new LoadingDialog(context, netLoading);
            loadingDialog.setCanceledOnTouchOutside(false);
            loadingDialog.setCancelable(false);
        } else {
            loadingDialog.setMessage(netLoading);
        }
        loadingDialog.show();
    }
    protected void dismissLoading() {
        // The isShowing check makes repeated finish callbacks, or a finish before any start,
        // harmless.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Time of the previous isClickMulti call in milliseconds; starts at 0, so the first call
     * always reports false.
     */
    private long lastClickTime;

    /**
     * 是否快速重复点击
     *
     * @return true or false
     */
    protected boolean isClickMulti() {
        boolean isClickMulti = false;
        if (System.currentTimeMillis() - lastClickTime < 500) {
            isClickMulti = true;
        }
        // The timestamp is updated even when a repeat is detected, so taps at t=1000, 1300 and
        // 1700 return false, true, true, because each gap is measured from the previous tap and
        // not from the last accepted one.
        lastClickTime = System.currentTimeMillis();
        return isClickMulti;
    }


    /**
     * H5 点击文件后
     *
     * @param type         类型
     * @param object       文件对象
     * @param listPhoto    图片列表
     * @param clickPosition 点击位置
     * @param resumeId     获取下载凭证用的ID
     */

    protected void clickFiles(String type, String object, String listPhoto, int clickPosition, String resumeId) {
        // Switching on a null String throws a NullPointerException, so type must be non-null;
        // "image" reads the JSON array in listPhoto, while "attach" and "video" read a single JSON
        // object from object.
        switch (type) {
            case "image":
                //预览图
                List<ResumeIntroduceBean> list = Paper.initGson().fromJson(listPhoto, new TypeToken<List<ResumeIntroduceBean>>() {}.getType());
                dealClickPhotos(list, clickPosition);
                break;
            case "attach":
                //附件
                ResumeIntroduceBean bean = Paper.initGson().fromJson(object, ResumeIntroduceBean.class);

                if (bean != null) {
                    // The MIME type is derived from the file name alone, with a null name treated
                    // as "".
                    String fileType = MimeUtils.getPathContentType(bean.getName() == null ? "" : bean.getName());

                    // When no type can be derived but a URL exists, the attachment opens as a web
                    // page and the switch ends here.
                    if (TextUtils.isEmpty(fileType) && bean.getUrl() != null) {
                        context.startActivity(CommonWebViewActivity.getJumpIntent(context, bean.getUrl(), bean.getName() == null ? "" : bean.getName()));
                        break;
                    }

                    // For text types, clickAttach is called with "link", and every path through
                    // clickAttach for "link" opens bean's URL in WebViewActivity, whether or not a
                    // local copy exists.
                    if (fileType.contains("text")) {
                        clickAttach("link", bean.getFid(), bean.getUrl(), bean.getLocal(), bean.getName(), clickPosition);
                    } else {
                        // Other types go to the static previewFile, which prefers an existing
                        // local file and uses resumeId to obtain a download credential for remote
                        // images.
                        previewFile(context, bean.getFid(), bean.getName(), bean.getLocal(), resumeId);
                    }
                }
                break;
            case "video":
                //视频
                ResumeIntroduceBean bean1 = Paper.initGson().fromJson(object, ResumeIntroduceBean.class);
                if (bean1 != null) {
                    previewFile(context, bean1.getFid(), bean1.getName(), bean1.getLocal(), resumeId);
                }
                break;
            default:
                break;
        }
    }

    /**
     * 处理点击的图片列表
     *
     * @param list  图片列表
     * @param curPosition 当前点击的位置
     */
    private void dealClickPhotos(List<ResumeIntroduceBean> list, int curPosition) {
        // A null list, for example from unparsable JSON, is ignored without showing anything.
        if (list == null) {
            return;
        }
        ArrayList<String> photos = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            String local = list.get(i).getLocal();
            String fId = list.get(i).getFid();
            // An existing local file wins over the URL, and a missing URL becomes "" so indices
            // stay aligned with curPosition; for example, [A with an existing local file, B with
            // only URL u] gives [A's local path, u].
            if (!TextUtils.isEmpty(local) && FileTools.isFileExist(local)) {
                photos.add(local);
            } else {
                photos.add(list.get(i).getUrl() == null ? "" : list.get(i).getUrl());
            }
        }
        KxPhotoPreviewHelper.previewPhotos(context, curPosition, photos.toArray(new Object[photos.size()]));
    }

    /**
     * 点击答案中 附件时
     *
     * @param fId      文件的ID
     * @param url      文件的网址
     * @param local    文件本地地址
     * @param fileName 文件名
     */
    protected void clickAttach(String type, String fId, String url, String local, String fileName, int clickPosition) {
        // With no file id, only the local path can be used, so dealLocalAttach is chosen even if
        // that file does not exist.
        if (fId == null || "".equals(fId)) {
            dealLocalAttach(type, local, url, fileName, clickPosition);
            return;
        }

        // With a file id, an existing local copy is preferred; otherwise the file is resolved over
        // the network by its id.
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

    /**
     * 处理本地附件
     *
     * @param type
     * @param local
     * @param linkUrl
     * @param fileName
     */
    private void dealLocalAttach(String type, String local, String linkUrl, String fileName, int clickPosition) {
        Intent intent;
        String pUrl;
        switch (type) {
            case "markdown":
                // The cast requires context to be an Activity here, otherwise a ClassCastException
                // is thrown.
                intent = EbsAddCodeActivity.getStartIntent((Activity) context, local, true, clickPosition);
                context.startActivity(intent);
                break;
            case "link":
                // "link", "flash" and "embed" open linkUrl in a web view and ignore the local
                // path.
                context.startActivity(WebViewActivity.getStartIntent(context, linkUrl));
                break;
            case "flash":
                context.startActivity(WebViewActivity.getStartIntent(context, linkUrl));
                break;
            case "image":
                // "image" shows the local file directly, and "attach", "audio", "video" and "text"
                // open the local path through CPreviewActivity.
                pUrl = local;
                context.startActivity(CPhotoViewActivity.getIntent(context, pUrl, fileName));
                break;
            case "attach":
                intent = CPreviewActivity.previewLocalFile(context, local, fileName);
                context.startActivity(intent);
                break;
            case "audio":
                intent = CPreviewActivity.previewLocalFile(context, local, fileName);
                context.startActivity(intent);
                break;
            case "video":
                intent = CPreviewActivity.previewLocalFile(context, local, fileName);
                context.startActivity(intent);
                break;
            case "embed":
                context.startActivity(WebViewActivity.getStartIntent(context, linkUrl));
                break;
            case "text":
                intent = CPreviewActivity.previewLocalFile(context, local, fileName);
                context.startActivity(intent);
                break;
            default:
                break;
        }
    }


    /**
     * 处理网络附件
     *
     * @param type
     * @param fId
     * @param linkUrl
     * @param fileName
     */
    private void dealNetAttach(String type, String fId, String linkUrl, String fileName) {
        String pUrl;
        switch (type) {
            case "link":
                context.startActivity(WebViewActivity.getStartIntent(context, linkUrl));
                break;
            case "flash":
                context.startActivity(WebViewActivity.getStartIntent(context, linkUrl));
                break;
            case "image":
                // Remote images are shown from a URL built from the file id rather than from
                // linkUrl.
                pUrl = FileShowBean.getQuestionAttachUrl(fId);
                context.startActivity(CPhotoViewActivity.getIntent(context, pUrl, fileName));
                break;
            case "video":
                // "video", "attach" and "audio" hand off to previewFile, which derives the type
                // again from fileName, so the viewer chosen follows the file name and not this
                // type string.
                previewFile(fId, fileName);
                break;
            case "attach":
                previewFile(fId, fileName);
                break;
            case "audio":
                previewFile(fId, fileName);
                break;
            case "embed":
                context.startActivity(WebViewActivity.getStartIntent(context, linkUrl));
                break;
            case "text":
            // Remote "text" and "markdown" attachments do nothing.
            case "markdown":
                break;
            default:
                break;
        }
    }

    /**
     * 点击查看答案中的文件
     *
     * @param fId      文件id
     * @param fileName 文件名
     */
    public void previewFile(String fId, String fileName) {
        // The branches are tested in order on substrings of the MIME type (image, video, text,
        // audio), then document conversion, then a generic "other" preview. Unlike the static
        // overload, it never checks for a local copy.
        String fileType = MimeUtils.getPathContentType(fileName);
        String pUrl = FileShowBean.getQuestionAttachUrl(fId);
        if (fileType.contains("image")) {
            context.startActivity(CPhotoViewActivity.getIntent(context, pUrl, fileName));
        } else if (fileType.contains("video")) {
            FileShowBean.openVideoFile(context, fileName, fId);
        } else if (fileType.contains("text")) {
            FileShowBean.openTextFile(context, fileName, fId);
        } else if (fileType.contains("audio")) {
            FileShowBean.openPreviewFile(context, "audio", fileName, fId);
        } else if (FileShowBean.isCanChangeToDoc(fileName)) {
            FileShowBean.openDocFile(context, fileName, fId);
        } else {
            FileShowBean.openPreviewFile(context, "other", fileName, fId);
        }
    }

    /**
     * Same branch order as the instance overload, but each media branch first opens localPath when
     * that file exists, and remote images need a download credential.
     */
    public static void previewFile(final Context context, final String fId, final String fileName,final String localPath, final String resumeId) {
        String fileType = MimeUtils.getPathContentType(fileName);
        String pUrl = FileShowBean.getQuestionAttachUrl(fId);
        if (fileType.contains("image")) {
            if(FileTools.isFileExist(localPath)){
                context.startActivity(CPhotoViewActivity.getIntent(context,localPath, fileName));
            }else {
                //获取凭证下载
                GetDownloadCredentialHelper.getInstance().generateResumeCredentials(Dysso.getToken(), fId, "", resumeId, new GenerateDownCredentialListener() {
                    @Override
                    public void onSuccess(String previewUrl, long expiredTime) {
                        KxPhotoPreviewHelper.previewPhotos(context, 0, new String[]{previewUrl});
                    }

                    @Override
                    public void onError(String err) {
                        CToastUtil.toastShort(context, err);
                    }
                });

            }
        } else if (fileType.contains("video")) {
            if(FileTools.isFileExist(localPath)){
                FileShowBean.openLocalFile(context,localPath,fileName);
            }else {
                FileShowBean.openVideoFile(context, fileName, fId);
            }
        } else if (fileType.contains("text")) {
            if(FileTools.isFileExist(localPath)){
                FileShowBean.openLocalFile(context,localPath,fileName);
            }else {
                FileShowBean.openTextFile(context, fileName, fId);
            }
        } else if (fileType.contains("audio")) {
            if(FileTools.isFileExist(localPath)){
                FileShowBean.openLocalFile(context,localPath,fileName);
            }else {
                FileShowBean.openPreviewFile(context, "audio", fileName, fId);
            }
        } else if (FileShowBean.isCanChangeToDoc(fileName)&&!TextUtils.isEmpty(fId)) {
            FileShowBean.openDocFile(context, fileName, fId);
        } else {
            if(FileTools.isFileExist(localPath)){
                FileShowBean.openLocalFile(context,localPath,fileName);
            }else {
                FileShowBean.openPreviewFile(context, "other", fileName, fId);
            }
        }
    }
}
