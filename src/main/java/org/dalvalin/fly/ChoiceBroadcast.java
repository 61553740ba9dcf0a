/*
 * Forwards every broadcast it receives to the event center as an "OpenDocument" event with payload
 * "Success", ignoring the intent's contents.
 */
package org.dalvalin.fly;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import org.dalvalin.rbridge.impl.REventsCenter;

public class ChoiceBroadcast extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        REventsCenter.getInstance(context).send("OpenDocument", "Success");
    }
}
