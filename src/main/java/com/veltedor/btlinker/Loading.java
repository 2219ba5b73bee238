/*
 * Shows an untitled, animated loading screen that closes itself when a broadcast on the
 * BTLinkerUtils action reports a finished update, an unbound device or a finished reboot. The
 * first two cases set result code 101 or 102 with a "result" extra for the caller. A background
 * thread ticks every 200 ms, changing static fields of CircleProgressView and asking the UI
 * handler to redraw it. onCreate registers the receiver and starts the thread, and onDestroy
 * unregisters the receiver and clears the flag that ends the thread's loop.
 */
package com.veltedor.btlinker;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Window;
import android.widget.Toast;

import com.dravitix.abovebeyond.R;
import com.veltedor.layout.CircleProgressView;
import com.veltedor.lib.bluetooth.BTLinkerUtils;

/**
 * 没什么用的一个loading
 * <p/>
 * 依赖于com.xrz.layout.CircleProgressView类
 *
 */
public class Loading extends Activity {

    /**
     * Returned through setResult together with a "result" extra of "UpdateFinished".
     */
    private final int RESULT_CODE_FINISHED = 101;
    /**
     * Returned when the device is reported unbound, along with a toast asking the user to bind it.
     */
    private final int RESULT_CODE_UNBOUND = 102;

    public static String BTLINKER_UTILS_RECEIVER = BTLinkerUtils.BTLINKER_UTILS_RECEIVER;

    /**
     * Loop condition of the animation thread; once onDestroy clears it, the thread exits after its
     * current 200 ms sleep.
     */
    private boolean m_bLoading = true;
    /**
     * Direction of the text fade: true while iCircleText rises, false while it falls.
     */
    private boolean m_bLoadingText = true;

    public static final int m_iLoadingMessage = 0x0001;

    CircleProgressView mCircleProgressView;

    Handler mHandlerCircleProgressView = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case m_iLoadingMessage:
                    mCircleProgressView.invalidate();
                    break;
            }
        }
    };

    private BroadcastReceiver BTLinkerReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            // Any other action value, including the three below not matching, leaves the screen
            // open.
            if (BTLINKER_UTILS_RECEIVER.equals(action)) {
                String sAction = intent.getStringExtra("Action");

                if (sAction.equals("UpdateFinished")) {
                    Intent resIntent = new Intent();
                    resIntent.putExtra("result", "UpdateFinished");
                    Loading.this.setResult(RESULT_CODE_FINISHED, resIntent);
                    finish();
                } else if (sAction.equals("unbinded")) {
                    Intent resIntent = new Intent();
                    resIntent.putExtra("result", "unbinded");
                    Loading.this.setResult(RESULT_CODE_UNBOUND, resIntent);
                    Toast.makeText(getApplicationContext(), R.string.Please_bind_the_device, Toast.LENGTH_SHORT).show();
                    finish();
                } else if (sAction.equals("RebootFinished")) {
                    Log.e("Lam", "RebootFinished");
                    finish();
                }
            }
        }
    };

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFeatureInt(1024, 1024);
        setContentView(R.layout.loading);

        /**
         * 点击对话框外面
         */
        setFinishOnTouchOutside(false);

        this.registerReceiver(BTLinkerReceiver, new IntentFilter(BTLINKER_UTILS_RECEIVER));

        mCircleProgressView = (CircleProgressView) findViewById(R.id.loading_circle);
        playAnimation();
        // These fields are static and keep their values from an earlier loading screen, so
        // progress and arc restart at zero; iCircleText is not reset and continues its fade from
        // where it was.
        CircleProgressView.iProgress = 0;
        CircleProgressView.iCircleArc = 0;
    }

    private void playAnimation() {
        new Thread() {
            @Override
            public void run() {
                // Stepping by 10 from 5 reaches 255 exactly (5 + 25 × 10), so the fade reverses at
                // both ends only when the value stays on that 5-mod-10 track.
                while (m_bLoading) {
                    if (m_bLoadingText) {
                        if (CircleProgressView.iCircleText == 255) {
                            m_bLoadingText = false;
                        } else {
                            CircleProgressView.iCircleText += 10;
                        }
                    } else {
                        if (CircleProgressView.iCircleText == 5) {
                            m_bLoadingText = true;
                        } else {
                            CircleProgressView.iCircleText -= 10;
                        }
                    }
                    // Progress climbs by one per tick and then holds at 12, because 13 is pulled
                    // back. Once it is above 11, the arc grows by 30 each tick from 0 to 300 and
                    // then wraps to 0, so one sweep takes 11 ticks, about 2.2 s.
                    CircleProgressView.iProgress++;
                    if (CircleProgressView.iProgress == 13) {
                        CircleProgressView.iProgress = 12;
                    }
                    if (CircleProgressView.iProgress > 11) {
                        if (CircleProgressView.iCircleArc == 300) {
                            CircleProgressView.iCircleArc = 0;
                        } else {
                            CircleProgressView.iCircleArc += 30;
                        }
                    }
                    // Views may be redrawn only on the UI thread, so the worker posts a message
                    // instead of calling invalidate itself.
                    mHandlerCircleProgressView.sendEmptyMessage(m_iLoadingMessage);
                    try {
                        sleep(200);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }.start();
    }

    /**
     * Thread.interrupted() only tests and clears the calling thread's interrupt status; the
     * animation thread stops through m_bLoading.
     */
    public void dismiss() {
        Thread.interrupted();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Balances the registerReceiver call in onCreate, so the receiver is not left registered
        // after the screen closes.
        unregisterReceiver(BTLinkerReceiver);

        this.m_bLoading = false;

        dismiss();
    }

}
