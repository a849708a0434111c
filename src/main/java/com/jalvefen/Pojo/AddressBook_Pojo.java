package com.jalvefen.Pojo;

/**
 * An address book contact who uses the app; isFriend "0" means not a friend yet.
 */
public class AddressBook_Pojo {
    private String userName;
    private String userId;
    /**
     * Filled from the "isFriend" field of the checkContacts response and kept as text.
     */
    private String isFriend;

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
}
