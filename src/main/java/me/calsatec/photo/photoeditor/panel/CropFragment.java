/*
 * Shows a horizontal row of fifteen crop-ratio buttons and reports the ratio the user picks.
 * ratioLabels and ratioValues are parallel arrays indexed by the RATIO_ constants. buildRatioItems
 * joins them into RatioItem objects that the adapter shares with the fragment. Both a tap and a
 * call to selectRatio move the highlight by updating selectedIndex. Only a tap also notifies the
 * RatioListener with the index and the ratio value.
 */
package me.calsatec.photo.photoeditor.panel;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.inc.apps.photos.R;

import java.util.ArrayList;
import java.util.List;

public class CropFragment extends BaseFragment {
    /**
     * Lies outside the list's index range of 0 to 14, so it never matches an item.
     */
    public static final int NO_RATIO = -1;
    public static final int RATIO_FREE = 0;
    public static final int RATIO_ORIGINAL = 1;
    public static final int RATIO_SQUARE = 2;
    public static final int RATIO_10_8 = 3;
    public static final int RATIO_4_3 = 4;
    public static final int RATIO_7_5 = 5;
    public static final int RATIO_6_4 = 6;
    public static final int RATIO_GOLDEN = 7;
    public static final int RATIO_16_9 = 8;
    public static final int RATIO_8_10 = 9;
    public static final int RATIO_3_4 = 10;
    public static final int RATIO_5_7 = 11;
    public static final int RATIO_4_6 = 12;
    public static final int RATIO_GOLDEN_PORTRAIT = 13;
    public static final int RATIO_9_16 = 14;

    private RecyclerView recyclerView;
    private RecyclerView.Adapter adapter;
    private ArrayList<RatioItem> ratioItems;
    /**
     * Width divided by height for the label at the same index: 16:9 gives 16/9 = 1.7777778, and
     * 8:10 gives 0.8. Free and Original also hold 1, the same as Square, so a listener must tell
     * those three apart by index.
     */
    private float[] ratioValues =
            new float[] { 1f, 1f, 1f, 1.25f, 1.3333334f, 1.4f, 1.5f, 1.6190476f, 1.7777778f, 0.8f,
                    0.75f, 0.71428573f, 0.6666667f, 0.61764705f, 0.5625f };
    private String[] ratioLabels = new String[] { "Free", "Original", "Square", "10:8", "4:3", "7:5", "6:4",
            "Golden", "16:9", "8:10", "3:4", "5:7", "4:6", "Golden", "9:16" };
    private RatioListener ratioListener = null;

    /**
     * Shared by the fragment and the adapter. It survives a rebuilt view, so buildRatioItems
     * highlights the last choice.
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
        findViews(view);
        setupList();
    }

    private void setupList() {
        recyclerView.setBackgroundColor(ContextCompat.getColor(activity, R.color.colorPrimaryTrans));
        buildRatioItems();
        adapter = new RatioAdapter(activity, ratioItems);
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
    }


    private class RatioItem {
        public String label = null;
        public int index = 0;
        public boolean selected = false;
        /**
         * Stays 1 until buildRatioItems copies the value from ratioValues.
         */
        public float ratio = 1f;

        public RatioItem(String label, int index) {
            this.label = label;
            this.index = index;
        }
    }

    private void buildRatioItems() {
        ratioItems = new ArrayList<>();

        // Only the selected item starts highlighted: item 0 ("Free") at first, and the chosen
        // ratio when the view is rebuilt.
        for (int i = 0; i < ratioLabels.length; i++) {
            RatioItem item = new RatioItem(ratioLabels[i], i);
            if (i == selectedIndex) item.selected = true;
            item.ratio = ratioValues[i];
            ratioItems.add(item);
        }
    }

    public void selectRatio(int position) {
        // Does nothing before onViewCreated has built the adapter, so an early call is dropped
        // rather than stored. The position must lie within 0 to 14, or items.get throws.
        if (adapter == null) return;
        ((RatioAdapter) adapter).selectItem(position);
    }


    private void findViews(View rootView) {
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerview);
    }

    private class RatioAdapter extends RecyclerView.Adapter {
        private final String TAG = RatioAdapter.class.getSimpleName();

        private List<RatioItem> items = new ArrayList<>();
        private Context context;

        public RatioAdapter(Context context, List<RatioItem> items) {
            this.context = context;
            this.items = items;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return makeViewHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            fillViewHolder((RatioViewHolder) holder, position);
        }

        public RatioViewHolder makeViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_crop, parent, false);
            return new RatioViewHolder(view);
        }

        public void fillViewHolder(RatioViewHolder vh, final int position) {
            final RatioItem item = items.get(position);
            vh.button.setText(item.label);

            final int colorAccent = ContextCompat.getColor(context, R.color.colorAccent);
            final int colorBlack = ContextCompat.getColor(context, android.R.color.black);
            // The color follows the selected flag on every bind, so a recycled button gets the
            // right state.
            final int color = item.selected ? colorAccent : colorBlack;

            vh.button.setTextColor(color);

            vh.button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the current ratio again is ignored and not reported.
                    if (position == selectedIndex) return;
                    updateSelection(position);
                    // The listener receives the position along with the ratio value copied into
                    // the item.
                    if (ratioListener != null) ratioListener.onRatioSelected(position, item.ratio);
                }
            });
        }

        private void updateSelection(int position) {
            // The old item is cleared through selectedIndex before it is overwritten, so both rows
            // are redrawn. Example: going from 0 (Free) to 8 (16:9) marks 8, unmarks 0, refreshes
            // both rows, then stores 8.
            if (position == selectedIndex) return;
            items.get(position).selected = true;
            items.get(selectedIndex).selected = false;

            notifyItemChanged(position);
            notifyItemChanged(selectedIndex);

            selectedIndex = position;
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        public class RatioViewHolder extends RecyclerView.ViewHolder {
            public Button button;

            public RatioViewHolder(View itemView) {
                super(itemView);
                button = (Button) itemView.findViewById(R.id.button);
            }
        }

        /**
         * Moves the highlight without calling the listener. A position equal to the current one
         * does nothing.
         */
        public void selectItem(int position) {
            updateSelection(position);
        }
    }

    /**
     * Passing null stops notifications. Returns this so calls can be chained.
     */
    public CropFragment setRatioListener(@Nullable RatioListener listener) {
        this.ratioListener = listener;
        return this;
    }

    public interface RatioListener {
        void onRatioSelected(int index, float ratio);
    }

}
