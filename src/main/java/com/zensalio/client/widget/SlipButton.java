/*
 * Custom on/off slider drawn from two bitmaps, a track and a thumb, with optional on and off
 * labels read from XML attributes. Construction reads the attributes before building the bitmaps,
 * because the on-text length decides how far both nine-patch images are stretched. While touched,
 * the thumb follows the finger. On release or cancel, the half of the track decides the state, and
 * the listener hears only real changes. onDraw places the thumb from either the live touch
 * position or the stored state, clamps it by thumbMargin, and then draws the labels.
 */
package com.zensalio.client.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.zensalio.client.R;

public class SlipButton extends View implements View.OnTouchListener {

    private Bitmap backgroundBitmap;
    private Bitmap thumbBitmap;

    /**
     * Starts true, so the thumb rests at onRect.left, the left end, until the state changes.
     */
    private boolean checked = true;
    private boolean touching = false;
    /**
     * slidePosition holds the finger's x in view coordinates while a touch is in progress.
     */
    private float downX, slidePosition;
    private OnCheckedChangeListener changeListener;
    /**
     * Set by setOnChangedListener; it gates the callback in onTouch.
     */
    private boolean hasChangeListener = false;

    /**
     * offRect is a thumb-sized rectangle at the track's right end, and onRect is one at its left
     * end. Their edges locate the resting thumb and the labels.
     */
    private Rect offRect, onRect;
    private String onText; // 打开时文字
    private String offText; // 关闭时文字
    /**
     * Label size in pixels. It also serves as the per-character width estimate used for stretching
     * and for centring the labels.
     */
    private float textSize = 24;
    /**
     * Half the height difference between track and thumb. It is used as the thumb's inset from
     * every track edge.
     */
    private int thumbMargin;
    private float yPosition;

    /**
     * This constructor reads no attributes, so onText and offText stay null, which means no
     * stretching and no labels.
     */
    public SlipButton(Context context) {
        super(context);
        initBitmaps();
    }

