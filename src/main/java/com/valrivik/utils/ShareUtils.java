/*
 * Static helpers that push one piece of content to WeChat, WeChat Moments, QQ or QZone through
 * ShareSDK. Each call follows the same sequence: initialise ShareSDK with the application context,
 * fill a fresh ShareParams, look up the platform by its NAME, attach a new ShareActionListener
 * bound to the calling Activity, then call share. No state is kept between calls, so the methods
 * can be called in any order. WeChat helpers that carry a link use setUrl, while QQ and QZone
 * helpers that carry one use setTitleUrl.
 */
package com.valrivik.utils;

import android.app.Activity;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.valrivik.R;
import com.valrivik.listener.ShareActionListener;

public class ShareUtils {
    /**
     * 图片分享到朋友圈
     * @param picUrl
     */
    public static void sharePictureMoment(Activity context, String picUrl){
        // Run at the start of every helper, before any platform lookup, so each helper works as
        // the first ShareSDK use in the process.
        ShareSDK.initSDK(context.getApplicationContext());
        Platform.ShareParams sp = new Platform.ShareParams();
        // SHARE_IMAGE with only an image URL and empty text; no title or link is sent to Moments.
        sp.setShareType(Platform.SHARE_IMAGE);
        sp.setText("");
        sp.setImageUrl(picUrl);
        Platform wechat = ShareSDK.getPlatform(WechatMoments.NAME);
        // A new listener per call, bound to this Activity, receives the callbacks for this share
        // only.
        wechat.setPlatformActionListener(new ShareActionListener(context));
        wechat.share(sp);
    }
    /**
     * 图片分享好友
     * @param picUrl
     * @param desc
     */
    public static void sharePictureFriend(Activity context, String picUrl,String desc){
        ShareSDK.initSDK(context.getApplicationContext());
        Platform.ShareParams sp = new Platform.ShareParams();
        sp.setShareType(Platform.SHARE_IMAGE);
        // For friends the description goes into the title, whereas the Moments picture variant
        // sends empty text and no title.
        sp.setTitle(desc);
        sp.setImageUrl(picUrl);
        Platform wechat = ShareSDK.getPlatform(Wechat.NAME);
        wechat.setPlatformActionListener(new ShareActionListener(context));
        wechat.share(sp);
    }
    /**
     * 分享视频到好友
     * @param picUrl
     * @param desc
     */
    public static void shareVideoFriend(Activity context, String picUrl,String videoUrl,String desc){
        ShareSDK.initSDK(context.getApplicationContext());
        Platform.ShareParams sp = new Platform.ShareParams();
        // SHARE_VIDEO sends videoUrl as the link, picUrl as the image and desc as the title.
        sp.setShareType(Platform.SHARE_VIDEO);
        sp.setTitle(desc);
        sp.setImageUrl(picUrl);
        sp.setUrl(videoUrl );
        Platform wechat = ShareSDK.getPlatform(Wechat.NAME);
        wechat.setPlatformActionListener(new ShareActionListener(context));
        wechat.share(sp);
    }
    /**
     * 分享视频到朋友圈
     * @param picUrl
     * @param desc
     */
    public static void shareVideoMoment(Activity context, String picUrl,String videoUrl,String desc){
        ShareSDK.initSDK(context.getApplicationContext());
        Platform.ShareParams sp = new Platform.ShareParams();
        sp.setShareType(Platform.SHARE_VIDEO);
        sp.setTitle(desc);
        sp.setText("");
        sp.setImageUrl(picUrl);
        sp.setUrl(videoUrl);
        Platform wechat = ShareSDK.getPlatform(WechatMoments.NAME);
        wechat.setPlatformActionListener(new ShareActionListener(context));
        wechat.share(sp);
    }

