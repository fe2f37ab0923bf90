/*
 * Drives the settings screen through a full activity lifecycle and checks each entry a user can
 * tap: the title, a feedback button that must start a chooser around a mail intent with a fixed
 * subject prefix, an about dialog with the version, the rate button through HomeActivityTest's
 * shared rate-intent check, and a back button that must finish the screen.
 */
package me.calsatec.photo.photoeditor.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.inc.apps.photos.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    @Test
    public void settingsEntries() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertEquals(settings.getString(R.string.settings), ((TextView) settings.findViewById(R.id.tv_title)).getText().toString());

        // The started intent is the chooser, so the mail intent has to be unwrapped from
        // EXTRA_INTENT before its action, scheme and subject can be checked.
        Intent chooser = HomeActivityTest.clickAndGetStarted(settings, R.id.btn_feedback);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getScheme());
        assertEquals("feedback@mail.example", mail.getData().getSchemeSpecificPart());
        assertEquals("com.inc.apps.photos: " + settings.getString(R.string.feedback), mail.getStringExtra(Intent.EXTRA_SUBJECT));

        settings.findViewById(R.id.btn_about).performClick();
        assertEquals(settings.getString(R.string.version) + ": 1.0",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        HomeActivityTest.assertRateIntents(settings, R.id.btn_rate_app);
        // Robolectric does not destroy an activity on finish, so isFinishing is what shows that
        // back closed the screen.
        settings.findViewById(R.id.btn_back).performClick();
        assertTrue(settings.isFinishing());
    }
}
