/*
 * Shows a grid of photos that opens a viewer on tap and supports multi-selection through a
 * contextual action bar for deleting or sharing. Photos arrive through setPhotos, which appends
 * them on the UI thread. Selection state is mapViews, which maps a bound position to its holder,
 * together with actionMode, which is non-null while the bar is open. A long press (when enabled),
 * or a tap while the bar is open, toggles a photo through onItemSelect. That method opens the bar
 * on the first selection and closes it when the last one is removed. Closing the bar by any route
 * runs onDestroyActionMode, which clears every marker and the map.
 */
package iso.gallery.adapter;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ActionMode;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;

import iso.gallery.R;
import iso.gallery.controller.MediaController;
import iso.gallery.model.Photo;
import iso.gallery.view.viewer.PhotoActivity;
import iso.gallery.viewholder.PhotoViewHolder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.TreeSet;

public class PhotoAdapter extends RecyclerView.Adapter<PhotoViewHolder> {

    private final Activity activity;
    /**
     * Public and mutable. setPhotos and deletePhoto change this list in place rather than
     * replacing it.
     */
    public ArrayList<Photo> photos;
    /**
     * A cell shows its name and size only at 2 columns; the default is 4.
     */
    private int spanCount;
    private ActionMode actionMode;
    /**
     * Keys are the adapter positions of selected photos, and values are the holders that show
     * their markers. Its size is the count shown in the action bar title.
     */
    private final HashMap<Integer, PhotoViewHolder> mapViews;
    /**
     * When this is false, long presses do nothing, so selection mode can never start.
     */
    private final boolean enableActionMode;

    public PhotoAdapter(Activity activity, boolean enableActionMode) {
        this.activity = activity;
        this.photos = new ArrayList<>();
        this.spanCount = 4;
        this.mapViews = new HashMap<>();
        this.enableActionMode = enableActionMode;
    }

    @NonNull @Override public PhotoViewHolder onCreateViewHolder(@NonNull ViewGroup parent,
            int viewType) {

        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View v = inflater.inflate(R.layout.card_photo, parent, false);

        return new PhotoViewHolder(v);
    }

    @Override public void onBindViewHolder(@NonNull PhotoViewHolder holder, int position) {

        Photo photo = photos.get(holder.getAdapterPosition());
        final ImageView img = holder.img;
        final ImageView imgSelected = holder.imgSelected;
        final TextView txtNameSize = holder.txtNameSize;

        if (photo != null && img != null && imgSelected != null) {

            Glide.with(activity).load(photo.getPath())
                    .transition(DrawableTransitionOptions.withCrossFade()).into(img);

            String fSize = Formatter.formatFileSize(activity, photo.getSize());
            // Each extension string is removed wherever it occurs in the name. For example,
            // "beach.jpg" becomes "beach", followed by a dot separator and the formatted size.
            txtNameSize.setText(photo.getName().replace(".jpg", "").replace(".jpeg", "")
                    .replace(".png", "").replace(".gif", "") + " \u2219 " + fSize);
            txtNameSize.setVisibility(spanCount == 2 ? View.VISIBLE : View.GONE);

            // The selection marker is restored from the map by position, so a recycled holder
            // reflects the photo it now shows.
            imgSelected.setVisibility(mapViews.containsKey(position) ? View.VISIBLE : View.GONE);

            holder.itemView.setOnClickListener(v -> {

                // Outside action mode, a tap opens PhotoActivity with the photo and its position
                // as extras.
                if (actionMode == null) {
                    Intent showPhotoIntent = new Intent(activity, PhotoActivity.class);
                    showPhotoIntent.putExtra("photoKey", photo);
                    showPhotoIntent.putExtra("photoPositionKey", position);
                    activity.startActivity(showPhotoIntent);
                }
                else {
                    onItemSelect(holder.getAdapterPosition(), holder);
                }
            });

            // Returning true consumes the long press even when action mode is disabled, so no
            // ordinary click follows it.
            holder.itemView.setOnLongClickListener(v -> {
                if (enableActionMode) {
                    onItemSelect(holder.getAdapterPosition(), holder);
                }
                return true;
            });
        }
    }

    @Override public int getItemCount() {
        return photos.size();
    }

    // Copy the images from the original array into this array and update the UI
    public void setPhotos(ArrayList<Photo> photos) {
        // Appends rather than replaces. The append and the refresh are posted to the UI thread, so
        // callers on other threads can use this.
        activity.runOnUiThread(() -> {
            this.photos.addAll(photos);
            notifyDataSetChanged();
        });
    }

