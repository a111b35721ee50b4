// Stand-in for the Huawei HMS agent's connect callback (obfuscated name): receives the connect result code.
package com.huawei.android.hms.agent.common.n;

public interface a_2 {
    void a(int rst);
}
