/*
 * Comparator for device nodes keyed on their online value.
 */
package com.tonicartos.widget.stickygridheaders;

import com.pellarel.perfect.bean.DeviceNode;

import java.util.Comparator;

public class OnLineComparator implements Comparator<DeviceNode> {
    @Override
    public int compare(DeviceNode o1, DeviceNode o2) {

            // Arguments are reversed, giving descending order by that value.
            return o2.getIfOnLine().compareTo(o1.getIfOnLine());

    }
}
