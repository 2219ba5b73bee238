/*
 * Splash screen that shows one logo, switches to a second after 1.5 s, and after another 1.5 s
 * opens MainActivity and closes itself. Both steps run the same runnable posted to handler, with
 * iTimes counting the ticks.
 */
package com.veltedor.btlinker;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ImageView;

import com.dravitix.abovebeyond.R;

public class Welcome02 extends Activity {
    ImageView imgWelcome;
    int iTimes = 0;
    Handler handler = new Handler();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.welcome_act);
        imgWelcome = (ImageView)findViewById(R.id.img_welcome);
        handler.postDelayed(runnable, 1500);
    }
    @Override
    protected void onDestroy() {
        // Leaving the splash early (back) drops the pending tick, so the main screen doesn't open.
        handler.removeCallbacks(runnable);
        super.onDestroy();
    }
  Runnable runnable = new Runnable(){
      public void run() {  
          // The first tick swaps the image and reposts; the second starts MainActivity.
          iTimes++;
          if(iTimes == 1)
          {
              imgWelcome.setBackgroundResource(R.drawable.welcome_logo_two);
              handler.postDelayed(runnable, 1500);
          }
          else
          {
              Intent mIntent = new Intent(Welcome02.this, MainActivity.class);  
              startActivity(mIntent);
              handler.removeCallbacks(runnable);
              finish();
          }
      }   
  };
}
