/*
 * Loads the photo list on a background thread and hands it to an adapter on the main thread.
 * doInBackground gives the weak context and title references to PhotoController.getPhotos, and
 * onPostExecute passes the returned list to the adapter if it can still be reached. The weak
 * references keep this task from holding the screen's views in memory while it runs.
 */
package iso.gallery.util.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.TextView;

import iso.gallery.adapter.PhotoAdapter;
import iso.gallery.controller.PhotoController;
import iso.gallery.model.Photo;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class PhotosAsyncTask extends AsyncTask<Void, Void, ArrayList<Photo>> {
    private final WeakReference<Context> contextWeakReference;
    private final WeakReference<PhotoAdapter> photoAdapterWeakReference;
    private final WeakReference<TextView> txtTitleWeakReference;

    public PhotosAsyncTask(Context context, PhotoAdapter photoAdapter, TextView textView) {
        this.contextWeakReference = new WeakReference<>(context);
        this.photoAdapterWeakReference = new WeakReference<>(photoAdapter);
        this.txtTitleWeakReference = new WeakReference<>(textView);
    }

    @Override
    protected ArrayList<Photo> doInBackground(Void... voids) {
        return PhotoController.getPhotos(
                contextWeakReference,
                txtTitleWeakReference
        );
    }

    @Override
    protected void onPostExecute(ArrayList<Photo> photos) {
        super.onPostExecute(photos);
        // The adapter may have been collected if its screen closed during loading; the loaded list
        // is then dropped.
        PhotoAdapter photoAdapter = photoAdapterWeakReference.get();
        if (photoAdapter != null) {
            photoAdapter.setPhotos(photos);
        }

    }
}
