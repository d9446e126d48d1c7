/*
 * NIO buffers that native code such as OpenGL can read directly.
 */
package com.sun.scenario.effect.impl;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public class BufferUtil {
    private BufferUtil() {
    }

    /** A direct buffer of n floats in the platform's byte order. */
    public static FloatBuffer newFloatBuffer(int n) {
        return ByteBuffer.allocateDirect(n * Float.BYTES)
                .order(ByteOrder.nativeOrder())
                .asFloatBuffer();
    }
}
