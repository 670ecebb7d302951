/*
 * Reports real-name and anti-addiction events to AnalyticsLogger under the "Light_GAME" tag,
 * turning internal result codes into reported values through codeMap. It also pushes the current
 * user's open id, account type and adult flag into LgAppLog headers. All members are static and
 * need no setup beyond the static block.
 */
package app.realname.tracking;

import app.ads.base.AdsSdkManager;
import app.sdk.lg.LgAppLog;
import app.fragmentresult.LoginConfig;
import app.fragmentresult.LoginManager;

import app.account.antiaddiction.RealNameManager;
import app.sdk.lg.AnalyticsLogger;

import com.ss.union.login.sdk.model.User;

import java.util.HashMap;
import java.util.Map;

public class RealNameTracker {

    /**
     * Several codes share a value (105 to 107 all give 6; 201 and 202 both give 1), so a reported
     * value cannot be traced back to one code. RealNameManager launches the real-name screen with
     * types 101 and 102, which map to 2 and 3.
     */
    public static Map<Integer, Integer> codeMap = new HashMap<>();

    static {
        // result code -> reported event value
        codeMap.put(100, 1);
        codeMap.put(101, 2);
        codeMap.put(102, 3);
        codeMap.put(103, 4);
        codeMap.put(104, 5);
        codeMap.put(105, 6);
        codeMap.put(106, 6);
        codeMap.put(107, 6);
        codeMap.put(108, 7);

        codeMap.put(201, 1);
        codeMap.put(202, 1);
        codeMap.put(203, 2);
        codeMap.put(204, 2);
        codeMap.put(205, 3);
        codeMap.put(206, 4);

    }

    /** verify_real_name 事件，检验结果（success/fail）*/
    public static void logVerifyResult(boolean success, int code, int errorCode) {
        // Example: logVerifyResult(false, 103, 7) sends label "fail" with value 4 and error code 7
        // in the code slot.
        logEventWithCode("verify_real_name", "real_name_result",
                success?"success":"fail", errorCode, codeMap.get(code));
    }

    /** 点击关闭实名窗口 */
    public static void reportCloseButtonClick(int code) {
        logEvent("click_button", "click_close_real_name_window", "", codeMap.get(code));
    }

    /** 实名认证弹窗展示 */
    public static void reportRealNameWindowShow(int code) {
        // Only this method checks the key first; an unknown code logs nothing instead of failing
        // on the lookup.
        if (!codeMap.containsKey(code)) {
            return ;
        }
        logEvent("window_show", "real_name_window", "", codeMap.get(code));
    }

    /** 防沉迷弹窗展示 */
    public static void reportAntiAddictionWindowShow(int code) {
        logEvent("window_show", "anti_addiction_window",
                "", codeMap.get(code));
    }

    /** 点击提交实名认证 */
    public static void reportSubmitClick(int code) {
        logEvent("click_button", "click_submit_real_name",
                "", codeMap.get(code));
    }

    /** 点击确认防沉迷窗口 */
    public static void reportAntiAddictionConfirm(int code) {
        logEvent("click_button", "click_confirm_anti_addiction_window", "", codeMap.get(code));
    }

    /** 时间到了通知cp方 */
    public static void reportTimeUpInform() {
        // Uses a fixed value of 0 and no codeMap lookup, so it needs no code.
        logEvent("inform_cp", "inform_cp_anti_addiction", "inform_time_up", 0);
    }

    /** 上报用户信息 */
    public static void reportUserInfo() {
        User user = AdsSdkManager.getInstance().getCurrentUser();
        Map<String, Object> params = new HashMap<>();
        // A logged-in user supplies all three keys. Without one, only is_adult is sent, read from
        // the saved device status, which is false if nothing was ever saved.
        if (user != null) {
            params.put("open_id", user.openId);
            params.put("account_type", user.loginType);
            params.put("is_adult", user.isAdult ? 1 : 0);
        } else {
            params.put("is_adult", RealNameManager.getInstance().loadStatus().isAdult ? 1 : 0);
        }

        // With app logging disabled there is no log to take the headers.
        LgAppLog appLog = LgAppLog.getInstance(LoginManager.getInstance().getContext());
        if (appLog != null) {
            appLog.addHeaders(params);
        }
    }

    public static void reportCloseOrNot() {
        // Example: when logged out, isRealNameClosable picks "close" or "cannot_close" and the
        // value is 2; when logged in, isLoginRealNameClosable decides and the value is 1.
        boolean loggedOut = !AdsSdkManager.getInstance().isLoggedIn();
        logEvent("window_close_or_not", "real_name_window_close_or_not",
                (loggedOut ? LoginConfig.getInstance().isRealNameClosable() : LoginConfig.getInstance().isLoginRealNameClosable()) ? "close" : "cannot_close", loggedOut ? 2 : 1);
    }

    /**
     * Callers passing codeMap.get(code) need code to be a key, since the Integer is unboxed to
     * long. The code slot here is always 0. AnalyticsLogger takes the first number as the event's
     * value and the second as its code slot (ext_value2).
     */
    public static void logEvent(String categoryKey, String actionKey, String labelKey, long value) {
        AnalyticsLogger.onEvent("Light_GAME", categoryKey, actionKey,
                labelKey, value, 0);
    }

    /**
     * The parameters arrive as code then value but are passed on as value then code. Here the
     * caller's code fills the slot that logEvent leaves at 0.
     */
    public static void logEventWithCode(String categoryKey, String actionKey, String labelKey, int code, long value) {
        AnalyticsLogger.onEvent("Light_GAME", categoryKey, actionKey,
                labelKey, value, code);

    }
}
