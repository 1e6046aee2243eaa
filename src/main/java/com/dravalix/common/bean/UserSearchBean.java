/*
 * Search result wrapper whose result list holds the matching followed-friend entries.
 */
package com.dravalix.common.bean;

import com.dravalix.common.bean.journal.MyFollowFriendListBean;

import java.util.List;

public class UserSearchBean {
    public List<MyFollowFriendListBean> result;
}
