/*
 * Runs one payment from order creation to a single result callback on the main thread. start
 * checks the host page and login, then builds an OrderInfo. begin makes this session the static
 * active one, ending any earlier session, and fetches pay tips to decide which channels the
 * PayDialog offers. pay asks the server for an order, and launch hands the reply to a flow for the
 * chosen channel: QR polling, an external app, or an H5 page. The static result handlers route
 * external app results to the active session, and finish is the single exit that releases
 * everything and calls the listener.
 */
package com.zensatra.sdk.service;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.zensatra.sdk.core.Constants;
import com.zensatra.sdk.core.JZYXSDK;
import com.zensatra.sdk.core.OnResultListener;
import com.zensatra.sdk.core.RequestListener;
import com.zensatra.sdk.core.RequestResult;
import com.zensatra.sdk.core.SdkUi;
import com.zensatra.sdk.PaymentLauncher;
import com.zensatra.sdk.dialog.PayDialog;
import com.zensatra.sdk.dialog.QRCodePayDialog;
import com.zensatra.sdk.model.OpenApiPayTips;
import com.zensatra.sdk.utils.Util;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** 支付会话；一个实例只代表一笔支付，结束后释放宿主页面引用。 */
public final class DialogRechargeSession implements PayDialog.Actions {
    /**
     * Used whenever a server order number exists, because the payment may still complete after the
     * session stops waiting.
     */
    static final String WAITING = "支付结果确认中，请以订单到账结果为准";
    private static final String WX_PREFIX = "jzyx_dialog_";
    /**
     * Shared across sessions and filled by remember, so late responses for earlier sessions are
     * still recognized and consumed rather than passed on.
     */
    private static final Set<String> wechatReceipts = new LinkedHashSet<>();
    /**
     * At most one session is active: begin replaces it, and finish clears it only if it still
     * points at this instance.
     */
    private static DialogRechargeSession active;

    /**
     * Passed as the transaction to startWeChatPay; the shared prefix lets isDialogReceipt
     * recognize responses from any session.
     */
    private final String id = WX_PREFIX + UUID.randomUUID().toString();
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Registered in begin and removed in finish. Closing the host page ends the session as cancel
     * before an order number exists, or as waiting afterwards.
     */
    private final Application.ActivityLifecycleCallbacks lifecycle = new Application.ActivityLifecycleCallbacks() {
        @Override public void onActivityDestroyed(Activity activity) {
            if (activity == host) finish(order.getOrderNo() == null ? Constants.JZYX_PAYRESULT_CANCEL : Constants.JZYX_PAYRESULT_WAITTING,
                    order.getOrderNo() == null ? "支付页面已关闭" : WAITING);
        }
        @Override public void onActivityCreated(Activity activity, Bundle savedInstanceState) { }
        @Override public void onActivityStarted(Activity activity) { }
        @Override public void onActivityResumed(Activity activity) { }
        @Override public void onActivityPaused(Activity activity) { }
        @Override public void onActivityStopped(Activity activity) { }
        @Override public void onActivitySaveInstanceState(Activity activity, Bundle outState) { }
    };

    private Activity host;
    private Application application;
    private final OrderInfo order;
    private final JZService service;
    private final PaymentLauncher launcher;
    private OnResultListener listener;
    private PayDialog dialog;
    private QRCodePayDialog qrDialog;
    private List<String> allowed = new ArrayList<>();
    private String channel;
    private String prepayId;
    private String wechatAppId;
    /**
     * completed guards finish; requesting blocks a second pay call until the server answers; the
     * two pending flags gate the static result handlers.
     */
    private boolean completed, wechatPending, unionPending, requesting;
    private int scanAttempts;
    /**
     * Re-posted at each step, for 60 s or for 600 s while an external app is open, and removed by
     * finish along with every other callback. It fails instead of waiting when no order number was
     * assigned yet.
     */
    private final Runnable timeout = new Runnable() {
        @Override public void run() {
            finish(order.getOrderNo() == null ? Constants.JZYX_PAYRESULT_FAIL : Constants.JZYX_PAYRESULT_WAITTING,
                    order.getOrderNo() == null ? "支付请求超时，请重试" : WAITING);
        }
    };

