package com.pellarel.perfect.bean;

/**
 * A recording's start time, as RecordTotalTimeComprator orders them.
 */
public class RecordTimeBean {

	/**
	 * There is no setter here, so it stays null unless something outside this class fills it.
	 */
	private String startTime;

	public String getStartTime() {
		return startTime;
	}
}
