/*
 * Wraps GPUImage filters so the library can set named float uniforms on them. setUniform stores
 * values in a map, and sendUniforms uploads every stored entry to a program just before it draws;
 * both hold the map's lock, so a draw never sees the map mid-update. Without a target,
 * GPUImageFilter's own draw path calls onDrawArraysPre, which sends the uniforms to this filter's
 * program. With a target, onDraw binds the target's program, sends the uniforms there and lets the
 * target draw, while init, size changes and destroy are passed on after this filter's own.
 */
package library.com.lib_filter.filter.gpu.filters;

import android.opengl.GLES20;

import java.nio.FloatBuffer;
import java.util.HashMap;
import java.util.Map;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

/**
 * The library's GPU filter type: a GPUImage filter. Without a target it draws with its own
 * shaders (a plain ImageFilter draws the image unchanged); with one it hands drawing on to that
 * served GPUImage filter and keeps the target's init, size and destroy in step with its own.
 * Float uniforms set here (intensity, and those of subclasses) are sent to the drawing program
 * before every draw; a program that declares no such uniform ignores them.
 */
public class ImageFilter extends GPUImageFilter {
    /**
     * Null for a filter that draws with its own shaders; it is fixed at construction, so the draw
     * path never changes afterwards.
     */
    private final GPUImageFilter target;
    private final Map<String, float[]> uniforms = new HashMap<>();

    public ImageFilter() {
        this(null);
    }

    protected ImageFilter(GPUImageFilter target) {
        super();
        this.target = target;
        // Stored before any draw, so every program that declares intensity gets 1 even if no
        // caller ever sets it.
        setIntensity(1.0f);
    }

    protected GPUImageFilter getTarget() {
        return target;
    }

    /**
     * Strength of the filter in shaders that declare "uniform float intensity": 1 (the default)
     * applies it fully, 0 leaves the image unchanged.
     */
    public void setIntensity(float intensity) {
        setUniform("intensity", intensity);
    }

    /**
     * Holds a float (one value) or vec2 (two values) uniform for the next draws.
     */
    protected void setUniform(String name, float... value) {
        synchronized (uniforms) {
            uniforms.put(name, value);
        }
    }

    private void sendUniforms(int program) {
        synchronized (uniforms) {
            for (Map.Entry<String, float[]> uniform : uniforms.entrySet()) {
                int location = GLES20.glGetUniformLocation(program, uniform.getKey());
                float[] value = uniform.getValue();
                // The array length picks the GL call: two values load a vec2, a single value loads
                // a float.
                if (value.length == 2) {
                    GLES20.glUniform2fv(location, 1, value, 0);
                } else {
                    GLES20.glUniform1fv(location, 1, value, 0);
                }
            }
        }
    }

    @Override
    public void onInit() {
        super.onInit();
        if (target != null) {
            // ifNeedInit initialises the target only if it is not initialised yet, so its program
            // exists before onDraw asks for it.
            target.ifNeedInit();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (target != null) {
            target.destroy();
        }
    }

    @Override
    public void onOutputSizeChanged(int width, int height) {
        super.onOutputSizeChanged(width, height);
        if (target != null) {
            target.onOutputSizeChanged(width, height);
        }
    }

    @Override
    public void onDraw(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer) {
        if (target == null) {
            super.onDraw(textureId, cubeBuffer, textureBuffer);
            return;
        }
        // The target's program is made current first because glUniform calls write to the current
        // program; the target's own onDraw then draws with those values.
        GLES20.glUseProgram(target.getProgram());
        sendUniforms(target.getProgram());
        target.onDraw(textureId, cubeBuffer, textureBuffer);
    }

    @Override
    protected void onDrawArraysPre() {
        super.onDrawArraysPre();
        // Runs after GPUImageFilter has made this filter's program current, just before
        // glDrawArrays, so the uniforms land in the program that draws.
        sendUniforms(getProgram());
    }
}
