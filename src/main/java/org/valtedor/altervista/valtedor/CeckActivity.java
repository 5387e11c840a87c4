/*
 * Decides where the app goes after the splash screen. On Android M and later it first makes sure
 * the location and storage permissions are held. It then loads the saved settings from
 * SharedPreferences into global and routes to sondy when they are complete, or to RequestActivity
 * when they are not. When permissions are missing it asks for them and stops; the answer arrives
 * in onRequestPermissionsResult, which either closes the app or restarts through MainActivity so
 * that onCreate runs again with the new grants. A saved link that contains any entry of
 * global.bans stops the flow with a dialog.
 */
package org.valtedor.altervista.valtedor;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

public class CeckActivity extends AppCompatActivity {
    ImageView titoloLuc;
    /**
     * Request code passed to requestPermissions; onRequestPermissionsResult does not compare it,
     * so any permission result reaches the same handler.
     */
    private static final int MY_PERMISSIONS_REQUEST = 18;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ceck);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        titoloLuc=findViewById(R.id.imageView3);
        Animation animation1 = new AlphaAnimation(1.0f, 0); // Change alpha from fully visible to invisible
        animation1.setStartOffset(500); // wait for 500ms
        animation1.setDuration(1); // switch almost instantly
        animation1.setInterpolator(new LinearInterpolator()); // do not alter animation rate
        animation1.setRepeatCount(Animation.INFINITE); // Repeat animation infinitely
        animation1.setRepeatMode(Animation.REVERSE); // Reverse animation at the end so the image will fade back in

        titoloLuc.startAnimation(animation1);
        // Stays true below M, where permissions are granted at install time, so older devices go
        // straight to the settings check.
        boolean check = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // A false return means the system dialog was requested; onCreate then does nothing
            // more and waits for onRequestPermissionsResult.
            if (!checkAndRequestPermissions()) {
                check = false;
            }
        }

        if (check) {
            SharedPreferences prefs = getSharedPreferences("org.valtedor.altervista.valtedor", MODE_PRIVATE);
            // Settings are loaded only when more than five entries are stored; the six keys
            // RequestActivity writes meet this, and fewer leave global at its current values,
            // empty strings and zeros by default.
            if (prefs.getAll().size()>5) {
                global.myCall = prefs.getString("org.valtedor.altervista.valtedor.myCall", "");
                global.myPass = prefs.getString("org.valtedor.altervista.valtedor.myPass", "");
                global.myLink = prefs.getString("org.valtedor.altervista.valtedor.myLink", "");
                // Coordinates are stored as text and parsed here; RequestActivity saves only
                // strings that parsed, and a missing key falls back to 0.0.
                global.myLat = Double.parseDouble(prefs.getString("org.valtedor.altervista.valtedor.myLat", "0.0"));
                global.myLon = Double.parseDouble(prefs.getString("org.valtedor.altervista.valtedor.myLon", "0.0"));
                global.myAlt = Double.parseDouble(prefs.getString("org.valtedor.altervista.valtedor.myAlt", "0.0"));
            }

            // Complete settings need a non-empty call, password and link plus a position other
            // than exactly 0,0; latitude 0 with longitude 12.5 passes, while 0,0 sends the user to
            // the form.
            if (!global.myCall.equals("") && !global.myPass.equals("") && !global.myLink.equals("") && (global.myLat!=0.0 || global.myLon!=0.0)) {
                // p counts how many entries of global.bans occur anywhere in the link as
                // substrings; one match gives p=1 and blocks the link.
                int p=0;
                // Lowercasing makes the match case-insensitive, which works because the bans
                // entries are lowercase.
                String tmp= global.myLink.toLowerCase();
                for(int a=0; a< global.bans.length; a++){
                    if (tmp.indexOf(global.bans[a])>=0){
                        p+=1;
                    }
                }
                if (p==0) {
                    Intent mainActivity = new Intent(this, sondy.class);
                    // REORDER_TO_FRONT brings an existing sondy instance forward instead of
                    // stacking a new one, and finish removes this screen from the back stack.
                    mainActivity.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    startActivity(mainActivity);
                    finish();
                }else{
                    // Close finishes the activity, so the app does not go on to sondy for this
                    // link.
                    AlertDialog.Builder alert = new AlertDialog.Builder(this);
                    alert.setTitle("ValteDor Violation Detected");
                    alert.setMessage("This server (" + global.myLink+ ") has been modified without the author's authorization and in violation of the gpl 2.0 license. ValteDor Finder will not work for this server!");
                    alert.setPositiveButton("Close", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    });
                    AlertDialog dialog = alert.create();
                    dialog.show();
                }
            }else{
                // Incomplete settings open the form, which prefills itself from global when a call
                // is already set.
                Intent intent = new Intent(this, RequestActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(intent);
                finish();
            }

        }
    }

    /**
     * Returns true only when all four permissions are already granted; otherwise it asks for just
     * the missing ones in one system request and returns false. Storage is checked before
     * location, which sets the order of the requested array.
     */
    private boolean checkAndRequestPermissions() {
        int permissionCL = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION);
        int permissionFL = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);
        int permissionRE = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
        int permissionWE = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        List<String> listPermissionsNeeded = new ArrayList<>();
        if (permissionRE  != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        }
        if (permissionWE  != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        if (permissionCL  != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.ACCESS_COARSE_LOCATION);
        }
        if (permissionFL  != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.ACCESS_FINE_LOCATION);
        }
        if (!listPermissionsNeeded.isEmpty()) {
            ActivityCompat.requestPermissions(this, listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]),MY_PERMISSIONS_REQUEST);
            return false;
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // A permission refused for good (the system will not ask again) closes the app. Every other
        // answer restarts through MainActivity, which returns here after its delay and checks again.
        for (int i = 0; i < grantResults.length; i++) {
            // An empty grantResults, which the platform sends when the request is interrupted,
            // skips the loop and leads to a restart.
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED && !ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[i])) {
                finish();
                return;
            }
        }
        Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);
        finish();
    }

    /**
     * Empty override: back presses do nothing on this screen.
     */
    @Override
    public void onBackPressed() {

    }

    /**
     * Copies the configuration with fontScale forced to 1.0, so text keeps its layout size
     * whatever font scale the system uses; each activity repeats this override.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(newBase);
        Configuration overrideConfiguration = new Configuration(newBase.getResources().getConfiguration());
        overrideConfiguration.fontScale = 1.0f;
        applyOverrideConfiguration(overrideConfiguration);
    }
}
