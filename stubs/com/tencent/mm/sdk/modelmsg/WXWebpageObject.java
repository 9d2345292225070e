// Stand-in for the old WeChat SDK's shared web page.
package com.tencent.mm.sdk.modelmsg;

public class WXWebpageObject implements WXMediaMessage.IMediaObject {
    public String webpageUrl;

    @Override
    public boolean checkArgs() {
        return webpageUrl != null && !webpageUrl.isEmpty() && webpageUrl.length() <= 10240;
    }
}
