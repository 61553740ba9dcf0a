/*
 * Drives MainActivity under Robolectric. The splash fragment gives way to the web page after three
 * seconds, and back either walks the page history or shows a toast. A local UpdateApiServer, which
 * the tests point https.proxyPort at, plays the update API, so the version check at launch can be
 * tested offering or withholding an update. launch and webView are shared with the bridge and
 * plugin tests.
 */
package org.dalvalin.fly;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;

import java.util.concurrent.TimeUnit;

import org.dalvalin.rbridge.impl.RSystemWebView;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import updateapi.UpdateApiServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Null in tests that start no server, and stopServer then only resets the property.
     */
    private UpdateApiServer server;

    /** MainActivity as Android launches it, past the 3 s splash. */
    public static MainActivity launch() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        // Runs the main-looper tasks due within 3 s, which lets the splash timer fire and the page
        // fragment replace BgFragment.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        return activity;
    }

    public static RSystemWebView webView(MainActivity activity) {
        // Only valid once the page is shown: during the splash the container holds a BgFragment
        // and the cast throws.
        return ((WebViewFragment) activity.getSupportFragmentManager().findFragmentById(R.id.container)).getWebView();
    }

    @After
    public void stopServer() throws Exception {
        // Moves the proxy property off this server's port, so a later test that starts no server
        // is not sent there.
        System.setProperty("https.proxyPort", "9");
        if (server != null) {
            server.stop();
        }
    }

    @Test
    public void splashThenPage() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof BgFragment);
        // At 2.9 s the splash is still in place; the next 100 ms reaches the 3 s mark and the page
        // loads index.html.
        ShadowLooper.idleMainLooper(2900, TimeUnit.MILLISECONDS);
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof BgFragment);
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertEquals("file:///android_asset/index.html", shadowOf(webView(activity)).getLastLoadedUrl());
    }

    @Test
    public void backGoesBackInHistoryElseAsksAgain() {
        MainActivity splash = Robolectric.setupActivity(MainActivity.class);
        // Back during the splash, with no web view shown yet, still gives the toast.
        splash.onBackPressed();
        assertEquals("再次点击返回键退出应用", ShadowToast.getTextOfLatestToast());

        MainActivity activity = launch();
        // Clears the toast from the splash press, so the assertNull below sees only the press on
        // the page.
        ShadowToast.reset();
        // Two history entries make canGoBack true, so back calls goBack once and shows no toast.
        shadowOf(webView(activity)).pushEntryToHistory("file:///android_asset/index.html");
        shadowOf(webView(activity)).pushEntryToHistory("file:///android_asset/next.html");
        activity.onBackPressed();
        assertEquals(1, shadowOf(webView(activity)).getGoBackInvocations());
        assertNull(ShadowToast.getTextOfLatestToast());

        // With no history left, back shows the toast again and the first press does not finish the
        // activity.
        shadowOf(webView(activity)).setCanGoBack(false);
        activity.onBackPressed();
        assertEquals("再次点击返回键退出应用", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
    }

    private void startServer(String token, String version) throws Exception {
        // Builds come as app id, version, url triples. The app's own id also gets an older 1.0.9
        // build, which the server must pass over for the tested version, and another app's 9.9.9
        // build must not be answered for this app. Port 0 lets the proxy take any free port, read
        // back through getPort.
        server = new UpdateApiServer(0, token, "YOUR_PGYER_APP_ID", "1.0.9", "http://example.com/old.apk",
                "YOUR_PGYER_APP_ID", version, "http://example.com/new.apk", "OTHER_APP", "9.9.9", "http://example.com/other.apk");
        System.setProperty("https.proxyPort", String.valueOf(server.getPort()));
    }

    @Test
    public void newerVersionOffersUpdate() throws Exception {
        // 1.0.14 and 1.1 are both above 1.0.13, which gets no offer below; 1.1 checks that a
        // version with fewer parts still compares part by part.
        assertOffer("1.0.14");
        stopServer();
        assertOffer("1.1");
    }

    private void assertOffer(String version) throws Exception {
        ShadowDialog.reset();
        startServer("YOUR_API_TOKEN", version);
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        // The answer arrives asynchronously, so this polls up to 100 times 50 ms (5 s), idling the
        // main looper each round so the dialog can be shown.
        for (int i = 0; i < 100 && ShadowDialog.getLatestDialog() == null; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The negative button is the one that takes the offer: it must open the newest build's url
        // for viewing.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("http://example.com/new.apk", intent.getDataString());
    }

    @Test
    public void sameVersionOrErrorBodyOffersNothing() throws Exception {
        startServer("YOUR_API_TOKEN", "1.0.13");
        // The same version as the app's is logged under the UPDATE tag as NO NEED TO UPDATE.
        assertNoOffer("NO NEED TO UPDATE");
        server.stop();
        // A token other than the one the app sends gets the server's 403 body, which the app logs
        // as an error and offers nothing.
        startServer("OTHER_TOKEN", "1.0.14");
        assertNoOffer("Error - ");
    }

    private static void assertNoOffer(String logged) throws Exception {
        ShadowLog.clear();
        Robolectric.setupActivity(MainActivity.class);
        // Waits on the log rather than on a dialog, since none is expected, then idles once so
        // that a late dialog would still show before assertNull.
        for (int i = 0; i < 100 && !ShadowLog.getLogsForTag("UPDATE").toString().contains(logged); i++) {
            Thread.sleep(50);
        }
        ShadowLooper.idleMainLooper();
        assertTrue(ShadowLog.getLogsForTag("UPDATE").toString().contains(logged));
        assertNull(ShadowDialog.getLatestDialog());
    }
}
