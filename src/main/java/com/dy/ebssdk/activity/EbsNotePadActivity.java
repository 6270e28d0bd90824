/*
 * Full-screen drawing pad whose drawing can be shared as an image. The clear, undo and redo
 * buttons call straight into CanvasView. Save takes a screenshot of the canvas through ScreenShot
 * and opens the MypopShare app-picker panel, which was given this activity's handler. When an app
 * is picked, the panel posts MSG_SELECT_APP with the app's index in arg1. The handler then closes
 * the panel and Share sends an ACTION_SEND intent with the saved image to that app.
 */
package com.dy.ebssdk.activity;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.dy.ebssdk.R;
import com.dy.ebssdk.util.AppInfo;
import com.dy.ebssdk.util.MypopShare;
import com.dy.ebssdk.util.ScreenShot;
import com.dy.ebssdk.view.CanvasView;

import java.io.File;

/**
 * @描述: 画笔，分享
 */
@SuppressLint("HandlerLeak")
public class EbsNotePadActivity extends EbsBaseActivity implements View.OnClickListener {

    private CanvasView canvasview;
    private ImageView clear, exit, undo, redo, save;
    private Context context;
    private ScreenShot screenshot;
    private MypopShare share;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.ebs_activity_layout_note);
        // Slides the pad in from the bottom.
        overridePendingTransition(R.anim.ebs_bottom_in, R.anim.ebs_bottom_out);
        context = this;
        canvasview = (CanvasView) findViewById(R.id.CanvasView);
        exit = (ImageView) findViewById(R.id.ebs_exit);
        exit.setOnClickListener(this);
        clear = (ImageView) findViewById(R.id.clear);
        clear.setOnClickListener(this);
        undo = (ImageView) findViewById(R.id.undo);
        undo.setOnClickListener(this);
        redo = (ImageView) findViewById(R.id.redo);
        redo.setOnClickListener(this);
        save = (ImageView) findViewById(R.id.save);
        save.setOnClickListener(this);
        // The screenshot helper is bound to the canvas view, so it captures the drawing.
        screenshot = new ScreenShot(getWindowManager(), canvasview);
        // The handler field is initialised at construction, before onCreate, so it is never null
        // here.
        share = new MypopShare(context, handler);

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.ebs_exit) {
            finish();
        } else if (id == R.id.clear) {
            canvasview.clear();
        } else if (id == R.id.undo) {
            canvasview.undo();
        } else if (id == R.id.redo) {
            canvasview.redo();
        } else if (id == R.id.save) {
            // While the panel is open, repeated taps neither take a new screenshot nor reopen it.
            if (!share.isOpen()) {
                screenshot.ShotScreenwithNPG();
                share.openMypop();
            }
        }

    }

    /**
     * @param app 要分享的程序
     * @描述: 分享文本 +图片
     */
    public void Share(AppInfo app) {
        Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
        // Nothing is sent when no app was given or no screenshot path exists yet.
        if (app != null && screenshot.getBitmapPath() != null) {
            // Targets the chosen app's launcher class directly, so no system chooser appears.
            shareIntent.setComponent(new ComponentName(app.getAppPkgName(), app.getAppLauncherClassName()));
            shareIntent.setType("image/jpeg");
            // NEW_TASK is needed because the share intent targets another app's activity, which
            // reads the screenshot through the app's FileProvider with a read grant.
            shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // The authority is the package name plus "_download_path". It must match a
            // FileProvider authority declared for the app, or getUriForFile throws.
            shareIntent.putExtra(android.content.Intent.EXTRA_STREAM, FileProvider.getUriForFile(context, getPackageName() + "_download_path", new File(screenshot.getBitmapPath())));
            shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, "分享自云平台");
            shareIntent.putExtra(android.content.Intent.EXTRA_TITLE, "我的草稿");
            context.startActivity(shareIntent);
        }


    }

    /**
     * msg.arg1 indexes GetAppList, so the list must not change between showing the panel and the
     * selection.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MypopShare.MSG_SELECT_APP:
                    share.closeMypop();
                    Share(share.GetAppList().get(msg.arg1));
                    break;
            }
        }

    };

    /**
     * Exposes the panel, so other code can check or close it.
     */
    public MypopShare getMypopShare() {
        return share;
    }
}
