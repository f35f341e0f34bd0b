// Stand-in for the old WeChat SDK (not served by any registry): the request that shares a message
// to a chat or to the timeline.
package com.tencent.mm.sdk.openapi;

public class SendMessageToWX {
    public static class Req extends BaseReq {
        public static final int WXSceneSession = 0;
        public static final int WXSceneTimeline = 1;

        public WXMediaMessage message;
        public int scene;

        @Override
        String refusal() {
            if (scene != WXSceneSession && scene != WXSceneTimeline) return "unknown scene " + scene;
            if (message == null || message.mediaObject == null) return "no message";
            String missing = message.mediaObject.missingField();
            return missing == null ? null : "message without " + missing;
        }
    }
}
