/*
 * Shows the saved server's web page in a full-screen window, passing the station settings from the
 * global fields as query parameters. If the connectivity check fails, it shows a no-connection
 * message instead. The settings handler hands control to the form activity and closes this screen.
 * The base context is wrapped so the system font scale is ignored.
 */
package org.valtedor.altervista.valtedor;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

/**
 * Main screen: shows the configured server page with the station's settings, or says the phone
 * is offline.
 */
public class sondy extends AppCompatActivity {
    WebView web;
    TextView stato;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sondy);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        web=findViewById(R.id.web);
        stato=findViewById(R.id.stato);
        web.getSettings().setJavaScriptEnabled(true);
        web.setWebViewClient(new WebViewClient()); // links open inside the web view
        // The page loads only when the check reports online; otherwise the web view stays empty
        // and the status text explains why.
        if (internetceck.getInstance(this).isOnline()) {
            // buildUpon keeps any query already in the saved link and appends each setting
            // percent-encoded; numbers pass through String.valueOf, so a double altitude of 120 is
            // sent as "120.0".
            web.loadUrl(Uri.parse(global.myLink).buildUpon()
                    .appendQueryParameter("call", global.myCall)
                    .appendQueryParameter("pass", global.myPass)
                    .appendQueryParameter("lat", String.valueOf(global.myLat))
                    .appendQueryParameter("lon", String.valueOf(global.myLon))
                    .appendQueryParameter("alt", String.valueOf(global.myAlt))
                    .appendQueryParameter("version", global.version)
                    .appendQueryParameter("height", global.height)
                    .build().toString());
        }else{
            stato.setText("No internet connection..");
        }
    }
    /**
     * Takes a View so it can serve as a click handler; REORDER_TO_FRONT brings an existing form
     * forward instead of stacking a new one, and finish removes this screen from the back stack.
     */
    public void toRequest(View view){
        Intent intent = new Intent(this, RequestActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);
        finish();
    }
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(newBase);
        // Copies the incoming configuration and forces fontScale to 1.0 so text keeps its size
        // whatever the user's font setting; the override must be applied before resources are
        // first used, which is why it happens here and not in onCreate.
        Configuration overrideConfiguration = new Configuration(newBase.getResources().getConfiguration());
        overrideConfiguration.fontScale = 1.0f;
        applyOverrideConfiguration(overrideConfiguration);
    }
}
