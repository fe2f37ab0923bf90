/*
 * Binds a list of albums into a RecyclerView and turns a tap into two listener events. The adapter
 * keeps the caller's list and writes the selected flags into it, so the selection survives
 * rebinding and scrolling. The listener must be set before the first tap, because onClick calls it
 * directly.
 */
package me.calsatec.photo.photoeditor.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.inc.apps.photos.R;

import java.util.ArrayList;

import me.calsatec.photo.photoeditor.models.PhotoMeta;

/**
 * The album list of the photo picker. Each row is a PhotoMeta: title is the album name,
 * photoCount its photo count, selected marks the current album. A tap marks that row, reports event 1
 * with the row (refilter the grid) and then event 0 with the row's title (close the list, set the
 * title).
 */
public class AlbumAdapter extends RecyclerView.Adapter<AlbumAdapter.AlbumHolder> {

    /**
     * Event codes passed to onAlbumEvent; for one tap, EVENT_SELECT is always sent before
     * EVENT_CLOSE.
     */
    private static final int EVENT_CLOSE = 0;
    private static final int EVENT_SELECT = 1;

    private ArrayList<PhotoMeta> albums;
    private OnAlbumSelectedListener listener;

    public AlbumAdapter(Context context, ArrayList<PhotoMeta> albums) {
        this.albums = albums;
    }

    public AlbumAdapter setOnAlbumSelectedListener(OnAlbumSelectedListener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    public AlbumHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_album, parent, false);
        return new AlbumHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final AlbumHolder holder, int position) {
        PhotoMeta album = albums.get(position);
        holder.titleView.setText(album.title);
        holder.countView.setText(String.valueOf(album.photoCount));
        // INVISIBLE rather than GONE keeps the check mark's space, so rows line up whether they
        // are selected or not.
        holder.checkView.setVisibility(album.selected ? View.VISIBLE : View.INVISIBLE);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at tap time, not captured at bind time, because rows may
                // have moved since binding; NO_POSITION means the holder no longer maps to a row,
                // so the tap is ignored.
                int row = holder.getAdapterPosition();
                if (row == RecyclerView.NO_POSITION) {
                    return;
                }
                // Clears every other flag so exactly one album is selected: tapping row 2 of 4
                // leaves the flags false, false, true, false.
                for (int i = 0; i < albums.size(); i++) {
                    albums.get(i).selected = i == row;
                }
                // A full refresh, because both the previously selected row and the new one change
                // and the old row is not tracked.
                notifyDataSetChanged();
                String title = albums.get(row).title;
                listener.onAlbumEvent(EVENT_SELECT, row, title);
                listener.onAlbumEvent(EVENT_CLOSE, row, title);
            }
        });
    }

    @Override
    public int getItemCount() {
        return albums.size();
    }

    static class AlbumHolder extends RecyclerView.ViewHolder {
        TextView titleView;
        TextView countView;
        ImageView checkView;

        AlbumHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.tv_album_name);
            countView = (TextView) itemView.findViewById(R.id.tv_album_count);
            checkView = (ImageView) itemView.findViewById(R.id.iv_album_check);
        }
    }

    public interface OnAlbumSelectedListener {
        void onAlbumEvent(int event, int row, String title);
    }
}
