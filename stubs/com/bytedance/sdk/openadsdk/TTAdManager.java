/* Stand-in for the TouTiao / Pangle ad SDK (com.bytedance.sdk.openadsdk, not served here). */
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public class TTAdManager {

    public TTAdNative createAdNative(Context context) {
        return new TTAdNative(context);
    }
}
