// Stand-in for the old WeChat SDK's shared message.
package com.tencent.mm.sdk.modelmsg;

public final class WXMediaMessage {
    public IMediaObject mediaObject;
    public String title;
    public String description;
    public byte[] thumbData;

    public WXMediaMessage(IMediaObject mediaObject) {
        this.mediaObject = mediaObject;
    }

    public interface IMediaObject {
        boolean checkArgs();
    }
}
