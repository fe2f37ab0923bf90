/*
 * Opens the photo editor on a freshly written JPEG before each test, then drives one tool the way
 * a user would. Each test taps the tool in the tool bar, picks items in its panel and confirms
 * with Done. It then checks both the shown bitmap and the full-size copy held by BitmapHolder.
 * Work on the shown image runs on the main looper, which the helpers advance by hand, while
 * full-size edits run on BackgroundExecutor, so drain() must come before any check of the held
 * bitmap. Panels are found by fragment tag, and their items are built straight from each adapter.
 */
package me.calsatec.photo.photoeditor.presenter;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.inc.apps.photos.R;
import com.isseiaoki.simplecropview.CropImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import hoa.library.stickerviews.StickerActivity;
import hoa.library.stickerviews.manager.BitmapManager;
import hoa.library.stickerviews.util.BackgroundExecutor;
import hoa.library.stickerviews.util.BitmapHolder;
import library.com.lib_filter.filter.FilterValues;
import library.com.lib_filter.filter.gpu.GPUImageView;
import library.com.lib_filter.filter.gpu.adjust.BrightnessFilter;
import library.com.lib_filter.filter.gpu.adjust.ExposureFilter;
import me.calsatec.photo.photoeditor.TestPhotos;
import me.calsatec.photo.photoeditor.activities.EditPhotoActivity;
import me.calsatec.photo.photoeditor.filter.preset.FilterCollection;
import me.calsatec.photo.photoeditor.models.ItemPhoto;
import me.calsatec.photo.photoeditor.panel.AdjustFragment2;
import me.calsatec.photo.photoeditor.task.FilterTask;
import me.calsatec.photo.photoeditor.ui.RotateLoading;

/** The editor's five tools, each from the tool bar of an editor opened on a 640x480 JPEG
 * (shown at 320x240; the full-size copy stays 640x480) to Done. */
@RunWith(RobolectricTestRunner.class)
public class EditorToolsTest {
    /**
     * A singleton shared by all tests; setup clears it so that a bitmap left by an earlier test
     * cannot satisfy this editor's load wait.
     */
    private static final BitmapHolder HOLDER = BitmapHolder.getInstance();
    private EditPhotoActivity a;
    /**
     * Found as the last child of the image container's parent; while it runs, a filter render is
     * in progress.
     */
    private RotateLoading loading;

    @Before
    public void openEditor() throws Exception {
        // Runs first so that background work left by an earlier test finishes before the holder is
        // cleared.
        drain();
        HOLDER.setBitmap(null);
        TestPhotos.grantStorage();
        TestPhotos.reportGles2();
        ItemPhoto item = new ItemPhoto();
        item.path = TestPhotos.writeJpeg(new File(Environment.getExternalStorageDirectory(), "DCIM"), "t.jpg", 640, 480).getPath();
        a = Robolectric.buildActivity(EditPhotoActivity.class,
                new Intent(TestPhotos.context(), EditPhotoActivity.class).putExtra("EXTRA_ITEM_PHOTO", item)).setup().get();
        // Both the shown image and the full-size copy must be loaded, because the tools' checks
        // compare against each of them.
        await(() -> view(R.id.touch_imageview).getDrawable() != null && HOLDER.getBitmap() != null);
        ViewGroup root = (ViewGroup) a.findViewById(R.id.layout_image_container).getParent();
        loading = (RotateLoading) root.getChildAt(root.getChildCount() - 1);
    }

