/*
 * Calls lib_omoshiroi's processor and file task under Robolectric and checks what comes back.
 * Filtering hands back the very source bitmap, both through the callback and synchronously, and a
 * null source gives null. AsyncFileTask creates the missing folders, writes the text and reports
 * the absolute path of the file.
 */
package com.me.calsatec.photo.lib_omoshiroi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Looper;

import com.me.calsatec.photo.lib_omoshiroi.filter.core.BitmapFilter;
import com.me.calsatec.photo.lib_omoshiroi.processor.BitmapProcessor;
import com.me.calsatec.photo.lib_omoshiroi.utils.ThreadUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

/** lib_omoshiroi's public calls; no EGL runs here, so a render gives back the source, as documented. */
@RunWith(RobolectricTestRunner.class)
public class LibOmoshiroiTest {
    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * Up to 500 rounds of running pending main-looper tasks and sleeping 10 ms, about five
     * seconds, so callbacks posted to the main thread fire; on timeout it returns null and the
     * assertion fails.
     */
    private static Object await(Object[] box) throws InterruptedException {
        for (int i = 0; i < 500 && box[0] == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return box[0];
    }

    @Test
    public void bitmapProcessorHandsBackTheSourceWhenRenderingFails() throws Exception {
        Bitmap src = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        Bitmap[] result = new Bitmap[1];
        BitmapProcessor.process(app, src, BitmapFilter.SKETCH, b -> result[0] = b);
        assertSame(src, await(result));
        assertSame(src, BitmapProcessor.processSync(app, src, BitmapFilter.NONE));
        assertNull(BitmapProcessor.processSync(app, null, BitmapFilter.NONE));
    }

    @Test
    public void asyncFileTaskWritesTheFileAndReportsItsPath() throws Exception {
        File dir = new File(app.getFilesDir(), "new/dir");
        String[] path = new String[1];
        // The non-ASCII character makes the UTF-8 read-back fail if the file were written in
        // another encoding.
        new ThreadUtils.AsyncFileTask(dir.getPath(), "note.txt", "h\u00e9llo", p -> path[0] = p).execute();
        assertEquals(new File(dir, "note.txt").getAbsolutePath(), await(path));
        assertEquals("h\u00e9llo", new String(Files.readAllBytes(new File(path[0]).toPath()), "UTF-8"));
    }
}
