package com.pellarel.perfect.context;

import com.pellarel.perfect.bean.RecordTimeBean;

import java.util.Comparator;

/**
 * Orders record entries by start time.
 */
public class RecordTotalTimeComprator implements Comparator<RecordTimeBean>{

	@Override
	public int compare(RecordTimeBean lhs, RecordTimeBean rhs) {
		// Compares the start times as text, so numbers of different length sort by character: 9
		// comes after 10.
		return (lhs.getStartTime()+"").compareTo(rhs.getStartTime()+"");
	}

}
