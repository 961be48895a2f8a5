/*
 * Watches every touch gesture passing through the grid to spot horizontal swipes and reports them
 * to a listener as page turns. Each event is still forwarded to normal grid handling. A down event
 * records the start point and zeroes the running totals. Each move adds the signed horizontal step
 * to sumX and the unsigned vertical step to sumY. On up, a long and mostly horizontal total calls
 * downPage or upPage.
 */
package com.pellarel.perfect.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.GridView;

import com.pellarel.perfect.utils.LogUtil;

public class MyGridView extends GridView {

	private upDownListener listener;
	private int sumX = 0;
	private int lastX = 0;
	private int moveX = 0;
	private int sumY = 0;
	private int lastY = 0;
	private int moveY = 0;
	private Context ctx;

	public MyGridView(Context context) {
		this(context, null);
	}

	public MyGridView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public MyGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		ctx = context;
	}

	/**
	 * Null is ignored, so a listener once set cannot be cleared through this method.
	 */
	public void setPageListener(upDownListener listener) {
		if (listener != null) {
			this.listener = listener;
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// sumX is the net horizontal move since the down event; its sign gives the direction.
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastX = 0;
			lastY = 0;
			moveX = 0;
			moveY = 0;
			sumX = 0;
			sumY = 0;
			lastX = (int) ev.getX();
			lastY = (int) ev.getY();

			LogUtil.debugLog("playfg## lastX = " + lastX);
			LogUtil.debugLog("playfg## lastY = " + lastY);
			break;

		case MotionEvent.ACTION_UP:

			// page only on a mostly horizontal swipe longer than 450 px in total
			if (Math.abs(sumX) >= Math.abs(sumY) && Math.abs(sumX) > 450) {
				LogUtil.debugLog("playfg## up sumX = " + sumX + " move = "
						+ moveX + " lastX = " + lastX);
				// A swipe to the left means the next page; a swipe to the right the previous page.
				if (sumX < 0) {
					if (listener != null) {
						listener.downPage();
					}
				} else if (sumX > 0) {
					if (listener != null) {
						listener.upPage();
					}
				}
			}
			break;

		case MotionEvent.ACTION_MOVE:
			// A moveX of 0 means no move has been seen since down, so lastX stays at the down
			// position. A real move to x 0 is handled the same way.
			if (moveX != 0) {
				lastX = moveX;
			}
			if (moveY != 0) {
				lastY = moveY;
			}
			moveY = (int) ev.getY();
			moveX = (int) ev.getX();
			// Vertical steps are added as absolute values, so wobbling up and down keeps raising
			// sumY, while opposite horizontal steps cancel in sumX.
			sumY += Math.abs(moveY - lastY);
			// For example, a down at x 600 with moves to 400 and then 100 gives sumX -200, then
			// -500. On up, 500 > 450, so downPage fires if sumY is at most 500.
			sumX += moveX - lastX;

			LogUtil.debugLog("playfg## moveX = " + moveX + " moveY = " + moveY
					+ " lastX = " + lastX + " lastY = " + lastY);
			LogUtil.debugLog("playfg## sumX = " + sumX + " sumY = " + sumY);
			break;
		}
		// Passing the event on keeps the grid's own scrolling and item clicks working alongside
		// swipe detection.
		return super.dispatchTouchEvent(ev);
	}

	public interface upDownListener {
		public void upPage();

		public void downPage();
	}
}
