/* Stand-in for the WeChat OpenSDK (com.tencent.mm.opensdk, not served here): a message to share. */
package com.tencent.mm.opensdk.modelmsg;

public class WXMediaMessage {
    public WXImageObject mediaObject;
    public byte[] thumbData;
}
