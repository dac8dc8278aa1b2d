/*
 * Shares to WeChat chat or Moments through ShareSDK. Every method takes the same steps: initialize
 * ShareSDK with the application context, fill a ShareParams with a share type and the given
 * fields, look up the Wechat or WechatMoments platform, attach a new ShareActionListener built
 * from the activity, then call share. The methods differ only in share type, target platform and
 * which of title, text, image and URL they set.
 */
package com.valrivik.utils;

import android.app.Activity;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.valrivik.listener.ShareActionListener;

public class WechatShareUtil {
    /**
     * *分享图片到朋友圈
     *
     * @param context 上下文
     * @param picUrl  图片URL
     */
    public static void sharePictureMoment(Activity context, String picUrl) {
        // Initialization runs on every call, so no method relies on an earlier setup call.
        ShareSDK.initSDK(context.getApplicationContext());
        Platform.ShareParams sp = new Platform.ShareParams();
        sp.setShareType(Platform.SHARE_IMAGE);
        // The Moments image share sets an empty text and no title; it takes no description.
        sp.setText("");
        sp.setImageUrl(picUrl);
        Platform wechat = ShareSDK.getPlatform(WechatMoments.NAME);
        wechat.setPlatformActionListener(new ShareActionListener(context));
        wechat.share(sp);
    }

    /**
     * Sends an image to a WeChat chat and puts the description in the title; unlike the Moments
     * variant, it sets no text.
     */
    public static void sharePictureFriend(Activity context, String picUrl,
                                          String description) {
        ShareSDK.initSDK(context.getApplicationContext());
        Platform.ShareParams sp = new Platform.ShareParams();
        sp.setShareType(Platform.SHARE_IMAGE);
        sp.setTitle(description);
        sp.setImageUrl(picUrl);
        Platform wechat = ShareSDK.getPlatform(Wechat.NAME);
        wechat.setPlatformActionListener(new ShareActionListener(context));
        wechat.share(sp);

    }

    /**
     * *分享视频到朋友
     *
     * @param context  上下文
     * @param picUrl   图片URL
     * @param videoUrl 视频URL
     */
    public static void shareVideoFriend(Activity context, String picUrl,
                                        String videoUrl, String description) {
        ShareSDK.initSDK(context.getApplicationContext());
        Platform.ShareParams sp = new Platform.ShareParams();
        sp.setShareType(Platform.SHARE_VIDEO);
        sp.setTitle(description);
        sp.setImageUrl(picUrl);
        // The video link becomes the share URL, next to the image URL and the description as
        // title.
        sp.setUrl(videoUrl);

        Platform wechat = ShareSDK.getPlatform(Wechat.NAME);
        wechat.setPlatformActionListener(new ShareActionListener(context));
        wechat.share(sp);
    }

    /**
     * *分享视频到朋友圈
     *
     * @param context  上下文
     * @param picUrl   图片URL
     * @param videoUrl 视频URL
     */
    public static void shareVideoMoment(Activity context, String picUrl,
                                        String videoUrl, String description) {
        ShareSDK.initSDK(context.getApplicationContext());
        Platform.ShareParams sp = new Platform.ShareParams();
        sp.setShareType(Platform.SHARE_VIDEO);
        sp.setTitle(description);
        // The Moments video share also sets an empty text, which the chat video share does not.
        sp.setText("");
        sp.setImageUrl(picUrl);
        sp.setUrl(videoUrl);

        Platform wechat = ShareSDK.getPlatform(WechatMoments.NAME);
        wechat.setPlatformActionListener(new ShareActionListener(context));
        wechat.share(sp);
    }

    /**
     * *分享Html链接到朋友
     *
     * @param context   上下文
     * @param imageUrl  图片URL
     * @param videoLink 视频链接
     * @param desc      描述
     */
    public static void shareHtmlFriend(Activity context, String imageUrl,
                                       String videoLink, String desc) {
        ShareSDK.initSDK(context.getApplicationContext());
        Platform.ShareParams sp = new Platform.ShareParams();
        // ShareDialogUtil passes its stored html URL as videoLink, so the link shared here is
        // whatever URL the caller supplied.
        sp.setShareType(Platform.SHARE_WEBPAGE);
        sp.setTitle(desc);
        sp.setText("");
        sp.setImageUrl(imageUrl);
        sp.setUrl(videoLink);

        Platform wechat = ShareSDK.getPlatform(Wechat.NAME);
        wechat.setPlatformActionListener(new ShareActionListener(context));
        wechat.share(sp);
    }

    /**
     * *分享Html链接到朋友圈
     *
     * @param context   上下文
     * @param imageUrl  图片URL
     * @param videoLink 视频链接
     * @param desc      描述
     */
    public static void shareHtmlMoment(Activity context, String imageUrl,
                                       String videoLink, String desc) {

        ShareSDK.initSDK(context.getApplicationContext());
        Platform.ShareParams sp = new Platform.ShareParams();
        // Unlike shareHtmlFriend, this Moments variant sets no text.
        sp.setShareType(Platform.SHARE_WEBPAGE);
        sp.setTitle(desc);
        sp.setImageUrl(imageUrl);
        sp.setUrl(videoLink);

        Platform wechat = ShareSDK.getPlatform(WechatMoments.NAME);
        wechat.setPlatformActionListener(new ShareActionListener(context));
        wechat.share(sp);
    }
}
