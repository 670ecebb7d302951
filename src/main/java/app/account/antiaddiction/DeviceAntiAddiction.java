/*
 * Device-level variant of the limits. It decides when to check real-name and adult status, stores
 * the answer, and turns it into the base class's countdown and 22:00 timer. The check is sent at
 * once when the app runs without login. Otherwise it waits until a 10-minute delay has passed
 * once, then uses the current user if there is one. An adult-status reply either ends the flow for
 * adults, opens real-name entry, or requests limit info. Limit info from a success reply (or the
 * stored copy after an error) starts the timers for minors. While the app is in the background the
 * countdown is paused and the remaining minutes are saved.
 */
package app.account.antiaddiction;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import app.account.antiaddiction.RealNameManager.ActivityListener;
import app.account.antiaddiction.RealNameManager.CountState;
import app.ads.base.AdsSdkManager;
import app.account.util.ActivityUtil;
import app.account.util.AntiAddiHandler;
import app.account.util.AntiAddiLog;
import app.fragmentresult.LoginConfig;
import app.fragmentresult.LoginManager;
import app.device.DeviceInfo;
import app.realname.callback.RealNameCallback;
import app.realname.response.AntiAddictionResponse;
import app.realname.response.LoginResponse;
import app.realname.status.AntiAddictionStatus;
import app.realname.status.RealNameStatus;

import com.ss.union.login.sdk.activity.MobileActivity;
import com.ss.union.login.sdk.model.User;

import org.json.JSONObject;

public class DeviceAntiAddiction extends BaseAntiAddiction implements AntiAddiHandler.Callback, ActivityListener {

    /**
     * Becomes true when the first 10-minute delay fires; after that, checks run at once.
     */
    public boolean delayPassed = false;
    /**
     * One-shot callback, answered by a check reply whose errorCode is 101 and then cleared.
     */
    public RealNameCallback pendingCallback;

    /**
     * antiAddiManager must be set before initHandler, which registers this object as its listener.
     */
    public DeviceAntiAddiction(RealNameManager antiAddiManager) {
        this.antiAddiManager = antiAddiManager;
        initHandler();
    }


    @Override
    public void stop() {
        AntiAddiLog.log("DeviceAntiAddi", "stop()");
        // The null checks cover a stop called before either timer was created.
        if (countRunnable != null) {
            handler.removeCallbacks(countRunnable);
        }
        if (till22Runnable != null) {
            handler.removeCallbacks(till22Runnable);
        }
    }


    public void handleDeviceRealNameCheck() {
        if (AdsSdkManager.getInstance().isNoUseLogin()) {
            AntiAddiLog.log("DeviceAntiAddi", "handleDeviceRealNameCheck() " + "handle no use login");
            requestRealNameCheck(102);
            return;
        }
        handleLoginRealNameCheck();
    }

    public void handleLoginRealNameCheck() {
        if (AdsSdkManager.getInstance().isNoUseLogin()) {
            return;
        }
        User user = AdsSdkManager.getInstance().getCurrentUser();
        // No logged-in user: fall back to the device check, run at once if the delay has already
        // passed.
        if (user == null) {
            if (delayPassed) {
                requestRealNameCheck(102);
            } else {
                delayRunnable = new Runnable() {
                    @Override
                    public void run() {
                        AntiAddiLog.log("DeviceAntiAddi", "handleDeviceRealNameCheck() " + "delayAntiAddiRunnable ");
                        delayPassed = true;
                        if (!LoginManager.getInstance().isLoginInProgress()) {
                            delayRealNameCheck(DeviceAntiAddiction.this, 102);
                        }
                    }
                };
                // 600000 ms is 10 minutes. When it fires, delayPassed is set true so later calls
                // check without waiting. The check is skipped if a login is running at that
                // moment.
                handler.postDelayed(delayRunnable, 600000L);
                AntiAddiLog.log("DeviceAntiAddi", "handleDeviceRealNameCheck() " + "handle use login but login fail delay 10 minutes");
            }
            return;
        }

        // With a user, the manager runs the check for that user, again deferred until the first
        // 10-minute delay has passed.
        if (delayPassed) {
            RealNameManager.getInstance().startRealNameCheck(context, user, null, false);
        } else {
            delayRunnable = new Runnable() {
                @Override
                public void run() {
                    AntiAddiLog.log("DeviceAntiAddi", "handleDeviceRealNameCheck() " + "delayAntiAddiRunnable ");
                    delayPassed = true;
                    // Skipped while a login is running; delayPassed is still set, so the next call
                    // checks at once.
                    if (!LoginManager.getInstance().isLoginInProgress()) {
                        RealNameManager.getInstance().startRealNameCheck(context, user, null, false);
                    }
                }
            };
            handler.postDelayed(delayRunnable, 600000L);
            AntiAddiLog.log("DeviceAntiAddi", "handleDeviceRealNameCheck() " + "handle already login but no auto login delay 10 minutes");
        }
    }

