/*
 * Draws a circular countdown: a red-to-yellow sweep-gradient ring, a gray arc from the top
 * covering the elapsed share of max, and the remaining time as text in the centre. Styled
 * attributes set the initial remaining time, stroke width, text size and text colour. Later,
 * setRemain_time updates the remaining seconds and the text together through formtTime. The
 * setters only store values, so a caller must invalidate the view before onDraw shows them.
 */
package com.zensalio.client.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import com.zensalio.client.R;
import com.lidroid.xutils.util.LogUtils;

public class OvertimeCountdownView extends View {

    private SweepGradient progressShader;
    private SweepGradient mBackgroundShader;
    private float startAngle = -90.0f;
    private Matrix rotateMatrix = new Matrix();
    private String text;
    private int backgroundColor, progressColor, max=60 * 60, progress, remainTime,flags;
    private Paint paint = new Paint();
    private float textSize, strokeWidth;
    /**
     * Formats seconds as MM:SS below one hour and as HH:MM:SS from one hour up. For example, 125
     * gives "02:05", and 3725 gives 62 minutes, which is hour 1, 2 minutes and 3725 - 3600 - 120 =
     * 5 seconds, so "01:02:05".
     */
    static public String formtTime(int time) {
        String ret;
        if (time <= 0) {
            ret = "00:00";
        } else {
            int total_mins = time / 60;
            if (total_mins < 60) {
                time %= 60;
                ret = padTwoDigit(total_mins) + ":" + padTwoDigit(time);
            } else {
                int hour = total_mins / 60;
                // Hours above 99, that is 360000 seconds or more, are capped to a fixed string
                // rather than shown as a three-digit hour.
                if (hour > 99) {
                    ret = "99:59:59";
                } else {
                    total_mins %= 60;
                    ret = padTwoDigit(hour) + ":" + padTwoDigit(total_mins) + ":" + padTwoDigit(time - hour * 3600 - total_mins * 60);
                }
            }
        }
        return ret;
    }

    /**
     * Only 0 to 9 get a leading zero: 7 becomes "07", while 42 and -3 are returned as "42" and
     * "-3".
     */
    static public String padTwoDigit(int time) {
        String ret;
        if (time >= 0 && time < 10) {
            ret = "0" + Integer.toString(time);
        } else
            ret = time+"";
        return ret;
    }

    public OvertimeCountdownView(Context context) {
        this(context, null);
    }

    public OvertimeCountdownView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public OvertimeCountdownView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // The array is recycled only after the last read.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.OvertimeCountdownView);
        backgroundColor = Color.GRAY;
        remainTime = ta.getInt(R.styleable.OvertimeCountdownView_ocvRemainTime, 10);
        strokeWidth = ta.getDimension(R.styleable.OvertimeCountdownView_ocvStrokeWidth, 25);
        progressColor = ta.getColor(R.styleable.OvertimeCountdownView_ocvProgressColor, Color.RED);
        textSize = ta.getDimension(R.styleable.OvertimeCountdownView_ocvTextSize, 35);
        flags = ta.getInt(R.styleable.OvertimeCountdownView_ocvFlags, 0);
        ta.recycle();
        // Rotating the gradient by -90 degrees moves its red start from the 3 o'clock position to
        // the top, where both arcs begin.
        rotateMatrix.setRotate(startAngle);
        text = "00:00";
    }

    public int getMax() {
        return max;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int mCirclePoint = getWidth() / 2;
        int centerY = getHeight() / 2;
        // The radius keeps the whole stroke inside the width: a width of 200 and a stroke of 25
        // give 100 - 12.5 = 87.5, truncated to 87.
        int mCircleRadius = (int) (mCirclePoint - strokeWidth / 2);
        RectF mRectF = new RectF(mCirclePoint - mCircleRadius, centerY - mCircleRadius, mCirclePoint + mCircleRadius, centerY + mCircleRadius);
        paint.setColor(backgroundColor);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
        paint.setAntiAlias(true);//抗锯齿
        paint.setStyle(Paint.Style.STROKE);

        // Both shaders are built once, on the first draw, around the centre measured at that time.
        if (progressShader == null) {
            progressShader = new SweepGradient(mCirclePoint, centerY, Color.RED, Color.YELLOW);
            progressShader.setLocalMatrix(rotateMatrix);
        }
        paint.setShader(progressShader);
        // The full ring is drawn first with the gradient, and the gray arc below is painted over
        // it.
        canvas.drawArc(mRectF, -90, 360, false, paint);

        if (mBackgroundShader == null) {
            mBackgroundShader = new SweepGradient(mCirclePoint, centerY, Color.GRAY, Color.GRAY);
        }
        paint.setShader(mBackgroundShader);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
        paint.setColor(Color.GRAY);
        // The gray arc covers the elapsed fraction: with max 3600 and remainTime 900, 360 * 2700 /
        // 3600 = 270 degrees, leaving a quarter of the gradient visible.
        float sweepangle = 360*((max-remainTime)*1.0f/max);
        LogUtils.e("OvertimeCountdownView:remain_time="+remainTime+", max="+max+",sweepangle="+sweepangle);
        canvas.drawArc(mRectF, -90, sweepangle, false, paint);
        // Reset clears the stroke style and the shader, so the text is drawn filled in plain
        // progressColor.
        paint.reset();
        paint.setStrokeWidth(0);
        paint.setColor(progressColor);
        paint.setTextSize(textSize);
        paint.setTypeface(Typeface.DEFAULT);
        float text_width = paint.measureText(text);
        // The text is centred horizontally, and y is its baseline, so the glyphs sit just above
        // the vertical centre.
        canvas.drawText(text, mCirclePoint - text_width / 2, centerY, paint);
    }

    public void setMax(int max) {
        this.max = max;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }
    public synchronized void setTextDraw(String text) {
        this.text = text;
    }
    /**
     * Keeps the text in step with the seconds; setTextDraw can replace the text until the next
     * call here.
     */
    public synchronized void setRemain_time(int remain_time) {
        this.remainTime = remain_time;
        text = formtTime(remain_time);
    }
}
