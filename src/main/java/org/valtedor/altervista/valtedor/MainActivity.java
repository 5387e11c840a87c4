/*
 * Shows the splash screen with a blinking title and a gray spinner, then after three seconds
 * records the screen height in global and hands over to CeckActivity. A background thread does the
 * waiting, so onCreate returns at once, and it reads the root layout size after the layout has had
 * time to be measured. CeckActivity routes back here after a permission answer, so this screen can
 * run more than once.
 */
package org.valtedor.altervista.valtedor;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class MainActivity extends AppCompatActivity {
    ProgressBar barra;
    TextView messaggio;
    ImageView titoloLuc;
    RelativeLayout myV;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        barra=findViewById(R.id.barra);
        messaggio=findViewById(R.id.messaggio);
        titoloLuc=findViewById(R.id.imageView3);
        myV=findViewById(R.id.lanch_layout);
        // MULTIPLY with gray tints the spinner's drawable gray.
        barra.getIndeterminateDrawable().setColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY);
        Animation animation1 = new AlphaAnimation(1.0f, 0); // Change alpha from fully visible to invisible
        animation1.setStartOffset(500); // wait for 500ms
        animation1.setDuration(1); // switch almost instantly
        animation1.setInterpolator(new LinearInterpolator()); // do not alter animation rate
        animation1.setRepeatCount(Animation.INFINITE); // Repeat animation infinitely
        animation1.setRepeatMode(Animation.REVERSE); // Reverse animation at the end so the image will fade back in

        titoloLuc.startAnimation(animation1);
        // Sleeping on a separate thread keeps the UI thread free to draw and animate during the
        // three seconds.
        Thread thread = new Thread(){
            @Override
            public void run() {
                try {
                    Intent intent = new Intent(MainActivity.this, CeckActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    Thread.sleep(3000);
                    // Width and height are read after the sleep; read directly in onCreate they
                    // would still be 0 because layout has not run yet.
                    double w=myV.getWidth();
                    double h=myV.getHeight();
                    // layout height scaled to a 480px wide reference
                    int he=(int)((h/w)*480);
                    // Example: a 1080x1920 layout gives (1920/1080)*480 = 853.33, truncated to 853
                    // and stored as "853px"; until this runs global.height keeps "900px".
                    global.height=String.valueOf(he)+"px";
                    startActivity(intent);
                    finish();

                } catch (InterruptedException e) {
                    // An interrupt skips the handover and leaves this screen open.
                    e.printStackTrace(); }
            }
        };
        thread.start();
    }

    /**
     * Back presses are ignored during the splash.
     */
    @Override
    public void onBackPressed() {

    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(newBase);
        Configuration overrideConfiguration = new Configuration(newBase.getResources().getConfiguration());
        overrideConfiguration.fontScale = 1.0f;
        applyOverrideConfiguration(overrideConfiguration);
    }

}
