// Stand-in for the Huawei HMS agent's connect callback: receives the connect result code.
package com.huawei.android.hms.agent.common.handler;

public interface ConnectHandler {
    void onConnect(int rst);
}
