/*
 * Draws a sleep chart as a custom Android view. setData turns a list of SleepGraphItem values into
 * screen points, onMeasure sizes the view from those results, and onDraw paints four level lines,
 * a top and bottom border, vertical ticks at every fourth point with time labels, the value
 * polyline and marker dots. initParam sets the sizes at construction, chosen by the screen's pixel
 * height. The points, the bitmaps and the data list are set only by setData, so setData must run
 * before the view is drawn. currentIndex starts at the last item and changes only through
 * setCurrentIndex.
 */
package com.veltedor.views;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;

import com.dravitix.abovebeyond.R;

import java.util.ArrayList;

public class SleepGraphView extends View {
    public static final float TOTAL_Y_DP = 150;// 坐标Y轴高度
    public static final float COORDINATE_MARGIN_TOP_DP = 5;// 坐标上侧margin
    public static final float COORDINATE_MARGIN_BOTTOM_DP = 30;// 坐标下侧margin
    /**
     * Number of horizontal slots the base width is split into; with 97 items the line spans 96 of
     * those 97 slots.
     */
    public static final int SHOW_NUM = 97;
    private float mTotalHeight; // Y轴总高度
    private float mTotalWidth; // X轴总宽度
    private float coordinateMarginTop; // 坐标上侧margin
    private float coordinateMarginRight;// 坐标右侧margin
    private float coordinateMarginBottom;// 坐标下侧margin
    private float coordinateMarginLeft;// 坐标左侧margin
    private float spacingOfY; // 每次Y轴变化
    private float spacingOfX; // X轴间隔
    private float textPosition_0Point;
    private float textPosition_6Point;
    private float textPosition_12Point;
    private float textPosition_18Point;
    private float textPosition_23Point;
    private float textPosition_24Point;

    private ArrayList<PointF> points;// 值换算为坐标坐标
    private PointF textPoint;
    private PointF startPoint;
    private Bitmap mPointImage;
    private Bitmap mLevelShowImage;

    private ArrayList<SleepGraphItem> sleepGraphItems;
    private SleepGraphItem maxEnergy; // 最大值
    /**
     * Index of the highlighted sample; setData sets it to the last item, and onDraw checks it only
     * at tick indices, which are multiples of four.
     */
    private int currentIndex;

    private Context mContext;

