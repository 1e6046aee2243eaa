/*
 * Holds one recommended user: avatar, name, answer count, a status flag and a uuid.
 */
package com.dravalix.common.bean.questions;

import java.io.Serializable;

/**
 * 推荐用户
 */

public class RecommendUserBean implements Serializable {
    public String avatar;
    public String first_name;
    public int answer_count;
    public boolean status;
    public String uuid;
}
