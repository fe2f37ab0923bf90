/*
 * Fills the media store with six DCIM rows, each with its own date, then runs GalleryScanTask on
 * the real thread pool and idles the main looper until its callback delivers the photo list. Four
 * rows must be left out: a deleted file, a .gif, a name without an extension and a read-only file.
 * The rest must come newest first, and the upper-case .JPG is kept.
 */
package me.calsatec.photo.photoeditor.task2;

import static me.calsatec.photo.photoeditor.TestPhotos.insertRow;
import static me.calsatec.photo.photoeditor.TestPhotos.writeJpeg;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import me.calsatec.photo.photoeditor.models.ItemPhoto;

@RunWith(RobolectricTestRunner.class)
public class GalleryScanTaskTest {

    @Test
    public void skipsMissingGifExtensionlessAndReadOnlyFilesNewestFirst() throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), "DCIM");
        File old = writeJpeg(dir, "old.jpg", 8, 8);
        File newest = writeJpeg(dir, "new.JPG", 8, 8);
        File missing = writeJpeg(dir, "gone.jpg", 8, 8);
        File readOnly = writeJpeg(dir, "ro.jpg", 8, 8);
        // The third argument is date_added. The kept rows are dated 300, 200 and 100, so their
        // order is new, ro, old, while every higher-dated row is one that must be left out.
        insertRow(old, "DCIM", 100);
        insertRow(newest, "DCIM", 300);
        insertRow(missing, "DCIM", 400);
        insertRow(writeJpeg(dir, "anim.gif", 8, 8), "DCIM", 500);
        insertRow(writeJpeg(dir, "noext", 8, 8), "DCIM", 600);
        insertRow(readOnly, "DCIM", 200);
        // Deleted after its row was inserted, so the row stays but the file is gone.
        missing.delete();
        // The second false makes the change apply to all users, not just the owner.
        readOnly.setWritable(false, false);

        final List<List<ItemPhoto>> result = new ArrayList<>();
        // Album names and the album map from the callback are ignored; only the photo list is
        // kept.
        new GalleryScanTask(RuntimeEnvironment.getApplication())
                .setCallback((photos, albumNames, albumMap) -> result.add(photos))
                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        // Polls about five seconds, idling the main looper so that the callback posted there can
        // run.
        for (int i = 0; i < 500 && result.isEmpty(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }

        List<String> paths = new ArrayList<>();
        // get(0) throws if the callback never arrived within the wait.
        for (ItemPhoto photo : result.get(0)) {
            paths.add(photo.path);
        }
        // A read-only file is one this process cannot write; as root every file is writable.
        List<String> expected = readOnly.canWrite()
                ? Arrays.asList(newest.getPath(), readOnly.getPath(), old.getPath())
                : Arrays.asList(newest.getPath(), old.getPath());
        assertEquals(expected, paths);
    }
}
