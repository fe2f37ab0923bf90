/*
 * Shows a horizontal strip of filter thumbnails for one preset group at a time and tells a
 * FilterListener which filter the user tapped. On view creation it decodes a source thumbnail,
 * asks FilterPresets for the groups, wires the RecyclerView and shows group 0. selectGroup then
 * fills the shared items list, rendering missing thumbnails on AsyncTasks and caching them by
 * group title and filter name. The fragment's items list and selectedIndex are shared with the
 * inner FilterAdapter, which draws the list and moves the highlight on taps. Once
 * AppUtils.awaitStableHeight reports the panel height, it goes to the listener through
 * onFilterPanelMeasured.
 */
package me.calsatec.photo.photoeditor.panel;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.inc.apps.photos.R;

import java.util.ArrayList;
import java.util.HashMap;

import me.calsatec.photo.photoeditor.callback.IndexCallback;
import me.calsatec.photo.photoeditor.types.Constants;
import me.calsatec.photo.photoeditor.ui.RotateLoading;
import me.calsatec.photo.photoeditor.util.AppUtils;
import me.calsatec.photo.photoeditor.util.Logger;
import me.calsatec.photo.photoeditor.filter.preset.FilterGroup;
import me.calsatec.photo.photoeditor.filter.preset.FilterPresets;
import me.calsatec.photo.photoeditor.filter.preset.FilterSlot;
import me.calsatec.photo.photoeditor.filter.preset.FilterCollection.FilterItem;

public class FilterFragment extends BaseFragment implements IndexCallback {
    private static final String TAG = "FilterFragment";
    /**
     * Built by loadThumbnails. selectGroup indexes it by position, so a group number must be below
     * its size.
     */
    private ArrayList<FilterGroup> groups = new ArrayList<>();
    /**
     * This is the same list object the adapter displays, so clearing or adding here changes what
     * is drawn once the adapter is notified.
     */
    private ArrayList<ThumbnailItem> items = new ArrayList<>();
    private FilterListener listener = null;
    private RecyclerView toolList;
    private RotateLoading loadingView;
    /**
     * Index of the group currently listed. Pending renders compare against it to decide whether
     * their result still belongs on screen.
     */
    private int selectedGroup;
    /**
     * Maps group title to filter name to rendered thumbnail. A null render is stored too, but
     * hasCachedBitmap treats it as missing, so that filter is rendered again the next time its
     * group is shown.
     */
    private HashMap<String, HashMap<String, Bitmap>> cache = new HashMap<>();
    private FilterAdapter adapter;
    /**
     * Position of the highlighted thumbnail, or -1 when none is highlighted. It is shared with
     * FilterAdapter.selectItem and the click handler.
     */
    private int selectedIndex = 0;
    /**
     * Time of the last accepted tap on the elapsedRealtime clock, used by the 500 ms tap guard.
     */
    private long lastClickTime = 0;
    /**
     * Thumbnail renders started and not yet finished; the loading view stops when none is left.
     */
    private int rendering = 0;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.layout_recyclerview, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        setupViews(view);

