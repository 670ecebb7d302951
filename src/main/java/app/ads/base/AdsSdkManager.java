package app.ads.base;

import android.content.Context;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.log2.AppLogManager;

/**
 * The SDK's one manager, made by the SDK's start for its login mode. It hears the device id from the app log and
 * hands it to every listener that was set or added.
 */
public class AdsSdkManager implements AppLogManager.IdListener {

    private static AdsSdkManager instance;

    public final int loginMode;
    public final List<IdListener> idListeners = new CopyOnWriteArrayList<>();
    public boolean enableMultiProcess;
    public Context context;

    public interface IdListener {
        void onIdLoad(String deviceId);
    }

    public AdsSdkManager(int loginMode) {
        this.loginMode = loginMode;
    }

    public static AdsSdkManager getInstance() {
        return instance;
    }

    public static void setInstance(AdsSdkManager manager) {
        instance = manager;
    }

    public void init(Context context) {
        this.context = context.getApplicationContext();
    }

    public void setIdListener(IdListener listener) {
        idListeners.add(listener);
    }

    public void addIdListener(IdListener listener) {
        idListeners.add(listener);
    }

    public void setEnableMultiProcess(boolean enable) {
        enableMultiProcess = enable;
    }

    @Override
    public void onDeviceId(String did) {
        for (IdListener listener : idListeners) {
            listener.onIdLoad(did);
        }
    }
}
