/*
 * A serializable record of app, device and SDK identity fields that the no-argument constructor
 * fills once from the JZYXSDK singleton, the Util helpers and the platform build info. Callers
 * then change single fields through the setters before using the object. toString prints every
 * field on one line but labels check_uid as check_id and lib_version as sdk_version.
 */
package com.zensatra.sdk.model;

import android.os.Build;

import com.zensatra.sdk.core.JZYXSDK;
import com.zensatra.sdk.utils.Util;

import java.io.Serializable;

public class StSdkMarkBean implements Serializable {
    /**
     * A fixed serial version keeps serialized instances readable for as long as the field layout
     * is unchanged.
     */
    private static final long serialVersionUID = 1L;
    /**
     * The constructor never assigns ua, so it stays "" until setUa is called.
     */
    private String ua="";
    private String appid;
    private Long game_id;
    private String user_id;
    private String check_uid;//设备识别码
    private String login_code;
    private String oaid;
    private String imei;
    private String device;
    private String package_version;
    private String lib_version;
    private String event_type;
    private String android_id;
    private String channel_id;
    /**
     * The constructor does not assign ext, so it stays null unless setExt is called, and toString
     * then prints it as null.
     */
    private String ext;
    private String package_name;
    private String app_name;
    private String os_version;

    /**
     * Every value comes from the JZYXSDK singleton and Util, so the SDK must already hold its game
     * id, promote id, channel id, device id and context before a bean is built.
     */
    public StSdkMarkBean() {
        appid = JZYXSDK.getInstance().getPromoteId();

        // Long.parseLong throws NumberFormatException when the game id is null or not a decimal
        // number, and construction fails in that case; for example "1024" becomes 1024L.
        game_id = Long.parseLong(JZYXSDK.getInstance().getGameId());
        // user_id, login_code, oaid, imei, event_type and android_id start as empty strings and
        // are filled later through their setters.
        user_id = "";
        check_uid = Util.getCheckId(JZYXSDK.getInstance().context);
        login_code = "";
        oaid = "";
        imei = "";
        device = JZYXSDK.getInstance().getDeviceId();
        package_version = Util.getPackVersion();
        // The library version is a fixed literal, not something read at run time.
        lib_version = "10.5";
        event_type = "";
        android_id = "";
        channel_id = JZYXSDK.getInstance().getChannelId();
        package_name = Util.getPackageName();
        app_name = Util.getAppName();
        String release = Build.VERSION.RELEASE;
        // os_version stays empty when the platform reports no release string; a release of "12"
        // gives "Android-12".
        this.os_version = "";
        if (release != null) {
            os_version = "Android-" + release;
        }
    }

    public String getAndroid_id() {
        return android_id;
    }

    public String getApp_name() {
        return app_name;
    }

    public String getAppid() {
        return appid;
    }

    public String getChannel_id() {
        return channel_id;
    }

    public String getCheck_uid() {
        return check_uid;
    }

    public String getDevice() {
        return device;
    }

    public String getEvent_type() {
        return event_type;
    }

    public String getExt() {
        return ext;
    }

    public Long getGame_id() {
        return game_id;
    }

    public String getImei() {
        return imei;
    }

    public String getLib_version() {
        return lib_version;
    }

    public String getLogin_code() {
        return login_code;
    }

    public String getOaid() {
        return oaid;
    }

    public String getOs_version() {
        return os_version;
    }

    public String getPackage_name() {
        return package_name;
    }

    public String getPackage_version() {
        return package_version;
    }

    public String getUa() {
        return ua;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setAndroid_id(String android_id) {
        this.android_id = android_id;
    }

    public void setApp_name(String app_name) {
        this.app_name = app_name;
    }

    public void setAppid(String appid) {
        this.appid = appid;
    }

    public void setChannel_id(String channel_id) {
        this.channel_id = channel_id;
    }

    public void setCheck_uid(String check_uid) {
        this.check_uid = check_uid;
    }

    public void setDevice(String device) {
        this.device = device;
    }

    public void setEvent_type(String event_type) {
        this.event_type = event_type;
    }

    public void setExt(String ext) {
        this.ext = ext;
    }

    public void setGame_id(Long game_id) {
        this.game_id = game_id;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public void setLib_version(String lib_version) {
        this.lib_version = lib_version;
    }

    public void setLogin_code(String login_code) {
        this.login_code = login_code;
    }

    public void setOaid(String oaid) {
        this.oaid = oaid;
    }

    public void setOs_version(String os_version) {
        this.os_version = os_version;
    }

    public void setPackage_name(String package_name) {
        this.package_name = package_name;
    }

    public void setPackage_version(String package_version) {
        this.package_version = package_version;
    }

    public void setUa(String ua) {
        this.ua = ua;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    @Override
    public String toString() {
        return "StSdkMarkBean{" +
                "appid='" + appid + '\'' +
                ", game_id=" + game_id +
                ", ua='" + ua + '\'' +
                ", user_id='" + user_id + '\'' +
                ", check_id='" + check_uid + '\'' +
                ", login_code='" + login_code + '\'' +
                ", oaid='" + oaid + '\'' +
                ", imei='" + imei + '\'' +
                ", device='" + device + '\'' +
                ", package_version='" + package_version + '\'' +
                ", sdk_version='" + lib_version + '\'' +
                ", event_type='" + event_type + '\'' +
                ", android_id='" + android_id + '\'' +
                ", channel_id='" + channel_id + '\'' +
                ", ext='" + ext + '\'' +
                ", package_name='" + package_name + '\'' +
                ", app_name='" + app_name + '\'' +
                ", os_version='" + os_version + '\'' +
                '}';
    }
}
