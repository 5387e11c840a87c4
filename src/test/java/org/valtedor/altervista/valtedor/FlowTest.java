/*
 * Robolectric tests of the start-up path: splash, permission gate, routing by saved preferences, a
 * blocked server link and the settings form. Each test seeds the static global fields and the
 * private preferences file through the helpers, then builds an activity. It then reads the next
 * started intent to see where control went. The before method runs ahead of every test because the
 * globals are static and would otherwise carry values from one test into the next.
 */
package org.valtedor.altervista.valtedor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;

/** Splash, permission gate, routing on saved settings, banned server, settings form. */
@RunWith(RobolectricTestRunner.class)
public class FlowTest {
    /**
     * Prefix put before every preference key; save writes keys as this prefix plus the global
     * field's name.
     */
    static final String K = "org.valtedor.altervista.valtedor.";
    /**
     * The four permissions the gate is expected to ask for; the order matters because one test
     * compares the first three against the request.
     */
    static final String[] PERMISSIONS = {Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION};

    @Before
    public void reset() {
        // Chained assignment sets all three strings to empty, the unconfigured state.
        global.myLink = global.myCall = global.myPass = "";
        global.myLat = global.myLon = global.myAlt = 0;
        global.height = "900px";
    }

    /**
     * Same file name and mode the app is expected to read at the gate, so values written here are
     * the ones it loads.
     */
    static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("org.valtedor.altervista.valtedor", Context.MODE_PRIVATE);
    }

    /**
     * All six settings are stored as strings, numbers included; only the link and coordinates
     * vary, while call, password and altitude are fixed.
     */
    static void save(String link, String lat, String lon) {
        prefs().edit().putString(K + "myLink", link).putString(K + "myCall", "IZ1ABC").putString(K + "myPass", "secret")
                .putString(K + "myLat", lat).putString(K + "myLon", lon).putString(K + "myAlt", "120").apply();
    }

    /**
     * Granting every permission first lets the gate skip its request and go straight to routing on
     * the saved settings.
     */
    static Activity ceck() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        return Robolectric.buildActivity(CeckActivity.class).setup().get();
    }

    /**
     * Returns the class name of the next started activity, or null if none; each call consumes one
     * intent from the shadow's queue, so a second call sees the following start.
     */
    static String next(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent == null ? null : intent.getComponent().getClassName();
    }

    @Test
    public void splashStartsGateAfterDelayAndStoresHeight() throws Exception {
        Activity splash = Robolectric.buildActivity(MainActivity.class).setup().get();
        View layout = splash.findViewById(R.id.lanch_layout);
        String started = null;
        // The splash waits in real time before starting the gate, so the loop idles the main
        // looper and sleeps 100 ms between polls, giving up after 60 tries, about six seconds.
        for (int i = 0; i < 60 && started == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            started = next(splash);
            if (started == null) Thread.sleep(100);
        }
        assertEquals(CeckActivity.class.getName(), started);
        // Expected height scales the layout's aspect ratio to a width of 480: a 480x800 layout
        // gives (int)(480.0*800/480) = 800, so "800px".
        assertEquals((int) (480.0 * layout.getHeight() / layout.getWidth()) + "px", global.height);
        assertTrue(splash.isFinishing());
    }

    @Test
    public void gateAsksMissingPermissionsAndAnswerThatMayBeAskedAgainRestartsSplash() {
        // Only fine location is pre-granted, so the gate should ask for the other three in the
        // array's order.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Activity gate = Robolectric.buildActivity(CeckActivity.class).setup().get();
        assertEquals(Arrays.asList(PERMISSIONS).subList(0, 3),
                Arrays.asList(shadowOf(gate).getLastRequestedPermission().requestedPermissions));
        shadowOf(gate).getNextStartedActivity(); // the system's permission dialog
        // A rationale of true for every permission means the user may be asked again, which the
        // gate should answer by restarting the splash.
        for (String permission : PERMISSIONS) shadowOf(gate.getPackageManager()).setShouldShowRequestPermissionRationale(permission, true);
        // Each -1 is PERMISSION_DENIED, so all four are refused.
        gate.onRequestPermissionsResult(18, PERMISSIONS, new int[] {-1, -1, -1, -1});
        assertEquals(MainActivity.class.getName(), next(gate));
        assertTrue(gate.isFinishing());
    }

    @Test
    public void savedSettingsOpenMainScreen() {
        save("http://example.org/map", "45.5", "9.25");
        Activity gate = ceck();
        assertEquals(sondy.class.getName(), next(gate));
        assertEquals("http://example.org/map", global.myLink);
        assertEquals("IZ1ABC", global.myCall);
        assertEquals("secret", global.myPass);
        // A delta of 0 demands exact equality; 45.5 and 9.25 are exact in binary, so parsing the
        // saved strings must produce them exactly.
        assertEquals(45.5, global.myLat, 0);
        assertEquals(9.25, global.myLon, 0);
        assertEquals(120, global.myAlt, 0);
    }

    @Test
    public void unconfiguredOpensForm() {
        // With no preferences at all the gate opens the form.
        assertEquals(RequestActivity.class.getName(), next(ceck()));
        // Zero coordinates, written as "0" and "0.0", both count as unconfigured.
        save("http://example.org/map", "0", "0.0");
        assertEquals(RequestActivity.class.getName(), next(ceck()));
        // Clears globals that the previous gate run may have filled, so the final check on the
        // call is meaningful.
        reset();
        save("http://example.org/map", "45", "9");
        // With one key missing the gate still routes to the form and leaves the globals unfilled,
        // shown by the call staying empty.
        prefs().edit().remove(K + "myAlt").apply();
        assertEquals(RequestActivity.class.getName(), next(ceck()));
        assertEquals("", global.myCall);
    }

    @Test
    public void bannedLinkInAnyCaseShowsViolationDialogWhoseCloseFinishes() {
        // Mixed case in the link checks that the match ignores case.
        save("https://Maps.RadioSondy.SK/live", "45", "9");
        Activity gate = ceck();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertTrue(shadowOf(dialog).getTitle().toString().endsWith("Violation Detected"));
        assertNull(next(gate));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling runs the click handler's work and the finish it triggers on the main looper.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(gate.isFinishing());
    }

    /**
     * Fills the fields in the order of ids; passing fewer values leaves the later fields untouched
     * before save is pressed.
     */
    static Activity form(String... values) {
        Activity form = Robolectric.buildActivity(RequestActivity.class).setup().get();
        int[] ids = {R.id.link, R.id.call, R.id.password, R.id.lat, R.id.lon, R.id.alt};
        for (int i = 0; i < values.length; i++) ((EditText) form.findViewById(ids[i])).setText(values[i]);
        form.findViewById(R.id.butsave).performClick();
        return form;
    }

    static String text(Activity activity, int id) {
        return ((EditText) activity.findViewById(id)).getText().toString();
    }

    /**
     * String.valueOf turns a missing error into "null" instead of throwing.
     */
    static String error(Activity activity, int id) {
        return String.valueOf(((EditText) activity.findViewById(id)).getError());
    }

    @Test
    public void formSavesGoodSetAndOpensMainScreen() {
        // The spaces around the link should be trimmed before it is saved.
        Activity form = form(" http://example.org/map ", "IZ1ABC", "secret", "45.5", "-9.25", "120");
        assertEquals(sondy.class.getName(), next(form));
        // Six keys means exactly the six settings and nothing else.
        assertEquals(6, prefs().getAll().size());
        assertEquals("http://example.org/map", prefs().getString(K + "myLink", null));
        assertEquals("-9.25", prefs().getString(K + "myLon", null));
        assertEquals("IZ1ABC", global.myCall);
        assertEquals(-9.25, global.myLon, 0);
    }

    @Test
    public void formMarksEachBadFieldAndSavesNothing() {
        // Empty link, blank password, non-numeric latitude and empty altitude are bad; call and
        // longitude are good.
        Activity form = form("", "IZ1ABC", " ", "north", "9", "");
        assertEquals("Enter a valid link..", error(form, R.id.link));
        assertEquals("IZ1ABC", text(form, R.id.call));
        assertEquals("Enter a Password..", error(form, R.id.password));
        // Bad numeric fields get the message as their text, while link and password get it as an
        // error mark.
        assertEquals("Latitude invalid..", text(form, R.id.lat));
        assertEquals("9", text(form, R.id.lon));
        assertEquals("Altitude invalid..", text(form, R.id.alt));
        assertTrue(prefs().getAll().isEmpty());
        assertNull(next(form));
        // Back stays clickable even though nothing was saved.
        assertTrue(form.findViewById(R.id.backa).isClickable());
        // Fixing only the other fields leaves the link missing: its mark is not taken as a link.
        ((EditText) form.findViewById(R.id.password)).setText("secret");
        ((EditText) form.findViewById(R.id.lat)).setText("45");
        ((EditText) form.findViewById(R.id.alt)).setText("120");
        form.findViewById(R.id.butsave).performClick();
        assertTrue(prefs().getAll().isEmpty());
        assertNull(next(form));
    }

    @Test
    public void formOpensPrefilledWhenConfiguredAndBackReturnsToMainScreen() {
        // With these globals set, the form should open prefilled and show back.
        global.myLink = "http://example.org/map";
        global.myCall = "IZ1ABC";
        global.myLat = 45.5;
        Activity form = Robolectric.buildActivity(RequestActivity.class).setup().get();
        assertEquals("http://example.org/map", text(form, R.id.link));
        assertEquals("45.5", text(form, R.id.lat));
        View back = form.findViewById(R.id.backa);
        assertEquals(View.VISIBLE, back.getVisibility());
        back.performClick();
        assertEquals(sondy.class.getName(), next(form));
        assertTrue(form.isFinishing());
    }
}
