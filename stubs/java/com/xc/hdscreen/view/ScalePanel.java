// Stand-in for the camera SDK's playback time ruler: a time scale centred on the current time,
// recorded spans marked; a horizontal drag scrolls it, and on release the time under the centre
// is reported.
package com.xc.hdscreen.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.pellarel.perfect.bean.TVideoFile;

import java.util.Calendar;
import java.util.List;

public class ScalePanel extends View {
	public interface OnValueChangeListener {
		void onValueChange(float value);

		void onValueChangeEnd(Calendar calendar);
	}

	private static final long SHOWN = 2 * 3600 * 1000L;
	private static final long TICK = 10 * 60 * 1000L;
	private volatile Calendar calendar = Calendar.getInstance();
	private volatile List<TVideoFile> data;
	private OnValueChangeListener listener;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private float downX, lastX;
	private boolean dragging;

	public ScalePanel(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setTextSize(10 * getResources().getDisplayMetrics().scaledDensity);
		paint.setTextAlign(Paint.Align.CENTER);
	}

	public void setValueChangeListener(OnValueChangeListener l) {
		listener = l;
	}

	public void setTimeData(List<TVideoFile> data) {
		this.data = data;
		postInvalidate();
	}

	/** Moves the centre to c; null, or a call during a drag, keeps the current time. */
	public void setCalendar(Calendar c, boolean reset) {
		if (c != null && !dragging) {
			calendar = (Calendar) c.clone();
		}
		postInvalidate();
	}

	private float pxPerMs() {
		return Math.max(getWidth(), 1) / (float) SHOWN;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int h = getHeight();
		float cx = getWidth() / 2f, k = pxPerMs();
		Calendar c = calendar;
		long centre = c.getTimeInMillis(), off = c.getTimeZone().getOffset(centre);
		canvas.drawColor(0xFFF0F0F0);
		List<TVideoFile> list = data;
		paint.setColor(0xFF5AA9E6);
		if (list != null) {
			for (TVideoFile f : list) {
				if (f != null && f.startTime != null && f.endTime != null) {
					canvas.drawRect(cx + (f.startTime.getTimeInMillis() - centre) * k, h / 2f,
							cx + (f.endTime.getTimeInMillis() - centre) * k, h, paint);
				}
			}
		}
		paint.setColor(0xFF808080);
		for (long t = (centre + off - SHOWN / 2) / TICK * TICK; t <= centre + off + SHOWN / 2; t += TICK) {
			float x = cx + (t - off - centre) * k;
			boolean hour = t % 3600000L == 0;
			canvas.drawLine(x, h, x, h - h / (hour ? 3f : 6f), paint);
			if (hour) {
				canvas.drawText(String.format("%02d:00", t / 3600000L % 24), x, h / 2f - 2, paint);
			}
		}
		canvas.drawText(String.format("%tT", c), cx, paint.getTextSize(), paint);
		paint.setColor(0xFFE53935);
		canvas.drawLine(cx, 0, cx, h, paint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = lastX = ev.getX();
			dragging = true;
			if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
			return true;
		case MotionEvent.ACTION_MOVE:
			Calendar c = (Calendar) calendar.clone();
			c.add(Calendar.MILLISECOND, (int) ((lastX - ev.getX()) / pxPerMs()));
			calendar = c;
			lastX = ev.getX();
			invalidate();
			if (listener != null) listener.onValueChange((downX - lastX) / pxPerMs() / 1000f);
			return true;
		case MotionEvent.ACTION_UP:
			dragging = false;
			if (ev.getX() != downX && listener != null) {
				listener.onValueChangeEnd((Calendar) calendar.clone());
			}
			return true;
		case MotionEvent.ACTION_CANCEL:
			dragging = false;
			return true;
		}
		return super.onTouchEvent(ev);
	}
}
