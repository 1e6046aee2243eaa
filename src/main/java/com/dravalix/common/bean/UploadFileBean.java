/*
 * Serializable record of an uploaded file, holding the server id, related question, image path,
 * video content and timestamps.
 */
package com.dravalix.common.bean;

import java.io.Serializable;

public class UploadFileBean implements Serializable {


    /**
     * id : 2
     * log : 1571815528846951570
     * question : 2201
     * image_url : /upload/20191023173122ASCFGG
     * videos_content :
     * create_time : 20191023173122
     * update_time : 20191023171845
     */

    public int id;
    public String log;
    public String question;
    public String image_url;
    public String videos_content;
    public String create_time;
    public String update_time;

    /**
     * Builds a record from just the image path and video content, leaving the id and timestamps at
     * their defaults.
     */
    public UploadFileBean(String image_url, String videos_content) {
        this.image_url = image_url;
        this.videos_content = videos_content;
    }

    /**
     * No-argument constructor so the record can also be built without data.
     */
    public UploadFileBean() {
    }
}
