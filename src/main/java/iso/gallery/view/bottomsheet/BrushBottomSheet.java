/*
 * Shows the brush settings sheet and hands each change straight to a BrushListener: a tapped
 * colour through onColorClicked, and opacity and size from the two sliders as whole numbers. The
 * listener comes from the constructor, or from the host context in onAttach when the system has
 * rebuilt the sheet through the no-argument constructor.
 */
package iso.gallery.view.bottomsheet;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.android.material.slider.Slider;

import iso.gallery.R;
import iso.gallery.adapter.ColorsAdapter;
import iso.gallery.util.BrushListener;
import iso.gallery.util.ColorListener;

/**
 * Brush settings: a colour row and the opacity and size sliders. Each change goes to the listener
 * as it happens.
 */
public class BrushBottomSheet extends BottomSheetDialogFragment implements ColorListener {

    private BrushListener brushListener;

    public BrushBottomSheet(BrushListener brushListener) {
        this.brushListener = brushListener;
    }

    /**
     * For the system, which re-creates the sheet with its activity, after a rotation say: the
     * activity is then the listener.
     */
    public BrushBottomSheet() {
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Falls back to the context only when no listener was passed in; the cast throws
        // ClassCastException if the host activity does not implement BrushListener.
        if (brushListener == null) {
            brushListener = (BrushListener) context;
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.bottom_sheet_brush, container, false);
        RecyclerView recyclerViewColors = view.findViewById(R.id.recyclerViewColors);
        recyclerViewColors.setAdapter(new ColorsAdapter(this));
        Slider sliderOpacity = view.findViewById(R.id.sliderOpacity);
        // Fires on every value change, from the user or from code, and the cast drops the
        // fraction, so 37.9 arrives as 37.
        sliderOpacity.addOnChangeListener((slider, value, fromUser) -> brushListener.onOpacityChanged((int) value));
        Slider sliderSize = view.findViewById(R.id.sliderSize);
        sliderSize.addOnChangeListener((slider, value, fromUser) -> brushListener.onBrushSizeChanged((int) value));
        return view;
    }

    @Override
    public void onColorClicked(int colorCode, int position) {
        brushListener.onColorChanged(colorCode);
    }
}
