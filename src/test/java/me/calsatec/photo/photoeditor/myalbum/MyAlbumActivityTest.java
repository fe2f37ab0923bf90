/*
 * Exercises the album screen end to end on Robolectric's media store. Photos are saved with
 * ImageSaver, and their rows are found and back-dated through the content resolver. The activity
 * is then opened, and its day-grouped grid, selection mode, delete confirmations and full-screen
 * preview are driven by taps. Grid positions alternate header and photo, so the helpers tap views
 * by adapter position. open() has to run after the rows exist, and again after any later change to
 * them, and every tap idles the main looper so posted work and dialogs settle.
 */
package me.calsatec.photo.photoeditor.myalbum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.inc.apps.photos.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Locale;

import me.calsatec.photo.photoeditor.TestPhotos;
import me.calsatec.photo.photoeditor.util.ImageSaver;

/** My album and its preview, from MyAlbumActivity as a user would. */
@RunWith(RobolectricTestRunner.class)
public class MyAlbumActivityTest {
    /**
     * Absolute paths as ImageSaver returned them; row() matches them exactly against the _data
     * column.
     */
    private String older, newer;
    /**
     * date_added values in seconds, as the media store keeps them; day() turns them into
     * milliseconds before formatting.
     */
    private long olderAdded, newerAdded;
    private MyAlbumActivity activity;
    private RecyclerView grid;
    /**
     * The grid's parent, which also holds the title, done, back and delete buttons that the
     * selection steps tap.
     */
    private View album;

