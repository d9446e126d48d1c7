/*
 * Blurs its input along a line: radius in pixels, angle in radians.
 */
package com.sun.scenario.effect;

public class MotionBlur extends Effect {
    private final float radius;
    private final float angle;

    public MotionBlur(float radius, float angle) {
        this.radius = radius;
        this.angle = angle;
    }

    public float getRadius() {
        return radius;
    }

    public float getAngle() {
        return angle;
    }
}
