/*
 * Holds one journal log in private fields behind plain getters and setters: text, position,
 * author, counts of collections, comments and likes, and a list of LogMaterialBean items. No
 * method works out or checks anything. Each getter returns its field as stored, so strings and the
 * list stay null until they are set.
 */
package com.dravalix.common.bean.journal;

import java.util.List;

public class JournalBean {

    private int id;
    private String log_text;
    private String log_release_position;
    private int log_collection_num;
    private int log_comment_num;
    private int log_liked_num;
    /**
     * Typed Object rather than String, so callers get whatever value was stored and must check its
     * runtime type before treating it as text.
     */
    private Object avatar;
    private String first_name;
    private String create_time;
    private int log_auth;
    private String user;
    /**
     * Null until it is set. getLog_material returns this same list reference, so changes made
     * through it show up in the bean.
     */
    private List<LogMaterialBean> log_material;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getLog_text() {
        return log_text;
    }

    public void setLog_text(String log_text) {
        this.log_text = log_text;
    }

    public String getLog_release_position() {
        return log_release_position;
    }

    public void setLog_release_position(String log_release_position) {
        this.log_release_position = log_release_position;
    }

    public int getLog_collection_num() {
        return log_collection_num;
    }

    public void setLog_collection_num(int log_collection_num) {
        this.log_collection_num = log_collection_num;
    }

    public int getLog_comment_num() {
        return log_comment_num;
    }

    public void setLog_comment_num(int log_comment_num) {
        this.log_comment_num = log_comment_num;
    }

    public int getLog_liked_num() {
        return log_liked_num;
    }

    public void setLog_liked_num(int log_liked_num) {
        this.log_liked_num = log_liked_num;
    }

    public Object getAvatar() {
        return avatar;
    }

    public void setAvatar(Object avatar) {
        this.avatar = avatar;
    }

    public String getFirst_name() {
        return first_name;
    }

    public void setFirst_name(String first_name) {
        this.first_name = first_name;
    }

    public String getCreate_time() {
        return create_time;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    public int getLog_auth() {
        return log_auth;
    }

    public void setLog_auth(int log_auth) {
        this.log_auth = log_auth;
    }

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public List<LogMaterialBean> getLog_material() {
        return log_material;
    }

    public void setLog_material(List<LogMaterialBean> log_material) {
        this.log_material = log_material;
    }

    /**
     * One material entry of a log. It is static, so it can be created without a JournalBean
     * instance. Like avatar, image_url is typed Object, while videos_content is a String.
     */
    public static class LogMaterialBean {

        /**
         * Stored and returned as any Object; nothing here turns it into a string.
         */
        private Object image_url;
        private String videos_content;

        public Object getImage_url() {
            return image_url;
        }

        public void setImage_url(Object image_url) {
            this.image_url = image_url;
        }

        public String getVideos_content() {
            return videos_content;
        }

        public void setVideos_content(String videos_content) {
            this.videos_content = videos_content;
        }

    }
}
