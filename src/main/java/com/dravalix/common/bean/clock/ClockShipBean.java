/*
 * Holds a ship's mmsi, ship_name and prot; the whole bean is serializable.
 */
package com.dravalix.common.bean.clock;

import java.io.Serializable;

public class ClockShipBean implements Serializable  {
    public int mmsi;
    public String ship_name;
    public String prot;
}
