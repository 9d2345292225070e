/*
 * Draws the dimmed guide layer: a full-size bitmap filled with the mask color, with a hole punched
 * over each highlight rect, plus tip views placed by margins. On each layout whose bounds changed,
 * onLayout has the builder recompute every HighlightItem rect and margin, repaints the mask, and
 * updates the children whose margins moved. The HighlightItem list is shared with
 * HighLightTipBuilder, which updates its entries in place. onDraw only paints the cached bitmap,
 * so a layout pass must build it first.
 */
package com.zensalio.client.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import java.util.List;

/**
 * Full-size layer that draws a mask bitmap with holes over each highlight. It hosts one inflated
 * tip view per HighlightItem that has a layout, and each child carries its item as its tag.
 */
public class GuideOverlay extends FrameLayout {
	private HighLightTipBuilder builder;
	private boolean blurBackground = true;
	private Bitmap cacheBitmap;
    /**
     * With DST_OUT the mask stays only where the drawn shape is transparent, so opaque paint
     * erases it and partial alpha thins it.
     */
    private static final PorterDuffXfermode clearXfermode = new PorterDuffXfermode(PorterDuff.Mode.DST_OUT);
    private Paint paint;
    private int maskColor = 0xCD000000; //背景颜色
    private LayoutInflater mInflater;
    private List<HighlightItem> highlights;
    /**
     * 0 draws rounded-rect holes; any other value draws circles.
     */
    private int shape=0;
	public GuideOverlay(Context context, HighLightTipBuilder builder,int maskColor,int shape, boolean blurBackground, List<HighlightItem> targetRects) {
		super(context);
		this.builder = builder;
		mInflater = LayoutInflater.from(context);
		highlights = targetRects;
		this.maskColor = maskColor;
		this.shape=shape;
		this.blurBackground = blurBackground;
		// FrameLayout skips onDraw by default, and this turns it back on so the mask bitmap gets
		// painted.
		setWillNotDraw(false);
		initPaint();
	}

	private LayoutParams buildLayoutParams(View child, HighlightItem item) {
		// The cast holds because children are inflated with this FrameLayout as parent. Params
		// come back only when the item's margins, truncated to int, differ from the current ones;
		// null means there is nothing to change. Gravity anchors the child to the right or bottom
		// edge when that margin is nonzero, so left 40 and bottom 120 give LEFT|BOTTOM.
		LayoutParams lps = (LayoutParams) child.getLayoutParams();
		if (lps.leftMargin != (int) item.margins.left || lps.topMargin != (int) item.margins.top || lps.rightMargin != (int) item.margins.right || lps.bottomMargin != (int) item.margins.bottom) {
			lps.leftMargin = (int) item.margins.left;  
			lps.topMargin = (int) item.margins.top;
			lps.rightMargin = (int) item.margins.right;
			lps.bottomMargin = (int) item.margins.bottom;
			if (lps.rightMargin != 0) {
				lps.gravity = Gravity.RIGHT;
			} else {
				lps.gravity = Gravity.LEFT;
			}
			if (lps.bottomMargin != 0) {
				lps.gravity |= Gravity.BOTTOM;
			} else {
				lps.gravity |= Gravity.TOP;
			}
		} else {
			lps = null;
		}
		return lps;
	}

	private void initPaint() {
		paint = new Paint();
		paint.setDither(true);
		paint.setAntiAlias(true);
		if (blurBackground) {
			paint.setMaskFilter(new BlurMaskFilter(60, BlurMaskFilter.Blur.SOLID));
		}
		
		for(HighlightItem item:highlights){
			if(shape==1){
				// Opaque white clears the mask fully out to 40% of the radius, then fades to no
				// clearing at the edge. The radius, 4/3 of the rect width, matches the circle in
				// drawMask, so a width of 90 gives 120. A paint holds one shader, so the last
				// item's gradient is the one kept.
				int[] colors= {0xFFFFFFFF, 0xFFFFFFFF, 0x55000000 ,0x00000000};
				 float[] positions = new float[] { 0f,  0.4f, 0.8f, 1.0f };
				 RadialGradient radialGradient=new RadialGradient(item.rect.centerX(),item.rect.centerY(),item.rect.width()*4.0f/3.0f, colors, positions, Shader.TileMode.CLAMP);
				 paint.setShader(radialGradient);
			}
		}
		
		
		paint.setStyle(Paint.Style.FILL_AND_STROKE);
		addHighlightViews();
	}

