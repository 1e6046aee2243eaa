/*
 * Plain data holder for one user record with an id, avatar, followed-user value, first name and
 * draft id. Fields are set either all at once through the five-argument constructor or one by one
 * through the setters, and each getter returns the stored field unchanged.
 */
package com.dravalix.common.db;

public class JournalUsersEntity {
    private Long id;//id

    private String avatar;

    private String followUser;

    private String firstName;

    private Long draftsId;//草稿id

    public JournalUsersEntity(Long id, String avatar, String followUser, String firstName, Long draftsId) {
        this.id = id;
        this.avatar = avatar;
        this.followUser = followUser;
        this.firstName = firstName;
        this.draftsId = draftsId;
    }

    /**
     * The no-argument constructor leaves every field null, including the boxed Long ids, so
     * callers must null-check before unboxing them.
     */
    public JournalUsersEntity() {
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getFollowUser() {
        return followUser;
    }

    public void setFollowUser(String followUser) {
        this.followUser = followUser;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public Long getDraftsId() {
        return draftsId;
    }

    public void setDraftsId(Long draftsId) {
        this.draftsId = draftsId;
    }
}
