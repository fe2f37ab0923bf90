/*
 * Holds subclasses back until they have the storage read and write permissions. onCreate checks
 * them and calls the subclass hook onPermissionsGranted once both are held, or requests them
 * otherwise. After a denial it either asks again, with an explanation dialog when the system says
 * a rationale should be shown, or, when further prompts are blocked, sends the user to the app's
 * system settings page and checks again on return. Below Android M the hook runs at once, since
 * permissions are granted at install there.
 */
package me.calsatec.photo.photoeditor.activities;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import com.inc.apps.photos.R;

import me.calsatec.photo.photoeditor.util.Logger;

public abstract class GrantedActivity extends AppCompatActivity {

    /**
     * Request codes that tell the permission dialog's result apart from the settings screen's in
     * the two callbacks below.
     */
    public static final int  REQUEST_CODE_PERMISSION       = 77;
    public static final int  REQUEST_CODE_SETTINGS         = 78;
    private static final String TAG = "GrantedActivity";
    /**
     * Outcomes of getPermissionStatus; only STATUS_DENIED_FOREVER gets its own branch.
     */
    public static final int  STATUS_GRANTED                = 0;
    public static final int  STATUS_RATIONALE              = 1;
    public static final int  STATUS_DENIED_FOREVER         = 2;
    private String[] permissions = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs on every creation, so onPermissionsGranted runs again when the activity is
        // recreated.
        checkPermissions();
    }

    private void checkPermissions() {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!hasPermissions()) {
                requestPermissions();
            } else {
                onPermissionsGranted();
            }
        } else {
            onPermissionsGranted();
        }
    }

    /**
     * check if all permissions we need are granted
     *
     * @return true if all permissions are granted.
     */
    public boolean hasPermissions() {
        return checkAllGranted();
    }

    private boolean checkAllGranted() {
        boolean allGranted = true;
        for (String permission : permissions) {
            // &= still checks every permission, and one denied entry makes the result false.
            allGranted &= ActivityCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED;
        }
        return allGranted;
    }

    /**
     * Asks for the permissions. If the user denied them before, a dialog
     * explaining why they are needed is shown first.
     */
    public void requestPermissions() {

        // The explanation dialog appears only when every permission in the list reports that a
        // rationale should be shown.
        if (shouldShowRationale()) {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
            alertDialog.setTitle(getString(R.string.grantper));
            alertDialog.setMessage(getString(R.string.granttext));
            alertDialog.setCancelable(false);
            alertDialog.setPositiveButton(R.string.grant, (dialog, which) -> {
                ActivityCompat.requestPermissions(GrantedActivity.this, permissions, REQUEST_CODE_PERMISSION);
                dialog.dismiss();
            });
            // Cancel ends the activity instead of asking again.
            alertDialog.setNegativeButton(R.string.cancel, (dialog, which) -> {
                dialog.dismiss();
                finish();
            });
            alertDialog.create().show();
        } else {
            ActivityCompat.requestPermissions(this, permissions, REQUEST_CODE_PERMISSION);
        }
    }

    private boolean shouldShowRationale() {
        // Starts true and is ANDed with each permission's answer, so a single false makes the
        // whole result false.
        boolean shouldShowRationale = true;

        // check if to show the rationale (permission was denied, but not
        // previously user checked the "dont remember"
        for (String permission : permissions) {
            shouldShowRationale &= ActivityCompat.shouldShowRequestPermissionRationale(this, permission);
        }

        return shouldShowRationale;
    }

    /**
     * handle the permissions results and see which was approved/denied
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == REQUEST_CODE_PERMISSION) {
            Logger.log(TAG, "grantResults.length=" + grantResults.length);
            // Both the count and every entry must match; a request interrupted by the system can
            // return empty arrays, which land in the denied branch.
            if (grantResults.length == this.permissions.length && areResultsGranted(grantResults)) {
                // permission was granted, yay!
                onPermissionsGranted();
            } else {
                //permission denied
                Toast.makeText(this, R.string.grantfailed, Toast.LENGTH_SHORT).show();
                int permissionStatus = getPermissionStatus();
                Logger.log(TAG, "getPermissionStatus=" + permissionStatus);
                // STATUS_RATIONALE and STATUS_GRANTED both fall to default and request again.
                switch (permissionStatus) {
                    case STATUS_DENIED_FOREVER:
                        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
                        alertDialog.setTitle(getString(R.string.grantper));
                        alertDialog.setMessage(getString(R.string.grantsettingtext));
                        // The dialog is not cancelable and has no negative button, so the settings
                        // screen is the only way out.
                        alertDialog.setCancelable(false);
                        alertDialog.setPositiveButton(R.string.grant, (dialog, which) -> {
                            Intent intent = new Intent();
                            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            Uri uri = Uri.fromParts("package", getPackageName(), null);
                            intent.setData(uri);
                            // Returning from settings arrives in onActivityResult with
                            // REQUEST_CODE_SETTINGS, which runs checkPermissions again.
                            startActivityForResult(intent, REQUEST_CODE_SETTINGS);
                        });
                        alertDialog.create().show();
                        break;
                    default:
                        requestPermissions();
                        break;

                }
            }
        }
    }

    private int getPermissionStatus() {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Granted wins first; otherwise no rationale means prompts are blocked. With one
            // permission blocked and one not, shouldShowRationale is false, giving
            // STATUS_DENIED_FOREVER.
            return hasPermissions() ? STATUS_GRANTED : !shouldShowRationale() ? STATUS_DENIED_FOREVER : STATUS_RATIONALE;
        } else {
            return STATUS_GRANTED;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger.log(TAG, "onActivityResult requestCode=" + requestCode);
        if (requestCode == REQUEST_CODE_SETTINGS) {
            checkPermissions();
        }
    }

    /**
     * Called once both permissions are held; the base onCreate sets no layout, so subclasses such
     * as HomeActivity build their screen here.
     */
    public abstract void onPermissionsGranted();

    private boolean areResultsGranted(@NonNull int[] grantResults) {
        boolean isGranted = true;

        // Loops over this class's permission list, not the callback's; the caller has already
        // checked that the lengths are equal.
        for (int i = 0; i < permissions.length; i++) {
            isGranted &= grantResults[i] == PackageManager.PERMISSION_GRANTED;
        }
        return isGranted;
    }
}
