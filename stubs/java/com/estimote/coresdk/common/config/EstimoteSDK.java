/*
 * Stand-in for the Estimote core SDK (a device SDK that no registry serves): the SDK set-up the
 * application runs once. The stand-in talks to no cloud, so the credentials and the logging switch
 * are only kept.
 */
package com.estimote.coresdk.common.config;

import android.content.Context;

public class EstimoteSDK {
    private static Context applicationContext;
    private static String appId;
    private static String appToken;
    private static boolean debugLogging;

    public static void initialize(Context context, String appId, String appToken) {
        EstimoteSDK.applicationContext = context.getApplicationContext();
        EstimoteSDK.appId = appId;
        EstimoteSDK.appToken = appToken;
    }

    public static void enableDebugLogging(boolean enable) {
        EstimoteSDK.debugLogging = enable;
    }
}
