/*
 * Application class that, at process start, installs a ClearDataExceptionHandler as the default
 * handler for uncaught exceptions on threads that have none of their own.
 */
package org.gardarel.quran;

import android.app.Application;

import app.ui.ClearDataExceptionHandler;

public final class QuranApplication extends Application {
    public static final int UNSET_FLAG;

    static {
        UNSET_FLAG = 0;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Thread.setDefaultUncaughtExceptionHandler(new ClearDataExceptionHandler(this));
    }

}
