/*
 * Caches the views of one video cell in a RecyclerView: the thumbnail image, the selection marker
 * image and the duration text. Each is found by id once, so binding needs no new lookups.
 */
package iso.gallery.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import iso.gallery.R;

public class VideoViewHolder extends RecyclerView.ViewHolder {
    public ImageView imgMovieThumbnail, imgSelected;
    public TextView txtDuration;

    public VideoViewHolder(@NonNull View itemView) {
        super(itemView);
        imgMovieThumbnail = itemView.findViewById(R.id.imgMovieThumbnail);
        imgSelected = itemView.findViewById(R.id.imgSelected);
        txtDuration = itemView.findViewById(R.id.txtDuration);
    }
}
