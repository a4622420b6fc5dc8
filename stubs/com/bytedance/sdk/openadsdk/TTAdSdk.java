/* Stand-in for the TouTiao / Pangle ad SDK (com.bytedance.sdk.openadsdk, not served here): keeps the app id given to init. */
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public class TTAdSdk {

    private static String appId = null;
    private static final TTAdManager adManager = new TTAdManager();

    public static void init(Context context, TTAdConfig config) {
        appId = config.getAppId();
    }

    public static TTAdManager getAdManager() {
        return adManager;
    }

    static String getAppId() {
        return appId;
    }
}
