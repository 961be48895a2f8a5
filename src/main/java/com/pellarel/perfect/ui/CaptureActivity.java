/*
 * Scans a QR code from the camera preview. The camera opens when the preview surface is created
 * and is released when the surface is destroyed or a code is found; each frame goes through
 * decode, and the first decoded text goes to onScanned, which returns it or passes it on, then
 * finishes.
 */
package com.pellarel.perfect.ui;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.pellarel.freeip.R;
import com.pellarel.perfect.context.BaseActivity;

import java.util.List;

/**
 * QR scanner. Opened with "snlogin"=true it hands the scanned text back under "scan_result";
 * otherwise it opens AddDeviceActivity with the text under "capture". The manual-entry button
 * opens AddDeviceActivity without a scan.
 */
@SuppressWarnings("deprecation")
public class CaptureActivity extends BaseActivity implements SurfaceHolder.Callback,
		Camera.PreviewCallback, View.OnClickListener {
	private Camera camera;
	private boolean snLogin;
	/**
	 * Set by the first successful decode so that frames still arriving are ignored and only one
	 * result is delivered.
	 */
	private boolean done;
	private final QRCodeReader reader = new QRCodeReader();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		snLogin = getIntent().getBooleanExtra("snlogin", false);
		findViewById(R.id.capture_back).setOnClickListener(this);
		View input = findViewById(R.id.idInput);
		input.setOnClickListener(this);
		// In snlogin mode only a scan can give the result, so the manual-entry button is hidden.
		input.setVisibility(snLogin ? View.GONE : View.VISIBLE);
		((SurfaceView) findViewById(R.id.preview_view)).getHolder().addCallback(this);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		try {
			camera = Camera.open();
			// Rotates only the on-screen preview for portrait; the frames handed to onPreviewFrame
			// keep the sensor's orientation.
			camera.setDisplayOrientation(90);
			Camera.Parameters p = camera.getParameters();
			List<String> modes = p.getSupportedFocusModes();
			// Continuous focus is set only when listed, since setParameters rejects an unsupported
			// mode.
			if (modes != null && modes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
				p.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
				camera.setParameters(p);
			}
			camera.setPreviewDisplay(holder);
			camera.setPreviewCallback(this);
			camera.startPreview();
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure, such as the camera being in use, releases whatever was opened so the
			// activity holds no camera.
			closeCamera();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		closeCamera();
	}

	private void closeCamera() {
		if (camera != null) {
			// The callback is cleared before stop and release so no frame reaches decode after the
			// camera is gone; setting camera to null makes repeated calls harmless.
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera cam) {
		Camera.Size size = cam.getParameters().getPreviewSize();
		decode(data, size.width, size.height);
	}

	/** Decodes one preview frame (NV21: its first width*height bytes are the luminance). */
	public void decode(byte[] data, int width, int height) {
		if (done) {
			return;
		}
		try {
			String text = reader.decode(new BinaryBitmap(new HybridBinarizer(
					new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false)))).getText();
			done = true;
			onScanned(text);
		} catch (ReaderException e) {
			// no code in this frame
		} finally {
			reader.reset();
		}
	}

	private void onScanned(String text) {
		closeCamera();
		if (snLogin) {
			Intent data = new Intent();
			data.putExtra("scan_result", text);
			setResult(RESULT_OK, data);
		} else {
			Intent i = new Intent(this, AddDeviceActivity.class);
			i.putExtra("capture", text);
			startActivity(i);
		}
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.capture_back:
			finish();
			break;
		case R.id.idInput:
			startActivity(new Intent(this, AddDeviceActivity.class));
			finish();
			break;
		}
	}
}
