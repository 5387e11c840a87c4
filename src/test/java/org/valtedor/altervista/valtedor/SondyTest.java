/*
 * Tests the main screen's URL built from the globals, its offline branch, the connectivity check
 * and the settings button. The setup values exercise encoding: a link with its own query, a
 * password with an ampersand and a space, and a negative longitude.
 */
package org.valtedor.altervista.valtedor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

/** The main screen on the saved server, and the connectivity check it asks. */
@RunWith(RobolectricTestRunner.class)
public class SondyTest {
    @Before
    public void settings() {
        // The link's existing lang parameter must survive the appended settings.
        global.myLink = "http://example.org/map?lang=it";
        global.myCall = "IZ1ABC";
        // The ampersand and the space must be percent-encoded, or the server would split the
        // password into separate parameters.
        global.myPass = "p&ss word";
        global.myLat = 45.5;
        global.myLon = -9.25;
        global.myAlt = 120;
        global.height = "705px";
    }

    static void network(NetworkInfo info) {
        // Sets what the connectivity shadow reports as the active network; null means there is
        // none.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(info);
    }

    static String loaded(Activity activity) {
        return shadowOf((WebView) activity.findViewById(R.id.web)).getLastLoadedUrl();
    }

    @Test
    public void loadsServerPageWithStationSettings() {
        Activity main = Robolectric.buildActivity(sondy.class).setup().get();
        Uri url = Uri.parse(loaded(main));
        // Clearing the query before comparing checks that the base link came through unchanged.
        assertEquals("http://example.org/map", url.buildUpon().clearQuery().build().toString());
        assertEquals("it", url.getQueryParameter("lang"));
        assertEquals("IZ1ABC", url.getQueryParameter("call"));
        assertEquals("p&ss word", url.getQueryParameter("pass"));
        assertEquals("45.5", url.getQueryParameter("lat"));
        assertEquals("-9.25", url.getQueryParameter("lon"));
        // The altitude is a double, so String.valueOf gives "120.0".
        assertEquals("120.0", url.getQueryParameter("alt"));
        assertEquals(global.version, url.getQueryParameter("version"));
        assertEquals("705px", url.getQueryParameter("height"));
        assertTrue(((WebView) main.findViewById(R.id.web)).getSettings().getJavaScriptEnabled());
    }

    @Test
    public void offlineLoadsNothingAndSaysSo() {
        network(null);
        Activity main = Robolectric.buildActivity(sondy.class).setup().get();
        // A null last URL shows loadUrl was never called.
        assertNull(loaded(main));
        assertTrue(((TextView) main.findViewById(R.id.stato)).getText().toString().contains("No internet"));
    }

    @Test
    public void onlineOnlyWhenActiveNetworkIsAvailableAndConnected() {
        // The same instance is reused across network changes, so isOnline must query the network
        // on each call rather than keep an earlier answer.
        internetceck check = internetceck.getInstance(RuntimeEnvironment.getApplication());
        assertTrue(check.isOnline());
        // A network that is available but still connecting does not count as online.
        network(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTING,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTING));
        assertFalse(check.isOnline());
        // The fourth argument is false, so a connected network that is not available is also not
        // online; both conditions are needed.
        network(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, false, NetworkInfo.State.CONNECTED));
        assertFalse(check.isOnline());
    }

    @Test
    public void settingsOpensForm() {
        Activity main = Robolectric.buildActivity(sondy.class).setup().get();
        main.findViewById(R.id.settings).performClick();
        assertEquals(RequestActivity.class.getName(), FlowTest.next(main));
        assertTrue(main.isFinishing());
    }
}
