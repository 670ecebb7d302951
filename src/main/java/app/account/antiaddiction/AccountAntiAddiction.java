/*
 * Enforces the account playtime limit. It reads the current user and requests anti-addiction info.
 * When the reply arrives it saves the remaining minutes and holiday flag as JSON in LoginConfig,
 * then starts a guest or minor countdown. Replies come through handleMessage on a main-looper
 * handler: what 10 goes to applyAntiAddictionInfo and what 11 to handleGetAntiAddiInfoFail, and
 * each calls handleRealNameCheckResult only when limits apply. Lifecycle callbacks pause the
 * countdown when the app leaves the foreground, saving what is left, and resume it one second
 * after the app returns. handler, countRunnable, remainingTime, elapsedTime and countState are
 * inherited and shared by all these paths.
 */
package app.account.antiaddiction;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import app.ads.base.AdsSdkManager;
import app.device.DeviceInfo;
import app.fragmentresult.LoginConfig;
import app.fragmentresult.LoginManager;
import app.login.api.model.AccountBinding;
import app.core.sdk.login.ui.select.RealNameFragment;
import app.realname.response.LoginResponse;
import app.realname.status.AntiAddictionStatus;
import app.account.util.ActivityUtil;
import app.account.util.AntiAddiHandler;
import app.account.util.AntiAddiLog;

import com.ss.union.login.sdk.activity.MobileActivity;
import com.ss.union.login.sdk.model.User;

import org.json.JSONObject;

public class AccountAntiAddiction extends BaseAntiAddiction {

    private static final String TAG = "AccountAntiAddi";

    /**
     * initHandler must run here so that handler, context and api exist before any other method
     * uses them. It also registers this object as a listener on the manager.
     */
    public AccountAntiAddiction(RealNameManager antiAddiManager) {
        this.antiAddiManager = antiAddiManager;
        initHandler();
    }

    @Override
    public void stop() {
        AntiAddiLog.d(TAG, "stop() -- 账号防沉迷服务");
        if (countRunnable != null) {
            handler.removeCallbacks(countRunnable);
        }
        if (till22Runnable != null) {
            handler.removeCallbacks(till22Runnable);
        }
    }

    public void handleAntiAddi() {
        // Stores the user in the inherited field, which getCountMinutes later reads for the login
        // type. A null user or a verified adult returns without any request.
        user = AdsSdkManager.getInstance().getCurrentUser();
        if (user == null) return;
        if (user.verified && user.isAdult) {
            AntiAddiLog.d(TAG, "handleAntiAddi() real name valid and adult true return .");
            return;
        }
        requestAntiAddiInfo();
    }

    public void removeDelay10MinRunnable() {
        // Does nothing if no delayed runnable has been created yet.
        if (delayRunnable == null) return;
        AntiAddiLog.d(TAG, "removeDelay10MinRunnable:" + delayRunnable);
        handler.removeCallbacks(delayRunnable);
    }

