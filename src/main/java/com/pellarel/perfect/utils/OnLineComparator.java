/*
 * Sorts EqupInfo by getIfOnLine in descending order, since rhs is compared with lhs.
 */
package com.pellarel.perfect.utils;

import com.pellarel.perfect.bean.EqupInfo;

import java.util.Comparator;

public class OnLineComparator implements Comparator<EqupInfo> {
    @Override
    public int compare(EqupInfo lhs, EqupInfo rhs) {
        return rhs.getIfOnLine().compareTo(lhs.getIfOnLine()) ;
    }
}
