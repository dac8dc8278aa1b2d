/*
 * The fragment lets the user trim a local video between two seek-bar thumbs, lay a background
 * track over it, preview the result in a SurfaceView, and pass the final file and a cover frame on
 * to the send screen. onEnter supplies localVideoData, outUrl and accomplishVideoPath, and
 * setupViews and initData read them. Frame decoding, trimming, muxing and cover saving run on
 * plain threads. Each thread reports back to mHandler with a message code, and the handler reloads
 * the shared player on outUrl. Trimming and music choice stay locked by isEdit until frameNumber
 * thumbnails have been decoded.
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
import com.valrivik.domain.LocalVideoData;
import com.valrivik.domain.MusicData;
import com.valrivik.domain.ShareData;
import com.valrivik.fragment.base.TitleBaseFragment;
import com.valrivik.utils.BitMapUtil;
import com.valrivik.utils.DialogHelp;
import com.valrivik.utils.FileUtil;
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
 * 视频相关   -  视频编辑页面
 *
 */
public class ShareVideoEditFragment02 extends TitleBaseFragment implements BothSeekBar.OnSeekBarChangeListener {

    private static final String TAG = "ShareVideoEditFragment";
    private SurfaceView surfaceView;
    private SurfaceHolder surfaceHolder;
    /**
     * One player is shared by the surface callback, the click listeners, the seek bar and
     * mHandler, and back releases it and sets it to null.
     */
    private MediaPlayer player;  //视频播放器
    private LinearLayout lyTime;  //裁剪时间
    private TextView tvStartTime;
    private TextView tvEndTime;
    private TextView tvTotalTime;
    private WaitDialog waitDialog;  //等待对话框
    private BothSeekBar bothSeekBar; //视频两端裁剪条
    private ImageView ivPreview;  //预览图
    private ImageView ivPreviewPlay;  //预览图播放按钮
    private RecyclerView frame_recyclerView; //视频帧RecyclerView
    private CommonRecycleAdapter mAdapter; //视频帧Adapter
    /**
     * Filled by the decoder listener and read by mAdapter and by the cover step; back sets it to
     * null, and the listener checks for that.
     */
    private ArrayList<Bitmap> frameArrayList = new ArrayList<>(); //存放每一帧的视频帧集合
    private DecodeFrameTask decodeTask;  //解码视频帧的线程
    private LocalVideoData localVideoData;  //本地视频数据
    private RecyclerView music_recyclerView;  //背景音乐RecyclerView
    private CommonRecycleAdapter mMusicAdapter;  //背景音乐Adapter
    private ArrayList<MusicData> musicDatas = new ArrayList<>();  //存放背景音乐集合
    /**
     * An index into musicDatas; its default of 0 matches entry 0, which initData marks as
     * selected.
     */
    private int LastSelectionMusic;  //最后一次记录背景音乐数据，便于单选时候对前一次选择的处理
    /**
     * Sets both how many thumbnails are decoded and how many must arrive before isEdit turns true.
     */
    private int frameNumber = 10;  //视频帧个数
    /**
     * The file the player loads and the input to the next audio mix; it starts as the source video
     * and later names a trim or mix output.
     */
    private String outUrl;
    /**
     * Changed only after a trim or mix succeeds, and this is the file handed to the send screen.
     */
    private String accomplishVideoPath;  //最终视频路径
    /**
     * Set by the decoder listener once every thumbnail has arrived; it gates seek-bar trimming and
     * the music taps.
     */
    private boolean isEdit=false;   //是否开始编辑
    /**
     * Codes carried by mHandler messages; worker threads send them and handleMessage acts on them.
     */
    private static final int SUCCEED = 0;
    private static final int FAIL = 1;
    private static final int START_SHARING = 3;
    private static final int SAVE_BIMAP_SUCCEED = 4;
    private static final int SAVE_BIMAP_FAIL = 5;



    //短视频总时长
    private Double videoDuration;

