/*
 * Runs one filter pass on the GPU for an effect with a single input image. It uploads the input as
 * a texture, draws it through the subclass's shader into a destination image taken from
 * getDestImageFromPool, and reads the pixels back. Subclasses supply createShader, updateShader
 * and isSamplerLinear.
 */
package com.sun.scenario.effect.impl.jogl;

import com.sun.scenario.effect.Effect;
import com.sun.scenario.effect.FilterContext;
import com.sun.scenario.effect.ImageData;
import com.sun.scenario.effect.impl.Renderer;

import java.awt.Rectangle;
import java.awt.image.BufferedImage;

/**
 * Base peer for single-input effects in JOGL.
 */
public abstract class JOGLOneSamplerPeer extends JOGLEffectPeer {
    /**
     * Created on first use and kept for every later pass of this peer.
     */
    private JOGLShader shader;

    protected JOGLOneSamplerPeer(FilterContext fctx, String name, Renderer r) {
        super(fctx, name, r);
    }

    @Override
    ImageData filterImpl(Effect effect, ImageData... inputs) {
        setEffect(effect);

        BufferedImage src = (BufferedImage)inputs[0].getImage();
        Rectangle srcBounds = inputs[0].getBounds();

        Rectangle dstBounds = getDestBounds();
        int dstw = dstBounds.width;
        int dsth = dstBounds.height;
        BufferedImage dst = getDestImageFromPool(dstw, dsth);
        // This must come before updateShader, which may read the destination native bounds.
        setDestNativeBounds(dst.getWidth(), dst.getHeight());

        JOGLRenderer renderer = getRenderer();

        renderer.enable(dstw, dsth);
        JOGLTexture srcTex = renderer.getTexture(src, srcBounds);
        setInputBounds(0, srcBounds);
        // Set before getSourceRegion and updateShader, both of which may read the input native
        // bounds.
        setInputNativeBounds(0, srcTex.getNativeBounds());

        float[] srcRect = getSourceRegion(0);

        if (shader == null) {
            shader = createShader();
        }
        shader.enable();
        updateShader(shader);

        float dx1 = 0, dy1 = 0, dx2 = dstw, dy2 = dsth;
        float tx1 = srcRect[0], ty1 = srcRect[1], tx2 = srcRect[2], ty2 = srcRect[3];
        renderer.drawTexture(srcTex, isSamplerLinear(0),
                dx1, dy1, dx2, dy2,
                tx1, ty1, tx2, ty2);

        // Copies the drawn result into dst before the shader is disabled and the texture is
        // released.
        renderer.readPixels(dst, dstw, dsth);
        shader.disable();
        renderer.releaseTexture(srcTex);
        renderer.disable();

        return new ImageData(getFilterContext(), dst, dstBounds);
    }
}
