package com.pellarel.perfect.stickyheadergridview;

/**
 * One cell of the screenshots grid: the jpeg path, its date (the header key), the ImageInfo tag
 * ("img" still image, else a video thumbnail), the device name and the clock time.
 */
public class GridItem {
	private String path;
	private String time;
	private String tag;
	private String dName;
	private String detailTime;
	/**
	 * Set after construction. Items with the same date must share one section and sit next to each
	 * other, or the grid shows repeated headers.
	 */
	private int section;

	public GridItem(String path, String time, String tag, String dName, String detailTime) {
		this.path = path;
		this.time = time;
		this.tag = tag;
		this.dName = dName;
		this.detailTime = detailTime;
	}

	public String getPath() {
		return path;
	}

	public String getTime() {
		return time;
	}

	public String getTag() {
		return tag;
	}

	public String getdName() {
		return dName;
	}

	public String getDetailTime() {
		return detailTime;
	}

	public int getSection() {
		return section;
	}

	public void setSection(int section) {
		this.section = section;
	}
}
