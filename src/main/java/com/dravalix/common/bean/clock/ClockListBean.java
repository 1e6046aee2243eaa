package com.dravalix.common.bean.clock;

import java.io.Serializable;

/**
 * One check-in record. Serializable, so every field type added here must also be serializable.
 */
public class ClockListBean implements Serializable {
    /**
     * mmsi : 0
     * ship_name : string
     * port :
     * latitude : 0
     * longitude : 0
     * user : string
     * id : 0
     * update_time : string
     * create_time : string
     */

    public int mmsi;
    public String ship_name;
    public String port;
    public double latitude;
    public double longitude;
    public String user;
    public int id;
    public String update_time;
    public String create_time;

    /**
     * A null port becomes the text "null" in front of the fixed suffix, because Java string
     * concatenation does that.
     */
    public String getClockPortRankStr() {
        return port + "打卡排名";
    }
}
