/*
 * Plays a remote HLS stream through a local copy: the remote playlist and its segments are
 * downloaded to device storage and served back to the player over a loopback HTTP address.
 * setupViews starts M3u8Server and registers a TextureView listener; when the surface becomes
 * available, the listener creates the IjkMediaPlayer and starts a background thread. That thread
 * fetches the remote playlist, downloads each segment, writes a rewritten playlist pointing at
 * local URLs, and signals mHandler. mHandler then gives the local playlist to the player, and the
 * prepared callback starts playback. The player field, the isStop flag and the Boolean tag on
 * ivfull are shared between these callbacks, the click handlers and processBackPressed.
 */
package com.valrivik.fragment.Live;

import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.valrivik.R;
import com.valrivik.autolayout.utils.AutoUtils;
import com.valrivik.constant.Constant;
import com.valrivik.fragment.Live.elonen.M3u8Server;
import com.valrivik.fragment.base.TitleBaseFragment;
import com.valrivik.utils.BitMapUtil;
import com.valrivik.utils.LogOrange;
import com.valrivik.utils.ScreenUtils;
import com.valrivik.view.LiveLoadView;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

public class LiveFragment_txtureView_ijkplayer_parser extends TitleBaseFragment {

    private static final String TAG = "live";
    private ExecutorService mExecutor = Executors.newFixedThreadPool(1);
    private ImageView ivvtakephoto;
    private ImageView ivhtakephoto;
    private FrameLayout lycontrol;
    private CheckBox cbvclose;
    private CheckBox cbvrecord;
    private TextView tvvrecordtime;
    private TextureView textureView;
    private FrameLayout lylive;
    private ImageView ivfull;
    private int mVideoViewHeight;
    private FrameLayout ly_loading;
    private LiveLoadView play_loading;
    private CheckBox cbhrecord;
    private TextView tvhrecordtime;
    private ImageView ivhback;
    private FrameLayout lyhcontrol;
    private FrameLayout lyloading;
    private LiveLoadView playloading;
    /**
     * The test* fields are candidate sources, and only liveUrl is read by the download code, so
     * changing its initializer selects the stream that gets mirrored locally.
     */
    String testApple = "http://devimages.apple.com/iphone/samples/bipbop/gear1/prog_index.m3u8";
    String testYouku = "http://pl.youku.com/playlist/m3u8?ts=1437621689&keyframe=0&vid=XMTI5MTE4NjUwOA==&type=flv&ep=diaXHU%2BPV8gI7CHYiD8bZyThISRZXJZ3kmaA%2FLYXBMV%2BLa%2FA6DPcqJmzSvo%3D&sid=443762168927012083ecf&token=4345&ctype=12&ev=1&oip=3728081270";
    String testIqiyi = "http://cache.m.iqiyi.com/dc/dt/mobile/20150615/1c/62/40a9a1efd52ee2877affb97e564c137e.m3u8?qypid=373423000_22&qd_src=5be6a2fdfe4f4a1a8c7b08ee46a18887&qd_tm=1434677664000&qd_ip=203.0.113.6&qd_sc=1e3b408375539deb2dbf35d2f17ceb27&mbd=f0f6c3ee5709615310c0f053dc9c65f2_5.9_1";
    String testLive = "http://media.example/live/DEVICE000000001/prefix.m3u8";
    String testhkstv = "rtmp://live.hkstv.hk.lxdns.com/live/hks";
    String aliyun = "http://files.example/6048/violation/20160530/142437.mp4";
    String liveUrl = testLive;

    private Surface surface;

    /**
     * Local segment file paths in playlist order; getNativeM3u substitutes them into the playlist
     * by position, so their order must match the remote segment order.
     */
    private ArrayList<String> filList;

    /**
     * Running segment counter used to name downloaded files. It is never reset, so a second
     * download pass continues numbering (4.ts, 5.ts after 1–3) instead of overwriting earlier
     * files.
     */
    private int tsCount;

    private OkHttpClient mOkHttpClient;
    private IjkMediaPlayer mMediaPlayer;

    /**
     * Set by processBackPressed; saveFile checks it after every read so segment downloads in
     * progress stop writing once the user leaves.
     */
    private boolean isStop;

