/*
 * Shows the main tool strip (effect, filter, crop, rotate, decorate) and turns a tap into an
 * EditMode for a ToolListener. The fragment builds the list and hands the adapter itself as the
 * RotationCallback. After a 1000 ms tap guard, the adapter's click handler calls back onToolTapped
 * with the bound position. onToolTapped maps that position to a mode, slides this panel out of
 * view for every mode except DECORATE, and notifies the listener. Once awaitStableHeight reports
 * the panel height, it goes to the listener through onToolPanelMeasured.
 */
package me.calsatec.photo.photoeditor.panel;

import android.content.Context;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.SystemClock;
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

import me.calsatec.photo.photoeditor.types.EditMode;
import me.calsatec.photo.photoeditor.callback.IndexCallback;
import me.calsatec.photo.photoeditor.callback.RotationCallback;
import me.calsatec.photo.photoeditor.models.PhotoRecord;
import me.calsatec.photo.photoeditor.util.AnimationUtils2;
import me.calsatec.photo.photoeditor.util.AppUtils;

public class ToolsFragment extends BaseFragment implements IndexCallback, RotationCallback {
    private static final String TAG = "ToolsFragment";

    /**
     * Set by setupRecyclerView, and used both for the height measurement and as the view slid out
     * when a tool is picked.
     */
    private View rootView;
    private RecyclerView toolList;
    private ToolAdapter adapter;
    private ArrayList<PhotoRecord> tools = new ArrayList<>();
    /**
     * Shared by every row's click handler, so the guard covers the whole strip rather than each
     * tool separately.
     */
    private long lastClickTime;
    private ToolListener listener;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.layout_recyclerview, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        setupRecyclerView(view);

        // rootView is only assigned inside setupRecyclerView, so that call has to come first or a
        // null view would be passed here.
        AppUtils.awaitStableHeight(rootView, this);
    }

    protected void setupRecyclerView(View view) {
        this.rootView = view;
        toolList = (RecyclerView) view.findViewById(R.id.recyclerview);
        toolList.setBackgroundColor(ContextCompat.getColor(activity, android.R.color.white));
        loadTools();


        // The fragment is its own click target, so taps come back through onToolTapped.
        adapter = new ToolAdapter(activity, tools, tools.size()).setClickListener(this);
        LinearLayoutManager linearLayoutManager =
                new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false);

        toolList.setLayoutManager(linearLayoutManager);
        toolList.setAdapter(adapter);
    }

    /**
     * Order matters: onToolTapped maps positions 0..4 to EFFECT, FILTER, CROP, ROTATE,
     * DECORATE, so this list and that switch must change together.
     */
    private void loadTools() {
        tools.clear();
        tools.add(new PhotoRecord(R.drawable.ic_effect, getString(R.string.effect)));
        tools.add(new PhotoRecord(R.drawable.ic_filter, getString(R.string.filter)));
        tools.add(new PhotoRecord(R.drawable.ic_crop, getString(R.string.crop)));
        tools.add(new PhotoRecord(R.drawable.ic_rotate, getString(R.string.rotate)));
        tools.add(new PhotoRecord(R.drawable.ic_decorate, getString(R.string.decorate)));
    }

    @Override
    public void onToolTapped(int index) {
        EditMode editMode = null;
        // An index outside 0 to 4 leaves editMode null. That null still slides the panel out and
        // is passed to the listener.
        switch (index) {
            case 0:
                editMode = EditMode.EFFECT;
                break;
            case 1:
                editMode = EditMode.FILTER;
                break;
            case 2:
                editMode = EditMode.CROP;
                break;
            case 3:
                editMode = EditMode.ROTATE;
                break;
            case 4:
                editMode = EditMode.DECORATE;
                break;
        }

        // With no listener, a tap changes nothing, not even the panel's visibility.
        if (listener != null) {
            // DECORATE keeps the strip on screen; every other mode hides it before the listener is
            // told.
            if (editMode != EditMode.DECORATE) {
                AnimationUtils2.hideSlideInDown(rootView);
            }
            listener.onToolSelected(editMode);
        }
    }

    public ToolsFragment setListener(ToolListener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    public void onHeightMeasured(int height) {
        if (listener != null) {
            listener.onToolPanelMeasured(height);
        }
    }

    private class ToolAdapter extends RecyclerView.Adapter {

        private ArrayList<PhotoRecord> items = new ArrayList<>();
        private Context context;
        private RotationCallback clickListener = null;
        private int itemWidth;

        public ToolAdapter(Context context, ArrayList<PhotoRecord> items, int count) {
            this.context = context;
            this.items = items;
            int[] screenSize = AppUtils.screenSize(context);
            // Five tools on a 1080 px wide screen give 216 px per entry, so the strip fits one
            // screen width. count must be above zero.
            itemWidth = screenSize[0] / count;
        }


        public ToolViewHolder createHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(context);
            // Inflated without a parent, so the layout params are set explicitly next, with the
            // computed width and a wrap-content height.
            View rootView = inflater.inflate(R.layout.item_edit, null, false);

            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(itemWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.gravity = Gravity.CENTER;
            rootView.setLayoutParams(lp);

            ToolViewHolder holder = new ToolViewHolder(rootView);
            return holder;

        }

        public void bindHolder(final ToolViewHolder holder, final int position) {
            PhotoRecord item = items.get(position);

            holder.icon.setImageResource(item.iconRes);
            holder.label.setText(item.title);

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // mis-clicking prevention, using threshold of 1000 ms
                    if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                        return;
                    }
                    // Only accepted taps move the time. With taps at 5000, 5600 and 6100 ms, the
                    // first is accepted, the second is ignored (600 < 1000), and the third is
                    // accepted (1100 since 5000).
                    lastClickTime = SystemClock.elapsedRealtime();

                    // Without a callback set through setClickListener, taps are swallowed after
                    // updating the guard time.
                    if (clickListener != null) {
                        clickListener.onToolTapped(position);
                    }

                }
            });
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindHolder((ToolViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }


        /**
         * Returns the adapter so that it can be created and wired in one expression.
         */
        public ToolAdapter setClickListener(RotationCallback callback) {
            clickListener = callback;
            return this;
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        class ToolViewHolder extends RecyclerView.ViewHolder {

            ImageView icon;
            TextView label;

            public ToolViewHolder(View itemView) {
                super(itemView);

                icon = (ImageView) itemView.findViewById(R.id.iv_icon);
                label = (TextView) itemView.findViewById(R.id.tv_text);

                // Uses the same black tint as the rotate panel: SRC_IN recolors the icon black
                // while keeping its shape.
                int tintColor = ContextCompat.getColor(context, android.R.color.black);
                label.setTextColor(tintColor);
                icon.setColorFilter(tintColor, PorterDuff.Mode.SRC_IN);
            }
        }
    }

    public interface ToolListener {
        void onToolSelected(EditMode editMode);
        void onToolPanelMeasured(int height);
    }

}
