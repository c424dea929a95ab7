/*
 * Shares and deletes media and keeps the main pages' lists in step. Sharing wraps ACTION_SEND or
 * ACTION_SEND_MULTIPLE in a chooser and grants read permission on the URIs. deleteMedia asks
 * MediaStore for a delete request that the user must confirm and starts it for a result under
 * REQ_CODE_DELETE. deleteMediaFile instead removes the file directly, rescans its path and then
 * drops the item from the Photos or Videos adapter. Both adapters are reached through
 * MainActivity's pager adapter, at index 0 for photos and index 2 for videos.
 */
package iso.gallery.controller;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentSender;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.provider.MediaStore;

import iso.gallery.adapter.ViewPagerTitleAdapter;
import iso.gallery.model.Photo;
import iso.gallery.view.MainActivity;
import iso.gallery.view.mainnavigation.PhotosFragment;
import iso.gallery.view.mainnavigation.VideosFragment;

import java.io.File;
import java.util.ArrayList;

public class MediaController {

    /**
     * Request code sent with the delete request; the activity's result callback receives the
     * outcome under this code.
     */
    public static final int REQ_CODE_DELETE = 222;


    public static void shareMedia(Uri uri, String title, String mimeType, Activity activity) {
        if (activity != null && uri != null) {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            intent.setType(mimeType);
            activity.startActivity(Intent.createChooser(intent, title));
        }
    }

    public static void shareMultipleMedias(ArrayList<Uri> uris, String title, String mimeType, Activity activity) {
        // A null or empty list shares nothing.
        if (activity != null && uris != null && uris.size() > 0) {
            Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
            intent.setType(mimeType);
            activity.startActivity(Intent.createChooser(intent, title));
        }
    }

    public static void deleteMedia(ArrayList<Uri> uris, Activity activity) {
        try {
            // MediaStore.createDeleteRequest exists only from Android 11, so callers must check
            // the version first, as VideoAdapter does.
            PendingIntent pendingIntent = MediaStore.createDeleteRequest(activity.getContentResolver(), uris);
            // No adapter is updated here; items are removed only if the user confirms in the
            // system dialog.
            activity.startIntentSenderForResult(pendingIntent.getIntentSender(), MediaController.REQ_CODE_DELETE, null, 0, 0, 0);
        } catch (IntentSender.SendIntentException e) {
            e.printStackTrace();
        }
    }


    public static void deleteMediaFile(String path, int position, boolean isPhoto, Activity activity) {
        // A position of -1, which getPhotoPosition returns for a photo it cannot find, skips the
        // deletion.
        if (path != null && position != -1) {
            File fileToDelete = new File(path);
            // A file that could not be deleted keeps its item.
            if (!fileToDelete.delete()) {
                return;
            }
            // Scanning the path after deletion lets MediaStore update its record for the file. The
            // scanner takes the type from the file's extension.
            MediaScannerConnection.scanFile(activity, new String[]{fileToDelete.toString()}, null, null);
            if (isPhoto) {
                deletePhotoFromAdapter(position);
            } else {
                deleteVideoFromAdapter(position);
            }
        }
    }

    public static void deleteVideoFromAdapter(int videoPosition) {
        ViewPagerTitleAdapter viewPagerTitleAdapter = MainActivity.getAdapter();

        if (viewPagerTitleAdapter != null) {
            // The cast depends on the Videos page sitting at pager index 2.
            VideosFragment videosFragment = (VideosFragment) viewPagerTitleAdapter.getItem(2);
            videosFragment.getAdapter().deleteVideo(videoPosition);
        }
    }

    /**
     * The position of the photo with this URI in the Photos page, or -1 where it is not there.
     */
    public static int getPhotoPosition(Uri uri) {
        ViewPagerTitleAdapter viewPagerTitleAdapter = MainActivity.getAdapter();

        if (viewPagerTitleAdapter != null) {
            ArrayList<Photo> photos = ((PhotosFragment) viewPagerTitleAdapter.getItem(0)).getAdapter().photos;
            // A linear scan that returns the first photo whose URI is equal.
            for (int i = 0; i < photos.size(); i++) {
                if (photos.get(i).getUri().equals(uri)) {
                    return i;
                }
            }
        }
        return -1;
    }

    public static void deletePhotoFromAdapter(int photoPosition) {
        ViewPagerTitleAdapter viewPagerTitleAdapter = MainActivity.getAdapter();

        if (viewPagerTitleAdapter != null) {
            // The cast depends on the Photos page sitting at pager index 0.
            PhotosFragment photosFragment = (PhotosFragment) viewPagerTitleAdapter.getItem(0);
            photosFragment.getAdapter().deletePhoto(photoPosition);
        }
    }

}
