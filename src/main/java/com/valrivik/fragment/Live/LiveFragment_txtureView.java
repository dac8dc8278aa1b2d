/*
 * Plays one media source on a TextureView through a MediaPlayer and switches the screen between a
 * portrait layout and a landscape full-screen layout. The player is built only when the
 * TextureView reports its surface as available. It is stopped and released when that surface is
 * destroyed, and a loading overlay stays visible until the asynchronous prepare finishes. The
 * Boolean tag on the full-screen button is the shared full-screen flag: the click handlers, the
 * back-press handler and both layout switches read or write it. A snapshot button copies the
 * current frame and writes it to a file on a separate thread.
 */
package com.valrivik.fragment.Live;

import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.valrivik.R;
import com.valrivik.autolayout.utils.AutoUtils;
import com.valrivik.constant.Constant;
import com.valrivik.fragment.base.TitleBaseFragment;
import com.valrivik.utils.BitMapUtil;
import com.valrivik.utils.LogOrange;
import com.valrivik.utils.ScreenUtils;
import com.valrivik.view.LiveLoadView;

import java.io.File;
import java.io.IOException;

import okhttp3.OkHttpClient;

public class LiveFragment_txtureView extends TitleBaseFragment {

    /**
     * Log tag, used when reporting the result of saving a snapshot.
     */
    private static final String TAG = LiveFragment_txtureView.class
            .getSimpleName();

    private TextureView textureView;
    /**
     * A new instance is created each time the surface becomes available, and it is released when
     * the surface is destroyed.
     */
    private MediaPlayer mMediaPlayer;
    /**
     * Wraps the TextureView's SurfaceTexture. It is created when the texture becomes available and
     * set to null when it is destroyed.
     */
    private Surface surface;

    private ImageView ivfull;
    private ImageView ivvtakephoto;
    private ImageView ivhtakephoto;
    private ImageView ivhback;
    private CheckBox cbvclose;
    private CheckBox cbvrecord;
    private CheckBox cbhrecord;
    private TextView tvvrecordtime;
    private TextView tvhrecordtime;
    private FrameLayout lyloading;
    private FrameLayout lylive;
    private FrameLayout lycontrol;
    private FrameLayout lyhcontrol;
    /**
     * Bound to the same view id as playloading; this is the field that is hidden once playback is
     * prepared.
     */
    private LiveLoadView play_loading;

    /**
     * Bound in setupViews and hidden when playback is prepared; lyloading is bound to the same id
     * in createView.
     */
    private FrameLayout ly_loading;
    private LiveLoadView playloading;

    private OkHttpClient mOkHttpClient;
    private File tempFile;

