/*
 * Holds the views of one album row in a RecyclerView: the album image, the name text and the
 * photo-count text, found by id once and exposed as public fields for binding.
 */
package iso.gallery.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import iso.gallery.R;

public class AlbumViewHolder extends RecyclerView.ViewHolder {

    public ImageView img;
    public TextView txtName, txtNrPhotos;

    public AlbumViewHolder(@NonNull View itemView) {
        super(itemView);
        img = itemView.findViewById(R.id.imgAlbum);
        txtName = itemView.findViewById(R.id.txtAlbumName);
        txtNrPhotos = itemView.findViewById(R.id.txtNrPhotos);
    }
}
