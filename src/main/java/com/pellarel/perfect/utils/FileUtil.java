package com.pellarel.perfect.utils;

import java.io.File;

public class FileUtil {

	/**
	 * The folder at path, made first (with its parents) when missing.
	 */
	public static File getDir(String path) {
		File dir = new File(path);
		// An existing folder is left as it is, so this can be called before every write.
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir;
	}
}
