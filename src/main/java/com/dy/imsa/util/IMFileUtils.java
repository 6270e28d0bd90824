/*
 * Helpers for the chat module's local files. They check for and delete files, save a bitmap as a
 * JPEG under the external cache's "im" folder, and find the HTTP cache file for a URL through
 * H.findCache. They also choose the local path for voice and file messages, map a path to a MIME
 * type and map a MIME type to a list icon. The message helpers prefer a path stored on the message
 * and fall back to the cache lookup, which returns null unless the cached file exists on disk.
 * Viewer intents are launched for a single file or a photo list.
 */
package com.dy.imsa.util;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.dy.imsa.R;
import com.dy.imsa.bean.message.VoiceMsg;
import com.dy.kxmodule.help.KxPhotoPreviewHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.apache.http.entity.ContentType;
import org.cny.awf.net.http.H;
import org.cny.awf.net.http.f.FInfo;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class IMFileUtils {

    private static final Logger AppLogger = LoggerFactory.getLogger(IMFileUtils.class);

    /**
     * A null or empty path counts as missing.
     */
    public static boolean isFileExist(String path) {
        if (TextUtils.isEmpty(path)) return false;
        File file = new File(path);
        return file.exists();
    }

    /**
     * Returns false both when there is nothing to delete and when the deletion fails, so callers
     * cannot tell these cases apart.
     */
    public static boolean deleteFileIfExist(String path) {
        boolean isDeleteSuccess = false;
        if (!TextUtils.isEmpty(path)) {
            File file = new File(path);
            if (file.exists()) {
                isDeleteSuccess = file.delete();
            }
        }
        return isDeleteSuccess;
    }

    /**
     * 获取缩略图
     */
    public static String getThumbailImgUrl(String oldImgUrl) {
        // Appends the query "?s=1" to the image URL, so "a.png" becomes "a.png?s=1". The same
        // string is the cache key that getThumbailImgCachePath looks up.
        return TextUtils.isEmpty(oldImgUrl) ? null : oldImgUrl + "?s=1";
    }

    /**
     * Writes at full JPEG quality into a fresh file from createImageFile. On failure the exception
     * is printed, and the method returns null if the file could not be created, or the possibly
     * incomplete file otherwise.
     */
    public static File saveBitmap2File(Context context, Bitmap bmp) {
        Bitmap.CompressFormat format = Bitmap.CompressFormat.JPEG;
        int quality = 100;
        File imgFile = null;
        OutputStream stream = null;
        try {
            imgFile = createImageFile(context);
            stream = new FileOutputStream(imgFile);
            bmp.compress(format, quality, stream);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (stream != null) {
                try {
                    // Closing in finally releases the stream whether or not compress succeeded.
                    stream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return imgFile;
    }

    public static File createImageFile(Context context) throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        // The timestamp only has one-second resolution, but createTempFile adds a random part
        // before ".jpg", so two images saved in the same second still get distinct names.
        String imageFileName = "IMG_" + timeStamp + "_";
        File storageDir = new File(context.getExternalCacheDir(), "im");
        if (!storageDir.exists()) {
            // If the folder still cannot be created, createTempFile throws IOException to the
            // caller.
            storageDir.mkdirs();
        }
        File image = File.createTempFile(imageFileName, /* prefix */
                ".jpg", /* suffix */
                storageDir /* directory */
        );
        return image;
    }

    public static void openFile(Context ctx, Uri data, String type) {
        {
            Intent intent = new Intent();
            // NEW_TASK allows the viewer to start from a non-activity context such as the
            // application context. If no app handles the type, startActivity throws
            // ActivityNotFoundException to the caller.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setAction(android.content.Intent.ACTION_VIEW);
            intent.setDataAndType(data, type);
            ctx.startActivity(intent);
        }
    }

    public static void openPhotoGallery(Context ctx, ArrayList<String> photoDatas, int currentPosition) {
        // A null or empty list opens nothing; currentPosition is passed on as given.
        if (photoDatas != null && photoDatas.size() > 0) {
            KxPhotoPreviewHelper.previewPhotos(ctx, currentPosition, photoDatas.toArray());
        }
    }

    public static String getFileCachePath(String originPath) {
        String filePath = null;
        // A null or empty URL skips the lookup and returns null.
        if (!TextUtils.isEmpty(originPath)) {
            filePath = H.findCache(originPath);
            AppLogger.debug("yuhy : getFileCachePath, url : {}, path : {}", originPath, filePath);
            if (TextUtils.isEmpty(filePath)) {
                return null;
            }

            // A path found through the cache is returned only if the file is still on disk.
            if (!new File(filePath).exists()) {
                AppLogger.debug("yuhy : getFileCachePath, file is not exists!, url : {}, path : {}", originPath, filePath);
                return null;
            }
        }
        return filePath;
    }

    /**
     * 获取语音本地存放路径
     */
    public static String getVoicePathByMsg(VoiceMsg voiceMsg) {
        String voicePath = null;
        if (voiceMsg == null) {
            return voicePath;
        } else {
            // A stored local path wins. Otherwise the cached download of the message URL is looked
            // up and written back into voiceMsg, so the next call takes the first branch.
            if (isFileExist(voiceMsg.getPath())) {
                voicePath = voiceMsg.getPath();
            } else {
                voicePath = getFileCachePath(voiceMsg.getUrl());
                if (voicePath != null) {
                    voiceMsg.setPath(voicePath);
                }
            }
        }
        return voicePath;
    }

    /**
     * 获取文件本地存放路径
     */
    public static String getFInfoPathByMsg(int conversationType, FInfo fInfo) {
        String filePath = null;
        if (fInfo == null) {
            return filePath;
        }
        /**会话类型为1且本地文件仍存在时用本地文件, 否则用缓存文件*/
        if (conversationType == 1 && isFileExist(fInfo.getPath())) {
            filePath = fInfo.getPath();
        } else {
            // Unlike getVoicePathByMsg, the cached path found here is not stored back on fInfo, so
            // each call repeats the lookup.
            filePath = getFileCachePath(fInfo.getUrl());
        }
        return filePath;
    }

    public static String getThumbailImgCachePath(String originPath) {
        String filePath = null;
        // The lookup key is the thumbnail URL, not the original, so this finds only thumbnails
        // that were downloaded with the "?s=1" suffix.
        originPath = getThumbailImgUrl(originPath);
        if (!TextUtils.isEmpty(originPath)) {
            filePath = H.findCache(originPath);
            if (TextUtils.isEmpty(filePath)) {
                return null;
            }

            if (!new File(filePath).exists()) {
                AppLogger.debug("yuhy : getThumbailImgCachePath, file is not exists!, url : {}, path : {}", originPath, filePath);
                return null;
            }
        }
        return filePath;
    }


    /**
     * 获取文件的mimeType
     */
    public static String getMimeType(String path) {
        String suffix = getFileSuffix(path);
        String mimeType = null;

        // "go" is handled before the platform table, so "main.go" maps to "text/x-go", and
        // getFileDrawable then shows the text icon because the type contains "text".
        if ("go".equals(suffix)) {
            mimeType = "text/x-go";
        } else {

            // getFileSuffix returns null when the path has no dot, which skips the table lookup.
            if (suffix != null) {
                MimeTypeMap myMime = MimeTypeMap.getSingleton();
                mimeType = myMime.getMimeTypeFromExtension(suffix);
            }
            if (mimeType == null) {
                // A path without a dot, or with an extension the platform table lacks, ends up as
                // application/octet-stream.
                mimeType = ContentType.DEFAULT_BINARY.getMimeType();
            }
        }
        return mimeType;
    }

    /**
     * 获取文件后缀
     */
    public static String getFileSuffix(String path) {
        String suffix = null;
        if (path != null) {
            // Uses the last dot in the whole path. So "a.tar.gz" gives "gz", "name." gives an
            // empty string, and a dot in a directory name, as in "dir.v2/file", gives "v2/file".
            int index = path.lastIndexOf(".");
            if (index != -1) {
                suffix = path.substring(index + 1);
            }
        }
        return suffix;
    }

    // 根据文件类型得到对应的图标做列表展示
    public static Drawable getFileDrawable(Resources resources, String type) {
        Drawable drawable = null;
        if (!TextUtils.isEmpty(type)) {
            // The text, audio and video checks match substrings, so "text/plain" and "video/mp4"
            // both match; the document types after them need an exact MIME string.
            if (type.contains("text")) {
                drawable = resources.getDrawable(R.drawable.img_file_type_txt);
            } else if (type.contains("audio")) {
                drawable = resources.getDrawable(R.drawable.img_file_type_music);
            } else if (type.contains("video")) {
                drawable = resources.getDrawable(R.drawable.img_file_type_video);
            } else if (type.equals("application/pdf")) {
                drawable = resources.getDrawable(R.drawable.img_file_type_pdf);
            } else if (type.equals("application/msword")
                    || type.equals("application/vnd.openxmlformats-officedocument.wordprocessingml.document")) {
                drawable = resources.getDrawable(R.drawable.img_file_type_word);
            } else if (type.equals("application/vnd.ms-excel") || type.equals("application/x-excel")
                    || type.equals("application/x-xls")
                    || type.equals("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet")) {
                drawable = resources.getDrawable(R.drawable.img_file_type_excel);
            } else if (type.equals("application/vnd.ms-powerpoint")
                    || type.equals("application/vnd.openxmlformats-officedocument.presentationml.presentation")
                    || type.equals("application/vnd.openxmlformats-officedocument.presentationml.slideshow")) {
                drawable = resources.getDrawable(R.drawable.img_file_type_ppt);
            } else if (type.equals("application/x-compressed") || type.equals("application/x-compress")
                    || type.equals("application/x-tar") || type.equals("application/x-zip-compressed")
                    || type.equals("application/zip")) {
                drawable = resources.getDrawable(R.drawable.img_file_type_zip);
            } else {
                drawable = resources.getDrawable(R.drawable.img_file_type_other);
            }
        } else {
            // A null or empty type falls back to the generic icon, the same as an unrecognised
            // type.
            drawable = resources.getDrawable(R.drawable.img_file_type_other);
        }

        return drawable;
    }
}
