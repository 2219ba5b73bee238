/*
 * Runs the app's main screen, which has a sliding layout of feature tiles, a map that follows the
 * user during a sport session, and handlers that turn key events from a paired Bluetooth band into
 * actions. Band data arrives as a broadcast and is parsed in ReceiveInfor. KeyFunction then picks
 * one action from the saved key setting: announce the time by speech, take a picture, play or
 * pause local music, end a call, or launch a chosen app. The sport button binds the location
 * service and hands it this activity; the relush methods take location and city data to move the
 * map and draw markers, and stopping a session saves a history record. The key-event and music
 * receivers live from onCreate to onDestroy, the link-state receiver from onResume to onPause, and
 * a worker thread with its own looper checks for updates once and then loops until onDestroy quits
 * it.
 */
package com.veltedor.btlinker;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.FeatureInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.speech.tts.TextToSpeech;
import android.telecom.TelecomManager;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.LocationClient;
import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.map.GraphicsOverlay;
import com.baidu.mapapi.map.LocationData;
import com.baidu.mapapi.map.MapController;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationOverlay;
import com.baidu.mapapi.map.OverlayItem;
import com.baidu.mapapi.map.PopupClickListener;
import com.baidu.mapapi.map.PopupOverlay;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.dravitix.abovebeyond.R;
import com.veltedor.layout.MainLeft;
import com.veltedor.layout.MainRight;
import com.veltedor.lib.bluetooth.BTLinkerUtils;
import com.veltedor.lib.bluetooth.BlueToothTools;
import com.veltedor.lib.network.UpdateManager;
import com.veltedor.lib.util.PointOverlay;
import com.veltedor.lib.util.XrzUtils;
import com.veltedor.model.GpsHistoryInfo;
import com.veltedor.service.BaiduService;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 手机扫描，链接蓝牙主界面
 */
