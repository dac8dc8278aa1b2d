/*
 * Wraps a Vitamio-based video view in a FrameLayout with a play/pause checkbox, seek bar, time
 * labels, loading indicator, preview image and full-screen toggle. After inflation it looks up the
 * children, wires the listeners and registers a connectivity receiver. A call to setVideoURI, or a
 * tap on the preview's play icon, resets the view, classifies the URL as local or network, may ask
 * for confirmation on mobile data, and hands the URI to the player. Display changes go through
 * refreshUI, which acts only when the status changes. A Handler polls the playback position every
 * 500 ms and hides the controls 5 s after a play action. suspend and restart carry position and
 * play state across a host pause, and videoRelease unregisters the receiver and drops the player
 * and handler.
 */
package com.valrivik.view;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.InflateException;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.valrivik.R;
import com.valrivik.domain.EventBusMsg;
import com.valrivik.utils.DialogHelp;
import com.valrivik.utils.LogOrange;
import com.valrivik.utils.NetStatusUtil;
import com.valrivik.utils.PreferenceUtils;
import com.valrivik.utils.ScreenUtils;
import com.valrivik.utils.TimeUtils;
import com.valrivik.utils.ToastUtil;

import io.vov.vitamio.MediaPlayer;

import org.simple.eventbus.EventBus;

/**
 * 播放器自定义控件
 */
public class OrangeVideoView extends FrameLayout {

    private static final String TAG = "OrangeVideoView";

    private Context mContext;

    /**
     * Holds the player only between onFinishInflate and videoRelease, which sets it to null.
     */
    public BaseVideoView baseVideoView;
    private RelativeLayout controlLayout;
    private CheckBox cbPlayer;
    private TextView tvPlayedProgress;
    private SeekBar seekBarPlayer;
    private TextView tvVideoTime;
    private TextView tvFullScreen;
    private MyProgressBar loadLayout;
    private RelativeLayout rlFirstVideoPreview;
    private ImageView ivPreview;
    private ImageView ivPreviewPlay;

    /**
     * Height recorded by the first layout pass that gives a positive height; it becomes the view's
     * height again when leaving full screen.
     */
    private int mVideoViewHeight;
    /**
     * Set by suspend and cleared by restart and start; while it is true the progress poll in
     * MyHandler stops re-posting itself.
     */
    public boolean isSuspend;
    /**
     * Interval in milliseconds between progress polls.
     */
    private static final int refreshSpace = 500;
    private String videoUrl = "";
    /**
     * Set when a buffering start pauses a playing video, so the matching buffering end starts it
     * again; reset sets it to true and restart sets it from the saved play status.
     */
    private boolean needResume;
    /**
     * True while the view is not full screen, meaning the next tap on tvFullScreen enters full
     * screen; getFullState returns its negation.
     */
    private boolean mIsFull = true;
    /**
     * Last status read from NetStatusUtil, or -1 before findViews reads it; the receiver reacts
     * only when a new reading differs from it.
     */
    private int lastNet = -1;
    /**
     * The mobile-data confirmation dialog is shown only while this is true, so it appears at most
     * once per view; later mobile-data cases play without asking.
     */
    private boolean firstHandleNet = true;
    /**
     * Playback position in milliseconds that suspend saves and restart seeks back to.
     */
    private int lastProcess = 0;
    private FullClickListener fullClickListener;
    private StatusListener listener;
    /**
     * Becomes LOCAL_VIDEO or NET_VIDEO in getPlayType; -1 until then.
     */
    private int videoType = -1;
    /**
     * Current stage from refreshUI; reset sets it to -1.
     */
    private int videoViewStatus = -1;
    /**
     * Starts at -2, different from the reset value of videoViewStatus, so the first refreshUI
     * after a reset always applies its UI changes.
     */
    private int lastVideoViewStatus = -2;
    /**
     * playStatus as it was when suspend ran, read back by restart.
     */
    private int suspendPlayStatus;
    private int playStatus = -1;
    private MyHandler mHandler;
    private long fileSize = -1;

