/*
 * Runs the photo editing screen. It binds the activity's image views and toolbar buttons, opens
 * tool panels through a FragmentNavigator, and forwards panel events to an EditorContract that
 * does the editing. Those events are tool choice, crop ratio, rotation direction, filter values
 * and effects. A loaded bitmap fills the touch, final and crop views, a blurred copy fills the
 * background, and an icon-sized copy feeds effect previews. Choosing a tool swaps the main toolbar
 * for the edit toolbar and shows one image view; closing pops both panel containers and returns to
 * the touch view. For portrait images, panel height callbacks shrink the image container while a
 * tool is open.
 */
package me.calsatec.photo.photoeditor.presenter;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.inc.apps.photos.R;
import com.isseiaoki.simplecropview.CropImageView;

import java.util.HashMap;

import jp.wasabeef.blurry.Blurry;
import library.com.lib_filter.filter.gpu.GPUImageView;

import me.calsatec.photo.photoeditor.callback.EditorContract;
import me.calsatec.photo.photoeditor.callback.ProgressListener;
import me.calsatec.photo.photoeditor.callback.ResultCallback;
import me.calsatec.photo.photoeditor.types.EditMode;
import me.calsatec.photo.photoeditor.types.RenderStage;
import me.calsatec.photo.photoeditor.panel.AdjustFragment;
import me.calsatec.photo.photoeditor.panel.AdjustFragment2;
import me.calsatec.photo.photoeditor.panel.CropFragment;
import me.calsatec.photo.photoeditor.panel.EditFragment;
import me.calsatec.photo.photoeditor.panel.FilterFragment;
import me.calsatec.photo.photoeditor.panel.RotateFragment;
import me.calsatec.photo.photoeditor.panel.ToolsFragment;
import me.calsatec.photo.photoeditor.history.FragmentNavigator;
import me.calsatec.photo.photoeditor.ui.TouchImageView;
import me.calsatec.photo.photoeditor.util.AnimationUtils2;
import me.calsatec.photo.photoeditor.util.AppUtils;
import me.calsatec.photo.photoeditor.util.Logger;
import me.calsatec.photo.photoeditor.filter.preset.FilterCollection;

/**
 * One instance serves as the click listener and as the listener for every panel, because each
 * navigator call passes "this" to the panel it opens.
 */
