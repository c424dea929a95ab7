/*
 * Full-screen viewer and editor for one photo passed in the intent. Glide loads the image into the
 * source view of a PhotoEditorView. Filters and colour tints redraw that source from photoRaw's
 * path, while PhotoEditor layers brush strokes, text, emoji and stickers over it. A bottom sheet
 * of filters drives the layout: sliding it scales and moves the photo, and its state switches
 * zoom, the edit buttons and brush mode. Bottom sheets and dialogs report back through the
 * listener interfaces this class implements, and crop and delete results return through
 * onActivityResult.
 */
package iso.gallery.view.viewer;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.graphics.ColorUtils;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.slider.Slider;
import com.viven.imagezoom.ImageZoomHelper;
import com.yalantis.ucrop.UCrop;

import iso.gallery.R;
import iso.gallery.adapter.ColorsAdapter;
import iso.gallery.adapter.FiltersAdapter;
import iso.gallery.controller.MediaController;
import iso.gallery.controller.PhotoController;
import iso.gallery.model.Filter;
import iso.gallery.model.Photo;
import iso.gallery.util.BitmapUtils;
import iso.gallery.util.BrushListener;
import iso.gallery.util.ColorListener;
import iso.gallery.util.ColorUtil;
import iso.gallery.util.CropUtils;
import iso.gallery.util.EmojiListener;
import iso.gallery.util.FilterListener;
import iso.gallery.util.MediaListener;
import iso.gallery.util.MediaTypeAction;
import iso.gallery.util.SetWallpaperListener;
import iso.gallery.util.StickerListener;
import iso.gallery.util.StorageUtils;
import iso.gallery.util.TextListener;
import iso.gallery.util.TypeScreen;
import iso.gallery.util.tasks.SetWallpaperTask;
import iso.gallery.view.bottomsheet.BrushBottomSheet;
import iso.gallery.view.bottomsheet.EmojiBottomSheet;
import iso.gallery.view.bottomsheet.MediaBottomSheet;
import iso.gallery.view.bottomsheet.SetWallpaperBottomSheet;
import iso.gallery.view.bottomsheet.StickerBottomSheet;
import iso.gallery.view.dialog.DeleteMediaDialogFragment;
import iso.gallery.view.dialog.TextDialogFragment;

import ja.burhanrashid52.photoeditor.PhotoEditor;
import ja.burhanrashid52.photoeditor.PhotoEditorView;
import ja.burhanrashid52.photoeditor.TextStyleBuilder;

import java.util.ArrayList;
import java.util.Collections;

import jp.wasabeef.glide.transformations.ColorFilterTransformation;

import yuku.ambilwarna.AmbilWarnaDialog;

