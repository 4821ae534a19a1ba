/*
 * Central entry point for sharing and third-party login. getShareService lazily creates one static
 * social service, registers the share platforms and their handlers, and caches the title, url and
 * image. shareApp and shareBook build text for shareContent, which loads it and the QQ and QZone
 * media into that service and opens the share dialog; postShare then posts whatever the service
 * holds. QQ login runs through QQLoginListener, QQUserInfoThread and QQLoginHandler, and Weibo
 * login through the social service with WeiboLoginListener and WeiboUserInfoListener.
 */
package com.gardevo.kuaikan.share;

import android.app.Activity;
import android.content.Context;

import com.gardevo.kuaikan.R;
import com.gardevo.kuaikan.util2.ProgressDialogUtil;
import com.gardevo.libs.util.LogUtil;
import com.gardevo.libs.util.TextUtil;
import com.tencent.tauth.Tencent;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.RequestType;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.media.QQShareContent;
import com.umeng.socialize.media.QZoneShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.QZoneSsoHandler;
import com.umeng.socialize.sso.UMWXHandler;

/** Sharing and third-party login: sina weibo, tencent weixin, qq, qzone. */
public final class ShareLoginManager {
    /**
     * Shared by sharing and Weibo login; package-visible so WeiboLoginListener can fetch user info
     * through it.
     */
    static UMSocialService shareService = null;
    private static String shareTitle = "";  // 内容标题
    private static String shareUrl = "";	// 应用地址
    private static UMImage shareImage = null;

    /**
     * 通过UMServiceFactory获取并初始化UMSocialService对象shareService。
     *
     * @return UMSocialService.
     */
    public static UMSocialService getShareService(Activity activity) {
        // Builds the service only on the first call with a non-null activity; afterwards the
        // cached instance is returned and the activity is unused.
        if (shareService == null && activity != null) {
            shareService = UMServiceFactory.getUMSocialService("com.umeng.share", RequestType.SOCIAL);
            // 配置支持的分享平台渠道
            shareService.getConfig().setPlatforms(SHARE_MEDIA.WEIXIN_CIRCLE,
                            SHARE_MEDIA.QZONE,
                            SHARE_MEDIA.SINA,
                            SHARE_MEDIA.QQ,
                            SHARE_MEDIA.EMAIL,
                            SHARE_MEDIA.WEIXIN,
                            SHARE_MEDIA.SMS
            );

            // 初始化内容,标题等
            shareTitle = activity.getString(R.string.app_title);
            // shareTitle and shareUrl are set only in this block, so they stay empty strings until
            // the service is first built.
            shareUrl = activity.getString(R.string.app_yyb_url);
            shareImage = new UMImage(activity, R.drawable.kuaikan_qrcode);

            // 设置微信，微信朋友圈，参数分别为，微信开发者中心注册的appId，appSecret
            String wxAppId = activity.getString(R.string.wx_app_id);
            String wxAppSecret = activity.getString(R.string.wx_app_secret);
            // WeChat and the WeChat circle use the same app id and secret, each with the cached
            // title and url.
            UMWXHandler wxHandler = shareService.getConfig().supportWXPlatform(activity, wxAppId, wxAppSecret);
            wxHandler.setWXTitle(shareTitle); // 分享标题
            wxHandler.setContentURL(shareUrl); // 点击内容后的跳转网址
            // 设置微信朋友圈
            UMWXHandler circleHandler = shareService.getConfig().supportWXCirclePlatform(activity, wxAppId, wxAppSecret);
            circleHandler.setCircleTitle(shareTitle);
            circleHandler.setContentURL(shareUrl);
            // 设置QQ，参数分别为，QQ平台每个注册者申请的唯一ID与key，以及跳转地址
            String qqAppId = activity.getString(R.string.qq_app_id);
            String qqAppKey = activity.getString(R.string.qq_app_key);
            shareService.getConfig().supportQQPlatform(activity, qqAppId, qqAppKey, shareUrl);
            // 设置Ｑ空间
            shareService.getConfig().setSsoHandler(new QZoneSsoHandler(activity, qqAppId, qqAppKey));
        }
        return shareService;
    }

