/*
 * Reads an MP4's length and writes new MP4 files with the mp4parser library, either trimmed to a
 * time range or with the sound taken from another file. Both paths build a Movie, wrap each track
 * in a CroppedTrack sample range, and pass the result to write, which builds the container and
 * saves it to outPath. Times in seconds become sample indexes by adding up each track's sample
 * durations over its own timescale. Trims are widened to sync samples so the output starts on a
 * frame that decodes on its own.
 */
package com.valrivik.utils;

import com.coremedia.iso.IsoFile;
import com.coremedia.iso.boxes.Container;
import com.coremedia.iso.boxes.MovieHeaderBox;
import com.googlecode.mp4parser.FileDataSourceImpl;
import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.Track;
import com.googlecode.mp4parser.authoring.builder.DefaultMp4Builder;
import com.googlecode.mp4parser.authoring.container.mp4.MovieCreator;
import com.googlecode.mp4parser.authoring.tracks.CroppedTrack;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * mp4 视频时长、剪切与配乐合成
 */
public class Mp4ParserUtil {

    /**
     * 视频时长（秒）
     */
    public static double getDuration(String path) throws IOException {
        IsoFile isoFile = new IsoFile(new FileDataSourceImpl(path));
        try {
            MovieHeaderBox mvhd = isoFile.getMovieBox().getMovieHeaderBox();
            // The duration is in timescale units, so 90000 at timescale 1000 gives 90.0 seconds;
            // the file is closed even when reading the header fails.
            return (double) mvhd.getDuration() / mvhd.getTimescale();
        } finally {
            isoFile.close();
        }
    }

    /**
     * 剪切 [startTime, endTime] 秒的视频到 outPath，起止点对齐到同步帧
     */
    public static void shortenVideo(String path, double startTime, double endTime, String outPath) throws IOException {
        Movie movie = MovieCreator.build(path);
        List<Track> tracks = movie.getTracks();
        // The tracks stay in a local list and the movie is emptied, so only the cropped copies
        // added below end up in the output.
        movie.setTracks(new ArrayList<Track>());

        // 以第一个有同步帧的轨道（视频）对齐起止时间
        for (Track track : tracks) {
            // The first track with sync samples sets both times, and every track, audio included,
            // is then cut at those same times. If no track lists sync samples, the times are used
            // as given.
            if (track.getSyncSamples() != null && track.getSyncSamples().length > 0) {
                startTime = correctTimeToSyncSample(track, startTime, false);
                endTime = correctTimeToSyncSample(track, endTime, true);
                break;
            }
        }

        for (Track track : tracks) {
            long currentSample = 0;
            double currentTime = 0;
            double lastTime = -1;
            long startSample = -1;
            long endSample = -1;
            long[] durations = track.getSampleDurations();
            long timescale = track.getTrackMetaData().getTimescale();
            for (long delta : durations) {
                // startSample ends as the last sample that begins at or before startTime, and
                // endSample likewise for endTime. The currentTime > lastTime test skips
                // zero-duration samples, so the first of several samples sharing a time is kept.
                // With 0.5 s samples, startTime 1.2 gives sample 2 and endTime 2.0 gives sample 4,
                // so samples 2 and 3 (1.0 s to 2.0 s) are kept, because CroppedTrack's end is
                // exclusive.
                if (currentTime > lastTime && currentTime <= startTime) {
                    startSample = currentSample;
                }
                if (currentTime > lastTime && currentTime <= endTime) {
                    endSample = currentSample;
                }
                lastTime = currentTime;
                currentTime += (double) delta / timescale;
                currentSample++;
            }
            // An end at or past the track's length takes every sample to the end.
            if (endTime >= currentTime) {
                endSample = currentSample;
            }
            movie.addTrack(new CroppedTrack(track, startSample, endSample));
        }
        write(movie, outPath);
    }

    /**
     * 用音乐替换视频的声音，音乐截取到视频的长度
     */
    public static void MuxAudio(String videoPath, String audioPath, String outPath) throws IOException {
        Movie video = MovieCreator.build(videoPath);
        Movie audio = MovieCreator.build(audioPath);

        Movie movie = new Movie();
        double videoDuration = 0;
        for (Track track : video.getTracks()) {
            // Only video tracks ("vide") are taken from the first file, so its own sound is
            // dropped; videoDuration is the longest of them.
            if ("vide".equals(track.getHandler())) {
                movie.addTrack(track);
                videoDuration = Math.max(videoDuration, trackDuration(track));
            }
        }
        for (Track track : audio.getTracks()) {
            // Only the sound tracks ("soun") of the music file are used.
            if ("soun".equals(track.getHandler())) {
                long[] durations = track.getSampleDurations();
                long timescale = track.getTrackMetaData().getTimescale();
                double time = 0;
                int samples = 0;
                // Adds samples until their total reaches the video length, so the music can run
                // over by up to one sample. With 0.5 s samples and 1.2 s of video, 3 samples (1.5
                // s) are kept. Shorter music is kept whole and ends before the video.
                while (samples < durations.length && time < videoDuration) {
                    time += (double) durations[samples] / timescale;
                    samples++;
                }
                movie.addTrack(new CroppedTrack(track, 0, samples));
            }
        }
        write(movie, outPath);
    }

    private static double trackDuration(Track track) {
        long sum = 0;
        for (long d : track.getSampleDurations()) {
            sum += d;
        }
        // The sample durations are summed as a long before the single division, so rounding
        // happens only once.
        return (double) sum / track.getTrackMetaData().getTimescale();
    }

    private static void write(Movie movie, String outPath) throws IOException {
        // The container is built before the file is opened, so a failed build creates no output
        // file.
        Container out = new DefaultMp4Builder().build(movie);
        FileOutputStream fos = new FileOutputStream(outPath);
        FileChannel fc = fos.getChannel();
        try {
            out.writeContainer(fc);
        } finally {
            fc.close();
            fos.close();
        }
    }

    /**
     * 把时间对齐到前一个（next 为 true 时后一个）同步帧
     */
    private static double correctTimeToSyncSample(Track track, double cutHere, boolean next) {
        long[] syncSamples = track.getSyncSamples();
        // timeOfSyncSamples[i] becomes the start time in seconds of the i-th sync sample.
        double[] timeOfSyncSamples = new double[syncSamples.length];
        long currentSample = 0;
        double currentTime = 0;
        long[] durations = track.getSampleDurations();
        long timescale = track.getTrackMetaData().getTimescale();
        for (long delta : durations) {
            // MP4 sync sample numbers are 1-based, so 0-based sample n is looked up as n + 1;
            // binarySearch needs syncSamples sorted ascending.
            int index = Arrays.binarySearch(syncSamples, currentSample + 1);
            if (index >= 0) {
                timeOfSyncSamples[index] = currentTime;
            }
            currentTime += (double) delta / timescale;
            currentSample++;
        }
        double previous = 0;
        // Finds the first sync time after cutHere, then returns it when next is true and the one
        // before it otherwise. With sync samples at 0, 2 and 4 s, a cut at 3 gives 2 as a start
        // and 4 as an end. A cut exactly at 2 gives 2 as a start but 4 as an end.
        for (double timeOfSyncSample : timeOfSyncSamples) {
            if (timeOfSyncSample > cutHere) {
                if (next) {
                    return timeOfSyncSample;
                } else {
                    return previous;
                }
            }
            previous = timeOfSyncSample;
        }
        // Past the last sync sample, an end moves to the track's full length and a start to the
        // last sync time.
        return next ? currentTime : previous;
    }
}
