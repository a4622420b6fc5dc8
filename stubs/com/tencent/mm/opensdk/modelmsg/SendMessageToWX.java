/* Stand-in for the WeChat OpenSDK (com.tencent.mm.opensdk, not served here): the share request. */
package com.tencent.mm.opensdk.modelmsg;

import android.os.Bundle;

import com.tencent.mm.opensdk.modelbase.BaseReq;

public class SendMessageToWX {

    public static class Req extends BaseReq {
        public static final int WXSceneSession = 0;
        public static final int WXSceneTimeline = 1;

        public WXMediaMessage message;
        public int scene;

        @Override
        public void toBundle(Bundle bundle) {
            bundle.putInt("scene", scene);
            bundle.putByteArray("imageData", message.mediaObject.imageData);
            bundle.putByteArray("thumbData", message.thumbData);
        }
    }
}
