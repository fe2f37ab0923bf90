/*
 * Hosts the photo editor. It reads the chosen photo's path from the launching intent and loads the
 * bitmap in the background behind a non-cancelable loading dialog. The bitmap then goes to two
 * presenters: editorPresenter holds the image and its edit state, and editPresenter tracks open
 * tools and restore buttons and takes this activity as its navigation listener. Back first closes
 * an open tool, then asks for confirmation if edits exist, then releases both presenters and
 * finishes. Saving writes the edited bitmap to external storage and opens the save screen, and a
 * sticker result is applied to the image.
 */
package me.calsatec.photo.photoeditor.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.a.a.a.LoadingDialog;
import com.inc.apps.photos.R;
import com.sdsmdg.tastytoast.TastyToast;

import java.io.File;

import hoa.library.stickerviews.StickerActivity;
import hoa.library.stickerviews.manager.BitmapManager;
import me.calsatec.photo.photoeditor.callback.ProgressListener;
import me.calsatec.photo.photoeditor.models.ItemPhoto;
import me.calsatec.photo.photoeditor.presenter.EditPresenter;
import me.calsatec.photo.photoeditor.presenter.EditorPresenter;
import me.calsatec.photo.photoeditor.task.PathDecodeTask;
import me.calsatec.photo.photoeditor.task2.ImageLoadTask;
import me.calsatec.photo.photoeditor.task2.SaveBitmapTask;
import me.calsatec.photo.photoeditor.types.Constants;
import me.calsatec.photo.photoeditor.util.Logger;

public class EditPhotoActivity extends AppCompatActivity implements ProgressListener, ImageLoadTask.OnBitmapLoadedListener, SaveBitmapTask.OnBitmapSavedListener {

