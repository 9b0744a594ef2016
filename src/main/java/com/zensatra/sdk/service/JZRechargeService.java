/*
 * Places recharge orders with the backend through JZService and hands each successful response to
 * a payment channel: Alipay through PaymentLauncher, WeChat app pay through the WeChat open SDK,
 * WeChat H5 through WxH5Pay, UnionPay through UPPayAssistEx, or a QR-code dialog. Each public
 * method shows a loading indicator and sends the order. Its callback then hides the indicator,
 * parses the JSON body and starts the channel. It also closes the calling screen: Activity-based
 * variants other than unionRecharge finish the Activity, and the PayDialog variants dismiss the
 * dialog. A non-success request code toasts the response and reports JZYX_PAYRESULT_FAIL to the
 * SDK recharge listener. The orderNo, activity and api fields are shared across calls on one
 * instance, so the latest call or response overwrites them.
 */
package com.zensatra.sdk.service;

import android.app.Activity;
import android.content.Context;

import com.zensatra.sdk.PaymentLauncher;
import com.zensatra.sdk.common.WxH5Pay;
import com.zensatra.sdk.core.Constants;
import com.zensatra.sdk.core.JZYXSDK;
import com.zensatra.sdk.core.OnResultListener;
import com.zensatra.sdk.core.RequestListener;
import com.zensatra.sdk.core.RequestResult;
import com.zensatra.sdk.dialog.PayDialog;
import com.zensatra.sdk.dialog.QRCodePayDialog;
import com.zensatra.sdk.model.DataInfoInstance;
import com.zensatra.sdk.utils.Util;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.unionpay.UPPayAssistEx;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JZRechargeService {
    /**
     * One JZService per instance sends both the recharge and the h5Recharge requests; every
     * response comes back through a RequestListener callback.
     */
    private final JZService service = new JZService();
    /**
     * Created and registered only in the WeChat app-pay branch of wxRecharge and wxRechargeV2; it
     * is null until then.
     */
    private IWXAPI api;
    /**
     * Read from JZYXSDK once, when this instance is constructed; every failure and every Alipay
     * outcome of this instance is reported to this reference.
     */
    private final OnResultListener rechargeListener = JZYXSDK.getInstance().getRechargeResultListener();
    /**
     * Set by aliRecharge, h5Recharge, qrCodeRecharge, unionRecharge and wxRecharge, and read by
     * payWithAlipay's callback; the V2 methods leave it untouched, so after a V2 call it still
     * holds the last stored Activity, or null.
     */
    private Activity activity;
    /**
     * Starts empty and is overwritten by each parsed Alipay, H5, UnionPay or WeChat order
     * response; qrCodeRecharge stores its number on the OrderInfo instead. With two orders in
     * flight, the later response wins.
     */
    private String orderNo = "";

    /**
     * 检查是否安装了微信
     *
     * @return true 为已安装，false 为未安装
     */
    private boolean isWXAppInstalledAndSupported() {
        // Precondition: api must already be created, which holds because it is only called right
        // after registerApp. Only installation is checked here; no separate support check is made.
        return api.isWXAppInstalled();
    }

    /**
     * 使用支付宝支付
     *
     * @param orderInfo 支付信息
     */
    private void payWithAlipay(final String orderInfo) {
        // PaymentLauncher runs PayTask on its own thread and maps the result on the main thread.
        // Every outcome except cancel finishes the activity, if set; success reports the orderNo
        // field, which holds the number from the latest order response of this instance.
        new PaymentLauncher().startAlipayPay(JZYXSDK.getInstance().getContext(), orderInfo, new OnResultListener() {
            @Override
            public void onResult(Constants result, String message) {
                if (result != Constants.JZYX_PAYRESULT_CANCEL && activity != null) {
                    activity.finish();
                }
                rechargeListener.onResult(result, result == Constants.JZYX_PAYRESULT_SUCCESS ? orderNo : message);
            }
        });
    }

    /**
     * 支付宝支付
     *
     * @param activity 上下文
     * @param info     订单信息
     */
    public void aliRecharge(final Activity activity, OrderInfo info) {
        // Stored so that payWithAlipay's callback can finish this same Activity once the payment
        // result arrives.
        this.activity = activity;
        // The indicator is hidden first thing in the callback, so it closes on success and failure
        // alike.
        Util.showLoading(activity);
        service.recharge(new RequestListener() {
            @Override
            public void onResult(RequestResult code, String response) {
                Util.hideLoading();
                // Only the success code parses the body; any other code treats response as a
                // readable error message.
                if (RequestResult.JZYX_ACTION_RET_RECHARGE_SUCCESS == code) {
                    try {
                        Util.logD("支付宝下单成功");
                        JSONObject json = new JSONObject(response);
                        // getString throws JSONException if order_no is absent, which jumps to the
                        // catch and reports FAIL before any payment starts.
                        orderNo = json.getString("order_no");
                        // The number is also recorded in the DataInfoInstance singleton, outside
                        // this instance.
                        DataInfoInstance.getInstance().setOrderNo(orderNo);
                        JSONObject credential = json.getJSONObject("credential");
                        // credential.order_info is passed unchanged to
                        // PaymentLauncher.startAlipayPay.
                        payWithAlipay(credential.getString("order_info"));
                        // finish is called here as soon as payWithAlipay returns, independent of
                        // the Alipay result callback.
                        activity.finish();
                    } catch (JSONException e) {
                        Util.logE("解析订单信息异常", e);
                        Util.showToast(Util.getText("jzyx_recharge_info_exception"));
                        rechargeListener.onResult(Constants.JZYX_PAYRESULT_FAIL, Util.getText("jzyx_recharge_info_exception"));
                    }
                    // The return keeps the success branch from falling through to the failure
                    // toast below.
                    return;
                }
                // On a non-success code, the raw response text is both toasted and passed to the
                // listener with JZYX_PAYRESULT_FAIL.
                Util.showToast(response);
                rechargeListener.onResult(Constants.JZYX_PAYRESULT_FAIL, response);
            }
        }, info);
    }

    /**
     * 支付宝支付2.0
     *
     * @param context 上下文
     * @param info    订单信息
     * @param dialog  支付弹框
     */
    public void aliRechargeV2(final Context context, OrderInfo info, final PayDialog dialog) {
        // Unlike aliRecharge, this does not update the activity field, so payWithAlipay's callback
        // finishes whatever Activity an earlier Activity-based call stored, if any.
        Util.showLoading(context);
        service.recharge(new RequestListener() {
            @Override
            public void onResult(RequestResult code, String response) {
                Util.hideLoading();
                if (RequestResult.JZYX_ACTION_RET_RECHARGE_SUCCESS == code) {
                    try {
                        Util.logD("支付宝下单成功");
                        JSONObject json = new JSONObject(response);
                        orderNo = json.getString("order_no");
                        DataInfoInstance.getInstance().setOrderNo(orderNo);
                        JSONObject credential = json.getJSONObject("credential");
                        payWithAlipay(credential.getString("order_info"));
                        // The PayDialog is closed instead of an Activity; if parsing fails before
                        // this line, the dialog stays open.
                        dialog.dismiss();
                    } catch (JSONException e) {
                        Util.logE("解析订单信息异常", e);
                        Util.showToast(Util.getText("jzyx_recharge_info_exception"));
                        rechargeListener.onResult(Constants.JZYX_PAYRESULT_FAIL, Util.getText("jzyx_recharge_info_exception"));
                    }
                    return;
                }
                Util.showToast(response);
                rechargeListener.onResult(Constants.JZYX_PAYRESULT_FAIL, response);
            }
        }, info);
    }

    /**
     * h5支付
     *
     * @param activity 上下文
     * @param info     订单信息
     */
    public void h5Recharge(final Activity activity, OrderInfo info) {
        this.activity = activity;
        Util.showLoading(activity);
        // This uses the h5Recharge endpoint rather than recharge; the body is read for
        // credential.pay_url, order_no and referer_url.
        service.h5Recharge(new RequestListener() {
            @Override
            public void onResult(RequestResult code, String response) {
                Util.hideLoading();
                if (RequestResult.JZYX_ACTION_RET_RECHARGE_SUCCESS == code) {
                    try {
                        Util.logD("h5pay-msg:" + response);
                        JSONObject json = new JSONObject(response);
                        JSONObject credential = json.getJSONObject("credential");
                        // In this nested try, a missing pay_url, order_no or referer_url is only
                        // logged: no result is reported and the Activity is not finished. Only a
                        // bad body or a missing credential reaches the outer catch.
                        try {
                            String url = credential.getString("pay_url");
                            // orderNo is kept on this instance but, unlike the Alipay path, it is
                            // not written to DataInfoInstance.
                            orderNo = json.getString("order_no");
                            /** 微信H5支付处理 */
                            WxH5Pay wxH5 = new WxH5Pay();
                            wxH5.init(activity);
                            String referer_url = json.getString("referer_url");
                            // A present but blank referer_url falls back to the fixed default
                            // below; a missing key throws instead and lands in the inner catch.
                            if (Util.isBlank(referer_url)) {
                                referer_url = "https://pay.sdkvendor.example";
                            }
                            // WxH5Pay was initialised with the Activity just above; the page is
                            // then loaded with the chosen referer.
                            wxH5.startPayWx(url, referer_url);
                            Util.logD("h5pay-url:" + url);
                            activity.finish();
                        } catch (JSONException e) {
                            Util.logD(e.getMessage());
                        }
                    } catch (JSONException e) {
                        Util.logE("解析订单信息异常", e);
                        Util.showToast(Util.getText("jzyx_recharge_info_exception"));
                        rechargeListener.onResult(Constants.JZYX_PAYRESULT_FAIL, Util.getText("jzyx_recharge_info_exception"));
                    }
                    return;
                }
                Util.showToast(response);
                rechargeListener.onResult(Constants.JZYX_PAYRESULT_FAIL, response);
            }
        }, info);
    }

    /**
     * h5支付2.0
     *
     * @param context 上下文
     * @param info    订单信息
     * @param dialog  支付弹框
     */
    public void h5RechargeV2(final Context context, OrderInfo info, final PayDialog dialog) {
        Util.showLoading(context);
        service.h5Recharge(new RequestListener() {
            @Override
            public void onResult(RequestResult code, String response) {
                Util.hideLoading();
                if (RequestResult.JZYX_ACTION_RET_RECHARGE_SUCCESS == code) {
                    try {
                        Util.logD("h5pay-msg:" + response);
                        JSONObject json = new JSONObject(response);
                        JSONObject credential = json.getJSONObject("credential");
                        try {
                            String url = credential.getString("pay_url");
                            orderNo = json.getString("order_no");
                            /** 微信H5支付处理 */
                            WxH5Pay wxH5 = new WxH5Pay();
                            // The V2 variant initialises WxH5Pay with the SDK-wide context from
                            // JZYXSDK rather than the context argument.
                            wxH5.init(JZYXSDK.getInstance().context);
                            String referer_url = json.getString("referer_url");
                            if (Util.isBlank(referer_url)) {
                                referer_url = "https://pay.sdkvendor.example";
                            }
                            wxH5.startPayWx(url, referer_url);
                            Util.logD("h5pay-url:" + url);
                            // The dialog is dismissed only after the H5 page has been started; any
                            // inner parse error leaves it open.
                            dialog.dismiss();
                        } catch (JSONException e) {
                            Util.logD(e.getMessage());
                        }
                    } catch (JSONException e) {
                        Util.logE("解析订单信息异常", e);
                        Util.showToast(Util.getText("jzyx_recharge_info_exception"));
                        rechargeListener.onResult(Constants.JZYX_PAYRESULT_FAIL, Util.getText("jzyx_recharge_info_exception"));
                    }
                    return;
                }
                Util.showToast(response);
                rechargeListener.onResult(Constants.JZYX_PAYRESULT_FAIL, response);
            }
        }, info);
    }

    /**
     * 扫码支付
     *
     * @param activity 上下文
     * @param info     订单信息
     */
    public void qrCodeRecharge(final Activity activity, final OrderInfo info) {
        this.activity = activity;
        Util.showLoading(activity);
        // QR orders go through the plain recharge endpoint; the body must hold url, a non-empty
        // union_type array and order_no.
        service.recharge(new RequestListener() {
            @Override
            public void onResult(RequestResult code, String response) {
                Util.hideLoading();
                if (RequestResult.JZYX_ACTION_RET_RECHARGE_SUCCESS == code) {
                    try {
                        Util.logD("qrCodeRecharge-msg:" + response);
                        JSONObject json = new JSONObject(response);
                        // If either key is missing, or the array is empty, the user only gets a
                        // toast: the listener is not called and the Activity stays open.
                        if (json.has("url") && json.has("union_type")) {
                            JSONArray union_types = json.getJSONArray("union_type");
                            if (union_types.length() > 0) {
                                // Each union_type entry is read as a string in array order, so a
                                // two-entry array becomes a two-element list in the same order.
                                ArrayList<String> unions = new ArrayList<String>();
                                for (int i = 0; i < union_types.length(); i++) {
                                    unions.add(union_types.getString(i));
                                }
                                String url = json.getString("url");
                                Util.logD("qrcode-url:" + url);
                                // The order number goes into the caller's OrderInfo, which the
                                // dialog receives, rather than into the orderNo field.
                                info.setOrderNo(json.getString("order_no"));
                                // The dialog is built on JZYXSDK's context rather than on the
                                // Activity that is finished right after it.
                                QRCodePayDialog dialog = new QRCodePayDialog(JZYXSDK.getInstance().context, info, url, unions);
                                dialog.show();
                                activity.finish();
                            } else {
                                Util.showToast("支付方式异常，请使用其他方式支付或系客服");
                            }
                        } else {
                            Util.showToast("下单异常，请使用其他方式支付或系客服");
                        }
                    } catch (JSONException e) {
                        Util.logE("解析订单信息异常", e);
                        Util.showToast(Util.getText("jzyx_recharge_info_exception"));
                        rechargeListener.onResult(Constants.JZYX_PAYRESULT_FAIL, Util.getText("jzyx_recharge_info_exception"));
                    }
                    return;
                }
                Util.showToast(response);
                rechargeListener.onResult(Constants.JZYX_PAYRESULT_FAIL, response);
            }
        }, info);
    }

    /**
     * 银联支付
     *
     * @param activity 上下文
     * @param info     订单信息
     */
    public void unionRecharge(final Activity activity, OrderInfo info) {
        this.activity = activity;
        Util.showLoading(activity);
        service.recharge(new RequestListener() {
            @Override
            public void onResult(RequestResult code, String response) {
                Util.hideLoading();
                if (RequestResult.JZYX_ACTION_RET_RECHARGE_SUCCESS == code) {
                    try {
                        Util.logD("云闪付下单成功");
                        JSONObject json = new JSONObject(response);
                        orderNo = json.getString("order_no");
                        DataInfoInstance.getInstance().setOrderNo(orderNo);
                        // UnionPay needs the transaction number tn from appPayRequest; order_no is
                        // stored first, so a missing tn still leaves orderNo updated before the
                        // catch reports FAIL.
                        JSONObject payInfo = json.getJSONObject("appPayRequest");
                        String tn = payInfo.getString("tn");
                        // The two null arguments and the mode string are passed as they stand.
                        // This branch neither finishes the Activity nor calls the listener once
                        // the payment is launched.
                        UPPayAssistEx.startPay(activity, null, null, tn, "00");
                    } catch (JSONException e) {
                        Util.logE("解析订单信息异常", e);
                        Util.showToast(Util.getText("jzyx_recharge_info_exception"));
                        rechargeListener.onResult(Constants.JZYX_PAYRESULT_FAIL, Util.getText("jzyx_recharge_info_exception"));
                    }
                    return;
                }
                Util.showToast(response);
                rechargeListener.onResult(Constants.JZYX_PAYRESULT_FAIL, response);
            }
        }, info);
    }

    /**
     * 银联支付2.0
     *
     * @param context 上下文
     * @param info    订单信息
     */
    public void unionRechargeV2(final Context context, OrderInfo info) {
        Util.showLoading(context);
        service.recharge(new RequestListener() {
            @Override
            public void onResult(RequestResult code, String response) {
                Util.hideLoading();
                if (RequestResult.JZYX_ACTION_RET_RECHARGE_SUCCESS == code) {
                    try {
                        Util.logD("云闪付下单成功");
                        JSONObject json = new JSONObject(response);
                        orderNo = json.getString("order_no");
                        DataInfoInstance.getInstance().setOrderNo(orderNo);
                        JSONObject payInfo = json.getJSONObject("appPayRequest");
                        String tn = payInfo.getString("tn");
                        // The payment starts on the context argument instead of an Activity, and
                        // nothing is closed afterwards.
                        UPPayAssistEx.startPay(context, null, null, tn, "00");
                    } catch (JSONException e) {
                        Util.logE("解析订单信息异常", e);
                        Util.showToast(Util.getText("jzyx_recharge_info_exception"));
                        rechargeListener.onResult(Constants.JZYX_PAYRESULT_FAIL, Util.getText("jzyx_recharge_info_exception"));
                    }
                    return;
                }
                Util.showToast(response);
                rechargeListener.onResult(Constants.JZYX_PAYRESULT_FAIL, response);
            }
        }, info);
    }

    /**
     * 微信支付
     *
     * @param activity 上下文
     * @param info     订单信息
     */
    public void wxRecharge(final Activity activity, OrderInfo info) {
        this.activity = activity;
        Util.showLoading(activity);
        service.recharge(new RequestListener() {
            @Override
            public void onResult(RequestResult code, String response) {
                Util.hideLoading();
                if (RequestResult.JZYX_ACTION_RET_RECHARGE_SUCCESS == code) {
                    try {
                        Util.logD("微信下单成功");
                        JSONObject json = new JSONObject(response);
                        orderNo = json.getString("order_no");
                        // channel selects WeChat H5 when it equals wx_h5 and WeChat app pay for
                        // any other value; a missing channel key throws and reports FAIL.
                        String channel = json.getString("channel");
                        /** 微信H5支付处理 */
                        if ("wx_h5".equals(channel)) {
                            // This is read before credential, so a missing referer_url reaches the
                            // outer catch and reports FAIL, unlike in h5Recharge.
                            String referer_url = json.getString("referer_url");
                            if (Util.isBlank(referer_url)) {
                                referer_url = "https://pay.sdkvendor.example";
                            }
                            JSONObject credential = json.getJSONObject("credential");
                            try {
                                // Each occurrence of open-sanbox in pay_url is replaced with
                                // openpay before loading; a URL without it is used unchanged.
                                String url = credential.getString("pay_url").replace("open-sanbox", "openpay");
                                WxH5Pay wxH5 = new WxH5Pay();
                                wxH5.init(activity);
                                wxH5.startPayWx(url, referer_url);
                                activity.finish();
                            } catch (JSONException e) {
                                Util.logE("解析订单信息异常", e);
                                Util.showToast(Util.getText("jzyx_recharge_info_exception"));
                                rechargeListener.onResult(Constants.JZYX_PAYRESULT_FAIL, Util.getText("jzyx_recharge_info_exception"));
                            }
                            // The return ends the H5 branch, so the app-pay steps below never run
                            // for wx_h5.
                            return;
                        }
                        // For app pay, the order number goes to both DataInfoInstance and JZYXSDK,
                        // while the H5 branch keeps it only in orderNo.
                        DataInfoInstance.getInstance().setOrderNo(orderNo);
                        JZYXSDK.getInstance().setOrderNo(orderNo);
                        // credential is read as a string and reparsed. A nested object also works,
                        // because org.json's getString returns its JSON text.
                        JSONObject credential = new JSONObject(json.getString("credential"));
                        // This starts from the SDK's configured WeChat app id, and
                        // credential.appId overrides it when present. For example, an SDK id X
                        // with a credential appId Y creates and registers the API with Y.
                        String weChatAppId = JZYXSDK.getInstance().getWxAppId();
                        if (credential.has("appId")) {
                            weChatAppId = credential.getString("appId");
                        }
                        Util.logD("weixin-appid:" + weChatAppId);
                        // api is replaced on every app-pay call and registered with the chosen id
                        // before the install check reads it.
                        api = WXAPIFactory.createWXAPI(activity, weChatAppId);
                        api.registerApp(weChatAppId);
                        /** 调用微信支付 */
                        if (isWXAppInstalledAndSupported()) {
                            try {
                                JSONObject wxJson = new JSONObject(json.getString("credential"));
                                // wechatPayReq receives credential.appId and the whole credential
                                // object; without appId, getString throws here and the exception
                                // is only logged.
                                api.sendReq(PaymentLauncher.wechatPayReq(wxJson.getString("appId"), wxJson, "app data"));
                            } catch (JSONException e) {
                                Util.logD(e.getMessage());
                            }
                        }
                        // The Activity is finished whether or not WeChat is installed and whether
                        // or not the request was sent.
                        activity.finish();
                    } catch (JSONException e) {
                        // This outer handler toasts and reports FAIL without logging the
                        // exception, unlike the other methods' outer handlers.
                        Util.showToast(Util.getText("jzyx_recharge_info_exception"));
                        rechargeListener.onResult(Constants.JZYX_PAYRESULT_FAIL, Util.getText("jzyx_recharge_info_exception"));
                    }
                    return;
                }
                Util.showToast(response);
                rechargeListener.onResult(Constants.JZYX_PAYRESULT_FAIL, response);
            }
        }, info);
    }

    /**
     * 微信支付2.0
     *
     * @param context 上下文
     * @param info    订单信息
     * @param dialog  支付弹框
     */
    public void wxRechargeV2(final Context context, OrderInfo info, final PayDialog dialog) {
        Util.showLoading(context);
        service.recharge(new RequestListener() {
            @Override
            public void onResult(RequestResult code, String response) {
                Util.hideLoading();
                if (RequestResult.JZYX_ACTION_RET_RECHARGE_SUCCESS == code) {
                    try {
                        Util.logD("微信下单成功");
                        JSONObject json = new JSONObject(response);
                        orderNo = json.getString("order_no");
                        String channel = json.getString("channel");
                        /** 微信H5支付处理 */
                        if ("wx_h5".equals(channel)) {
                            String referer_url = json.getString("referer_url");
                            if (Util.isBlank(referer_url)) {
                                referer_url = "https://pay.sdkvendor.example";
                            }
                            JSONObject credential = json.getJSONObject("credential");
                            try {
                                String url = credential.getString("pay_url").replace("open-sanbox", "openpay");
                                WxH5Pay wxH5 = new WxH5Pay();
                                // As in h5RechargeV2, WxH5Pay is initialised with the SDK-wide
                                // context rather than the context argument.
                                wxH5.init(JZYXSDK.getInstance().context);
                                wxH5.startPayWx(url, referer_url);
                                Util.logD("h5pay-url:" + url);
                                // The dialog is closed only after the H5 page has been started; a
                                // missing pay_url reports FAIL and leaves it open.
                                dialog.dismiss();
                            } catch (JSONException e) {
                                Util.logE("解析订单信息异常", e);
                                Util.showToast(Util.getText("jzyx_recharge_info_exception"));
                                rechargeListener.onResult(Constants.JZYX_PAYRESULT_FAIL, Util.getText("jzyx_recharge_info_exception"));
                            }
                            return;
                        }
                        DataInfoInstance.getInstance().setOrderNo(orderNo);
                        JZYXSDK.getInstance().setOrderNo(orderNo);
                        // This is the same string reparse as in wxRecharge, so credential may
                        // arrive either as JSON text or as a nested object.
                        JSONObject credential = new JSONObject(json.getString("credential"));
                        String weChatAppId = JZYXSDK.getInstance().getWxAppId();
                        if (credential.has("appId")) {
                            weChatAppId = credential.getString("appId");
                        }
                        Util.logD("weixin-appid:" + weChatAppId);
                        // The WXAPI is created with the caller's context argument, and then
                        // registered with the chosen app id.
                        api = WXAPIFactory.createWXAPI(context, weChatAppId);
                        api.registerApp(weChatAppId);
                        /** 调用微信支付 */
                        if (isWXAppInstalledAndSupported()) {
                            try {
                                JSONObject wxJson = new JSONObject(json.getString("credential"));
                                // Here too the request uses credential.appId directly; a missing
                                // appId is only logged and no request is sent.
                                api.sendReq(PaymentLauncher.wechatPayReq(wxJson.getString("appId"), wxJson, "app data"));
                            } catch (JSONException e) {
                                Util.logD(e.getMessage());
                            }
                        }
                        // The dialog is dismissed whether or not WeChat is installed and whether
                        // or not the request was sent.
                        dialog.dismiss();
                    } catch (JSONException e) {
                        // A parse failure before this point leaves the dialog open and reports
                        // FAIL with the localized message.
                        Util.showToast(Util.getText("jzyx_recharge_info_exception"));
                        rechargeListener.onResult(Constants.JZYX_PAYRESULT_FAIL, Util.getText("jzyx_recharge_info_exception"));
                    }
                    return;
                }
                Util.showToast(response);
                rechargeListener.onResult(Constants.JZYX_PAYRESULT_FAIL, response);
            }
        }, info);
    }
}
