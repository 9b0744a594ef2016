/*
 * Collects string constants in two groups: keys naming device and app properties, and event names
 * marking login results and steps through the login screens. The class holds no logic, and nothing
 * in it reads the values. Each constant is a fixed literal, shared so that every place writing a
 * key or event spells it the same way.
 */
package com.zensatra.sdk.core;

public class MarkConstants {
    /**
     * Property keys: each value is the lowercase snake_case of the constant name without the KEY_
     * prefix, so a key can be found from either spelling.
     */
    public static final String KEY_MANUFACTURER = "manufacturer";
    public static final String KEY_APP_VERSION = "app_version";
    public static final String KEY_OS_VERSION = "os_version";
    public static final String KEY_OS = "os";
    public static final String KEY_CARRIER = "carrier";
    public static final String KEY_DEVICE_MODEL = "device_model";
    public static final String KEY_BUILD_ID = "build_id";
    public static final String KEY_BUILD_BRAND = "build_brand";
    public static final String KEY_SYSTEM_LANGUAGE = "system_language";
    public static final String KEY_UA = "ua";


    /**
     * Login outcome events: most values start with login_ and end with _success or _fail, but
     * LOGIN_TOKEN's value starts with sdk_, so search logs by the value rather than by the
     * constant name.
     */
    public static final String LOGIN_TOKEN="sdk_token_success";//token登录,返回成功
    public static final String LOGIN_BIND_PHONE="login_bind_phone_success";//sdk整个界面中绑定手机号并成功
    public static final String LOGIN_ONELOGIN="login_onelogin_success";//一键登录成功
    public static final String LOGIN_ONELOGIN_FAIL="login_onelogin_fail";//一键登录失败
    public static final String LOGIN_COMMON="login_common_success";//一般登录成功
    public static final String LOGIN_ONEPASS="login_onepass_success";//一键免密登录
    public static final String SDK_ONEPASS_FAIL="login_onepass_fail";//一键免密登录失败
    public static final String LOGIN_PHONE_CODE="login_phone_vcode_success";//手机验证码登录
    public static final String LOGIN_PHONE_PWD="login_phone_pwd_success";//手机密码登录
    public static final String LOGIN_CHANGE_TOKEN="login_token_change_success";
    public static final String LOGIN_UPDATE="login_guest_update_success";//游客升级并成功
    public static final String LOGIN_GUEST="login_guest_success";//游客登录成功
    /**
     * SDK_TOKEN_FAIL and SDK_ONEPASS_FAIL carry the SDK_ prefix, yet their values use the login_
     * prefix, the reverse of LOGIN_TOKEN.
     */
    public static final String SDK_TOKEN_FAIL="login_token_fail";//token登录,返回失败
    public static final String LOGIN_OTHER="login_other_success";//其他登录(微信等)



    /**
     * Screen-flow events from here on use the sdk_ value prefix; SDK_PHONE_FAIL's value is the
     * generic sdk_login_fail, not a phone-specific name.
     */
    public static final String SDK_PHONE_FAIL="sdk_login_fail";//一般登录失败
    public static final String SDK_SAVE_FAIL="sdk_login_save_fail";//保存失败
    public static final String SDK_SHOW_WINDOW="sdk_onelogin_window";//弹出一键登录界面
   


    /**
     * The value says unsupported rather than fail, so match on sdk_onelogin_unsupported when
     * filtering.
     */
    public static final String SDK_ONELOGIN_FAIL="sdk_onelogin_unsupported";//一键登录失败,弹出一般登录界面
    public static final String SDK_ONELOGIN_BUTTON="sdk_onelogin_button";//点击一键登录按钮
    public static final String SDK_PHONE_BUTTON="sdk_phone_login";//点击手机 号登录按钮
    public static final String SDK_PHONE_SUCCESS_BUT="sdk_phone_success_button";//点击手机号登录界面的下一步

    public static final String SDK_SUCCESS_PHONE_WINDOW="sdk_phone_window";//弹出手机号登录界面
    public static final String SDK_SUCCESS_PHONE_INPUT="sdk_phone_input_success";//手机号输入完成,弹出验证码/密码界面

