/*
 * Builds configured filter objects from a filter class plus image input taken from app assets, an
 * ARGB color or a caller's bitmap, or loads texture objects from asset streams. Most methods
 * create the instance reflectively through its no-argument constructor and attach one or two
 * bitmaps or a stream. On a caught failure they print the stack trace and return a fresh
 * BaseFilter, so callers get an object instead of an exception. createPositionedFilter differs: it
 * builds only two known classes directly and can return null.
 */
package library.com.lib_filter.filter.gpu;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PointF;

import java.io.IOException;
import java.io.InputStream;

import library.com.lib_filter.filter.gpu.base.BaseFilter;
import library.com.lib_filter.filter.gpu.base.DualFilter;
import library.com.lib_filter.filter.gpu.base.SingleFilter;
import library.com.lib_filter.filter.gpu.texture.AssetTexture;
import library.com.lib_filter.filter.gpu.scale.ScalableTexture;
import library.com.lib_filter.filter.gpu.effect.PointFilter;
import library.com.lib_filter.filter.gpu.effect.RadialFilter;

/**
 * 滤镜工厂。调用者完全不必关注GPUImage的。只需要传入相关参数。就可以获取处理过的Filter，
 * 这个filter可以直接交给preview，或者裁剪等操作。
 *
 *
 */

public class FilterFactory {

