package com.dy.sso.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Base64;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.facebook.drawee.view.SimpleDraweeView;

/**
 * The picture check asked before an SMS code is sent. requestVerification fetches a check (its
 * mark and picture) with ValidationCodeHelper. When the user must type the picture's code
 * (needInput), a dialog shows the picture and verifySuccess gets the mark and the typed code;
 * otherwise verifyImage gets the mark and the picture at once. A failed fetch goes to verifyFail.
 */
public class VerificationModule {

    public interface VerifyCallback {
        void verifySuccess(String mark, String verifyCode);

        void verifyImage(String mark, String imageUrl);

        void verifyFail(String msg);
    }

    /**
     * A callback that tells the user when no check could be fetched.
     */
    public static abstract class DefaultVerifyCallback implements VerifyCallback {
        @Override
        public void verifyFail(String msg) {
            SToastUtil.toastShort(msg);
        }
    }

    private final Context context;
    private final boolean needInput;
    private final VerifyCallback callback;
    /**
     * Raised by requestVerification and cleared when its answer comes, so one click sends one
     * request; a cancelled request's answer is dropped.
     */
    private boolean requesting = false;
    private boolean cancelled = false;
    private int requestId = 0;
    private AlertDialog dialog;

    public VerificationModule(Context context, boolean needInput, VerifyCallback callback) {
        this.context = context;
        this.needInput = needInput;
        this.callback = callback;
    }

    public void requestVerification() {
        if (requesting) {
            return;
        }
        requesting = true;
        cancelled = false;
        final int id = ++requestId;
        ValidationCodeHelper.validation(new ValidationCodeHelper.ValidationMarkListener() {
            @Override
            public void onValidation(String mark, String img, String json) {
                if (id != requestId) {
                    return;
                }
                requesting = false;
                if (cancelled || callback == null) {
                    return;
                }
                if (mark == null) {
                    callback.verifyFail("获取验证信息失败，请稍后再试");
                } else if (needInput) {
                    showInput(mark, img);
                } else {
                    callback.verifyImage(mark, img);
                }
            }
        });
    }

    /**
     * Drops the answer of a request still running and closes the dialog.
     */
    public void cancelVerify() {
        cancelled = true;
        requesting = false;
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    private void showInput(final String mark, String img) {
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            return;
        }
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        int padding = Tools.dip2px(context, 16);
        layout.setPadding(padding, padding, padding, 0);
        int imageHeight = Tools.dip2px(context, 48);
        if (img != null && img.startsWith("data:image")) {
            // An inline picture: data:image/png;base64,....
            ImageView image = new ImageView(context);
            byte[] bytes = Base64.decode(img.substring(img.indexOf(',') + 1), Base64.DEFAULT);
            Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            image.setImageBitmap(bitmap);
            layout.addView(image, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, imageHeight));
        } else if (!TextUtils.isEmpty(img)) {
            SimpleDraweeView image = new SimpleDraweeView(context);
            image.setImageURI(Uri.parse(img));
            layout.addView(image, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, imageHeight));
        }
        final EditText input = new EditText(context);
        input.setHint("请输入图中的验证码");
        input.setInputType(InputType.TYPE_CLASS_TEXT);
        input.setSingleLine(true);
        layout.addView(input, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        dialog = new AlertDialog.Builder(context)
                .setTitle("图形验证")
                .setView(layout)
                .setNegativeButton("取消", null)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        String code = input.getText().toString().trim();
                        if (TextUtils.isEmpty(code)) {
                            SToastUtil.toastShort("请输入图中的验证码");
                        } else {
                            callback.verifySuccess(mark, code);
                        }
                    }
                })
                .create();
        dialog.show();
    }
}
