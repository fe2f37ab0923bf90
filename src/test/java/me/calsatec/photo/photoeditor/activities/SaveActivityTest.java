/*
 * Exercises SaveActivity on a file that ImageSaver.saveBitmap writes into PhotoEditor on external
 * storage, passed through the saved-path extra as the editor passes it. Save keeps the file and
 * its media row, shows the path and opens MyAlbumActivity. Create new removes the row of the photo
 * just saved and leaves the earlier one. Sharing to an app that isn't installed only shows a toast
 * naming it, and More opens the system chooser around a send intent.
 */
package me.calsatec.photo.photoeditor.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.provider.MediaStore;

import com.inc.apps.photos.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

import me.calsatec.photo.photoeditor.TestPhotos;
import me.calsatec.photo.photoeditor.myalbum.MyAlbumActivity;
import me.calsatec.photo.photoeditor.types.Constants;
import me.calsatec.photo.photoeditor.util.ImageSaver;

@RunWith(RobolectricTestRunner.class)
public class SaveActivityTest {

    /** The save screen as the editor opens it, on a photo saved as the editor saves it; taps are then let through. */
    private static SaveActivity open(String path) {
        Intent intent = new Intent(TestPhotos.context(), SaveActivity.class).putExtra(Constants.EXTRA_PATH_IMAGE_SAVED, path);
        SaveActivity save = Robolectric.buildActivity(SaveActivity.class, intent).setup().get();
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        return save;
    }

    private static String savePhoto() {
        // Returns the saved file's path. It also leaves a media row for it, since rows counts one
        // without any insertRow.
        return ImageSaver.saveBitmap(TestPhotos.context(), TestPhotos.bitmap(40, 30),
                Environment.getExternalStorageDirectory() + "/PhotoEditor");
    }

    /**
     * Counts media rows whose DATA equals the path exactly; the tests expect 0 or 1.
     */
    private static int rows(String path) {
        try (Cursor c = TestPhotos.context().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                null, MediaStore.Images.Media.DATA + "=?", new String[]{path}, null)) {
            return c.getCount();
        }
    }

    @Test
    public void saveKeepsCreateNewDeletes() throws Exception {
        String kept = savePhoto();
        SaveActivity save = open(kept);
        save.findViewById(R.id.btn_save).performClick();
        // The toast is the save_at string, a space, then the full path.
        assertEquals(save.getString(R.string.save_at) + " " + kept, ShadowToast.getTextOfLatestToast());
        assertEquals(MyAlbumActivity.class.getName(), shadowOf(save).getNextStartedActivity().getComponent().getClassName());
        assertEquals(Activity.RESULT_OK, shadowOf(save).getResultCode());
        assertTrue(save.isFinishing());
        assertTrue(new File(kept).exists());
        assertEquals(1, rows(kept));

        Thread.sleep(1000); // file names are unique to the second
        String dropped = savePhoto();
        save = open(dropped);
        save.findViewById(R.id.btn_create_new).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(save).getResultCode());
        assertTrue(save.isFinishing());
        // Only the dropped photo's row is removed; the kept photo's row is untouched.
        assertEquals(0, rows(dropped));
        assertEquals(1, rows(kept));
    }

    @Test
    public void shareToMissingAppNamesIt() {
        SaveActivity save = open(savePhoto());
        // No app resolves the share, so only the toast shows and no activity starts.
        save.findViewById(R.id.btn_twitter).performClick();
        assertEquals(save.getString(R.string.require_install_app) + " Twitter " + save.getString(R.string.app_sharing),
                ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(save).getNextStartedActivity());
        save.findViewById(R.id.btn_more).performClick(); // within a second: dropped
        assertNull(shadowOf(save).getNextStartedActivity());

        // One second later the next tap counts.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        save.findViewById(R.id.btn_more).performClick();
        Intent chooser = shadowOf(save).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the ACTION_SEND intent in EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
    }
}
