package com.dy.ebssdk.doQuestion.action;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.dy.ebssdk.R;
import com.dy.ebssdk.doQuestion.AI_EventCall;
import com.dy.ebssdk.doQuestion.EventCall;
import com.dy.sdk.listener.OnDialogButtonClickListener;
import com.dy.sdk.utils.CToastUtil;
import com.dy.sdk.view.dialog.CommonDialog;
import com.dy.sso.util.EditDeleteHelper;
import com.dy.sso.util.Tools;

import org.cny.awf.net.http.H;

public class AddLinkDialog {

    private View contentView;
    private CommonDialog dialog;
    private Context context;
    private EditText et_name;
    private EditText et_url;
    private ImageView iv_delete_name;
    private ImageView iv_delete_url;
    private boolean isUpdate;
    private String strName;
    private String strUrl;
    private String title = "添加链接";
    /**
     * The shorter constructors leave this at 0.
     */
    private int mUpdatePos;

    public AddLinkDialog(Context context) {
        this(context, null, null, false);
    }


    public AddLinkDialog(Context context, String name, String url, boolean isUpdate) {
        this(context, name, url, isUpdate, 0);
    }

    /**
     * The title must be set before init, because init reads it only when it builds the dialog.
     */
    public AddLinkDialog(Context context, String name, String url, boolean isUpdate, int updatePosition) {
        this.context = context;
        this.isUpdate = isUpdate;
        this.mUpdatePos = updatePosition;
        if (isUpdate) {
            title = "更新链接";
        } else {
            title = "添加链接";
        }
        initView(name, url);
        init();
    }

    /**
     * Overwrites both fields after construction. clickTrue reads the fields, so the new text is
     * what gets sent.
     */
    public void setDatas(String name, String url) {
        strName = name;
        strUrl = url;
        et_name.setText(name);
        et_url.setText(url);
    }

    private void initView(String name, String url) {
        contentView = LayoutInflater.from(context).inflate(R.layout.ebs_item_two_edit, null);
        et_name = (EditText) contentView.findViewById(R.id.et_link_name);
        et_url = (EditText) contentView.findViewById(R.id.et_link_url);
        iv_delete_name = (ImageView) contentView.findViewById(R.id.iv_delete_link_name);
        iv_delete_url = (ImageView) contentView.findViewById(R.id.iv_delete_link_url);
        // Each helper pairs a delete icon with its edit field.
        new EditDeleteHelper(iv_delete_name, et_name).init();
        new EditDeleteHelper(iv_delete_url, et_url).init();
        et_name.setText(name);
        et_url.setText(url);
    }


    public void init() {
        // The constructor already calls init, so later calls keep the existing dialog and its
        // title.
        if (dialog == null) {
            CommonDialog.TwoButtonBuilder builder = new CommonDialog.TwoButtonBuilder(context);
            builder.setTitle(title);
            builder.setContentView(contentView);
            // The dialog stays open after a confirm click so a validation toast can be shown.
            // clickTrue dismisses it itself on success.
            builder.setIsRightDismissAfterClick(false);
            builder.setRightClickListener(new OnDialogButtonClickListener() {
                @Override
                public void onDialogButtonClick(View view) {
                    clickTrue();
                }
            });
            builder.setLeftClickListener(new OnDialogButtonClickListener() {
                @Override
                public void onDialogButtonClick(View view) {
                    // The context must be an Activity; any other context makes this cast throw
                    // ClassCastException.
                    Tools.hideSoftKeyboard((Activity) context);
                }
            });
            dialog = builder.build();
        }
    }

    /**
     * Checks run in order: empty name, then empty URL, then URL format. Only the first failure is
     * shown as a toast.
     */
    private void clickTrue() {
        String name = et_name.getText().toString().trim();
        String url = et_url.getText().toString().trim();
        if (Tools.isStringNull(name)) {
            CToastUtil.toastShort(H.CTX, "请先填写链接名称");
        } else if (Tools.isStringNull(url)) {
            CToastUtil.toastShort(H.CTX, "请先填写链接地址");
        } else if (!url.startsWith("http") && !url.startsWith("ftp")) {
            url = "http://" + url;
            if (!com.dy.ebssdk.util.Tools.isRegularUrl(url)) {
                CToastUtil.toastShort(H.CTX, "请填写正确格式的链接地址");
            } else {
                Tools.hideSoftKeyboard((Activity) context);
                // The argument order (name, url, isUpdate, mUpdatePos) must match the parameters
                // of the LINK handler that receives it.
                EventCall.getInstance().sendEvent(AI_EventCall.TYPE.LINK, name, url, isUpdate, mUpdatePos);
                dialog.dismiss();
            }
        } else if (!com.dy.ebssdk.util.Tools.isRegularUrl(url)) {
            CToastUtil.toastShort(H.CTX, "请填写正确格式的链接地址");
        } else {
            Tools.hideSoftKeyboard((Activity) context);
            EventCall.getInstance().sendEvent(AI_EventCall.TYPE.LINK, name, url, isUpdate, mUpdatePos);
            dialog.dismiss();
        }
    }

    /**
     * Relies on the dialog that init built during construction.
     */
    public void show() {
        dialog.show();
    }
}
