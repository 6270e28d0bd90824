/*
 * Base for fetching one experiment's resources and reporting the outcome through IDownOneCallback.
 * startDownOne calls initVersion. If the shared Cocos2dDownResUtil.cocosVersionMap already has
 * entries, initVersion calls getReadyData at once. If not, it queues the id and sends a single
 * version-config request; when that request finishes, getReadyVersion replays the queue.
 * Subclasses supply getReadyData, downResource, downComplete and getTotalProgress. They report
 * back through dealDownProgress, dealDownSuccess and dealDownError, which post to the handler. As
 * a result, onProgress, onSuccess and onError run on the handler's thread. initDialog asks the
 * user whether to continue a download away from WiFi.
 */
package com.dy.sdk.cocos;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;

import com.dy.sdk.download.CDownLoad;
import com.dy.sdk.listener.OnDialogButtonClickListener;
import com.dy.sdk.utils.CTools;
import com.dy.sdk.view.dialog.CommonDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.cny.awf.net.http.CBase;
import org.cny.awf.net.http.H;
import org.cny.awf.net.http.HCallback;
import org.cny.awf.net.http.HResp;

public abstract class AbsCocosDownOne {

    // ------------------------------------------------------------------------
    // 属性定义
    // ------------------------------------------------------------------------
    public static final int CODE_NO_NET = 100;              // 无网
    public static final int CODE_PAUSE_NO_WIFI = 200;       //暂停了非wifi下下载。。
    public static final int CODE_NO_DATA = 300;             //没到获取初始化参数,还没取到版本号
    public static final int CODE_NET_REQUEST_ERROR = 400;   //请求网络数据失败
    public static final int CODE_UNZIP_ERROR = 500;         //资源解压失败
    private Activity ctxAty;
    /**
     * Registered with the CDownLoad singleton; removeDownCallback unregisters it.
     */
    CDownLoad.DownCallBack subCallBack;

    final static String DIALOGTITLE = "提示";
    final static String DIALOG_CONTENT = "当前网络不是WIFI连接，是否继续下载实验资源";

    final static String LOAD_NET_ERROR = "网络连接已断开";
    final static String LOAD_INIT_ENV_ERROR = "初始化环境失败";
    final static String LOAD_ERROR = "加载课程实验失败";

    Context context;

    long updateTime;
    int progress;
    String curSpeedStr = "0kb";
    float commonRate;      //各部分参与的比重（权重）
    float expRate;
    float soRate;
    String commonUrl;
    String expUrl;
    String soUrl;
    /**
     * Set only by the three-argument startDownOne; the shorter overloads reuse the last value,
     * which starts as false.
     */
    boolean isPauseOther;
    String courseId;
    String experimentId;
    boolean isCommonOk;
    boolean isExpOk;
    boolean isSoFileOk;
    private CommonDialog dialog;
    IDownOneCallback iDownOneCallback;
    /**
     * True while a version-config request is in flight, so only one request is sent;
     * getReadyVersion resets it.
     */
    boolean isHasReqVersion;
    /**
     * Ids waiting for the version config. An id started twice before the response is queued twice,
     * so getReadyData runs twice for it.
     */
    List<String> list = new ArrayList<>();

    public void setIDownOneCallback(IDownOneCallback iDownOneCallback) {
        this.iDownOneCallback = iDownOneCallback;
    }

    // ------------------------------------------------------------------------
    // Handler消息机制
    // ------------------------------------------------------------------------
    final static int WHAT_PROGRESS = 1;
    final static int WHAT_SUCCESS = 2;
    final static int WHAT_ERROR = 3;

