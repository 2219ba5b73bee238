/*
 * Shows the stored lost-info records as a list. onCreate reloads every row of the lostinfolibrary
 * table into two parallel static lists, pairs them by index into maps, and binds those maps to the
 * list view through a SimpleAdapter. SaveDBLostInfo appends one address and time row to the same
 * table under the same database name, and the next GetDBLostInfo picks it up. The back image only
 * finishes the activity.
 */
package com.veltedor.btlinker;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.dravitix.abovebeyond.R;
import com.veltedor.service.DatabaseHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class LostInfoActivity extends Activity{

	private ImageView mImgBack;
    
    /**
     * Parallel lists: entry i of this list and entry i of mLostTimeDataList come from the same
     * table row. They are static, so their contents outlive this activity, and each call to
     * GetDBLostInfo replaces them.
     */
    public  static List<String> mLostAddressDataList = new ArrayList<String>();
	public  static List<String> mLostTimeDataList = new ArrayList<String>();
	private ListView lostinfo_listview;

	@Override
	protected void onCreate(Bundle savedInstanceState) {  
		  
        super.onCreate(savedInstanceState);  
          
        setContentView(R.layout.lostinfo);  
        lostinfo_listview = (ListView)findViewById(R.id.lostinfo_listview);
        
        mImgBack = (ImageView) findViewById(R.id.menu);
        mImgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        
        // 从数据库重新读取丢失信息列表
        GetDBLostInfo();
        
        // Snapshot of the two lists for the adapter, so later changes to the static lists do not
        // appear until the list is rebuilt. Each time is read at the same index as its address,
        // which works because GetDBLostInfo adds to both lists once per row. The map keys must
        // match the from array passed to SimpleAdapter below.
        List<HashMap<String,Object>> listems=new ArrayList<HashMap<String,Object>>(); 
        
        for(int i = 0; i < mLostAddressDataList.size(); i++)
        {
        	HashMap<String,Object> map = new HashMap<String,Object>();

	        map.put("lostAddress", mLostAddressDataList.get(i));
	        map.put("lostTime", mLostTimeDataList.get(i));
	        
	        listems.add(map);
        }
        
        lostinfo_listview.setDividerHeight(0);
        
        SimpleAdapter simpleAdapter = new SimpleAdapter(this, listems,  
 	            R.layout.lostinfo_item, new String[] {"lostAddress", "lostTime"},   
 	            new int[] { R.id.tv_lostaddress, R.id.tv_losttime});  
  
        lostinfo_listview.setAdapter(simpleAdapter);
	}

    // 填入丢失的信息
 	void SaveDBLostInfo(String sAddr, String sTime)
 	{
 		DatabaseHelper dbHelper = new DatabaseHelper(this,"xrz-btlinker-library");
 		SQLiteDatabase sqLiteDatabase = dbHelper.getWritableDatabase();
 		// The values are bound as arguments rather than built into the SQL text, so quotes in the
 		// address or time need no escaping.
 		sqLiteDatabase.execSQL("insert into lostinfolibrary(lostaddress,losttime) values(?,?)",new Object[]{sAddr, sTime});
 		sqLiteDatabase.close();
 	}
 	
 	// 提取丢失信息
 	void GetDBLostInfo()
 	{
 		DatabaseHelper dbHelper = new DatabaseHelper(this,"xrz-btlinker-library");
 		SQLiteDatabase db = dbHelper.getWritableDatabase();
 		// Passing null for columns, selection and ordering reads every column of every row, with
 		// no ORDER BY, so rows come back in whatever order SQLite returns them.
 		Cursor cursor = db.query("lostinfolibrary", null, null, null, null, null, null);
 		// Both lists are cleared before refilling so they keep the same length; if the table is
 		// empty they end up empty and the list view shows no rows.
 		mLostAddressDataList.clear();
 		mLostTimeDataList.clear();
        while(cursor.moveToNext())
        {
        	mLostAddressDataList.add(cursor.getString(cursor.getColumnIndex("lostaddress")));
        	mLostTimeDataList.add(cursor.getString(cursor.getColumnIndex("losttime")));
        }
        cursor.close();
        db.close();
 	}
 	
}
