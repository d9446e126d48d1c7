/*
 * Draws filter passes with OpenGL through JOGL: an offscreen GL2 drawable is the target, each
 * input is uploaded as a texture and drawn through a GLSL fragment program as one quad, and the
 * target is read back into the destination image.
 */
package com.sun.scenario.effect.impl.jogl;

import com.jogamp.opengl.GL2;
import com.jogamp.opengl.GLCapabilities;
import com.jogamp.opengl.GLDrawableFactory;
import com.jogamp.opengl.GLOffscreenAutoDrawable;
import com.jogamp.opengl.GLProfile;
import com.sun.scenario.effect.impl.Renderer;

import java.awt.AlphaComposite;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;
import java.io.IOException;
import java.io.InputStream;
import java.nio.IntBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Map;

public class JOGLRenderer extends Renderer {
    private final GLOffscreenAutoDrawable drawable;

    public JOGLRenderer() {
        GLProfile profile = GLProfile.get(GLProfile.GL2);
        GLCapabilities caps = new GLCapabilities(profile);
        caps.setAlphaBits(8);
        caps.setOnscreen(false);
        caps.setFBO(true);
        drawable = GLDrawableFactory.getFactory(profile)
                .createOffscreenAutoDrawable(null, caps, null, 1, 1);
        drawable.display();
    }

    private GL2 getGL() {
        return drawable.getGL().getGL2();
    }

    /** Makes the context current with a w by h target whose pixel (0, 0) is at the origin. */
    public void enable(int w, int h) {
        if (drawable.getSurfaceWidth() != w || drawable.getSurfaceHeight() != h) {
            drawable.setSurfaceSize(w, h);
        }
        drawable.getContext().makeCurrent();
        GL2 gl = getGL();
        gl.glViewport(0, 0, w, h);
        gl.glMatrixMode(GL2.GL_PROJECTION);
        gl.glLoadIdentity();
        gl.glOrtho(0, w, 0, h, -1, 1);
        gl.glMatrixMode(GL2.GL_MODELVIEW);
        gl.glLoadIdentity();
        gl.glDisable(GL2.GL_BLEND);
        gl.glClearColor(0f, 0f, 0f, 0f);
        gl.glClear(GL2.GL_COLOR_BUFFER_BIT);
    }

    public void disable() {
        drawable.getContext().release();
    }

