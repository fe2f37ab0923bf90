/*
 * Checks HomeActivity's start-up permission flow and its buttons. Without storage granted, the
 * activity shows no home layout and requests both storage permissions. The tests replay the
 * system's answers through answer and follow the rationale and settings dialogs. The granted tests
 * check the title, its font, and the intent each button starts. clickAndGetStarted,
 * assertRateIntents and clickDialogButton are package-visible static helpers, open to the
 * package's other tests.
 */
package me.calsatec.photo.photoeditor.activities;

import static android.content.pm.PackageManager.PERMISSION_DENIED;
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
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.widget.TextView;

import com.inc.apps.photos.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import me.calsatec.photo.photoeditor.TestPhotos;
import me.calsatec.photo.photoeditor.myalbum.MyAlbumActivity;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    /**
     * getNextStartedActivity removes the intent it returns, so each call sees only starts since
     * the last; it is null when the click started nothing.
     */
    static Intent clickAndGetStarted(Activity activity, int id) {
        activity.findViewById(id).performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * The first click expects the market intent to be recorded. Then the web address gets a
     * resolver, and checkActivities makes an unresolvable start throw ActivityNotFoundException,
     * so the second click must fall back to the web intent.
     */
    static void assertRateIntents(Activity activity, int id) {
        Intent market = clickAndGetStarted(activity, id);
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals("market://details?id=com.inc.apps.photos", market.getDataString());
        // No app takes market:, only the browser takes the http address.
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=com.inc.apps.photos"));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new android.content.pm.ActivityInfo();
        browser.activityInfo.packageName = browser.activityInfo.name = "browser";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(web, browser);
        shadowOf(activity.getApplication()).checkActivities(true);
        // Only the data is compared, since both intents use ACTION_VIEW.
        assertEquals(web.getData(), clickAndGetStarted(activity, id).getData());
    }

    /** Clicks button1 (positive) or button2 (negative) of a framework or support AlertDialog. */
    static void clickDialogButton(Dialog dialog, int buttonId) {
        dialog.findViewById(buttonId).performClick();
        // Runs the dialog's posted click and dismiss work before the caller checks its effect.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void grantedShowsHome() {
        TestPhotos.grantStorage();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        TextView title = home.findViewById(R.id.tv_title);
        // The title is the photo_editor string, a line break, then a fixed suffix.
        assertEquals(home.getString(R.string.photo_editor) + "\n2019", title.getText().toString());
        // The asset font: the same typeface as the Open photo label's, not the default of the Rate button.
        assertSame(title.getTypeface(), ((TextView) home.findViewById(R.id.tv_photo)).getTypeface());
        assertNotSame(title.getTypeface(), ((TextView) home.findViewById(R.id.btn_rate)).getTypeface());
        // With storage already granted, the activity never requests permissions.
        assertNull(shadowOf(home).getLastRequestedPermission());
        // The layout holds the screen's only bar.
        assertNull(home.getSupportActionBar());
    }

    @Test
    public void homeButtons() {
        TestPhotos.grantStorage();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        assertEquals(PickPhotoActivity.class.getName(), clickAndGetStarted(home, R.id.btn_open_photo).getComponent().getClassName());
        assertEquals(MyAlbumActivity.class.getName(), clickAndGetStarted(home, R.id.btn_studio).getComponent().getClassName());
        assertEquals(SettingsActivity.class.getName(), clickAndGetStarted(home, R.id.btn_more).getComponent().getClassName());
        assertRateIntents(home, R.id.btn_rate);

        home.onBackPressed();
        AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(home.getString(R.string.dialog_message_exit_app), shadowOf(exit).getMessage().toString());
        assertFalse(home.isFinishing());
        clickDialogButton(exit, android.R.id.button1);
        assertTrue(home.isFinishing());
    }

    /** The system's answer to the last request: it closes the request, then reports the results. */
    private static void answer(HomeActivity home, String[] permissions, int... results) {
        // Activity refuses a new requestPermissions while this flag is set. Clearing it lets a
        // request made while handling the result be recorded as a new request.
        ReflectionHelpers.setField(Activity.class, home, "mHasCurrentPermissionsRequest", false);
        home.onRequestPermissionsResult(GrantedActivity.REQUEST_CODE_PERMISSION, permissions, results);
    }

    @Test
    public void deniedAsksAgainThenSettings() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Until storage is granted, the home layout isn't set, so the title view isn't found.
        assertNull(home.findViewById(R.id.tv_title));
        ShadowActivity.PermissionsRequest request = shadowOf(home).getLastRequestedPermission();
        String[] asked = request.requestedPermissions;
        assertEquals(2, asked.length);

        // Denied once: the toast, then the rationale; Grant asks again. An interrupted request counts as a denial.
        for (String p : asked) {
            shadowOf(home.getPackageManager()).setShouldShowRequestPermissionRationale(p, true);
        }
        answer(home, new String[0]);
        answer(home, asked, PERMISSION_DENIED, PERMISSION_DENIED);
        assertEquals(home.getString(R.string.grantfailed), ShadowToast.getTextOfLatestToast());
        clickDialogButton(ShadowDialog.getLatestDialog(), android.R.id.button1);
        // A new request object means the Grant button asked the system again.
        assertNotSame(request, shadowOf(home).getLastRequestedPermission());

        // Denied for good: the dialog opens the app's settings; granted there, home shows.
        shadowOf(home.getPackageManager()).setShouldShowRequestPermissionRationale(asked[0], false);
        answer(home, asked, PERMISSION_DENIED, PERMISSION_DENIED);
        clickDialogButton(ShadowDialog.getLatestDialog(), android.R.id.button1);
        ShadowActivity.IntentForResult settings = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.intent.getAction());
        assertEquals("package:com.inc.apps.photos", settings.intent.getDataString());
        TestPhotos.grantStorage();
        // Home shows even with RESULT_CANCELED, so on return the activity checks the current
        // grants rather than the result code.
        shadowOf(home).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
        assertNotNull(home.findViewById(R.id.tv_title));
    }

    @Test
    public void cancelOnRationaleFinishes() {
        // Set before the activity is built, so its first check already sees the rationale flags:
        // it shows the rationale dialog and makes no request.
        for (String p : new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_EXTERNAL_STORAGE}) {
            shadowOf(TestPhotos.context().getPackageManager()).setShouldShowRequestPermissionRationale(p, true);
        }
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        assertNull(shadowOf(home).getLastRequestedPermission());
        // button2 is the negative button, which finishes the activity.
        clickDialogButton(ShadowDialog.getLatestDialog(), android.R.id.button2);
        assertTrue(home.isFinishing());
    }
}
