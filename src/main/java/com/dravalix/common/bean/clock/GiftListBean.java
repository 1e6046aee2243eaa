/*
 * Holds one gift entry: its title, h5_url, id and timestamps.
 */
package com.dravalix.common.bean.clock;

public class GiftListBean {
    public String create_time;
    public String h5_url;
    public String title;
    public int id;
    public String update_time;
}
