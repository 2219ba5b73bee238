/*
 * Shows the signed-in user's fans as a list, cached in the fanslibrary table of a local SQLite
 * database. On start, an empty table triggers a network load under a progress dialog when the
 * network is up; otherwise the cached rows are read into fansList and shown. Pulling the header
 * starts the same load without a dialog. FansThread fetches and parses the reply off the UI thread
 * and posts a code to the handler, which on success rewrites the table, reloads fansList from it,
 * rebuilds the adapter and ends the header refresh.
 */
package com.veltedor.btlinker;

import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dravitix.abovebeyond.R;
import com.veltedor.adapter.FansListAdapter;
import com.veltedor.layout.MainRight;
import com.veltedor.layout.PullToRefreshView;
import com.veltedor.lib.network.XrzServer;
import com.veltedor.lib.util.XrzUtils;
import com.veltedor.service.DatabaseHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 类说明：微博——粉丝列表页面触发类
 *
 */

public class FriendsFansListView extends ListActivity implements PullToRefreshView.OnHeaderRefreshListener,PullToRefreshView.OnFooterRefreshListener {
	
	private LinearLayout mLayoutNotices;
	private LinearLayout mLayoutFans;
	private ImageView btn_notices;
	private ImageView btn_fans;
	private TextView    mViewNotices;
	private TextView    mViewFans;

	private ListView listContent;
	private ImageView menu_back;

	/**
	 * Rebuilt from the database by GetFansInfo, and replaced by the handler with each newly
	 * fetched list.
	 */
	List<PeopleIcon> fansList = new ArrayList<PeopleIcon>();
	/**
	 * Static and recreated on every load, so it points to the adapter of the latest list shown.
	 */
	public static FansListAdapter fansAdapter;
	private ProgressDialog mDialog=null;
	Thread friendsThread=null;
	Thread commitFriendsThread;
	Thread fansThread=null;
	/**
	 * True only for the load started in onCreate, where the progress dialog is shown. It tells the
	 * handler to cancel that dialog after a successful load. Pull-to-refresh sets it false because
	 * no dialog is shown then.
	 */
	private boolean mb_ClosdWindows;
	
	StringBuilder friendsBuilder=new StringBuilder("");
	String friends;
	
	
	
	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		// Must come before setContentView, because Android refuses window feature requests once
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.friends_fans_layout);	
		setTheme(android.R.style.Theme_Black);
		
		listContent = this.getListView();
		
		//为刷新控件绑定监听事件
		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.pull_refresh_view_fans);
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		mPullToRefreshView.setOnFooterRefreshListener(this);
		
		
		mLayoutNotices = (LinearLayout) findViewById(R.id.linearLayout_notices);	
		mLayoutNotices.setOnClickListener(new GoToTabNotices());
		mLayoutNotices.setBackgroundResource(R.drawable.bg_friends2);
		mLayoutFans  = (LinearLayout) findViewById(R.id.linearLayout_fans);
		mLayoutFans.setBackgroundResource(R.drawable.bg_ui_sports);
		
		btn_notices = (ImageView) findViewById(R.id.notices_of_friends);	
		btn_notices.setOnClickListener(new GoToTabNotices());

		menu_back = (ImageView) findViewById(R.id.menu);	
		menu_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				FriendsFansListView.this.finish();
				
			}
		});
		
		btn_fans = (ImageView) findViewById(R.id.fans_of_friends);	

		mViewNotices = (TextView) findViewById(R.id.friends_tab_notices);
		mViewNotices.setOnClickListener(new GoToTabNotices());
		
		mViewFans = (TextView) findViewById(R.id.friends_tab_fans);
		
		
		// Created once here and cancelled by the handler when a load started from onCreate ends.
		mDialog=new ProgressDialog(this);
		mDialog.setCanceledOnTouchOutside(false);
		mDialog.setMessage(getResources().getString(R.string.Loading));
		
		// When the table is empty and the network is down, no load starts and no adapter is set,
		// so the list stays empty until a pull refresh.
		if(getFansCount() <1)
		{
			if(XrzUtils.CheckNetworkState(this))
			{
				mb_ClosdWindows = true;
				mDialog.show();
				fansThread=new Thread(new FansThread());
				fansThread.start();
			}
		}
		else
		{
			GetFansInfo();	
			fansAdapter=new FansListAdapter(fansList,handler,FriendsFansListView.this);
		    listContent.setAdapter(fansAdapter);
		}
	}	

   @Override
