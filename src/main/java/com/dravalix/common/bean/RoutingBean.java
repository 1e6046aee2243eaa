package com.dravalix.common.bean;

import java.io.Serializable;

/**
 * 路由
 */
public class RoutingBean implements Serializable {

    /**
     * type : doctor
     * id : 1
     * title : hello 医生
     */

    public String type;
    /**
     * Serializable, so every field here must stay serializable to pass in Intents.
     */
    public int id;
    public String title;
}
