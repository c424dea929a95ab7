/*
 * Drives the main screen and the album screen in Robolectric over the media that Host generates,
 * checking the permission request, the three tabs, the photo, album and video grids, and how
 * pinches change their columns. Each test starts a fresh MainActivity with Host.start, which
 * returns once the grids have filled. The static helpers then reach each page through
 * MainActivity's static pager adapter and read cells by adapter position, so they rely on those
 * cells having been laid out. Album tests tap an album cell, take the Intent that the tap recorded
 * on the shadow activity and build AlbumActivity from it themselves.
 */
package iso.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.text.format.Formatter;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import iso.gallery.adapter.PhotoAdapter;
import iso.gallery.model.Photo;
import iso.gallery.view.MainActivity;
import iso.gallery.view.viewer.AlbumActivity;
import iso.gallery.view.viewer.PhotoActivity;
import iso.gallery.viewholder.AlbumViewHolder;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BrowseTest {

    /**
     * Position 0 is the Photos page, 1 Albums and 2 Videos, in the tab order checked in the first
     * test; requireView throws if the page's view does not exist yet.
     */
    static View page(int position) {
        return MainActivity.getAdapter().getItem(position).requireView();
    }

    static String title(View view) {
        return ((TextView) view.findViewById(R.id.txtTitle)).getText().toString();
    }

    /**
     * Keeps the adapter's order, so comparing against a List also checks the sorting.
     */
    static List<String> names(List<Photo> photos) {
        List<String> names = new ArrayList<>();
        photos.forEach(photo -> names.add(photo.getName()));
        return names;
    }

    /**
     * Each album's name and count, once its cover has loaded.
     */
    static Map<String, String> albumCounts() throws InterruptedException {
        RecyclerView albums = page(1).findViewById(R.id.recyclerViewAlbums);
        Map<String, String> counts = new HashMap<>();
        for (int i = 0; i < albums.getAdapter().getItemCount(); i++) {
            // findViewHolderForAdapterPosition gives null for a cell that is not laid out, so this
            // expects every album cell to be on screen.
            AlbumViewHolder holder = (AlbumViewHolder) albums.findViewHolderForAdapterPosition(i);
            counts.put(holder.txtName.getText().toString(), holder.txtNrPhotos.getText().toString());
            // The loop moves on only once this cover has a drawable, so no cover load is still in
            // flight when the test asserts or pinches.
            Host.await(() -> holder.img.getDrawable() != null);
        }
        return counts;
    }

    /**
     * Taps the album of that name and starts the AlbumActivity that the tap asked for.
     */
    static AlbumActivity openAlbum(MainActivity activity, String name) {
        RecyclerView albums = page(1).findViewById(R.id.recyclerViewAlbums);
        for (int i = 0; i < albums.getAdapter().getItemCount(); i++) {
            // The Trips2 test depends on an exact name match here: "Trips" must not pick the
            // Trips2 cell.
            AlbumViewHolder holder = (AlbumViewHolder) albums.findViewHolderForAdapterPosition(i);
            if (holder.txtName.getText().toString().equals(name)) {
                holder.itemView.performClick();
            }
        }
        // Pops the intent that the click recorded; Robolectric does not start the next activity
        // itself.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // setup runs the activity through create, start and resume and makes it visible, so its
        // grid exists; idle then runs the pending layout pass.
        AlbumActivity album = Robolectric.buildActivity(AlbumActivity.class, intent).setup().get();
        Host.idle();
        return album;
    }

    static List<String> albumPhotoNames(AlbumActivity album) {
        RecyclerView grid = album.findViewById(R.id.recyclerViewPhotos);
        // Reads the adapter's list rather than the cells, so the order holds even for photos
        // scrolled off screen.
        return names(((PhotoAdapter) grid.getAdapter()).photos);
    }

    @Test
    public void startAsksForStorageAndShowsTheThreeTabs() throws Exception {
        MainActivity activity = Host.start(Host.media());
        // Passes when both video and image read permissions are among those last requested,
        // whatever else was asked for.
        List<String> asked = Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        assertTrue(asked.contains(Manifest.permission.READ_MEDIA_IMAGES) && asked.contains(Manifest.permission.READ_MEDIA_VIDEO));
        TabLayout tabs = activity.findViewById(R.id.tabLayout);
        assertEquals(3, tabs.getTabCount());
        assertEquals("Photos", tabs.getTabAt(0).getText());
        assertEquals("Albums", tabs.getTabAt(1).getText());
        assertEquals("Videos", tabs.getTabAt(2).getText());
    }

    @Test
    public void photoGridListsImagesNewestFirstAndPinchShowsCaptionsAtTwoColumns() throws Exception {
        MainActivity activity = Host.start(Host.media());
        RecyclerView grid = page(0).findViewById(R.id.recyclerViewPhotos);
        PhotoAdapter adapter = (PhotoAdapter) grid.getAdapter();
        // Host.media dates each file one minute older than the file listed before it, so camera,
        // beach, cat, hill is newest first; clip.mp4 is a video and stays off this grid.
        assertEquals(List.of("camera.jpg", "beach.jpg", "cat.png", "hill.jpg"), names(adapter.photos));
        // The title is the tab name, a bullet operator and the item count, here the four images.
        assertEquals("Photos \u2219 4", title(page(0)));
        GridLayoutManager layout = (GridLayoutManager) grid.getLayoutManager();
        assertEquals(4, layout.getSpanCount());

        // The span between the fingers closes from 480 to 280 and the grid drops from four columns
        // to two.
        Host.pinch(grid, 480, 440, 400, 360, 320, 280);
        assertEquals(2, layout.getSpanCount());
        TextView caption = grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.txtNameSize);
        assertEquals(View.VISIBLE, caption.getVisibility());
        // The caption drops the extension, camera.jpg becoming camera, and formats the size for
        // the activity's locale, so the expected text is built the same way.
        assertEquals("camera \u2219 " + Formatter.formatFileSize(activity, adapter.photos.get(0).getSize()),
                caption.getText().toString());

        // A widening pinch from 200 to 440 takes the grid back to four columns.
        Host.pinch(grid, 200, 240, 280, 320, 360, 400, 440);
        assertEquals(4, layout.getSpanCount());
    }

    @Test
    public void albumsShowEachFolderWithCoverNameAndCountAndPinchSwitchesToList() throws Exception {
        Host.start(Host.media());
        RecyclerView albums = page(1).findViewById(R.id.recyclerViewAlbums);
        // Trips holds beach and hill, Pets holds cat, and Camera holds the DCIM photo; the counts
        // are compared as the text the cells show.
        assertEquals(Map.of("Trips", "2", "Pets", "1", "Camera", "1"), albumCounts());
        assertEquals(3, ((GridLayoutManager) albums.getLayoutManager()).getSpanCount());

        Host.pinch(albums, 480, 440, 400, 360);
        // A closing pinch replaces the grid with a list layout manager whose rows lay out
        // horizontally.
        assertEquals(LinearLayoutManager.class, albums.getLayoutManager().getClass());
        View row = albums.findViewHolderForAdapterPosition(0).itemView;
        assertEquals(LinearLayout.HORIZONTAL, ((LinearLayout) row).getOrientation());

        Host.pinch(albums, 200, 240, 280, 320, 360, 400, 440);
        // The layout manager is fetched again because the widening pinch installs a new grid with
        // three columns.
        assertEquals(3, ((GridLayoutManager) albums.getLayoutManager()).getSpanCount());
    }

    @Test
    public void albumOpensOnItsOwnPhotosNewestFirst() throws Exception {
        AlbumActivity album = openAlbum(Host.start(Host.media()), "Trips");
        assertEquals("Trips \u2219 2", title(album.getWindow().getDecorView()));
        assertEquals(List.of("beach.jpg", "hill.jpg"), albumPhotoNames(album));
        RecyclerView grid = album.findViewById(R.id.recyclerViewPhotos);

        // Position 1 is hill.jpg, the older of the two Trips photos, and it travels to
        // PhotoActivity as a Photo parcelable under photoKey.
        grid.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent show = shadowOf(album).getNextStartedActivity();
        assertEquals(PhotoActivity.class.getName(), show.getComponent().getClassName());
        assertEquals("hill.jpg", show.<Photo>getParcelableExtra("photoKey").getName());

        album.findViewById(R.id.btnFinish).performClick();
        assertTrue(album.isFinishing());
    }

    @Test
    public void albumTakesNoPhotoOfAFolderWhoseNameExtendsItsName() throws Exception {
        // Every file copies beach.jpg so that it decodes. Trips is a prefix of Trips2, so an album
        // match by path prefix would give Trips three photos instead of one.
        File media = Files.createTempDirectory("trips").toFile();
        for (String name : new String[]{"Trips/a.jpg", "Trips2/b.jpg", "Trips2/c.jpg"}) {
            File file = new File(media, "Pictures/" + name);
            file.getParentFile().mkdirs();
            Files.copy(new File(Host.media(), "Pictures/Trips/beach.jpg").toPath(), file.toPath());
        }
        MainActivity activity = Host.start(media);
        assertEquals(Map.of("Trips", "1", "Trips2", "2"), albumCounts());
        assertEquals(List.of("a.jpg"), albumPhotoNames(openAlbum(activity, "Trips")));
    }

    @Test
    public void videoGridShowsDurationAndSizeExceptAtFourColumns() throws Exception {
        // A zone half an hour off UTC leaves a length's minutes as they are.
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
        // The finally block puts the default zone back even when an assertion fails, so later
        // tests in the same JVM see the usual zone.
        try {
            videoGrid();
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    private void videoGrid() throws Exception {
        MainActivity activity = Host.start(Host.media());
        RecyclerView grid = page(2).findViewById(R.id.recyclerViewVideos);
        assertEquals("Videos \u2219 1", title(page(2)));
        assertEquals(1, grid.getAdapter().getItemCount());
        TextView info = grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.txtDuration);
        long size = new java.io.File(Host.media(), "clip.mp4").length();
        // The clip runs two seconds, so it shows as 00:02, followed by its size on disk.
        assertEquals("00:02 \u2219 " + Formatter.formatFileSize(activity, size), info.getText().toString());
        assertEquals(View.VISIBLE, info.getVisibility());

        // A widening pinch from 200 to 360 takes the grid to four columns, where the duration line
        // is GONE; the holder is looked up again after the relayout.
        Host.pinch(grid, 200, 240, 280, 320, 360);
        GridLayoutManager layout = (GridLayoutManager) grid.getLayoutManager();
        assertEquals(4, layout.getSpanCount());
        info = grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.txtDuration);
        assertEquals(View.GONE, info.getVisibility());

        // A closing pinch from 480 to 280 takes the grid to a single column.
        Host.pinch(grid, 480, 440, 400, 360, 320, 280);
        assertEquals(1, layout.getSpanCount());
    }
}
