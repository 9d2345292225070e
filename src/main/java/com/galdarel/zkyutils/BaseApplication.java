/*
 * Base Application that captures the application context, runs the subclass's init and then
 * initializes Fresco with that context.
 */
package com.galdarel.zkyutils;

import android.app.Application;
import android.content.Context;

import com.facebook.drawee.backends.pipeline.Fresco;

public abstract class BaseApplication extends Application {
    protected Context appContext;
    /** The server base URL (manifest meta-data URL_DOMAIN, read by the subclass), ending in "/". */
    public static String urlDomain;

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();
        // init runs before Fresco.initialize, so it must not use Fresco; appContext is already set
        // when it runs.
        init();
        Fresco.initialize(appContext);
    }

    protected abstract void init();
}
