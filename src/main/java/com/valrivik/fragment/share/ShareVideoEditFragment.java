/*
 * Trims a video and can lay one of the bundled music tracks over it, then passes the result to the
 * send screen. onEnter stores the source video, and setupViews builds the player, the two-handle
 * seek bar and two horizontal lists before initData reads the duration and starts decoding
 * thumbnails on a worker thread. Once every thumbnail has arrived, isEdit lets a seek-bar release
 * start ShortenVideoTask and a music tap start AudioMuxTask. Both run on their own threads, write
 * into the app files directory, update outUrl and accomplishVideoPath, and report through
 * mHandler, which reloads the player. The header's right button checks that the clip is 15 to 30
 * long, saves the first thumbnail as a cover and pushes ShareVideoSendFragment, while back press
 * releases the player and deletes the temporary files.
 */
package com.valrivik.fragment.share;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.valrivik.R;
import com.valrivik.activity.base.OrangeFragmentActivity;
import com.valrivik.adapter.recyclerview.CommonRecycleAdapter;
import com.valrivik.adapter.recyclerview.base.ViewHolder;
import com.valrivik.domain.DownloadData;
import com.valrivik.domain.MusicData;
import com.valrivik.domain.ShareData;
import com.valrivik.fragment.base.TitleBaseFragment;
import com.valrivik.utils.BitMapUtil;
import com.valrivik.utils.DialogHelp;
import com.valrivik.utils.FileUtil;
import com.valrivik.utils.LogOrange;
import com.valrivik.utils.MediaDecoder;
import com.valrivik.utils.Mp4ParserUtil;
import com.valrivik.utils.PreciseCompute;
import com.valrivik.utils.TimeUtils;
import com.valrivik.utils.ToastUtil;
import com.valrivik.view.BothSeekBar;
import com.valrivik.view.WaitDialog;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Receives handle positions from BothSeekBar, whose maximum is set to the whole-number video
 * duration, so left and right progress share videoDuration's units.
 */
public class ShareVideoEditFragment extends TitleBaseFragment implements BothSeekBar.OnSeekBarChangeListener {

    private static final String TAG = "ShareVideoEditFragment";
    /**
     * Message codes for mHandler: SUCCEED and FAIL come from the trim and mux tasks, START_SHARING
     * from the header button, and the two save codes from SaveBitmapToFileTask.
     */
    private static final int SUCCEED = 0;
    private static final int FAIL = 1;
    private static final int START_SHARING = 3;
    private static final int SAVE_BIMAP_SUCCEED = 4;
    private static final int SAVE_BIMAP_FAIL = 5;

    //解码每帧的任务
    private DecodeFrameTask decodeTask;
    private ImageView ivPreview, ivPreviewPlay;
    private WaitDialog waitDialog;
    private SurfaceView surfaceView;
    private SurfaceHolder surfaceHolder;
    /**
     * Created in setupViews and released and set to null in processBackPressed.
     */
    private MediaPlayer player;
    //进度条
    private BothSeekBar bothSeekBar;
    //解码器
    private MediaDecoder mediaDecoder;
    /**
     * Filled through the decoder listener and shown by mAdapter; its first element becomes the
     * share cover.
     */
    private ArrayList<Bitmap> frameArrayList = new ArrayList<>();
    /**
     * Holds six entries after initData; entry 0 is the no-music choice with an empty url, and
     * LastSelectionMusic indexes into this list.
     */
    private ArrayList<MusicData> musicDatas = new ArrayList<>();
    //总长时间
    private Double videoDuration;
    //剪切后的总时间
    private Double mVideoTotalTime;
    private LinearLayout lyTime;
    //开始时间
    private TextView tvStartTime;
    //总时间
    private TextView tvTotalTime;
    //结束时间
    private TextView tvEndTime;
    //需要贴的帧数
    private int frameNumber = 10;
    //需要展现的图片缩略图集合
    private RecyclerView frame_recyclerView;
    private RecyclerView music_recyclerView;
    //帧的数据适配器
    private CommonRecycleAdapter mAdapter;
    private CommonRecycleAdapter mMusicAdapter;
    private DownloadData mVideoData;
    /**
     * Path of the file the player currently shows and the next mux reads from; it moves from the
     * source to the trimmed file and then to each mux output.
     */
    private String outUrl;
    /**
     * Path given to the send screen as the finished video.
     */
    private String accomplishVideoPath;
    //是否可以编辑的标志
    private boolean isEdit = false;
    /**
     * App-private files directory, holding the bundled music files and the temporary trim and mux
     * outputs.
     */
    public String SystemFileDirectory = "";
    /**
     * False until the player's first prepared callback; the play button does nothing before then.
     */
    private boolean isFirst = false;
    private int lastPosition;

