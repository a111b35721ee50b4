/*
 * Receives an email-account request's result code on the main thread.
 */
package com.privaria.email;

public interface ResultCallback {
    void onResult(int errorCode);
}
