/*
 * Plays a video from a path or URL through a MediaPlayer that renders into a SurfaceView inside an
 * inflated layout, with a seek bar, time labels and play/pause, full-screen, back and close
 * controls. Every public play overload ends in the four-argument play, which releases any previous
 * player, records the URL and start position, and attaches a SurfaceHolder callback; either
 * surfaceCreated or play itself then calls play_video. play_video prepares asynchronously, and its
 * onPrepared seeks, starts and launches a thread that posts message 0 to the handler every 500 ms
 * to refresh the progress display. Flags such as isCanPlay, PauseFlag, isCompletion,
 * isActivityPause and isPlayResume are shared by these callbacks and decide whether a tap or call
 * pauses, resumes or rebuilds the player. Destroying the surface saves the position to a record
 * file, which play(String) reads back, and orientation changes resize the view and switch which
 * buttons are shown.
 */
package com.dy.sdk.view;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dy.sdk.R;
import com.dy.sdk.listener.ObserverTree;
import com.dy.sdk.utils.CToastUtil;
import com.dy.sdk.utils.CTools;
import com.dy.sdk.utils.CVideoRecordUtil;
import com.dy.sdk.utils.VoicePlayer;
import com.dy.sdk.utils.ali.ALiUrlHelper;

import java.io.File;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The view is its own click, seek-bar and video-size listener. onClick dispatches on the view id,
 * and only the end of a seek-bar drag acts.
 */
