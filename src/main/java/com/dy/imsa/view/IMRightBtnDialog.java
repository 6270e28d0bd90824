/*
 * Builds the right-corner menu from a list of type codes. Each code from 1 to 5 maps to an icon
 * and a label that are handed to IconDialog, whose item taps report the same code back. The base
 * constructor gets no contents, so the items are built in onCreate or by a later refreshByType.
 */
package com.dy.imsa.view;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.dy.imsa.R;

import java.util.ArrayList;

public class IMRightBtnDialog extends IconDialog implements View.OnClickListener {

    public static final int TYPE_MESSAGE_RECORD = 1;
    public static final int TYPE_STUDY_RECORD = 2;
    public static final int TYPE_FOLLOW_UNSELECTED = 3;
    public static final int TYPE_FOLLOW_SELECTED = 4;
    public static final int TYPE_REPORT = 5;
    ArrayList<Integer> types;

    public IMRightBtnDialog(Context context, ArrayList<Integer> types) {
        super(context, null);
        this.types = types;
    }

    /**
     * super.onCreate sets up the window and builds an empty list; the types given at construction
     * are applied only afterwards. A null or empty list leaves the menu empty.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (types != null && !types.isEmpty()) {
            refreshByType(types);
        }
    }

    /**
     * Can be called again after creation to swap labels, for example between follow and unfollow.
     * It cannot be called before onCreate, since IconDialog's parent layout is set there.
     */
    public void refreshByType(ArrayList<Integer> types) {
        refresh(getContentByType(types));
    }

    private ArrayList<Content> getContentByType(ArrayList<Integer> types) {
        ArrayList<Content> contents = new ArrayList<>();
        for (int type : types) {
            contents.add(getContentByType(type));
        }
        return contents;
    }

    /**
     * Unknown codes return null. IconDialog.setupContent skips null entries, so such codes add no
     * row.
     */
    private Content getContentByType(int type) {
        Content content = null;
        switch (type) {
            case TYPE_MESSAGE_RECORD:
                content = new Content(type, R.drawable.ic_im_message_record, "消息记录");
                break;
            case TYPE_STUDY_RECORD:
                content = new Content(type, R.drawable.ic_im_study_record, "学习详情");
                break;
            case TYPE_FOLLOW_UNSELECTED:
                content = new Content(type, R.drawable.ic_im_follow_unselected, "关注Ta");
                break;
            case TYPE_FOLLOW_SELECTED:
                content = new Content(type, R.drawable.ic_im_follow_selected, "不再关注");
                break;
            case TYPE_REPORT:
                content = new Content(type, R.drawable.ic_im_report, "举报用户");
                break;
        }
        return content;
    }
}
