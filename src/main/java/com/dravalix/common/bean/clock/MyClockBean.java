/*
 * Holds the current user's own clock entry: nickname, avatar, create_time, rank, and a material
 * list that reuses QuestionMaterialBean from questions.
 */
package com.dravalix.common.bean.clock;

import com.dravalix.common.bean.questions.QuestionMaterialBean;

import java.util.List;

public class MyClockBean  {
    /**
     * material : [{"image_url":"","videos_content":""}]
     * nickname :
     * avatar :
     * create_time :
     * rank : 0
     */

    public String nickname;
    public String avatar;
    public String create_time;
    public int rank;
    public List<QuestionMaterialBean> material;
}
