package com.zensatra.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.alipay.sdk.app.PayTask;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.unionpay.UPPayAssistEx;
import com.zensatra.sdk.common.WxH5Pay;
import com.zensatra.sdk.core.Constants;
import com.zensatra.sdk.core.JZYXSDK;
import com.zensatra.sdk.core.OnResultListener;
import com.zensatra.sdk.core.PayResult;
import com.zensatra.sdk.core.RequestListener;
import com.zensatra.sdk.service.JZService;
import com.zensatra.sdk.service.JZUser;
import com.zensatra.sdk.utils.Util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Starts the client side of each payment channel once the server has placed the order. Results of
 * Alipay and H5 come back through the listener on the main thread; UnionPay answers in the host's
 * onActivityResult and WeChat in WXPayEntryActivity.
 */
public class PaymentLauncher {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private IWXAPI api;

    public boolean isAppInstalled(Activity host, String pkg) {
        return Util.isInstalledPackage(host, pkg);
    }

    public boolean isWeChatInstalled(Activity host) {
        IWXAPI check = WXAPIFactory.createWXAPI(host, JZYXSDK.getInstance().getWxAppId(), false);
        boolean installed = check.isWXAppInstalled();
        check.detach();
        return installed;
    }

    /**
     * PayTask.pay blocks until the Alipay flow ends, so it runs on its own thread; the raw result
     * is mapped on the main thread: 9000 success, 6001 cancel, 8000 waiting, anything else fail.
     */
    public void startAlipayPay(final Activity host, final String orderInfo, final OnResultListener l) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                PayTask alipay = new PayTask(host);
                final String result = alipay.pay(orderInfo, true);
                Util.logD("alipay.getVersion()->" + alipay.getVersion());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        PayResult payResult = new PayResult(result);
                        String resultStatus = payResult.getResultStatus();
                        if (TextUtils.equals(resultStatus, "9000")) {
                            // 9000 —— 支付成功
                            Util.logD("支付宝支付成功");
                            l.onResult(Constants.JZYX_PAYRESULT_SUCCESS, payResult.getMemo());
                        } else if (TextUtils.equals(resultStatus, "6001")) {
                            // 6001 —— 用户中途取消
                            Util.logD("支付宝支付取消");
                            l.onResult(Constants.JZYX_PAYRESULT_CANCEL, Util.getText("jzyx_recharge_cancel"));
                        } else if (TextUtils.equals(resultStatus, "8000")) {
                            // 8000 —— 正在处理中
                            Util.logD("支付宝支付结果确认中");
                            l.onResult(Constants.JZYX_PAYRESULT_WAITTING, Util.getText("jzyx_recharge_alipay_error_need_confirm"));
                        } else {
                            // 其他状态 —— 订单支付失败
                            Util.logD("支付宝支付失败" + payResult.getMemo());
                            l.onResult(Constants.JZYX_PAYRESULT_FAIL, Util.getText("jzyx_recharge_alipay_error_fail"));
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * The result comes back in host.onActivityResult (request code 10, extra "pay_result").
     */
    public boolean startUnionPay(Activity host, String tn) {
        try {
            UPPayAssistEx.startPay(host, null, null, tn, "00");
            return true;
        } catch (RuntimeException e) {
            Util.logE("云闪付启动异常", e);
            return false;
        }
    }

    /**
     * The page hands over to WeChat; the listener hears only a failure to start. The paid state is
     * known from the order status, so the caller's timeout reports waiting.
     */
    public void startWeChatH5Pay(Activity host, String url, String referer, OnResultListener l) {
        try {
            new WxH5Pay().init(host);
            WxH5Pay.startPayWx(url, referer);
            Util.logD("h5pay-url:" + url);
        } catch (RuntimeException e) {
            Util.logE("微信H5支付启动异常", e);
            l.onResult(Constants.JZYX_PAYRESULT_FAIL, "微信支付启动失败，请重试");
        }
    }

    /**
     * transaction is carried as both the request's transaction and its extData, so the reply in
     * WXPayEntryActivity can be matched to the paying session.
     */
    public boolean startWeChatPay(Activity host, String appId, String transaction, JSONObject credential) {
        try {
            PayReq request = wechatPayReq(appId, credential, transaction);
            request.transaction = transaction;
            api = WXAPIFactory.createWXAPI(host, appId);
            api.registerApp(appId);
            return api.sendReq(request);
        } catch (JSONException e) {
            Util.logE("微信支付参数异常", e);
            return false;
        }
    }

    /**
     * Builds the WeChat PayReq from the server's credential; a missing field throws.
     */
    public static PayReq wechatPayReq(String appId, JSONObject credential, String extData) throws JSONException {
        PayReq request = new PayReq();
        request.appId = appId;
        request.partnerId = credential.getString("partnerid");
        request.prepayId = credential.getString("prepayid");
        request.nonceStr = credential.getString("nonceStr");
        request.timeStamp = credential.getString("timeStamp");
        request.packageValue = credential.getString("package");
        request.sign = credential.getString("sign");
        request.extData = extData;
        return request;
    }

    /**
     * Answers JZYX_ACTION_GET_ORDER_STATUS_SUCCESS once the order is paid.
     */
    public void queryUnionOrderStatus(String orderNo, RequestListener l) {
        new JZService().queryOrderStatus(orderNo, JZUser.getUserId(), l);
    }

    public void destroy() {
        handler.removeCallbacksAndMessages(null);
        if (api != null) {
            api.detach();
            api = null;
        }
    }
}
