/*
 * Drives the photo editing screen by keeping a BitmapHistory of committed bitmaps and showing the
 * current one in the view for the active mode. preview loads the current bitmap into the GPU
 * filter view, crop view or rotate view, or starts the sticker screen. The mode view is then
 * changed live by applyFilter, setFilterValue, applyEffect or rotate. confirmMode reads the result
 * from that view and passes it to applyBitmap, which pushes it to history, updates the main
 * TouchImageView and reports to the stored ResultCallback; a background task is then queued. The
 * views map, keyed 0 to 3, must be supplied through setViews before previews, confirms, undo or
 * redo.
 */
package me.calsatec.photo.photoeditor.presenter;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;

import com.inc.apps.photos.R;
import com.isseiaoki.simplecropview.CropImageView;
import com.me.calsatec.photo.lib_omoshiroi.filter.core.BitmapFilter;
import com.sdsmdg.tastytoast.TastyToast;

import hoa.library.stickerviews.StickerActivity;
import hoa.library.stickerviews.util.BackgroundExecutor;

import java.util.ArrayList;
import java.util.HashMap;

import library.com.lib_filter.filter.FilterValues;
import library.com.lib_filter.filter.listener.BitmapResultCallback;
import library.com.lib_filter.filter.gpu.BitmapFilterTask;
import library.com.lib_filter.filter.gpu.GPUImageView;
import library.com.lib_filter.filter.gpu.adjust.BrightnessFilter;
import library.com.lib_filter.filter.gpu.adjust.ContrastFilter;
import library.com.lib_filter.filter.gpu.adjust.ExposureFilter;
import library.com.lib_filter.filter.gpu.adjust.GammaFilter;
import library.com.lib_filter.filter.gpu.adjust.HighlightShadowFilter;
import library.com.lib_filter.filter.gpu.adjust.HueFilter;
import library.com.lib_filter.filter.gpu.adjust.RgbFilter;
import library.com.lib_filter.filter.gpu.adjust.SaturationFilter;
import library.com.lib_filter.filter.gpu.adjust.SharpenFilter;
import library.com.lib_filter.filter.gpu.adjust.WhiteBalanceFilter;
import library.com.lib_filter.filter.gpu.filters.ImageFilter;
import library.com.lib_filter.filter.gpu.effect.VignetteFilter;

import me.calsatec.photo.photoeditor.callback.EditorContract;
import me.calsatec.photo.photoeditor.callback.ResultCallback;
import me.calsatec.photo.photoeditor.types.EditMode;
import me.calsatec.photo.photoeditor.types.FlipDirection;
import me.calsatec.photo.photoeditor.history.BitmapHistory;
import me.calsatec.photo.photoeditor.task.CropTask;
import me.calsatec.photo.photoeditor.task.EffectTask;
import me.calsatec.photo.photoeditor.task.FilterTask;
import me.calsatec.photo.photoeditor.task.RotateTask;
import me.calsatec.photo.photoeditor.ui.RotateLoading;
import me.calsatec.photo.photoeditor.ui.TouchImageView;
import me.calsatec.photo.photoeditor.util.ImageTransforms;
import me.calsatec.photo.photoeditor.util.Logger;
import me.calsatec.photo.photoeditor.filter.preset.FilterCollection.FilterItem;

public class EditorPresenter implements EditorContract {

    private final static String TAG = "EditorPresenter";

    /**
     * Used for view lookup, string resources, toasts and starting the sticker screen; release sets
     * it to null.
     */
    private AppCompatActivity activity;

    private RotateLoading rotateLoading = null;
    /**
     * Holds the committed bitmaps; its current() entry is what every preview starts from.
     */
    private BitmapHistory imageModel = null;

    /**
     * Keys are fixed by the getters below: 0 is the main TouchImageView, 1 the rotate ImageView, 2
     * the GPUImageView and 3 the CropImageView.
     */
    private HashMap<Integer, View> views = new HashMap<>();

    /**
     * Set by confirmMode and read by applyBitmap; it is never cleared between confirms, so it
     * stays in place until the next confirmMode or release.
     */
    private ResultCallback resultListener = null;

