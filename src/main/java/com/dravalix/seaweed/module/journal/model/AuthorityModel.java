/*
 * Holds a journal's visibility setting and the chosen friends, and joins those friends' first
 * names into one display string.
 */
package com.dravalix.seaweed.module.journal.model;

import com.dravalix.common.bean.journal.MyFollowFriendListBean;
import com.dravalix.common.utils.ListUtil;

import java.io.Serializable;
import java.util.List;

/**
 * 日记可见设置数据类
 *
 */
public class AuthorityModel implements Serializable {

    public int log_auth = 0;
    public List<MyFollowFriendListBean> list;


    public String getText() {
        if (ListUtil.isEmpty(list)) {
            return "";
        }
        int size = list.size();
        if (size == 1) {
            return list.get(0).first_name;
        }
        // Two or more names are joined with 、 placed only between entries, never after the last:
        // names A, B, C give "A、B、C".
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < list.size(); i++) {
            sb.append(list.get(i).first_name);
            if (i != list.size() - 1) {
                sb.append("、");
            }

        }
        return sb.toString();
    }
}