    @Test
    public void crop() throws Exception {
        tool(2);
        RecyclerView ratios = panel("CropFragment");
        assertEquals(15, ratios.getAdapter().getItemCount());
        // Item 8 of the 15 ratios is expected to be 16:9. The 0.02 tolerance absorbs whole-pixel
        // frame sides: 320 by 181 gives about 1.768, within 0.01 of 1.778.
        item(ratios, 8).findViewById(R.id.button).performClick();
        RectF frame = ((CropImageView) a.findViewById(R.id.crop_imageview)).getActualCropRect();
        assertEquals(16 / 9f, frame.width() / frame.height(), 0.02f);
        done();
        assertEquals(16 / 9f, ratio(shown()), 0.02f);
        // The restore button becomes clickable only once the step has reached the history.
        assertTrue(a.findViewById(R.id.btn_restore_prev).isClickable());
        drain();
        // The full-size crop keeps the source width of 640 and cuts the height to about 640 /
        // 1.778, which is 360.
        assertEquals(640, HOLDER.getBitmap().getWidth());
        assertEquals(16 / 9f, ratio(HOLDER.getBitmap()), 0.02f);
    }

    @Test
    public void rotate() throws Exception {
        tool(3);
        RecyclerView dirs = panel("RotateFragment");
        assertEquals(Arrays.asList("Left", "Right", "Horizontal", "Vertical"), labels(dirs));
        Bitmap before = shown();
        Bitmap full = HOLDER.getBitmap();
        // the full-size tasks wait behind a gate, so both sessions are confirmed before either runs
        CountDownLatch gate = new CountDownLatch(1);
        // This task holds the executor until the gate opens or ten seconds pass, so the full-size
        // rotation queued next waits behind it.
        BackgroundExecutor.getInstance().execute(() -> awaitQuietly(gate));
        item(dirs, 1).performClick();
        done();
        Bitmap turned = shown();
        assertEquals(before.getHeight(), turned.getWidth());
        assertEquals(before.getWidth(), turned.getHeight());
        assertTurnedRight(turned, before);
        assertTrue(a.findViewById(R.id.btn_restore_prev).isClickable());
        // A one-element array lets the lambda write back. The task is queued after the first
        // rotation's full-size work, so it captures the held bitmap right after that work.
        Bitmap[] afterFirst = new Bitmap[1];
        BackgroundExecutor.getInstance().execute(() -> afterFirst[0] = HOLDER.getBitmap());

        // Left then Right cancel out: nothing recorded, the full-size copy is left as it is
        tool(3);
        dirs = panel("RotateFragment");
        item(dirs, 0).performClick();
        item(dirs, 1).performClick();
        done();
        // Only now can the queued work run, after the second session has already been confirmed.
        gate.countDown();
        drain();
        // 640x480 turned right is 480x640.
        assertEquals(480, afterFirst[0].getWidth());
        assertEquals(640, afterFirst[0].getHeight());
        assertTurnedRight(afterFirst[0], full);
        // The same instance means the cancelled-out session queued no further change.
        assertSame(afterFirst[0], HOLDER.getBitmap());
    }

