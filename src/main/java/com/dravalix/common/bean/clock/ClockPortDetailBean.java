/*
 * Holds a port's clock detail: the current user's own entry, with rank and material, in my_clock,
 * and the clock list of ClockRankListBean entries.
 */
package com.dravalix.common.bean.clock;

import java.util.List;

public class ClockPortDetailBean {

    /**
     * my_clock : {"material":[{"image_url":"","videos_content":""}],"nickname":"","avatar":"","create_time":"","rank":0}
     * clock : [{"mmsi":0,"ship_name":"string","port":"string","latitude":0,"longitude":0,"user":"string","id":0,"update_time":"string","create_time":"string","avatar":"string","nickname":"string"}]
     */

    public MyClockBean my_clock;
    public List<ClockRankListBean> clock;


}
