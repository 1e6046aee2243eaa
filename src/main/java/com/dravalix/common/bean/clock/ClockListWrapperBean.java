/*
 * Holds a list response for ClockListBean records: a total count, next and previous strings, and
 * the results list, as its field notes show.
 */
package com.dravalix.common.bean.clock;

import java.util.List;

public class ClockListWrapperBean {
    /**
     * count : 0
     * next : string
     * previous : string
     * results : [{"mmsi":0,"ship_name":"string","port":"string","latitude":0,"longitude":0,"user":"string","id":0,"update_time":"string","create_time":"string"}]
     */

    public int count;
    public String next;
    public String previous;
    public List<ClockListBean> results;

}
