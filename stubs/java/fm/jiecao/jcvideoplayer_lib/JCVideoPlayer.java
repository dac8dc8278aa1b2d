// Stand-in for JCVideoPlayer (not served here): a frame holding a platform VideoView; a tap plays
// the URL given to setUp (one player at a time), releaseAllVideos stops it. There is no full
// screen, so backPress has nothing to leave.
package fm.jiecao.jcvideoplayer_lib;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.VideoView;

public abstract class JCVideoPlayer extends FrameLayout {
    private static JCVideoPlayer sPlaying;

    private final VideoView mVideoView;
    private String mUrl;

    public JCVideoPlayer(Context context) {
        this(context, null);
    }

    public JCVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        mVideoView = new VideoView(context);
        addView(mVideoView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mUrl != null && sPlaying != JCVideoPlayer.this) {
                    play();
                }
            }
        });
    }

    public boolean setUp(String url, int screen, Object... objects) {
        if (sPlaying == this) {
            releaseAllVideos();
        }
        mUrl = url;
        return true;
    }

    private void play() {
        releaseAllVideos();
        sPlaying = this;
        mVideoView.setVideoPath(mUrl);
        mVideoView.start();
        onPlayingChanged(true);
    }

    abstract void onPlayingChanged(boolean playing);

    public static void releaseAllVideos() {
        JCVideoPlayer playing = sPlaying;
        if (playing != null) {
            sPlaying = null;
            playing.mVideoView.stopPlayback();
            playing.onPlayingChanged(false);
        }
    }

    public static boolean backPress() {
        return false;
    }
}
