/*
 * Starts the app the way a launcher would and prints its home screen. Both storage permissions are
 * granted first, so the activity is built past any permission request. start then asks the package
 * manager for the one activity that takes MAIN with LAUNCHER in this package, and builds it
 * through its whole lifecycle. collectTexts walks the window's view tree and gathers each visible,
 * non-empty text, and start prints them under the activity's simple name.
 */
package me.calsatec.photo.photoeditor;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The app's start here: launches the manifest's launcher activity with storage granted and prints the home screen. */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        List<ResolveInfo> launchers = app.getPackageManager().queryIntentActivities(main, 0);
        // Exactly one launcher must resolve; zero or several fails here rather than silently
        // picking the first.
        assertEquals(1, launchers.size());
        // asSubclass throws ClassCastException if the manifest names a class that is not an
        // Activity.
        Class<? extends Activity> launcher = Class.forName(launchers.get(0).activityInfo.name).asSubclass(Activity.class);
        // The same MAIN intent is handed to the activity, so it sees the intent a launcher would
        // send; setup runs it through create, start and resume.
        Activity activity = Robolectric.buildActivity(launcher, main).setup().get();

        List<String> shown = new ArrayList<>();
        collectTexts(activity.getWindow().getDecorView(), shown);
        System.out.println("== " + launcher.getSimpleName() + " ==");
        for (String text : shown) {
            System.out.println(text);
        }
    }

    /**
     * Depth-first and pre-order, so texts come out in layout order: a parent's own text before its
     * children's, and children in index order.
     */
    private static void collectTexts(View view, List<String> out) {
        // A hidden view stops the descent, so texts inside an INVISIBLE or GONE container are
        // skipped even when their own views are VISIBLE.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Buttons and edit fields are TextViews too, so their labels are printed; views with empty
        // text add nothing.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
