/*
 * Drives the gallery's viewers through Robolectric on the media from Host.media(). Each test
 * starts MainActivity, taps a grid cell and builds the viewer from the intent the tap started,
 * then checks sharing, deleting, playback controls or survival across a rotation. The helpers read
 * started intents with getNextStartedActivity, which consumes them, so each tap or share is read
 * once and in order. open stores its controller in lastViewer for rotated, so rotated works only
 * after open. Deletes complete through MediaStoreStandIn.answerDeleteRequests, and the expected
 * lists follow the photos grid's order: camera.jpg, beach.jpg, cat.png, hill.jpg.
 */
package iso.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.widget.ActionBarContextView;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.PlayerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.List;

import iso.gallery.adapter.PhotoAdapter;
import iso.gallery.model.Photo;
import iso.gallery.model.Video;
import iso.gallery.view.MainActivity;
import iso.gallery.view.bottomsheet.MediaBottomSheet;
import iso.gallery.view.viewer.AlbumActivity;
import iso.gallery.view.viewer.PhotoActivity;
import iso.gallery.view.viewer.VideoActivity;
import ja.burhanrashid52.photoeditor.PhotoEditorView;
import mediastore.MediaStoreStandIn;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ViewerTest {

    /**
     * Throws NullPointerException when no view holder exists for that position, for example when
     * that cell is not laid out.
     */
    static View cell(int page, int grid, int position) {
        RecyclerView recyclerView = BrowseTest.page(page).findViewById(grid);
        return recyclerView.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Taps a grid cell and starts the viewer that the tap asked for.
     */
    static <T extends Activity> T open(MainActivity main, Class<T> viewer, int page, int grid, int position) {
        // The click only records the start request and Robolectric does not launch it, so the
        // intent is taken from the shadow and its target class is checked first.
        cell(page, grid, position).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(viewer.getName(), intent.getComponent().getClassName());
        // setup() takes the viewer through create, start and resume, as a launch would.
        ActivityController<T> controller = Robolectric.buildActivity(viewer, intent).setup();
        lastViewer = controller;
        return controller.get();
    }

    /**
     * Each open call sets this and rotated reads it; a viewer built directly, as in the album
     * test, does not replace it.
     */
    private static ActivityController<? extends Activity> lastViewer;

    /**
     * The viewer that open() last started, as the system makes it again after a rotation, with its
     * saved state.
     */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T rotated() {
        // recreate tears down the current activity and builds another from its saved state. The
        // unchecked cast throws ClassCastException at the caller if T is not the viewer's class.
        T activity = (T) lastViewer.recreate().get();
        Host.idle();
        return activity;
    }

    static PhotoActivity openPhoto(int position) throws Exception {
        // Page 0 is the Photos tab.
        return open(Host.start(Host.media()), PhotoActivity.class, 0, R.id.recyclerViewPhotos, position);
    }

    /**
     * Reads the adapter's list rather than the drawn cells, so it shows what the adapter holds
     * right after a delete.
     */
    static List<String> photoNames() {
        RecyclerView grid = BrowseTest.page(0).findViewById(R.id.recyclerViewPhotos);
        return BrowseTest.names(((PhotoAdapter) grid.getAdapter()).photos);
    }

    /**
     * Shares go through a chooser, and the inner send intent is its EXTRA_INTENT.
     */
    static Intent sharedIntent(Activity activity) {
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    /**
     * The sheet is looked up after idling, with its class name as the tag; if it was not added by
     * then, the lookup yields null and requireView throws.
     */
    static void tapInSheet(FragmentActivity activity, int button) {
        activity.findViewById(R.id.btnMore).performClick();
        Host.idle();
        MediaBottomSheet sheet = (MediaBottomSheet) activity.getSupportFragmentManager()
                .findFragmentByTag(MediaBottomSheet.class.getName());
        sheet.requireView().findViewById(button).performClick();
        Host.idle();
    }

    /**
     * Whether the button shows the icon: each placeholder icon is one solid colour.
     */
    static boolean shows(ImageButton button, int icon) {
        // Pixel (0, 0) of the icon's own bitmap gives its colour, and pixel (24, 24) of the
        // button's drawable is compared with it. The drawable must therefore be a BitmapDrawable
        // at least 25 pixels each way.
        int color = BitmapFactory.decodeResource(button.getResources(), icon).getPixel(0, 0);
        return ((BitmapDrawable) button.getDrawable()).getBitmap().getPixel(24, 24) == color;
    }

    @Test
    public void photoOpensFullSizeAndTwoFingersZoomIt() throws Exception {
        PhotoActivity activity = openPhoto(0);
        PhotoEditorView editor = activity.findViewById(R.id.photoEditorView);
        Host.await(() -> editor.getSource().getDrawable() != null);
        Drawable drawable = editor.getSource().getDrawable();
        // Width over height must be 320/240, about 1.333, within 0.02, so any scale that keeps the
        // photo's shape passes.
        assertEquals(320f / 240f, (float) drawable.getIntrinsicWidth() / drawable.getIntrinsicHeight(), 0.02f);

        View decor = activity.getWindow().getDecorView();
        Host.pinch(decor, false, 100, 150, 200);
        assertEquals(2f, editor.getScaleX(), 0.01f);
        long now = SystemClock.uptimeMillis();
        // Cancelling the two-finger gesture returns the editor's scale to 1.
        decor.dispatchTouchEvent(Host.touch(now, now, MotionEvent.ACTION_CANCEL, 2, 0, 0, 200));
        assertEquals(1f, editor.getScaleX(), 0.01f);
    }

    @Test
    public void selectedPhotosAreSharedTogetherAndDeletedOnceConfirmed() throws Exception {
        MainActivity main = Host.start(Host.media());
        RecyclerView grid = BrowseTest.page(0).findViewById(R.id.recyclerViewPhotos);
        List<Photo> photos = ((PhotoAdapter) grid.getAdapter()).photos;
        // A long click starts selection with cell 0, and a plain click then adds cell 2, so the
        // action bar title counts 2.
        cell(0, R.id.recyclerViewPhotos, 0).performLongClick();
        cell(0, R.id.recyclerViewPhotos, 2).performClick();
        Host.idle();
        assertEquals("2", ((ActionBarContextView) main.findViewById(androidx.appcompat.R.id.action_mode_bar)).getTitle());
        main.findViewById(R.id.menuAMShare).performClick();
        Intent send = sharedIntent(main);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        assertEquals("image/jpeg", send.getType());
        // The stream list holds both Uris, in the order the cells were selected.
        assertEquals(List.of(photos.get(0).getUri(), photos.get(2).getUri()), send.<Uri>getParcelableArrayListExtra(Intent.EXTRA_STREAM));

        cell(0, R.id.recyclerViewPhotos, 0).performLongClick();
        cell(0, R.id.recyclerViewPhotos, 2).performClick();
        Host.idle();
        main.findViewById(R.id.menuAMDelete).performClick();
        // Confirms every pending delete request: the items and their files go, and the activity
        // receives RESULT_OK.
        MediaStoreStandIn.answerDeleteRequests(main, true);
        Host.idle();
        // Positions 0 and 2 were camera.jpg and cat.png, so two of the four photos remain and the
        // tab title's count drops to 2.
        assertEquals(List.of("beach.jpg", "hill.jpg"), photoNames());
        assertEquals("Photos \u2219 2", BrowseTest.title(BrowseTest.page(0)));
    }

    @Test
    public void selectedVideosAreSharedTogetherAndDeletedOnceConfirmed() throws Exception {
        MainActivity main = Host.start(Host.media());
        // Page 2 is the Videos tab; one long click selects its first video, so the title counts 1.
        cell(2, R.id.recyclerViewVideos, 0).performLongClick();
        Host.idle();
        assertEquals("1", ((ActionBarContextView) main.findViewById(androidx.appcompat.R.id.action_mode_bar)).getTitle());
        main.findViewById(R.id.menuAMShare).performClick();
        Intent send = sharedIntent(main);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        assertEquals("video/mp4", send.getType());
        assertEquals(1, send.getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());

        cell(2, R.id.recyclerViewVideos, 0).performLongClick();
        Host.idle();
        main.findViewById(R.id.menuAMDelete).performClick();
        MediaStoreStandIn.answerDeleteRequests(main, true);
        Host.idle();
        // A count of 0 after deleting one video means the media folder holds a single video.
        assertEquals("Videos \u2219 0", BrowseTest.title(BrowseTest.page(2)));
    }

    @Test
    public void videoPlaysFromItsStartAndItsButtonsToggle() throws Exception {
        MainActivity main = Host.start(Host.media());
        VideoActivity activity = open(main, VideoActivity.class, 2, R.id.recyclerViewVideos, 0);
        Video video = activity.getIntent().getParcelableExtra("videoKey");
        Player player = ((PlayerView) activity.findViewById(R.id.playerView)).getPlayer();
        // The player holds the intent's video and is set to play; position 0 and a state past IDLE
        // show it was prepared from the start.
        assertEquals(video.getUri(), player.getCurrentMediaItem().playbackProperties.uri);
        assertTrue(player.getPlayWhenReady());
        assertEquals(0, player.getCurrentPosition());
        assertTrue(player.getPlaybackState() != Player.STATE_IDLE);

        PlayerView playerView = activity.findViewById(R.id.playerView);
        ImageButton resize = activity.findViewById(R.id.btnResizeMode);
        // Each resize tap switches between ZOOM and FIT and changes the button's icon to match,
        // which is checked by pixel colour.
        resize.performClick();
        assertEquals(AspectRatioFrameLayout.RESIZE_MODE_ZOOM, playerView.getResizeMode());
        assertTrue(shows(resize, R.drawable.ic_fullscreen_exit));
        resize.performClick();
        assertEquals(AspectRatioFrameLayout.RESIZE_MODE_FIT, playerView.getResizeMode());
        assertTrue(shows(resize, R.drawable.ic_fullscreen));

        ImageButton volume = activity.findViewById(R.id.btnVolumeControl);
        // The volume button mutes to 0 and restores 1, and its icon follows.
        volume.performClick();
        assertEquals(0f, player.getVolume(), 0f);
        assertTrue(shows(volume, R.drawable.ic_volume_off));
        volume.performClick();
        assertEquals(1f, player.getVolume(), 0f);
        assertTrue(shows(volume, R.drawable.ic_volume_on));

        activity.findViewById(R.id.btnScreenOrientation).performClick();
        activity.findViewById(R.id.btnScreenOrientation).performClick();
        // After two taps the requested orientation is landscape. The first back press returns it
        // to portrait and keeps the viewer open; only the second back press finishes it.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        activity.onBackPressed();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void viewersShareTheShownPhotoOrVideo() throws Exception {
        // Position 1 is beach.jpg; the photo sheet's share button also uses the btnShareVideo id.
        PhotoActivity photoActivity = openPhoto(1);
        tapInSheet(photoActivity, R.id.btnShareVideo);
        Intent send = sharedIntent(photoActivity);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/jpeg", send.getType());
        assertEquals(photoActivity.getIntent().<Photo>getParcelableExtra("photoKey").getUri(),
                send.getParcelableExtra(Intent.EXTRA_STREAM));

        // The MainActivity is reached through page 2's view context because openPhoto does not
        // return it; the cast holds only if that context is the activity itself.
        VideoActivity videoActivity = open(MainActivity.class.cast(BrowseTest.page(2).getContext()),
                VideoActivity.class, 2, R.id.recyclerViewVideos, 0);
        tapInSheet(videoActivity, R.id.btnShareVideo);
        send = sharedIntent(videoActivity);
        assertEquals("video/mp4", send.getType());
        assertEquals(videoActivity.getIntent().<Video>getParcelableExtra("videoKey").getUri(),
                send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void deleteFromTheViewerAsksFirstAndClosesOnceConfirmed() throws Exception {
        PhotoActivity activity = openPhoto(0);
        Photo photo = activity.getIntent().getParcelableExtra("photoKey");
        tapInSheet(activity, R.id.btnDeleteVideo);
        // The dialog is found through the root view of its name label, and it names camera.jpg,
        // the photo at position 0.
        View dialog = ShadowDialog.getLatestDialog().findViewById(R.id.txtNameVideo).getRootView();
        assertEquals("camera.jpg", ((TextView) dialog.findViewById(R.id.txtNameVideo)).getText().toString());
        dialog.findViewById(R.id.btnCancel).performClick();
        Host.idle();
        MediaStoreStandIn.answerDeleteRequests(activity, true);
        // Answering after Cancel still leaves the file and the viewer open, so no delete request
        // was pending.
        assertTrue(new File(photo.getPath()).exists());
        assertFalse(activity.isFinishing());

        tapInSheet(activity, R.id.btnDeleteVideo);
        // The dialog's confirm button shares the btnDeleteVideo id with the sheet's button, so it
        // is looked up inside the dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnDeleteVideo).performClick();
        MediaStoreStandIn.answerDeleteRequests(activity, true);
        Host.idle();
        assertTrue(activity.isFinishing());
        assertFalse(new File(photo.getPath()).exists());
        // camera.jpg is gone, and the other three keep their order.
        assertEquals(List.of("beach.jpg", "cat.png", "hill.jpg"), photoNames());
    }

    @Test
    public void sheetAndDeleteDialogOutliveARotation() throws Exception {
        PhotoActivity activity = openPhoto(1);
        activity.findViewById(R.id.btnMore).performClick();
        Host.idle();
        // The sheet opened before the rotation is found again in the recreated activity's fragment
        // manager.
        activity = rotated();
        ((MediaBottomSheet) activity.getSupportFragmentManager().findFragmentByTag(MediaBottomSheet.class.getName()))
                .requireView().findViewById(R.id.btnShareVideo).performClick();
        assertEquals(Intent.ACTION_SEND, sharedIntent(activity).getAction());

        tapInSheet(activity, R.id.btnDeleteVideo);
        // Rotating with the delete dialog open still yields a dialog naming beach.jpg, the photo
        // at position 1, and confirming it finishes the new activity.
        activity = rotated();
        View dialog = ShadowDialog.getLatestDialog().findViewById(R.id.txtNameVideo).getRootView();
        assertEquals("beach.jpg", ((TextView) dialog.findViewById(R.id.txtNameVideo)).getText().toString());
        dialog.findViewById(R.id.btnDeleteVideo).performClick();
        MediaStoreStandIn.answerDeleteRequests(activity, true);
        Host.idle();
        assertTrue(activity.isFinishing());
        assertEquals(List.of("camera.jpg", "cat.png", "hill.jpg"), photoNames());
    }

    @Test
    public void photoDeletedFromAnAlbumLeavesThePhotosTab() throws Exception {
        MainActivity main = Host.start(Host.media());
        AlbumActivity album = BrowseTest.openAlbum(main, "Trips");
        RecyclerView grid = album.findViewById(R.id.recyclerViewPhotos);
        grid.findViewHolderForAdapterPosition(1).itemView.performClick();
        // The viewer is built from the album's start request directly, not through open, so
        // lastViewer is left untouched.
        PhotoActivity activity = Robolectric.buildActivity(PhotoActivity.class,
                shadowOf(album).getNextStartedActivity()).setup().get();
        tapInSheet(activity, R.id.btnDeleteVideo);
        ShadowDialog.getLatestDialog().findViewById(R.id.btnDeleteVideo).performClick();
        MediaStoreStandIn.answerDeleteRequests(activity, true);
        Host.idle();
        // hill.jpg, the album's second photo, is also removed from the Photos tab's list.
        assertEquals(List.of("camera.jpg", "beach.jpg", "cat.png"), photoNames());
    }
}
