/*
 * Forwards game lifecycle events (plugin load, init, activation, registration, login, role
 * creation, custom events, payments, resume and permission results) to a pluggable IJZAdManager,
 * and for most of them also queues a device-tagged JZBaseEntity record through MarkHelper. One
 * shared instance comes from getInstance. Every event method except load returns early with a
 * debug log while adManager is null, so load or setAdManager must supply the plugin first.
 * getLogBeanBase fills each record from JAdManagerHelper. pay asks a server which amount to report
 * and only calls the plugin's recharge from the asynchronous callback.
 */
package com.zensatra.statistics.ad;

import android.app.Activity;
import android.content.Context;

import com.zensatra.statistics.bean.JZBaseEntity;
import com.zensatra.sdk.lib.MarkHelper;
import com.zensatra.sdk.http.AsyncHttpClient;
import com.zensatra.sdk.http.JsonObjectResponseHandler;
import com.zensatra.statistics.sdk.util.DateUtil;
import com.zensatra.sdk.utils.SpUtil;
import com.zensatra.sdk.utils.Util;

import java.util.Date;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class JZAdSendService {

    private Context context;

    private IJZAdManager adManager;


    /**
     * Set only after adManager.load returns, so it blocks any later load call until cleared with
     * setLoad.
     */
    private boolean load = false;

    /**
     * Set only after the plugin's init returns; setInit can clear it to allow another init.
     */
    private boolean init = false;

    /**
     * The singleton keeps the application-wide context rather than the caller's, but load and
     * setContext later overwrite it with whatever context they receive.
     */
    public JZAdSendService(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * Per-ad counter in shared preferences that returns true on calls 1, amount+1, 2*amount+1 and
     * so on; an amount of 0 always gives false and leaves the counter untouched.
     */
    private boolean checkAmountSend(Integer adId, int amount){
        if (amount == 0){
            return false;
        }
        String key = "ad_amount_" + adId;
        String storedCount = SpUtil.getString(key);
        if (Util.isBlank(storedCount)){
            SpUtil.saveString(key, "1");
            return true;
        }else {
            // Returns the stored count before incrementing it, so with amount 3 the stored values
            // 1, 2 and 3 give false, false and true. A stored value that is not a number makes
            // parseInt throw NumberFormatException.
            int count = Integer.parseInt(storedCount);
            SpUtil.saveString(key, String.valueOf(count+1));
            return count % amount == 0;
        }
    }

    /**
     * One counter shared by every ad that returns true for the first amount calls and false from
     * then on; an amount of 0 always gives false.
     */
    private boolean checkTimesAmountSend(int amount){
        if (amount == 0){
            return false;
        }
        String key = "ad_amount_times";
        String storedCount = SpUtil.getString(key);
        if (Util.isBlank(storedCount)){
            SpUtil.saveString(key, "1");
            return true;
        }else {
            int count = Integer.parseInt(storedCount);
            // With amount 3 the first call stores "1", the next two raise it to 2 and 3, and the
            // fourth call sees 3 and returns false without writing.
            if (count >= amount){
                return false;
            }
            SpUtil.saveString(key, String.valueOf(count+1));
            return true;
        }
    }

    /**
     * 拿到设备信息
     * @return JZBaseEntity
     */
    private JZBaseEntity getLogBeanBase(){
        JZBaseEntity baseEntity = new JZBaseEntity();
        // Without a helper instance the record is returned with no fields set, and callers still
        // queue it.
        if (JAdManagerHelper.getInstance() == null) {
            return baseEntity;
        }
        //media 上报媒体
        baseEntity.setMedia(JAdManagerHelper.getInstance().getConfBean().getAd_channel());
        baseEntity.setAppid(JAdManagerHelper.getInstance().getAppId());
        baseEntity.setChannel(JAdManagerHelper.getInstance().getChannelId());
        baseEntity.setGame_id(JAdManagerHelper.getInstance().getGameId());
        baseEntity.setOaid(JAdManagerHelper.getInstance().getOaId());
        baseEntity.setDevice(JAdManagerHelper.getInstance().getDevice());
        baseEntity.setCheck_uid(JAdManagerHelper.getInstance().getCheckUid());
        baseEntity.setImei(Util.getDeviceImei());
        // The timestamp is taken when the record is built, not when it is sent.
        baseEntity.setLog_time(DateUtil.format(new Date(), "yyyy-MM-dd HH:mm:ss"));
        return baseEntity;
    }

    /**
     * volatile lets the double-checked locking in getInstance publish a fully constructed instance
     * to other threads.
     */
    protected static volatile JZAdSendService sendService = null;

    /**
     * The context argument is only used on the first call; later calls return the existing
     * instance unchanged.
     */
    public static JZAdSendService getInstance(Context context) {
        if (sendService == null) {
            synchronized (JZAdSendService.class) {
                if (sendService == null) {
                    sendService = new JZAdSendService(context);
                }
            }
        }
        return sendService;
    }

    /**
     * 获取广告插件
     * @return adManager
     */
    public IJZAdManager getAdManager() {
        return adManager;
    }

    public Context getContext() {
        return context;
    }

    /**
     * 激活
     * @param params 参数
     */
    public void active(HashMap<String,String> params){
        if (adManager == null) {
            Util.logD("ad-plugin does not exist");
            return;
        }
        // The record is queued before the plugin call, so it is logged whatever the plugin then
        // does.
        JZBaseEntity logBeanBase = getLogBeanBase();
        logBeanBase.setEvent("active");
        MarkHelper.getInstance().enQueue(logBeanBase);
        // Stores the integer form of DateUtil.dateToStamp as a string; this happens only when a
        // plugin is present.
        SpUtil.saveString("active_time", String.valueOf(DateUtil.dateToStamp(new Date()).intValue()));
        adManager.active(context, params);
    }

    /**
     * 创角
     * @param params 参数
     */
    public void createGameRole(HashMap<String,String> params){
        if (adManager == null) {
            Util.logD("ad-plugin does not exist");
            return;
        }
        JZBaseEntity logBeanBase = getLogBeanBase();
        logBeanBase.setEvent("create_role");
        MarkHelper.getInstance().enQueue(logBeanBase);
        adManager.createGameRole(context, params);
    }

    /**
     * 自定义事件
     * @param eventName 事件名称
     * @param params 参数
     */
    public void event(String eventName, HashMap<String,String> params){
        if (adManager == null) {
            Util.logD("ad-plugin does not exist");
            return;
        }
        adManager.event(context, eventName, params);
    }

    /**
     * 初始化
     */
    public void init(Activity activity){
        if (adManager == null) {
            Util.logD("ad-plugin does not exist");
            return;
        }
        if (init){
            Util.logD("\u8bf7\u52ff\u91cd\u590d\u8c03\u7528 init");
            return;
        }
        JZBaseEntity logBeanBase = getLogBeanBase();
        logBeanBase.setEvent("init");
        MarkHelper.getInstance().enQueue(logBeanBase);
        adManager.init(activity);
        // Set after the plugin call, so if adManager.init throws, init stays false and a retry is
        // accepted.
        init = true;
    }

    public boolean isInit() {
        return init;
    }

    public boolean isLoad() {
        return load;
    }

    /**
     * 插件加载
     */
    public void load(Context context, IJZAdManager adManager){
        if (load){
            Util.logD("\u8bf7\u52ff\u91cd\u590d\u8c03\u7528 load");
            return;
        }
        // Plugin and context are stored before the plugin's load runs; if that call throws they
        // stay set while load stays false.
        this.adManager = adManager;
        this.context = context;
        adManager.load(context);
        load = true;
    }

    /**
     * 登陆
     * @param params 参数
     */
    public void login(HashMap<String,String> params){
        if (adManager == null) {
            Util.logD("ad-plugin does not exist");
            return;
        }
        JZBaseEntity logBeanBase = getLogBeanBase();
        logBeanBase.setEvent("login");
        MarkHelper.getInstance().enQueue(logBeanBase);
        adManager.login(context, params);
    }

    /**
     * 权限回调
     * @param requestCode requestCode
     * @param permissions permissions
     * @param grantResults grantResults
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults){
        if (adManager == null) {
            Util.logD("ad-plugin\u672a\u521d\u59cb\u5316-onRequestPermissionsResult");
            return;
        }
        adManager.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * 用户回来时调用
     */
    public void onResume(){
        if (adManager == null) {
            Util.logD("ad-plugin does not exist");
            return;
        }
        adManager.onResume();
    }

    /**
     * 充值
     * @param amount 充值金额
     * @param orderId 本地订单号
     */
    public void pay(final Integer amount, final String orderId){
        if (adManager == null) {
            Util.logD("ad-plugin does not exist");
            return;
        }
        // The server reply decides which amount is passed to recharge and logged as format_value,
        // while value always keeps the amount the caller gave.
        AsyncHttpClient client = new AsyncHttpClient();
        String url = JAdManagerHelper.getInstance().getBaseUrl() + "/config/paycheck/" + JAdManagerHelper.getInstance().getAppId();
        // A connection timeout of 2000 ms limits how long the call waits before the failure path
        // uses the unchecked amount.
        client.setConnectionTimeout(2000);
        HashMap<String, String> params = new HashMap<>();
        params.put("amount", String.valueOf(amount));
        params.put("version","v2");
        params.put("device", JAdManagerHelper.getInstance().getDevice());

        client.postWithUrl(url, params, new JsonObjectResponseHandler() {

            @Override
            public final void onFailure(Throwable throwable) {
                // Failure path: recharge and the record both use the caller's raw amount and
                // pay_result is left unset.
                JZBaseEntity logBean = getLogBeanBase();
                HashMap<String, String> params = new HashMap<>();
                params.put("amount", String.valueOf(amount));
                params.put("orderId", orderId);
                Util.logD("params-format-no-chack  :" + String.valueOf(amount));
                adManager.recharge(context, params);
                logBean.setEvent("pay");
                logBean.setValue(String.valueOf(amount));
                logBean.setFormat_value(String.valueOf(amount));
                MarkHelper.getInstance().enQueue(logBean);
            }

            @Override
            public final void onSuccess(final String data) {
                // Starts as the raw amount and keeps it when the reply has no "data" key.
                String params_format = String.valueOf(amount);
                JZBaseEntity logBean = getLogBeanBase();
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(data);
                    // Example: for amount 648, {"data":6} gives "6", so recharge gets "6" and the
                    // record has value 648 and format_value 6; {"data":0} or a negative number
                    // gives "0".
                    if (jsonObject.has("data")){
                        int dataAmount = jsonObject.getInt("data");
                        if (dataAmount > 0){
                            params_format = jsonObject.getString("data");
                        }else {
                            params_format = "0";
                        }
                    }
                } catch (JSONException e) {
                }

                // "0" suppresses recharge and marks pay_result 0. An amount of 0 with no "data"
                // key also ends up here.
                if (!"0".equals(params_format)){
                    HashMap<String, String> params = new HashMap<>();
                    params.put("amount", params_format);
                    params.put("orderId", orderId);
                    adManager.recharge(context, params);
                    logBean.setPay_result("1");
                }else {
                    logBean.setPay_result("0");
                }

                logBean.setEvent("pay");
                Util.logD("params-format-check:" + params_format);
                logBean.setValue(String.valueOf(amount));
                logBean.setFormat_value(params_format);
                MarkHelper.getInstance().enQueue(logBean);
            }

        });
    }

    /**
     * 注册
     * @param params 参数
     */
    public void register(HashMap<String,String> params){
        if (adManager == null) {
            Util.logD("ad-plugin does not exist");
            return;
        }
        JZBaseEntity logBeanBase = getLogBeanBase();
        logBeanBase.setEvent("register");
        MarkHelper.getInstance().enQueue(logBeanBase);
        adManager.register(context, params);
    }

    /**
     * Sets the plugin without calling its load or touching the load flag.
     */
    public void setAdManager(IJZAdManager adManager) {
        this.adManager = adManager;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * Clears or sets the guard that init checks, so resetting it lets init run the plugin's init
     * again.
     */
    public void setInit(boolean init) {
        this.init = init;
    }

    public void setLoad(boolean load) {
        this.load = load;
    }
}