    /**
     * 分享链接到朋友
     * @param imageUrl
     */
    public static void shareHtmlFriend(Activity context, String imageUrl,String htmlUrl,String desc){
        ShareSDK.initSDK(context.getApplicationContext());
        Platform.ShareParams sp = new Platform.ShareParams();
        // A web page share carrying htmlUrl as the link, imageUrl as the image and desc as the
        // title; text is set empty here, unlike shareHtmlMoment, which leaves it unset.
        sp.setShareType(Platform.SHARE_WEBPAGE);
        sp.setTitle(desc);
        sp.setText("");
        sp.setImageUrl(imageUrl);
        sp.setUrl(htmlUrl );
        Platform wechat = ShareSDK.getPlatform(Wechat.NAME);
        wechat.setPlatformActionListener(new ShareActionListener(context));
        wechat.share(sp);
    }
    /**
     * 分享链接到朋友圈
     * @param imageUrl
     * @param htmlUrl
     * @param desc
     */
    public static void shareHtmlMoment(Activity context, String imageUrl,String htmlUrl,String desc){
        ShareSDK.initSDK(context.getApplicationContext());
        Platform.ShareParams sp = new Platform.ShareParams();
        sp.setShareType(Platform.SHARE_WEBPAGE);
        sp.setTitle(desc);
        sp.setImageUrl(imageUrl );
        sp.setUrl(htmlUrl);
        Platform wechat = ShareSDK.getPlatform(WechatMoments.NAME);
        wechat.setPlatformActionListener(new ShareActionListener(context));
        wechat.share(sp);
    }
    /**
     * 分享车鉴定图片到QQ
     * @param picUrl
     */
    public static void shareCarPictureQQ(Activity context, String picUrl) {
        LogOrange.d("分享车机图片到QQ好友");
        ShareSDK.initSDK(context.getApplicationContext());
        // Uses QQ.ShareParams with SHARE_IMAGE, sending only the image and empty text.
        QQ.ShareParams sp = new QQ.ShareParams();
        sp.setShareType(Platform.SHARE_IMAGE);
        sp.setText("");
        sp.setImageUrl(picUrl);
        Platform qq = ShareSDK.getPlatform(QQ.NAME);
        qq.setPlatformActionListener(new ShareActionListener(context));
        qq.share(sp);
    }
    /****
     * 分享车鉴定图片到QQ空间
     * @param picUrl
     */
    public static void shareCarPicQzone(Activity context, String picUrl) {
        ShareSDK.initSDK(context.getApplicationContext());
        // QZone params here set no share type; the content is a fixed text plus the image.
        QZone.ShareParams sp = new QZone.ShareParams();
        sp.setText("小智图片");
        sp.setImageUrl(picUrl);
        Platform qzone = ShareSDK.getPlatform(QZone.NAME);
        qzone.setPlatformActionListener(new ShareActionListener(context));
        qzone.share(sp);
    }
    /**
     * 分享车鉴定链接到qq
     * @param picUrl
     * @param htmlUrl
     */
    public static void shareCarVideoQQ(Activity context, String picUrl,String htmlUrl) {
        ShareSDK.initSDK(context.getApplicationContext());
        QQ.ShareParams sp = new QQ.ShareParams();
        // The title is a fixed string rather than a parameter, and htmlUrl goes to setTitleUrl as
        // the link.
        sp.setTitle("小智");
        sp.setTitleUrl(htmlUrl);//链接
        sp.setText("");
        sp.setImageUrl(picUrl);
        sp.setShareType(Platform.SHARE_VIDEO);
        Platform qq = ShareSDK.getPlatform(QQ.NAME);
        qq.setPlatformActionListener(new ShareActionListener(context));
        qq.share(sp);
    }
    /**
     * 分享车鉴定链接到QQ空间
     * @param picUrl
     * @param resUrl
     * @param title
     * @param desc
     */
    public static void shareCarVideoQzone(Activity context, String picUrl,String resUrl,String title,String desc) {
        ShareSDK.initSDK(context.getApplicationContext());
        // Built with the generic Platform.ShareParams yet sent to QZone; the dialog passes the app
        // name as title and its description as text.
        Platform.ShareParams sp = new Platform.ShareParams();
        sp.setTitle(title );
        sp.setTitleUrl(resUrl );
        sp.setText(desc  );
        sp.setImageUrl(picUrl);
        Platform qzone = ShareSDK.getPlatform(QZone.NAME);
        qzone.setPlatformActionListener(new ShareActionListener(context));
        qzone.share(sp);
    }