    /**
     * Portrait height of the video area, used whenever full screen is left.
     */
    private int mVideoViewHeight;

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container,
                              Bundle savedInstanceState) {
        // The layout is inflated without a parent, and every view field below is bound from it.
        View v = inflater.inflate(R.layout.fragment_live2, null);
        ivvtakephoto = (ImageView) v.findViewById(R.id.iv_v_take_photo);
        ivhtakephoto = (ImageView) v.findViewById(R.id.iv_h_take_photo);
        playloading = (LiveLoadView) v.findViewById(R.id.play_loading);
        lyhcontrol = (FrameLayout) v.findViewById(R.id.ly_h_control);
        cbhrecord = (CheckBox) v.findViewById(R.id.cb_h_record);
        tvhrecordtime = (TextView) v.findViewById(R.id.tv_h_record_time);
        ivhback = (ImageView) v.findViewById(R.id.iv_h_back);
        textureView = (TextureView) v.findViewById(R.id.textureView);
        lyloading = (FrameLayout) v.findViewById(R.id.ly_loading);
        lycontrol = (FrameLayout) v.findViewById(R.id.ly_control);
        cbvclose = (CheckBox) v.findViewById(R.id.cb_v_close);
        cbvrecord = (CheckBox) v.findViewById(R.id.cb_v_record);
        tvvrecordtime = (TextView) v.findViewById(R.id.tv_v_record_time);
        lylive = (FrameLayout) v.findViewById(R.id.ly_live);
        ivfull = (ImageView) v.findViewById(R.id.iv_full);
        play_loading = (LiveLoadView) v.findViewById(R.id.play_loading);
        return v;
    }

    @Override
    protected void setupViews(View rootView) {
        // These lookups bind the same ids as createView a second time, and they also bind
        // ly_loading, which the prepared callback needs.
        cbvclose = (CheckBox) rootView.findViewById(R.id.cb_v_close);
        cbvrecord = (CheckBox) rootView.findViewById(R.id.cb_v_record);
        tvvrecordtime = (TextView) rootView.findViewById(R.id.tv_v_record_time);
        lylive = (FrameLayout) rootView.findViewById(R.id.ly_live);
        ivfull = (ImageView) rootView.findViewById(R.id.iv_full);
        ly_loading = (FrameLayout) rootView.findViewById(R.id.ly_loading);

        setHeaderTitle(R.string.live);

        // Only registers the surface listener; playback begins later, once the surface exists.
        initMediaPlayer();

        // This must run before any back press, because processBackPressed unboxes the tag set
        // there and a null tag would throw.
        setOnClickListener();
    }

    String testApple = "http://devimages.apple.com/iphone/samples/bipbop/gear1/prog_index.m3u8";

    String testYouku = "http://pl.youku.com/playlist/m3u8?ts=1437621689&keyframe=0&vid=XMTI5MTE4NjUwOA==&type=flv&ep=diaXHU%2BPV8gI7CHYiD8bZyThISRZXJZ3kmaA%2FLYXBMV%2BLa%2FA6DPcqJmzSvo%3D&sid=443762168927012083ecf&token=4345&ctype=12&ev=1&oip=3728081270";

    String testIqiyi = "http://cache.m.iqiyi.com/dc/dt/mobile/20150615/1c/62/40a9a1efd52ee2877affb97e564c137e.m3u8?qypid=373423000_22&qd_src=5be6a2fdfe4f4a1a8c7b08ee46a18887&qd_tm=1434677664000&qd_ip=203.0.113.6&qd_sc=1e3b408375539deb2dbf35d2f17ceb27&mbd=f0f6c3ee5709615310c0f053dc9c65f2_5.9_1";

    String testLive = "http://vod.example/live/DEVICE0001/prefix.m3u8";

    String testhkstv = "rtmp://live.hkstv.hk.lxdns.com/live/hks";

    String aliyun = "http://media.example/6048/violation/20160530/142437.mp4";

    /**
     * The only source passed to the player: it is taken from a system property, with a fixed
     * default when the property is absent.
     */
    String hint = System.getProperty("valrivik.live.hint", "http://192.168.56.1:8080/hint.mp4");

    private void initMediaPlayer() {

        // The 610 design units are converted by AutoUtils into a pixel height scaled to this
        // screen.
        mVideoViewHeight = AutoUtils.getPercentHeightSize(610);
        textureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {

            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width,
                                                    int height) {

            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
                // The surface field is cleared first, so that nothing keeps the destroyed surface.
                surface = null;
                if (mMediaPlayer != null) {

                    mMediaPlayer.stop();
                    mMediaPlayer.release();
                }

                // Returning true tells the TextureView to release the SurfaceTexture itself.
                return true;
            }

            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture,
                                                  int width, int height) {
                surface = new Surface(surfaceTexture);

                try {
                    mMediaPlayer = new MediaPlayer();
                    mMediaPlayer.setDataSource(hint);

                    mMediaPlayer.setSurface(surface);
                    mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                    // Returns at once; playback starts in the prepared callback and not here.
                    mMediaPlayer.prepareAsync();

                    mMediaPlayer
                            .setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

                                @Override
                                public void onPrepared(MediaPlayer mp) {
                                    ly_loading.setVisibility(View.GONE);
                                    play_loading.setVisibility(View.GONE);
                                    // The loading views are hidden first, then playback starts.
                                    mMediaPlayer.start();
                                }
                            });
                } catch (IOException e) {
                    // If setting the data source fails, nothing hides the loading views, so the
                    // overlay stays on screen.
                    LogOrange.d("xx", e.getMessage());
                    e.printStackTrace();
                }
            }
        });
    }

    private void stopRecord() {

    }

    private void startRecord() {

    }

    private void setOnClickListener() {
        // The tag starts as false, which means portrait mode.
        ivfull.setTag(false);
        ivfull.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The tag is true only while full screen is active, so each click flips between
                // the two layouts.
                if ((boolean) ivfull.getTag()) {
                    setOriginalScreen();
                } else {
                    setFullScreen();
                }
            }
        });
        ivhback.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                setOriginalScreen();
            }
        });

        ivvtakephoto.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                // getBitmap copies the current frame on the UI thread, and only the file write
                // runs on the new thread; every snapshot uses the same file name.
                new Thread(new SaveBitmapToFileTask(textureView.getBitmap(), Constant.PHOTO_DOWNLOAD_PATH + "/live.jpg")).start();
            }
        });
    }

    /**
     * Holds one frame and a target path, so the write can run off the UI thread.
     */
    private class SaveBitmapToFileTask implements Runnable {

        Bitmap bitmap = null;
        String fileName = "";

        public SaveBitmapToFileTask(Bitmap bitmap, String fileName) {
            this.bitmap = bitmap;
            this.fileName = fileName;
        }

        @Override
        public void run() {
            // Logs whatever saveBitmap2file returns for this bitmap and path.
            LogOrange.d(TAG, "截图：" + BitMapUtil.saveBitmap2file(bitmap, fileName));
        }
    }

    public void record() {


    }

    @Override
    public boolean processBackPressed() {
        // The result is true when this fragment handled the press itself.
        boolean r = false;
        if ((boolean) ivfull.getTag()) {
            // In full screen, back returns to portrait and the press is consumed instead of being
            // passed on.
            setOriginalScreen();
            r = true;
        } else {
            r = super.processBackPressed();
        }
        return r;
    }

    public void setFullScreen() {
        // Rotates and hides the system bar, resizes the video, then swaps the portrait controls
        // for the landscape ones.
        setScreenOrientation(true);
        setVideoViewLayoutParams(true);
        setHeaderVisibility(View.GONE);
        lycontrol.setVisibility(View.GONE);
        lyhcontrol.setVisibility(View.VISIBLE);
        ivfull.setVisibility(View.GONE);
        // The flag is set last, after every view change is done.
        ivfull.setTag(true);
    }

    public void setOriginalScreen() {
        setScreenOrientation(false);
        setVideoViewLayoutParams(false);
        lyhcontrol.setVisibility(View.GONE);
        // The full-screen button is hidden while in full screen, so it is shown again here.
        ivfull.setVisibility(View.VISIBLE);
        setHeaderVisibility(View.VISIBLE);
        lycontrol.setVisibility(View.VISIBLE);
        ivfull.setTag(false);
    }

    /**
     * true requests landscape with the full-screen window flag, and false requests portrait and
     * clears that flag.
     */
    private void setScreenOrientation(boolean tag) {
        if (tag) {
            mContext.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            // 设置全屏
            mContext.getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            mContext.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            // 清除全屏
            mContext.getWindow().clearFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    private void setVideoViewLayoutParams(boolean tag) {

        // The screen width is read when this method is called. For example, on a screen 1080
        // pixels wide, full screen gives the video a height of 1080, while portrait gives it
        // mVideoViewHeight.
        int deviceWidth = ScreenUtils.getScreenWidth(mContext);
        android.widget.FrameLayout.LayoutParams flp = tag ? new android.widget.FrameLayout.LayoutParams(
                android.widget.FrameLayout.LayoutParams.MATCH_PARENT, deviceWidth)
                : new android.widget.FrameLayout.LayoutParams(
                android.widget.FrameLayout.LayoutParams.MATCH_PARENT, mVideoViewHeight);
        // Centres the video inside its FrameLayout parent at either height.
        flp.gravity = Gravity.CENTER;
        textureView.setLayoutParams(flp);

        ViewGroup.LayoutParams para = textureView.getLayoutParams();
        para.width = flp.width;
        para.height = flp.height;
        textureView.setLayoutParams(para);
    }
}
