/*
 * Wires a StickyHeaderGridAdapter into GridLayoutManager: a span lookup makes header rows full
 * width, and an item decoration draws a separate copy of the top section's header over the list.
 * The decoration shares the adapter field with the manager and keeps its own header holder.
 * Attaching to a window adds the decoration and detaching removes it; an adapter change drops the
 * holder, and each layout marks the header for rebinding. The copy is measured, laid out and drawn
 * by hand and never added to the RecyclerView.
 */
package me.calsatec.photo.photoeditor.myalbum.stickygridheaders;

import android.graphics.Canvas;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

/**
 * A vertical grid for a StickyHeaderGridAdapter: each section header spans the whole row, items
 * take one span each. The header of the section at the top of the list stays drawn at the top
 * (sticky) until the next section's header pushes it up.
 */
public class StickyHeaderGridLayoutManager extends GridLayoutManager {

  /**
   * Null when the RecyclerView's adapter is not a StickyHeaderGridAdapter; then every row is one
   * span wide and no sticky header is drawn.
   */
  private StickyHeaderGridAdapter adapter = null;
  private final StickyHeaderDecoration stickyHeader = new StickyHeaderDecoration();

  public StickyHeaderGridLayoutManager(int spanCount) {
    // LinearLayoutManager does not use the context
    super(null, spanCount);
    // Header rows take the full span count, so with a span count of 3 each header sits on its own
    // line and items fill rows three at a time.
    setSpanSizeLookup(new SpanSizeLookup() {
      @Override public int getSpanSize(int position) {
        if (adapter != null
            && adapter.getItemViewType(position) == StickyHeaderGridAdapter.TYPE_HEADER) {
          return getSpanCount();
        }
        return 1;
      }
    });
  }

  @Override
  public void onAdapterChanged(RecyclerView.Adapter oldAdapter, RecyclerView.Adapter newAdapter) {
    super.onAdapterChanged(oldAdapter, newAdapter);
    setAdapter(newAdapter);
  }

  @Override public void onAttachedToWindow(RecyclerView view) {
    super.onAttachedToWindow(view);
    setAdapter(view.getAdapter());
    // Added on every attach and removed on every detach, so re-attaching does not stack two
    // decorations.
    view.addItemDecoration(stickyHeader);
  }

  @Override public void onDetachedFromWindow(RecyclerView view, RecyclerView.Recycler recycler) {
    super.onDetachedFromWindow(view, recycler);
    view.removeItemDecoration(stickyHeader);
  }

  private void setAdapter(RecyclerView.Adapter newAdapter) {
    adapter = newAdapter instanceof StickyHeaderGridAdapter
        ? (StickyHeaderGridAdapter) newAdapter : null;
    // A new adapter may create a different header view, so the cached holder is dropped and
    // rebuilt on the next draw.
    stickyHeader.holder = null;
  }

  @Override
  public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
    super.onLayoutChildren(recycler, state);
    // a layout follows every data change: bind the sticky header again
    stickyHeader.section = -1;
  }

  /**
   * Draws the current section's header over the top of the list while that section's own header
   * row is scrolled (partly) out of view.
   */
  private class StickyHeaderDecoration extends RecyclerView.ItemDecoration {
    StickyHeaderGridAdapter.HeaderViewHolder holder = null;
    int section = -1;

    @Override public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
      if (adapter == null) return;
      // The first visible position decides which section's header sticks.
      int firstPosition = findFirstVisibleItemPosition();
      if (firstPosition == RecyclerView.NO_POSITION) return;
      int firstSection = adapter.getAdapterPositionSection(firstPosition);
      if (firstSection < 0) return;
      int top = parent.getPaddingTop();
      View headerRow = findViewByPosition(adapter.getSectionHeaderPosition(firstSection));
      // the section's own header row is fully in view
      if (headerRow != null && headerRow.getTop() >= top) return;

      // At this point the real header row is out of view or partly above the top padding, so the
      // copy covers it.
      View header = bindHeader(parent, firstSection);
      int offset = top;
      // the next section's header pushes this one up
      for (int i = 0; i < parent.getChildCount(); i++) {
        View child = parent.getChildAt(i);
        if (parent.getChildViewHolder(child) instanceof StickyHeaderGridAdapter.HeaderViewHolder
            && child.getTop() > top && child.getTop() < offset + header.getHeight()) {
          // A header below the top that would overlap the copy pulls the copy up: with a 100-pixel
          // copy and the next header at top 60, offset becomes 60 - 100 = -40, so the copy ends
          // exactly where that header starts.
          offset = child.getTop() - header.getHeight();
        }
      }
      c.save();
      // Clipped to the padded area, so a copy that has been pushed up never draws over the top
      // padding.
      c.clipRect(parent.getPaddingLeft(), top, parent.getWidth() - parent.getPaddingRight(),
          parent.getHeight() - parent.getPaddingBottom());
      // The copy was laid out at 0,0, so this translation moves it to the left padding and the
      // computed offset.
      c.translate(parent.getPaddingLeft(), offset);
      header.draw(c);
      c.restore();
    }

    private View bindHeader(RecyclerView parent, int firstSection) {
      if (holder == null) {
        // Created once per adapter and then reused; section -1 forces the first bind.
        holder = adapter.onCreateHeaderViewHolder(parent, StickyHeaderGridAdapter.TYPE_HEADER);
        section = -1;
      }
      View view = holder.itemView;
      // Binding and measuring happen only when the section changes, not on every frame.
      if (section != firstSection) {
        adapter.onBindHeaderViewHolder(holder, firstSection);
        section = firstSection;
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        int width = parent.getWidth() - parent.getPaddingLeft() - parent.getPaddingRight();
        // Height follows the header's own layout params (wrap_content when it has none) with the
        // parent's height as an unbounded hint; the width is exactly the list's inner width.
        int heightSpec = ViewGroup.getChildMeasureSpec(
            View.MeasureSpec.makeMeasureSpec(parent.getHeight(), View.MeasureSpec.UNSPECIFIED), 0,
            lp == null ? ViewGroup.LayoutParams.WRAP_CONTENT : lp.height);
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), heightSpec);
        // The holder's view is never attached to the list, so it must be laid out by hand before
        // draw can paint it.
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
      }
      return view;
    }
  }
}
