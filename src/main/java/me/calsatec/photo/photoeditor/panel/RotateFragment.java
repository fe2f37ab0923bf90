/*
 * Shows a fixed row of four rotate and flip actions and reports the tapped one to a RotateListener
 * as its list position. onViewCreated builds the PhotoRecord list, then an adapter that splits the
 * screen width evenly among the entries. Each tap forwards the bound position directly, with no
 * tap guard. Unlike the filter, slider and tool panels, it does not report its height.
 */
package me.calsatec.photo.photoeditor.panel;

import android.content.Context;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.inc.apps.photos.R;

import java.util.ArrayList;

import me.calsatec.photo.photoeditor.types.FlipDirection;
import me.calsatec.photo.photoeditor.models.PhotoRecord;
import me.calsatec.photo.photoeditor.util.AppUtils;

public class RotateFragment extends BaseFragment {
    private RecyclerView toolList;
    private ArrayList<PhotoRecord> items = new ArrayList<>();
    private RotateAdapter adapter;
    private RotateListener listener;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.layout_recyclerview, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupRecyclerView(view);
    }

    protected void setupRecyclerView(View view) {
        toolList = (RecyclerView) view.findViewById(R.id.recyclerview);
        toolList.setBackgroundColor(ContextCompat.getColor(activity, android.R.color.white));

        // loadItems must run before the adapter is built, because the entry count passed in sets
        // each entry's width. With four entries on a 1080 px wide screen, each entry is 270 px
        // wide.
        loadItems();

        adapter = new RotateAdapter(activity, items, items.size());
        LinearLayoutManager linearLayoutManager =
                new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false);

        toolList.setLayoutManager(linearLayoutManager);
        toolList.setAdapter(adapter);
    }

    /**
     * This order defines the direction codes the listener receives: 0 left, 1 right, 2 horizontal
     * flip, 3 vertical flip. Both rotate entries share one icon.
     */
    private void loadItems() {
        items.clear();
        items.add(new PhotoRecord(R.drawable.ic_rotate, getString(R.string.left)));
        items.add(new PhotoRecord(R.drawable.ic_rotate, getString(R.string.right)));

        items.add(new PhotoRecord(R.drawable.ic_flip_horizontal, getString(R.string.horizontal)));
        items.add(new PhotoRecord(R.drawable.ic_flip_vertical, getString(R.string.vertical)));
    }

    public RotateFragment setListener(RotateListener listener) {
        this.listener = listener;
        return this;
    }

    public interface RotateListener {
        /**
         * direction is the position of the tapped entry in the list built by loadItems.
         */
        void onDirectionSelected(int direction);
    }

    private class RotateAdapter extends RecyclerView.Adapter {

        private ArrayList<PhotoRecord> items = new ArrayList<>();
        private Context context;
        private int itemWidth;

        /**
         * count must be above zero, or the width division throws ArithmeticException; the caller
         * passes the list size.
         */
        public RotateAdapter(Context context, ArrayList<PhotoRecord> items, int count) {
            this.context = context;
            this.items = items;
            int[] screenSize = AppUtils.screenSize(context);
            itemWidth = screenSize[0] / count;

        }


        public RotateViewHolder createHolder(final ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(context);
            View rootView = inflater.inflate(R.layout.item_edit, parent, false);

            // Replaces the inflated layout params so that every entry gets exactly the computed
            // width and its natural height, centered.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(itemWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.gravity = Gravity.CENTER;
            rootView.setLayoutParams(lp);

            RotateViewHolder holder = new RotateViewHolder(rootView);
            return holder;

        }

        public void bindHolder(final RotateViewHolder holder, final int position) {
            PhotoRecord item = items.get(position);

            holder.icon.setImageResource(item.iconRes);
            holder.label.setText(item.title);

            // The entry whose position equals the ordinal of FlipDirection.RIGHT has its icon
            // mirrored horizontally through a scaleX of -1.
            if (position == FlipDirection.RIGHT.ordinal()) {
                holder.icon.setScaleX(-1);
            }

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        // The bound position is passed as the direction code.
                        listener.onDirectionSelected(position);
                    }
                }
            });
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindHolder((RotateViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        class RotateViewHolder extends RecyclerView.ViewHolder {

            ImageView icon;
            TextView label;

            public RotateViewHolder(View itemView) {
                super(itemView);

                icon = (ImageView) itemView.findViewById(R.id.iv_icon);
                label = (TextView) itemView.findViewById(R.id.tv_text);

                // Labels and icons are drawn black; SRC_IN replaces the icon's colors with black
                // while keeping its shape.
                int tintColor = ContextCompat.getColor(context, android.R.color.black);
                label.setTextColor(tintColor);
                icon.setColorFilter(tintColor, PorterDuff.Mode.SRC_IN);
            }
        }
    }
}
