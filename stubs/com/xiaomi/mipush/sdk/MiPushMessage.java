// Stand-in for the Xiaomi push message: the message's content (PushMessageReceiver fills it from the
// broadcast's "content" extra), written out by toString, which is all the app reads of it.
package com.xiaomi.mipush.sdk;

public class MiPushMessage {
    private String content;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    @Override
    public String toString() {
        return "content={" + content + "}";
    }
}
