/*
 * Keeps one GPUImage white balance filter as its target, and sets temperature and tint on it
 * independently.
 */
package library.com.lib_filter.filter.gpu.adjust;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageWhiteBalanceFilter;
import library.com.lib_filter.filter.gpu.filters.ImageFilter;

/**
 * GPUImage's white balance: temperature in kelvin (5000 neutral, lower is cooler, higher
 * warmer) and tint (0 neutral, -200 green to 200 magenta); starts neutral.
 */
public class WhiteBalanceFilter extends ImageFilter {

    public WhiteBalanceFilter() {
        super(new GPUImageWhiteBalanceFilter(5000.0f, 0.0f));
    }

    /**
     * FilterValues.toTemperature sends 2000 to 8000 K.
     */
    public void setTemperature(float value) {
        ((GPUImageWhiteBalanceFilter) getTarget()).setTemperature(value);
    }

    /**
     * FilterValues.toTint sends the full -200 to 200.
     */
    public void setTint(float value) {
        ((GPUImageWhiteBalanceFilter) getTarget()).setTint(value);
    }
}
