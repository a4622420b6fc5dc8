/* Stand-in for the WeChat OpenSDK (com.tencent.mm.opensdk, not served here): a request to WeChat. */
package com.tencent.mm.opensdk.modelbase;

import android.os.Bundle;

public abstract class BaseReq {
    public abstract void toBundle(Bundle bundle);
}
