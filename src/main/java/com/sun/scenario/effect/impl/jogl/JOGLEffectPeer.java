/*
 * The base of every JOGL effect peer: it holds the effect of the current pass, the destination
 * and input bounds, and the renderer that draws the pass.
 */
package com.sun.scenario.effect.impl.jogl;

import com.sun.scenario.effect.Effect;
import com.sun.scenario.effect.FilterContext;
import com.sun.scenario.effect.ImageData;
import com.sun.scenario.effect.impl.Renderer;

import java.awt.Rectangle;
import java.awt.image.BufferedImage;

public abstract class JOGLEffectPeer {
    private static final int MAX_INPUTS = 2;

    private final FilterContext fctx;
    private final String name;
    private final JOGLRenderer renderer;
    private Effect effect;
    private final Rectangle destBounds = new Rectangle();
    private final Rectangle destNativeBounds = new Rectangle();
    private final Rectangle[] inputBounds = new Rectangle[MAX_INPUTS];
    private final Rectangle[] inputNativeBounds = new Rectangle[MAX_INPUTS];

    protected JOGLEffectPeer(FilterContext fctx, String name, Renderer r) {
        this.fctx = fctx;
        this.name = name;
        this.renderer = (JOGLRenderer) r;
    }

    /** Runs one pass of the effect over the inputs; the result covers the first input's bounds. */
    public ImageData filter(Effect effect, ImageData... inputs) {
        destBounds.setBounds(inputs[0].getBounds());
        return filterImpl(effect, inputs);
    }

    abstract ImageData filterImpl(Effect effect, ImageData... inputs);

    protected abstract JOGLShader createShader();

    protected abstract void updateShader(JOGLShader shader);

    protected abstract boolean isSamplerLinear(int i);

    protected FilterContext getFilterContext() {
        return fctx;
    }

    protected JOGLRenderer getRenderer() {
        return renderer;
    }

    protected void setEffect(Effect effect) {
        this.effect = effect;
    }

    protected Effect getEffect() {
        return effect;
    }

    protected Rectangle getDestBounds() {
        return destBounds;
    }

    protected BufferedImage getDestImageFromPool(int w, int h) {
        return new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB_PRE);
    }

    protected void setDestNativeBounds(int w, int h) {
        destNativeBounds.setBounds(0, 0, w, h);
    }

    protected Rectangle getDestNativeBounds() {
        return destNativeBounds;
    }

    protected void setInputBounds(int i, Rectangle r) {
        inputBounds[i] = r;
    }

    protected void setInputNativeBounds(int i, Rectangle r) {
        inputNativeBounds[i] = r;
    }

    protected Rectangle getInputNativeBounds(int i) {
        return inputNativeBounds[i];
    }

    /**
     * The texture coordinates {x1, y1, x2, y2} of the destination bounds inside input i: the
     * input's pixels sit at the origin of a texture of its native size.
     */
    protected float[] getSourceRegion(int i) {
        Rectangle ib = inputBounds[i];
        Rectangle nb = inputNativeBounds[i];
        Rectangle db = destBounds;
        return new float[] {
            (float) (db.x - ib.x) / nb.width,
            (float) (db.y - ib.y) / nb.height,
            (float) (db.x + db.width - ib.x) / nb.width,
            (float) (db.y + db.height - ib.y) / nb.height,
        };
    }
}
