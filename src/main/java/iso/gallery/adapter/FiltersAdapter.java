/*
 * Lists the filters from PhotoController as small thumbnails of the same image, each drawn through
 * its own filter's transformation. It marks the filter in use and passes a tapped filter to the
 * listener. The marker state is the chosen index plus the holder last marked: binding restores the
 * marker from the index, and clicks move it. The brush flag, set from outside through
 * setBrushModeEnabled, blocks every filter change while it is true.
 */
package iso.gallery.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.signature.ObjectKey;

import iso.gallery.R;
import iso.gallery.controller.PhotoController;
import iso.gallery.model.Filter;
import iso.gallery.util.FilterListener;
import iso.gallery.viewholder.FilterViewHolder;

import java.util.ArrayList;

public class FiltersAdapter extends RecyclerView.Adapter<FilterViewHolder> {

    private final Activity activity;
    private final ArrayList<Filter> filters;
    private final String imgPath;
    /**
     * Index 0 starts as the filter in use.
     */
    private int positionFilter = 0;
    private final FilterListener filterListener;
    private boolean brushModeEnabled = false;
    private FilterViewHolder lastHolderClicked;

    public FiltersAdapter(@NonNull Activity activity, String path, FilterListener filterListener) {
        this.activity = activity;
        this.filters = PhotoController.getFilters();
        this.imgPath = path;
        this.filterListener = filterListener;
    }

    @NonNull @Override public FilterViewHolder onCreateViewHolder(@NonNull ViewGroup parent,
            int viewType) {

        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View v = inflater.inflate(R.layout.card_filter, parent, false);

        return new FilterViewHolder(v);
    }

    @Override public void onBindViewHolder(@NonNull FilterViewHolder holder, int position) {

        Filter filter = filters.get(holder.getAdapterPosition());
        final TextView txtFilterName = holder.txtFilterName;
        final ImageView imgFilter = holder.imgFilter;
        final ImageView imgFilterUsed = holder.imgFilterUsed;

        if (filter != null && txtFilterName != null && imgFilter != null && imgFilterUsed != null) {
            txtFilterName.setText(filter.getTitle());

            // Glide is not started for a finishing activity, so the cell then keeps only its name
            // and marker.
            if (!activity.isFinishing()) {

                // A filter without a transformation shows the image unchanged.
                if (filter.getTransformation() == null) {
                    // Every cell loads the same path. The position signature gives each cell its
                    // own Glide cache entry, so one cell's thumbnail is not reused for another.
                    // The 100 by 150 override keeps the decoded thumbnails small.
                    Glide.with(activity).load(imgPath).signature(new ObjectKey(position))
                            .override(100, 150).into(imgFilter);
                }
                else {
                    Glide.with(activity).load(imgPath)
                            .apply(RequestOptions.bitmapTransform(filter.getTransformation()))
                            .signature(new ObjectKey(position)).override(100, 150).into(imgFilter);
                }
            }
            // Highlight the current filter used
            if (positionFilter == holder.getAdapterPosition()) {
                imgFilterUsed.setVisibility(View.VISIBLE);
                lastHolderClicked = holder;
            }
            else {
                imgFilterUsed.setVisibility(View.GONE);
            }

            holder.itemView.setOnClickListener(v -> {

                // While the brush is on, the filter choice is locked: the click only shows a toast
                // and the marker stays where it was.
                if (brushModeEnabled) {
                    Toast.makeText(activity, "Cannot apply new filter after painting",
                            Toast.LENGTH_SHORT).show();
                }
                else {
                    if (lastHolderClicked != null) {
                        lastHolderClicked.imgFilterUsed.setVisibility(View.GONE);
                    }
                    imgFilterUsed.setVisibility(View.VISIBLE);
                    positionFilter = holder.getAdapterPosition();
                    lastHolderClicked = holder;
                    filterListener.onFilterClicked(filter);
                }

            });
        }
    }

    @Override public int getItemCount() {
        return filters.size();
    }

    /**
     * While this is true, every filter click shows the toast instead of changing the filter.
     * Nothing in this adapter sets it back to false.
     */
    public void setBrushModeEnabled(boolean brushModeEnabled) {
        this.brushModeEnabled = brushModeEnabled;
    }

}
