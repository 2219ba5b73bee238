/*
 * Shows a temperature read from a Bluetooth LE device as an animated bar plus four descriptive
 * texts. On creation, and on resume when BTLinkerUtils.m_bNewDevice is true, it either opens the
 * Band screen (stored MAC still equals the default) or sends a temperature request and opens the
 * Loading screen. Readings arrive as broadcasts: mGattUpdateReceiver passes the raw hex string to
 * ReceiveInfor, which parses it with DataToInfo, animates degreePressBar through runThread and
 * parseProgress, and picks the texts with ShowAdvertising. Pulling the header requests a new
 * reading, and the refresh indicator is ended either by that reading or by a BTLinkerReceiver
 * broadcast. Both receivers are registered in onCreate and unregistered in onDestroy.
 */
package com.veltedor.btlinker;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dravitix.abovebeyond.R;
import com.veltedor.layout.DegreePressBar;
import com.veltedor.layout.PullToRefreshView;
import com.veltedor.lib.bluetooth.BTLinkerUtils;

import java.util.HashMap;
import java.util.Map;

public class WeatherGlass extends Activity implements PullToRefreshView.OnHeaderRefreshListener,PullToRefreshView.OnFooterRefreshListener{
    
    private ImageView menu_back;
    private TextView mViewOne;
    private TextView mViewTwo;
    private TextView mViewThree;
    private TextView mViewFour;
    PullToRefreshView mPullToRefreshView;


    DegreePressBar degreePressBar;
    /**
     * Bar position shared with runThread's animation thread, which counts it up to the target and
     * sets it back to 0 when done, so each animation starts from the bottom of the bar.
     */
    private int progress = 0;
    
    /**
     * Set only by onHeaderRefresh and cleared by the next in-range reading, which then ends the
     * header refresh; readings that arrive outside a pull refresh leave the indicator alone.
     */
    boolean m_bFromHeadRefresh = false;
        
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //表示不显示Title这行
        requestWindowFeature(Window.FEATURE_NO_TITLE);//隐藏标题栏       
        setContentView(R.layout.thermometer);
        
