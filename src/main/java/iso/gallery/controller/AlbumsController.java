/*
 * Builds photo albums from the device's image MediaStore. getFilesNames lists the visible
 * subfolders of a public storage directory and calls getPhotos for each one. getPhotos queries the
 * images whose path lies in that folder, newest first, and passes an Album holding the photo
 * count, total size and photos to the AlbumsAdapter. All inputs arrive as weak references, and
 * each method does nothing when any of them has been cleared. setTitle and setPhotos fill views
 * from an existing Album.
 */
package iso.gallery.controller;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import iso.gallery.adapter.AlbumsAdapter;
import iso.gallery.adapter.PhotoAdapter;
import iso.gallery.model.Album;
import iso.gallery.model.Photo;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class AlbumsController {

    public static void showBtnFinish(ImageButton btnFinish) {
        btnFinish.setVisibility(View.VISIBLE);
    }

    public static void setPhotos(PhotoAdapter photoAdapter, Album album) {
        if (photoAdapter != null && album != null) {
            photoAdapter.setPhotos(album.getPhotos());
        }
    }

    public static void setTitle(Album album, TextView txtTitle) {
        if (album != null && txtTitle != null) {
            // For example, an album named Trips with 12 photos is shown as "Trips ∙ 12".
            String info = album.getName() + " \u2219 " + album.getPhotos().size();
            txtTitle.setText(info);
        }
    }

    public static void getFilesNames(WeakReference<String> folderNameFilesWeak, WeakReference<Context> context,
                                     WeakReference<AlbumsAdapter> albumsAdapterWeak) {
        String folderNameFiles = folderNameFilesWeak.get();
        Context contextAct = context.get();
        AlbumsAdapter albumsAdapter = albumsAdapterWeak.get();

        if (folderNameFiles != null && contextAct != null && albumsAdapter != null) {
            // The folder name is given to getExternalStoragePublicDirectory as a public directory
            // type.
            File folder = new File(Environment.getExternalStoragePublicDirectory(folderNameFiles).getAbsolutePath());
            // listFiles returns null when the path is not a readable directory, and then no album
            // is built.
            File[] filesNames = folder.listFiles();

            if (filesNames != null) {
                for (File file : filesNames) {
                    // Hidden entries and plain files are skipped; each visible folder gets its own
                    // MediaStore query.
                    if (!file.isHidden() && file.isDirectory()) {
                        String folderNameFile = file.getName();
                        // The local variable holds the name strongly, so this reference cannot be
                        // cleared before getPhotos reads it.
                        WeakReference<String> folderNameFileWeak = new WeakReference<>(folderNameFile);
                        getPhotos(folderNameFilesWeak, folderNameFileWeak, albumsAdapterWeak, context);
                    }
                }
            }
        }
    }

    public static void getPhotos(WeakReference<String> folderNameFilesWeak, WeakReference<String> folderNameFileWeak,
                                 WeakReference<AlbumsAdapter> albumsAdapterWeak, WeakReference<Context> context) {
        String folderNameFiles = folderNameFilesWeak.get();
        String folderNameFile = folderNameFileWeak.get();
        Context contextAct = context.get();
        AlbumsAdapter albumsAdapter = albumsAdapterWeak.get();

        if (folderNameFiles != null && folderNameFile != null && contextAct != null && albumsAdapter != null) {
            File folder = new File(Environment.getExternalStoragePublicDirectory(folderNameFiles), folderNameFile);

            Uri contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;

            String[] projection = new String[]{
                    MediaStore.Images.Media.DATA,
                    MediaStore.Images.Media.SIZE,
                    MediaStore.Images.Media.DISPLAY_NAME,
                    MediaStore.Images.Media._ID
            };

            // Matches images by the start of their file path.
            String selection = MediaStore.Images.Media.DATA + " LIKE ? ";

            // The folder's own path and a separator, so a folder whose name extends this one's
            // (Trips2 for Trips) is not included.
            String[] selectionArgs = new String[]{folder.getAbsolutePath() + File.separator + "%"};

            // DATE_TAKEN descending puts the newest photos first.
            String sortOrder = MediaStore.Images.Media.DATE_TAKEN + " DESC";

            Cursor cursor = contextAct.getContentResolver().query(
                    contentUri,
                    projection,
                    selection,
                    selectionArgs,
                    sortOrder
            );

            // getColumnIndexOrThrow throws IllegalArgumentException if a projected column is
            // missing.
            int columnData = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            int columnSize = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.SIZE);
            int columnDisplay = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DISPLAY_NAME);
            int columnId = cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID);

            ArrayList<Photo> photos = new ArrayList<>();
            String path;
            long sizeInBytes;
            long totalSize = 0;
            String displayName;
            Uri uri;

            while (cursor.moveToNext()) {
                path = cursor.getString(columnData);
                sizeInBytes = cursor.getLong(columnSize);
                // For example, two photos of 1,000 and 3,000 bytes give a totalSize of 4,000.
                totalSize += sizeInBytes;
                displayName = cursor.getString(columnDisplay);
                // A content URI built from the row's _ID, which later share and delete calls can
                // use.
                uri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, cursor.getLong(columnId));
                photos.add(new Photo(uri, displayName, path, sizeInBytes));
            }

            // The row count equals the number of photos added in the loop above.
            int nrPhotos = cursor.getCount();

            // A folder with no matching images produces no album.
            if (nrPhotos > 0) {
                albumsAdapter.setAlbum(new Album(folderNameFile, nrPhotos, totalSize, photos));
            }

            cursor.close();
        }
    }

}