    /**
     * Every rejection is reported through the listener; with a null listener the call does
     * nothing.
     */
    public static void start(Activity host, Map<String, String> params, OnResultListener listener) {
        if (listener == null) return;
        if (!SdkUi.isActivityUsable(host)) { listener.onResult(Constants.JZYX_PAYRESULT_FAIL, "支付页面不可用，请在游戏页面重试"); return; }
        if (!JZUser.hasLogin()) { listener.onResult(Constants.JZYX_PAYRESULT_FAIL, "请先登录后再支付"); return; }
        OrderInfo order;
        try { order = createOrder(params); }
        catch (IllegalArgumentException error) { listener.onResult(Constants.JZYX_PAYRESULT_FAIL, "支付参数错误，请检查商品、金额和订单号"); return; }
        new DialogRechargeSession(host, order, listener, new JZService(), new PaymentLauncher()).begin();
    }

    /**
     * Throws IllegalArgumentException for a missing title, amount or cp_order, or for an amount
     * below 1 (for example "0.5" fails and "1.00" passes). A non-numeric amount or serverId throws
     * NumberFormatException, a subclass, so start reports it the same way. Optional fields default
     * to "0".
     */
    public static OrderInfo createOrder(Map<String, String> params) {
        if (params == null || Util.isBlank(params.get("title")) || Util.isBlank(params.get("amount")) || Util.isBlank(params.get("cp_order")))
            throw new IllegalArgumentException("missing order");
        if (new BigDecimal(params.get("amount")).compareTo(BigDecimal.ONE) < 0) throw new IllegalArgumentException("amount below minimum");
        JZYXSDK sdk = JZYXSDK.getInstance();
        OrderInfo order = new OrderInfo();
        order.setAppId(sdk.getAppId()); order.setGameId(Integer.parseInt(sdk.getGameId())); order.setUserId(JZUser.getUserId());
        order.setTitle(params.get("title")); order.setAmount(params.get("amount")); order.setCpOrder(params.get("cp_order"));
        order.setServerId(Integer.parseInt(value(params, "serverId", "0"))); order.setProductId(value(params, "product_id", "0"));
        order.setThirdProductId(value(params, "third_product_id", "0")); order.setRoleId(value(params, "role_id", "0"));
        order.setExtraParams(params.get("extra_params")); return order;
    }

    /**
     * Checks only the scheme prefix.
     */
    public static boolean isWebUrl(String value) { return value != null && (value.startsWith("https://") || value.startsWith("http://")); }

    public DialogRechargeSession(Activity host, OrderInfo order, OnResultListener listener, JZService service,
            PaymentLauncher launcher) { this.host = host; this.order = order; this.listener = listener; this.service = service; this.launcher = launcher; }

    /**
     * Calling begin twice on the same session, or after it has finished, does nothing.
     */
    public void begin() {
        if (completed || active == this) return;
        DialogRechargeSession old = active; active = this;
        // A failure while ending the old session is only logged, so the new session can still
        // start.
        if (old != null) try { old.finish(old.order.getOrderNo() == null ? Constants.JZYX_PAYRESULT_CANCEL : Constants.JZYX_PAYRESULT_WAITTING,
                old.order.getOrderNo() == null ? "已切换到新的支付订单" : WAITING); } catch (RuntimeException error) { Util.logE("结束旧支付会话异常", error); }
        // Checked again because ending the old session runs its listener, which may start another
        // session or close the host.
        if (completed || active != this || !usable()) return;
        application = host.getApplication(); application.registerActivityLifecycleCallbacks(lifecycle);
        // Bounds the pay-tips request; it is removed just before the dialog shows.
        handler.postDelayed(timeout, 60_000);
        service.getPayTips(order.getUserId(), new RequestListener() {
            @Override public void onResult(RequestResult result, final String message) {
                if (!usable()) return;
                // parseTips also refills allowed, which the dialog and pay read.
                final OpenApiPayTips tips = parseTips(result, message);
                SdkUi.runWhenReady(host, new Runnable() {
                    @Override public void run() {
                        if (!usable()) return;
                        handler.removeCallbacks(timeout);
                        // On an emulator the dialog still opens with no channels, because pay then
                        // accepts "qrcode" there.
                        if (allowed.isEmpty() && !JZYXSDK.getInstance().isEmulator()) {
                            finish(Constants.JZYX_PAYRESULT_FAIL, "暂无可用的支付方式"); return;
                        }
                        dialog = new PayDialog(host, order, tips, allowed, DialogRechargeSession.this);
                        dialog.show();
                    }
                });
            }
        });
    }

