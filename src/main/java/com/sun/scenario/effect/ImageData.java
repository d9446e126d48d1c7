/*
 * An image together with the context it belongs to and the bounds it covers.
 */
package com.sun.scenario.effect;

import java.awt.Rectangle;

public class ImageData {
    private final FilterContext fctx;
    private final Object image;
    private final Rectangle bounds;

    public ImageData(FilterContext fctx, Object image, Rectangle bounds) {
        this.fctx = fctx;
        this.image = image;
        this.bounds = bounds;
    }

    public Object getImage() {
        return image;
    }

    public Rectangle getBounds() {
        return bounds;
    }
}
