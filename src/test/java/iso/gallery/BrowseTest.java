package iso.gallery;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.Arrays;
import java.util.List;

import iso.gallery.view.MainActivity;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BrowseTest {

    @Test
    public void startAsksForStorageAndShowsTheThreeTabs() throws Exception {
        MainActivity activity = Host.start(Host.media());
        List<String> asked = Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        assertEquals(true, asked.contains(Manifest.permission.READ_MEDIA_IMAGES) && asked.contains(Manifest.permission.READ_MEDIA_VIDEO));
        TabLayout tabs = activity.findViewById(R.id.tabLayout);
        assertEquals(3, tabs.getTabCount());
        assertEquals("Photos", tabs.getTabAt(0).getText());
        assertEquals("Albums", tabs.getTabAt(1).getText());
        assertEquals("Videos", tabs.getTabAt(2).getText());
        ViewPager pager = activity.findViewById(R.id.viewPager);
        TextView title = pager.getChildAt(0).findViewById(R.id.txtTitle);
        assertEquals("Photos \u2219 4", title.getText().toString());
    }
}
