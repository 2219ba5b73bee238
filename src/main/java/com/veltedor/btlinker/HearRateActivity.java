/*
 * Measures a pulse-style reading from the camera preview and keeps a history of saved results in
 * SQLite. With the torch on, each preview frame yields one reading, and only readings between 50
 * and 150 are collected. Tapping start launches a worker thread that advances a round progress bar
 * every 500 ms for 60 steps while a timer repaints a chart. The UI handler shows the latest
 * reading as three digits and, at the last step, averages the collected readings and offers to
 * save the result to the list. The preview callback, the worker thread and the handler coordinate
 * through the static flags and lists below, and the camera is opened when the surface is created
 * and released in onPause and onDestroy.
 */
package com.veltedor.btlinker;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dravitix.abovebeyond.R;
import com.veltedor.lib.util.XrzUtils;
import com.veltedor.model.HeartInfo;
import com.veltedor.service.DatabaseHelper;
import com.veltedor.views.DrawChart;
import com.veltedor.views.RoundProgressBar;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Description:计算心跳的界面<br>
 */
public class HearRateActivity extends Activity implements View.OnClickListener
{
    /**
     * Shared across instances; surfaceCreated opens it, and onPause and onDestroy release it and
     * set it back to null so the next surface, or onResume on a surface still alive, opens a
     * fresh one.
     */
    private static Camera camera = null;
    ImageView back;

    /**
     * Set true by the start button and cleared either at step 60 or when too many low readings
     * arrive; both the frame callback and the worker loop stop working once it is false.
     */
    static boolean isContinue = false;
    /**
     * Receives every reading the frame callback computes, including ones outside the kept 50..150
     * range.
     */
    private static int heartbeat = 0;
    /**
     * In-range readings collected during one run; message 2 averages them, and they are cleared
     * when a run starts and when a run is aborted for low readings.
     */
    static ArrayList<Integer> pointerList = new ArrayList<Integer>();
    /**
     * Latest in-range reading, which message 1 splits into the three digit views on each progress
     * step.
     */
    static int tempHeart = 0;
    /**
     * Counts frames whose reading is under 50; it is not reset by good frames, only when the abort
     * at more than five fires.
     */
    static int count = 0;

    TextView start;
    TextView pointer1, pointer2, pointer3;
    LinearLayout layout;
    ListView heartListView;
    HeartListAdapter adapter;

    // circleView
    private RoundProgressBar mRoundProgressBar;
    /**
     * Runs from 0 to 60, one step per 500 ms on the worker thread; message 1 treats 0 as idle and
     * re-enables the start button.
     */
    private int progress = 0;
    /**
     * Passed to the progress bar with each update: false during a run, true once a run has
     * stopped.
     */
    boolean isDraw = false;
    private DrawChart view;
    private Timer timer = new Timer();
    private TimerTask task;
    /**
     * Average stored at the end of a run; a nonzero value triggers the save dialog, and
     * addHeartValue sets it back to 0.
     */
    int tempHeartValue = 0;

    /**
     * Description: 心跳序列
     */
    public static void setHeratbeat(int heart)
    {
        heartbeat = heart;
    }

    /**
     * Description: 心跳序列
     */
    public static int getHeartbeat()
    {
        return heartbeat;
    }

    /**
     * Exactly two cameras selects camera id 0 in surfaceCreated; any other count uses the default
     * Camera.open().
     */
    private int cameraCount = 0;
    private SurfaceView preview = null;
    private SurfaceHolder previewHolder = null;
    /**
     * True between surfaceCreated and surfaceDestroyed.
     */
    private boolean surfaceAlive = false;

