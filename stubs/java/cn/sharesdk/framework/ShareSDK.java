// Stand-in for ShareSDK (not served here): hands out one Platform per name and keeps the last
// share (getLastShareParams, getLastSharePlatform) for tests.
package cn.sharesdk.framework;

import android.content.Context;

import java.util.HashMap;

public class ShareSDK {
    private static final HashMap<String, Platform> sPlatforms = new HashMap<String, Platform>();
    private static Platform.ShareParams sLastShareParams;
    private static String sLastSharePlatform;

    /**
     * The context is ignored and nothing is set up in this stub, while ShareSDK's initSDK
     * initializes the SDK.
     */
    public static void initSDK(Context context) {
    }

    public static Platform getPlatform(Context context, String name) {
        return getPlatform(name);
    }

    public static synchronized Platform getPlatform(String name) {
        Platform platform = sPlatforms.get(name);
        if (platform == null) {
            platform = new Platform(name);
            sPlatforms.put(name, platform);
        }
        return platform;
    }

    static synchronized void shared(String platform, Platform.ShareParams params) {
        sLastSharePlatform = platform;
        sLastShareParams = params;
    }

    public static synchronized Platform.ShareParams getLastShareParams() {
        return sLastShareParams;
    }

    public static synchronized String getLastSharePlatform() {
        return sLastSharePlatform;
    }
}