    /**
     * Index in musicDatas of the highlighted track, 0 at start and after every trim.
     */
    private int LastSelectionMusic;

    /**
     * Worker tasks send their results here, so views, the dialog and the player are touched on the
     * handler's thread and not inside the tasks.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                // Hides the still preview and play overlay, then reloads the player synchronously
                // from outUrl, which now names the newest trim or mux output.
                case SUCCEED:
                    try {
                        ivPreview.setVisibility(View.GONE);
                        ivPreviewPlay.setVisibility(View.GONE);
                        player.reset();
                        player.setDataSource(outUrl);
                        player.prepare();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    waitDialog.dismiss();
                    break;
                case FAIL:
                    ToastUtil.showShortToast(mContext, "剪切失败");
                    waitDialog.dismiss();
                    break;
                case START_SHARING:
                    // The share window is 15 to 30 inclusive: a 20 clip passes, while 31 and 14
                    // each only show a warning.
                    if (mVideoTotalTime > 30) {
                        ToastUtil.showShortToast(mContext, getString(R.string.shorten_warn_tips));
                    } else if (mVideoTotalTime < 15) {
                        ToastUtil.showShortToast(mContext, getString(R.string.shorten_video));
                    } else if (!frameArrayList.isEmpty()) {
                        //从视频中截取第一帧作为封面
                        waitDialog.show();
                        // The cover is the first thumbnail decoded from the video; a tap before
                        // one is decoded does nothing. It is written next to the current video
                        // as outUrl + ".jpg".
                        new Thread(new SaveBitmapToFileTask(frameArrayList.get(0), TextUtils.concat(outUrl, ".jpg").toString())).start();
                    }
                    break;
                case SAVE_BIMAP_FAIL:
                    waitDialog.dismiss();
                    break;
                case SAVE_BIMAP_SUCCEED:
                    // Builds two items for the send screen: the video, named after the file
                    // without ".mp4" (for example "clip.mp4" gives "clip"), with its path and
                    // formatted length, and the cover image at outUrl plus ".jpg".
                    waitDialog.dismiss();
                    ArrayList<ShareData> sendData = new ArrayList<>();
                    sendData.add(new ShareData(mVideoData.getFileName().replace(".mp4", ""), accomplishVideoPath, TimeUtils.formatTime(mVideoTotalTime, true)));
                    sendData.add(new ShareData(mVideoData.getFileName(), TextUtils.concat(outUrl, ".jpg").toString()));
                    ((OrangeFragmentActivity) getActivity()).pushFragmentToBackStack(ShareVideoSendFragment.class, sendData);
                    break;
            }

            // Returning false lets the Handler's own handleMessage run as well.
            return false;
        }
    });

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return View.inflate(getContext(), R.layout.fragment_sharevideo_edit, null);
    }

    @Override
    public void onPause() {
        // Remembers where playback stopped so onResume can continue from there.
        super.onPause();
        if (player != null) {
            player.pause();
            lastPosition = player.getCurrentPosition();
        }
    }

    @Override
    public void onResume() {
        // Seeks back to the saved position and resumes; before any pause lastPosition is 0.
        super.onResume();
        if (player != null) {
            player.seekTo(lastPosition);
            player.start();
        }
    }

    @Override
    protected void setupViews(View view) {
        setHeaderTitle(R.string.edit_video);
        setHeaderRightSel(getString(R.string.accomplish));
        surfaceView = (SurfaceView) view.findViewById(R.id.surfaceView);
        surfaceHolder = surfaceView.getHolder();
        surfaceHolder.setFormat(PixelFormat.RGBA_8888);
        player = new MediaPlayer();
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            // At the end of playback, rewinds to the start and shows the play button again.
            public void onCompletion(MediaPlayer mp) {
                player.seekTo(0);
                ivPreviewPlay.setVisibility(View.VISIBLE);
            }
        });
        surfaceHolder.addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                try {
                    //通知音乐停止播放
                    Intent intent = new Intent("com.android.music.musicservicecommand");
                    intent.putExtra("command", "pause");
                    mContext.sendBroadcast(intent);
                    player.setDisplay(surfaceHolder);
                    player.setDataSource(mVideoData.getFilePath() + File.separator + mVideoData.getFileName());
                    player.prepareAsync();
                    player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                        @Override
                        public void onPrepared(MediaPlayer mp) {
                            // The first prepared callback only marks the player ready, leaving the
                            // preview image up; any later callback starts playback at once.
                            if (isFirst) {
                                player.start();
                                ivPreviewPlay.setVisibility(View.GONE);
                            }
                            isFirst = true;
                        }
                    });
                } catch (Exception e) {
                    Log.d(TAG, "e: " + e.toString());
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
            }
        });
        ivPreview = (ImageView) view.findViewById(R.id.iv_preview);
        ivPreviewPlay = (ImageView) view.findViewById(R.id.iv_preview_play);
        ivPreviewPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Starts only a prepared player that is not already playing, and hides both
                // overlays.
                if (!player.isPlaying() && isFirst) {
                    player.start();
                    ivPreview.setVisibility(View.GONE);
                    ivPreviewPlay.setVisibility(View.GONE);
                }
            }
        });
        surfaceView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A tap on the video pauses it and brings back the play button.
                if (player != null && player.isPlaying()) {
                    player.pause();
                    ivPreviewPlay.setVisibility(View.VISIBLE);
                }
            }
        });

        lyTime = (LinearLayout) view.findViewById(R.id.ly_time);
        tvStartTime = (TextView) view.findViewById(R.id.tv_start_time);
        tvTotalTime = (TextView) view.findViewById(R.id.tv_total_time);
        tvEndTime = (TextView) view.findViewById(R.id.tv_end_time);

        // The dialog can't be cancelled, so the user waits for a trim, mux or cover save to report
        // back.
        waitDialog = DialogHelp.getWaitDialog(mContext, "处理中...");
        waitDialog.setCancelable(false);
        bothSeekBar = (BothSeekBar) view.findViewById(R.id.bothSeekBar);
        bothSeekBar.setOnSeekBarChangeListener(this);
        SystemFileDirectory = mContext.getFilesDir().getAbsolutePath();

        LogOrange.d("SystemFileDirectory::" + SystemFileDirectory);
        music_recyclerView = (RecyclerView) view.findViewById(R.id.music_recyclerView);
        frame_recyclerView = (RecyclerView) view.findViewById(R.id.frame_recyclerView);
        // One row laid out horizontally gives a scrolling filmstrip of thumbnails and a scrolling
        // strip of tracks.
        frame_recyclerView.setLayoutManager(new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.HORIZONTAL));
        music_recyclerView.setLayoutManager(new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.HORIZONTAL));
        frame_recyclerView.setAdapter(mAdapter = new CommonRecycleAdapter<Bitmap>(mContext, R.layout.item_video_frame, frameArrayList) {
            @Override
            protected void convert(ViewHolder holder, Bitmap bitmap, int position) {
                holder.setImageBitmap(R.id.frame_pic, bitmap);
            }
        });
        music_recyclerView.setAdapter(mMusicAdapter = new CommonRecycleAdapter<MusicData>(mContext, R.layout.item_music_type, musicDatas) {
            @Override
            protected void convert(ViewHolder holder, final MusicData musicData, final int position) {
                holder.setImageResource(R.id.music_pic, musicData.resId);
                // The selected track's label is tinted and the others are gray, so the list is
                // redrawn after each selection change.
                if (musicData.isSel()) {
                    holder.setTextColorRes(R.id.music_type, R.color.yello_3);
                } else {
                    holder.setTextColorRes(R.id.music_type, R.color.text_color_normal_gray);
                }
                holder.setText(R.id.music_type, musicData.musicName);
                holder.getView(R.id.ly_sel).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Taps are ignored until all thumbnails are decoded; after that, the
                        // tapped track takes over the selection, playback pauses and the mux runs
                        // on a worker thread.
                        if (isEdit) {
                            musicData.setSel(true);
                            musicDatas.get(LastSelectionMusic).setSel(false);
                            LastSelectionMusic = position;
                            mMusicAdapter.notifyDataSetChanged();
                            player.pause();
                            if (waitDialog != null) {
                                waitDialog.show();
                            }
                            new Thread(new AudioMuxTask(musicData)).start();
                        }
                    }
                });
            }
        });

        initData();
    }

    private void initData() {
        // Duration is rounded to zero decimals, so for example 23.4 becomes 23, which sets the
        // seek bar maximum and the thumbnail spacing.
        try {
            videoDuration = PreciseCompute.round(Mp4ParserUtil.getDuration(mVideoData.getFilePath() + File.separator + mVideoData.getFileName()), 0);
            mVideoTotalTime = videoDuration;
        } catch (IOException e) {
            e.printStackTrace();
            // An unreadable video counts as 0 s long, too short to share.
            videoDuration = 0d;
            mVideoTotalTime = videoDuration;
        }
        // The end label shows the duration kept to two decimals, and the total label shows the
        // full length, since nothing is trimmed yet.
        tvStartTime.setText("" + TimeUtils.formatTime(0l, true));
        tvTotalTime.setText("" + TimeUtils.formatTime(videoDuration, true));
        tvEndTime.setText("" + TimeUtils.formatTime(Double.valueOf(PreciseCompute.round(videoDuration, 2)), true));
        bothSeekBar.setMax(new Double(videoDuration).intValue());
        // Glide draws a still of the video in ivPreview until the player takes over.
        Glide.with(mContext).load(mVideoData.getFilePath() + File.separator + mVideoData.getFileName()).into(ivPreview);
        musicDatas.add(new MusicData(R.mipmap.music_pic_0, "无", ""));
        musicDatas.add(new MusicData(R.mipmap.music_pic_1, "流行", SystemFileDirectory + "/music1.m4a"));
        musicDatas.add(new MusicData(R.mipmap.music_pic_2, "DJ", SystemFileDirectory + "/music2.m4a"));
        musicDatas.add(new MusicData(R.mipmap.music_pic_3, "古典", SystemFileDirectory + "/music3.m4a"));
        musicDatas.add(new MusicData(R.mipmap.music_pic_4, "宁静", SystemFileDirectory + "/music4.m4a"));
        musicDatas.add(new MusicData(R.mipmap.music_pic_5, "乡村", SystemFileDirectory + "/music5.m4a"));

        // Starts with the no-music entry selected, matching an untouched source file.
        musicDatas.get(0).setSel(true);
        mMusicAdapter.notifyDataSetChanged();
        // The int cast drops any fraction; after rounding, 23.0 becomes 23.
        getVideoFrame(new Double(videoDuration).intValue());
    }

    @Override
    public void onEnter(Object data) {
        mVideoData = (DownloadData) data;
        outUrl = mVideoData.getFilePath() + File.separator + mVideoData.getFileName();
        LogOrange.d("in:" + "outUrl::" + outUrl);
        accomplishVideoPath = outUrl;
    }

    @Override
    protected void onRightClick() {
        // Routed through mHandler so the length check and dialog run on the handler's thread.
        mHandler.sendEmptyMessage(START_SHARING);
    }

    @Override
    public boolean processBackPressed() {
        if (player != null) {
            player.release();
            player = null;
        }
        if (mHandler != null) {
            mHandler.removeMessages(SUCCEED);
            mHandler.removeMessages(FAIL);
            mHandler = null;
        }
        if (decodeTask != null) {
            decodeTask.setIsStop(true);
        }
        if (frameArrayList != null) {
            frameArrayList.clear();
            frameArrayList = null;
        }
        if (musicDatas != null) {
            musicDatas.clear();
            musicDatas = null;
        }
        mediaDecoder = null;
        isEdit = false;

        FileUtil.deleteFile(new File(SystemFileDirectory + "/" + mVideoData.getFileName() + "-shorten.mp4"));
        FileUtil.deleteFile(new File(SystemFileDirectory + "/" + mVideoData.getFileName() + "-shorten_ii.mp4"));

        return super.processBackPressed();
    }

    @Override
    public void onProgressChanged(Double leftProgress, Double rightProgress) {
        if (player.isPlaying()) {
            // Paused, not stopped, so the player stays prepared for later seeks and plays.
            player.pause();
            player.seekTo(0);
        }
        Double total = (videoDuration - leftProgress) - (videoDuration - rightProgress);
        tvTotalTime.setText("" + TimeUtils.formatTime(total, true));
        tvStartTime.setText("" + TimeUtils.formatTime(leftProgress, true));
        tvEndTime.setText("" + TimeUtils.formatTime(rightProgress, true));
    }

    @Override
    public void onStopTrackingTouch(Double leftProgress, Double rightProgress) {

        musicDatas.get(LastSelectionMusic).setSel(false);
        musicDatas.get(0).setSel(true);
        LastSelectionMusic = 0;
        mMusicAdapter.notifyDataSetChanged();
        if (isEdit) {
            // Only lengths under 30 start a trim. For example, handles at 5 and 25 give 20 and
            // start ShortenVideoTask, while handles at 0 and 40 give 40 and only show the warning.
            mVideoTotalTime = (videoDuration - leftProgress) - (videoDuration - rightProgress);
            if (mVideoTotalTime < 30) {
                waitDialog.show();
                new Thread(new ShortenVideoTask(leftProgress, rightProgress)).start();
            } else {
                ToastUtil.showShortToast(mContext, getString(R.string.shorten_warn_tips));
            }
        }
    }


    /**
     * 从视频中均匀的截取frameNumber个帧,用来设置frameArrayList集合
     */
    private void getVideoFrame(int videoDuration) {

        // Spacing is duration times 1000 divided by frameNumber: for 23 it is 23000/10 = 2300, so
        // frames are requested at 0, 2300, up to 20700.
        int space = videoDuration * 1000 / frameNumber;
        mediaDecoder = new MediaDecoder(mVideoData.getFilePath() + File.separator + mVideoData.getFileName());
        mediaDecoder.setOnGetBitmapListener(new MediaDecoder.OnGetBitmapListener() {
            @Override
            public void getBitmap(Bitmap frame, long timestamp) {
                // frameArrayList is null after back press, so late frames are dropped. The adapter
                // refresh is posted to the RecyclerView, which runs it on the UI thread.
                if (frameArrayList != null) {
                    frameArrayList.add(frame);
                    frame_recyclerView.post(new Runnable() {
                        @Override
                        public void run() {
                            mAdapter.notifyDataSetChanged();
                        }
                    });
                    // Editing opens once frameNumber thumbnails have been collected.
                    if (frameArrayList.size() >= frameNumber) {
                        //获取完一个视频的帧之后,可以进行编辑
                        isEdit = true;
                    }
                }
            }
        });
        new Thread(decodeTask = new DecodeFrameTask(frameNumber, space)).start();

    }

