/*
 * Receives progress, success and error callbacks from the file-upload service for outgoing file
 * and voice messages, and updates each message's database row, content JSON and broadcasts. addMsg
 * must register a message under its file path before that upload reports, because the callbacks
 * look messages up by that path. On success the uploaded URL is written into the description and
 * command 31 is queued to send the message; on error the message is marked failed. Several uploads
 * can share one listener, but progress throttling uses a single shared timestamp.
 */
package com.dy.imsa.service;

import android.util.Pair;

import com.dy.imsa.bean.message.VoiceMsg;
import com.dy.imsa.db.ImDbI;
import com.aldeza.util.GsonUtil;
import com.dy.sdk.utils.L;
import com.dy.sdk.bean.UpLoadFileBean;
import com.dy.sdk.utils.FileUploadingServiceUtil.FileUploadingService;
import com.dy.sdk.utils.FileUploadingServiceUtil.UploadService;
import com.dy.sdk.utils.MimeUtils;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.cny.awf.net.http.f.FInfo;
import org.cny.jwf.im.Msg;

public class MsgFileOnLoadListener implements
        FileUploadingService.OnUpLoadProgressListener,
        FileUploadingService.OnUploadSucceedListener,
        FileUploadingService.OnUploadErrorListener {

    private MsgIMService im;
    /**
     * Keyed by the local file path given to addMsg; uploadInfo caches the parsed description under
     * the same key.
     */
    private Map<String, Msg> uploadMsg = new HashMap<>();
    private Map<String, FInfo> uploadInfo = new HashMap<>();
    /**
     * Time of the last progress broadcast, shared by every upload on this listener.
     */
    private long broTime;

    public MsgFileOnLoadListener(MsgIMService im) {
        this.im = im;
    }

    public void addMsg(String path, Msg msg) {
        uploadMsg.put(path, msg);
    }

    @Override
    public void uploadProgress(String fileName, long count, long current) {
        long currTime = System.currentTimeMillis();
        // Reports at most once per second, except that the final call, where current equals count,
        // always gets through; calls 0.3 s and 0.8 s after a broadcast are dropped.
        if ((currTime - broTime >= 1000) || count == current) {
            broTime = currTime;

            Msg m = uploadMsg.get(fileName);
            FInfo info = uploadInfo.get(fileName);

            // The description is built once per file; later calls find it in uploadInfo and only
            // report progress.
            if (m.c == null || m.c.length < 1 || info == null) {
                if (info == null && m.c != null) {
                    try {
                        info = getFInfo(m);
                        uploadInfo.put(fileName, info);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                String cs = null;
                if (info == null) {
                    info = new FInfo();
                    cs = info.toJson();
                } else {
                    // Path, name, size and MIME type are taken from the local file named by the
                    // callback's fileName.
                    File file = new File(fileName);
                    info.setPath(file.getPath());
                    info.setName(file.getName());
                    info.setSize(file.length());
                    info.setType(MimeUtils.getPathContentType(file.getPath()));

                    cs = info.toJson();
                }
                im.Db().update(m.i, cs, m.status);
                m.setCs(cs);
                im.doSfcBroadcast(m);
            }
            // Progress as a fraction: 512 of 2048 bytes gives 0.25. The division is done in float,
            // so a zero count gives NaN or infinity rather than an exception.
            im.doSmpBroadcast(m, current / ((float) count * 1.0f));
        }
    }

    @Override
    public void uploadSucceed(String fileName, String UploadFileUrl, String fileUrl, UpLoadFileBean fileBean) {
        // Looks up the cached description, falls back to parsing the message content, and finally
        // to an empty FInfo, so a description exists before the URL is set.
        FInfo info = uploadInfo.get(UploadFileUrl);
        if (info == null) {
            Msg m = uploadMsg.get(UploadFileUrl);
            if (m != null) {
                info = getFInfo(m);
            }
            if (info == null) {
                info = new FInfo();
            }
        }

        Msg m = uploadMsg.get(UploadFileUrl);

        info.setUrl(fileUrl);
        String cs = info.toJson();
        im.Db().update(m.i, cs, ImDbI.MS_SENDING);
        m.setCs(cs);
        // The status stays at sending; command 31 with false delivers the message on the task
        // thread now that the file has a URL.
        im.getTaskHandler().send(31, new Pair<>(m, false)//组合参数
        );
    }

    @Override
    public void uploadTaskComplete(List<UploadService.ReturnEntity> returnList) {

    }

    @Override
    public void LoadError(String uploadFileUrl, String filePath, int code) {
        // A path that was never registered is only logged.
        Msg m = uploadMsg.get(filePath);

        if (m != null) {
            im.Db().update(m.i, ImDbI.MS_SEND_ERR);
            im.doSmeBroadcast(m);
        }
        L.debug("FCB error->", filePath);

    }

    /**
     * Voice messages parse as VoiceMsg, all others as FInfo; parse errors are printed and yield
     * null.
     */
    public FInfo getFInfo(Msg msg) {
        FInfo info = null;
        try {
            // type 4 is a voice message
            if (msg.t == ImDbI.MT_VOICE) {
                info = GsonUtil.fromJson(new String(msg.c), VoiceMsg.class);
            } else {
                info = FInfo.fromJson(new String(msg.c));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return info;
    }
}