        AppUtils.awaitStableHeight(view, this);
    }

    /**
     * Order matters here. The groups must exist before selectGroup(0) reads them, the adapter must
     * be set before addItem notifies it, and loadingView must be found before renders start
     * toggling it.
     */
    private void setupViews(View view) {
        toolList = (RecyclerView) view.findViewById(R.id.recyclerview);
        toolList.setBackgroundColor(ContextCompat.getColor(activity, R.color.colorPrimaryTrans));
        loadingView = (RotateLoading) view.findViewById(R.id.rotate_loading);

        loadThumbnails();

        setupLayoutManager();

        setupAdapter();

        selectGroup(0);
    }

    private void setupAdapter() {
        adapter = new FilterAdapter(activity, items);
        toolList.setAdapter(adapter);
    }

    private void setupLayoutManager() {
        LinearLayoutManager linearLayoutManager =
                new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false);
        toolList.setLayoutManager(linearLayoutManager);
    }

    /**
     * Starts or stops the spinner only when its state differs, so repeated calls with the same
     * value do nothing.
     */
    private void setLoading(boolean isLoading) {
        if (isLoading && !loadingView.isRunning()) {
            loadingView.start();
        } else if (!isLoading && loadingView.isRunning()) {
            loadingView.stop();
        }
    }

    /**
     * When the fragment has arguments, the source image comes from the byte array stored under
     * Constants.EXTRA_THUMBNAIL_IMAGE; otherwise it comes from the bundled ic_preview drawable.
     * FilterPresets then builds every group from that one image.
     */
    private void loadThumbnails() {
        groups.clear();
        Bitmap thumbnail = null;

        if (getArguments() != null) {
            byte[] byteArray = getArguments().getByteArray(Constants.EXTRA_THUMBNAIL_IMAGE);
            thumbnail = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length);
        } else {
            thumbnail = BitmapFactory.decodeResource(getResources(), R.drawable.ic_preview);
        }

        groups = FilterPresets.createFilteredGroups(activity, thumbnail);
    }

    public FilterFragment setListener(FilterListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * Clears the selection and the shown list, then refills it for the given group. Slots with no
     * item are skipped. Cached thumbnails are added at once. Uncached ones are rendered by an
     * AsyncTask each and added when it finishes, unless another group is shown by then or another
     * render has added that thumbnail already.
     */
    public void selectGroup(final int group) {
        // The items below are rebuilt as new objects with selected false. Resetting the index to
        // -1 keeps selectItem from unmarking a position in the new list.
        setSelectedIndex(-1);
        selectedGroup = group;
        items.clear();

        FilterGroup omoshiGroup = groups.get(group);
        final ArrayList<FilterSlot> slots = omoshiGroup.items;

        for (int i = 0; i < slots.size(); i++) {
            FilterSlot item = slots.get(i);

            if (item.getItem() != null) {
                final FilterItem filterItem = item.getItem();
                Logger.log("ANHYEUEM", "1 omoshiItem at " + i + "=" + filterItem.getType().name());
                final String groupTitle = omoshiGroup.title;
                final String name = filterItem.getName();

                // Example: for a group with three filters, one of them cached, one thumbnail is
                // added now and two tasks start, raising rendering to 2.
                if (hasCachedBitmap(groupTitle, name)) {
                    this.addItem(name, getCachedBitmap(groupTitle, name), filterItem);

                } else {
                    final int position = i;
                    new AsyncTask<Void, Void, Bitmap>() {

                        @Override
                        protected void onPreExecute() {
                            // Counted on the main thread before the background work starts, and
                            // never reset by selectGroup, so the spinner keeps running while any
                            // render is pending, even across group switches.
                            rendering++;
                            setLoading(true);
                        }

                        protected Bitmap doInBackground(Void... voids) {
                            return filterItem.loadIcon(activity);
                        }

                        @Override
                        protected void onPostExecute(Bitmap bitmap) {
                            Logger.log("ANHYEUEM", "onPostExecute=" + bitmap + " at " + position);
                            // A group shown again can have two renders of the same filter pending,
                            // one from each selectGroup call. The first to finish adds and caches
                            // the thumbnail, and the second finds it cached and skips adding, so
                            // it appears only once.
                            if (group == selectedGroup && !hasCachedBitmap(groupTitle, name)) {
                                addItem(name, bitmap, filterItem);
                            }
                            // Cached even when not shown, so returning to that group later adds
                            // the thumbnail at once.
                            cacheBitmap(groupTitle, name, bitmap);
                            if (--rendering == 0) setLoading(false);
                        }
                    }.execute();
                }
            }
        }
    }

    private Bitmap getCachedBitmap(String groupTitle, String name) {
        // Throws NullPointerException when the group has no map yet, so selectGroup checks
        // hasCachedBitmap first.
        return cache.get(groupTitle).get(name);
    }

    private boolean hasCachedBitmap(String groupTitle, String name) {
        return cache.containsKey(groupTitle) && cache.get(groupTitle).containsKey(name) && getCachedBitmap(groupTitle, name) != null;
    }

    private void addItem(String name, Bitmap bm, FilterItem filter) {
        ThumbnailItem item = new ThumbnailItem(name, bm);
        item.filter = filter;
        items.add(item);
        // Uses a full refresh because the list grows one item at a time as renders finish in any
        // order.
        adapter.notifyDataSetChanged();
    }

    private void cacheBitmap(String groupTitle, String name, Bitmap bitmap) {
        if (!cache.containsKey(groupTitle)) {
            cache.put(groupTitle, new HashMap<String, Bitmap>());
        }
        cache.get(groupTitle).put(name, bitmap);
    }

    @Override
    public void onHeightMeasured(int height) {
        if (listener != null) {
            listener.onFilterPanelMeasured(height);
        }
    }

    public void setSelectedIndex(int mSelectedIndex) {
        this.selectedIndex = mSelectedIndex;
    }

    public interface FilterListener {
        void onFilterSelected(FilterItem item);

        void onFilterPanelMeasured(int height);
    }

    private class FilterAdapter extends RecyclerView.Adapter {

        /**
         * Replaced in the constructor by the fragment's own list, so both names refer to the same
         * data.
         */
        private ArrayList<ThumbnailItem> items = new ArrayList<>();
        private Context context;

        public FilterAdapter(Context context, ArrayList<ThumbnailItem> items) {
            this.context = context;
            this.items = items;
        }

        public FilterViewHolder createHolder(final ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(context);
            View rootView = inflater.inflate(R.layout.item_edit, parent, false);

            FilterViewHolder holder = new FilterViewHolder(rootView);
            return holder;

        }

        /**
         * position is captured when the row is bound, and the click handler uses that value both
         * for highlighting and for choosing the filter.
         */
        public void bindHolder(final FilterViewHolder holder, final int position) {
            ThumbnailItem item = items.get(position);

            holder.icon.setImageBitmap(item.thumbnail);
            holder.label.setText(item.title);
            holder.label.setTextColor(item.selected ? ContextCompat.getColor(context, R.color.colorAccent)
                    : ContextCompat.getColor(context, android.R.color.white));

            holder.border.setVisibility(item.selected ? View.VISIBLE : View.GONE);

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // mis-clicking prevention, using threshold of 500 ms
                    if (SystemClock.elapsedRealtime() - lastClickTime < 500) {
                        return;
                    }
                    // Only accepted taps move the time. With taps at 10000, 10300 and 10600 ms,
                    // the second is ignored (300 < 500) and the third is accepted (600 since the
                    // last accepted tap).
                    lastClickTime = SystemClock.elapsedRealtime();
                    // Tapping the thumbnail that is already highlighted neither redraws it nor
                    // calls the listener.
                    if (position == selectedIndex) {
                        return;
                    }
                    selectItem(position);
                    if (listener != null) {
                        try {
                            // The filter is the one the tapped thumbnail was rendered for, as
                            // thumbnails are listed in the order their renders finish.
                            FilterItem item = items.get(position).filter;
                            listener.onFilterSelected(item);
                        } catch (IndexOutOfBoundsException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        }

        /**
         * Example: with selectedIndex 2, tapping position 5 marks item 5, clears item 2, redraws
         * both and stores 5. When the old index is -1 or outside the current list, only the new
         * item is marked.
         */
        private void selectItem(int position) {
            if (position == selectedIndex) {
                return;
            }
            final ThumbnailItem selectedItem = items.get(position);
            selectedItem.selected = true;
            notifyItemChanged(position);

            boolean hasSelectedBefore = (selectedIndex >= 0 && selectedIndex < items.size());
            if (hasSelectedBefore) {
                ThumbnailItem oldItem = items.get(selectedIndex);
                oldItem.selected = false;
                notifyItemChanged(selectedIndex);
            }

            setSelectedIndex(position);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindHolder((FilterViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        class FilterViewHolder extends RecyclerView.ViewHolder {

            ImageView icon;
            TextView label;
            View border;

            public FilterViewHolder(View itemView) {
                super(itemView);

                icon = (ImageView) itemView.findViewById(R.id.iv_icon);
                label = (TextView) itemView.findViewById(R.id.tv_text);
                border = itemView.findViewById(R.id.view_border);

                // Rows start with white labels, and bindHolder recolors the selected row's label
                // to the accent color on each bind.
                int tintColor = ContextCompat.getColor(context, android.R.color.white);
                label.setTextColor(tintColor);

                int padding = (int) context.getResources().getDimension(R.dimen.margin_xsmall);
                icon.setPadding(padding, padding, padding, padding);
                icon.requestLayout();
            }
        }
    }

    /**
     * One entry in the strip: the filter name shown as its title, its rendered thumbnail, whether
     * it is highlighted, and the FilterItem reported when it is tapped.
     */
    public class ThumbnailItem {
        public String title;
        public Bitmap thumbnail;
        public boolean selected;
        public FilterItem filter;

        public ThumbnailItem(String title, Bitmap thumbnail) {
            this.thumbnail = thumbnail;
            this.title = title;
        }
    }

}
