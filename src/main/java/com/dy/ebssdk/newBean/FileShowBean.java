/*
 * Describes one file attachment (title, size, server fid, url) and holds static helpers for
 * attachments. The helpers build fetch URLs from a fid and the current token, cache lookups of
 * downloaded files by name, get file names and URL lists, and start activities that open or
 * preview files. When a URL is built, a fid takes precedence over a stored url. A url equal to
 * DEFAULT_ADD marks the add-button placeholder, which getStringList leaves out, and
 * getSingleInstance returns such a placeholder. fileDownMap is a process-wide cache shared by
 * every caller of getFileDownPath.
 */
package com.dy.ebssdk.newBean;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.dy.ebssdk.config.ConfigForQP;
import com.dy.sdk.activity.CPreviewActivity;
import com.dy.sdk.download.CDownLoad;
import com.dy.sdk.utils.CFileTool;
import com.dy.sdk.utils.MimeUtils;
import com.dy.sso.util.Dysso;
import com.dy.sso.util.Tools;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.cny.awf.net.http.H;

public class FileShowBean implements Serializable {
    /**
     * Type strings passed to the preview activity by the open helpers.
     */
    public static final String FILE_VIDEO = "video";
    public static final String FIlE_SOUND = "audio";
    public static final String FILE_PICTURE = "image";
    public static final String FILE_TEXT = "text";
    /**
     * Url value that marks the add-button placeholder entry.
     */
    public static final String DEFAULT_ADD = "default";
    private String title;//文件標題
    private String size;//文件大小
    private String fid;//文件服務器FID
    private String url;//服務器url地址

    public FileShowBean() {
    }

