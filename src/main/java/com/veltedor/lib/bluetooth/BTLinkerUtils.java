/*
 * Drives a Bluetooth LE wearable through a bound BluetoothLeService, keeping all state in static
 * fields shared by callers, a broadcast receiver, a Handler and two background threads. Init must
 * run first: it listens for ACL connect and disconnect events and binds the service, whose
 * connection callback connects to UserInfor.sMacAddress. Each BLECommand method builds a 20-byte
 * packet and hands it to BLEWriteThreadStart, which makes it the one pending packet that
 * updateRunable resends every two seconds until BLECommandFinished marks it done or the retries
 * run out. AntiLostThread and ConnectThread poll RSSI and rebind while the link is down. Results
 * reach the app as broadcasts on BTLINKER_UTILS_RECEIVER carrying an "Action" extra, and
 * DataToInfo turns a received packet of hex tokens into a key/value map.
 */
package com.veltedor.lib.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import com.veltedor.btlinker.UserInfor;
import com.veltedor.lib.util.XrzUtils;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * All members are static, so there is one device link per process and every caller shares the same
 * service reference, flags and pending packet.
 */
public class BTLinkerUtils {
    /**
     * Delays in milliseconds for the first send of a command, passed as iDelay to
     * BLEWriteThreadStart through the BLECommand methods.
     */
    public static final int DELAY_NO = 0;
    public static final int DELAY_SHORT = 1000;
    public static final int DELAY_LONG = 2000;
    static final String Tag = "BTLinker";
    /**
     * Set by Init and used for every register, bind and sendBroadcast call, so methods that
     * broadcast or bind need Init to have run first.
     */
    static Context m_context = null;
    public static BluetoothLeService m_btsBluetoothLeService;
    public static boolean m_bConnected;
    /**
     * False from BLEWriteThreadStart until BLECommandFinished; updateRunable stops resending once
     * it is true again.
     */
    public static boolean m_bCommandFinished = true;
    /**
     * Intent action of every broadcast sent here; the "Action" extra is one of connected,
     * disconnected, updateRSSI, UpdateFinished or unbinded.
     */
    public static String BTLINKER_UTILS_RECEIVER = "BtLinker_utils_receiver";
    public static int m_iUpdateRSSIInt = 0;
    /**
     * Tracks whether this class believes mServiceConnection is bound; it is set before bindService
     * returns, so a failed bind still leaves it true.
     */
    public static boolean m_bBoundService = false;
    /**
     * When true, a repeated Init drops the current binding and binds again so the service
     * reconnects to the address now in UserInfor.sMacAddress.
     */
    public static boolean m_bNewDevice = false;
    /**
     * Number of runs updateRunable has made for the current packet; reset to zero by
     * BLEWriteThreadStart.
     */
    private static int m_iRunTimes = 0;
    public static boolean m_bAntiLostThreadStop = true;
    /**
     * True when no command is being resent; AntiLostThread polls RSSI and rebinds only while this
     * is true, so it does not disturb a pending write.
     */
    static boolean m_bThreadUpdateStop = true;
    /**
     * True when no ConnectThread is running; the receiver checks it before starting another one.
     */
    public static boolean m_bThreadConnectStop = true;
    static int m_iSleepTime = 2000;
    /**
     * Copy of the packet currently being resent by updateRunable; replaced by each new command.
     */
    static byte[] m_BLEValue = new byte[20];
    static Thread antiLostThread;
    static Thread connectThread;
    private static Intent gattServiceIntent;

