/*
 * Collects target views with their tip layouts and position callbacks, then shows them under a
 * GuideOverlay laid over the activity's content view. addHighlight records each target's rect
 * relative to the content view and lets the callback fill its margins. updatePositions, called by
 * the overlay on layout, redoes this into the same objects. show either adds the overlay to a
 * plain FrameLayout content view or wraps the content in a new FrameLayout, and dismiss undoes
 * whichever was done.
 */
package com.zensalio.client.common;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * @desc 高亮指引控件
 * 
	<pre>
		new HighLightTipBuilder(this).addHighlight(mTv1, R.layout.layout_guide_top, new TipPositioner() {
		@Override
		public void onPositioned(float rightMargin, float bottomMargin, RectF rectF, TipPosition marginInfo) {
			marginInfo.bottom = getWindow().getDecorView().getHeight() - rectF.top;
			marginInfo.left = rectF.centerX();
		}
		}).show();
	</pre>
 */
public class HighLightTipBuilder {
	private GuideOverlay overlay;
	private Context context;
	private View contentView;
	private List<HighlightItem> highlights;
	private boolean dismissOnClick = true; //点击关闭
	private boolean blurBackground = true; //背景模糊
	private int maskColor = 0xCD000000; //背景颜色
	private int shape=0;//高亮镂空的形状：0，圆角矩形；1，圆形
	TipClickListener clickListener;

	public HighLightTipBuilder(Context context) {
		this.context = context;
		highlights = new ArrayList<HighlightItem>();
		// The context is cast to Activity, so any other Context throws ClassCastException here.
		contentView = ((Activity) this.context).findViewById(android.R.id.content);
	}

	public HighLightTipBuilder setMaskColor(int color) {
		maskColor = color;
		return this;
	}

	/**
	 * @param targetView 需要高亮的控件
	 * @param layoutRes 指引的布局id(R.layout.xxx)
	 * @param callback 给指引view偏移的回调
	 * @return
	 */
	public HighLightTipBuilder addHighlight(View targetView, int layoutRes, TipPositioner callback) {
		ViewGroup parent = (ViewGroup) contentView;
		RectCalculator rectCalc = new RectCalculator(this);
		Rect rect = rectCalc.calculateRect(parent, targetView);
		RectF rectF = new RectF(rect);
		HighlightItem highlight = new HighlightItem();
		highlight.rect = rectF; //高亮控件的区域
		highlight.layoutRes = layoutRes; //指引布局id
		highlight.view = targetView; //高亮的控件
		// A tip layout needs a callback to place it. A highlight with layoutRes -1 may have no
		// callback and then keeps zero margins.
		if (callback == null && layoutRes != -1) {
			throw new IllegalArgumentException("onPosCallback can not be null.");
		}
		TipPosition marginInfo = new TipPosition();
		if (callback != null) {
			// The first two arguments are the gaps to the parent's right and bottom edges; a
			// parent width of 1080 and a rect right of 900 give 180. Before layout the parent size
			// is 0, so these come out negative.
			callback.onPositioned(parent.getWidth() - rectF.right, parent.getHeight() - rectF.bottom, rectF, marginInfo);
		}
		highlight.margins = marginInfo;
		highlight.callback = callback;
		highlights.add(highlight);
		return this;
	}

	/**
	 * 点击的回调，只有在dismissOnClick为true时有效。
	 * @param callback
	 * @return
	 */
	public HighLightTipBuilder setClickListener(TipClickListener callback) {
		clickListener = callback;
		return this;
	}

	public void updatePositions() {
		ViewGroup parent = (ViewGroup) contentView;
		RectCalculator rectCalc = new RectCalculator(this);
		for (HighlightItem highlight : highlights) {
			//update rect
			Rect rect = rectCalc.calculateRect(parent, highlight.view);
			RectF rectF = new RectF(rect);
			highlight.rect = rectF;

			if (highlight.callback != null) {
				// The same TipPosition is passed again, so any field the callback does not set
				// keeps its earlier value.
				highlight.callback.onPositioned(parent.getWidth() - rectF.right, parent.getHeight() - rectF.bottom, rectF, highlight.margins);
			}
		}
	}

	/**
	 * 设置高亮镂空形状 0，圆角矩形；1,圆形
	 * @return
	 */
	public HighLightTipBuilder setShape(int shape){
		this.shape=shape;
		return this;
	}

	/**
	 * 显示高亮.
	 */
	public void show() {
		// Calling show again while the overlay is present does nothing.
		if (overlay == null) {
			GuideOverlay overlayView = new GuideOverlay(context, this, maskColor,shape, blurBackground, highlights);
			// The class name test matches only a plain FrameLayout. Adding at getChildCount puts
			// the overlay last, so it is drawn above the content.
			if (contentView.getClass().getSimpleName().equals("FrameLayout")) {
				ViewGroup.LayoutParams lps = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
				((ViewGroup)contentView).addView(overlayView, ((ViewGroup)contentView).getChildCount(), lps);
			} else {
				ViewGroup.LayoutParams lps = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
				FrameLayout wrapper = new FrameLayout(context);

				ViewGroup parent = (ViewGroup) contentView.getParent();

				// The content must leave its parent before it can join the wrapper. The wrapper
				// takes over the content's layout params and is appended to that parent.
				parent.removeView(contentView);
				parent.addView(wrapper, contentView.getLayoutParams());

				wrapper.addView(contentView, lps);
				wrapper.addView(overlayView);
			}
			if (dismissOnClick) {
				overlayView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dismiss();
						if (clickListener != null) {
							clickListener.onClick();
						}
					}
				});
			}
			overlay = overlayView;
		}
	}

	/**
	 * 取消高亮
	 */
	public void dismiss() {
		if (overlay != null) {
			ViewGroup parent = (ViewGroup) overlay.getParent();
			// Otherwise the parent is the wrapper from show. Its first child is the content view,
			// which goes back to the grandparent with the wrapper's params, appended at the end.
			if (parent == contentView) {
				parent.removeView(overlay);
			} else {
				parent.removeView(overlay);
				View mTarget = parent.getChildAt(0);
				parent.removeView(mTarget);
				ViewGroup grandFa= (ViewGroup) parent.getParent();
				grandFa.removeView(parent);
				grandFa.addView(mTarget,parent.getLayoutParams());
			}
			// Clearing the field lets a later show build a new overlay.
			overlay = null;
		}
	}
}
