/*
 * Reuses PointFilter's uniforms and shader head, swapping the inside mask for a smooth fall-off by
 * distance.
 */
package library.com.lib_filter.filter.gpu.effect;

import android.graphics.PointF;

/**
 * Lays its bitmap over the image around a point, turned and scaled as in PointFilter, fading out
 * from full strength at the point to nothing at half the scale's distance from it.
 */
public class RadialFilter extends PointFilter {
    /**
     * No mask is needed, because past 0.5 × scale the weight is 0. With scale 0.4, a distance of
     * 0.1 gives a weight of 0.5.
     */
    private static final String RADIAL_FRAGMENT_SHADER = OVERLAY_SHADER_HEAD
            + "    lowp float weight = 1.0 - smoothstep(0.0, 0.5 * scale, length(d));\n"
            + "    gl_FragColor = vec4(mix(base.rgb, overlay.rgb, overlay.a * weight * intensity), base.a);\n"
            + "}";

    public RadialFilter(PointF point, float rot, float scale) {
        super(RADIAL_FRAGMENT_SHADER, point, rot, scale);
    }
}
