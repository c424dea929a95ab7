package iso.gallery.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import iso.gallery.R;

/**
 * Photo grid cell: image, imgSelected overlay and the name and size caption, looked up once per
 * holder and reused on every bind.
 */
public class PhotoViewHolder extends RecyclerView.ViewHolder {
    public ImageView img, imgSelected;
    public TextView txtNameSize;

    public PhotoViewHolder(@NonNull View itemView) {
        super(itemView);
        img = itemView.findViewById(R.id.img);
        imgSelected = itemView.findViewById(R.id.imgSelected);
        txtNameSize = itemView.findViewById(R.id.txtNameSize);
    }
}
