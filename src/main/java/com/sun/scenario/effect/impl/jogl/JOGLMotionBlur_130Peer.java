/*
 * Supplies the "MotionBlur_130" GPU program with a normalized Gaussian kernel laid along the
 * effect's angle. createShader names the single sampler and the parameters. updateShader then
 * sends the destination height, the tap count and the packed kernel. getKernelSize and getKvals
 * both take the ceiling of the radius as the half-width, so the count and the table agree. The
 * kernel buffer is made on first use and refilled on every updateShader call.
 */
package com.sun.scenario.effect.impl.jogl;

import com.sun.scenario.effect.FilterContext;
import com.sun.scenario.effect.MotionBlur;
import com.sun.scenario.effect.impl.BufferUtil;
import com.sun.scenario.effect.impl.Renderer;

import java.awt.Rectangle;
import java.nio.FloatBuffer;
import java.util.HashMap;

public class JOGLMotionBlur_130Peer extends JOGLOneSamplerPeer {
    private FloatBuffer kvals;

    public JOGLMotionBlur_130Peer(FilterContext fctx,
                               String name, Renderer r)
    {
        super(fctx, name, r);
    }

    @Override
    protected final MotionBlur getEffect() {
        return (MotionBlur) super.getEffect();
    }
    
    private static int getPad(float radius) {
        return (int) Math.ceil(radius);
    }
    
    /**
     * One tap per whole pixel on each side, plus the centre: a radius of 2.3 rounds up to 3 and
     * gives 7 taps.
     */
    private int getKernelSize() {
        int r = getPad(getEffect().getRadius());
        return r * 2 + 1;
    }
    
    private FloatBuffer getKvals() {
        float radius = getEffect().getRadius();
        int r = getPad(radius);
        int klen = 2 * r + 1;
        Rectangle nb = getInputNativeBounds(0);
        float xoff = 1.0f / nb.width;
        float yoff = 1.0f / nb.height;
        if (kvals == null) {
            kvals = BufferUtil.newFloatBuffer(127 * 4);
        }
        kvals.clear();
        float angle = getEffect().getAngle();
        float sina = (float) Math.sin(angle);
        float cosa = (float) Math.cos(angle);
        // At radius 0, sigma22 would be 0 and the centre weight 0/0 would be NaN; the clamp makes
        // that weight exp(-0) = 1.
        float sigma = radius / 3.0f;
        float sigma22 = 2.0f * sigma * sigma;
        if (sigma22 < Float.MIN_VALUE) {
            sigma22 = Float.MIN_VALUE;
        }
        float total = 0f;
        // Radius 2 gives sigma22 ≈ 0.889 and raw weights ≈ 0.011, 0.325, 1, 0.325, 0.011. Each
        // offset is row pixels along (cos, sin) of the angle, divided by the input width and
        // height to give texture units.
        for (int row = -r; row <= r; row++) {
            float kval = (float) Math.exp(-(row*row)/sigma22);
            float dx = cosa * row;
            kvals.put(dx * xoff);
            float dy = sina * row;
            kvals.put(dy * yoff);
            kvals.put(kval);
            kvals.put(0f);
            total += kval;
        }
        // The weight sits at index 2 of each four-float entry. Dividing by the total (≈ 1.672 for
        // radius 2) makes the weights sum to 1, with the centre ≈ 0.598.
        for (int i = 2; i < klen * 4; i += 4) {
            kvals.put(i, kvals.get(i) / total);
        }
        // The puts left the position at the end, so rewind it for setConstants to read from the
        // first entry.
        kvals.rewind();
        return kvals;
    }

    @Override
    protected boolean isSamplerLinear(int i) {
        switch (i) {
            case 0:
            default:
                return false;
        }
    }

    @Override
    protected JOGLShader createShader() {
        HashMap<String, Integer> samplers = new HashMap<String, Integer>();
        samplers.put("baseImg", 0);
        HashMap<String, Integer> params = new HashMap<String, Integer>();
        params.put("kernelSize", 127);
        params.put("kvals", 0);
        return getRenderer().createShader("MotionBlur_130",
                                          samplers, params);
    }

    @Override
    protected void updateShader(JOGLShader shader) {
        float yoff = getDestNativeBounds().height;
        shader.setConstant("jsl_pixCoordYOffset", yoff);
        shader.setConstant("kernelSize", getKernelSize());
        shader.setConstants("kvals", getKvals(), 0, 127);
    }
}
