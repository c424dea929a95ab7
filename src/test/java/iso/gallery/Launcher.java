/*
 * Runs as a Robolectric test that visits the pager's tabs in order. For each index i it switches
 * to page i, waits for images, then reads page i's fragment view and the RecyclerView whose id is
 * GRIDS[i]. It prints the page title with the fragment's txtTitle text, then one line per attached
 * grid cell built by collectTexts. Last, it draws the whole window into one bitmap and saves it as
 * PNG.
 */
package iso.gallery;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import iso.gallery.view.MainActivity;

/**
 * Starts the app in its host, Robolectric, on the images and videos of the folder given as
 * -Dmedia: prints what each tab shows and writes a screenshot of each to target/tab-NAME.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {

    /**
     * Entry i must be the id of the grid on pager page i, and the array's length sets how many
     * tabs are visited.
     */
    private static final int[] GRIDS = {R.id.recyclerViewPhotos, R.id.recyclerViewAlbums, R.id.recyclerViewVideos};

    @Test
    public void start() throws Exception {
        // With no -Dmedia given, getProperty yields null and the File constructor throws
        // NullPointerException.
        MainActivity activity = Host.start(new File(System.getProperty("media")));
        ViewPager pager = activity.findViewById(R.id.viewPager);
        for (int i = 0; i < GRIDS.length; i++) {
            // Passing false switches the page at once, with no smooth scroll.
            pager.setCurrentItem(i, false);
            // Glide loads the cells' images on its own threads.
            for (int frame = 0; frame < 50; frame++) {
                // Fifty rounds of 20 ms sleep give those threads about one second in all.
                Host.idle();
                Thread.sleep(20);
            }
            String name = pager.getAdapter().getPageTitle(i).toString();
            View page = MainActivity.getAdapter().getItem(i).requireView();
            System.out.println("== " + name + ": " + ((TextView) page.findViewById(R.id.txtTitle)).getText());
            RecyclerView grid = page.findViewById(GRIDS[i]);
            // Only cells the RecyclerView has laid out are its children, so rows outside the
            // visible area are not printed.
            for (int cell = 0; cell < grid.getChildCount(); cell++) {
                List<String> texts = new ArrayList<>();
                collectTexts(grid.getChildAt(cell), texts);
                System.out.println("   " + String.join(" | ", texts));
            }
            View root = activity.getWindow().getDecorView();
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            // The cells fade their images in from the first time they are drawn.
            root.draw(new Canvas(bitmap));
            // Advancing the main looper's clock by 500 ms lets the fade run its course before the
            // second draw paints over the same bitmap.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            root.draw(new Canvas(bitmap));
            // The path is relative to the working directory, and FileOutputStream throws if the
            // target folder does not exist.
            File file = new File("target/tab-" + name + ".png");
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("   screenshot: " + file.getAbsolutePath());
        }
    }

    /**
     * Appends, depth first and in child order, the text of each non-empty TextView; a view that is
     * not VISIBLE is skipped with all its children, so a GONE label inside a cell adds nothing.
     */
    private static void collectTexts(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
