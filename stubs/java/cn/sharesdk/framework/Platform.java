// Stand-in for ShareSDK (not served here): plays the client, installed unless the system property
// valrivik.wechat.installed is "false". showUser answers with the
// user from the system properties valrivik.wechat.unionid / .nickname / .headimgurl; a share is
// kept by ShareSDK and answered the same way. Answers come on the main looper.
package cn.sharesdk.framework;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;

public class Platform {
    public static final int SHARE_WEBPAGE = 4;
    public static final int SHARE_IMAGE = 2;
    public static final int SHARE_VIDEO = 6;

    public static final int ACTION_USER_INFOR = 8;
    public static final int ACTION_SHARE = 9;

    private final String mName;
    private final PlatformDb mDb = new PlatformDb();
    private PlatformActionListener mListener;

    Platform(String name) {
        mName = name;
    }

    public String getName() {
        return mName;
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        mListener = listener;
    }

    public boolean isClientValid() {
        return !"false".equals(System.getProperty("valrivik.wechat.installed"));
    }

    public boolean isAuthValid() {
        return mDb.get("unionid") != null;
    }

    /**
     * removeCookie is ignored here, and only this stub's PlatformDb is emptied, whereas ShareSDK's
     * removeAccount also drops stored cookies when the argument is true.
     */
    public void removeAccount(boolean removeCookie) {
        mDb.clear();
    }

    public PlatformDb getDb() {
        return mDb;
    }

    /**
     * The account argument is ignored: the db is filled from system properties without any
     * request, whereas ShareSDK's showUser fetches the named account's profile from the platform.
     */
    public void showUser(String account) {
        HashMap<String, Object> user = user();
        mDb.put("unionid", (String) user.get("unionid"));
        mDb.put("nickname", (String) user.get("nickname"));
        mDb.put("icon", (String) user.get("headimgurl"));
        answer(ACTION_USER_INFOR, user);
    }

    public void share(ShareParams params) {
        ShareSDK.shared(mName, params);
        answer(ACTION_SHARE, user());
    }

    private HashMap<String, Object> user() {
        String unionId = System.getProperty("valrivik.wechat.unionid", "wx-unionid-local");
        HashMap<String, Object> user = new HashMap<String, Object>();
        user.put("unionid", unionId);
        user.put("nickname", System.getProperty("valrivik.wechat.nickname", "wx_" + unionId));
        user.put("headimgurl", System.getProperty("valrivik.wechat.headimgurl", "http://api.carapp.example/res/photo1.jpg"));
        return user;
    }

    private void answer(final int action, final HashMap<String, Object> res) {
        final PlatformActionListener listener = mListener;
        if (listener == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(Platform.this, action, res);
            }
        });
    }

    public static class ShareParams {
        private int mShareType;
        private String mTitle;
        private String mText;
        private String mUrl;
        private String mTitleUrl;
        private String mImageUrl;

        public void setShareType(int shareType) {
            mShareType = shareType;
        }

        public int getShareType() {
            return mShareType;
        }

        public void setTitle(String title) {
            mTitle = title;
        }

        public String getTitle() {
            return mTitle;
        }

        public void setText(String text) {
            mText = text;
        }

        public String getText() {
            return mText;
        }

        public void setUrl(String url) {
            mUrl = url;
        }

        public String getUrl() {
            return mUrl;
        }

        public void setTitleUrl(String titleUrl) {
            mTitleUrl = titleUrl;
        }

        public String getTitleUrl() {
            return mTitleUrl;
        }

        public void setImageUrl(String imageUrl) {
            mImageUrl = imageUrl;
        }

        public String getImageUrl() {
            return mImageUrl;
        }
    }
}
