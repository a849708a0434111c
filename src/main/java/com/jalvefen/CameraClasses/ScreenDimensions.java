/*
 * Holds the display height and width, an orientation value and an aspect ratio as plain fields
 * with getters and setters, and computes nothing itself.
 */
package com.jalvefen.CameraClasses;

/**
 * Display size, orientation and aspect ratio worked out for the camera preview.
 */
public class ScreenDimensions {
    private int displayHeight;
    private int displayWidth;
    private int orientation;
    /**
     * Stays 0.0, like the int fields stay 0, until its setter is called.
     */
    private double aspectratio;

    public int getDisplayHeight() {
        return displayHeight;
    }

    public void setDisplayHeight(int displayHeight) {
        this.displayHeight = displayHeight;
    }

    public int getDisplayWidth() {
        return displayWidth;
    }

    public void setDisplayWidth(int displayWidth) {
        this.displayWidth = displayWidth;
    }

    public int getOrientation() {
        return orientation;
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    public double getAspectratio() {
        return aspectratio;
    }

    public void setAspectratio(double aspectratio) {
        this.aspectratio = aspectratio;
    }
}
