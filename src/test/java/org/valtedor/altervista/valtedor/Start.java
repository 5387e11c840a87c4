/*
 * Walks the app as a user would from launch. It builds each activity from the intent the previous
 * one started, prints the visible text of every screen, and grants any permission request with a
 * success result. The walk ends when a screen starts nothing within about five seconds.
 */
package org.valtedor.altervista.valtedor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/**
 * Starts the app under Robolectric, which stands in for the phone (README: mvn -q test -Dtest=Start).
 * It launches MainActivity, then each activity the current one starts, granting permissions when
 * asked as a user would, and prints every screen, until one waits for the user.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void start() throws Exception {
        Intent next = new Intent(Intent.ACTION_MAIN);
        next.setClassName("org.valtedor.altervista.valtedor", MainActivity.class.getName());
        while (next != null) {
            // The class comes from the intent's component name, so only explicit intents can be
            // followed.
            Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            // Passing the intent gives the activity the same action and extras it would get on a
            // phone.
            Activity activity = Robolectric.buildActivity(type, next).setup().get();
            System.out.println("== " + type.getSimpleName());
            print(activity.getWindow().getDecorView());
            ShadowActivity shadow = shadowOf(activity);
            ShadowActivity.PermissionsRequest asked = shadow.getLastRequestedPermission();
            if (asked != null) {
                System.out.println("   granting " + String.join(", ", asked.requestedPermissions));
                shadowOf(activity.getApplication()).grantPermissions(asked.requestedPermissions);
                // A new int array is all zeros, and 0 is PERMISSION_GRANTED, so every requested
                // permission is reported as granted.
                activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[asked.requestedPermissions.length]);
            }
            next = null;
            // Up to 50 polls of 100 ms each, giving a delayed start such as the splash's time to
            // fire.
            for (int i = 0; i < 50 && next == null; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                do next = shadow.getNextStartedActivity(); // skips the system's permission dialog
                while (next != null && next.getComponent() == null);
                if (next == null) Thread.sleep(100);
            }
        }
        System.out.println("   (waits for the user)");
    }

    private static void print(View view) {
        // A hidden view is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // Buttons are text views too, so their labels print; an empty field prints its hint in
            // brackets so input boxes still show up.
            System.out.println("   " + (text.length() > 0 ? text.getText() : "[" + text.getHint() + "]"));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
        }
    }
}
