/*
 * Caches the one SquareImageView of a sticker cell in a RecyclerView, found by id when the holder
 * is created and exposed for binding.
 */
package iso.gallery.viewholder;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import iso.gallery.R;
import iso.gallery.util.SquareImageView;

public class StickerViewHolder extends RecyclerView.ViewHolder {

    public SquareImageView imgSticker;

    public StickerViewHolder(@NonNull View itemView) {
        super(itemView);
        imgSticker = itemView.findViewById(R.id.imgSticker);
    }
}
