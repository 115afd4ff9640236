package com.rennevia;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustFactory;
import com.adjust.sdk.ILogger;

import java.lang.reflect.Proxy;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Used by Robolectric in place of CrownApplication. It grants the normal permissions that a
 * device grants at install, and keeps Adjust offline, since this machine has no network: Adjust
 * then starts and queues, and tries no host. Adjust logs nothing in production, so a logger
 * keeps what it says for the tests.
 */
public class TestCrownApplication extends CrownApplication {

    /**
     * Copy-on-write, since Adjust may add lines from its own threads while a test reads them.
     */
    static final List<String> ADJUST_LOG = new CopyOnWriteArrayList<>();

    @Override
    public void onCreate() {
        // Everything here happens before super.onCreate, so the grants, logger and offline mode
        // are in place when CrownApplication starts.
        shadowOf(this).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE);
        AdjustFactory.setLogger((ILogger) Proxy.newProxyInstance(ILogger.class.getClassLoader(),
                new Class<?>[] {ILogger.class}, (proxy, method, args) -> {
                    // Only calls shaped as a format followed by its argument array are kept; all
                    // other logger calls return null unrecorded.
                    if (args != null && args[0] instanceof String && args[1] instanceof Object[]) {
                        ADJUST_LOG.add(String.format((String) args[0], (Object[]) args[1]));
                    }
                    return null;
                }));
        Adjust.setOfflineMode(true);
        super.onCreate();
    }
}
