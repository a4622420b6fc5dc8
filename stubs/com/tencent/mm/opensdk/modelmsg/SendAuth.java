/* Stand-in for the WeChat OpenSDK (com.tencent.mm.opensdk, not served here): the login request. */
package com.tencent.mm.opensdk.modelmsg;

import android.os.Bundle;

import com.tencent.mm.opensdk.modelbase.BaseReq;

public class SendAuth {

    public static class Req extends BaseReq {
        public String scope;
        public String state;

        @Override
        public void toBundle(Bundle bundle) {
            bundle.putString("scope", scope);
            bundle.putString("state", state);
        }
    }
}