    /**
     * Called from PayDialog and ignored while a request is in flight or a channel is set. Only the
     * ysfpay path clears channel again, so the other channels get one attempt per session.
     */
    @Override public void pay(final String type) {
        if (!usable() || requesting || channel != null) return;
        // qrcode is accepted only on an emulator; every other type must appear in allowed.
        if (!("qrcode".equals(type) ? JZYXSDK.getInstance().isEmulator() : allowed.contains(type))) return;
        if ("ysfpay".equals(type) && !launcher.isAppInstalled(host, "com.unionpay")) { Util.showToast("您没有安装云闪付客户端，请选择其他支付方式"); return; }
        boolean wechatH5 = "weixin".equals(type) && "h5".equals(JZYXSDK.getInstance().getWeixinPayType());
        if ("weixin".equals(type) && !wechatH5 && !launcher.isWeChatInstalled(host)) { Util.showToast("您没有安装微信客户端，请选择其他支付方式"); return; }
        channel = type; unionPending = false; requesting = true; dialog.setPaymentBusy(true);
        // The server code differs from the dialog type: weixin becomes wx, ysfpay becomes ysf, and
        // other types pass through unchanged.
        order.setChannel("weixin".equals(type) ? "wx" : "ysfpay".equals(type) ? "ysf" : type); handler.postDelayed(timeout, 60_000);
        RequestListener callback = new RequestListener() {
            @Override public void onResult(RequestResult result, final String message) {
                // The requesting check drops an answer that arrives after the session already
                // moved on.
                if (!usable() || !requesting) return;
                requesting = false; handler.removeCallbacks(timeout);
                // On a server error, the server's message goes to the caller as it is.
                if (result != RequestResult.JZYX_ACTION_RET_RECHARGE_SUCCESS) { finish(Constants.JZYX_PAYRESULT_FAIL, message); return; }
                handler.postDelayed(timeout, 60_000);
                SdkUi.runWhenReady(host, new Runnable() {
                    @Override public void run() {
                        if (!usable()) return; handler.removeCallbacks(timeout);
                        try { JSONObject json = new JSONObject(message); String orderNo = json.getString("order_no");
                            // A missing or blank order_no fails the session. Once it is set,
                            // closing the page or timing out reports waiting instead of cancel.
                            if (Util.isBlank(orderNo)) throw new JSONException("empty order_no"); order.setOrderNo(orderNo); launch(json); }
                        catch (Exception error) { finish(Constants.JZYX_PAYRESULT_FAIL, "支付订单信息异常，请重试"); }
                    }
                });
            }
        };
        // H5 mode uses its own server request.
        if (wechatH5) service.h5Recharge(callback, order); else service.recharge(callback, order);
    }

    /**
     * Runs on the main thread after order_no is stored. Any missing key or invalid value throws,
     * and the catch in pay fails the session. Every branch except ysfpay dismisses the choice
     * dialog.
     */
    private void launch(JSONObject data) throws Exception {
        if ("qrcode".equals(channel)) {
            String url = data.getString("url"); if (!isWebUrl(url)) throw new JSONException("invalid qr URL");
            JSONArray array = data.getJSONArray("union_type"); List<String> channels = new ArrayList<>();
            // union_type lists the channels the QR dialog offers; an empty list is treated as an
            // error.
            for (int i = 0; i < array.length(); i++) channels.add(array.getString(i)); if (channels.isEmpty()) throw new JSONException("no QR channel");
            qrDialog = new QRCodePayDialog(host, order, url, channels, new OnResultListener() {
                @Override public void onResult(Constants result, String message) { finish(result, message); }
            }); qrDialog.show(); dialog.dismiss(); handler.postDelayed(timeout, 60_000); pollScan();
        } else if ("alipay".equals(channel)) {
            String info = data.getJSONObject("credential").getString("order_info"); if (Util.isBlank(info)) throw new JSONException("empty alipay credential");
            // The 600 s timeout covers the time spent in the external app. On success the order
            // number is reported as the message.
            dialog.dismiss(); handler.postDelayed(timeout, 600_000);
            launcher.startAlipayPay(host, info, new OnResultListener() {
                @Override public void onResult(Constants result, String message) { if (usable()) finish(result, result == Constants.JZYX_PAYRESULT_SUCCESS ? order.getOrderNo() : message); }
            });
        } else if ("ysfpay".equals(channel)) {
            String tn = data.getJSONObject("appPayRequest").getString("tn"); if (Util.isBlank(tn)) throw new JSONException("empty union credential");
            // Clearing channel and the busy state lets the user choose again if the app does not
            // return a result; the result arrives later through onUnionActivityResult.
            unionPending = true; channel = null; dialog.setPaymentBusy(false);
            if (!launcher.startUnionPay(host, tn)) { unionPending = false; Util.showToast("云闪付支付启动失败，请重试"); }
        } else {
            JSONObject credential = data.getJSONObject("credential");
            // The H5 page is used when the server returns wx_h5 or the SDK is set to h5, even if
            // pay took the app path.
            if ("wx_h5".equals(data.optString("channel")) || "h5".equals(JZYXSDK.getInstance().getWeixinPayType())) {
                String url = credential.getString("pay_url").replace("open-sanbox", "openpay"); if (!isWebUrl(url)) throw new JSONException("invalid H5 URL");
                dialog.dismiss(); handler.postDelayed(timeout, 60_000);
                launcher.startWeChatH5Pay(host, url, data.optString("referer_url", "https://pay.example"), new OnResultListener() {
                    @Override public void onResult(Constants result, String message) { if (usable()) finish(result, message); }
                }); return;
            }
            wechatAppId = credential.optString("appId", JZYXSDK.getInstance().getWxAppId());
            // Both the session id and the prepay id are remembered, so onWechatResponse can match
            // a response by either one.
            prepayId = credential.getString("prepayid"); wechatPending = true; remember(id); remember(prepayId);
            dialog.dismiss(); handler.postDelayed(timeout, 600_000);
            if (!launcher.startWeChatPay(host, wechatAppId, id, credential)) finish(Constants.JZYX_PAYRESULT_FAIL, "微信支付启动失败，请重试");
        }
    }

