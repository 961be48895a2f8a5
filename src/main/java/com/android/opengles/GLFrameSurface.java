package com.android.opengles;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import com.fh.lib.FHSDK;

/**
 * The surface of the fisheye player. It hosts a GLFrameRenderer, takes the decoded frames into the
 * renderer's Y/U/V planes, turns touches into the renderer's view angles (fling, double tap, pinch),
 * steers the view by the rotation sensor in the VR mode (eyeMode 3) and runs the cruise.
 */
public class GLFrameSurface extends GLSurfaceView implements SensorEventListener {
	/**
	 * Degrees added per cruise tick; at one tick every 40 ms that is 0.5 × 25 = 12.5 degrees a
	 * second.
	 */
	private static final float CRUISE_STEP = 0.5F;
	/** Cruise flag: runSmooth keeps turning the view while it is true. */
	public boolean isRun = false;
	private GLFrameRenderer renderer;
	/**
	 * Bound to the main looper, so the cruise always runs on the UI thread, whichever thread calls
	 * runSmooth.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final GestureDetector gesture;
	private final ScaleGestureDetector scale;
	private SensorManager sensorManager;
	private final float[] rotation = new float[9];
	private final float[] orientation = new float[3];

	public GLFrameSurface(Context context) {
		this(context, null);
	}

	public GLFrameSurface(Context context, AttributeSet attrs) {
		super(context, attrs);
		// GLSurfaceView needs the GLES 2 context version set before setRenderer is called.
		setEGLContextClientVersion(2);
		gesture = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// the four-view mode turns the quadrant touched; GL viewport 0 is bottom-left
				GLFrameRenderer.curIndex = (e.getY() < getHeight() / 2f ? 2 : 0) + (e.getX() < getWidth() / 2f ? 0 : 1);
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				if (renderer != null) {
					renderer.setvelocityX(velocityX);
					renderer.setvelocityY(velocityY);
				}
				return true;
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				GLFrameRenderer.isDoubleClick = true;
				return true;
			}
		});
		scale = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				// depth runs from the SDK's maximum (<= 0, zoomed out) to 0 (zoomed in)
				float max = FHSDK.getMaxZDepth(GLFrameRenderer.hwin);
				// Spreading the fingers gives a factor above 1 and moves depth toward 0. For
				// example, with max -10, depth -5 and factor 1.1, the new depth is -5 + 1 = -4.
				float depth = GLFrameRenderer.depth - (detector.getScaleFactor() - 1) * max;
				// Clamped into [max, 0], so pinching never passes either end.
				GLFrameRenderer.depth = Math.min(0F, Math.max(max, depth));
				return true;
			}
		});
		// The listener is registered for the life of the view and stays registered until
		// unRigisterListener is called. A device without a rotation vector sensor registers
		// nothing.
		sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		Sensor sensor = sensorManager == null ? null : sensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR);
		if (sensor != null) {
			sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME);
		}
	}

	@Override
	public void setRenderer(Renderer r) {
		super.setRenderer(r);
		// Any other renderer leaves the field null, so flings are ignored and renderFrame fills
		// the planes without requesting a draw.
		if (r instanceof GLFrameRenderer) {
			renderer = (GLFrameRenderer) r;
		}
	}

	/** A decoded 4:2:0 frame from the camera SDK: copied into the renderer's planes, then drawn. */
	public void renderFrame(byte[] y, byte[] u, byte[] v) {
		// onDrawFrame reads the planes under the renderer's lock
		synchronized (renderer != null ? renderer : this) {
			// Each copy stops at the shorter of the two lengths. A larger frame loses its tail; a
			// smaller one leaves the previous frame's bytes at the end of the plane.
			System.arraycopy(y, 0, GLFrameRenderer.yArray, 0, Math.min(y.length, GLFrameRenderer.yArray.length));
			System.arraycopy(u, 0, GLFrameRenderer.uArray, 0, Math.min(u.length, GLFrameRenderer.uArray.length));
			System.arraycopy(v, 0, GLFrameRenderer.vArray, 0, Math.min(v.length, GLFrameRenderer.vArray.length));
		}
		if (renderer != null) {
			requestRender();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The scale detector sees every event first. While a pinch is in progress, the gesture
		// detector is skipped, so a pinch is not also read as a fling or a tap.
		scale.onTouchEvent(event);
		if (!scale.isInProgress()) {
			gesture.onTouchEvent(event);
		}
		return true;
	}

	/** Starts the cruise: the view turns a step every 40 ms while isRun stays true. */
	public void runSmooth() {
		// Removing the pending tick first keeps repeated calls from starting parallel loops that
		// would turn the view faster.
		handler.removeCallbacks(cruise);
		handler.post(cruise);
	}

	private final Runnable cruise = new Runnable() {
		public void run() {
			// Clearing isRun ends the loop at the next tick; restarting it takes another runSmooth
			// call.
			if (!isRun) {
				return;
			}
			// In eyeMode 2 every entry of hEyeDegrees turns by the same step; in the other modes
			// only hDegrees turns.
			if (GLFrameRenderer.eyeMode == 2) {
				for (int i = 0; i < GLFrameRenderer.hEyeDegrees.length; i++) {
					GLFrameRenderer.hEyeDegrees[i] += CRUISE_STEP;
				}
			} else {
				GLFrameRenderer.hDegrees += CRUISE_STEP;
			}
			handler.postDelayed(this, 40);
		}
	};

	public void unRigisterListener() {
		handler.removeCallbacks(cruise);
		if (sensorManager != null) {
			sensorManager.unregisterListener(this);
		}
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		// Only the VR mode follows the sensor; in every other mode, events are dropped.
		if (GLFrameRenderer.eyeMode != 3) {
			return;
		}
		SensorManager.getRotationMatrixFromVector(rotation, event.values);
		SensorManager.getOrientation(rotation, orientation);
		// The azimuth, converted from radians, lies in -180..180 degrees.
		GLFrameRenderer.hDegrees = (float) Math.toDegrees(orientation[0]);
		float maxV = FHSDK.getMaxVDegress(GLFrameRenderer.hwin);
		// Pitch is negated and then clamped between maxV and 0.
		float v = (float) -Math.toDegrees(orientation[1]);
		GLFrameRenderer.vDegrees = Math.min(0F, Math.max(maxV, v));
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
}
