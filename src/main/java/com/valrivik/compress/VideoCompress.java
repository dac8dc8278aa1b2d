package com.valrivik.compress;

import android.media.MediaCodec;
import android.media.MediaCodec.BufferInfo;
import android.media.MediaCodecInfo;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.util.Log;

import com.valrivik.utils.LogOrange;

import java.io.IOException;
import java.nio.ByteBuffer;

public class VideoCompress {
	String sourceVideo = "/sdcard/VID_035333_580.mp4";
	String dstVideo;
	MediaMuxer mMuxer = null;
	MediaCodec dCodec = null;
	MediaCodec eCodec = null;
	MediaFormat vEncodedFormat = null;
	MediaFormat aEncodedFormat = null;
	boolean hasStart = false;
	boolean mDecodeEnded = false;
	int mWidth;
	int mHeight;

	MediaFormat mVideoFormat = null;
	String mimeAVC = "video/avc";
	String mimeMP4V = "video/mp4v-es";
	String dMIME;
	String eMIME;

	/**
	 * Nothing happens if either path is null. The task reads the sourceVideo and dstVideo fields,
	 * so starting another run before it ends changes them.
	 */
	public void startCompressVideo(String svid, String dvid) {
		if (svid != null && dvid != null) {
			sourceVideo = svid;
			dstVideo = dvid;
			RecordTask cutTask = new RecordTask();
			new Thread(cutTask).start();
		}
	}

	public class RecordTask implements Runnable {
		@Override
		public void run() {
			MediaFormat format = null;
			MediaExtractor extractor = null;
			// vtrack starts at -1 and takes the index of the last video track found; vEncodedFormat
			// likewise ends up holding that track's format.
			int numTracks, vtrack = -1;
			int muxerTrack;
			try {
				mMuxer = new MediaMuxer(dstVideo,
						MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
			} catch (IOException e) {
				Log.d("test", "-----muser--error-");
				return;
			}

			extractor = new MediaExtractor();
			MediaCodec.BufferInfo vinfo = new MediaCodec.BufferInfo();

			try {
				extractor.setDataSource(sourceVideo);
			} catch (IOException e) {
				Log.d("test", "-77--error " + e);
			}

			try {
			numTracks = extractor.getTrackCount();

			for (int i = 0; i < numTracks; ++i) {
				format = extractor.getTrackFormat(i);

				String mime = format.getString(MediaFormat.KEY_MIME);
				if (mime.startsWith("video")) {
					Log.d("test",
							"----format- " + mime + " " + i + " "
									+ format.getInteger("height") + " "
									+ format.getInteger("width"));
					vtrack = i;
					mWidth = format.getInteger("width");
					mHeight = format.getInteger("height");

					vEncodedFormat = format;
					dMIME = vEncodedFormat.getString(MediaFormat.KEY_MIME);
				}
				if (mime.startsWith("audio")) {
					aEncodedFormat = format;
				}
			}
			// A missing source or one with no video track gives nothing to compress.
			if (vtrack < 0) {
				return;
			}
			// Must run after the track scan, because it reads dMIME, mWidth and mHeight set there.
			initCodec();
			extractor.selectTrack(vtrack);
			extractor.seekTo(0, MediaExtractor.SEEK_TO_NEXT_SYNC);

			// Sized from the track's KEY_MAX_INPUT_SIZE so that any single sample fits.
			ByteBuffer inputBuffer = ByteBuffer
					.allocate(vEncodedFormat
							.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE));
			Log.d("test",
					"------------"
							+ vEncodedFormat
							+ " "
							+ vEncodedFormat
									.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE));

			muxerTrack = 0;

			// Set once the encoder's format has started the muxer.
			hasStart = false;
			mDecodeEnded = false;
			int cont = 0;
			while (true) {
				int sampleSize = extractor.readSampleData(inputBuffer, 0);
				// A negative size means the selected track has no more samples: the end of the
				// stream goes to the decoder, and what both codecs still hold is drained.
				if (sampleSize < 0) {
					Log.d("test", "--re1=" + sampleSize);
					inputBuffer.clear();
					inputBuffer.limit(0);
					vinfo.set(0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
					ComPressionVideo(inputBuffer, vinfo, muxerTrack);
					while (!mDecodeEnded) {
						DrainCode(muxerTrack);
					}
					break;
				}

				int flag = extractor.getSampleFlags();
				long sampleTime = extractor.getSampleTime();
				vinfo.size = sampleSize;
				vinfo.presentationTimeUs = sampleTime;
				vinfo.offset = 0;
				vinfo.flags = flag;

				ComPressionVideo(inputBuffer, vinfo, muxerTrack);
				Log.d("test", "t=v0 " + vinfo.presentationTimeUs + " "
						+ vinfo.offset + " " + cont + " " + vinfo.size + " "
						+ vinfo.flags);
				extractor.advance();// 移动到视频文件的下一个地址

				cont++;
			}

			extractor.unselectTrack(muxerTrack);

			if (hasStart) {
				mMuxer.stop();
				mMuxer.release();
			}
			mMuxer = null;
			Log.d("test", "-----stop---" + hasStart);
			} finally {
				// Whatever ended the run, the codecs, the extractor and an unfinished muxer are freed.
				if (dCodec != null) {
					dCodec.release();
					dCodec = null;
				}
				if (eCodec != null) {
					eCodec.release();
					eCodec = null;
				}
				if (mMuxer != null) {
					mMuxer.release();
					mMuxer = null;
				}
				extractor.release();
			}
		}
	}

