/*
 * Loads the device's videos from MediaStore into Video objects, formats play lengths, and lets a
 * pinch gesture resize a video grid. getVideos queries the external video collection newest first,
 * writes the row count into a caller's TextView, and builds one Video per row with a content Uri
 * made from the row id. The scale listener moves a GridLayoutManager's column count one step at a
 * time between 1 and 4. setNewSpan posts that change so the layout manager and VideoAdapter get
 * the same count before the adapter rebinds.
 */
package iso.gallery.controller;

import android.content.ContentUris;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.ScaleGestureDetector;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.transition.TransitionManager;

import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;

import iso.gallery.R;
import iso.gallery.adapter.VideoAdapter;
import iso.gallery.model.Video;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class VideoController {

    /**
     * Returns an empty list if either weak reference has been cleared, so callers must expect a
     * list with no rows. Otherwise it also sets the label text as a side effect before returning.
     */
    public static ArrayList<Video> getVideos(WeakReference<Context> contextRef,
                                             WeakReference<TextView> textRef) {
        ArrayList<Video> videos = new ArrayList<>();
        Context context = contextRef.get();
        TextView textView = textRef.get();

        if (context == null || textView == null)
            return videos;

        Uri uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;

        String projection[] = {
                MediaStore.Video.Media.DATA,
                MediaStore.Video.Media.SIZE,
                MediaStore.Video.Media.DISPLAY_NAME,
                MediaStore.Video.Media.DURATION,
                MediaStore.Video.Media._ID,
        };

        // Rows are appended in cursor order, so the returned list keeps this newest-first order.
        String sortOrder = // how the result will be sorted
                MediaStore.Video.Media.DATE_TAKEN + " DESC";

        // A null selection and null arguments select every row of the collection.
        Cursor cursor = context.getContentResolver().query(uri,
                projection,
                null,
                null,
                sortOrder);

        // Indices are looked up once, before the loop. getColumnIndexOrThrow throws
        // IllegalArgumentException if a projected column is missing from the cursor.
        int pathColumn = cursor.getColumnIndexOrThrow(
                MediaStore.Video.Media.DATA);
        int sizeColumn = cursor.getColumnIndexOrThrow(
                MediaStore.Video.Media.SIZE);
        int nameColumn = cursor.getColumnIndexOrThrow(
                MediaStore.Video.Media.DISPLAY_NAME);
        int durationColumn = cursor.getColumnIndexOrThrow(
                MediaStore.Video.Media.DURATION);
        int idColumn = cursor.getColumnIndexOrThrow(
                MediaStore.Video.Media._ID);

        int nrVideos = cursor.getCount();

        // The count is taken before any row is read. For 12 rows the label reads "Videos ∙ 12".
        textView.setText("Videos \u2219 " + nrVideos);

        Uri contentUri;

        while (cursor.moveToNext()) {
            String path = cursor.getString(pathColumn);
            long size = cursor.getLong(sizeColumn);
            String name = cursor.getString(nameColumn);
            // Duration is read as an int of milliseconds, the same unit getDuration expects.
            int duration = cursor.getInt(durationColumn);
            long id = cursor.getLong(idColumn);

            // The playable Uri is the collection Uri with the row id appended, so id 42 gives the
            // collection Uri ending in "/42". The file path is stored separately.
            contentUri = ContentUris.withAppendedId(
                    MediaStore.Video.Media.EXTERNAL_CONTENT_URI, id);

            videos.add(new Video(
                    contentUri,
                    name,
                    path,
                    size,
                    duration));
        }

        // Closing after the loop releases the cursor once every row has been copied into the list.
        cursor.close();

        return videos;
    }

    /**
     * Formats a length in milliseconds through a Date, so only the minute and second fields are
     * printed. The Date is read in UTC, as no zone's offset belongs in a length.
     */
    public static String getDuration(int milliseconds) {
        // Only minutes and seconds are printed. For example, 125,000 ms gives "02:05".
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("mm:ss",
                Locale.forLanguageTag("es"));
        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        return simpleDateFormat.format(new Date(milliseconds));
    }

    /**
     * onScale casts the layout manager to GridLayoutManager, so the RecyclerView must use one. The
     * returned listener is meant to be wrapped in a ScaleGestureDetector by the caller.
     */
    public static ScaleGestureDetector.SimpleOnScaleGestureListener getScaleGestureListener(RecyclerView recyclerView,
                                                                       VideoAdapter videoAdapter,
                                                                       ConstraintLayout constraintLayout) {
        return new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScaleBegin(ScaleGestureDetector detector) {
                // Stops any running fling so scrolling doesn't fight the resize while the pinch is
                // in progress.
                recyclerView.stopScroll();
                return super.onScaleBegin(detector);
            }

            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                GridLayoutManager layoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
                if (layoutManager == null)
                    return false;

                int spanCount = layoutManager.getSpanCount();

                // The listener acts only when the fingers are more than 200 pixels apart and more
                // than 200 ms have passed since the last accepted event. This limits a steady
                // pinch to one column step per accepted event.
                if (detector.getCurrentSpan() > 200 &&
                        detector.getTimeDelta() > 200) {
                    // A span that shrinks by more than one pixel steps the count down toward 1. At
                    // 1 no branch matches and the method falls through to false.
                    if ((detector.getCurrentSpan() - detector.getPreviousSpan()) < -1) {
                        if (spanCount == 4) {
                            setNewSpan(3, recyclerView, videoAdapter, constraintLayout);
                            return true;
                        } else if (spanCount == 3) {
                            setNewSpan(2, recyclerView, videoAdapter, constraintLayout);
                            return true;
                        } else if (spanCount == 2) {
                            setNewSpan(1, recyclerView, videoAdapter, constraintLayout);
                            return true;
                        }
                    } else if ((detector.getCurrentSpan() - detector.getPreviousSpan()) > 1) {
                        if (spanCount == 1) {
                            setNewSpan(2, recyclerView, videoAdapter, constraintLayout);
                            return true;
                        } else if (spanCount == 2) {
                            setNewSpan(3, recyclerView, videoAdapter, constraintLayout);
                            return true;
                        } else if (spanCount == 3) {
                            setNewSpan(4, recyclerView, videoAdapter, constraintLayout);
                            return true;
                        }
                    }
                }
                // Returning false tells ScaleGestureDetector to keep accumulating movement. Small
                // or early moves can therefore add up and pass the thresholds on a later event.
                return false;
            }
        };
    }

    /**
     * Runs on the RecyclerView's queue after the current gesture callback returns. The transition
     * starts before setSpanCount so the layout change inside constraintLayout is animated. The
     * adapter receives the same count, and notifyDataSetChanged then rebinds every item. A null
     * layout manager or adapter throws a NullPointerException that is caught, and the steps after
     * it are skipped.
     */
    private static void setNewSpan(int spanCount,
                                   RecyclerView recyclerView,
                                   VideoAdapter videoAdapter,
                                   ConstraintLayout constraintLayout) {
        recyclerView.post(() -> {
            try {
                TransitionManager.beginDelayedTransition(constraintLayout);
                ((GridLayoutManager) recyclerView.getLayoutManager()).setSpanCount(spanCount);
                videoAdapter.setSpanCount(spanCount);
                videoAdapter.notifyDataSetChanged();
            } catch (NullPointerException e) {
                e.getMessage();
            }
        });
    }

    /**
     * Icon follows the player's resize mode: zoom shows the exit-fullscreen icon, any other mode
     * the fullscreen icon.
     */
    public static void setDrawableBtnMode(ImageButton imageButton,
                                          int resizeMode,
                                          Resources resources) {
        imageButton.setImageDrawable(ResourcesCompat.getDrawable(
                resources,
                resizeMode == AspectRatioFrameLayout.RESIZE_MODE_ZOOM ? R.drawable.ic_fullscreen_exit : R.drawable.ic_fullscreen,
                null));
    }
}
