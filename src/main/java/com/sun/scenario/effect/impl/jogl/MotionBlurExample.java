/*
 * Blurs a PNG along an angle by a radius on the GPU: reads the input, runs the smallest
 * JOGLMotionBlur_<N>Peer that holds the kernel, and writes the output PNG.
 */
package com.sun.scenario.effect.impl.jogl;

import com.sun.scenario.effect.FilterContext;
import com.sun.scenario.effect.ImageData;
import com.sun.scenario.effect.MotionBlur;
import com.sun.scenario.effect.impl.Renderer;

import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import javax.imageio.ImageIO;

public class MotionBlurExample {
    /** The kernel sizes that a JOGLMotionBlur_<N>Peer class exists for. */
    static final int[] SIZES = {10, 20, 30, 40, 50, 60, 70, 80, 90, 110, 120, 130};

    /** The peer with the smallest N that holds the 2 * ceil(radius) + 1 taps of radius. */
    static JOGLEffectPeer createPeer(FilterContext fctx, JOGLRenderer renderer, float radius) {
        int taps = 2 * (int) Math.ceil(radius) + 1;
        for (int n : SIZES) {
            if (taps <= n) {
                try {
                    Class<?> c = Class.forName(
                            MotionBlurExample.class.getPackageName() + ".JOGLMotionBlur_" + n + "Peer");
                    return (JOGLEffectPeer) c
                            .getConstructor(FilterContext.class, String.class, Renderer.class)
                            .newInstance(fctx, "MotionBlur", renderer);
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        throw new IllegalArgumentException("No MotionBlur peer holds " + taps + " taps");
    }

    public static void main(String[] args) throws IOException {
        if (args.length < 4) {
            System.err.println("usage: MotionBlurExample in.png out.png radius angle-in-radians");
            System.exit(2);
        }
        BufferedImage src = ImageIO.read(new File(args[0]));
        if (src == null) {
            System.err.println("not a readable image: " + args[0]);
            System.exit(1);
        }
        float radius = Float.parseFloat(args[2]);
        float angle = Float.parseFloat(args[3]);
        FilterContext fctx = new FilterContext();
        JOGLRenderer renderer = new JOGLRenderer();
        JOGLEffectPeer peer = createPeer(fctx, renderer, radius);
        ImageData input = new ImageData(fctx, src,
                new Rectangle(0, 0, src.getWidth(), src.getHeight()));
        ImageData out = peer.filter(new MotionBlur(radius, angle), input);
        ImageIO.write((BufferedImage) out.getImage(), "png", new File(args[1]));
        System.out.println("Wrote " + args[1] + " with " + peer.getClass().getSimpleName());
        // JOGL's threads would keep the JVM alive.
        System.exit(0);
    }
}
