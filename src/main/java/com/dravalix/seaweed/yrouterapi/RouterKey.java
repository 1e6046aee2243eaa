/*
 * Groups string key constants inside a source-only annotation, so the annotation leaves no trace
 * in compiled classes; every field is implicitly public, static and final.
 */
package com.dravalix.seaweed.yrouterapi;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
@Documented
public @interface RouterKey {
    String DEFAULT_KEY = "default_key";
    String ROUTER_APP_HOME = "router_app_home";
    String ROUTER_CLOCK_HOME = "router_clock_home";
    String ROUTER_INFORMATION_DETAIL = "router_information_detail";

    /**
     * Unlike the keys above, these three carry no router prefix.
     */
    String INFORMATION_LIST = "information_list";
    String QUESTION_LIST = "question_list";
    String JOURNAL_RELEASE = "journal_release";
}
