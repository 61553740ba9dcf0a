package org.dalvalin.fly;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens the url that DocumentPlugin's preview broadcasts for viewing with the system.
 */
public class PreviewBroadcast extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(intent.getStringExtra("url")));
        // A receiver's context is not an activity, and starting an activity from it without this
        // flag throws.
        view.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(view);
    }
}
