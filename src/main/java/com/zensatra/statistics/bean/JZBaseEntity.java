/*
 * Builds a report record as a JSONObject whose setters each write one key, so the record is
 * already JSON and needs no separate mapping before it is queued.
 */
package com.zensatra.statistics.bean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 广告统计上报记录：设备信息（JAdManagerHelper）加事件字段。
 * 是 JSON 记录，和 SDK 埋点一起进 com.zensatra.sdk.lib.MarkHelper 的队列上报；未设置（null）的字段不带。
 */
public class JZBaseEntity extends JSONObject {

    /**
     * putOpt does nothing for a null value, so passing null leaves any earlier value of that key
     * in place rather than removing it. putOpt only throws JSONException for non-finite numbers,
     * which a String can't be, so the exception is dropped.
     */
    private void set(String key, String value) {
        try {
            putOpt(key, value);
        } catch (JSONException e) {
        }
    }

    public void setMedia(String media) {
        set("media", media);
    }

    public void setAppid(String appid) {
        set("appid", appid);
    }

    public void setChannel(String channel) {
        set("channel", channel);
    }

    public void setGame_id(String game_id) {
        set("game_id", game_id);
    }

    public void setOaid(String oaid) {
        set("oaid", oaid);
    }

    public void setDevice(String device) {
        set("device", device);
    }

    public void setCheck_uid(String check_uid) {
        set("check_uid", check_uid);
    }

    public void setImei(String imei) {
        set("imei", imei);
    }

    public void setLog_time(String log_time) {
        set("log_time", log_time);
    }

    public void setEvent(String event) {
        set("event", event);
    }

    public void setValue(String value) {
        set("value", value);
    }

    public void setFormat_value(String format_value) {
        set("format_value", format_value);
    }

    public void setPay_result(String pay_result) {
        set("pay_result", pay_result);
    }
}
