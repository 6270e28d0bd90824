/*
 * Base set of chat-adapter hooks in which every method returns false or null or does nothing, so a
 * subclass overrides only what it needs.
 */
package com.dy.imsa.im;

import android.widget.TextView;

public class IMChatAdapterCallback {

    public boolean isMsgRecord() {
        return false;
    }

    public TextView getUnReadMsgCountView() {
        return null;
    }

    public void updateMsgC(String i, byte[] c, int r) {

    }

    public void deleteMsgByMid(String i) {

    }

    public boolean isTeach(String fid) {
        return false;
    }

    public String getStudentId(){
        return null;
    }

}
