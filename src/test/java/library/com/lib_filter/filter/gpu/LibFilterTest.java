/*
 * Drives lib_filter's factories, helpers, tasks and sources under Robolectric and checks what a
 * run without rendering can prove: which class a factory returns, which fallback comes back, which
 * bitmaps get recycled and on which thread results arrive. Asset cases read through the context
 * from withAssets, and asynchronous results are collected by polling the main looper. The last
 * test attaches AdjustFragment2 to an activity and ties each slider's starting progress to the
 * FilterValues conversion that makes it neutral.
 */
package library.com.lib_filter.filter.gpu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PointF;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.widget.SeekBar;

import com.inc.apps.photos.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import library.com.lib_filter.filter.FilterValues;
import library.com.lib_filter.filter.gpu.base.BaseFilter;
import library.com.lib_filter.filter.gpu.base.DualFilter;
import library.com.lib_filter.filter.gpu.base.SingleFilter;
import library.com.lib_filter.filter.gpu.effect.PointFilter;
import library.com.lib_filter.filter.gpu.effect.RadialFilter;
import library.com.lib_filter.filter.gpu.filters.FilterGroup;
import library.com.lib_filter.filter.gpu.filters.ImageFilter;
import library.com.lib_filter.filter.gpu.scale.ScalableTexture;
import library.com.lib_filter.filter.gpu.texture.AssetTexture;
import me.calsatec.photo.photoeditor.panel.AdjustFragment2;

/** lib_filter's public calls; no EGL runs here, so each render takes the fallback its javadoc gives. */
@RunWith(RobolectricTestRunner.class)
public class LibFilterTest {
    private final Context app = RuntimeEnvironment.getApplication();

