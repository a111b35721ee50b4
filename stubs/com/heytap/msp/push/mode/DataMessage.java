// Stand-in for the OPPO (heytap) push data message: the message's content (the service base fills it from
// the start intent's "content" extra), written out by toString, which is all the app reads of it.
package com.heytap.msp.push.mode;

public class DataMessage {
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