public class EditPresenter implements
        View.OnClickListener,
        CropFragment.RatioListener,
        EditFragment.EditListener,
        AdjustFragment.AdjustListener,
        ToolsFragment.ToolListener,
        RotateFragment.RotateListener,
        FilterFragment.FilterListener,
        AdjustFragment2.AdjustListener {

    private final String logTag = EditPresenter.class.getSimpleName();

    private Resources resources;
    private AppCompatActivity activity;
    private FragmentNavigator navigator;

    private View imageContainer;
    private ImageView backgroundBlurView;
    private TouchImageView touchView;
    private ImageView finalView;
    private CropImageView cropView;
    private GPUImageView gpuView;

    /**
     * Height reported by the tool panel; used as both top and bottom margin of the image
     * container, and added back when computing the scale factor.
     */
    private int bottomMenuHeight;

    /**
     * Running total and count of panel heights; updateImageScale resets both after each rescale.
     */
    private int panelHeightSum;
    private int panelHeightCount = 0;

    /**
     * Factor last applied by scaleDown; closeEdit scales up by it and then returns it to 1.
     */
    private float imageScaleValue = 1.0f;

    private View toolbar;
    private View backButton;
    private View nextButton;
    private View editToolbar;
    private View closeEditButton;
    private View doneEditButton;

    private TextView titleText;
    private ImageView restorePrevButton;
    private ImageView restoreNextButton;

    private EditorContract editor;
    private ProgressListener navigationListener;

    /**
     * Mode of the open tool, handed to confirmMode when Done is pressed.
     */
    private EditMode tool;
    private String effectName;
    /**
     * Time of the last accepted click, in milliseconds from SystemClock.elapsedRealtime.
     */
    private long lastClickTime = 0;
    /**
     * Icon-sized copy of the loaded bitmap for effect previews; it stays null until onBitmapLoaded
     * runs.
     */
    private Bitmap scaledBitmap = null;

    /**
     * The order matters: bindActivity creates navigator, which initController needs, and
     * bindViews must run before listeners are attached.
     */
    public EditPresenter(AppCompatActivity activity) {
        bindActivity(activity);
        bindViews(activity);
        setClickListeners();
        initRestoreButtons();
        initController();
    }

    private void initController() {
        // Shows the tool panel, which reports its height back through onToolPanelMeasured. It also
        // restores the main toolbar.
        navigator.showToolPanel(this);
        setEditToolbarVisible(false);
    }

    private void initRestoreButtons() {
        // Both restore buttons start grey and not clickable until an edit is confirmed.
        setRestoreButtonEnabled(false, 0);
        setRestoreButtonEnabled(false, 1);
    }

    private void bindActivity(AppCompatActivity activity) {
        this.activity = activity;
        resources = activity.getResources();
        navigator = new FragmentNavigator(activity);
    }

    private void bindViews(AppCompatActivity activity) {
        imageContainer = activity.findViewById(R.id.layout_image_container);
        backgroundBlurView = (ImageView) activity.findViewById(R.id.image_background_blur);
        touchView = (TouchImageView) activity.findViewById(R.id.touch_imageview);
        finalView = (ImageView) activity.findViewById(R.id.final_imageview);
        gpuView = (GPUImageView) activity.findViewById(R.id.gpu_imageview);
        cropView = (CropImageView) activity.findViewById(R.id.crop_imageview);

        toolbar = activity.findViewById(R.id.layout_toolbar);
        backButton = activity.findViewById(R.id.btn_back);
        nextButton = activity.findViewById(R.id.btn_next);

        editToolbar = activity.findViewById(R.id.layout_toolbar_edit);
        closeEditButton = activity.findViewById(R.id.btn_close_edit);
        doneEditButton = activity.findViewById(R.id.btn_done_edit);

        titleText = (TextView) activity.findViewById(R.id.tv_title_edit);
        restorePrevButton = (ImageView) activity.findViewById(R.id.btn_restore_prev);
        restoreNextButton = (ImageView) activity.findViewById(R.id.btn_restore_next);
    }

    private void setClickListeners() {
        backButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);

        closeEditButton.setOnClickListener(this);
        doneEditButton.setOnClickListener(this);

        restorePrevButton.setOnClickListener(this);
        restoreNextButton.setOnClickListener(this);
    }

    private void setCropBitmap(Bitmap rotatedBitmap) {
        // Each loaded bitmap resets the crop view to free-form mode, so a ratio chosen earlier
        // does not carry over.
        cropView.setDebug(false);
        cropView.setImageBitmap(rotatedBitmap);
        cropView.setCropMode(CropImageView.CropMode.FREE);
    }

    public void onBitmapLoaded(Bitmap bitmap) {
        Logger.log(logTag, "bitmaploaded:w=" + bitmap.getWidth() + "_h=" + bitmap.getHeight());
        // Background blur: radius 10, the source downsampled by 8, tinted with the overlay colour
        // and faded in over 400 ms.
        Blurry.with(activity)
                .radius(10)
                .sampling(8)
                .color(ContextCompat.getColor(activity, R.color.overlay))
                .animate(400)
                .from(bitmap)
                .into(backgroundBlurView);
        touchView.setImageBitmap(bitmap);
        finalView.setImageBitmap(bitmap);
        setCropBitmap(bitmap);

        // Besides showing the touch view, this resets its zoom, because showViewForMode resets
        // touchView on every call.
        showViewForMode(RenderStage.TOUCH);
        int sizeIcon = (int) activity.getResources().getDimension(R.dimen.icon_size_standard);
        // The preview copy is fitted into a square whose side is the standard icon size;
        // createScaledBitmap with filter false skips bilinear filtering.
        Rect rect = AppUtils.fitCenterRect(bitmap.getWidth(), bitmap.getHeight(), sizeIcon, sizeIcon);
        scaledBitmap = Bitmap.createScaledBitmap(bitmap, rect.width(), rect.height(), false);
    }

    // Shows only the view whose index matches the stage's ordinal.
    private void showViewForMode(RenderStage mode) {
        // Array position is the stage ordinal, so reordering this array or RenderStage shows the
        // wrong view. Null entries are skipped, which happens after release.
        View[] views = {touchView, gpuView, cropView, finalView};
        int toShow = mode.ordinal();
        for (int i = 0; i < views.length; i++) {
            View v = views[i];
            if (v != null) {
                // The reset runs on every call whatever the stage, so entering or leaving any tool
                // clears the touch view's zoom and pan.
                if (i == 0) {
                    touchView.reset();
                }
                boolean show = toShow == i;
                v.setVisibility(show ? View.VISIBLE : View.GONE);
            }
        }
    }


    private void setTitle(String title) {
        titleText.setText(title);
    }

    private void setEditToolbarVisible(boolean isShow) {
        if (isShow) {
            // Slides one toolbar out and the other in, so exactly one of the two is meant to be on
            // screen.
            AnimationUtils2.hideSlideUp(toolbar);
            AnimationUtils2.showSlideDown(editToolbar);
        } else {
            AnimationUtils2.hideSlideUp(editToolbar);
            AnimationUtils2.showSlideDown(toolbar);
        }
    }

    @Override
    public void onClick(View view) {
        // Ignore clicks that come within a second of the previous one.
        if ((SystemClock.elapsedRealtime() - lastClickTime) < 1000) return;
        // The timestamp is stored before the editor check, so even a click ignored for a null
        // editor starts the one-second window.
        lastClickTime = SystemClock.elapsedRealtime();
        if (editor == null) return;

        switch (view.getId()) {
            case R.id.btn_close_edit:
                closeEdit();
                break;
            case R.id.btn_done_edit:
                // Panels close before the confirm; when the callback reports a modification, undo
                // is enabled and redo disabled.
                closeEdit();
                if (editor != null) {
                    editor.confirmMode(tool, new ResultCallback() {
                        @Override
                        public void onResult(boolean isModify) {
                            if (isModify) {
                                setRestoreButtonEnabled(true, 0);
                                setRestoreButtonEnabled(false, 1);
                            }
                        }
                    });
                }
                break;
            case R.id.btn_restore_prev:
                if (editor != null) {
                    // A true result from undo is read as no earlier state left, so the button
                    // greys out; redo always becomes available after an undo.
                    boolean hasPrevious = !editor.undo();
                    setRestoreButtonEnabled(hasPrevious, 0);
                    setRestoreButtonEnabled(true, 1);
                }
                break;
            case R.id.btn_restore_next:
                if (editor != null) {
                    // Mirrors undo: true from redo disables redo, and undo is always re-enabled.
                    boolean hasNext = !editor.redo();
                    setRestoreButtonEnabled(hasNext, 1);
                    setRestoreButtonEnabled(true, 0);
                }
                break;
            case R.id.btn_back:
                // navigationListener is used without a null check, so setNavigationListener must
                // be called before back or next can be clicked.
                navigationListener.onBackClicked();
                break;
            case R.id.btn_next:
                navigationListener.onSaveClicked();
                break;
        }
    }

    // Index 0 is the "previous" restore button, any other index the "next" one.
    public void setRestoreButtonEnabled(boolean enabled, int index) {
        setRestoreButtonEnabled(enabled, index == 0 ? restorePrevButton : restoreNextButton);
    }

    private void setTool(EditMode tool) {
        this.tool = tool;
    }

    private void setRestoreButtonEnabled(boolean enabled, ImageView button) {
        // SRC_IN replaces the icon's colours with the tint while keeping its alpha, giving black
        // for enabled and silver for disabled.
        int colorID = enabled ? android.R.color.black : R.color.colorSilver;
        button.setColorFilter(ContextCompat.getColor(button.getContext(), colorID), PorterDuff.Mode.SRC_IN);
        button.setClickable(enabled);
    }

    @Override
    public void onToolSelected(EditMode mode) {
        // The mode is stored first so Done confirms the same tool. Modes outside these four open
        // no panel and switch no view, but still reach editor.preview.
        setTool(mode);
        switch (mode) {
            case EFFECT:
                startEffectTool();
                break;
            case FILTER:
                startFilterTool();
                break;
            case CROP:
                startCropTool();
                break;
            case ROTATE:
                startRotateTool();
                break;
        }
        // Preview is requested after the panel and visible view have switched.
        if (editor != null)
            editor.preview(mode);
    }

    private void startRotateTool() {
        setTitle(resources.getString(R.string.rotate));
        setEditToolbarVisible(true);
        navigator.showRotatePanel(this);
        // Rotate works on the final view, crop on the crop view, and filter and effect on the GPU
        // view.
        showViewForMode(RenderStage.FINAL);
    }

    private void startCropTool() {
        setTitle(resources.getString(R.string.crop));
        setEditToolbarVisible(true);
        navigator.showRatioPanel(this);
        showViewForMode(RenderStage.CROP);
    }

    private void startFilterTool() {
        setTitle(resources.getString(R.string.filter));
        setEditToolbarVisible(true);
        // The list panel goes in the first container, the slider panel in the second.
        navigator.showAdjustPanel(this);
        navigator.showSettingsPanel(this);
        showViewForMode(RenderStage.GPU);
    }

    private void startEffectTool() {
        setTitle(resources.getString(R.string.effect));
        setEditToolbarVisible(true);
        navigator.showOverlayPanel(this);
        // Effect thumbnails are built from scaledBitmap, so this depends on onBitmapLoaded having
        // run first.
        navigator.showImagePreview(scaledBitmap, effectName, this);
        showViewForMode(RenderStage.GPU);
    }

    public void closeEdit() {
        // The second container is popped before the first; initController then shows the tool
        // panel and the main toolbar again.
        navigator.popSecondFragment();
        navigator.popFirstFragment();
        showViewForMode(RenderStage.TOUCH);
        initController();
        // Scaling up by the stored factor undoes the last scaleDown. The reset means a later close
        // with no rescale in between scales by 1.
        AnimationUtils2.scaleUp(imageContainer, imageScaleValue);
        imageScaleValue = 1.0f;
    }

    @Override
    public void onDirectionSelected(int direction) {
        // The direction value goes to the editor unchanged.
        if (editor != null)
            editor.rotate(direction);
    }

    @Override
    public void onRatioSelected(int index, float value) {
        // Uses the library's preset mode where one exists and setCustomRatio otherwise; golden
        // ratio is approximated as 34:21 (21:34 portrait). An unlisted index leaves the current
        // mode in place.
        switch (index) {
            case CropFragment.RATIO_FREE:
                cropView.setCropMode(CropImageView.CropMode.FREE);
                break;
            case CropFragment.RATIO_ORIGINAL:
                cropView.setCropMode(CropImageView.CropMode.FIT_IMAGE);
                break;
            case CropFragment.RATIO_SQUARE:
                cropView.setCropMode(CropImageView.CropMode.SQUARE);
                break;
            case CropFragment.RATIO_10_8:
                cropView.setCustomRatio(10, 8);
                break;
            case CropFragment.RATIO_4_3:
                cropView.setCropMode(CropImageView.CropMode.RATIO_4_3);
                break;
            case CropFragment.RATIO_7_5:
                cropView.setCustomRatio(7, 5);
                break;
            case CropFragment.RATIO_6_4:
                cropView.setCustomRatio(6, 4);
                break;
            case CropFragment.RATIO_GOLDEN:
                cropView.setCustomRatio(34, 21);
                break;
            case CropFragment.RATIO_16_9:
                cropView.setCropMode(CropImageView.CropMode.RATIO_16_9);
                break;
            case CropFragment.RATIO_8_10:
                cropView.setCustomRatio(8, 10);
                break;
            case CropFragment.RATIO_3_4:
                cropView.setCropMode(CropImageView.CropMode.RATIO_3_4);
                break;
            case CropFragment.RATIO_5_7:
                cropView.setCustomRatio(5, 7);
                break;
            case CropFragment.RATIO_4_6:
                cropView.setCustomRatio(4, 6);
                break;
            case CropFragment.RATIO_GOLDEN_PORTRAIT:
                cropView.setCustomRatio(21, 34);
                break;
            case CropFragment.RATIO_9_16:
                cropView.setCropMode(CropImageView.CropMode.RATIO_9_16);
                break;
        }
    }

    @Override
    public void onAdjustValue(String name, int value) {
        Logger.log(logTag, "onProgressFilterSeeked: label=" + name + "_progress=" + value);
        // Each slider change goes straight to the editor by filter name.
        if (editor != null) {
            editor.setFilterValue(name, value);
        }
    }

    @Override
    public void onAdjustTapped(String name) {
        // The filter is applied and the slider titled only when the second container holds the
        // slider panel.
        Fragment frag = navigator.getSecondFragment();
        if (frag instanceof AdjustFragment2) {
            ((AdjustFragment2) frag).setTitle(name);
            if (editor != null) {
                editor.applyFilter(name);
            }
        }
    }

    @Override
    public void onFilterSelected(FilterCollection.FilterItem item) {
        if (editor != null) {
            // The chosen preset item goes to the editor as an effect.
            editor.applyEffect(item);
        }
    }

    @Override
    public void onItemTapped(int index) {
        // A tapped index selects a group only if the second container holds a FilterFragment;
        // otherwise the tap does nothing.
        Fragment frag = navigator.getSecondFragment();
        if (frag instanceof FilterFragment) {
            ((FilterFragment) frag).selectGroup(index);
        }
    }

    @Override
    public void onToolPanelMeasured(int height) {
        Logger.log(logTag, "onGetHeightBottomMenuFragment=" + height);
        // Stored before updating margins, and also read later by updateImageScale.
        this.bottomMenuHeight = height;
        updateBottomMenuMargins();
    }

    /**
     * Sets equal top and bottom margins of bottomMenuHeight with zero sides. The cast requires the
     * container's parent to be a RelativeLayout, and requestLayout applies the new margins.
     */
    private void updateBottomMenuMargins() {
        ((RelativeLayout.LayoutParams) imageContainer.getLayoutParams()).setMargins(
                0,
                bottomMenuHeight,
                0,
                bottomMenuHeight);
        imageContainer.requestLayout();
    }

    @Override
    public void onSliderPanelMeasured(int height) {
        // All four measured callbacks feed the same accumulator, so the first two heights to
        // arrive trigger a rescale, whichever panels they come from.
        addPanelHeight(height);
    }

    @Override
    public void onAdjustPanelMeasured(int height) {
        addPanelHeight(height);
    }

    @Override
    public void onFilterPanelMeasured(int height) {
        addPanelHeight(height);
    }

    @Override
    public void onGroupPanelMeasured(int height) {
        addPanelHeight(height);
    }


    // Collects heights from two callbacks before rescaling a portrait image.
    private void addPanelHeight(int height) {
        // Square and landscape images are never rescaled, and their heights are not counted.
        if (!isPortraitBitmap()) return;

        panelHeightSum += height;
        panelHeightCount++;

        // updateImageScale resets the count, so a rescale fires on every second counted height.
        if (panelHeightCount >= 2) {
            updateImageScale();
        }
    }

    private void updateImageScale() {
        Logger.log(logTag, "height imageview=" + imageContainer.getHeight());
        int imageContainerHeight = imageContainer.getHeight();
        // Example: container height 1000, bottomMenuHeight 100, panelHeightSum 400 gives (1000 + 100
        // - 400) / 1000 = 0.7. A container height of 0 gives Infinity or NaN, not an exception,
        // because the division is in float.
        imageScaleValue = 1.0f * (imageContainerHeight + bottomMenuHeight - panelHeightSum) / imageContainerHeight;
        AnimationUtils2.scaleDown(imageContainer, imageScaleValue);
        panelHeightCount = 0;
        panelHeightSum = 0;
    }

    private boolean isPortraitBitmap() {
        // Requires touchView to hold a BitmapDrawable, so this depends on onBitmapLoaded having
        // run. Equal width and height counts as not portrait.
        Bitmap bm = ((BitmapDrawable) touchView.getDrawable()).getBitmap();
        return (bm != null && bm.getWidth() < bm.getHeight());
    }

    public boolean isToolOpen() {
        // Any entry on the navigator's back stack counts as an open tool.
        return navigator.getBackStackCount() >= 1;
    }

    public EditPresenter setEditorContract(EditorContract editor) {
        this.editor = editor;
        // setViews runs at once, so the editor passed in must not be null. Returning this allows
        // chaining with setNavigationListener.
        this.editor.setViews(buildViewMap());
        return this;
    }

    private HashMap<Integer, View> buildViewMap() {
        // These keys do not follow the showViewForMode order (final is 1 here, 3 there), so the
        // two numberings must not be interchanged.
        HashMap<Integer, View> map = new HashMap<>();
        map.put(0, touchView);
        map.put(1, finalView);
        map.put(2, gpuView);
        map.put(3, cropView);
        return map;
    }

    public EditPresenter setNavigationListener(ProgressListener listener) {
        this.navigationListener = listener;
        return this;
    }

    /**
     * After this runs, any method that uses navigator or the cleared views will fail.
     * gpuView.release() is called before its reference is dropped.
     */
    public void release() {
        cropView = null;
        if (gpuView != null) {
            gpuView.release();
        }
        gpuView = null;
        touchView = null;
        editor = null;
        navigationListener = null;
        effectName = null;
        navigator = null;
        // Recycles the preview copy; the field still refers to it afterwards, so scaledBitmap must
        // not be used after release.
        library.com.lib_filter.filter.gpu.util.BitmapUtils.recycle(scaledBitmap, true);
    }
}
