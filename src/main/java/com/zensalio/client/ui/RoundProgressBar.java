/*
 * Draws a circular gauge: a 300-degree background track, a progress arc whose length follows a 0
 * to 1 fraction, an optional centred image that swaps with touch state, and a caption near the
 * bottom. The constructor reads every setting from XML attributes. Setters then change the
 * fraction, caption, image and border flag, and onDraw reads these fields on each frame.
 * onTouchEvent sets the pressed flag that onDraw uses to pick the image, and asks for a redraw on
 * each touch event.
 */
package com.zensalio.client.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.zensalio.client.R;
import com.lidroid.xutils.util.LogUtils;

public class RoundProgressBar extends View {


    /**
     * One Paint is reused for the track, the arc and the caption; onDraw sets it up again for each
     * part and resets it before the caption so no stroke settings carry into the text.
     */
    private Paint paint = new Paint();

    private int borderColor; // 外边框圆环颜色

    private float strokeWidth; // 划线宽度

    private int max; // 进度最大值

    private int progress; // 当前进度

    /**
     * Fraction of the arc to fill, normally 0 to 1; setPercent clamps values above 1, while a
     * value read from XML is taken as given.
     */
    private float percent;

    private boolean showBorder; // 是否显示边框

    private int startAngle;

    private int fillColor; // 填充颜色

    private int progressColor; // 进度颜色

    private int textColor; // 文字颜色

    private float textSize; // 文字大小

    private boolean showText; // 是否显示文字

    private int style; // 样式

    private String text; // 显示的文本

    private Drawable backImg;
    private Drawable pressedImg;

    /**
     * Set only by onTouchEvent, true from ACTION_DOWN until ACTION_UP or ACTION_CANCEL; onDraw
     * uses it to choose pressedImg over backImg.
     */
    private boolean pressed = false;

    public RoundProgressBar(Context context) {
        this(context, null);
    }

    public RoundProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // The fallback sizes 15 and 5 are raw pixels.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.RoundProgressBar);
        // When the one-argument constructor passes a null attrs, obtainStyledAttributes has no
        // values to read, so every default below is used.
        showBorder = typedArray.getBoolean(R.styleable.RoundProgressBar_rpbShowBorder, true);
        borderColor = typedArray.getColor(R.styleable.RoundProgressBar_rpbBorderColor, 0xFFFF0000);
        progressColor = typedArray.getColor(R.styleable.RoundProgressBar_rpbProgressColor, 0xFF00FF00);
        textColor = typedArray.getColor(R.styleable.RoundProgressBar_rpbTextColor, 0xFF00FF00);
        textSize = typedArray.getDimension(R.styleable.RoundProgressBar_rpbTextSize, 15);
        strokeWidth = typedArray.getDimension(R.styleable.RoundProgressBar_rpbStrokeWidth, 5);
        max = typedArray.getInteger(R.styleable.RoundProgressBar_rpbMax, 100);
        percent = typedArray.getFloat(R.styleable.RoundProgressBar_rpbPercent, 0);
        showText = typedArray.getBoolean(R.styleable.RoundProgressBar_rpbShowText, true);
        style = typedArray.getInt(R.styleable.RoundProgressBar_rpbStyle, 0);
        startAngle = typedArray.getInt(R.styleable.RoundProgressBar_rpbStartAngle, -90);
        fillColor = typedArray.getColor(R.styleable.RoundProgressBar_rpbFillColor, Color.TRANSPARENT);

        text = typedArray.getString(R.styleable.RoundProgressBar_rpbText);
        backImg = typedArray.getDrawable(R.styleable.RoundProgressBar_rpbBackImg);
        pressedImg = typedArray.getDrawable(R.styleable.RoundProgressBar_rpbPressedImg);

