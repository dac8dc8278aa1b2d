// Stand-in for Vitamio (not served here): a player that decodes nothing. prepareAsync checks the
// source on a worker thread: a missing file or an unreachable URL gives onError; otherwise the
// duration is read (mp4 'mvhd', or the #EXTINF sum of an ended m3u8; 0 when unknown or live) and
// onPrepared follows, for streamed sources (URLs, playlists) with buffering start / 100 % / end.
// The position runs on the uptime clock while playing; onCompletion comes at the duration.
package io.vov.vitamio;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.StandardCharsets;

public class MediaPlayer {
    public static final int MEDIA_ERROR_UNKNOWN = 1;
    public static final int MEDIA_INFO_BUFFERING_START = 701;
    public static final int MEDIA_INFO_BUFFERING_END = 702;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private String mSource;
    private boolean mPrepared;
    private boolean mReleased;
    private long mDuration;
    private long mPosition;
    private long mStartedAt = -1;
    private float mSpeed = 1f;

    private OnPreparedListener mOnPrepared;
    private OnCompletionListener mOnCompletion;
    private OnErrorListener mOnError;
    private OnBufferingUpdateListener mOnBufferingUpdate;
    private OnInfoListener mOnInfo;

    /**
     * A main-looper timer that sets the position to the duration and stops the clock; Vitamio
     * completes when decoding ends.
     */
    private final Runnable mComplete = new Runnable() {
        @Override
        public void run() {
            mPosition = mDuration;
            mStartedAt = -1;
            if (mOnCompletion != null) {
                mOnCompletion.onCompletion(MediaPlayer.this);
            }
        }
    };

    /**
     * The context is ignored, as nothing is decoded or drawn; Vitamio plays through its native
     * decoder.
     */
    public MediaPlayer(Context context) {
    }

    public void setDataSource(Context context, Uri uri) {
        mSource = uri.getScheme() == null || "file".equals(uri.getScheme()) ? uri.getPath() : uri.toString();
    }

