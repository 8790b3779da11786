/*
 * Builds Universal Image Loader display options that cache images in memory and on disc. The
 * rounded variant adds a corner-radius displayer.
 */
package com.obrania.util;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

public class ImageUtil {

	/**
	 * 获得默认的图片显示的参数类
	 * 
	 * @return
	 */
	public static DisplayImageOptions getDefaultOptions(){
		// A fresh options object is built on each call rather than shared.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.cacheInMemory()
				.cacheOnDisc()
				.build();
		return options;
	}
	
	/**
	 * 获得按圆角显示的图片参数类
	 * 
	 * @param radius
	 * @return
	 */
	public static DisplayImageOptions getRoundedOptions(int radius){
		// The radius is passed straight to RoundedBitmapDisplayer.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.cacheInMemory()
				.cacheOnDisc()
				.displayer(new RoundedBitmapDisplayer(radius))
				.build();
		return options;
	}
	
}