    /**
     * Queries the order status every 2 s and ends as waiting after 15 queries, about 30 s. A
     * successful status shows the overlay and ends as waiting 4 s later.
     */
    private void pollScan() {
        if (!usable() || qrDialog == null) return;
        // The counter is incremented before the test, so queries 1 to 15 run and the 16th call
        // ends the session.
        if (++scanAttempts > 15) { finish(Constants.JZYX_PAYRESULT_WAITTING, WAITING); return; }
        launcher.queryUnionOrderStatus(order.getOrderNo(), new RequestListener() {
            @Override public void onResult(RequestResult result, String ignored) {
                if (!usable()) return; if (result == RequestResult.JZYX_ACTION_GET_ORDER_STATUS_SUCCESS) {
                    qrDialog.showPaymentOverlay(); handler.postDelayed(new Runnable() {
                        @Override public void run() { finish(Constants.JZYX_PAYRESULT_WAITTING, WAITING); }
                    }, 4_000);
                } else handler.postDelayed(new Runnable() { @Override public void run() { pollScan(); } }, 2_000);
            }
        });
    }

    /**
     * Safe to call from any thread, since it re-posts itself to the main looper. completed is set
     * before the listener runs, so any later call, including one made from inside the callback,
     * does nothing.
     */
    public void finish(final Constants state, final String message) {
        if (!SdkUi.isMainThread()) { handler.post(new Runnable() { @Override public void run() { finish(state, message); } }); return; }
        // Passing null removes every pending runnable, including scheduled polls and the overlay
        // delay.
        if (completed) return; completed = true; handler.removeCallbacksAndMessages(null); launcher.destroy();
        if (dialog != null) dialog.dismiss(); if (qrDialog != null) qrDialog.dismiss();
        if (application != null) application.unregisterActivityLifecycleCallbacks(lifecycle); if (active == this) active = null;
        OnResultListener callback = listener; listener = null; dialog = null; qrDialog = null; application = null; host = null;
        if (callback != null) callback.onResult(state, message);
    }

