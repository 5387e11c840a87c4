/*
 * Form where the user enters link, call, password, latitude, longitude and altitude; CeckActivity
 * shows it when the saved settings are incomplete. When a call is already in global, the fields
 * are prefilled and the back link is shown. startCeck validates all six inputs, and only if every
 * one passes does it write them to global and to the same SharedPreferences keys CeckActivity
 * reads, then open sondy. backtoa and the back key return to sondy without saving.
 */
package org.valtedor.altervista.valtedor;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

public class RequestActivity extends AppCompatActivity  {
    EditText linkin,callin,passin,latin,lonin,altin;
    TextView backa,save;
    ImageView titoloLuc;
    /**
     * Trimmed text of the last submit; coordinates stay strings so they are saved exactly as
     * typed.
     */
    String myLink,myPass,myCall,myLat,myLon,myAlt;
    /**
     * Set by any failed check in startCeck and reset at the start of each submit.
     */
    boolean errorino;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_request);
        new KeyboardUtil(this, findViewById(R.id.activity_request));
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        save=findViewById(R.id.butsave);
        backa=findViewById(R.id.backa);
        backa.setClickable(true);
        linkin=findViewById(R.id.link);
        callin=findViewById(R.id.call);
        passin=findViewById(R.id.password);
        latin=findViewById(R.id.lat);
        lonin=findViewById(R.id.lon);
        altin=findViewById(R.id.alt);
        titoloLuc=findViewById(R.id.titolotopLuce);
        errorino=false;
        Animation animation1 = new AlphaAnimation(1.0f, 0); // Change alpha from fully visible to invisible
        animation1.setStartOffset(500); // wait for 500ms
        animation1.setDuration(1); // switch almost instantly
        animation1.setInterpolator(new LinearInterpolator()); // do not alter animation rate
        animation1.setRepeatCount(Animation.INFINITE); // Repeat animation infinitely
        animation1.setRepeatMode(Animation.REVERSE); // Reverse animation at the end so the image will fade back in

        titoloLuc.startAnimation(animation1);
        // A non-empty call is taken as the sign that settings exist; the doubles are shown through
        // String.valueOf, so 45 appears as "45.0".
        if (!global.myCall.equals("")){
            backa.setVisibility(View.VISIBLE);
            linkin.setText(global.myLink);
            callin.setText(global.myCall);
            passin.setText(global.myPass);
            latin.setText(String.valueOf(global.myLat));
            lonin.setText(String.valueOf(global.myLon));
            altin.setText(String.valueOf(global.myAlt));
        }

    }
    /**
     * Called from the layout click and from onBackPressed with a null view, which it never uses.
     */
    public void backtoa(View view){
        Intent intent = new Intent(this, sondy.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);
        finish();
    }
    public void startCeck(View view){
        errorino=false;
        // The back link is disabled while validating and re-enabled only on failure; on success
        // the activity finishes instead.
        backa.setClickable(false);
        myLink=linkin.getText().toString().trim();
        myPass=passin.getText().toString().trim();
        myCall=callin.getText().toString().trim();

        myLat=latin.getText().toString().trim();
        myLon=lonin.getText().toString().trim();
        myAlt=altin.getText().toString().trim();
        // Each coordinate is only checked here. Empty or non-numeric text throws, and its message
        // replaces the field content.
        try{
            Double.parseDouble(myLat);
        }catch (NumberFormatException e){
            errorino=true;
            // After a failure the field holds the message text, so submitting again without
            // editing fails again for that field.
            latin.setText("Latitude invalid..");
        }
        try{
            Double.parseDouble(myLon);
        }catch (NumberFormatException e){
            errorino=true;
            lonin.setText("Longitude invalid..");
        }
        try{
            Double.parseDouble(myAlt);
        }catch (NumberFormatException e){
            errorino=true;
            altin.setText("Altitude invalid..");
        }
        // The text fields only need to be non-empty after trimming; setError marks the field
        // without changing its text, unlike the coordinate messages.
        if (myLink.length()==0){
            errorino=true;
            linkin.setError("Enter a valid link..");
        }
        if(myCall.length()==0){
            errorino=true;
            callin.setError("Enter the Call..");
        }
        if (myPass.length()==0){
            errorino=true;
            passin.setError("Enter a Password..");
        }
        // The settings reach global only when nothing failed.
        if (!errorino){
            global.myLink=myLink;
            global.myCall=myCall;
            global.myPass=myPass;
            // Parsing again cannot fail here because each string passed the same parse above.
            global.myLat=Double.parseDouble(myLat);
            global.myLon=Double.parseDouble(myLon);
            global.myAlt=Double.parseDouble(myAlt);

            // Each key gets its own editor and asynchronous apply, and the six keys satisfy
            // CeckActivity's check for more than five entries. Coordinates are saved as the typed
            // strings, such as "45.5", not as the parsed doubles.
            SharedPreferences prefs=getSharedPreferences("org.valtedor.altervista.valtedor", MODE_PRIVATE);
            prefs.edit().putString ("org.valtedor.altervista.valtedor.myLink",global.myLink).apply();
            prefs.edit().putString ("org.valtedor.altervista.valtedor.myCall",global.myCall).apply();
            prefs.edit().putString ("org.valtedor.altervista.valtedor.myPass",global.myPass).apply();
            prefs.edit().putString ("org.valtedor.altervista.valtedor.myLat",myLat).apply();
            prefs.edit().putString ("org.valtedor.altervista.valtedor.myLon",myLon).apply();
            prefs.edit().putString ("org.valtedor.altervista.valtedor.myAlt",myAlt).apply();
            Intent intent = new Intent(this, sondy.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(intent);
            finish();
        }else{
            backa.setClickable(true);
        }



    }
    /**
     * Back behaves like the back link and returns to sondy without saving, even on first setup
     * when the link is hidden.
     */
    @Override
    public void onBackPressed() {
       backtoa(null);
    }
    /**
     * Same fixed font scale as the other activities.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(newBase);
        Configuration overrideConfiguration = new Configuration(newBase.getResources().getConfiguration());
        overrideConfiguration.fontScale = 1.0f;
        applyOverrideConfiguration(overrideConfiguration);
    }
}
