/*
 * Shows a list of photo paths as a three-column grid and reports taps. Glide loads each file into
 * a square, center-cropped cell. A tap rebuilds the selection list, which the adapter owns and
 * passes to the listener every time.
 */
package me.calsatec.photo.photoeditor.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.inc.apps.photos.R;

import java.io.File;
import java.util.ArrayList;

import me.calsatec.photo.photoeditor.models.ItemPhoto;

/**
 * Grid of gallery photos with square cells. The adapter keeps the caller's list, so the caller
 * refills that list and calls notifyDataSetChanged. A tap selects that one photo and reports it.
 */
public class PhotoGridAdapter extends RecyclerView.Adapter<PhotoGridAdapter.PhotoHolder> {

    /**
     * Also sets the cell height: a 1080-pixel-wide screen gives cells of 1080 / 3 = 360 pixels,
     * which match the column width only when the grid uses this same span count.
     */
    public static final int SPAN_COUNT = 3;

    private Context context;
    private ArrayList<ItemPhoto> photos;
    /**
     * The same list object is passed to the listener on every tap and holds only the last tapped
     * photo, so a listener that keeps it sees later taps change it.
     */
    private ArrayList<ItemPhoto> selectedPhotos = new ArrayList<>();
    private OnPhotoClickListener listener;

    public PhotoGridAdapter(Context context, ArrayList<ItemPhoto> photos) {
        this.context = context;
        this.photos = photos;
    }

    public PhotoGridAdapter setOnPhotoClickListener(OnPhotoClickListener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    public PhotoHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_photo_grid, parent, false);
        // square cells: one column of the screen width
        itemView.getLayoutParams().height = context.getResources().getDisplayMetrics().widthPixels / SPAN_COUNT;
        return new PhotoHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final PhotoHolder holder, int position) {
        ItemPhoto photo = photos.get(position);
        // The placeholder shows while the file loads, and Glide's into replaces any earlier
        // request on this recycled view, so a reused cell does not end up showing an earlier row's
        // photo.
        Glide.with(context)
                .load(new File(photo.path))
                .placeholder(R.drawable.ic_no_image)
                .centerCrop()
                .into(holder.imageView);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read at tap time because the row may have moved after binding; NO_POSITION means
                // the holder no longer maps to a row.
                int position = holder.getAdapterPosition();
                if (position == RecyclerView.NO_POSITION) {
                    return;
                }
                ItemPhoto photo = photos.get(position);
                selectedPhotos.clear();
                selectedPhotos.add(photo);
                listener.onPhotoSelected(photo, selectedPhotos);
            }
        });
    }

    @Override
    public int getItemCount() {
        return photos.size();
    }

    static class PhotoHolder extends RecyclerView.ViewHolder {
        ImageView imageView;

        PhotoHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.iv_photo);
        }
    }

    public interface OnPhotoClickListener {
        void onPhotoSelected(ItemPhoto photo, ArrayList<ItemPhoto> selectedList);
    }
}
