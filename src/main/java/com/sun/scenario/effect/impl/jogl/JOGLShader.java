/*
 * A linked GLSL program and the uniform locations of its named parameters.
 */
package com.sun.scenario.effect.impl.jogl;

import com.jogamp.opengl.GL2;

import java.nio.FloatBuffer;
import java.util.HashMap;
import java.util.Map;

public class JOGLShader {
    private final GL2 gl;
    private final int program;
    private final Map<String, Integer> locations = new HashMap<String, Integer>();

    JOGLShader(GL2 gl, int program) {
        this.gl = gl;
        this.program = program;
    }

    /** A name that the program does not use gets location -1, which GL ignores. */
    int getLocation(String name) {
        Integer loc = locations.get(name);
        if (loc == null) {
            loc = gl.glGetUniformLocation(program, name);
            locations.put(name, loc);
        }
        return loc;
    }

    public void enable() {
        gl.glUseProgram(program);
    }

    public void disable() {
        gl.glUseProgram(0);
    }

    public void setConstant(String name, float f) {
        gl.glUniform1f(getLocation(name), f);
    }

    public void setConstant(String name, int i) {
        gl.glUniform1i(getLocation(name), i);
    }

    /** Sends count vec4 values from buf, starting at vec4 index offset. */
    public void setConstants(String name, FloatBuffer buf, int offset, int count) {
        buf.position(offset * 4);
        gl.glUniform4fv(getLocation(name), count, buf);
        buf.rewind();
    }
}
