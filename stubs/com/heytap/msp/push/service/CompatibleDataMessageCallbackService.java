// Stand-in for the OPPO (heytap) push message service base: a service that takes no binding; a start with
// the com.coloros.mcs.action.RECEIVE_MCS_MESSAGE intent hands processMessage a DataMessage of the intent's
// String extra "content".
package com.heytap.msp.push.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.heytap.msp.push.mode.DataMessage;

public class CompatibleDataMessageCallbackService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && "com.coloros.mcs.action.RECEIVE_MCS_MESSAGE".equals(intent.getAction())) {
            DataMessage message = new DataMessage();
            message.setContent(intent.getStringExtra("content"));
            processMessage(this, message);
        }
        return START_NOT_STICKY;
    }

    public void processMessage(Context context, DataMessage dataMessage) {
    }
}
