/*
 * Defines the string keys for the nine privilege features. It also defines a StringDef annotation,
 * so lint can flag any String field or parameter marked with it that takes another value.
 * Retention is SOURCE, so the check exists only at build time and nothing is enforced at run time.
 */
package com.dravalix.seaweed.module.privilege;

import androidx.annotation.StringDef;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Lint accepts only the values listed here, so a new key must be added both to this list and as a
 * constant below.
 */
@StringDef({
        HomePrivilegeFuncType.PRIVILEGE_SEAFARERS_HEALTHY,//海员健康
        HomePrivilegeFuncType.PRIVILEGE_SEAFARERS_SISTER_HOME,//海嫂之家
        HomePrivilegeFuncType.PRIVILEGE_SEAFARERS_COMMUNICATION,//海员通信
        HomePrivilegeFuncType.PRIVILEGE_SEAFARERS_TOOLS,//航运工具
        HomePrivilegeFuncType.PRIVILEGE_SEAFARERS_FINANCE,//海员金融
        HomePrivilegeFuncType.PRIVILEGE_SEAFARERS_ONLINE_TRAIN,//线上培训
        HomePrivilegeFuncType.PRIVILEGE_SEAFARERS_BRANCH,//海上支部
        HomePrivilegeFuncType.PRIVILEGE_SEAFARERS_SHOPPING,//海员购物
        HomePrivilegeFuncType.PRIVILEGE_SEAFARERS_CAREER_PLANNING,//职业规划

})
@Retention(RetentionPolicy.SOURCE)
@Documented
public @interface HomePrivilegeFuncType {
    // Constants in an annotation type are implicitly public static final. They are plain strings,
    // so callers compare them with equals, as the fragment's click handler does.
    String PRIVILEGE_SEAFARERS_HEALTHY = "privilege_seafarers_healthy";
    String PRIVILEGE_SEAFARERS_SISTER_HOME = "privilege_seafarers_sister_home";
    String PRIVILEGE_SEAFARERS_COMMUNICATION = "privilege_seafarers_communication";
    String PRIVILEGE_SEAFARERS_TOOLS = "privilege_seafarers_tools";
    String PRIVILEGE_SEAFARERS_FINANCE = "privilege_seafarers_finance";
    String PRIVILEGE_SEAFARERS_ONLINE_TRAIN = "privilege_seafarers_online_train";
    String PRIVILEGE_SEAFARERS_BRANCH = "privilege_seafarers_branch";
    String PRIVILEGE_SEAFARERS_SHOPPING = "privilege_seafarers_shopping";
    String PRIVILEGE_SEAFARERS_CAREER_PLANNING = "privilege_seafarers_career_planning";

}
