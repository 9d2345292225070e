// Stand-in for the old WeChat SDK's shared text.
package com.tencent.mm.sdk.modelmsg;

public class WXTextObject implements WXMediaMessage.IMediaObject {
    public String text;

    @Override
    public boolean checkArgs() {
        return text != null && !text.isEmpty() && text.length() <= 10240;
    }
}
