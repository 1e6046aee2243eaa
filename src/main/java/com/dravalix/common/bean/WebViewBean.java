/*
 * Serializable page description for a web view, with empty-string defaults and the "default_key"
 * routing type.
 */
package com.dravalix.common.bean;

import java.io.Serializable;

public class WebViewBean implements Serializable {

    public String url = "";
    public int id;
    public String title = "";
    public String routingType = "default_key";
}
