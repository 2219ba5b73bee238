/*
 * Shows a ranking list and the user's own nickname, distance and rank, stored in the ranklibrary
 * table and refreshed from the server. On create, an empty table starts a RankingThread when the
 * network is up; otherwise the stored rows are read into list and shown. RankingThread first sends
 * the user's profile through commitServer, then asks for the top ten and for the user's own rank,
 * and reports to handler with a code. On code 0 the handler stores the fetched rows, reads them
 * back and rebuilds the adapter. A pull on the header starts the same thread, and
 * m_bRefreshComplete blocks item clicks until the handler has run.
 */
package com.veltedor.btlinker;

import android.app.Activity;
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
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dravitix.abovebeyond.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.PauseOnScrollListener;
import com.veltedor.adapter.RankListAdapter;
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

public class RankingActivity extends Activity implements
		PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener,
		AdapterView.OnItemClickListener {
	RankListAdapter adapter;
	PullToRefreshView mPullToRefreshView;
	private ProgressDialog mDialog = null;
	private ImageView iv_icon, menu_back;
	/**
	 * Filled by RankingThread from the ranking-me reply; when that reply does not parse they keep
	 * their previous values, at first these "0" defaults, and those are what gets copied into
	 * UserInfor.
	 */
	String m_sNickname = "", m_sKm = "0", m_sRank = "0";
	private TextView tv_mNickname, tv_mKm, tv_mRank;
	private ListView listView;
	/**
	 * Rows shown by the adapter; the handler may replace it with a fetched list, and GetRankInfo
	 * clears and refills whichever list it holds at the time.
	 */
	List<PeopleIcon> list = new ArrayList<PeopleIcon>();
	Thread rankingThread;
	private View loading;
	/**
	 * False while a header refresh is under way; onItemClick ignores clicks until the handler or
	 * the no-network path sets it back to true.
	 */
	boolean m_bRefreshComplete = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.ranking);

		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.main_pull_refresh_view);
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		mPullToRefreshView.setOnFooterRefreshListener(this);
		listView = (ListView) findViewById(R.id.ranking_listview);
		listView.setOnItemClickListener(this);
		iv_icon = (ImageView) findViewById(R.id.iv_ranking_user_icon);
		menu_back = (ImageView) findViewById(R.id.menu);
		menu_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				RankingActivity.this.finish();
			}
		});
		SetPersonalImage();
		tv_mNickname = (TextView) findViewById(R.id.tv_ranking_my_nickname);
		tv_mRank = (TextView) findViewById(R.id.tv_ranking_my_rank);
		tv_mKm = (TextView) findViewById(R.id.tv_ranking_my_km);
		// no cached ranking yet: fetch it from the server, otherwise show the cache
		if (getCount() < 1) {
			loading = getLayoutInflater().inflate(R.layout.loading, null);
			mDialog = new ProgressDialog(this);
			mDialog.setCanceledOnTouchOutside(false);
			mDialog.setMessage(getResources().getString(R.string.Loading));
			// Without a network nothing is fetched or shown and the dialog stays hidden; the list
			// gets no adapter until a header refresh ends with code 0.
			if (XrzUtils.CheckNetworkState(this)) {
				mDialog.show();
				rankingThread = new Thread(new RankingThread());
				rankingThread.start();
			}
		} else {
			// The stored rows and the static UserInfor values from the last fetch are shown
			// without any network call.
			GetRankInfo();
			adapter = new RankListAdapter(list, handler, this);
			listView.setAdapter(adapter);

			tv_mNickname.setText(UserInfor.sNickname);
			tv_mKm.setText(UserInfor.sKilometer);
			tv_mRank.setText(UserInfor.sRankTop);

		}
		// The image loader pauses while the list is scrolled and while it flings, so icons load
		// once scrolling stops.
		listView.setOnScrollListener(new PauseOnScrollListener(
				ImageLoader.getInstance(), true, true));

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Runs on the main thread; what 0 means both lists were fetched (the top ten in msg.obj when
	 * it was read), 1 a failed query or a "fail" result, 2 any other commit result, 3 not logged
	 * in. The dialog is cancelled and the header refresh completed for every code.
	 */
	Handler handler = new Handler() {

		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// Takes the list fetched, writes it to the table and then reads it back, so the
				// adapter is always built from the stored rows.
				if (msg.obj != null)
					list = (List<PeopleIcon>) msg.obj;
				SaveDBRankInfo();
				GetRankInfo();
				adapter = new RankListAdapter(list, handler, RankingActivity.this);
				listView.setAdapter(adapter);

				tv_mNickname.setText(UserInfor.sNickname);
				tv_mKm.setText(UserInfor.sKilometer);
				tv_mRank.setText(UserInfor.sRankTop);
				Toast.makeText(getApplicationContext(), R.string.Ranking_Success, Toast.LENGTH_SHORT).show();
				break;
			case 1:
				Toast.makeText(RankingActivity.this.getApplicationContext(), R.string.Ranking_error, Toast.LENGTH_SHORT).show();
				break;
			case 2:
				Toast.makeText(RankingActivity.this.getApplicationContext(), R.string.Server_not_reachable, Toast.LENGTH_SHORT).show();
				break;
			case 3:
				Toast.makeText(RankingActivity.this, R.string.Please_login_first, Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
			// Whatever the outcome, the header closes and item clicks work again.
			mPullToRefreshView.onHeaderRefreshComplete();
			m_bRefreshComplete = true;
			if (mDialog != null)
				mDialog.cancel();
		}
	};

	/**
	 * Runs on a worker thread and sends handler exactly one message on each path. Along the way it
	 * writes m_sNickname, m_sKm, m_sRank and the static UserInfor kilometer and rank, which the
	 * handler then shows.
	 */
	class RankingThread implements Runnable {

		@Override
		public void run() {
			// obtainMessage leaves what at 0, so the message reaches the handler as code 0 unless
			// a branch below sets another code.
			Message msg = handler.obtainMessage();

			if (!MainRight.bLoginstate) {
				// not login
				msg.what = 3;
				handler.sendMessage(msg);

			} else {
				// The full profile is sent first, and the rankings are asked for only when the
				// reply's result is "success".
				String responseMsg = XrzServer.commitServer(UserInfor.sLoginName,
						UserInfor.sLoginPassword, UserInfor.sNickname,
						UserInfor.sBirthday, UserInfor.sSex, UserInfor.sHeight,
						UserInfor.sWeight, UserInfor.sEmail,
						UserInfor.sTelephone, UserInfor.sAddress,
						UserInfor.sKilometer, UserInfor.sStepLen,
						UserInfor.sTargetCaloris, UserInfor.sBaiduUserImage);
				// When the reply is not JSON or has no result, responseMsg keeps the raw reply and
				// is compared as it stands, so any reply other than success or fail, parsed or
				// raw, gives code 2.
				try {
					JSONObject obj = new JSONObject(responseMsg);
					responseMsg = obj.getString("result");
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				if (!responseMsg.equals("success")) {
					if (responseMsg.equals("fail")) {
						msg.what = 1;
						handler.sendMessage(msg);
					} else {
						// the server is not reachable
						msg.what = 2;
						handler.sendMessage(msg);
					}

				} else {
					// The top-ten query fills msg.obj and the ranking-me query then sets the code;
					// the later assignment wins, so a parsed ranking-me reply sets 0 even after
					// the top-ten query set 1, leaving msg.obj null so the handler keeps its
					// current list.
					String sResponse = XrzServer.RankingServer("ranking-top10", "");
					if (sResponse.equals("")) {
						Log.i("Lam", "error");
						msg.what = 1;
					} else {
						// A new list is filled on this worker thread and handed to the handler,
						// which replaces list with it; the adapter's list is left alone.
						List<PeopleIcon> fetched = new ArrayList<PeopleIcon>();
						JSONArray array;
						try {
							array = new JSONArray(sResponse);
							Log.e("Lam", "sResponse=" + sResponse);
							Log.e("Lam", "array.length()=" + array.length());
							int iCount = array.length();
							for (int i = 0; i < iCount; i++) {
								JSONObject obj = array.getJSONObject(i);
								PeopleIcon item = new PeopleIcon();
								String sUserName;
								String sRegistDate;

								item.setName(obj.getString("nickname"));
								item.setKm(obj.getString("kilometer"));
								sUserName = obj.getString("username");
								item.setLoginName(sUserName);
								sRegistDate = obj.getString("registdate");
								item.setRegistDate(sRegistDate);
								// A missing userimage only leaves the icon path unset; the other
								// four fields are read without a guard, so a missing one jumps to
								// the outer catch and msg.obj stays null.
								try {
									String sUserImage = obj.getString("userimage");
									item.setIconPath(sUserImage);
								} catch (JSONException e) {
									e.printStackTrace();
								}

								// Each row is stamped with MainActivity.CurremtTime() as it is
								// parsed, and SaveDBRankInfo stores that value in the time column.
								item.setsTime(MainActivity.CurremtTime());
								fetched.add(item);

							}
							msg.obj = fetched;
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					sResponse = XrzServer.RankingServer("ranking-me",
							UserInfor.sLoginName);
					if (sResponse.equals("")) {
						Log.i("Lam", "error");
						msg.what = 1;
					} else {
						JSONObject obj;
						try {
							obj = new JSONObject(sResponse);
							m_sNickname = obj.getString("nickname");
							m_sKm = obj.getString("kilometer");
							m_sRank = obj.getString("rank");
							msg.what = 0;
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// These copies run even when the reply did not parse, writing whatever the
						// fields already held.
						UserInfor.sKilometer = m_sKm;
						UserInfor.sRankTop = m_sRank;
					}
					handler.sendMessage(msg);
				}
			}
		}
	}

	/**
	 * Shows the user's own icon from a local file whose path is built from the registration date
	 * and login name, drawn as a round bitmap.
	 */
	void SetPersonalImage() {
		String m_sFilePath = XrzUtils.getUserLocalAbsPathUserIamge(
				UserInfor.sRegistDate, UserInfor.sLoginName);
		iv_icon.setImageBitmap(XrzUtils.GetRoundBMPFromPath(m_sFilePath));
	}

	/**
	 * Replaces the whole table with list: every row is deleted, then each entry is inserted in
	 * list order with the same six columns GetRankInfo reads. An empty list leaves the table
	 * empty, so the next onCreate fetches from the server again.
	 */
	void SaveDBRankInfo() {
		DatabaseHelper databaseHelper = new DatabaseHelper(this,
				"xrz-btlinker-library");
		SQLiteDatabase db = databaseHelper.getWritableDatabase();
		db.execSQL("delete from ranklibrary ");
		for (int i = 0; i < list.size(); i++) {
			db.execSQL(
					"insert into ranklibrary(nickname,kilometer,username,registdate,userimage,time) values(?,?,?,?,?,?)",
					new Object[] { list.get(i).getName(), list.get(i).getKm(),
							list.get(i).getLoginName(),
							list.get(i).getRegistDate(),
							list.get(i).getIconPath(), list.get(i).getsTime() });

		}
		db.close();
	}

	/**
	 * Clears list in place and refills it from every row of ranklibrary; the query has no ORDER
	 * BY, so the order shown is whatever SQLite returns.
	 */
	void GetRankInfo() {
		DatabaseHelper databaseHelper = new DatabaseHelper(this,
				"xrz-btlinker-library");
		SQLiteDatabase db = databaseHelper.getWritableDatabase();
		Cursor cursor = db.query("ranklibrary", null, null, null, null, null,
				null);
		list.clear();
		while (cursor.moveToNext()) {
			PeopleIcon item = new PeopleIcon();
			item.setName(cursor.getString(cursor.getColumnIndex("nickname")));
			item.setKm(cursor.getString(cursor.getColumnIndex("kilometer")));
			String sLoginName = cursor.getString(cursor.getColumnIndex("username"));
			item.setLoginName(sLoginName);
			String sRegistDate = cursor.getString(cursor.getColumnIndex("registdate"));
			item.setRegistDate(sRegistDate);
			String sUserImage = cursor.getString(cursor.getColumnIndex("userimage"));
			item.setIconPath(sUserImage);
			item.setsTime(cursor.getString(cursor.getColumnIndex("time")));
			list.add(item);
		}
		cursor.close();
		db.close();
	}
	
	/**
	 * count(*) always yields one row, so moveToFirst and getLong(0) read it even when the table is
	 * empty, giving 0.
	 */
	public long getCount() {
		DatabaseHelper databaseHelper = new DatabaseHelper(this,
				"xrz-btlinker-library");
		SQLiteDatabase db = databaseHelper.getWritableDatabase();
		Cursor cursor = db.rawQuery("select count(*) from ranklibrary", null);
		cursor.moveToFirst();
		long icount = cursor.getLong(0);
		cursor.close();
		db.close();
		return icount;
	}
	
	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// Nothing more is loaded at the footer; it just closes after 100 ms.
		mPullToRefreshView.postDelayed(new Runnable() {
			@Override
			public void run() {

				mPullToRefreshView.onFooterRefreshComplete();
			}
		}, 100);
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// postDelayed runs the body on the main thread after 100 ms, so the flag and the view
		// change on the same thread as the handler.
		mPullToRefreshView.postDelayed(new Runnable() {
			@Override
			public void run() {
				// Cleared before the network check; without a network the header closes and item
				// clicks work again at once.
				m_bRefreshComplete = false;
				if (XrzUtils.CheckNetworkState(RankingActivity.this)) {
					rankingThread = new Thread(new RankingThread());
					rankingThread.start();
				} else {
					mPullToRefreshView.onHeaderRefreshComplete();
					m_bRefreshComplete = true;
				}
			}
		}, 100);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// While a header refresh runs the click is ignored; position indexes list, which the
		// handler may replace when the refresh ends.
		if (m_bRefreshComplete) {
			PeopleIcon pr = list.get(position);
			String sUserName = pr.getLoginName();
			Intent intent = new Intent(this, UserInfoDetail.class);
			Bundle bundle = new Bundle();
			bundle.putString("username", sUserName);
			// An icon path that is missing or four characters or fewer is replaced by a fixed
			// default image address; for example, an empty path sends the default.
			if (pr.getIconPath() != null && pr.getIconPath().length() > 4) {
				bundle.putString("usericon", pr.getIconPath());
			} else {
				bundle.putString("usericon", "http://bcs.duapp.com/btlinker/default.png");
			}
			intent.putExtras(bundle);
			startActivity(intent);
		}

	}
}
