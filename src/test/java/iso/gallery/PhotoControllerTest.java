/*
 * Checks PhotoController's static filter list against the FilterType enum, and checks for each
 * type whether its helpers show the strength slider and the colour list.
 */
package iso.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.slider.Slider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import iso.gallery.controller.PhotoController;
import iso.gallery.model.Filter;
import iso.gallery.util.FilterType;
import iso.gallery.view.viewer.AlbumActivity;
import jp.wasabeef.glide.transformations.gpu.GPUFilterTransformation;

@RunWith(RobolectricTestRunner.class)
public class PhotoControllerTest {

    @Test
    public void everyFilterTypeHasItsFilterAndOnlyNoneLeavesThePhoto() {
        List<Filter> filters = PhotoController.getFilters();
        // There is one filter per enum constant, stored at that constant's ordinal, which the
        // later lookups by ordinal rely on.
        assertEquals(FilterType.values().length, filters.size());
        for (Filter filter : filters) {
            assertEquals(filter.getFilterType(), FilterType.values()[filters.indexOf(filter)]);
            // A null transformation marks the unfiltered photo, and only NONE may have it.
            assertEquals(filter.getFilterType() == FilterType.NONE, filter.getTransformation() == null);
        }
        assertEquals("False color", filters.get(FilterType.FALSE_COLOR.ordinal()).getTitle());
        // Kinds that glide-transformations lacks run their GPUImage filter.
        assertTrue(filters.get(FilterType.GAMMA.ordinal()).getTransformation() instanceof GPUFilterTransformation);
    }

    @Test
    public void sliderShowsInRangeForFiltersWithAStrengthAndColoursOnlyForColor() {
        // The activity only supplies the context for the slider and the list built below.
        AlbumActivity activity = Robolectric.buildActivity(AlbumActivity.class).setup().get();
        Slider slider = new Slider(activity);
        RecyclerView colors = new RecyclerView(activity);
        int withSlider = 0;
        for (FilterType filterType : FilterType.values()) {
            // Each type starts from a wide range with the value at its lower end. A type whose
            // slider stays hidden must leave the value at -10000, while a shown one must move it
            // strictly inside its own range.
            slider.setValueFrom(-10000f);
            slider.setValueTo(10000f);
            slider.setValue(-10000f);
            PhotoController.configSlider(slider, filterType);
            PhotoController.setSliderVisibility(slider, filterType);
            if (slider.getVisibility() == View.VISIBLE) {
                withSlider++;
                assertTrue(filterType + " starts outside its range", slider.getValueFrom() < slider.getValue()
                        && slider.getValue() < slider.getValueTo());
            } else {
                assertEquals(-10000f, slider.getValue(), 0f);
            }
            PhotoController.setRViewColorsVisibility(colors, filterType);
            // The colour list is visible for COLOR and hidden for every other type.
            assertEquals(filterType == FilterType.COLOR, colors.getVisibility() == View.VISIBLE);
        }
        // At least one type shows the slider and at least one hides it.
        assertTrue(withSlider > 0 && withSlider < FilterType.values().length);
    }
}
