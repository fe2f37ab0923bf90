/*
 * Shows the device's photo albums in a four-column sticky-header grid and runs a selection and
 * delete workflow on top of it. onViewCreated binds the views, starts the spinner and launches an
 * AlbumLoader. onAlbumsReady handles failure or emptiness and passes the loaded map to the
 * AlbumFragmentCallback; the grid itself gets its adapter only when setAlbums supplies a list of
 * PhotoSection. Two state fields, one per header button, encode the mode: browsing, selecting, or
 * everything selected. The click handlers, back press and adapter callbacks move between those
 * modes and keep the title count and delete button in step.
 */
package me.calsatec.photo.photoeditor.myalbum;

import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.inc.apps.photos.R;
import com.mylhyl.circledialog.params.ButtonParams;
import com.mylhyl.circledialog.params.DialogParams;
import com.mylhyl.circledialog.params.ItemsParams;
import com.sdsmdg.tastytoast.TastyToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;

import me.calsatec.photo.photoeditor.myalbum.stickygridheaders.StickyHeaderGridLayoutManager;
import me.calsatec.photo.photoeditor.panel.BaseFragment;
import me.calsatec.photo.photoeditor.ui.RotateLoading;
import me.calsatec.photo.photoeditor.util.ImageSaver;
import me.calsatec.photo.photoeditor.util.Logger;

/**
 * Description: The fragment loads and shows all albums
 */