    /**
     * Inflates the layout and binds views. play_loading and playloading are both bound to
     * R.id.play_loading, so they refer to the same view.
     */
    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_live2, null);
        ivvtakephoto = (ImageView) view.findViewById(R.id.iv_v_take_photo);
        ivhtakephoto = (ImageView) view.findViewById(R.id.iv_h_take_photo);
        playloading = (LiveLoadView) view.findViewById(R.id.play_loading);
        lyhcontrol = (FrameLayout) view.findViewById(R.id.ly_h_control);
        cbhrecord = (CheckBox) view.findViewById(R.id.cb_h_record);
        tvhrecordtime = (TextView) view.findViewById(R.id.tv_h_record_time);
        ivhback = (ImageView) view.findViewById(R.id.iv_h_back);
        textureView = (TextureView) view.findViewById(R.id.textureView);
        lyloading = (FrameLayout) view.findViewById(R.id.ly_loading);
        lycontrol = (FrameLayout) view.findViewById(R.id.ly_control);
        cbvclose = (CheckBox) view.findViewById(R.id.cb_v_close);
        cbvrecord = (CheckBox) view.findViewById(R.id.cb_v_record);
        tvvrecordtime = (TextView) view.findViewById(R.id.tv_v_record_time);
        lylive = (FrameLayout) view.findViewById(R.id.ly_live);
        ivfull = (ImageView) view.findViewById(R.id.iv_full);
        play_loading = (LiveLoadView) view.findViewById(R.id.play_loading);


        return view;
    }

    /**
     * Order matters: the server is started before the surface listener is registered, so the local
     * origin exists before any playlist is handed to the player. The click listeners come last
     * because they set the ivfull tag that processBackPressed casts. ly_loading is bound only
     * here, and the prepared callback depends on it.
     */
    @Override
    protected void setupViews(View view) {
        cbvclose = (CheckBox) view.findViewById(R.id.cb_v_close);
        cbvrecord = (CheckBox) view.findViewById(R.id.cb_v_record);
        tvvrecordtime = (TextView) view.findViewById(R.id.tv_v_record_time);
        lylive = (FrameLayout) view.findViewById(R.id.ly_live);
        ivfull = (ImageView) view.findViewById(R.id.iv_full);
        ly_loading = (FrameLayout) view.findViewById(R.id.ly_loading);
        setHeaderTitle(R.string.live);
        // A failed server start is only logged; setup continues and the player is still created.
        try {
            new M3u8Server().start();
        } catch (IOException e) {
            e.printStackTrace();
        }
        initMediaPlayer();

        setOnClickListener();
    }

    /**
     * Runs the whole download on a new thread because OkHttp's execute() blocks. Segments are
     * downloaded one after another, each finishing before the next starts, and the playlist is
     * written only after all of them, so the player never sees a local URL whose file is still
     * missing. mHandler is messaged last to move the player call back to the handler's thread.
     */
    private void initParser() {
        mOkHttpClient = new OkHttpClient();
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<String> url = parseStringFromUrl(liveUrl);
                filList = new ArrayList<String>();
                for (String u : url) {
                    tsCount++;
                    // Example: with three remote segments on a first pass, the files are
                    // VIDEO_DOWNLOAD_PATH/1.ts, /2.ts and /3.ts.
                    String fileName = Constant.VIDEO_DOWNLOAD_PATH + "/" + tsCount + ".ts";
                    fileDown(u, fileName);
                    filList.add(fileName);
                    LogOrange.d(TAG, fileName);
                }
                // The playlist is requested a second time here; the rewrite pairs its remote lines
                // with filList by position, not by URL.
                String m3u8 = getNativeM3u(liveUrl, filList);
                write(Constant.VIDEO_DOWNLOAD_PATH + "xx.m3u8", m3u8);
                mHandler.sendEmptyMessage(0);
            }
        }).start();

    }

    /**
     * Built with Handler(Callback), so it is bound to the Looper of the thread that constructs the
     * fragment, and handleMessage runs there rather than on the download thread. The message
     * content is ignored; any message triggers loading of the local playlist.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {

            // Uses the same loopback host, port and path scheme as the segment URLs written by
            // getNativeM3u, so the playlist and its segments come from one local origin.
            String localUrl = "http://127.0.0.1:8081" + Constant.VIDEO_DOWNLOAD_PATH + "xx.m3u8";
            LogOrange.d(TAG, "handleMessage localUrl:" + localUrl);
            // The player may already have been released by surface destruction or back navigation
            // while the download thread was still running.
            if (mMediaPlayer != null) {
                mMediaPlayer.setDataSource(localUrl);
                mMediaPlayer.prepareAsync();
            }
            return false;
        }
    });


    /**
     * FileWriter truncates an existing file, so each call replaces the previous playlist. Write
     * errors are only printed, and the writer is closed in finally even if write fails.
     */
    public void write(String filePath, String content) {
        BufferedWriter bw = null;
        try {
            bw = new BufferedWriter(new FileWriter(filePath));
            bw.write(content);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (bw != null) {
                try {
                    bw.close();
                } catch (IOException e) {
                }
            }
        }
    }

    public String getNativeM3u(String url, List<String> fileList) {
        Request downRequest = new Request.Builder().url(url).build();
        Response response = null;
        try {
            response = mOkHttpClient.newCall(downRequest).execute();
        } catch (IOException e) {
            e.printStackTrace();
        }
        int num = 0;
        StringBuffer buf = new StringBuffer();
        try {
            if (null != response && response.isSuccessful()) {

                InputStream in = response.body().byteStream();
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(in));
                String writeStr;
                String line;
                while ((line = bufferedReader.readLine()) != null) {
                    if (line.length() > 0) {
                        if (line.startsWith("http://")) {
                            // replace remote segment URLs with the locally served files
                            if (num < fileList.size()) {
                                writeStr = "http://127.0.0.1:8081" + fileList.get(num) + "\r\n";
                                buf.append(writeStr);
                                LogOrange.d(TAG, "writeStr" + writeStr);
                            }
                            num++;
                        } else {
                            buf.append(line + "\r\n");
                        }
                    } else {
                        buf.append(line + "\r\n");
                    }

                }
                in.close();
            }
        } catch (Exception e) {
            LogOrange.d(TAG, "writeStr" + e.getMessage());
            e.printStackTrace();
        }
        return buf.toString();
    }

    public List<String> parseStringFromUrl(String url) {
        Request downRequest = new Request.Builder().url(url).build();
        Response response = null;
        try {
            response = mOkHttpClient.newCall(downRequest).execute();
        } catch (IOException e) {
            e.printStackTrace();
        }
        List<String> tsUrls = null;
        try {
            if (null != response && response.isSuccessful()) {
                tsUrls = new ArrayList<String>();
                InputStream in = response.body().byteStream();
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(in));
                String line;
                while ((line = bufferedReader.readLine()) != null) {
                    if (!line.startsWith("#")) {
                        if (line.length() > 0) {
                            if (line.startsWith("http://")) {
                                tsUrls.add(line);
                            }
                        }
                    }
                }
                in.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return tsUrls;
    }

    /*下载文件*/
    public boolean fileDown(String url, String fileName) {
        // Opening the target with RandomAccessFile in "rw" mode creates the file if it is missing
        // and writes from offset 0. Network and file errors are caught and only printed.
        boolean saved = false;
        File downFile = new File(fileName);
        Request downRequest = new Request.Builder().url(url).build();
        Response response = null;
        try {
            response = mOkHttpClient.newCall(downRequest).execute();
            RandomAccessFile randomAccessFile = new RandomAccessFile(downFile, "rw");
            if (response.isSuccessful()) {
                saved = saveFile(response, randomAccessFile);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return saved;
    }

    /**
     * Streams the body in 4096-byte chunks. A chunk that has been read when isStop is seen is
     * discarded, not written. Both streams are closed in finally on every path; the second close
     * attempt after the normal close is covered by the ignored IOException.
     */
    private boolean saveFile(Response response, RandomAccessFile raf) {
        InputStream is = null;
        byte[] buf = new byte[4096];
        int len = 0;
        try {
            is = response.body().byteStream();
            while ((len = is.read(buf)) != -1) {
                if (isStop) {
                    break;
                }
                raf.write(buf, 0, len);
            }
            is.close();
            raf.close();

        } catch (Exception e) {
            Log.d("live", ":下载出现异常 " + e.toString());
            return false;
        } finally {
            try {
                if (is != null)
                    is.close();
                raf.close();
            } catch (IOException e) {
            }
        }
        return false;
    }

    /**
     * The portrait video height is computed once here as a percentage-based size and reused
     * whenever full screen is left. The player is created only in onSurfaceTextureAvailable, so
     * nothing plays or downloads until the TextureView is attached and has a surface.
     */
    private void initMediaPlayer() {
        mVideoViewHeight = AutoUtils.getPercentHeightSize(610);
        textureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int i, int i1) {
                surface = new Surface(surfaceTexture);
                try {
                    // A new player is created on every surface availability, and each creation
                    // also starts a new download pass through initParser.
                    mMediaPlayer = new IjkMediaPlayer();
                    mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                    mMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "safe", 0L);
                    mMediaPlayer.setSurface(surface);
                    initParser();

                    // The loading views are hidden only once the player has prepared the local
                    // playlist, which happens after every segment has been downloaded.
                    mMediaPlayer.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
                        @Override
                        public void onPrepared(IMediaPlayer iMediaPlayer) {
                            ly_loading.setVisibility(View.GONE);
                            play_loading.setVisibility(View.GONE);

                            startVideoPlayback();
                        }
                    });

                    // Returning false reports the error as unhandled to the player; the data
                    // source is logged to show whether the local or a remote URL failed.
                    mMediaPlayer.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
                        @Override
                        public boolean onError(IMediaPlayer iMediaPlayer, int i, int i1) {
                            LogOrange.d(TAG, "onError");
                            LogOrange.d(TAG, iMediaPlayer.getDataSource());
                            return false;
                        }
                    });

                    mMediaPlayer.setOnMediaCodecSelectListener(new IjkMediaPlayer.OnMediaCodecSelectListener() {
                        @Override
                        public String onMediaCodecSelect(IMediaPlayer iMediaPlayer, String s, int i, int i1) {
                            LogOrange.d(TAG, "onMediaCodecSelect");
                            return null;
                        }
                    });

                    mMediaPlayer.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(IMediaPlayer iMediaPlayer) {
                            LogOrange.d(TAG, "onCompletion");
                        }
                    });

                    mMediaPlayer.setOnBufferingUpdateListener(new IMediaPlayer.OnBufferingUpdateListener() {
                        @Override
                        public void onBufferingUpdate(IMediaPlayer iMediaPlayer, int i) {
                            LogOrange.d(TAG, "onBufferingUpdate " + i);
                        }
                    });

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int i, int i1) {

            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {

                surface = null;
                if (mMediaPlayer != null) {
                    mMediaPlayer.stop();
                    mMediaPlayer.release();
                    mMediaPlayer = null;
                }

                // Returning true lets the TextureView release the SurfaceTexture itself. The
                // player is stopped before it is released, and dropped so back does not free it again.
                return true;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {

            }
        });
    }

    private void startVideoPlayback() {
        LogOrange.d(TAG, "startVideoPlayback");
        mMediaPlayer.start();
    }


    /**
     * Scales the TextureView content to keep the video's aspect ratio inside the view and centres
     * it. Example: a 1920x1080 video in a 1080x610 view gives a ratio of 0.5625. 1080×0.5625 is
     * 607.5, truncated to 607, and 610 > 607, so the content is 1080x607 with offsets 0 and
     * (610−607)/2 = 1. The scale is then 1.0 on x and 607/610 on y.
     */
    private void adjustAspectRatio(int videoWidth, int videoHeight) {
        int viewWidth = textureView.getWidth();
        int viewHeight = textureView.getHeight();
        double aspectRatio = (double) videoHeight / videoWidth;

        int newWidth, newHeight;
        if (viewHeight > (int) (viewWidth * aspectRatio)) {
            // limited by narrow width; restrict height
            newWidth = viewWidth;
            newHeight = (int) (viewWidth * aspectRatio);
        } else {
            // limited by short height; restrict width
            newHeight = viewHeight;
            newWidth = (int) (viewHeight / aspectRatio);
        }
        int xoff = (viewWidth - newWidth) / 2;
        int yoff = (viewHeight - newHeight) / 2;

        Log.v(TAG, "video=" + videoWidth + "x" + videoHeight +
                " view=" + viewWidth + "x" + viewHeight +
                " newView=" + newWidth + "x" + newHeight +
                " off=" + xoff + "," + yoff);

        Matrix txform = new Matrix();
        textureView.getTransform(txform);
        // setScale replaces whatever transform getTransform returned, so earlier transforms are
        // not compounded; the translation is applied after scaling.
        txform.setScale((float) newWidth / viewWidth, (float) newHeight / viewHeight);
        txform.postTranslate(xoff, yoff);
        textureView.setTransform(txform);
    }

    private void stopRecord() {

    }

    private void startRecord() {

    }

    private void setOnClickListener() {
        // The tag holds the full-screen state as a Boolean. It is set before any click can occur
        // so the casts here and in processBackPressed never see null.
        ivfull.setTag(false);
        ivfull.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ((Boolean) ivfull.getTag()) {
                    setOriginalScreen();
                } else {
                    setFullScreen();
                }
            }
        });
        ivhback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setOriginalScreen();
            }
        });
        ivvtakephoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The frame is captured on the UI thread; only the file write runs on the new
                // thread. Each shot is named by the time it is taken.
                new Thread(new SaveBitmapToFileTask(
                        textureView.getBitmap(),
                        Constant.PHOTO_DOWNLOAD_PATH + "/live-" + System.currentTimeMillis() + ".jpg")).start();
            }
        });
    }

    int count = 1;
    Date date = new Date();

    /**
     * In full screen, back only returns to portrait and consumes the event. Otherwise the player
     * is stopped and released, isStop halts segment writes, and the server is finished before the
     * default back handling runs.
     */
    @Override
    public boolean processBackPressed() {
        if ((Boolean) ivfull.getTag()) {
            setOriginalScreen();
            return true;
        } else {
            if (mMediaPlayer != null) {
                mMediaPlayer.stop();
                mMediaPlayer.release();
                mMediaPlayer = null;
            }
            isStop = true;
            M3u8Server.finish();
            return super.processBackPressed();
        }
    }

    /**
     * Switches to landscape full screen. The tag is set to true so the next tap on ivfull, or the
     * back key, takes the restore path.
     */
    public void setFullScreen() {
        setScreenOrientation(true);
        setVideoViewLayoutParams(true);
        setHeaderVisibility(View.GONE);
        lycontrol.setVisibility(View.GONE);
        lyhcontrol.setVisibility(View.VISIBLE);
        ivfull.setVisibility(View.GONE);
        ivfull.setTag(true);
    }

    /**
     * Reverses setFullScreen: portrait orientation, the stored portrait height, visible header and
     * portrait controls, and the tag reset to false.
     */
    public void setOriginalScreen() {
        setScreenOrientation(false);
        setVideoViewLayoutParams(false);
        lyhcontrol.setVisibility(View.GONE);
        ivfull.setVisibility(View.VISIBLE);
        setHeaderVisibility(View.VISIBLE);
        lycontrol.setVisibility(View.VISIBLE);
        ivfull.setTag(false);
    }

    private void setScreenOrientation(boolean isLandscape) {
        if (isLandscape) {
            mContext.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            mContext.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            mContext.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            mContext.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    /**
     * Both modes fill the parent width. In landscape the height is the value returned by
     * ScreenUtils.getScreenWidth; in portrait it is the height computed in initMediaPlayer. The
     * params are applied, then read back and their width and height overwritten with the same
     * values.
     */
    private void setVideoViewLayoutParams(boolean isLandscape) {
        int height = ScreenUtils.getScreenWidth(mContext);
        FrameLayout.LayoutParams flp;
        if (isLandscape) {
            flp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, height);
        } else {
            flp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, mVideoViewHeight);
        }
        flp.gravity = Gravity.CENTER;
        textureView.setLayoutParams(flp);
        ViewGroup.LayoutParams mLayoutParams = textureView.getLayoutParams();
        mLayoutParams.width = flp.width;
        mLayoutParams.height = flp.height;
        textureView.setLayoutParams(mLayoutParams);
    }


    public void record() {
    }

    /**
     * The unchecked cast to T lets a checked Throwable escape without a throws clause. The
     * RuntimeException return type lets a caller write "throw rethrow(e)" so the compiler sees the
     * path end.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable ex) throws T {
        throw (T) ex;
    }


    /**
     * Holds a bitmap taken on the UI thread so that only the file write runs on the worker thread;
     * the outcome from BitMapUtil is logged.
     */
    private class SaveBitmapToFileTask implements Runnable {
        Bitmap bitmap = null;
        String fileName = "";

        public SaveBitmapToFileTask(Bitmap bmp, String file) {
            this.bitmap = bmp;
            this.fileName = file;
        }

        public void run() {
            String s = "截图：" + BitMapUtil.saveBitmap2file(bitmap, fileName);
            LogOrange.d(TAG, s);
        }
    }


}