    private static final String TAG = "EditPhotoActivity";
    /**
     * Blocks a second save while one is running; set just before the save task starts and cleared
     * only in onBitmapSaved.
     */
    private boolean isSaving=false;
    private EditorPresenter editorPresenter;
    private EditPresenter editPresenter;
    private LoadingDialog loadingDialog;
    /**
     * Time of the last accepted save tap on the elapsedRealtime clock, used to drop taps less than
     * one second apart.
     */
    private long lastClickTime =0L;
    private String imagePath;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_photo);

        // Must run first: imagePath is set here and used by both the loader task and the decode
        // task below.
        readIntent();

        showLoadingDialog( getString(R.string.loading) );

        // The bitmap arrives later in onBitmapLoaded, which also dismisses this dialog.
        new ImageLoadTask(this).setListener(this).execute(imagePath);


        editorPresenter=new EditorPresenter(this);
        editorPresenter.runInBackground(new PathDecodeTask(imagePath));

        editPresenter = new EditPresenter(this).setNavigationListener(this).setEditorContract(editorPresenter);
    }

    private void readIntent() {
        Intent intent = getIntent();
        ItemPhoto itemPhoto = intent.getParcelableExtra(Constants.EXTRA_ITEM_PHOTO);
        // The launching intent must carry an ItemPhoto under EXTRA_ITEM_PHOTO; PickPhotoActivity
        // puts the tapped photo there.
        imagePath = itemPhoto.path;
        Logger.log(TAG, "image_path="+imagePath);
    }

    @Override
    public void onBitmapLoaded(Bitmap bitmap) {
        // A null bitmap means loading failed; the activity finishes with RESULT_OK, which
        // PickPhotoActivity treats, for request code 36, as the signal to show a load-failed
        // toast.
        if(bitmap==null)
        {
            //error
            dismissLoadingDialog();
            setResult(RESULT_OK);
            finish();
        }else {
            editorPresenter.setBitmap(bitmap);
            editPresenter.onBitmapLoaded(bitmap);

            // The dialog stays up a further 400 ms after the bitmap is handed to both presenters.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    dismissLoadingDialog();
                }
            }, 400);
        }
    }

    private void showLoadingDialog(String message) {
        // Each call builds a new dialog and replaces the field, so dismissLoadingDialog only
        // reaches the most recent one.
        loadingDialog = new LoadingDialog.Builder(this)
                .setMessage(message)
                .setCancelable(false)
                .setCanceledOnTouchOutside(false)
                .build();
        loadingDialog.show();
    }

    private void dismissLoadingDialog() {
        // Does nothing when no dialog was built or it is already hidden.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open tool's panels. Exit is reached only when none is open.
        if (editPresenter.isToolOpen()) {
            editPresenter.closeEdit();
            return;
        }

        // With edits the user confirms before leaving, and otherwise the editor exits at once.
        if (editorPresenter.hasEdits()) {
            showExitDialog();
            return;
        }

        exitEditor();
    }

    private void showExitDialog() {
        new com.mylhyl.circledialog.CircleDialog.Builder(this)
                .setText(getString(R.string.dialog_message_exit_editingmode))
                .setCancelable(false)
                .setPositive(getString(R.string.ok), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        exitEditor();
                    }
                })
                .setNegative(getString(R.string.cancel), null)
                .show();
    }

    private void exitEditor() {

        // Both presenters are released before super.onBackPressed finishes the activity; calling
        // this skips this class's own onBackPressed checks.
        editPresenter.release();

        editorPresenter.release();
        super.onBackPressed();
    }

    @Override
    public void onBackClicked() {
        // Sends the on-screen back button through the same steps as the system back key.
        onBackPressed();
    }

    @Override
    public void onSaveClicked() { //save file
        // Drops taps within 1000 ms of the last accepted one: taps at 5000 ms and 5600 ms give 600
        // < 1000, so the second is ignored and lastClickTime stays 5000.
        if (SystemClock.elapsedRealtime()- lastClickTime <1000){
            return;
        }
        lastClickTime =SystemClock.elapsedRealtime();

        if (isSaving)return;

        // Saving is refused until something was edited, and a warning toast is shown instead.
        if (!editorPresenter.hasEdits()) {
            TastyToast.makeText(this, getString(R.string.warning_save_original_image), TastyToast.LENGTH_LONG, 6);
            return;
        }

        // Target folder named PhotoEditor at the root of external storage; the task reports back
        // the written path, or null, through onBitmapSaved.
        String path = Environment.getExternalStorageDirectory().getPath() + File.separator + "PhotoEditor";

        // isSaving stays true until onBitmapSaved resets it.
        showLoadingDialog(getString(R.string.saving));
        isSaving=true;

        // Saves the presenter's current, edited bitmap.
        new SaveBitmapTask(this, path).setCallback(this).execute(editorPresenter.getBitmap());

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A sticker comes back as encoded bytes and is decoded into a bitmap before being applied.
        if (requestCode == StickerActivity.REQUEST_CODE && resultCode == RESULT_OK && data != null) {
            byte[] byteArray = data.getByteArrayExtra(StickerActivity.EXTRA_IMAGE);
            Bitmap sticker = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length);
            // The restore buttons change only when the presenter accepts the bitmap: index 0 is
            // enabled and index 1 disabled.
            if (editorPresenter.applyBitmap(sticker)) {
                editPresenter.setRestoreButtonEnabled(true, 0);
                editPresenter.setRestoreButtonEnabled(false, 1);
            }
        } else
        if (requestCode == 35 && resultCode == RESULT_OK)
        {
            // Request code 35 is the save screen opened from onBitmapSaved; an OK result from it
            // also closes the editor.
            exitEditor();
        }
    }

    @Override
    public void onBitmapSaved(String path) {
        dismissLoadingDialog();
        isSaving=false;
        // A null path means the save failed.
        if (path==null)
        {
            TastyToast.makeText(this, getString(R.string.load_failed), 0, 3);
        }else {
            Intent intent = new Intent(this, SaveActivity.class);
            intent.putExtra(Constants.EXTRA_PATH_IMAGE_SAVED, path);
            startActivityForResult(intent, 35);
        }
    }

    @Override
    protected void onDestroy() {
        // Empties the shared BitmapManager instance when the editor is destroyed.
        BitmapManager.instance().clear();
        super.onDestroy();
    }
}
