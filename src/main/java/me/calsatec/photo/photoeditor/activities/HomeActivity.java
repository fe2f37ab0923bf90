/*
 * Start screen shown once storage permissions are granted. It builds its layout inside
 * onPermissionsGranted, then routes four buttons to the photo picker, the album screen, the store
 * page and settings. Back always asks for confirmation before finishing.
 */
package me.calsatec.photo.photoeditor.activities;

import android.content.Intent;
import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;

import com.inc.apps.photos.R;
import com.mylhyl.circledialog.CircleDialog;

import me.calsatec.photo.photoeditor.myalbum.MyAlbumActivity;
import me.calsatec.photo.photoeditor.util.AppUtils;

public class HomeActivity extends GrantedActivity implements View.OnClickListener {
    private View btnOpenPhoto, btnStudio, btnRate, btnMore;

    @Override
    public void onPermissionsGranted() {
        setContentView(R.layout.activity_home);
        // initViews assigns the buttons, so it must run before setClickListeners attaches
        // listeners to them.
        initViews();
        setClickListeners();
    }

    private void setClickListeners() {
        btnStudio.setOnClickListener(this);
        btnOpenPhoto.setOnClickListener(this);
        btnRate.setOnClickListener(this);
        btnMore.setOnClickListener(this);
    }

    private void initViews() {
        TextView tvTitle = (TextView) findViewById(R.id.tv_title);
        TextView tvOpenPhotos = (TextView) findViewById(R.id.tv_photo);
        TextView tvMyStudios = (TextView) findViewById(R.id.tv_my_studio);
        // Loaded from the assets folder on each call and shared by the three labels.
        Typeface typeface = Typeface.createFromAsset(getAssets(), "font/Lobster-Regular.ttf");

        // The title gets a second line appended after the app name.
        tvTitle.setText(getString(R.string.photo_editor) + "\n2019");
        tvTitle.setTypeface(typeface);

        tvOpenPhotos.setTypeface(typeface);
        tvMyStudios.setTypeface(typeface);

        btnOpenPhoto = findViewById(R.id.btn_open_photo);
        btnStudio = findViewById(R.id.btn_studio);
        btnRate = findViewById(R.id.btn_rate);
        btnMore = findViewById(R.id.btn_more);

    }

    @Override
    public void onClick(View view) {
        // Ids not listed are ignored.
        switch (view.getId()) {
            case R.id.btn_more:
                openSettings();
                break;
            case R.id.btn_open_photo:
                openPickPhoto();
                break;
            case R.id.btn_rate:
                // Opens this app's store listing through AppUtils.
                AppUtils.openInPlayStore(this);
                break;
            case R.id.btn_studio:
                openAlbum();
                break;
            default:
                break;
        }
    }

    private void openSettings() {
        startActivity( new Intent(this,SettingsActivity.class) );
    }

    @Override
    public void onBackPressed() {
        // Replaces the default back behaviour, so the activity closes only through the dialog's OK
        // button.
        showExitDialog();
    }

    private void showExitDialog() {
        new CircleDialog.Builder(this)
                .setText(getString(R.string.dialog_message_exit_app))
                .setCancelable(false)
                .setPositive(getString(android.R.string.ok), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Finishes only this activity, returning to whatever is below it in the
                        // task.
                        finish();
                    }
                })
                .setNegative(getString(R.string.cancel), null)
                .show();
    }

    private void openAlbum() {
        Intent intent = new Intent(this, MyAlbumActivity.class);

        startActivity(intent);
    }

    private void openPickPhoto() {
        Intent intent = new Intent(this, PickPhotoActivity.class);
        startActivity(intent);
    }
}
