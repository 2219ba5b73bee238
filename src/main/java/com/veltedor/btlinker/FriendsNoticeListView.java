/*
 * Shows the signed-in user's friend list and keeps a copy in the local SQLite table
 * friendslibrary. On start, an empty table with network access triggers a background server fetch
 * under a progress dialog; otherwise the list is read straight from the table. Worker threads
 * never touch views: they post what codes to handler (load and commit) or handlerAddfriend (add),
 * which show toasts and, on a successful load, save the list and reload it from the table. A pull
 * on the header refetches; a pull on the footer only ends its animation. On destroy, a changed
 * adapter list is saved and sent to the server.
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
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dravitix.abovebeyond.R;
import com.veltedor.adapter.FriendsListAdapter;
import com.veltedor.layout.MainRight;
import com.veltedor.layout.PullToRefreshView;
import com.veltedor.layout.PullToRefreshView.OnFooterRefreshListener;
import com.veltedor.layout.PullToRefreshView.OnHeaderRefreshListener;
import com.veltedor.lib.network.XrzServer;
import com.veltedor.lib.util.XrzUtils;
import com.veltedor.service.DatabaseHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FriendsNoticeListView extends ListActivity implements
		OnHeaderRefreshListener, OnFooterRefreshListener {
	/**
	 * Must be set in onCreate before any refresh, because every message handled by handler ends by
	 * completing its header refresh.
	 */
	PullToRefreshView mPullToRefreshView;
	/**
	 * Static, so FriendsListAdapter's own static list and listSize, which onDestroy compares,
	 * belong to whichever adapter was built last.
	 */
	public static FriendsListAdapter friendsAdapter;
	private Button btn_find;
	private ImageView btn_notices, btn_fans;
	private EditText editText;
	private ListView listContent;
	private ProgressDialog mDialog;
	/**
	 * True only when onCreate showed mDialog, so a successful load cancels the dialog only in that
	 * case; a pull refresh sets it false because no dialog was shown.
	 */
	private boolean mb_ClosdWindows;
	List<PeopleIcon> friendsList = new ArrayList<PeopleIcon>();
	Thread friendsThread = null, addFriendsThread, commitFriendsThread;
	StringBuilder friendsBuilder = new StringBuilder("");
	/**
	 * Written on the UI thread by AddFriends and read later by AddFriendsThread, so a second click
	 * before the thread runs changes which account is sent.
	 */
	String friendAccount = "";
	String friends;
	private ImageView menu_back;
	private TextView mViewNotices, mViewFans;
	private LinearLayout mLayoutNotices, mLayoutFans;

	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.friends_notices_layout);
		setTheme(android.R.style.Theme_Black);
		listContent = this.getListView();
		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.pull_refresh_view);
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		mPullToRefreshView.setOnFooterRefreshListener(this);
		editText = (EditText) findViewById(R.id.edit);
		btn_find = (Button) findViewById(R.id.btn_find);
		btn_find.setOnClickListener(new AddFriends());
		mDialog = new ProgressDialog(FriendsNoticeListView.this);
		mDialog.setCanceledOnTouchOutside(false);
		mDialog.setMessage(this.getResources().getString(R.string.Loading));
		mLayoutNotices = (LinearLayout) findViewById(R.id.linearLayout_notices);
		mLayoutNotices.setBackgroundResource(R.drawable.bg_ui_sports);
		mLayoutFans = (LinearLayout) findViewById(R.id.linearLayout_fans);
		mLayoutFans.setOnClickListener(new GoToTabFans());
		mLayoutFans
				.setBackgroundResource(R.drawable.bg_friends2);
		btn_notices = (ImageView) findViewById(R.id.notices_of_friends);
		menu_back = (ImageView) findViewById(R.id.menu);
		menu_back.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		btn_fans = (ImageView) findViewById(R.id.fans_of_friends);
		btn_fans.setOnClickListener(new GoToTabFans());
		mViewNotices = (TextView) findViewById(R.id.friends_tab_notices);
		mViewFans = (TextView) findViewById(R.id.friends_tab_fans);
		mViewFans.setOnClickListener(new GoToTabFans());
		if (friendsThread != null) {
			friendsThread.interrupt();
			friendsThread = null;
		}
		// The cached table decides the path: zero rows means a server fetch, and without a network
		// nothing loads and no dialog appears.
		if (this.getFriendCount() < 1) {
			if (XrzUtils.CheckNetworkState(this)) {
				mb_ClosdWindows = true;
				mDialog.show();
				friendsThread = new Thread(new FriendsThread());
				friendsThread.start();
			}
		} else {
			GetFriendsInfo();
			friendsAdapter = new FriendsListAdapter(friendsList, handler, this);
			listContent.setAdapter(friendsAdapter);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Results from FriendsThread and CommitFriendsThread arrive here. The what codes are 0 loaded,
	 * 1 failed, 2 success and 3 not logged in. CommitFriendsThread can also send 4, which no case
	 * handles. FriendsThread's 0 carries the list it fetched in msg.obj.
	 */
	Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case 0:
				// Takes the list just fetched, writes it to the database, then reads it back, so
				// the adapter always shows exactly what was stored.
				if (msg.obj != null)
					friendsList = (List<PeopleIcon>) msg.obj;
				// A 0 from CommitFriendsThread carries no obj, so the current friendsList is saved
				// and read back unchanged.
				SaveDBFriendsInfo();
				// GetFriendsInfo clears and refills the list object just assigned, so the adapter
				// gets the same rows in the order the table returns them.
				GetFriendsInfo();
				friendsAdapter = new FriendsListAdapter(friendsList, handler,
						FriendsNoticeListView.this);
				listContent.setAdapter(friendsAdapter);
				friendsAdapter.notifyDataSetChanged();
				if (mb_ClosdWindows) {
					mDialog.cancel();
				}
				Toast.makeText(getApplicationContext(),
						R.string.show_friends_success, Toast.LENGTH_SHORT)
						.show();
				break;
			case 1:// 操作不成功
				mDialog.cancel();
				Toast.makeText(getApplicationContext(),
						R.string.show_friends_fail, Toast.LENGTH_SHORT).show();
				break;
			case 2:// 操作成功
				mDialog.cancel();
				Toast.makeText(getApplicationContext(),
						R.string.show_friends_success, Toast.LENGTH_SHORT)
						.show();
				break;
			case 3:// 没登陆
				mDialog.cancel();
				Toast.makeText(getApplicationContext(),
						R.string.Please_login_first, Toast.LENGTH_SHORT).show();
				break;
			}
			mPullToRefreshView.onHeaderRefreshComplete();
		}
	};
	Handler handlerAddfriend = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:// 添加成功!
				Toast.makeText(getApplicationContext(),
						R.string.add_friends_success, Toast.LENGTH_SHORT)
						.show();
				break;
			case 1:// 添加不成功
				Toast.makeText(getApplicationContext(),
						R.string.add_friends_error, Toast.LENGTH_SHORT).show();
				break;
			case 2:// 没有存在该用户
				Toast.makeText(getApplicationContext(), R.string.no_exist,
						Toast.LENGTH_SHORT).show();
				break;
			case 3:// 没登陆
				Toast.makeText(getApplicationContext(),
						R.string.Please_login_first, Toast.LENGTH_SHORT).show();
				finish();
				break;
			case 4:// 好友已经存在
				Toast.makeText(getApplicationContext(), R.string.Exist_already, Toast.LENGTH_SHORT)
				.show();
			}
		}
	};

	/**
	 * Replaces the whole table: every row is deleted, then one row is inserted per list entry in
	 * list order, so three friends leave exactly three rows. An empty list leaves the table empty,
	 * and the next onCreate will fetch from the server again.
	 */
	void SaveDBFriendsInfo() {
		String sDatabasePath = "xrz-btlinker-library";
		DatabaseHelper databaseHelper = new DatabaseHelper(this, sDatabasePath);
		SQLiteDatabase db = databaseHelper.getWritableDatabase();
		db.execSQL("delete from friendslibrary");
		for (int i = 0; i < friendsList.size(); i++) {
			db.execSQL(
					"insert into friendslibrary(name,kilometer,loginname,registdate,userimage) values(?,?,?,?,?)",
					new Object[] { friendsList.get(i).getName(),
							friendsList.get(i).getKm(),
							friendsList.get(i).getLoginName(),
							friendsList.get(i).getRegistDate(),
							friendsList.get(i).getIconPath() });
		}
		db.close();
	}

	/**
	 * Columns are looked up by name, so their order in the table does not matter. friendsList is
	 * cleared in place, so any adapter holding that object sees the reloaded rows.
	 */
	void GetFriendsInfo() {
		String sDatabasePath = "xrz-btlinker-library";
		DatabaseHelper databaseHelper = new DatabaseHelper(this, sDatabasePath);
		SQLiteDatabase db = databaseHelper.getWritableDatabase();
		Cursor cursor = db.query("friendslibrary", null, null, null, null,
				null, null);
		friendsList.clear();
		while (cursor.moveToNext()) {
			PeopleIcon item = new PeopleIcon();
			item.setName(cursor.getString(cursor
					.getColumnIndex("name")));
			item.setKm(cursor.getString(cursor
					.getColumnIndex("kilometer")));
			String sLoginName = cursor.getString(cursor
					.getColumnIndex("loginname"));
			item.setLoginName(sLoginName);
			String sRegistDate = cursor.getString(cursor
					.getColumnIndex("registdate"));
			item.setRegistDate(sRegistDate);
			String m_sFilePath = cursor.getString(cursor
					.getColumnIndex("userimage"));
			item.setIconPath(m_sFilePath);

			friendsList.add(item);
		}
		cursor.close();
		db.close();
	}

	public long getFriendCount() {
		String sDatabasePath = "xrz-btlinker-library";
		DatabaseHelper databaseHelper = new DatabaseHelper(this, sDatabasePath);
		SQLiteDatabase db = databaseHelper.getWritableDatabase();
		// A count(*) query always returns exactly one row, so moveToFirst followed by column 0
		// reads the total, which is 0 for an empty table.
		Cursor cursor = db.rawQuery("select count(*) from friendslibrary", null);
		cursor.moveToFirst();
		long lCount = cursor.getLong(0);
		cursor.close();
		db.close();
		return lCount;
	}

	protected void onDestroy() {
		super.onDestroy();
		// The save and commit happen only when the adapter's list size no longer matches its
		// recorded listSize; an unchanged size sends nothing.
		if (FriendsListAdapter.listSize != FriendsListAdapter.list.size())// 列表有变动时保存并提交
		{
			SaveDBFriendsInfo();
			commitFriendsThread = new Thread(new CommitFriendsThread());
			commitFriendsThread.start();
		}

	}

	public void onFooterRefresh(PullToRefreshView view) {
		// The 100 ms delay lets the footer show briefly before it is closed; no data is loaded
		// from the footer.
		mPullToRefreshView.postDelayed(new Runnable() {
			@Override
			public void run() {
				mPullToRefreshView.onFooterRefreshComplete();
			}
		}, 100);
	}

	public void onHeaderRefresh(PullToRefreshView view) {
		mPullToRefreshView.postDelayed(new Runnable() {

			@Override
			public void run() {
				if (XrzUtils.CheckNetworkState(FriendsNoticeListView.this)) {
					mb_ClosdWindows = false;
					friendsThread = new Thread(new FriendsThread());
					friendsThread.start();
				} else {
					// Without a network no thread runs and no message will arrive, so the header
					// must be closed here or it would stay in its refreshing state.
					mPullToRefreshView.onHeaderRefreshComplete();
				}

			}
		}, 100);
	}

	class AddFriends implements OnClickListener {

		public void onClick(View v) {
			friendAccount = editText.getText().toString();
			// An empty field shows a toast and starts no thread, so the server is never asked
			// about a blank account.
			if (friendAccount.equals("")) {
				Toast.makeText(getApplicationContext(),
						R.string.friends_not_be_empty, Toast.LENGTH_SHORT)
						.show();
			} else {

				addFriendsThread = new Thread(new AddFriendsThread());
				addFriendsThread.start();
			}

		}

	}

	/**
	 * Fetches friends from the server on a background thread. A new list is filled here, off the
	 * UI thread, and handed to the handler, which replaces friendsList with it.
	 */
	class FriendsThread implements Runnable {
		public void run() {
			Message msg = handler.obtainMessage();
			Log.d("Tobin", UserInfor.sLoginName);
			// The login check comes before any network call; a signed-out user gets code 3 and the
			// server is not contacted.
			if (MainRight.bLoginstate == false) {
				msg.what = 3;// 没登陆
				handler.sendMessage(msg);

			} else {
				String sResponse = XrzServer.FriendServer(UserInfor.sLoginName);
				// An empty response, or one that is not a JSON list of friends, counts as failure
				// and leaves the list as it was.
				if (sResponse.equals("")) {
					Log.i("Tobin", "error");
					msg.what = 1;// 操作失败
				} else {
					try {
						List<PeopleIcon> fetched = new ArrayList<PeopleIcon>();
						JSONArray jsonArray = new JSONArray(sResponse);
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject jb = jsonArray.getJSONObject(i);
							PeopleIcon m_pr = new PeopleIcon();
							m_pr.setName(jb.getString("nickname"));
							m_pr.setKm(jb.getString("kilometer"));
							String sLoginName = jb.getString("username");
							m_pr.setLoginName(sLoginName);
							String sRegistDate = jb.getString("registdate");
							try {
								// userimage is optional: if it is missing, only the icon path
								// stays unset. Any other missing key throws to the outer catch and
								// fails the whole load with code 1.
								String sUserImage = jb.getString("userimage");
								m_pr.setIconPath(sUserImage);
							} catch (JSONException error) {
								error.printStackTrace();
							}
							m_pr.setRegistDate(sRegistDate);
							fetched.add(m_pr);

						}
						// The fetched list is passed in msg.obj rather than written into
						// friendsList here, so the UI-thread list is never changed from this
						// thread.
						msg.obj = fetched;
						msg.what = 0;// 操作成功
					} catch (JSONException e) {
						e.printStackTrace();
						msg.what = 1;// 操作失败
					}
				}
				handler.sendMessage(msg);

			}
		}
	}

	class GoToTabFans implements OnClickListener {
		@Override
		public void onClick(View v) {
			// The fans screen is started and this one finished, so switching tabs replaces the
			// activity instead of stacking both.
			Intent intent = new Intent(FriendsNoticeListView.this,
					FriendsFansListView.class);
			startActivity(intent);
			FriendsNoticeListView.this.overridePendingTransition(
					R.anim.new_move_in, R.anim.old_move_out);
			FriendsNoticeListView.this.finish();
		}
	}

	class AddFriendsThread implements Runnable {
		public void run() {
			Message msg = handlerAddfriend.obtainMessage();
			// An empty login name is treated as signed out and gives code 3 before bLoginstate is
			// checked, and handlerAddfriend then closes the screen.
			if (UserInfor.sLoginName.length() == 0) {
				msg.what = 3;// 没登陆用户乱输入
				handlerAddfriend.sendMessage(msg);
			} else {
				if (MainRight.bLoginstate == true) {
					String sResponse = XrzServer.FriendAddServer(
							UserInfor.sLoginName, friendAccount);
					// If the reply is not JSON, sResponse keeps the raw text. An unknown result
					// string counts as failure (1).
					try {
						JSONObject object = new JSONObject(sResponse);
						sResponse = object.getString("result");
					} catch (JSONException e) {
						e.printStackTrace();
					}

					// Result mapping, for example {"result":"noExist"} becomes 2 and shows
					// no_exist; success gives 0, existAlready gives 4, and any other text, empty
					// or not, gives 1.
					if (sResponse.equals("")) {
						msg.what = 1;// 操作失败
					} else if (sResponse.equals("success")) {
						msg.what = 0;// 操作成功
					} else if (sResponse.equals("noExist")) {
						msg.what = 2;// 没存在此用户
					} else if (sResponse.equals("existAlready"))
					{
						msg.what = 4;// 已经存在用户
					} else {
						msg.what = 1;// 操作失败
					}
					handlerAddfriend.sendMessage(msg);
				} else {
					msg.what = 3;// 没登陆
					handlerAddfriend.sendMessage(msg);
				}
			}
		}
	}

	class CommitFriendsThread implements Runnable {
		public void run() {
			Message msg = handler.obtainMessage();

			String sResponse;
			for (int i = 0; i < FriendsListAdapter.list.size(); i++) {
				PeopleIcon pr = friendsList.get(i);
				{
					// Each login name is followed by "#", so two friends u1 and u2 produce
					// "u1#u2#" with a trailing separator.
					friendsBuilder.append(pr.getLoginName());
					friendsBuilder.append("#");
				}
			}
			friends = friendsBuilder.toString();
			if (MainRight.bLoginstate == false) {
				msg.what = 3;// 没登陆
				handler.sendMessage(msg);
			} else if (MainRight.bLoginstate == true) {
				sResponse = XrzServer.FriendCommitServer(UserInfor.sLoginName,
						friends);
				try {
					JSONObject object = new JSONObject(sResponse);
					sResponse = object.getString("result");
				} catch (JSONException e) {
					e.printStackTrace();
				}

				// The same mapping as AddFriendsThread, but results go to handler, whose cases 1
				// to 3 cancel the dialog and show the list toasts.
				if (sResponse.equals("")) {
					msg.what = 1;// 操作失败
				} else if (sResponse.equals("success")) {

					msg.what = 0;// 操作成功
				} else if (sResponse.equals("noExist")) {
					msg.what = 2;// 没存在此用户
				} else if (sResponse.equals("existAlready"))
				{
					msg.what = 4;// 已经存在用户
				} else {
					msg.what = 1;// 操作失败
				}
				handler.sendMessage(msg);

			}

			else {
				msg.what = 3;// 没登陆
				handlerAddfriend.sendMessage(msg);
			}
		}
	}

}
