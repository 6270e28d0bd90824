/*
 * Describes a voice-message attachment: file fields inherited from FInfo, plus read and playing
 * flags and a duration in milliseconds. convert parses a stored MT_VOICE row once and caches the
 * result on the row. getFormatDuration turns the duration into a padded label and caches it in a
 * transient field.
 */
package com.dy.imsa.bean.message;

import android.content.Context;

import com.dy.imsa.db.ImDb;
import com.dy.imsa.db.ImDbI;
import com.aldeza.util.GsonUtil;

import java.io.Serializable;

import org.cny.awf.net.http.f.FInfo;
import org.cny.awf.net.http.f.FPis;

public class VoiceMsg extends FInfo implements ImDb.MsgDesc, Serializable {

    private static final long serialVersionUID = 1888445301079058878L;
    private boolean read, playing; // 已读，播放中
    private long duration;    // ms
    private transient String formatDuration;

    /**
     * Non-voice rows get an empty instance. A voice row is parsed from its JSON content once, and
     * the result is stored back with setContent so later calls return the same object.
     */
    public static VoiceMsg convert(ImDb.MsgG msgG) {
        VoiceMsg voiceMsg = null;

        if (msgG.t != ImDbI.MT_VOICE) {
            voiceMsg = new VoiceMsg();
        } else {

            if(msgG.getContent() == null) {
                voiceMsg = GsonUtil.fromJson(msgG.getMsgC(), VoiceMsg.class);
                if (voiceMsg == null) {
                    voiceMsg = new VoiceMsg();
                }
                msgG.setContent(voiceMsg);

            }else{
                voiceMsg = (VoiceMsg) msgG.getContent();
            }
        }

        return voiceMsg;
    }

    public VoiceMsg() {
    }

    /**
     * Copies path, filename, SHA-1, length and MIME type from the stream info into the inherited
     * FInfo fields.
     */
    public VoiceMsg(FPis pis) {
        this.path = pis.getPath();
        this.name = pis.getFilename();
        this.sha = pis.Sha1();
        this.size = pis.getLength();
        this.type = pis.getCt().getMimeType();
    }

    public boolean isRead() {
        return read;
    }

    public void setRead(boolean read) {
        this.read = read;
    }

    public boolean isPlaying() {
        return playing;
    }

    public void setPlaying(boolean playing) {
        this.playing = playing;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    /**
     * For example, 75000 ms gives value 75, second 15 and minute 1, so the label is 1' 15" with
     * the widest padding because 75 > 60. 8000 ms gives 8" with two spaces. Padding goes before
     * the text when myself is true and after it otherwise. The result is cached, so the myself
     * flag of the first call sticks, and a zero duration gives an empty string.
     */
    public String getFormatDuration(boolean myself) {
        if (this.formatDuration == null) {
            if (this.duration == 0) {
                this.formatDuration = "";
            } else {

                StringBuilder builder = new StringBuilder();

                int value = (int) this.duration / 1000;
                int second = (value) % 60;
                int minute = (value / 60) % 60;
                if (minute > 0) {
                    builder.append(minute + "' " + second + "\"");
                } else {
                    builder.append(second + "\"");

                }

                String prefix = "";
                if (value > 60) {
                    prefix = "                  ";
                } else if (value > 30) {
                    prefix = "            ";
                } else if (value > 10) {
                    prefix = "      ";
                } else {
                    prefix = "  ";
                }

                if (myself) {
                    builder.insert(0, prefix);
                } else {
                    builder.append(prefix);
                }

                formatDuration = builder.toString();
            }
        }
        return this.formatDuration;
    }

    @Override
    public String toJson() {
        return GsonUtil.toJson(this);
    }

    @Override
    public String getDesc(Context context) {
        return "";
    }

    @Override
    public String getDescTitle() {
        return "[语音]";
    }

    @Override
    public int getAvatarResId() {
        return 0;
    }

}