    /**
     * Event tag posted when the user declines playback over mobile data.
     */
    public static final String FINISH_VIDEO_VIEW = "finish_video_view";
    /**
     * Message codes for MyHandler.
     */
    private static final int DELAY_HIDE_CONTROL = 1;
    private static final int LOOP_UPDATE_PROGRESS = 2;
    public static int LOCAL_VIDEO = 1;//播放本地视频
    public static int NET_VIDEO = 2;//播放网络视频

    /**
     * Stage codes passed to refreshUI and stored in videoViewStatus.
     */
    private static int VIDEO_VIEW_PREPARE = 1;
    private static int VIDEO_BUFFERING = 3;
    private static int VIDEO_PLAY_COMPLETION = 5;
    private static int VIDEO_PLAY_THE_READY = 4;

    /**
     * Values for playStatus and setPlayButtonUi.
     */
    public static int PAUSE = 1;
    public static int PLAY = 2;

    /**
     * Each constructor only creates the handler; the children are found later in onFinishInflate,
     * so the view must be inflated from a layout that contains them.
     */
    public OrangeVideoView(Context context) {
        super(context);
        if (mHandler != null) mHandler.removeMessages(LOOP_UPDATE_PROGRESS);
        initHandler(context);
    }

    public OrangeVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (mHandler != null) mHandler.removeMessages(LOOP_UPDATE_PROGRESS);
        initHandler(context);
    }

    public OrangeVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (mHandler != null) mHandler.removeMessages(LOOP_UPDATE_PROGRESS);
        initHandler(context);
    }

    /**
     * Children are only reachable once inflation is done; findViews runs first because setListener
     * needs the references it fills.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        findViews();
        setListener();
    }

    private void initHandler(Context context) {
        mContext = context;
        // The Handler binds to the looper of the thread that builds the view, so its messages run
        // on that thread.
        mHandler = new MyHandler(mContext);
    }

    /**
     * Throws InflateException if any of the eleven child ids is missing from the inflated layout.
     */
    public void findViews() {
        baseVideoView = (BaseVideoView) findViewById(R.id.base_video_view);
        controlLayout = (RelativeLayout) findViewById(R.id.control_layout);
        cbPlayer = (CheckBox) findViewById(R.id.cb_player);
        tvPlayedProgress = (TextView) findViewById(R.id.tv_played_progress);
        seekBarPlayer = (SeekBar) findViewById(R.id.seekbar_player);
        tvVideoTime = (TextView) findViewById(R.id.tv_video_time);
        tvFullScreen = (TextView) findViewById(R.id.tv_full_screen);
        loadLayout = (MyProgressBar) findViewById(R.id.load_layout);

        rlFirstVideoPreview = (RelativeLayout) findViewById(R.id.rl_first_video_preview);
        ivPreview = (ImageView) findViewById(R.id.iv_preview);
        ivPreviewPlay = (ImageView) findViewById(R.id.iv_preview_play);
        if (baseVideoView == null || controlLayout == null || cbPlayer == null || tvPlayedProgress == null
                || seekBarPlayer == null || tvVideoTime == null || tvFullScreen == null || loadLayout == null || rlFirstVideoPreview == null
                || ivPreview == null || ivPreviewPlay == null) {
            throw new InflateException("Miss a child?");
        }

        ViewTreeObserver vto = getViewTreeObserver();
        // Layout passes can report a height of 0; the listener removes itself only after a
        // positive height. This keeps later full-screen resizes from overwriting the portrait
        // height saved in mVideoViewHeight.
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                mVideoViewHeight = getHeight();
                if (mVideoViewHeight > 0) {
                    getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    LogOrange.d(TAG, "mVideoViewHeight:" + mVideoViewHeight);
                }
            }
        });
        // Baseline for the receiver; because it is read just before registration, a broadcast that
        // repeats the same status changes nothing.
        lastNet = NetStatusUtil.getNetStatus(mContext);
        LogOrange.d(TAG, "lastNet：" + lastNet);
        registerBroadReceiver();
    }

    /**
     * 注册网络广播监听器
     */
    private void registerBroadReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        mContext.registerReceiver(bReceiver, filter);
    }

    public void setListener() {
        // Reruns the whole setVideoURI flow with whatever URL setVideoPreview or an earlier
        // setVideoURI stored.
        ivPreviewPlay.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setVideoURI(videoUrl);
                LogOrange.d(TAG, "点击预览画面开始播放");
            }
        });

        // Taps on the view toggle the controls only once the video is ready; the auto-hide is
        // armed only if the player is actually playing.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (videoViewStatus == VIDEO_PLAY_THE_READY) {
                    if (!controlLayout.isShown()) {
                        showControlLayout(View.VISIBLE);
                        if (baseVideoView.isPlaying()) delayHideControlBar();
                    } else {
                        showControlLayout(View.GONE);
                    }
                }
            }
        });

        cbPlayer.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The branch follows playStatus rather than the checkbox's own checked state,
                // which Android has already flipped by the time onClick runs.
                if (playStatus == PAUSE) {
                    // Completion stops playback in refreshUI, so the URI must be loaded again;
                    // lastVideoViewStatus still holds the completion code because nothing changes
                    // the stage between completion and this click.
                    if (lastVideoViewStatus == VIDEO_PLAY_COMPLETION) {
                        //已经播放完了需要重新setUrl
                        lastNet = NetStatusUtil.getNetStatus(mContext);
                        if (lastNet == NetStatusUtil.OFF && videoType != LOCAL_VIDEO) {
                            reset();
                            ToastUtil.showShortToast(mContext, mContext.getString(R.string.play_error));
                        } else {
                            // The poll message posted here is handled only after this click
                            // returns, by which time refreshUI has moved the stage to
                            // VIDEO_VIEW_PREPARE, so the poll no longer skips as it does at
                            // completion.
                            loopRefreshUI(0);
                            baseVideoView.setVideoURI(Uri.parse(videoUrl));
                            refreshUI(VIDEO_VIEW_PREPARE);
                            // Local files get no buffering callbacks, so they are ready at once.
                            if (videoType == LOCAL_VIDEO) {
                                refreshUI(VIDEO_PLAY_THE_READY);
                            }
                        }
                    }
                    // Covers both a plain resume and a freshly reloaded URI; delayHideControlBar
                    // re-arms the 5 s hide.
                    baseVideoView.start();
                    playStatus = PLAY;
                    delayHideControlBar();
                    LogOrange.d(TAG, "cbPlayer PLAY");
                } else {
                    LogOrange.d(TAG, "cbPlayer PAUSE");
                    baseVideoView.pause();
                    playStatus = PAUSE;
                    // Removes the pending hide so the controls stay visible while paused.
                    cancelDelayHideControlBar();
                }
            }
        });

        tvFullScreen.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the current flag, so a view that is not full screen asks to enter it.
                setFullScreen(mIsFull);
            }
        });

        seekBarPlayer.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only drags by the user seek, which keeps the poll loop's own setProgress calls
                // from seeking back. Progress is in milliseconds because onPrepared sets the max
                // to the duration.
                if (fromUser) {
                    delayHideControlBar();
                    baseVideoView.seekTo(progress);
                }
            }
        });

        baseVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Resets both labels and both bars, then sets the seek bar max to the duration; a
                // 90,000 ms video gives max 90000. loopRefreshUI(0) starts polling at once.
                mp.setPlaybackSpeed(1.0f);
                setProgressTimeUi(TimeUtils.formatTime(0, false));
                setTimeTotalUi(TimeUtils.formatTime(mp.getDuration(), false));
                seekBarPlayer.setMax((int) mp.getDuration());
                setSeekBarProgressUi(0);
                setBuffProgress(0);
                loopRefreshUI(0);
                LogOrange.d(TAG, "onPrepared ");
            }
        });
        baseVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                refreshUI(VIDEO_PLAY_COMPLETION);
            }
        });

        baseVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                return true;
            }
        });
    }

    /**
     * 设置视频路径
     *
     * @param url 视频的网络地址或本地地址
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public void setVideoURI(String url) {
        LogOrange.d(TAG, "setVideoURI:" + url);
        // Stops any current playback and restores the idle UI before the new URL is stored.
        reset();
        videoUrl = url;
        // Must follow the assignment above because it reads videoUrl.
        getPlayType();//获取播放类型
        baseVideoView.setVideoLayout(5, 0);
        if (videoType == LOCAL_VIDEO) {
            //播放本地视频
            setVideo();
        } else {
            lastNet = NetStatusUtil.getNetStatus(mContext);
            // The preference defaults to true when unset, so mobile data triggers the check unless
            // it was turned off.
            if (lastNet == NetStatusUtil.MOBILE && PreferenceUtils.getBoolean(mContext, "is_wifi_download", true)) {
                if (firstHandleNet) {
                    firstHandleNet = false;
                    // The first click listener starts playback; the second posts FINISH_VIDEO_VIEW
                    // for whoever subscribes to close the player.
                    DialogHelp.getConfirmDialog(mContext, mContext.getString(R.string.warn),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    setVideo();
                                }
                            },
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    EventBus.getDefault().post(new EventBusMsg(), FINISH_VIDEO_VIEW);
                                }
                            }).show();
                } else {
                    setVideo();
                }
            } else if (lastNet == NetStatusUtil.OFF) {
                reset();
                ToastUtil.showShortToast(mContext, mContext.getString(R.string.play_error));
            } else {
                setVideo();
            }
        }
    }

    public void setVideo() {
        // Hides the preview, shows loading and marks the button as playing before the player
        // starts loading.
        refreshUI(VIDEO_VIEW_PREPARE);
        baseVideoView.setVideoURI(Uri.parse(videoUrl));
        if (videoType == NET_VIDEO) {
            baseVideoView.setBufferSize(bufferSize);
            baseVideoView.requestFocus();
            baseVideoView.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
                @Override
                public void onBufferingUpdate(MediaPlayer mp, int percent) {
                }
            });
            baseVideoView.setOnInfoListener(new MediaPlayer.OnInfoListener() {
                @Override
                public boolean onInfo(MediaPlayer mp, int what, int extra) {
                    // Buffering start shows the loader and pauses a playing video, remembering to
                    // resume. Buffering end resumes it if needed and moves to the ready stage,
                    // which shows the controls and arms the hide when playStatus is PLAY.
                    switch (what) {
                        case MediaPlayer.MEDIA_INFO_BUFFERING_START:
                            LogOrange.d(TAG, "MEDIA_INFO_BUFFERING_START:" + extra);
                            if (lastNet == NetStatusUtil.OFF && videoType != NET_VIDEO) {
                                reset();
                                ToastUtil.showShortToast(mContext, mContext.getString(R.string.play_error));
                            } else {
                                refreshUI(VIDEO_BUFFERING);
                            }
                            if (baseVideoView.isPlaying()) {
                                baseVideoView.pause();
                                needResume = true;
                            }
                            break;
                        case MediaPlayer.MEDIA_INFO_BUFFERING_END:
                            LogOrange.d(TAG, "MEDIA_INFO_BUFFERING_END:" + extra);
                            if (needResume) {
                                needResume = false;
                                baseVideoView.start();
                            }
                            refreshUI(VIDEO_PLAY_THE_READY);
                            break;
                    }
                    return true;
                }
            });
        } else {//本地视频
            refreshUI(VIDEO_PLAY_THE_READY);
        }
    }

    /**
     * Value handed to setBufferSize for network videos.
     */
    private int bufferSize = 5;//缓冲大小

    /**
     * Reloads the stored URL for restart. Unlike setVideo it does not reinstall the buffering and
     * info listeners, relying on those set earlier.
     */
    public void resumeSetUrl() {
        refreshUI(VIDEO_VIEW_PREPARE);
        baseVideoView.setVideoURI(Uri.parse(videoUrl));
        if (videoType == NET_VIDEO) {
            baseVideoView.setBufferSize(bufferSize);
        } else {//本地视频
            refreshUI(VIDEO_PLAY_THE_READY);
        }
    }

    /**
     * Returns the view to idle: preview and loader shown, controls hidden, both handler messages
     * removed, and position and play state cleared.
     */
    public void reset() {
        lastProcess = 0;
        playStatus = PAUSE;
        needResume = true;
        mHandler.removeMessages(LOOP_UPDATE_PROGRESS);
        mHandler.removeMessages(DELAY_HIDE_CONTROL);
        // Setting the two stage fields to different values makes the next refreshUI call apply its
        // UI changes rather than treat the stage as unchanged.
        videoViewStatus = -1;
        lastVideoViewStatus = -2;
        setSeekBarProgressUi(0);
        setBuffProgress(0);
        showPreviewUi(View.VISIBLE);
        showControlLayout(View.GONE);
        showLoadUI(View.VISIBLE);
        setPlayButtonUi(PAUSE);
        baseVideoView.stopPlayback();
    }

    /**
     * A null URL counts as local.
     */
    private void getPlayType() {
        if (videoUrl != null && isNetUri(videoUrl)) {
            videoType = NET_VIDEO;
        } else {
            videoType = LOCAL_VIDEO;
        }
    }

    /**
     * 判断是否是网络地址
     */
    public boolean isNetUri(String uri) {
        boolean result = false;
        if (uri != null) {
            if (uri.contains("http") || uri.contains("RTSP") || uri.contains("MMS")) {
                result = true;
            }
        }
        return result;
    }

    /**
     * 设置视频的预览截图
     *
     * @param videoUrl 视频地址，如果是网络链接的会在地址后面加上".jpg"来做预览截图
     */
    public void setVideoPreview(String videoUrl) {
        // Also stores the URL that a later tap on the preview's play icon uses. A network video's
        // preview image is loaded from the URL with ".jpg" appended; a local path is loaded as
        // given.
        this.videoUrl = videoUrl;
        getPlayType();
        if (videoType == NET_VIDEO) {
            Glide.with(mContext).load(videoUrl + ".jpg").crossFade().into(ivPreview);
        } else {
            Glide.with(mContext).load(videoUrl).crossFade().into(ivPreview);
        }
    }

    /**
     * 暂停播放时调用，当切换了视频时也要调用
     */
    public void suspend() {
        // Stops playback rather than pausing, so restart must reload the URI. Setting isSuspend
        // halts the poll loop at its next run, and the saved position is the seek bar's progress
        // in milliseconds.
        cancelLoopRefreshUI();
        cancelDelayHideControlBar();
        showControlLayout(View.VISIBLE);
        isSuspend = true;
        baseVideoView.stopPlayback();
        suspendPlayStatus = playStatus;
        lastProcess = seekBarPlayer.getProgress();
        LogOrange.d(TAG, "lastProcess:" + lastProcess);
    }

    /**
     * 重置播放时调用
     */
    public void restart() {
        // Does nothing unless suspend ran first. Suspended at 42,000 ms while playing, it reloads
        // the URL, seeks to 42000, restarts polling and shows the button as playing with
        // needResume set.
        if (isSuspend) {
            isSuspend = false;
            resumeSetUrl();
            baseVideoView.seekTo(lastProcess);
            loopRefreshUI(refreshSpace);
            if (suspendPlayStatus == PLAY) {
                needResume = true;
                setPlayButtonUi(PLAY);
            } else {
                setPlayButtonUi(PAUSE);
                needResume = false;
            }
            // A network video with no connection is sent back to idle instead.
            if (lastNet == NetStatusUtil.OFF && videoType != LOCAL_VIDEO) {
                reset();
                ToastUtil.showShortToast(mContext, mContext.getString(R.string.play_error));
            }
        }
    }

    /**
     * 暂停
     */
    public void pause() {
        // setPlayButtonUi also records PAUSE in playStatus.
        setPlayButtonUi(PAUSE);
        baseVideoView.pause();
        cancelDelayHideControlBar();
    }

    /**
     * 是否准备完成
     */
    public boolean isPrepared() {
        // True only after the ready stage has been reached and before any reset or completion.
        return videoViewStatus == VIDEO_PLAY_THE_READY;
    }

    public void start() {
        isSuspend = false;
        setPlayButtonUi(PLAY);
        baseVideoView.start();
        loopRefreshUI(refreshSpace);
        refreshUI(videoViewStatus);
    }

    //**************************UI刷新部分******************************
    private void setBuffProgress(int secondaryProgress) {
        seekBarPlayer.setSecondaryProgress(secondaryProgress);
    }

    private void setSeekBarProgressUi(int progress) {
        seekBarPlayer.setProgress(progress);
    }

    private void setTimeTotalUi(String text) {
        tvVideoTime.setText(text);
    }

    private void setProgressTimeUi(String text) {
        tvPlayedProgress.setText(text);
    }

    /**
     * Keeps playStatus in step with the checkbox. Values other than PAUSE or PLAY are stored but
     * leave the checkbox as it is.
     */
    private void setPlayButtonUi(int status) {
        if (status == PAUSE) {
            cbPlayer.setChecked(false);
        } else if (status == PLAY) {
            cbPlayer.setChecked(true);
        }
        playStatus = status;
    }

    /**
     * Reports the change to the status listener, treating INVISIBLE the same as GONE.
     */
    private void showControlLayout(int vis) {
        controlLayout.setVisibility(vis);
        if (listener != null) {
            if (vis == View.GONE || vis == View.INVISIBLE) {
                listener.controlShow(false);
            } else if (vis == View.VISIBLE) {
                listener.controlShow(true);
            }
        }
    }

    private void showLoadUI(int visible) {
        loadLayout.setVisibility(visible);
    }

    private void showPreviewUi(int visible) {
        rlFirstVideoPreview.setVisibility(visible);
    }

    /**
     * Each LOOP_UPDATE_PROGRESS message re-posts itself from MyHandler, so one call keeps a poll
     * running every refreshSpace ms until it is suspended or reaches completion.
     */
    private void loopRefreshUI(int time) {
        if (mHandler != null) {
            mHandler.sendEmptyMessageDelayed(LOOP_UPDATE_PROGRESS, time);
        }
    }

    private void cancelLoopRefreshUI() {
    }

    /**
     * 延时隐藏控制栏
     */
    private void delayHideControlBar() {
        if (mHandler != null) {
            // Removing first makes repeated calls restart the 5 s countdown instead of queuing
            // several hides.
            mHandler.removeMessages(DELAY_HIDE_CONTROL);
            mHandler.sendEmptyMessageDelayed(DELAY_HIDE_CONTROL, 5000);
        }
    }

    private void cancelDelayHideControlBar() {
        if (mHandler != null) mHandler.removeMessages(DELAY_HIDE_CONTROL);
    }

    /**
     * 预览全屏
     */
    public void setFullScreen(boolean isFull) {
        // The listener receives the state from before the toggle. The layout is resized before the
        // orientation request, and the flag flips last so the next call reverses it.
        delayHideControlBar();

        if (fullClickListener != null) {
            fullClickListener.onFullClick(mIsFull);
        }
        setVideoViewLayoutParams(isFull);
        setScreenOrientation(isFull);
        mIsFull = !mIsFull;
    }

    public boolean getFullState() {
        // True while in full screen.
        return !mIsFull;
    }

    public void setFullListener(FullClickListener fullListener) {
        this.fullClickListener = fullListener;
    }

    public void setOnStatus(StatusListener listener) {
        this.listener = listener;
    }

    public interface FullClickListener {
        /**
         * The boolean result is not used by this view.
         */
        boolean onFullClick(boolean isFull);
    }

    public interface StatusListener {
        void controlShow(boolean isShow);
    }

    /**
     * 设置横竖屏
     */
    private void setScreenOrientation(boolean isFull) {
        // The view must be created with an Activity context, or this cast throws
        // ClassCastException.
        Activity act = (Activity) mContext;
        if (isFull) {
            act.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            act.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            act.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            act.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    /**
     * 设置BaseVideoView的布局参数
     */
    private void setVideoViewLayoutParams(boolean isFull) {
        // The full-screen height is the screen width, because landscape is requested right after;
        // a portrait screen 1080 px wide gives a height of 1080. Leaving full screen restores the
        // saved portrait height.
        int height = ScreenUtils.getScreenWidth(mContext);
        // Only LinearLayout, RelativeLayout and FrameLayout parents are handled, tested in that
        // order; any other parent leaves the sizes unchanged.
        if (getParent() instanceof LinearLayout) {
            LinearLayout.LayoutParams llp;
            if (isFull) {
                llp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
            } else {
                llp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mVideoViewHeight);
            }
            setLayoutParams(llp);
            // The inner player gets the same width and height so it fills the resized view.
            ViewGroup.LayoutParams layoutParams = baseVideoView.getLayoutParams();
            layoutParams.width = llp.width;
            layoutParams.height = llp.height;
            baseVideoView.setLayoutParams(layoutParams);
        } else if (getParent() instanceof RelativeLayout) {
            RelativeLayout.LayoutParams rlp;
            if (isFull) {
                rlp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
            } else {
                rlp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mVideoViewHeight);
            }
            setLayoutParams(rlp);
            ViewGroup.LayoutParams layoutParams = baseVideoView.getLayoutParams();
            layoutParams.width = rlp.width;
            layoutParams.height = rlp.height;
            baseVideoView.setLayoutParams(layoutParams);
        } else if (getParent() instanceof FrameLayout) {
            FrameLayout.LayoutParams flp;
            if (isFull) {
                flp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
            } else {
                flp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mVideoViewHeight);
            }
            setLayoutParams(flp);
            ViewGroup.LayoutParams layoutParams = baseVideoView.getLayoutParams();
            layoutParams.width = flp.width;
            layoutParams.height = flp.height;
            baseVideoView.setLayoutParams(layoutParams);
        }
    }

    /**
     * Unregisters the receiver registered in findViews and clears the player and handler. The
     * delayed no-connection check tests mHandler to tell whether this has already run.
     */
    public void videoRelease() {
        mContext.unregisterReceiver(bReceiver);
        mHandler.removeMessages(DELAY_HIDE_CONTROL);
        mHandler.removeMessages(LOOP_UPDATE_PROGRESS);
        baseVideoView.stopPlayback();
        baseVideoView = null;
        mHandler = null;
    }

    private class MyHandler extends Handler {

        /**
         * The context argument is not used.
         */
        public MyHandler(Context context) {
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case LOOP_UPDATE_PROGRESS:
                    // Reads the position in milliseconds into the seek bar and label and schedules
                    // the next poll. A position of 61,500 gives progress 61500. Suspend or
                    // completion ends the chain because nothing is re-posted.
                    if (!isSuspend && videoViewStatus != VIDEO_PLAY_COMPLETION) {
                        int duration = (int) baseVideoView.getCurrentPosition();
                        setSeekBarProgressUi(duration);
                        setProgressTimeUi(TimeUtils.formatTime(duration, false));
                        loopRefreshUI(refreshSpace);
                    }
                    break;
                case DELAY_HIDE_CONTROL:
                    showControlLayout(View.GONE);
                    break;
            }
        }
    }

    /**
     * Always records the new stage but changes the UI only when it differs from the last one
     * applied, so repeated buffering-start events do not redo the work. Completion rewinds the
     * display, seeks to 0 and stops playback, which is why the play button reloads the URI
     * afterwards.
     */
    private void refreshUI(int status) {
        videoViewStatus = status;
        if (lastVideoViewStatus != videoViewStatus) {
            lastVideoViewStatus = videoViewStatus;
            if (videoViewStatus == VIDEO_VIEW_PREPARE) {
                LogOrange.d(TAG, "UPDATE_UI: VIDEO_VIEW_PREPARE");
                showPreviewUi(View.GONE);
                setPlayButtonUi(PLAY);
                showControlLayout(View.GONE);
                showLoadUI(View.VISIBLE);
            } else if (videoViewStatus == VIDEO_BUFFERING) {
                LogOrange.d(TAG, "UPDATE_UI: VIDEO_BUFFERING");
                showLoadUI(View.VISIBLE);
            } else if (videoViewStatus == VIDEO_PLAY_THE_READY) {
                LogOrange.d(TAG, "UPDATE_UI: VIDEO_PLAY_THE_READY");
                showLoadUI(View.GONE);
                showControlLayout(View.VISIBLE);
                if (playStatus == PLAY) {
                    delayHideControlBar();
                }
            } else if (videoViewStatus == VIDEO_PLAY_COMPLETION) {
                LogOrange.d(TAG, "UPDATE_UI: VIDEO_PLAY_COMPLETION");
                cancelDelayHideControlBar();
                cancelLoopRefreshUI();
                showControlLayout(View.VISIBLE);
                setPlayButtonUi(PAUSE);
                showLoadUI(View.GONE);
                setProgressTimeUi(TimeUtils.formatTime(0, false));
                setSeekBarProgressUi(0);
                baseVideoView.seekTo(0);
                lastProcess = 0;
                baseVideoView.stopPlayback();
            }
        }
    }

    private BroadcastReceiver bReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, Intent intent) {
            // Reacts only when the new status differs from lastNet, which is updated after every
            // such broadcast.
            if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                int net = NetStatusUtil.getNetStatus(mContext);
                if (lastNet != net) {
                    LogOrange.d(TAG, "网络切换：" + net);
                    if (net == NetStatusUtil.MOBILE) {
                        // Only network videos are affected and only while the preference is on.
                        // The first time the confirm button calls start and decline calls reset;
                        // later switches to mobile data just call start.
                        if (videoType != LOCAL_VIDEO && PreferenceUtils.getBoolean(mContext, "is_wifi_download", true)) {
                            if (firstHandleNet) {
                                firstHandleNet = false;
                                DialogHelp.getConfirmDialog(context, context.getString(R.string.warn),
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                start();
                                            }
                                        }, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                reset();
                                            }
                                        }).show();
                            } else {
                                start();
                            }
                        }
                    } else if (net == NetStatusUtil.OFF) {
                        if (videoType != LOCAL_VIDEO) {
                            // A drop to no connection is checked again after 3000 ms. Only if it
                            // is still off and the video is still preparing or buffering does it
                            // reset, so brief drops do not stop playback. A view released meanwhile
                            // (its handler gone) is left alone.
                            postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    lastNet = NetStatusUtil.getNetStatus(mContext);
                                    if (mHandler != null && lastNet == NetStatusUtil.OFF && (videoViewStatus == VIDEO_BUFFERING || videoViewStatus == VIDEO_VIEW_PREPARE)) {
                                        reset();
                                        ToastUtil.showShortToast(mContext, mContext.getString(R.string.play_error));
                                    }
                                }
                            }, 3000);
                        }
                    }
                }
                lastNet = net;
            }
        }
    };
}
