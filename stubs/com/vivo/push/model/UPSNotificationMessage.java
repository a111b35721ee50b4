// Stand-in for the vivo push notification message: the message id and the content to open on click.
package com.vivo.push.model;

public class UPSNotificationMessage {
    private long msgId;
    private String skipContent;

    public long getMsgId() {
        return msgId;
    }

    public String getSkipContent() {
        return skipContent;
    }

    public void setMsgId(long msgId) {
        this.msgId = msgId;
    }

    public void setSkipContent(String skipContent) {
        this.skipContent = skipContent;
    }
}
