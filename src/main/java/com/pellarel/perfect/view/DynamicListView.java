/*
 * The pull header is built in code and hidden by a negative top padding equal to its measured
 * height. Moving a finger down while the list is at its top reduces that offset by half the
 * finger's travel. Releasing past the threshold pins the header open, sets refreshing and asks the
 * listener. The pull logic then ignores touches until doneRefresh clears the flag, while every
 * event still goes on to ListView's own handling.
 */
package com.pellarel.perfect.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pellarel.freeip.R;

/**
 * A ListView with pull-down refresh: dragging the top of the list down past the header's height
 * and releasing asks the listener to refresh; doneRefresh() hides the header again.
 */
public class DynamicListView extends ListView {

	public interface DynamicListViewListener {
		/** isRefresh true: pulled down at the top. Answer true when the refresh is already done. */
		boolean onRefreshOrMore(DynamicListView dynamicListView, boolean isRefresh);
	}

	private DynamicListViewListener listener;
	private LinearLayout header;
	private ProgressBar progress;
	private TextView text;
	private int headerHeight;
	/**
	 * -1 means no pull is under way; otherwise this holds the y where the pull began.
	 */
	private float downY = -1;
	private boolean refreshing;

	public DynamicListView(Context context) {
		this(context, null);
	}

	public DynamicListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		header = new LinearLayout(context);
		header.setGravity(Gravity.CENTER);
		int pad = (int) (12 * getResources().getDisplayMetrics().density);
		progress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
		progress.setVisibility(View.GONE);
		text = new TextView(context);
		text.setText(R.string.downRefresh);
		text.setPadding(pad, pad, pad, pad);
		header.addView(progress);
		header.addView(text);
		// Measuring with unspecified specs gives the header's natural height before layout, and
		// that height is both the hiding offset and the release threshold.
		header.measure(0, 0);
		headerHeight = header.getMeasuredHeight();
		header.setPadding(0, -headerHeight, 0, 0);
		// The header is added as a non-selectable header view, so it sits at position 0 and
		// scrolls with the list.
		addHeaderView(header, null, false);
	}

	public void setOnRefreshListener(DynamicListViewListener l) {
		listener = l;
	}

	public void doneRefresh() {
		refreshing = false;
		progress.setVisibility(View.GONE);
		text.setText(R.string.downRefresh);
		header.setPadding(0, -headerHeight, 0, 0);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!refreshing) {
			switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				downY = atTop() ? ev.getY() : -1;
				break;
			case MotionEvent.ACTION_MOVE:
				// A drag that starts lower in the list starts counting only once the list reaches
				// its top.
				if (downY < 0 && atTop()) {
					downY = ev.getY();
				}
				if (downY >= 0) {
					// Halving the travel adds resistance: with a 48 px header, a 120 px drag gives
					// pull 60 and padding 12, and because 60 > 48 the text asks to release.
					int pull = (int) ((ev.getY() - downY) / 2);
					if (pull > 0) {
						header.setPadding(0, pull - headerHeight, 0, 0);
						text.setText(pull > headerHeight ? R.string.releaxRefresh : R.string.downRefresh);
					}
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				// This uses the same halved distance as the move step, so a release refreshes
				// exactly when the release text was shown; a cancel never refreshes.
				boolean pulled = downY >= 0 && (ev.getY() - downY) / 2 > headerHeight;
				downY = -1;
				if (pulled && ev.getAction() == MotionEvent.ACTION_UP) {
					refreshing = true;
					header.setPadding(0, 0, 0, 0);
					progress.setVisibility(View.VISIBLE);
					text.setText(R.string.refreshing);
					// A listener that answers true has already finished, so the header closes at
					// once; otherwise the caller must call doneRefresh later.
					if (listener != null && listener.onRefreshOrMore(this, true)) {
						doneRefresh();
					}
				} else {
					header.setPadding(0, -headerHeight, 0, 0);
				}
				break;
			}
		}
		return super.onTouchEvent(ev);
	}

	private boolean atTop() {
		// True when the first item is shown and not scrolled past; an empty list counts as at the
		// top.
		return getFirstVisiblePosition() == 0 && (getChildCount() == 0 || getChildAt(0).getTop() >= 0);
	}
}
