/*
 * Shows videos as a grid of thumbnails, each with its duration and file size, and lets the user
 * select several of them to delete or share through a contextual action bar. setVideos appends
 * videos on the UI thread. A tap opens the viewer, or toggles selection while the action mode is
 * active, and a long press always toggles selection. The selection lives in mapViews, keyed by
 * adapter position. The action mode starts when the first item is selected and ends when the last
 * is deselected or after a delete or share. On older releases MediaController removes deleted
 * items through the Videos page adapter's deleteVideo.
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

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ActionMode;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;

import iso.gallery.R;
import iso.gallery.controller.MediaController;
import iso.gallery.controller.VideoController;
import iso.gallery.model.Video;
import iso.gallery.view.viewer.VideoActivity;
import iso.gallery.viewholder.VideoViewHolder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.TreeSet;

public class VideoAdapter extends RecyclerView.Adapter<VideoViewHolder> {

    private final Activity activity;
    private final ArrayList<Video> videos;
    /**
     * Number of grid columns, 3 unless setSpanCount changes it; at 4 the duration and size line is
     * hidden.
     */
    private int spanCount;
    /**
     * The key set is the current selection of adapter positions. Each holder is the one bound when
     * its position was selected, kept so its check mark can be hidden when the selection is
     * cleared.
     */
    private final HashMap<Integer, VideoViewHolder> mapViews;
    /**
     * Non-null while the contextual bar is shown; item clicks check it to choose between opening a
     * video and toggling selection.
     */
    private ActionMode actionMode;

    /**
     * Callback for the contextual bar that onItemSelect starts; its menu offers delete and share
     * for the selected positions.
     */
    private final ActionMode.Callback actionModeCallback = new ActionMode.Callback() {
        @Override
        public boolean onCreateActionMode(ActionMode actionMode, Menu menu) {
            actionMode.getMenuInflater().inflate(R.menu.menu_action_mode_media, menu);
            return true;
        }

        @Override
        public boolean onActionItemClicked(ActionMode actionMode, MenuItem menuItem) {

            switch (menuItem.getItemId()) {
                case R.id.menuAMDelete:
                    // Selected positions are handled one at a time, the last first, as a file's
                    // deletion moves the videos after it. On Android 11+ each video gets its own
                    // delete request.
                    for (int positionVideo : new TreeSet<>(mapViews.keySet()).descendingSet()) {
                        Video video = videos.get(positionVideo);
                        // Android 11+ requires a user-confirmed delete request through MediaStore
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                            ArrayList<Uri> uris = new ArrayList<>(Collections.singletonList(video.getUri()));
                            MediaController.deleteMedia(uris, activity);
                        } else {
                            MediaController.deleteMediaFile(video.getPath(), positionVideo, false, activity);
                        }
                    }
                    // Finishing the mode calls onDestroyActionMode, which clears the field and
                    // hides every check mark.
                    actionMode.finish();
                    return true;
                case R.id.menuAMShare:
                    ArrayList<Uri> uris = new ArrayList<>();
                    // Positions come in the HashMap's iteration order, which need not be the grid
                    // order.
                    for (int positionVideo : mapViews.keySet()) {
                        uris.add(videos.get(positionVideo).getUri());
                    }
                    // The title is "Share video" for one item and "Share videos" otherwise; the
                    // MIME type is always video/mp4.
                    MediaController.shareMultipleMedias(uris, "Share " + (uris.size() == 1 ? "video" : "videos"), "video/mp4", activity);
                    actionMode.finish();
                    return true;
                default:
                    return false;
            }
        }

        @Override
        public void onDestroyActionMode(ActionMode actionMode) {
            // The null check means the clean-up runs only while the adapter still holds the mode
            // it started, so it does not run twice.
            if (VideoAdapter.this.actionMode != null) {
                VideoAdapter.this.actionMode = null;
                hideAllVideosSelected();
            }
        }

        @Override
        public boolean onPrepareActionMode(ActionMode actionMode, Menu menu) {
            // False tells the framework that the menu was not changed.
            return false;
        }
    };

    public VideoAdapter(Activity activity) {
        this.activity = activity;
        this.videos = new ArrayList<>();
        spanCount = 3;
        mapViews = new HashMap<>();
    }

    @Override
    public VideoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_video_type_grid, parent, false);
        return new VideoViewHolder(view);
    }

    @Override
    public void onBindViewHolder(VideoViewHolder holder, int position) {
        Video video = videos.get(position);
        ImageView imgMoviePreview = holder.imgMovieThumbnail;
        ImageView imgSelected = holder.imgSelected;
        TextView txtInfo = holder.txtDuration;

        // If any of these is null, the holder keeps its earlier content and its earlier click
        // listeners.
        if (video != null && imgMoviePreview != null && txtInfo != null) {
            Glide.with(activity)
                    .load(video.getPath())
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .into(imgMoviePreview);

            // The duration text from VideoController, a bullet separator, then the size formatted
            // by Android's Formatter in units such as kB or MB.
            String duration = VideoController.getDuration(video.getDuration()) + " \u2219 " +
                    Formatter.formatFileSize(activity, video.getSize());
            txtInfo.setText(duration);
            // At four columns the info line is hidden; any other column count shows it.
            txtInfo.setVisibility(spanCount == 4 ? View.GONE : View.VISIBLE);

            // Recycled holders take their check mark from the selection set, not from what they
            // showed before.
            imgSelected.setVisibility(mapViews.containsKey(position) ? View.VISIBLE : View.GONE);

            holder.itemView.setOnClickListener(view -> {
                if (actionMode == null) {
                    Intent intent = new Intent(activity, VideoActivity.class);
                    intent.putExtra("videoKey", video);
                    // This is the position at bind time, while selection uses getAdapterPosition
                    // at click time.
                    intent.putExtra("videoPositionKey", position);
                    activity.startActivity(intent);
                } else {
                    onItemSelect(holder.getAdapterPosition(), holder);
                }
            });

            holder.itemView.setOnLongClickListener(view -> {
                // A long press selects even when no action mode is active; the first selection
                // starts the mode.
                onItemSelect(holder.getAdapterPosition(), holder);
                return true;
            });
        }
    }

    @Override
    public int getItemCount() {
        return videos.size();
    }

    /**
     * Appends rather than replaces, so repeated calls grow the list. The append and the refresh are
     * posted to the UI thread so this can be called from a background thread.
     */
    public void setVideos(ArrayList<Video> videos) {
        activity.runOnUiThread(() -> {
            this.videos.addAll(videos);
            notifyDataSetChanged();
        });
    }

    /**
     * This does not rebind, so visible cells only pick up the new column count when they are next
     * bound.
     */
    public void setSpanCount(int spanCount) {
        this.spanCount = spanCount;
    }

    /**
     * Removes the item on the caller's thread and posts the refresh to the UI thread; later items
     * each move down by one position.
     */
    public void deleteVideo(int position) {
        videos.remove(position);
        activity.runOnUiThread(this::notifyDataSetChanged);
    }


    /**
     * Toggles the item, then starts the action mode when the selection has just become non-empty,
     * or ends it when the selection has just become empty, and finally shows the count in the
     * title.
     */
    public void onItemSelect(int position, VideoViewHolder holder) {
        toggleSelection(position, holder);

        boolean hasMultiSelected = (mapViews.size() > 0);

        if (hasMultiSelected && actionMode == null) {
            try {
                if (activity != null) {
                    // The cast requires the host activity to be an AppCompatActivity.
                    actionMode = ((AppCompatActivity) activity).startSupportActionMode(actionModeCallback);
                }
            } catch (NullPointerException ex) {
                ex.getMessage();
            }
        } else if (!hasMultiSelected && actionMode != null) {
            actionMode.finish();
            // The selection is already empty here, so this only clears what onDestroyActionMode
            // did not already clear.
            hideAllVideosSelected();
        }
        // For example, with three positions selected the title reads "3".
        showNrVideosSelected();
    }

    private void showNrVideosSelected() {
        if (actionMode != null) {
            actionMode.setTitle(String.valueOf(mapViews.size()));
        }
    }

    /**
     * Hides the check mark on every stored holder, then empties the selection.
     */
    private void hideAllVideosSelected() {
        for (int position : mapViews.keySet()) {
            VideoViewHolder videoViewHolder = mapViews.get(position);
            if (videoViewHolder != null) {
                videoViewHolder.imgSelected.setVisibility(View.GONE);
            }
        }
        mapViews.clear();
    }

    /**
     * Toggles one position: a selected one loses its mark and its entry, and an unselected one
     * gains both.
     */
    private void toggleSelection(int position, VideoViewHolder holder) {
        if (mapViews.containsKey(position)) {
            holder.imgSelected.setVisibility(View.GONE);
            mapViews.remove(position);
        } else {
            holder.imgSelected.setVisibility(View.VISIBLE);
            mapViews.put(position, holder);
        }
    }

}
