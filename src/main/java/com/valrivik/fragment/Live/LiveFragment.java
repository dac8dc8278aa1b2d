package com.valrivik.fragment.Live;

import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.valrivik.R;
import com.valrivik.autolayout.utils.AutoUtils;
import com.valrivik.constant.Constant;
import com.valrivik.fragment.base.TitleBaseFragment;
import com.valrivik.utils.LogOrange;
import com.valrivik.utils.ScreenUtils;
import com.valrivik.view.LiveLoadView;

import io.vov.vitamio.MediaPlayer;
import io.vov.vitamio.Vitamio;
import io.vov.vitamio.widget.VideoView;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class LiveFragment extends TitleBaseFragment {
    private FrameLayout ly_loading;
    private FrameLayout lylive;
    private ImageView ivfull;

    /**
     * Portrait height of the video view, set in initVideoView and applied by
     * setVideoViewLayoutParams when not in landscape.
     */
    private int mVideoViewHeight;
    private VideoView baseVideoView;
    // Plays the local playlist once the segments have been downloaded
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // The view is gone once back has closed the page.
            if (baseVideoView != null) {
                // The path must match the one write() is given in initParser. Otherwise the player
                // opens a playlist that was never written.
                baseVideoView.setVideoURI(Uri.parse(Constant.VIDEO_DOWNLOAD_PATH + "xx.m3u8"));
            }
            // Returning false lets the Handler run its own handleMessage as well, after this
            // callback.
            return false;
        }
    });

    private static final String TAG = LiveFragment.class.getSimpleName();


    private FrameLayout lyhcontrol;
    private CheckBox cbhtakephoto;
    private CheckBox cbhrecord;
    private TextView tvhrecordtime;
    private ImageView ivhback;

    private FrameLayout lyloading;
    private FrameLayout lycontrol;
    private CheckBox cbvclose;
    private CheckBox cbvtakephoto;
    private CheckBox cbvrecord;
    private TextView tvvrecordtime;
    private LiveLoadView play_loading;

    @Override
    protected View createView( LayoutInflater inflater,  ViewGroup container, Bundle savedInstanceState) {
        // Inflating with a null parent means the root's layout_ attributes are not resolved
        // against the container.
        View view = inflater.inflate( R.layout.fragment_live, null);
        lyhcontrol = (FrameLayout) view.findViewById(R.id.ly_h_control);
        cbhtakephoto = (CheckBox) view.findViewById(R.id.cb_h_take_photo);
        cbhrecord = (CheckBox) view.findViewById(R.id.cb_h_record);
        tvhrecordtime = (TextView) view.findViewById(R.id.tv_h_record_time);
        ivhback = (ImageView) view.findViewById(R.id.iv_h_back);

        // This is the only assignment of baseVideoView; processBackPressed later sets it to null.
        baseVideoView = (VideoView) view.findViewById(R.id.video_view);
        lyloading = (FrameLayout) view.findViewById(R.id.ly_loading);
        lycontrol = (FrameLayout) view.findViewById(R.id.ly_control);
        cbvclose = (CheckBox) view.findViewById(R.id.cb_v_close);
        cbvtakephoto = (CheckBox) view.findViewById(R.id.cb_v_take_photo);
        cbvrecord = (CheckBox) view.findViewById(R.id.cb_v_record);
        tvvrecordtime = (TextView) view.findViewById(R.id.tv_v_record_time);
        lylive = (FrameLayout) view.findViewById(R.id.ly_live);
        ivfull = (ImageView) view.findViewById(R.id.iv_full);
        play_loading = (LiveLoadView) view.findViewById(R.id.play_loading);
        return view;
    }

    @Override
    protected void setupViews( View view) {
        // Several of these views are looked up again here after createView. ly_loading is the
        // exception: it is assigned only here, and the buffering-end listener depends on it.
        cbvclose = (CheckBox) view.findViewById(R.id.cb_v_close);
        cbvtakephoto = (CheckBox) view.findViewById(R.id.cb_v_take_photo);
        cbvrecord = (CheckBox) view.findViewById(R.id.cb_v_record);
        tvvrecordtime = (TextView) view.findViewById(R.id.tv_v_record_time);
        lylive = (FrameLayout) view.findViewById(R.id.ly_live);
        ivfull = (ImageView) view.findViewById(R.id.iv_full);
        ly_loading = (FrameLayout) view.findViewById(R.id.ly_loading);
        setHeaderTitle(R.string.live);
        // The download thread starts before the player is configured. This is harmless because the
        // player is touched only when the handler's message arrives, after the playlist file
        // exists.
        initParser();
        initVideoView();
        // Must run before any back press, because it sets the Boolean tag that processBackPressed
        // casts.
        setOnClickListener();
    }



    public void write(String fileName, String s) {

        BufferedWriter bw = null;

        try {

            // FileWriter without the append flag truncates, so each call replaces the whole file
            // with s.
            bw = new BufferedWriter(new FileWriter(
                    fileName));

            bw.write(s);

        } catch (Exception e) {

            // Failures are only printed; the caller gets no signal and goes on to notify the
            // player.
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



    // Rebuilds the playlist with each remote segment replaced by its local file
    public String getNativeM3u(String firstUrl, List<String> tsList) {

        // This fetches the playlist a second time. execute() blocks, so this must run off the main
        // thread, as initParser does.
        Request downRequest = new Request.Builder().url(firstUrl).build();

        Response response = null;

        try {

            response = mOkHttpClient.newCall(downRequest).execute();

        } catch (IOException e1) {

            e1.printStackTrace();

        }

        int num = 0;

        StringBuffer buf = new StringBuffer();

        try {

            if (response.isSuccessful() && response != null) {


                InputStream in = response.body().byteStream();

                BufferedReader reader = new BufferedReader(new InputStreamReader(

                        in));

                while (true) {

                    String line = reader.readLine();

                    if (line == null) {

                        break;

                    } else {

                        // This is the same test parseStringFromUrl uses, so indices line up as
                        // long as both fetches return the same segment lines.
                        if (line.length() > 0 && line.startsWith("http://")) {

                            if (num < tsList.size()) {

                                buf.append("file:/" + tsList.get(num) + "\r\n");

                            }

                            num++;

                        } else {

                            buf.append(line + "\r\n");

                        }

                    }

                }

                in.close();

            }

        } catch (Exception e) {

            e.printStackTrace();

        }

        return buf.toString();

    }



    public List<String> parseStringFromUrl(String url) {

        Request downRequest = new Request.Builder().url(url).build();

        Response response = null;

        try {

            response = mOkHttpClient.newCall(downRequest).execute();

        } catch (IOException e1) {

            e1.printStackTrace();

        }
        List<String> resList = null;

        try {
            if( response != null && response.isSuccessful()) {


                resList = new ArrayList<String>();
                InputStream in = response.body().byteStream();

                BufferedReader reader = new BufferedReader(new InputStreamReader(

                        in));

                while (true) {

                    String line = reader.readLine();

                    if (line == null) {

                        break;

                    } else {

                        if (!line.startsWith("#") && line.length() > 0
                                && line.startsWith("http://")

                                ) {

                            resList.add(line);

                        }

                    }

                }

                in.close();

            }

        } catch (Exception e) {

            e.printStackTrace();

        }
        return resList;

    }



    /**
     * Downloads one segment synchronously into fileName and returns false if the response is not
     * successful.
     */
    public boolean fileDown(String tsUrl, String fileName) {

        File file = new File(fileName);


        Request downRequest = new Request.Builder().url(tsUrl).build();

        Response response;

        try {

            response = mOkHttpClient.newCall(downRequest).execute();

            // Mode "rw" opens an existing file without truncating it, so a received segment first
            // empties the file: no bytes of an older, longer one stay behind.
            RandomAccessFile raf = new RandomAccessFile(file, "rw");

            if (response.isSuccessful()) {
                raf.setLength(0);

                // The result is whatever saveFile returns; initParser ignores it.
                return saveFile(response, raf);

            }

        } catch (IOException e) {

            e.printStackTrace();

        }

        return false;

    }


    /**
     * Copies the body into raf in 4096-byte chunks. The finally block closes the stream and the
     * file even when the copy throws midway.
     */
    private boolean saveFile(Response response, RandomAccessFile raf) {

        InputStream inputStream = null;

        byte[] buf = new byte[4096];

        try {

            inputStream = response.body().byteStream();

            int len = 0;

            while ((len = inputStream.read(buf)) != -1) {

                raf.write(buf, 0, len);

            }

            inputStream.close();

            raf.close();

        } catch (Exception e) {

            // After logging, control falls through to the finally block, which still closes both.
            Log.d(TAG, ":下载出现异常 " + e.toString() + "");

        } finally {

            try {

                if (inputStream != null)

                    inputStream.close();

                raf.close();

            } catch (IOException e) {

                return false;

            }

        }

        return false;

    }

    /**
     * Created in initParser before the thread starts; the three network methods fail with a null
     * client if called earlier.
     */
    private OkHttpClient mOkHttpClient;
    /**
     * A running counter that names the segment files: a playlist with three segments gives 1.ts,
     * 2.ts and 3.ts. It is never reset.
     */
    private int tsCount;

    private void initParser() {
        mOkHttpClient = new OkHttpClient();
        // Runs off the main thread because every step here blocks on network or disk.
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<String> list = parseStringFromUrl(liveUrl);
                // A null list means the playlist fetch failed, so nothing is written and the
                // player is never given a URI.
                if (list == null) {
                    return;
                }
                List<String> fileList = new ArrayList<String>();
                for (String fileUrl : list) {
                    tsCount++;
                    // Unlike the playlist path, this one inserts "/" after VIDEO_DOWNLOAD_PATH.
                    String fileName = Constant.VIDEO_DOWNLOAD_PATH + "/" + tsCount
                            + ".ts";

                    // Segments download one at a time, in playlist order, so the numbering follows
                    // that order.
                    fileDown(fileUrl, fileName);

                    // The name is added whether or not the download succeeded, keeping the list
                    // aligned with the playlist's segment lines.
                    fileList.add(fileName);

                    LogOrange.d("xx", fileUrl);

                }
                String sLine = getNativeM3u(liveUrl, fileList);

                // The playlist is written before the message is sent, so the handler never points
                // the player at a missing file.
                write(Constant.VIDEO_DOWNLOAD_PATH + "xx.m3u8", sLine);
                mHandler.sendEmptyMessage(0);
            }


        }).start();
    }

    String testApple = "http://devimages.apple.com/iphone/samples/bipbop/gear1/prog_index.m3u8";
    String testYouku = "http://pl.youku.com/playlist/m3u8?ts=1437621689&keyframe=0&vid=XMTI5MTE4NjUwOA==&type=flv&ep=diaXHU%2BPV8gI7CHYiD8bZyThISRZXJZ3kmaA%2FLYXBMV%2BLa%2FA6DPcqJmzSvo%3D&sid=443762168927012083ecf&token=4345&ctype=12&ev=1&oip=3728081270";
    String testIqiyi = "http://cache.m.iqiyi.com/dc/dt/mobile/20150615/1c/62/40a9a1efd52ee2877affb97e564c137e.m3u8?qypid=373423000_22&qd_src=5be6a2fdfe4f4a1a8c7b08ee46a18887&qd_tm=1434677664000&qd_ip=203.0.113.6&qd_sc=1e3b408375539deb2dbf35d2f17ceb27&mbd=f0f6c3ee5709615310c0f053dc9c65f2_5.9_1";
    String testLive = "http://media.example/live/DEVICE0000000001/prefix.m3u8";
    String testhkstv = "rtmp://live.hkstv.hk.lxdns.com/live/hks";
    /**
     * Only initParser reads liveUrl; the error and completion listeners reload testLive directly.
     */
    String liveUrl = testLive;


    private void initVideoView() {

        // Scales the value 610 through AutoUtils to the screen height.
        mVideoViewHeight = AutoUtils.getPercentHeightSize(610);

        Vitamio.isInitialized(mContext.getApplicationContext());
        baseVideoView.setBufferSize(5);
        baseVideoView.requestFocus();
        baseVideoView.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                switch (what) {
                    case MediaPlayer.MEDIA_INFO_BUFFERING_START:
                        LogOrange.d(TAG, "开始缓冲");
                        // Pausing only while playing avoids showing the overlay when buffering
                        // starts before playback does.
                        if (baseVideoView.isPlaying()) {
                            baseVideoView.pause();
                            play_loading.setVisibility(View.VISIBLE);
                        }
                        break;
                    case MediaPlayer.MEDIA_INFO_BUFFERING_END:
                        // ly_loading covers the first load and is hidden once here; play_loading
                        // is the overlay shown again on later stalls.
                        ly_loading.setVisibility(View.GONE);
                        play_loading.setVisibility(View.GONE);
                        baseVideoView.start();
                        LogOrange.d(TAG, "开始播放");
                        break;
                    case 901:
                        // Only logs extra with a kb/s suffix; nothing else reacts to this code.
                        LogOrange.d(TAG, extra + "kb/s" + "  ");
                        break;
                }

                // Returning true marks every info event as handled, including codes not matched
                // above.
                return true;
            }
        });
        baseVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                LogOrange.d(TAG, "播放出错");
                play_loading.setVisibility(View.VISIBLE);
                // The player switches from the local playlist to the remote testLive stream,
                // keeping the overlay visible until buffering ends.
                baseVideoView.setVideoURI(Uri.parse(testLive));
                return false;
            }
        });


        baseVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                LogOrange.d(TAG, "播放完成");
                play_loading.setVisibility(View.VISIBLE);
                // Completion also restarts from testLive, so the downloaded playlist plays only
                // once.
                baseVideoView.setVideoURI(Uri.parse(testLive));
            }
        });


        baseVideoView.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
            @Override
            public void onBufferingUpdate(MediaPlayer mp, int percent) {
                LogOrange.d(TAG, percent + "%");
            }
        });



        baseVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                mediaPlayer.setPlaybackSpeed(1.0f);
            }
        });

        // Only the portrait record box is wired here.
        cbvrecord.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                if (isChecked) {
                    startRecord();
                } else {
                    stopRecord();
                }
            }
        });
    }


    public void record() {
    }

    private void stopRecord() {
    }

    private void startRecord() {

    }

    private void setOnClickListener() {
        // The tag must be a Boolean before any click or back press, because both cast it directly.
        ivfull.setTag(false);
        ivfull.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tag true means full screen, so a click toggles the state.
                if ((Boolean) ivfull.getTag()) {
                    setOriginalScreen();
                } else {
                    setFullScreen();
                }
            }
        });

        // The landscape back icon is the way out of full screen, since setFullScreen hides ivfull.
        ivhback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setOriginalScreen();
            }
        });
    }

    @Override
    public boolean processBackPressed() {
        // In full screen, back is consumed and only returns to portrait.
        if ((Boolean) ivfull.getTag()) {
            setOriginalScreen();
            return true;
        } else {
            baseVideoView.stopPlayback();
            // After this, the handler's null check makes a late download message do nothing.
            baseVideoView = null;
        }
        // Only the portrait path reaches the base class's handling.
        return super.processBackPressed();
    }

    public void setFullScreen() {
        // The orientation is requested first, then the view is resized, and the tag is updated
        // last.
        setScreenOrientation(true);
        setVideoViewLayoutParams(true);
        setHeaderVisibility(View.GONE);
        lycontrol.setVisibility(View.GONE);
        lyhcontrol.setVisibility(View.VISIBLE);
        // ivfull is hidden, leaving ivhback in the landscape control layer as the way back.
        ivfull.setVisibility(View.GONE);
        ivfull.setTag(true);
    }

    public void setOriginalScreen() {
        setScreenOrientation(false);
        setVideoViewLayoutParams(false);
        lyhcontrol.setVisibility(View.GONE);
        ivfull.setVisibility(View.VISIBLE);
        setHeaderVisibility(View.VISIBLE);
        lycontrol.setVisibility(View.VISIBLE);
        // Each visibility change mirrors one in setFullScreen, so the two calls restore each
        // other's state.
        ivfull.setTag(false);
    }

    private void setScreenOrientation(boolean isLand) {
        if (isLand) {
            // mContext must be an Activity here, since it supplies both the orientation request
            // and the window.
            mContext.setRequestedOrientation(
                    ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            // FLAG_FULLSCREEN hides the status bar; the portrait branch clears it again.
            mContext.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            mContext.setRequestedOrientation(
                    ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            mContext.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    private void setVideoViewLayoutParams(boolean isLand) {
        FrameLayout.LayoutParams flp;
        // In landscape, the height is the screen width read at the moment of the call. In
        // portrait, the fixed mVideoViewHeight is used. The width always matches the parent.
        int height = ScreenUtils.getScreenWidth(mContext);
        if (isLand) {
            flp = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, height);
        } else {
            flp = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, mVideoViewHeight);
        }
        // Centering keeps the video in the middle of the parent FrameLayout when the parent is
        // taller than the view.
        flp.gravity = Gravity.CENTER;
        baseVideoView.setLayoutParams(flp);
        // The parameters just set are read back, given the same width and height, and applied
        // again.
        ViewGroup.LayoutParams layoutParams = baseVideoView.getLayoutParams();
        layoutParams.width = flp.width;
        layoutParams.height = flp.height;
        baseVideoView.setLayoutParams(layoutParams);
    }
}
