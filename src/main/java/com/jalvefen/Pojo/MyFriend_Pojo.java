/*
 * Holds one friend's name and id plus two display flags for the send list.
 */
package com.jalvefen.Pojo;

/**
 * A friend row: name, id and the send-list marks (plus while unselected, tick once selected).
 */
public class MyFriend_Pojo {
    private String userName;
    private String userId;
    /**
     * A new row starts with the plus shown and the tick hidden.
     */
    private boolean plusVisible = true;
    private boolean tickVisible;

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

    /**
     * Setters keep these unusual names and take the new visibility directly.
     */
    public void plusVisible(boolean visible) {
        this.plusVisible = visible;
    }

    public void TickVisible(boolean visible) {
        this.tickVisible = visible;
    }

    public boolean isplusVisible() {
        return plusVisible;
    }

    public boolean isTickVisible() {
        return tickVisible;
    }
}
