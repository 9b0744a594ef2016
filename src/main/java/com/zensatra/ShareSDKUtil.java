/*
 * Lets script share a screenshot to one social platform. shareScreenShot first reports the user's
 * privacy-policy consent to MobSDK, then configures a one-key share panel for the platform chosen
 * by a numeric type and shows it. Outcomes come back through a listener that looks up the script
 * service by its router path and evaluates java_js.shareCallBack with 1 for completion and 2 for
 * error or cancel.
 */
package com.zensatra;

import android.content.Context;
import android.util.Log;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.arouter.ARouterUtils;
import com.mob.MobSDK;
import com.service.IJsUtilService;
import com.service.IShareSDKUtil;

import java.util.HashMap;

public class ShareSDKUtil implements IShareSDKUtil {
    private static String Tag = "xuk_sharesdkutil";
    private static Context mContext ;
    @Override
    public void init(Context context) {
        mContext = context;
    }

    /**
     * 分享
     * @param isAgree 是否同意隐私协议
     * @param type : 1:qq 2:qq空间 3:微信 4:朋友圈 5:微博
     * @param title 标题
     * @param content 内容
     * @param imagePath ：图片路径
     */
    public static void shareScreenShot(boolean isAgree,int type, String title, String content, String imagePath) {
        // A type outside 1 to 5 matches no case and leaves this empty, so setPlatform receives an
        // empty name.
        String platformType = "";
        //分享面板
        OnekeyShare oks = new OnekeyShare();
        // The consent flag is submitted on every call, before the panel is built and shown.
        MobSDK.submitPolicyGrantResult(isAgree,null);
        //title标题，微信、QQ（新浪微博不需要标题）
        //分享途径: 1:qq 2:qq空间 3:微信 4:朋友圈 5:微博
        switch (type){
            // For this type and for type 5, title and text are cleared so that only the image is
            // shared.
            case 1:
                title = "";
                content = "";
                platformType = QQ.NAME;
                break;
            // This type clears only the title, keeps the text and adds a site URL and site name.
            case 2:
                title = "";
                //微信、QQ和QQ空间的SiteUrl:此url可以在微信、微信朋友圈、微信收藏、QQ和QQ空间使用 这个userURL有些分享渠道不显示出来
                oks.setSiteUrl("https://share.example/");
                //QZone分享完之后返回应用时提示框上显示的名称
                oks.setSite("道友请留步");
                platformType = QZone.NAME;
                break;
            // Types 3 and 4 keep the caller's title and text unchanged.
            case 3:
                platformType = Wechat.NAME;
                break;
            case 4:
                platformType = WechatMoments.NAME;
                break;
            case 5:
                title = "";
                content = "";
                platformType = SinaWeibo.NAME;
                break;
        }
        oks.setPlatform(platformType);
        oks.setTitle(title);
        //text是分享文本
        oks.setText(content);
        //imagePath是图片的本地路径，Linked-In以外的平台都支持此参数
        oks.setImagePath(imagePath);
        //设置自定义的外部回调
        oks.setCallback(new PlatformActionListener() {
            @Override
            public void onComplete(Platform platform, int i, HashMap hashMap) {
                Log.i("shareSdk", platform.getName());
                // The script service is looked up through the router on each callback rather than
                // held in a field.
                IJsUtilService iJsUtilService= ARouterUtils.provide(IJsUtilService.class, "/jzyx/JsUtil");
                Log.i("shareSdk onComplete", iJsUtilService.toString());
                iJsUtilService.eval("java_js.shareCallBack(1);");
            }

            @Override
            public void onError(Platform platform, int i, Throwable throwable) {
                Log.i("shareSdk", platform.getName());
                IJsUtilService iJsUtilService= ARouterUtils.provide(IJsUtilService.class, "/jzyx/JsUtil");
                // Error and cancel both send code 2, so script cannot tell them apart.
                iJsUtilService.eval("java_js.shareCallBack(2);");
            }

            @Override
            public void onCancel(Platform platform, int i) {
                Log.i("shareSdk", platform.getName());
                IJsUtilService iJsUtilService= ARouterUtils.provide(IJsUtilService.class, "/jzyx/JsUtil");
                iJsUtilService.eval("java_js.shareCallBack(2);");
            }
        });
        // 启动分享
        oks.show(MobSDK.getContext());
    }
}