        //返回上一个界面
        menu_back = (ImageView) findViewById(R.id.menu);
        menu_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });   
        mViewOne = (TextView) findViewById(R.id.temp_text1);
        mViewTwo = (TextView) findViewById(R.id.temp_text2);
        mViewThree = (TextView) findViewById(R.id.temp_text3);
        mViewFour = (TextView) findViewById(R.id.temp_text4);
        
        // 3、注册广播接收器,那些感兴趣的数据传送产生时，指定的IntentFilter会过滤意图的产生
        m_bFromHeadRefresh = false;       
        // Registered before the request below is sent, so its reply broadcast has a listener;
        // onDestroy unregisters the same two objects.
        registerReceiver(mGattUpdateReceiver, makeGattUpdateIntentFilter());
        registerReceiver(BTLinkerReceiver, new IntentFilter(BTLinkerUtils.BTLINKER_UTILS_RECEIVER));
        degreePressBar = (DegreePressBar) findViewById(R.id.degreePressBar);
        mPullToRefreshView = (PullToRefreshView) findViewById(R.id.pull_refresh_view_temp);
        mPullToRefreshView.setOnHeaderRefreshListener(this);
        mPullToRefreshView.setOnFooterRefreshListener(this);
        // When the stored MAC still equals the default one, Band opens and no request is sent;
        // otherwise a temperature request goes out and Loading is started.
        if(UserInfor.sMacAddress.equals(UserInfor.sDefaultMacAddress))
            ShowBandingOrLoadingDialog(1);
        else
        {
            // Clearing the flag here keeps the onResume that follows creation from sending a
            // second request.
            BTLinkerUtils.m_bNewDevice = false;
            BTLinkerUtils.BLECommandTemp(0);
            ShowBandingOrLoadingDialog(2);
        }
    }
    
    /**
     * Maps a whole-degree temperature to a level and fills the four texts with that level's
     * strings. The levels are <= -10, -9..-1, 0..16, 17..28, 29..36, 37..55 and > 55, so 25 gives
     * level 3 and the temp_four_* strings, and -5 gives level 1.
     */
    void ShowAdvertising(int iTemp)
    {
        int iAdvertisingLevel = -1;
        
        if((iTemp<= -10))
            iAdvertisingLevel = 0;
        else if((iTemp<0)&&(iTemp>=-9))
            iAdvertisingLevel = 1;
        else if((iTemp>=0)&&(iTemp<=16))
            iAdvertisingLevel = 2;
        else if((iTemp>=17)&&(iTemp<=28))
            iAdvertisingLevel = 3;
        else if((iTemp>=29)&&(iTemp<=36))
            iAdvertisingLevel = 4;
        else if((iTemp>=37)&&(iTemp<=55))
            iAdvertisingLevel = 5;
        else if((iTemp>55))
            iAdvertisingLevel = 6;
        
        switch (iAdvertisingLevel)
        { 
        case -1:
            mViewOne.setText(getResources().getString(R.string.uv_temp_ti));
            mViewTwo.setText(getResources().getString(R.string.uv_level_5));
            mViewThree.setText(getResources().getString(R.string.uv_temp_tui));
            mViewFour.setText(getResources().getString(R.string.uv_state_5));
            break;
        case 0:
            mViewOne.setText(getResources().getString(R.string.temperature_is));
            mViewTwo.setText(getResources().getString(R.string.temp_one_scope));
            mViewThree.setText(getResources().getString(R.string.temperature_ti));
            mViewFour.setText(getResources().getString(R.string.temp_one_state));
            break;
        case 1:
            mViewOne.setText(getResources().getString(R.string.temperature_is));
            mViewTwo.setText(getResources().getString(R.string.temp_two_scope));
            mViewThree.setText(getResources().getString(R.string.temperature_ti));
            mViewFour.setText(getResources().getString(R.string.temp_two_state));
            break;
        case 2:
            mViewOne.setText(getResources().getString(R.string.temperature_is));
            mViewTwo.setText(getResources().getString(R.string.temp_three_scope));
            mViewThree.setText(getResources().getString(R.string.temperature_ti));
            mViewFour.setText(getResources().getString(R.string.temp_three_state));
            break; 
        case 3:
            mViewOne.setText(getResources().getString(R.string.temperature_is));
            mViewTwo.setText(getResources().getString(R.string.temp_four_scope));
            mViewThree.setText(getResources().getString(R.string.temperature_ti));
            mViewFour.setText(getResources().getString(R.string.temp_four_state));
            break; 
        case 4:
            mViewOne.setText(getResources().getString(R.string.temperature_is));
            mViewTwo.setText(getResources().getString(R.string.temp_five_scope));
            mViewThree.setText(getResources().getString(R.string.temperature_ti));
            mViewFour.setText(getResources().getString(R.string.temp_five_state));
            break;
        case 5:
            mViewOne.setText(getResources().getString(R.string.temperature_is));
            mViewTwo.setText(getResources().getString(R.string.temp_six_scope));
            mViewThree.setText(getResources().getString(R.string.temperature_ti));
            mViewFour.setText(getResources().getString(R.string.temp_six_state));
            break;
        case 6:
            mViewOne.setText(getResources().getString(R.string.temperature_is));
            mViewTwo.setText(getResources().getString(R.string.temp_seven_scope));
            mViewThree.setText(getResources().getString(R.string.temperature_ti));
            mViewFour.setText(getResources().getString(R.string.temp_seven_state));
            break; 
        default:
            break;
        }
    }    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mGattUpdateReceiver);
        unregisterReceiver(BTLinkerReceiver);
    }
    
    /**
     * Repeats the start-up check only when m_bNewDevice is true, clearing it first so one change
     * leads to one request.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if(BTLinkerUtils.m_bNewDevice)
        {
            BTLinkerUtils.m_bNewDevice = false;            
            if(UserInfor.sMacAddress.equals(UserInfor.sDefaultMacAddress))
                ShowBandingOrLoadingDialog(1);
            else
            {
                BTLinkerUtils.BLECommandTemp(0);
                ShowBandingOrLoadingDialog(2);
            }
        }
    }

    /**
     * Animates degreePressBar on a new thread, one step every 30 ms from the current progress up
     * to count; a count of 50 takes 50 steps, about 1.5 s. A count at or below progress skips the
     * loop and only resets progress to 0.
     */
    private void runThread(final int count) {
    	new Thread(new Runnable() {
    			@Override
    			public void run() {
    				while (progress < count) {
    				    progress = progress + 1;
    					System.out.println(progress);
    					degreePressBar.setProgress(progress);
    					try {
    						Thread.sleep(30);
    					} catch (InterruptedException e) {
    						e.printStackTrace();
    					}
    				}
                    progress = 0;

    			}
    		}).start();
    }

    /**
     * Converts a temperature to a bar position with 25 as the zero point: 1..60 add 25 (25 gives
     * 50), -20..-1 give 25 minus the magnitude (-5 gives 20), and 0 or anything outside -20..60
     * gives 25.
     */
    private int parseProgress(int wd)
    {
        int parseCount = 0;
        
        if(wd > 0 && wd <= 60)
            parseCount = (wd + 25);
        else if(wd < 0 && wd >= (-20))
            parseCount =  (20 - Math.abs(wd) + 5);
        else
            parseCount = 25;
        
        return parseCount;
    }
    // 2、广播接收器
    private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            Log.i("Tavi","mGattUpdateReceiver"+ action);

            // Only data-available broadcasts are handled, the only action the filter from
            // makeGattUpdateIntentFilter admits.
            if ("com.example.bluetooth.le.ACTION_DATA_AVAILABLE".equals(action)) {
            	Log.e("Tavi","BluetoothLeService.ACTION_DATA_AVAILABLE start:"+intent.getStringExtra("com.example.bluetooth.le.EXTRA_DATA")+"end");
                    ReceiveInfor(intent);
            }
            
        }
    };
    
    private BroadcastReceiver BTLinkerReceiver= new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();

            if (BTLinkerUtils.BTLINKER_UTILS_RECEIVER.equals(action)) 
            {
                // The "Action" extra says what happened: "UpdateFinished" only ends the pull
                // refresh, while "unbinded" also opens the Band screen.
                String sAction = intent.getStringExtra("Action");
                if(sAction.equals("UpdateFinished"))
                {
                    mPullToRefreshView.onHeaderRefreshComplete();
                }
                else if(sAction.equals("unbinded"))
                {
                    mPullToRefreshView.onHeaderRefreshComplete();
                    ShowBandingOrLoadingDialog(1);
                }
            }
            
        }
    };
    
    private static IntentFilter makeGattUpdateIntentFilter() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.example.bluetooth.le.ACTION_DATA_AVAILABLE");
        return intentFilter;
    }
    
    /****************************蓝牙数据接收区*************************************/
    void ReceiveInfor(Intent intent)
    {
        Log.i("Tavi","ReceiveInfor");
        
        // DataToInfo returns null for anything but a 20-token frame with the expected head, so
        // such frames are dropped here with no effect.
        Map<String, String> data =DataToInfo(intent.getStringExtra("com.example.bluetooth.le.EXTRA_DATA"));
        
        Log.e("Tavi","ReceiveInfor"+data);  
        if((data != null)&&(data.get("head")!=null))
        {
            
            if(data.get("head").equals("8111D1"))
            {
                // The temperature is two hex bytes joined, signed, so "0019" parses to 25 and
                // "FFFB" to -5. The bar animates before the range check, so out-of-range values
                // still move it.
                runThread(parseProgress((short) Integer.parseInt(data.get("temperate"),16)));
                
                // Readings of 49 and above or -21 and below only show a warning; the texts,
                // m_bFromHeadRefresh and the command state stay as they were, so a pending pull
                // refresh ends only on a later in-range reading or an UpdateFinished broadcast.
                if((short) Integer.parseInt(data.get("temperate"),16)  >= 49 || (short) Integer.parseInt(data.get("temperate"),16)  <= -21)
                {
                    Toast.makeText(this, getResources().getString(R.string.over_temp_data),1000).show();
                }
                else
                {
                    ShowAdvertising((short) Integer.parseInt(data.get("temperate"),16));
                    if(m_bFromHeadRefresh)
                    {
                        m_bFromHeadRefresh = false;
                        mPullToRefreshView.onHeaderRefreshComplete();
                    }
                    // Tells BTLinkerUtils the command finished, passing true, only once an
                    // in-range value has been shown.
                    BTLinkerUtils.BLECommandFinished(true);
                }
            }            
        }
    }
    
    /**
     * Splits a frame of space-separated hex bytes into "head" (tokens 0 to 2 joined) and
     * "temperate" (tokens 5 and 6 joined); a 20-token frame beginning "81 11 D1" whose tokens 5
     * and 6 are "00" and "19" gives head "8111D1" and temperate "0019". Null or empty input, a
     * count other than 20, or another head returns null.
     */
    public  Map<String, String> DataToInfo(String data)
    {      
      Map<String, String> datas = new HashMap<String, String>();  
      
      if((data != null)&&(data.length()>0))
      {
          // A double space inside the frame produces an empty token, which changes the count and
          // gets the frame rejected.
          String[] SubDatas = data.split(" ");
          if(SubDatas.length==20)
          {
              String head = SubDatas[0] + SubDatas[1] + SubDatas[2];
              datas.put("head", head);
              if(head.equals("8111D1"))
              {
                  String STemperate = SubDatas[5] + SubDatas[6];
                  Log.e("Tavi","STemperate=" + STemperate);
                  datas.put("temperate", STemperate);
                  return datas;
              }
              else
                  return null;
              
          }
          else
              return null;
      }
      else
          return null;

    }


    /**
     * Nothing is loaded from the footer; the pull is simply ended after 50 ms.
     */
    @Override
    public void onFooterRefresh(PullToRefreshView view) {
        mPullToRefreshView.postDelayed(new Runnable() {
            
            @Override
            public void run() {
                mPullToRefreshView.onFooterRefreshComplete();
            }
        }, 50);
    }


    /**
     * The request goes out 50 ms after the pull, and the flag is set before it so the resulting
     * reading ends this refresh in ReceiveInfor.
     */
    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        mPullToRefreshView.postDelayed(new Runnable() {
            
            @Override
            public void run() {
                m_bFromHeadRefresh = true;
                BTLinkerUtils.BLECommandTemp(0);
            }
        }, 50);
    }
    
    /**
     * 1 opens Band, 2 opens Loading, and any other value does nothing. This screen isn't finished,
     * so its receivers stay registered while the other one is shown.
     */
    void ShowBandingOrLoadingDialog(int iWay)
    {
        Intent mIntent = null;
        switch (iWay)
        { 
        case 1:
            mIntent = new Intent(WeatherGlass.this, Band.class);  
            startActivity(mIntent);
            break;
        case 2:
             mIntent = new Intent(WeatherGlass.this, Loading.class);  
             startActivity(mIntent);              
            break;
        default:
            break;
        }
    }
    
}