    /**
     * Last effect type chosen in applyEffect; confirmMode hands it to EffectTask.
     */
    private BitmapFilter effect = BitmapFilter.NONE;
    /**
     * Filter object last tuned in setFilterValue; confirmMode hands it to FilterTask and release
     * destroys it.
     */
    private ImageFilter filter = null;
    /**
     * FlipDirection ordinals applied since the last ROTATE preview, with directly cancelling pairs
     * already removed by recordRotation.
     */
    private ArrayList<Integer> rotations = new ArrayList<>();

    /**
     * The spinner is looked up at once, so the activity's layout must already contain
     * R.id.rotate_loading when the presenter is built.
     */
    public EditorPresenter(AppCompatActivity activity) {
        this.activity = activity;
        initModel();
        initViews();
    }

    private void initModel() {
        imageModel = new BitmapHistory();
    }

    private void initViews() {
        rotateLoading = (RotateLoading) activity.findViewById(R.id.rotate_loading);
    }

    /**
     * Starts the spinner only if it is stopped and stops it only if it is running, so repeated
     * calls with the same flag do nothing.
     */
    private void setLoading(boolean withProcess) {
        if (withProcess && !rotateLoading.isRunning()) {
            rotateLoading.start();
        } else if (!withProcess && rotateLoading.isRunning()) {
            rotateLoading.stop();
        }
    }

    /**
     * Adds a history entry without touching any view; applyBitmap is the path that also refreshes
     * the main image.
     */
    public void setBitmap(Bitmap bitmap) {
        imageModel.push(bitmap);
    }

    public Bitmap getBitmap() {
        return imageModel.current();
    }

    @Override
    public void setViews(HashMap<Integer, View> views) {
        this.views = views;
    }

    @Override
    public void preview(EditMode mode) {
        // Every mode starts from the last committed bitmap, not from what a mode view showed
        // before.
        Bitmap currentBitmap = imageModel.current();
        switch (mode) {
            case FILTER:
            case EFFECT:
                // The 1.0f factor forces float division: a 1200x800 bitmap gives a ratio of 1.5,
                // where integer division would give 1.
                getFilterView().setRatio(1.0f * currentBitmap.getWidth() / currentBitmap.getHeight());
                // Each filter or effect preview starts with a new brightness filter, which
                // replaces whatever filter the view held from earlier.
                applyFilter(activity.getString(R.string.brightness));
                getFilterView().setImage(currentBitmap, true);
                break;
            case CROP:
                getCropView().setImageBitmap(currentBitmap);
                break;
            case ROTATE:
                getRotateImageView().setImageBitmap(currentBitmap);
                // Clears the list so it only covers directions chosen in this rotate session.
                rotations.clear();
                break;
            case DECORATE:
                StickerActivity.start(activity, currentBitmap);
                break;
            default:
                break;
        }
    }

    @Override
    public void applyEffect(FilterItem effect) {
        this.effect = effect.getType();
        Logger.log(TAG, "Effect_Name=" + this.effect.name());
        setLoading(true);
        // The item works on the committed bitmap, so choosing another effect replaces the previous
        // one rather than stacking on it.
        effect.setBitmap(imageModel.current());
        effect.loadIconAsync(activity, new com.me.calsatec.photo.lib_omoshiroi.processor.ResultCallback() {
            @Override
            public void onResult(Bitmap bitmap) {
                // The spinner is stopped only here, after the asynchronous result is shown.
                getFilterView().setImage(bitmap, true);
                setLoading(false);
            }
        });
    }

    @Override
    public void applyFilter(String name) {
        // Each call builds a new filter instance, so slider values set for an earlier name do not
        // carry over.
        getFilterView().setFilter(createFilter(name), true);
    }

