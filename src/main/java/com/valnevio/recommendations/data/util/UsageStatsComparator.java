/*
 * Orders UsageStats most recent first. The arguments are swapped inside Long.compare, so a later
 * getLastTimeUsed sorts earlier. Any non-UsageStats argument throws ClassCastException.
 */
package com.valnevio.recommendations.data.util;

import android.app.usage.UsageStats;

import java.util.Comparator;

public class UsageStatsComparator implements Comparator {
    @Override
    public int compare(Object o1, Object o2) {
        return compareByLastTimeUsed((UsageStats)o1, (UsageStats)o2);
    }

    public int compareByLastTimeUsed(UsageStats s1, UsageStats s2){
        return Long.compare(s2.getLastTimeUsed(), s1.getLastTimeUsed());
    }
}
