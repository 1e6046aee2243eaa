/*
 * Carries a single H5 page URL returned under the cyu_h5_url key.
 */
package com.dravalix.common.bean;

public class GetWebViewUrlBean {

    public String cyu_h5_url;
}
