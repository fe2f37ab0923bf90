/*
 * Feeds a sticky-header photo grid from a list of PhotoSection objects, one header per section and
 * one thumbnail cell per PhotoEntry, and keeps the per-photo and per-section selection flags in
 * those same objects. Taps on headers, thumbnails and check buttons change the flags through
 * toggleSection and toggleItem. Each then notifies only the changed cells and the header, and
 * reports to an OnAlbumActionListener. toggleSelectMode drives two states: select mode decides
 * whether a thumbnail tap toggles or opens, and the slide state moves each header title sideways
 * to reveal or hide its check button. The list passed to the constructor is kept and mutated in
 * place by deleteSelected.
 */
package me.calsatec.photo.photoeditor.myalbum;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.inc.apps.photos.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import me.calsatec.photo.photoeditor.myalbum.stickygridheaders.StickyHeaderGridAdapter;
import me.calsatec.photo.photoeditor.util.Logger;

/**
 * Description: This class extends StickyHeaderGridAdapter
 */

public class AlbumAdapter extends StickyHeaderGridAdapter {
  public static final String TAG = "AlbumAdapter";
  /**
   * Static, so each constructor call replaces the cell size used by every ItemHolder created
   * afterwards, whichever adapter it belongs to.
   */
  private static int thumbSize;
  private final int STATE_NORMAL = 1, STATE_COLLAPSED = 2, STATE_EXPANDED = 3;
  private final int SELECT_OFF = 8, SELECT_ON = 9;
  /**
   * Starts at NORMAL. The first toggleSelectMode moves it to EXPANDED, and later calls alternate
   * between EXPANDED and COLLAPSED whatever flag is passed.
   */
  private int slideState = STATE_NORMAL;
  /**
   * SELECT_ON makes a thumbnail tap toggle its selection instead of reporting onImageClicked.
   */
  private int selectState = SELECT_OFF;
  private Context context = null;
  private ArrayList<PhotoSection> sections = new ArrayList<>();
  private OnAlbumActionListener listener = null;
  private int primaryColor = Color.BLACK;
  private int whiteColor = Color.WHITE;

  public AlbumAdapter(Context context, ArrayList<PhotoSection> sections, int thumbSize) {
    this.context = context;
    this.thumbSize = thumbSize;
    this.sections = sections;
    primaryColor = ContextCompat.getColor(this.context, R.color.colorPrimaryDark);
    whiteColor = ContextCompat.getColor(this.context, android.R.color.white);
  }

  @Override public int getSectionCount() {
    return sections.size();
  }

  @Override public int getItemCountInSection(int section) {
    return sections.get(section).photos.size();
  }

  @Override public StickyHeaderGridAdapter.HeaderViewHolder onCreateHeaderViewHolder(ViewGroup parent, int viewType) {
    View itemView = LayoutInflater.from(parent.getContext())
        .inflate(R.layout.view_header, parent, false);
    return new HeaderHolder(itemView);
  }

