/*
 * An ImageView that always measures square by taking its height from its measured width.
 */
package iso.gallery.util;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class SquareImageView extends AppCompatImageView {

    public SquareImageView(Context context) {
        super(context);
    }

    public SquareImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SquareImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The parent's measurement fixes the width first, and that width is reused as the height.
        // A 300-pixel-wide view therefore becomes 300 pixels tall, whatever height spec it was
        // given.
        setMeasuredDimension(getMeasuredWidth(), getMeasuredWidth());
    }

}
