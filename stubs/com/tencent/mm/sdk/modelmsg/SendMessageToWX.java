// Stand-in for the old WeChat SDK's share request and response.
package com.tencent.mm.sdk.modelmsg;

import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

public final class SendMessageToWX {
    private SendMessageToWX() {
    }

    public static class Req extends BaseReq {
        public static final int WXSceneSession = 0;
        public static final int WXSceneTimeline = 1;
        public WXMediaMessage message;
        public int scene;

        /** A message with a valid media object, title up to 512 chars, description up to 1024, thumbnail up to 32 KB. */
        public boolean checkArgs() {
            WXMediaMessage m = message;
            return m != null && m.mediaObject != null && m.mediaObject.checkArgs()
                    && (m.title == null || m.title.length() <= 512)
                    && (m.description == null || m.description.length() <= 1024)
                    && (m.thumbData == null || m.thumbData.length <= 32768);
        }
    }

    public static class Resp extends BaseResp {
        @Override
        public int getType() {
            return ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX;
        }
    }
}
