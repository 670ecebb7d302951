/*
 * Enforces two play limits on one handler: a per-second countdown of a minute budget, and a
 * one-shot timer that fires at 22:00. Limit data is requested through api, and replies arrive as
 * handler messages 10 (success) and 11 (error). An unlimited reply resets the manager, a limited
 * heartbeat reply restarts the 22:00 timer, and other replies are left to the subclass, which also
 * supplies the budget, the stored status and stop(). Activity callbacks record when the app goes
 * to the background. On return they cancel the 22:00 timer and request a heartbeat, so the timer
 * is recomputed from fresh server time. When either timer ends, a negative result code goes to
 * antiAddiManager.authStatus.
 */
package app.account.antiaddiction;

import android.app.Activity;
import android.content.Context;
import android.os.Message;

import app.account.antiaddiction.RealNameManager.ActivityListener;
import app.account.antiaddiction.RealNameManager.CountState;
import app.ads.base.AdsSdkManager;
import app.account.util.ActivityUtil;
import app.account.util.AntiAddiHandler;
import app.account.util.AntiAddiLog;
import app.fragmentresult.LoginConfig;
import app.login.api.model.AccountBinding;
import app.realname.response.LoginResponse;
import app.realname.result.AntiAddiResult;
import app.realname.status.AntiAddictionStatus;
import app.realname.status.RealNameStatus;
import app.realname.tracking.RealNameTracker;

import com.ss.union.login.sdk.activity.MobileActivity;
import com.ss.union.login.sdk.model.User;

import java.util.Calendar;

public abstract class BaseAntiAddiction implements ActivityListener, AntiAddiHandler.Callback {

    /**
     * Runs both timer runnables and delivers request replies to handleMessage; subclasses create
     * it.
     */
    public AntiAddiHandler handler;
    public RealNameManager antiAddiManager;
    public AntiAddiDialog api;
    public Context context;
    // 剩余时间，单位秒
    public int remainingTime;
    /**
     * Seconds ticked by countRunnable since the countdown last started or resumed; the countdown
     * ends when this reaches remainingTime.
     */
    public int elapsedTime;
    public Runnable countRunnable;
    public Runnable till22Runnable;
    /**
     * Wall-clock milliseconds when the app last left the foreground; while it is 0,
     * onActivityResumed skips the restart.
     */
    public long pauseTime;
    /**
     * Null until the matching timer first starts; both fields then move through START, PAUSE and
     * FINISH.
     */
    public CountState countState;
    public CountState till22PointState;
    /**
     * Set once 22:00 is reached or prompted; while true, startCountRemainingTime returns without
     * starting the countdown.
     */
    public boolean till22PointShowing = false;
    /**
     * Only the first zero result of each check prompts the user; a later zero just lets that timer
     * end almost at once.
     */
    public boolean firstCountCheck = true;
    public boolean firstTill22PointCheck = true;
    /**
     * When null, the zero-time prompts decide from the stored real-name status instead of the
     * user's verified flag and login type.
     */
    public User user = null;
    /**
     * Holds the last deferred check so removeCallbacks can find it.
     */
    public Runnable delayRunnable;

    @Override
    public void onActivityResumed(Activity activity) {
        // The restart needs the app back in the foreground, a recorded background stop, and a
        // 22:00 timer that was started but has not finished.
        if (ActivityUtil.isAppForeground(activity)) {
            if (till22PointState != null) {
                if (till22PointState != CountState.FINISH && pauseTime != 0 && (System.currentTimeMillis() - pauseTime) > 0) {
                    AntiAddiLog.log("BaseAntiAddi", "onActivityResumed() " + "restartTimeCountTill22Hour();");
                    restartTimeCount();
                }
            }
        }

    }

    @Override
    public void onActivityStopped(Activity activity) {
        AntiAddiLog.log("BaseAntiAddi", "onActivityStopped：checkCurAppForeGround：" + ActivityUtil.isAppForeground(activity));
        if (!ActivityUtil.isAppForeground(activity)) {
            AntiAddiLog.log("BaseAntiAddi", "onActivityStopped()");
            // Recorded only when the app as a whole has left the foreground, not when one activity
            // stops while another takes over.
            pauseTime = System.currentTimeMillis();
        }
    }

