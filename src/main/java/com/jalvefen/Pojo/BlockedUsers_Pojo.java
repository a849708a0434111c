/*
 * Plain holder of a blocked user's name and id.
 */
package com.jalvefen.Pojo;

/**
 * A blocked user row.
 */
public class BlockedUsers_Pojo {
    private String userName;
    private String userId;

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
}
