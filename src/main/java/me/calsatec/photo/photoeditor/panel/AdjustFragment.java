/*
 * Builds a fixed list of thirteen image adjustments, each an icon and a localized title, and shows
 * it in a horizontal RecyclerView. The adapter shares the item list and selectedIndex with the
 * fragment. A tap moves the highlight from the old item to the new one and then reports the new
 * title to the listener. Once the view has a stable height, AppUtils.awaitStableHeight calls back
 * into onHeightMeasured, which passes the height on. setListener returns the fragment so it can be
 * chained when the panel is created.
 */
package me.calsatec.photo.photoeditor.panel;

import android.content.Context;
import android.graphics.PorterDuff;
import android.os.Bundle;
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

import me.calsatec.photo.photoeditor.callback.IndexCallback;
import me.calsatec.photo.photoeditor.models.PhotoRecord;
import me.calsatec.photo.photoeditor.util.AppUtils;

/**
 * Horizontal list of adjustments. A tap reports the item's title, and measured heights go out
 * through onAdjustPanelMeasured.
 */
public class AdjustFragment extends BaseFragment implements IndexCallback {
    private RecyclerView recyclerView;
    private AdjustAdapter adapter;
    private AdjustListener listener;
    private ArrayList<PhotoRecord> adjustItems = new ArrayList<>();
    /**
     * Starts at 0, matching the first item, which loadAdjustItems marks as checked.
     */
    private int selectedIndex = 0;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.layout_recyclerview, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupRecyclerView(view);
        // The fragment itself is the IndexCallback, so the measured height arrives in
        // onHeightMeasured.
        AppUtils.awaitStableHeight(view, this);
    }

    private void setupRecyclerView(View rootView) {
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerview);
        recyclerView.setBackgroundColor(ContextCompat.getColor(activity, android.R.color.white));

        // Items are loaded before the adapter is created, because the adapter keeps a reference to
        // this same list.
        loadAdjustItems();
        adapter = new AdjustAdapter(activity, adjustItems);
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
    }

    private void loadAdjustItems() {
        // Clearing first keeps the list from doubling when the view is created again, since the
        // list field outlives the view.
        adjustItems.clear();
        int[] displayIcons = new int[]{
                R.drawable.ic_brightness,
                R.drawable.ic_contrast,
                R.drawable.ic_saturation,
                R.drawable.ic_exposure,
                R.drawable.ic_highlights,
                R.drawable.ic_shadows,
                R.drawable.ic_rgb,
                R.drawable.ic_temperature,
                R.drawable.ic_vignette,
                R.drawable.ic_sharpening,
                R.drawable.ic_tint,
                R.drawable.ic_hue,
                R.drawable.ic_gamma
        };

        String[] displayTitles = new String[]{
                getString(R.string.brightness),
                getString(R.string.contrast),
                getString(R.string.saturation),
                getString(R.string.exposure),
                getString(R.string.highlights),
                getString(R.string.shadows),
                getString(R.string.rgb),
                getString(R.string.temperature),
                getString(R.string.vignette),
                getString(R.string.sharpening),
                getString(R.string.tint),
                getString(R.string.hue),
                getString(R.string.gamma)
        };

        // The two arrays pair up by index, so an icon and its title must sit at the same position.
        // The loop length follows the icon array.
        for (int i = 0; i < displayIcons.length; i++) {
            PhotoRecord item = new PhotoRecord(displayIcons[i], displayTitles[i]);
            item.checked = i == 0;
            adjustItems.add(item);
        }
    }

    private class AdjustAdapter extends RecyclerView.Adapter {
        private ArrayList<PhotoRecord> items = new ArrayList<>();
        private Context context;

        public AdjustAdapter(Context context, ArrayList<PhotoRecord> items) {
            this.context = context;
            // Holds the fragment's list rather than a copy, so checked flags set here are seen by
            // both.
            this.items = items;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return makeViewHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            fillViewHolder((AdjustViewHolder) holder, position);
        }

        public AdjustViewHolder makeViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_edit, parent, false);
            return new AdjustViewHolder(view);
        }

        public void fillViewHolder(AdjustViewHolder vh, final int position) {
            final PhotoRecord item = items.get(position);

            vh.icon.setImageResource(item.iconRes);
            vh.label.setText(item.title);
            // The tint follows the checked flag on every bind, so a recycled holder never keeps
            // another item's highlight.
            tintViewHolder(vh, item.checked);

            vh.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap on the item that is already highlighted does nothing and is not
                    // reported.
                    if (position == selectedIndex) return;
                    updateSelection(position);
                    // The listener receives the localized title, not the position.
                    if (listener != null) listener.onAdjustTapped(item.title);
                }
            });
        }

        private void tintViewHolder(AdjustViewHolder vh, boolean selected) {
            final int colorAccent = ContextCompat.getColor(context, R.color.colorAccent);
            final int colorBlack = ContextCompat.getColor(context, android.R.color.black);
            final int colorResId = selected ? colorAccent : colorBlack;
            vh.label.setTextColor(colorResId);
            // SRC_IN paints the chosen color only where the icon has pixels, so its shape is kept.
            vh.icon.setColorFilter(colorResId, PorterDuff.Mode.SRC_IN);
        }

        private void updateSelection(int position) {
            if (position == selectedIndex) return;

            // selectedIndex still holds the old position here, which is how the previous item gets
            // unchecked and redrawn. It is updated last. Example: moving from 0 to 3 checks item
            // 3, unchecks item 0, refreshes both rows, then stores 3.
            items.get(position).checked = true;
            items.get(selectedIndex).checked = false;

            notifyItemChanged(position);
            notifyItemChanged(selectedIndex);

            selectedIndex = position;
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        class AdjustViewHolder extends RecyclerView.ViewHolder {
            public AdjustViewHolder(View itemView) {
                super(itemView);

                icon = (ImageView) itemView.findViewById(R.id.iv_icon);
                label = (TextView) itemView.findViewById(R.id.tv_text);

                // Every new holder starts black. fillViewHolder applies the real state when the
                // holder is bound.
                tintViewHolder(this, false);
            }

            ImageView icon;
            TextView label;
        }
    }

    public AdjustFragment setListener(AdjustListener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    public void onHeightMeasured(int height) {
        // With no listener set, the height is dropped.
        if (listener != null) {
            listener.onAdjustPanelMeasured(height);
        }
    }

    public interface AdjustListener {
        void onAdjustTapped(String adjust);

        /**
         * Receives the panel's height passed to onHeightMeasured.
         */
        void onAdjustPanelMeasured(int height);
    }
}
