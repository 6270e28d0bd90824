/*
 * Opens a preview for a remote file. Text files go straight to an in-app web view, while other
 * files trigger a file-info request and this full-screen dialog stays up as a loading screen
 * meanwhile. From the conversion state in the response, the callback opens a page-image viewer, a
 * web view for media, or only a toast. The dialog is dismissed when the request completes. The
 * isShowing flag, kept by the show and dismiss listeners, lets a late response be dropped once the
 * user has closed the dialog.
 */
package com.dy.imsa.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.dy.imsa.R;
import com.dy.imsa.bean.FileInfo;
import com.dy.imsa.ui.activity.IMWebViewActivity;
import com.dy.imsa.util.CommonUtil;
import com.dy.imsa.util.IMFileUtils;
import com.dy.sdk.utils.L;
import com.dy.imsa.util.UrlConfig;
import com.dy.imsa.util.handler.GsonCallBack;
import com.dy.sdk.utils.handler.HResult;
import com.dy.sdk.activity.CPhotoViewActivity;
import com.dy.sdk.activity.WebViewActivity;
import com.dy.sdk.utils.CToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.cny.awf.net.http.H;

public class FilePreviewDialog extends Dialog {

    private static final int TYPE_TEXT = 1;
    private static final int TYPE_OTHER = 2;

    /**
     * Set true in onShow and false in onDismiss. onNext reads it so that results arriving after
     * the dialog was closed open nothing.
     */
    boolean isShowing = false;

    public FilePreviewDialog(Context context) {
        super(context, R.style.DialogFullScreen);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_file_preview);
        setOnShowListener(new OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                isShowing = true;
            }
        });
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                isShowing = false;
            }
        });
    }

    /**
     * Entry point, called instead of show. A null url gives type -1, which shows the
     * unsupported-file toast. A MIME type containing "text" opens IMWebViewActivity on url +
     * "/mdview" without ever showing the dialog. Anything else shows the dialog first and then
     * requests the file info.
     */
    public void requestPreviewFile(String exaFileUrl, String fileName) {
        int type = -1;
        if (exaFileUrl != null) {
            String mimeType = IMFileUtils.getMimeType(exaFileUrl);
            if (mimeType.contains("text")) {
                type = TYPE_TEXT;
            } else {
                type = TYPE_OTHER;
            }
        }
        if (type == -1) {
            CToastUtil.toastShort(getContext(), "该文件不支持预览");
            dismiss();
        } else if (type == TYPE_TEXT) {
            getContext().startActivity(IMWebViewActivity.getStartIntent(getContext(), exaFileUrl + "/mdview", "预览文档"));
            dismiss();
        } else if (type == TYPE_OTHER) {
            // show comes first because onShow sets isShowing, and onNext ignores any result while
            // it is false.
            show();
            requestPreviewDoc(exaFileUrl, fileName);
        } else {
            dismiss();
        }
    }

    private void requestPreviewDoc(String url, String fileName) {
        String pub = url;
        if (pub != null) {
            int index = pub.lastIndexOf("/");
            if (index != -1) {
                if (index < (pub.length() - 1)) {
                    pub = pub.substring(index + 1);
                }
            }
            int suffixIndex = pub.lastIndexOf(".");
            if (suffixIndex != -1) {
                pub = pub.substring(0, suffixIndex);
            }
        }

        List<BasicNameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("pub", pub));
        params.add(new BasicNameValuePair("_hc_", "NO"));
        String url1 = UrlConfig.getFileInfo();
        // Logs the full query url. The request itself takes url1 and params separately.
        L.debug("url : {}", CommonUtil.getUrl(url1, params));
        H.doGet(url1, params, new GsonCallBack<HResult<FileInfo>>() {
            // Does nothing unless the dialog is still up. On success with a finished conversion,
            // it opens document page images from index 0, or a media url in WebViewActivity. A
            // running or failed conversion, or any other state, gets its own toast. A successful
            // result with null data, or a null picture or media url, opens nothing and shows no
            // toast. A failed or null result shows the request-failed toast.
            @Override
            public void onNext(HResult<FileInfo> fileInfoHResult, boolean isCache) throws Exception {
                if (isShowing) {
                    if (fileInfoHResult != null) {
                        if (fileInfoHResult.isSuccess()) {
                            if (fileInfoHResult.getData() != null) {
                                FileInfo fileInfo = fileInfoHResult.getData();
                                if (fileInfo.isDone()) {
                                    if (fileInfo.isDocType()) {
                                        ArrayList<String> pics = fileInfo.getDocPics();
                                        if (pics != null) {
                                            Intent intent = CPhotoViewActivity.getDocIntent(getContext(), pics, 0, fileName);
                                            getContext().startActivity(intent);
                                        }
                                    } else if (fileInfo.isMediaType()) {
                                        String mediaUrl = fileInfo.getMediaUrl();
                                        if (mediaUrl != null) {
                                            getContext().startActivity(WebViewActivity.getStartIntent(getContext(), mediaUrl, fileName));
                                        }
                                    } else {
                                        CToastUtil.toastShort(getContext(), "该文件不支持预览");
                                    }
                                } else if (fileInfo.isRunning()) {
                                    CToastUtil.toastShort(getContext(), "文件正在转码中");
                                } else if (fileInfo.isError()) {
                                    CToastUtil.toastShort(getContext(), "文件转码失败");
                                } else {
                                    CToastUtil.toastShort(getContext(), "请求失败");
                                }
                            }
                        } else {
                            CToastUtil.toastShort(getContext(), "请求失败");
                        }
                    } else {
                        CToastUtil.toastShort(getContext(), "请求失败");
                    }
                }
            }

            // Dismisses the loading dialog once the request reports completion, whatever onNext
            // did.
            @Override
            public void onComplete() throws Exception {
                dismiss();
            }

            @Override
            public void onError(HResult<FileInfo> fileInfoHResult, Throwable throwable) throws Exception {
                // Checks Dialog.isShowing(), the window's own state, rather than the isShowing
                // field.
                if (isShowing()) {
                    CToastUtil.toastShort(getContext(), "请检查网络后重试");
                }
            }
        });
    }
}