    /**
     * This only affects cells bound afterwards; nothing here triggers a rebind.
     */
    public void setSpanCount(int spanCount) {
        this.spanCount = spanCount;
    }

    // Remove one photo from the list and update the UI
    public void deletePhoto(int position) {
        // The removal happens at once on the caller's thread, so the positions after it shift
        // immediately, while the redraw is posted to the UI thread.
        photos.remove(position);
        activity.runOnUiThread(this::notifyDataSetChanged);
    }

    /**
     * The selection is toggled first, and the resulting count decides whether the bar opens or
     * closes. The title is refreshed last, so it shows the new count.
     */
    public void onItemSelect(int position, PhotoViewHolder holder) {
        toggleSelection(position, holder);
        boolean hasMultiSelected = mapViews.size() > 0;

        if (hasMultiSelected && actionMode == null) {
            try {
                if (activity != null) {
                    // The cast requires an AppCompatActivity. The returned mode is kept, which
                    // makes later taps toggle selection instead of opening the viewer.
                    actionMode = ((AppCompatActivity) activity)
                            .startSupportActionMode(actionModeCallback);
                }
            }
            catch (NullPointerException e) {
                e.getMessage();
            }
        }
        else if (!hasMultiSelected && actionMode != null) {
            actionMode.finish();
            hideAllImgsSelected();
        }

        showNrImgsSelected();
    }

    private void showNrImgsSelected() {
        if (actionMode != null) {
            actionMode.setTitle(String.valueOf(mapViews.size()));
        }
    }

    /**
     * Hides the marker on every remembered holder, then empties the map, so the selection count
     * returns to zero.
     */
    private void hideAllImgsSelected() {
        for (int key : mapViews.keySet()) { // Go through all image views
            PhotoViewHolder holder = mapViews.get(key);
            if (holder != null) {
                holder.imgSelected.setVisibility(View.GONE);
            }
        }
        mapViews.clear(); // Clear the dictionary
    }

    /**
     * A position already in the map is deselected; any other position is selected along with this
     * holder.
     */
    private void toggleSelection(int position, PhotoViewHolder holder) {
        /* Turn the selection on or off */
        if (mapViews.containsKey(position)) {
            holder.imgSelected.setVisibility(View.GONE);
            mapViews.remove(position);
        }
        else {
            holder.imgSelected.setVisibility(View.VISIBLE);
            mapViews.put(position, holder);
        }
    }

    private final ActionMode.Callback actionModeCallback = new ActionMode.Callback() {

        @Override public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            mode.getMenuInflater().inflate(R.menu.menu_action_mode_media, menu);
            return true;
        }

        // Returning false tells the framework the menu was not changed.
        @Override public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            return false;
        }

        @Override public boolean onActionItemClicked(ActionMode mode, MenuItem item) {

            int itemId = item.getItemId();

            if (itemId == R.id.menuAMDelete) {
                // On Android 11 (R) and later each selected photo is deleted through its content
                // Uri, earlier by file path with its position. The last position goes first, as a
                // file's deletion takes its photo out of the list and moves the ones after it.
                for (int key : new TreeSet<>(mapViews.keySet()).descendingSet()) {
                    // With positions 2 and 5 selected, 5 is read and deleted before 2, so position
                    // 2 still refers to the same photo when its turn comes.
                    Photo nextPhoto = photos.get(key);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                        MediaController.deleteMedia(
                                new ArrayList<>(Collections.singletonList(nextPhoto.getUri())),
                                activity);
                    }
                    else {
                        MediaController.deleteMediaFile(nextPhoto.getPath(), key, true, activity);
                    }
                }
                mode.finish(); // Action picked, so close the CAB
                return true;
            }
            else if (itemId == R.id.menuAMShare) {

                // URIs follow the map's key order, which need not match the grid order. A single
                // URI gives the chooser title "Share image".
                ArrayList<Uri> uris = new ArrayList<>();
                for (int key : mapViews.keySet()) {
                    uris.add(photos.get(key).getUri());
                }
                MediaController.shareMultipleMedias(uris,
                        "Share " + (uris.size() == 1 ? "image" : "images"), "image/jpeg",
                        activity);
                mode.finish(); // Action picked, so close the CAB
                return true;
            }
            else {
                return false;
            }
        }

        // The null check lets this cleanup run once. Setting actionMode to null lets later taps
        // open the viewer again.
        @Override public void onDestroyActionMode(ActionMode mode) {
            if (actionMode != null) {
                actionMode = null;
                hideAllImgsSelected();
            }
        }
    };

}