    @Override
    public void handleMessage(Message msg) {
        final Object msgObj = msg.obj;
        switch (msg.what) {

            // verified on a LoginResponse is read as the heartbeat marker that
            // requestAntiAddictionInfo sets; only heartbeat replies restart the 22:00 timer here.
            case 10:
                if (msgObj instanceof LoginResponse) {
                    LoginResponse info = (LoginResponse) msgObj;
                    // An unlimited reply clears the manager's state, and no timer is started.
                    if (!info.isLimited()) {
                        AntiAddiLog.log("BaseAntiAddi", "MSG_OK handleAntiAddiInfo() " + "antiEnable：false");
                        RealNameManager.getInstance().reset();
                        return;
                    }
                    if (info.verified) {
                        startTimeCountTill22Point(info.serverTimestamp);
                    }

                }
                break;
            // Error reply: whether limits apply is judged from the manager's stored status rather
            // than from the reply.
            case 11:
                if (msgObj instanceof LoginResponse) {
                    final LoginResponse authInfo = (LoginResponse) msgObj;
                    if (!RealNameManager.getInstance().getStatus().isLimited()) {
                        AntiAddiLog.log("BaseAntiAddi", "MSG_ERROR handleAntiAddiInfo() " + "antiEnable：false");
                        RealNameManager.getInstance().reset();
                        return;
                    }
                    if (authInfo.verified) {
                        startTimeCountTill22Point(authInfo.serverTimestamp);
                    }
                }
                break;
            // Heartbeat request sent by restartTimeCount after the app returns to the foreground.
            case 101:
                AntiAddiLog.log("BaseAntiAddi", "MSG_CHECK_ANTI_ADDI_INFO");
                requestAntiAddictionInfo(true);
                break;
            default:
                break;
        }
    }

    public void requestAntiAddiInfo(){
        requestAntiAddictionInfo(false);
    }

    public void startTimeCountTill22Point(long serverTime) {
        AntiAddiLog.log("BaseAntiAddi", "startTimeCountTill22Point() " + "serverTime:" + serverTime);
        // serverTime arrives in seconds, and 0 falls back to the device clock;
        // remainTimeTill22Point gives 0 from 22:00 until 08:00.
        serverTime = serverTime * 1000;
        long remainTime = remainTimeTill22Point(serverTime == 0 ? System.currentTimeMillis() : serverTime);
        // A zero on the first check means play starts inside the 22:00-08:00 window. The user is
        // prompted once, through the real-name flow (type 107) or the 22:00 screen, and both
        // timers are then stopped.
        if (firstTill22PointCheck && remainTime == 0) {
            if (user == null) {
                AntiAddiLog.log("BaseAntiAddi", "startTimeCountTill22Point() " + " user == null, firstTill22PointCheck:" + firstTill22PointCheck);
                RealNameStatus realNameStatus = antiAddiManager.loadStatus();
                if (realNameStatus.realNameValid || !LoginConfig.getInstance().isRealNameEnabled()) {
                    showAntiAddiDialog(context, true, realNameStatus.realNameValid);
                } else {
                    MobileActivity.startRealName(context, MobileActivity.FLOW_REAL_NAME, null, false, null, false, 107);
                }
            } else {
                AntiAddiLog.log("BaseAntiAddi", "startTimeCountTill22Point() " + " user != null, firstTill22PointCheck:" + firstTill22PointCheck);
                if (user.verified || LoginConfig.getInstance().isLoginSupported()) {
                    // Guest and other login types both open type 201.
                    if (AccountBinding.BindType.LOGIN_TYPE_GUEST.getValue().equals(user.loginType)) {
                        showAntiAddiActivity(context, 201);
                    } else {
                        showAntiAddiActivity(context, 201);
                    }
                } else {
                    if (AccountBinding.BindType.LOGIN_TYPE_GUEST.getValue().equals(user.loginType)) {
                        MobileActivity.startRealName(context, MobileActivity.FLOW_REAL_NAME, null, false, null, false, 107);
                    } else {
                        MobileActivity.startRealName(context, MobileActivity.FLOW_REAL_NAME, null, false, null, false, 107);
                    }
                }
            }
            // Both timers stop, and firstCountCheck is cleared so the countdown does not prompt a
            // second time. till22PointShowing makes startCountRemainingTime return early.
            stop();
            firstTill22PointCheck = false;
            till22PointShowing = true;
            firstCountCheck = false;
            return;
        }
        // A later zero still posts the runnable with no delay, so the 22:00 handling runs on the
        // next pass of the handler's loop.
        if (remainTime == 0) {
            till22PointShowing = true;
        }
        // One runnable instance is kept so removeCallbacks in pauseCountRemainingTime and stop
        // can match it.
        if (till22Runnable == null)
            till22Runnable = new Runnable() {
                @Override
                public void run() {
                    till22PointShowing = true;
                    runTill22PointFinished(BaseAntiAddiction.this);
                }
            };
        firstTill22PointCheck = false;
        handler.postDelayed(till22Runnable, remainTime);
        till22PointState = CountState.START;
    }

