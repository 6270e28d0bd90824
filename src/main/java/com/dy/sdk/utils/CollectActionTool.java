/*
 * Stores collected ActionRecord entries as one JSON array in a file under the app's files
 * directory. init must run first to fix that file; until then add does nothing, getJsonNow returns
 * null and clear does nothing. add reads the stored array, appends one record and writes the whole
 * array back. getJsonNow hands the raw text to the uploader. clear deletes the file, or empties it
 * if the delete fails. init, add, getJsonNow and clear all synchronize on the class, so one add's
 * read-append-write cannot interleave with another add or a clear.
 */
package com.dy.sdk.utils;

import android.content.Context;

import com.dy.sdk.bean.ActionRecord;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import com.aldeza.util.StreamHelper;

/**
 * 学习行为收集: keeps the collected ActionRecords in a JSON array file of the app, until
 * UploadLearnData has sent them and calls clear. Records added before init are dropped.
 */
public class CollectActionTool {

    private static final String FILE_NAME = "collect_action_records.json";

    private static final Gson mGson = new GsonBuilder().disableHtmlEscaping().create();
    private static File mFile;

    private CollectActionTool() {
    }

    /**
     * Called once by the application with its context.
     */
    public static synchronized void init(Context context) {
        // Only the File is kept, not the context. A second call points at the same file name
        // again.
        mFile = new File(context.getApplicationContext().getFilesDir(), FILE_NAME);
    }

    public static Gson getGson() {
        return mGson;
    }

    /**
     * 记录一条行为, appended to the stored ones.
     */
    public static synchronized void add(ActionRecord record) {
        if (mFile == null || record == null)
            return;
        // Each add rewrites the whole array, so the cost grows with the stored count: the 11th
        // record reads 10 entries and writes 11.
        List<ActionRecord> records = read();
        records.add(record);
        write(mGson.toJson(records));
    }

    /**
     * 当前保存的全部行为, as a JSON array of ActionRecord; null when nothing is stored.
     */
    public static synchronized String getJsonNow() {
        if (mFile == null || !mFile.exists())
            return null;
        FileInputStream in = null;
        try {
            in = new FileInputStream(mFile);
            // The buffer is sized from the file length. The loop stops when the buffer is full or
            // read returns 0 or -1. Only the off bytes actually read are decoded, so a short read
            // gives a shorter string.
            byte[] bytes = new byte[(int) mFile.length()];
            int off = 0;
            int n;
            while (off < bytes.length && (n = in.read(bytes, off, bytes.length - off)) > 0)
                off += n;
            String json = new String(bytes, 0, off, "UTF-8");
            // An empty file, as clear leaves when the delete fails, counts as nothing stored.
            return json.isEmpty() ? null : json;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            StreamHelper.close(in);
        }
    }

    /**
     * 清空已保存的行为
     */
    public static synchronized void clear() {
        // When the delete fails, the file is truncated to an empty string, which getJsonNow then
        // reports as null.
        if (mFile != null && mFile.exists() && !mFile.delete())
            write("");
    }

    private static List<ActionRecord> read() {
        String json = getJsonNow();
        List<ActionRecord> records = null;
        if (json != null) {
            try {
                records = mGson.fromJson(json, new TypeToken<ArrayList<ActionRecord>>() {
                }.getType());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Missing or unparseable JSON yields a fresh empty list. add then writes a file holding
        // only the new record.
        return records == null ? new ArrayList<ActionRecord>() : records;
    }

    private static void write(String json) {
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(mFile);
            // FileOutputStream without append truncates first, so the file ends up holding exactly
            // json. Failures are only printed, and the caller cannot see them.
            out.write(json.getBytes("UTF-8"));
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            StreamHelper.close(out);
        }
    }
}
