/*
 * Lists album folders on a background thread by passing the weak context, adapter and directory
 * references to AlbumsController.getFilesNames from doInBackground. The task returns null and
 * overrides no onPostExecute, so anything that reaches the adapter does so through that controller
 * call.
 */
package iso.gallery.util.tasks;

import android.content.Context;
import android.os.AsyncTask;

import iso.gallery.adapter.AlbumsAdapter;
import iso.gallery.controller.AlbumsController;

import java.lang.ref.WeakReference;

public class AlbumsAsyncTask extends AsyncTask<Void , Void , Void> {
    private final WeakReference<Context> contextWeakReference;
    private final WeakReference<AlbumsAdapter> albumsAdapterWeakReference;
    private final WeakReference<String> typeDirectoryWeakReference;


    public AlbumsAsyncTask(Context context, AlbumsAdapter albumsAdapter, String typeDirectory) {
        this.contextWeakReference = new WeakReference<>(context);
        this.albumsAdapterWeakReference = new WeakReference<>(albumsAdapter);
        this.typeDirectoryWeakReference = new WeakReference<>(typeDirectory);
    }

    @Override
    protected Void doInBackground(Void... voids) {
        // The references themselves are passed, not their targets, so the controller handles the
        // case where the context or adapter has been collected.
        AlbumsController.getFilesNames(
                typeDirectoryWeakReference,
                contextWeakReference,
                albumsAdapterWeakReference
        );
        return null;
    }
}
