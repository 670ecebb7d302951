/*
 * Coordinates real-name verification and play-time limits for either the device or the logged-in
 * account, and relays activity lifecycle events. One shared instance from getInstance owns a
 * DeviceAntiAddiction and an AccountAntiAddiction. It registers itself with the Application when
 * constructed, so resumed and stopped activities reach every added ActivityListener. Whether a
 * user is logged in decides whether the device or the account side answers for status.
 * startRealNameCheck first cancels pending delays and device timers, then either opens the
 * real-name screen or hands over to the account side. Device real-name status is kept as a JSON
 * string in LoginConfig and read back through loadStatus.
 */
package app.account.antiaddiction;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import app.ads.base.AdsSdkManager;
import app.fragmentresult.LoginConfig;
import app.fragmentresult.LoginManager;
import app.realname.callback.AuthStatus;
import app.realname.status.AntiAddictionStatus;
import app.realname.status.RealNameStatus;
import app.realname.tracking.RealNameTracker;

import com.tracker.core.LifecycleRegistry;
import app.account.util.ActivityUtil;
import app.account.util.AntiAddiLog;
import app.realname.callback.RealNameCallback;
import app.core.sdk.login.ui.select.RealNameFragment;
import app.login.api.model.AccountBinding;

import com.ss.union.login.sdk.activity.MobileActivity;
import com.ss.union.login.sdk.model.User;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RealNameManager implements Application.ActivityLifecycleCallbacks {
    /**
     * Volatile so the double-checked locking in getInstance publishes a fully constructed manager
     * to other threads.
     */
    public static volatile RealNameManager instance = null;
    public DeviceAntiAddiction deviceAntiAddiction;
    public RealNameCallback callback;
    public List<ActivityListener> listeners = new ArrayList<>();
    public AccountAntiAddiction accountAntiAddiction;
    public AuthStatus authStatus;

    public static RealNameManager getInstance() {
        if (instance == null) {
            synchronized (RealNameManager.class) {
                if (instance == null) {
                    instance = new RealNameManager();
                }
            }
        }
        return instance;
    }

    /**
     * Each construction registers the new instance as a lifecycle callback. The context
     * LoginManager returns must be non-null, or getApplicationContext throws.
     */
    public RealNameManager() {
        deviceAntiAddiction = new DeviceAntiAddiction(this);
        accountAntiAddiction = new AccountAntiAddiction(this);
        ((Application) LoginManager.getInstance().getContext().getApplicationContext()).registerActivityLifecycleCallbacks(this);
    }

    /**
     * An empty string, or JSON that fails to parse, leaves json null. RealNameStatus.fromJson then
     * returns a status with a null deviceId and both flags false.
     */
    public RealNameStatus loadStatus() {
        String deviceInfo = LoginConfig.getInstance().getRealNameStatus();
        JSONObject json = null;
        try {
            if (!TextUtils.isEmpty(deviceInfo)) {
                json = new JSONObject(deviceInfo);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return RealNameStatus.fromJson(json);
    }

    public DeviceAntiAddiction getDeviceAntiAddiction() {
        return deviceAntiAddiction;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {

    }

    @Override
    public void onActivityStarted(Activity activity) {

    }

    @Override
    public void onActivityResumed(Activity activity) {
        AntiAddiLog.log("RealNameManager", "onActivityResumed:countStart:" + ActivityUtil.getStatus(activity) + "name:" + activity.getClass().getSimpleName());
        // Listeners run in the order they were added. A listener that calls addListener during
        // this loop makes the ArrayList iterator throw ConcurrentModificationException.
        for (ActivityListener listener : listeners) {
            if (listener != null) {
                listener.onActivityResumed(activity);
            }
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivityStopped(Activity activity) {
        AntiAddiLog.log("RealNameManager", "onActivityStopped:countStart:foreground:" + ActivityUtil.getStatus(activity) + "name:" + activity.getClass().getSimpleName());
        for (ActivityListener listener : listeners) {
            if (listener != null) {
                listener.onActivityStopped(activity);
            }
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        AntiAddiLog.log("RealNameManager", "onActivityDestroyed:countStart:foreground:" + ActivityUtil.getStatus(activity) + "name:" + activity.getClass().getSimpleName());
    }

    public RealNameCallback getCallback() {
        return callback;
    }

    public void setCallback(RealNameCallback callback) {
        this.callback = callback;
    }

    public AuthStatus getAuthStatus() {
        return authStatus;
    }

    /**
     * The game's callback for time-up (-5001, -5004 for a guest) and the 22:00 curfew (-5002).
     */
    public void setAuthStatus(AuthStatus authStatus) {
        this.authStatus = authStatus;
    }

    public void startRealNameVerification(Activity activity) {
        accountAntiAddiction.startRealNameVerification(activity);
    }

    public AntiAddictionStatus getStatus() {
        // With no current user the device side answers; once someone is logged in, the account
        // side does.
        if (AdsSdkManager.getInstance().getCurrentUser() == null) {
            return deviceAntiAddiction.getAntiAddiInfo();
        } else {
            return accountAntiAddiction.getAntiAddiInfo();
        }
    }

    /**
     * Returns true when the real-name screen was opened and false when account limits were started
     * instead. user is only read when real-name is enabled, so it may be null only when that
     * switch is off. Account timers are not stopped here, unlike in reset. Example: with real-name
     * enabled, an unverified guest gets realNameType 102, and any other unverified login type gets
     * 101, both with canNotClosed false.
     */
    public boolean startRealNameCheck(Context context, User user, Bundle bundle, boolean fromLogin) {
        removeDelays();
        deviceAntiAddiction.stop();
        boolean openRealName = LoginConfig.getInstance().isRealNameEnabled();
        if (openRealName && !user.verified) {
            if (AccountBinding.BindType.LOGIN_TYPE_GUEST.getValue().equals(user.loginType)) {
                launchRealNameActivity(context, user, fromLogin, bundle, false, 102);
            } else {
                launchRealNameActivity(context, user, fromLogin, bundle, false, 101);
            }
            return true;
        } else {
            // A verified user, or real-name switched off, goes straight to account play-time
            // handling.
            handleAccountAntiAddi();
            return false;
        }
    }

    public void handleAccountAntiAddi() {
        accountAntiAddiction.handleAntiAddi();
    }

    /**
     * Starts the device path: the device's real-name check, then its play-time limits.
     */
    public void handleDeviceRealNameCheck() {
        deviceAntiAddiction.handleDeviceRealNameCheck();
    }

    public void removeDeviceDelay() {
        deviceAntiAddiction.removeDelay10MinRunnable();
    }


    /**
     * The static instance is not cleared, so getInstance afterwards returns this same manager with
     * its callbacks unregistered.
     */
    public void release() {
        ((Application) LoginManager.getInstance().getContext().getApplicationContext()).unregisterActivityLifecycleCallbacks(this);
        listeners.clear();
    }

    /**
     * Drops both pending 10-minute delayed checks.
     */
    public void removeDelays() {
        deviceAntiAddiction.removeDelay10MinRunnable();
        accountAntiAddiction.removeDelay10MinRunnable();
    }

    public void stopAccountTimers() {
        accountAntiAddiction.stop();
    }

    /**
     * Runs the same first two steps as startRealNameCheck, then stopAccountTimers.
     */
    public void reset() {
        removeDelays();
        stopDeviceTimers();
        stopAccountTimers();
    }

    public void stopDeviceTimers() {
        deviceAntiAddiction.stop();
    }

    /**
     * When the context is already a MobileActivity, the fragment is shown in place. The entries in
     * bundle are copied last, so a caller key such as from_login replaces the value set above.
     * Otherwise a new MobileActivity flow is started: fromLogin and canNotClosed are not passed
     * on, and fixed booleans go in their place.
     */
    public final void launchRealNameActivity(Context context,  User user, boolean fromLogin, Bundle bundle, boolean canNotClosed, int realNameType) {
        if (context instanceof MobileActivity) {
            Bundle args = new Bundle();
            args.putParcelable("user", user);
            args.putBoolean("can_not_closed", canNotClosed);
            args.putBoolean("from_login", fromLogin);
            args.putInt("real_name_type", realNameType);

            if (bundle != null) {
                args.putAll(bundle);
            }
            ((MobileActivity) context).showFragment(RealNameFragment.newInstance(args));
        } else {
            MobileActivity.startRealName(context, MobileActivity.FLOW_REAL_NAME, user, true, bundle, false, realNameType);
        }
    }

    public void handleDeviceAntiAddi(boolean realNameValid, boolean isAdult) {
        deviceAntiAddiction.handleAntiAddi(realNameValid, isAdult);
    }

    /**
     * realNameStatus must be non-null. Saving also refreshes the log header and reports user info,
     * which falls back on the stored is_adult when no one is logged in.
     */
    public void saveStatus(RealNameStatus realNameStatus) {
        LoginConfig.getInstance().saveRealNameStatus(realNameStatus.toJson().toString());
        updateLogHeader();
    }

    public void updateLogHeader() {
        try {
            User user = AdsSdkManager.getInstance().getCurrentUser();
            JSONObject jsonObject = new JSONObject();
            // open_id is omitted when there is no user or the openId is empty. is_adult is always
            // written, and is 0 with no user rather than the saved device value.
            if (user != null && !TextUtils.isEmpty(user.openId)) {
                jsonObject.put("open_id", user.openId);
            }
            jsonObject.put("is_adult", user != null && user.isAdult ? 1 : 0);
            jsonObject.put("local_app_id", LoginManager.getInstance().getAppId());
            Map<String, Object> param = new HashMap<>();
            param.put("lgsdk_header", jsonObject);
            LifecycleRegistry.setHeaderInfo(param);
        } catch (Exception e) {
            // Failures while building the header are only logged; reportUserInfo below still runs
            // because it sits outside the try.
            AntiAddiLog.log("RealNameManager", "updateAppLogHeader() Exception:" + Log.getStackTraceString(e));
        }
        RealNameTracker.reportUserInfo();
    }

    /**
     * Null listeners are ignored. The same listener added twice is called twice, and release is
     * the only method here that removes listeners.
     */
    public void addListener(ActivityListener listener) {
        if (listener == null) {
            return;
        }
        listeners.add(listener);
    }

    public interface ActivityListener {
        void onActivityResumed(Activity activity);
        void onActivityStopped(Activity activity);
    }

    public enum CountState {
        START,
        PAUSE,
        FINISH
    }
}
