/*
 * Drives EditPhotoActivity under Robolectric the way the photo picker starts it, with an ItemPhoto
 * extra whose path points at a 400x300 test JPEG. Each test builds the activity through open, then
 * moves the main looper on with step, click, tap and await. The editor fills the shared
 * BitmapHolder asynchronously, and its buttons drop taps that come too quickly. The holder is a
 * singleton, so setUp clears it before every test. rotatedRight combines these helpers into one
 * edited state for the history, back and save tests.
 */
package me.calsatec.photo.photoeditor.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.inc.apps.photos.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import hoa.library.stickerviews.util.BitmapHolder;
import me.calsatec.photo.photoeditor.TestPhotos;
import me.calsatec.photo.photoeditor.models.ItemPhoto;

/** The editor opens; undo, redo and back; save: EditPhotoActivity as PickPhotoActivity starts it. */
@RunWith(RobolectricTestRunner.class)
public class EditPhotoActivityTest {
    /**
     * A 400x300 JPEG in DCIM on external storage, rewritten before every test.
     */
    private File photo;

    @Before
    public void setUp() throws Exception {
        // Clears the singleton so the awaits below can't pass on a bitmap left over from an
        // earlier test.
        BitmapHolder.getInstance().setBitmap(null);
        TestPhotos.grantStorage();
        TestPhotos.reportGles2();
        photo = TestPhotos.writeJpeg(new File(Environment.getExternalStorageDirectory(), "DCIM"), "a.jpg", 400, 300);
    }

    @Test
    public void opensPhotoFittedWithBlurToolsAndFullSizeCopy() throws Exception {
        // A path with no file behind it: the editor is expected to finish with RESULT_OK.
        // PickPhotoActivityTest shows the picker answering that result with its load-failed toast.
        EditPhotoActivity missing = open(new File(photo.getParent(), "gone.jpg").getPath());
        await(missing::isFinishing);
        assertTrue(missing.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(missing).getResultCode());

        EditPhotoActivity a = open(photo.getPath());
        // Waits for width 400 rather than just non-null, so the check below sees the full-size
        // copy and not some smaller bitmap.
        await(() -> BitmapHolder.getInstance().getBitmap() != null && BitmapHolder.getInstance().getBitmap().getWidth() == 400);
        Bitmap fitted = shown(a, R.id.touch_imageview);
        int screenWidth = a.getResources().getDisplayMetrics().widthPixels;
        // The shown bitmap fills the screen width and keeps the 4:3 ratio. A 320-pixel-wide screen
        // gives 320x240, and the integer division here has to match the app's rounding.
        assertEquals(screenWidth, fitted.getWidth());
        assertEquals(screenWidth * 3 / 4, fitted.getHeight());
        assertEquals(View.VISIBLE, a.findViewById(R.id.touch_imageview).getVisibility());
        assertNotNull(((ImageView) a.findViewById(R.id.image_background_blur)).getDrawable());
        // The first panel lists five tools; index 3 is the rotate tool that rotatedRight opens.
        assertEquals(5, panel(a, R.id.first_fragment_container).getAdapter().getItemCount());
        Bitmap full = BitmapHolder.getInstance().getBitmap();
        assertEquals(400, full.getWidth());
        assertEquals(300, full.getHeight());
    }

    @Test
    public void restoreStepsThroughHistoryAndBackClosesPanelsThenAsks() throws Exception {
        EditPhotoActivity unedited = open(photo.getPath());
        // The rotate tool is opened with no edit made. The first back only pops the tool's
        // fragment and shows the image again; the second finishes at once, with no dialog, because
        // nothing changed.
        tap(panel(unedited, R.id.first_fragment_container), 3);
        unedited.onBackPressed();
        step();
        assertEquals(0, unedited.getSupportFragmentManager().getBackStackEntryCount());
        assertEquals(View.VISIBLE, unedited.findViewById(R.id.touch_imageview).getVisibility());
        assertFalse(unedited.isFinishing());
        unedited.onBackPressed();
        assertTrue(unedited.isFinishing());

        // One right turn leaves two history states, the original and the turned one. So only
        // previous is clickable.
        EditPhotoActivity a = rotatedRight();
        assertTrue(portrait(a));
        assertTrue(a.findViewById(R.id.btn_restore_prev).isClickable());
        assertFalse(a.findViewById(R.id.btn_restore_next).isClickable());
        // The 400x300 landscape turned right is 300x400, so stepping back and forward flips what
        // portrait reports each time.
        click(a, R.id.btn_restore_prev);
        assertFalse(portrait(a));
        assertFalse(a.findViewById(R.id.btn_restore_prev).isClickable());
        assertTrue(a.findViewById(R.id.btn_restore_next).isClickable());
        click(a, R.id.btn_restore_next);
        assertTrue(portrait(a));
        assertTrue(a.findViewById(R.id.btn_restore_prev).isClickable());
        assertFalse(a.findViewById(R.id.btn_restore_next).isClickable());

        // With an edit in history, back asks first; only the positive button finishes the
        // activity.
        a.onBackPressed();
        AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(a.getString(R.string.dialog_message_exit_editingmode), shadowOf(exit).getMessage());
        assertFalse(a.isFinishing());
        exit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the dialog's click handler and the finish run on the main looper.
        step();
        assertTrue(a.isFinishing());
    }

