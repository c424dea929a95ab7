package iso.gallery.controller;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PointF;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.transition.TransitionManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.material.slider.Slider;

import iso.gallery.R;
import iso.gallery.adapter.PhotoAdapter;
import iso.gallery.model.Filter;
import iso.gallery.model.Photo;
import iso.gallery.util.FilterType;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.Locale;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageCrosshatchFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFalseColorFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageGammaFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageHalftoneFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageHueFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageLuminanceFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSaturationFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSobelEdgeDetectionFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageWhiteBalanceFilter;
import jp.wasabeef.glide.transformations.BlurTransformation;
import jp.wasabeef.glide.transformations.ColorFilterTransformation;
import jp.wasabeef.glide.transformations.GrayscaleTransformation;
import jp.wasabeef.glide.transformations.gpu.BrightnessFilterTransformation;
import jp.wasabeef.glide.transformations.gpu.ContrastFilterTransformation;
import jp.wasabeef.glide.transformations.gpu.GPUFilterTransformation;
import jp.wasabeef.glide.transformations.gpu.InvertFilterTransformation;
import jp.wasabeef.glide.transformations.gpu.KuwaharaFilterTransformation;
import jp.wasabeef.glide.transformations.gpu.PixelationFilterTransformation;
import jp.wasabeef.glide.transformations.gpu.SepiaFilterTransformation;
import jp.wasabeef.glide.transformations.gpu.SketchFilterTransformation;
import jp.wasabeef.glide.transformations.gpu.SwirlFilterTransformation;
import jp.wasabeef.glide.transformations.gpu.ToonFilterTransformation;
import jp.wasabeef.glide.transformations.gpu.VignetteFilterTransformation;

/**
 * Static helpers for the photo grids and the photo editor: loading photos from MediaStore,
 * pinch-to-resize of the grid columns, and the filters, colours and stickers of the editor.
 */
public class PhotoController {

    /**
     * Slider range of each filter that has a strength: from, to and the value it starts at.
     * Filters missing here have no slider.
     */
    private static final EnumMap<FilterType, float[]> SLIDER_VALUES = new EnumMap<>(FilterType.class);

    static {
        SLIDER_VALUES.put(FilterType.CONTRAST, new float[]{0f, 4f, 1.5f});
        SLIDER_VALUES.put(FilterType.BRIGHTNESS, new float[]{-1f, 1f, 0.3f});
        SLIDER_VALUES.put(FilterType.BLUR, new float[]{1f, 25f, 10f});
        SLIDER_VALUES.put(FilterType.PIXELATION, new float[]{1f, 50f, 10f});
        SLIDER_VALUES.put(FilterType.SWIRL, new float[]{0f, 2f, 1f});
        SLIDER_VALUES.put(FilterType.GAMMA, new float[]{0f, 3f, 2f});
        SLIDER_VALUES.put(FilterType.SATURATION, new float[]{0f, 2f, 0.3f});
        SLIDER_VALUES.put(FilterType.HUE, new float[]{0f, 360f, 90f});
        SLIDER_VALUES.put(FilterType.KUWAHARA, new float[]{1f, 25f, 10f});
        SLIDER_VALUES.put(FilterType.WHITE_BALANCE, new float[]{2000f, 8000f, 3000f});
    }

    /**
     * Loads all external images, newest first, and writes the count into the text view. Both
     * arguments are weak references; if either is gone, an empty list is returned and no query
     * runs.
     */
    public static ArrayList<Photo> getPhotos(WeakReference<Context> contextRef,
                                             WeakReference<TextView> textRef) {
        ArrayList<Photo> photos = new ArrayList<>();
        Context context = contextRef.get();
        TextView textView = textRef.get();

        if (context == null || textView == null)
            return photos;

        String[] projection = {
                MediaStore.Images.Media.DATA,
                MediaStore.Images.Media.SIZE,
                MediaStore.Images.Media.DISPLAY_NAME,
                MediaStore.Images.Media._ID,
        };

        Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                projection,
                null,
                null,
                MediaStore.Images.Media.DATE_TAKEN + " DESC");

