/*
 * Wraps the list of recommended users under the key result.
 */
package com.dravalix.common.bean.questions;

import java.util.List;

/**
 * 推荐用户
 */

public class RecommendUserBeanWrapper {


    public List<RecommendUserBean> result;

}
