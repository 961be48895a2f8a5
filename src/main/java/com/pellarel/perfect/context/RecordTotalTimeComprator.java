package com.pellarel.perfect.context;

import com.pellarel.perfect.bean.RecordTimeBean;

import java.util.Comparator;

/**
 * Orders record entries by start time.
 */
public class RecordTotalTimeComprator implements Comparator<RecordTimeBean>{

	@Override
	public int compare(RecordTimeBean lhs, RecordTimeBean rhs) {
		// A shorter start time is the smaller number, so 9 comes before 10; times of the same
		// length compare as text.
		String l = lhs.getStartTime()+"", r = rhs.getStartTime()+"";
		return l.length() != r.length() ? l.length() - r.length() : l.compareTo(r);
	}

}
