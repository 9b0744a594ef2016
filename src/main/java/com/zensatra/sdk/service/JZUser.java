/*
 * Holds the signed-in account as one static JZUser instance, which the static getters and setters
 * of its fields read or write. A setUser overload must create that instance before any of them is
 * called, or they throw NullPointerException. Only the token is also persisted, through a
 * JZStoreToken built lazily from the SDK context, and getToken reloads it from there on each call.
 * logout clears the stored token and user id, then drops the in-memory user.
 */
package com.zensatra.sdk.service;

import android.content.Context;

import com.zensatra.sdk.core.JZYXSDK;
import com.zensatra.sdk.core.SdkUi;
import com.zensatra.sdk.core.UserId;
import com.zensatra.sdk.lib.JZStoreToken;
import com.zensatra.sdk.model.OpenApiUserBean;
import com.zensatra.sdk.utils.Util;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class JZUser implements Serializable {
    /**
     * Built only in logout, where it is used to clear the persisted user id.
     */
    private static UserId storeUserId;
    /**
     * Created lazily on first use with the SDK context, or replaced by logout with one bound to
     * the application context.
     */
    private static JZStoreToken storeToken;

    /**
     * The single current account; null until a setUser overload runs, and again after logout of a
     * logged-in user.
     */
    private static JZUser user;
    private OpenApiUserBean.ResultBean userInfo;

    /**
     * An empty string means not logged in for hasLogin, so a user made by setUser() with no
     * arguments counts as logged out.
     */
    private String userId = "";
    private String nickname = "";
    private String loginCode = "";
    private String token = "";
    private String type = "";
    private String email = "";
    private String phoneExt = "";
    private String loginCodeExt = "";
    private String idCode = "";//身份证号
    private String expiretime = "0";
    private boolean sdkIdcardVerify = false;

    public JZUser() {
    }

    private JZUser(JSONObject jsonObject) {
    }

    public String getExpiretime() {
        return expiretime;
    }

    public static String getEmail() {
        return user.email;
    }

    public static String getIdCode() {
        return user.idCode;
    }

    public static String getLoginCode() {
        return user.loginCode;
    }

    public static String getLoginCodeExt() {
        return user.loginCodeExt;
    }

    public static String getNickname() {
        return user.nickname;
    }

    public static String getPhoneExt() {
        return user.phoneExt;
    }

    public static boolean getSdkIdCardVerify() {
        return user.sdkIdcardVerify;
    }

    /**
     * Overwrites the in-memory token with the persisted one on every call, so a value set only
     * through setTokenOnly is replaced here by whatever the store holds.
     */
    public static String getToken() {
        if (storeToken == null) storeToken = new JZStoreToken(JZYXSDK.getInstance().getContext());
        user.token = storeToken.getToken();
        return user.token;
    }

    public static String getType() {
        return user.type;
    }

    public static JZUser getUser() {
        return user;
    }

    public static String getUserId() {
        return user.userId;
    }

    public static OpenApiUserBean.ResultBean getUserInfo() {
        return user.userInfo;
    }

    public static boolean hasLogin() {
        return user != null && !user.userId.equals("");
    }

    public static boolean hasLogin(String userId) {
        return hasLogin() && user.userId.equals(userId);
    }

    /**
     * Storage is cleared only when an application context is available. The in-memory user is
     * dropped only if hasLogin is true; an instance whose userId is still empty stays in place.
     */
    public static void logout() {
        JZLoginService.invalidateRequests();
        Context application = SdkUi.applicationContext(JZYXSDK.getInstance().getContext());
        if (application != null) {
            storeToken = new JZStoreToken(application);
            storeUserId = new UserId(application);
            storeToken.cleanToken();
            storeUserId.cleanUserId();
        }

        if (hasLogin()) {
            user = null;
        }
    }

    public static void setEmail(String email) {
        user.email = email;
    }

    public static void setIdCode(String idCode) {
        user.idCode = idCode;
    }

    public static void setLoginCode(String loginCode) {
        user.loginCode = loginCode;
    }

    public static void setPhoneExt(String phoneExt) {
        user.phoneExt = phoneExt;
    }

    public static void setSdkIdCardVerify(boolean sdkIdCardVerify) {
        user.sdkIdcardVerify = sdkIdCardVerify;
    }

    /**
     * Updates memory and persists the token for userId through storeToken, made here when no
     * logout has made it yet.
     */
    public static void setToken(String newToken, String userId) {
        user.token = newToken;
        if (storeToken == null) storeToken = new JZStoreToken(JZYXSDK.getInstance().getContext());
        storeToken.setToken(newToken, userId);
    }

    /**
     * Changes memory only; nothing is persisted, and the next getToken call replaces it with the
     * stored token.
     */
    public static void setTokenOnly(String newToken) {
        user.token = newToken;
    }

    /**
     * Replaces any current user with a fresh one: empty strings, expiretime "0", verification
     * false and no userInfo.
     */
    public static JZUser setUser() {
        user = new JZUser();
        return user;
    }

    public static void setUserId(String userId) {
        user.userId = userId;
    }

    public static void setUserInfo(OpenApiUserBean.ResultBean bean) {
        user.userInfo = bean;
    }

    /**
     * Argument order differs from field order: loginCode comes first and nickname last. Fields not
     * passed (email, phoneExt, idCode, userInfo, the verification flag) keep their defaults.
     */
    public static JZUser setUser(String loginCode, String loginCodeExt, String expireTime,
                                 String token, String userId, String type, String nickname) {
        user = new JZUser();
        user.loginCodeExt = loginCodeExt;
        user.expiretime = expireTime;
        user.loginCode = loginCode;
        user.token = token;
        user.userId = userId;
        user.type = type;
        user.nickname = nickname;

        return user;
    }

    /**
     * Keeps the existing object when the JSON userid matches the logged-in user; otherwise a new
     * instance replaces it. A missing userid raises JSONException, which is logged and leaves user
     * unchanged; the current user, possibly null, is returned in every case.
     */
    public static JZUser setUser(JSONObject jsonObject) {
        try {
            if (!JZUser.hasLogin(jsonObject.getString("userid"))) {
                user = new JZUser(jsonObject);
            }
        } catch (JSONException e) {
            Util.logE("setUser exception", e);
        }
        return user;
    }
}
