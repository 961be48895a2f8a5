/*
 * Sorts ImageInfo newest first by comparing, in reverse string order, the text after the first '!'
 * in getTime, with commas turned into colons; each time string needs text after a '!'.
 */
package com.pellarel.perfect.stickyheadergridview;

import com.pellarel.perfect.bean.ImageInfo;

import java.util.Comparator;

public class ImageLatestSortComprator implements Comparator<ImageInfo> {
	@Override
	public int compare(ImageInfo lhs, ImageInfo rhs) {
		return  rhs.getTime().split("!")[1].replace(",", ":").compareTo(lhs.getTime().split("!")[1].replace(",", ":"));
	}

}
