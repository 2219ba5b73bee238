/*
 * Shows the ok_layout confirmation screen; each of its two buttons just calls finish(), so
 * whichever is pressed the activity closes without setting a result or changing anything else.
 */
package com.veltedor.btlinker;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.dravitix.abovebeyond.R;

public class OkLoginActivity extends Activity{
    private Button btn_exit_ok;
    private Button btn_exit_cancel;
    private boolean bLoginstate; // 是否登录了帐号，如果是则为true,否则为false
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.ok_layout);
      
        
        btn_exit_ok = (Button)findViewById(R.id.btn_exit_ok);
        btn_exit_cancel = (Button)findViewById(R.id.btn_exit_cancel);
        
        btn_exit_ok.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				  finish();
				}
		});    
        
        // Cancel does exactly what OK does, so a caller cannot tell from this screen which button
        // was chosen.
        btn_exit_cancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				  finish();
				}
		});   
        
	}
    

}
