/*
 * Checks the JOGL motion blur peers on the GPU through one shared renderer: each test builds an
 * image, picks a peer with MotionBlurExample.createPeer, runs one filter pass and inspects the
 * premultiplied ARGB ints of the result. A single opaque white dot at (CX, CY) makes the kernel's
 * spread visible, and the alpha total shows whether its weights sum to about one.
 */
package com.sun.scenario.effect.impl.jogl;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.scenario.effect.FilterContext;
import com.sun.scenario.effect.ImageData;
import com.sun.scenario.effect.MotionBlur;

import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class MotionBlurPeerTest {
    /**
     * W leaves room for the widest blur tested: with the dot at column 70 and r at most 63, the
     * row checks read columns 7 through 133.
     */
    private static final int W = 140;
    private static final int H = 21;
    private static final int CX = 70;
    private static final int CY = 10;

    private static FilterContext fctx;
    private static JOGLRenderer renderer;

    /**
     * One renderer, and so one offscreen GL drawable, is built once and shared by every test and
     * every peer.
     */
    @BeforeAll
    static void createRenderer() {
        fctx = new FilterContext();
        renderer = new JOGLRenderer();
    }

    private static BufferedImage dotImage() {
        BufferedImage img = new BufferedImage(W, H, BufferedImage.TYPE_INT_ARGB_PRE);
        img.setRGB(CX, CY, 0xffffffff);
        return img;
    }

    private static int[] blur(JOGLEffectPeer peer, BufferedImage img, float radius, float angle) {
        ImageData in = new ImageData(fctx, img, new Rectangle(0, 0, img.getWidth(), img.getHeight()));
        BufferedImage out = (BufferedImage) peer.filter(new MotionBlur(radius, angle), in).getImage();
        return ((DataBufferInt) out.getRaster().getDataBuffer()).getData();
    }

    private static int alpha(int[] px, int x, int y) {
        // The unsigned shift gives the alpha byte as 0 to 255.
        return px[y * W + x] >>> 24;
    }

    @Test
    void everyPeerSpreadsTheDotAlongItsRowOnly() {
        for (int n : MotionBlurExample.SIZES) {
            // r is the largest radius whose 2r+1 taps fit in N, so each N selects its own peer:
            // N=20 gives r=9 and 19 taps. The cap at 127 makes N=130 use r=63, whose 127 taps are
            // too many for the 120 peer.
            int r = (Math.min(n, 127) - 1) / 2;
            JOGLEffectPeer peer = MotionBlurExample.createPeer(fctx, renderer, r);
            assertEquals("JOGLMotionBlur_" + n + "Peer", peer.getClass().getSimpleName());
            int[] px = blur(peer, dotImage(), r, 0f);
            int sum = 0;
            for (int y = 0; y < H; y++) {
                for (int x = 0; x < W; x++) {
                    int a = alpha(px, x, y);
                    if (y != CY) {
                        assertEquals(0, a, "N=" + n + " off row at " + x + "," + y);
                    }
                    sum += a;
                }
            }
            for (int d = 1; d <= r; d++) {
                assertEquals(alpha(px, CX - d, CY), alpha(px, CX + d, CY), 1, "N=" + n + " d=" + d);
            }
            assertTrue(alpha(px, CX + r / 2, CY) > 0, "N=" + n + " no spread");
            assertTrue(alpha(px, CX, CY) < 255, "N=" + n + " centre kept whole");
            // The alpha total must stay within r+1 of the dot's 255.
            assertEquals(255, sum, r + 1, "N=" + n + " total");
        }
    }

    @Test
    void rightAngleSpreadsTheDotAlongItsColumn() {
        // Radius 4 needs 9 taps, so the N=10 peer runs; at a right angle the spread must stay in
        // column CX.
        int[] px = blur(MotionBlurExample.createPeer(fctx, renderer, 4), dotImage(), 4, (float) (Math.PI / 2));
        for (int y = 0; y < H; y++) {
            for (int x = 0; x < W; x++) {
                if (x != CX) {
                    assertEquals(0, alpha(px, x, y), "off column at " + x + "," + y);
                }
            }
        }
        assertTrue(alpha(px, CX, CY - 2) > 0);
        assertEquals(alpha(px, CX, CY - 2), alpha(px, CX, CY + 2), 1);
    }

    @Test
    void radiusZeroKeepsEveryPixel() {
        BufferedImage img = new BufferedImage(W, H, BufferedImage.TYPE_INT_ARGB_PRE);
        for (int i = 0; i < W * H; i++) {
            // Every pixel is opaque, so premultiplied and plain ARGB agree and the raw ints can be
            // compared exactly.
            img.setRGB(i % W, i / W, 0xff000000 | (i * 40503 & 0xffffff));
        }
        int[] expected = ((DataBufferInt) img.getRaster().getDataBuffer()).getData().clone();
        // Radius 0 needs one tap, so the N=10 peer runs and must copy each pixel unchanged
        // whatever the angle.
        int[] px = blur(MotionBlurExample.createPeer(fctx, renderer, 0), img, 0f, 0.3f);
        assertArrayEquals(expected, px);
    }

    @Test
    void reusedPeerMatchesAFreshOne() {
        // Radius 12 needs 25 taps, so both the reused and the fresh instance are N=30 peers; the
        // radius 2 pass must not depend on what the radius 12 pass left in the peer.
        JOGLEffectPeer reused = MotionBlurExample.createPeer(fctx, renderer, 12);
        blur(reused, dotImage(), 12, 0f);
        int[] second = blur(reused, dotImage(), 2, 0f);
        int[] fresh = blur(MotionBlurExample.createPeer(fctx, renderer, 12), dotImage(), 2, 0f);
        assertArrayEquals(fresh, second);
    }
}