    /**
     * 在界面展示
     * Description:<br>
     * 
     * @see Activity#onCreate(Bundle)
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Keeps the display on for the whole activity, not only while the preview runs.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.heartmain);
        mRoundProgressBar = (RoundProgressBar) findViewById(R.id.rpb);
        start = (TextView) findViewById(R.id.start);
        pointer1 = (TextView) findViewById(R.id.pointer1);
        pointer2 = (TextView) findViewById(R.id.pointer2);
        pointer3 = (TextView) findViewById(R.id.pointer3);
        layout = (LinearLayout) findViewById(R.id.dracicle);
        heartListView = (ListView) findViewById(R.id.heartList);
        back = (ImageView) findViewById(R.id.back);
        mRoundProgressBar.setOnClickListener(this);
        start.setOnClickListener(this);
        init();
        adapter = new HeartListAdapter();
        // The adapter is attached only on the next line, so getAdapter() returns null here and the
        // method returns without resizing the list.
        setListViewHeightBasedOnChildren(heartListView);
        heartListView.setAdapter(adapter);
        // The adapter reads the heartList field on every call, so assigning a new list followed by
        // notifyDataSetChanged is enough to show it.
        heartList = getHeartValue();
        adapter.notifyDataSetChanged();
        back.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                finish();
            }
        });
        cameraCount = Camera.getNumberOfCameras();
        preview = (SurfaceView) findViewById(R.id.preview);
        previewHolder = preview.getHolder();
        previewHolder.addCallback(surfaceCallback);
        // Push buffers are required for camera preview surfaces on older platform versions; newer
        // versions ignore this setting.
        previewHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        preview.getHolder().setKeepScreenOn(true);

    }

    /**
     * 启动
     * Description:<br>
     * 
     * @see Activity#onResume()
     */
    @Override
    protected void onResume()
    {

        super.onResume();
        // onPause released the camera; a surface that stayed alive meanwhile gets no new
        // surfaceCreated, so the camera is opened on it again here.
        if (camera == null && surfaceAlive)
        {
            surfaceCallback.surfaceCreated(previewHolder);
            // The zero sizes are not used by surfaceChanged; this call turns the torch back on and
            // restarts the preview.
            surfaceCallback.surfaceChanged(previewHolder, 0, 0, 0);
        }
    }