    /**
     * 解码视频帧的任务
     */
    private class DecodeFrameTask implements Runnable {

        /**
         * Number of frames to request and the gap between them, in the same units passed to
         * decodeFrame.
         */
        int frameNum;
        int timeSpace;
        boolean isStop;

        public DecodeFrameTask(int frameNum, int timeSpace) {
            this.frameNum = frameNum;
            this.timeSpace = timeSpace;
        }

        public void setIsStop(boolean isStop) {
            this.isStop = isStop;
        }

        public void run() {
            // isStop is checked before each request, so stopping takes effect after the frame
            // being decoded now.
            for (int i = 0; i < frameNum; i++) {
                if (!isStop) {
                    mediaDecoder.decodeFrame(timeSpace * i);
                } else {
                    break;
                }
            }
        }
    }

    /**
     * Cuts the source file between the two handle positions into "<name>-shorten.mp4" in the files
     * directory, always starting from the original, never from an earlier output.
     */
    private class ShortenVideoTask implements Runnable {
        Double leftProgress;
        Double rightProgress;

        public ShortenVideoTask(Double leftProgress, Double rightProgress) {
            this.leftProgress = leftProgress;
            this.rightProgress = rightProgress;
        }

        @Override
        public void run() {
            outUrl = SystemFileDirectory + "/" + mVideoData.getFileName() + "-shorten.mp4";
            try {
                Mp4ParserUtil.shortenVideo(mVideoData.getFilePath() + File.separator + mVideoData.getFileName(), leftProgress, rightProgress, outUrl);
            } catch (IOException e) {
                LogOrange.d("视频剪切异常信息::" + e.getMessage());
                mHandler.sendEmptyMessage(FAIL);
                return;
            }
            // Only a successful cut becomes the finished video; a failure sends FAIL and leaves
            // accomplishVideoPath unchanged.
            accomplishVideoPath = outUrl;
            mHandler.sendEmptyMessage(SUCCEED);
        }
    }

