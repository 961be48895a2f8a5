/*
 * Marks one video file by its start and end Calendar times, both public and null until set.
 */
package com.pellarel.perfect.bean;

import java.util.Calendar;

/**
 * 视频文件
 */
public class TVideoFile {
	
	public Calendar startTime;  //开始时间
	public Calendar endTime;  //结束时间
}
