package com.slidingmenu.lib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Stand-in for the SlidingMenu library (not served by a registry): the menu ("behind" view) lies
 * over the left of the window, leaving the behind offset of content visible, and is shown or
 * hidden at once. Only the members the app calls are here.
 */
public class SlidingMenu extends FrameLayout {
	public static final int LEFT = 0;
	public static final int TOUCHMODE_FULLSCREEN = 1;
	public static final int TOUCHMODE_NONE = 2;

	/** Transforms the menu's canvas while it is drawn; percentOpen is 1 when fully shown. */
	public interface CanvasTransformer {
		void transformCanvas(Canvas canvas, float percentOpen);
	}

	private View behind;
	private boolean slidingEnabled = true;
	private boolean showing = false;
	private boolean fadeEnabled = false;
	private float fadeDegree = 0;
	private int touchModeAbove = TOUCHMODE_FULLSCREEN;
	private int mode = LEFT;
	private int shadowWidth = 0;
	private int behindOffset = 0;
	private float behindScrollScale = 0;
	private Drawable shadowDrawable;
	private CanvasTransformer transformer;

	public SlidingMenu(Context context) {
		super(context);
		setVisibility(GONE);
	}

	public void setBehindContentView(View view) {
		removeAllViews();
		this.behind = view;
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		params.rightMargin = this.behindOffset;
		addView(view, params);
	}

	public void setSlidingEnabled(boolean enabled) {
		this.slidingEnabled = enabled;
	}

	/**
	 * The mode is stored but never read, so any value leaves touches unchanged; in the SlidingMenu
	 * library it decides where a swipe over the content opens the menu.
	 */
	public void setTouchModeAbove(int mode) {
		this.touchModeAbove = mode;
	}

	/**
	 * The mode is stored but never read, so the menu always lies on the left; in the library it
	 * picks the side the menu slides from.
	 */
	public void setMode(int mode) {
		this.mode = mode;
	}

	public void setShadowWidthRes(int resId) {
		this.shadowWidth = getResources().getDimensionPixelSize(resId);
	}

	public void setShadowDrawable(int resId) {
		this.shadowDrawable = getResources().getDrawable(resId);
	}

	public void setBehindOffsetRes(int resId) {
		this.behindOffset = getResources().getDimensionPixelSize(resId);
		if (this.behind != null)
			((LayoutParams) this.behind.getLayoutParams()).rightMargin = this.behindOffset;
	}

	public void setFadeDegree(float degree) {
		this.fadeDegree = degree;
	}

	public void setFadeEnabled(boolean enabled) {
		this.fadeEnabled = enabled;
	}

	/**
	 * The scale is stored but never read; in the library it moves the menu with the content for a
	 * parallax slide.
	 */
	public void setBehindScrollScale(float scale) {
		this.behindScrollScale = scale;
	}

	public void setBehindCanvasTransformer(CanvasTransformer transformer) {
		this.transformer = transformer;
	}

	public boolean isMenuShowing() {
		return this.showing;
	}

	public void showMenu() {
		if (!this.slidingEnabled)
			return;
		this.showing = true;
		setVisibility(VISIBLE);
	}

	public void showContent() {
		this.showing = false;
		setVisibility(GONE);
	}

	public void toggle() {
		if (this.showing)
			showContent();
		else
			showMenu();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		int menuWidth = getWidth() - this.behindOffset;
		if (this.fadeEnabled)
			canvas.drawColor(Color.argb((int) (this.fadeDegree * 255), 0, 0, 0));
		canvas.save();
		canvas.clipRect(0, 0, menuWidth, getHeight());
		if (this.transformer != null)
			this.transformer.transformCanvas(canvas, this.showing ? 1f : 0f);
		super.dispatchDraw(canvas);
		canvas.restore();
		if (this.shadowDrawable != null) {
			this.shadowDrawable.setBounds(menuWidth, 0, menuWidth + this.shadowWidth, getHeight());
			this.shadowDrawable.draw(canvas);
		}
	}

	/** A touch on the uncovered content closes the menu. */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP && event.getX() > getWidth() - this.behindOffset)
			showContent();
		return true;
	}
}