    /**
     * Handler消息机制
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            int what = msg.what;
            String expId = "";
            Bundle bundle = msg.getData();
            if (bundle != null) {
                expId = bundle.getString("ExpId");
            }
            switch (what) {
                case WHAT_ERROR:
                    // Error messages carry the code in arg1 and the text in obj.
                    int errorCode  = msg.arg1;
                    String e = (String) msg.obj;
                    if (iDownOneCallback != null) {
                        iDownOneCallback.onError(expId, errorCode,e);
                    }


                    break;

                case WHAT_PROGRESS:
                    // Progress messages carry the percentage in arg1 and the speed text in obj.
                    int curProgress = msg.arg1;
                    String speed = (String) msg.obj;
                    if (iDownOneCallback != null) {
                        iDownOneCallback.onProgress(expId, curProgress, speed);
                    }
                    break;

                case WHAT_SUCCESS:
                    if (iDownOneCallback != null) {
                        iDownOneCallback.onSuccess(expId);
                    }
                    break;

                default:
                    break;
            }
        }
    };


    protected abstract int getTotalProgress();

    // ---------------------------------------------------------------
    // 构造函数
    // ---------------------------------------------------------------
    AbsCocosDownOne(Activity activity, IDownOneCallback cb) {
        this.ctxAty = activity;
        context = activity.getApplicationContext();
        iDownOneCallback = cb;
    }

    // ---------------------------------------------------------------
    // 公有方法
    // ---------------------------------------------------------------
    public void startDownOne() {
        startDownOne(experimentId);
    }

    public void startDownOne(String mExpId) {
        startDownOne(mExpId, isPauseOther);
    }

    public void startDownOne(String mExpId, boolean isPauseOther) {
        // Stored before initVersion so the later download steps see this call's choice.
        this.isPauseOther = isPauseOther;

        initVersion(mExpId);
    }

    protected abstract void downComplete(String expId);

    protected abstract void downResource(String _expId);
    protected abstract void getReadyData(String expId);

    // 当前线程不是主线程，则来自子线程。
    private boolean isSubThread() {
        // True when the caller is not the main looper's thread.
        return Looper.getMainLooper().getThread() != Thread.currentThread();
    }

    public void removeDownCallback() {
        if (subCallBack != null)
            CDownLoad.getInstance(context).removeDownCallBack(subCallBack);
        // Cleared even when no callback was registered.
        subCallBack = null;
    }

    public void removeDownOneCallback() {
        if (iDownOneCallback != null) {
            // Once this is null, each handler case skips its callback, so messages still in the
            // queue are dropped.
            iDownOneCallback = null;
        }
    }


    private void initVersion(final String _expId) {

        // A non-empty map means the version config is already loaded, so no request is needed.
        if (null != Cocos2dDownResUtil.cocosVersionMap && Cocos2dDownResUtil.cocosVersionMap.size() >= 1) {
            getReadyData(_expId);
        } else {
            if (CTools.hasInternet(context)) {

                // Queued before the flag check so callers that arrive during the request are also
                // replayed.
                list.add(_expId);
                // Only the first caller sends the request; later ones just wait in the list.
                if (!isHasReqVersion) {
                    isHasReqVersion = true;
                    H.doGet(Cocos2dDownResUtil.getCocosVersionConfigUrl(), new HCallback.HCacheCallback() {
                        @Override
                        public void onError(CBase cBase, String data, Throwable throwable) throws Exception {
                            Log.e("version error", throwable.toString());
                            // The error path still passes data to setCocosVersion and drains the
                            // queue, so queued ids always get getReadyData.
                            Cocos2dDownResUtil.getInstance().setCocosVersion(context, data);
                            getReadyVersion();
                        }

                        @Override
                        public void onCache(CBase c, HResp res, String cache) throws Exception {
                            super.onCache(c, res, cache);
                        }

                        @Override
                        public void onSuccess(CBase cBase, HResp hResp, String data) throws Exception {
                            Cocos2dDownResUtil.getInstance().setCocosVersion(context, data);
                            getReadyVersion();

                        }
                    });
                }
            } else {
                // Clears ids queued by earlier calls as well, but reports CODE_NO_NET only for
                // _expId.
                list.clear();
                dealError(_expId, CODE_NO_NET, LOAD_NET_ERROR);
            }


        }
    }

    private void getReadyVersion() {
        // Reset first so that, if the map is still empty, a later startDownOne can send a new
        // request.
        isHasReqVersion = false;
        if (null != list) {
            for (int i = 0; i < list.size(); i++) {
                // Queued ids are prepared in arrival order, and the queue is emptied afterwards.
                getReadyData(list.get(i));
            }
            list.clear();
        }
    }

    /**
     * A dialog that is already showing is kept. Otherwise a new one is built, so its text and the
     * _expId captured by its buttons come from the current call.
     */
    void initDialog(final String _expId, String msg) {
        if (null != dialog && dialog.isShowing()) {
            if (!dialog.isShowing()) {
                dialog.show();
            }
        } else {
            CommonDialog.TwoButtonBuilder cDialogBuilder = new CommonDialog.TwoButtonBuilder(   ctxAty);
            cDialogBuilder.setTitle(DIALOGTITLE);
            cDialogBuilder.setContentText(msg);
            // With both settings off, the dialog can close only through its buttons.
            cDialogBuilder.setIsCanceledOnTouchOutside(false);
            cDialogBuilder.setIsCancelable(false);
            // Right button continues: it calls downResource for the id captured when the dialog
            // was built.
            cDialogBuilder.setRightClickListener(new OnDialogButtonClickListener() {
                @Override
                public void onDialogButtonClick(View view) {
                    dialog.dismiss();
                    downResource(_expId);
                }
            });
            // Left button declines and reports CODE_PAUSE_NO_WIFI for that id.
            cDialogBuilder.setLeftClickListener(new OnDialogButtonClickListener() {
                @Override
                public void onDialogButtonClick(View view) {
                    dialog.dismiss();
                    dealDownError(_expId, CODE_PAUSE_NO_WIFI, LOAD_NET_ERROR);
                }
            });
            dialog = cDialogBuilder.build();
            dialog.show();

        }
    }

