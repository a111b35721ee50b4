// Stand-in for the Huawei HMS agent's get-push-state callback: receives the request's result code.
package com.huawei.android.hms.agent.push.handler;

public interface GetPushStateHandler {
    void onResult(int retCode);
}
