/*
 * Pairs a Glide bitmap Transformation with a display title and a FilterType tag. A filter can then
 * be shown by name, applied to a Glide request, and recognised by kind when handed to
 * FilterListener.
 */
package iso.gallery.model;

import android.graphics.Bitmap;

import com.bumptech.glide.load.Transformation;

import iso.gallery.util.FilterType;

public class Filter {
    private final Transformation<Bitmap> transformation;
    private final String title;
    private final FilterType filterType;

    public Filter(Transformation<Bitmap> transformation, String title, FilterType filterType) {
        this.transformation = transformation;
        this.title = title;
        this.filterType = filterType;
    }

    public Transformation<Bitmap> getTransformation() {
        return transformation;
    }

    public String getTitle() {
        return title;
    }

    public FilterType getFilterType() {
        return filterType;
    }
}
