// Stand-in for the fisheye image SDK (native renderer): gives a handle and fixed limits, draws nothing.
package com.fh.lib;

public class FHSDK {
	public static int init(int width, int height, int type) {
		return 1;
	}

	public static void unInit(int hwin) {
	}

	public static float getMaxZDepth(int hwin) {
		return -1.0f;
	}

	public static float getMaxVDegress(int hwin) {
		return -90.0f;
	}

	public static void setImagingType(int hwin, int type) {
	}

	public static void update2(int hwin, byte[] y, byte[] u, byte[] v, int width, int height) {
	}

	public static void clear() {
	}

	public static void setDisplayMode(int hwin, int mode) {
	}

	public static void viewport(int x, int y, int width, int height) {
	}

	public static void setStandardCircle(int hwin, int x, int y, int r) {
	}

	public static void eyeLookAt(int hwin, float vDegrees, float hDegrees, float depth) {
	}

	public static void expandLookAt(int hwin, float hOffset) {
	}

	public static void draw(int hwin) {
	}
}
