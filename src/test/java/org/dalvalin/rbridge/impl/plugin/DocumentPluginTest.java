/*
 * Checks the document module. open shares a file from the app's external download folder with a
 * chooser through a content uri with read permission, the chooser's pick broadcast reports Success
 * to the page as an OpenDocument event, and a path that climbs out of the folder is refused.
 * preview broadcasts to the app's package, where PreviewBroadcast opens the url for viewing.
 */
package org.dalvalin.rbridge.impl.plugin;

import static org.dalvalin.rbridge.BridgeTest.call;
import static org.dalvalin.rbridge.BridgeTest.told;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.PendingIntent;
import android.content.Intent;
import android.os.Environment;

import java.io.File;

import org.dalvalin.fly.ChoiceBroadcast;
import org.dalvalin.fly.MainActivity;
import org.dalvalin.fly.MainActivityTest;
import org.dalvalin.rbridge.impl.RSystemWebView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DocumentPluginTest {

    @Test
    public void openStartsChooserAndReportsPick() throws Exception {
        MainActivity activity = MainActivityTest.launch();
        RSystemWebView webView = MainActivityTest.webView(activity);
        File download = activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        // The url in the call is taken relative to this folder, so /a.pdf names this file.
        assertTrue(new File(download, "a.pdf").createNewFile());

        call(webView, "document", "open", "{\"url\":\"/a.pdf\"}", "1");
        assertTrue(told(webView).matches("onRBridgeResult\\(\"1\",\\{.*\"successed\":true.*"));
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The provider's download path maps onto the external download folder, so the file is
        // shared by a content uri, not a file path.
        assertEquals("content://org.dalvalin.rbridge.provider/download/a.pdf", view.getDataString());
        assertEquals("application/pdf", view.getType());
        // Without the read grant, the app picked in the chooser could not open the content uri.
        assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);

        // FLAG_NO_CREATE only fetches the PendingIntent that open registered for ChoiceBroadcast;
        // if open had made none this returns null and send throws. Sending it acts as the user's
        // pick.
        PendingIntent.getBroadcast(activity, 0, new Intent(activity, ChoiceBroadcast.class), PendingIntent.FLAG_NO_CREATE).send();
        assertEquals("onRBridgeEvent(\"OpenDocument\",\"Success\")", told(webView));

        // ../ would leave the download folder, so open answers successed false with the msg
        // Invalid file path.
        call(webView, "document", "open", "{\"url\":\"/../a.pdf\"}", "2");
        String failure = told(webView);
        assertTrue(failure.contains("\"successed\":false"));
        assertTrue(failure.contains("\"msg\":\"Invalid file path\""));
    }

    @Test
    public void previewOpensUrlForViewing() {
        MainActivity activity = MainActivityTest.launch();
        RSystemWebView webView = MainActivityTest.webView(activity);
        call(webView, "document", "preview", "{\"url\":\"http://example.com/a.pdf\"}", "3");
        assertTrue(told(webView).contains("\"successed\":true"));
        // preview sends its broadcast to the app's own package, where PreviewBroadcast starts the
        // ACTION_VIEW checked next.
        assertEquals("org.dalvalin.fly", shadowOf(activity).getBroadcastIntents().get(0).getPackage());
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://example.com/a.pdf", view.getDataString());
    }
}
