/*
 * Reads the id from LifecycleRegistry.getToken on every call; nothing is cached here.
 */
package app.device;

import com.tracker.core.LifecycleRegistry;

/**
 * The device id the SDK's requests carry: the one the AppLog SDK registered, empty until it has.
 */
public class DeviceInfo {

    public static String getDeviceId() {
        return LifecycleRegistry.getToken();
    }
}
