// Stand-in for the Xiaomi push command message: the command name and its result code.
package com.xiaomi.mipush.sdk;

public class MiPushCommandMessage {
    private String command;
    private long resultCode;

    public String getCommand() {
        return command;
    }

    public long getResultCode() {
        return resultCode;
    }

    @Override
    public String toString() {
        return "command=" + command + ", resultCode=" + resultCode;
    }
}
