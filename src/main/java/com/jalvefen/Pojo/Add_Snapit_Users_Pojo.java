/*
 * Plain holder for one user found by a search, with name, id and friend and block flags as
 * strings.
 */
package com.jalvefen.Pojo;

/**
 * A username search result; isFriend "0" means not a friend yet.
 */
public class Add_Snapit_Users_Pojo {
    private String username;
    private String userid;
    private String isFriend;
    /**
     * Set through its setter but has no getter in this class.
     */
    private String isBlocked;

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public String getIsFriend() {
        return isFriend;
    }

    public void setIsFriend(String isFriend) {
        this.isFriend = isFriend;
    }

    public void setIsBlocked(String isBlocked) {
        this.isBlocked = isBlocked;
    }
}