    public FileShowBean(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public String getFid() {
        return fid;
    }

    public void setFid(String fid) {
        this.fid = fid;
    }


    private static FileShowBean fileShowBean;

    /**
     * Creates the shared placeholder bean lazily on first call; every later call returns the same
     * object.
     */
    public static FileShowBean getSingleInstance() {
        if (fileShowBean == null) {
            fileShowBean = new FileShowBean();
            fileShowBean.setUrl(FileShowBean.DEFAULT_ADD);
        }
        return fileShowBean;
    }

    /**
     * Maps a file name to its downloaded local path; only paths that were found are stored, so a
     * miss is looked up again next time.
     */
    public static Map<String, String> fileDownMap;

    public static String getFileDownPath(Context context, String fileName) {
        String pathUrl = null;
        // The first call only creates the map and always falls through to the lookup; later calls
        // return a cached path when there is one.
        if (fileDownMap == null) {
            fileDownMap = new HashMap<>();
        } else if (fileDownMap.containsKey(fileName)) {
            pathUrl = fileDownMap.get(fileName);
            return pathUrl;
        }
        // The lookup uses H.CTX rather than the context passed in.
        pathUrl = CDownLoad.isHasDownFile(H.CTX, fileName, 3);
        if (pathUrl != null) {
            fileDownMap.put(fileName, pathUrl);
        }
        return pathUrl;
    }

    /**
     * Returns the text after the last '/': "a/b/c.mp3" gives "c.mp3", and a path with no slash is
     * returned whole because lastIndexOf gives -1. Null or empty input gives null.
     */
    public static String getUrlFileName(String filePath) {
        String fileName = null;
        if (filePath != null) {
            try {
                if (!"".equals(filePath)) {
                    int position = filePath.lastIndexOf("/");
                    fileName = filePath.substring(position + 1, filePath.length());

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return fileName;
    }

    /**
     * True as soon as any element's built URL has a path type other than 3; a null list, or one
     * with no such element, gives false.
     */
    public static boolean isHasLocalPath(List<FileShowBean> list) {
        boolean isHasLocalPath = false;
        if (list == null) {
            return isHasLocalPath;
        }
        int length = list.size();
        for (int i = 0; i < length; i++) {
            String tempUrl = getQuestionAttachUrl(list.get(i));
            int type = CFileTool.getPathType(tempUrl);
            if (type != 3) {
                return true;
            }
        }
        return isHasLocalPath;
    }


    /**
     * A null list gives null; otherwise the built URL of each bean, leaving out DEFAULT_ADD
     * values.
     */
    public static List<String> getStringList(List<FileShowBean> fileShowList) {
        List<String> urlList = null;
        if (fileShowList != null) {
            urlList = new ArrayList<>();

            for (int i = 0; i < fileShowList.size(); i++) {
                String tempUrl = getQuestionAttachUrl(fileShowList.get(i));

                if (!FileShowBean.DEFAULT_ADD.equals(tempUrl)) {    //添加按钮
                    urlList.add(tempUrl);
                }
            }
        }
        return urlList;
    }

    public static String getQuestionAttachUrl(String fid) {
        return getQuestionAttachUrl(fid, false);
    }

    public static String getQuestionAttachUrl(String fid, boolean isDownFile) {
        String url = ConfigForQP.getFSFileUrl(Dysso.getToken(), fid, isDownFile);
        return url;
    }
    public static String getQuestionAttachUrl(FileShowBean fsBean) {
        return getQuestionAttachUrl(fsBean, false);
    }

    /**
     * A non-empty fid gives a server URL with the current token. Without one, the stored url is
     * used only if it is non-empty and the title's path type is not 3. Otherwise, and for a null
     * bean, the result is "".
     */
    public static String getQuestionAttachUrl(FileShowBean fsBean, boolean isDownFile) {
        String url = "";
        if (fsBean != null) {
            if (!Tools.isStringNull(fsBean.getFid())) {
                url = ConfigForQP.getFSFileUrl(Dysso.getToken(), fsBean.getFid(), isDownFile);
            } else if (fsBean.getUrl() != null && !"".equals(fsBean.getUrl())
                    && CFileTool.getPathType(fsBean.getTitle()) != 3) {
                url = fsBean.getUrl();
            }
        }
        return url;
    }

    public static void openFile(Context context, String filepath, String type) {

        try {
            if (type == null || "".equals(type)) {
                // With no type given, the generic binary MIME type is used.
                type = "application/octet-stream";
            }
            Intent intent = new Intent();
            // NEW_TASK lets a non-Activity context start the viewer.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // 设置intent的Action属性
            intent.setAction(Intent.ACTION_VIEW);

            // 设置intent的data和Type属性。
            File file = new File(filepath);
            intent.setDataAndType(Uri.fromFile(file), type);
            // 跳转
            context.startActivity(intent);
        } catch (Exception e) {
            // A failed start, such as when no app can handle the type, is only printed.
            e.printStackTrace();
        }

    }

    public static void openLocalFile(Context context, String localPath, String fileName) {
        Intent intent = CPreviewActivity.previewLocalFile(context, localPath, fileName);
        context.startActivity(intent);
    }

    public static void openVideoFile(Context context, String title, String fid) {
        openPreviewFile(context, FILE_VIDEO, title, fid);
    }

    public static void openTextFile(Context context, String title, String fid) {
        openPreviewFile(context, FILE_TEXT, title, fid);
    }

    public static void openDocFile(Context context, String title, String fid) {
        openPreviewFile(context, "doc", title, fid);
    }

    public static void openPreviewFile(Context context, String type, String title, String fid) {
        // Opens the preview activity with an empty string for the third argument and the current
        // login token.
        Intent intent = CPreviewActivity.previewFile(context, type, "", title, fid, Dysso.getToken());
        context.startActivity(intent);
    }

    public static boolean isCanChangeToDoc(String pathName) {
        String type = MimeUtils.getPathSuffix(pathName);
        // The comparison is case-sensitive, so an upper-case suffix such as "PDF" does not match.
        return type.equals("doc") || type.equals("docx") || type.equals("xps") || type.equals("rtf")
                || type.equals("ppt") || type.equals("pptx") || type.equals("pdf");
    }

    public static void openNetFile(Context context, String fileUrl, String type) {
        try {
            // Unlike openFile, no default type or NEW_TASK flag is applied; the type is passed as
            // given.
            Intent intent = new Intent(Intent.ACTION_VIEW);
            Uri uri = Uri.parse(fileUrl);
            intent.setDataAndType(uri, type);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