    public SlipButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs, 0);
        initBitmaps();
    }

    public SlipButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        readAttributes(context, attrs, defStyle);
        initBitmaps();
    }

    /**
     * Renders the drawable into a new bitmap of the given width and its intrinsic height. It uses
     * ARGB_8888 unless the drawable reports itself opaque, in which case RGB_565 is used.
     */
    public static Bitmap drawableToBitmap(Drawable drawable, int width) {
        int height = drawable.getIntrinsicHeight();
        Bitmap bitmap = Bitmap.createBitmap(width, height, drawable.getOpacity() != android.graphics.PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }

    private void initBitmaps() {
        backgroundBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.btn_kaiguan1);
        thumbBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.btn_kai1);
        // The stretch per side is (length - 1) * textSize, with one character counted as two. For
        // example, at textSize 24 a 3-character label gives an offset of 48, so the track widens
        // by 96 px and the thumb by 48 px. A 1- or 2-character label gives 24. The off text never
        // affects the stretch.
        if (onText != null && onText.length() >= 1) {
            //计算图片的拉伸尺寸
            int length = onText.length();
            if (length == 1) length = 2;
            length--;
            float offset = length * textSize;

            byte[] chunk = backgroundBitmap.getNinePatchChunk();
            NinePatchDrawable drawable = new NinePatchDrawable(getResources(), backgroundBitmap, chunk, new Rect(), null);
            backgroundBitmap = drawableToBitmap(drawable, backgroundBitmap.getWidth() + (int) offset * 2);

            chunk = thumbBitmap.getNinePatchChunk();
            drawable = new NinePatchDrawable(getResources(), thumbBitmap, chunk, new Rect(), null);
            thumbBitmap = drawableToBitmap(drawable, thumbBitmap.getWidth() + (int) offset);
        }
        // Both rectangles come from the possibly stretched bitmaps, so they must be built after
        // stretching.
        offRect = new Rect(backgroundBitmap.getWidth() - thumbBitmap.getWidth(), 0,
                backgroundBitmap.getWidth(), thumbBitmap.getHeight());

        onRect = new Rect(0, 0, thumbBitmap.getWidth(),
                thumbBitmap.getHeight());
        // For example, a 60 px track and a 50 px thumb give a 5 px margin.
        thumbMargin = (backgroundBitmap.getHeight() - thumbBitmap.getHeight()) / 2;
        setOnTouchListener(this);
    }

    /**
     * Index 0 of R.styleable.SlipButton is the on text and index 1 is the off text. Other
     * indices are ignored.
     */
    private void readAttributes(Context context, AttributeSet attrs, int defStyle) {
        // Resolving through the theme applies defStyle. getIndex visits only the attributes
        // actually present, and the TypedArray must be recycled afterwards.
        TypedArray attributes = context.getTheme().obtainStyledAttributes(attrs, R.styleable.SlipButton, defStyle, 0);
        int size = attributes.getIndexCount();
        for (int i = 0; i < size; ++i) {
            int attr = attributes.getIndex(i);
            switch (attr) {
                case R.styleable.SlipButton_slipOnText:
                    onText = attributes.getString(attr);
                    break;
                case R.styleable.SlipButton_slipOffText:
                    offText = attributes.getString(attr);
                    break;
            }
        }
        attributes.recycle();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float drawPoint = 0;
        Matrix matrix = new Matrix();
        Paint paint = new Paint();

        // 画背景
        canvas.drawBitmap(backgroundBitmap, matrix, paint);

        if (touching) { // 判断是否正在滑动
            // While dragging, the thumb is centred on the finger. For example, with a 200 px track
            // and a 100 px thumb, a finger at 120 gives 70. A finger at 250 gives 150, and with a
            // 5 px margin the clamp below turns that into 95. A negative x gives 0, which the
            // clamp raises to 5.
            if (slidePosition >= backgroundBitmap.getWidth()) { // 是否划出指定范围,不能让滑块跑到外头,必须做这个判断
                drawPoint = backgroundBitmap.getWidth() - thumbBitmap.getWidth() / 2;
            } else if (slidePosition < 0) {
                drawPoint = 0;
            } else {
                drawPoint = slidePosition - thumbBitmap.getWidth() / 2;
            }
        } else {
            if (checked) {
                drawPoint = onRect.left;
            } else {
                drawPoint = offRect.left;
            }
        }
        // The final clamp keeps the thumb inside the track by thumbMargin on both sides. It
        // applies to resting positions too, so onRect.left of 0 becomes thumbMargin.
        if (drawPoint < this.thumbMargin) {
            drawPoint = this.thumbMargin;
        } else if (drawPoint > backgroundBitmap.getWidth() - thumbBitmap.getWidth() - thumbMargin) {
            drawPoint = backgroundBitmap.getWidth() - thumbBitmap.getWidth() - thumbMargin;
        }
        yPosition = this.thumbMargin;
        //画滑块
        canvas.drawBitmap(thumbBitmap, drawPoint, yPosition, paint);
        // 画文字
        if (onText != null && offText != null) {
            paint = new Paint();
            paint.setTextSize(textSize);
            // The on label is dark when checked and grey when unchecked; the off label uses the
            // opposite colours.
            if (checked) {
                paint.setColor(getResources().getColor(R.color.black_alpha_bg));
            } else {
                paint.setColor(getResources().getColor(R.color.a3a3a3));
            }
            // x is half the estimated label width, assuming each character is textSize wide; for
            // example, 3 characters at 24 give 36. The on label is centred in a thumb-wide span
            // from the left edge.
            float x = onText.length() * textSize / 2;
            drawPoint = (offRect.right - offRect.left) / 2 - x;
            // Baseline is (thumb height + textSize) / 2, roughly centring the text vertically; for
            // example, a 50 px thumb and 24 px text give 37.
            yPosition = (offRect.bottom - offRect.top + textSize) / 2;
            canvas.drawText(onText, drawPoint, yPosition, paint);

            if (checked) {
                paint.setColor(getResources().getColor(R.color.a3a3a3));
            } else {
                paint.setColor(getResources().getColor(R.color.black_alpha_bg));
            }
            // The off label starts at onRect.right + thumbWidth/2 - 2 * thumbMargin - x, which
            // puts it toward the right part of the track.
            drawPoint = onRect.right + thumbBitmap.getWidth() / 2 - thumbMargin * 2 - x;
            canvas.drawText(offText, drawPoint, yPosition, paint);

        }


    }

    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The size comes only from the track bitmap, plus 10 px of extra height; the measure specs
        // are ignored.
        setMeasuredDimension(this.backgroundBitmap.getWidth(), this.backgroundBitmap.getHeight() + 10);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {

        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // A press outside the track bitmap returns false, without changing state or redrawing.
            if (event.getX() > backgroundBitmap.getWidth() || event.getY() > backgroundBitmap.getHeight()) {
                return false;
            }
            touching = true;
            downX = event.getX();

            slidePosition = downX;
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            slidePosition = event.getX();
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            touching = false;
            boolean oldBoolean = checked;
            // On release, an x at or past half the track width means unchecked with the thumb on
            // the right; otherwise the state is checked with the thumb on the left. For example,
            // with a 200 px track, releasing at 100 unchecks and releasing at 99 checks.
            if (event.getX() >= (backgroundBitmap.getWidth() / 2)) {
                slidePosition = (backgroundBitmap.getWidth() - thumbBitmap.getWidth() / 2);
                checked = false;
            } else {

                slidePosition = slidePosition - (thumbBitmap.getWidth() / 2);
                checked = true;
            }
            // The callback fires only when the state actually flips.
            if (hasChangeListener && oldBoolean != checked) {
                changeListener.onCheckedChanged(checked);
            }


        } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
            // 取消时按最后的滑动位置决定状态
            touching = false;
            boolean oldBoolean = checked;
            // Applies the release rule to the last slidePosition from the down or move events.
            if (slidePosition >= (backgroundBitmap.getWidth() / 2)) {
                slidePosition = (backgroundBitmap.getWidth() - thumbBitmap.getWidth() / 2);
                checked = false;
            } else {

                slidePosition = slidePosition - (thumbBitmap.getWidth() / 2);
                checked = true;
            }
            if (hasChangeListener && oldBoolean != checked) {
                changeListener.onCheckedChanged(checked);
            }
        }


        // Every handled event triggers a redraw, so the thumb tracks the finger during moves.
        invalidate();
        return true;
    }

    public void setChecked(boolean chk) {
        // Programmatic changes redraw the view but never notify the listener.
        if (chk != this.checked) {
            this.checked = chk;
            invalidate();
        }
    }

    public void setOnChangedListener(OnCheckedChangeListener listener) {

        // Replaces any earlier listener; only one is kept.
        hasChangeListener = true;
        this.changeListener = listener;
    }
}
