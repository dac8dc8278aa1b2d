/*
 * Image helpers: showing bitmaps as circles in an ImageView, loading a remote picture into one
 * through Glide, saving a bitmap as a JPEG under a fixed folder, and rasterising a Drawable. The
 * HTTP download runs on its own thread and ends in savePhoto with the "usefull" type, so every
 * download writes the same file.
 */
package com.valrivik.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.valrivik.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public class PhotoUtils {
	/**
	 * Type label passed by getPhotoFromNet to savePhoto, giving the name "usefull_photo.jpg".
	 */
	public static final String USEFULL_PHOTO_TYPE = "usefull";
	public static final String PHOTO_PATH = "/sdcard/orange/";
	/**
	 * setCircular makes the drawable paint the bitmap as a circle, and it replaces whatever the
	 * view showed before.
	 */
	public static void setRoundImage(Context context,Bitmap bitmap,ImageView iv){

		RoundedBitmapDrawable circularBitmapDrawable = RoundedBitmapDrawableFactory.create(context.getResources(), bitmap);
			circularBitmapDrawable.setCircular(true);
			iv.setImageDrawable(circularBitmapDrawable);
	}
	
	/**
	 * Does nothing when external storage is not mounted. The name is PHOTO_PATH + type +
	 * "_photo.jpg", so type "usefull" writes /sdcard/orange/usefull_photo.jpg, and a later call
	 * with the same type overwrites it; JPEG quality is 100.
	 */
	public static void savePhoto(Bitmap mBitmap,String type) {
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			FileOutputStream fos = null;
			File file =  new File(PHOTO_PATH);
			// mkdirs creates any missing parents; its result is not checked, so a failure shows up
			// as the FileNotFoundException below.
			file.mkdirs();
			String fileName = PHOTO_PATH + type + "_photo.jpg";
  
           try {  
               fos = new FileOutputStream(fileName);  
               if (null != fos) {  
                   mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);  
               }  
           } catch (FileNotFoundException e) {  
               e.printStackTrace();  
           } finally {  
               // Flush and close run in finally so the stream is closed on every path once it was
               // opened.
               if (null != fos) {  
                   try {  
                       fos.flush();  
                       fos.close();  
                   } catch (IOException e) {  
                       e.printStackTrace();  
                   }  
               }  
           }
       } 
	}
	
	public static void setRoundPhoto(final Context context,String url,final ImageView headView){
		// Glide decodes as a bitmap, center-crops it and shows the portrait placeholder while
		// loading; setResource is overridden so the result is rounded before display.
		Glide.with(context).load(url).asBitmap().centerCrop()
				.placeholder(R.mipmap.portrait).into(new BitmapImageViewTarget(headView) {
			@Override
			protected void setResource(Bitmap resource) {
				if(resource!=null) {
					PhotoUtils.setRoundImage(context, resource, headView);
				}else{
					headView.setImageResource(R.mipmap.portrait);
				}
			}
		});
	}
	
	/**
	 * The request runs on a new thread, so the method returns before it finishes, with null; the
	 * thread saves the decoded picture. Connect and read each time out after 5 s.
	 */
	public static Bitmap getPhotoFromNet(final String photoUrl) {
	    new Thread(){
	        @Override
	        public void run() {
	        	HttpURLConnection conn = null;  
	            try {  
	            	URL url = new URL(photoUrl);  
	                conn = (HttpURLConnection) url.openConnection();  
	                conn.setRequestMethod("GET");  
	                conn.setConnectTimeout(5000);  
	                conn.setReadTimeout(5000);  
	                conn.connect();  
	                // Only a 200 response is decoded; other codes, connection errors and
	                // undecodable bodies leave any saved file untouched.
	                if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {  
                        Bitmap decoded = BitmapFactory.decodeStream(conn.getInputStream());
                        if (decoded != null) {
                            savePhoto(decoded,USEFULL_PHOTO_TYPE);
                        }
                    }
	            } catch (Exception e) {  
	                e.printStackTrace();
	            } finally {  
	                if (conn != null)  
	                	conn.disconnect();
	            }  
	        }  
	    }.start();  
	    return null;
	}
	
	public static Bitmap drawableToBitmap(Drawable drawable) {
	    // The size comes from the intrinsic size, so the drawable needs positive intrinsic width
	    // and height. Non-opaque drawables get ARGB_8888 to keep alpha; opaque ones use RGB_565 at
	    // two bytes per pixel.
	    Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(),drawable.getIntrinsicHeight(),drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888: Bitmap.Config.RGB_565);
	    Canvas canvas = new Canvas(bitmap);
	    // setBounds makes draw fill the whole bitmap rather than the drawable's earlier bounds.
	    drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
	    drawable.draw(canvas);
	    return bitmap;
	}
}