    /**
     * 音频合成
     */
    private class AudioMuxTask implements Runnable {
        MusicData musicData;

        public AudioMuxTask(MusicData musicData) {
            this.musicData = musicData;
        }

        @Override
        public void run() {
            // Picks an output path that differs from the current input outUrl by switching between
            // two names. With the source loaded it writes shorten.mp4; if outUrl is shorten.mp4 it
            // writes shorten_ii.mp4; from shorten_ii.mp4 it goes back to shorten.mp4.
            if (!TextUtils.equals(outUrl, SystemFileDirectory + "/" + mVideoData.getFileName() + "-shorten.mp4")) {
                accomplishVideoPath = SystemFileDirectory + "/" + mVideoData.getFileName() + "-shorten.mp4";
            } else {
                accomplishVideoPath = SystemFileDirectory + "/" + mVideoData.getFileName() + "-shorten_ii.mp4";
            }

            try {
                // Combines the video at outUrl with the chosen track's audio file into
                // accomplishVideoPath.
                Mp4ParserUtil.MuxAudio(outUrl, musicData.url, accomplishVideoPath);
            } catch (IOException e) {
                LogOrange.d("音频合成异常信息::" + e.getMessage());
                mHandler.sendEmptyMessage(FAIL);
                return;
            }
            // The mux output becomes the new current file, so the player reloads it, and a later
            // mux or cover save reads from it.
            outUrl = accomplishVideoPath;
            mHandler.sendEmptyMessage(SUCCEED);
        }
    }

    /**
     * 将bitmap保存到指定文件夹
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
            if (BitMapUtil.saveBitmap2file(bitmap, fileName)) {
                mHandler.sendEmptyMessage(SAVE_BIMAP_SUCCEED);
            } else {
                mHandler.sendEmptyMessage(SAVE_BIMAP_FAIL);
            }
        }
    }

}
