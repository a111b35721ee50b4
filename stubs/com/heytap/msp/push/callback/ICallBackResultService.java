// Stand-in for the OPPO (heytap) push result callback: the answers to register, unregister and the status queries.
package com.heytap.msp.push.callback;

public interface ICallBackResultService {
    void onRegister(int code, String registerId);

    void onUnRegister(int code);

    void onGetPushStatus(int code, int status);

    void onGetNotificationStatus(int code, int status);

    void onError(int responseCode, String msg);

    void onSetPushTime(int code, String result);
}
