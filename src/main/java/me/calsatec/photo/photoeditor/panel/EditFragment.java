/*
 * Lists the filter groups from FilterPresets in a horizontal RecyclerView and reports which group
 * the user taps. Selection state lives in two places that must agree. The selected flag on each
 * FilterGroup drives the accent text and border when a row is bound. selectedIndex is what the
 * adapter uses to clear the old row. Once laid out, the view's height is passed on through the
 * listener.
 */
package me.calsatec.photo.photoeditor.panel;

import android.content.Context;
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

import me.calsatec.photo.photoeditor.callback.IndexCallback;
import me.calsatec.photo.photoeditor.filter.preset.FilterGroup;
import me.calsatec.photo.photoeditor.filter.preset.FilterPresets;
import me.calsatec.photo.photoeditor.util.AppUtils;

/**
 * Horizontal list of filter groups. Taps report their position through onItemTapped, and
 * measured heights go out through onGroupPanelMeasured.
 */
public class EditFragment extends BaseFragment implements IndexCallback {
    private RecyclerView recyclerView;
    private EditAdapter adapter;
    private ArrayList<FilterGroup> editItems = new ArrayList<>();
    private EditListener listener = null;
    private int selectedIndex = 0;
    /**
     * One value for all rows, so the half-second gate covers the whole list, not each item.
     */
    private long lastClickTime = 0;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.layout_recyclerview, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupRecyclerView(view);
        // This fragment is passed as the IndexCallback. onHeightMeasured forwards what it receives
        // to onGroupPanelMeasured.
        AppUtils.awaitStableHeight(view, this);
    }

    private void setupRecyclerView(View rootView) {
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerview);
        recyclerView.setBackgroundColor(ContextCompat.getColor(activity, android.R.color.white));

        // Loaded before the adapter is built, because the adapter holds the list object that
        // loadEditItems assigns.
        loadEditItems();
        adapter = new EditAdapter(activity, editItems);
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

    }

    private void loadEditItems() {
        editItems.clear();

        // Replaces the field with the list that FilterPresets builds, so the adapter created
        // afterwards holds this new list.
        editItems = FilterPresets.createGroups();
        // Needs createGroups to return at least one group. The first one starts selected, also when
        // the view is rebuilt, as FilterFragment then shows the first group again.
        selectedIndex = 0;
        editItems.get(0).selected = true;
    }

    private class EditAdapter extends RecyclerView.Adapter {
        private ArrayList<FilterGroup> items = new ArrayList<>();
        private Context context;

        public EditAdapter(Context context, ArrayList<FilterGroup> items) {
            this.context = context;
            this.items = items;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return makeViewHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            fillViewHolder((EditViewHolder) holder, position);
        }

        public EditViewHolder makeViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_edit, parent, false);
            return new EditViewHolder(view);
        }

        public void fillViewHolder(EditViewHolder vh, final int position) {
            final FilterGroup item = items.get(position);

            vh.icon.setImageResource(item.iconResId);
            vh.label.setText(item.title);

            final int colorAccent = ContextCompat.getColor(context, R.color.colorAccent);
            final int colorBlack = ContextCompat.getColor(context, android.R.color.black);
            // The text color and border follow the selected flag on every bind, so a recycled row
            // never keeps another group's highlight. The border is GONE, taking no space, while
            // the row is not selected.
            final int colorResId = item.selected ? colorAccent : colorBlack;
            vh.label.setTextColor(colorResId);
            vh.border.setVisibility(item.selected ? View.VISIBLE : View.GONE);

            vh.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Ignore taps that come within half a second of the previous one
                    if (SystemClock.elapsedRealtime() - lastClickTime < 500) return;
                    // The timestamp is set before the same-item check, so a tap on the current
                    // group also restarts the half-second window.
                    lastClickTime = SystemClock.elapsedRealtime();
                    if (position == selectedIndex) return;
                    updateSelection(position);
                    // The listener receives the position, not the group.
                    if (listener != null) listener.onItemTapped(position);
                }
            });
        }

        private void updateSelection(int position) {
            // The old row is cleared through selectedIndex before it is overwritten, so both rows
            // get redrawn. Example: moving from 0 to 2 marks 2, unmarks 0, refreshes both rows,
            // then stores 2.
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

        class EditViewHolder extends RecyclerView.ViewHolder {
            public EditViewHolder(View itemView) {
                super(itemView);

                icon = (ImageView) itemView.findViewById(R.id.iv_icon);
                label = (TextView) itemView.findViewById(R.id.tv_text);
                border = itemView.findViewById(R.id.view_border);
                // Text starts black. fillViewHolder applies the selected color when the row is
                // bound.
                int color = ContextCompat.getColor(context, android.R.color.black);
                label.setTextColor(color);

                // getDimension returns pixels as a float. The cast drops the fraction, and the
                // same padding goes on all four sides.
                int padding_lr = (int) context.getResources().getDimension(R.dimen.margin_small);
                icon.setPadding(padding_lr, padding_lr, padding_lr, padding_lr);
                icon.requestLayout();
            }

            ImageView icon;
            TextView label;
            View border;
        }
    }

    /**
     * Passing null stops notifications. Returns this so calls can be chained.
     */
    public EditFragment setListener(@Nullable EditListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * Forwards the measured height as onGroupPanelMeasured.
     */
    @Override
    public void onHeightMeasured(int height) {
        if (listener != null) listener.onGroupPanelMeasured(height);
    }

    public interface EditListener {
        void onItemTapped(int position);

        void onGroupPanelMeasured(int height);
    }

}