    @Test
    public void adjust() throws Exception {
        tool(1);
        RecyclerView adjusts = panel("AdjustFragment");
        assertEquals(13, adjusts.getAdapter().getItemCount());
        AdjustFragment2 slider = (AdjustFragment2) a.getSupportFragmentManager().findFragmentByTag("AdjustFragment2");
        SeekBar bar = slider.getView().findViewById(R.id.seekbar);
        // Before any choice the slider stands at 50; choosing item 3, Exposure, resets it to 0.
        assertEquals(50, bar.getProgress());
        item(adjusts, 3).performClick();
        GPUImageView gpu = a.findViewById(R.id.gpu_imageview);
        assertEquals("Exposure", slider.getTitle());
        assertEquals(0, bar.getProgress());
        assertTrue(gpu.getFilter() instanceof ExposureFilter);
        // A D-pad right key moves a SeekBar by its key increment, which changes the value without
        // a touch event.
        bar.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        // The GPU view's filter wraps the one that holds the values. Its target field is read by
        // reflection to check the slider-to-value mapping through FilterValues.
        Object served = ReflectionHelpers.getField(gpu.getFilter(), "target");
        assertEquals(FilterValues.toExposure(bar.getProgress()), (float) ReflectionHelpers.getField(served, "exposure"), 1e-6f);
        assertTrue(bar.getProgress() > 0);
        // RGB's one slider moves red one way, green and blue the other.
        item(adjusts, 6).performClick();
        bar.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        Object rgb = ReflectionHelpers.getField(gpu.getFilter(), "target");
        assertEquals(FilterValues.toRed(bar.getProgress()), (float) ReflectionHelpers.getField(rgb, "red"), 1e-6f);
        assertEquals(FilterValues.toGreen(bar.getProgress()), (float) ReflectionHelpers.getField(rgb, "green"), 1e-6f);
        assertEquals(FilterValues.toBlue(bar.getProgress()), (float) ReflectionHelpers.getField(rgb, "blue"), 1e-6f);
        assertTrue(FilterValues.toGreen(bar.getProgress()) < 1);
        Bitmap before = shown();
        // Waits past the tool bar's one-second tap guard before confirming.
        idle(1100);
        a.findViewById(R.id.btn_done_edit).performClick();
        // BitmapFilterTask: GL cannot render here, so its fallback (the image as it was) reaches the history
        assertTrue(loading.isRunning());
        await(() -> !loading.isRunning());
        assertTrue(shown().sameAs(before));
        assertFalse(a.findViewById(R.id.btn_restore_prev).isClickable());
        drain();
        assertEquals(640, HOLDER.getBitmap().getWidth());
        // With no full-size copy held (its decode failed), the filter step leaves it missing.
        FilterTask task = new FilterTask(new BrightnessFilter());
        task.run();
        assertNull(task.bitmap);
    }

    @Test
    public void effect() throws Exception {
        // Thumbnail renders wait in a queue, so the group is switched while most of the first one's are unfinished.
        List<Runnable> renders = new ArrayList<>();
        // Every AsyncTask started from here on is collected instead of run, so the test decides
        // when thumbnails render and in what order.
        ShadowPausedAsyncTask.overrideExecutor(renders::add);
        tool(0);
        RecyclerView tabs = panel("EditFragment");
        RecyclerView thumbs = panel("FilterFragment");
        assertEquals(11, tabs.getAdapter().getItemCount());
        // Opening the effect tool queues 10 renders for the first group.
        assertEquals(10, renders.size());
        for (int i = 0; i < 3; i++) renders.remove(0).run();
        idle(600);
        assertEquals(Arrays.asList("None", "BlueO", "Invert"), labels(thumbs));
        // Switches to the second group while seven first-group renders and all of the new group's
        // renders are still queued.
        item(tabs, 1).performClick();
        // The rest finish last to first: the list holds the second group alone, in that order.
        Collections.reverse(renders);
        renders.forEach(Runnable::run);
        idle(600);
        FilterCollection rosy = new FilterCollection(a, 1, null);
        List<String> names = new ArrayList<>();
        for (int i = rosy.getCount() - 1; i >= 0; i--) names.add(rosy.getItem(i).getName());
        assertEquals(names, labels(thumbs));
        // A tapped thumbnail applies its own effect.
        item(thumbs, 2).performClick();
        // List index 2 of the reversed thumbnails is collection item getCount() - 3; with 8 items,
        // that is item 5, which is 7 - 2.
        assertSame(rosy.getItem(rosy.getCount() - 3).getType(), ReflectionHelpers.getField(ReflectionHelpers.getField(a, "editorPresenter"), "effect"));
        assertTrue(loading.isRunning());
        await(() -> !loading.isRunning());
        // Read once the render is done; Done must put this exact bitmap into the main view.
        Bitmap preview = ((GPUImageView) a.findViewById(R.id.gpu_imageview)).getCurrentBitmap();
        assertNotNull(preview);
        done();
        assertTrue(shown().sameAs(preview));
        drain();
        assertEquals(640, HOLDER.getBitmap().getWidth());
    }

