/*
 * Caches the single text view of one emoji cell in a RecyclerView, looked up once when the holder
 * is created so binding can set its text.
 */
package iso.gallery.viewholder;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import iso.gallery.R;

public class EmojiViewHolder extends RecyclerView.ViewHolder {
    public TextView txtEmoji;

    public EmojiViewHolder(@NonNull View itemView) {
        super(itemView);
        txtEmoji = itemView.findViewById(R.id.txtEmoji);
    }
}
