// Stand-in for ShareSDK (not served here): what a platform keeps of the signed-in user.
package cn.sharesdk.framework;

import java.util.HashMap;

public class PlatformDb {
    private final HashMap<String, String> mValues = new HashMap<String, String>();

    public String get(String key) {
        return mValues.get(key);
    }

    void put(String key, String value) {
        mValues.put(key, value);
    }

    void clear() {
        mValues.clear();
    }

    public String getUserName() {
        return mValues.get("nickname");
    }

    public String getUserIcon() {
        return mValues.get("icon");
    }
}
