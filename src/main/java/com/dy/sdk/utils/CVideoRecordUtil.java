/*
 * Keeps playback positions in a JSON file that maps each video url to its last position. Both
 * public methods are synchronized on the one instance, so within this process a save's read,
 * modify and write cannot interleave with another call. Each save reads the whole file, puts one
 * key and rewrites the file entirely.
 */
package com.dy.sdk.utils;

import com.aldeza.util.StreamHelper;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 视频播放记录: the last position of each video url, kept as one JSON object in a file.
 */
public class CVideoRecordUtil {

    private static final CVideoRecordUtil INSTANCE = new CVideoRecordUtil();

    private CVideoRecordUtil() {
    }

    public static CVideoRecordUtil getInstance() {
        return INSTANCE;
    }

    /**
     * 播放位置 (ms) saved for url in the file at path, 0 when there is none.
     */
    public synchronized int getLocalVideoRecord(String path, String url) {
        if (url == null)
            return 0;
        // optInt also gives 0 when the stored value is not a number.
        return read(path).optInt(url, 0);
    }

    public synchronized void saveVideoRecord(String path, String url, int position) {
        if (url == null)
            return;
        JSONObject records = read(path);
        OutputStream out = null;
        try {
            records.put(url, position);
            File file = new File(path);
            if (file.getParentFile() != null)
                file.getParentFile().mkdirs();
            out = new FileOutputStream(file);
            out.write(records.toString().getBytes("UTF-8"));
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            StreamHelper.close(out);
        }
    }

    private JSONObject read(String path) {
        File file = new File(path);
        if (!file.exists())
            return new JSONObject();
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            // The buffer is sized from the file length, and the loop stops early if fewer bytes
            // arrive, so only the first off bytes are parsed.
            byte[] bytes = new byte[(int) file.length()];
            int off = 0;
            int n;
            while (off < bytes.length && (n = in.read(bytes, off, bytes.length - off)) > 0)
                off += n;
            return new JSONObject(new String(bytes, 0, off, "UTF-8"));
        } catch (Exception e) {
            e.printStackTrace();
            // An unreadable or malformed file reads as empty, so the next save overwrites it with
            // just the new entry.
            return new JSONObject();
        } finally {
            StreamHelper.close(in);
        }
    }
}
