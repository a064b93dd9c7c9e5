/*
 * An immutable width and height pair; DisplayAd turns it into the ad view's layout params whenever
 * both the view and a size exist.
 */
package com.torrobex.sdk;

/** The size of an ad's view, in pixels. */
public class CEAdSize {
    private final int width;
    private final int height;

    public CEAdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
