/*
 * A FrameLayout that turns a two-finger pinch into zoom sizes. dispatchTouchEvent records where
 * each finger started, and on each move it adds or subtracts the average finger travel to
 * horizontal and vertical offset sums. Each sum is added to the measured size to get a zoomed
 * size, which is reported with the finger midpoint to a DoubleScrollEventListener. A global-layout
 * listener keeps the measured size current; requestSwitchPage and the getmCompute methods compare
 * the zoomed size with it.
 */
package com.pellarel.perfect.view.playMode.player;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import com.pellarel.perfect.utils.LogUtil;

public class VideoLayoutFrameLayout extends FrameLayout {
    /**
     * One bit per screen count from 1 to 16, each equal to 1 shifted left by count minus one, e.g.
     * nine screens is 1 << 8 = 0x100.
     */
    public static final int         ONE_SCREEN_TAG         = 0x1;
    public static final int         TWO_SCREEN_TAG         = 0x2;
    public static final int         THR_SCREEN_TAG         = 0x4;
    public static final int         FOUR_SCREEN_TAG        = 0x8;
    public static final int         FIVE_SCREEN_TAG        = 0x10;
    public static final int         SIX_SCREEN_TAG         = 0x20;
    public static final int         SEVEN_SCREEN_TAG       = 0x40;
    public static final int         EIGHT_SCREEN_TAG       = 0x80;
    public static final int         NINE_SCREEN_TAG        = 0x100;
    public static final int         TEN_SCREEN_TAG         = 0x200;
    public static final int         ELEVEN_SCREEN_TAG      = 0x400;
    public static final int         TWELVE_SCREEN_TAG      = 0x800;
    public static final int         THIRTEEN_SCREEN_TAG    = 0x1000;
    public static final int         FOURTEEN_SCREEN_TAG    = 0X2000;
    public static final int         FIFTEEN_SCREEN_TAG     = 0x4000;
    public static final int         SIXTEEN_SCREEN_TAG     = 0x8000;

    private static final int[]      mScreenList            = new int[] { ONE_SCREEN_TAG, TWO_SCREEN_TAG, THR_SCREEN_TAG, FOUR_SCREEN_TAG, FIVE_SCREEN_TAG, SIX_SCREEN_TAG, SEVEN_SCREEN_TAG,
	    EIGHT_SCREEN_TAG, NINE_SCREEN_TAG, TEN_SCREEN_TAG, ELEVEN_SCREEN_TAG, TWELVE_SCREEN_TAG, THIRTEEN_SCREEN_TAG,
	    FOURTEEN_SCREEN_TAG, FIFTEEN_SCREEN_TAG, SIXTEEN_SCREEN_TAG };

    private DoubleScrollEventListener listener;

    /**
     * Last recorded positions of the first and second finger; each move is measured against them,
     * and they advance only once a move passes the touch slop.
     */
    private int                     mOnePointerX           = 0;
    private int                     mOnePointerY           = 0;
    private int                     mTwoPointerX           = 0;
    private int                     mTwoPointerY           = 0;
    /**
     * Running zoom offsets in pixels, kept at 0 or more whenever a listener is set; they are not
     * reset by clearScroll.
     */
    private int                     mVerticalOffsetSum     = 0;
    private int                     mHorizontalOffsetSum   = 0;
    private int                     mWidth                 = 0;
    private int                     mHeight                = 0;
    /**
     * Zoomed size, equal to the measured size plus the offset sums; 0 after clearScroll until the
     * next pinch move.
     */
    private int                     mComputeWidth          = 0;
    private int                     mComputeHeight         = 0;
    /**
     * Bit set of the gesture phases seen since the last ACTION_DOWN, built from the four action
     * flags below.
     */
    private int                     mAction                = 0;
    private static final int        mActionDown            = 1;
    private static final int        mActionPointerDown     = 1 << 1;
    private static final int        mActionPointerUp       = 1 << 2;
    private static final int        mActionUp              = 1 << 3;
    private static final String     TAG                    = "VideoLayoutFrameLayout";

    private boolean                 isCanScrollSmallBig    = false;

    private int                     mScrollX               = 0;
    private int                     mScrollY               = 0;
    private int mScreenPosition = 0;
    public void setScreenPosition(int position){
    	mScreenPosition = position;
    }

    public void setDoubleScrollEventListener(DoubleScrollEventListener listener) {
	this.listener = listener;
    }

    public VideoLayoutFrameLayout(Context context) {
	this(context, null);
    }

    public VideoLayoutFrameLayout(Context context, AttributeSet attrs) {
	this(context, attrs, 0);
    }

