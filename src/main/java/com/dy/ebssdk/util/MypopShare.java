/*
 * A bottom popup that lists apps able to receive an image share and reports the user's pick to a
 * Handler. GetAppList queries PackageManager once and caches the list. openMypop builds the popup
 * from that same list on first use and then reuses it, so a list position and a GetAppList index
 * always agree. The receiver of the message looks up the chosen app with GetAppList().get(arg1).
 * context must be an Activity for the popup to be shown.
 */
package com.dy.ebssdk.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.dy.ebssdk.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 分享草稿图片时选择应用的弹窗：列出能接收图片分享（ACTION_SEND image/*）的应用，选中第 i 个时
 * 向 handler 发送 what 1、arg1 为 i 的消息。
 */
public class MypopShare {
    /**
     * The message's what value; arg1 carries the tapped position, and arg2 is always 0.
     */
    public static final int MSG_SELECT_APP = 1;
    private Context context;
    private Handler handler;
    private PopupWindow popupWindow;
    private List<AppInfo> appList;

    public MypopShare(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
    }

    /**
     * 能接收图片分享的应用，第一次调用时查询。
     */
    public List<AppInfo> GetAppList() {
        // The list is built only once, so apps installed after the first call do not appear until
        // a new MypopShare is created.
        if (appList == null) {
            appList = new ArrayList<AppInfo>();
            PackageManager pm = context.getPackageManager();
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("image/*");
            List<ResolveInfo> resolveInfos = pm.queryIntentActivities(intent, 0);
            for (ResolveInfo info : resolveInfos) {
                // loadLabel gives the user-visible name; the package name and activity name
                // together identify the exact component to send to.
                appList.add(new AppInfo(String.valueOf(info.loadLabel(pm)), info.activityInfo.packageName,
                        info.activityInfo.name));
            }
        }
        return appList;
    }

    public void openMypop() {
        // The popup, list view and adapter are built once, and later opens show the same instance.
        if (popupWindow == null) {
            List<String> names = new ArrayList<String>();
            for (AppInfo app : GetAppList()) {
                names.add(app.getAppName());
            }
            ListView listView = new ListView(context);
            listView.setBackgroundColor(Color.WHITE);
            listView.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, names));
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Names were added in the same order as the app list, so position maps
                    // directly to GetAppList().get(position).
                    handler.obtainMessage(MSG_SELECT_APP, position, 0).sendToTarget();
                }
            });
            // A focusable popup takes key events, so Back closes it.
            popupWindow = new PopupWindow(listView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            // A non-null background together with setOutsideTouchable lets a touch outside the
            // popup dismiss it.
            popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            popupWindow.setOutsideTouchable(true);
            popupWindow.setAnimationStyle(R.style.AnimBottom);
        }
        // Checked after the popup is built, so an empty list still creates the popup but only
        // shows a toast.
        if (GetAppList().isEmpty()) {
            Tools.showToast(context, "没有可以分享的应用");
            return;
        }
        // Anchored to the Activity's decor view so the popup sits at the bottom of the whole
        // window.
        View parent = ((Activity) context).getWindow().getDecorView();
        popupWindow.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
    }

    public void closeMypop() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    public boolean isOpen() {
        return popupWindow != null && popupWindow.isShowing();
    }
}
