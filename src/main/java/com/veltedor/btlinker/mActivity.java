package com.veltedor.btlinker;

import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.dravitix.abovebeyond.R;
import com.veltedor.layout.MainRight;
import com.veltedor.layout.PullToRefreshView;
import com.veltedor.lib.bluetooth.BTLinkerUtils;
import com.veltedor.lib.network.XrzServer;
import com.veltedor.lib.util.XrzUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class mActivity extends ListActivity  implements
		PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener {

	private ProgressDialog mDialog;
	ListView listContent;
	MessageListAdapter adapter;
	Thread ActivityThread;
	private ImageView iv_return;
	PullToRefreshView mPullToRefreshView;
	List<MessageInfo> list = new ArrayList<MessageInfo>();
	final int ACTIVITY_REQUEST = 3;
	private final int RESULT_CODE_FINISHED = 101;
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Network loading only starts when a connection is reported. Otherwise the list stays
		// empty and no message reaches the handler.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.message);
		setTheme(android.R.style.Theme_Black);
		listContent = getListView();
		mPullToRefreshView=(PullToRefreshView)findViewById(R.id.pull_refresh_view_message);
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		mPullToRefreshView.setOnFooterRefreshListener(this);
		if(XrzUtils.CheckNetworkState(mActivity.this)){
			// The handler replaces this list with each fetch's entries, so none are duplicated.
			list.clear();
			ActivityThread = new Thread(new ActivityThread());
			ActivityThread.start();
			Intent intent = new Intent(mActivity.this, Loading.class);
			// The loading screen runs in parallel with the fetch thread. Its result is only logged
			// in onActivityResult.
			startActivityForResult(intent, ACTIVITY_REQUEST);
		}
		// 监听返回按钮
		iv_return = (ImageView)findViewById(R.id.menu);
		iv_return.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
	}
	
	@Override
	protected void onActivityResult(int request, int result, Intent data) {
        Log.i("Lam", "Loadend resultCode="+result);
	    super.onActivityResult(request, result, data);
	}

	/**
	 * This runs on the main thread and receives the fetch results: 0 means the list was fetched
	 * (in msg.obj), 1 means the response was empty or unreadable, and 3 means the user is not
	 * logged in.
	 */
	Handler handler = new Handler() {

		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			// finish refresh: the loading screen closes whatever the outcome
			Intent intent =new Intent(BTLinkerUtils.BTLINKER_UTILS_RECEIVER);
			intent.putExtra("Action", "UpdateFinished");
			sendBroadcast(intent);
			switch (msg.what) {
			case 0:
				// A new adapter is built on each success, over the list just fetched, so the view
				// always shows the current contents of the list.
				list = (List<MessageInfo>) msg.obj;
				adapter = new MessageListAdapter(list, handler,mActivity.this);
				listContent.setAdapter(adapter);
				adapter.notifyDataSetChanged();
				break;
			case 1:
				// refresh error
				Toast.makeText(getApplicationContext(),
						R.string.Ranking_error, Toast.LENGTH_SHORT).show();	
				break;
			case 2:
				// no server
				Toast.makeText(getApplicationContext(),
						R.string.Server_not_reachable, Toast.LENGTH_SHORT).show();
				break;
			case 3:
				// no login
				Toast.makeText(getApplicationContext(),
						R.string.Please_login_first, Toast.LENGTH_SHORT).show();
				break;
			
			}
			// Whatever the outcome, the pull-to-refresh header and any dialog are closed here.
			if (mPullToRefreshView != null)
				mPullToRefreshView.onHeaderRefreshComplete();
			if (null != mDialog) {
				mDialog.cancel();
			}
			
		}
	};
	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// Footer refresh loads nothing. It only closes the footer after a short delay.
		mPullToRefreshView.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				mPullToRefreshView.onFooterRefreshComplete();
			}
		}, 50);
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		mPullToRefreshView.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				// A header pull repeats the initial fetch. The check and the start run on the main
				// thread through the view's queue; the list shown stays until the handler replaces it.
				if(XrzUtils.CheckNetworkState(mActivity.this)){
					ActivityThread = new Thread(new ActivityThread());
					ActivityThread.start();
				} else {
					mPullToRefreshView.onHeaderRefreshComplete();
				}
			}
		}, 50);
	}
	/**
	 * This runs off the main thread and reports back to the handler only through a message.
	 */
	class ActivityThread implements Runnable {
		public void run() {
			
			
			Message msg = handler.obtainMessage();
			if(!MainRight.bLoginstate){
				msg.what = 3;
				handler.sendMessage(msg);
			}
		    else{
			Locale locale = getResources().getConfiguration().locale;   
		    String language = locale.getLanguage(); 
		    Log.e("Lam", "language="+language);
			// The request is made in the device's language code, for example "en".
			String sResponse = XrzServer.ActivityServer(language);
			
			// An empty string is treated as a failed request.
			if (sResponse.equals("")) {
				Log.i("Lam", "error");
				msg.what = 1;
				
			} else {
				try {
					List<MessageInfo> fetched = new ArrayList<MessageInfo>();
					JSONArray jActivities = new JSONArray(sResponse);
					for (int i = 0; i < jActivities.length(); i++) {
						JSONObject jItem = jActivities.getJSONObject(i);
						MessageInfo mi = new MessageInfo();
						mi.setTitle(jItem.getString("title"));
						mi.setTime(jItem.getString("date"));
						mi.setContext(jItem.getString("content"));
						mi.setImgPicture("path");
						fetched.add(mi);
					}
					msg.obj = fetched;
					msg.what = 0; 

				} catch (JSONException e) {
					e.printStackTrace();
					msg.what = 1;
				}
				
			}
			 handler.sendMessage(msg);
		    }

		}

	}
	
	
}
