/*
 * Carries a list_type tag, which is "qa" unless the one-argument constructor sets another.
 */
package com.dravalix.common.bean.home;

public class HomeRecommendListBean {
    public String list_type = "qa";

    public HomeRecommendListBean() {
    }

    public HomeRecommendListBean(String list_type) {
        this.list_type = list_type;
    }
}
