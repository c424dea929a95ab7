/*
 * Loads the emoji strings once, when the adapter is built, and never changes them afterwards, so
 * the grid's size is fixed to that resource array. Binding puts each string in its cell's text
 * view and wires a click that forwards the same string. A null listener makes clicks do nothing.
 */
package iso.gallery.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import iso.gallery.R;
import iso.gallery.util.EmojiListener;
import iso.gallery.viewholder.EmojiViewHolder;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Adapter for the emoji grid. Each cell shows one emoji string from the app's resources and hands
 * it to the listener on click.
 */
public class EmojiAdapter extends RecyclerView.Adapter<EmojiViewHolder> {

	private final EmojiListener emojiListener;
	private final ArrayList<String> emojis;

	public EmojiAdapter(EmojiListener emojiListener, Context context) {
		this.emojiListener = emojiListener;
		// The array is copied into a new ArrayList, so the adapter's list is independent of the
		// array the resources return.
		emojis = new ArrayList<>(Arrays.asList(context.getResources().getStringArray(R.array.emojis)));
	}

	@NonNull @Override public EmojiViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

		LayoutInflater inflater = LayoutInflater.from(parent.getContext());
		View v = inflater.inflate(R.layout.card_emoji, parent, false);

		return new EmojiViewHolder(v);
	}

	@Override public void onBindViewHolder(@NonNull EmojiViewHolder holder, int position) {

		String emoji = emojis.get(position);
		final TextView txtEmoji = holder.txtEmoji;

		// A null entry or a missing text view leaves the cell blank and without a click listener.
		if (emoji != null && txtEmoji != null) {
			txtEmoji.setText(emoji);

			holder.itemView.setOnClickListener(v -> {
				if (emojiListener != null) {
					emojiListener.onEmojiClicked(emoji);
				}
			});
		}
	}

	@Override public int getItemCount() {
		return emojis.size();
	}

}