    public SleepGraphView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initParam();
    }

    /**
     * Needs an Activity context, as the cast requires. Sizes default to 150 dp of height and 340
     * dp of width; a display exactly 1800 or 1184 px tall picks other sizes, and every other
     * height keeps the defaults.
     */
    private void initParam() {
        DisplayMetrics dm = new DisplayMetrics();
        ((Activity) mContext).getWindowManager().getDefaultDisplay()
                .getMetrics(dm);
        int screenWidth = dm.widthPixels; // 取得窗口属性
        int screenHeight = dm.heightPixels; // 取得窗口属性

        float w = (float) screenWidth;
        float h = (float) screenHeight;

        // 默认值，仅按屏幕高度调整
        mTotalHeight = ViewUtils.dip2px(mContext, 150);// 该图标的坐标高度(以dp为单位)
        // If dip2px turns 340 dp into 1020 px, each step is about 10.52 px, and 97 points then
        // span about 1009.5 px.
        spacingOfX = ViewUtils.dip2px(mContext, 340) / SHOW_NUM;// 那该图标的坐标宽度(以dp为单位)
        if (h == 1800) {
            mTotalHeight = ViewUtils.dip2px(mContext, 169);//该图标的坐标高度(以dp为单位)
            spacingOfX = ViewUtils.dip2px(mContext, 395) / SHOW_NUM;//那该图标的坐标宽度(以dp为单位)
        } else if (h == 1184) {
            mTotalHeight = ViewUtils.dip2px(mContext, 136);//该图标的坐标高度(以dp为单位)
            spacingOfX = ViewUtils.dip2px(mContext, 340) / SHOW_NUM;//那该图标的坐标宽度(以dp为单位)
        }
        Log.i("lxf", "widthPixels== " + getResources().getDisplayMetrics().widthPixels);
        Log.i("lxf", "spacingOfX== " + spacingOfX);

        coordinateMarginTop = ViewUtils.dip2px(mContext, COORDINATE_MARGIN_TOP_DP);

        // Side margins offset every x coordinate and are added to the measured width, so the ends
        // of the lines sit inside the view.
        coordinateMarginLeft = ViewUtils.dip2px(mContext, 1.6666f);
        coordinateMarginRight = ViewUtils.dip2px(mContext, 1.6666f);
        coordinateMarginBottom = ViewUtils.dip2px(mContext, COORDINATE_MARGIN_BOTTOM_DP);
    }

    /**
     * Draws back to front: guide lines and borders first, then ticks and labels, then the value
     * line and dots, so later layers sit on top.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStrokeWidth(2);
        paint.setTextSize(ViewUtils.sp2px(mContext, 13));

        // level4灰色线
        paint.setColor(Color.GRAY);
        // Guide lines sit at 1, 4, 7 and 10 elevenths of the plot height below the top margin;
        // with a 330 px height they fall at 30, 120, 210 and 300 px plus the margin.
        canvas.drawLine(coordinateMarginLeft, 10 * mTotalHeight / 11 + coordinateMarginTop, coordinateMarginLeft + mTotalWidth,
                10 * mTotalHeight / 11 + coordinateMarginTop, paint);
        paint.setColor(Color.BLUE);

        // level3蓝色线
        canvas.drawLine(coordinateMarginLeft, 7 * mTotalHeight / 11 + coordinateMarginTop, coordinateMarginLeft + mTotalWidth,
                7 * mTotalHeight / 11 + coordinateMarginTop, paint);
        paint.setColor(Color.MAGENTA);

        // level2粉色线
        canvas.drawLine(coordinateMarginLeft, 4 * mTotalHeight / 11 + coordinateMarginTop, coordinateMarginLeft + mTotalWidth,
                4 * mTotalHeight / 11 + coordinateMarginTop, paint);
        paint.setColor(Color.YELLOW);

        // level1黄色线
        canvas.drawLine(coordinateMarginLeft, 1 * mTotalHeight / 11 + coordinateMarginTop, coordinateMarginLeft + mTotalWidth,
                1 * mTotalHeight / 11 + coordinateMarginTop, paint);
        paint.setARGB(255, 150, 155, 146);// depth线,底线

        paint.setAntiAlias(true);
        paint.setStrokeWidth(3);
        paint.setTextSize(ViewUtils.sp2px(mContext, 13));

        // ARGB(255, 150, 155, 146)
        canvas.drawLine(coordinateMarginLeft, mTotalHeight + coordinateMarginTop,
                coordinateMarginLeft + mTotalWidth, mTotalHeight + coordinateMarginTop, paint);
        // 在顶部添加
        canvas.drawLine(coordinateMarginLeft, coordinateMarginTop, coordinateMarginLeft + mTotalWidth, coordinateMarginTop, paint);
        // Ticks and labels are drawn only once data has been set.
        if (sleepGraphItems != null) {

            // 绘制竖线（刻度线）
            for (int i = 0; i < sleepGraphItems.size(); i=i+4) {
                SleepGraphItem item = sleepGraphItems.get(i);
                textPoint = points.get(i);
                if (i != currentIndex) {
                    paint.setStrokeWidth(1);
                }
                paint.setARGB(255, 150, 155, 146);// depth线
                canvas.drawLine(textPoint.x, mTotalHeight + coordinateMarginTop, textPoint.x, 3 + coordinateMarginTop, paint);
                // Every tick ends with stroke width 1; at currentIndex, centered alignment is
                // switched on and stays on for the labels drawn after the loop.
                if (i == currentIndex) {
                    paint.setStrokeWidth(1f);
                    paint.setTextAlign(Paint.Align.CENTER);// 文本居中对齐
                }
                paint.setStrokeWidth(1);

                paint.setARGB(255, 150, 155, 146);// depth线
                // 记录各时间刻度的x坐标
                if (i==0){
                    textPosition_0Point = textPoint.x;
                }else if(i==24){
                    textPosition_6Point = textPoint.x;
                }else if(i==48){
                    textPosition_12Point = textPoint.x;
                }else if(i==72){
                    textPosition_18Point = textPoint.x;
                }else if(i==96){
                    textPosition_23Point = textPoint.x;
                }


            }
            // The first and last labels shift inward by 15 sp and the middle ones left by 10 sp,
            // all 18 sp below the bottom line; the last label uses textPoint, which after the loop
            // holds the last tick visited.
            canvas.drawText("20:00", textPosition_0Point + ViewUtils.sp2px(mContext, 15), mTotalHeight + coordinateMarginTop+ ViewUtils.sp2px(mContext, 18), paint);
            canvas.drawText("02:00", textPosition_6Point - ViewUtils.sp2px(mContext, 10), mTotalHeight + coordinateMarginTop + ViewUtils.sp2px(mContext, 18), paint);
            canvas.drawText("08:00", textPosition_12Point - ViewUtils.sp2px(mContext, 10), mTotalHeight + coordinateMarginTop + ViewUtils.sp2px(mContext, 18), paint);
            canvas.drawText("14:00", textPosition_18Point - ViewUtils.sp2px(mContext, 10), mTotalHeight + coordinateMarginTop + ViewUtils.sp2px(mContext, 18), paint);
            canvas.drawText("20:00", textPoint.x - ViewUtils.sp2px(mContext, 15), mTotalHeight + coordinateMarginTop + ViewUtils.sp2px(mContext, 18), paint);


        }

        // 使得中间diable点与两边颜色不能相同
        int halfWidth = mPointImage.getWidth() / 2;
        int halfHeight = mPointImage.getHeight() / 2;
        // Each segment runs from point i to i+1 and takes its color from point i: a value of
        // exactly -0.3 or 11 sets a fully transparent paint (alpha 0), so that stretch is
        // invisible, and any other value draws green. The last point starts no segment.
        for (int i = 0; i < points.size(); i++) {
            paint.setStrokeWidth(6);
            if ((sleepGraphItems.get(i).value == -0.3) || (sleepGraphItems.get(i).value == 11)) {
                startPoint = points.get(i);
                paint.setColor(0x00ffffff);

            } else {
                startPoint = points.get(i);
                paint.setColor(Color.GREEN);
            }
            if ((i + 1) != points.size()) {
                PointF endPoint = points.get(i + 1);
                canvas.drawLine(startPoint.x, startPoint.y, endPoint.x, endPoint.y, paint);
            }
            // This pass sets the label positions again from the same points and adds index 16 for
            // the red marker; on lists shorter than 17 items, positions with no matching index
            // keep their earlier values.
            if(i==0){
                textPosition_0Point = startPoint.x;
            }else if (i==24){
                textPosition_6Point = startPoint.x;
            }else if(i==48){
                textPosition_12Point = startPoint.x;
            }else if(i==72){
                textPosition_18Point = startPoint.x;
            }else if(i==96){
                textPosition_23Point = startPoint.x;
            }else if(i==16){
                textPosition_24Point = startPoint.x;
            }

        }

        paint.setColor(Color.CYAN);


           // Small cyan dots sit on the bottom line at the label positions; the last one uses
           // startPoint, which after the loop is the final point.
           canvas.drawCircle(textPosition_0Point, mTotalHeight + coordinateMarginTop- ViewUtils.dip2px(mContext, 1.666f), ViewUtils.dip2px(mContext, 1.666f), paint);
           canvas.drawCircle(textPosition_6Point, mTotalHeight + coordinateMarginTop- ViewUtils.dip2px(mContext, 1.666f), ViewUtils.dip2px(mContext, 1.666f), paint);
           canvas.drawCircle(textPosition_12Point, mTotalHeight + coordinateMarginTop- ViewUtils.dip2px(mContext, 1.666f), ViewUtils.dip2px(mContext, 1.666f), paint);
           canvas.drawCircle(textPosition_18Point, mTotalHeight + coordinateMarginTop- ViewUtils.dip2px(mContext, 1.666f), ViewUtils.dip2px(mContext, 1.666f), paint);
           canvas.drawCircle(startPoint.x, mTotalHeight + coordinateMarginTop- ViewUtils.dip2px(mContext, 1.666f), ViewUtils.dip2px(mContext, 1.666f), paint);
        // 第16个点用红色标记
        paint.setColor(Color.RED);
         canvas.drawCircle(textPosition_24Point, mTotalHeight + coordinateMarginTop- ViewUtils.dip2px(mContext, 3.666f), ViewUtils.dip2px(mContext, 3.666f), paint);



    }

    // 重写onMeasure，使得按wrap_content, 能得到正确的宽高
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Ignores the parent's measure specs and reports the plot size plus margins; before
        // setData, mTotalWidth is 0, so the width is only the two side margins.
        setMeasuredDimension((int) (mTotalWidth + coordinateMarginLeft + coordinateMarginRight),
                (int) (mTotalHeight + coordinateMarginTop + coordinateMarginBottom));
    }

    // 重点计算点位
    public void setData(ArrayList<SleepGraphItem> sleepGraphItems) {
        // Keeps the caller's list itself, so value changes made to it are read on the next draw,
        // while points stay as computed here.
        this.sleepGraphItems = sleepGraphItems;
        maxEnergy = findMaxPowers(sleepGraphItems);
        // Width covers the gaps between points: n items take n-1 steps.
        mTotalWidth = (sleepGraphItems.size() - 1) * spacingOfX;

        // Scales so the largest value reaches the top margin: with mTotalHeight 330 and a max of
        // 11, spacingOfY is 30, so 11 maps to the top margin, 0 to the bottom line, and -0.3 to 9
        // px below that line.
        spacingOfY = (float) (mTotalHeight / (maxEnergy.value));
        points = new ArrayList<PointF>();
        SleepGraphItem energy;
        for (int i = 0; i < sleepGraphItems.size(); i++) {
            energy = sleepGraphItems.get(i);
            float y = (float) (mTotalHeight + coordinateMarginTop - spacingOfY * (energy.value));
            float x = (float) i * spacingOfX + coordinateMarginLeft;
            PointF point = new PointF(x, y);
            points.add(point);
        }
        // 图片初始化
        mPointImage = BitmapFactory.decodeResource(getResources(), R.drawable.icon_circle);
        mLevelShowImage = BitmapFactory.decodeResource(getResources(), R.drawable.study_graph_level_show);

        // The last item starts as the current one.
        currentIndex = sleepGraphItems.size() - 1;
    }

    /**
     * Scans from a placeholder with value 0 and returns the first item holding the strictly
     * largest value; for an empty list, or one with no value above 0, the placeholder comes back
     * with a null date.
     */
    private static SleepGraphItem findMaxPowers(ArrayList<SleepGraphItem> energys) {
        int i = 0;
        SleepGraphItem max = new SleepGraphItem();
        max.value = 0;
        while (i < energys.size()) {
            if (energys.get(i).value > max.value) {
                max = energys.get(i);
            }
            i++;
        }
        return max;
    }

    public float getSpacingOfX() {
        return spacingOfX;
    }

    /**
     * Returns the list built by setData itself, or null before setData runs.
     */
    public ArrayList<PointF> getPoints() {
        return points;
    }

    public ArrayList<SleepGraphItem> getSleepGraphItems() {
        return sleepGraphItems;
    }

    /**
     * Stores the index, which onDraw reads on its next pass.
     */
    public void setCurrentIndex(int currentIndex) {
        this.currentIndex = currentIndex;
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

}
