/*
 * Renders decoded video frames onto a GLSurfaceView through FHSDK calls, in one of several layouts
 * chosen by static display settings. onSurfaceChanged works out a centred viewport and creates the
 * native window handle hwin. onDrawFrame then uploads the shared static Y, U and V planes into
 * that handle and draws the frame. After drawing, it checks flags in PfContext business data and
 * may read the frame buffer back to save a JPEG screenshot, thumbnail or device image. Two
 * Runnables on a Handler run every 40 ms to animate the view from fling velocities and double-tap
 * zoom, through static fields shared with touch code.
 */
package com.android.opengles;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLSurfaceView;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import com.fh.lib.FHSDK;
import com.pellarel.perfect.bean.ImageInfo;
import com.pellarel.perfect.context.PfContext;
import com.pellarel.perfect.utils.FileUtil;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;
import java.util.Calendar;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class GLFrameRenderer implements GLSurfaceView.Renderer {
	private static final int DISPLAY_TYPE_YUV = 0;
	private static final int DISPLAY_TYPE_RGB = 0x01;
	public static final float H_OFFSET_BASE = 1000;
	/**
	 * Picked by setvelocityX/setvelocityY: a fling faster than 3000 in either direction starts
	 * scrollStep at 200, otherwise at 100.
	 */
	private static final float STEP_BASE_SLOW = 100.0F;
	private static final float STEP_BASE_FAST = 200.0F;
	/**
	 * Subtracted from scrollStep on each requestRender tick while it is positive, so 100 reaches 0
	 * after 20 ticks and 200 after 40.
	 */
	private static final float STEP_OFFSET = 5.0F;
	/**
	 * Only getInstance assigns this; the full constructor does not store itself here.
	 */
	public static GLFrameRenderer instance;
	/**
	 * Overwritten by onSurfaceChanged with the real surface size.
	 */
	public static int mScreenWidth;
	public static int mScreenHeight;
 	/**
 	 * Square of the screen width in portrait, the whole screen in landscape.
 	 */
 	public static int mDrawWidth;
	public static int mDrawHeight;
	/**
	 * Planes passed to FHSDK.update2 on every drawn frame with mVideoWidth and mVideoHeight; the U
	 * and V buffers are each a quarter of the Y buffer's size.
	 */
	static byte[] yArray = new byte[8388608];
	static byte[] uArray = new byte[2097152];
	static byte[] vArray = new byte[2097152];

	private byte[] rgb;
	private byte[] rgb_hik;
	private byte[] rgb_hik16_9;
	private byte[] rgb_hik4_3;
	private byte[] rgb_xyz;

	/**
	 * Viewport rectangle centred on the surface, set in onSurfaceChanged and split into halves or
	 * quadrants by the multi-view layouts.
	 */
	private int view_x;
	private int view_y;
	private int view_w;
	private int view_h;

	/**
	 * When true, onDrawFrame draws four quadrants with modes 0, 3, 4 and 5 and skips every capture
	 * check.
	 */
	public static boolean bMixMode = false;
	
	/**
	 * When true, onDrawFrame neither uploads nor draws.
	 */
	public static boolean isDebugMode = false;
	
	/**
	 * Modes 0 and 6 draw with eyeLookAt and honour eyeMode; any other mode draws with expandLookAt
	 * and hOffset, and requestRender forces eyeMode to 0 for it.
	 */
	public static int displayMode = 0;

	/**
	 * scaleView keeps it between getMaxVDegress(hwin) and 0; fling code in mode 6 changes it
	 * without that clamp.
	 */
	public static float vDegrees = 0.0F;
	
	public static float hDegrees = 0.0F;
	
	/**
	 * Starts at getMaxZDepth(hwin) after each surface change; requestRender compares it with that
	 * value to choose the zoom direction.
	 */
	public static float depth = 0.0F;
	
	/**
	 * Moved by scrollStep/1000 per tick, e.g. 0.1 at a step of 100.
	 */
	public static float hOffset = 0.0F;


	/**
	 * Fling velocities, walked toward zero by scrollStep on each requestRender tick and zeroed
	 * once they cross it.
	 */
	private static float velocityX = 0.0F;
	private static float velocityY = 0.0F;

	public static float scrollStep = 0.0F;

	public static int modeOffset = 0;

	/**
	 * 0 draws one view, 1 and 2 draw four quadrants, 3 draws two side-by-side halves.
	 */
	public static int eyeMode = 0;

	/**
	 * Per-quadrant headings for eyeMode 2; horizontal flings rotate only the entry at curIndex.
	 */
	public static float[] hEyeDegrees = { 0.0F, 90.0F, 180.0F, 270.0F };

	public static int curIndex = 0;

	private int mVideoWidth = 0;
	private int mVideoHeight = 0;

	private Context mContext;
	private GLSurfaceView mTargetSurface;


	/**
	 * Native window handle from FHSDK.init; 0 means none has been created.
	 */
	public static int hwin = 0;

	/**
	 * requestRender clears it only in mode 6 or in mode 0 with eyeMode 0; in other modes it stays
	 * set.
	 */
	public static boolean isDoubleClick = false;

	public static boolean isZoomIn = false;

	/**
	 * Gates drawing in onDrawFrame and whether requestRender posts itself again.
	 */
	public static boolean isPlayer = false;

	private boolean bSurfaceCreate = false;
	private boolean bSurfaceChanged = false;

	/**
	 * Runs the requestRender and scaleView loops; mhandler below receives capture results.
	 */
	private Handler mHandler = null;

	private Handler mhandler = null;

	/**
	 * Creates no Handler and starts no render loop; used by getInstance.
	 */
	public GLFrameRenderer() {
	}

	/**
	 * The no-argument Handler binds to the calling thread's Looper, and requestRender is posted at
	 * once, so the animation loop starts here.
	 */
	public GLFrameRenderer(Context con, GLSurfaceView surface,
			int screenwidth, int screenheight, Handler handler,
			int frameWidth, int frameHeight) {
		mContext = con;
		mTargetSurface = surface;
		mScreenWidth = screenwidth;
		mScreenHeight = screenheight;
		mVideoWidth = frameWidth;
		mVideoHeight = frameHeight;
		mhandler = handler;

		mHandler = new Handler();
		mHandler.post(requestRender);
	}

	/**
	 * Lazily builds an instance with the bare constructor on first call.
	 */
	public static GLFrameRenderer getInstance() {

		if (instance == null) {
			instance = new GLFrameRenderer();
		}

		return instance;
	}

	/**
	 * Native setup waits for onSurfaceChanged, which knows the surface size.
	 */
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		System.out.println("GLFrameRenderer :: onSurfaceCreated");

		bSurfaceCreate = true;


	}

	public void onSurfaceChanged(GL10 gl, int width, int height) {
		System.out.println("GLFrameRenderer :: onSurfaceChanged()(" + width + ","
				+ height + ")");


		mScreenWidth = width;
		mScreenHeight = height;

		// Example: a 1080x1920 surface gives a 1080x1080 draw area, so view_x is 0 and view_y is
		// (1920-1080)/2 = 420.
		if (mScreenWidth < mScreenHeight) {
			mDrawWidth = mScreenWidth;
			mDrawHeight = mScreenWidth;
		} else {
			mDrawWidth = mScreenWidth;
			mDrawHeight = mScreenHeight;
		}

		bSurfaceChanged = true;

		view_x = (mScreenWidth - mDrawWidth) / 2;
		view_y = (mScreenHeight - mDrawHeight) / 2;
		view_w = mDrawWidth;
		view_h = mDrawHeight;

		System.out.println("onSurfaceChanged11111111111111111111111111111");

		// The old handle is released before a new one is made, so each resize replaces the native
		// window instead of keeping two.
		if (hwin != 0) {
			FHSDK.unInit(hwin);
			hwin = 0;
		}
		hwin = FHSDK.init(mDrawWidth, mDrawHeight, 0);
		System.out.println("initResult:::::::::::::::::::::::::" + hwin);

		// Starting at the maximum depth means the first double-tap sets isZoomIn and scaleView
		// steps depth toward 0.
		depth = FHSDK.getMaxZDepth(hwin);


	}

	/**
	 * Must run on the GL thread right after drawing, as onDrawFrame does, so glReadPixels sees
	 * this frame. It reads screenW x screenH pixels from the lower-left corner of the frame
	 * buffer, saves them as a timestamped JPEG and sends CUTSUCCESS with an ImageInfo, or
	 * CUTFAILED, to mhandler.
	 */
	private void cutVideoPage(GL10 gl, int screenW, int screenH, String did) {

		System.out.println("\ufffd\ufffd\u037c\ufffd?" + screenW);
		System.out.println("\ufffd\ufffd\u037c\ufffd\ufffd:" + screenH);

		// Four bytes per RGBA pixel.
		ByteBuffer pixelBuffer = ByteBuffer.allocateDirect(screenW
				* screenH * 4);
		pixelBuffer.order(ByteOrder.nativeOrder());

		gl.glReadPixels(0, 0, screenW, screenH, GL10.GL_RGBA,
				GL10.GL_UNSIGNED_BYTE, pixelBuffer);

		int[] pixelsBuffer = new int[screenW * screenH];
		pixelBuffer.asIntBuffer().get(pixelsBuffer);

		Bitmap bitmap = Bitmap.createBitmap(screenW, screenH,
				Bitmap.Config.RGB_565);
		// GL rows run bottom-up, so fill the bitmap starting from its last row
		bitmap.setPixels(pixelsBuffer, screenW * screenH - screenW, -screenW, 0, 0, screenW, screenH);
		
		// Example of the bottom-up fill above: for a 4x3 frame the source offset is 8, the start
		// of the last row, and the stride of -4 steps up one row at a time.
		short sBuffer[] = new short[screenW*screenH];
		ShortBuffer sb = ShortBuffer.wrap(sBuffer);
		bitmap.copyPixelsToBuffer(sb);
		// swap the red and blue fields of every RGB565 pixel
		for (int i = 0; i < screenW*screenH; ++i) {
		
			short v = sBuffer[i];
			// Red bits move to the low field and blue bits to the high field; for example 0xF800
			// becomes 0x001F. Masking with 0xf800 before the shift drops the sign bits the short
			// gains when widened to int.
			sBuffer[i] = (short) (((v & 0x1f) << 11) | (v & 0x07e0) | ((v & 0xf800) >> 11));
		}
	
		// copyPixelsToBuffer advanced the buffer position, so it is reset before the same buffer
		// is read back.
		sb.rewind();
		bitmap.copyPixelsFromBuffer(sb);

		bitmap.copy(Bitmap.Config.ARGB_8888, false);

		String path = Environment.getExternalStorageDirectory() + "/p2p/image/";
		File pathFile = FileUtil.getDir(path);
		String userName = PfContext.application.getPreference("userName");
		// The name has one-second resolution, so two captures in the same second share a file
		// name.
		String time = getCurrentTime();
		File file = new File(pathFile, "img_" + time + ".jpeg");
		ImageInfo info = new ImageInfo();
		info.setTag("img");
		info.setCurrUser(userName);
		info.setdId(did);
		System.out.println("cut deviceId :::::::"+did);
		info.setTime("img_"+time);
		try {
			BufferedOutputStream bous = new BufferedOutputStream(
					new FileOutputStream(file));
			try {
				bitmap.compress(Bitmap.CompressFormat.JPEG, 80, bous);
				bous.flush();
			} finally {
				// Closing in finally releases the stream even when compress or flush throws.
				bous.close();
			}

			// screenshot saved
			Message m = new Message();
			m.what = PfContext.CUTSUCCESS;
			m.obj = info;
			mhandler.sendMessage(m);

		} catch (Exception e) {
			e.printStackTrace();
			// screenshot failed
			Message m = new Message();
			m.what = PfContext.CUTFAILED;
			mhandler.sendMessage(m);
		}

	}
	
	/**
	 * Builds a name like year-MM-DD!HH,mm,ss; Calendar months count from 0, hence the +1.
	 */
	public String getCurrentTime() {
		
		Calendar c = Calendar.getInstance();
		String name = c.get(Calendar.YEAR) + "-"+ formatTime(c.get(Calendar.MONTH) + 1) + "-" + formatTime(c.get(Calendar.DAY_OF_MONTH)) + "!"
				+ formatTime(c.get(Calendar.HOUR_OF_DAY)) + "," + formatTime(c.get(Calendar.MINUTE)) + ","
				+ formatTime(c.get(Calendar.SECOND));
		
		return name;
	}
	/**
	 * Pads to two digits: 7 gives "07", while 12 stays "12".
	 */
	private String formatTime(int date) {
		String time ;
		if(date < 10){
			time = "0"+date;
		} else {
			time = ""+date;
		}
		return time;
	}

	public void onDrawFrame(GL10 gl) {
		synchronized (this) {
			// With the player stopped nothing is uploaded or drawn.
			if (isPlayer == false) {
				System.out.println("device is close .............................");
				return;
			}
			if ((!isDebugMode) && (yArray != null) && (uArray != null)
					&& (vArray != null)) {

				FHSDK.update2(hwin, yArray,
						uArray,
						vArray, mVideoWidth, mVideoHeight);
				FHSDK.clear();
				if(bMixMode) {
					// four quadrants, each drawn with its own display mode
					int[] xarray = new int[] { view_x, view_x + view_w / 2,
							view_x, view_x + view_w / 2 };
					int[] yarray = new int[] { view_y, view_y, view_y + view_h
							/ 2, view_y + view_h / 2 };
					int dmode = 0;
					for(int index = 0; index < 4; index++) {
						if( 0 == index) {
							dmode = 0;
						} else if( 1 == index) {
							dmode = 3;
						} else if( 2 == index) {
							dmode = 4;
						} else if( 3 == index) {
							dmode = 5;
						}
						FHSDK.setDisplayMode(hwin, dmode);
						FHSDK.viewport(xarray[index], yarray[index], view_w / 2, view_h / 2);
						// Mode 0 uses the shared eye angles; the expanded modes use hOffset
						// instead.
						if(dmode == 0){
							FHSDK.eyeLookAt(hwin,vDegrees, hDegrees,
									depth);
						} else {
							FHSDK.expandLookAt(hwin,hOffset);
						}
						FHSDK.draw(hwin);
					}
				} else {
					FHSDK.setDisplayMode(hwin, displayMode);
					// The circle sits at the frame centre with radius half the frame height; a
					// 1920x1080 frame gives (960, 540, 540).
					FHSDK.setStandardCircle(hwin, mVideoWidth / 2,
							mVideoHeight / 2, mVideoHeight / 2);
					gl.glClearColor(0, 0, 0, 1);
					gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
					// Expanded modes ignore eyeMode.
					if (displayMode != 0 && 6 != displayMode) {
						gl.glViewport(view_x, view_y, view_w, view_h);
						FHSDK.expandLookAt(hwin,hOffset);
						FHSDK.draw(hwin);
					} else if (eyeMode == 0) {
						gl.glViewport(view_x, view_y, view_w, view_h);
						FHSDK.eyeLookAt(hwin, vDegrees, hDegrees,
								depth);
						FHSDK.draw(hwin);
					} else if (1 == eyeMode) {
						int[] xarray = new int[] { view_x, view_x + view_w / 2,
								view_x, view_x + view_w / 2 };
						int[] yarray = new int[] { view_y, view_y, view_y + view_h
								/ 2, view_y + view_h / 2 };
						// Four views at the maximum vertical angle and depth 0, headed hDegrees,
						// +90, +180 and +270.
						for (int i = 0; i < 4; i++) {
							gl.glViewport(xarray[i], yarray[i], view_w / 2, view_h / 2);
							FHSDK.eyeLookAt(hwin, FHSDK
									.getMaxVDegress(hwin), hDegrees+i*90, 0);
							FHSDK.draw(hwin);
						}
					} else if (2 == eyeMode) {
						int[] xarray = new int[] { view_x, view_x + view_w / 2,
								view_x, view_x + view_w / 2 };
						int[] yarray = new int[] { view_y, view_y, view_y + view_h
								/ 2, view_y + view_h / 2 };
						// Same quadrants as eyeMode 1, but each heading comes from hEyeDegrees, so
						// they can be turned one by one.
						for (int i = 0; i < 4; i++) {
							gl.glViewport(xarray[i], yarray[i], view_w / 2, view_h / 2);
							FHSDK.eyeLookAt(hwin, FHSDK
									.getMaxVDegress(hwin), hEyeDegrees[i],
									0);
							FHSDK.draw(hwin);
						}
					} else if (3 == eyeMode) {
						// Two half-width, full-height views side by side, both with the same
						// angles.
						int[] xarray = new int[] { view_x, view_x + view_w / 2 };
						int[] yarray = new int[] { view_y, view_y };

						for (int i = 0; i < 2; i++) {
							gl.glViewport(xarray[i], yarray[i], view_w / 2, view_h);
							FHSDK.eyeLookAt(hwin, vDegrees, hDegrees, 0);
							FHSDK.draw(hwin);
						}
					}
					
					// Each flag is cleared before its capture, so one request yields one capture;
					// the read starts at (0,0) with the stored size, not at the viewport origin.
					if(PfContext.application.getBusinessDate("cutPage") != null &&
							(Boolean) PfContext.application.getBusinessDate("cutPage")) {
						PfContext.application.saveBusinessDate("cutPage", false);
						int Width = (Integer) PfContext.application.getBusinessDate("CutWidth");
						int Height = (Integer) PfContext.application.getBusinessDate("CutHeight");
						String deviceId = (String) PfContext.application.getBusinessDate("dId");
						this.cutVideoPage(gl,Width,Height,deviceId);
					}
					
					// Thumbnail size comes from separate VideoCutWidth and VideoCutHeight keys.
					if(PfContext.application.getBusinessDate("thubmills") != null &&
							(Boolean) PfContext.application.getBusinessDate("thubmills")) {
						PfContext.application.saveBusinessDate("thubmills", false);
						int Width = (Integer) PfContext.application.getBusinessDate("VideoCutWidth");
						int Height = (Integer) PfContext.application.getBusinessDate("VideoCutHeight");
						String deviceId = (String) PfContext.application.getBusinessDate("dId");
						this.cutThumbilsImage(gl,Width,Height,deviceId);
					}
					
					// Saves under the device name and sends no message to mhandler.
					if(PfContext.application.getBusinessDate("cutDeviceBg") !=null&&
							(Boolean)PfContext.application.getBusinessDate("cutDeviceBg") ){
						PfContext.application.saveBusinessDate("cutDeviceBg", false);
						int Width = (Integer) PfContext.application.getBusinessDate("CutWidth");
						int Height = (Integer) PfContext.application.getBusinessDate("CutHeight");
						String deviceImgName =(String)PfContext.application.getBusinessDate("deviceName");
						this.cutDevicePage(gl,Width,Height,deviceImgName);
					}
				}
			} else {
				System.out.println("y is null.........................");
			}
		}
	}
	
	/**
	 * Same readback and colour swap as cutVideoPage, saved as <deviceName>.jpeg in demoimg,
	 * replacing any file with that name; failures are only printed.
	 */
	private void cutDevicePage(GL10 gl, int screenW, int screenH, String deviceName) {
		System.out.println("\ufffd\ufffd\u037c\ufffd?" + screenW);
		System.out.println("\ufffd\ufffd\u037c\ufffd\ufffd:" + screenH);
		
		ByteBuffer pixelBuffer = ByteBuffer.allocateDirect(screenW
				* screenH * 4);
		pixelBuffer.order(ByteOrder.nativeOrder());

		gl.glReadPixels(0, 0, screenW, screenH, GL10.GL_RGBA,
				GL10.GL_UNSIGNED_BYTE, pixelBuffer);

		int[] pixelsBuffer = new int[screenW * screenH];
		pixelBuffer.asIntBuffer().get(pixelsBuffer);

		Bitmap bitmap = Bitmap.createBitmap(screenW, screenH,
				Bitmap.Config.RGB_565);
		// GL rows run bottom-up, so fill the bitmap starting from its last row
		bitmap.setPixels(pixelsBuffer, screenW * screenH - screenW, -screenW, 0, 0, screenW, screenH);
		
		short sBuffer[] = new short[screenW*screenH];
		ShortBuffer sb = ShortBuffer.wrap(sBuffer);
		bitmap.copyPixelsToBuffer(sb);
		// swap the red and blue fields of every RGB565 pixel
		for (int i = 0; i < screenW*screenH; ++i) {
		
			short v = sBuffer[i];
			sBuffer[i] = (short) (((v & 0x1f) << 11) | (v & 0x07e0) | ((v & 0xf800) >> 11));
		}
	
		sb.rewind();
		bitmap.copyPixelsFromBuffer(sb);

		bitmap.copy(Bitmap.Config.ARGB_8888, false);

		String path = Environment.getExternalStorageDirectory() + "/p2p/demoimg/";
		File pathFile = FileUtil.getDir(path);
		
		File file = new File(pathFile, deviceName+".jpeg");
		
		try {
			BufferedOutputStream bous = new BufferedOutputStream(
					new FileOutputStream(file));
			bitmap.compress(Bitmap.CompressFormat.JPEG, 80, bous);
			bous.flush();
			bous.close();
			System.out.println("save file success...................");

		} catch (Exception e) {
			e.printStackTrace();
		}

	
		
	}

	/**
	 * Same readback as cutVideoPage at JPEG quality 100, named from the thumbName business value;
	 * success sends THUMBSUCCESS with tag "thum", failure sends nothing.
	 */
	private void cutThumbilsImage(GL10 gl, int screenW, int screenH, String deviceId) {
		
		ByteBuffer pixelBuffer = ByteBuffer.allocateDirect(screenW
				* screenH * 4);
		pixelBuffer.order(ByteOrder.nativeOrder());

		gl.glReadPixels(0, 0, screenW, screenH, GL10.GL_RGBA,
				GL10.GL_UNSIGNED_BYTE, pixelBuffer);

		int[] pixelsBuffer = new int[screenW * screenH];
		pixelBuffer.asIntBuffer().get(pixelsBuffer);

		Bitmap bitmap = Bitmap.createBitmap(screenW, screenH,
				Bitmap.Config.RGB_565);
		// GL rows run bottom-up, so fill the bitmap starting from its last row
		bitmap.setPixels(pixelsBuffer, screenW * screenH - screenW, -screenW, 0, 0, screenW, screenH);
		
		short sBuffer[] = new short[screenW*screenH];
		ShortBuffer sb = ShortBuffer.wrap(sBuffer);
		bitmap.copyPixelsToBuffer(sb);
		// swap the red and blue fields of every RGB565 pixel
		for (int i = 0; i < screenW*screenH; ++i) {
		
			short v = sBuffer[i];
			sBuffer[i] = (short) (((v & 0x1f) << 11) | (v & 0x07e0) | ((v & 0xf800) >> 11));
		}
	
		sb.rewind();
		bitmap.copyPixelsFromBuffer(sb);

		bitmap.copy(Bitmap.Config.ARGB_8888, false);

		String path = Environment.getExternalStorageDirectory() + "/p2p/image/";
		File pathFile = FileUtil.getDir(path);
		String name = (String) PfContext.application.getBusinessDate("thumbName");
		String userName = PfContext.application.getPreference("userName");
		
		ImageInfo info = new ImageInfo();
		info.setTag("thum");
		info.setCurrUser(userName);
		info.setdId(deviceId);
		info.setTime(name);
		
		File file = new File(pathFile, name+".jpeg");
		
		try {
			BufferedOutputStream bous = new BufferedOutputStream(
					new FileOutputStream(file));
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bous);
			bous.flush();
			bous.close();
			
			// thumbnail saved
			Message m = new Message();
			m.what = PfContext.THUMBSUCCESS;
			m.obj = info;
			mhandler.sendMessage(m);
			

		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}

	/**
	 * Both setters write the one shared scrollStep, so whichever runs last sets the step; e.g.
	 * -3500 has magnitude above 3000 and gives 200.
	 */
	public void setvelocityY(float velocityY) {
		GLFrameRenderer.velocityY = velocityY;
		if (Math.abs(velocityY) > 3000.00f) {
			GLFrameRenderer.scrollStep = STEP_BASE_FAST;
		} else {
			GLFrameRenderer.scrollStep = STEP_BASE_SLOW;
		}
	}

	public void setvelocityX(float velocityX) {
		GLFrameRenderer.velocityX = velocityX;
		if (Math.abs(velocityX) > 3000.00f) {
			GLFrameRenderer.scrollStep = STEP_BASE_FAST;
		} else {
			GLFrameRenderer.scrollStep = STEP_BASE_SLOW;
		}
	}

	/**
	 * Each step is one fiftieth of the vertical and depth ranges, so zooming in takes about 50
	 * ticks (2 s at 40 ms) and zooming out, at four times the step, about 13.
	 */
	Runnable scaleView = new Runnable() {
		public void run() {
			float fstep1 = Math.abs(FHSDK
					.getMaxVDegress(GLFrameRenderer.hwin) / 50.0f);
			float fstep2 = Math
					.abs(FHSDK.getMaxZDepth(GLFrameRenderer.hwin) / 50f);
			float fstep3 = 360.0F / 200.0F;

			if (isZoomIn) {
				GLFrameRenderer.vDegrees -= fstep1;
				GLFrameRenderer.hDegrees += fstep3;
				GLFrameRenderer.depth += fstep2;
			} else {
				GLFrameRenderer.vDegrees += fstep1 * 4;
				GLFrameRenderer.hDegrees -= fstep3 * 4;
				GLFrameRenderer.depth -= fstep2 * 4;
			}

			// Clamping assigns the limits exactly, which lets the != checks below end the loop.
			if (GLFrameRenderer.vDegrees < FHSDK
					.getMaxVDegress(hwin)) {
				GLFrameRenderer.vDegrees = FHSDK
						.getMaxVDegress(hwin);
			} else if (GLFrameRenderer.vDegrees > 0f) {
				GLFrameRenderer.vDegrees = 0F;
			}

			if (GLFrameRenderer.depth < FHSDK
					.getMaxZDepth(hwin)) {
				GLFrameRenderer.depth = FHSDK
						.getMaxZDepth(hwin);
			} else if (GLFrameRenderer.depth > 0F) {
				GLFrameRenderer.depth = 0F;
			}

			// keep animating until the zoom reaches its limit
			if ((isZoomIn && GLFrameRenderer.depth != 0F) || (!isZoomIn &&
								GLFrameRenderer.depth != FHSDK.getMaxZDepth(
										hwin))) {
				mHandler.postDelayed(this, 40);
			}
		}
	};

	/**
	 * Each 40 ms tick starts any double-tap zoom, applies fling velocities to angles or offsets,
	 * and decays scrollStep.
	 */
	Runnable requestRender = new Runnable() {
		public void run() {

			if(displayMode != 0){
				eyeMode = 0;
			}

			if (isDoubleClick) {
				if (((displayMode == 0 && eyeMode == 0) || 6 == displayMode)
						) {
					isDoubleClick = false;
					// Away from the maximum depth a double-tap zooms out to it; at the maximum it
					// zooms in.
					if (depth != FHSDK.getMaxZDepth(hwin)) {
						isZoomIn = false;
					} else {
						isZoomIn = true;
					}

					mHandler.post(scaleView);

				}

			}

			// The check uses this tick's step before it decays: starting from 100 it falls by 5
			// each tick, and once it reaches 0 the velocity is zeroed. Heading changes by step/20
			// degrees per tick, 5 degrees at a step of 100.
			if (GLFrameRenderer.velocityX > 0.0F) {
				GLFrameRenderer.velocityX -= GLFrameRenderer.scrollStep;
				if ((GLFrameRenderer.velocityX < 0)
						|| (GLFrameRenderer.scrollStep / 1000.0F < 0.005F)) {
					GLFrameRenderer.velocityX = 0.0F;
				}
				if (displayMode == 0 || 6 == displayMode) {
					if (GLFrameRenderer.eyeMode == 0
							|| 1 == GLFrameRenderer.eyeMode) {
						GLFrameRenderer.hDegrees = (GLFrameRenderer.hDegrees - GLFrameRenderer.scrollStep
								/ 1000.0F * 50.0F);
					} else if (2 == GLFrameRenderer.eyeMode) {
						
						GLFrameRenderer.hEyeDegrees[GLFrameRenderer.curIndex] = (GLFrameRenderer.hEyeDegrees[GLFrameRenderer.curIndex] - GLFrameRenderer.scrollStep
								/ 1000.0F * 50.0F);
					}
				}else {
					GLFrameRenderer.hOffset += (GLFrameRenderer.scrollStep / 1000.0F);
				}
			} else if (GLFrameRenderer.velocityX < 0.0F) {

				GLFrameRenderer.velocityX += GLFrameRenderer.scrollStep;
				if ((GLFrameRenderer.velocityX > 0)
						|| (GLFrameRenderer.scrollStep / 1000.0F < 0.005F)) {
					GLFrameRenderer.velocityX = 0.0F;
				}
				if (displayMode == 0 || 6 == displayMode) {
					if (GLFrameRenderer.eyeMode == 0
							|| 1 == GLFrameRenderer.eyeMode) {
						GLFrameRenderer.hDegrees = (GLFrameRenderer.hDegrees + GLFrameRenderer.scrollStep
								/ 1000.0F * 50.0F);
					} else if (2 == GLFrameRenderer.eyeMode) {
						GLFrameRenderer.hEyeDegrees[GLFrameRenderer.curIndex] = (GLFrameRenderer.hEyeDegrees[GLFrameRenderer.curIndex] + GLFrameRenderer.scrollStep
								/ 1000.0F * 50.0F);
					}
				}else {
					GLFrameRenderer.hOffset -= (GLFrameRenderer.scrollStep / 1000.0F);
				}
			}

			// Vertical flings tilt vDegrees only in mode 6; every other mode, mode 0 included,
			// shifts hOffset.
			if (GLFrameRenderer.velocityY > 0.0F) {
				GLFrameRenderer.velocityY -= GLFrameRenderer.scrollStep;
				if ((GLFrameRenderer.velocityY < 0)
						|| (GLFrameRenderer.scrollStep / 1000.0F < 0.005F)) {
					GLFrameRenderer.velocityY = 0.0F;
				}
				if( 6 == displayMode)
				{
					GLFrameRenderer.vDegrees -= (GLFrameRenderer.scrollStep / 1000.0F * 50.0F);

				}
				else{
				GLFrameRenderer.hOffset += GLFrameRenderer.scrollStep / 1000.0F;
				}
			} else if (GLFrameRenderer.velocityY < 0.0F) {
				GLFrameRenderer.velocityY += GLFrameRenderer.scrollStep;
				if ((GLFrameRenderer.velocityY > 0)
						|| (GLFrameRenderer.scrollStep / 1000.0F < 0.005F)) {
					GLFrameRenderer.velocityY = 0.0F;
				}
				
				if( 6 == displayMode)
				{
					GLFrameRenderer.vDegrees += (GLFrameRenderer.scrollStep / 1000.0F * 50.0F);

				}
				else {
					GLFrameRenderer.hOffset -= GLFrameRenderer.scrollStep / 1000.0F;
				}
			}

			if (GLFrameRenderer.scrollStep > 0) {
				GLFrameRenderer.scrollStep -= GLFrameRenderer.STEP_OFFSET;
			}

			// Once isPlayer is false the loop stops and must be posted again to resume.
			if (GLFrameRenderer.isPlayer) {
				mHandler.postDelayed(this, 40);
			}
		}
	};
	
	int count = 0;
}
