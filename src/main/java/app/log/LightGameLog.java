/*
 * Wraps the shared logger with named entry points for SDK initialization and account-login steps.
 * Each step method logs fixed text at info level under this class's tag, and most of them prefix
 * that text with a flag through formatMessage. The three-argument logInfo and logError overloads
 * format the text first and then delegate.
 */
package app.log;

import android.text.TextUtils;

import app.account.util.AntiAddiLog;

public class LightGameLog {

    /**
     * Used by every step method below; the general logInfo and logError take the caller's tag
     * instead.
     */
    private static final String TAG = "LightGameLog";


    public static void logInfo(String tag, String text) {
        AntiAddiLog.info(tag, text);
    }

    public static void logError(String tag, String text) {
        AntiAddiLog.error(tag, text);
    }

    /**
     * Joins flag and message with "|". For example, flag "fun_account 账号" and message "login with
     * code" give "fun_account 账号|login with code". A null or empty flag returns the message
     * unchanged.
     */
    public static String formatMessage(String flag, String message) {
        return !TextUtils.isEmpty(flag) ? flag + "|" + message : message;
    }

    public static void logAccountLoginSuccess() {
        logInfo(TAG, "fun_account 账号","did get suc, go login");
    }

    public static void logSmsCaptchaHandled() {
        logInfo(TAG, "fun_account 账号","sms login, handel pic captcha");
    }

    public static void logInitDone() {
        // Both this method and logInitStart log currentTimeMillis, so subtracting the start value
        // from the done value gives the init time in ms; the start line also records the thread
        // name.
        logInfo(TAG,  "init() done, time:" + System.currentTimeMillis());
    }

    public static void logInitStart() {
        logInfo(TAG, "init() start, time:" + System.currentTimeMillis()
                + ",thread:" + Thread.currentThread().getName());
    }

    public static void logTtAdInitDone() {
        logInfo(TAG, "initTTAdSDK() -- done");
    }

    public static void logTeaAgentInitDone() {
        logInfo(TAG, "initTeaAgent() -- done");
    }

    public static void logThirdPartInitStart() {
        logInfo(TAG, "initThirdPartSDK()");
    }

    public static void logThirdPartInitDone() {
        logInfo(TAG, "initThirdPartSDK() -- done");
    }

    public static void logLoginWithCode() {
        logInfo(TAG, "fun_account 账号","login with code");
    }

    public static void logPopAutoLogin() {
        logInfo(TAG, "fun_account 账号","pop mode Auto Login");
    }

    public static void logPopSelectLogin() {
        logInfo(TAG, "fun_account 账号","pop mode Select login");
    }

    public static void logSmsSendCode() {
        logInfo(TAG, "fun_account 账号", "sms login, send sms code");
    }

    public static void logSmsSendCodeSuccess() {
        logInfo(TAG, "fun_account 账号","sms login, send sms code suc");
    }

    public static void logSendWaitCallback() {
        logInfo(TAG, "fun_account 账号","send wait did callback msg");
    }

    public static void logSilentLocalAutoLogin() {
        logInfo(TAG, "fun_account 账号","slient mode Local Auto Login");
    }

    public static void logSilentSdAutoLogin() {
        logInfo(TAG, "fun_account 账号","slient mode SD Auto Login");
    }

    public static void logSilentVisitorLogin() {
        logInfo(TAG, "fun_account 账号","slient mode Visitor Login");
    }

    public static void logSmsStartVerify(){
        logInfo(TAG, "fun_account 账号", "sms login, start verify sms code");
    }

    public static void logSmsVerifyPage() {
        logInfo(TAG, "fun_account 账号","sms login, verify sms code page");
    }

    public static void logVisitorLoginSelect() {
        logInfo(TAG, "fun_account 账号","visitor Login, login select");
    }

    /**
     * Unlike the two-argument forms, these pass the text through formatMessage before logging.
     */
    public static void logInfo(String tag, String flag, String message) {
        AntiAddiLog.info(tag, formatMessage(flag, message));
    }

    public static void logError(String tag, String flag, String message) {
        AntiAddiLog.error(tag, formatMessage(flag, message));
    }

    public static void logAutoLoginSwitchAccount(){
        logInfo(TAG, "fun_account 账号", "auto Login, from switch account");
    }

    public static void logAutoLoginSelect() {
        logInfo(TAG, "fun_account 账号", "auto Login, login select");
    }

    public static void logSmsCaptchaVerified() {
        logInfo(TAG, "fun_account 账号", "sms login, captcha verify suc and send sms code");
    }

    /**
     * Appends the code and message from the failed auto login, e.g. code 5 and "x" end the text
     * with "fail, 5:x".
     */
    public static void logVisitorLoginFallback(int code, String message) {
        logInfo(TAG, "fun_account 账号", "visitor Login, from auto login fail, " + code + ":" + message);
    }
}