    /**
     * 查看本地是否已记录当前实验的下载状态，已下载完成则返回true
     */

    boolean initCocosRes(String idKey) {
        // Returns true only when the stored state equals CocosDownComplete; every other state, or
        // a missing state, returns false.
        boolean isKeyOk = false;
        if (null != Cocos2dDownResUtil.cocosVersionMap && Cocos2dDownResUtil.cocosVersionMap.size() > 0) {
            if (Cocos2dDownResUtil.cocosVersionMap.containsKey(idKey)) {
                if (Cocos2dDownResUtil.cocosVersionMap.get(idKey).containsKey(Cocos2dDownResUtil.CocosDownStateKey)) {
                    int state = 0;
                    // The state may be stored as Double or as Integer; a Double of 2.0 becomes 2
                    // through intValue. Any other type fails the Integer cast with
                    // ClassCastException.
                    if (Cocos2dDownResUtil.cocosVersionMap.get(idKey).get(Cocos2dDownResUtil.CocosDownStateKey) instanceof Double) {
                        state = ((Double) Cocos2dDownResUtil.cocosVersionMap.get(idKey).get(Cocos2dDownResUtil.CocosDownStateKey)).intValue();
                    } else {
                        state = (Integer) Cocos2dDownResUtil.cocosVersionMap.get(idKey).get(Cocos2dDownResUtil.CocosDownStateKey);
                    }
                    if (state == Cocos2dDownResUtil.CocosDownComplete) {
                        isKeyOk = true;
                    } else if (state == Cocos2dDownResUtil.CocosDownING) {
                        isKeyOk = false;
                    } else if (state == Cocos2dDownResUtil.CocosDownError) {
                        isKeyOk = false;
                    }
                } else {
                    isKeyOk = false;
                }
            } else {    //如果真找不到，构建一个新的数据，默认为版本为1
                // This adds idKey at version 1 to the map, keeping the other entries.
                Map<String, Object> map = new HashMap<String, Object>();
                map.put(Cocos2dDownResUtil.CocosNetVersionKey, 1);
                Cocos2dDownResUtil.cocosVersionMap.put(idKey, map);
                isKeyOk = false;
            }
        } else {
            // An absent or empty map reports CODE_NO_DATA under idKey.
            dealError(idKey, CODE_NO_DATA, LOAD_ERROR);
        }
        return isKeyOk;
    }

    void dealError(String expId, int ErrorCode, String str) {
        // Posts the error through the handler like every other report.
        dealDownError(expId, ErrorCode, str);
    }

    void dealDownProgress(String keyId, int curProgress, String speed) {
        // 将更新进度消息入队
        Message msg = new Message();
        msg.what = WHAT_PROGRESS;
        msg.obj = speed;
        msg.arg1 = curProgress;
        Bundle bundle = new Bundle();
        bundle.putString("ExpId", keyId);
        msg.setData(bundle);
        // The handler delivers the progress later on its own thread, so workers can call this
        // method.
        handler.sendMessage(msg);
    }

    private void dealSubThreadSuccess(String keyId) {
        //直接回调
        if (iDownOneCallback != null) {
            iDownOneCallback.onSubThreadSuccess(keyId);
        }
    }

    void dealDownSuccess(String keyId) {
        // From a worker thread, onSubThreadSuccess fires at once on that thread and onSuccess
        // follows later through the handler. From the main thread, only onSuccess fires.
        if (isSubThread()) {
            dealSubThreadSuccess(keyId);
        }

        Message msg = new Message();
        msg.what = WHAT_SUCCESS;
        Bundle bundle = new Bundle();
        bundle.putString("ExpId", keyId);
        msg.setData(bundle);
        handler.sendMessage(msg);
    }

    void dealDownError(String keyId, int code, String str) {
        // Errors are always delivered through the handler, whatever thread reports them.
        Message msg = new Message();
        msg.what = WHAT_ERROR;
        msg.obj = str;
        msg.arg1 = code;
        Bundle bundle = new Bundle();
        bundle.putString("ExpId", keyId);
        msg.setData(bundle);
        handler.sendMessage(msg);
    }

}
