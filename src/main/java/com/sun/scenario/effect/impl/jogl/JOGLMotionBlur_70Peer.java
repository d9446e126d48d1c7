/*
 * Feeds a GPU motion blur over one input image by turning the effect's radius and angle into a
 * Gaussian kernel of texture offsets and weights laid along that angle. The base class creates the
 * shader once and calls updateShader on each pass, after it has set the input and destination
 * native bounds that getKvals and updateShader read.
 */
package com.sun.scenario.effect.impl.jogl;

import com.sun.scenario.effect.FilterContext;
import com.sun.scenario.effect.MotionBlur;
import com.sun.scenario.effect.impl.BufferUtil;
import com.sun.scenario.effect.impl.Renderer;

import java.awt.Rectangle;
import java.nio.FloatBuffer;
import java.util.HashMap;

public class JOGLMotionBlur_70Peer extends JOGLOneSamplerPeer
{
    /**
     * Reused on each pass; it holds 127 entries of x offset, y offset, weight and padding, so
     * ceil(radius) must stay at most 63.
     */
    private FloatBuffer kvals;

    public JOGLMotionBlur_70Peer(FilterContext fctx, String name, Renderer r) {
        super(fctx,name,r);
    }

    @Override
    protected final MotionBlur getEffect() {
        return (MotionBlur) super.getEffect();
    }

    private static int getPad(float radius) {
        return (int) Math.ceil(radius);
    }

    private int getKernelSize() {
        int r = getPad(getEffect().getRadius());
        return (r * 2) + 1;
    }

    private FloatBuffer getKvals() {
        float radius = getEffect().getRadius();
        int r = getPad(radius);
        int klen = (r * 2) + 1;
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
        float sigma = radius / 3;
        float sigma22 = 2 * sigma * sigma;
        // At radius 0, row 0 would compute 0/0 and give a NaN weight; with this floor it gives
        // exp(-0) = 1.
        if (sigma22 < Float.MIN_VALUE) {
            sigma22 = Float.MIN_VALUE;
        }
        float total = 0.0f;
        // Example: radius 1.5 gives r 2 and sigma22 0.5, so the raw weights are 1, about 0.135 and
        // about 0.0003, for a total of about 1.271.
        for (int row = -r; row <= r; row++) {
            float kval = (float) Math.exp(-(row*row)/sigma22);
            float dx = row * cosa;
            kvals.put(dx * xoff);
            float dy = row * sina;
            kvals.put(dy * yoff);
            kvals.put(kval); // factor
            kvals.put(0f); // unused
            total += kval;
        }
        // Divides the weight at index 2 of each entry by the total so the kernel sums to 1; the
        // centre weight above becomes about 0.787.
        for (int i = 2; i < klen * 4; i+=4) {
            kvals.put(i, kvals.get(i) / total);
        }
        // Only the first klen entries are rewritten; rewinding lets the upload read from entry 0.
        kvals.rewind();
        return kvals;
    }

    @Override
    protected boolean isSamplerLinear(int sampler) {
        // Every sampler index returns false, so the input is sampled without linear filtering.
        switch (sampler) {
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
        return getRenderer().createShader("MotionBlur_70", samplers, params);
    }

    @Override
    protected void updateShader(JOGLShader shader) {
        final float yoff = getDestNativeBounds().height;
        shader.setConstant("jsl_pixCoordYOffset", yoff);
        shader.setConstant("kernelSize", getKernelSize());
        shader.setConstants("kvals", getKvals(), 0, 127);
    }
}