    @Test
    public void decorate() throws Exception {
        Bitmap before = shown();
        // A cancelled sticker screen: its stamp reaches neither the history nor the full-size copy.
        StickerActivity cancelled = stickers(before);
        stamp(cancelled, 0.25f);
        cancelled.onBackPressed();
        // Robolectric does not deliver activity results by itself, so the sticker screen's result
        // code and intent are passed to the editor by hand.
        shadowOf(a).receiveResult(cancelled.getIntent(), shadowOf(cancelled).getResultCode(), shadowOf(cancelled).getResultIntent());
        // The same instance shows that the cancelled result left the shown bitmap untouched.
        assertSame(before, shown());
        assertFalse(a.findViewById(R.id.btn_restore_prev).isClickable());

        StickerActivity sticker = stickers(before);
        stamp(sticker, 0.5f);
        screen(sticker).getChildAt(1).performClick();
        shadowOf(a).receiveResult(sticker.getIntent(), shadowOf(sticker).getResultCode(), shadowOf(sticker).getResultIntent());
        Bitmap decorated = shown();
        assertFalse(decorated.sameAs(before));
        // Stamping keeps the image width, so the shown size is unchanged.
        assertEquals(before.getWidth(), decorated.getWidth());
        assertTrue(a.findViewById(R.id.btn_restore_prev).isClickable());

        // Save: the full-size JPEG has the stamp at the same place and relative size, and nothing where none was made.
        drain();
        idle(1100);
        // Cleared so that the wait below sees only the activity started by Next.
        shadowOf(a).clearNextStartedActivities();
        a.findViewById(R.id.btn_next).performClick();
        await(() -> shadowOf(a).peekNextStartedActivity() != null);
        Bitmap saved = BitmapFactory.decodeFile(shadowOf(a).getNextStartedActivity().getStringExtra("EXTRA_PATH_IMAGE_SAVED"));
        assertEquals(640, saved.getWidth());
        assertEquals(480, saved.getHeight());
        // shown 320x240 with a stamp of radius 20 at its centre: radius 40 at (320, 240) here
        assertTrue(isSticker(saved.getPixel(320, 240)));
        // 34 px right of the centre still lies inside a stamp of radius 40.
        assertTrue(isSticker(saved.getPixel(320 + 34, 240)));
        // Scans all 640 * 480 = 307200 pixels. Any pixel in the stamp's colour must lie within 42
        // px of the centre, 2 px past the scaled radius of 40.
        for (int y = 0; y < 480; y++) {
            for (int x = 0; x < 640; x++) {
                if (isSticker(saved.getPixel(x, y))) {
                    assertTrue(x + "," + y, Math.hypot(x - 320, y - 240) < 42);
                }
            }
        }
    }

    /** Opens the decorate tool and the sticker screen it starts. */
    private StickerActivity stickers(Bitmap shown) {
        // Tool 4 starts the sticker screen for a result instead of opening a panel.
        tool(4);
        ShadowActivity.IntentForResult started = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(124, started.requestCode);
        assertEquals(StickerActivity.class.getName(), started.intent.getComponent().getClassName());
        // The sticker screen receives the very bitmap being shown, through BitmapManager.
        assertSame(shown, BitmapManager.instance().getBitmap());
        // Built from the started intent, so it runs with exactly what the editor passed.
        return Robolectric.buildActivity(StickerActivity.class, started.intent).setup().get();
    }

    /** The sticker screen's root: the image, then the Done button. */
    private static ViewGroup screen(StickerActivity sticker) {
        return (ViewGroup) ((ViewGroup) sticker.findViewById(android.R.id.content)).getChildAt(0);
    }

