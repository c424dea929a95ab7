package iso.gallery.util;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

import java.util.Random;

/**
 * Colour helpers for the colour row and the colour picker.
 */
public class ColorUtil {
    private static final Random RANDOM = new Random();

    /**
     * Left-to-right gradient through the hues, marking the entry that opens the colour picker.
     */
    public static Drawable getRainbowGradient() {
        return new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new int[]{
                Color.RED, Color.YELLOW, Color.GREEN, Color.CYAN, Color.BLUE, Color.MAGENTA});
    }

    /**
     * An opaque colour with random red, green and blue.
     */
    public static int getRandomColor() {
        return Color.rgb(RANDOM.nextInt(256), RANDOM.nextInt(256), RANDOM.nextInt(256));
    }
}