    public final void initHandler() {
        // A main-looper handler runs replies and countdown runnables on the UI thread. The context
        // from LoginManager is passed to AntiAddiDialog, which keeps only its application context.
        handler = new AntiAddiHandler(Looper.getMainLooper(), this);
        context = LoginManager.getInstance().getContext();
        api = new AntiAddiDialog(context);
        antiAddiManager.addListener(this);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        super.onActivityResumed(activity);
        AntiAddiLog.d(TAG, "onActivityResumed:countStart:" + countState + ",foreground:" + ActivityUtil.isForeground(activity));
        if (ActivityUtil.isForeground(activity)) {
            // Checking for PAUSE means the countdown is posted only when it was paused. This
            // avoids a second post while it runs, and no start if it never ran.
            if (countState == RealNameManager.CountState.PAUSE) {
                // 当前 app 切换到前台 而且 之前已经 pause countDown
                handler.postDelayed(countRunnable, 1000L);
                countState = RealNameManager.CountState.START;
            }
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        super.onActivityStopped(activity);
        AntiAddiLog.d(TAG, "onActivityStopped:countStart:" + countState + ",foreground:" + ActivityUtil.isForeground(activity));
        if (!ActivityUtil.isForeground(activity)) {
            if (countState == RealNameManager.CountState.START) {
                // Stop the runnable first, then subtract elapsedTime and save, so the next
                // getAntiAddiInfo() reads the reduced remaining time, in minutes as it is read.
                handler.removeCallbacks(countRunnable);
                countState = RealNameManager.CountState.PAUSE;
                // Example: remainingTime 3600 and elapsedTime 600 leave 3000, which is saved as 50
                // minutes. elapsedTime is reset so the same seconds are not subtracted again at
                // the next stop.
                remainingTime -= elapsedTime;
                elapsedTime = 0;
                AntiAddictionStatus antiAddictionStatus = getAntiAddiInfo();
                antiAddictionStatus.remainingTime = remainingTime / 60;
                String statusJson = antiAddictionStatus.toJson().toString();
                LoginConfig.getInstance().saveAntiAddiInfoJson(statusJson);
            }
        }
    }

    @Override
    public void handleMessage(Message message) {
        super.handleMessage(message);
        switch (message.what) {
            // what 10 carries fresh anti-addiction info to store and apply. what 11 marks a
            // failed request. Verified responses stop in both cases.
            case 10:
                // The instanceof test drops messages whose obj is null or is not a LoginResponse.
                if (message.obj instanceof LoginResponse) {
                    LoginResponse response = (LoginResponse) message.obj;
                    if (response.verified) {
                        return;
                    }

                    applyAntiAddictionInfo(response);
                }
                break;
            case 11:
                if (message.obj instanceof LoginResponse) {
                    LoginResponse response = (LoginResponse) message.obj;
                    if (response.verified) {
                        return;
                    }
                    handleGetAntiAddiInfoFail(response);
                }
                break;
        }
    }

    @Override
    public int getCountMinutes() {
        int minutes = getAntiAddiInfo().remainingTime;
        // -1 is the value RemainingTimeRequest stores when the server omits remaining_game_time.
        // Guests then get 60 minutes and every other login type gets 90. The user field must
        // already be set by handleAntiAddi.
        if (minutes == -1) {
            if (AccountBinding.BindType.LOGIN_TYPE_GUEST.getValue().equals(user.loginType))
                minutes = 60;
            else
                minutes = 90;
        }
        AntiAddiLog.d(TAG, "getRemainingTime:" + minutes);
        return minutes;
    }

    @Override
    public void showAntiAddiActivity(Context context, int type) {
        MobileActivity.startAntiAddi(context, type);
    }

    @Override
    public AntiAddictionStatus getAntiAddiInfo() {
        String statusJson = LoginConfig.getInstance().getAntiAddiInfoJson();
        AntiAddictionStatus status = new AntiAddictionStatus();
        // If the saved JSON is missing or does not parse, the error is logged and the default
        // status built just above is returned.
        try {
            JSONObject object = new JSONObject(statusJson);
            status = AntiAddictionStatus.fromJson(object);
        } catch (Exception e) {
            AntiAddiLog.e(TAG, "getRemainingTime() JSONException:" + Log.getStackTraceString(e));
        }
        return status;
    }

    public void startRealNameVerification(Activity activity) {
        // Arguments for RealNameFragment. The fragment is shown only when the activity is a
        // MobileActivity; otherwise nothing happens.
        Bundle verifyArgs = new Bundle();
        verifyArgs.putString("result_code", "guest_fail_real_name_suc");
        verifyArgs.putInt("error_code", 0);
        verifyArgs.putBoolean("can_not_closed", false);
        verifyArgs.putBoolean("from_login", true);
        verifyArgs.putInt("real_name_type", 103);
        if (activity instanceof MobileActivity) {
            ((MobileActivity) activity).showFragment(RealNameFragment.newInstance(verifyArgs));
        }
    }

    public final void handleRealNameCheckResult(LoginResponse response) {
        // Reads the current user fresh instead of using the cached field. Unverified guests get
        // only the guest countdown. Adults who are not unverified guests get no countdown at all.
        User user = AdsSdkManager.getInstance().getCurrentUser();
        if (user == null) return;
        if (!user.verified && AccountBinding.BindType.LOGIN_TYPE_GUEST.getValue().equals(user.loginType)) {
            startGuestAntiAddiCount();
            return;
        }

        if (!user.isAdult) { //未成年
            till22PointShowing = false;
            boolean canPlayIn22To8;
            // Whether a minor may play between 22:00 and 8:00 is read from LoginConfig. There are
            // separate settings for verified and unverified minors.
            if (!user.verified)  //未实名
                canPlayIn22To8 = LoginConfig.getInstance().canUnverifiedPlayIn22To8();
            else
                canPlayIn22To8 = LoginConfig.getInstance().canVerifiedPlayIn22To8();
            AntiAddiLog.d(TAG, "handleRealNameCheckResult() realname false, account CanPlayIn22To8：" + canPlayIn22To8);
            // 22点到8点不可游戏时，开启到22点的倒计时
            if (!canPlayIn22To8) {
                long till22PointTime = response.serverTimestamp;
                // The countdown length comes from the server's time.
                startTimeCountTill22Point(till22PointTime);
            }

            startTeenageAntiAddiCount();
        }
    }

    public final void handleGetAntiAddiInfoFail(LoginResponse response) {
        // Uses the last saved status, not the response, to decide whether limits apply. If nothing
        // is saved, the default status is checked.
        if (!getAntiAddiInfo().isLimited()) {
            AntiAddiLog.d(TAG, "handleAntiAddiInfo() antiEnable：false");
            return;
        }

        handleRealNameCheckResult(response);
    }

    public final void applyAntiAddictionInfo(LoginResponse response) {
        String statusJson;

        // The status is saved before the isLimited check, so getAntiAddiInfo and getCountMinutes
        // see the new values even when no countdown starts.
        AntiAddictionStatus antiAddictionStatus = new AntiAddictionStatus();
        antiAddictionStatus.remainingTime = response.remainingTime;
        antiAddictionStatus.isHoliday = response.isHoliday;
        // Account logins are keyed by response.userId; other logins are keyed by the local
        // device ID.
        if (response.authType == LoginResponse.AuthType.ACCOUNT) {
            antiAddictionStatus.userId = response.userId;
        } else {
            antiAddictionStatus.userId = DeviceInfo.getDeviceId();
        }
        statusJson = antiAddictionStatus.toJson().toString();
        AntiAddiLog.d(TAG, "handle AntiAddictionInfo:" + statusJson);
        LoginConfig.getInstance().saveAntiAddiInfoJson(statusJson);

        if (!response.isLimited()) {
            AntiAddiLog.d(TAG, "handleAntiAddiInfo() antiEnable：false");
            return;
        }

        handleRealNameCheckResult(response);
    }
}
