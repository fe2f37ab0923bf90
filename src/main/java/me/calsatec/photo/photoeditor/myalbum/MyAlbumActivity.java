/*
 * Hosts the album grid and the full-screen preview as two fragments, which a StickyGridController
 * switches between state 0 (grid) and state 1 (preview). Loaded albums are converted once into a
 * PhotoSection list, and that same list object is handed to both fragments. onImageShown opens the
 * preview at a section and image index, and deletions in the preview are forwarded to the grid
 * with the same index pair. Back either closes the preview or defers to the grid; an explicit back
 * request releases everything and finishes.
 */
package me.calsatec.photo.photoeditor.myalbum;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;

import com.inc.apps.photos.R;

import java.util.ArrayList;
import java.util.Map;

import me.calsatec.photo.photoeditor.myalbum.stickygridheaders.StickyGridController;
import me.calsatec.photo.photoeditor.panel.BaseFragment;
import me.calsatec.photo.photoeditor.util.Logger;

public class MyAlbumActivity extends AppCompatActivity
                             implements PreviewFragment.PreviewListener, AlbumFragment.AlbumFragmentCallback {

    private static final String logTag = MyAlbumActivity.class.getSimpleName();

    private BaseFragment gridFragment, previewFragment;

    private final int stateAlbum = 0, statePreview = 1;
    private StickyGridController stickyController = null;
    /**
     * buildSections clears and refills this same object rather than replacing it, so both
     * fragments keep seeing the current list.
     */
    private ArrayList<PhotoSection> sections = new ArrayList<>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment);

        setupFragments();
    }

    private void setupFragments() {
        FragmentManager fm = getSupportFragmentManager();
        stickyController = new StickyGridController(fm, R.id.fragment_container);
        // setListener returns the fragment, so each fragment is created and wired in one
        // expression.
        gridFragment = new AlbumFragment().setListener(MyAlbumActivity.this);
        previewFragment = new PreviewFragment().setListener(MyAlbumActivity.this);

        stickyController.setFragments(gridFragment, previewFragment);
        stickyController.setCurrentState(stateAlbum);
    }

    @Override
    public void onAlbumsLoaded(Map<String, ArrayList<AlbumLoader.ImageFileInfo>> result) {
        // The shared list is rebuilt first, so both fragments receive it already filled.
        buildSections(result);
        ((AlbumFragment) gridFragment).setAlbums(sections);
        ((PreviewFragment) previewFragment).setSections(sections);
    }

    @Override
    public void onBackRequested() {
        cleanup();
        releaseResources();
        finish();
    }

    /**
     * Nulls every field. Other methods use these fields without null checks, so this must run only
     * right before finish().
     */
    private void releaseResources() {
        if (stickyController != null) {
            stickyController.release();
            stickyController = null;
        }
        if (sections != null) {
            // Clearing also empties the preview's list, since it is the same object.
            sections.clear();
            sections = null;
        }
        if (gridFragment != null) {
            ((AlbumFragment) gridFragment).release();
            gridFragment = null;
        }
        if (previewFragment != null) {
            ((PreviewFragment) previewFragment).release();
            previewFragment = null;
        }
    }

    private void cleanup() {

    }

    @Override
    public void onBackPressed() {
        // While the preview is open, back only returns to the grid; in the grid state, the grid
        // fragment decides what back does.
        if (stickyController.getCurrentState() == statePreview) {
            onClose();
        } else if (stickyController.getCurrentState() == stateAlbum) {
            ((AlbumFragment) gridFragment).onBackPressed();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Sections follow the map's key order, so a map from AlbumLoader yields the newest day first.
     * Each ImageFileInfo is copied field by field, and selected stays false.
     */
    private void buildSections(Map<String, ArrayList<AlbumLoader.ImageFileInfo>> mapAlbums) {
        sections.clear();

        for (String label : mapAlbums.keySet()) {
            PhotoSection newSection = new PhotoSection();
            newSection.label = label;
            ArrayList<PhotoEntry> listPhotos = new ArrayList<>();

            ArrayList<AlbumLoader.ImageFileInfo> queue = mapAlbums.get(label);
            for (AlbumLoader.ImageFileInfo i : queue) {
                PhotoEntry photoEntry = new PhotoEntry();
                photoEntry.path = i.path;
                photoEntry.time = i.time;
                photoEntry.size = i.size;
                photoEntry.date = i.date;
                photoEntry.title = i.title;
                photoEntry.orientation = i.orientation;
                photoEntry.width = i.width;
                photoEntry.height = i.height;

                listPhotos.add(photoEntry);
            }

            newSection.photos = listPhotos;
            sections.add(newSection);
        }

        Logger.log(logTag, "listCommon.size=" + sections.size());
    }

    @Override
    public void onImageShown(int sectionIndex, int imageIndex) {
        ((PreviewFragment) previewFragment).showPhotoAt(sectionIndex, imageIndex);
        stickyController.setCurrentState(statePreview);

    }

    @Override
    public void onAlbumListChanged(ArrayList<PhotoSection> list) {
        ((PreviewFragment) previewFragment).updateSections(list);
    }

    /**
     * The indexes are the position the photo had in the preview before it was removed.
     */
    @Override
    public void onPhotoDeleted(int sectionIndex, int imageIndex) {
        ((AlbumFragment) gridFragment).removeItem(sectionIndex, imageIndex);
    }

    @Override
    public void onClose() {
        // Also reached from the preview's back button and after its last photo is deleted.
        stickyController.setCurrentState(stateAlbum);
    }
}