    @Test
    public void saveRefusedUntilEditedThenWritesFullSizeCopyAndOpensSaveScreen() throws Exception {
        // Where the saved copy is expected to go, under external storage.
        File dir = new File(Environment.getExternalStorageDirectory(), "PhotoEditor");
        EditPhotoActivity a = open(photo.getPath());
        // Next on an unedited photo only shows a toast. Nothing is written, so the directory is
        // never created.
        click(a, R.id.btn_next);
        assertEquals(a.getString(R.string.warning_save_original_image), ShadowToast.getTextOfLatestToast());
        assertFalse(dir.exists());

        a = rotatedRight();
        // More than a second passes after Done, so the direct performClick below is not dropped as
        // too quick.
        step();
        a.findViewById(R.id.btn_next).performClick();
        EditPhotoActivity editor = a;
        // The save finishes asynchronously; waits until the activity has queued its next start.
        await(() -> shadowOf(editor).peekNextStartedActivity() != null);
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(SaveActivity.class.getName(), next.getComponent().getClassName());
        String path = next.getStringExtra("EXTRA_PATH_IMAGE_SAVED");
        assertEquals(dir, new File(path).getParentFile());
        Bitmap saved = BitmapFactory.decodeFile(path);
        // The saved file is the turned full-size copy, 300x400, not the screen-fitted bitmap.
        assertEquals(300, saved.getWidth());
        assertEquals(400, saved.getHeight());
        // The saved file's media row is found by its DATA path, and its DESCRIPTION holds the
        // folder name.
        try (Cursor row = a.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[] {MediaStore.Images.Media.DESCRIPTION}, MediaStore.Images.Media.DATA + "=?", new String[] {path}, null)) {
            assertTrue(row.moveToFirst());
            assertEquals("PhotoEditor", row.getString(0));
        }

        // This tap comes within a second of the last one, so it is dropped and no new dialog
        // shows.
        android.app.Dialog before = ShadowDialog.getLatestDialog();
        a.findViewById(R.id.btn_next).performClick();
        assertSame(before, ShadowDialog.getLatestDialog());

        // The media store refuses the row.
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new ContentProvider() {
            public boolean onCreate() { return true; }
            public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
            public String getType(Uri u) { return null; }
            public Uri insert(Uri u, ContentValues v) { return null; }
            public int delete(Uri u, String s, String[] a) { return 0; }
            public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
        });
        // click waits more than a second first, so this tap counts; a new dialog shows, then the
        // save ends in the load_failed toast and starts no activity.
        click(a, R.id.btn_next);
        assertNotSame(before, ShadowDialog.getLatestDialog());
        await(() -> editor.getString(R.string.load_failed).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(a.getString(R.string.load_failed), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    /**
     * Only path is set on the ItemPhoto; it travels as a Parcelable extra under the key the picker
     * uses.
     */
    private EditPhotoActivity open(String path) {
        ItemPhoto item = new ItemPhoto();
        item.path = path;
        Intent intent = new Intent(TestPhotos.context(), EditPhotoActivity.class).putExtra("EXTRA_ITEM_PHOTO", item);
        return Robolectric.buildActivity(EditPhotoActivity.class, intent).setup().get();
    }

    /** Rotate tool, right, Done; waits until the full-size copy is turned too. */
    private EditPhotoActivity rotatedRight() throws Exception {
        EditPhotoActivity a = open(photo.getPath());
        await(() -> BitmapHolder.getInstance().getBitmap() != null);
        tap(panel(a, R.id.first_fragment_container), 3);
        tap(panel(a, R.id.first_fragment_container), 1);
        click(a, R.id.btn_done_edit);
        // Waits until the full-size copy has turned from 400x300 to 300x400, not just until the
        // shown bitmap changes.
        await(() -> BitmapHolder.getInstance().getBitmap().getWidth() == 300);
        return a;
    }

    /**
     * Steps first so pending fragment transactions commit and the list lays out its children. The
     * fragment is whichever one holds the container now, so after a tool opens, the same container
     * gives that tool's list.
     */
    private static RecyclerView panel(EditPhotoActivity a, int container) {
        step();
        return a.getSupportFragmentManager().findFragmentById(container).getView().findViewById(R.id.recyclerview);
    }

    private static Bitmap shown(Activity a, int id) {
        return ((BitmapDrawable) ((ImageView) a.findViewById(id)).getDrawable()).getBitmap();
    }

    /**
     * Strictly taller than wide; a square bitmap counts as landscape.
     */
    private static boolean portrait(Activity a) {
        Bitmap b = shown(a, R.id.touch_imageview);
        return b.getHeight() > b.getWidth();
    }

    private static void tap(RecyclerView list, int index) {
        // index is a child index among laid-out rows; it equals the adapter position only while
        // the list is unscrolled.
        list.getChildAt(index).performClick();
        step();
    }

    /** Taps come more than a second apart, as the editor's buttons drop quicker ones. */
    private static void click(Activity a, int id) {
        step();
        a.findViewById(id).performClick();
        step();
    }

    private static void step() {
        // 1100 ms is just over a second, enough to get past the editor's drop of quick taps;
        // idleFor moves the looper clock on and runs every task due by then.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
    }

    /**
     * Gives up silently after 500 rounds of 10 ms, about five seconds, and leaves the caller's
     * next assertion to report the timeout. The real sleep lets background work move on between
     * the main-looper drains.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }
}