    /**
     * Set in setupViews before initData builds the music file paths from it; trim and mix outputs
     * are also written here.
     */
    public String SystemFileDirectory="";  //app内部文件目录
    private MediaDecoder mediaDecoder;  //视频帧解码器
    /**
     * False until the first onPrepared call; the play button does nothing while it is false.
     */
    private boolean isFirst=false;  //是否是第一次启动视频

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container, Bundle saveBundle) {
        return View.inflate(getContext(), R.layout.fragment_sharevideo_edit, null);
    }

    @Override
    protected void setupViews(View view) {
        // Views, player and adapters are all built before initData runs at the end, because
        // initData fills labels and adapters that must already exist.
        setHeaderTitle(R.string.edit_video);
        setHeaderRightSel(getString(R.string.accomplish));
        surfaceView = (SurfaceView) view.findViewById(R.id.surfaceView);
        surfaceHolder = surfaceView.getHolder();
        surfaceHolder.setFormat(PixelFormat.RGBA_8888);
        // The player is only created here; surfaceCreated resets it and loads outUrl once the
        // surface exists.
        player = new MediaPlayer();
        /**
         * 视频播放完毕回调
         */
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Rewinds and shows the play button, so the next tap plays from the start.
                player.seekTo(0);
                ivPreviewPlay.setVisibility(View.VISIBLE);
            }
        });
        /**
         * surfaceView的生命周期回调函数
         */
        surfaceHolder.addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
            }

            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                try {
                    //通知音乐播放器暂停
                    Intent intent=new Intent("com.android.music.musicservicecommand");
                    intent.putExtra("command", "pause");
                    mContext.sendBroadcast(intent);
                    // The display must be attached before prepare so video frames render into this
                    // surface. A surface made again on return loads the current video afresh.
                    player.reset();
                    player.setDisplay(surfaceHolder);
                    player.setDataSource(outUrl);
                    player.prepare();
                    // On its first call it only sets isFirst; each later call starts playback and
                    // hides the play button.
                    player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                        @Override
                        public void onPrepared(MediaPlayer mp) {
                            if (isFirst){
                                player.start();
                                ivPreviewPlay.setVisibility(View.GONE);
                            }
                            isFirst=true;
                        }
                    });
                } catch (Exception e) {
                    // Any failure is logged and shown as a toast, and the player stays unprepared.
                    Log.d(TAG, "e: "+e.toString());
                    ToastUtil.showShortToast(mContext, getString(R.string.play_error));
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }
        });
        ivPreview = (ImageView) view.findViewById(R.id.iv_preview);
        ivPreviewPlay = (ImageView) view.findViewById(R.id.iv_preview_play);
        //视频播放按钮点击
        ivPreviewPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts only when the player is idle and has already been prepared once.
                if (!player.isPlaying()&&isFirst){
                    player.start();
                    // The preview image lies over the surface, so it is hidden once playback
                    // starts.
                    ivPreview.setVisibility(View.GONE);
                    ivPreviewPlay.setVisibility(View.GONE);
                }
            }
        });
        //视频surfaceView点击
        surfaceView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap pauses only while the video plays; resuming goes through the play button.
                if (player.isPlaying()){
                    player.pause();
                    ivPreviewPlay.setVisibility(View.VISIBLE);
                }
            }
        });
        lyTime = (LinearLayout) view.findViewById(R.id.ly_time);
        tvStartTime = (TextView) view.findViewById(R.id.tv_start_time);
        tvTotalTime = (TextView) view.findViewById(R.id.tv_total_time);
        tvEndTime = (TextView) view.findViewById(R.id.tv_end_time);
        // Not cancelable, so it stays up while a worker runs; the handler dismisses it on each
        // result message.
        waitDialog = DialogHelp.getWaitDialog(mContext, "处理中...");
        waitDialog.setCancelable(false);
        bothSeekBar = (BothSeekBar) view.findViewById(R.id.bothSeekBar);
        bothSeekBar.setOnSeekBarChangeListener(this);
        //获取app内部文件目录
        SystemFileDirectory= mContext.getFilesDir().getAbsolutePath();
        music_recyclerView = (RecyclerView) view.findViewById(R.id.music_recyclerView);
        frame_recyclerView = (RecyclerView) view.findViewById(R.id.frame_recyclerView);
        //设置布局管理器
        frame_recyclerView.setLayoutManager(new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.HORIZONTAL));
        //设置布局管理器
        music_recyclerView.setLayoutManager(new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.HORIZONTAL));
        // The adapter wraps frameArrayList itself, so added frames show after
        // notifyDataSetChanged.
        frame_recyclerView.setAdapter(mAdapter = new CommonRecycleAdapter<Bitmap>(mContext, R.layout.item_video_frame, frameArrayList) {

            @Override
            protected void convert(ViewHolder holder, Bitmap bitmap, int position) {
                holder.setImageBitmap(R.id.frame_pic,bitmap);
            }
        });
        //背景音乐适配器
        music_recyclerView.setAdapter(mMusicAdapter = new CommonRecycleAdapter<MusicData>(mContext, R.layout.item_music_type,musicDatas) {
            @Override
            protected void convert(ViewHolder holder,final MusicData musicData, final int position) {
                holder.setImageResource(R.id.music_pic,musicData.resId);
                // The selected track's name is shown in the highlight color; all others are gray.
                if (musicData.isSel()) {
                    holder.setTextColorRes(R.id.music_type,R.color.yello_3);
                }else{
                    holder.setTextColorRes(R.id.music_type, R.color.text_color_normal_gray);
                }
                holder.setText(R.id.music_type,musicData.musicName);
                holder.getView(R.id.ly_sel).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Taps do nothing until every thumbnail has been decoded.
                        if (isEdit) {
                            // Single choice is kept by marking this entry and clearing the one at
                            // LastSelectionMusic, then storing this position.
                            musicData.setSel(true);
                            //把上次选中的取消
                            musicDatas.get(LastSelectionMusic).setSel(false);
                            LastSelectionMusic = position;
                            mMusicAdapter.notifyDataSetChanged();
                            //播放暂停处理
                            player.pause();
                            waitDialog.show();
                            // The mix runs off the UI thread, and the wait dialog stays up until
                            // FAIL or SUCCEED arrives.
                            new Thread(new AudioMuxTask(musicData)).start();
                        }
                    }
                });
            }
        });
        initData();
    }
    /**
     * 初始化数据
     */
    private void initData(){
        try {
            //获取本地视频时长
            videoDuration = PreciseCompute.round(Mp4ParserUtil.getDuration(localVideoData.videoUrl),0);
        } catch (IOException e) {
            e.printStackTrace();
            // An unreadable video counts as 0 s long.
            videoDuration = 0d;
        }
        // At first the start label reads zero, and both total and end read the full duration.
        tvStartTime.setText(""+ TimeUtils.formatTime(0L, true));
        tvTotalTime.setText("" + TimeUtils.formatTime(videoDuration, true));
        tvEndTime.setText("" + TimeUtils.formatTime(PreciseCompute.round(videoDuration, 2), true));
        // The seek bar's range is the whole video in whole seconds.
        bothSeekBar.setMax(new Double(videoDuration).intValue());
        //加载预览图
        Glide.with(mContext).load(localVideoData.videoUrl).into(ivPreview);
        //设置背景音乐数据源
        musicDatas.add(new MusicData(R.mipmap.music_pic_0,"无", ""));
        musicDatas.add(new MusicData(R.mipmap.music_pic_1,"流行", SystemFileDirectory+"/music1.m4a"));
        musicDatas.add(new MusicData(R.mipmap.music_pic_2,"DJ",SystemFileDirectory+"/music2.m4a"));
        musicDatas.add(new MusicData(R.mipmap.music_pic_3,"古典",SystemFileDirectory+"/music3.m4a"));
        musicDatas.add(new MusicData(R.mipmap.music_pic_4,"宁静",SystemFileDirectory+"/music4.m4a"));
        musicDatas.add(new MusicData(R.mipmap.music_pic_5,"乡村",SystemFileDirectory+"/music5.m4a"));
        // Marks the first entry as chosen, matching the default LastSelectionMusic of 0.
        musicDatas.get(0).setSel(true);
        mMusicAdapter.notifyDataSetChanged();
        //异步获取视频帧列表
        getVideoFrame(new Double(videoDuration).intValue());
    }

    @Override
    public void onEnter(Object data) {
        // initData reads localVideoData, so this must run before setupViews.
        localVideoData= (LocalVideoData) data;
        outUrl=localVideoData.videoUrl;
        // Both paths start at the source, so sharing without any edit sends the original video.
        accomplishVideoPath=outUrl;
    }

    @Override
    protected void onRightClick() {
        // Routed through the handler, where START_SHARING saves the cover frame first.
        mHandler.sendEmptyMessage(START_SHARING);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onLeave() {
        super.onLeave();
        // Stopped but not released; surfaceCreated resets and prepares it again if the surface
        // comes back.
        if (player!=null){
            player.stop();
        }
    }

    @Override
    public boolean processBackPressed() {
        if (player!=null){
            // Released here, then the pending result messages are removed before the handler is
            // set to null.
            player.release();
            player=null;
        }
        mHandler.removeMessages(SUCCEED);
        mHandler.removeMessages(FAIL);
        mHandler=null;
        if (decodeTask!=null){
            // The flag is read between frames, so any frame being decoded is finished first.
            decodeTask.setIsStop(true);
        }
        // Once the list is null, the decoder listener drops any late frames.
        frameArrayList.clear();
        frameArrayList=null;
        musicDatas.clear();
        musicDatas=null;
        mediaDecoder=null;
        isEdit=false;
        // Both possible trim and mix outputs are deleted on leaving.
        FileUtil.deleteFile(new File(SystemFileDirectory+"/"+localVideoData.videoName+"-shorten.mp4"));
        FileUtil.deleteFile(new File(SystemFileDirectory+"/"+localVideoData.videoName+"-shorten_ii.mp4"));
        return super.processBackPressed();
    }

    /**
     * 拖动时回调
     */
    @Override
    public void onProgressChanged(Double leftProgress, Double rightProgress) {
        if (player.isPlaying()){
            // Dragging a thumb pauses playback and rewinds, since the trim range no longer matches
            // what is playing; the player stays prepared for later seeks and plays.
            player.pause();
            player.seekTo(0);
        }
        // Works out to right minus left, e.g. left 3, right 10 gives a total of 7 seconds.
        Double total = videoDuration-leftProgress-(videoDuration-rightProgress);
        tvTotalTime.setText(""+TimeUtils.formatTime(total, true));
        tvStartTime.setText(""+TimeUtils.formatTime(leftProgress, true));
        tvEndTime.setText(""+TimeUtils.formatTime(rightProgress, true));
    }

    /**
     * 拖动结束时回调
     */
    @Override
    public void onStopTrackingTouch(Double leftProgress, Double rightProgress) {
        if (isEdit) {
            Double total = videoDuration - leftProgress - (videoDuration - rightProgress);
            // Trims only selections under 30 seconds; e.g. 3 to 40 gives 37, which shows the
            // warning toast instead.
            if (total < 30) {
                waitDialog.show();
                new Thread(new ShortenVideoTask(leftProgress, rightProgress)).start();
            } else {
                ToastUtil.showShortToast(mContext, getString(R.string.shorten_warn_tips));
            }
        }
    }

    /**
     * Built with a Callback, so each message runs on the looper of the thread that created the
     * fragment, which is where the views are touched.
     */
    private Handler mHandler=new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what){
                case SUCCEED:
                    try {
                        ivPreview.setVisibility(View.GONE);
                        ivPreviewPlay.setVisibility(View.GONE);
                        // The player is reset and loaded with the new outUrl, prepared
                        // synchronously, and left paused until the play button is tapped.
                        player.reset();
                        player.setDataSource(outUrl);
                        player.prepare();
                    } catch (IOException e) {
                        // A load failure is only printed; the dialog is still dismissed below.
                        e.printStackTrace();
                    }
                    waitDialog.dismiss();
                    break;
                case FAIL:
                    // Trim and mix failures both arrive here.
                    ToastUtil.showShortToast(mContext,"剪切失败");
                    waitDialog.dismiss();
                    break;
                case START_SHARING:
                        // The cover image is the first decoded frame, saved beside outUrl with
                        // ".jpg" appended, e.g. ".../name-shorten.mp4.jpg". A tap before one is
                        // decoded does nothing.
                        if (!frameArrayList.isEmpty()) {
                            waitDialog.show();
                            new Thread(new SaveBitmapToFileTask(frameArrayList.get(0), TextUtils.concat(outUrl,".jpg").toString())).start();
                        }
                    break;
                case SAVE_BIMAP_SUCCEED:
                    waitDialog.dismiss();
                    ArrayList list=new ArrayList<ShareData>();
                    // The first entry holds the name without ".mp4", the file to send and the
                    // current duration label; the second holds the cover image path.
                    list.add(new ShareData(localVideoData.videoName.replace(".mp4",""), accomplishVideoPath, tvTotalTime.getText().toString().trim()));
                    list.add(new ShareData(localVideoData.videoName, TextUtils.concat(outUrl,".jpg").toString()));
                    ((OrangeFragmentActivity) getActivity()).pushFragmentToBackStack(ShareVideoSendFragment.class,list);
                    break;
                case SAVE_BIMAP_FAIL:
                    waitDialog.dismiss();
                    break;
                default:
                    break;
            }
            // Returning false marks the message as not fully consumed by this callback.
            return false;
        }
    });

    /**
     * 异步获取视频帧列表
     */
    private void getVideoFrame(int videoDuration){
        // Spacing in milliseconds, e.g. 20 s with 10 frames gives 2000 ms, so frames are taken at
        // 0, 2000 … 18000.
        int space=videoDuration*1000/frameNumber;
        mediaDecoder=new MediaDecoder(localVideoData.videoUrl);
        mediaDecoder.setOnGetBitmapListener(new MediaDecoder.OnGetBitmapListener() {
            @Override
            public void getBitmap(Bitmap bitmap, long timeMs) {
                // Skips frames that arrive after back has cleared and nulled the list.
                if (frameArrayList!=null){
                    frameArrayList.add(bitmap);
                    // The adapter update is posted, so it runs on the UI thread whichever thread
                    // delivered the frame.
                    frame_recyclerView.post(new Runnable() {
                        @Override
                        public void run() {
                            mAdapter.notifyDataSetChanged();
                        }
                    });
                    // Editing unlocks when the tenth frame arrives.
                    if (frameArrayList.size()>=frameNumber){
                        isEdit=true;
                    }
                }
            }
        });
        // The task is kept in decodeTask so back can stop it.
        new Thread(decodeTask=new DecodeFrameTask(frameNumber,space)).start();
    }
    private class DecodeFrameTask implements Runnable{
        // Taken when the task is made, since back nulls the field while this thread may still run.
        MediaDecoder decoder=mediaDecoder;
        int frameNum=0;
        int timeSpace=0;
        boolean isStop=false;
        public DecodeFrameTask(int frameNumber,int timeSpace){
            this.frameNum=frameNumber;
            this.timeSpace=timeSpace;
        }
        public void setIsStop(boolean isStop){
            this.isStop=isStop;
        }
        @Override
        public void run() {
            for (int j = 0; j < frameNum; j++) {
                if (!isStop){
                    // Each pass asks for the frame at j times the spacing, and results come back
                    // through the listener set in getVideoFrame.
                    decoder.decodeFrame(j*timeSpace);
                    continue;
                }
                break;
            }
        }
    }

    /**
     * 切割视频任务类
     */
    private class ShortenVideoTask implements Runnable{
        Double leftProgress;
        Double rightProgress;
        public ShortenVideoTask(Double leftProgress, Double rightProgress){
            this.leftProgress=leftProgress;
            this.rightProgress=rightProgress;
        }
        public void run(){
            // Trims always read the original source, so a mix made earlier is not carried into the
            // new trim.
            outUrl= SystemFileDirectory+"/" + localVideoData.videoName + "-shorten.mp4";
            try {
                //开始裁剪视频
                Mp4ParserUtil.shortenVideo(localVideoData.videoUrl, leftProgress, rightProgress, outUrl);
            } catch (IOException e) {
                mHandler.sendEmptyMessage(FAIL);
                return;
            }
            // The share path moves to the trimmed file only after shortenVideo returns without an
            // exception.
            accomplishVideoPath=outUrl;
            mHandler.sendEmptyMessage(SUCCEED);
        }
    }

    /**
     * 合成音频的任务类
     */
    private class AudioMuxTask implements Runnable{
        MusicData musicData;
        public AudioMuxTask(MusicData musicData){
            this.musicData=musicData;
        }
        public void run(){
            /**
             * 输出文件与当前源文件不同，在两个输出路径之间切换
             * The final path changes only once the mix has succeeded.
             */
            String mixedPath;
            // Input and output never name the same file: after a trim, outUrl is -shorten.mp4 and
            // the mix goes to -shorten_ii.mp4; the next mix reads that file and writes
            // -shorten.mp4 again.
            if (!TextUtils.equals(outUrl, SystemFileDirectory+"/" + localVideoData.videoName + "-shorten.mp4")){
                mixedPath = SystemFileDirectory+"/" + localVideoData.videoName + "-shorten.mp4";
            }else{
                mixedPath = SystemFileDirectory+"/" + localVideoData.videoName + "-shorten_ii.mp4";
            }
            try {
                //合成视频与背景音乐
                Mp4ParserUtil.MuxAudio(outUrl,musicData.url,mixedPath);
            } catch (IOException e) {
                mHandler.sendEmptyMessage(FAIL);
                return;
            }
            // Both paths move to the mix output, so a later mix chains from this file.
            accomplishVideoPath = mixedPath;
            outUrl=accomplishVideoPath;
            mHandler.sendEmptyMessage(SUCCEED);
        }
    }

    /**
     * 保存视频帧到本地文件
     */
    private class SaveBitmapToFileTask implements Runnable{
        Bitmap bitmap=null;
        String fileName="";
        public SaveBitmapToFileTask(Bitmap bitmap, String fileName){
            this.bitmap=bitmap;
            this.fileName=fileName;
        }
        public void run(){
            // The save result picks the message; only success opens the send screen.
            if (BitMapUtil.saveBitmap2file(bitmap,fileName)){
                mHandler.sendEmptyMessage(SAVE_BIMAP_SUCCEED);
            }else{
                mHandler.sendEmptyMessage(SAVE_BIMAP_FAIL);
            }
        }
    }
}
