/*
 * Sets up the app once in the main process and keeps shared session state in statics. onCreate
 * checks the current process name and only then runs initData. initData stores the instance, opens
 * the preferences and creates an empty LoginData. It then starts the map, database, video and push
 * libraries, makes the folders, reloads a saved login and copies bundled audio on a background
 * thread. The static methods afterwards read and write the "login_data" JSON string and an
 * unread-message count in those preferences and keep the static loginData in step, so all of them
 * need initData to have run first.
 */
package com.valrivik.application;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.res.AssetManager;
import android.text.TextUtils;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.baidu.mapapi.SDKInitializer;
import com.google.gson.reflect.TypeToken;
import com.squareup.leakcanary.RefWatcher;
import com.valrivik.constant.Constant;
import com.valrivik.domain.LoginData;
import com.valrivik.domain.LoginData.DataBean.DeviceBean;
import com.valrivik.utils.FileUtil;
import com.valrivik.utils.LogOrange;
import com.valrivik.utils.PreferenceUtils;
import com.valrivik.utils.okhttp.JsonUtils;

import io.vov.vitamio.Vitamio;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.litepal.LitePalApplication;
import org.litepal.tablemanager.Connector;

public class OrangeApplication extends LitePalApplication {
    public static RefWatcher refWatcher;

    private static final String TAG = "OrangeApplication";
    /**
     * Set in initData; stays null in a process that skips initialization.
     */
    public static OrangeApplication AppContext;
    /**
     * Opened in initData and again in initDir; every static accessor below dereferences it.
     */
    private static SharedPreferences mPreferences;
    /**
     * In-memory copy of the stored login JSON; replaced by saveLoginData,
     * getLoginDataForPreferences and clearLoginData, and edited in place by refreshCarData.
     */
    public static LoginData loginData;
    public static String xg_v2_secret_key;

    @Override
    public void onCreate() {
        super.onCreate();
        String processName = getProcessName(this);
        // Only the process named "com.valrivik" initializes; any other process of this app skips it,
        // so mPreferences and loginData stay null there.
        if (processName != null && processName.equals("com.valrivik")) {
            initData();
        }
    }

    private void initData() {
        AppContext = this;
        //数据共享保存
        mPreferences = PreferenceUtils.getPreferences(this);
        // Created before the stored JSON is read, so an absent or unparseable stored value leaves
        // an empty object here instead of null.
        loginData = new LoginData();

        //百度地图初始化
        SDKInitializer.initialize(this);
        //litepal数据库
        LitePalApplication.initialize(this);
        // Obtains the LitePal database at startup rather than on its first query.
        Connector.getDatabase();
        //文件夹检测
        initDir();
        //视频播放初始化
        Vitamio.isInitialized(getApplicationContext());
        //读取登录信息
        getLoginDataForPreferences();
        JPushInterface.init(this);
        // Runs last; the copying happens on its own thread, so onCreate does not wait for the file
        // I/O.
        copyMusicFile();
    }

    /**
     * Returns 0 when no count was ever saved.
     */
    public static int getUnreadMessageNumber(){
        return mPreferences.getInt("UnreadMessagesNumber",0);
    }

    public static void saveUnreadMessagesNumber(int unreadMessagesNumber) {
        Editor editor = mPreferences.edit();
        editor.putInt("UnreadMessagesNumber",unreadMessagesNumber);
        // commit writes synchronously and returns only after the value is stored.
        editor.commit();
    }


    /**
     * Finds this process's name by matching its pid among the running app processes; returns null
     * when the list is unavailable, no entry matches, or the match has no name.
     */
    private String getProcessName(Context context) {
        String processName = null;
        ActivityManager am = (ActivityManager) context.getSystemService (Context.ACTIVITY_SERVICE);
        List<RunningAppProcessInfo> runningApps = am.getRunningAppProcesses();
        if (runningApps == null) {
            return processName;
        }
        for (RunningAppProcessInfo proInfo : runningApps) {
            if (proInfo.pid == android.os.Process.myPid()) {
                if (proInfo.processName != null) {
                    return proInfo.processName;
                }
            }
        }
        return processName;
    }


    /**
     * Creates the download, video, photo and cache folders, then reopens the preferences and
     * reloads the saved login.
     */
    private void initDir() {
        FileUtil.mkdir(Constant.FILEDWON_PATH+Constant.APP_FILE_NAME);
        FileUtil.mkdir(Constant.VIDEO_DOWNLOAD_PATH);
        FileUtil.mkdir(Constant.PHOTO_DOWNLOAD_PATH);
        FileUtil.mkdir(Constant.CACHE_PATH);

        //数据共享保存
        mPreferences = PreferenceUtils.getPreferences(this);
        Vitamio.isInitialized(getApplicationContext());
        //读取登录信息
        getLoginDataForPreferences();
    }