public class PhotoActivity extends AppCompatActivity implements
        MediaListener,
        FilterListener,
        ColorListener,
        AmbilWarnaDialog.OnAmbilWarnaListener,
        EmojiListener,
        BrushListener,
        TextListener,
        StickerListener,
        SetWallpaperListener {

    private ImageZoomHelper imageZoomHelper;
    private ImageView imgArrow;
    private int photoPosition;
    private View layoutViewPhoto;
    private RecyclerView recyclerViewFilters, recyclerViewColors;
    private ImageButton btnEdit, btnSticker, btnText, btnWallpaper, btnMore, btnCrop, btnEmoji, btnBrush, btnEraser;
    private View layoutButtons;
    private PhotoEditorView photoEditorView;
    private ImageView img;
    private BottomSheetBehavior<LinearLayout> bottomSheetFilters;
    private FiltersAdapter filtersAdapter;
    private Slider sliderFilter;
    private View layoutButtonsTop;
    private LottieAnimationView animSettingWallpaper;
    private LottieAnimationView animDoneWallpaper;
    /**
     * Mirrors PhotoEditor's brush mode; toggleBrushMode flips it and hiding the filter sheet
     * clears it.
     */
    private boolean brushEnabled = false;
    private PhotoEditor photoEditor;
    /**
     * The photo being shown. Its path is replaced after a crop or a successful save, so later
     * filters and wallpapers start from the newest image.
     */
    private Photo photoRaw;
    /**
     * Stays null until a filter is clicked; while it is null, slider changes and sheet expansion
     * change nothing.
     */
    private Filter filterSelected = null;
    /**
     * Request code handed to the crop screen and matched again in onActivityResult.
     */
    public static final int IMG_CROP_CODE = 333;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo);

        // Must run before init, because init builds the FiltersAdapter from photoRaw's path.
        getExtras();
        init();
        setListeners();
        setAdapterFilters();
        setAdapterColors();
        PhotoController.moveLayoutTop(layoutButtonsTop);
        Glide.with(PhotoActivity.this).load(photoRaw.getPath()).into(img);
        // Starts with the filter sheet hidden, so only the photo and the buttons show until Edit
        // moves it to collapsed.
        bottomSheetFilters.setState(BottomSheetBehavior.STATE_HIDDEN);
    }

    private void init() {
        photoEditorView = findViewById(R.id.photoEditorView);
        // Glide loads and filters draw into this source ImageView inside the editor view.
        img = photoEditorView.getSource();
        imageZoomHelper = new ImageZoomHelper(this);
        // Makes the whole editor view pinch-zoomable; the helper receives its touches through
        // dispatchTouchEvent.
        ImageZoomHelper.setViewZoomable(photoEditorView);
        photoEditor = new PhotoEditor.Builder(this, photoEditorView)
                .setPinchTextScalable(true)
                .build();
        btnWallpaper = findViewById(R.id.btnWallpaper);
        btnMore = findViewById(R.id.btnMore);
        layoutViewPhoto = findViewById(R.id.layoutViewPhoto);
        btnEdit = findViewById(R.id.btnEdit);
        btnText = findViewById(R.id.btnText);
        btnCrop = findViewById(R.id.btnCrop);
        btnSticker = findViewById(R.id.btnSticker);
        btnEmoji = findViewById(R.id.btnEmoji);
        btnBrush = findViewById(R.id.btnBrush);
        btnEraser = findViewById(R.id.btnEraser);
        bottomSheetFilters = BottomSheetBehavior.from(findViewById(R.id.bottomSheetFilters));
        recyclerViewFilters = findViewById(R.id.recyclerViewFilters);
        recyclerViewColors = findViewById(R.id.recyclerViewColors);
        imgArrow = findViewById(R.id.imgArrow);
        layoutButtons = findViewById(R.id.layoutButtons);
        sliderFilter = findViewById(R.id.sliderFilter);
        // Takes photoRaw's path, so photoRaw has to be set before this line.
        filtersAdapter = new FiltersAdapter(this, photoRaw.getPath(), this);
        layoutButtonsTop = findViewById(R.id.layoutButtonsTop);
        animSettingWallpaper = findViewById(R.id.animSettingWallpaper);
        animDoneWallpaper = findViewById(R.id.animDoneWallpaper);
    }

    private void getExtras() {
        try {
            Bundle extras = getIntent().getExtras();
            // When extras or the photo are absent, the NullPointerException from this chain is
            // caught and photoRaw and photoPosition keep their defaults.
            photoRaw = extras.getParcelable("photoKey");
            // A delete removes the photo from the Photos tab, so its position is the one there:
            // "photoPositionKey" is the position in the grid that opened it, an album's perhaps.
            photoPosition = MediaController.getPhotoPosition(photoRaw.getUri());
        } catch (NullPointerException e) {
            e.getMessage();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Two results arrive here: the delete confirmation (REQ_CODE_DELETE) and the crop screen
        // started with IMG_CROP_CODE.
        switch (requestCode) {
            case MediaController.REQ_CODE_DELETE:
                if (resultCode == RESULT_OK) {
                    // The photo is removed from the Photos list and the viewer closed only when
                    // the delete was approved; on cancel nothing changes.
                    MediaController.deletePhotoFromAdapter(photoPosition);
                    finish();
                }
                break;
            case IMG_CROP_CODE:
                if (resultCode == RESULT_OK && data != null) {
                    try {
                        Uri imageUri = UCrop.getOutput(data);
                        if (imageUri != null) {
                            // Caching is switched off so Glide reads the crop output fresh rather
                            // than serving an image it stored earlier.
                            Glide.with(this).load(imageUri).diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).into(img);
                            // Later filters, slider changes and wallpapers read this path, so they
                            // now start from the cropped image.
                            photoRaw.setPath(imageUri.getPath());
                        }
                    } catch (NullPointerException e) {
                        e.getMessage();
                    }
                }
                break;
        }
    }

    private void setListeners() {
        btnWallpaper.setOnClickListener(v -> new SetWallpaperBottomSheet(this).show(getSupportFragmentManager(), SetWallpaperBottomSheet.class.getName()));
        btnMore.setOnClickListener(v -> new MediaBottomSheet(this).show(getSupportFragmentManager(), MediaBottomSheet.class.getName()));
        bottomSheetFilters.addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {
                // Zoom is on only while the sheet is hidden or moving between states; collapsed
                // and expanded both turn it off.
                ImageZoomHelper.setZoom(photoEditorView, newState != BottomSheetBehavior.STATE_COLLAPSED && newState != BottomSheetBehavior.STATE_EXPANDED);
                // The overlay tools are disabled only while the sheet is fully expanded; when
                // collapsed they stay usable.
                boolean enabled = newState != BottomSheetBehavior.STATE_EXPANDED;
                btnText.setEnabled(enabled);
                btnCrop.setEnabled(enabled);
                btnSticker.setEnabled(enabled);
                btnEmoji.setEnabled(enabled);
                btnBrush.setEnabled(enabled);
                btnEraser.setEnabled(enabled);

                switch (newState) {
                    case BottomSheetBehavior.STATE_EXPANDED:
                        // Expanding again brings back the slider and colour list for the current
                        // filter, which onSlide hid during the drag.
                        if (filterSelected != null) {
                            PhotoController.setSliderVisibility(sliderFilter, filterSelected.getFilterType());
                            PhotoController.setRViewColorsVisibility(recyclerViewColors, filterSelected.getFilterType());
                        }
                        break;
                    case BottomSheetBehavior.STATE_HIDDEN:
                        // Hiding the sheet ends brush mode. The button tint, the editor, the flag
                        // and the adapter are reset together so they match what toggleBrushMode
                        // expects.
                        btnBrush.setImageTintList(ColorStateList.valueOf(Color.WHITE));
                        photoEditor.setBrushDrawingMode(false);
                        brushEnabled = false;
                        filtersAdapter.setBrushModeEnabled(false);
                        break;
                }
            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {
                // Positive offsets run from collapsed (0) to expanded (1). At 0.5 the arrow turns
                // 90 degrees, the photo shrinks to 0.875 scale and rises 125 px, and the bottom
                // buttons are half transparent.
                if (slideOffset > 0) {
                    imgArrow.setRotation(180 * slideOffset);
                    photoEditorView.setScaleX(1 - 0.25f * slideOffset);
                    photoEditorView.setScaleY(1 - 0.25f * slideOffset);
                    photoEditorView.setTranslationY(-(250 * slideOffset));
                    layoutButtons.setAlpha(1 - slideOffset);
                }
                // Negative offsets run from collapsed (0) to hidden (-1). At -1 the photo layout
                // sits in place and the top buttons are raised by their full height; at 0 the top
                // buttons are back in place and the photo layout is pushed down by its own height.
                if (slideOffset < 0) {
                    layoutViewPhoto.setTranslationY((1 + slideOffset) * (layoutViewPhoto.getHeight()));
                    layoutButtonsTop.setTranslationY(slideOffset * layoutButtonsTop.getHeight());
                }
                // Every slide callback hides the slider and colour list; the STATE_EXPANDED branch
                // above shows them again.
                sliderFilter.setVisibility(View.GONE);
                recyclerViewColors.setVisibility(View.GONE);
            }
        });
        btnEdit.setOnClickListener(view -> bottomSheetFilters.setState(BottomSheetBehavior.STATE_COLLAPSED));
        sliderFilter.addOnChangeListener((slider, value, fromUser) -> {
            // A filter value is applied only when the user moved the slider, a filter is chosen
            // and brush mode is off; values set from code are ignored.
            if (fromUser
                    && filterSelected != null
                    && !photoEditor.getBrushDrawableMode()) {
                PhotoController.applyNewFilterValues(value, filterSelected.getFilterType(), photoRaw.getPath(), img, PhotoActivity.this);
            }
        });

        btnCrop.setOnClickListener(view -> {
            // Crops from photoRaw's uri under IMG_CROP_CODE, so the cropped result comes back to
            // onActivityResult.
            CropUtils.cropImage(photoRaw.getUri(), this, IMG_CROP_CODE);
        });

        btnSticker.setOnClickListener(view -> {
            StickerBottomSheet stickerBottomSheet = new StickerBottomSheet(this);
            stickerBottomSheet.show(getSupportFragmentManager(), stickerBottomSheet.getTag());
        });

        btnEmoji.setOnClickListener(view -> {
            EmojiBottomSheet emojiBottomSheet = new EmojiBottomSheet(this);
            emojiBottomSheet.show(getSupportFragmentManager(), emojiBottomSheet.getTag());
        });

        btnBrush.setOnClickListener(view -> {
            toggleBrushMode();
        });

        btnEraser.setOnClickListener(view -> {
            photoEditor.brushEraser();
        });

        btnText.setOnClickListener(view -> {
            new TextDialogFragment(this).show(getSupportFragmentManager(), TextDialogFragment.class.getName());
        });

        // Undo and redo act on what PhotoEditor added (strokes, text, emoji, stickers); filters
        // and crops applied through Glide are not part of that history.
        findViewById(R.id.btnUndo).setOnClickListener(view -> {
            photoEditor.undo();
        });

        findViewById(R.id.btnRedo).setOnClickListener(view -> {
            photoEditor.redo();
        });

        findViewById(R.id.btnSave).setOnClickListener(view -> {
            saveImage();
        });
    }

    /**
     * Turning brush mode on opens BrushBottomSheet, whose colour, opacity and size choices come
     * back through onColorChanged, onOpacityChanged and onBrushSizeChanged, and tints the button
     * purple. Turning it off tints the button white again. The tint is chosen from the old flag
     * value, so it has to be set before brushEnabled flips.
     */
    private void toggleBrushMode() {
        if (!brushEnabled) {
            filtersAdapter.setBrushModeEnabled(true);
            BrushBottomSheet brushBottomSheet = new BrushBottomSheet(this);
            brushBottomSheet.show(getSupportFragmentManager(), brushBottomSheet.getTag());
        } else {
            filtersAdapter.setBrushModeEnabled(false);
        }

        int androidColor = brushEnabled ? Color.WHITE : ResourcesCompat.getColor(getResources(), R.color.purple_500, null);
        btnBrush.setImageTintList(ColorStateList.valueOf(androidColor));
        brushEnabled = !brushEnabled;
        photoEditor.setBrushDrawingMode(brushEnabled);
    }

    private void saveImage() {
        // The save runs only when write permission is already granted; otherwise nothing happens.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            photoEditor.saveAsFile(StorageUtils.getImageFile().getPath(), new PhotoEditor.OnSaveListener() {
                @Override
                public void onSuccess(@NonNull String imagePath) {
                    // Pointing photoRaw at the saved file makes later filters and wallpapers use
                    // the edited image.
                    photoRaw.setPath(imagePath);
                    StorageUtils.notifyNewImage(imagePath, getBaseContext());
                }

                @Override
                public void onFailure(@NonNull Exception exception) {
                    Toast.makeText(PhotoActivity.this, "Image not saved", Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    private void setAdapterFilters() {
        recyclerViewFilters.setAdapter(filtersAdapter);
    }

    private void setAdapterColors() {
        recyclerViewColors.setAdapter(new ColorsAdapter(this));
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // The zoom helper sees every touch first; when it consumes one, normal dispatch to the
        // views is skipped.
        return imageZoomHelper.onDispatchTouchEvent(event) || super.dispatchTouchEvent(event);
    }

    @Override
    public void onBackPressed() {
        // Back steps the sheet down one level, from expanded to collapsed to hidden, and leaves
        // the screen only when the sheet is neither expanded nor collapsed.
        if (bottomSheetFilters.getState() == BottomSheetBehavior.STATE_EXPANDED) {
            bottomSheetFilters.setState(BottomSheetBehavior.STATE_COLLAPSED);
        } else if (bottomSheetFilters.getState() == BottomSheetBehavior.STATE_COLLAPSED) {
            bottomSheetFilters.setState(BottomSheetBehavior.STATE_HIDDEN);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onMenuClickListener(MediaTypeAction action) {
        switch (action) {
            case SHARE:
                MediaController.shareMedia(photoRaw.getUri(), "Share image", "image/jpeg", this);
                break;
            case SHOW_DIALOG_DELETE:
                DeleteMediaDialogFragment deletePhotoDialogFragment = new DeleteMediaDialogFragment(photoRaw.getName(), this);
                deletePhotoDialogFragment.show(getSupportFragmentManager(), deletePhotoDialogFragment.getClass().getSimpleName());
                break;
            case DELETE:
                // On Android 11 (API 30) and later the activity is not closed here; the
                // REQ_CODE_DELETE branch of onActivityResult finishes it once the delete is
                // approved. Older versions delete the file by path and close at once.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    MediaController.deleteMedia(new ArrayList<>(Collections.singletonList(photoRaw.getUri())), this);
                } else {
                    MediaController.deleteMediaFile(photoRaw.getPath(), photoPosition, true, this);
                    finish();
                }
                break;
        }
    }

    @Override
    public void onColorClicked(int color, int position) {
        // Position 0 is the custom color picker entry
        if (position == 0) {
            // Opens a colour picker that starts on a random colour; the colour the user confirms
            // comes back in onOk.
            new AmbilWarnaDialog(this, ColorUtil.getRandomColor(), this).show();
        } else {
            // Tints with the chosen colour at alpha 126 of 255, roughly half opacity, so the photo
            // stays visible under it.
            PhotoController.applyFilter(photoRaw.getPath(), new ColorFilterTransformation(ColorUtils.setAlphaComponent(color, 126)), img, PhotoActivity.this);
        }
    }

    @Override
    public void onCancel(AmbilWarnaDialog dialog) {

    }

    @Override
    public void onOk(AmbilWarnaDialog dialog, int color) {
        // Applies the same half-opacity tint as a preset colour from the list.
        PhotoController.applyFilter(photoRaw.getPath(), new ColorFilterTransformation(ColorUtils.setAlphaComponent(color, 126)), img, PhotoActivity.this);
    }

    @Override
    public void onEmojiClicked(String emoji) {
        photoEditor.addEmoji(emoji);
    }

    @Override
    public void onColorChanged(int color) {
        photoEditor.setBrushColor(color);
    }

    @Override
    public void onOpacityChanged(int opacity) {
        photoEditor.setOpacity(opacity);
    }

    @Override
    public void onBrushSizeChanged(int brushSize) {
        photoEditor.setBrushSize(brushSize);
    }

    @Override
    public void onTextChanged(String text, int color) {
        TextStyleBuilder textStyleBuilder = new TextStyleBuilder();
        textStyleBuilder.withTextColor(color);
        photoEditor.addText(text, textStyleBuilder);
    }

    @Override
    public void onStickerClicked(int sticker) {
        photoEditor.addImage(BitmapUtils.getBitmap(sticker, getResources()));
    }

    @Override
    public void onFilterClicked(Filter filter) {
        // Kept so that slider changes and sheet expansion know which filter type to adjust.
        filterSelected = filter;
        PhotoController.applyFilter(photoRaw.getPath(), filter.getTransformation(), img, PhotoActivity.this);
        PhotoController.configSlider(sliderFilter, filter.getFilterType());
        PhotoController.setSliderVisibility(sliderFilter, filter.getFilterType());
        PhotoController.setRViewColorsVisibility(recyclerViewColors, filter.getFilterType());
    }

    @Override
    public void onButtonSetWallpaperClicked(TypeScreen typeScreen) {
        // The bitmap comes from photoRaw's current path, so a cropped or saved version is used
        // when there is one.
        Bitmap bitmap = BitmapUtils.getBitmap(photoRaw.getPath());
        // Each screen type is passed to SetWallpaperTask as its own integer, 1, 2 or 3, together
        // with the two Lottie animations the task drives.
        switch (typeScreen) {
            case HOME:
                new SetWallpaperTask(this, animDoneWallpaper, animSettingWallpaper).execute(bitmap, 1);
                break;
            case LOCK:
                new SetWallpaperTask(this, animDoneWallpaper, animSettingWallpaper).execute(bitmap, 2);
                break;
            case HOME_LOCK:
                new SetWallpaperTask(this, animDoneWallpaper, animSettingWallpaper).execute(bitmap, 3);
                break;
        }
    }
}