    public static void runTill22PointFinished(BaseAntiAddiction antiAddiction) {
        antiAddiction.handleTill22PointFinished();
    }

    private void handleTill22PointFinished() {
        AntiAddiLog.log("BaseAntiAddi", "handleTimeCount22PointFinished()");
        // The -5002 result is sent only in the foreground. Otherwise the state stays START, and a
        // later resume restarts the timer through onActivityResumed.
        if (ActivityUtil.isAppForeground(context)) {
            AntiAddiLog.log("BaseAntiAddi", "handleTimeCount22PointFinished() CountDownState finish. and callback to CP ");
            if (antiAddiManager.authStatus != null) {
                AntiAddiResult result = new AntiAddiResult();
                result.setCode(-5002);
                antiAddiManager.authStatus.onResult(result);
                RealNameTracker.reportTimeUpInform();
            }
            till22PointState = CountState.FINISH;
        }
    }

    public void startGuestAntiAddiCount() {
        AntiAddiLog.log("BaseAntiAddi", "startGuestAntiAddiCount()");
        startCountRemainingTime();
    }

    public void startTeenageAntiAddiCount() {
        AntiAddiLog.log("BaseAntiAddi", "startTeenageAntiAddiCount()");
        startCountRemainingTime();
    }

    public final void startCountRemainingTime(){
        // Example: a 90-minute budget gives 5400 seconds, so countRunnable finishes after 5400
        // one-second ticks.
        remainingTime = getCountMinutes() * 60;
        AntiAddiLog.log("BaseAntiAddi", "startCountRemainingTime() remainingTime:" + remainingTime + ",till22PointShowing:" + till22PointShowing);
        if (till22PointShowing) {
            AntiAddiLog.log("BaseAntiAddi", "startCountRemainingTime() till22PointShowing true return .");
            return;
        }
        // 启动的时候剩余时间为0，不启动倒计时
        if (firstCountCheck && remainingTime == 0) {

            AntiAddiLog.log("BaseAntiAddi", "启动 剩余时间为0->优先引导去实名，实名完成之后 再展示防沉迷弹窗");
            // With no user, the stored real-name status chooses between the limit dialog and the
            // real-name flow (type 105).
            if (user == null) {
                RealNameStatus realNameStatus = antiAddiManager.loadStatus();
                if (realNameStatus.realNameValid || !LoginConfig.getInstance().isRealNameEnabled()) {
                    showAntiAddiDialog(context, false, realNameStatus.realNameValid);
                } else {
                    MobileActivity.startRealName(context, MobileActivity.FLOW_REAL_NAME, null, false, null, false, 105);
                }
                return;
            } else {
                // With login support or a verified user, verified users and non-guests get 203 on
                // holidays and 204 on other days, while unverified guests get 206. Otherwise
                // real-name entry opens, with 104 for guests and 105 for others.
                if (user.verified || LoginConfig.getInstance().isLoginSupported()) {
                    if (user.verified || !AccountBinding.BindType.LOGIN_TYPE_GUEST.getValue().equals(user.loginType)) {
                        AntiAddictionStatus status = getAntiAddiInfo();
                        boolean isHoliday = status.isHoliday;
                        showAntiAddiActivity(context, isHoliday ? 203 : 204);
                    } else {
                        showAntiAddiActivity(context, 206);
                    }
                } else {
                    if (AccountBinding.BindType.LOGIN_TYPE_GUEST.getValue().equals(user.loginType)) {
                        MobileActivity.startRealName(context, MobileActivity.FLOW_REAL_NAME, null, false, null, false, 104);
                    } else {
                        MobileActivity.startRealName(context, MobileActivity.FLOW_REAL_NAME, null, false, null, false, 105);
                    }
                }
            }
            firstCountCheck = false;
            return;
        }
        // Created once so that removeCallbacks in stop and in the subclass's pause can match the
        // same instance.
        if (countRunnable == null) {
            countRunnable = new Runnable() {
                @Override
                public void run() {
                    // The runnable reposts itself every second until elapsedTime reaches
                    // remainingTime; with remainingTime 0 it finishes on the first tick.
                    elapsedTime++;
                    if (elapsedTime >= remainingTime) {
                        runCountFinished(BaseAntiAddiction.this);
                    } else {
                        handler.postDelayed(this, 1000);
                    }
                }
            };
        }
        // Each start zeroes elapsedTime, so the count is measured against the remainingTime just
        // loaded.
        elapsedTime = 0;
        firstCountCheck = false;
        countState = CountState.START;
        handler.postDelayed(countRunnable, 1000);
    }

