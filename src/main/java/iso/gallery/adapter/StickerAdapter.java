/*
 * Shows stickers from PhotoController's list of integer ids, loading each one with Glide, and
 * passes the tapped id to the listener. The list is fixed when the adapter is built, and a null
 * listener makes clicks do nothing.
 */
package iso.gallery.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import iso.gallery.R;
import iso.gallery.controller.PhotoController;
import iso.gallery.util.SquareImageView;
import iso.gallery.util.StickerListener;
import iso.gallery.viewholder.StickerViewHolder;

import java.util.ArrayList;

public class StickerAdapter extends RecyclerView.Adapter<StickerViewHolder> {

	private final StickerListener stickerListener;
	private final ArrayList<Integer> stickers;
	private final Context context;

	public StickerAdapter(StickerListener stickerListener, Context context) {
		this.stickerListener = stickerListener;
		this.context = context;
		stickers = PhotoController.getStickers();
	}

	@NonNull @Override public StickerViewHolder onCreateViewHolder(@NonNull ViewGroup parent,
			int viewType) {

		LayoutInflater inflater = LayoutInflater.from(parent.getContext());
		View v = inflater.inflate(R.layout.card_sticker, parent, false);

		return new StickerViewHolder(v);
	}

	@Override public void onBindViewHolder(@NonNull StickerViewHolder holder, int position) {

		// The same int goes both to Glide as the image to load and to the listener on click.
		final int sticker = stickers.get(position);
		final SquareImageView imgSticker = holder.imgSticker;

		// A missing image view leaves the cell empty and without a click listener.
		if (imgSticker != null) {
			Glide.with(context).load(sticker).into(imgSticker);

			holder.itemView.setOnClickListener(v -> {
				if (stickerListener != null) {
					stickerListener.onStickerClicked(sticker);
				}
			});
		}
	}

	@Override public int getItemCount() {
		return stickers.size();
	}

}