    // 把assets里的音频文件复制到应用私有目录
    private void copyMusicFile() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Copies music1.m4a through music5.m4a; i runs 1 to 5 because the bound 6 is
                // excluded.
                for (int i = 1; i < 6; i++) {
                    String fileStr = "music" + i + ".m4a";
                    copyFile(fileStr);
                }
            }
        }).start();
    }

    private void copyFile(String goalFile) {
        File musicFile = new File(getFilesDir(),goalFile);
        // A file that already exists with a non-zero length is kept, so later launches skip it,
        // while an empty file left by a failed copy is copied again.
        if(musicFile.exists() && musicFile.length()>0){return;}
        try {
            //输入流
            AssetManager am = getAssets();
            InputStream is = am.open(goalFile);
            //输出流
            FileOutputStream fos = new FileOutputStream(musicFile);
            byte b[] = new byte[1024];
            int len = 0;
            // Copies in chunks of up to 1024 bytes; read returns -1 at the end of the asset, and
            // only the len bytes of each read are written.
            while ((len=is.read(b))!=-1){
                fos.write(b,0,len);
            }
            is.close();
            fos.close();
        } catch (IOException e) {
            // A missing asset or a write failure is only logged; the loop still tries the
            // remaining files.
            Log.d(TAG, "copyFile: "+e.toString());
        }
    }

    /**
     * 把对象数据保存到sharepreference里
     *
     * @param loginDataStr
     */
    public static void saveLoginData(String loginDataStr) {
        // A null or empty string is ignored, leaving both the stored value and loginData
        // unchanged.
        if (!TextUtils.isEmpty(loginDataStr)) {
            Editor editor = mPreferences.edit();
            editor.remove("login_data");
            editor.putString("login_data", loginDataStr);
            editor.commit();

            try {
                // Parsing comes after the commit, so a string that fails to parse is still stored
                // while loginData keeps its previous value.
                loginData = JsonUtils.fromJson(loginDataStr, LoginData.class);
                LogOrange.d("新增用户id" + loginData.data.customerId);
            } catch (Exception e) {
                LogOrange.d(e.toString());
            }
        }
    }

    /**
     * 获取对象数据
     */
    public static void getLoginDataForPreferences() {
        // An absent key yields the empty default, which skips parsing and keeps the current
        // loginData.
        String loginDataStr = mPreferences.getString("login_data", "");
        if (!TextUtils.isEmpty(loginDataStr)) {
            try {
                //转成登陆里的对象数据
                loginData = JsonUtils.fromJson(loginDataStr, LoginData.class);
            } catch (Exception e) {
                LogOrange.d(e.toString());
            }
        }
    }

    /**
     * 清空shpreference登录中的数据，置为null
     */
    public static void clearLoginData() {
        Editor editor = mPreferences.edit();
        editor.remove("login_data");
        editor.commit();
        // Reset to a fresh object rather than null, so callers can still dereference loginData
        // after logout.
        loginData = new LoginData();
    }

    /**
     * 刷新存储的用户信息
     *
     * @param data
     */
    public static void updateLoginData(LoginData data) {
        // Only the stored copy is written; the in-memory loginData is not replaced with data.
        Editor editor = mPreferences.edit();
        editor.remove("login_data");
        // The whole object is serialized, so the stored JSON replaces the earlier value under the
        // same key.
        String dataStr = JsonUtils.toJson(data);
        editor.putString("login_data", dataStr);
        editor.commit();
    }

    /**
     * 更新车辆信息
     *
     * @param json
     */
    public static void refreshCarData(String json) {
        // Pulls the "data" object, then its "defaultDevice" and "deviceList" members, each as a
        // JSON string.
        String dataStr = JsonUtils.getJsonString(json, "data");
        String defaultDeviceStr = JsonUtils.getJsonString(dataStr, "defaultDevice");
        String deviceListStr = JsonUtils.getJsonString(dataStr, "deviceList");
        DeviceBean defaultDevice;
        ArrayList<DeviceBean> templist;

        // When data or its device list is missing or empty, the account is treated as having no
        // devices. An empty default device and an empty list are then stored, which needs
        // loginData.data and its deviceList to be non-null.
        if (TextUtils.isEmpty(dataStr) || TextUtils.isEmpty(deviceListStr)) {
            loginData.data.defaultDevice = new DeviceBean();
            loginData.data.deviceList.clear();
            LogOrange.d("新注册电话号码" + loginData.data.telephone);
            LogOrange.d("新注册用户id" + loginData.data.customerId);
            updateLoginData(loginData);
        } else {
            if (!TextUtils.isEmpty(deviceListStr)) {
                defaultDevice = JsonUtils.fromJson(defaultDeviceStr, DeviceBean.class);
                templist = (ArrayList<DeviceBean>) JsonUtils.fromJson(deviceListStr, new TypeToken<ArrayList<DeviceBean>>() {
                }.getType());
                // A default device that parses to null is replaced by an empty DeviceBean, so this
                // branch never leaves defaultDevice null.
                if (defaultDevice != null)
                    loginData.data.defaultDevice = defaultDevice;
                else
                    loginData.data.defaultDevice = new DeviceBean();
                loginData.data.deviceList = templist;
                // Persists the loginData edited in place above; the static object itself is not
                // replaced.
                updateLoginData(loginData);
            }
        }
    }
}
