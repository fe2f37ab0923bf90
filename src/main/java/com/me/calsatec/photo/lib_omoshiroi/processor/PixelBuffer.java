/*
 * Defers all EGL work until a renderer arrives. The constructor only keeps the size, setRenderer
 * creates GPUImage's buffer and attaches the renderer, getBitmap draws and reads a frame, and
 * destroy releases it. The wrapped buffer is the only state: it is null before setRenderer and
 * again after destroy.
 */
package com.me.calsatec.photo.lib_omoshiroi.processor;

import android.graphics.Bitmap;
import android.opengl.GLSurfaceView;

/**
 * Offscreen EGL surface of a fixed size that a renderer draws into; getBitmap() reads the frame.
 * The work is GPUImage's PixelBuffer. Its EGL context is made when the renderer is set, so
 * create, set the renderer, read and destroy on one thread.
 */
public class PixelBuffer {

    private final int width;
    private final int height;
    private jp.co.cyberagent.android.gpuimage.PixelBuffer buffer = null;

    public PixelBuffer(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /**
     * Makes the EGL context and surface and hands them to the renderer.
     *
     * @throws IllegalStateException when the platform has no EGL (its native code is missing), so
     *                               callers take the same path as for any other failed render.
     */
    public void setRenderer(GLSurfaceView.Renderer renderer) {
        try {
            buffer = new jp.co.cyberagent.android.gpuimage.PixelBuffer(width, height);
        } catch (LinkageError e) {
            throw new IllegalStateException("EGL is not available", e);
        }
        buffer.setRenderer(renderer);
    }

    /**
     * Draws a frame and returns it.
     */
    public Bitmap getBitmap() {
        // Needs setRenderer first; with no buffer this throws NullPointerException.
        return buffer.getBitmap();
    }

    /**
     * Releases the EGL surface and context, if they were made.
     */
    public void destroy() {
        if (buffer != null) {
            buffer.destroy();
            // Clearing the field makes a second destroy a no-op.
            buffer = null;
        }
    }
}
