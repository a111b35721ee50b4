// Stand-in for the Xiaomi push message: an empty message; none arrives here.
package com.xiaomi.mipush.sdk;

public class MiPushMessage {
}
