/*
 * Reports whether a service with the given class's fully qualified name is among the services
 * ActivityManager lists as running.
 */
package com.jalteno.safetyguard.uitls;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

public class ServiceUtil {
    public static boolean isServiceRunning(Context context,Class<?> serviceClass) {
        ActivityManager activityManager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
        // At most 1024 running services are examined, and a class-name match counts whichever
        // process hosts it.
        List<ActivityManager.RunningServiceInfo> serviceList = activityManager.getRunningServices(1024);

        for(ActivityManager.RunningServiceInfo serviceInfo : serviceList) {
            if(serviceClass.getName().equals(serviceInfo.service.getClassName())) {
                return true;
            }
        }
        return false;
    }
}
