/*
 * Holds a clock count and a rank, with getters that append 个 and 名 for display, so a clock_count
 * of 3 gives "3个".
 */
package com.dravalix.common.bean.clock;

public class ClockRankInfoBean {

    /**
     * clock_count : 0
     * rank : 0
     */

    public int clock_count;
    public int rank;

    public String getClockCountStr(){
        return clock_count + "个";
    }

    public String getRankStr(){
        return rank + "名";
    }
}
