/*
 * Keeps a shared Universal Image Loader instance in static fields and builds display options for
 * it.
 */
package com.pellarel.perfect.utils;

import android.graphics.Bitmap;
import android.widget.AbsListView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

public class ImageLoaderUtil {
	
	public static ImageLoader imageLoader ;
	
	public static AbsListView.OnScrollListener pauseScrollListener ;
	
	public static DisplayImageOptions options ;
	
	public static void init(){
		imageLoader = ImageLoader.getInstance() ;
	}
	
	public static ImageLoader getImageLoader(){
		// Falls back to the library singleton when init has not been called, so callers do not
		// need init first.
		return imageLoader == null?ImageLoader.getInstance():imageLoader ;
	}
	
	
	/**
	 * Returns a new options object on each call and leaves the static options field unset. RGB_565
	 * uses 2 bytes per pixel instead of 4 for ARGB_8888, and IN_SAMPLE_INT downsamples by
	 * whole-number factors while decoding.
	 */
	public static DisplayImageOptions getDsiplayImageOptions(int loadingImage, int emptyImage , int failImage , boolean enableMemory , boolean enableDisc){
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showStubImage(loadingImage)
				.showImageForEmptyUri(emptyImage)
				.showImageOnFail(failImage)
				.cacheInMemory(enableMemory)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.cacheOnDisc(enableDisc).build() ;
		return options ;
	}

}