    /**
     * 暂停
     * Description:<br>
     * 
     * @see Activity#onPause()
     */
    @Override
    protected void onPause()
    {
        super.onPause();
        // When no camera is open, the null dereference throws and the empty catch absorbs it, so
        // pausing still completes.
        try
        {
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
        catch (Exception e)
        {
        }
    }

    private void close()
    {
    }

    /**
     * The loop adds one step, pushes the bar, posts message 1 and sleeps 500 ms, so 60 steps take
     * about 30 seconds; the loop also ends early when the frame callback clears isContinue. In
     * both cases, progress returns to 0 and pauseTimer stops the repaint timer and posts message
     * 4, which empties the chart area.
     */
    private void runThread(final int count)
    {
        new Thread(new Runnable()
        {
            public void run()
            {
                // Schedules chart repaints every 100 ms and posts message 0 so the chart view is
                // added before the steps start.
                startTimer();
                pointerList.clear();
                while (progress <= count && isContinue)
                {
                    try
                    {
                        progress++;
                        mRoundProgressBar.setProgress(progress, isDraw);
                        handler.sendEmptyMessage(1);
                        // Step 60 skips the sleep and ends the run at once, and message 2 then
                        // computes and shows the average.
                        if (progress != 60)
                            Thread.sleep(500);
                        else
                        {
                            isContinue = false;
                            isDraw = true;
                            cancleDraw();
                            handler.sendEmptyMessage(2);
                            break;
                        }
                    }
                    catch (Exception e)
                    {
                    }
                }
                close();
                progress = 0;
                pauseTimer();
            }
        }).start();
    }

    /**
     * Pushes the current progress with the current isDraw flag to the bar on a new thread, then
     * zeroes progress.
     */
    public void cancleDraw()
    {
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                mRoundProgressBar.setProgress(progress, isDraw);
                progress = 0;
            }
        }).start();
    }

    /**
     * 销毁.
     * Description:<br>
     * 
     * @see Activity#onDestroy()
     */
    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        try
        {
            // The timer and its task are cancelled before the camera so that no further message 3
            // repaints are queued after teardown.
            if (timer != null)
            {
                timer.cancel();
                timer = null;
            }
            if (task != null)
            {
                task.cancel();
                task = null;
            }
            camera.setOneShotPreviewCallback(null);
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
        catch (Exception e)
        {
        }
    }

    /**
     * Description:Itemonclick.<br>
     * 
     * @see View.OnClickListener#onClick(View)
     */
    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.start:
                // Clears the previous run's values and resets the digits to grey zeros before
                // starting a 60-step run.
                isContinue = true;
                isDraw = false;
                tempHeart = 0;
                tempHeartValue = 0;
                resetZero();
                runThread(60);
                break;
            default:
                break;
        }
    }

    private SurfaceHolder.Callback surfaceCallback = new SurfaceHolder.Callback()
    {
        public void surfaceCreated(SurfaceHolder holder)
        {
            surfaceAlive = true;
            try
            {
                // If Camera.open() finds no suitable camera or opening fails, the Throwable catch
                // leaves camera unusable and the later calls fail quietly.
                if (cameraCount == 2)
                    camera = Camera.open(0);
                else
                    camera = Camera.open();
                camera.setPreviewDisplay(previewHolder);
                camera.setPreviewCallback(previewCallback);
                Camera.Parameters parameters = camera.getParameters();
                camera.setParameters(parameters);
                // Rotates the preview by 90 degrees for a portrait screen.
                camera.setDisplayOrientation(90);
                camera.startPreview();
            }
            catch (Throwable t)
            {
            }
        }

        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
        {
            try
            {
                Camera.Parameters parameters = camera.getParameters();
                // Torch mode keeps the flash lit continuously while the preview runs.
                parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                camera.setParameters(parameters);
                camera.startPreview();
            }
            catch (Exception e)
            {
            }
        }

        public void surfaceDestroyed(SurfaceHolder holder)
        {
            // Lets onResume tell whether it needs to reopen the camera on an existing surface.
            surfaceAlive = false;
        }
    };

    private Camera.PreviewCallback previewCallback = new Camera.PreviewCallback()
    {
        public synchronized void onPreviewFrame(byte[] data, Camera frameCamera)
        {
            try
            {
                if (isContinue)
                {
                    if (data == null)
                        throw new NullPointerException();
                    Camera.Size size = camera.getParameters().getPreviewSize();
                    if (size == null)
                        throw new NullPointerException();
                    int width = size.width;
                    int height = size.height;
                    // The XrzUtils result is divided by three with integer division: 240 gives 80,
                    // which is kept, while 135 gives 45, which counts as a low frame.
                    int temp = (XrzUtils.decodeYUV420SPtoRedAvg(data.clone(), height, width) / 3);
                    // Both bounds are exclusive, so 50 and 150 are not collected; a reading of
                    // exactly 50 is also not counted as low below.
                    if (temp > 50 && temp < 150)
                    {
                        pointerList.add(temp);
                        tempHeart = temp;
                    }
                    setHeratbeat(temp);
                    System.out.println("temp=" + temp);
                    if (temp < 50)
                        count++;
                    // Six low frames in total abort the run, and message 1 with progress 0 then
                    // re-enables start and stops the timer, while the worker loop also exits on
                    // the cleared flag.
                    if (count > 5)
                    {
                        isContinue = false;
                        progress = 0;
                        isDraw = true;
                        cancleDraw();
                        handler.sendEmptyMessage(1);
                        count = 0;
                        pointerList.clear();
                        resetZero();
                    }
                }
            }
            catch (Exception e)
            {
            }
        }
    };

    /**
     * Runs on the main thread, since it is created during activity construction. Message 0 adds
     * the chart, 1 shows a step, 2 finishes a run, 3 repaints the chart and 4 clears the chart
     * area.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler()
    {
        public void handleMessage(Message msg)
        {
            try
            {
                // This local shadows the static count and is used only as the running sum in case
                // 2.
                int count = 0;
                switch (msg.what)
                {
                    case 0:
                        layout.addView(view);
                        break;
                    case 1:
                        if (progress == 0)
                        {
                            start.setClickable(true);
                            close();
                            pauseTimer();
                        }
                        else
                        {
                            start.setClickable(false);
                            String temp = tempHeart + "";
                            // Digits are split from the decimal string: 123 gives 1, 2, 3 in
                            // white, and 87 gives a grey leading 0 followed by 8 and 7. Readings
                            // below 50, such as the initial 0, leave the digits unchanged.
                            if (tempHeart >= 100)
                            {
                                pointer1.setText(temp.substring(0, 1));
                                pointer1.setTextColor(Color.WHITE);
                                pointer2.setText(temp.substring(1, 2));
                                pointer2.setTextColor(Color.WHITE);
                                pointer3.setText(temp.substring(2, 3));
                                pointer3.setTextColor(Color.WHITE);
                            }
                            else if (tempHeart >= 50)
                            {
                                pointer1.setText("0");
                                pointer1.setTextColor(Color.parseColor("#686969"));
                                pointer2.setText(temp.substring(0, 1));
                                pointer2.setTextColor(Color.WHITE);
                                pointer3.setText(temp.substring(1, 2));
                                pointer3.setTextColor(Color.WHITE);
                            }
                        }
                        break;
                    case 2:
                        if (pointerList.size() > 0)
                        {
                            for (int i = 0; i < pointerList.size(); i++)
                            {
                                count += pointerList.get(i);
                            }
                            // Integer mean, for example (80 + 90 + 95) / 3 = 88. Every collected
                            // reading lies in 51..149, so the mean does too and the two-digit
                            // branch always sees two characters.
                            count = count / pointerList.size();
                            tempHeartValue = count;
                            String temp = count + "";
                            if (count >= 100)
                            {
                                pointer1.setText(temp.substring(0, 1));
                                pointer1.setTextColor(Color.WHITE);
                                pointer2.setText(temp.substring(1, 2));
                                pointer2.setTextColor(Color.WHITE);
                                pointer3.setText(temp.substring(2, 3));
                                pointer3.setTextColor(Color.WHITE);
                            }
                            else
                            {
                                pointer1.setText("0");
                                pointer1.setTextColor(Color.parseColor("#686969"));
                                pointer2.setText(temp.substring(0, 1));
                                pointer2.setTextColor(Color.WHITE);
                                pointer3.setText(temp.substring(1, 2));
                                pointer3.setTextColor(Color.WHITE);
                            }
                            if (tempHeartValue != 0)
                            {
                                new AlertDialog.Builder(HearRateActivity.this).setTitle("").setMessage(R.string.savemessage)
                                        .setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener()
                                        {
                                            public void onClick(DialogInterface dialog, int whichButton)
                                            {
                                                addHeartValue(tempHeartValue);
                                            }
                                        }).setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener()
                                        {
                                            public void onClick(DialogInterface dialog, int which)
                                            {

                                            }
                                        }).show();
                            }
                        }
                        else
                        {
                            // When no frame produced an in-range reading, the digits return to
                            // zero and no save dialog appears.
                            resetZero();
                        }
                        close();
                        start.setClickable(true);
                        // A fresh chart is built for the next run, because the old one was removed
                        // from the layout.
                        init();
                        break;
                    case 3:
                        view.invalidate();
                        break;
                    case 4:
                        layout.removeAllViews();
                        break;
                    default:
                        break;
                }
            }
            catch (Exception e)
            {
            }
        }
    };

    private void resetZero()
    {
        pointer1.setText("0");
        pointer1.setTextColor(Color.parseColor("#686969"));
        pointer2.setText("0");
        pointer2.setTextColor(Color.parseColor("#686969"));
        pointer3.setText("0");
        pointer3.setTextColor(Color.parseColor("#686969"));
    }

    /**
     * Description:清空图表区域并新建图表.<br>
     */
    private void init()
    {
        layout.removeAllViews();
        view = new DrawChart(this);
    }

    /**
     * Description:启动timer.<br>
     */
    public void startTimer()
    {
        try
        {
            // A cancelled Timer or TimerTask cannot be scheduled again, and pauseTimer nulls both
            // so they are rebuilt here.
            if (timer == null)
            {
                timer = new Timer();
            }

            if (task == null)
            {
                task = new TimerTask()
                {
                    public void run()
                    {
                        handler.sendEmptyMessage(3);
                    }
                };
            }

            if (timer != null && task != null)
            {
                // The first repaint comes after 100 ms, and repaints then repeat every 100 ms
                // until pauseTimer cancels them.
                timer.schedule(task, 100, 100);
            }
            handler.sendEmptyMessage(0);
        }
        catch (Exception e)
        {
        }

    }

    /**
     * Description:停止timer.<br>
     */
    public void pauseTimer()
    {
        try
        {
            if (timer != null)
            {
                timer.cancel();
                timer = null;
            }
            if (task != null)
            {
                task.cancel();
                task = null;
            }
            handler.sendEmptyMessage(4);
        }
        catch (Exception e)
        {
        }
    }

    /**
     * Description:让listview高度自适应.<br>
     * 
     * @param listView
     */
    public void setListViewHeightBasedOnChildren(ListView listView)
    {
        // Sums the measured height of each item plus one divider between each pair: three items of
        // 40 px with a 2 px divider give 124 px. The list's layout params must be
        // MarginLayoutParams, or the cast below throws.
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null)
        {
            return;
        }

        int totalHeight = 0;
        for (int i = 0, len = listAdapter.getCount(); i < len; i++)
        {
            // 计算子项View 的宽高
            View listItem = listAdapter.getView(i, null, listView);
            listItem.measure(0, 0);
            // 统计所有子项的总高度
            totalHeight += listItem.getMeasuredHeight();
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight + ((listAdapter.getCount() - 1) * listView.getDividerHeight());
        ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) params;
        mlp.setMargins(10, 10, 10, 10);
        listView.setLayoutParams(params);
    }

    /**
     * Description: 增加心跳记录.<br>
     * 
     * @param count
     */
    public void addHeartValue(int count)
    {
        // Stores the value with a minute-precision local timestamp, then reloads the first page so
        // the new row appears at the top.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        DatabaseHelper databaseHelper = new DatabaseHelper(HearRateActivity.this, "xrz-btlinker-library");
        SQLiteDatabase database = databaseHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        String timeStr = format.format(new Date());
        values.put("timestr", timeStr);
        values.put("heartvalue", count);
        database.insert("heartlibrary", null, values);
        database.close();
        tempHeartValue = 0;
        heartList.clear();
        heartList = getHeartValue();
        adapter.notifyDataSetChanged();
    }

    public ArrayList<HeartInfo> getHeartValue()
    {
        ArrayList<HeartInfo> list = new ArrayList<HeartInfo>();
        DatabaseHelper databaseHelper = new DatabaseHelper(HearRateActivity.this, "xrz-btlinker-library");
        SQLiteDatabase database = databaseHelper.getReadableDatabase();

        // The LIMIT clause takes an offset and a count: page 1 with size 20 gives "limit 0 , 20",
        // which is the 20 newest rows by heartid. Columns are read by position, with 1 as the time
        // string and 2 as the value, so this depends on the table's column order.
        Cursor cs = database.rawQuery("select * from heartlibrary ORDER BY heartid DESC limit " + (pageNow - 1)
                * pageSize + " , " + pageSize, null);
        // On an empty result, moveToFirst leaves the cursor after the last row, so the loop is
        // skipped and an empty list is returned.
        cs.moveToFirst();
        while (!cs.isAfterLast())
        {
            HeartInfo info = new HeartInfo();
            info.setTimeStr(cs.getString(1));
            info.setHeartValue(cs.getInt(2) + "");
            list.add(info);
            cs.moveToNext();
        }

        cs.close();
        database.close();
        return list;
    }

    ArrayList<HeartInfo> heartList = new ArrayList<HeartInfo>();
    int pageNow = 1;
    int pageSize = 20;

    class HeartListAdapter extends BaseAdapter
    {

        LayoutInflater inflater = LayoutInflater.from(getApplicationContext());

        @Override
        public int getCount()
        {
            return heartList.size();
        }

        @Override
        public Object getItem(int position)
        {
            return heartList.get(position);
        }

        @Override
        public long getItemId(int position)
        {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            Holder holder = null;
            // Recycled rows reuse their Holder from the view tag, so findViewById runs only when a
            // row is first inflated.
            if (convertView == null)
            {
                holder = new Holder();
                convertView = inflater.inflate(R.layout.heartitem, null);
                holder.timestr = (TextView) convertView.findViewById(R.id.timestr);
                holder.heartvalue = (TextView) convertView.findViewById(R.id.heartvalue);
                convertView.setTag(holder);
            }
            else
            {
                holder = (Holder) convertView.getTag();
            }

            HeartInfo info = heartList.get(position);
            holder.timestr.setText(info.getTimeStr());
            holder.heartvalue.setText(info.getHeartValue());
            return convertView;
        }

        class Holder
        {
            TextView timestr;
            TextView heartvalue;
        }
    }

}