    /**
     * Actions for ACL link changes of a remote device plus several other state actions; only the
     * ACL connect and disconnect actions get handled by the receiver.
     */
    private static IntentFilter makeBlueToothStateIntentFilter() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.bluetooth.a2dp.profile.action.CONNECTION_STATE_CHANGED");
        intentFilter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        intentFilter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
        intentFilter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED);
        intentFilter.addAction("android.bluetooth.BluetoothAdapter.STATE_OFF");
        intentFilter.addAction("android.bluetooth.BluetoothAdapter.STATE_ON");
        return intentFilter;
    }

    /**
     * Reacts only to devices whose address equals UserInfor.sMacAddress, so link events of other
     * paired devices are ignored.
     */
    private static BroadcastReceiver mBlueToothStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String mAction = intent.getAction();
            BluetoothDevice mDevice = intent
                    .getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            if (BluetoothDevice.ACTION_ACL_CONNECTED.equals(mAction)) {
                if (mDevice.getAddress() != null
                        && mDevice.getAddress().equals(UserInfor.sMacAddress)) {
                    // On connect the flag and the "connected" broadcast come first, then the
                    // current time is queued with no delay so the device clock is set at once.
                    SetConnectState(true);
                    ConnectStateBroadcast(true);
                    BLECommandCurrentTime(DELAY_NO);
                }
            } else if (BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(mAction)) {
                if (mDevice.getAddress() != null
                        && mDevice.getAddress().equals(UserInfor.sMacAddress)) {
                    SetConnectState(false);
                    ConnectStateBroadcast(false);
                    // The flag keeps a second ConnectThread from starting while one is already
                    // looping.
                    if (m_bThreadConnectStop) {
                        ConnectThreadStart();
                    }
                }
            } else if (mAction.equals(BluetoothAdapter.STATE_OFF)) {
                // adapter state changes need no handling
            } else if (mAction.equals(BluetoothAdapter.STATE_ON)) {
                // adapter state changes need no handling
            }
        }
    };
    /**
     * The connect call runs even when initialize fails, and the failure is only logged.
     */
    private final static ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName,
                                       IBinder service) {
            m_btsBluetoothLeService = ((BluetoothLeService.LocalBinder) service).getService();
            if (!m_btsBluetoothLeService.initialize()) {
                Log.e(Tag, "Unable to initialize Bluetooth");
            }
            // Automatically connects to the device upon successful start-up
            // initialization.
            m_btsBluetoothLeService.connect(UserInfor.sMacAddress);
        }

        // Android calls this only when the service connection is lost, not after unbindService,
        // which is why Destroy clears the reference itself.
        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            m_btsBluetoothLeService = null;
        }
    };

    /**
     * Created at class initialization, so it posts to the Looper of the thread that first loads
     * this class, and updateRunable runs on that thread.
     */
    static Handler handlerUpdate = new Handler();
    /**
     * Timing trace: the first run comes iDelay ms after BLEWriteThreadStart; writes happen at
     * counts 0 through 10, eleven in all, one every 2000 ms, and the run at count 11, about iDelay
     * plus 22 seconds in, broadcasts "unbinded" and stops. A write is skipped, though still
     * counted, while the link is down.
     */
    static Runnable updateRunable = new Runnable() {
        @Override
        public void run() {
            // resend the pending command every 2s until it is acknowledged or retries run out
            if (isUpdateFinished() == true) {
                handlerUpdate.removeCallbacks(updateRunable);
                m_bThreadUpdateStop = true;
                Log.e(Tag, "Runable Finished");
            } else {
                if (m_iRunTimes > 10) {
                    Intent TrainIntent = new Intent(BTLINKER_UTILS_RECEIVER);
                    TrainIntent.putExtra("Action", "unbinded");
                    if (m_context != null) {
                        m_context.sendBroadcast(TrainIntent);
                    }
                    handlerUpdate.removeCallbacks(updateRunable);
                    m_bThreadUpdateStop = true;
                } else {
                    if ((m_btsBluetoothLeService != null) && (m_bConnected == true) && (m_btsBluetoothLeService.isConnected() == true)) {
                        m_btsBluetoothLeService.WriteToDevice(m_BLEValue);
                    } else {
                        Log.e(Tag, "Disconnected");
                    }
                    m_iRunTimes = m_iRunTimes + 1;
                    handlerUpdate.postDelayed(updateRunable, 2000);
                }
            }
        }
    };

    /**
     * Needs API level 18 (JELLY_BEAN_MR2) or later for BLE; on older systems it returns without
     * registering or binding, leaving m_context null.
     */
    public static void Init(Context context) {
        if (XrzUtils.getAndroidSDKVersion() < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            //BleService don't support.
            return;
        }
        try {
            // Drops the registration of an earlier Init, so the receiver is registered once;
            // unregisterReceiver throws when it is not registered, so failures are ignored here.
            if (m_context != null)
                m_context.unregisterReceiver(mBlueToothStateReceiver);
        } catch (Exception e) {

        }
        m_context = context;
        m_context.registerReceiver(mBlueToothStateReceiver, makeBlueToothStateIntentFilter());
        // First call binds; later calls rebind only when m_bNewDevice is set, and otherwise keep
        // the existing binding and connection.
        if (!m_bBoundService) {
            Log.e(Tag, "Not Bounded");
            m_bBoundService = true;
            gattServiceIntent = new Intent(m_context, BluetoothLeService.class);
            if (m_context.bindService(gattServiceIntent, mServiceConnection, Context.BIND_AUTO_CREATE)) {
                Log.e(Tag, "bindservice success");
            } else {
                Log.e(Tag, "bindservice fail");
            }
        } else {
            if (m_bNewDevice) {
                Log.e(Tag, " Bounded");
                // Unbinding is skipped while the service reference is still null, such as before
                // onServiceConnected has arrived, and a bind is made regardless.
                if (m_btsBluetoothLeService != null) {
                    m_btsBluetoothLeService.disconnect();
                    m_context.unbindService(mServiceConnection);
                }
                m_bBoundService = true;
                gattServiceIntent = new Intent(m_context, BluetoothLeService.class);
                m_context.bindService(gattServiceIntent, mServiceConnection, Context.BIND_AUTO_CREATE);
            }
        }

        // Clears any pending command state so updateRunable treats the queue as empty until the
        // next BLEWriteThreadStart.
        m_bCommandFinished = true;
    }

    /**
     * Closes the GATT link through the service but keeps the binding and receiver in place.
     */
    public static void diconnect() {
        if (m_btsBluetoothLeService != null) {
            m_btsBluetoothLeService.disconnect();
        }
    }

    public static void SetConnectState(boolean bConnected) {
        m_bConnected = bConnected;
    }

    public static boolean GetConnectState() {
        return m_bConnected;
    }

    /**
     * Needs a prior Init; a null m_context throws before the try, because the first statement
     * inside it dereferences the field. Resending is not cancelled here, since updateRunable
     * checks m_bCommandFinished rather than m_bThreadUpdateStop.
     */
    public static void Destroy() {
        m_bThreadUpdateStop = true;
        try {
            // unregisterReceiver and unbindService throw when the receiver is not registered or
            // the connection is not bound, so failures are ignored here.
            m_context.unregisterReceiver(mBlueToothStateReceiver);
            if (m_bBoundService)
                m_context.unbindService(mServiceConnection);
        } catch (Exception e) {

        }
        // Unbound now, so the next Init binds again.
        m_bBoundService = false;
        m_btsBluetoothLeService = null;
    }

    public static void BLECommandBeep(int iDelay) {
        Log.e(Tag, "BLECommandBeep");
        // Sends the single-byte command 0xA0 through the shared BLECommand packet layout.
        BLECommand((byte) 0xA0, iDelay);
    }

    /**
     * Each int is cast to one byte, so values above 255 wrap; only the target calorie is split
     * big-endian over two bytes, for example 600 becomes 2 and 88.
     */
    public static void BLECommandPersonal(int iHeight, int iWeight, int iSex, int iStepLen, int iStepLenJog, int iStepLenRun, int iTargetCalorie, int iDelay) {
        Log.e(Tag, "BLECommandPersonal");
        byte[] value = {(byte) 0x80, 0x11, (byte) 0xA2, 0x01, 0x01, (byte) iHeight, (byte) iWeight, (byte) iSex, (byte) iStepLen, (byte) iStepLenJog, (byte) iStepLenRun, (byte) (iTargetCalorie / 256), (byte) (iTargetCalorie % 256), 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00};
        BLEWriteThreadStart(value, iDelay);
    }

    public static void BLECommandSport(int iDelay) {
        Log.e(Tag, "BLECommandSport");
        BLECommand((byte) 0xA5, iDelay);
    }

    /**
     * Stamps the packet with the phone clock at the moment of the call, not at the moment of
     * sending, so resends carry the same time.
     */
    public static void BLECommandCurrentTime(int iDelay) {
        BLECommandTime(DateTime2String(new Date()), iDelay);
    }

    /**
     * Slices the "yyyy-MM-dd HH:mm:ss" text from DateTime2String by position; other layouts make
     * substring or parseInt throw. The year goes in two bytes high first, for example 2000 as 7
     * and 208, and month, day, hour, minute and second take one byte each.
     */
    private static void BLECommandTime(String sDateTime, int iDelay) {
        Log.e(Tag, "BLECommandTime=" + sDateTime);
        byte[] value = {(byte) 0x80, 0x11, (byte) 0xA7, 0x01, 0x01,
                (byte) (Integer.parseInt(sDateTime.substring(0, 4)) / 256),
                (byte) (Integer.parseInt(sDateTime.substring(0, 4)) % 256),
                (byte) Integer.parseInt(sDateTime.substring(5, 7)),
                (byte) Integer.parseInt(sDateTime.substring(8, 10)),
                (byte) Integer.parseInt(sDateTime.substring(11, 13)),
                (byte) Integer.parseInt(sDateTime.substring(14, 16)),
                (byte) Integer.parseInt(sDateTime.substring(17)),
                0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00};
        BLEWriteThreadStart(value, iDelay);
    }

    /**
     * Bytes 3 and 4 carry the package count and index given by the caller instead of the fixed
     * 0x01, 0x01 used by BLECommand.
     */
    public static void BLECommandSleep(byte packageNum, byte packageIndex, int iDelay) {
        Log.e(Tag, "BLECommandSleep");
        byte[] value = {(byte) 0x80, 0x11, (byte) 0xA9, packageNum, packageIndex, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00};
        BLEWriteThreadStart(value, iDelay);
    }

    /**
     * Byte 5 is a bit mask of enabled alarms, 1, 2 and 4 for alarms one to three, so enabling
     * alarms one and three gives 5; bytes 6 to 14 hold hour, minute and mode for each alarm in
     * order.
     */
    public static void BLECommandAlarm(boolean Alarm1Enable, byte Alarm1Hour, byte Alarm1Min, byte Alarm1Mode,
                                       boolean Alarm2Enable, byte Alarm2Hour, byte Alarm2Min, byte Alarm2Mode,
                                       boolean Alarm3Enable, byte Alarm3Hour, byte Alarm3Min, byte Alarm3Mode, int iDelay) {
        Log.e(Tag, "BLECommandAlarm");
        byte[] value = new byte[20];
        value[0] = (byte) 0x80;
        value[1] = 0x11;
        value[2] = (byte) 0xAB;
        value[3] = 0x01;
        value[4] = 0x01;
        byte Enable = 0;
        if (Alarm1Enable) {
            Enable = 0x01;
        }
        if (Alarm2Enable) {
            Enable = (byte) (Enable + 2);
        }
        if (Alarm3Enable) {
            Enable = (byte) (Enable + 4);
        }
        value[5] = Enable;
        value[6] = Alarm1Hour;
        value[7] = Alarm1Min;
        value[8] = Alarm1Mode;
        value[9] = Alarm2Hour;
        value[10] = Alarm2Min;
        value[11] = Alarm2Mode;
        value[12] = Alarm3Hour;
        value[13] = Alarm3Min;
        value[14] = Alarm3Mode;
        value[15] = 0;
        value[16] = 0;
        value[17] = 0;
        value[18] = 0;
        value[19] = 0;
        BLEWriteThreadStart(value, iDelay);
    }

    /**
     * A leading "+86" country code is stripped before the length check. The packet has room for 13
     * characters in bytes 7 to 19, so longer numbers and null are dropped silently; an 11-digit
     * number sets byte 6 to 11 and fills bytes 7 to 17.
     */
    public static void BLECommandCallMsg(byte type, String sPhoneNo, int iDelay) {
        Log.e(Tag, "BLECommandCallMsg");
        if (sPhoneNo == null) {
            return;
        }
        if (sPhoneNo.startsWith("+86")) {
            sPhoneNo = sPhoneNo.substring(3);
        }
        int iLen = sPhoneNo.length();
        if (iLen > 13) {
            return;
        }
        byte[] value = new byte[20];
        value[0] = (byte) 0x80;
        value[1] = 0x11;
        value[2] = (byte) 0xAC;
        value[3] = 0x01;
        value[4] = 0x01;
        value[5] = type;
        value[6] = (byte) iLen;
        for (int i = 0; i < iLen; i++) {
            // Each char is cast to one byte, which keeps digits and other ASCII characters intact.
            value[i + 7] = (byte) sPhoneNo.charAt(i);
        }
        BLEWriteThreadStart(value, iDelay);
    }

    public static void BLECommandVersion(int iDelay) {
        Log.e(Tag, "BLECommandVersion");
        BLECommand((byte) 0xAE, iDelay);
    }

    public static void BLECommandUV(int iDelay) {
        Log.e(Tag, "BLECommandUV");
        BLECommand((byte) 0xAF, iDelay);
    }

    /**
     * Like BLECommandSleep, this passes the caller's package count and index in bytes 3 and 4,
     * followed by the day and interval, each truncated to a byte.
     */
    public static void BLECommandTempByDay(int iPackageTotal, int iPackageIndex, int iWhichDay, int iInterval, int iDelay) {
        Log.e(Tag, "BLECommandTempByDay");
        byte[] value = {(byte) 0x80, 0x11, (byte) 0xC0, (byte) iPackageTotal, (byte) iPackageIndex, (byte) iWhichDay, (byte) iInterval, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00};
        BLEWriteThreadStart(value, iDelay);
    }

    public static void BLECommandTemp(int iDelay) {
        Log.e(Tag, "BLECommandTemp");
        BLECommand((byte) 0xC1, iDelay);
    }

    public static void BLECommandSleepByDay(byte packageNum, byte packageIndex, byte day, int iDelay) {
        Log.e(Tag, "BLECommandSleepByDay");
        byte[] value = {(byte) 0x80, 0x11, (byte) 0xC3, packageNum, packageIndex, day, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00};
        BLEWriteThreadStart(value, iDelay);
    }

    public static void BLECommandSportByDay(byte day, int iDelay) {
        Log.e(Tag, "BLECommandSportByDay");
        BLECommandByDay((byte) 0xC4, day, iDelay);
    }

    /**
     * Needs Init and a connected service object, since it calls disconnect and unbindService
     * without null checks. It rebinds before queuing the command, and the bind completes
     * asynchronously, so early resends can be skipped while the link is down.
     */
    public static void BLECommandTestMode(int iDelay) {
        Log.e(Tag, "BLECommandTestMode");
        m_bNewDevice = false;
        m_btsBluetoothLeService.disconnect();
        m_context.unbindService(mServiceConnection);
        m_bBoundService = true;
        gattServiceIntent = new Intent(m_context, BluetoothLeService.class);
        m_context.bindService(gattServiceIntent, mServiceConnection, Context.BIND_AUTO_CREATE);
        Log.e(Tag, "BLECommandTestMode");
        BLECommand((byte) 0xC5, iDelay);
    }

    /**
     * Copies at most 15 characters into bytes 5 to 19; a shorter name leaves the rest zero, and a
     * null name throws.
     */
    public static void BLECommandDeviceName(String sDeviceName, int iDelay) {
        Log.e(Tag, "BLECommandDeviceName");
        byte[] value = new byte[20];
        value[0] = (byte) 0x80;
        value[1] = 0x11;
        value[2] = (byte) 0xC6;
        value[3] = 0x01;
        value[4] = 0x01;
        for (int i = 0; i < (sDeviceName.length()) && (i < 15); i++) {
            value[i + 5] = (byte) sDeviceName.charAt(i);
        }
        BLEWriteThreadStart(value, iDelay);
    }

    public static void BLECommandSmokeMouthByDay(byte day, int iDelay) {
        Log.e(Tag, "BLECommandSmokeMouthByDay");
        BLECommandByDay((byte) 0xC5, day, iDelay);
    }

    public static void BLECommandAtmosphericPressure(int iDelay) {
        Log.e(Tag, "BLECommandAtmosphericPressure");
        BLECommand((byte) 0xCB, iDelay);
    }

    public static void BLECommandSmokeMouthWeek(int iDelay) {
        Log.e(Tag, "BLECommandSmokeMouthWeek");
        BLECommand((byte) 0xCC, iDelay);
    }

    /**
     * Common layout for commands without parameters: 0x80, 0x11, the command byte, 0x01, 0x01,
     * then fifteen zero bytes.
     */
    public static void BLECommand(byte cmd, int iDelay) {
        Log.e(Tag, "BLECommand");
        byte[] value = {(byte) 0x80, 0x11, cmd, 0x01, 0x01, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00};
        BLEWriteThreadStart(value, iDelay);
    }

    /**
     * Same as BLECommand but with the day value in byte 5.
     */
    public static void BLECommandByDay(byte cmd, byte day, int iDelay) {
        Log.e(Tag, "BLECommandByDay");
        byte[] value = {(byte) 0x80, 0x11, cmd, 0x01, 0x01, day, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00};
        BLEWriteThreadStart(value, iDelay);
    }

    public static void BLECommandeDetailStepbyDay(byte day, int iDelay) {
        Log.e(Tag, "BLECommandeDetailStepbyDay");
        BLECommandByDay((byte) 0xC8, day, iDelay);
    }

    /**
     * Ends the resend loop on its next run by setting the flag it polls; the broadcast uses
     * m_context, so Init must have run when bSendFinishBroadcast is true.
     */
    public static void BLECommandFinished(boolean bSendFinishBroadcast) {
        Log.e(Tag, "BLECommandFinished");
        m_bCommandFinished = true;
        if (bSendFinishBroadcast) {
            Intent TrainIntent = new Intent(BTLINKER_UTILS_RECEIVER);
            TrainIntent.putExtra("Action", "UpdateFinished");
            m_context.sendBroadcast(TrainIntent);
        }
    }

    public static boolean isUpdateFinished() {
        return m_bCommandFinished;
    }

    /**
     * Hours use the 24-hour "HH" field and the layout matches the fixed offsets read by
     * BLECommandTime.
     */
    public static String DateTime2String(Date date) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return dateFormat.format(date);
    }

    /**
     * Byte 11 is the first hour digit in "yyyy-MM-dd HH:mm", so adding one to it raises that
     * character, turning "09" into "19" or "14" into "24", without any carry into the date.
     */
    public static String PreDateTime2String(Date date) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        String dateString = dateFormat.format(date);
        byte[] b = dateString.getBytes();
        b[11] = (byte) (b[11] + 1);
        return new String(b);
    }

    /**
     * 1000 is reported when no service is bound; otherwise the service value is negated, so a
     * reading of -65 is broadcast as 65.
     */
    static void UpdadeRSSI() {
        int iRSSI = 1000;
        if (m_btsBluetoothLeService != null) {
            iRSSI = -m_btsBluetoothLeService.GetRSSI();
        }
        Intent TrainIntent = new Intent(BTLINKER_UTILS_RECEIVER);
        TrainIntent.putExtra("Action", "updateRSSI");
        TrainIntent.putExtra("RSSI", iRSSI);
        m_context.sendBroadcast(TrainIntent);
    }

    static void ConnectStateBroadcast(boolean bConnectState) {
        Intent TrainIntent = new Intent(BTLINKER_UTILS_RECEIVER);
        if (bConnectState) {
            TrainIntent.putExtra("Action", "connected");
        } else {
            TrainIntent.putExtra("Action", "disconnected");
        }
        m_context.sendBroadcast(TrainIntent);
    }

    /**
     * Starts a new thread on every call, so calling it twice without RSSIStop leaves two pollers
     * sharing the one stop flag.
     */
    public static void RSSIStart(int iSleepTime) {
        m_iSleepTime = iSleepTime;
        m_bAntiLostThreadStop = false;
        if (m_btsBluetoothLeService != null) {
            m_btsBluetoothLeService.InitRSSI();
        }
        antiLostThread = new Thread(new AntiLostThread());
        antiLostThread.start();
    }

    /**
     * The thread checks the flag only between sleeps, so it exits up to m_iSleepTime ms later.
     */
    public static void RSSIStop() {
        m_bAntiLostThreadStop = true;
    }

    /**
     * The thread itself clears m_bThreadConnectStop when it starts and sets it again once
     * m_bConnected turns true.
     */
    public static void ConnectThreadStart() {
        connectThread = new Thread(new ConnectThread());
        connectThread.start();
    }

    /**
     * Delegates to the service, so it throws while no service is bound.
     */
    public static int ConvertRSSI2Distance(int iMin, int iK, int iRSSI) {
        return m_btsBluetoothLeService.ConvertRSSI2Distance(iMin, iK, iRSSI);
    }

    /**
     * A new command replaces any pending one: the packet is copied so later changes to the
     * caller's array do not reach the device, the retry counter resets, and the earlier queued run
     * is removed so only one resend loop exists.
     */
    public static void BLEWriteThreadStart(byte[] value, int iDelay) {
        Log.e(Tag, "BLEWriteThreadStart");
        m_BLEValue = Arrays.copyOf(value, value.length);

        m_iRunTimes = 0;
        m_bCommandFinished = false;
        m_bThreadUpdateStop = false;
        handlerUpdate.removeCallbacks(updateRunable);
        handlerUpdate.postDelayed(updateRunable, iDelay);
    }

    /**
     * Expects 20 space-separated hex tokens; null, empty or any other count returns null, as does
     * an unknown head. The head is the first three tokens joined, such as "81 11 B1" giving
     * "8111B1". Field values stay as joined hex text, so tokens "01" and "2C" give "012C", and
     * only the version time is converted to numbers.
     */
    public static Map<String, String> DataToInfo(String data) {
        Map<String, String> datas = new HashMap<String, String>();


        if ((data == null) || (data.length() <= 0)) {
            return null;
        }
        String[] SubDatas = data.split(" ");
        if (SubDatas.length != 20) {
            return null;
        }

        String head = SubDatas[0] + SubDatas[1] + SubDatas[2];
        Log.e(Tag, "head=" + head);
        datas.put("head", head);
        // Token 4 holds the battery value as it came in.
        if (head.equals("8111B1")) {
            //Battery Update
            String battery = SubDatas[4];

            datas.put("battery", battery);

        } else if (head.equals("811101") || (head.equals("8111B0")) || (head.equals("8111B2")) || (head.equals("8111D6")) || (head.equals("8111BB"))) {
            // only the head is reported for these packets
        } else if (head.equals("8111B5") || head.equals("8111D4")) {
            // Two tokens per field, high first, in the order steps, distance, calories, sleep,
            // walk, run, jog and rest across tokens 3 to 18.
            String sSteps = SubDatas[3] + SubDatas[4];
            String sDistance = SubDatas[5] + SubDatas[6];
            String sCalories = SubDatas[7] + SubDatas[8];
            String sSleep = SubDatas[9] + SubDatas[10];
            String sWalk = SubDatas[11] + SubDatas[12];
            String sRun = SubDatas[13] + SubDatas[14];
            String sJog = SubDatas[15] + SubDatas[16];
            String sRest = SubDatas[17] + SubDatas[18];

            datas.put("walk", sWalk);
            datas.put("jog", sJog);
            datas.put("run", sRun);
            datas.put("rest", sRest);
            datas.put("sleep", sSleep);

            datas.put("steps", sSteps);
            datas.put("distance", sDistance);
            datas.put("calories", sCalories);
        } else if (head.equals("8111B7")) {
            //Update time
            String sYear = SubDatas[5] + SubDatas[6];
            String sMonth = SubDatas[7];
            String sDay = SubDatas[8];
            String sHour = SubDatas[9];
            String sMin = SubDatas[10];

            datas.put("year", sYear);
            datas.put("month", sMonth);
            datas.put("day", sDay);
            datas.put("hour", sHour);
            datas.put("min", sMin);


        } else if (head.equals("8111B9")) {
            //Sleep Analize

            String sSleepAnalize;
            String sPackageNum = SubDatas[3];
            String sPackageIndex = SubDatas[4];

            datas.put("PackageNum", sPackageNum);
            datas.put("PackageIndex", sPackageIndex);
            // The package index token is parsed as decimal, so a hex token such as "0A" throws
            // NumberFormatException. Index 1 carries 15 data tokens, 5 to 19; index 2 carries 9
            // data tokens, 5 to 13, then start and end hour and minute in tokens 14 to 17. Any
            // other index stores only the package fields.
            if (Integer.parseInt(sPackageIndex) == 1) {
                sSleepAnalize = SubDatas[5];
                for (int i = 6; i < 20; i++) {
                    sSleepAnalize = sSleepAnalize + SubDatas[i];
                }
                datas.put("SleepAnalize", sSleepAnalize);
            } else if (Integer.parseInt(sPackageIndex) == 2) {
                sSleepAnalize = SubDatas[5];
                for (int i = 6; i < 14; i++) {
                    sSleepAnalize = sSleepAnalize + SubDatas[i];
                }
                datas.put("SleepAnalize", sSleepAnalize);
                String sStartHour = SubDatas[14];
                String sStartMin = SubDatas[15];
                datas.put("StartHour", sStartHour);
                datas.put("StartMin", sStartMin);

                String sEndHour = SubDatas[16];
                String sEndMin = SubDatas[17];

                datas.put("EndHour", sEndHour);
                datas.put("EndMin", sEndMin);
                Log.e(Tag, "SleepAnalize put2=" + sSleepAnalize + "Put end");
            }
        } else if (head.equals("8111D3")) {
            //Sleep Analize

            String sSleepAnalize;
            String sPackageNum = SubDatas[3];
            String sPackageIndex = SubDatas[4];

            datas.put("PackageNum", sPackageNum);
            datas.put("PackageIndex", sPackageIndex);

            Log.e(Tag, "8111D3 put1 sPackageNum=" + sPackageNum + "sPackageIndex=" + sPackageIndex);
            // Same package layout as the "8111B9" branch, keyed identically, so callers tell the
            // two apart only by the "head" value.
            if (Integer.parseInt(sPackageIndex) == 1) {
                sSleepAnalize = SubDatas[5];
                for (int i = 6; i < 20; i++) {
                    sSleepAnalize = sSleepAnalize + SubDatas[i];
                }

                datas.put("SleepAnalize", sSleepAnalize);
                Log.e(Tag, "SleepAnalizeyesterday put1=" + sSleepAnalize + "Put end");
            } else if (Integer.parseInt(sPackageIndex) == 2) {
                sSleepAnalize = SubDatas[5];
                for (int i = 6; i < 14; i++) {
                    sSleepAnalize = sSleepAnalize + SubDatas[i];
                }

                datas.put("SleepAnalize", sSleepAnalize);
                String sStartHour = SubDatas[14];
                String sStartMin = SubDatas[15];

                datas.put("StartHour", sStartHour);
                datas.put("StartMin", sStartMin);

                String sEndHour = SubDatas[16];
                String sEndMin = SubDatas[17];

                datas.put("EndHour", sEndHour);
                datas.put("EndMin", sEndMin);
                Log.e(Tag, "SleepAnalizeyesterday put2=" + sSleepAnalize + "Put end");
            }
        } else if (head.equals("8111B6")) {
            //Sleep Analize

            String sSleepAnalize;
            String sPackageNum = SubDatas[3];
            String sPackageIndex = SubDatas[4];

            // Takes the raw text from character 5 onward instead of a token slice; with
            // two-character tokens and single spaces this begins at the space before the third
            // token.
            sSleepAnalize = data.substring(5);
            datas.put("PackageNum", sPackageNum);
            datas.put("PackageIndex", sPackageIndex);
            datas.put("SleepAnalize", sSleepAnalize);

        } else if (head.equals("8111B8")) {
            // Activity Info
            String sWalk = SubDatas[7] + SubDatas[8];
            String sJog = SubDatas[9] + SubDatas[10];
            String sRun = SubDatas[11] + SubDatas[12];
            String sRest = SubDatas[13] + SubDatas[14];
            String sSleep = SubDatas[15] + SubDatas[16];

            datas.put("walk", sWalk);
            datas.put("jog", sJog);
            datas.put("run", sRun);
            datas.put("rest", sRest);
            datas.put("sleep", sSleep);

        } else if (head.equals("8111BF")) {
            // UV
            String sUV = SubDatas[5] + SubDatas[6];
            datas.put("uv", sUV);
        } else if (head.equals("8111BE")) {
            //Version
            String sFWVersion = SubDatas[5] + "." + SubDatas[7] + "." + SubDatas[9];
            datas.put("fwversion", sFWVersion);
            String sSensorVersion = SubDatas[10] + SubDatas[11] + SubDatas[12] + SubDatas[13];
            datas.put("sensorversion", sSensorVersion);
            String sBatLevel = SubDatas[14];
            datas.put("batlevel", sBatLevel);
            String sTime = Integer.parseInt(SubDatas[15], 16) + ":" + Integer.parseInt(SubDatas[16], 16);
            datas.put("time", sTime);
        } else if (head.equals("8111D5")) {
            // All Info
            String sTemp = SubDatas[5] + SubDatas[6];
            datas.put("temp", sTemp);
            String sUV = SubDatas[7] + SubDatas[8];
            datas.put("uv", sUV);
            String sStep = SubDatas[9] + SubDatas[10];
            datas.put("step", sStep);
            String sDistance = SubDatas[11] + SubDatas[12];
            datas.put("distance", sDistance);
            // Firmware version reads every other token from 13, matching the dotted form used for
            // "8111BE".
            String sFWVersion = SubDatas[13] + "." + SubDatas[15] + "." + SubDatas[17];
            datas.put("fwversion", sFWVersion);
            String sBatteryLevel = SubDatas[18];
            datas.put("batlevel", sBatteryLevel);
        } else if (head.equals("8111D8")) {
            // Month Info
            String sTodayWalk = SubDatas[5] + SubDatas[6];
            datas.put("todaywalk", sTodayWalk);
            String sTodayJog = SubDatas[7] + SubDatas[8];
            datas.put("todayjog", sTodayJog);
            String sTodayRun = SubDatas[9] + SubDatas[10];
            datas.put("todayrun", sTodayRun);
            String sYesterdayWalk = SubDatas[11] + SubDatas[12];
            datas.put("yesterdaywalk", sYesterdayWalk);
            String sYesterdayJog = SubDatas[13] + SubDatas[14];
            datas.put("yesterdayjog", sYesterdayJog);
            String sYesterdayRun = SubDatas[15] + SubDatas[16];
            datas.put("yesterdayrun", sYesterdayRun);
        } else {
            return null;
        }


        return datas;
    }

    /**
     * Polls every m_iSleepTime ms until RSSIStop. While connected it only broadcasts RSSI; while
     * the link is down it also rebinds the service each pass and, on every tenth pass including
     * the first, disconnects and unbinds first. Nothing is done while a command is being resent.
     */
    static class AntiLostThread implements Runnable {
        AntiLostThread() {

        }

        @Override
        public void run() {
            long lRunTimes = 0;

            m_bAntiLostThreadStop = false;
            Log.e(Tag, "AntiLostThread started");


            while (m_bAntiLostThreadStop == false) {
                if (m_bThreadUpdateStop == true) {
                    if (m_btsBluetoothLeService != null && m_bConnected && m_btsBluetoothLeService.isConnected()) {
                        UpdadeRSSI();
                    } else {
                        if (m_btsBluetoothLeService != null) {
                            UpdadeRSSI();
                            // With the default 2000 ms sleep, the full disconnect and unbind
                            // happens about every 20 seconds; the catch absorbs unbindService
                            // failing when the connection is not bound.
                            if ((lRunTimes % 10) == 0 && (m_bBoundService)) {
                                try {
                                    m_btsBluetoothLeService.disconnect();
                                    m_context.unbindService(mServiceConnection);
                                } catch (Exception e1) {
                                    Log.e(Tag, "m_bBoundService");
                                }
                            }

                        }
                        // Rebinding requires the old service reference, so once it is null this
                        // thread never binds again on its own.
                        if (m_context != null && m_btsBluetoothLeService != null) {
                            m_bBoundService = true;
                            gattServiceIntent = new Intent(m_context, BluetoothLeService.class);
                            if (!m_context.bindService(gattServiceIntent, mServiceConnection, Context.BIND_AUTO_CREATE)) {
                                Log.e(Tag, "bindservice fail");
                            }
                        }
                    }
                }

                try {
                    Thread.sleep(m_iSleepTime);
                } catch (InterruptedException e) {

                    e.printStackTrace();
                }
                // Keeps the pass counter small; the reset point is a multiple of ten, so the
                // every-tenth-pass rhythm continues.
                if (lRunTimes > 100000) {
                    lRunTimes = 0;
                }
                lRunTimes++;
            }
        }
    }

    /**
     * Loops every two seconds until the receiver sees the device connect, rebinding the service
     * each pass so onServiceConnected retries connect, and on every tenth pass, about every 20
     * seconds, disconnecting and unbinding first.
     */
    static class ConnectThread implements Runnable {
        ConnectThread() {

        }

        @Override
        public void run() {
            long lRunTimes = 0;

            Log.e(Tag, "ConnectThread started");
            m_bThreadConnectStop = false;
            while ((!m_bConnected)) {
                // Without Init or a service reference the loop only sleeps and waits for
                // m_bConnected to change.
                if (m_context != null && m_btsBluetoothLeService != null) {
                    if ((lRunTimes % 10) == 0 && (m_bBoundService)) {
                        try {
                            m_btsBluetoothLeService.disconnect();
                            m_context.unbindService(mServiceConnection);
                        } catch (Exception e1) {
                            Log.e(Tag, "m_bBoundService fail");
                        }
                    }
                    m_bBoundService = true;
                    gattServiceIntent = new Intent(m_context, BluetoothLeService.class);
                    m_context.bindService(gattServiceIntent, mServiceConnection, Context.BIND_AUTO_CREATE);
                    Log.e(Tag, "m_bBoundService");
                }

                try {
                    Thread.sleep(2000);
                } catch (InterruptedException e) {

                    e.printStackTrace();
                }
                if (lRunTimes > 100000) {
                    lRunTimes = 0;
                }

                lRunTimes++;
            }
            // Set only after the loop ends, so the receiver can start a new thread on the next
            // disconnect.
            m_bThreadConnectStop = true;
        }
    }
}
