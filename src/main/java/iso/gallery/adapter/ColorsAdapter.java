/*
 * Shows the colour swatches from the list PhotoController supplies, marks one as in use, and
 * reports a tap to the listener with the colour and its position. The selection lives in two
 * fields, the chosen index and the holder last shown as chosen. Binding and clicks both update
 * those fields, so only one marker is visible at a time.
 */
package iso.gallery.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import iso.gallery.R;
import iso.gallery.controller.PhotoController;
import iso.gallery.util.ColorListener;
import iso.gallery.util.ColorUtil;
import iso.gallery.viewholder.ColorViewHolder;

import java.util.ArrayList;

public class ColorsAdapter extends RecyclerView.Adapter<ColorViewHolder> {

    private final ColorListener colorListener;
    /**
     * Index 6 is marked as in use until the first click. If the list is shorter than seven
     * entries, no swatch shows the marker.
     */
    private int positionColor = 6;
    private final ArrayList<Integer> colors;
    /**
     * The holder whose marker is currently shown, so a click can hide that marker without
     * rebinding the list.
     */
    private ColorViewHolder lastHolderClicked;

    public ColorsAdapter(ColorListener colorListener) {
        this.colorListener = colorListener;
        this.colors = PhotoController.getColors();
    }

    @NonNull @Override public ColorViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View v = inflater.inflate(R.layout.card_color, parent, false);

        return new ColorViewHolder(v);
    }

    @Override public void onBindViewHolder(@NonNull ColorViewHolder holder, int position) {

        int color = colors.get(holder.getAdapterPosition());
        final ImageView img = holder.img;
        final ImageView imgFilterUsed = holder.imgFilterUsed;

        if (img != null && imgFilterUsed != null) {
            // Index 0 draws a rainbow gradient instead of its list value, but a click on it still
            // reports the list value at index 0.
            if (position == 0) {
                img.setBackground(ColorUtil.getRainbowGradient());
            }
            else {
                img.setBackgroundColor(color);
            }
            // Highlight the colour in use
            if (positionColor == holder.getAdapterPosition()) {
                imgFilterUsed.setVisibility(View.VISIBLE);
                lastHolderClicked = holder;
            }
            else {
                imgFilterUsed.setVisibility(View.GONE);
            }

            // Hides the previous marker, shows this one and records the new index before the
            // listener is told.
            holder.itemView.setOnClickListener(v -> {

                if (lastHolderClicked != null) {
                    lastHolderClicked.imgFilterUsed.setVisibility(View.GONE);
                }
                imgFilterUsed.setVisibility(View.VISIBLE);
                positionColor = holder.getAdapterPosition();
                lastHolderClicked = holder;
                colorListener.onColorClicked(color, position);
            });
        }
    }

    @Override public int getItemCount() {
        return colors.size();
    }

}
