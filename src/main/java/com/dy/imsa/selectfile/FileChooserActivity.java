/*
 * Opens the system picker for any openable file and returns the chosen Uri as the result data with
 * RESULT_OK. In every other case it returns RESULT_CANCELED. FileUtils.getPath can then resolve
 * that Uri to a local path.
 */
package com.dy.imsa.selectfile;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;

import com.dy.imsa.BaseActivity;
import com.dy.sdk.utils.CToastUtil;

/**
 * 选择要发送的文件: 交给系统的文件选择, 选中的 Uri 作为结果的 data 交回.
 */
public class FileChooserActivity extends BaseActivity {

    private static final int REQUEST_GET_CONTENT = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            // Accepts any MIME type but asks for openable content only, so the returned Uri can be
            // opened as a stream.
            intent.setType("*/*");
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            try {
                startActivityForResult(Intent.createChooser(intent, "选择文件"), REQUEST_GET_CONTENT);
            } catch (ActivityNotFoundException e) {
                CToastUtil.toastShort(this, "没有可以选择文件的应用");
                setResult(RESULT_CANCELED);
                finish();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_GET_CONTENT) {
            // A result counts only when it is OK and carries a Uri; anything else, including a
            // back press, becomes RESULT_CANCELED.
            if (resultCode == RESULT_OK && data != null && data.getData() != null) {
                Intent result = new Intent();
                result.setData(data.getData());
                setResult(RESULT_OK, result);
            } else {
                setResult(RESULT_CANCELED);
            }
            finish();
        }
    }
}
