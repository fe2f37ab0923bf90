/*
 * Lets the user pick one photo to edit. A background gallery scan returns all photos, the album
 * names and the photos grouped by album. The grid shows either all photos or one album's, and a
 * sliding album list opened from the bottom bar switches between them. The grid and album adapters
 * keep references to displayedPhotos and albums, so both lists are cleared and refilled in place
 * before the adapters are notified. Tapping a photo opens the editor for a result, and an OK
 * result from it means loading failed.
 */
package me.calsatec.photo.photoeditor.activities;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;

import com.inc.apps.photos.R;
import com.sdsmdg.tastytoast.TastyToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import hoa.library.stickerviews.util.ScreenUtils;
import me.calsatec.photo.photoeditor.adapter.AlbumAdapter;
import me.calsatec.photo.photoeditor.adapter.PhotoGridAdapter;
import me.calsatec.photo.photoeditor.models.ItemPhoto;
import me.calsatec.photo.photoeditor.models.PhotoMeta;
import me.calsatec.photo.photoeditor.task2.GalleryScanTask;
import me.calsatec.photo.photoeditor.types.Constants;
import me.calsatec.photo.photoeditor.util.AnimationUtils2;

public class PickPhotoActivity extends BaseActivity implements View.OnClickListener,
        AlbumAdapter.OnAlbumSelectedListener, PhotoGridAdapter.OnPhotoClickListener, GalleryScanTask.OnGalleryScannedListener {

    private static final String TAG = "PickPhotoActivity";
    private View btnBack, btnNext;
    private RecyclerView rvAlbums;
    private View bottomBar;
    private View arrowIcon;
    private RecyclerView rvAllPhotos;
    private TextView tvAlbums;
    private PhotoGridAdapter photoAdapter;
    private AlbumAdapter albumAdapter;
    /**
     * Results of the gallery scan, replaced as a whole in onGalleryScanned.
     */
    private List<ItemPhoto> allPhotos = new ArrayList<>();
    /**
     * Backs photoAdapter; it must be changed in place rather than reassigned, or the grid would
     * keep showing the old list.
     */
    private ArrayList<ItemPhoto> displayedPhotos = new ArrayList<>();
    /**
     * Backs albumAdapter: row 0 is ALL, followed by one row per album name.
     */
    private ArrayList<PhotoMeta> albums = new ArrayList<>();
    private List<String> albumNames = new ArrayList<>();
    private Map<String, List<ItemPhoto>> photosByAlbum = new HashMap<>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // The layout is set before super.onCreate because BaseActivity.onCreate calls initViews
        // right away, which looks up views in it.
        setContentView(R.layout.activity_pick_photo);
        super.onCreate(savedInstanceState);
        // Started after super.onCreate so the adapters from initData exist when the result
        // arrives; executeOnExecutor runs it on the thread pool instead of the default serial
        // executor.
        loadPhotos();
    }

    private void loadPhotos() {
        new GalleryScanTask(this)
                .setCallback(this)
                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void initViews() {
        btnBack = findViewById(R.id.btn_back);
        btnNext = findViewById(R.id.btn_next);
        rvAllPhotos = (RecyclerView) findViewById(R.id.rv_all_photos);
        rvAlbums = (RecyclerView) findViewById(R.id.rv_albums);
        arrowIcon = (ImageView) findViewById(R.id.iv_arrow);
        tvAlbums = (TextView) findViewById(R.id.tv_albums);
        bottomBar = findViewById(R.id.bottom_bar);
    }

    @Override
    public void setupListeners() {
        btnBack.setOnClickListener(this);
        btnNext.setOnClickListener(this);
        bottomBar.setOnClickListener(this);
    }

    @Override
    public void initData() {
        // Uses the nested layout manager that turns off predictive item animations.
        GridLayoutManager gridAllLayoutManager = new NoAnimGridLayoutManager(this, PhotoGridAdapter.SPAN_COUNT);
        rvAllPhotos.setLayoutManager(gridAllLayoutManager);
        photoAdapter = new PhotoGridAdapter(this, displayedPhotos)
                .setOnPhotoClickListener(this);
        rvAllPhotos.setAdapter(photoAdapter);

        // the album list takes at most half of the screen height
        rvAlbums.getLayoutParams().height = ScreenUtils.getScreenSize(this)[1] >> 1;
        // The height set above is a cap: a 1920-pixel-tall screen gives 1920 >> 1 = 960, and
        // buildAlbumList may lower it later.
        LinearLayoutManager layoutAlbumManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        rvAlbums.setLayoutManager(layoutAlbumManager);
        albumAdapter = new AlbumAdapter(this, albums)
                .setOnAlbumSelectedListener(this);
        rvAlbums.setAdapter(albumAdapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.bottom_bar:
                // Opens the list when it is hidden and closes it when it is visible.
                toggleAlbumList(rvAlbums.getVisibility() != View.VISIBLE);
                break;
            case R.id.btn_back:
                finish();
                break;

            default:
                break;
        }
    }

    /**
     * isVisible is the state the list should end in.
     */
    private void toggleAlbumList(boolean isVisible) {
        Animation.AnimationListener listener = new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Visibility changes only when the animation ends, so the list stays visible while
                // it slides out.
                rvAlbums.setVisibility(isVisible ? View.VISIBLE : View.GONE);
                rvAlbums.getAnimation().setFillAfter(false);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        };
        if (isVisible) {
            // Opening slides the list up from one full height below into place and turns the arrow
            // from 0 to 180 degrees; closing runs both in reverse.
            AnimationUtils2.translateVertically(rvAlbums, rvAlbums.getHeight(), 0, listener);
            AnimationUtils2.rotate(arrowIcon, 0, 180, listener);
        } else {
            AnimationUtils2.translateVertically(rvAlbums, 0, rvAlbums.getHeight(), listener);
            AnimationUtils2.rotate(arrowIcon, 180, 0, listener);
        }
    }

    @Override
    public void onGalleryScanned(List<ItemPhoto> photos, List<String> albumNames, Map<String, List<ItemPhoto>> photosByAlbum) {
        // If any result is null, the screen keeps its empty lists.
        if (photos == null || albumNames == null || photosByAlbum == null) {
            return;
        }

        this.allPhotos = photos;
        this.albumNames = albumNames;
        this.photosByAlbum = photosByAlbum;

        // Position 0 is ALL, so the grid first shows every photo, matching the ALL row that
        // buildAlbumList marks as selected.
        selectAlbum(0);
        buildAlbumList();
        // The album list starts hidden, and the bottom bar opens it.
        rvAlbums.setVisibility(View.GONE);
    }

    private void buildAlbumList() {
        albums.clear();
        // Row 0 is "ALL", so adapter row p maps to albumNames[p - 1]. With 3 albums there are 4
        // rows.
        PhotoMeta photoMeta = new PhotoMeta();
        photoMeta.title = "ALL";
        photoMeta.selected = true;
        photoMeta.photoCount = allPhotos.size();
        albums.add(photoMeta);


        for (int i = 0; i < albumNames.size(); i++) {
            String album = albumNames.get(i);
            PhotoMeta pm = new PhotoMeta();
            pm.selected = false;
            pm.title = album;
            // Every name in albumNames needs an entry in photosByAlbum, or this lookup yields null
            // and size() throws.
            pm.photoCount = photosByAlbum.get(album).size();
            albums.add(pm);
        }
        albumAdapter.notifyDataSetChanged();

        // Shrinks the list to fit its rows when they need less than half the screen: a 56-pixel
        // row and 4 rows give 224 < 960, so the height becomes 224; otherwise the half-screen cap
        // from initData stays.
        int h = (int) getResources().getDimension(R.dimen.height_toolbar);
        h *= albums.size();
        if (h < ScreenUtils.getScreenSize(this)[1] >> 1) {
            rvAlbums.getLayoutParams().height = h;
        }
    }

    @Override
    public void onPhotoSelected(ItemPhoto photo, ArrayList<ItemPhoto> selectedList) {
        Intent intent = new Intent(this, EditPhotoActivity.class);
        intent.putExtra(Constants.EXTRA_ITEM_PHOTO, photo);
        // Request code 36 is checked in onActivityResult below.
        startActivityForResult(intent, 36);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // the editor finishes with RESULT_OK when the photo could not be loaded
        if (requestCode == 36 && resultCode == RESULT_OK) {
            TastyToast.makeText(this, getString(R.string.load_failed), 0, 3);
        }
    }

    private void onAlbumSelected(int position) {
        selectAlbum(position);
    }

    @Override
    public void onAlbumEvent(int event, int row, String albumTitle) {
        // Event 0 closes the list and shows the album title on the bar, event 1 filters the grid
        // by row, and other values do nothing.
        switch (event) {
            case 0:
                toggleAlbumList(false);
                tvAlbums.setText(albumTitle);
                break;
            case 1:
                onAlbumSelected(row);
                break;
        }

    }

    public void selectAlbum(int position) {
        String albumName = null;
        // Exceptions are printed and swallowed; a row past the end of albumNames throws before
        // filterPhotos, so the grid stays as it was.
        try {
            // Row p > 0 maps to albumNames[p - 1]; with albums A and B, row 2 selects B.
            if (position != 0) {
                albumName = albumNames.get(position - 1);
            }

            filterPhotos(albumName);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void filterPhotos(String albumName) {
        if (displayedPhotos == null) {
            displayedPhotos = new ArrayList<>();
        }
        displayedPhotos.clear();
        // A null name stands for the ALL row.
        if (albumName != null) {
            displayedPhotos.addAll(photosByAlbum.get(albumName));
        } else {
            displayedPhotos.addAll(allPhotos);
        }

        photoAdapter.notifyDataSetChanged();
    }

    /**
     * Grid layout manager that reports no support for predictive item animations, so RecyclerView
     * does not run them for this grid.
     */
    private static class NoAnimGridLayoutManager extends GridLayoutManager {
        /**
         * Creates a vertical GridLayoutManager
         *
         * @param context   Current context, will be used to access resources.
         * @param spanCount The number of columns in the grid
         */
        public NoAnimGridLayoutManager(Context context, int spanCount) {
            super(context, spanCount);
        }

        /**
         * Constructor used when layout manager is set in XML by RecyclerView attribute
         * "layoutManager". Defaults to single column and vertical.
         */
        public NoAnimGridLayoutManager(Context context, AttributeSet attrs,
                                       int defStyleAttr, int defStyleRes) {
            super(context, attrs, defStyleAttr, defStyleRes);
        }

        /**
         * @param context       Current context, will be used to access resources.
         * @param spanCount     The number of columns in the grid
         * @param orientation   Layout orientation. Should be {@link #HORIZONTAL} or {@link
         *                      #VERTICAL}
         * @param reverseLayout When set to true, layouts from end to start.
         */
        public NoAnimGridLayoutManager(Context context, int spanCount, int orientation,
                                       boolean reverseLayout) {
            super(context, spanCount, orientation, reverseLayout);
        }

        @Override
        public boolean supportsPredictiveItemAnimations() {
            return false;
        }
    }
}
