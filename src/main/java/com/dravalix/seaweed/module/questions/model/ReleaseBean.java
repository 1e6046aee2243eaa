/*
 * Serializable holder for one post's fields: title, description, classify id and material, plus
 * port, ship name, position, log text and visibility data. The no-argument constructor leaves
 * releaseType null.
 */
package com.dravalix.seaweed.module.questions.model;

import com.dravalix.common.bean.questions.QuestionMaterialBean;

import java.io.Serializable;
import java.util.List;

public class ReleaseBean implements Serializable {
    public int classify_id;
    /**
     * Title and description start as empty strings rather than null.
     */
    public String question_title = "";
    public String describe = "";
    public List<QuestionMaterialBean> material;
    public String releaseType; //发布问答的类型
    public String content;

    public int question_id;
    public int mmsi;
    public String port;
    public double latitude;
    public double longitude;
    public String ship_name;
    public String log_text;
    public String log_release_position;
    public int log_auth;
    public List<String> visible_user;

    public ReleaseBean() {
    }

    public ReleaseBean(String releaseType) {
        this.releaseType = releaseType;
    }
}
