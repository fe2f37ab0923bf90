/*
 * Stateless slider conversions for the adjust filters. Each method is a straight line over the 0
 * to 100 slider, except contrast, which is two lines meeting at 50, and no input is clamped.
 */
package library.com.lib_filter.filter;

// Maps an adjustment slider (0..100) to its filter's value. Each slider starts where its filter
// leaves the image unchanged: 50 for brightness, contrast, saturation, rgb, temperature,
// sharpening and tint; 0 for exposure, highlights, shadows, hue and gamma; 100 for vignette.
public class FilterValues {

    public static float toBrightness(float value) {
        // 0 gives -0.5, 50 gives 0 and 100 gives 0.5.
        return (value - 50) / 100f;
    }

    public static float toContrast(float value) {
        // 0 gives 0.5, 50 gives 1 and 100 gives 2.
        if (value <= 50) {
            // 25 gives 0.75; below 50, each slider step adds 0.01.
            return value / 100f + 0.5f;
        } else {
            // Above 50, each step adds 0.02, twice the lower half, so 75 gives 1.5 and the ends
            // stay at 0.5 and 2.
            return (value - 50) / 50f + 1.0f;
        }
    }

    public static float toSaturation(float value) {
        // 0 gives 0 (grey), 50 gives 1 and 100 gives 2.
        return value / 50f;
    }

    public static float toExposure(float value) {
        // 0 gives 0 and 100 gives 2 stops brighter.
        return value / 50f;
    }

    public static float toHighlights(float value) {
        // 0 gives 1 (unchanged) and 100 gives 0, the darkest highlights.
        return 1.0f - value / 100f;
    }

    public static float toShadows(float value) {
        // 0 gives 0 (unchanged) and 100 gives 1, the lightest shadows.
        return value / 100f;
    }

    public static float toRed(float value) {
        // 0 gives 0, 50 gives 1 and 100 gives 2.
        return value / 50f;
    }

    public static float toGreen(float value) {
        // Green and blue move against red: 0 gives 2, 50 gives 1 and 100 gives 0.
        return 2.0f - value / 50f;
    }

    public static float toBlue(float value) {
        // 75 gives 0.5, the same as toGreen.
        return 2.0f - value / 50f;
    }

    public static float toTemperature(float value) {
        // 0 gives 2000 K (cool), 50 gives 5000 K and 100 gives 8000 K (warm).
        return (value - 50) * 60f + 5000f;
    }

    public static float toVignette(float value) {
        // Where the darkening starts: 0 gives 0 (from the centre) and 100 gives 0.75, beyond the
        // corners (0.71), so no vignette.
        return value * 0.75f / 100f;
    }

    public static float toSharpness(float value) {
        // 0 gives -2 (softer), 50 gives 0 and 100 gives 2.
        return (value - 50) / 25f;
    }

    public static float toTint(float value) {
        // 0 gives -200 (green), 50 gives 0 and 100 gives 200 (magenta).
        return (value - 50) * 4f;
    }

    public static float toHue(float value) {
        // Degrees: 0 gives 0 and 100 gives 360, a full turn.
        return value * 3.6f;
    }

    public static float toGamma(float value) {
        // 0 gives 1 (unchanged) and 100 gives 2 (darker mid-tones).
        return value / 100f + 1.0f;
    }
}