    public VideoLayoutFrameLayout(Context context, AttributeSet attrs, int defStyle) {
	super(context, attrs, defStyle);
	ViewTreeObserver obs = getViewTreeObserver();
	// The measured size is read on every layout pass, so mWidth and mHeight stay 0 until the first
	// layout.
	obs.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

	    @Override
	    public void onGlobalLayout() {
		mWidth = getMeasuredWidth();
		mHeight = getMeasuredHeight();
	    }
	});
    }

    public int getmComputeLessWidth() {
	// Example: measured width 1080 and zoomed width 1095 give 15; after clearScroll it gives
	// -1080.
	return mComputeWidth - mWidth;
    }

    public int getmComputeLessHeight() {
	return mComputeHeight - mHeight;
    }

    public void setScrollSmallBig(boolean isCan) {
	this.isCanScrollSmallBig = isCan;
    }

    public boolean requestSwitchPage() {
	// True when the zoomed size does not exceed the view in either direction, including after
	// clearScroll.
	return mComputeWidth <= mWidth && mComputeHeight <= mHeight;
    }

    public void clearScroll() {
	mComputeWidth = 0;
	mComputeHeight = 0;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
	LogUtil.debugLog("VideoLayoutFrameLayout##dispatchTouchEvent action = %d,", ev.getActionMasked());
	switch (ev.getActionMasked()) {
	case MotionEvent.ACTION_DOWN: {
	    // A new gesture starts with only the down flag, dropping the flags of the last gesture.
	    mAction = 0;
	    mAction |= mActionDown;
	    mOnePointerX = (int) ev.getX();
	    mOnePointerY = (int) ev.getY();
	    mScrollX = (int) ev.getX();
	    mScrollY = (int) ev.getY();
	    LogUtil.debugLog("VideoLayoutFrameLayout##dispatchTouchEvent down mOnePointerX = %d,mOnePointerY = %d", mOnePointerX, mOnePointerY);
	}
	    break;
	case MotionEvent.ACTION_POINTER_DOWN: {
	    // Only the second finger (pointer index 1) is recorded, and only when exactly two pointers
	    // are down.
	    if (ev.getPointerCount() == 2) {
		mAction |= mActionPointerDown;
		mTwoPointerX = (int) ev.getX(1);
		mTwoPointerY = (int) ev.getY(1);
		LogUtil.debugLog("VideoLayoutFrameLayout##dispatchTouchEvent pointer_down mTwoPointerX = %d,mTwoPointerY = %d", mTwoPointerX, mTwoPointerY);
	    }
	}
	    break;
	case MotionEvent.ACTION_POINTER_UP: {
	    mAction |= mActionPointerUp;
	}
	    break;
	case MotionEvent.ACTION_MOVE: {
	    if (isCanScrollSmallBig) {
		if (ev.getPointerCount() == 2) {
		    int mOneLastPointerX = 0;
		    int mOneLastPointerY = 0;
		    int mTwoLastPointerX = 0;
		    int mTwoLastPointerY = 0;
		    mOneLastPointerX = (int) ev.getX(0);
		    mOneLastPointerY = (int) ev.getY(0);
		    mTwoLastPointerX = (int) ev.getX(1);
		    mTwoLastPointerY = (int) ev.getY(1);
		    float scaleX = (mTwoLastPointerX + mOneLastPointerX) / 2.0f;
		    float scaleY = (mTwoLastPointerY + mOneLastPointerY) / 2.0f;
		    int minsl = ViewConfiguration.get(getContext()).getScaledTouchSlop();
		    LogUtil.debugLog("VideoLayoutFrameLayout##dispatchTouchEvent mOnePointerX = %d,mOnePointerY = %d,mTwoPointerX = %d,mTwoPointerY = %d",
			    mOnePointerX, mOnePointerY, mTwoPointerX, mTwoPointerY);
		    LogUtil.debugLog("VideoLayoutFrameLayout##dispatchTouchEvent mOneLastPointerX = %d,mOneLastPointerY = %d,mTwoLastPointerX = %d,mTwoLastPointerY = %d",
			    mOneLastPointerX, mOneLastPointerY, mTwoLastPointerX, mTwoLastPointerY);
		    // If both fingers moved less than the touch slop along X, or both along Y, the event
		    // is consumed with false and the baseline is not moved, so small moves add up until
		    // one passes the slop.
		    if ((Math.abs(mOnePointerX - mOneLastPointerX) < minsl && Math.abs(mTwoPointerX - mTwoLastPointerX) < minsl)
			    || (Math.abs(mOnePointerY - mOneLastPointerY) < minsl && Math.abs(mTwoPointerY - mTwoLastPointerY) < minsl)) {
			return false;
		    }

		    double length = computeLength(mOnePointerX, mOnePointerY, mTwoPointerX, mTwoPointerY);
		    double lengthLast = computeLength(mOneLastPointerX, mOneLastPointerY, mTwoLastPointerX, mTwoLastPointerY);
		    LogUtil.debugLog("VideoLayoutFrameLayout##dispatchTouchEvent length = %f,lengthLast = %f", length, lengthLast);
		    // A previous span larger than the current one means the fingers came closer, so the
		    // offsets shrink. Example: finger one moved 10 px in X and finger two 20 px, so (10 +
		    // 20) / 2 = 15 is taken off the horizontal sum.
		    if (length > lengthLast) {
			mHorizontalOffsetSum -= (Math.abs(mOnePointerX - mOneLastPointerX) + Math.abs(mTwoPointerX - mTwoLastPointerX)) / 2;
			mVerticalOffsetSum -= (Math.abs(mOnePointerY - mOneLastPointerY) + Math.abs(mTwoPointerY - mTwoLastPointerY)) / 2;
			LogUtil.debugLog("VideoLayoutFrameLayout##dispatchTouchEvent 缩小");
		    }
		    else if (length < lengthLast) {
			LogUtil.debugLog("VideoLayoutFrameLayout##dispatchTouchEvent 放大");
			mHorizontalOffsetSum += (Math.abs(mOnePointerX - mOneLastPointerX) + Math.abs(mTwoPointerX - mTwoLastPointerX)) / 2;
			mVerticalOffsetSum += (Math.abs(mOnePointerY - mOneLastPointerY) + Math.abs(mTwoPointerY - mTwoLastPointerY)) / 2;
		    }
		    LogUtil.debugLog("VideoLayoutFrameLayout##dispatchTouchEvent mWidth = %d,mHoffset = %d; mHeight = %d,mVoffset = %d", mWidth, mHorizontalOffsetSum, mHeight,
			    mVerticalOffsetSum);
		    if (listener != null) {
			// The sums are clamped at 0 only here, so shrinking never makes the zoomed size
			// smaller than the view.
			if (mHorizontalOffsetSum < 0) {
			    mHorizontalOffsetSum = 0;
			}
			if (mVerticalOffsetSum < 0) {
			    mVerticalOffsetSum = 0;
			}
			// Example: width 1080 and offset 15 give 1095, and the listener gets hOffset -15 with
			// width 1095.
			mComputeWidth = Math.abs(mWidth + mHorizontalOffsetSum);
			mComputeHeight = Math.abs(mHeight + mVerticalOffsetSum);
			listener.doubleScroll(scaleX, scaleY, -mHorizontalOffsetSum, -mVerticalOffsetSum, mComputeWidth, mComputeHeight);
		    }
		    // The current points become the baseline, so the next move is measured from here, not
		    // from the gesture start.
		    mOnePointerX = mOneLastPointerX;
		    mOnePointerY = mOneLastPointerY;
		    mTwoPointerX = mTwoLastPointerX;
		    mTwoPointerY = mTwoLastPointerY;
		}
	    }
	    else {
		// With zoom off, every move returns false without reaching super, so children get no move
		// events.
		return false;
	    }
	}
	    break;
	case MotionEvent.ACTION_UP: {
	    mAction |= mActionUp;
	}
	    break;
	}
	// Once a second finger has gone down, events are consumed with true and not passed to children
	// until ACTION_UP sets its flag, after which false is returned; e.g. down then pointer-down
	// gives flags 0b011, so true.
	if ((mAction & mActionPointerDown) != 0) {
	    return (mAction & mActionUp) != 0 ? false : true;
	}
	return super.dispatchTouchEvent(ev);
    }

    private double computeLength(int startX, int startY, int endX, int endY) {
	int diffX = Math.abs(startX - endX);
	int diffY = Math.abs(startY - endY);
	// Straight-line distance between the two points, e.g. (0,0) and (3,4) give 5.
	return Math.sqrt(diffX * diffX + diffY * diffY);
    }

    public interface DoubleScrollEventListener {
	/**
	 * middleX and middleY are the finger midpoint; hOffset and vOffset are the negated offset
	 * sums; the last two are the zoomed width and height.
	 */
	void doubleScroll(float middleX, float middleY, int hOffset, int vOffset, int onceScreenWidth, int onceScreenHeight);

    }

}