    /**
     * 依据filter class,bitmapPath ,创建GPUImageFilter
     */
    public static BaseFilter createFilterFromAsset(Context context, String bitmapPath, Class<? extends SingleFilter> filterClass) {
        // Fallback returned when the asset cannot be opened, the class cannot be instantiated, or
        // the image does not decode.
        BaseFilter filter = new BaseFilter();
        try (InputStream in = context.getResources().getAssets().open(bitmapPath)) {
            // newInstance needs an accessible no-argument constructor; otherwise it throws, and
            // the catch below turns that into the BaseFilter fallback.
            SingleFilter singleFilter = filterClass.newInstance();
            Bitmap filterBmp = BitmapFactory.decodeStream(in);
            // decodeStream returns null for data it cannot decode; then the new instance is
            // dropped and the fallback is returned instead of a filter without a bitmap.
            if (filterBmp != null) {
                singleFilter.setBitmap(filterBmp);
                return singleFilter;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return filter;
    }

    /**
     * 依据multiBlendFilter class,bitmap1Path,bitmap2Path,创建GPUImageFilter
     */
    public static BaseFilter createDualFilterFromAssets(Context context, String bitmap1Path, String bitmap2Path, Class<? extends DualFilter> dualFilterClass) {
        BaseFilter filter = new BaseFilter();
        // Both streams are opened before anything else, so a missing second asset also yields the
        // fallback; try-with-resources closes them in reverse order.
        try (InputStream in1 = context.getResources().getAssets().open(bitmap1Path);
             InputStream in2 = context.getResources().getAssets().open(bitmap2Path)) {
            DualFilter multiBlendFilter = dualFilterClass.newInstance();
            // The first asset's bitmap goes to the first slot and the second's to the second;
            // unlike the single-bitmap methods, a null decode result is passed on rather than
            // selecting the fallback.
            Bitmap filterBmp1 = BitmapFactory.decodeStream(in1);
            Bitmap filterBmp2 = BitmapFactory.decodeStream(in2);
            multiBlendFilter.setFirstBitmap(filterBmp1);
            multiBlendFilter.setSecondBitmap(filterBmp2);
            return multiBlendFilter;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return filter;
    }

    /**
     * 依据filter class,bitmapPath ,创建GPUImageFilter
     */
    public static BaseFilter createPositionedFilter(Context context, String bitmapPath, PointF point, float rot, float scale, Class<? extends SingleFilter> filterClass) {
        SingleFilter singleFilter;
        Bitmap filterBmp = null;
        // A failed open or read is only logged here, leaving filterBmp null, and construction
        // below still goes ahead with that null bitmap.
        try (InputStream in = context.getResources().getAssets().open(bitmapPath)) {
            filterBmp = BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            // Identity comparison means only these two exact classes are built, each through its
            // constructor taking point, rotation and scale; subclasses and any other class fall
            // through to a plain BaseFilter.
            if (filterClass == PointFilter.class) {
                PointFilter pointFilter = new PointFilter(point, rot, scale);
                pointFilter.setBitmap(filterBmp);
                return pointFilter;
            } else if (filterClass == RadialFilter.class) {
                singleFilter = new RadialFilter(point, rot, scale);
                singleFilter.setBitmap(filterBmp);
                return singleFilter;
            }
            return new BaseFilter();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // Reached only when a constructor or setBitmap throws, so unlike the other methods this
        // one can return null.
        return null;
    }

    /**
     * 依据filter class,创建GPUImageFilter
     */
    public static BaseFilter createFilter(Context context, Class<? extends SingleFilter> filterClass) {
        BaseFilter filter = new BaseFilter();
        try {
            // Assigned only if instantiation succeeds, so a failure keeps the BaseFilter created
            // above.
            filter = filterClass.newInstance();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return filter;
    }

    /**
     * 依据filter class,bitmap ,创建GPUImageFilter
     */
    public static BaseFilter createFilterWithAsset(Context context, Class<? extends SingleFilter> filterClass, String filterDataPath) {
        // Same steps as createFilterFromAsset with the path argument last; a null decode result
        // again yields the fallback.
        BaseFilter filter = new BaseFilter();
        try (InputStream in = context.getResources().getAssets().open(filterDataPath)) {
            SingleFilter singleFilter = filterClass.newInstance();
            Bitmap filterBmp = BitmapFactory.decodeStream(in);
            if (filterBmp != null) {
                singleFilter.setBitmap(filterBmp);
                return singleFilter;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return filter;
    }

    /**
     * 依据filterDataPath ,创建TextureFilter
     */
    public static BaseFilter loadTextureFromAsset(Context context, String filterDataPath) {
        BaseFilter filter = new BaseFilter();
        try {
            AssetTexture textureFilter = new AssetTexture();
            // Only IOException is caught, so any other exception thrown by open or load reaches
            // the caller instead of producing the fallback.
            textureFilter.load(context.getResources().getAssets().open(filterDataPath));
            return textureFilter;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return filter;
    }

    /**
     * 依据filterDataPath ,创建dat格式的TextureFilter
     */
    public static BaseFilter loadDatFromAsset(Context context, String filterDataPath) {
        BaseFilter filter = new BaseFilter();
        try {
            AssetTexture textureFilter = new AssetTexture();
            // loadData reads the stream first and setFormat marks the texture as dat afterwards;
            // an IOException from open or loadData returns the fallback.
            textureFilter.loadData(context.getResources().getAssets().open(filterDataPath));
            textureFilter.setFormat("dat");
            return textureFilter;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return filter;
    }

    /**
     * 依据filter class,color ,创建GPUImageFilter
     */
    public static BaseFilter createFilterFromColor(Context context, int color, Class<? extends SingleFilter> filterClass) {
        BaseFilter filter = new BaseFilter();
        try {
            SingleFilter singleFilter = filterClass.newInstance();
            // The color becomes a 1x1 bitmap; ARGB_4444 keeps 4 bits per channel, so each channel
            // is reduced to 16 levels and close colors can map to the same pixel.
            singleFilter.setBitmap(Bitmap.createBitmap(new int[]{color}, 1, 1, Bitmap.Config.ARGB_4444));
            return singleFilter;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return filter;
    }

    /**
     * 依据filter class,color ,value 创建GPUImageFilter
     */
    public static BaseFilter createFilterFromColorWithValue(Context context, int color, float value, Class<? extends SingleFilter> filterClass) {
        BaseFilter filter = new BaseFilter();
        try {
            SingleFilter singleFilter = filterClass.newInstance();
            singleFilter.setBitmap(Bitmap.createBitmap(new int[]{color}, 1, 1, Bitmap.Config.ARGB_4444));
            // The value is set after the bitmap, on the same freshly created instance.
            singleFilter.setValue(value);
            return singleFilter;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return filter;
    }

    /**
     * 依据filter class,bitmap ,创建GPUImageFilter
     */
    public static BaseFilter createFilterFromBitmap(Context context, Bitmap bitmap, Class<? extends SingleFilter> filterClass) {
        BaseFilter filter = new BaseFilter();
        try {
            SingleFilter singleFilter = filterClass.newInstance();
            // The caller's bitmap is passed as given; no copy is made in this method.
            singleFilter.setBitmap(bitmap);
            return singleFilter;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return filter;
    }

    /**
     * 依据multiBlendFilter class,color1,color2,创建GPUImageFilter
     */
    public static BaseFilter createDualFilterFromColors(Context context, int color1, int color2, Class<? extends DualFilter> dualFilterClass) {
        BaseFilter filter = new BaseFilter();
        try {
            DualFilter multiBlendFilter = dualFilterClass.newInstance();
            // color1 fills the first slot and color2 the second, each as a 1x1 ARGB_4444 bitmap.
            Bitmap filterBmp1 = Bitmap.createBitmap(new int[]{color1}, 1, 1, Bitmap.Config.ARGB_4444);
            Bitmap filterBmp2 = Bitmap.createBitmap(new int[]{color2}, 1, 1, Bitmap.Config.ARGB_4444);
            multiBlendFilter.setFirstBitmap(filterBmp1);
            multiBlendFilter.setSecondBitmap(filterBmp2);
            return multiBlendFilter;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return filter;
    }

    /**
     * 依据filter class,bitmap ,创建TextureFilter
     */
    public static BaseFilter loadAssetTexture(Context context, String filterDataPath, Class<? extends AssetTexture> textureFilterClass) {
        BaseFilter filter = new BaseFilter();
        try {
            // The texture type is chosen by the caller and must offer a no-argument constructor;
            // any exception, including reflective ones, returns the fallback.
            AssetTexture textureFilter = textureFilterClass.newInstance();
            textureFilter.load(context.getResources().getAssets().open(filterDataPath));
            return textureFilter;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return filter;
    }

    /**
     * Loads the asset stream into a new ScalableTexture and then applies scale; only IOException
     * is caught, so other exceptions reach the caller.
     */
    public static BaseFilter loadScaledFromAsset(Context context, String filterDataPath, float scale) {
        BaseFilter filter = new BaseFilter();
        try {
            ScalableTexture scalableTexture = new ScalableTexture();
            scalableTexture.load(context.getResources().getAssets().open(filterDataPath));
            scalableTexture.setScale(scale);
            return scalableTexture;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return filter;
    }

    /**
     * 依据filter class,bitmap ,创建TextureFilter
     */
    public static BaseFilter createScaledFromAsset(Context context, String filterDataPath, float scale, Class<? extends ScalableTexture> textureFilterClass) {
        BaseFilter filter = new BaseFilter();
        try {
            // Reflective counterpart of loadScaledFromAsset: load runs before setScale, and any
            // exception returns the fallback.
            ScalableTexture textureFilter = textureFilterClass.newInstance();
            textureFilter.load(context.getResources().getAssets().open(filterDataPath));
            textureFilter.setScale(scale);
            return textureFilter;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return filter;
    }

}
