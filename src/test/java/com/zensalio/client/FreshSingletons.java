/*
 * Runs as a Robolectric lifecycle plugin before each test's application is set up. Through
 * reflection it sets the static field named instance to null on three classes, so nothing built
 * with the previous test's context carries over.
 */
package com.zensalio.client;

import com.zensalio.client.cache.AddressManager;
import com.zensalio.client.cache.NoticeManager;
import com.zensalio.client.common.PreferenceUtils;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

/**
 * Each Robolectric test has a new application, while the app's singletons keep the first one's
 * context: before each test sets up its application, the three that keep a context are forgotten.
 */
public class FreshSingletons implements TestEnvironmentLifecyclePlugin {

    @Override
    public void onSetupApplicationState() {
        try {
            for (Class<?> type : new Class<?>[] {PreferenceUtils.class, AddressManager.class, NoticeManager.class}) {
                // Each class must declare a field named exactly instance; if one is missing,
                // NoSuchFieldException is thrown and reported as IllegalStateException.
                java.lang.reflect.Field instance = type.getDeclaredField("instance");
                instance.setAccessible(true);
                // Setting with a null target works only because the field is static.
                instance.set(null, null);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
