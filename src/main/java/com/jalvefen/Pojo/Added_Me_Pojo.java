/*
 * Plain holder for one user who added the current user: name, id and friend and block flags as
 * strings.
 */
package com.jalvefen.Pojo;

/**
 * A user who added the current user; isFriend "0" means not added back.
 */
public class Added_Me_Pojo {
    private String userName;
    private String userId;
    private String isFriend;
    /**
     * Set through its setter but has no getter in this class.
     */
    private String isBlocked;

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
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
