/*
 * Fills the host's media store with five image rows in two albums, then drives PickPhotoActivity.
 * The test covers the grid of all photos, the album list opened from the bottom bar, filtering by
 * album, picking a photo into the editor, the editor's failure result, and back. The GIF row and
 * the row whose file was deleted are expected to be left out. So the grid shows three photos,
 * Beach b1 and Camera c1 and c2, and the Camera album counts two.
 */
package me.calsatec.photo.photoeditor.activities;

import static me.calsatec.photo.photoeditor.TestPhotos.insertRow;
import static me.calsatec.photo.photoeditor.TestPhotos.writeJpeg;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.inc.apps.photos.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

import me.calsatec.photo.photoeditor.TestPhotos;
import me.calsatec.photo.photoeditor.models.ItemPhoto;

@RunWith(RobolectricTestRunner.class)
public class PickPhotoActivityTest {

    @Test
    public void pickFromAnAlbumOpensTheEditor() throws Exception {
        TestPhotos.grantStorage();
        File root = Environment.getExternalStorageDirectory();
        File beach = writeJpeg(new File(root, "Beach"), "b1.jpg", 8, 8);
        insertRow(beach, "Beach", 150);
        insertRow(writeJpeg(new File(root, "Camera"), "c1.jpg", 8, 8), "Camera", 300);
        insertRow(writeJpeg(new File(root, "Camera"), "c2.jpg", 8, 8), "Camera", 200);
        insertRow(writeJpeg(new File(root, "Camera"), "anim.gif", 8, 8), "Camera", 400);
        File gone = writeJpeg(new File(root, "Camera"), "gone.jpg", 8, 8);
        insertRow(gone, "Camera", 500);
        // The row stays but now points at nothing, so the picker has to skip it.
        gone.delete();

        PickPhotoActivity activity = Robolectric.buildActivity(PickPhotoActivity.class).setup().get();
        RecyclerView grid = activity.findViewById(R.id.rv_all_photos);
        RecyclerView albums = activity.findViewById(R.id.rv_albums);
        // The photos load asynchronously; polls up to 500 times 10 ms, draining the main looper
        // each time so the results reach the adapter.
        for (int i = 0; i < 500 && grid.getAdapter().getItemCount() == 0; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(3, grid.getAdapter().getItemCount());

        activity.findViewById(R.id.bottom_bar).performClick();
        idle();
        assertTrue(albums.isShown());
        // The album list puts ALL first with the total, then each album with its count of photos
        // that pass the filters.
        assertEquals("ALL 3|Beach 1|Camera 2|", rows(albums));

        // Position 2 is Camera in the order just checked; choosing it filters the grid, hides the
        // list and puts the name in tv_albums.
        albums.findViewHolderForAdapterPosition(2).itemView.performClick();
        idle();
        assertEquals(2, grid.getAdapter().getItemCount());
        assertFalse(albums.isShown());
        assertEquals("Camera", ((TextView) activity.findViewById(R.id.tv_albums)).getText().toString());

        activity.findViewById(R.id.bottom_bar).performClick();
        idle();
        // Position 1 is Beach, so the grid holds only b1.
        albums.findViewHolderForAdapterPosition(1).itemView.performClick();
        idle();
        assertEquals(1, grid.getAdapter().getItemCount());
        grid.findViewHolderForAdapterPosition(0).itemView.performClick();
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(36, started.requestCode);
        assertEquals(EditPhotoActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(beach.getPath(), ((ItemPhoto) started.intent.getParcelableExtra("EXTRA_ITEM_PHOTO")).path);

        // RESULT_OK is what the editor returns when it can't load the photo, as
        // EditPhotoActivityTest checks, and the picker answers it with the load_failed toast.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, null);
        assertEquals(activity.getString(R.string.load_failed), ShadowToast.getTextOfLatestToast());

        activity.findViewById(R.id.bottom_bar).performClick();
        idle();
        albums.findViewHolderForAdapterPosition(0).itemView.performClick();
        idle();
        assertEquals(3, grid.getAdapter().getItemCount());
        assertEquals("ALL", ((TextView) activity.findViewById(R.id.tv_albums)).getText().toString());

        activity.findViewById(R.id.btn_back).performClick();
        assertTrue(activity.isFinishing());
    }

    private static void idle() {
        // Moves the main looper's clock on two seconds and runs every task due by then, which also
        // keeps successive clicks more than a second apart.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    /**
     * Reads only the laid-out rows, giving name, space, count and a bar per row, for example
     * "Beach 1|".
     */
    private static String rows(RecyclerView list) {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            text.append(((TextView) list.getChildAt(i).findViewById(R.id.tv_album_name)).getText()).append(' ')
                    .append(((TextView) list.getChildAt(i).findViewById(R.id.tv_album_count)).getText()).append('|');
        }
        return text.toString();
    }
}