    public void prepareAsync() {
        final String source = mSource;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final long duration = probeDuration(source);
                    final boolean streamed = source.contains("://") || isPlaylist(source);
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (mReleased) {
                                return;
                            }
                            mDuration = duration;
                            mPrepared = true;
                            if (mOnPrepared != null) {
                                mOnPrepared.onPrepared(MediaPlayer.this);
                            }
                            // Buffering is one instant pass, start then 100 % then end, right
                            // after onPrepared; Vitamio reports it as data arrives.
                            if (streamed && !mReleased) {
                                info(MEDIA_INFO_BUFFERING_START);
                                if (mOnBufferingUpdate != null) {
                                    mOnBufferingUpdate.onBufferingUpdate(MediaPlayer.this, 100);
                                }
                                info(MEDIA_INFO_BUFFERING_END);
                            }
                        }
                    });
                } catch (IOException e) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (mReleased) {
                                return;
                            }
                            // Every failure, whether a missing file, a non-2xx HTTP status or an
                            // unsupported scheme, reports MEDIA_ERROR_UNKNOWN with extra 0;
                            // Vitamio can report other codes.
                            if ((mOnError == null || !mOnError.onError(MediaPlayer.this, MEDIA_ERROR_UNKNOWN, 0))
                                    && mOnCompletion != null) {
                                mOnCompletion.onCompletion(MediaPlayer.this);
                            }
                        }
                    });
                }
            }
        }, "vitamio-prepare").start();
    }

    private void info(int what) {
        if (mOnInfo != null && !mReleased) {
            mOnInfo.onInfo(this, what, 0);
        }
    }

    public void start() {
        if (!mPrepared || mReleased || mStartedAt >= 0) {
            return;
        }
        if (mDuration > 0 && mPosition >= mDuration) {
            mPosition = 0;
        }
        mStartedAt = SystemClock.uptimeMillis();
        scheduleCompletion();
    }

    public void pause() {
        if (mStartedAt >= 0) {
            mPosition = getCurrentPosition();
            mStartedAt = -1;
            mHandler.removeCallbacks(mComplete);
        }
    }

    public boolean isPlaying() {
        return mStartedAt >= 0;
    }

    public void seekTo(long msec) {
        // The seek is instant and sends no seek-complete callback, unlike Vitamio; a position past
        // a known duration is set to the duration, and a negative one to 0.
        mPosition = Math.max(0, mDuration > 0 ? Math.min(msec, mDuration) : msec);
        if (mStartedAt >= 0) {
            mStartedAt = SystemClock.uptimeMillis();
            scheduleCompletion();
        }
    }

    public long getCurrentPosition() {
        if (mStartedAt < 0) {
            return mPosition;
        }
        // Time is simulated: position 1000 ms, started 500 ms ago at speed 2, gives 2000 ms,
        // capped at a known duration, where Vitamio reports what it has played.
        long position = mPosition + (long) ((SystemClock.uptimeMillis() - mStartedAt) * mSpeed);
        return mDuration > 0 ? Math.min(position, mDuration) : position;
    }

    public long getDuration() {
        return mDuration;
    }

    public void setPlaybackSpeed(float speed) {
        if (mStartedAt >= 0) {
            mPosition = getCurrentPosition();
            mStartedAt = SystemClock.uptimeMillis();
        }
        mSpeed = speed;
        if (mStartedAt >= 0) {
            scheduleCompletion();
        }
    }

    private void scheduleCompletion() {
        mHandler.removeCallbacks(mComplete);
        if (mDuration > 0) {
            // Example: duration 10000 ms, position 4000 and speed 2 fire completion after 3000 ms;
            // with duration 0 it never fires, so live or unknown sources never complete.
            mHandler.postDelayed(mComplete, (long) ((mDuration - mPosition) / mSpeed));
        }
    }

    public void release() {
        mReleased = true;
        mStartedAt = -1;
        mHandler.removeCallbacksAndMessages(null);
    }

    public void setOnPreparedListener(OnPreparedListener listener) {
        mOnPrepared = listener;
    }

    public void setOnCompletionListener(OnCompletionListener listener) {
        mOnCompletion = listener;
    }

    public void setOnErrorListener(OnErrorListener listener) {
        mOnError = listener;
    }

    public void setOnBufferingUpdateListener(OnBufferingUpdateListener listener) {
        mOnBufferingUpdate = listener;
    }

    public void setOnInfoListener(OnInfoListener listener) {
        mOnInfo = listener;
    }

    private static boolean isPlaylist(String source) {
        return source.toLowerCase().contains(".m3u8");
    }

    /** Duration in ms, 0 when unknown; IOException when the source cannot be read. */
    private static long probeDuration(String source) throws IOException {
        ByteBuffer data;
        if (source.startsWith("http://") || source.startsWith("https://")) {
            HttpURLConnection connection = (HttpURLConnection) new URL(source).openConnection();
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(10000);
            try {
                if (connection.getResponseCode() / 100 != 2) {
                    throw new IOException("HTTP " + connection.getResponseCode() + " for " + source);
                }
                data = ByteBuffer.wrap(readAll(connection.getInputStream()));
            } finally {
                connection.disconnect();
            }
        } else if (source.contains("://")) {
            throw new IOException("unsupported source " + source);
        } else {
            File file = new File(source);
            if (!file.isFile()) {
                throw new IOException("no file " + source);
            }
            if (isPlaylist(source)) {
                data = ByteBuffer.wrap(readAll(new FileInputStream(file)));
            } else {
                RandomAccessFile raf = new RandomAccessFile(file, "r");
                try {
                    data = raf.getChannel().map(FileChannel.MapMode.READ_ONLY, 0, raf.length());
                } finally {
                    raf.close();
                }
            }
        }
        try {
            return isPlaylist(source) ? playlistDuration(data) : mp4Duration(data);
        } catch (IndexOutOfBoundsException e) {
            return 0;
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[16384];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }

    private static long playlistDuration(ByteBuffer data) {
        byte[] bytes = new byte[data.remaining()];
        data.get(bytes);
        String text = new String(bytes, StandardCharsets.UTF_8);
        if (!text.contains("#EXT-X-ENDLIST")) {
            return 0;
        }
        double seconds = 0;
        for (String line : text.split("\n")) {
            if (line.startsWith("#EXTINF:")) {
                String value = line.substring(8).split(",")[0].trim();
                try {
                    seconds += Double.parseDouble(value);
                } catch (NumberFormatException e) {
                    return 0;
                }
            }
        }
        return (long) (seconds * 1000);
    }

    private static long mp4Duration(ByteBuffer data) {
        // Only an mp4 movie header yields a duration, and other files give 0; Vitamio reads it
        // from what it decodes.
        long[] moov = findBox(data, 0, data.limit(), "moov");
        long[] mvhd = moov == null ? null : findBox(data, moov[0], moov[1], "mvhd");
        if (mvhd == null) {
            return 0;
        }
        int p = (int) mvhd[0];
        boolean v1 = data.get(p) == 1;
        long timescale = data.getInt(p + (v1 ? 20 : 12)) & 0xFFFFFFFFL;
        long duration = v1 ? data.getLong(p + 24) : data.getInt(p + 16) & 0xFFFFFFFFL;
        return timescale == 0 ? 0 : duration * 1000 / timescale;
    }

    /** Content start and end of the first box of this type between start and end. */
    private static long[] findBox(ByteBuffer data, long start, long end, String type) {
        long pos = start;
        while (pos + 8 <= end) {
            long size = data.getInt((int) pos) & 0xFFFFFFFFL;
            int header = 8;
            if (size == 1 && pos + 16 <= end) {
                size = data.getLong((int) pos + 8);
                header = 16;
            } else if (size == 0) {
                size = end - pos;
            }
            if (size < header) {
                return null;
            }
            byte[] name = new byte[4];
            for (int i = 0; i < 4; i++) {
                name[i] = data.get((int) pos + 4 + i);
            }
            if (type.equals(new String(name, StandardCharsets.US_ASCII))) {
                return new long[]{pos + header, Math.min(end, pos + size)};
            }
            pos += size;
        }
        return null;
    }

    public interface OnPreparedListener {
        void onPrepared(MediaPlayer mp);
    }

    public interface OnCompletionListener {
        void onCompletion(MediaPlayer mp);
    }

    public interface OnErrorListener {
        boolean onError(MediaPlayer mp, int what, int extra);
    }

    public interface OnBufferingUpdateListener {
        void onBufferingUpdate(MediaPlayer mp, int percent);
    }

    public interface OnInfoListener {
        boolean onInfo(MediaPlayer mp, int what, int extra);
    }
}
