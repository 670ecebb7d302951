/*
 * Holds the request paths for the login, binding, notice, trade and logging endpoints as public
 * static constants. Each path is built once at class initialization by passing a route to
 * gameSdkPath or oauthPath, both inherited from UrlBase. Some constants get their value in their
 * declaration, and the others are assigned in the static block below.
 */
package app.login.api;

import app.base.util.UrlBase;

public class ApiUrls extends UrlBase {

    /**
     * Initializers written in declarations run in textual order, before the static block.
     */
    public static final String crossRecommendPath = gameSdkPath("/game_sdk/cross_recommend/v2");
    public static final String configPath = gameSdkPath("/game_sdk/config");
    public static final String noticesPath =  gameSdkPath("/game_sdk/light_game_notices");
    public static final String initParamPath =  gameSdkPath("/game_sdk/light_game_init_param");
    /**
     * The captcha refresh and the two SMS routes are built with oauthPath, and the rest use
     * gameSdkPath.
     */
    public static final String refreshCaptchaPath = oauthPath("/oauth/refresh_captcha/");
    public static final String authorizedLoginPath = gameSdkPath("/game_sdk/light_game/authorized_login");
    public static final String guestLoginPath = gameSdkPath("/game_sdk/light_game/guest_login");
    public static final String autoLoginPath = gameSdkPath("/game_sdk/light_game/auto_login");
    public static final String bindPath = gameSdkPath("/game_sdk/light_game/bind");
    public static final String debugLogPath = gameSdkPath("/game_sdk/light_game/debug_log");
    public static final String douyinShareShortcutPath = gameSdkPath("/game_sdk/light_game/douyin_share_shortcut");
    public static final String qualityVideoSharePath = gameSdkPath("/game_sdk/light_game/quality_video_share");
    /**
     * This is a blank final, so the static block must assign it exactly once or the class does not
     * compile. The same rule holds for every constant declared here without a value.
     */
    public static final String logPath;
    public static final String identifyValidatePath = UrlBase.gameSdkPath("/game_sdk/light_game/identify_validate");

    /* 设备实名注册校验 */
    public static final String identifyValidateDevicePath = UrlBase.gameSdkPath("/game_sdk/light_game/identify_validate/device");

    /* 防沉迷状态查询 */
    public static final String antiAddictionInfoPath = UrlBase.gameSdkPath("/game_sdk/light_game/anti_addiction_info");
    public static final String identifyValidateInfoDevicePath;
    public static final String dealPath;
    public static final String clausePath;

    //云游戏手机相关接口
    public static final String appCloudMobileLoginPath;

    public static final String orderStatusPath;

    // 手机验证码登录
    public static final String smsSendCodePath;
    public static final String smsLoginPath;

    static {
        // Assignment order inside this block does not matter to callers, because all of it
        // finishes before any field is read from outside the class.
        dealPath = UrlBase.gameSdkPath("/game_sdk/fe/deal");
        clausePath = UrlBase.gameSdkPath("/game_sdk/fe/clause");
        /* 设备实名信息 */
        identifyValidateInfoDevicePath = UrlBase.gameSdkPath("/game_sdk/light_game/identify_validate_info/device");

        //是否可支付接口
        gameSdkPath("/game_sdk/light_game/trade/can_be_paid");
        //创建订单接口
        gameSdkPath("/game_sdk/light_game/trade/create_order");
        //查询订单支付状态接口
        orderStatusPath = gameSdkPath("/game_sdk/light_game/trade/order_status");
        //上报日志
        logPath = gameSdkPath("/game_sdk/log/");
        //错误日志
        gameSdkPath("/game_sdk/log/error");

        // The SMS code request and the SMS login both use oauthPath, like the captcha refresh.
        smsSendCodePath = oauthPath("/oauth/send_code/v2/");
        smsLoginPath = oauthPath("/oauth/sms/authorize/");
        oauthPath("/oauth/authorize/");

        /**
         * 云游戏手机相关接口
         */
        appCloudMobileLoginPath = gameSdkPath("/game_sdk/light_game/app_cloud_mobile_login");
    }

}
