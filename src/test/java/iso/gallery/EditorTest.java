/*
 * Opens the first photo in PhotoActivity through ViewerTest.openPhoto and exercises its editor:
 * wallpaper, filters with their slider and colour list, uCrop, stickers, emoji, text, brush and
 * eraser, undo and redo, saving, and open sheets kept across a rotation. Each test calls open
 * first, which sets the activity and editor fields that every helper reads, and waits until the
 * editor's source image has a drawable. A change to the picture is detected as a new Drawable
 * object on the editor's source and then checked by sampling pixels or channel means. Stickers,
 * emoji and text are found as new children of PhotoEditorView.
 */
package iso.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.Intent;
import android.graphics.BlendMode;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.slider.Slider;
import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.UCropActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

import iso.gallery.model.Photo;
import iso.gallery.util.FilterType;
import iso.gallery.view.bottomsheet.BrushBottomSheet;
import iso.gallery.view.bottomsheet.EmojiBottomSheet;
import iso.gallery.view.bottomsheet.SetWallpaperBottomSheet;
import iso.gallery.view.bottomsheet.StickerBottomSheet;
import iso.gallery.view.dialog.TextDialogFragment;
import iso.gallery.view.viewer.PhotoActivity;
import ja.burhanrashid52.photoeditor.DrawingView;
import ja.burhanrashid52.photoeditor.PhotoEditorView;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditorTest {

    private PhotoActivity activity;
    private PhotoEditorView editor;

    private PhotoActivity open() throws Exception {
        activity = ViewerTest.openPhoto(0);
        editor = activity.findViewById(R.id.photoEditorView);
        // Glide decodes off the main thread, so the test polls until the source has a drawable.
        Host.await(() -> editor.getSource().getDrawable() != null);
        return activity;
    }

    private <T extends Fragment> T shown(Class<T> type) {
        // Idling first commits any pending fragment transactions. A null result tells the callers
        // that a sheet has closed.
        Host.idle();
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        return null;
    }

    private static View cell(View parent, int list, int position) {
        RecyclerView recyclerView = parent.findViewById(list);
        // Scrolling first lets a cell beyond the visible ones be laid out; otherwise
        // findViewHolderForAdapterPosition would return null for it.
        recyclerView.scrollToPosition(position);
        Host.idle();
        return recyclerView.findViewHolderForAdapterPosition(position).itemView;
    }

    private Bitmap shownBitmap() {
        return ((BitmapDrawable) editor.getSource().getDrawable()).getBitmap();
    }

    /**
     * Taps a filter and waits for the photo that it loads.
     */
    private Bitmap tapFilter(FilterType filterType) throws InterruptedException {
        Drawable before = editor.getSource().getDrawable();
        // The filter list is indexed by FilterType ordinal, so reordering the enum constants moves
        // the cells that tests tap.
        cell(activity.getWindow().getDecorView(), R.id.recyclerViewFilters, filterType.ordinal()).performClick();
        // The check is by identity against the drawable from before the tap, so any reload into a
        // new Drawable counts even if the pixels match. The null check rejects a source that is
        // still empty.
        Host.await(() -> editor.getSource().getDrawable() != before && editor.getSource().getDrawable() != null);
        return shownBitmap();
    }

    /**
     * The mean of one colour channel (16 red, 8 green, 0 blue) over the bitmap.
     */
    private static double mean(Bitmap bitmap, int shift) {
        long sum = 0;
        for (int x = 0; x < bitmap.getWidth(); x++) {
            for (int y = 0; y < bitmap.getHeight(); y++) {
                // For pixel 0xFF336699 with shift 16, shifting gives 0xFF33 and masking gives
                // 0x33, its red.
                sum += (bitmap.getPixel(x, y) >> shift) & 0xFF;
            }
        }
        // The cast to double keeps the fraction. A bitmap with no pixels gives 0.0 / 0, which is
        // NaN.
        return (double) sum / (bitmap.getWidth() * bitmap.getHeight());
    }

    /**
     * Asserts that exactly one child was added since the count was taken and returns the last
     * child, where the newest overlay is expected.
     */
    private View added(int childrenBefore) {
        Host.idle();
        assertEquals(childrenBefore + 1, editor.getChildCount());
        return editor.getChildAt(editor.getChildCount() - 1);
    }

    /**
     * Searches depth first and checks the view itself before its children, so it returns the first
     * match in tree order, or null.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private void addSticker() {
        activity.findViewById(R.id.btnSticker).performClick();
        StickerBottomSheet sheet = shown(StickerBottomSheet.class);
        // The sticker sheet offers four stickers. Tapping one adds it to the photo and dismisses
        // the sheet, which the null check then confirms.
        assertEquals(4, ((RecyclerView) sheet.requireView().findViewById(R.id.recyclerViewSticker)).getAdapter().getItemCount());
        cell(sheet.requireView(), R.id.recyclerViewSticker, 0).performClick();
        assertNull(shown(StickerBottomSheet.class));
    }

    private void drag(View view, float fromX, float toX) {
        long now = SystemClock.uptimeMillis();
        // The stroke runs along the view's vertical middle, as DOWN, two MOVEs and UP 50 ms apart,
        // with the first MOVE halfway between the ends.
        float y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, fromX, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_MOVE, toX, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 150, MotionEvent.ACTION_UP, toX, y, 0));
        Host.idle();
    }

    @Test
    public void wallpaperGoesOnTheChosenScreensWithItsAnimations() throws Exception {
        open();
        WallpaperManager wallpaperManager = WallpaperManager.getInstance(activity);
        activity.findViewById(R.id.btnWallpaper).performClick();
        shown(SetWallpaperBottomSheet.class).requireView().findViewById(R.id.btnHome).performClick();
        // The setting animation shows as soon as Home is tapped; only the system wallpaper gets a
        // bitmap and the lock screen stays empty.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.animSettingWallpaper).getVisibility());
        assertNotNull(shadowOf(wallpaperManager).getBitmap(WallpaperManager.FLAG_SYSTEM));
        assertNull(shadowOf(wallpaperManager).getBitmap(WallpaperManager.FLAG_LOCK));
        Host.idle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.animDoneWallpaper).getVisibility());
        // Moves the looper's clock two seconds ahead, by which time the done animation must be
        // hidden again.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(View.GONE, activity.findViewById(R.id.animDoneWallpaper).getVisibility());

        activity.findViewById(R.id.btnWallpaper).performClick();
        // A second pass through the sheet with Lock fills the lock-screen bitmap too.
        shown(SetWallpaperBottomSheet.class).requireView().findViewById(R.id.btnLock).performClick();
        assertNotNull(shadowOf(wallpaperManager).getBitmap(WallpaperManager.FLAG_LOCK));
    }

    @Test
    public void filtersArePreviewedAppliedAndTunedAndColoursTint() throws Exception {
        open();
        activity.findViewById(R.id.btnEdit).performClick();
        Host.idle();
        assertEquals(BottomSheetBehavior.STATE_COLLAPSED,
                BottomSheetBehavior.from(activity.findViewById(R.id.bottomSheetFilters)).getState());
        View decor = activity.getWindow().getDecorView();
        ImageView preview = cell(decor, R.id.recyclerViewFilters, 0).findViewById(R.id.imgFilter);
        // The filter thumbnails load on their own; cell 0 must show its preview before the filters
        // are tapped.
        Host.await(() -> preview.getDrawable() != null);

        Bitmap gray = tapFilter(FilterType.GRAY);
        // Samples at a third of the width and half the height; a gray filter leaves the three
        // channels equal there.
        int pixel = gray.getPixel(gray.getWidth() / 3, gray.getHeight() / 2);
        assertTrue(Color.red(pixel) == Color.green(pixel) && Color.green(pixel) == Color.blue(pixel));
        // Gray has no level to tune, so the slider stays hidden; for blur it appears.
        assertEquals(View.GONE, activity.findViewById(R.id.sliderFilter).getVisibility());

        tapFilter(FilterType.BLUR);
        Drawable blurred = editor.getSource().getDrawable();
        Slider slider = activity.findViewById(R.id.sliderFilter);
        Host.idle();
        assertEquals(View.VISIBLE, slider.getVisibility());
        // Drags from the slider's middle to 20 px short of its end, which must take the value
        // above 10. The test then waits for the blur to be redrawn at that level.
        drag(slider, slider.getWidth() / 2f, slider.getWidth() - 20f);
        assertTrue(slider.getValue() > 10f);
        Host.await(() -> editor.getSource().getDrawable() != blurred && editor.getSource().getDrawable() != null);

        Bitmap purple = tapFilter(FilterType.COLOR);
        // The mean red and blue of the colour filter's first tint are kept as the baseline for the
        // next tint.
        double purpleRed = mean(purple, 16), purpleBlue = mean(purple, 0);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.recyclerViewColors).getVisibility());
        Drawable before = editor.getSource().getDrawable();
        // Colour cell 3 is red, as the text and brush tests also take it. A red tint must raise
        // the mean red and lower the mean blue against the first tint.
        cell(decor, R.id.recyclerViewColors, 3).performClick();
        Host.await(() -> editor.getSource().getDrawable() != before && editor.getSource().getDrawable() != null);
        Bitmap red = shownBitmap();
        assertTrue(mean(red, 16) > purpleRed && mean(red, 0) < purpleBlue);

        // Colour cell 0 opens a dialog instead of tinting the photo.
        cell(decor, R.id.recyclerViewColors, 0).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void cropOpensUCropOnThePhotoAndItsSquareCropReplacesIt() throws Exception {
        open();
        Photo photo = activity.getIntent().getParcelableExtra("photoKey");
        activity.findViewById(R.id.btnCrop).performClick();
        Intent crop = shadowOf(activity).getNextStartedActivity();
        assertEquals(UCropActivity.class.getName(), crop.getComponent().getClassName());
        // uCrop gets the photo's own content URI as its input.
        assertEquals(photo.getUri(), crop.getParcelableExtra(UCrop.EXTRA_INPUT_URI));

        // uCrop's own screen, as the app started it: its 1:1 ratio, then its crop item.
        UCropActivity uCrop = Robolectric.buildActivity(UCropActivity.class, crop).setup().get();
        Host.idle();
        ViewGroup ratios = uCrop.findViewById(com.yalantis.ucrop.R.id.layout_aspect_ratio);
        ratios.getChildAt(0).performClick();
        // A second on the looper lets the crop view settle at the new ratio before the crop item
        // is clicked.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        shadowOf(uCrop).clickMenuItem(com.yalantis.ucrop.R.id.menu_crop);
        Host.idle();
        assertTrue(uCrop.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(uCrop).getResultCode());

        Drawable before = editor.getSource().getDrawable();
        // Delivers uCrop's result intent to PhotoActivity with the crop intent as the request it
        // answers, as the framework would.
        shadowOf(activity).receiveResult(crop, Activity.RESULT_OK, shadowOf(uCrop).getResultIntent());
        Host.await(() -> editor.getSource().getDrawable() != before && editor.getSource().getDrawable() != null);
        // The first photo in the grid, camera.jpg, is 320 by 240, so a 1:1 crop keeps its full 240
        // height and is 240 wide.
        assertEquals(240, shownBitmap().getWidth());
        assertEquals(240, shownBitmap().getHeight());

        // The photo's path is the crop's now: the plain filter loads the square.
        Bitmap plain = tapFilter(FilterType.NONE);
        assertEquals(plain.getWidth(), plain.getHeight());
    }

    @Test
    public void stickerTappedGoesOnThePhoto() throws Exception {
        open();
        int children = editor.getChildCount();
        addSticker();
        // The sticker's image view is found by the photo editor library's own id inside the new
        // child.
        ImageView sticker = added(children).findViewById(ja.burhanrashid52.photoeditor.R.id.imgPhotoEditorImage);
        int red = BitmapFactory.decodeResource(activity.getResources(), R.drawable.sticker_red).getPixel(0, 0);
        // Compares pixel (10, 10) of the placed sticker with pixel (0, 0) of its resource, which
        // only holds if the sticker image is one colour throughout.
        assertEquals(red, ((BitmapDrawable) sticker.getDrawable()).getBitmap().getPixel(10, 10));
    }

    @Test
    public void emojiTappedGoesOnThePhoto() throws Exception {
        open();
        int children = editor.getChildCount();
        activity.findViewById(R.id.btnEmoji).performClick();
        EmojiBottomSheet sheet = shown(EmojiBottomSheet.class);
        // The emoji sheet lists 18 emoji; the first one's text, a surrogate pair for a single code
        // point, is checked on the photo.
        assertEquals(18, ((RecyclerView) sheet.requireView().findViewById(R.id.recyclerViewEmoji)).getAdapter().getItemCount());
        cell(sheet.requireView(), R.id.recyclerViewEmoji, 0).performClick();
        assertNull(shown(EmojiBottomSheet.class));
        assertEquals("\uD83D\uDE00", find(added(children), TextView.class).getText().toString());
    }

    @Test
    public void textGoesOnThePhotoInItsColour() throws Exception {
        open();
        int children = editor.getChildCount();
        activity.findViewById(R.id.btnText).performClick();
        // The root view is reached through the dialog's EditText, so the lookups below search the
        // dialog's window and not the activity's.
        View dialog = shown(TextDialogFragment.class).getDialog().findViewById(R.id.edtText).getRootView();
        ((EditText) dialog.findViewById(R.id.edtText)).setText("Hello");
        cell(dialog, R.id.recyclerViewColors, 3).performClick();
        dialog.findViewById(R.id.btnDone).performClick();
        TextView text = find(added(children), TextView.class);
        assertEquals("Hello", text.getText().toString());
        assertEquals(Color.RED, text.getCurrentTextColor());
    }

    @Test
    public void brushTakesItsSettingsRefusesFiltersAndErases() throws Exception {
        open();
        DrawingView drawing = find(editor, DrawingView.class);
        activity.findViewById(R.id.btnBrush).performClick();
        // The brush button turns drawing on; a second tap later turns it off again.
        assertTrue(drawing.isDrawingEnabled());
        View sheet = shown(BrushBottomSheet.class).requireView();
        cell(sheet, R.id.recyclerViewColors, 3).performClick();
        ((Slider) sheet.findViewById(R.id.sliderOpacity)).setValue(50);
        ((Slider) sheet.findViewById(R.id.sliderSize)).setValue(40);
        assertEquals(Color.RED, drawing.getCurrentShapeBuilder().getShapeColor());
        // PhotoEditor takes the opacity in percent.
        assertEquals(127, (int) drawing.getCurrentShapeBuilder().getShapeOpacity());
        assertEquals(40f, drawing.getCurrentShapeBuilder().getShapeSize(), 0f);

        cell(activity.getWindow().getDecorView(), R.id.recyclerViewFilters, FilterType.GRAY.ordinal()).performClick();
        // While the brush is on, a filter tap is refused with this toast and the source stays as
        // it was.
        assertEquals("Cannot apply new filter after painting", ShadowToast.getTextOfLatestToast());

        drag(drawing, 50, 150);
        activity.findViewById(R.id.btnEraser).performClick();
        drag(drawing, 50, 150);
        // One brush stroke and one eraser stroke give two paths; only the eraser's paint clears,
        // through BlendMode.CLEAR.
        assertEquals(2, drawing.getDrawingPath().first.size());
        assertNotEquals(BlendMode.CLEAR, drawing.getDrawingPath().first.get(0).getPaint().getBlendMode());
        assertEquals(BlendMode.CLEAR, drawing.getDrawingPath().first.get(1).getPaint().getBlendMode());

        activity.findViewById(R.id.btnBrush).performClick();
        assertFalse(drawing.isDrawingEnabled());
        // With the brush off, filters apply again.
        Bitmap gray = tapFilter(FilterType.GRAY);
        int pixel = gray.getPixel(gray.getWidth() / 3, gray.getHeight() / 2);
        // Red equal to blue at the sampled pixel shows the gray filter was applied once the brush
        // was off.
        assertEquals(Color.red(pixel), Color.blue(pixel));
    }

    @Test
    public void editorSheetsOutliveARotation() throws Exception {
        open();
        // Opens all five sheets and the text dialog before the rotation, so each must be restored
        // afterwards.
        for (int button : new int[]{R.id.btnWallpaper, R.id.btnSticker, R.id.btnEmoji, R.id.btnBrush, R.id.btnText}) {
            activity.findViewById(button).performClick();
        }
        Host.idle();
        // The rotation recreates the activity, so the activity and editor fields are replaced; the
        // old views belong to the destroyed instance.
        activity = ViewerTest.rotated();
        editor = activity.findViewById(R.id.photoEditorView);
        int children = editor.getChildCount();
        cell(shown(StickerBottomSheet.class).requireView(), R.id.recyclerViewSticker, 0).performClick();
        cell(shown(EmojiBottomSheet.class).requireView(), R.id.recyclerViewEmoji, 0).performClick();
        View dialog = shown(TextDialogFragment.class).getDialog().findViewById(R.id.edtText).getRootView();
        ((EditText) dialog.findViewById(R.id.edtText)).setText("Hello");
        dialog.findViewById(R.id.btnDone).performClick();
        Host.idle();
        // The sticker, the emoji and the text each add one child to the new editor.
        assertEquals(children + 3, editor.getChildCount());

        cell(shown(BrushBottomSheet.class).requireView(), R.id.recyclerViewColors, 3).performClick();
        // The restored brush sheet still drives the new editor's drawing view, and the restored
        // wallpaper sheet still sets the wallpaper.
        assertEquals(Color.RED, find(editor, DrawingView.class).getCurrentShapeBuilder().getShapeColor());
        shown(SetWallpaperBottomSheet.class).requireView().findViewById(R.id.btnHome).performClick();
        assertNotNull(shadowOf(WallpaperManager.getInstance(activity)).getBitmap(WallpaperManager.FLAG_SYSTEM));
    }

    @Test
    public void undoRemovesTheLastAdditionAndRedoBringsItBack() throws Exception {
        open();
        int children = editor.getChildCount();
        addSticker();
        View sticker = added(children);
        activity.findViewById(R.id.btnUndo).performClick();
        assertEquals(children, editor.getChildCount());
        activity.findViewById(R.id.btnRedo).performClick();
        assertEquals(children + 1, editor.getChildCount());
        // Redo must put back the very same View that undo removed, at the same index, not a copy.
        assertTrue(editor.getChildAt(children) == sticker);
    }

    @Test
    public void saveWritesTheEditToANewImageThatTheViewerThenUses() throws Exception {
        open();
        String original = ((Photo) activity.getIntent().getParcelableExtra("photoKey")).getPath();
        addSticker();
        activity.findViewById(R.id.btnSave).performClick();
        // Saving finishes with a media scan of the new file, so its path in the scanner's list
        // marks the write as complete.
        Host.await(() -> !ShadowMediaScannerConnection.getSavedPaths().isEmpty());
        File saved = new File(ShadowMediaScannerConnection.getSavedPaths().iterator().next());
        assertNotEquals(original, saved.getPath());
        Bitmap image = BitmapFactory.decodeFile(saved.getPath());
        // The red sticker raises the saved image's mean red above that of the unedited file.
        assertTrue(mean(image, 16) > mean(BitmapFactory.decodeFile(original), 16));

        // The plain filter reloads from the photo's path, which must now be the saved file.
        Bitmap shown = tapFilter(FilterType.NONE);
        // Compares aspect ratios by cross-multiplying, with the saved width as the tolerance. For
        // example, 320 by 240 saved and 160 by 120 shown give 320 * 120 = 38400 and 240 * 160 =
        // 38400.
        assertEquals(image.getWidth() * shown.getHeight(), image.getHeight() * shown.getWidth(), image.getWidth());
    }
}
