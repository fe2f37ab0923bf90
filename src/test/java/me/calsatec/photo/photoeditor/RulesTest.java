/*
 * Pins rules shared by several screens through direct calls: BitmapHistory's undo and redo,
 * including at its size limit, the arithmetic of AppUtils.fitCenterRect, and CropTask's mapping of
 * a frame chosen on a preview onto a larger bitmap. It also checks AlbumLoader's grouping of
 * photos by day and ImageSaver's behaviour with unusable folders. Photos and MediaStore rows come
 * from TestPhotos, and the loader's result is awaited by idling the main looper.
 */
package me.calsatec.photo.photoeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;

import com.isseiaoki.simplecropview.CropImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import me.calsatec.photo.photoeditor.history.BitmapHistory;
import me.calsatec.photo.photoeditor.myalbum.AlbumLoader;
import me.calsatec.photo.photoeditor.task.CropTask;
import me.calsatec.photo.photoeditor.util.AppUtils;
import me.calsatec.photo.photoeditor.util.ImageSaver;

/** Rules the screens rest on that the screen tests do not reach. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    @Test
    public void historyDropsTheRedoBranchAndKeepsTheFirstEntry() {
        Bitmap[] b = new Bitmap[61];
        for (int i = 0; i < b.length; i++) b[i] = Bitmap.createBitmap(1, 1, Bitmap.Config.ALPHA_8);
        BitmapHistory h = new BitmapHistory();
        for (int i = 0; i < 3; i++) h.push(b[i]);
        // undo steps back one and returns the entry now current: after b0, b1, b2 that is b1; from
        // b0 there is nothing left, so null.
        assertSame(b[1], h.undo());
        h.push(b[3]); // b[2] is gone
        assertNull(h.redo());
        assertSame(b[1], h.undo());
        assertSame(b[0], h.undo());
        assertNull(h.undo());

        h = new BitmapHistory();
        for (int i = 0; i < 60; i++) h.push(b[i]);
        // After 60 pushes the current entry is b[59], so one undo lands on b[58].
        assertSame(b[58], h.undo());
        h.push(b[60]); // at the limit too, an edit after undo drops what was undone
        assertSame(b[58], h.undo());
        Bitmap oldest = null;
        // Undoing to the end reaches b[0]: dropping the undone b[59] made room for b[60], so the
        // full history evicted nothing from the start.
        for (Bitmap u; (u = h.undo()) != null; ) oldest = u;
        assertSame(b[0], oldest);
    }

    @Test
    public void fitCenterRectScalesToFitAndCentres() {
        // 400x300 into 1080x1920: scale min(2.7, 6.4) = 2.7 gives 1080x810, top (1920-810)/2 =
        // 555, bottom 555+810 = 1365.
        assertEquals(new Rect(0, 555, 1080, 1365), AppUtils.fitCenterRect(400, 300, 1080, 1920));
        // 300x400 into 1080x1080: scale 2.7 gives 810x1080, left (1080-810)/2 = 135, right 945.
        assertEquals(new Rect(135, 0, 945, 1080), AppUtils.fitCenterRect(300, 400, 1080, 1080));
    }

    /** The frame is chosen on the shown bitmap; CropTask cuts the same part of the full-size copy. */
    @Test
    public void cropTaskScalesTheFrameToTheFullSizeBitmap() {
        CropImageView view = new CropImageView(TestPhotos.context());
        view.setImageBitmap(TestPhotos.bitmap(100, 80));
        view.setCropMode(CropImageView.CropMode.SQUARE); // frame 10,0 - 90,80
        CropTask task = new CropTask(view);
        task.bitmap = TestPhotos.bitmap(300, 160); // x scaled 3 times, y twice
        task.run();
        // The 80x80 frame scales to 240x160: x 10..90 times 3 is 30..270, y 0..80 times 2 is
        // 0..160.
        assertEquals(240, task.bitmap.getWidth());
        assertEquals(160, task.bitmap.getHeight());
        assertEquals(Color.RED, task.bitmap.getPixel(119, 80)); // x 149 of the copy
        // The 300-wide copy turns from red to blue between x 149 and 150, so the cut must start
        // exactly at 30; a one-pixel offset would move the boundary.
        assertEquals(Color.BLUE, task.bitmap.getPixel(120, 80));
    }

    /**
     * box.get(0) throws if no result came within about five seconds of idling.
     */
    private static Map<String, ArrayList<AlbumLoader.ImageFileInfo>> loadAlbums() throws InterruptedException {
        List<Map<String, ArrayList<AlbumLoader.ImageFileInfo>>> box = new ArrayList<>();
        new AlbumLoader(TestPhotos.context()).setCallback(box::add).execute();
        for (int i = 0; i < 500 && box.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return box.get(0);
    }

    @Test
    public void albumLoaderGroupsByDayNewestFirst() throws Exception {
        // DATE_ADDED values in seconds: two photos 60 s apart on one day, one two days earlier and
        // one three days later.
        long base = 1700000000L, day = 86400;
        for (long t : new long[]{base, base - 2 * day, base + 60, base + 3 * day}) {
            File f = TestPhotos.writeJpeg(Environment.getExternalStorageDirectory(), t + ".jpg", 4, 4);
            Uri row = TestPhotos.insertRow(f, "PhotoEditor", t);
            // Updating afterwards pins DESCRIPTION and DATE_ADDED to these values whatever
            // insertRow stored.
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DESCRIPTION, "PhotoEditor");
            values.put(MediaStore.Images.Media.DATE_ADDED, t);
            TestPhotos.context().getContentResolver().update(row, values, null, null);
        }
        List<String> days = new ArrayList<>();
        for (ArrayList<AlbumLoader.ImageFileInfo> photos : loadAlbums().values()) {
            StringBuilder names = new StringBuilder();
            for (AlbumLoader.ImageFileInfo photo : photos) names.append(new File(photo.path).getName()).append(' ');
            days.add(names.toString().trim());
        }
        // Read in the map's iteration order: newest day first, and within a day the newer photo
        // first.
        assertEquals(List.of(base + 3 * day + ".jpg", (base + 60) + ".jpg " + base + ".jpg", base - 2 * day + ".jpg"), days);
    }

    @Test
    public void imageSaverFailurePaths() throws Exception {
        TestPhotos.grantStorage();
        Bitmap bitmap = TestPhotos.bitmap(8, 6);
        // A folder without a separator: nothing written, no row.
        assertNull(ImageSaver.saveBitmap(TestPhotos.context(), bitmap, "PhotoEditor"));
        try (Cursor rows = TestPhotos.context().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null, null)) {
            assertEquals(0, rows.getCount());
        }
        // A folder that cannot be made: MediaStore stores the photo where it chooses.
        File blocker = new File(Environment.getExternalStorageDirectory(), "blocker");
        // A plain file named blocker takes the folder's place, so blocker/PhotoEditor cannot be
        // created as a directory.
        blocker.getParentFile().mkdirs();
        blocker.createNewFile();
        String path = ImageSaver.saveBitmap(TestPhotos.context(), bitmap, blocker + "/PhotoEditor");
        assertTrue(new File(path).isFile());
        assertTrue(!path.startsWith(blocker.getPath()));
        assertEquals(8, BitmapFactory.decodeFile(path).getWidth());
    }
}
