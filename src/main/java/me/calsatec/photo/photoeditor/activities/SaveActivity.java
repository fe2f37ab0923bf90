/*
 * Shows the screen that follows the save of an edited image. It reads the image path from the
 * launching intent and sends every button to one click handler. Each tap keeps the file, discards
 * it, or hands it to another app through ShareHelper. The saved flag is the shared state: the save
 * button sets it, and deleteUnsavedImage, called on back and on create-new, removes the file only
 * while the flag is still false. The button exits go through finishWithResult, which sets
 * RESULT_OK before finishing.
 */
package me.calsatec.photo.photoeditor.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.inc.apps.photos.R;
import com.sdsmdg.tastytoast.TastyToast;

import java.io.File;

import me.calsatec.photo.photoeditor.myalbum.MyAlbumActivity;
import me.calsatec.photo.photoeditor.types.Constants;
import me.calsatec.photo.photoeditor.ui.RotateLoading;
import me.calsatec.photo.photoeditor.util.ImageSaver;
import me.calsatec.photo.photoeditor.util.ShareHelper;

/**
 * Screen shown after the edited image has been written to imagePath. It offers keeping the file in
 * the album or sharing it. deleteUnsavedImage deletes the file unless saved is true.
 */
public class SaveActivity extends AppCompatActivity implements View.OnClickListener {
    private static final String TAG = "SaveActivity";

    private View layoutActivitySave;
    private View btnCreateNew;
    private View btnSave;
    private View btnTwitter;
    private View btnInstagram;
    private View btnFacebook;
    private View btnMessage;
    private View btnMore;
    /**
     * Read once in onCreate. The share buttons build a File from it, and deleteUnsavedImage turns
     * it into a file Uri.
     */
    private String imagePath = null;
    private RotateLoading loadingView = null;
    /**
     * Set only by the save button. Once true, deleteUnsavedImage no longer deletes the file.
     */
    private boolean saved = false;
    /**
     * Time of the last accepted tap on the elapsedRealtime clock, which keeps counting through
     * sleep and does not jump when the wall clock is changed.
     */
    private long lastClickTime = 0;