  @Override public StickyHeaderGridAdapter.ItemViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
    View itemView = LayoutInflater.from(parent.getContext())
        .inflate(R.layout.view_item, parent, false);
    return new ItemHolder(itemView);
  }

  @Override public void onBindHeaderViewHolder(StickyHeaderGridAdapter.HeaderViewHolder viewHolder, final int header) {
    final HeaderHolder v = (HeaderHolder) viewHolder;
    PhotoSection s = sections.get(header);
    final String label = s.label;
    v.titleView.setText(label);
    // update click for button check
    v.checkButton.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View view) {
        // The section is read from the holder's current adapter position at click time, because
        // the header index given to this bind can be out of date after sections above it are
        // removed.
        final int section = getAdapterPositionSection(v.getAdapterPosition());
        // select/unselect all items list
        toggleSection(section);
        if (listener != null) listener.onSectionClicked(section);
      }
    });
    // expanded, not checked, decides the header icon; toggleItem and selectAll always set both
    // flags together.
    if (s.expanded)
      v.checkButton.setImageResource(R.drawable.ic_checked);
    else
      v.checkButton.setImageResource(R.drawable.ic_unchecked);
    // get margin left of title view
    RelativeLayout.LayoutParams layoutParams =
        (RelativeLayout.LayoutParams) v.titleView.getLayoutParams();
    // The current margin tells whether this header was already slid, so rebinding an already-moved
    // header does not start the animation again.
    int marginLeft = layoutParams.leftMargin;
    int iconSize = (int) context.getResources().getDimension(R.dimen.icon_size_small);
    // slide text view to right
    if (slideState == STATE_EXPANDED && marginLeft < iconSize) {
      v.checkButton.setVisibility(View.VISIBLE);
      slideView(v.titleView, 0, iconSize);
    }
    // slide text view to left if check icon visible
    else if (slideState == STATE_COLLAPSED && marginLeft > 0) {
      v.checkButton.setVisibility(View.GONE);
      slideView(v.titleView, 0, -iconSize);
    }
  }

  /**
   * A translate animation moves only the drawing, so on end the animation is cleared and the real
   * left margin is set to the larger offset. With fromX of 0, a right slide of +N ends at margin N
   * and a left slide of -N ends at margin 0, matching where the translation left the view.
   */
  private void slideView(final View view, final int fromX, final int toX) {
    SlideAnimator.animateTranslateX(view, fromX, toX, new Animation.AnimationListener() {
      @Override public void onAnimationStart(Animation animation) {
      }

      @Override public void onAnimationEnd(Animation animation) {
        view.clearAnimation();
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) view.getLayoutParams();
        lp.leftMargin = Math.max(fromX, toX);
        view.requestLayout();
        Logger.log(TAG, "end anim width fromX=" + fromX + "_toX=" + toX);
      }

      @Override public void onAnimationRepeat(Animation animation) {
      }
    });

  }

  /**
   * Flips expanded and forces every photo to match it, recording only the positions whose flag
   * actually changed so that only those cells are redrawn. Example: five photos, two selected,
   * expanded false: expanded becomes true, the three unselected positions are notified, then the
   * header. checked is flipped on its own rather than copied, so it stays in step with expanded as
   * long as the two entered equal.
   */
  private void toggleSection(int section) {
    // if select all -> deselect all in the section
    // else when deselect all in the section -> select all
    ArrayList<Integer> selectedPositions = new ArrayList<>();
    PhotoSection s = sections.get(section);
    s.expanded = !s.expanded;
    for (int i = 0; i < s.photos.size(); i++) {
      PhotoEntry photo = s.photos.get(i);
      if (photo.selected != s.expanded) {
        photo.selected = s.expanded;
        // add position selected to list
        selectedPositions.add(i);
      }
    }
    s.checked = !s.checked;
    // update view after update data
    for (int i = 0; i < selectedPositions.size(); i++) {
      // update data changed
      notifySectionItemChanged(section, selectedPositions.get(i));
    }
    // update header -> notify changed
    notifySectionHeaderChanged(section);
  }

  @Override
  public void onBindItemViewHolder(final StickyHeaderGridAdapter.ItemViewHolder viewHolder, int section, int position) {
    // Section and offset are recomputed from the live adapter position inside each click handler,
    // since the values passed to this bind can be stale after removals.
    final ItemHolder vh = (ItemHolder) viewHolder;
    PhotoEntry photo = sections.get(section).photos.get(position);
    String path = photo.path;
    Logger.log(TAG, "At section " + section + "_position " + position + ":" + path);
    File file = new File(path);
    // Glide loads the file from its path, shows the placeholder until it arrives and center-crops
    // it into the square cell.
    Glide.with(context)
        .load(file)
        .placeholder(R.drawable.ic_no_image)
        .centerCrop()
        .into(vh.imageView);
    // The overlay and the item's check button are both shown only while the photo is selected.
    vh.overlayView.setVisibility(photo.selected ? View.VISIBLE : View.GONE);
    setCheckVisible(vh.checkButton, photo.selected);
    vh.imageView.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        final int section = getAdapterPositionSection(vh.getAdapterPosition());
        int position = getItemSectionOffset(section, vh.getAdapterPosition());

        // select mode on -> toggle the item
        if (selectState == SELECT_ON) {
          toggleItem(section, position);
          if (listener != null) listener.onItemChecked(section, position);
        }
        // just show image
        else if (listener != null) listener.onImageClicked(section, position);
      }
    });
    // update when click check button of each item
    vh.checkButton.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        final int section = getAdapterPositionSection(vh.getAdapterPosition());
        int position = getItemSectionOffset(section, vh.getAdapterPosition());
        // update check icon
        toggleItem(section, position);
        if (listener != null) listener.onItemChecked(section, position);
      }
    });
  }

  /**
   * A deselection always clears both section flags at once, since the section can no longer be
   * fully selected. A selection has to scan the whole section. Example: four photos with three
   * selected; selecting the fourth finds none unselected, sets checked and expanded to true, and
   * the header icon turns checked.
   */
  private void toggleItem(int section, int position) {
    ArrayList<PhotoEntry> photos = sections.get(section).photos;
    PhotoEntry photo = photos.get(position);
    photo.selected = !photo.selected;
    // notify item changed
    notifySectionItemChanged(section, position);
    // update header -> notify
    final PhotoSection s = sections.get(section);
    if (!photo.selected) {
      // section first deselect -> not selected all
      s.checked = false;
      s.expanded = false;
      // update header -> notify changed
      notifySectionHeaderChanged(section);
      return;
    }
    // validate all items selected or not
    boolean isAllSelected = true;
    for (PhotoEntry item : photos) {
      if (!item.selected) {
        isAllSelected = false;
        break;
      }
    }
    // update section selected all
    s.checked = isAllSelected;
    s.expanded = isAllSelected;
    notifySectionHeaderChanged(section);
  }

  private void setCheckVisible(ImageView checkButton, boolean selected) {
    checkButton.setVisibility(selected ? View.VISIBLE : View.GONE);
  }

  /**
   * Refreshes all sections so that every header rebinds and runs the slide logic for the new slide
   * state.
   */
  public void toggleSelectMode(boolean on) {
    setSelectFlag(on);
    if (slideState == STATE_NORMAL)
      slideState = STATE_EXPANDED;
    else if (slideState == STATE_EXPANDED)
      slideState = STATE_COLLAPSED;
    else if (slideState == STATE_COLLAPSED)
      slideState = STATE_EXPANDED;
    // just update section title with text and check button
    notifyAllSectionsDataSetChanged();
  }

  /**
   * Select all albums with selected or unselected
   * Map the sections index and position in it for speeding
   */
  public void selectAll(boolean selected) {
    // Sets both flags on every section, empty ones included. Only photos whose flag differs are
    // flipped, and their positions are grouped under the section index. Example: selectAll(true)
    // on sections of 3 and 2 photos, where only photo 0 of section 0 was selected, gives {0:[1,2],
    // 1:[0,1]}. Every header is refreshed afterwards because every section's flags were set.
    HashMap<Integer, ArrayList<Integer>> selectedMap = new HashMap<>();
    for (int i = 0; i < sections.size(); i++) {
      ArrayList<Integer> updatedPositions = new ArrayList<>();
      PhotoSection s = sections.get(i);
      s.checked = selected;
      s.expanded = selected;
      ArrayList<PhotoEntry> photos = s.photos;
      for (int j = 0; j < photos.size(); j++) {
        PhotoEntry p = photos.get(j);
        if (p.selected != selected) {
          p.selected = selected;
          updatedPositions.add(j);
        }
      }
      if (updatedPositions.size() > 0)
        selectedMap.put(i, updatedPositions);
    }
    // update view
    for (int i = 0; i < selectedMap.size(); i++) {
      int key = (int) selectedMap.keySet().toArray()[i];
      for (int j = 0; j < selectedMap.get(key).size(); j++) {
        notifySectionItemChanged(key, selectedMap.get(key).get(j));
      }
    }
    for (int i = 0; i < sections.size(); i++) notifySectionHeaderChanged(i);
  }

  /**
   * Get item listener
   * @param listener passed object
   * @return the object for chaining code
   */
  public AlbumAdapter setOnItemActionListener(OnAlbumActionListener listener) {
    this.listener = listener;
    return this;
  }

  /**
   * Set flag of selecting mode ON/OFF
   */
  private void setSelectFlag(boolean isOn) {
    selectState = isOn ? SELECT_ON : SELECT_OFF;
  }

  /**
   * Get number of items selected
   * @return int
   */
  public int getSelectedCount() {
    // A checked section counts all its photos without scanning; otherwise each selected photo
    // counts one. Example: a checked section of 6 plus a section with 2 of 5 selected gives 8; an
    // empty section list gives 0.
    int count = 0;
    for (PhotoSection s : sections) {
      if (s.checked)
        count += s.photos.size();
      else
        for (PhotoEntry photo : s.photos)
          if (photo.selected)
            count++;
    }
    return count;
  }

  /**
   * Delete all photo selected
   * @return path of item selected
   */
  public ArrayList<String> deleteSelected() {
    // Both loops run from the last index down, so a removal never shifts an index still to be
    // visited, and each notify uses the index the removed element had. A checked section is
    // dropped whole with a single notifySectionRemoved; otherwise selected photos are removed one
    // by one. Paths come back in reverse list order.
    ArrayList<String> deletedPaths = new ArrayList<>();
    for (int i = sections.size() - 1; i >= 0; i--) {
      PhotoSection s = sections.get(i);
      if (s.checked) {
        for (int g = s.photos.size() - 1; g >= 0; g--)
          deletedPaths.add(s.photos.get(g).path);
        sections.remove(i);
        notifySectionRemoved(i);
      } else {
        for (int j = s.photos.size() - 1; j >= 0; j--) {
          if (s.photos.get(j).selected) {
            deletedPaths.add(s.photos.get(j).path);
            s.photos.remove(j);
            // update item of section at index=i at position=j
            notifySectionItemRemoved(i, j);
          }
        }
      }
    }
    return deletedPaths;
  }

  /**
   * Each callback fires after the adapter has already updated its flags and notified the views.
   * Section and position are the ones computed at click time.
   */
  public interface OnAlbumActionListener {
    void onSectionClicked(int section);

    void onItemChecked(int section, int position);

    void onImageClicked(int section, int position);
  }

  /**
   * Extends header view holder
   */
  private class HeaderHolder extends StickyHeaderGridAdapter.HeaderViewHolder {
    TextView titleView;
    ImageView checkButton;

    HeaderHolder(View itemView) {
      super(itemView);
      titleView = (TextView) itemView.findViewById(R.id.tv_title);
      checkButton = (ImageView) itemView.findViewById(R.id.btn_check);
      ViewGroup parent = (ViewGroup) itemView.findViewById(R.id.layout_view_header);
      checkButton.setVisibility(View.GONE);
    }
  }

  /**
   * Extends item view holder
   */
  private class ItemHolder extends StickyHeaderGridAdapter.ItemViewHolder {
    ImageView imageView;
    ImageView checkButton;
    View overlayView;

    /**
     * Image and overlay are forced to a thumbSize square once, at creation, so the cell size is
     * fixed for the life of the holder.
     */
    ItemHolder(View itemView) {
      super(itemView);
      checkButton = (ImageView) itemView.findViewById(R.id.btn_check);
      imageView = (ImageView) itemView.findViewById(R.id.iv_image);
      RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
      params.width = thumbSize;
      params.height = thumbSize;
      imageView.requestLayout();
      overlayView = itemView.findViewById(R.id.iv_overlay);
      // set size for overlay view
      RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) overlayView.getLayoutParams();
      params2.width = thumbSize;
      params2.height = thumbSize;
      overlayView.requestLayout();
    }
  }
}