    /** A context whose assets are the test's curve.png (2x1 black, white) and curve.dat (the same two levels). */
    private Context withAssets() throws Exception {
        // The two files go under assets/ in a zip, the layout addAssetPath treats as an asset
        // root, so they resolve by plain names such as curve.png.
        File zip = new File(app.getCacheDir(), "assets.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            for (String name : new String[]{"curve.png", "curve.dat"}) {
                out.putNextEntry(new ZipEntry("assets/" + name));
                out.write(getClass().getResourceAsStream("/assets/filter/" + name).readAllBytes());
            }
        }
        // AssetManager's no-argument constructor and addAssetPath are hidden from the public API,
        // so both are reached by reflection.
        AssetManager assets = AssetManager.class.getDeclaredConstructor().newInstance();
        AssetManager.class.getMethod("addAssetPath", String.class).invoke(assets, zip.getPath());
        Resources res = new Resources(assets, app.getResources().getDisplayMetrics(), app.getResources().getConfiguration());
        // Only getResources is replaced; every other call goes to the application context.
        return new ContextWrapper(app) {
            @Override
            public Resources getResources() {
                return res;
            }
        };
    }

    /**
     * Returns whatever arrived after at most 500 rounds of idling the main looper with 10 ms
     * sleeps, or null.
     */
    private static Bitmap await(Bitmap[] box) throws InterruptedException {
        for (int i = 0; i < 500 && box[0] == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return box[0];
    }

    /**
     * Checks for an exact class match, so a subclass such as SingleFilter fails it; passing proves
     * the factory fell back to a plain BaseFilter.
     */
    private static void assertPlain(BaseFilter filter) {
        assertSame(BaseFilter.class, filter.getClass());
    }

    @Test
    public void filterFactoryBuildsEachFilterOrFallsBack() throws Exception {
        Context c = withAssets();
        // A found asset is decoded into the filter's bitmap; width 2 matches the 2x1 curve.png.
        SingleFilter single = (SingleFilter) FilterFactory.createFilterFromAsset(c, "curve.png", SingleFilter.class);
        assertEquals(2, single.getBitmap().getWidth());
        // A missing asset does not throw: both argument orders give the plain fallback.
        assertPlain(FilterFactory.createFilterFromAsset(c, "missing.png", SingleFilter.class));
        assertPlain(FilterFactory.createFilterWithAsset(c, SingleFilter.class, "missing.png"));
        assertEquals(2, ((SingleFilter) FilterFactory.createFilterWithAsset(c, SingleFilter.class, "curve.png")).getBitmap().getWidth());
        assertTrue(FilterFactory.createDualFilterFromAssets(c, "curve.png", "curve.png", DualFilter.class) instanceof DualFilter);
        // A dual filter needs both assets, and one missing is enough to fall back; two colours
        // need no assets at all.
        assertPlain(FilterFactory.createDualFilterFromAssets(c, "curve.png", "missing.png", DualFilter.class));
        assertTrue(FilterFactory.createDualFilterFromColors(c, Color.WHITE, Color.BLACK, DualFilter.class) instanceof DualFilter);

        PointF centre = new PointF(0.5f, 0.5f);
        // Positioned filters give PointFilter the asset bitmap and also accept RadialFilter;
        // SingleFilter is not accepted and falls back, and a null centre gives null rather than a
        // fallback.
        assertEquals(2, ((PointFilter) FilterFactory.createPositionedFilter(c, "curve.png", centre, 90, 1, PointFilter.class)).getBitmap().getWidth());
        assertTrue(FilterFactory.createPositionedFilter(c, "curve.png", centre, 0, 1, RadialFilter.class) instanceof RadialFilter);
        assertPlain(FilterFactory.createPositionedFilter(c, "curve.png", centre, 0, 1, SingleFilter.class));
        assertNull(FilterFactory.createPositionedFilter(c, "curve.png", null, 0, 1, PointFilter.class));

        // createFilter returns exactly the class asked for when it can build one.
        assertSame(SingleFilter.class, FilterFactory.createFilter(c, SingleFilter.class).getClass());
        assertPlain(FilterFactory.createFilter(c, PointFilter.class)); // no no-argument constructor
        // A colour filter's bitmap is filled with that colour, and the one built with a value is 1
        // pixel wide.
        Bitmap red = ((SingleFilter) FilterFactory.createFilterFromColor(c, Color.RED, SingleFilter.class)).getBitmap();
        assertEquals(Color.RED, red.getPixel(0, 0));
        assertEquals(1, ((SingleFilter) FilterFactory.createFilterFromColorWithValue(c, Color.RED, 0.5f, SingleFilter.class)).getBitmap().getWidth());
        Bitmap own = Bitmap.createBitmap(3, 3, Bitmap.Config.ARGB_8888);
        // A bitmap passed in is kept as the same object, not copied.
        assertSame(own, ((SingleFilter) FilterFactory.createFilterFromBitmap(c, own, SingleFilter.class)).getBitmap());

        // Pixel 1,0 of the 2x1 asset is white, and the .dat loader yields the same level there.
        assertEquals(Color.WHITE, ((AssetTexture) FilterFactory.loadTextureFromAsset(c, "curve.png")).getBitmap().getPixel(1, 0));
        assertPlain(FilterFactory.loadTextureFromAsset(c, "missing.png"));
        assertEquals(Color.WHITE, ((AssetTexture) FilterFactory.loadDatFromAsset(c, "curve.dat")).getBitmap().getPixel(1, 0));
        assertPlain(FilterFactory.loadDatFromAsset(c, "missing.dat"));
        // loadAssetTexture builds the requested texture class itself, exact class included;
        // missing files fall back here too.
        assertSame(ScalableTexture.class, FilterFactory.loadAssetTexture(c, "curve.png", ScalableTexture.class).getClass());
        assertPlain(FilterFactory.loadAssetTexture(c, "missing.png", AssetTexture.class));
        assertTrue(FilterFactory.loadScaledFromAsset(c, "curve.png", 0.5f) instanceof ScalableTexture);
        assertPlain(FilterFactory.loadScaledFromAsset(c, "missing.png", 0.5f));
        assertTrue(FilterFactory.createScaledFromAsset(c, "curve.png", 0.5f, ScalableTexture.class) instanceof ScalableTexture);
        assertPlain(FilterFactory.createScaledFromAsset(c, "missing.png", 0.5f, ScalableTexture.class));
    }

    @Test
    public void gpuFilterHelperFallsBackAndRecyclesInputBitmaps() {
        Bitmap src = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        SingleFilter overlay = new SingleFilter();
        overlay.setBitmap(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
        // With no EGL the helper returns the input itself yet still recycles the overlay's bitmap,
        // so a filter's bitmap cannot be reused after one pass.
        assertSame(src, GpuFilterHelper.filterBitmap(src, overlay));
        assertTrue(overlay.getBitmap().isRecycled());
        // A null filter gives null, unlike filterSafely further down, which hands back the source.
        assertNull(GpuFilterHelper.filterBitmap(src, null));
        // No EGL is an Error, not an Exception: both safe calls give null.
        assertNull(GpuFilterHelper.filterSafely(src, new BaseFilter(), false));
        assertNull(GpuFilterHelper.filterSafelyOrNull(src, new BaseFilter(), false));
        assertSame(src, GpuFilterHelper.filterSafely(src, null, false));

        // In a group, an input filter whose bitmap is gone is passed over.
        SingleFilter[] inputs = {new SingleFilter(), new SingleFilter(), new SingleFilter()};
        inputs[0].setBitmap(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
        inputs[2].setBitmap(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
        // Slot 1 never had a bitmap; recycling must step over it without throwing and still reach
        // slot 2.
        GpuFilterHelper.recycleFilterBitmaps(new FilterGroup(new ArrayList<ImageFilter>(Arrays.asList(inputs))));
        assertTrue(inputs[0].getBitmap().isRecycled());
        assertTrue(inputs[2].getBitmap().isRecycled());
    }

    @Test
    public void bitmapFilterTaskDeliversTheSourceOnTheMainThread() throws Exception {
        Bitmap src = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        Bitmap[] result = new Bitmap[1];
        // The callback is posted to the main looper, so it fires only while await idles it.
        BitmapFilterTask.startFilter(src, new BaseFilter(), b -> result[0] = b);
        assertSame(src, await(result));
    }

    private static void awaitReport(ArrayList<Bitmap> reports) throws InterruptedException {
        for (int i = 0; i < 500 && reports.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    @Test
    public void asyncGpuFilterReportsOnceAndCachesUntilASettingChanges() throws Exception {
        // The three settings are made before the first filterAsync; the cached result stays valid
        // only while they are unchanged, as the later intensity change shows.
        AsyncGpuFilter filter = new AsyncGpuFilter();
        filter.setContext(app);
        Bitmap src = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        filter.setSourceBitmap(src);
        filter.setIntensity(50);
        ArrayList<Bitmap> reports = new ArrayList<>();
        filter.filterAsync(reports::add);
        assertTrue(reports.isEmpty()); // nothing cached yet: only the filtered result is reported
        awaitReport(reports);
        // Only one report arrives, and it holds the fallback result, which is the source itself.
        assertEquals(Arrays.asList(src), reports);
        reports.clear();
        filter.filterAsync(reports::add); // cached: reported at once, nothing filtered again
        assertEquals(Arrays.asList(src), reports);
        reports.clear();
        filter.setIntensity(80); // a new setting filters again
        filter.filterAsync(reports::add);
        // After a setting change the old cached result is not reported either; nothing arrives
        // until the new pass ends.
        assertTrue(reports.isEmpty());
        awaitReport(reports);
        assertEquals(Arrays.asList(src), reports);
    }

    /** A RES source loads the resource id given with setResId; only ASSERT needs an asset name. */
    @Test
    public void resourceSourcesLoadTheirResourceId() {
        ResourceSource source = new ResourceSource();
        source.setContext(app);
        source.setKind(ImageSource.SourceType.RES);
        source.setSourceType(ImageSource.SourceType.RES);
        source.setResId(R.drawable.ic_preview);
        assertTrue(source.getBitmap().getWidth() > 0);
        Bitmap[] loaded = new Bitmap[1];
        source.loadBitmap(app, new ResourceSource.LoadCallback() {
            @Override
            public void onLoaded(Bitmap srcBmp) {
                loaded[0] = srcBmp;
            }

            @Override
            public void onEmpty() {
            }
        });
        // No waiting is needed here: loadBitmap called back before returning, or loaded[0] would
        // still be null.
        assertTrue(loaded[0].getWidth() > 0);
        assertTrue(source.getDisplayBitmap().getWidth() > 0);
    }

    @Test
    public void bitmapBlenderDeliversTheBaseLayersResult() throws Exception {
        Bitmap src = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        // A GPU source, a resource source and no base layer at all each end with the source bitmap
        // under the fallback.
        for (ImageSource base : new ImageSource[]{new GpuFilterSource(), new ResourceSource(), null}) {
            Bitmap[] result = new Bitmap[1];
            BitmapBlender.blend(app, src, base, null, null, b -> result[0] = b);
            assertSame(src, await(result));
        }
    }

    /**
     * Switches the panel by its title string, then reads the shared seekbar's progress as that
     * adjustment's start.
     */
    private static int start(AdjustFragment2 panel, int title) {
        panel.setTitle(panel.getString(title));
        return ((SeekBar) panel.getView().findViewById(R.id.seekbar)).getProgress();
    }

    /** Each adjustment's slider starts (AdjustFragment2.setTitle) where its filter leaves the image unchanged. */
    @Test
    public void eachSliderStartsAtItsFiltersNeutralValue() {
        // setup() brings the activity to resumed and commitNow attaches the fragment at once, so
        // its view and seekbar exist before start() reads them.
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        AdjustFragment2 p = new AdjustFragment2();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, p).commitNow();
        // Compared with delta 0, so each conversion from slider progress must hit its neutral
        // value exactly, not merely near it.
        assertEquals(0f, FilterValues.toBrightness(start(p, R.string.brightness)), 0);
        assertEquals(1f, FilterValues.toContrast(start(p, R.string.contrast)), 0);
        assertEquals(1f, FilterValues.toSaturation(start(p, R.string.saturation)), 0);
        assertEquals(0f, FilterValues.toExposure(start(p, R.string.exposure)), 0);
        assertEquals(1f, FilterValues.toHighlights(start(p, R.string.highlights)), 0);
        assertEquals(0f, FilterValues.toShadows(start(p, R.string.shadows)), 0);
        // One rgb progress feeds all three channel conversions, and each must give 1.
        int rgb = start(p, R.string.rgb);
        assertEquals(Arrays.asList(1f, 1f, 1f), Arrays.asList(FilterValues.toRed(rgb), FilterValues.toGreen(rgb), FilterValues.toBlue(rgb)));
        assertEquals(5000f, FilterValues.toTemperature(start(p, R.string.temperature)), 0);
        assertTrue(FilterValues.toVignette(start(p, R.string.vignette)) > 0.71f); // starts beyond the corners
        assertEquals(0f, FilterValues.toSharpness(start(p, R.string.sharpening)), 0);
        assertEquals(0f, FilterValues.toTint(start(p, R.string.tint)), 0);
        // Hue is compared modulo 360, so a start at 0 or at a full turn both count as neutral.
        assertEquals(0f, FilterValues.toHue(start(p, R.string.hue)) % 360f, 0);
        assertEquals(1f, FilterValues.toGamma(start(p, R.string.gamma)), 0);
    }
}