    public static final String SDK_PROTOCOL_BUTTON="sdk_protocol_check";//手机登录输入框协议勾选条件触发
    
    public static final String SDK_PWD_LOGIN="sdk_pwd_login_window";//弹出密码登录界面
    public static final String SDK_VCODE_BUTTON="sdk_goto_vcode_login";//密码登录界面,点击去验证码登录按钮
    public static final String SDK_PWD_BUTTON="sdk_goto_pwd_login";//验证码登录界面,点击去密码登录按钮
    public static final String SDK_VCODE_LOGIN="sdk_vcode_login_window";//弹出验证码登录界面
    public static final String SDK_VCODE_INPUT_OK="sdk_vcode_input_complete";//验证码输完成,点击验证码登录按钮
    public static final String SDK_VCODE_RESEND="sdk_vcode_resend";//重发验证码

    public static final String SDK_FORGET_WIN="sdk_forget_window";//显示重设密码按钮

    public static final String SDK_SEND_VCODE_FAIL="sdk_send_vcode_fail";//发送验证码失败
    public static final String SDK_SEND_VCODE_SUCCESS="sdk_send_vcode_success";//发送验证码成功

    /**
     * The reset-password events come in success and fail pairs, one pair for the reset itself and
     * one for fetching its code, all under the sdk_forget_ prefix.
     */
    public static final String SDK_FORGET_SUCCESS="sdk_forget_reset_success";//重设密码成功
    public static final String SDK_FORGET_FAIL="sdk_forget_reset_fail";//重设密码失败
    public static final String SDK_FORGET_VCODE_SUCCESS="sdk_forget_vcode_success";//重设密码获取验证码成功
    public static final String SDK_FORGET_VCODE_FAIL="sdk_forget_vcode_fail";//重设密码获取验证码失败


    public static final String SDK_COMMON_BUTTON="sdk_common_login_button";//点击手机号登录界面的登录按钮
    public static final String SDK_INIT_SUCCESS="sdk_initial";//sdk初始化完成
    public static final String SDK_LOGIN_CANCEL="sdk_login_cancel";//从登录界面退出
    /**
     * SDK_LOGIN_SUCCESS covers any method used within the SDK screens, whereas each LOGIN_*
     * constant above names one method.
     */
    public static final String SDK_LOGIN_SUCCESS="sdk_login_success";//sdk整个界面中任意登陆方式成功
    public static final String SDK_CLOSE_ONELOGIN_WINDOW="sdk_close_onelogin_window";//关闭一键登录界面
    public static final String SDK_CLOSE_PHONE_WINDOW="sdk_close_phone_window";//关闭手机登录界面
    public static final String SDK_CLOSE_PWD_WINDOW="sdk_close_pwd_window";//关闭密码登录界面
    public static final String SDK_CLOSE_VCODE_WINDOW="sdk_close_vcode_window";//关闭验证码登录界面
    public static final String SDK_PLATFORM_SUCCESS="sdk_platform_success";//切换账号平台关闭
    public static final String SDK_PLATFORM_FAIL="sdk_platform_fail";//切换账号平台失败

    /**
     * The ID-code events share the sdk_idcode_ prefix; plain cancel and cancel-to-another-account
     * have distinct values, so the two exits can be told apart.
     */
    public static final String SDK_IDCODE_OPEN="sdk_idcode_window";//id码登录界面被打开
    public static final String SDK_IDCODE_CANCEL="sdk_idcode_cancel";//id码登录界面被关闭
    public static final String SDK_IDCODE_SUCCESS="sdk_idcode_success";//id码登录成功
    public static final String SDK_IDCODE_FAIL="sdk_idcode_fail";//id码登录失败
    public static final String SDK_IDCODE_OTHER_LOGIN="sdk_idcode_cancel_and_other";//利用idcode所关联过的其他账号登录（目前是微信登录）

    /**
     * The value starts with sdk_close_, like the other window-close events, not with sdk_forget_
     * like the reset-password events.
     */
    public static final String SDK_FORGET_CLOSE="sdk_close_forget_window";//关闭忘记密码页面

}