    /**
     * 分享手机图片到QQ
     * @param picUrl
     */
    public static void sharePictureQQ(Activity context, String picUrl) {
        ShareSDK.initSDK(context.getApplicationContext());
        // Unlike shareCarPictureQQ, text is left unset, so only the image is sent.
        QQ.ShareParams sp = new QQ.ShareParams();
        sp.setShareType(Platform.SHARE_IMAGE);
        sp.setImageUrl(picUrl);
        Platform qq = ShareSDK.getPlatform(QQ.NAME);
        qq.setPlatformActionListener(new ShareActionListener(context));
        qq.share(sp);
    }
    /****
     * 分享手机图片到QQ空间
     * @param picUrl
     * @param resUrl
     * @param title
     * @param desc
     */
    public static void sharePictureQzone(Activity context, String picUrl,String resUrl,String title,String desc) {
        ShareSDK.initSDK(context.getApplicationContext());
        // Same body as shareCarVideoQzone; the dialog also calls it for phone video shares to
        // QZone.
        Platform.ShareParams sp = new Platform.ShareParams();
        sp.setTitle(title );
        sp.setTitleUrl(resUrl );
        sp.setText(desc  );
        sp.setImageUrl(picUrl);
        Platform qzone = ShareSDK.getPlatform(QZone.NAME);
        qzone.setPlatformActionListener(new ShareActionListener(context));
        qzone.share(sp);
    }

    /**
     * 分享视频到QQ
     * @param context
     * @param picUrl
     * @param htmlUrl
     */
    public static void shareVideoQQ(Activity context, String picUrl,String htmlUrl,String desc) {
        ShareSDK.initSDK(context.getApplicationContext());
        // Sends desc as the title and htmlUrl as the title link, with the share type set to
        // SHARE_IMAGE.
        QQ.ShareParams sp = new QQ.ShareParams();

        sp.setTitle(desc);
        sp.setTitleUrl(htmlUrl);//链接
        sp.setText("");
        sp.setImageUrl(picUrl);
        sp.setShareType(Platform.SHARE_IMAGE);
        sp.setImageUrl(picUrl);
        Platform qq = ShareSDK.getPlatform(QQ.NAME);
        qq.setPlatformActionListener(new ShareActionListener(context));
        qq.share(sp);
    }
    /**
     * 对方接我微信版本
     * @param context
     */
    public static void pickYouUpWechat(Activity context,String url){
        ShareSDK.initSDK(context.getApplicationContext());
        // Sends a WeChat web page with a fixed title and text from string resources and no image;
        // url is the only variable content.
        Platform.ShareParams sp = new Platform.ShareParams();
        Platform wechat = ShareSDK.getPlatform(Wechat.NAME);
        sp.setShareType(Platform.SHARE_WEBPAGE);
        sp.setTitle(context.getString(R.string.receive_you));
        sp.setUrl(url);
        sp.setText(context.getString(R.string.send_location));
        wechat.setPlatformActionListener(new ShareActionListener(context));
        wechat.share(sp);
    }

    /**
     * 对方接我QQ版本
     * @param context
     */
    public static void  pickYouUpQQ(Activity context,String url){
        ShareSDK.initSDK(context.getApplicationContext());
        // QQ counterpart of pickYouUpWechat: it uses the same resource strings and passes url as
        // the title link.
        QQ.ShareParams sp = new QQ.ShareParams();
        sp.setShareType(Platform.SHARE_WEBPAGE);
        sp.setTitle(context.getString(R.string.receive_you));
        sp.setTitleUrl(url);
        sp.setText(context.getString(R.string.send_location));
        Platform qq = ShareSDK.getPlatform(QQ.NAME);
        qq.setPlatformActionListener(new ShareActionListener(context));
        qq.share(sp);
    }
}