    /** Saves two photos as the app does; the host stamps date_added "now", so the test sets the first one back two days. */
    private void saveOnTwoDays() throws Exception {
        String dir = Environment.getExternalStorageDirectory() + "/PhotoEditor";
        older = ImageSaver.saveBitmap(TestPhotos.context(), TestPhotos.bitmap(400, 300), dir);
        Thread.sleep(1100); // file names go by the second
        newer = ImageSaver.saveBitmap(TestPhotos.context(), TestPhotos.bitmap(300, 400), dir);
        // Only the older row is changed. 2 * 86400 seconds is two days, so a stamp of 1000000
        // becomes 827200, which puts the two photos under different day headers.
        long[] row = row(older);
        olderAdded = row[1] - 2 * 86400;
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DATE_ADDED, olderAdded);
        TestPhotos.context().getContentResolver().update(
                ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row[0]), values, null, null);
        // The newer row keeps the stamp the host gave it, and that stamp is what its header must
        // show.
        newerAdded = row(newer)[1];
    }

    /** {_id, date_added} of the path's row, or null when it has none. */
    private static long[] row(String path) {
        // try-with-resources closes the cursor on both return paths.
        try (Cursor c = TestPhotos.context().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{"_id", "date_added"}, "_data=?", new String[]{path}, null)) {
            // Indexes follow the projection: 0 is _id and 1 is date_added.
            return c.moveToFirst() ? new long[]{c.getLong(0), c.getLong(1)} : null;
        }
    }

    /**
     * Storage is granted before the activity is built, so the activity can read the store as it
     * starts.
     */
    private void open() throws Exception {
        TestPhotos.grantStorage();
        activity = Robolectric.buildActivity(MyAlbumActivity.class).setup().get();
        grid = activity.findViewById(R.id.stickyRecyclerview);
        album = (View) grid.getParent();
        // Polls up to 500 rounds, each a 10 ms sleep plus 500 ms of looper time. The loop ends
        // when the grid gets an adapter or the empty-state image shows, and the test's own
        // assertions decide which of the two was expected.
        for (int i = 0; i < 500 && grid.getAdapter() == null && !activity.findViewById(R.id.iv_no_image).isShown(); i++) {
            Thread.sleep(10);
            idle();
        }
        // A last idle lets work posted by the load settle, even when the loop exits at once.
        idle();
    }

    /**
     * Advances the paused main looper's clock by 500 ms and runs whatever falls due by then.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Positions count headers too. With two days, 0 and 2 are headers and 1 and 3 are photos. A
     * position that is not laid out gives a null holder and fails here.
     */
    private void tap(int position, int id) {
        tap(grid.findViewHolderForAdapterPosition(position).itemView, id);
    }

    /** Taps a view the user can see. */
    private static void tap(View root, int id) {
        View view = root.findViewById(id);
        // A hidden view fails the test, rather than being clicked where no user could reach it.
        assertTrue(view.isShown());
        view.performClick();
        idle();
    }

    private static void confirm(String item) {
        ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        // The delete dialogs list their confirming action as item 0, and picking it is what
        // confirms.
        assertEquals(item, dialog.getItems()[0].toString());
        dialog.clickOnItem(0);
        idle();
    }

    private static String day(long seconds) {
        // Uses the default locale and time zone, so the expected header text follows the host's
        // settings.
        return new SimpleDateFormat("EEE, MMM dd, yyyy", Locale.getDefault()).format(seconds * 1000);
    }

    @Test
    public void emptyAlbumThenARowDescribedPhotoEditorImage() throws Exception {
        open();
        assertTrue(activity.findViewById(R.id.iv_no_image).isShown());
        assertFalse(album.findViewById(R.id.btn_done).isShown());
        // the save's fallback row (MediaStore.insertImage) carries "PhotoEditor Image" where the system keeps descriptions
        Uri uri = TestPhotos.insertRow(TestPhotos.writeJpeg(Environment.getExternalStorageDirectory(), "a.jpg", 40, 30), "x", 0);
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DESCRIPTION, "PhotoEditor Image");
        TestPhotos.context().getContentResolver().update(uri, values, null, null);
        // A fresh activity is built so the new row is read; 2 items are one day header plus the
        // one photo.
        open();
        assertEquals(2, grid.getAdapter().getItemCount());
        assertTrue(album.findViewById(R.id.btn_done).isShown());
    }

    @Test
    public void albumGroupsByDayAndSelectsAndDeletes() throws Exception {
        saveOnTwoDays();
        open();
        // newest day first: header, photo, header, photo
        assertEquals(4, grid.getAdapter().getItemCount());
        assertEquals(day(newerAdded), text(grid.findViewHolderForAdapterPosition(0).itemView, R.id.tv_title));
        assertEquals(day(olderAdded), text(grid.findViewHolderForAdapterPosition(2).itemView, R.id.tv_title));
        // Photo cells take a quarter of the grid's width, which means four columns.
        assertEquals(grid.getWidth() / 4, grid.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.iv_image).getWidth());

        // The first done tap enters selection mode with nothing selected; after that, done toggles
        // between select-all and cancel.
        tap(album, R.id.btn_done);
        assertEquals("Selected 0 photo(s)", text(album, R.id.tv_title));
        assertEquals("Cancel", text(album, R.id.btn_back));
        tap(album, R.id.btn_done); // Select all
        assertEquals("Selected 2 photo(s)", text(album, R.id.tv_title));
        tap(album, R.id.btn_done); // Cancel
        assertEquals("Selected 0 photo(s)", text(album, R.id.tv_title));
        // Tapping the photo at position 1 selects it. Position 2 is the older day's header, and
        // its check adds that day's photo, giving 2; a second tap removes it again.
        tap(1, R.id.iv_image);
        tap(2, R.id.btn_check);
        assertEquals("Selected 2 photo(s)", text(album, R.id.tv_title));
        tap(2, R.id.btn_check);
        assertEquals("Selected 1 photo(s)", text(album, R.id.tv_title));

        // Only the newer photo is still selected, so its row goes while the older row stays. The
        // grid drops to one header and one photo, and selection mode ends.
        tap(album, R.id.btn_delete);
        confirm("Delete 1 photo(s)");
        assertEquals(null, row(newer));
        assertTrue(row(older) != null);
        assertEquals(2, grid.getAdapter().getItemCount());
        assertEquals(day(olderAdded), text(grid.findViewHolderForAdapterPosition(0).itemView, R.id.tv_title));
        assertEquals("My album", text(album, R.id.tv_title));

        tap(album, R.id.btn_done);
        // Back first leaves selection mode, and only a second back finishes the activity.
        activity.onBackPressed();
        assertEquals("My album", text(album, R.id.tv_title));
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void previewPagesSharesShowsInfoAndDeletes() throws Exception {
        saveOnTwoDays();
        open();
        ViewPager pager = activity.findViewById(R.id.viewpager_preview_imgs);
        View preview = (View) pager.getParent();
        // Position 3 is the older photo and it opens as 2/2, so the pager orders photos newest
        // first across days.
        tap(3, R.id.iv_image);
        assertTrue(preview.isShown());
        assertEquals("2/2", text(preview, R.id.tv_title));
        pager.setCurrentItem(0);
        idle();
        assertEquals("1/2", text(preview, R.id.tv_title));

        tap(preview, R.id.btn_info);
        String info = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
        // Size is whole kilobytes by integer division. The time line between the checked prefix
        // and suffix is left unchecked because its value depends on the clock.
        assertTrue(info, info.startsWith("Dimensions: 300 x 400\nOrientation: 0\nSize: " + new File(newer).length() / 1024 + " KB\nTime: "));
        assertTrue(info, info.endsWith("Date: " + day(newerAdded) + "\nPath: " + newer + "\n"));
        ShadowAlertDialog.getLatestAlertDialog().dismiss();

        tap(preview, R.id.btn_share);
        // The share intent comes wrapped in a chooser, and its stream must be the row's content
        // URI built from _id, not a file path.
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row(newer)[0]),
                send.<Uri>getParcelableExtra(Intent.EXTRA_STREAM));

        tap(preview, R.id.btn_delete);
        confirm("Delete this photo");
        assertEquals(null, row(newer));
        // Deleting from the preview keeps it open on the remaining photo and reloads the grid to
        // one header and one photo.
        assertEquals("1/1", text(preview, R.id.tv_title));
        assertEquals(2, grid.getAdapter().getItemCount());

        // Back from the preview returns to the grid without finishing the activity.
        activity.onBackPressed();
        idle();
        assertTrue(grid.isShown());
        tap(1, R.id.iv_image);
        assertEquals("1/1", text(preview, R.id.tv_title));
        tap(preview, R.id.btn_delete);
        confirm("Delete this photo");
        // Deleting the last photo closes the preview and shows the empty state.
        assertFalse(preview.isShown());
        assertTrue(activity.findViewById(R.id.iv_no_image).isShown());
    }
}
