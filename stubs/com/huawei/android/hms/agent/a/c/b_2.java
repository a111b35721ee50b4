// Stand-in for the Huawei HMS agent's get-token callback (obfuscated name): receives the request's result code.
package com.huawei.android.hms.agent.a.c;

public interface b_2 {
    void a(int rtnCode);
}