public class MainActivity extends Activity implements TextToSpeech.OnInitListener,
        ReflushInter {

    public static final String B_PHONE_STATE = "android.intent.action.PHONE_STATE";
    // / 用此变量 来判断蓝牙连接情况
    private boolean m_bscanReboot;
    /**
     * Speech engine created in onInitTextToSpeech and shut down in onDestroyTextToSpeech;
     * SpeachCurrentTime queues the spoken time on it.
     */
    private TextToSpeech speakCurrtenTime;
    /**
     * Latest track name taken from the music broadcasts by musicbr; PlayMusic loads the first file
     * in m_sMusicList whose path contains it.
     */
    private String track = "";
    /**
     * Shared buffer that the time-speech helpers append words to; SpeachCurrentTime empties it
     * after each announcement so the next one starts from nothing.
     */
    private StringBuilder timeTextBuilder = new StringBuilder("");
    private MapController mMapController = null;

    /**
     * Still null when initGPSView first hands it to the location overlay; relush(LocationData)
     * later gives the overlay real fixes instead.
     */
    LocationData locData = null;
    LocationOverlay myLocationOverlay = null;
    MapView mMapView;
    /**
     * Last fix as integer microdegrees, set by relush(LocationData); the tap popup on the location
     * overlay is anchored at this point.
     */
    GeoPoint myAddrGp = null;
    public BMapManager mBMapManager = null;
    /**
     * True until the first fix of a session. DrawMarker builds the start marker only while it is
     * set, and stopping a session sets it back so the next session gets a fresh start marker.
     */
    private boolean isFirst = true;
    private PopupOverlay pop = null;
    LocationClient mLocClient;
    /**
     * City text from relush(String...), shown in the tap popup; while it is empty the popup shows
     * "Locate" instead.
     */
    String cityName = "";
    String[] startlatlng = new String[2];
    String[] endlatlng = new String[2];
    Double startLat;
    Double startLng;
    Double endLat;
    Double endLng;

    /**
     * Language code of the device locale, read in onCreate; SpeachCurrentTime and its helpers
     * choose Chinese or English wording from it.
     */
    String language;

    /**
     * Marker overlay that holds the start and end items drawn by DrawMarker and DrawMarkerEnd.
     */
    private PointOverlay pointOVerlay = null;
    private OverlayItem overlay_item = null;
    private GraphicsOverlay graphicsoverlay;


    private Thread updateThread = null;
    /**
     * Set on the update thread and read on the main thread in onDestroy, so it is volatile to make
     * the looper visible there before quit() is called.
     */
    private volatile Looper updateLooper;
    public static final int m_iMessage = 1;// 更新消息标识
    LinearLayout linear_pop_kqzl; // 空气质量弹出
    private TextView tv_pop_kqzl_address;
    private TextView tv_address;


    /**
     * 蓝牙功能需要
     */
    private static IntentFilter makeGattUpdateIntentFilter() {
        // Matches only the data-available action that mGattUpdateReceiver checks for, so no other
        // broadcast reaches ReceiveInfor.
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.example.bluetooth.le.ACTION_DATA_AVAILABLE");
        return intentFilter;
    }

    /**
     * Registered in onCreate and unregistered in onDestroy, so band key events are handled for the
     * whole life of the activity, including while it is paused or in the background.
     */
    private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if ("com.example.bluetooth.le.ACTION_DATA_AVAILABLE".equals(action)) {
                ReceiveInfor(intent);
            }
        }
    };

    /**
     * Cleared by PlayMusic once a track matching the broadcast name has been loaded.
     */
    boolean mbStartOrStop = true;

    private AudioManager mAudioManager;
    private boolean PlayMusic; // 播放标志位
    private boolean PlayPause; // 暂停标志位
    // 需要播放的该路径 便于以后 随机播放使用
    private String curPlayFilePath;
    // 记录当前播放真下标
    private int PlayMusicIndex;
    /**
     * Single player reused for every track: each load calls reset() before setDataSource, and
     * initMusics attaches the completion listener that advances to the next track.
     */
    private MediaPlayer mediaPlayer;
    // 音乐服务变量
    private static final String SERVICECMD = "com.android.music.musicservicecommand";
    private static final String CMDNAME = "command";
    private static final String CMDPAUSE = "pause";
    private static final String CMDPLAY = "play";

    // 百度定位服务
    private BaiduService myService;

    private ProgressDialog mDialog;
    /**
     * Held after a band key wakes the screen; KeyFunction releases any earlier lock before
     * acquiring a new one, and onDestroy releases the last one.
     */
    private PowerManager.WakeLock wakeLock;


    // 启动扫描进度条
    void StartScanLoading() {
        // Opens the Loading screen over this one.
        Intent intent = new Intent(this, Loading.class);
        startActivity(intent);
    }

    View contentView;
    PopupWindow popupWindow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);// 去除顶部栏
        // The layout must be set before any findViewById below, or each lookup returns null.
        setContentView( R.layout.include_layout_main);
        mainRightLayout = (MainRight) findViewById(R.id.right_layout_show);
        mainLeftLayout = (MainLeft) findViewById(R.id.left_layout_show);
        // findAllView has to run before BaleInitView, because it assigns the static
        // bidirSldingMainLayout that BaleInitView registers every tile with.
        findAllView();
        BaleInitView();
        registerReceiver(mGattUpdateReceiver, makeGattUpdateIntentFilter());
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.android.music.metachanged");
        intentFilter.addAction("com.android.music.queuechanged");
        intentFilter.addAction("com.android.music.playbackcomplete");
        intentFilter.addAction("com.android.music.playstatechanged");
        // Music-player broadcasts carry the current track name, which musicbr stores for
        // PlayMusic.
        registerReceiver(musicbr, intentFilter);

        // UserInfor needs a context before Read loads the saved settings, and the key setting that
        // KeyFunction compares comes from there.
        UserInfor.m_context = this;
        UserInfor.Read();

        // / 初始化球的颜色
        for (int i = 0; i < iCurBallColor.length; i++) {
            // All 97 slots of the ball-colour table start at value 4.
            iCurBallColor[i] = 4;
        }

        contentView = getLayoutInflater().inflate(R.layout.popup_windows, null);
        popupWindow = new PopupWindow(contentView,
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // 设置弹窗内可点击
        popupWindow.setFocusable(true);
        // Setting a background drawable lets the focusable popup be closed by touching outside it.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());

        final Button button = (Button) contentView.findViewById(R.id.tv_popup);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Exit button: user settings and login state are saved first, because System.exit
                // ends the process right after.
                UserInfor.Save();

                popupWindow.dismiss();
                MainRight.SaveLoginState(MainRight.bLoginstate);
                System.exit(0);
                finish();
            }
        });
        Button button2 = (Button) contentView.findViewById(R.id.tv_run);
        button2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                // Run-in-background button: the task moves behind others without finishing, so the
                // receivers registered in onCreate keep handling band key events.
                moveTaskToBack(true);
            }
        });

        findViewById(R.id.gps_history).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MainActivity.this, GpsHistoryActivity.class);
                startActivity(intent);
            }
        });

        // Anchor view for the exit popup shown by onKeyDown.
        mainLayout = findViewById(R.id.bidir_sliding_main_layout);

        Locale locale = getResources().getConfiguration().locale;
        language = locale.getLanguage();
        onInitTextToSpeech();


        // The profile fields are filled only for a logged-in user; onResume repeats this so edits
        // made on other screens show up on return.
        if (MainRight.GetLoginState())
            SetPersonalImage();
        mainRightLayout.updateInfo();

        // initGPSView assigns mMapView, which onResume, onPause, onDestroy and the state-saving
        // callbacks all use, so it has to run here before any of them.
        initGPSView();


        // The update check runs off the main thread; UpdateThread stores its looper so that
        // onDestroy can end it.
        updateThread = new Thread(new UpdateThread());
        updateThread.start();


        mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

        mediaPlayer = new MediaPlayer();

        Log.i("yyx", "Version is:" + XrzUtils.getAndroidSDKVersion());
    }

    // 主界面左
    private MainLeft mainLeftLayout;
    // 主界面右
    private MainRight mainRightLayout;
    // 主界面
    View mainLayout;
    public static BidirSlidingMainLayout bidirSldingMainLayout;
    // 登录身高
    public static String mLoginStature;
    // 登录体重
    public static String mLoginWeight;
    // 注册时间
    public static String mRegistDate;
    /**
     * 登录名称
     */
    public static String m_sLoginName;
    /**
     * 登录昵称
     */
    public static String m_sNickName;

    private ImageView imgSports;
    private ImageView imgTemperatrue;
    private ImageView imgSleep;
    private ImageView imgHeartRate;
    private ImageView imgMap;
    private ImageView imgBand;
    private ImageView imgPersonal;
    private ImageView imgSettings;

    //bale UI
    private void BaleInitView() {

        // 体育课程初始化
        imgSports = (ImageView) this.findViewById(R.id.img_sports);
        // Every tile follows the same pattern: a click listener that opens its screen, and
        // registration with the sliding layout through setScrollEvent so that drags starting on
        // the tile still slide the panels.
        imgSports.setOnClickListener(new SportsCourse());
        bidirSldingMainLayout.setScrollEvent(imgSports);

        // 天气眼镜初始化
        imgTemperatrue = (ImageView) this.findViewById(R.id.img_temperatrue);
        imgTemperatrue.setOnClickListener(new ShowTheWeatherGlass());
        bidirSldingMainLayout.setScrollEvent(imgTemperatrue);

        // 睡眠数据初始化
        imgSleep = (ImageView) this.findViewById(R.id.img_sleep);
        imgSleep.setOnClickListener(new ShowSleepData());
        bidirSldingMainLayout.setScrollEvent(imgSleep);

        // 心率数据初始化
        imgHeartRate = (ImageView) this.findViewById(R.id.img_heart_rate);
        imgHeartRate.setOnClickListener(new ShowHeartRateData());
        bidirSldingMainLayout.setScrollEvent(imgHeartRate);

        // 防丢器初始化
        imgMap = (ImageView) this.findViewById(R.id.img_map);
        imgMap.setOnClickListener(new SetRadarInfo());
        bidirSldingMainLayout.setScrollEvent(imgMap);

        // 链接手环
        imgBand = (ImageView) this.findViewById(R.id.img_band);
        imgBand.setOnClickListener(new BindBTDevice());
        bidirSldingMainLayout.setScrollEvent(imgBand);


        // 个人信息初始化
        imgPersonal = (ImageView) this.findViewById(R.id.img_personal);
        imgPersonal.setOnClickListener(new SetPersonalInfo());
        bidirSldingMainLayout.setScrollEvent(imgPersonal);

        // 设置功能
        imgSettings = (ImageView) this.findViewById(R.id.img_settings);
        imgSettings.setOnClickListener(new OpenSettings());
        bidirSldingMainLayout.setScrollEvent(imgSettings);
    }

    /**
     * 获取唤醒锁并点亮屏幕
     */
    private void acquireWakeLock() {
        // 得到锁对象
        PowerManager pm = (PowerManager) this
                .getSystemService(Context.POWER_SERVICE);
        int wakeFlags;
        // A dim screen lock combined with ACQUIRE_CAUSES_WAKEUP turns the screen on when the lock
        // is acquired, so the camera or music reacts visibly to a band key.
        wakeFlags = PowerManager.SCREEN_DIM_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP;
        wakeLock = pm.newWakeLock(wakeFlags, TAG);
        // 得到锁对象后，在适当的时机调用它的acquire方法来拿锁
        wakeLock.acquire();
    }

    /**
     * Tag passed to newWakeLock in acquireWakeLock.
     */
    private static final String TAG = "com.example.services.StepServices";

    @Override
    protected void onResume() {


        // Bluetooth is turned on, and the link flag refreshed from the current state, each time
        // the screen comes back to the front.
        BlueToothTools.BluetoothOpen(this);

        showBluetoothOrwithout(BTLinkerUtils.GetConnectState());
        super.onResume();

        // Init runs on every resume; the connect thread is restarted only when BTLinkerUtils
        // reports it stopped, so a thread that is still running is not started twice.
        BTLinkerUtils.Init(this);
        if (BTLinkerUtils.m_bThreadConnectStop) {
            BTLinkerUtils.ConnectThreadStart();
        }

        if (MainRight.GetLoginState()) {
            SetPersonalImage();
        }

        mainRightLayout.updateInfo();// 主界面右侧刷新信息栈


        mMapView.onResume();
        // The music list is queried again on each resume, so tracks added while the app was away
        // become playable.
        initMusics();

        // Clears any pending camera request, so a band key only takes a picture through the
        // explicit key setting until the flag is set again elsewhere.
        UserInfor.m_sTakePicture = "";


        // Paired with the unregister in onPause; the two must stay balanced, because unregistering
        // a receiver that is not registered throws IllegalArgumentException.
        registerReceiver(BTLinkerReceiver, new IntentFilter(
                BTLinkerUtils.BTLINKER_UTILS_RECEIVER));

    }

    /**
     * 获取当前时间
     *
     * @return
     */
    public static String CurremtTime() {
        // Time of day only, in 24-hour form, for example 14:05:09.
        SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm:ss");
        return dateFormat.format(new Date()); // 得到的是当前时间
    }

    @Override
    protected void onDestroy() {
        // Login state and user settings are saved before the Bluetooth helper and the speech
        // engine are torn down.
        MainRight.SaveLoginState(MainRight.bLoginstate);
        unregisterReceiver(mGattUpdateReceiver);
        onDestroyTextToSpeech();
        UserInfor.Save();
        BTLinkerUtils.Destroy();
        if (wakeLock != null) {
            wakeLock.release();
        }
        // 结束检查更新线程的消息循环
        if (updateLooper != null) {
            // Ends Looper.loop() in UpdateThread so that thread can exit.
            updateLooper.quit();
        }

        // / 停止定位百度地图
        if (mLocClient != null)
            mLocClient.stop();
        // The map view must be destroyed with the activity to free its native resources; onPause
        // and onResume forward the other lifecycle steps to it.
        mMapView.destroy();

        super.onDestroy();

        // Audio focus and the music receiver are released last, after super.onDestroy.
        mAudioManager.abandonAudioFocus(mAudioFocusListener);
        unregisterReceiver(musicbr); // 注销广播
    }

    public void findAllView() {
        // 滑动屏幕
        scroller = (RelativeLayout) findViewById(R.id.infotouch);
        // Static field, which BaleInitView and any other user of
        // MainActivity.bidirSldingMainLayout depend on being set here.
        bidirSldingMainLayout = (BidirSlidingMainLayout) findViewById(R.id.bidir_sliding_main_layout);
        scroller.setClickable(true);
        bidirSldingMainLayout.setScrollEvent(scroller);

        // 运动开始结束
        btn_gps = (Button) findViewById(R.id.btn_gps);
        // The one button both starts and stops a sport session; StartOrStopSport toggles
        // bSporttate on each click.
        btn_gps.setOnClickListener(new StartOrStopSport());
    }

    private RelativeLayout scroller;
    private Button btn_gps;
    /**
     * False while idle and true while a sport session is recording.
     */
    private boolean bSporttate;

    class StartOrStopSport implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Start branch. The first start binds the location service, and onServiceConnected
            // hands it this activity. Later starts reuse the bound service: the overlays are
            // cleared, recording is resumed, and initGPSView rebuilds the location, graphics and
            // marker overlays that were just removed.
            if (!bSporttate) {

                if (myService == null) {
                    Intent intent = new Intent(MainActivity.this,
                            BaiduService.class);
                    bindService(intent, connection, Context.BIND_AUTO_CREATE);
                } else {
                    mMapView.getOverlays().clear();
                    BaiduService.setStop(false);
                    initGPSView();
                    mMapView.refresh();
                }
                // While a session runs, the button shows the off image, meaning the next click
                // stops it.
                btn_gps.setBackgroundDrawable(getResources().getDrawable(
                        R.drawable.gps_off));
                bSporttate = true;
            } else {
                btn_gps.setBackgroundDrawable(getResources().getDrawable(
                        R.drawable.gps_on));
                bSporttate = false;
                // 运动停止时候保存数据
                if (myService != null && myService.list.size() >= 2) {
                    // Identical start and end coordinates mean the user did not move, so the
                    // recorded points are discarded and the start-marker flags are reset without
                    // saving history.
                    if (BaiduService.latlng_end.equals(BaiduService.latlng_start)) {
                        myService.list.clear();
                        myService.isFirst = true;
                        isFirst = true;
                        BaiduService.setStop(true);
                    } else {
                        // Full date-time format for the end time, for example 2 p.m. and 5 minutes
                        // formats as HH 14, mm 05.
                        SimpleDateFormat sdf = new SimpleDateFormat(
                                "yyyy-MM-dd HH:mm:ss");
                        // 起点坐标 地址
                        String startLocation = XrzUtils.getSharedPreferences(
                                getApplicationContext(), "startLocation")
                                + "";
                        // 起点时间
                        String startTime = XrzUtils.getSharedPreferences(
                                getApplicationContext(), "startDate")
                                + "";
                        // 终点坐标 地址
                        String endLocation = BaiduService.endLocation + "";
                        // 运动方式
                        String type = ((TextView) findViewById(R.id.tv_SportWay))
                                .getText().toString() + "";
                        // 获取当前时间date类型 转为string类型
                        String endTime = sdf.format(new Date());
                        // Saving is refused only when both the start location and the start time
                        // are empty; if either one is present, the end location is checked next.
                        if (startLocation.equals("") && startTime.equals("")) {
                            Toast.makeText(getApplicationContext(),
                                    "The initial positioning failure, unable to save the data",
                                    Toast.LENGTH_SHORT).show();
                        } else {
                            if (endLocation.equals("")) {
                                Toast.makeText(getApplicationContext(),
                                        "The initial positioning failure, unable to save the data",
                                        Toast.LENGTH_SHORT).show();
                            } else {
                                // The end marker is placed at index 1 of the service's point list,
                                // the second recorded point.
                                DrawMarkerEnd(myService.list.get(1).latitude,
                                        myService.list.get(1).longitude);

                                // A history entry made of the start location and time, the end
                                // location and time, and the sport type shown on screen;
                                // XrzUtils.addGpsHistory stores it for GpsHistoryActivity.
                                GpsHistoryInfo info = new GpsHistoryInfo(
                                        startLocation, startTime, endLocation,
                                        endTime, type);

                                XrzUtils.addGpsHistory(MainActivity.this, info);

                                // After saving, recording stops and both start-marker flags return
                                // to true, so the next session draws a new start marker.
                                BaiduService.setStop(true);
                                isFirst = true;
                                myService.list.clear();
                                myService.isFirst = true;
                            }

                        }

                    }
                }

            }
        }

    }

    public String DateTime2String(Date date) {
        // Minute precision with date, the same pattern as CurremtTimeDate.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        return dateFormat.format(date);
    }

    // 根据按键设置 做处理
    public void KeyFunction() {
        // Chooses one action from the saved key setting. Each branch accepts a match in either the
        // local or the English setting field, and the first matching branch wins.
        if (UserInfor.sKeySettingDate.equals(getResources().getString(
                R.string.tell_time))
                || UserInfor.sKeySettingDate_en.equals(getResources()
                .getString(R.string.tell_time))) {
            // 通知栏提醒
            NotificationManager mgr = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            Notification nt = new Notification();
            nt.defaults = Notification.DEFAULT_ALL;
            // A random ID each time, so notifications never replace each other; with DEFAULT_ALL
            // the notification uses the default sound, vibration and lights.
            int notificationId = new Random(System.currentTimeMillis())
                    .nextInt(Integer.MAX_VALUE);
            mgr.notify(notificationId, nt);
            // 语音报时
            SpeachCurrentTime();
        } else if (UserInfor.m_sTakePicture.equals("startTakePicture")
                || UserInfor.sKeySettingDate.equals(getResources().getString(
                R.string.take_pictures))
                || UserInfor.sKeySettingDate_en.equals(getResources()
                .getString(R.string.take_pictures))) {
            // 点亮屏幕
            if (wakeLock != null) {
                // Any earlier lock is released first, so repeated key presses leave only one lock
                // held.
                wakeLock.release();
            }
            acquireWakeLock();
            try {
                // Exceptions from scheduling the camera are swallowed, so a failed key press
                // leaves the activity running.
                TakePicture();
            } catch (Exception e) {


            }
        } else if (UserInfor.sKeySettingDate.equals(getResources().getString(
                R.string.bt_music))
                || UserInfor.sKeySettingDate_en.equals(getResources()
                .getString(R.string.bt_music))) {
            // 点亮屏幕
            if (wakeLock != null) {
                wakeLock.release();
            }
            acquireWakeLock();
            // Toggles between play and pause with each band key press.
            PlayMusic();
        } else if (UserInfor.sKeySettingDate.equals(getResources().getString(
                R.string.hang_up))
                || UserInfor.sKeySettingDate_en.equals(getResources()
                .getString(R.string.hang_up))) {
            // 挂机
            endCall();
        } else if (UserInfor.sKeySettingDate.equals(getResources().getString(
                R.string.app_custom))
                || UserInfor.sKeySettingDate_en.equals(getResources()
                .getString(R.string.app_custom))) {
            // 自定义
            AppCustomSelect(UserInfor.m_sPkg, UserInfor.m_sCls);
        } else if (UserInfor.sKeySettingDate.equals(getResources().getString(
                R.string.Off))
                || UserInfor.sKeySettingDate_en.equals(getResources()
                .getString(R.string.Off))) {
            // 关闭
        }
    }

    void ReceiveInfor(Intent intent) {
        // The raw band data travels as a string extra; BTLinkerUtils.DataToInfo parses it into
        // fields, and a null map means the data could not be used.
        String sMsg = intent.getStringExtra("com.example.bluetooth.le.EXTRA_DATA");
        Map<String, String> map;
        map = BTLinkerUtils.DataToInfo(sMsg);
        if (map != null) {
            if (map.get("head") != null) { // 保证里面不为空
                String key = map.get("head");
                // / 首包为按键事件
                if (key.equals("8111B0")) {
                    // Presses that come too close together are dropped before any action runs.
                    if (UserInfor.isFastDoubleClick())
                        return;
                    try {
                        // Exceptions from the chosen action are swallowed, so one bad key press
                        // cannot stop the receiver.
                        KeyFunction();
                    } catch (Exception e) {

                    }
                }
            }
        }

    }

    synchronized void AppCustomSelect(String pkg, String cls) {
        // Nothing happens unless both the package and the class are set.
        if (!pkg.equals("") && !cls.equals("")) {// 自定义应用
            ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
            // Reads the top activity of the most recent task.
            ComponentName cn = am.getRunningTasks(1).get(0).topActivity;
            String packageName = cn.getPackageName();
            Log.d("yyx", "packageName:" + packageName + "\npkg:" + pkg);

            // The app is started only when it is not already in front, so a second key press does
            // not launch it on top of itself.
            if (!packageName.equals(pkg)) {
                ComponentName componet = new ComponentName(pkg, cls);
                Intent intent = new Intent();
                intent.setComponent(componet);
                startActivity(intent);
            }
        }
    }

    /**
     * Set when the camera screen is opened; while it is true, later key presses send a capture
     * broadcast instead of opening the screen again.
     */
    static public boolean isOpenCamre = false;
    private static boolean m_bTakeOrNoting = true;

    synchronized void TakePicture() {

        // Runs after a 500 ms delay. The first press opens TakePictureActivity; each later press
        // waits another 500 ms and then broadcasts the TakePicture action to the open camera
        // screen.
        Timer timer = new Timer();
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                if (!isOpenCamre) {
                    Intent openCamre = new Intent(MainActivity.this,
                            TakePictureActivity.class);
                    startActivity(openCamre);
                    isOpenCamre = true;
                } else {
                    Timer timer = new Timer();
                    TimerTask task = new TimerTask() {
                        @Override
                        public void run() {
                            Intent intent = new Intent();
                            intent.setAction("TakePicture");
                            sendBroadcast(intent);
                            // The inner timer cancels itself after its one broadcast, which ends
                            // its thread.
                            timer.cancel();
                        }
                    };
                    timer.schedule(task, 500);
                }
            }
        };
        timer.schedule(timerTask, 500);

    }


    // 根据播放情况 做处理 播放指定路径的音乐
    // 如果音乐列表为空则提示
    // 如果音乐列表不为空播放音乐列表中的内容
    void PlayMusic() {
        // With an empty list, a toast explains instead of playing.
        if (m_sMusicList.size() == 0) {
            Toast.makeText(this,
                    getResources().getString(R.string.music_start_ex),
                    Toast.LENGTH_LONG).show();
        } else {
            // 播放音乐
            if (!mediaPlayer.isPlaying()) {
                // 播放
                if (PlayPause) {
                    mediaPlayer.start();
                    PlayPause = false;
                } else {
                    // Scans for the first path containing the track name from musicbr; if none
                    // matches by the last entry, the track at PlayMusicIndex is loaded instead.
                    for (int i = 0; i < m_sMusicList.size(); i++) {
                        curPlayFilePath = m_sMusicList.get(i) + "";
                        // 匹配当前曲目
                        if (curPlayFilePath.contains(track)) {
                            try {
                                mediaPlayer.reset();
                                mediaPlayer.setDataSource(curPlayFilePath);
                                mediaPlayer.prepare();
                                // Playback itself starts in PrepareListener.onPrepared.
                                mediaPlayer
                                        .setOnPreparedListener(new PrepareListener(
                                                0));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            PlayMusic = true;
                            mbStartOrStop = false;
                            break;
                        } else if (i == m_sMusicList.size() - 1) {
                            // 没有匹配的曲目时播放当前下标的曲目
                            try {
                                mediaPlayer.reset();
                                mediaPlayer.setDataSource(m_sMusicList.get(
                                        PlayMusicIndex).toString());
                                mediaPlayer.prepare();
                                mediaPlayer
                                        .setOnPreparedListener(new PrepareListener(
                                                0));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            } else if (mediaPlayer.isPlaying()) {
                // 暂停
                mediaPlayer.pause();
                // 暂停标志
                PlayPause = true;
            }
        }
    }

    private final class PrepareListener implements MediaPlayer.OnPreparedListener {
        /**
         * Start offset in milliseconds; 0 means play from the beginning.
         */
        private int position;

        public PrepareListener(int position) {
            this.position = position;
        }

        @Override
        public void onPrepared(MediaPlayer mp) {
            mediaPlayer.start(); // 开始播放
            // Seeking happens only for a positive offset, so every use here, which passes 0, just
            // starts the track.
            if (position > 0) {
                mediaPlayer.seekTo(position);
            }
        }
    }

    // 挂断电话
    private void endCall() {
        // TelecomManager.endCall needs a recent platform version and the answer-calls permission.
        TelecomManager telecom = (TelecomManager) getSystemService(TELECOM_SERVICE);
        telecom.endCall();
        Log.d("yyx", "endCall test");
    }

    /**
     * Static list of file paths for every track on external storage, rebuilt by initMusics;
     * PlayMusic and the completion listener index into it.
     */
    public static List<String> m_sMusicList = new ArrayList<String>();

    // 初始化音乐列表
    private void initMusics() {
        mediaPlayer
                .setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        // 下一首
                        if (++PlayMusicIndex >= m_sMusicList.size())
                            PlayMusicIndex = 0;
                        try {
                            mediaPlayer.reset();
                            mediaPlayer.setDataSource(m_sMusicList.get(
                                    PlayMusicIndex).toString());
                            mediaPlayer.prepare();
                            mediaPlayer
                                    .setOnPreparedListener(new PrepareListener(
                                            0));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

        // The starting index is drawn from the list as it stood before this query, because the
        // list is cleared and filled again just below.
        if (m_sMusicList.size() != 0)
            PlayMusicIndex = UtilRandom(0, m_sMusicList.size() - 1);


        // Column order matters: index 4 below is DATA, the file path of each track.
        String[] musicInfo = new String[]{MediaStore.Audio.Media.TITLE,
                MediaStore.Audio.Media.DURATION,
                MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media._ID,
                MediaStore.Audio.Media.DATA};

        Cursor cur = getContentResolver().query(
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, musicInfo, null,
                null, null);
        // Cleared only after the query returns, so an earlier list is replaced as a whole each
        // time.
        m_sMusicList.clear();
        if (cur != null) {
            while (cur.moveToNext()) {
                MusicInfo info = new MusicInfo();
                info.setPath(cur.getString(4));
                String MusicPath = cur.getString(4);
                System.out.println("MusicPath==" + MusicPath);
                m_sMusicList.add(MusicPath);
            }
            // The cursor is closed once every row has been read.
            cur.close();
        }
    }

    public BroadcastReceiver musicbr = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Keeps only the track-name extra; every one of the four registered actions sets the
            // value the same way.
            track = intent.getStringExtra("track");
            intent.getAction();
        }

    };

    /**
     * Hands a file to any app that views audio, instead of using the built-in player; if no such
     * app is installed, the error is swallowed.
     */
    void PlayMusic(String sMusicPath) {
        PlayMusic = true;

        Intent playIntent = new Intent();
        File curOpenFilePath = new File(sMusicPath);
        Uri audioUri = Uri.fromFile(curOpenFilePath);
        // A File is Serializable, so it can travel as an extra next to the file URI.
        playIntent.putExtra("songPath", curOpenFilePath);

        playIntent.setAction("android.intent.action.VIEW");
        playIntent.setDataAndType(audioUri, "audio/*");

        try {
            startActivity(playIntent);
        } catch (ActivityNotFoundException e) {


        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The first Back press, with repeat count 0, shows the exit popup and consumes the event,
        // so Back never closes the activity directly.
        if ((keyCode == KeyEvent.KEYCODE_BACK)
                && (event.getRepeatCount() == 0)) {
            popupWindow.showAtLocation(mainLayout, Gravity.BOTTOM, 10, 10);
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    // ///// text to speach
    public void onInitTextToSpeech() {

        // This activity is the init listener; onInit does nothing, so the engine's readiness is
        // not checked before speaking.
        speakCurrtenTime = new TextToSpeech(MainActivity.this, this);
        // The speech language is fixed to Chinese, even when the English wording is chosen below.
        speakCurrtenTime.setLanguage(Locale.CHINA);

    }

    public void onDestroyTextToSpeech() {
        if (speakCurrtenTime != null) {
            speakCurrtenTime.shutdown();
        }
    }

    void SpeachCurrentTime() {
        // CurremtTimeDate gives yyyy-MM-dd HH:mm, so index 11 is the hour tens digit, 12 the hour
        // units, 14 the minute tens and 15 the minute units.
        String CurrentTime = CurremtTimeDate();
        if (language.endsWith("zh")) {

            // Chinese wording for 13:47: Ten, Three, Hour, Forty, Seven, Minute, each taken from
            // the string resource with that name.
            timeTextBuilderTenDigitsData(CurrentTime, 11);
            timeTextBuilderData(CurrentTime, 12);
            timeTextBuilder.append(getResources().getString(R.string.Hour));
            timeTextBuilderTenDigitsData(CurrentTime, 14);
            timeTextBuilderData(CurrentTime, 15);
            timeTextBuilder.append(getResources().getString(R.string.Minute));

        } else if (language.endsWith("en")) {

            // English wording for 13:47: the tens digit '1' makes the helper read the units digit
            // and append Thirteen, so the units digit is skipped; the minutes then add Forty and
            // Seven.
            timeTextBuilderTenDigitsData(CurrentTime, 11);
            if (CurrentTime.charAt(11) != '1') {
                timeTextBuilderData(CurrentTime, 12);
            }
            timeTextBuilderTenDigitsData(CurrentTime, 14);
            if (CurrentTime.charAt(14) != '1') {
                timeTextBuilderData(CurrentTime, 15);
            }
        }

        CurrentTime = timeTextBuilder.toString();
        // QUEUE_ADD places this announcement after any speech already queued, instead of cutting
        // it off.
        speakCurrtenTime.speak(CurrentTime, TextToSpeech.QUEUE_ADD, null);

        // 清空StringBuilder
        timeTextBuilder.delete(0, timeTextBuilder.length());
    }

    /**
     * Appends the word for the tens digit at index and returns the whole buffer so far;
     * SpeachCurrentTime ignores the return value. Digit '0' appends nothing.
     */
    public String timeTextBuilderTenDigitsData(String CurrentTime, int index) {
        if (language.endsWith("zh")) {
            if (CurrentTime.charAt(index) == '1') {
                timeTextBuilder.append(getResources().getString(R.string.Ten));
            } else if (CurrentTime.charAt(index) == '2') {
                timeTextBuilder.append(getResources()
                        .getString(R.string.Twenty));
            } else if (CurrentTime.charAt(index) == '3') {
                timeTextBuilder.append(getResources()
                        .getString(R.string.Thirty));
            } else if (CurrentTime.charAt(index) == '4') {
                timeTextBuilder
                        .append(getResources().getString(R.string.Forty));
            } else if (CurrentTime.charAt(index) == '5') {
                timeTextBuilder
                        .append(getResources().getString(R.string.Fifty));
            }
        } else if (language.endsWith("en")) {
            // In English the teens are single words, so a tens digit of '1' reads the next
            // character; for example "17" appends Seventeen, and the caller then skips the units
            // digit.
            if (CurrentTime.charAt(index) == '1') {

                // 十几：看个位数字
                char units = CurrentTime.charAt(index + 1);
                if (units == '1') {
                    timeTextBuilder.append(getResources().getString(
                            R.string.Eleven));
                } else if (units == '2') {
                    timeTextBuilder.append(getResources().getString(
                            R.string.Twelve));
                } else if (units == '3') {
                    timeTextBuilder.append(getResources().getString(
                            R.string.Thirteen));
                } else if (units == '4') {
                    timeTextBuilder.append(getResources().getString(
                            R.string.Fourteen));
                } else if (units == '5') {
                    timeTextBuilder.append(getResources().getString(
                            R.string.Fifteen));
                } else if (units == '6') {
                    timeTextBuilder.append(getResources().getString(
                            R.string.Sixteen));
                } else if (units == '7') {
                    timeTextBuilder.append(getResources().getString(
                            R.string.Seventeen));
                } else if (units == '8') {
                    timeTextBuilder.append(getResources().getString(
                            R.string.Eighteen));
                } else if (units == '9') {
                    timeTextBuilder.append(getResources().getString(
                            R.string.Nineteen));
                }
            } else if (CurrentTime.charAt(index) == '2') {
                timeTextBuilder.append(getResources()
                        .getString(R.string.Twenty));
            } else if (CurrentTime.charAt(index) == '3') {
                timeTextBuilder.append(getResources()
                        .getString(R.string.Thirty));
            } else if (CurrentTime.charAt(index) == '4') {
                timeTextBuilder
                        .append(getResources().getString(R.string.Forty));
            } else if (CurrentTime.charAt(index) == '5') {
                timeTextBuilder
                        .append(getResources().getString(R.string.Fifty));
            }
        }
        return timeTextBuilder.toString();
    }

    /**
     * Appends the word for one units digit; '0' appends nothing, so 20 is spoken only as the tens
     * word.
     */
    public String timeTextBuilderData(String CurrentTime, int index) {
        if (CurrentTime.charAt(index) == '1') {
            timeTextBuilder.append(getResources().getString(R.string.One));
        } else if (CurrentTime.charAt(index) == '2') {
            timeTextBuilder.append(getResources().getString(R.string.Two));
        } else if (CurrentTime.charAt(index) == '3') {
            timeTextBuilder.append(getResources().getString(R.string.Three));
        } else if (CurrentTime.charAt(index) == '4') {
            timeTextBuilder.append(getResources().getString(R.string.Four));
        } else if (CurrentTime.charAt(index) == '5') {
            timeTextBuilder.append(getResources().getString(R.string.Five));
        } else if (CurrentTime.charAt(index) == '6') {
            timeTextBuilder.append(getResources().getString(R.string.Six));
        } else if (CurrentTime.charAt(index) == '7') {
            timeTextBuilder.append(getResources().getString(R.string.Seven));
        } else if (CurrentTime.charAt(index) == '8') {
            timeTextBuilder.append(getResources().getString(R.string.Eight));
        } else if (CurrentTime.charAt(index) == '9') {
            timeTextBuilder.append(getResources().getString(R.string.Nine));
        }
        return timeTextBuilder.toString();
    }

    public String CurremtTimeDate() {
        // Minute precision; the character positions that SpeachCurrentTime reads depend on this
        // exact pattern.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        return dateFormat.format(new Date()); // 得到的是当前时间
    }

    @Override
    public void onInit(int status) {
    }

    void SetPersonalImage() {
        XrzUtils.getUserLocalAbsPathUserIamge(UserInfor.sRegistDate,
                UserInfor.sLoginName);
        mRegistDate = UserInfor.sRegistDate;
        // An empty or missing nickname falls back to the login name, so the static display name is
        // always set from one of them.
        if (UserInfor.sNickname == null || UserInfor.sNickname.equals("")) {
            m_sNickName = UserInfor.sLoginName;
        } else {
            m_sNickName = UserInfor.sNickname;
        }
        m_sLoginName = UserInfor.sLoginName;

        // Height and weight are copied into the static fields read by other screens.
        mLoginStature = UserInfor.sHeight;
        mLoginWeight = UserInfor.sWeight;

    }

    /**
     * 97 slots, indexes 0 to 96, filled with 4 in onCreate.
     */
    public static int[] iCurBallColor = new int[96 + 1];

    public static int[] iCurLineColor = new int[96 + 1];

    public static boolean bNeedToShowLeft = true;

    public static boolean m_bMainEnter = false;


    public static boolean bNeedToShowRight = true;
    /**
     * Created on the main thread, so messages from UpdateThread run there; every message falls
     * into default and returns, so the update result is not acted on here.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                default:
                    return;
            }
        }

    };


    // 检查更新的线程
    class UpdateThread implements Runnable {

        @Override
        public void run() {
            // The worker thread needs its own looper to run Looper.loop() below; its reference is
            // stored so onDestroy can quit it.
            Looper.prepare();
            updateLooper = Looper.myLooper();
            // The message is taken from the main-thread handler, so sending it hands the result
            // back to that thread.
            Message msg = handler.obtainMessage();
            // Above API 9 the thread policy is relaxed to permit everything on this thread before
            // checkUpdate runs.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
                StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
                        .permitAll().build();
                StrictMode.setThreadPolicy(policy);
            }
            // 判断数据版本是否需要从服务器更新
            UpdateManager um = new UpdateManager(MainActivity.this);
            boolean isNewVersion = um.checkUpdate();
            if (isNewVersion == true) {
                // what 0 means a newer version was found; 1 means none was.
                msg.what = 0;
                handler.sendMessage(msg);
            } else {
                msg.what = 1;
                handler.sendMessage(msg);
            }
            // Blocks until onDestroy calls quit on updateLooper.
            Looper.loop();
        }
    }

    class OpenSettings implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(MainActivity.this,
                    SettingActivity.class);
            startActivity(intent);

        }

    }

    class ShowRankingData implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(MainActivity.this,
                    RankingActivity.class);
            startActivity(intent);
        }

    }

    class ShowHeartRateData implements View.OnClickListener {

        @Override
        public void onClick(View v) {


            // Looks through every system feature for a camera flash; the heart-rate screen opens
            // only on devices that report one, and others get a toast.
            boolean hasFlash = false;
            // 判断是否存在flash功能
            PackageManager pm = getPackageManager();
            FeatureInfo[] features = pm.getSystemAvailableFeatures();
            for (FeatureInfo info : features) {
                if (PackageManager.FEATURE_CAMERA_FLASH.equals(info.name)) {
                    hasFlash = true;
                }
            }
            if (hasFlash) {
                Intent intent = new Intent(MainActivity.this,
                        HearRateActivity.class);
                startActivity(intent);
            } else {
                Toast.makeText(getApplicationContext(), "Not support",
                        Toast.LENGTH_SHORT).show();
            }
        }

    }


    class SetRadarInfo implements View.OnClickListener {

        @Override
        public void onClick(View arg0) {
            // The band screens need API level 18 (JELLY_BEAN_MR2), where the Bluetooth Low Energy
            // APIs first appear; older devices get a warning toast.
            if (XrzUtils.getAndroidSDKVersion() < Build.VERSION_CODES.JELLY_BEAN_MR2) {
                Toast.makeText(MainActivity.this,
                        getResources().getString(R.string.warm_prompt),
                        Toast.LENGTH_LONG).show();
            } else {
                Intent intent = new Intent(MainActivity.this,
                        BopLostActivity.class);
                startActivity(intent);
            }

        }
    }

    class SetPersonalInfo implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(MainActivity.this,
                    UserInfoActivity.class);
            startActivity(intent);
        }
    }


    /**
     * 蓝牙手环绑定
     */
    class BindBTDevice implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // The same API 18 check as SetRadarInfo, here before opening the device scan screen.
            if (XrzUtils.getAndroidSDKVersion() < Build.VERSION_CODES.JELLY_BEAN_MR2) {
                Toast.makeText(MainActivity.this,
                        getResources().getString(R.string.warm_prompt),
                        Toast.LENGTH_LONG).show();
            } else {
                Intent intent = new Intent(MainActivity.this,
                        DeviceScanActivity.class);
                startActivity(intent);
            }
        }
    }

    class ShowSleepData implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(MainActivity.this,
                    SleepDataActivity.class);
            startActivity(intent);
        }

    }

    class ShowTheWeatherGlass implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            Intent mIntent = new Intent(MainActivity.this,
                    WeatherGlass.class);
            startActivity(mIntent);
        }

    }

    class SportsCourse implements View.OnClickListener {

        @Override
        public void onClick(View arg0) {
            Intent intent = new Intent(MainActivity.this,
                    SportsActivity.class);
            startActivity(intent);
        }

    }

    private BroadcastReceiver BTLinkerReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            final String action = intent.getAction();
            if (BTLinkerUtils.BTLINKER_UTILS_RECEIVER.equals(action)) {
                // The link state travels as the Action extra; values other than "disconnected" or
                // "connected" leave the flag unchanged.
                String sAction = intent.getStringExtra("Action");
                if (sAction.equals("disconnected")) {
                    showBluetoothOrwithout(false);
                } else if (sAction.equals("connected")) {
                    showBluetoothOrwithout(true);
                }
            }
        }
    };

    @Override
    protected void onPause() {
        // The map pauses first; the receiver registered in onResume is then removed, so link
        // changes while paused are not tracked.
        mMapView.onPause();
        super.onPause();
        unregisterReceiver(BTLinkerReceiver);

    }

    void showBluetoothOrwithout(boolean bLink) {
        // Stores the inverse of the link state: disconnected sets the flag, connected clears it.
        if (bLink) {
            m_bscanReboot = false;
        } else {
            m_bscanReboot = true;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {

        super.onSaveInstanceState(outState);
        // The map view keeps its own state in the same bundle, and onRestoreInstanceState hands it
        // back.
        mMapView.onSaveInstanceState(outState);
    }

    public void StartGPSData() {
        // Binds with the same connection object as the sport button, so myService is set in
        // onServiceConnected either way.
        Intent intent = new Intent(this, BaiduService.class);
        bindService(intent, connection, Context.BIND_AUTO_CREATE);
    }

    public void StopGPSData() {
        // Unbinding needs an earlier bind with this connection; without one, the platform throws
        // IllegalArgumentException.
        unbindService(connection);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        mMapView.onRestoreInstanceState(savedInstanceState);
    }

    private void initGPSView() {
        // 地图初始化
        mMapView = (MapView) findViewById(R.id.mapView);
        // mMapView and mMapController are assigned here, on every call, including restarts from
        // StartOrStopSport.
        mMapController = mMapView.getController();

        // Zoom level 14 with click handling and the built-in zoom buttons enabled.
        mMapView.getController().setZoom(14);
        mMapView.getController().enableClick(true);
        mMapView.setBuiltInZoomControls(true);

        // The overlays are added in this order: the location overlay, then the graphics overlay,
        // then the marker overlay on top.
        myLocationOverlay = new LocationOverlay(mMapView);
        myLocationOverlay.setData(locData);
        mMapView.getOverlays().add(myLocationOverlay);
        myLocationOverlay.enableCompass();

        graphicsoverlay = new GraphicsOverlay(mMapView);
        mMapView.getOverlays().add(graphicsoverlay);

        pointOVerlay = new PointOverlay(null, getApplicationContext(), mMapView);
        mMapView.getOverlays().add(pointOVerlay);

        mMapView.refresh();

        // 弹出实现

        View pop_kqzl = (View) getLayoutInflater().inflate(R.layout.poptext,
                null);
        // The popup layout is drawn to a bitmap on each tap, so its text must be set before
        // showPopup is called.
        linear_pop_kqzl = (LinearLayout) pop_kqzl
                .findViewById(R.id.linear_pop_kqzl);
        tv_pop_kqzl_address = (TextView) pop_kqzl
                .findViewById(R.id.tv_pop_kqzl_address);

        pop = new PopupOverlay(mMapView, new PopupClickListener() {
            @Override
            public void onClickedPopup(int index) {
                // Any tap on the popup hides it.
                pop.hidePop();
            }
        });

        myLocationOverlay.setLocationOverlayListener(new LocationOverlayListener() {
            @Override
            public boolean dispatchTap() {
                // Shows the last city from relush(String...), or "Locate" while none has arrived;
                // the popup sits at myAddrGp with a y offset of 8.
                if (cityName.equals(""))
                    tv_pop_kqzl_address.setText("Locate");
                else
                    tv_pop_kqzl_address.setText(cityName);
                pop.showPopup(
                        XrzUtils.getBitmapFromView(linear_pop_kqzl),
                        myAddrGp, 8);
                return true;
            }
        });


    }

    @Override
    public void relush(LineInfo info) {

    }

    @Override
    public void relush(String... params) {
        // The city name is the fourth value, so callers must pass at least four strings.
        cityName = params[3];
    }

    @Override
    public void relush(LocationData loc) {
        if (loc != null) {
            // A null fix is ignored. Otherwise the overlay is updated, the camera moves to the
            // point, and FOLLOWING mode keeps the map centred on later fixes.
            myLocationOverlay.setData(loc);
            mMapView.refresh();
            // Degrees become integer microdegrees; for example, a latitude of 31.2304 becomes
            // 31230400.
            myAddrGp = new GeoPoint((int) (loc.latitude * 1e6),
                    (int) (loc.longitude * 1e6));
            mMapController.animateTo(new GeoPoint((int) (loc.latitude * 1e6),
                    (int) (loc.longitude * 1e6)));
            myLocationOverlay.setLocationMode(MyLocationOverlay.LocationMode.FOLLOWING);
            DrawMarker(loc.latitude, loc.longitude);
            // Cleared after the first fix, so later calls to DrawMarker do not build a new start
            // item.
            isFirst = false;
        }
    }

    private boolean DrawMarker(double lat, double lng) {
        try {
            GeoPoint point = new GeoPoint((int) (lat * 1e6), (int) (lng * 1e6));
            // The start marker is built only on the first fix; later calls re-centre on and add
            // the overlay_item already held. Any exception is swallowed, and true is always
            // returned.
            if (isFirst) {
                overlay_item = new OverlayItem(point, "start", "start");
                overlay_item.setMarker(getApplicationContext().getResources()
                        .getDrawable(R.drawable.v3_icon_qidian));

            }

            pointOVerlay.onCenter(overlay_item);
            pointOVerlay.addItem(overlay_item);
            mMapView.refresh();
        } catch (Exception e) {

        }
        return true;
    }

    private boolean DrawMarkerEnd(double lat, double lng) {
        try {
            GeoPoint point = new GeoPoint((int) (lat * 1e6), (int) (lng * 1e6));
            // Always builds a new end item, which replaces overlay_item; stopping a session resets
            // isFirst, so the next start item is built fresh.
            overlay_item = new OverlayItem(point, "end", "end");
            overlay_item.setMarker(getResources().getDrawable(
                    R.drawable.v3_icon_zhongdian));
            pointOVerlay.onCenter(overlay_item);
            pointOVerlay.addItem(overlay_item);
            mMapView.refresh();
        } catch (Exception e) {

        }
        return true;
    }

    // 服务绑定
    private ServiceConnection connection = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Called only when the service process dies unexpectedly; the next start then binds
            // again.
            myService = null;

        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The binder is cast to the service's own type to reach it directly, and this activity
            // is handed to excute.
            myService = ((BaiduService.MyBinder) service).getService();
            myService.excute(MainActivity.this);

        }
    };

    int UtilRandom(int botton, int top)
    {
        // Returns a value from botton to top inclusive; with botton 0 and top 4, the range size is
        // 5, so the remainder is 0 to 4, plus 0.
        return Math.abs((new Random()).nextInt()) % (top + 1 - botton) + botton;
    }


    private AudioManager.OnAudioFocusChangeListener mAudioFocusListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
            // 失去音频焦点 暂停音频的播放，以免和其他播放器声音混在一起。失去音频焦点的原因大致有很多种，
            // 如其他音频播放器或者音频后台服务抢占了音频焦点， 或者来电、系统通知等。
            switch (focusChange) {
                // Only a permanent loss of focus sends the pause command to the system music
                // service; short or ducking losses are ignored.
                case AudioManager.AUDIOFOCUS_LOSS:
                    Intent i = new Intent(SERVICECMD);
                    i.putExtra(CMDNAME, CMDPAUSE);
                    sendBroadcast(i);
                    break;

            }

        }
    };
}
