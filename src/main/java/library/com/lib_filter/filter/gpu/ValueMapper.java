/*
 * Maps signed slider ratios to filter parameters, with a separate linear formula on each side of
 * zero.
 */
package library.com.lib_filter.filter.gpu;

// Helper class for adjusting color in meaningful values
public class ValueMapper {
    public static final float SCALE_RANGE = 300.0f;

    public static float toExposure(float ratio) {
        // Example: toExposure(-50) gives 0.9, toExposure(0) gives 0.95 and toExposure(100) gives
        // 1.49.
        if (ratio <= 0) {
            return (float) ((ratio + 50) / 1000f + 0.9);
        } else {
            return (float) (ratio * 0.49 / 100.0 + 1.0);
        }
    }

    public static float toBrightness(float ratio) {
        if (ratio <= 0) {
            return (ratio + 100) / 100f;
        } else {
            return ratio / 53.0f + 1.0f;
        }
    }

    public static float toSharpness(float ratio) {
        return 1.0f - ratio / 7.0f;
    }

    public static float normalize(float ratio) {
        return ratio / SCALE_RANGE;
    }
}
