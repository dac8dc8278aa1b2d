/*
 * Wraps a MediaMetadataRetriever opened on one file and hands each decoded frame to the registered
 * listener, so setOnGetBitmapListener should be called before decodeFrame.
 */
package com.valrivik.utils;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

public class MediaDecoder {
	/*
	 * 流媒体解码器
	 * 可以解码视频帧
	 */
	private static final String TAG = "MediaDecoder";
	private MediaMetadataRetriever retriever = null;
	public MediaDecoder(String file){
		retriever = new MediaMetadataRetriever();
		retriever.setDataSource(file);
//		时长
		retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
	}
	
	/*
	 * 毫秒
	 */
	public boolean decodeFrame(long timeStamp){
		boolean flag = false;
		if(retriever != null){
			// The retriever takes microseconds, so 2500 ms becomes 2,500,000; CLOSEST_SYNC returns
			// the nearest sync frame, so the image may come from a slightly different time than
			// the one passed to the listener.
			Bitmap bit = retriever.getFrameAtTime(timeStamp * 1000, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
			if(bit != null){
				if(listener != null){
					listener.getBitmap(bit,timeStamp);
				}
				flag = true;
			}
		}
		return flag;
	}
	
	public interface OnGetBitmapListener{
		public void getBitmap(Bitmap bitmap,long timeStamp);
	}
	
	OnGetBitmapListener listener;
	public void setOnGetBitmapListener(OnGetBitmapListener listener){
		this.listener = listener;
	}
	
}
