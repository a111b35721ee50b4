/*
 * Receives push data messages by handing them to the SDK's compatible callback service with the
 * application context instead of the service context, then logs the message's toString().
 */
package com.belrolix.lock;

import android.content.Context;
import android.util.Log;

import com.heytap.msp.push.mode.DataMessage;
import com.heytap.msp.push.service.CompatibleDataMessageCallbackService;

public class MyOppoPushService extends CompatibleDataMessageCallbackService {
    @Override
    public void processMessage(Context context, DataMessage dataMessage) {
        super.processMessage(context.getApplicationContext(), dataMessage);
        Log.d("MyOppoPushService", "processMessage: " + dataMessage.toString());
    }
}
