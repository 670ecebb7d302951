/* Stand-in for Alipay mPaaS Nebula (H5 container), which no registry serves: only the members WebViewHelper uses. */
package com.alipay.mobile.framework;

import java.util.HashMap;
import java.util.Map;

/** Services by interface name; null for one that no framework init has registered. */
public class MicroApplicationContext {
    private final Map<String, Object> services = new HashMap<>();

    public synchronized void registerService(String name, Object service) {
        services.put(name, service);
    }

    public synchronized Object findServiceByInterface(String name) {
        return services.get(name);
    }
}
