/*
 * A one-bitmap overlay built on BitmapInputFilter. The default shader mixes each pixel toward the
 * bitmap's colour, and setValue scales how far.
 */
package library.com.lib_filter.filter.gpu.base;

import library.com.lib_filter.filter.gpu.filters.BitmapInputFilter;

/**
 * Lays its bitmap over the image, stretched to the image's size, by the bitmap's alpha times the
 * value (1 unless set). A 1x1 bitmap tints the whole image with its colour.
 */
public class SingleFilter extends BitmapInputFilter {
    /**
     * The result's alpha always comes from the image. With base 0.2, an opaque overlay of 1.0 and
     * intensity 0.5, the mix gives 0.6.
     */
    private static final String OVERLAY_FRAGMENT_SHADER = ""
            + "varying highp vec2 textureCoordinate;\n"
            + "varying highp vec2 textureCoordinate2;\n"
            + "uniform sampler2D inputImageTexture;\n"
            + "uniform sampler2D inputImageTexture2;\n"
            + "uniform lowp float intensity;\n"
            + "void main() {\n"
            + "    lowp vec4 base = texture2D(inputImageTexture, textureCoordinate);\n"
            + "    lowp vec4 overlay = texture2D(inputImageTexture2, textureCoordinate2);\n"
            + "    gl_FragColor = vec4(mix(base.rgb, overlay.rgb, overlay.a * intensity), base.a);\n"
            + "}";

    public SingleFilter() {
        this(OVERLAY_FRAGMENT_SHADER);
    }

    /**
     * Subclasses that pass their own shader supply the overlay logic themselves, reading the
     * bitmap as inputImageTexture2.
     */
    protected SingleFilter(String fragmentShader) {
        super(fragmentShader);
    }

    /**
     * Strength of the overlay: 0 leaves the image, 1 lays the bitmap on by its own alpha.
     */
    public void setValue(float value) {
        setIntensity(value);
    }
}