    public static void runCountFinished(BaseAntiAddiction antiAddiction) {
        antiAddiction.handleCountDownFinished();
    }

    private void handleCountDownFinished() {
        AntiAddiLog.log("BaseAntiAddi", "startCountRemainingTime() CountDownState finish. and callback to CP ");
        // An unverified guest gets -5004 and everyone else -5001; the manager is released even
        // when no authStatus is set.
        if (antiAddiManager.authStatus != null) {
            AntiAddiResult result = new AntiAddiResult();
            if (user != null && !user.verified && AccountBinding.BindType.LOGIN_TYPE_GUEST.getValue().equals(user.loginType)) {
                result.setCode(-5004);
            } else {
                result.setCode(-5001);
            }
            antiAddiManager.authStatus.onResult(result);
            RealNameTracker.reportTimeUpInform();
        }
        antiAddiManager.release();
        countState = CountState.FINISH;
    }

    public static long remainTimeTill22Point(long startTime) {
        // Hour, minute and second are read in the device's default time zone, even when startTime
        // came from the server.
        Calendar curCal = Calendar.getInstance();
        curCal.setTimeInMillis(startTime);
        int startHour = curCal.get(Calendar.HOUR_OF_DAY);
        int startminute = curCal.get(Calendar.MINUTE);
        int startSecond = curCal.get(Calendar.SECOND);
        AntiAddiLog.log("BaseAntiAddi", "cur time hour:" + startHour + ",:" + startminute + ",:" + startSecond);
        long remainTime = 0;
        // Example: 20:30:15 gives (22-20-1)*3600 + (60-30-1)*60 + (60-15) = 3600 + 1740 + 45 =
        // 5385 s, exactly the time to 22:00:00, returned as 5385000 ms. Hours before 08 or from 22
        // on give 0.
        if (startHour >= 8 && startHour < 22) {
            remainTime = (22 - startHour - 1) * 60 * 60 + (60 - startminute - 1) * 60 + (60 - startSecond);
        }
        remainTime = remainTime * 1000;
        AntiAddiLog.log("BaseAntiAddi", "remainTimeTill22Point() remainTotalTime:" + remainTime);
        return remainTime;
    }

    private void restartTimeCount() {
        // The pending 22:00 timer is cancelled before fresh server time is requested, so the old
        // timer cannot fire alongside the one the heartbeat reply posts.
        pauseCountRemainingTime();
        handler.sendEmptyMessage(101);
    }

    /**
     * Only the 22:00 timer is removed here; the countdown is paused by the subclass in
     * onActivityStopped.
     */
    public final void pauseCountRemainingTime() {
        handler.removeCallbacks(till22Runnable);
        till22PointState = CountState.PAUSE;
    }

    public final void requestAntiAddictionInfo(boolean isHeartBeatRequest) {
        AntiAddiLog.log("BaseAntiAddi", "getAntiAddictionInfo() " + ":heartBeatRequest :" + isHeartBeatRequest);
        // The LoginResponse serves as the request, with verified carrying the heartbeat flag. An
        // account login adds its token and user id; anything else is marked as device-based.
        LoginResponse response = new LoginResponse();
        response.verified = isHeartBeatRequest;
        User curUser = AdsSdkManager.getInstance().getCurrentUser();
        if (curUser != null && curUser.isAccountLogin) {
            response.token = curUser.accessToken;
            response.userId = curUser.userId;
            response.authType = LoginResponse.AuthType.ACCOUNT;
        } else {
            response.authType = LoginResponse.AuthType.DEVICE;
        }
        api.requestRemainingTime(handler, response);
    }

    /**
     * Budget in minutes; startCountRemainingTime multiplies it by 60.
     */
    public abstract int getCountMinutes();

    /**
     * Called after a first-check prompt to cancel both timer runnables.
     */
    public abstract void stop();

    public abstract AntiAddictionStatus getAntiAddiInfo();

    /**
     * Empty by default; till22Point selects the 22:00 screen, and isRealName tells whether
     * real-name is done.
     */
    public void showAntiAddiDialog(Context context, boolean till22Point, boolean isRealName){

    }

    public void showAntiAddiActivity(Context context, int type){

    }
}