    @Override public void cancel() { finish(Constants.JZYX_PAYRESULT_CANCEL, Util.getText("jzyx_recharge_cancel")); }
    /**
     * When the host is no longer usable, this finishes the session as a side effect, so callers
     * can simply return on false.
     */
    private boolean usable() { if (completed) return false; if (SdkUi.isActivityUsable(host)) return true;
        finish(order.getOrderNo() == null ? Constants.JZYX_PAYRESULT_CANCEL : Constants.JZYX_PAYRESULT_WAITTING,
                order.getOrderNo() == null ? "支付页面已关闭" : WAITING); return false; }
    /**
     * allowed defaults to alipay and weixin when the request failed or the reply has no result
     * object. Once a result object exists, only the channels it lists are allowed, and ysfpay is
     * accepted under either key "ysfpay" or "ysf".
     */
    private OpenApiPayTips parseTips(RequestResult result, String body) {
        allowed = new ArrayList<>(Arrays.asList("alipay", "weixin"));
        if (result != RequestResult.JZYX_ACTION_PAY_TIPS_CHECK_SUCCESS) return null;
        try { JSONObject data = new JSONObject(body).optJSONObject("result"); if (data == null) return null;
            allowed.clear(); OpenApiPayTips tips = new OpenApiPayTips(); OpenApiPayTips.ResultBean item =
                    new OpenApiPayTips.ResultBean(); JSONObject alipay = data.optJSONObject("alipay");
            if (alipay != null) { allowed.add("alipay"); OpenApiPayTips.ResultBean.AlipayBean value =
                    new OpenApiPayTips.ResultBean.AlipayBean(); value.setStatus(alipay.optInt("status", -1));
                value.setTips(alipay.optString("tips")); item.setAlipay(value); }
            if (data.optJSONObject("weixin") != null) allowed.add("weixin");
            JSONObject union = data.optJSONObject("ysfpay"); if (union == null) union = data.optJSONObject("ysf");
            if (union != null) { allowed.add("ysfpay"); OpenApiPayTips.ResultBean.YsfBean value =
                    new OpenApiPayTips.ResultBean.YsfBean(); value.setStatus(union.optInt("status", -1));
                value.setTips(union.optString("tips")); item.setYsfpay(value); }
            tips.setResult(item); return tips;
        } catch (JSONException ignored) { return null; }
    }

    private static boolean isDialogReceipt(String value) { return value != null && value.startsWith(WX_PREFIX); }
    private static String value(Map<String, String> map, String key, String fallback) { return Util.isBlank(map.get(key)) ? fallback : map.get(key); }
    /**
     * LinkedHashSet keeps insertion order, so removing the iterator's first item drops the oldest
     * entry once there are more than 64.
     */
    private static void remember(String value) { if (!Util.isBlank(value)) { wechatReceipts.add(value); while (wechatReceipts.size() > 64)
        wechatReceipts.remove(wechatReceipts.iterator().next()); } }

    /**
     * Returns true when the active ysfpay session consumed the result. Only a "success" pay_result
     * finishes the session; any other value leaves the session open.
     */
    public static boolean onUnionActivityResult(int requestCode, int resultCode, Intent data) {
        if (active == null || !active.unionPending || requestCode != 10) return false;
        if (data != null && !data.hasExtra("pay_result")) return false; if (!active.usable()) return true;
        if ("success".equalsIgnoreCase(data == null ? null : data.getStringExtra("pay_result")))
            active.finish(Constants.JZYX_PAYRESULT_SUCCESS, active.order.getOrderNo());
        return true;
    }
    /** 仅处理支付类型且带本会话生成或记录过的回执的响应；其他响应返回 false 交由调用方处理。 */
    public static boolean onWechatResponse(BaseResp response) {
        if (response.getType() != 5) return false;
        PayResp pay = response instanceof PayResp ? (PayResp) response : null;
        boolean recognized = isDialogReceipt(response.transaction) || wechatReceipts.contains(response.transaction)
                || (pay != null && (isDialogReceipt(pay.extData) || wechatReceipts.contains(pay.extData) || wechatReceipts.contains(pay.prepayId)));
        if (!recognized) return false;
        // A recognized response is consumed even when no session is waiting, so a stale response
        // never reaches the caller.
        if (active == null || !active.wechatPending) return true;
        // A response that belongs to an earlier session is consumed without affecting the active
        // one.
        if (!active.id.equals(response.transaction) && (pay == null || (!active.id.equals(pay.extData)
                && !TextUtils.equals(active.prepayId, pay.prepayId)))) return true;
        if (!active.usable()) return true;
        // errCode 0 finishes as success with the order number, -2 cancels, and any other code
        // fails.
        if (response.errCode == 0) active.finish(Constants.JZYX_PAYRESULT_SUCCESS, active.order.getOrderNo());
        else if (response.errCode == -2) active.cancel(); else active.finish(Constants.JZYX_PAYRESULT_FAIL, "微信支付失败，请重试");
        return true;
    }
    /**
     * Returns null unless a session is waiting on the weixin app.
     */
    public static String wechatCallbackAppId() { return active != null && active.wechatPending ? active.wechatAppId : null; }
}
