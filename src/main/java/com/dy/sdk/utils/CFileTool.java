package com.dy.sdk.utils;

import com.aldeza.util.StreamHelper;
import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Files: path types, assets, reading, deleting, unzipping.
 */
public class CFileTool {

    private CFileTool() {
    }

    /**
     * 获取路径类型: 0 未知, 1 仅文件名, 2 本地存储, 3 网络 (as the photo picker tells them).
     */
    public static int getPathType(String path) {
        return com.dy.photopicker.util.CFileTool.getPathType(path);
    }

    public static InputStream loadFileFromAsset(Context context, String fileName) throws IOException {
        return context.getAssets().open(fileName);
    }

    /**
     * Reads the whole stream as UTF-8 text and closes it.
     */
    public static String readString(InputStream is) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = is.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } finally {
            StreamHelper.close(is);
        }
    }

    /**
     * 新的外部存储路径: a file in the folder folderName of the external storage (created when
     * missing). An empty fileName gives a name from the current time, as a .jpg.
     */
    public static String getNewExternalLocalPath(Context context, String folderName, String fileName) {
        File root = Environment.getExternalStorageDirectory();
        if (root == null || !Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
            root = context.getFilesDir();
        File dir = new File(root, folderName);
        if (!dir.exists())
            dir.mkdirs();
        if (TextUtils.isEmpty(fileName))
            fileName = System.currentTimeMillis() + ".jpg";
        return new File(dir, fileName).getAbsolutePath();
    }

    /**
     * Deletes the file, or the folder with everything in it.
     *
     * @return true when nothing is left at path
     */
    public static boolean deleteFile(String path) {
        if (path == null)
            return false;
        return deleteFile(new File(path));
    }

    private static boolean deleteFile(File file) {
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    deleteFile(child);
                }
            }
        }
        return file.delete() || !file.exists();
    }

    /**
     * 解压: writes every entry of the zip under folder. An entry whose path would leave folder
     * is refused.
     */
    public static void upZipFile(File zipFile, String folder) throws IOException {
        File root = new File(folder);
        if (!root.exists())
            root.mkdirs();
        String rootPath = root.getCanonicalPath() + File.separator;
        ZipFile zf = new ZipFile(zipFile);
        try {
            java.util.Enumeration<? extends ZipEntry> entries = zf.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                File target = new File(root, entry.getName());
                if (!target.getCanonicalPath().startsWith(rootPath))
                    throw new IOException("zip entry outside the folder: " + entry.getName());
                if (entry.isDirectory()) {
                    target.mkdirs();
                    continue;
                }
                if (target.getParentFile() != null)
                    target.getParentFile().mkdirs();
                InputStream in = zf.getInputStream(entry);
                OutputStream out = new FileOutputStream(target);
                try {
                    byte[] buffer = new byte[8192];
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        out.write(buffer, 0, n);
                    }
                } finally {
                    StreamHelper.close(in);
                    StreamHelper.close(out);
                }
            }
        } finally {
            zf.close();
        }
    }
}
