// Stand-in for the camera SDK's video surface (a GLSurfaceView per player). It has no renderer,
// so it draws nothing and builds without GL; the surface callbacks do nothing.
package com.xc.hdscreen.view;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.view.SurfaceHolder;

public class GLPlayView extends GLSurfaceView {
	public GLPlayView(Context context, int playerId, int width, int height, Handler handler, String deviceId) {
		super(context);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
	}

	@Override
	public void surfaceRedrawNeeded(SurfaceHolder holder) {
	}

	@Override
	public void surfaceRedrawNeededAsync(SurfaceHolder holder, Runnable finishDrawing) {
		finishDrawing.run();
	}
}