protected void onResume() {		
		super.onResume();
		
		
		
	
	}
   
   
 // 建立粉丝信息存入数据库
   void SaveDBFansInfo(){
	   // Replaces the whole cache: every row is deleted, then each fan in fansList is inserted in
	   // list order. With an empty list the table ends up empty. Values go in as bind arguments,
	   // so names containing quotes are stored as written.
	   DatabaseHelper databaseHelper= new DatabaseHelper(FriendsFansListView.this,"xrz-btlinker-library");
	   SQLiteDatabase db=databaseHelper.getWritableDatabase();	   	
	    db.execSQL("delete from fanslibrary");      
	      
	      for(int i=0;i<fansList.size();i++){
			   
			  db.execSQL("insert into fanslibrary(name,kilometer,loginname,registdate,userimage) values(?,?,?,?,?)", new Object[]{fansList.get(i).getName(),fansList.get(i).getKm(),fansList.get(i).getLoginName(),fansList.get(i).getRegistDate(),fansList.get(i).getIconPath()});
	      }
		   
		    	   
		   db.close();
	   }
   
   
   
   // 粉丝信息从数据库中调出
   void  GetFansInfo(){	   
	   PeopleIcon item;
	   DatabaseHelper databaseHelper= new DatabaseHelper(FriendsFansListView.this,"xrz-btlinker-library");
	   SQLiteDatabase db=databaseHelper.getWritableDatabase();
	   // Reads every row of fanslibrary. fansList is cleared first, so repeated calls do not
	   // duplicate entries, and an empty table leaves it empty.
	   Cursor cursor=db.query("fanslibrary", null,null, null, null, null, null);	   
	   fansList.clear();
	   while(cursor.moveToNext()) {
   	  item = new PeopleIcon();
   
   	item.setName(cursor.getString(cursor.getColumnIndex("name")));
  
   	item.setKm( cursor.getString(cursor.getColumnIndex("kilometer")));
   	String sLoginName = cursor.getString(cursor.getColumnIndex("loginname"));
   	item.setLoginName(sLoginName);
   	String sRegistDate = cursor.getString(cursor.getColumnIndex("registdate"));
   	item.setRegistDate(sRegistDate);
   	String m_sFilePath = cursor.getString(cursor.getColumnIndex("userimage"));
    item.setIconPath(m_sFilePath);
   	fansList.add(item);
	      }	   
	   
	 cursor.close();
	 db.close();
	  }
   
   
   //计算粉丝数量
   public long getFansCount(){
       DatabaseHelper databaseHelper= new DatabaseHelper(FriendsFansListView.this,"xrz-btlinker-library");
	   SQLiteDatabase db=databaseHelper.getWritableDatabase();	       
    
        	// count(*) always returns exactly one row, so moveToFirst succeeds and 0 is read for
        	// an empty table.
        	Cursor c=db.rawQuery("select count(*) from fanslibrary", null);
        	c.moveToFirst();
        	long result=c.getLong(0);  
     
        c.close();
        db.close();
        return result;       	
       }

	
	Handler handler=new Handler()
	{

		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			// Codes from FansThread: 1 empty or unreadable response, 2 list received (in msg.obj),
			// 3 not logged in.
			switch(msg.what){
			case 0:
				mDialog.cancel();
				Toast.makeText(getApplicationContext(), R.string.show_friends_success, Toast.LENGTH_SHORT).show() ;
				break;
			case 1:
				mDialog.cancel();
				Toast.makeText(getApplicationContext(), R.string.show_friends_fail, Toast.LENGTH_SHORT).show() ;
				break;	
			case 2:
				// Taken, saved and then read back, so the shown list always matches the cached table.
				fansList = (List<PeopleIcon>) msg.obj;
				SaveDBFansInfo();				
				GetFansInfo();
				fansAdapter=new FansListAdapter(fansList,handler,FriendsFansListView.this);
			    listContent.setAdapter(fansAdapter);
			    fansAdapter.notifyDataSetChanged();
				if(mb_ClosdWindows)
				{
					mDialog.cancel();
				}
			    Toast.makeText(getApplicationContext(), R.string.show_friends_success, Toast.LENGTH_SHORT).show() ;
				break;
			case 3:
				mDialog.cancel();
				Toast.makeText(getApplicationContext(), R.string.Please_login_first, Toast.LENGTH_SHORT).show() ;
				break;
			}
			// Runs after every code, so a header refresh started by pulling ends once its message
			// arrives.
			mPullToRefreshView.onHeaderRefreshComplete();
		}
		
	};
	
	class GoToTabNotices implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Finishing this page after starting the notices page swaps the two tabs instead of
			// stacking them, and the animation pair slides between them.
			Intent intent = new Intent(FriendsFansListView.this,FriendsNoticeListView.class);
			FriendsFansListView.this.startActivity(intent);
			overridePendingTransition(R.anim.new_move_in, R.anim.old_move_out);
			FriendsFansListView.this.finish();
		}
	}
	
	
	class FansThread implements Runnable
	{

		@Override
		public void run() {
			Message msg = handler.obtainMessage();
			Log.d("Lam", UserInfor.sLoginName);
			// With no login, the request is skipped and code 3 is posted at once.
			if(!MainRight.bLoginstate)
			{
				msg.what = 3;
			    handler.sendMessage(msg);
				return;
			}
			// Runs on the worker thread, so the network call does not block the UI.
			String sResponse  = XrzServer.FansServer(UserInfor.sLoginName);
			if(sResponse.equals(""))
			{
				Log.i("Lam", "error");
				msg.what = 1;
			}
			else
			{
				String sTemp[] = sResponse.split("#");
				PeopleIcon item;
				// Filled here and handed to the handler, which replaces fansList with it.
				List<PeopleIcon> fetched = new ArrayList<PeopleIcon>();
				try {
					// The reply is parsed as a JSON array of fans. A missing "userimage" is caught
					// per item and leaves that icon unset. A reply that is not such an array, or an
					// item without a required key, sends code 1 and keeps the list as it was.
					JSONArray array = new JSONArray(sResponse);
					for(int i = 0; i < array.length(); i++)
					{
						JSONObject obj = array.getJSONObject(i);
						item = new PeopleIcon();
						item.setName(obj.getString("nickname"));
						item.setKm(obj.getString("kilometer"));
						String sUserName = obj.getString("username");
						item.setLoginName(sUserName);
						String sRegistDate = obj.getString("registdate");
						 try {
						String sUserImage = obj.getString("userimage");
						item.setIconPath(sUserImage);
						 } catch (JSONException e) {						
								e.printStackTrace();
							}
						item.setRegistDate(sRegistDate);
						fetched.add(item);
						 					
					}
					// The worker never touches fansList. The parsed list travels in msg.obj and is
					// assigned on the UI thread.
					msg.obj = fetched;
					msg.what = 2;
				} catch (JSONException e) {
					
					e.printStackTrace();
					msg.what = 1;
				}
				
			}
			handler.sendMessage(msg);
			
		}
		
	}
	
	


	
	/**
	 * Set in onCreate and used by both refresh callbacks and by the handler.
	 */
	PullToRefreshView mPullToRefreshView;
	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// No further page is loaded here; the footer indicator is simply closed after 100 ms.
		mPullToRefreshView.postDelayed(new Runnable() {		
			@Override
			public void run() {				
				mPullToRefreshView.onFooterRefreshComplete();
			}
		}, 100);
		
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		mPullToRefreshView.postDelayed(new Runnable() {			
			@Override
			public void run() {
				// Without a network the refresh ends right here. With a network it ends when the
				// handler receives the message from FansThread.
				if(XrzUtils.CheckNetworkState(FriendsFansListView.this))
				{
					mb_ClosdWindows = false;
					fansThread = new Thread(new FansThread());
					fansThread.start();
				}
				else
				{
					mPullToRefreshView.onHeaderRefreshComplete();
				}
			}
		}, 100);
		
	}
	
	   
   
}
