// Stand-in for ijkplayer (not served here): runs on the Vitamio stand-in's player, so it behaves
// the same: a missing file or unreachable URL gives onError (then onCompletion unless handled),
// otherwise onPrepared, buffering 100 % and onCompletion at the end of a known duration.
package tv.danmaku.ijk.media.player;

import android.net.Uri;
import android.view.Surface;

import io.vov.vitamio.MediaPlayer;

public class IjkMediaPlayer implements IMediaPlayer {
    public static final int OPT_CATEGORY_FORMAT = 1;

    private final MediaPlayer mPlayer = new MediaPlayer(null);
    private String mDataSource;

    public void setAudioStreamType(int streamType) {
    }

    /**
     * Options are ignored here, unlike ijkplayer, which hands them to its native player.
     */
    public void setOption(int category, String name, long value) {
    }

    public void setDataSource(String path) {
        mDataSource = path;
        mPlayer.setDataSource(null, Uri.parse(path));
    }

    @Override
    public String getDataSource() {
        return mDataSource;
    }

    /**
     * Ignored here, so nothing is drawn, unlike ijkplayer, which renders video into this surface.
     */
    public void setSurface(Surface surface) {
    }

    public void prepareAsync() {
        mPlayer.prepareAsync();
    }

    public void start() {
        mPlayer.start();
    }

    public void stop() {
        mPlayer.pause();
        mPlayer.seekTo(0);
    }

    public void release() {
        mPlayer.release();
    }

    public void setOnPreparedListener(final OnPreparedListener listener) {
        mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                listener.onPrepared(IjkMediaPlayer.this);
            }
        });
    }

    public void setOnCompletionListener(final OnCompletionListener listener) {
        mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                listener.onCompletion(IjkMediaPlayer.this);
            }
        });
    }

    public void setOnErrorListener(final OnErrorListener listener) {
        mPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                return listener.onError(IjkMediaPlayer.this, what, extra);
            }
        });
    }

    public void setOnBufferingUpdateListener(final OnBufferingUpdateListener listener) {
        mPlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
            @Override
            public void onBufferingUpdate(MediaPlayer mp, int percent) {
                listener.onBufferingUpdate(IjkMediaPlayer.this, percent);
            }
        });
    }

    public void setOnMediaCodecSelectListener(OnMediaCodecSelectListener listener) {
    }

    public interface OnMediaCodecSelectListener {
        String onMediaCodecSelect(IMediaPlayer mp, String mimeType, int profile, int level);
    }
}
