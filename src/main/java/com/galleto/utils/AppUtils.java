/*
 * Holds a context only for the running-service check; the static log method writes Log.d lines and
 * needs no instance.
 */
package com.galleto.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.util.Log;

public class AppUtils {

    private Context mContext;

    public AppUtils(Context mContext) {
        this.mContext = mContext;
    }

    public static void log(String tag, String message) {
        Log.d(tag, message);
    }

    /**
     * True while the ActivityManager lists a running service of the given class.
     */
    public boolean isServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE asks for every entry. Comparing fully qualified class names keeps a
        // same-named class in another package from matching. On newer Android versions,
        // getRunningServices lists only the caller's own services.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }
}
