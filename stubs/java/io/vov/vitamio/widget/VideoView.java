// Stand-in for Vitamio (not served here): a surface that plays a URI through the stand-in
// MediaPlayer; start() before onPrepared starts playback once prepared. Callbacks of a player
// that was replaced or stopped are dropped.
package io.vov.vitamio.widget;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.SurfaceView;

import io.vov.vitamio.MediaPlayer;

/**
 * Each setVideoURI releases the old player and prepares a new one asynchronously; until
 * onPrepared, the position reads 0 and the duration -1, and a seek asked for earlier is applied
 * before the caller's onPrepared listener runs.
 */
public class VideoView extends SurfaceView {
    private MediaPlayer mPlayer;
    private boolean mPrepared;
    private boolean mStartWhenPrepared;
    private long mSeekWhenPrepared;

    private MediaPlayer.OnPreparedListener mOnPrepared;
    private MediaPlayer.OnCompletionListener mOnCompletion;
    private MediaPlayer.OnErrorListener mOnError;
    private MediaPlayer.OnBufferingUpdateListener mOnBufferingUpdate;
    private MediaPlayer.OnInfoListener mOnInfo;

    public VideoView(Context context) {
        super(context);
    }

    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VideoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setVideoURI(Uri uri) {
        stopPlayback();
        final MediaPlayer player = new MediaPlayer(getContext());
        mPlayer = player;
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                if (mp != mPlayer) {
                    return;
                }
                mPrepared = true;
                if (mSeekWhenPrepared > 0) {
                    mp.seekTo(mSeekWhenPrepared);
                    mSeekWhenPrepared = 0;
                }
                if (mOnPrepared != null) {
                    mOnPrepared.onPrepared(mp);
                }
                if (mStartWhenPrepared && mp == mPlayer) {
                    mStartWhenPrepared = false;
                    mp.start();
                }
            }
        });
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if (mp == mPlayer && mOnCompletion != null) {
                    mOnCompletion.onCompletion(mp);
                }
            }
        });
        player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                if (mp != mPlayer) {
                    return true;
                }
                mStartWhenPrepared = false;
                return mOnError != null && mOnError.onError(mp, what, extra);
            }
        });
        player.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
            @Override
            public void onBufferingUpdate(MediaPlayer mp, int percent) {
                if (mp == mPlayer && mOnBufferingUpdate != null) {
                    mOnBufferingUpdate.onBufferingUpdate(mp, percent);
                }
            }
        });
        player.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                return mp == mPlayer && mOnInfo != null && mOnInfo.onInfo(mp, what, extra);
            }
        });
        player.setDataSource(getContext(), uri);
        player.prepareAsync();
    }

    public void start() {
        if (mPlayer != null && mPrepared) {
            mPlayer.start();
        } else {
            mStartWhenPrepared = true;
        }
    }

    public void pause() {
        mStartWhenPrepared = false;
        if (mPlayer != null && mPrepared) {
            mPlayer.pause();
        }
    }

    public boolean isPlaying() {
        return mPlayer != null && mPrepared && mPlayer.isPlaying();
    }

    public void seekTo(long msec) {
        if (mPlayer != null && mPrepared) {
            mPlayer.seekTo(msec);
        } else {
            mSeekWhenPrepared = msec;
        }
    }

    public long getCurrentPosition() {
        return mPlayer != null && mPrepared ? mPlayer.getCurrentPosition() : 0;
    }

    public long getDuration() {
        return mPlayer != null && mPrepared ? mPlayer.getDuration() : -1;
    }

    public void stopPlayback() {
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }
        mPrepared = false;
        mStartWhenPrepared = false;
        mSeekWhenPrepared = 0;
    }

    /**
     * Does nothing here, unlike Vitamio's VideoView, which keeps the size and passes it to the
     * player it opens.
     */
    public void setBufferSize(int bufferSize) {
    }

    /**
     * Does nothing here, so the surface keeps its size, unlike Vitamio's VideoView, which resizes
     * the view from the layout mode and aspect ratio.
     */
    public void setVideoLayout(int layout, float aspectRatio) {
    }

    public void setOnPreparedListener(MediaPlayer.OnPreparedListener listener) {
        mOnPrepared = listener;
    }

    public void setOnCompletionListener(MediaPlayer.OnCompletionListener listener) {
        mOnCompletion = listener;
    }

    public void setOnErrorListener(MediaPlayer.OnErrorListener listener) {
        mOnError = listener;
    }

    public void setOnBufferingUpdateListener(MediaPlayer.OnBufferingUpdateListener listener) {
        mOnBufferingUpdate = listener;
    }

    public void setOnInfoListener(MediaPlayer.OnInfoListener listener) {
        mOnInfo = listener;
    }
}
