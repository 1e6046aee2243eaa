/*
 * Lets implementing types supply a string label describing their data.
 */
package com.dravalix.common.bean;

public interface Label {
    String dataLabel();
}
