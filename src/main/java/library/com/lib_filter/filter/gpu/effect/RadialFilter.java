package library.com.lib_filter.filter.gpu.effect;

import android.graphics.PointF;

import library.com.lib_filter.filter.gpu.base.SingleFilter;

/**
 * Lays its bitmap over the image around a point, turned and scaled as in PointFilter, fading out
 * from full strength at the point to nothing at half the scale's distance from it.
 */
public class RadialFilter extends SingleFilter {
    private static final String RADIAL_FRAGMENT_SHADER = ""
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
            + "    lowp vec4 overlay = texture2D(inputImageTexture2, p);\n"
            + "    lowp float weight = 1.0 - smoothstep(0.0, 0.5 * scale, length(d));\n"
            + "    gl_FragColor = vec4(mix(base.rgb, overlay.rgb, overlay.a * weight * intensity), base.a);\n"
            + "}";

    public RadialFilter(PointF point, float rot, float scale) {
        super(RADIAL_FRAGMENT_SHADER);
        setUniform("center", point.x, point.y);
        setUniform("angle", (float) Math.toRadians(rot));
        setUniform("scale", scale);
    }
}
