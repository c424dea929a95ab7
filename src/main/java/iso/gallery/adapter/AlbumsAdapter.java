package iso.gallery.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import iso.gallery.R;
import iso.gallery.model.Album;
import iso.gallery.view.viewer.AlbumActivity;
import iso.gallery.viewholder.AlbumViewHolder;

import java.util.ArrayList;

/**
 * Album grid adapter: each cell shows the album's newest photo as its cover, its name and its
 * photo count. A tap opens AlbumActivity on that album. In list mode the cells are rows.
 */
public class AlbumsAdapter extends RecyclerView.Adapter<AlbumViewHolder> {

    private final Activity activity;
    private final ArrayList<Album> albums;
    private boolean linearManager = false;

    public AlbumsAdapter(Activity activity) {
        this.activity = activity;
        this.albums = new ArrayList<>();
    }

    @NonNull @Override public AlbumViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View v = inflater.inflate(viewType == 1 ? R.layout.card_album_list : R.layout.card_album, parent, false);
        return new AlbumViewHolder(v);
    }

    @Override public void onBindViewHolder(@NonNull AlbumViewHolder holder, int position) {
        Album album = albums.get(position);
        Glide.with(activity).load(album.getPhotos().get(0).getPath()).into(holder.img);
        holder.txtName.setText(album.getName());
        holder.txtNrPhotos.setText(String.valueOf(album.getNrPhotos()));

        holder.itemView.setOnClickListener(v -> {
            Intent intent = new Intent(activity, AlbumActivity.class);
            intent.putExtra(AlbumActivity.ALBUM_KEY, album);
            activity.startActivity(intent);
        });
    }

    @Override public int getItemViewType(int position) {
        return linearManager ? 1 : 0;
    }

    @Override public int getItemCount() {
        return albums.size();
    }

    /**
     * Adds one album. Called from the album scan's background threads, so the list is only
     * touched on the UI thread.
     */
    public void setAlbum(Album album) {
        activity.runOnUiThread(() -> {
            albums.add(album);
            notifyItemInserted(albums.size() - 1);
        });
    }

    /**
     * True shows the albums as list rows, false as grid cells.
     */
    public void showLinearManager(boolean linearManager) {
        this.linearManager = linearManager;
    }
}
