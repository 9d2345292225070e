/*
 * Robolectric shadow that makes RxJava's platform check return the sandbox's SDK_INT instead of
 * reading android.os.Build through the system class loader.
 */
package com.zensalio.client.ui;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * RxJava 1 asks the system class loader for android.os.Build$VERSION; on this host that is
 * android-all's class outside the sandbox, whose natives are missing. The answer a device gives.
 */
@Implements(className = "rx.internal.util.PlatformDependent", isInAndroidSdk = false)
public class ShadowRxPlatform {
    @Implementation
    protected static int resolveAndroidApiVersion() {
        return android.os.Build.VERSION.SDK_INT;
    }
}
