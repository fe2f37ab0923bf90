/*
 * Copies a Java array into a direct buffer in native byte order, the form OpenGL vertex and index
 * calls read, then sets where reading starts.
 */
package com.me.calsatec.photo.lib_omoshiroi.utils;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

public class BufferUtils {
    public static final int FLOAT_SIZE_BYTES = 4;
    public static final int SHORT_SIZE_BYTES = 2;

    public static FloatBuffer createFloatBuffer(float[] src, int positionInBuffer) {
        // The size is length times element size, so 8 floats take 32 bytes. After put the position
        // sits at the end, so it is reset, and positionInBuffer must lie between zero and
        // src.length.
        FloatBuffer target = ByteBuffer
                .allocateDirect(src.length * FLOAT_SIZE_BYTES)
                .order(ByteOrder.nativeOrder())
                .asFloatBuffer()
                .put(src);
        ((Buffer) target).position(positionInBuffer);
        return target;
    }

    public static ShortBuffer createShortBuffer(short[] src, int positionInBuffer) {
        ShortBuffer target = ByteBuffer
                .allocateDirect(src.length * SHORT_SIZE_BYTES)
                .order(ByteOrder.nativeOrder())
                .asShortBuffer()
                .put(src);
        ((Buffer) target).position(positionInBuffer);
        return target;
    }
}