	private void addHighlightViews() {
		for (HighlightItem item : highlights) {
			// A highlight without a layout (-1) gets no tip view.
			if (item.layoutRes == -1) {
				continue;
			}
			View child = mInflater.inflate(item.layoutRes, this, false);
			child.setTag(item);
			
			LayoutParams lps = buildLayoutParams(child, item);
			if (lps != null) {
				lps.leftMargin = (int) item.margins.left;
				lps.topMargin = (int) item.margins.top;
				lps.rightMargin = (int) item.margins.right;
				lps.bottomMargin = (int) item.margins.bottom;
				if (lps.rightMargin != 0) {
					lps.gravity = Gravity.RIGHT;
				} else {
					lps.gravity = Gravity.LEFT;
				}
				if (lps.bottomMargin != 0) {
					lps.gravity |= Gravity.BOTTOM;
				} else {
					lps.gravity |= Gravity.TOP;
				}
				addView(child, lps);
			} else {
				// With unchanged margins, addView keeps the params that inflate set.
				addView(child);
			}
		}
	}

	private void drawMask() {
		// A zero measured width or height makes createBitmap throw, so this relies on a real
		// layout size.
		cacheBitmap=Bitmap.createBitmap(getMeasuredWidth(), getMeasuredHeight(), Bitmap.Config.ARGB_8888);
		Canvas maskCanvas = new Canvas(cacheBitmap);
		maskCanvas.drawColor(maskColor);
		paint.setXfermode(clearXfermode);
		// Rects and margins are refreshed before the holes are drawn, so they follow the targets'
		// current positions.
		builder.updatePositions();
		for (HighlightItem item : highlights) {
			if(shape==0){
				// A corner radius of half the height gives pill-shaped ends; a 40px tall rect gets
				// 20px corners.
				maskCanvas.drawRoundRect(item.rect, item.rect.height()/2, item.rect.height()/2, paint);//镂空的矩形
			}else{
				float radius2=4.0f*item.rect.width()/3.0f;
				maskCanvas.drawCircle(item.rect.centerX(), item.rect.centerY(), radius2, paint);//镂空的圆形
			}
		}
	}

	private void updateChildLayout() {
		int count = getChildCount(); 
		for (int i = 0; i < count; i++) {
			View child = getChildAt(i);
	 		HighlightItem item = (HighlightItem) child.getTag();
			LayoutParams lps = buildLayoutParams(child, item);
			if (lps != null) {
				child.setLayoutParams(lps);
			}
		}
	}
	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawBitmap(cacheBitmap, 0, 0, null);
		super.onDraw(canvas);
	}
	 @Override
	 protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		 super.onLayout(changed, left, top, right, bottom);
		 // The mask and the tip margins are rebuilt only when the bounds change, not on every
		 // layout.
		 if(changed){
		    drawMask();
		    updateChildLayout();
		 }
	 }
	
    @Override 
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // Both modes are forced to EXACTLY with the incoming sizes, so the overlay takes the full
        // size offered and the children are measured against it.
        int widthMode=MeasureSpec.EXACTLY;
        int heightMode=MeasureSpec.EXACTLY;
        widthMeasureSpec=MeasureSpec.makeMeasureSpec(width, widthMode);
        heightMeasureSpec=MeasureSpec.makeMeasureSpec(height, heightMode);
        measureChildren(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(width,height);
	}
}
