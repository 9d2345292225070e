/*
 * Custom title bar that inflates its own layout into itself and keeps references to its left,
 * right, centre and title child views. Setters change the text, icons, background and click
 * listeners of those parts, while the getters hand out the left, right and centre containers so
 * callers can add views to them directly.
 */
package com.zensalio.client.base;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zensalio.client.R;
import com.galdarel.zkyutils.util.DensityUtils;

public class NavigationBar extends LinearLayout {
	private Context       context;
	private View          rootView;
	private LinearLayout rightView;
	private LinearLayout  leftView;
	private TextView      titleView;
	private ImageView centerImageView;
	private LinearLayout centerLayout;

	public NavigationBar(Context context) {
		super(context);
		this.context = context;
		initViews();
	}

	public NavigationBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initViews();
	}

	/**
	 * Inflating with this as root attaches the layout's children to the bar, so the lookups below
	 * search that layout; an id missing from it leaves its field null.
	 */
	private void initViews() {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.view_navigation_bar, this);
		rightView = (LinearLayout) this.findViewById(R.id.right_view);
		leftView = (LinearLayout) this.findViewById(R.id.left_view);
		titleView = (TextView) this.findViewById(R.id.activity_title);
		centerImageView = (ImageView) this.findViewById(R.id.center_image_view);
		centerLayout = (LinearLayout) this.findViewById(R.id.view_center);
		rootView = this.findViewById(R.id.root_view);
	}

	public LinearLayout getCenterLayout(){
		return centerLayout;
	}

	public LinearLayout getLeftView() {
		return leftView;
	}

	public LinearLayout getRightView() {
		return rightView;
	}

	/**
	 * Shows the centre image in place of the title and also hides the whole left container, back
	 * button included.
	 */
	public void setCenterImageResource(int resId) {
		centerImageView.setVisibility(VISIBLE);
		centerImageView.setImageResource(resId);
		titleView.setVisibility(GONE);
		leftView.setVisibility(GONE);
	}

	/**
	 * 设置返回按钮的点击事件
	 *
	 * @param backClickedListener
	 */
	public void setLeftButtonClickedListener(OnClickListener backClickedListener) {
		leftView.setOnClickListener(backClickedListener);
	}

	/**
	 * 设置返回按钮的可见性
	 *
	 * @param visible
	 */
	public void setLeftButtonVisibility(boolean visible) {
		// INVISIBLE keeps the left area's space, so the rest of the bar does not shift when the
		// button is hidden.
		leftView.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
	}

	/**
	 * Adds text after whatever the left container already holds, with a 5F dip left padding passed
	 * through DensityUtils.dipToPx.
	 */
	public void setLeftText(String leftTile) {
		TextView textView = new TextView(getContext());
		textView.setText(leftTile);
		textView.setTextAppearance(getContext(),R.style.Black_h2);
		textView.setPadding(DensityUtils.dipToPx(getContext(), 5F),0,0,0);
		leftView.addView(textView);
	}

	public void setNavigationBarColor(int colorId) {
		// Takes a drawable or color resource id, not a raw color value.
		rootView.setBackgroundResource(colorId);
	}

	public void setRightClickListener(OnClickListener listener){
		rightView.setOnClickListener(listener);
	}


	/**
	 * Unlike setLeftText, this clears the right container first, so repeated calls replace the
	 * text instead of stacking it.
	 */
	public void setRightText(String rightText){
		rightView.removeAllViews();
		TextView textView = new TextView(getContext());
		textView.setText(rightText);
		textView.setTextAppearance(getContext(), R.style.Gray_h2);
		rightView.addView(textView);
	}

	/**
	 * 设置标题
	 *
	 * @param titleResourceId
	 */
	public void setTitle(int titleResourceId) {
		// The title may have been hidden by setCenterImageResource, so each setTitle shows it
		// again; the centre image is left as it is.
		titleView.setVisibility(View.VISIBLE);
		titleView.setText(titleResourceId);
	}

	public void setTitle(CharSequence title) {
		titleView.setVisibility(View.VISIBLE);
		titleView.setText(title);
	}
}
