/*
 * Settings screen with four buttons served by one click listener: rate the app in the store, send
 * a feedback email, show an about dialog, or go back. onCreate inflates the layout, finds the
 * views, sets the listeners and then the title, in that order, because each later step uses views
 * that findViews looked up.
 */
package me.calsatec.photo.photoeditor.activities;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.inc.apps.photos.R;

import me.calsatec.photo.photoeditor.util.AppUtils;

public class SettingsActivity extends AppCompatActivity implements View.OnClickListener {
    private static final String TAG = "SettingsActivity";

    private View btnRateApp;
    private View btnFeedback;
    private View btnAbout;
    private View btnBack;
    private TextView titleView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        findViews();
        setClickListeners();
        applyTitle();
    }

    private void applyTitle() {
        titleView.setText(getString(R.string.settings));
    }

    private void setClickListeners() {
        btnRateApp.setOnClickListener(this);
        btnFeedback.setOnClickListener(this);
        btnAbout.setOnClickListener(this);
        btnBack.setOnClickListener(this);
    }

    private void findViews() {
        btnRateApp = findViewById(R.id.btn_rate_app);
        btnFeedback = findViewById(R.id.btn_feedback);
        btnAbout = findViewById(R.id.btn_about);
        btnBack = findViewById(R.id.btn_back);
        titleView = (TextView) findViewById(R.id.tv_title);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_rate_app:
                AppUtils.openInPlayStore(this);
                break;
            case R.id.btn_feedback:
                // The app's package name is passed along with the feedback address.
                AppUtils.sendFeedbackEmail(this, getPackageName(), "feedback@mail.example");
                break;
            case R.id.btn_about:
                AppUtils.showAboutDialog(this);
                break;
            case R.id.btn_back:
                goBack();
                break;
            default:
                break;
        }
    }

    private void finishWithResult() {
        this.setResult(RESULT_OK);
        this.finish();
    }

    /**
     * Goes through onBackPressed, so the on-screen back button behaves like the system back key
     * and sets no result.
     */
    private void goBack() {
        this.onBackPressed();
    }
}
