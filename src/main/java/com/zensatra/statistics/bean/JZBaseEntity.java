package com.zensatra.statistics.bean;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * 广告统计上报记录：设备信息（JAdManagerHelper）加事件字段
 */
public class JZBaseEntity implements Serializable {
    private String media;
    private String appid;
    private String channel;
    private String game_id;
    private String oaid;
    private String device;
    private String check_uid;
    private String imei;
    private String log_time;
    private String event;
    private String value;
    private String format_value;
    private String pay_result;

    public String getMedia() {
        return media;
    }

    public void setMedia(String media) {
        this.media = media;
    }

    public String getAppid() {
        return appid;
    }

    public void setAppid(String appid) {
        this.appid = appid;
    }

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public String getGame_id() {
        return game_id;
    }

    public void setGame_id(String game_id) {
        this.game_id = game_id;
    }

    public String getOaid() {
        return oaid;
    }

    public void setOaid(String oaid) {
        this.oaid = oaid;
    }

    public String getDevice() {
        return device;
    }

    public void setDevice(String device) {
        this.device = device;
    }

    public String getCheck_uid() {
        return check_uid;
    }

    public void setCheck_uid(String check_uid) {
        this.check_uid = check_uid;
    }

    public String getImei() {
        return imei;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public String getLog_time() {
        return log_time;
    }

    public void setLog_time(String log_time) {
        this.log_time = log_time;
    }

    public String getEvent() {
        return event;
    }

    public void setEvent(String event) {
        this.event = event;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getFormat_value() {
        return format_value;
    }

    public void setFormat_value(String format_value) {
        this.format_value = format_value;
    }

    public String getPay_result() {
        return pay_result;
    }

    public void setPay_result(String pay_result) {
        this.pay_result = pay_result;
    }

    /**
     * 上报参数，未设置的字段不带
     */
    public Map<String, String> toMap() {
        Map<String, String> map = new HashMap<>();
        put(map, "media", media);
        put(map, "appid", appid);
        put(map, "channel", channel);
        put(map, "game_id", game_id);
        put(map, "oaid", oaid);
        put(map, "device", device);
        put(map, "check_uid", check_uid);
        put(map, "imei", imei);
        put(map, "log_time", log_time);
        put(map, "event", event);
        put(map, "value", value);
        put(map, "format_value", format_value);
        put(map, "pay_result", pay_result);
        return map;
    }

    private static void put(Map<String, String> map, String key, String value) {
        if (value != null) {
            map.put(key, value);
        }
    }

    @Override
    public String toString() {
        return "JZBaseEntity" + toMap();
    }
}
