/*
 * Maps a RecyclerView's flat positions onto sections: subclasses supply section and item counts
 * and bind headers and items, and this base turns each adapter position into a section and an
 * offset. The layout is built lazily by getSections from the abstract counts and then cached.
 * notifyDataSetChanged clears the cache through a registered observer, while the finer notify
 * methods update it in place before telling RecyclerView. The final overrides answer RecyclerView
 * from that cache, so subclasses never handle raw positions.
 */
package me.calsatec.photo.photoeditor.myalbum.stickygridheaders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * A RecyclerView adapter of sections. Each section is one header row followed by its items, so
 * with sections of sizes 3 and 4 the adapter positions are: 0 header 0, 1..3 items of section 0,
 * 4 header 1, 5..8 items of section 1.
 * <p>
 * The layout of the sections (start position and item count of each) is kept between changes, so
 * the notify methods know what was there before the subclass changed its data: notify the removal
 * after removing the data, and every change through these methods (or notifyDataSetChanged /
 * notifyAllSectionsDataSetChanged, which read the data again).
 */
public abstract class StickyHeaderGridAdapter
    extends RecyclerView.Adapter<StickyHeaderGridAdapter.ViewHolder> {

  /**
   * TYPE_HEADER is also the viewType passed to onCreateHeaderViewHolder, and the layout manager
   * compares against it to make header rows full width.
   */
  public static final int TYPE_HEADER = 0;
  public static final int TYPE_ITEM = 1;

  /**
   * Start position and item count of each section, or null when it must be read from the data.
   */
  private ArrayList<Section> sections = null;

  public StickyHeaderGridAdapter() {
    // onChanged fires on notifyDataSetChanged, so a full refresh always rebuilds the layout from
    // the data; range notifications do not reach onChanged, which is why the removal methods
    // adjust the cache themselves.
    registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
      @Override public void onChanged() {
        sections = null;
      }
    });
  }

  public abstract int getSectionCount();

  public abstract int getItemCountInSection(int section);

  public abstract HeaderViewHolder onCreateHeaderViewHolder(ViewGroup parent, int headerType);

  public abstract ItemViewHolder onCreateItemViewHolder(ViewGroup parent, int itemType);

  public abstract void onBindHeaderViewHolder(HeaderViewHolder viewHolder, int section);

  public abstract void onBindItemViewHolder(ItemViewHolder viewHolder, int section, int offset);

  private ArrayList<Section> getSections() {
    if (sections == null) {
      sections = new ArrayList<>();
      int position = 0;
      for (int i = 0; i < getSectionCount(); i++) {
        Section section = new Section();
        section.position = position;
        section.itemCount = getItemCountInSection(i);
        sections.add(section);
        // Each section takes its items plus one header row: counts 2, 0 and 5 give starts 0, 3 and
        // 4, and the empty section is just its header.
        position += section.itemCount + 1;
      }
    }
    return sections;
  }

  @Override public final int getItemCount() {
    ArrayList<Section> list = getSections();
    if (list.isEmpty()) return 0;
    Section last = list.get(list.size() - 1);
    // The last section's start plus its header and items; for counts 2, 0 and 5 that is 4 + 5 + 1
    // = 10 rows.
    return last.position + last.itemCount + 1;
  }

  @Override public final int getItemViewType(int position) {
    int section = getAdapterPositionSection(position);
    // A position is a header exactly when it equals the start of its section.
    return getSections().get(section).position == position ? TYPE_HEADER : TYPE_ITEM;
  }

  @Override public final ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    if (viewType == TYPE_HEADER) return onCreateHeaderViewHolder(parent, viewType);
    return onCreateItemViewHolder(parent, viewType);
  }

  @Override public final void onBindViewHolder(ViewHolder holder, int position) {
    int section = getAdapterPositionSection(position);
    int offset = getItemSectionOffset(section, position);
    // An offset of -1 means the position is the section's header row; anything else is an item.
    if (offset < 0) {
      onBindHeaderViewHolder((HeaderViewHolder) holder, section);
    } else {
      onBindItemViewHolder((ItemViewHolder) holder, section, offset);
    }
  }

  /**
   * The section that holds the adapter position (its header or one of its items), or -1 for a
   * position outside the adapter.
   */
  public int getAdapterPositionSection(int position) {
    ArrayList<Section> list = getSections();
    if (position < 0) return -1;
    for (int i = 0; i < list.size(); i++) {
      Section s = list.get(i);
      // Sections are scanned in order, so the first one whose last row (start + itemCount) reaches
      // the position holds it: with counts 2, 0 and 5, position 3 passes section 0 (last row 2)
      // and lands in section 1.
      if (position <= s.position + s.itemCount) return i;
    }
    return -1;
  }

  /**
   * The item offset of the adapter position inside the section; -1 for the section's header.
   */
  public int getItemSectionOffset(int section, int position) {
    // For counts 2, 0 and 5, position 6 in section 2 gives 6 - 4 - 1 = 1, the section's second
    // item.
    return position - getSections().get(section).position - 1;
  }

  public int getSectionHeaderPosition(int section) {
    return getSections().get(section).position;
  }

  public int getSectionItemPosition(int section, int offset) {
    return getSections().get(section).position + 1 + offset;
  }

  /**
   * Reads all sections from the data again and rebinds every row.
   */
  public void notifyAllSectionsDataSetChanged() {
    sections = null;
    notifyDataSetChanged();
  }

  public void notifySectionHeaderChanged(int section) {
    notifyItemChanged(getSectionHeaderPosition(section));
  }

  public void notifySectionItemChanged(int section, int offset) {
    notifyItemChanged(getSectionItemPosition(section, offset));
  }

  /**
   * The section (header and items) was removed from the data.
   */
  public void notifySectionRemoved(int section) {
    ArrayList<Section> list = getSections();
    // The cached entry is removed and later starts are shifted before RecyclerView is told, so
    // position queries it makes afterwards already see the new layout: removing section 1 of
    // counts 2, 0 and 5 removes 1 row at position 3 and moves section 2's start from 4 to 3.
    Section removed = list.remove(section);
    int length = removed.itemCount + 1;
    for (int i = section; i < list.size(); i++) {
      list.get(i).position -= length;
    }
    notifyItemRangeRemoved(removed.position, length);
  }

  /**
   * One item was removed from the section's data. When the data dropped the whole section with
   * it (fewer sections than before), the section's header goes too.
   */
  public void notifySectionItemRemoved(int section, int offset) {
    ArrayList<Section> list = getSections();
    if (getSectionCount() < list.size()) {
      notifySectionRemoved(section);
      return;
    }
    // Taken before the count drops, while the position still points at the removed item.
    int position = getSectionItemPosition(section, offset);
    list.get(section).itemCount--;
    for (int i = section + 1; i < list.size(); i++) {
      // Later sections start one row earlier: with counts 2, 0 and 5, removing offset 1 of section
      // 0 frees row 2 and moves the starts to 0, 2 and 3.
      list.get(i).position--;
    }
    notifyItemRemoved(position);
  }

  /**
   * Cached layout of one section: position is the header's adapter position, and its items follow
   * from position + 1.
   */
  private static class Section {
    int position;
    int itemCount;
  }

  /**
   * Common base so onCreateViewHolder can return either kind; onBindViewHolder casts to the kind
   * that the position calls for.
   */
  public static class ViewHolder extends RecyclerView.ViewHolder {
    public ViewHolder(View itemView) {
      super(itemView);
    }
  }

  public static class HeaderViewHolder extends ViewHolder {
    public HeaderViewHolder(View itemView) {
      super(itemView);
    }
  }

  public static class ItemViewHolder extends ViewHolder {
    public ItemViewHolder(View itemView) {
      super(itemView);
    }
  }
}
