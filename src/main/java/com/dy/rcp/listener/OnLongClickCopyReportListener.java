/*
 * Long-press handler that opens a screen-wide CopyDelReportPopupWindow anchored at the pressed
 * view and gives it the stored content and object id. Callers fill content, uid and objId through
 * the setters before the press, and later setters overwrite earlier values.
 */
package com.dy.rcp.listener;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.aldeza.util.ScreenUtil;
import com.dy.rcp.view.dialog.CopyDelReportPopupWindow;

public class OnLongClickCopyReportListener implements View.OnLongClickListener {
    String uid;
    String objId;
    Context context;
    String content;


    public OnLongClickCopyReportListener(Context context) {
        this.context = context;
    }

    public void setCopyDialog(String content) {
        this.content = content;
    }

    public void setReport(String uid, String objID, String type) {
        this.uid = uid;
        this.objId = objID;
    }

    public void setCoryOrReport(String content, String uid, String objID, String tag) {
        this.uid = uid;
        this.objId = objID;
        this.content = content;
    }


    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setObjId(String objId) {
        this.objId = objId;
    }

    /**
     * Resets objId and uid to empty strings, so the popup then receives only this content and an
     * empty objId.
     */
    public void setContent(String content) {
        this.content = content;
        this.objId = "";
        this.uid = "";
    }

    @Override
    public boolean onLongClick(View v) {
        // When neither content nor objId is set, the press is not consumed and no popup appears.
        if (TextUtils.isEmpty(content)&&TextUtils.isEmpty(objId)){
            return false;
        }
        CopyDelReportPopupWindow copyDelReportPopupWindow = new CopyDelReportPopupWindow(v.getContext(), v, ScreenUtil.getScreenWidth(v.getContext()), ViewGroup.LayoutParams.WRAP_CONTENT);
        copyDelReportPopupWindow.setData(content, "", objId);
        copyDelReportPopupWindow.show(v);
        // Consumed, so the view's click (opening the post or photo) does not follow the menu.
        return true;
    }
}