        // The TypedArray must be recycled once the reads are done; the drawables taken from it
        // stay with this view.
        typedArray.recycle();
    }

    /**
     * Turns a drawable into a bitmap: a BitmapDrawable hands back its own bitmap, a
     * NinePatchDrawable is rendered at its intrinsic size into a new one, and anything else, null
     * included, gives null.
     */
    Bitmap toBitmap(Drawable drawable) {
        Bitmap bitmap = null;
        Config bConfig = null;
        if (drawable instanceof BitmapDrawable) {
            bitmap = ((BitmapDrawable) drawable).getBitmap();
        } else if (drawable instanceof NinePatchDrawable) {
            // A nine-patch that is not fully opaque needs an alpha channel, so it gets ARGB_8888;
            // an opaque one uses the smaller RGB_565.
            if (drawable.getOpacity() != PixelFormat.OPAQUE) {
                bConfig = Config.ARGB_8888;
            } else {
                bConfig = Config.RGB_565;
            }
            bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), bConfig);
            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            drawable.draw(canvas);
        }
        return bitmap;
    }

    public synchronized int getProgress() {
        return progress;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        /**
         * 画最外层的大圆环
         */
        int centre = getWidth() / 2; // 获取圆心的x坐标
        // Half the stroke is taken off so the stroke stays inside the view: width 200 and stroke
        // 10 give centre 100 and radius 95, so the stroke spans 90 to 100 pixels out. The same
        // centre value is used as both x and y.
        int radius = (int) (centre - strokeWidth / 2); // 圆环的半径

        RectF oval = new RectF(centre - radius, centre - radius, centre + radius, centre + radius); // 用于定义的圆弧的形状和大小的界限
        paint.setColor(borderColor); // 设置圆环的颜色
        paint.setStyle(Paint.Style.STROKE); // 设置空心
        paint.setStrokeWidth(strokeWidth); //圆环的粗细
        paint.setAntiAlias(true);  // 消除锯齿
        paint.setStyle(Paint.Style.STROKE);

        if (showBorder) {
            // Angles run clockwise from 3 o'clock, so the track starts at 120 degrees and sweeps
            // 300 to end at 420, which is 60 degrees, leaving a 60-degree gap at the bottom.
            canvas.drawArc(oval, 120, 300, false, paint);  // 画背景圆弧

            /**
             * 画进度条
             *
             */

            paint.setStrokeWidth(strokeWidth); // 设置进度的圆环的宽度
            paint.setColor(progressColor);  // 设置进度的颜色
            // Only style 0 draws a progress arc.
            switch (style) {
                case 0:
                    paint.setStyle(Paint.Style.STROKE);
                    // The arc always ends where the track ends, at 420 degrees, and grows back
                    // toward the start: percent 0.25 starts at 120 + 0.75 * 300 = 345 and sweeps
                    // 75.
                    canvas.drawArc(oval, 120 + ((1 - percent) * 300), 300 * percent, false, paint);  //根据进度画圆弧
                    break;
            }
        }
        LogUtils.e("RoundProgressBar:isPressed=" + isPressed() + ",is_pressed=" + pressed);
        Bitmap bitmap;
        // The image follows this view's own pressed flag, which onTouchEvent sets. A nine-patch is
        // drawn into a new bitmap on every frame. No image is drawn when toBitmap gives null.
        if (pressed) {
            bitmap = toBitmap(pressedImg);
        } else {
            bitmap = toBitmap(backImg);
        }
        if (bitmap != null)
            canvas.drawBitmap(bitmap, centre - bitmap.getWidth() / 2, centre - bitmap.getHeight() / 2, null);

        // The caption is drawn only once a text is set, from XML or setTextDays.
        if (showBorder && text != null) {
            // reset clears the STROKE style and anti-aliasing set above, so the caption is drawn
            // filled with default settings.
            paint.reset();
            /**
             * 画文字
             */
            paint.setStrokeWidth(0);
            paint.setColor(textColor); // 设置字体颜色
            paint.setTextSize(textSize); // 设置字体大小
            paint.setTypeface(Typeface.DEFAULT); // 设置字体
            float textWidth = paint.measureText(text);

            // The caption is centred horizontally by its measured width, and its baseline sits
            // textSize / 2 above the bottom edge of the view.
            canvas.drawText(text, centre - textWidth / 2, getHeight() - textSize / 2, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean result = false;
        // super.onTouchEvent still runs so the standard View press and click handling happen, but
        // its return value is not used.
        super.onTouchEvent(event);
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            LogUtils.e("onTouchEvent:ACTION_DOWN");
            pressed = true;
            // Returning true on ACTION_DOWN makes this view receive the rest of the gesture,
            // including the UP or CANCEL that clears pressed.
            result = true;
        } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            LogUtils.e("onTouchEvent:ACTION_UP|ACTION_CANCEL");
            pressed = false;
            result = false;
        }
        // Every event, moves included, asks for a redraw so the image follows the pressed flag.
        postInvalidate();
        return result;
    }

    public synchronized void setBackImgs(Drawable backImgs) {
        // The new image appears on the next onDraw.
        this.backImg = backImgs;
    }

    /**
     * 设置进度百分比，取值[0-1]，大于1时按1处理
     *
     * @param percent
     */
    public synchronized void setPercent(float percent) {
        // Negative values throw; values above 1 are stored as 1, so 1.5 becomes 1.
        if (percent < 0) {
            throw new IllegalArgumentException("progress not less than 0");
        }
        this.percent = percent > 1 ? 1 : percent;
    }

    public void setShowBoder(boolean show) {
        // Unlike the other setters, this one asks for a redraw itself.
        this.showBorder = show;
        postInvalidate();
    }

    public synchronized void setTextDays(String days) {
        this.text = days;
    }


}