public class CVideoView extends RelativeLayout implements View.OnClickListener, SeekBar.OnSeekBarChangeListener,
        MediaPlayer.OnVideoSizeChangedListener {

    /**
     * Tag used for every Log.e call in this class.
     */
    private static final String TAG = CVideoView.class.getSimpleName();
    private static final Logger L = LoggerFactory.getLogger(CVideoView.class);
    private SurfaceView surfaceView;
    private RelativeLayout frameVideo;

    /**
     * True while the video is paused, stopped or finished, and false once startPlay has run.
     * playOrPause reads it to choose between pausing and resuming.
     */
    protected boolean PauseFlag = false;
    /**
     * Milliseconds handed to seekTo in startPlay. pause, surfaceDestroyed and the seek bar update
     * it, and completion sets it to 0 so that the next start replays from the beginning.
     */
    protected int currentPosition = 0;
    private Context context;

    //判断是否横向显示
    protected boolean isBigScreen = false;
    /**
     * Set from the isBigScreen XML attribute. When true, onPrepared switches to the big layout at
     * once, and changeBigScreen hides the back, zoom and close buttons.
     */
    protected boolean isDefaultBigScreen = false;
    //  是否首次创建surface
    protected boolean isFirstCreateSurface = true;
    //  播放控制布局
    private LinearLayout lin_function_menu;
    //  播放控制布局是否需要显示
    protected boolean isShowFunction = true;
    //  中间暂停布局
    private LinearLayout lin_center_pause_flag;
    //  播放加载进度圆条
    private ProgressBar pb_video_loading;
    private ImageView iv_play_pause_video;
    private ImageView iv_full_screen;
    private ImageView iv_video_back;
    private ImageView iv_video_close;
    private TextView tv_real_time;
    private TextView tv_all_time;
    private SeekBar sb_video;
    //  播放本地文件
    protected boolean isLocaleVideo = false;
    /**
     * Null until initSurfaceHolder runs. stop_video removes the callback and sets this back to
     * null, so the next play registers a new callback.
     */
    protected SurfaceHolder surfaceHolder;
    /**
     * Kept so that stop_video can remove exactly the callback added in initSurfaceHolder.
     */
    private SurfaceHolder.Callback surfaceCallback;

    protected String videoUrl;              //当前播放视频路径
    protected boolean isVideoShowing;       //视频播放是否显示
    /**
     * True only from onPrepared until a stop or a save. It guards pause and stop, and decides
     * whether MediaPlayer.stop is called before reset.
     */
    protected boolean isCanPlay;            //视频是否准备好播放
    protected boolean isCompletion = false; //视频是否播放完成
    protected boolean isStop;              //是否手动终止视频播放
    /**
     * Limits the network toast in the handler to once per playback. updateSeekBar sets it back to
     * false when a new video is prepared.
     */
    protected boolean isHasShowNoNet = false; //是否已经提示过网络错误
    /**
     * Set by pause(boolean, boolean) only while a video is showing. While it is true, play does
     * not start the player itself, surfaceCreated replays after the surface is recreated, and
     * player errors are not reported. onPrepared clears it.
     */
    protected boolean isActivityPause = false;//activity 是否调用过pause 方法
    /**
     * When this is false and isActivityPause is true, onPrepared pauses right after starting. The
     * restored video then sits at its saved position without playing.
     */
    protected boolean isPlayResume = false; //activity 暂停后是否恢复播放

    protected MediaPlayer mediaPlayer;
    /**
     * Loop condition of the polling thread started in updateSeekBar. The error listener and both
     * stop methods set it to false.
     */
    protected boolean isPlaying;
    protected Thread thread;
    /**
     * Created without a Looper argument, so it handles messages on the thread that built the view.
     * The polling thread sends message 0 here so that the widgets are updated off the worker
     * thread.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0 && mediaPlayer != null) {
                if (!CTools.hasInternet(context) && !isHasShowNoNet) {
                    CToastUtil.toastLong(context, "请检查网络是否连接");
                    isHasShowNoNet = true;
                }
                // The seek bar maximum is the duration in milliseconds, set in updateSeekBar, so
                // the position maps straight onto the bar. For example, 65000 ms into a 120000 ms
                // video puts the bar at 65000 of 120000.
                sb_video.setProgress(mediaPlayer.getCurrentPosition());//播放进度到seekbar
                String realTime = CTools.milliseconds2Time(mediaPlayer.getCurrentPosition());
                //追踪到当前的播放时间
                tv_real_time.setText("" + realTime);
                //当播放完成时
                if (isCompletion) {
                    tv_real_time.setText(CTools.milliseconds2Time(mediaPlayer.getDuration()));
                    sb_video.setProgress(mediaPlayer.getDuration());
                }
            }
        }
    };


    /**
     * Optional. When set, a single tap calls it instead of the default show/hide toggle in
     * clickVideoScreenOneTime.
     */
    private ScreenClickListener screenClickListener;
    /**
     * Time of the latest tap on the video frame. onClick uses it to decide whether to post the
     * runnable, and the runnable uses it to detect a second tap.
     */
    protected long clickTime;
    /**
     * File name under the app's files directory where playback positions are saved and read back.
     */
    protected final String videoRecord = "video_record.txt";
    /**
     * Window in milliseconds separating a double tap from a single tap.
     */
    private final int TIME_CLICK_DOUBLE_ACTION = 200;
    private int lastX;
    private int lastY;
    private int newX;
    private int newY;
    /**
     * Display size in pixels, read once in the constructor. It limits the enlarged size of
     * portrait videos in updateOrientationLayout.
     */
    private int screenWidth;
    private int screenHeight;
    /**
     * Fallback portrait height in dp, converted with CTools.dip2px.
     */
    private final int DefaultHeight = 200;//dp
    /**
     * Frame size captured on each configuration change. Non-positive values are replaced before
     * use.
     */
    protected int initWidth;
    protected int initHeight;
    /**
     * This view's portrait size, remembered the first time a tall video is laid out. It is
     * restored when leaving the big screen.
     */
    protected RelativeLayout.LayoutParams initParams;
    /**
     * Last fid passed to playFid. isVideoPlay compares against it to ignore a repeat request for
     * the same file.
     */
    protected String fileId;
    /**
     * Built on the first playFid call and reused afterwards, because it keeps no per-call state.
     */
    private ALiUrlHelper.OnCallUrl urlCall;
    protected ObserverTree.VideoCompleteListener completeListener;
    protected ObserverTree.VideoSizeListener videoSizeListener;
    /**
     * Posted 200 ms after a first tap, and decides at that moment what the tap meant. For taps at
     * t=0 and t=150, clickTime becomes 150 and the runnable at t=200 sees 50 < 200, so it counts
     * as a double tap and toggles playback. With one tap at t=0, it sees 200, which is not less
     * than 200, so it counts as a single tap.
     */
    Runnable runnable = new Runnable() {

        @Override
        public void run() {
            if (System.currentTimeMillis() - clickTime < TIME_CLICK_DOUBLE_ACTION) {  //双击
                // 双击暂停/播放
                if (mediaPlayer != null && isCanPlay) {
                    playOrPause();
                }

            } else {  //单击
                // 视频单击显示/隐藏 功能布局
                if (screenClickListener != null) {
                    screenClickListener.onClickVideo();
                } else {
                    clickVideoScreenOneTime();
                }
            }
        }
    };

    /**
     * Passes null attributes, so isBigScreen defaults to false and isFuncMenuShow to true.
     */
    public CVideoView(Context context) {
        this(context, null);
    }

    /**
     * Attributes are read and the TypedArray is recycled before inflating. context must be
     * assigned before initViews, which inflates with it.
     */
    public CVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.CVideoView);
        isDefaultBigScreen = array.getBoolean(R.styleable.CVideoView_isBigScreen, false);
        isShowFunction = array.getBoolean(R.styleable.CVideoView_isFuncMenuShow, true);
        array.recycle();

        this.context = context;
        initViews();
        getScreen();
    }

    /**
     * Taken once at construction, so the values are not refreshed after a rotation.
     */
    private void getScreen() {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
    }

    /**
     * Inflates the layout straight into this view. Play/pause stays disabled until onPrepared
     * enables it, so it cannot act on an unprepared player.
     */
    private void initViews() {
        View rootView = LayoutInflater.from(context).inflate(R.layout.fragment_video, this);
        frameVideo = (RelativeLayout) rootView.findViewById(R.id.rel_frame_dialog_video);
        lin_function_menu = (LinearLayout) rootView.findViewById(R.id.lin_bottom_function_menu);
        pb_video_loading = (ProgressBar) rootView.findViewById(R.id.pb_video_loading);
        surfaceView = (SurfaceView) rootView.findViewById(R.id.sv_detail);
        surfaceView.setVisibility(VISIBLE);
        iv_video_back = (ImageView) rootView.findViewById(R.id.img_video_back);
        iv_video_close = (ImageView) rootView.findViewById(R.id.img_video_close);
        sb_video = (SeekBar) rootView.findViewById(R.id.sb_progress_video);
        lin_center_pause_flag = (LinearLayout) rootView.findViewById(R.id.lin_center_pause_flag);
        iv_play_pause_video = (ImageView) rootView.findViewById(R.id.img_play_pause_video);
        iv_full_screen = (ImageView) rootView.findViewById(R.id.img_full_screen);
        tv_real_time = (TextView) rootView.findViewById(R.id.tv_real_time_video);
        tv_all_time = (TextView) rootView.findViewById(R.id.tv_all_time_video);
        frameVideo.setOnClickListener(this);
        lin_center_pause_flag.setOnClickListener(this);
        iv_video_back.setOnClickListener(this);
        iv_video_close.setOnClickListener(this);
        iv_play_pause_video.setOnClickListener(this);
        iv_full_screen.setOnClickListener(this);
        sb_video.setOnSeekBarChangeListener(this);
        iv_play_pause_video.setEnabled(false);
        iv_play_pause_video.setClickable(false);
    }

    /**
     * With istop true, the surface draws above the window. Media-overlay ordering and a
     * transparent pixel format are always applied.
     */
    public void setSurfaceTop(boolean istop) {
        surfaceView.setZOrderOnTop(istop);
        surfaceView.setZOrderMediaOverlay(true);//支持透明值
        surfaceView.getHolder().setFormat(PixelFormat.TRANSPARENT);//设为透明
    }

    /**
     * Stores the flag and reapplies it, which also shows the loading spinner again.
     */
    private void setFunctionIsShow(boolean isShow) {
        isShowFunction = isShow;
        showOrHideFunction();
    }

    private LayoutParams getCurLayoutParams() {
        // The cast assumes the frame's parent gives it RelativeLayout parameters; otherwise it
        // throws ClassCastException.
        return (LayoutParams) frameVideo.getLayoutParams();
    }

    /**
     * @param width  value in piexl
     * @param height value in piexl
     */
    private void setCurLayoutParams(int width, int height) {
        // Resizes this whole view rather than the inner frame. This needs existing layout params,
        // so the view must already be attached to a parent.
        ViewGroup.LayoutParams vp = getLayoutParams();
        vp.width = width;
        vp.height = height;
        setLayoutParams(vp);
    }

    /**
     * 显示/隐藏播放布局控件
     */
    private void showOrHideFunction() {
        // The spinner is always shown here and is hidden again only by onPrepared or a failure in
        // play_video. Every control follows isShowFunction.
        pb_video_loading.setVisibility(View.VISIBLE);
        lin_function_menu.setVisibility(isShowFunction ? View.VISIBLE : View.GONE);
        sb_video.setVisibility(isShowFunction ? View.VISIBLE : View.GONE);
        iv_play_pause_video.setVisibility(isShowFunction ? View.VISIBLE : View.GONE);
        tv_real_time.setVisibility(isShowFunction ? View.VISIBLE : View.GONE);
        tv_all_time.setVisibility(isShowFunction ? View.VISIBLE : View.GONE);
        iv_video_close.setVisibility(isShowFunction ? View.VISIBLE : View.GONE);
        iv_full_screen.setVisibility(isShowFunction ? View.VISIBLE : View.GONE);
    }

    /**
     * 显示隐藏顶部返回键，底部缩放键
     */
    public void showOrHidFunction(boolean isReturnShow, boolean isZoomShow, boolean isCloseShow) {
        // Public override of the three corner buttons, regardless of isShowFunction.
        setReturnViewShow(isReturnShow);
        setZoomViewShow(isZoomShow);
        setCloseViewShow(isCloseShow);
    }

    private void setReturnViewShow(boolean isReturnShow) {
        if (isReturnShow) {
            iv_video_back.setVisibility(VISIBLE);
        } else {
            iv_video_back.setVisibility(GONE);
        }
    }

    private void setZoomViewShow(boolean isZoomShow) {
        if (isZoomShow) {
            iv_full_screen.setVisibility(VISIBLE);
        } else {
            iv_full_screen.setVisibility(GONE);
        }
    }

    private void setCloseViewShow(boolean isCloseShow) {
        if (isCloseShow) {
            iv_video_close.setVisibility(VISIBLE);
        } else {
            iv_video_close.setVisibility(GONE);
        }
    }

    /**
     * 底部控制布局
     */
    public View getBottomFunctionView() {
        return lin_function_menu;
    }

    public void setScreenClickListener(ScreenClickListener screenClickListener) {
        this.screenClickListener = screenClickListener;
    }

    /**
     * 视频服务是否在播放
     *
     * @param oldPath 正在播放的视频
     * @param newPath 即将播放的视频
     * @return 是否是正在播放的视频
     */
    private boolean isVideoPlay(String oldPath, String newPath) {
        // Returns true only when a player exists and newPath equals oldPath, so a null newPath
        // gives false. If that video had finished, it restarts from currentPosition, which
        // completion set to 0. In both matching cases it shows a toast and tells the caller to
        // skip reloading.
        boolean isVideoPlaying = false;
        if (mediaPlayer != null && newPath != null && newPath.equals(oldPath)) {
            if (isCompletion) {
                //当视频播放完成时 且重新添加了该视频 调用此方法时 默认重新播放
                startPlay();
                isCompletion = false;
                PauseFlag = false;
                iv_play_pause_video.setImageResource(R.drawable.iv_video_play);
            }
            CToastUtil.toastShort(context, "视频正在播放");
            isVideoPlaying = true;
        }
        return isVideoPlaying;
    }

    /**
     * 播放视频
     *
     * @param videoPath 视频路径/url
     */
    public void play(String videoPath) {
        // Resumes from the position saved for this exact path string in the record file.
        int playPos = getLocalPlayRecord(videoPath);
        play(videoPath, playPos);
    }

    /**
     * 播放视频
     *
     * @param fid   视频文件id
     * @param token 获取视频地址用的token
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void playFid(String fid, String token) {
        // Ignored when fid equals the last fileId and a player exists. Otherwise the surface is
        // hidden behind a black background while ALiUrlHelper fetches the URL. On success,
        // play(url) resumes from any saved position; on error, the surface comes back and a toast
        // is shown.
        if (!isVideoPlay(fileId, fid)) {
            setFunctionIsShow(isShowFunction);
            frameVideo.setBackground(getResources().getDrawable(R.color.color_black));
            surfaceView.setVisibility(GONE);
            fileId = fid;
            if (urlCall == null) {
                urlCall = new ALiUrlHelper.OnCallUrl() {
                    @Override
                    public void onError() {
                        frameVideo.setBackground(null);
                        surfaceView.setVisibility(VISIBLE);
                        CToastUtil.toastShort(context.getApplicationContext(), "视频地址获取失败");
                    }

                    @Override
                    public void onSuccess(String url) {
                        frameVideo.setBackground(null);
                        surfaceView.setVisibility(VISIBLE);
                        play(url);
                    }
                };
            }
            ALiUrlHelper.getUrl(token, fid, urlCall);
        }
    }

    /**
     * 播放视频
     *
     * @param videoPath  视频路径/url
     * @param currentPos 开始播放时间
     */
    public void play(String videoPath, int currentPos) {
        // Treats the source as a network video, so a connectivity check runs first.
        play(videoPath, currentPos, false);
    }

    /**
     * 播放视频
     *
     * @param videoPath  视频路径/url
     * @param currentPos 开始播放时间
     */
    public void play(String videoPath, int currentPos, boolean isLocaleVideo) {
        play(videoPath, currentPos, isLocaleVideo, isShowFunction);
    }

    /**
     * 播放视频
     *
     * @param videoPath      视频路径/url
     * @param currentPos     开始播放时间
     * @param isShowFunction 视频控制布局是否需要显示
     */
    public void play(String videoPath, int currentPos, boolean isLocaleVideo, boolean isShowFunction) {
        // The flags are set before the path is checked, so even an empty path marks the video as
        // showing. A remote source needs CTools.hasInternet to pass. A negative start, such as
        // -500, is clamped to 0. The old player is released before the new URL is stored. If the
        // surface already exists and no activity pause is pending, playback starts here, because
        // surfaceCreated will not fire again; otherwise surfaceCreated starts it.
        this.isLocaleVideo = isLocaleVideo;
        isVideoShowing = true;
        isStop = false;
        if (videoPath != null && !"".equals(videoPath)) {
            if (!isLocaleVideo && !CTools.hasInternet(context)) {
                CToastUtil.toastLong(context, "请检查网络是否连接");
                return;
            }
            currentPos = currentPos < 0 ? 0 : currentPos;
            if (!isVideoPlay(videoUrl, videoPath)) {
                stop_MediaPlayer();
                showOrHideView(this, VISIBLE);
                if (surfaceView.getVisibility() == GONE) {
                    surfaceView.setVisibility(VISIBLE);
                }
                setFunctionIsShow(isShowFunction);
                videoUrl = videoPath;
                currentPosition = currentPos;
                isCompletion = false;
                //  创建SurfaceView
                initSurfaceView();
                if (!isFirstCreateSurface && !isActivityPause) {
                    //  不是第一创建surfaceHolder 立即播放
                    play_video();
                }
            }
        } else {
            //  视频没有找到
            CToastUtil.toastLong(context, "视频没有找到");
        }
    }

    public void resume() {
    }

    /**
     * 暂停视频
     */
    public void pause() {
        // Does nothing before onPrepared or after a stop. It records the position so that
        // startPlay can seek back to it, and shows the center pause overlay. It calls
        // VoicePlayer.reStartOtherAppMusic, which pairs with pauseOtherAppMusic in startPlay.
        if (mediaPlayer != null && isCanPlay) {
            currentPosition = mediaPlayer.getCurrentPosition();
            iv_play_pause_video.setImageResource(R.drawable.iv_video_pause);
            lin_center_pause_flag.setVisibility(VISIBLE);
            mediaPlayer.pause();
            PauseFlag = true;
            VoicePlayer.reStartOtherAppMusic(context.getApplicationContext());
        }
    }

    public void pause(boolean isActivityPause, boolean isPlayResume) {
        pause();
        // The flags change only while a video is showing, so pausing with nothing shown leaves
        // later surface callbacks unaffected.
        if (isVideoShowing) {
            this.isPlayResume = isPlayResume;
            this.isActivityPause = isActivityPause;
        }
    }

    /**
     * 停止视频播放， 初始化属性
     */
    public void stop() {
        // The full teardown runs only after onPrepared; before that, only the flag is set.
        isStop = true;
        if (isVideoShowing && isCanPlay) {
            stop_video();
        }
    }

    private void initSurfaceView() {
        // Installs the holder and callback only once, until stop_video sets the holder back to
        // null.
        if (surfaceHolder == null) {
            initSurfaceHolder();
        }
    }

    /**
     * 初始化MediaPlayer
     */
    private void initMediaPlayer() {
        // Returns early when a player exists, so the listeners are attached once per player. After
        // any release the field is null, and the next call builds a new player.
        if (mediaPlayer != null) { //already exists
            Log.e(TAG, "mediaPlayer not null");
            return;
        }
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnVideoSizeChangedListener(this);
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        /*
         * 监听视频播放完毕事件
		 */
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

            @Override
            public void onCompletion(MediaPlayer mp) {
                // Sets currentPosition to 0 and PauseFlag to true, so the next play/pause tap
                // replays from the start through startPlay.
                isCompletion = true;
                PauseFlag = true;
                iv_play_pause_video.setImageResource(R.drawable.iv_video_pause);
                currentPosition = 0;
                System.out.println("CVideoView" + "mediaPlayer" + "on-Completion");
                if (completeListener != null) {
                    completeListener.videoComplete();
                }
            }
        });

        /*
         * 监听视频出错
		 */
        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // Releases the player and sets it to null, so the next play/pause tap or seek-bar
                // release rebuilds it through play_video. The listener is not told while an
                // activity pause is pending.
                if (mediaPlayer != null) {
                    mediaPlayer.reset();
                    mediaPlayer.release();
                    mediaPlayer = null;
                }
                isPlaying = false;
                System.out.println("CVideoView" + "mediaPlayer" + "on-Error");
                if (completeListener != null && !isActivityPause) {
                    completeListener.videoError();
                }
                return false;
            }
        });
    }

    public void setCompleteListener(ObserverTree.VideoCompleteListener listener) {
        this.completeListener = listener;
    }

    public void setVideoSizeListener(ObserverTree.VideoSizeListener videoSizeListener) {
        this.videoSizeListener = videoSizeListener;
    }

    /**
     * 初始化SurfaceHolder
     */
    private void initSurfaceHolder() {
        // Runs from initSurfaceView or play_video only when no holder is stored, and adds the
        // callback only then.
        Log.e("initSurfaceHolder null?", (surfaceView.getHolder().getSurface() == null) + "");
        if (surfaceHolder != null) {
            Log.e(TAG, "surfaceHolder not null");
            return;
        }
        surfaceHolder = surfaceView.getHolder();// 取得holder
        // Push-buffer type is set only on API 14 and lower.
        if (Build.VERSION.SDK_INT <= 14) {
            surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS); // 4.0版本之下需要设置的属性
        }
        // Keeps the screen awake while this surface is displayed.
        surfaceHolder.setKeepScreenOn(true);
        Log.e("surface is null", (surfaceView.getHolder().getSurface() == null) + "");
        /*
         * 添加SurfaceHolder监听事件
		 */
        surfaceHolder.addCallback(surfaceCallback = new SurfaceHolder.Callback() {

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) { // SurfaceView销毁后停止播放
                Log.e(TAG, "surfaceHolder -destroy");
                Log.e("surface is null", (surfaceView.getHolder().getSurface() == null) + "");
                // The position is read before stop_MediaPlayer releases the player.
                // saveCurrentLocation writes only while isCanPlay is true and then clears it, and
                // stop_MediaPlayer clears it too, so the second call writes nothing after this
                // branch has run.
                if (mediaPlayer != null) {
                    currentPosition = mediaPlayer.getCurrentPosition();
                    saveCurrentLocation();
                    stop_MediaPlayer();
                }
                saveCurrentLocation();

            }

            @Override
            public void surfaceCreated(SurfaceHolder holder) { // SurfaceView创建后开始视频播放

                Log.e(TAG, "surfaceHolder -create");
                Log.e("surface is null", (surfaceView.getHolder().getSurface() == null) + "");
                // Plays only on the first creation or after an activity pause. In other cases play
                // calls play_video directly. The first-creation flag is cleared whichever branch
                // runs, including when the network check fails.
                if (isLocaleVideo || CTools.hasInternet(context)) {
                    if (isFirstCreateSurface) {
                        play_video();
                    }
                    else if (isActivityPause)
                        play_video();
                } else {
                    CToastUtil.toastLong(context, "请检查网络是否连接");
                }
                isFirstCreateSurface = false;
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }
        });
    }

    /**
     * 播放视频
     */
    protected void play_video() {
        // The button is disabled until onPrepared. A player that is playing is stopped and reset
        // first, because setDataSource needs an idle player. Any exception hides the spinner and
        // reports videoError.
        iv_play_pause_video.setClickable(false);
        iv_play_pause_video.setEnabled(false);
        if (mediaPlayer == null) {
            initMediaPlayer();
        }
        if (surfaceHolder == null) {
            initSurfaceHolder();
        }
        try {
            if (mediaPlayer.isPlaying()) {
                isCanPlay = false;
                mediaPlayer.stop();
                mediaPlayer.reset();
            }
            mediaPlayer.setDataSource(videoUrl);//指定音视频文件的路径
            mediaPlayer.setDisplay(surfaceHolder);//设置显示视频
            mediaPlayer.prepareAsync();//进行缓冲
            //  准备完成后，开始播放
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    Log.e(TAG, "media -onPrepared");
                    Log.e("surface is null", (surfaceView.getHolder().getSurface() == null) + "");
                    // Order matters: controls are enabled, the big layout is applied if it is the
                    // default, startPlay seeks to currentPosition, and polling starts. Only then
                    // is an activity-pause request without resume applied as an immediate pause,
                    // after which both flags are cleared.
                    isCanPlay = true;
                    pb_video_loading.setVisibility(GONE);
                    iv_play_pause_video.setImageResource(R.drawable.iv_video_play);
                    iv_play_pause_video.setEnabled(true);
                    iv_play_pause_video.setClickable(true);
                    if (isDefaultBigScreen) {
                        updateOrientationLayout(true);
                    }
                    startPlay();
                    PauseFlag = false;
                    updateSeekBar();
                    if (!isPlayResume && isActivityPause) {
                        pause();
                    }
                    isActivityPause = false;
                    isPlayResume = false;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            pb_video_loading.setVisibility(GONE);
            if (completeListener != null) {
                completeListener.videoError();
            }
        }

    }

    /**
     * @param view 需要显示/隐藏的控件
     * @param id   View.VISIBLE/GONE/INVISIBLE
     */
    private void showOrHideView(View view, int id) {
        // id is a visibility constant such as View.VISIBLE or View.GONE, not a view id.
        view.setVisibility(id);
    }


    /**
     * 更新进度条
     */
    protected void updateSeekBar() {
        // Sets the bar maximum to the duration in milliseconds. For example, a 125000 ms video
        // gets max 125000 and the "/" label with its formatted time. Each call starts a new
        // thread, which exits when isPlaying turns false or when an interrupt makes sleep throw.
        isHasShowNoNet = false;
        final String allTime = CTools.milliseconds2Time(mediaPlayer.getDuration());
        sb_video.setMax(mediaPlayer.getDuration());
        tv_all_time.setText("/" + allTime);
        thread = new Thread() {
            @Override
            public void run() {
                try {
                    isPlaying = true;
                    while (isPlaying) {
                        handler.sendEmptyMessage(0);
                        sleep(500);//控制线程休眠时间
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        };
        thread.start();

    }

    @Override
    public void onClick(View v) {
        // Back toggles isBigScreen even before preparation, while full-screen waits for isCanPlay.
        // Close hides the view and tears everything down.
        int id = v.getId();
        if (id == R.id.img_video_back) {  //点击返回键
            isBigScreen = !isBigScreen;
            updateOrientationLayout(isBigScreen);
        } else if (id == R.id.img_video_close) {
            hideAndStopVideo();
            surfaceView.invalidate();
            surfaceView.setVisibility(GONE);
        } else if (id == R.id.img_play_pause_video) {//暂停
            Log.e("Visibility", "" + v.getVisibility());
            playOrPause();
        } else if (id == R.id.img_full_screen) {//屏幕大小切换
            if (isCanPlay) {
                isBigScreen = !isBigScreen;
                updateOrientationLayout(isBigScreen);
            }
        } else if (id == R.id.rel_frame_dialog_video) {
            //  单击事件
            if (System.currentTimeMillis() - clickTime > TIME_CLICK_DOUBLE_ACTION)
                handler.postDelayed(runnable, TIME_CLICK_DOUBLE_ACTION);
            // Only a tap more than 200 ms after the previous one posts the runnable. The timestamp
            // is updated on every tap, so the runnable can see a second tap.
            clickTime = System.currentTimeMillis();
        } else if (id == R.id.lin_center_pause_flag) { //中间暂停布局
            playOrPause();
        }
    }

    /**
     * 单击显示/隐藏功能布局
     */
    protected void clickVideoScreenOneTime() {
        // In portrait the close button follows the bottom menu; in landscape the back button does.
        // Nothing toggles when the controls are disabled.
        if (isShowFunction) {
            if (CTools.isScreenOrientationPortrait(context)) {
                if (lin_function_menu.getVisibility() == View.GONE) {
                    setCloseViewShow(true);
                    showOrHideView(lin_function_menu, VISIBLE);
                } else {
                    setCloseViewShow(false);
                    showOrHideView(lin_function_menu, GONE);
                }
            } else {
                if (lin_function_menu.getVisibility() == View.GONE) {
                    setReturnViewShow(true);
                    showOrHideView(lin_function_menu, VISIBLE);
                } else {
                    setReturnViewShow(false);
                    showOrHideView(lin_function_menu, GONE);
                }
            }
        }
    }

    /**
     * 暂停&播放
     */
    private void playOrPause() {
        // With no player, as after an error or a stop, the stored videoUrl is reloaded through
        // play_video.
        if (mediaPlayer != null) {
            if (PauseFlag == false) { //正在播放，暂停
                pause();
            } else {     //已暂停，继续播放
                startPlay();
                lin_center_pause_flag.setVisibility(View.GONE);
                iv_play_pause_video.setImageResource(R.drawable.iv_video_play);
                PauseFlag = false;
                isCompletion = false;
            }
        } else {            //播放器已释放，重新播放
            iv_play_pause_video.setImageResource(R.drawable.iv_video_play);
            play_video();
        }
    }

    private void startPlay() {
        // Needs a prepared player. It seeks to currentPosition before start, so a paused or
        // restored video resumes where it left off.
        VoicePlayer.pauseOtherAppMusic(context.getApplicationContext());
        mediaPlayer.seekTo(currentPosition);
        mediaPlayer.start();
    }

    /**
     * 停止播放，停止播放线程
     */
    private void hideAndStopVideo() {
        // Resets the time labels and hides the whole view, then performs the full teardown.
        if (getVisibility() == View.VISIBLE) {
            tv_real_time.setText("00:00");
            tv_all_time.setText("/00:00");
            setVisibility(View.GONE);
            Log.e("CVideoView-visi", "" + getVisibility());
        }
        stop_video();
    }

    /**
     * 停止
     */
    protected void stop_MediaPlayer() {
        // MediaPlayer.stop is called only if the player was prepared, then the player is reset,
        // released and set to null. Interrupting the thread wakes its sleep so the loop ends.
        // Unlike stop_video, the surface holder and its callback are kept.
        boolean wasPrepared = isCanPlay;
        isCanPlay = false;
        isPlaying = false;
        PauseFlag = true;
        if (mediaPlayer != null) {
            if (wasPrepared) {
                mediaPlayer.stop();
            }
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        if (thread != null) {
            try {
                thread.interrupt();
                thread = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        //垃圾回收及时回收
        System.gc();
    }

    protected void stop_video() {
        // Full teardown: it also clears the pause/resume flags and detaches the surface callback.
        // The next play therefore installs a new holder and callback.
        boolean wasPrepared = isCanPlay;
        isCanPlay = false;
        isVideoShowing = false;
        isActivityPause = false;
        isPlayResume = false;
        isCompletion = false;
        isPlaying = false;
        PauseFlag = true;
        if (surfaceHolder != null) {
            surfaceHolder.removeCallback(surfaceCallback);
        }
        surfaceHolder = null;
        if (mediaPlayer != null) {
            sb_video.setProgress(0);
            if (wasPrepared) {
                mediaPlayer.stop();
            }
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        if (thread != null) {
            try {
                thread.interrupt();
                thread = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        //垃圾回收及时回收
        System.gc();
    }

    /**
     * 获取本地播放视频记录播放位置
     *
     * @param url 播放视频地址
     * @return 播放位置
     */
    protected int getLocalPlayRecord(String url) {
        // Builds the record file path under the app files directory, then asks CVideoRecordUtil
        // for the saved position of this URL.
        String path = context.getFilesDir() + File.separator + videoRecord;
        int playRecordPos = CVideoRecordUtil.getInstance().getLocalVideoRecord(path, url);
        return playRecordPos;
    }

    /**
     * 保存当前播放位置到本地
     */
    protected void saveCurrentLocation() {
        // Saves only while prepared, then clears isCanPlay so that a repeated call does not write
        // again.
        if (isCanPlay) {
            String path = context.getFilesDir() + File.separator + videoRecord;
            CVideoRecordUtil.getInstance().saveVideoRecord(path, videoUrl, currentPosition);
            isCanPlay = false;
        }
    }

    /**
     * 修改 横竖屏播放
     *
     * @param isZoomBigScreen true：横屏
     *                        false：竖屏
     */
    private void updateOrientationLayout(boolean isZoomBigScreen) {
        // initMediaPlayer only creates a player when none exists, and a new player reports 0x0.
        // Then height > width is false, so only the requested orientation changes. A tall video
        // stays portrait and is resized. For example, 720x1280 on a 1080x1920 screen gives zoom
        // 0.5625 and width 1920 × 0.5625 = 1080, which is capped at 1080. A wide video only
        // requests landscape, and onConfigurationChanged does the layout.
        initMediaPlayer();
        int width = mediaPlayer.getVideoWidth();
        int height = mediaPlayer.getVideoHeight();
        if (videoSizeListener != null) {
            videoSizeListener.videoSizeChange(isZoomBigScreen);
        }
        if (height > width) {
            ((Activity) context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            LayoutParams params = getCurLayoutParams();
            // Captures this view's size before the first enlargement, so that leaving the big
            // screen restores it.
            if (initParams == null) {
                initParams = new LayoutParams(getLayoutParams().width, getLayoutParams().height);
            }
            if (isZoomBigScreen) {
                float zoom = ((float) width / (float) height);
                int mWidth = (int) (screenHeight * zoom);
                if (mWidth > screenWidth) {
                    mWidth = screenWidth;
                }
                setCurLayoutParams(mWidth, screenHeight);
                setGravity(Gravity.CENTER);
                changeBigScreen(true);
            } else {
                // A zero saved dimension falls back to full width and 200 dp. The frame's params
                // object is then kept as the restore size.
                if (initParams.width == 0 || initParams.height == 0) {
                    params.width = LayoutParams.FILL_PARENT;
                    params.height = CTools.dip2px(context, DefaultHeight);
                    initParams = params;
                }
                setCurLayoutParams(initParams.width, initParams.height);
                changeBigScreen(false);
            }
            invalidate();
        } else {
            if (isZoomBigScreen) {
                ((Activity) context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            } else {
                ((Activity) context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        }
    }

    /**
     * 改变横竖屏播放
     */
    private void changeOrientation() {
        // Flips the requested orientation according to the current one.
        if (CTools.isScreenOrientationPortrait(context)) {
            ((Activity) context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            ((Activity) context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Acts only when the drag ends. The progress is in milliseconds. With no player,
        // play_video rebuilds it, and onPrepared's startPlay seeks to the stored position.
        int progress = seekBar.getProgress();
        isCompletion = false;
        currentPosition = progress;
        if (mediaPlayer != null) {
            mediaPlayer.seekTo(progress);
        } else {
            play_video();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Captures the current frame size before changing it. A landscape MATCH_PARENT is -1, so
        // on return to portrait -1 fails the positive check, and the width becomes MATCH_PARENT
        // and the height 200 dp.
        super.onConfigurationChanged(newConfig);
        LayoutParams lp = getCurLayoutParams();
        initWidth = lp.width;
        initHeight = lp.height;
        if (initWidth <= 0) {
            initWidth = LayoutParams.MATCH_PARENT;
        }
        if (initHeight <= 0) {
            initHeight = CTools.dip2px(context, 200);
        }
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            lp.width = LayoutParams.MATCH_PARENT;
            lp.height = LayoutParams.MATCH_PARENT;
            frameVideo.setLayoutParams(lp);
            changeBigScreen(true);
        } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            lp.width = initWidth;
            lp.height = initHeight;
            frameVideo.setLayoutParams(lp);
            changeBigScreen(false);
        }
    }

    /**
     * 切换横竖屏
     */
    private void changeBigScreen(boolean isZoomBigScreen) {
        // The full-screen icon reflects the mode. The button visibility changes only when the
        // controls are enabled.
        if (isZoomBigScreen) {
            // 横屏
            iv_full_screen.setImageResource(R.drawable.iv_exit_full);
            changeBigScreen();
        } else {
            // 竖向显示
            iv_full_screen.setImageResource(R.drawable.iv_video_expand);
            changeSmallScreen();
        }
    }

    private void changeBigScreen() {
        // A view that is big by default hides all three buttons; otherwise back and zoom are shown
        // and close is hidden.
        if (isShowFunction) {
            if (isDefaultBigScreen) {
                setReturnViewShow(false);
                setZoomViewShow(false);
                setCloseViewShow(false);
            } else {
                setReturnViewShow(true);
                setZoomViewShow(true);
                setCloseViewShow(false);
            }
        }
    }

    private void changeSmallScreen() {
        // Portrait layout shows zoom and close and hides back.
        if (isShowFunction) {
            setReturnViewShow(false);
            setZoomViewShow(true);
            setCloseViewShow(true);
        }
    }

    @Override
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {

    }

    /**
     * 双击，单击
     */
    public interface ScreenClickListener {
        /**
         * Called from the runnable for single taps only; double taps still toggle playback.
         */
        void onClickVideo();
    }
}