    public void removeDelay10MinRunnable() {
        if (delayRunnable == null) {
            return;
        }
        AntiAddiLog.log("DeviceAntiAddi", "removeDelay10MinRunnable:" + delayRunnable);
        // Removes only the runnable currently held in delayRunnable.
        handler.removeCallbacks(delayRunnable);
    }

    public final void initHandler() {
        // The handler is bound to the main looper and uses this object as its message callback.
        handler = new AntiAddiHandler(Looper.getMainLooper(), this);

        this.context = LoginManager.getInstance().getContext();
        api = new AntiAddiDialog(context);
        antiAddiManager.addListener(this);
    }

    public final void showRealNameWindow() {
        MobileActivity.startRealName(context, MobileActivity.FLOW_REAL_NAME, null, false, null, false, 100);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        super.onActivityResumed(activity);
        AntiAddiLog.log("DeviceAntiAddi", "onActivityResumed:" + "countStart:" + countState + ",foreground:" + ActivityUtil.isAppForeground(activity));
        // Resumes from the budget cut at pause: remainingTime was already reduced and elapsedTime
        // zeroed, so ticking restarts at 0 against the smaller total.
        if (ActivityUtil.isAppForeground(activity)) {
            if (countState == CountState.PAUSE) {
                handler.postDelayed(countRunnable, 1000);
                countState = CountState.START;
            }
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        super.onActivityStopped(activity);
        AntiAddiLog.log("DeviceAntiAddi", "onActivityStopped:" + "countStart:" + countState + ",foreground:" + ActivityUtil.isAppForeground(activity));
        if (!ActivityUtil.isAppForeground(activity)) {
            // The remaining budget is reduced by the ticks elapsed and saved in minutes, so a
            // restarted process resumes from it instead of the full amount.
            if (countState == CountState.START) {
                handler.removeCallbacks(countRunnable);
                countState = CountState.PAUSE;
                AntiAddictionStatus info = getAntiAddiInfo();
                // Example: a 5400 s budget with 1830 ticks leaves 3570 s, saved as 3570 / 60 = 59
                // minutes; the 30 s cut off by integer division stay in memory only.
                remainingTime -= elapsedTime;
                elapsedTime = 0;
                info.remainingTime = remainingTime / 60;
                LoginConfig.getInstance().saveAntiAddiInfo(info.toJson().toString());
            }
        }
    }

    @Override
    public void handleMessage(Message msg) {
        // super runs first: it resets the manager for unlimited replies and restarts the 22:00
        // timer for heartbeat replies, which this method then skips.
        super.handleMessage(msg);
        final Object msgObj = msg.obj;
        switch (msg.what) {
            case 10:
                if (msgObj instanceof LoginResponse) {
                    LoginResponse info = (LoginResponse) msgObj;
                    if (info.verified) return;
                    handleGetAntiAddiInfoSuc(info);
                } else if (msgObj instanceof AntiAddictionResponse) {
                    // A successful adult-status reply is stored with the device id before it is
                    // acted on; the error reply in case 11 is acted on without being saved.
                    AntiAddictionResponse checkResponse = (AntiAddictionResponse) msgObj;
                    RealNameStatus realNameStatus = new RealNameStatus();
                    realNameStatus.deviceId = DeviceInfo.getDeviceId();
                    realNameStatus.realNameValid = checkResponse.realNameValid;
                    realNameStatus.isAdult = checkResponse.isAdult;
                    AntiAddiLog.log("DeviceAntiAddi", "handleDeviceRealNameCheck() " + realNameStatus.toJson().toString());
                    RealNameManager.getInstance().saveStatus(realNameStatus);
                    handleRealNameCheckMessage(true, checkResponse);
                }
                break;
            case 11:
                if (msgObj instanceof LoginResponse) {
                    LoginResponse checkResponse = (LoginResponse) msgObj;
                    if (checkResponse.verified) return;
                    handleGetAntiAddiInfoFail(checkResponse);
                } else if (msgObj instanceof AntiAddictionResponse) {
                    AntiAddictionResponse checkResponse = (AntiAddictionResponse) msgObj;
                    handleRealNameCheckMessage(false, checkResponse);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public int getCountMinutes() {
        AntiAddictionStatus info = getAntiAddiInfo();
        int remainingTime = info.remainingTime;
        // -1 is read as the default 90-minute budget, which becomes 5400 seconds in
        // startCountRemainingTime.
        return remainingTime == -1 ? 90 : remainingTime;
    }

    @Override
    public AntiAddictionStatus getAntiAddiInfo() {
        AntiAddictionStatus status = new AntiAddictionStatus();
        String statusJson = LoginConfig.getInstance().getAntiAddiInfoJson();
        try {
            JSONObject json = null;
            // An empty string or unparsable JSON leaves the default status; a parse error is only
            // logged.
            if (!TextUtils.isEmpty(statusJson)) {
                json = new JSONObject(statusJson);
            }
            if (json != null) {
                status = AntiAddictionStatus.fromJson(json);
            }
        } catch (Exception e) {
            AntiAddiLog.logError("DeviceAntiAddi", "getRemainingTime() " + "JSONException:" + Log.getStackTraceString(e));
        }
        return status;
    }

    public static void delayRealNameCheck(DeviceAntiAddiction deviceAntiAddiction, int requestType) {
        deviceAntiAddiction.requestRealNameCheck(requestType);
    }

    public final void requestRealNameCheck(int checkFromType) {
        AntiAddiLog.log("DeviceAntiAddi", "realNameCheck() " + "device: checkFromType:" + checkFromType);
        AntiAddictionResponse response = new AntiAddictionResponse();
        // The caller type goes into the request's errorCode field; handleRealNameCheckMessage
        // reads errorCode on the reply.
        response.errorCode = checkFromType;
        api.requestAdultStatus(handler, response);
    }

    public final void handleRealNameCheckMessage(boolean checkSuc, AntiAddictionResponse response) {
        // Code 101 sends the answer only to pendingCallback: a success passes realNameValid and
        // isAdult, a failure passes the fallback pair. The callback is cleared so it is answered
        // once, and with no callback the reply is dropped.
        if (101 == response.errorCode) {
            if (pendingCallback == null) return;
            if (checkSuc) {
                pendingCallback.onResult(response.realNameValid, response.isAdult);
            } else {
                pendingCallback.onResult(response.fallbackRealNameValid, response.fallbackIsAdult);
            }
            pendingCallback = null;
            return;
        }
        // Adults with valid real-name get no timers at all.
        if (response.isAdult && response.realNameValid) {
            AntiAddiLog.log("DeviceAntiAddi", "handleRealNameCheckResult() " + "realname valid, isadult true. return ");
            return;
        }
        // A user without valid real-name is sent to real-name entry when that is enabled;
        // otherwise limit info is fetched.
        if (!response.realNameValid && LoginConfig.getInstance().isRealNameEnabled()) {
            showRealNameWindow();
            AntiAddiLog.log("DeviceAntiAddi", "handleRealNameCheckResult() " + "showRealNameWindow");
            return;
        }
        // Minors, and users without real-name while real-name entry is disabled, go on to fetch
        // limit info.
        handleAntiAddi(response.realNameValid, response.isAdult);
    }

    /**
     * Both arguments are only logged; the non-heartbeat limit-info request is sent whatever their
     * values.
     */
    public void handleAntiAddi(final boolean realNameValid, boolean isAdult) {
        AntiAddiLog.log("DeviceAntiAddi", "handleAntiAddi()，resRealNameValid:" + realNameValid + ",isAdult:" + isAdult);

        requestAntiAddiInfo();
    }


    public final void handleGetAntiAddiInfoFail(LoginResponse response) {
        AntiAddiLog.log("DeviceAntiAddi", "handleGetAntiAddiInfoFail()");
        // Error path: the limit decision and minute budget come from the last stored status. The
        // server timestamp comes from the reply, and a 0 there makes the 22:00 timer use the
        // device clock.
        AntiAddictionStatus status = getAntiAddiInfo();
        boolean antiEnable = status.isLimited();
        if (!antiEnable) {
            AntiAddiLog.log("DeviceAntiAddi", "handleGetAntiAddiInfoFail() " + "antiEnable：false");
            return;
        }
        handleRealNameCheckResult(response.serverTimestamp);
        startTeenageAntiAddiCount();
    }

    public final void handleGetAntiAddiInfoSuc(LoginResponse antiAddictionResponse) {
        AntiAddiLog.log("DeviceAntiAddi", "handleGetAntiAddiInfoSuc()");

        // The reply is saved before the limit check, so getCountMinutes and the holiday screens
        // see it even when no limit applies.
        AntiAddictionStatus info = new AntiAddictionStatus();
        info.userId = DeviceInfo.getDeviceId();
        info.remainingTime = antiAddictionResponse.remainingTime;
        info.isHoliday = antiAddictionResponse.isHoliday;
        AntiAddiLog.log("DeviceAntiAddi", "handle " + "AntiAddictionInfo:" + info.toJson().toString());
        LoginConfig.getInstance().saveAntiAddiInfo(info.toJson().toString());
        boolean antiEnable = antiAddictionResponse.isLimited();
        if (!antiEnable) {
            AntiAddiLog.log("DeviceAntiAddi", "handleGetAntiAddiInfoSuc() " + "antiEnable：false");
            return;
        }
        // The till-22 check must run first: it may set till22PointShowing, which stops
        // startTeenageAntiAddiCount from starting.
        handleRealNameCheckResult(antiAddictionResponse.serverTimestamp);
        startTeenageAntiAddiCount();
    }

    public final void handleRealNameCheckResult(long startTime) {
        // Cleared first so a flag left from an earlier run does not block the new countdown;
        // adults skip the 22:00 timer.
        till22PointShowing = false;
        RealNameStatus status = antiAddiManager.loadStatus();
        boolean isAdult = status.isAdult;
        if (!isAdult) {
            // LoginConfig may allow minors to play from 22:00 to 08:00, with separate settings for
            // unverified and verified users; if it does not, the 22:00 timer starts.
            boolean canPlayIn22To8 = false;
            if (!status.realNameValid) {
                AntiAddiLog.log("DeviceAntiAddi", "handleRealNameCheckResult() " + "realname false, isadult false");
                canPlayIn22To8 = LoginConfig.getInstance().canPlayIn22To8Unverified();
            } else {
                AntiAddiLog.log("DeviceAntiAddi", "handleRealNameCheckResult() " + "realname true, isadult false");
                canPlayIn22To8 = LoginConfig.getInstance().canPlayIn22To8Verified();
            }
            AntiAddiLog.log("DeviceAntiAddi", "handleRealNameCheckResult() " + "realname false, device CanPlayIn22To8：" + canPlayIn22To8);
            if (!canPlayIn22To8) {
                startTimeCountTill22Point(startTime);
            }
        }

    }

    @Override
    public void showAntiAddiDialog(Context context, boolean till22Point, boolean isRealName){
        // The 22:00 screen is 201 or 202, depending on whether real-name is done; otherwise the
        // stored status picks 203 on holidays and 204 on other days.
        if (till22Point) {
            if (isRealName) {
                MobileActivity.startAntiAddi(context, 201);
            } else {
                MobileActivity.startAntiAddi(context, 202);
            }
        } else {
            AntiAddictionStatus status = getAntiAddiInfo();
            boolean isHoliday = status.isHoliday;
            MobileActivity.startAntiAddi(context, isHoliday ? 203 : 204);
        }
    }
}
