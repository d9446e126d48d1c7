/*
 * A GL texture holding one uploaded image, and the size it was allocated with.
 */
package com.sun.scenario.effect.impl.jogl;

import java.awt.Rectangle;

public class JOGLTexture {
    private final int texID;
    private final Rectangle nativeBounds;

    JOGLTexture(int texID, int width, int height) {
        this.texID = texID;
        this.nativeBounds = new Rectangle(0, 0, width, height);
    }

    int getTextureID() {
        return texID;
    }

    public Rectangle getNativeBounds() {
        return nativeBounds;
    }
}
