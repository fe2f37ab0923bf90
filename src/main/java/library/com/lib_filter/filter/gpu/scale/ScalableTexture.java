/*
 * Exposes the curve's strength as a scale, which only sets the intensity uniform of the
 * AssetTexture shader.
 */
package library.com.lib_filter.filter.gpu.scale;

import library.com.lib_filter.filter.gpu.texture.AssetTexture;

/**
 * A curve texture applied to a scale: 0 leaves the image, 1 applies the whole curve, and values
 * between mix the two.
 */
public class ScalableTexture extends AssetTexture {

    public void setScale(float scale) {
        setIntensity(scale);
    }
}
