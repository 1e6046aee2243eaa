package com.dravalix.common.bean.clock;

/**
 * Same fields as ClockListBean plus avatar and nickname. It is not Serializable, unlike
 * ClockListBean.
 */
public class ClockRankListBean  {
    /**
     * mmsi : 0
     * ship_name : string
     * port : string
     * latitude : 0
     * longitude : 0
     * user : string
     * id : 0
     * update_time : string
     * create_time : string
     * avatar : string
     * nickname : string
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
    public String avatar;
    public String nickname;

}
