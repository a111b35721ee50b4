// Stand-in for the Huawei HMS agent's get-push-state callback (obfuscated name): receives the request's result code.
package com.huawei.android.hms.agent.a.c;

public interface a_2 {
    void a(int retCode);
}