    @Override
    public void setFilterValue(String name, int value) {
        // A slider value takes effect only when the name matches and the view's current filter is
        // of the matching class; for example, a contrast value sent while a BrightnessFilter is
        // shown changes nothing.
        GPUImageView filterView = getFilterView();
        ImageFilter filters = filterView.getFilter();
        float filterValue = Float.MAX_VALUE;   // stays MAX_VALUE when no filter matched

        if (name.equals(activity.getString(R.string.brightness))
                && filterView.getFilter() instanceof BrightnessFilter) {
            filterValue = FilterValues.toBrightness(value);
            ((BrightnessFilter) filters).setBrightness(filterValue);
        } else if (name.equals(activity.getString(R.string.contrast))
                && filterView.getFilter() instanceof ContrastFilter) {
            filterValue = FilterValues.toContrast(value);
            ((ContrastFilter) filters).setContrast(filterValue);
        } else if (name.equals(activity.getString(R.string.saturation))
                && filterView.getFilter() instanceof SaturationFilter) {
            filterValue = FilterValues.toSaturation(value);
            ((SaturationFilter) filters).setSaturation(filterValue);
        } else if (name.equals(activity.getString(R.string.exposure))
                && filterView.getFilter() instanceof ExposureFilter) {
            filterValue = FilterValues.toExposure(value);
            ((ExposureFilter) filters).setExposure(filterValue);
        } else if (name.equals(activity.getString(R.string.highlights))
                && filterView.getFilter() instanceof HighlightShadowFilter) {
            // Highlights and shadows both use HighlightShadowFilter, so the name alone decides
            // which setter runs.
            filterValue = FilterValues.toHighlights(value);
            ((HighlightShadowFilter) filters).setHighlights(filterValue);
        } else if (name.equals(activity.getString(R.string.shadows))
                && filterView.getFilter() instanceof HighlightShadowFilter) {
            filterValue = FilterValues.toShadows(value);
            ((HighlightShadowFilter) filters).setShadows(filterValue);
        } else if (name.equals(activity.getString(R.string.rgb))
                && filterView.getFilter() instanceof RgbFilter) {
            // One slider value drives red, green and blue together; filterValue keeps only the red
            // value to mark that a branch matched.
            filterValue = FilterValues.toRed(value);
            ((RgbFilter) filters).setRed(filterValue);
            ((RgbFilter) filters).setGreen(FilterValues.toGreen(value));
            ((RgbFilter) filters).setBlue(FilterValues.toBlue(value));
        } else if (name.equals(activity.getString(R.string.temperature))
                && filterView.getFilter() instanceof WhiteBalanceFilter) {
            filterValue = FilterValues.toTemperature(value);
            ((WhiteBalanceFilter) filters).setTemperature(filterValue);
        } else if (name.equals(activity.getString(R.string.vignette))
                && filterView.getFilter() instanceof VignetteFilter) {
            filterValue = FilterValues.toVignette(value);
            ((VignetteFilter) filters).setVignette(filterValue);
        } else if (name.equals(activity.getString(R.string.sharpening))
                && filterView.getFilter() instanceof SharpenFilter) {
            filterValue = FilterValues.toSharpness(value);
            ((SharpenFilter) filters).setSharpness(filterValue);
        } else if (name.equals(activity.getString(R.string.tint))
                && filterView.getFilter() instanceof WhiteBalanceFilter) {
            // Tint shares WhiteBalanceFilter with temperature, so here too the name picks the
            // setter.
            filterValue = FilterValues.toTint(value);
            ((WhiteBalanceFilter) filters).setTint(filterValue);
        } else if (name.equals(activity.getString(R.string.hue))
                && filterView.getFilter() instanceof HueFilter) {
            filterValue = FilterValues.toHue(value);
            ((HueFilter) filters).setHue(filterValue);
        } else if (name.equals(activity.getString(R.string.gamma))
                && filterView.getFilter() instanceof GammaFilter) {
            filterValue = FilterValues.toGamma(value);
            ((GammaFilter) filters).setGamma(filterValue);
        }
        // Stored even when no branch matched, so confirmMode passes FilterTask whatever filter the
        // view currently holds.
        this.filter = filters;
        // Rendering is requested only when a branch replaced the MAX_VALUE marker.
        if (Float.compare(filterValue, Float.MAX_VALUE) != 0) {
            filterView.requestRender();
        }
    }

    /**
     * Names are compared with the localized string resources, so callers must pass those exact
     * resource strings; an unknown name falls back to a brightness filter.
     */
    private ImageFilter createFilter(String name) {
        if (name.equals(activity.getString(R.string.brightness))) {
            return new BrightnessFilter();
        } else if (name.equals(activity.getString(R.string.contrast))) {
            return new ContrastFilter();
        } else if (name.equals(activity.getString(R.string.saturation))) {
            return new SaturationFilter();
        } else if (name.equals(activity.getString(R.string.exposure))) {
            return new ExposureFilter();
        } else if (name.equals(activity.getString(R.string.highlights))) {
            return new HighlightShadowFilter();
        } else if (name.equals(activity.getString(R.string.shadows))) {
            return new HighlightShadowFilter();
        } else if (name.equals(activity.getString(R.string.rgb))) {
            return new RgbFilter();
        } else if (name.equals(activity.getString(R.string.temperature))) {
            return new WhiteBalanceFilter();
        } else if (name.equals(activity.getString(R.string.vignette))) {
            return new VignetteFilter();
        } else if (name.equals(activity.getString(R.string.sharpening))) {
            return new SharpenFilter();
        } else if (name.equals(activity.getString(R.string.tint))) {
            return new WhiteBalanceFilter();
        } else if (name.equals(activity.getString(R.string.hue))) {
            return new HueFilter();
        } else if (name.equals(activity.getString(R.string.gamma))) {
            return new GammaFilter();
        } else {
            return new BrightnessFilter();
        }
    }

