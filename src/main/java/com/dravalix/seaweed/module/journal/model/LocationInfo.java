/*
 * Serializable holder for a coordinate pair and its release-position text.
 */
package com.dravalix.seaweed.module.journal.model;

import java.io.Serializable;

/**
 * 文件说明: 位置信息
 */
public class LocationInfo implements Serializable {
    public double latitude;
    public double longitude;
    public String log_release_position;//发布位置


}