    /** Uploads the pixels of img inside bounds (in img's own coordinates from its corner). */
    public JOGLTexture getTexture(BufferedImage img, Rectangle bounds) {
        int w = bounds.width;
        int h = bounds.height;
        BufferedImage argb = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB_PRE);
        Graphics2D g = argb.createGraphics();
        g.setComposite(AlphaComposite.Src);
        g.drawImage(img, 0, 0, null);
        g.dispose();
        int[] pixels = ((DataBufferInt) argb.getRaster().getDataBuffer()).getData();
        GL2 gl = getGL();
        int[] id = new int[1];
        gl.glGenTextures(1, id, 0);
        gl.glBindTexture(GL2.GL_TEXTURE_2D, id[0]);
        gl.glPixelStorei(GL2.GL_UNPACK_ALIGNMENT, 4);
        gl.glTexImage2D(GL2.GL_TEXTURE_2D, 0, GL2.GL_RGBA8, w, h, 0,
                GL2.GL_BGRA, GL2.GL_UNSIGNED_INT_8_8_8_8_REV, IntBuffer.wrap(pixels));
        return new JOGLTexture(id[0], w, h);
    }

    public void releaseTexture(JOGLTexture tex) {
        getGL().glDeleteTextures(1, new int[] {tex.getTextureID()}, 0);
    }

    /**
     * Draws the quad (dx1, dy1)-(dx2, dy2) with tex on unit 0. Texture row 0 is the image's top
     * row and lands on target row 0, which readPixels gives back as the top row again.
     */
    public void drawTexture(JOGLTexture tex, boolean linear,
                            float dx1, float dy1, float dx2, float dy2,
                            float tx1, float ty1, float tx2, float ty2) {
        GL2 gl = getGL();
        gl.glActiveTexture(GL2.GL_TEXTURE0);
        gl.glEnable(GL2.GL_TEXTURE_2D);
        gl.glBindTexture(GL2.GL_TEXTURE_2D, tex.getTextureID());
        int filter = linear ? GL2.GL_LINEAR : GL2.GL_NEAREST;
        gl.glTexParameteri(GL2.GL_TEXTURE_2D, GL2.GL_TEXTURE_MIN_FILTER, filter);
        gl.glTexParameteri(GL2.GL_TEXTURE_2D, GL2.GL_TEXTURE_MAG_FILTER, filter);
        // Taps that fall outside the input read transparent black.
        gl.glTexParameteri(GL2.GL_TEXTURE_2D, GL2.GL_TEXTURE_WRAP_S, GL2.GL_CLAMP_TO_BORDER);
        gl.glTexParameteri(GL2.GL_TEXTURE_2D, GL2.GL_TEXTURE_WRAP_T, GL2.GL_CLAMP_TO_BORDER);
        gl.glTexParameterfv(GL2.GL_TEXTURE_2D, GL2.GL_TEXTURE_BORDER_COLOR,
                new float[] {0f, 0f, 0f, 0f}, 0);
        gl.glBegin(GL2.GL_QUADS);
        gl.glTexCoord2f(tx1, ty1);
        gl.glVertex2f(dx1, dy1);
        gl.glTexCoord2f(tx2, ty1);
        gl.glVertex2f(dx2, dy1);
        gl.glTexCoord2f(tx2, ty2);
        gl.glVertex2f(dx2, dy2);
        gl.glTexCoord2f(tx1, ty2);
        gl.glVertex2f(dx1, dy2);
        gl.glEnd();
        gl.glDisable(GL2.GL_TEXTURE_2D);
    }

    /** Copies the w by h target into dst, a TYPE_INT_ARGB_PRE image. */
    public void readPixels(BufferedImage dst, int w, int h) {
        int[] pixels = ((DataBufferInt) dst.getRaster().getDataBuffer()).getData();
        GL2 gl = getGL();
        gl.glPixelStorei(GL2.GL_PACK_ALIGNMENT, 4);
        gl.glReadPixels(0, 0, w, h, GL2.GL_BGRA, GL2.GL_UNSIGNED_INT_8_8_8_8_REV,
                IntBuffer.wrap(pixels));
    }

    /**
     * Compiles and links the fragment program name.frag found beside this class, binds each
     * sampler to its texture unit and looks up the location of each param.
     */
    public JOGLShader createShader(String name, Map<String, Integer> samplers,
                                   Map<String, Integer> params) {
        String source;
        try (InputStream in = JOGLRenderer.class.getResourceAsStream(name + ".frag")) {
            if (in == null) {
                throw new IllegalArgumentException("No shader source " + name + ".frag");
            }
            source = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read shader " + name, e);
        }
        GL2 gl = getGL();
        int frag = gl.glCreateShader(GL2.GL_FRAGMENT_SHADER);
        gl.glShaderSource(frag, 1, new String[] {source}, null, 0);
        gl.glCompileShader(frag);
        int[] status = new int[1];
        gl.glGetShaderiv(frag, GL2.GL_COMPILE_STATUS, status, 0);
        if (status[0] == 0) {
            throw new IllegalStateException("Shader " + name + " failed to compile: "
                    + infoLog(gl, frag, false));
        }
        int program = gl.glCreateProgram();
        gl.glAttachShader(program, frag);
        gl.glLinkProgram(program);
        gl.glGetProgramiv(program, GL2.GL_LINK_STATUS, status, 0);
        if (status[0] == 0) {
            throw new IllegalStateException("Shader " + name + " failed to link: "
                    + infoLog(gl, program, true));
        }
        JOGLShader shader = new JOGLShader(gl, program);
        shader.enable();
        for (Map.Entry<String, Integer> e : samplers.entrySet()) {
            shader.setConstant(e.getKey(), e.getValue().intValue());
        }
        for (String param : params.keySet()) {
            shader.getLocation(param);
        }
        shader.disable();
        return shader;
    }

    private static String infoLog(GL2 gl, int obj, boolean program) {
        int[] len = new int[1];
        byte[] log = new byte[4096];
        if (program) {
            gl.glGetProgramInfoLog(obj, log.length, len, 0, log, 0);
        } else {
            gl.glGetShaderInfoLog(obj, log.length, len, 0, log, 0);
        }
        return new String(log, 0, len[0], StandardCharsets.UTF_8);
    }
}
