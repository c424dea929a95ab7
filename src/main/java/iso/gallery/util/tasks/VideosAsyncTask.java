/*
 * Loads the video list on a background thread and hands it to an adapter on the main thread.
 * doInBackground gives the weak context and title references to VideoController.getVideos, and
 * onPostExecute passes the returned list to the adapter if it can still be reached. The weak
 * references keep this task from holding the screen's views in memory while it runs.
 */
package iso.gallery.util.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.TextView;

import iso.gallery.adapter.VideoAdapter;
import iso.gallery.controller.VideoController;
import iso.gallery.model.Video;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class VideosAsyncTask extends AsyncTask<Void, Void, ArrayList<Video>> {
    private final WeakReference<Context> contextWeakReference;
    private final WeakReference<VideoAdapter> videoAdapterWeakReference;
    private final WeakReference<TextView> txtTitleWeakReference;

    public VideosAsyncTask(Context context, VideoAdapter videoAdapter, TextView textView) {
        this.contextWeakReference = new WeakReference<>(context);
        this.videoAdapterWeakReference = new WeakReference<>(videoAdapter);
        this.txtTitleWeakReference = new WeakReference<>(textView);
    }

    @Override
    protected ArrayList<Video> doInBackground(Void... voids) {
        return VideoController.getVideos(
                contextWeakReference,
                txtTitleWeakReference
        );
    }

    @Override
    protected void onPostExecute(ArrayList<Video> videos) {
        super.onPostExecute(videos);
        // The adapter may have been collected if its screen closed during loading; the loaded list
        // is then dropped.
        VideoAdapter videoAdapter = videoAdapterWeakReference.get();
        if (videoAdapter != null) {
            videoAdapter.setVideos(videos);
        }
    }
}
