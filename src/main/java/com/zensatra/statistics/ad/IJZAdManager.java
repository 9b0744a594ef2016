/*
 * Each report method takes a Context and a string map, so an adapter receives every parameter
 * already flattened to text; onResume and onRequestPermissionsResult pass Activity callbacks
 * through unchanged.
 */
package com.zensatra.statistics.ad;

import android.app.Activity;
import android.content.Context;

import java.util.HashMap;

/**
 * 广告插件接口：由广告平台的适配器实现，JZAdSendService 把各上报转交给它
 */
public interface IJZAdManager {

    void load(Context context);

    /**
     * Unlike load, init needs an Activity, so it can only run once a screen exists.
     */
    void init(Activity activity);

    void active(Context context, HashMap<String, String> params);

    void register(Context context, HashMap<String, String> params);

    void login(Context context, HashMap<String, String> params);

    void createGameRole(Context context, HashMap<String, String> params);

    /**
     * params 含 amount、orderId
     */
    void recharge(Context context, HashMap<String, String> params);

    void event(Context context, String eventName, HashMap<String, String> params);

    void onResume();

    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
}
