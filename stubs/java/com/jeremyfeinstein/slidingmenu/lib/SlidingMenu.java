// Stand-in for the SlidingMenu library's side-menu view: a frame holding the menu pane (behind)
// and the content pane (above); while the menu shows, the content is moved right, leaving the
// behind offset of it visible. No animation.
package com.jeremyfeinstein.slidingmenu.lib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {
	/**
	 * The library also has RIGHT and LEFT_RIGHT, and its setMode throws IllegalStateException on
	 * any other mode; this stub's setMode ignores its argument.
	 */
	public static final int LEFT = 0;
	public static final int TOUCHMODE_MARGIN = 0;
	public static final int TOUCHMODE_FULLSCREEN = 1;
	public static final int TOUCHMODE_NONE = 2;

	private final FrameLayout behind, above;
	private boolean showing, tracking;
	private int touchMode = TOUCHMODE_MARGIN, shadowWidth;
	private float downX;
	private Drawable shadow;
	private final int slop, margin;

	public SlidingMenu(Context context) {
		super(context);
		behind = new FrameLayout(context);
		above = new FrameLayout(context);
		addView(behind, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(above, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		slop = ViewConfiguration.get(context).getScaledTouchSlop();
		margin = (int) (48 * getResources().getDisplayMetrics().density);
		setWillNotDraw(false);
		apply();
	}

	public void setContent(int res) {
		above.removeAllViews();
		LayoutInflater.from(getContext()).inflate(res, above);
	}

	public void setMenu(int res) {
		behind.removeAllViews();
		LayoutInflater.from(getContext()).inflate(res, behind);
	}

	/** Only LEFT is offered; fade and behind scroll scale act only while sliding, which this one does not. */
	public void setMode(int mode) {
	}

	public void setTouchModeAbove(int touchMode) {
		this.touchMode = touchMode;
	}

	public void setBehindOffsetRes(int resId) {
		((LayoutParams) behind.getLayoutParams()).rightMargin = getResources().getDimensionPixelSize(resId);
		behind.requestLayout();
		apply();
	}

	public void setShadowWidthRes(int resId) {
		shadowWidth = getResources().getDimensionPixelSize(resId);
		invalidate();
	}

	public void setShadowDrawable(Drawable d) {
		shadow = d;
		invalidate();
	}

	public void setFadeDegree(float f) {
	}

	public void setBehindScrollScale(float f) {
	}

	public boolean isMenuShowing() {
		return showing;
	}

	public void toggle() {
		show(!showing);
	}

	public void showContent() {
		show(false);
	}

	private void show(boolean menu) {
		showing = menu;
		apply();
	}

	private int openLeft() {
		return Math.max(0, getWidth() - ((LayoutParams) behind.getLayoutParams()).rightMargin);
	}

	private void apply() {
		behind.setVisibility(showing ? VISIBLE : GONE);
		above.setTranslationX(showing ? openLeft() : 0);
		invalidate();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		apply();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (showing && shadow != null) {
			int left = (int) above.getTranslationX();
			shadow.setBounds(left - shadowWidth, 0, left, getHeight());
			shadow.draw(canvas);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			tracking = showing ? downX >= openLeft()
					: touchMode == TOUCHMODE_FULLSCREEN || (touchMode == TOUCHMODE_MARGIN && downX < margin);
			return showing && tracking;
		case MotionEvent.ACTION_MOVE:
			return tracking && (showing ? Math.abs(ev.getX() - downX) : ev.getX() - downX) > slop;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!tracking) {
			return false;
		}
		int a = ev.getActionMasked();
		if (a == MotionEvent.ACTION_UP) {
			tracking = false;
			show(!showing && ev.getX() - downX > slop);
		} else if (a == MotionEvent.ACTION_CANCEL) {
			tracking = false;
		}
		return true;
	}
}