public class AlbumFragment extends BaseFragment implements View.OnClickListener,
    AlbumLoader.AlbumsCallback, AlbumAdapter.OnAlbumActionListener {
  private static final String TAG = "AlbumFragment";
  // main view
  private RecyclerView recyclerView;
  private RotateLoading loadingView;
  private TextView backButton, titleView, doneButton;
  private ImageView emptyView, deleteButton;
  private View bottomLayout;
  // value
  private static final int SPAN_COUNT = 4;
  /**
   * Back button states. -1 is also stored while everything is selected, meaning no label and no
   * action.
   */
  private final int LEFT_BACK = 3, LEFT_CANCEL = 4;
  /**
   * Done button states: SELECT starts select mode, SELECT_ALL selects every photo, CANCEL clears
   * that full selection.
   */
  private final int RIGHT_SELECT = 5, RIGHT_SELECT_ALL = 6, RIGHT_CANCEL = 7;
  private int leftState = LEFT_BACK, rightState = RIGHT_SELECT;
  private AlbumAdapter adapter = null;
  private ArrayList<PhotoSection> albums = new ArrayList<>();
  private AlbumFragmentCallback listener = null;

  public AlbumFragment() {
  }

  @Nullable @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
      @Nullable Bundle savedInstanceState) {
    return inflater.inflate(R.layout.fragment_my_album, container, false);
  }

  @Override
  public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    bindViews(view);
    setupViews();
    setupClickListeners();
    showLoading();
    // The loader reports back through onAlbumsReady, which stops the spinner started here.
    new AlbumLoader(activity).setCallback(this).execute();
  }

  private void bindViews(View view) {
    emptyView = (ImageView) view.findViewById(R.id.iv_no_image);
    recyclerView = (RecyclerView) view.findViewById(R.id.stickyRecyclerview);
    loadingView = (RotateLoading) view.findViewById(R.id.rotate_loading);
    backButton = (TextView) view.findViewById(R.id.btn_back);
    doneButton = (TextView) view.findViewById(R.id.btn_done);
    titleView = (TextView) view.findViewById(R.id.tv_title);
    bottomLayout = view.findViewById(R.id.layout_bottom_delete);
    deleteButton = (ImageView) view.findViewById(R.id.btn_delete);
  }


  private void setupViews() {
    titleView.setText(getString(R.string.my_album));
    doneButton.setText(getString(R.string.select));
    setupRecyclerView();
    bottomLayout.setVisibility(View.GONE);
  }

  private void setupRecyclerView() {
    final StickyHeaderGridLayoutManager defaultManager =
        new StickyHeaderGridLayoutManager(SPAN_COUNT);
    // Removal animations are skipped: each removed holder is reported finished at once, and
    // returning false tells the animator nothing is pending, so deleted cells vanish without a
    // fade.
    recyclerView.setItemAnimator(new DefaultItemAnimator() {
      @Override public boolean animateRemove(RecyclerView.ViewHolder holder) {
        // update view single item was deleted
        dispatchRemoveFinished(holder);
        return false;
      }

    });
    recyclerView.setLayoutManager(defaultManager);
  }

  /**
   * Setup listener for click event
   */
  private void setupClickListeners() {
    backButton.setOnClickListener(this);
    doneButton.setOnClickListener(this);
    deleteButton.setOnClickListener(this);
  }

  public void showLoading() {
    loadingView.start();
  }

  public void hideLoading() {
    loadingView.stop();
  }

  /**
   * A null map means loading failed, and only a toast is shown. An empty map shows the empty view
   * and hides the grid and the done button.
   */
  @Override public void onAlbumsReady(Map<String, ArrayList<AlbumLoader.ImageFileInfo>> albums) {
    hideLoading();
    if (albums == null) {
      TastyToast.makeText(activity,
          getString(R.string.load_albums_failed),
          TastyToast.LENGTH_LONG, 3);
      return;
    }
    if (albums.size() == 0) {
      setEmptyState(true);
      return;
    }
    setEmptyState(false);
    // update albums passed
    if (listener != null) listener.onAlbumsLoaded(albums);
  }

  /**
   * Passes albums got from load-data task to fragment
   */
  public void setAlbums(ArrayList<PhotoSection> albums) {
    this.albums = albums;
    // The grid spans the window's width; the loader may finish before its first layout, so the
    // thumbnail size comes from the display. The adapter keeps this same list object, so later
    // removals in the adapter are visible through albums.
    int thumbSize = activity.getResources().getDisplayMetrics().widthPixels / SPAN_COUNT;
    adapter = new AlbumAdapter(activity, this.albums, thumbSize).setOnItemActionListener(this);
    recyclerView.setAdapter(adapter);
  }

  @Override public void onClick(View v) {
    switch (v.getId()) {
      case R.id.btn_back:
        // on header back = notify listener
        if (leftState == LEFT_BACK) {
          if (listener != null) listener.onBackRequested();
        }
        // on header back = back to normal view
        else if (leftState == LEFT_CANCEL) {
          if (adapter != null) resetToNormal();
        }
        break;
      case R.id.btn_done:
        // Before setAlbums there is no adapter, so select and delete taps do nothing.
        if (adapter == null) break;
        if (rightState == RIGHT_SELECT) {
          // Entering select mode: headers slide to show their check buttons, back becomes Cancel,
          // the title shows 0 selected, and the delete bar slides in, disabled until something is
          // chosen.
          adapter.toggleSelectMode(true);
          setBackState(LEFT_CANCEL);
          setDoneState(RIGHT_SELECT_ALL);
          setTitleCount(0);
          slideBottomLayout(true);
          setDeleteEnabled(false);
        } else if (rightState == RIGHT_SELECT_ALL) {
          // Back state -1 leaves the back button blank and inert until the full selection is
          // cleared or an item or section is toggled by hand.
          adapter.selectAll(true);
          setDoneState(RIGHT_CANCEL);
          setBackState(-1);
          int count = adapter.getSelectedCount();
          setTitleCount(count);
          setDeleteEnabled(count > 0);
          setDeleteEnabled(true);
        } else if (rightState == RIGHT_CANCEL) {
          // Clears the full selection but stays in select mode.
          setAllUnselect();
        }
        break;
      case R.id.btn_delete:
        if (adapter == null) break;
        // The count is read again at tap time; with nothing selected the button is only disabled
        // again, and no dialog opens.
        int count = adapter.getSelectedCount();
        if (count > 0)
          showDeleteDialog(getString(R.string.delete_notify) + " " + count + " " + getString(R.string.photo));
        else
          setDeleteEnabled(false);
        break;
    }
  }

  /**
   * Handles the back press
   */
  public void onBackPressed() {
    // Checked from the innermost mode outward: a full selection is cleared first, then select mode
    // is left, and only while browsing is the callback asked to go back.
    if (leftState == -1 && rightState == RIGHT_CANCEL) {
      setAllUnselect();
      return;
    }
    if (leftState == LEFT_CANCEL) {
      resetToNormal();
      return;
    }
    if (leftState == LEFT_BACK && listener != null) {
      listener.onBackRequested();
    }
  }

  /**
   * Uses the adapter without a null check; the states that lead here are only entered once
   * setAlbums has created it.
   */
  private void setAllUnselect() {
    adapter.selectAll(false);
    // update ui
    setDoneState(RIGHT_SELECT_ALL);
    setBackState(LEFT_CANCEL);
    setTitleCount(0);
    setDeleteEnabled(false);
  }

  /**
   * Disabling removes the click listener as well as dimming the icon, so taps on a disabled delete
   * button are ignored entirely.
   */
  private void setDeleteEnabled(boolean isEnable) {
    deleteButton.setColorFilter(isEnable
        ? ContextCompat.getColor(activity, android.R.color.white)
        : ContextCompat.getColor(activity, R.color.colorPrimaryDark));
    deleteButton.setOnClickListener(isEnable ? this : null);
  }

  private void slideBottomLayout(final boolean isShow) {
    // Showing slides from one bar height below to 0, hiding from 0 down to one bar height; with a
    // height of 56px, showing runs 56 to 0. Fill-after holds the end offset until the animation
    // ends, where the visibility is applied and fill-after is turned off.
    int height = (int) getResources().getDimension(R.dimen.height_list);
    final int fromY = isShow ? height : 0;
    final int toY = isShow ? 0 : height;
    Logger.log(TAG, "slide up: from=" + fromY + "_to=" + toY);
    Animation.AnimationListener listener = new Animation.AnimationListener() {
      @Override public void onAnimationStart(Animation animation) {
      }

      @Override public void onAnimationEnd(Animation animation) {
        bottomLayout.setVisibility(isShow ? View.VISIBLE : View.GONE);
        bottomLayout.getAnimation().setFillAfter(false);
      }

      @Override public void onAnimationRepeat(Animation animation) {
      }
    };
    SlideAnimator.animateTranslateYFillAfter(bottomLayout, fromY, toY, listener);
  }

  /**
   * Set content to title according to no. of items selected
   * @param count no. of items
   */
  private void setTitleCount(int count) {
    // -1 restores the plain album title; any other value, 0 included, shows the selection hint
    // with that count.
    if (count == -1)
      titleView.setText(getString(R.string.my_album));
    else
      titleView.setText(getString(R.string.select_hint)
          + " " + count + " " + getString(R.string.photo));
  }

  /**
   * Set text from state to text view and save the current state
   * @param state state
   */
  private void setDoneState(int state) {
    // A state that matches no case leaves the label empty but is still stored.
    String text = "";
    switch (state) {
      case RIGHT_SELECT:
        text = getString(R.string.select);
        break;
      case RIGHT_SELECT_ALL:
        text = getString(R.string.select_all);
        break;
      case RIGHT_CANCEL:
        text = getString(R.string.cancel);
        break;
    }
    doneButton.setText(text);
    rightState = state;
  }

  public void setBackState(int state) {
    // -1 matches no case, giving an empty label. It is still stored, so onClick ignores back taps
    // and onBackPressed can detect the full-selection mode.
    String text = "";
    switch (state) {
      case LEFT_BACK:
        text = getString(R.string.back);
        break;
      case LEFT_CANCEL:
        text = getString(R.string.cancel);
        break;
    }
    backButton.setText(text);
    leftState = state;
  }

  /**
   * A manual toggle after Select all means the selection may no longer be complete, so the buttons
   * drop back to Select all and Cancel. The count is then read from the adapter, which has already
   * updated its flags.
   */
  @Override public void onSectionClicked(int section) {
    // if select all foreach section
    if (rightState == RIGHT_CANCEL) {
      setDoneState(RIGHT_SELECT_ALL);
      setBackState(LEFT_CANCEL);
    }
    int count = adapter.getSelectedCount();
    setTitleCount(count);
    setDeleteEnabled(count > 0);
  }

  @Override public void onItemChecked(int section, int position) {
    // if select all foreach section
    if (rightState == RIGHT_CANCEL) {
      setDoneState(RIGHT_SELECT_ALL);
      setBackState(LEFT_CANCEL);
    }
    int count = adapter.getSelectedCount();
    setTitleCount(count);
    setDeleteEnabled(count > 0);
  }

  @Override public void onImageClicked(int section, int position) {
    Logger.log(TAG, "show image at " + section + " " + position);
    // Section and position index the list handed to setAlbums.
    if (listener != null) listener.onImageShown(section, position);
  }

  private void showDeleteDialog(String notify) {
    // The dialog holds a single entry, the warning text itself. Tapping position 0 confirms the
    // delete, and the negative button closes the dialog with no action.
    final String[] items = { notify };
    new com.mylhyl.circledialog.CircleDialog.Builder(activity)
        .configDialog(new com.mylhyl.circledialog.callback.ConfigDialog() {
          @Override
          public void onConfig(DialogParams params) {
            params.animStyle = R.style.dialogWindowAnim;
            params.gravity = Gravity.BOTTOM;
          }
        })
        .configItems(new com.mylhyl.circledialog.callback.ConfigItems() {
          @Override
          public void onConfig(ItemsParams params) {
            params.textColor = Color.RED;
          }
        })
        .setItems(items, new AdapterView.OnItemClickListener() {
          @Override
          public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Logger.log(TAG, "position=" + position);
            if (position == 0) {
              deleteSelectedPhotos();
            }
          }
        })
        .setNegative(getString(R.string.cancel), null)
        .configNegative(new com.mylhyl.circledialog.callback.ConfigButton() {
          @Override
          public void onConfig(ButtonParams params) {
            params.height = 60;
          }
        }).show();
  }

  /**
   * The adapter removes the entries first and returns their paths, and then each file is deleted.
   * Because adapter and albums share one list, the empty check and the list sent to the callback
   * already reflect the removals.
   */
  private void deleteSelectedPhotos() {
    showLoading();
    ArrayList<String> paths = adapter.deleteSelected();
    // delete files
    for (int h = 0; h < paths.size(); h++)
      ImageSaver.deleteImage(activity, Uri.fromFile(new File(paths.get(h))));
    // reset view about images selected
    resetToNormal();
    // no section = no image -> show empty
    if (adapter.getSectionCount() <= 0) setEmptyState(true);
    hideLoading();
    // update list changed
    if (listener != null) listener.onAlbumListChanged(albums);
  }

  /**
   * Clears every selection and toggles the slide state, which after select mode collapses the
   * headers and hides their check buttons. It then restores both button labels and the title and
   * slides the delete bar away.
   */
  private void resetToNormal() {
    adapter.selectAll(false);
    adapter.toggleSelectMode(false);
    setBackState(LEFT_BACK);
    setDoneState(RIGHT_SELECT);
    setTitleCount(-1);
    slideBottomLayout(false);
  }

  /**
   * The done button is hidden together with the grid, so select mode cannot be entered while there
   * is nothing to show.
   */
  public void setEmptyState(boolean isEmpty) {
    emptyView.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
    recyclerView.setVisibility(!isEmpty ? View.VISIBLE : View.GONE);
    doneButton.setVisibility(!isEmpty ? View.VISIBLE : View.GONE);
  }

  public AlbumFragment setListener(AlbumFragmentCallback listener) {
    this.listener = listener;
    return this;
  }

  /**
   * Removes one item from the list
   * @param section the index
   * @param position the index of item
   */
  public void removeItem(int section, int position) {
    // Only notifies the adapter; the entry must already be gone from the shared list.
    // albums.size() counts sections, so the empty view appears only when no section is left.
    Logger.log(TAG, "listItems=" + albums.size());
    adapter.notifySectionItemRemoved(section, position);
    if (albums.size() <= 0) setEmptyState(true);
  }

  /**
   * Clearing albums also empties the list the adapter was built on; the loading view, adapter and
   * callback references are dropped.
   */
  public void release() {
    loadingView = null;
    adapter = null;
    if (albums != null) {
      albums.clear();
      albums = null;
    }
    listener = null;
  }

  public interface AlbumFragmentCallback {

    void onAlbumsLoaded(Map<String, ArrayList<AlbumLoader.ImageFileInfo>> albums);

    void onBackRequested();

    void onImageShown(int section, int position);

    /**
     * Receives the same list object that the adapter edits.
     */
    void onAlbumListChanged(ArrayList<PhotoSection> sections);
  }
}
