/*
 * Caches the two image views of one color item in a RecyclerView, the main image and the
 * filter-used marker, found by id once when the holder is created.
 */
package iso.gallery.viewholder;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import iso.gallery.R;

public class ColorViewHolder extends RecyclerView.ViewHolder {

    public ImageView img, imgFilterUsed;

    public ColorViewHolder(@NonNull View itemView) {
        super(itemView);
        img = itemView.findViewById(R.id.img);
        imgFilterUsed = itemView.findViewById(R.id.imgFilterUsed);
    }
}
