/*
 * Caches the views of one filter item in a RecyclerView: the preview image, the in-use marker
 * image and the name text. Each is looked up once in the constructor and exposed as a public
 * field.
 */
package iso.gallery.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import iso.gallery.R;

public class FilterViewHolder extends RecyclerView.ViewHolder {

    public ImageView imgFilter, imgFilterUsed;
    public TextView txtFilterName;

    public FilterViewHolder(@NonNull View itemView) {
        super(itemView);
        imgFilter = itemView.findViewById(R.id.imgFilter);
        imgFilterUsed = itemView.findViewById(R.id.imgFilterUsed);
        txtFilterName = itemView.findViewById(R.id.txtFilterName);
    }
}
