/*
 * Places one copy of the bitmap on the image. The constructor turns the point, angle and scale
 * into shader uniforms, and the shader maps each image pixel into the bitmap's 0 to 1 square
 * before blending. RadialFilter shares OVERLAY_SHADER_HEAD and changes only the final weighting.
 */
package library.com.lib_filter.filter.gpu.effect;

import android.graphics.PointF;

import library.com.lib_filter.filter.gpu.base.SingleFilter;

/**
 * Lays its bitmap over the image once, centred on a point, turned and scaled; outside the bitmap
 * the image stays as it is. The point is in image coordinates from 0 to 1 (x to the right, y
 * down), the rotation in degrees and the scale is the bitmap's size relative to the image's.
 */
public class PointFilter extends SingleFilter {
    /** The shared start of the point shaders: base and overlay colours at the turned, scaled point. */
    static final String OVERLAY_SHADER_HEAD = ""
            + "varying highp vec2 textureCoordinate;\n"
            + "uniform sampler2D inputImageTexture;\n"
            + "uniform sampler2D inputImageTexture2;\n"
            + "uniform highp vec2 center;\n"
            + "uniform highp float angle;\n"
            + "uniform highp float scale;\n"
            + "uniform lowp float intensity;\n"
            + "void main() {\n"
            + "    lowp vec4 base = texture2D(inputImageTexture, textureCoordinate);\n"
            + "    highp vec2 d = textureCoordinate - center;\n"
            + "    highp float c = cos(angle);\n"
            + "    highp float s = sin(angle);\n"
            + "    highp vec2 p = vec2(c * d.x + s * d.y, c * d.y - s * d.x) / scale + 0.5;\n"
            + "    lowp vec4 overlay = texture2D(inputImageTexture2, p);\n";
    /**
     * The head leaves main open, so this ends it, and inside is 1 only where p lies in the 0 to 1
     * square. With centre 0.5, 0.5, angle 0 and scale 0.5, x 0.7 maps to p.x 0.9 and blends, while
     * x 0.9 maps to 1.3 and keeps the image.
     */
    private static final String POINT_FRAGMENT_SHADER = OVERLAY_SHADER_HEAD
            + "    lowp float inside = step(0.0, p.x) * step(p.x, 1.0) * step(0.0, p.y) * step(p.y, 1.0);\n"
            + "    gl_FragColor = vec4(mix(base.rgb, overlay.rgb, overlay.a * inside * intensity), base.a);\n"
            + "}";

    public PointFilter(PointF point, float rot, float scale) {
        this(POINT_FRAGMENT_SHADER, point, rot, scale);
    }

    protected PointFilter(String fragmentShader, PointF point, float rot, float scale) {
        super(fragmentShader);
        setUniform("center", point.x, point.y);
        // The shader's cos and sin take radians, so the degrees are converted here.
        setUniform("angle", (float) Math.toRadians(rot));
        setUniform("scale", scale);
    }
}