        int pathColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        int sizeColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.SIZE);
        int nameColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DISPLAY_NAME);
        int idColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID);

        String title = "Photos \u2219 " + cursor.getCount();
        textView.post(() -> textView.setText(title));

        while (cursor.moveToNext()) {
            Uri contentUri = ContentUris.withAppendedId(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI, cursor.getLong(idColumn));
            photos.add(new Photo(contentUri,
                    cursor.getString(nameColumn),
                    cursor.getString(pathColumn),
                    cursor.getLong(sizeColumn)));
        }

        cursor.close();

        return photos;
    }

    /**
     * Pinch listener that moves the grid one column step per accepted event, staying within 2 to 4
     * columns: the name and size caption shows at 2. As in the other grids, fingers closing
     * removes a column.
     */
    public static ScaleGestureDetector.SimpleOnScaleGestureListener getScaleGestureListener(RecyclerView recyclerView,
                                                                       PhotoAdapter photoAdapter,
                                                                       ConstraintLayout constraintLayout) {
        return new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScaleBegin(ScaleGestureDetector detector) {
                recyclerView.stopScroll();
                return super.onScaleBegin(detector);
            }

            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                GridLayoutManager layoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
                // The same thresholds as the video grid: over 200 px apart and 200 ms since the
                // last accepted step.
                if (layoutManager == null || detector.getCurrentSpan() <= 200 || detector.getTimeDelta() <= 200)
                    return false;

                float spanChange = detector.getCurrentSpan() - detector.getPreviousSpan();
                int spanCount = layoutManager.getSpanCount() + (spanChange < -1 ? -1 : spanChange > 1 ? 1 : 0);
                if (spanCount == layoutManager.getSpanCount() || spanCount < 2 || spanCount > 4)
                    return false;

                recyclerView.post(() -> {
                    TransitionManager.beginDelayedTransition(constraintLayout);
                    layoutManager.setSpanCount(spanCount);
                    photoAdapter.setSpanCount(spanCount);
                    photoAdapter.notifyDataSetChanged();
                });
                return true;
            }
        };
    }

    /**
     * The colour row: position 0 stands for the colour picker and shows a rainbow; the others tint
     * the photo. White sits at position 6, the one that ColorsAdapter marks at first.
     */
    public static ArrayList<Integer> getColors() {
        return new ArrayList<>(Arrays.asList(Color.WHITE, Color.BLACK, Color.GRAY, Color.RED,
                Color.rgb(255, 152, 0), Color.YELLOW, Color.WHITE, Color.GREEN, Color.CYAN,
                Color.BLUE, Color.rgb(156, 39, 176), Color.MAGENTA));
    }

    /**
     * One filter per FilterType, in its order, each at its slider's start value. NONE has no
     * transformation.
     */
    public static ArrayList<Filter> getFilters() {
        ArrayList<Filter> filters = new ArrayList<>();
        for (FilterType filterType : FilterType.values()) {
            float[] values = SLIDER_VALUES.get(filterType);
            String name = filterType.name().replace('_', ' ').toLowerCase(Locale.ROOT);
            filters.add(new Filter(getTransformation(filterType, values == null ? 0 : values[2]),
                    Character.toUpperCase(name.charAt(0)) + name.substring(1), filterType));
        }
        return filters;
    }

    /**
     * The transformation of one kind of filter at the given strength, which filters without a
     * slider ignore. Kinds that glide-transformations lacks run their GPUImage filter.
     */
    private static Transformation<Bitmap> getTransformation(FilterType filterType, float value) {
        switch (filterType) {
            case CONTRAST: return new ContrastFilterTransformation(value);
            case BRIGHTNESS: return new BrightnessFilterTransformation(value);
            case BLUR: return new BlurTransformation((int) value);
            case GRAY: return new GrayscaleTransformation();
            case COLOR: return new ColorFilterTransformation(Color.argb(126, 98, 0, 238));
            case VIGNETTE: return new VignetteFilterTransformation();
            case INVERT: return new InvertFilterTransformation();
            case PIXELATION: return new PixelationFilterTransformation(value);
            case SEPIA: return new SepiaFilterTransformation();
            case SKETCH: return new SketchFilterTransformation();
            case TOON: return new ToonFilterTransformation();
            case SWIRL: return new SwirlFilterTransformation(0.5f, value, new PointF(0.5f, 0.5f));
            case GAMMA: return new GPUFilterTransformation(new GPUImageGammaFilter(value));
            case SATURATION: return new GPUFilterTransformation(new GPUImageSaturationFilter(value));
            case LUMINANCE: return new GPUFilterTransformation(new GPUImageLuminanceFilter());
            case HUE: return new GPUFilterTransformation(new GPUImageHueFilter(value));
            case CROSSHATCH: return new GPUFilterTransformation(new GPUImageCrosshatchFilter());
            case SOBE: return new GPUFilterTransformation(new GPUImageSobelEdgeDetectionFilter());
            case FALSE_COLOR: return new GPUFilterTransformation(new GPUImageFalseColorFilter());
            case HALFTONE: return new GPUFilterTransformation(new GPUImageHalftoneFilter());
            case KUWAHARA: return new KuwaharaFilterTransformation((int) value);
            case WHITE_BALANCE: return new GPUFilterTransformation(new GPUImageWhiteBalanceFilter(value, 0f));
            default: return null;
        }
    }

    public static ArrayList<Integer> getStickers() {
        return new ArrayList<>(Arrays.asList(R.drawable.sticker_red, R.drawable.sticker_green,
                R.drawable.sticker_blue, R.drawable.sticker_yellow));
    }

    /**
     * Moves the view up above the screen, out of sight, once it has its height. The filters sheet
     * slides it back down as it opens.
     */
    public static void moveLayoutTop(View view) {
        view.post(() -> view.setTranslationY(-view.getHeight()));
    }

    /**
     * Sets the slider's range and start value for filters that have a strength.
     */
    public static void configSlider(Slider slider, FilterType filterType) {
        float[] values = SLIDER_VALUES.get(filterType);
        if (values != null) {
            slider.setValueFrom(values[0]);
            slider.setValueTo(values[1]);
            slider.setValue(values[2]);
        }
    }

    public static void setSliderVisibility(Slider slider, FilterType filterType) {
        slider.setVisibility(SLIDER_VALUES.containsKey(filterType) ? View.VISIBLE : View.GONE);
    }

    public static void setRViewColorsVisibility(RecyclerView recyclerView, FilterType filterType) {
        recyclerView.setVisibility(filterType == FilterType.COLOR ? View.VISIBLE : View.GONE);
    }

    /**
     * Loads the photo into the view through the transformation; with none, the plain photo. The
     * caches are skipped, since every filter is drawn on the same path.
     */
    public static void applyFilter(String path, Transformation<Bitmap> transformation, ImageView imageView, Activity activity) {
        RequestOptions options = new RequestOptions().diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true);
        if (transformation != null) {
            options = options.transform(transformation);
        }
        Glide.with(activity).load(path).apply(options).into(imageView);
    }

    /**
     * Applies the same kind of filter again at the slider's value.
     */
    public static void applyNewFilterValues(float value, FilterType filterType, String path, ImageView imageView, Activity activity) {
        applyFilter(path, getTransformation(filterType, value), imageView, activity);
    }
}