    private CoordinatorLayout coordinatorLayout;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_save);
        // readIntentExtras runs before the listeners are set, so imagePath is in place before any
        // tap can use it. findViews must come before setClickListeners, which calls methods on the
        // views it finds.
        readIntentExtras();
        findViews();
        setClickListeners();
    }

    /**
     * Leaves imagePath null when the intent or the extra is absent. deleteUnsavedImage checks for
     * null before deleting.
     */
    public void readIntentExtras() {
        if (this.getIntent() == null) return;
        imagePath = getIntent().getStringExtra(Constants.EXTRA_PATH_IMAGE_SAVED);
    }

    private void setClickListeners() {
        layoutActivitySave.setOnClickListener(this);
        btnCreateNew.setOnClickListener(this);
        btnSave.setOnClickListener(this);
        btnTwitter.setOnClickListener(this);
        btnInstagram.setOnClickListener(this);
        btnFacebook.setOnClickListener(this);
        btnMessage.setOnClickListener(this);
        btnMore.setOnClickListener(this);
    }

    private void findViews() {
        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinatorLayout);
        layoutActivitySave = findViewById(R.id.layout_activity_save);
        btnCreateNew = findViewById(R.id.btn_create_new);
        btnSave = findViewById(R.id.btn_save);
        btnTwitter = findViewById(R.id.btn_twitter);
        btnInstagram = findViewById(R.id.btn_instagram);
        btnFacebook = findViewById(R.id.btn_facebook);
        btnMessage = findViewById(R.id.btn_message);
        btnMore = findViewById(R.id.btn_more);
        loadingView = (RotateLoading) findViewById(R.id.rotate_loading);
    }

    public void showLoading() {
        loadingView.start();
    }

    public void hideLoading() {
        loadingView.stop();
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    public void onClick(View v) {
        // Ignore taps that come within a second of the previous one
        if (SystemClock.elapsedRealtime() - lastClickTime < 1000) return;
        // Only accepted taps update the timestamp, so steady tapping still gets through once a
        // second: taps at T, T+600 ms and T+1100 ms accept the first and the third.
        lastClickTime = SystemClock.elapsedRealtime();
        switch (v.getId()) {
            case R.id.btn_create_new:
                // Discards the unsaved file before leaving, yet finishWithResult still reports
                // RESULT_OK.
                deleteUnsavedImage();
                finishWithResult();
                break;
            case R.id.btn_save:
                // Once saved, the path is not announced again and the album is not reopened.
                if (saved) {
                    TastyToast.makeText(this, getString(R.string.you_have_saved_this_photo), 0, 6);
                } else {
                    // Set before openAlbum, so no later deleteUnsavedImage call removes the kept
                    // file.
                    saved = true;
                    TastyToast.makeText(this, getString(R.string.save_at) + " " + imagePath, TastyToast.LENGTH_LONG, 1);
                    openAlbum();
                }
                break;
            case R.id.btn_twitter:
                shareToApp("com.twitter.android", "Twitter");
                break;
            case R.id.btn_instagram:
                shareToApp("com.instagram.android", "Instagram");
                break;
            case R.id.btn_facebook:
                shareToApp("com.facebook.katana", "Facebook");
                break;
            case R.id.btn_message:
                // The default SMS app is looked up at tap time and used as the target package.
                shareToApp(ShareHelper.getDefaultSmsPackage(this), "MMS");
                break;
            case R.id.btn_more:
                // Unlike the per-app buttons, this hands the image Uri to the system chooser and
                // does not start the loading spinner.
                ShareHelper.shareWithChooser(this, ShareHelper.getImageUri(this, new File(imagePath)));
                break;
            default:
                break;
        }
    }

    private void showSavedSnackbar() {
        String content = getString(R.string.save_at) + ":  " + getString(R.string.my_album);
        Snackbar snackbar = Snackbar.make(coordinatorLayout, "", Snackbar.LENGTH_LONG);
        Snackbar.SnackbarLayout snackbarLayout = (Snackbar.SnackbarLayout) snackbar.getView();
        final TextView snackbarText = (TextView) snackbarLayout.findViewById(R.id.snackbar_text);
        snackbarText.setVisibility(View.INVISIBLE);

        final View snackBarView = LayoutInflater.from(this).inflate(R.layout.custom_snackbar, null);
        final ImageView imageClose = (ImageView) snackBarView.findViewById(R.id.btn_snackbar);

        imageClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openAlbum();
            }
        });
        TextView textView = (TextView) snackBarView.findViewById(R.id.tv_snackbar);
        textView.setText(content);

        snackbarLayout.addView(snackBarView, 0);
        snackbar.addCallback(new Snackbar.Callback() {
            @Override
            public void onDismissed(Snackbar snackbar, int event) {
                super.onDismissed(snackbar, event);
            }
        });
        snackbar.show();
    }

    private void goHome() {
        Intent intent = new Intent(this, HomeActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finishWithResult();
    }

    public void openAlbum() {
        Intent intent = new Intent(this, MyAlbumActivity.class);
        startActivity(intent);
        finishWithResult();
    }

    /**
     * Stops the spinner so it does not keep animating after the activity finishes.
     */
    private void releaseLoading() {
        if (loadingView != null) {
            loadingView.stop();
        }
        coordinatorLayout = null;
    }

    @Override
    public void onBackPressed() {
        // Back also discards an unsaved image, but it leaves through the default back handling, so
        // no RESULT_OK is set here.
        deleteUnsavedImage();
        super.onBackPressed();
    }

    private void shareToApp(String packageName, final String appName) {
        // The spinner runs until ShareHelper calls onShared or onAppNotInstalled, and both paths
        // stop it.
        showLoading();
        // packageName picks the target app. appName only appears in the missing-app message.
        ShareHelper.shareToPackage(this, ShareHelper.getImageUri(this, new File(imagePath)), packageName, new ShareHelper.ShareCallback() {
            @Override
            public void onShared() {
                hideLoading();
            }

            @Override
            public void onAppNotInstalled() {
                showAppMissing(appName);
            }
        });
    }

    private void showAppMissing(String app) {
        hideLoading();
        TastyToast.makeText(this, getString(R.string.require_install_app) + " " + app + " " + getString(R.string.app_sharing), TastyToast.LENGTH_LONG, 2);
    }

    private void finishWithResult() {
        // The result is set before finish so that the caller receives it.
        this.setResult(RESULT_OK);
        releaseLoading();
        this.finish();
    }

    private void deleteUnsavedImage() {
        // Returns early once the user chose to keep the file, so the back and create-new paths
        // leave a saved image alone.
        if (saved) return;
        if (imagePath != null) ImageSaver.deleteImage(this, Uri.fromFile(new File(imagePath)));
    }
}