    @Override
    public void rotate(int direction) {
        // Recorded before the view changes, so the list matches what the view shows.
        recordRotation(direction);
        // image transform
        setLoading(true);
        // Only the on-screen rotate view is transformed here; the committed bitmap is untouched
        // until confirmMode.
        ImageView imageView = getRotateImageView();
        try {
            // Directions are FlipDirection ordinals; any other value is still recorded but leaves
            // the view as it is.
            if (direction == FlipDirection.LEFT.ordinal()) {
                ImageTransforms.rotate(imageView, -90.0f);
            } else if (direction == FlipDirection.RIGHT.ordinal()) {
                ImageTransforms.rotate(imageView, 90.0f);
            } else if (direction == FlipDirection.HORIZONTAL.ordinal()) {
                ImageTransforms.flipHorizontal(imageView);
            } else if (direction == FlipDirection.VERTICAL.ordinal()) {
                ImageTransforms.flipVertical(imageView);
            }
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
        setLoading(false);
    }

    /**
     * Compares only with the last entry: LEFT then RIGHT empties [LEFT] back to [], HORIZONTAL
     * twice cancels the same way, while LEFT then LEFT gives [LEFT, LEFT] and [LEFT, HORIZONTAL]
     * plus RIGHT stays whole as three entries.
     */
    private void recordRotation(int direction) {
        boolean shouldRecord = true;
        int size = rotations.size();
        if (size > 0) {
            int previous = rotations.get(size - 1);
            if ((previous == direction && (previous == FlipDirection.HORIZONTAL.ordinal()
                    || previous == FlipDirection.VERTICAL.ordinal())) ||
                    (previous == FlipDirection.LEFT.ordinal()
                            && direction == FlipDirection.RIGHT.ordinal()) ||
                    (previous == FlipDirection.RIGHT.ordinal()
                            && direction == FlipDirection.LEFT.ordinal())) {
                shouldRecord = false;
                rotations.remove(size - 1);     // avoid redundant rotation
            }
        }
        if (shouldRecord) {
            rotations.add(direction);
        }
    }

    @Override
    public void confirmMode(EditMode mode, ResultCallback listener) {
        // The listener is stored before any branch runs because applyBitmap reports to it; modes
        // with no branch here, such as DECORATE, never call it.
        this.resultListener = listener;
        switch (mode) {
            case EFFECT:
                // The effect commit is synchronous: the bitmap the filter view shows becomes the
                // new history entry.
                applyBitmap(getFilterView().getCurrentBitmap());
                Logger.log(TAG, "effect_selected=" + effect.name());
                runInBackground(new EffectTask(activity, effect));
                break;
            case FILTER:
                setLoading(true);
                // The filtered bitmap is rendered asynchronously and committed in the callback, so
                // the spinner stays on until then, and FilterTask below is queued before that
                // commit happens.
                BitmapFilterTask.startFilter(getFilterView().getCurrentBitmap(),
                        getFilterView().getFilter(),
                        new BitmapResultCallback() {
                            @Override
                            public void onBitmapReady(Bitmap bitmap) {
                                applyBitmap(bitmap);
                                setLoading(false);
                            }
                        });
                Logger.log(TAG, "filter_selected=" + filter);
                runInBackground(new FilterTask(filter));
                break;
            case CROP:
                // Crop commits the view's cropped output directly.
                applyBitmap(getCropView().getCroppedBitmap());
                runInBackground(new CropTask(getCropView()));
                break;
            case ROTATE:
                applyRotations(false);
                // The committed image is read back from the transformed rotate view.
                applyBitmap(ImageTransforms.getBitmap(getRotateImageView()));
                // The task gets a copy, so a later preview clearing the list does not affect it.
                runInBackground(new RotateTask(new ArrayList<>(rotations)));
                break;
            default:
                break;
        }
    }

    /**
     * With force set, replays each recorded direction in order on the committed bitmap, each step
     * giving a new bitmap; for example, [RIGHT, HORIZONTAL] rotates by 90 degrees and then
     * mirrors. The result is then committed.
     */
    private void applyRotations(boolean force) {
        if (!force) return;
        Bitmap rotateBitmap = imageModel.current();
        for (int i = 0; i < rotations.size(); i++) {
            int rotation = rotations.get(i);
            // The -1 check logs -1 instead of indexing FlipDirection.values() with it.
            Logger.log(TAG, "rotate_with=" + (rotation != -1 ? FlipDirection.values()[rotation] : -1));
            if (rotation == FlipDirection.LEFT.ordinal()) {
                rotateBitmap = ImageTransforms.rotate(rotateBitmap, new Matrix(), -90.0f);
            } else if (rotation == FlipDirection.RIGHT.ordinal()) {
                rotateBitmap = ImageTransforms.rotate(rotateBitmap, new Matrix(), 90.0f);
            } else if (rotation == FlipDirection.HORIZONTAL.ordinal()) {
                rotateBitmap = ImageTransforms.flipHorizontal(rotateBitmap, new Matrix());
            } else if (rotation == FlipDirection.VERTICAL.ordinal()) {
                rotateBitmap = ImageTransforms.flipVertical(rotateBitmap, new Matrix());
            }
        }
        applyBitmap(rotateBitmap);
    }

    /**
     * Returns true only when a new history entry was added; a null bitmap shows a failure toast
     * and reports false to the listener.
     */
    public boolean applyBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            TastyToast.makeText(activity, activity.getString(R.string.apply_failed),
                    TastyToast.LENGTH_LONG, 3).show();
            if (resultListener != null) {
                resultListener.onResult(false);
            }
            return false;
        }
        // A bitmap equal to the last entry, as BitmapHistory judges it, is reported as unchanged
        // and not pushed, so confirming without edits adds nothing to history.
        boolean sameAsLast = imageModel.isLastSameAs(bitmap);
        if (resultListener != null) {
            resultListener.onResult(!sameAsLast);
        }
        if (sameAsLast) return false;
        setBitmap(bitmap);
        getTouchImageView().setImageBitmap(bitmap);
        return true;
    }

    @Override
    public boolean undo() {
        // Moves the history back and shows that entry; the result tells whether the history is now
        // at its first entry.
        Bitmap previous = imageModel.undo();
        getTouchImageView().setImageBitmap(previous);
        return imageModel.isFirst();
    }

    @Override
    public boolean redo() {
        // Moves the history forward and shows that entry; the result tells whether the history is
        // now at its last entry.
        Bitmap next = imageModel.redo();
        getTouchImageView().setImageBitmap(next);
        return imageModel.isLast();
    }

    /**
     * These getters cast fixed keys from the views map; a key that was never set gives null.
     */
    private TouchImageView getTouchImageView() {
        return (TouchImageView) views.get(0);
    }

    private ImageView getRotateImageView() {
        return (ImageView) views.get(1);
    }

    private GPUImageView getFilterView() {
        return (GPUImageView) views.get(2);
    }

    private CropImageView getCropView() {
        return (CropImageView) views.get(3);
    }

    /**
     * Clears and nulls the rotations list and views map, destroys the last tuned filter and
     * empties the history, so the presenter cannot be used again afterwards.
     */
    public void release() {
        if (rotations != null) {
            rotations.clear();
            rotations = null;
        }
        if (filter != null) {
            filter.destroy();
        }
        effect = BitmapFilter.NONE;
        resultListener = null;
        if (views != null) {
            views.clear();
            views = null;
        }
        if (imageModel != null) {
            imageModel.clear();
        }
        activity = null;
    }

    /**
     * True once the history is no longer at its first entry, as BitmapHistory.isFirst reports it.
     */
    public boolean hasEdits() {
        return !imageModel.isFirst();
    }

    public void runInBackground(Runnable runnable) {
        // Every task goes to the shared BackgroundExecutor instance, after the UI-side commit has
        // already been made or, for filters, started.
        BackgroundExecutor.getInstance().execute(runnable);
    }
}
