/*
 * Static file helpers with no shared state: extension tests on path strings, directory creation
 * and deletion, a readable size label, and a listing of the .jpg and .mp4 files directly inside a
 * folder.
 */
package com.valrivik.utils;

import java.io.File;
import java.math.BigDecimal;
import java.util.ArrayList;

public class FileUtil {

	/**
	 * Matching is case-sensitive against the exact spellings listed, so a mixed-case ending such
	 * as ".Mp4" returns false.
	 */
	public static boolean isVideo(String path){
		return path.endsWith(".avi") ||
			   path.endsWith(".AVI") ||
			   path.endsWith(".wmv") ||
			   path.endsWith(".WMV") ||
			   path.endsWith(".FLV") ||
			   path.endsWith(".flv") ||
			   path.endsWith(".RMVB")||
			   path.endsWith(".rmvb")||
			   path.endsWith(".MKV") ||
			   path.endsWith(".mkv") ||
			   path.endsWith(".MOV") ||
			   path.endsWith(".M4V") ||
			   path.endsWith(".m4v") ||
			   path.endsWith(".3GP") ||
			   path.endsWith(".3gp") ||
			   path.endsWith(".MP4") ||
			   path.endsWith(".mp4");
	}
	
	public static boolean isPhoto(String path){
		return path.endsWith(".jpg") || path.endsWith(".png") ||
			   path.endsWith(".bmp") ;
	}
	
	/**
	 * Returns true when the path already exists, even as a plain file; otherwise File.mkdir
	 * creates only the last path element and fails when a parent is absent.
	 */
	public static boolean mkdir(String path) {
		File file = new File(path);
		if(!file.exists()){			
			try {
				return file.mkdir();
			} catch(Exception e) {
				e.printStackTrace();
				return false;
			}
		}
		return true;
	}
	
	
	/**
	 * Every step uses integer division by 1024, so the number is whole before ".0" is added: 500
	 * gives "500B", 1536 gives "1.0KB" and 3,000,000 gives "2.0MB"; the TB case shows two
	 * decimals, e.g. "1.00TB".
	 */
	public static String getFormatSize(long size){
		String fsize = null;
		int kiloByte = (int) (size/1024);
		if(kiloByte < 1){//size < 1KB
			fsize = size + "B";
		}else{
			int megaByte = kiloByte/1024;
			if(megaByte < 1){//1KB <= size < 1MB
				BigDecimal result1 = new BigDecimal(Double.toString(kiloByte));
				fsize = result1.setScale(1, BigDecimal.ROUND_HALF_UP).toPlainString() + "KB";
			}else{
				int gigaByte = megaByte/1024;
				if(gigaByte < 1) {//1MB <= size < 1GB
					BigDecimal result2 = new BigDecimal(Double.toString(megaByte));
					fsize = result2.setScale(1, BigDecimal.ROUND_HALF_UP).toPlainString() + "MB";
		        }else {
					int teraBytes = gigaByte/1024;//1GB <= size
					if(teraBytes < 1){
						BigDecimal result3 = new BigDecimal(Double.toString(gigaByte));
						fsize = result3.setScale(1, BigDecimal.ROUND_HALF_UP).toPlainString() + "GB";
					}else{
						BigDecimal result4 = new BigDecimal(teraBytes);
						fsize = result4.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "TB";
					}
				}
			}
		}
		return fsize;
	}
	
	/**
	 * Children are deleted first because File.delete removes only empty directories; the first
	 * failure returns false at once, and entries already deleted stay deleted. A null argument
	 * returns false.
	 */
	public static boolean deleteDir(File dir) {
		if(dir != null && dir.isDirectory()){ 
			String[] children = dir.list(); 
			for (int i = 0; i < children.length; i++){ 
				boolean success = deleteDir(new File(dir, children[i])); 
				if(!success) 
					return false; 
			} 
		}
		return dir != null && dir.delete(); 
	}
	
	/**
	 * Only direct children of root are checked, with lowercase endings; a missing root, or one
	 * that is not a directory, yields an empty list.
	 */
	public static ArrayList<String> getAllFilePath(File root){
		final ArrayList<String> absolutePaths = new ArrayList<String>();
		if(root != null && root.exists()){
			final File[] files = root.listFiles();
			if(files != null){
				for(final File f :files){
					if(f.getName().endsWith(".jpg")||f.getName().endsWith(".mp4")){
						absolutePaths.add(f.getAbsolutePath());
					}
				}
			}
		}
		return absolutePaths;
	}
	
	public static boolean deleteFile(File file){
		if(file == null || !file.exists()) return false;
		return file.delete();
	}
}
