/*
 * Tracks one outgoing file or voice message while its file uploads, keeping the message's content
 * JSON and database row in step. onProcess builds the file description on the first progress call
 * and caches it in info. It takes that description from the message content, or from the upload
 * stream when parsing fails. onFSuccess adds the returned URL and queues command 31 to send the
 * message itself, and onError marks the message as failed. onFSuccess relies on an earlier
 * onProcess call having set info.
 */
package com.dy.imsa.service;

import android.util.Pair;

import com.dy.imsa.bean.message.VoiceMsg;
import com.dy.imsa.db.ImDbI;
import com.aldeza.util.GsonUtil;

import org.cny.awf.net.http.CBase;
import org.cny.awf.net.http.HResp;
import org.cny.awf.net.http.PIS;
import org.cny.awf.net.http.cres.CRes;
import org.cny.awf.net.http.f.F;
import org.cny.awf.net.http.f.FInfo;
import org.cny.awf.net.http.f.FPis;
import org.cny.jwf.im.Msg;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class IMFileCalllBack extends F.FStrCallback {
    private static final Logger L = LoggerFactory.getLogger(IMFileCalllBack.class);
    protected MsgIMService im;
    protected Msg m;
    protected FInfo info;

    public IMFileCalllBack(MsgIMService im, Msg m) {
        this.m = m;
        this.im = im;
    }

    /**
     * Parses the message content as JSON: voice messages become a VoiceMsg, all others a plain
     * FInfo. Parse errors are printed and null is returned.
     */
    public FInfo getFInfo(Msg msg) {
        FInfo info = null;
        try {
            // type 4 is a voice message
            if (msg.t == ImDbI.MT_VOICE) {
                info = GsonUtil.fromJson(new String(m.c), VoiceMsg.class);
            } else {
                info = FInfo.fromJson(new String(m.c));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return info;
    }

    @Override
    public void onExecErr(CBase c, Throwable e) {
        super.onExecErr(c, e);
    }

    @Override
    public void onProcess(CBase c, PIS pis, float rate) {
        // The description is rebuilt only while the message has no content or info is unset; once
        // info is cached, later progress calls go straight to the progress broadcast.
        if (m.c == null || m.c.length < 1 || info == null) {
            if (info == null && m.c != null) {
                try {
                    info = getFInfo(m);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            String cs = null;
            if (info == null) {
                // With no parsable content, the upload stream's own info is used as it is.
                info = ((FPis) pis).info();
                cs = info.toJson();
            } else {
                // A description parsed from the message is refreshed with the stream's path, file
                // name, SHA-1, length and MIME type.
                FPis fPis = ((FPis) pis);
                info.setPath(fPis.getPath());
                info.setName(fPis.getFilename());
                info.setSha(fPis.Sha1());
                info.setSize(fPis.getLength());
                info.setType(fPis.getCt().getMimeType());
                cs = info.toJson();
            }
            // Writes the new content JSON while keeping the message's current status, then tells
            // listeners the content changed.
            im.Db().update(m.i, cs, m.status);
            m.setCs(cs);
            im.doSfcBroadcast(m);
        }
        im.doSmpBroadcast(m, rate);
    }

    @Override
    public void onFSuccess(CBase c, HResp res, FPis img, String url) {
        info.setUrl(url);
        String cs = info.toJson();
        // The status stays at sending, because the file is uploaded but the message is not yet
        // delivered; command 31 with false performs that send on the task thread.
        im.Db().update(m.i, cs, ImDbI.MS_SENDING);
        m.setCs(cs);
        im.getTaskHandler().send(31, new Pair<>(m, false)//组合参数
        );
    }

    @Override
    public void onError(CBase c, CRes<String> cache, Throwable err) throws Exception {
        im.Db().update(m.i, ImDbI.MS_SEND_ERR);
        im.doSmeBroadcast(m);
        err.printStackTrace();
        L.debug("FCB error->", err);
    }
}
