package com.dravalix.common.bean.me;

/**
 * 我的粉丝列表
 */

public class MyFansListBean {
}