	public void ComPressionVideo(ByteBuffer inp, BufferInfo info, int track) {

		// dcode
		ByteBuffer[] decoderInputBuffers = dCodec.getInputBuffers();
		// A timeout of -1 blocks until a decoder input buffer is free.
		int inputBufIndex = dCodec.dequeueInputBuffer(-1);
		Log.d("test", "com  t=v1 " + inputBufIndex + " " + info.size + " "
				+ info.flags);
		if (inputBufIndex >= 0) {
			ByteBuffer inputBuf = decoderInputBuffers[inputBufIndex];
			inputBuf.clear();
			inputBuf.put(inp);

			dCodec.queueInputBuffer(inputBufIndex, 0, info.size,
					info.presentationTimeUs, info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM);

			// Every decoded frame ready now is passed on, so no backlog builds up.
			while (DrainCode(track)) {
			}

		}
	}

	/**
	 * Passes one decoded frame to the encoder; false when the decoder had none ready or has ended.
	 */
	public boolean DrainCode(int atrack) {
		int decodeStatus;

		ByteBuffer[] decoderOutputBuffers = dCodec.getOutputBuffers();

		BufferInfo infot = new BufferInfo();

		// Waits up to 10000 µs (10 ms) for decoded output; if none is ready, this sample produces
		// no encoder input.
		decodeStatus = dCodec.dequeueOutputBuffer(infot, 10000);

		if (decodeStatus == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
			decoderOutputBuffers = dCodec.getOutputBuffers();
			return true;
		} else if (decodeStatus == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
			return true;
		} else if (decodeStatus >= 0) {
			boolean ended = (infot.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0;

			ByteBuffer indf = decoderOutputBuffers[decodeStatus];
			// decoder 1 over;
			// ecode;
			ByteBuffer[] encodeInput = eCodec.getInputBuffers();
			int binputBufIndex = eCodec.dequeueInputBuffer(-1);
			if (binputBufIndex >= 0) {
				// The frame goes into the encoder's own input buffer.
				ByteBuffer bindf = encodeInput[binputBufIndex];
				bindf.clear();
				LogOrange.d("bindf的大小...."+bindf.capacity());
				indf.position(infot.offset);
				indf.limit(infot.offset + infot.size);
				bindf.put(indf);

				eCodec.queueInputBuffer(binputBufIndex, 0, infot.size,
						infot.presentationTimeUs, ended ? MediaCodec.BUFFER_FLAG_END_OF_STREAM : 0);

				// All encoded output ready now is written; at the end, until the encoder ends too.
				while (true) {
				BufferInfo binfot = new BufferInfo();
				int bencodeStatus;

				ByteBuffer[] bencoderO = eCodec.getOutputBuffers();
				// Waits up to 1000 * 100 = 100000 µs (100 ms) for encoded output.
				bencodeStatus = eCodec.dequeueOutputBuffer(binfot, 1000 * 100);
				if (bencodeStatus == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
					bencoderO = eCodec.getOutputBuffers();
				} else if (bencodeStatus == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {

					// The muxer track is added and the muxer started on the encoder's first format
					// change; samples can be written only after start.
					vEncodedFormat = eCodec.getOutputFormat();
					int muxerTrack = mMuxer.addTrack(vEncodedFormat);// 视频流的地址

					mMuxer.start();
					hasStart = true;
					Log.d("test", "--encode format---" + vEncodedFormat + " "
							+ muxerTrack);

				} else if (bencodeStatus >= 0) {
					ByteBuffer outff = bencoderO[bencodeStatus];
					Log.d("test", "==========t=v4 write" + binfot.presentationTimeUs + " " + binfot.size + " " + binfot.flags);
					// The codec's setup data is already in the format the muxer was started with.
					if (hasStart && binfot.size > 0 && (binfot.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0) {
						mMuxer.writeSampleData(atrack, outff, binfot);
					}
					eCodec.releaseOutputBuffer(bencodeStatus, false);
					if ((binfot.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
						break;
					}
				} else if (!ended) {
					break;
				}
				}

			}

			// Released only after its bytes were copied into bindf.
			dCodec.releaseOutputBuffer(decodeStatus, false);
			if (ended) {
				mDecodeEnded = true;
			}
			return !ended;
		}
		return false;
	}

	public void initCodec() {
		LogOrange.d("test", "------initocdec  dmime=" + dMIME);
		try {
			// AVC input is re-encoded as mp4v-es, and any other input as AVC.
			if (dMIME.equals(mimeAVC)) {
				dCodec = MediaCodec.createDecoderByType(mimeAVC);
				eCodec = MediaCodec.createEncoderByType(mimeMP4V);
				mVideoFormat = MediaFormat.createVideoFormat(mimeMP4V, mWidth,
						mHeight);
			} else {
				dCodec = MediaCodec.createDecoderByType(mimeMP4V);
				eCodec = MediaCodec.createEncoderByType(mimeAVC);
				mVideoFormat = MediaFormat.createVideoFormat(mimeAVC, mWidth,
						mHeight);
			}
		} catch (IOException e) {
			Log.d("test", "----init error=" + e);
		}

		// ecode
		mVideoFormat.setInteger(MediaFormat.KEY_BIT_RATE, 1 * 1000 * 1000);
		int fps = 25;
		mVideoFormat.setInteger(MediaFormat.KEY_FRAME_RATE, fps);
		// Frames are handed over in byte buffers, not through an input surface.
		mVideoFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT,
				MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible);
		mVideoFormat.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);

		// d start;
		dCodec.configure(vEncodedFormat, null, null, 0);
		dCodec.start();

		// e start
		eCodec.configure(mVideoFormat, null, null,
				MediaCodec.CONFIGURE_FLAG_ENCODE);
		eCodec.start();
	}
}
