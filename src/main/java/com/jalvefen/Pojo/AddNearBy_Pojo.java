package com.jalvefen.Pojo;

/**
 * A nearby user: a user as a search finds him, with his distance.
 */
public class AddNearBy_Pojo extends Add_Snapit_Users_Pojo {
    /**
     * The only field added to a search result, kept as a String.
     */
    private String distance;

    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }
}
