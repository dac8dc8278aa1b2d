/*
 * Gathers app-wide constants: folder paths on external storage, a broadcast action, two record
 * type codes and the addresses of two web services.
 */
package com.valrivik.constant;

import android.os.Environment;

public class Constant {
    // 文件夹
    public static final String FILEDWON_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/";
    public static final String APP_FILE_NAME = "Valrivik/";
    /**
     * Each folder path is the external storage root, then APP_FILE_NAME, then its own folder. Each
     * part ends in a slash, so a file name can be appended directly. The root is read once, when
     * the class is first loaded.
     */
    public static final String VIDEO_DOWNLOAD_PATH = FILEDWON_PATH + APP_FILE_NAME + "video/";
    public static final String PHOTO_DOWNLOAD_PATH = FILEDWON_PATH + APP_FILE_NAME + "photo/";
    public static final String CACHE_PATH = FILEDWON_PATH + APP_FILE_NAME + "cache/";

    // 下载进度广播
    public static final String ACTION_DOWNLOAD = "com.valrivik.action.DOWNLOAD";

    // 下载记录类型
    public static final String VIDEO_TYPE = "1";
    public static final String PHOTO_TYPE = "2";

    // 升级
    public static final String OTA_URL = "http://ota.service.example/ota/checkVersion";
    public static final String SECRET_KEY = "valrivik-ota";

    // 来接我
    public static final String PICK_SB_UP = "http://api.service.example/app/share/pickMeUp.html";
}
