/*
 * A dialog screen with a web view and two buttons. The confirm button asks the web view to load a
 * fixed page and then calls finish straight away. The cancel button only calls finish, and neither
 * button sets a result for the caller.
 */
package com.veltedor.btlinker;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import com.dravitix.abovebeyond.R;

public class UltravioletDialog extends Activity{
		private Button btn_exit_ok;
		private Button btn_exit_cancel;
		private WebView webView;
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.uv_dialog);
			btn_exit_ok = (Button) findViewById(R.id.btn_exit_ok);
			btn_exit_cancel = (Button) findViewById(R.id.btn_exit_cancel);
			webView = (WebView)findViewById(R.id.webview);
			btn_exit_ok.setOnClickListener(new View.OnClickListener() {			
				@Override
				public void onClick(View arg0) {
					   webView.loadUrl("http://shop.example/shop/view_shop.htm?tracelog=twddp");
					   
					   finish();
				}
			});
			btn_exit_cancel.setOnClickListener(new View.OnClickListener() {			
				@Override
				public void onClick(View arg0) {
					finish();
				}
			});
		}
}