    /**
     * Loads the content and cached image into the service, adds QZone and QQ media built from the
     * cached title and url, then opens ShareDialog with the given title; any exception is printed
     * and the dialog is not shown.
     */
    private static void shareContent(Activity activity, String content, String title) {
        try {
            if (shareService == null) {
                shareService = ShareLoginManager.getShareService(activity);
            }
            if (shareImage == null) {
                shareImage = new UMImage(activity, R.drawable.kuaikan_qrcode);
            }
            // 设置分享内容
            shareService.setShareContent(content);
            // 设置分享图片
            shareService.setShareImage(shareImage);

            // Qzone.
            QZoneShareContent qzone = new QZoneShareContent();
            qzone.setTargetUrl(shareUrl);
            qzone.setTitle(shareTitle);
            qzone.setShareImage(shareImage);
            qzone.setShareContent(content);
            shareService.setShareMedia(qzone);

            QQShareContent qqShareContent = new QQShareContent();
            qqShareContent.setTitle(shareTitle);
            qqShareContent.setTargetUrl(shareUrl);
            qqShareContent.setShareContent(content);
            qqShareContent.setShareImage(shareImage);
            shareService.setShareMedia(qqShareContent);

            // Opened only after the service holds the content, since postShare sends whatever the
            // service last received.
            ShareDialog.show(activity, title);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Delete the saved login account, then run the callback.
     */
    public static void logout(CompletionCallback callback) {
        // The callback runs on the calling thread right after the deletion; null skips it.
        LoginAccount.deleteAccount();
        if (callback != null) {
            callback.onFinish();
        }
    }

    /** 分享到指定平台。
     *
     * @param platform SHARE_MEDIA.
     */
    public static void postShare(Activity activity, SHARE_MEDIA platform) {
        // Lazily builds the service if nothing has yet; ShareListener only logs the result of the
        // share.
        if (shareService == null) {
            shareService = ShareLoginManager.getShareService(activity);
        }
        LogUtil.d("ShareLoginManager -> postShare.");

        // 发送带回调方法的分享
        shareService.postShare(activity, platform, new ShareListener());
    }

    /** 分享app内容。 */
    public static void shareApp(Context context) {
        String content = context.getString(R.string.share_info);
        String url = context.getString(R.string.app_yyb_url);
        // The link is appended only when valid: content becomes share_info + hint + url, otherwise
        // share_info alone.
        if (TextUtil.isValidUrl(url)) {
            String hint = context.getString(R.string.toast_hint_share_app_content);
            content += (hint + url);
        }
        String title = context.getString(R.string.share_app_title);

        // The context must be an Activity; any other Context throws ClassCastException here,
        // outside shareContent's try block.
        shareContent((Activity) context, content, title);
    }

    public static void shareBook(Context context, String title, String desc) {
        String content = "《" + title + "》 : ";
        // Keeps at most 50 char units: an 80-char desc keeps its first 50, one of exactly 50 is
        // used whole. desc must not be null.
        if (desc.length() > 50) {
            content += desc.substring(0, 50); // 最多50个字符
        } else {
            content += desc;
        }
        String url = context.getString(R.string.app_yyb_url);
        if (TextUtil.isValidUrl(url)) {
            String hint = context.getString(R.string.bookshelffragment_share_hint);
            content += (hint + url);
        }
        // This local title shadows the static shareTitle and only names the dialog; QQ and QZone
        // content still use the static one.
        String shareTitle = context.getString(R.string.share_book_title);

        shareContent((Activity) context, content, shareTitle);
    }

    // ************* 下面是QQ登陆 *************

    /** Login with qq.
     * @param callback LoginCallback.
     */
    public static void loginWithQQ(final Activity activity, final LoginCallback callback) {
        // A null activity returns at once: no dialog, no login and no callback.
        if (activity == null) {
            return;
        }
        ProgressDialogUtil.show(activity, activity.getString(R.string.progress_hint_logining_please_wait));
        // 创建Tencent实例
        String qqAppId = activity.getString(R.string.qq_app_id);
        // A fresh Tencent instance per call; login starts only when its b() returns false,
        // otherwise a() is called, the dialog closes and the callback never fires.
        Tencent mTencent = Tencent.createInstance(qqAppId, activity.getApplicationContext());
        // 开始认证
        if (!mTencent.b()) {
            LogUtil.d("loginWithQQ session is ok.");
            mTencent.login(activity, "all", new QQLoginListener(callback,activity,mTencent));
        } else {
        	// 做注销操作	
        	LogUtil.d("loginWithQQ session is valid.");
        	mTencent.a();
        	ProgressDialogUtil.dismiss();
        }
    }

    // ************* 下面是sina weibo登陆 *************

    public static void loginWithWeibo(final Activity activity, final LoginCallback callback) {
        if (activity == null)
            return;
        // init the share service.
        if (ShareLoginManager.shareService == null) // create unique object.
        	ShareLoginManager.shareService = ShareLoginManager.getShareService(activity);
        // WeiboLoginListener fetches the user info through shareService on completion, which is
        // why the service is built just above.
        shareService.login(activity, SHARE_MEDIA.SINA, new WeiboLoginListener(activity,callback));
    }


    /**
     * Receives the saved account after a QQ login, through QQLoginHandler, or a Weibo login, from
     * WeiboUserInfoListener; failed logins do not call it.
     */
    public interface LoginCallback {
        public void onLogin(LoginAccount account);
    }

    public interface CompletionCallback {
        public void onFinish();
    }
}
