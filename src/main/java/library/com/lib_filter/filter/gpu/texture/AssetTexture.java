/*
 * Builds a curve filter whose curve lives in a bitmap given through setBitmap to the
 * BitmapInputFilter base as the shader's second texture. The fragment shader looks each colour
 * channel up in that texture. load decodes an encoded image; loadData builds a one-row bitmap from
 * raw RGB triples. Either loader closes its stream and replaces the curve.
 */
package library.com.lib_filter.filter.gpu.texture;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import library.com.lib_filter.filter.gpu.filters.BitmapInputFilter;

/**
 * A colour curve read from filter data: each channel's level (dark at the left, light at the
 * right) is looked up in the curve texture's same channel, and the result is mixed with the image
 * by the intensity (1 unless set).
 */
public class AssetTexture extends BitmapInputFilter {
    /**
     * A channel value between 0 and 1 is used as the x coordinate into the curve's matching
     * channel; alpha is copied unchanged, and only rgb is mixed by intensity.
     */
    private static final String CURVE_FRAGMENT_SHADER = ""
            + "varying highp vec2 textureCoordinate;\n"
            + "uniform sampler2D inputImageTexture;\n"
            + "uniform sampler2D inputImageTexture2;\n"
            + "uniform lowp float intensity;\n"
            + "void main() {\n"
            + "    lowp vec4 color = texture2D(inputImageTexture, textureCoordinate);\n"
            + "    lowp vec3 curved = vec3(texture2D(inputImageTexture2, vec2(color.r, 0.5)).r,\n"
            + "                            texture2D(inputImageTexture2, vec2(color.g, 0.5)).g,\n"
            + "                            texture2D(inputImageTexture2, vec2(color.b, 0.5)).b);\n"
            + "    gl_FragColor = vec4(mix(color.rgb, curved, intensity), color.a);\n"
            + "}";

    private String format;

    public AssetTexture() {
        super(CURVE_FRAGMENT_SHADER);
    }

    /**
     * Reads the curve from an image (such as a 256x1 strip; its middle row is used) and closes the
     * stream. Data that is not an image throws IOException.
     */
    public void load(InputStream in) throws IOException {
        try {
            Bitmap curve = BitmapFactory.decodeStream(in);
            // decodeStream returns null rather than throwing for unrecognised data, so this check
            // turns that case into the IOException callers expect.
            if (curve == null) {
                throw new IOException("curve data is not an image");
            }
            setBitmap(curve);
        } finally {
            in.close();
        }
    }

    /**
     * Reads the curve from raw data, one red, green, blue byte triple per level, darkest first
     * (256 triples make a full curve), and closes the stream. Data without a whole triple throws
     * IOException.
     */
    public void loadData(InputStream in) throws IOException {
        byte[] data;
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            // Reads in 4 KB chunks until end of stream, because the length of the data is not
            // known beforehand.
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            data = out.toByteArray();
        } finally {
            in.close();
        }
        // Only whole triples count: 7 bytes give 2 levels and the last byte is ignored, while
        // fewer than 3 bytes give 0 levels and throw.
        int levels = data.length / 3;
        if (levels == 0) {
            throw new IOException("curve data holds no level");
        }
        int[] pixels = new int[levels];
        for (int i = 0; i < levels; i++) {
            // Masking with 0xff turns Java's signed bytes into 0..255, so a byte of -1 becomes
            // channel value 255 rather than a negative number.
            pixels[i] = Color.rgb(data[3 * i] & 0xff, data[3 * i + 1] & 0xff, data[3 * i + 2] & 0xff);
        }
        // The level count becomes the bitmap width, so the darkest level sits at x 0, where the
        // shader samples channel value 0.
        setBitmap(Bitmap.createBitmap(pixels, levels, 1, Bitmap.Config.ARGB_8888));
    }

    /**
     * Records the format the curve was read in ("dat" for raw data).
     */
    public void setFormat(String format) {
        this.format = format;
    }
}