    /** Taps the sticker screen's image at (width * fx, height / 2). */
    private static void stamp(StickerActivity sticker, float fx) {
        View image = screen(sticker).getChildAt(0);
        // Only an ACTION_UP is dispatched, and a single up event at that spot is what places the
        // stamp.
        image.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, image.getWidth() * fx, image.getHeight() / 2f, 0));
    }

    private static boolean isSticker(int pixel) {
        // A colour window rather than an exact value, so the stamp's pixels still match after JPEG
        // compression shifts them.
        return Color.red(pixel) > 215 && Math.abs(Color.green(pixel) - 193) < 40 && Color.blue(pixel) < 60;
    }

    private ImageView view(int id) {
        return a.findViewById(id);
    }

    private Bitmap shown() {
        // Expects the main view to hold a BitmapDrawable; any other drawable fails the cast.
        return ((BitmapDrawable) view(R.id.touch_imageview).getDrawable()).getBitmap();
    }

    private static float ratio(Bitmap b) {
        // 1f forces float division, so 640x360 gives 1.778 instead of 1.
        return 1f * b.getWidth() / b.getHeight();
    }

    /**
     * Turned 90 degrees clockwise from the given bitmap. The host (Robolectric's legacy graphics; its native graphics
     * has no Linux Arm build) keeps no pixels of a bitmap drawn through a matrix, but records the source and matrix.
     */
    private static void assertTurnedRight(Bitmap turned, Bitmap from) {
        assertSame(from, shadowOf(turned).getCreatedFromBitmap());
        float[] xAxis = {1, 0};
        // Maps the unit x vector through the recorded matrix. In Android's y-down coordinates, a
        // clockwise quarter turn sends (1, 0) to (0, 1).
        shadowOf(turned).getCreatedFromMatrix().mapVectors(xAxis);
        assertArrayEquals(new float[]{0, 1}, xAxis, 1e-4f);
    }

    /** Taps tool i of the tool bar, past the bar's one-second tap guard. */
    private void tool(int i) {
        idle(1100);
        RecyclerView tools = panel("ToolsFragment");
        tools.findViewHolderForAdapterPosition(i).itemView.performClick();
        // Runs the work already due, such as the fragment transaction that shows the tool's panel.
        idle(0);
    }

    private void done() {
        idle(1100);
        a.findViewById(R.id.btn_done_edit).performClick();
        idle(0);
    }

    private RecyclerView panel(String tag) {
        // Every panel's list shares the recyclerview id, so the search starts at the tagged
        // fragment's own view to get the right one.
        return a.getSupportFragmentManager().findFragmentByTag(tag).getView().findViewById(R.id.recyclerview);
    }

    /** Item i of a panel's list, as its own adapter makes and binds it. */
    @SuppressWarnings("unchecked")
    private static View item(RecyclerView list, int i) {
        RecyclerView.Adapter adapter = list.getAdapter();
        // Building and binding a holder directly does not depend on which items the RecyclerView
        // has laid out, and clicks on it still reach the adapter's own listeners.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
        adapter.bindViewHolder(holder, i);
        return holder.itemView;
    }

    private static List<String> labels(RecyclerView list) {
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            labels.add(((TextView) item(list, i).findViewById(R.id.tv_text)).getText().toString());
        }
        return labels;
    }

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        // Up to 500 rounds of a 10 ms sleep, about five seconds in all, running due main-looper
        // work between checks so that results posted from background threads land.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            idle(0);
            Thread.sleep(10);
        }
        idle(0);
        // Fails if the condition is still false once the limit is reached.
        assertTrue(done.getAsBoolean());
    }

    /** Waits until the tasks queued on BackgroundExecutor so far have run. */
    private static void drain() throws InterruptedException {
        CountDownLatch latch = new CountDownLatch(1);
        // The latch task goes to the back of the queue, so its countdown marks the point the doc
        // comment describes.
        BackgroundExecutor.getInstance().execute(latch::countDown);
        // The ten-second bound turns a stuck task into a failure instead of a hang.
        assertTrue(latch.await(10, TimeUnit.SECONDS));
        // Then runs the main-looper work that the background tasks posted.
        idle(0);
    }

    private static void awaitQuietly(CountDownLatch gate) {
        try {
            gate.await(10, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            // Restores the interrupt flag so the executor thread can still see it.
            Thread.currentThread().interrupt();
        }
    }
}
