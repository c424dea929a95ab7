/*
 * Offers a two-action menu for a media item in a bottom sheet. Each button reports a
 * MediaTypeAction, SHARE or SHOW_DIALOG_DELETE, to a listener and then closes the sheet. The
 * listener is set by the constructor or, after the system re-creates the fragment, taken from the
 * host context in onAttach. onCreate applies the sheet theme, and onActivityCreated makes the
 * sheet container's background transparent.
 */
package iso.gallery.view.bottomsheet;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import iso.gallery.R;
import iso.gallery.util.MediaListener;
import iso.gallery.util.MediaTypeAction;

public class MediaBottomSheet
        extends BottomSheetDialogFragment{

    private MediaListener mediaListener;

    public MediaBottomSheet(MediaListener mediaListener) {
        this.mediaListener = mediaListener;
    }

    /**
     * For the system, which re-creates the sheet with its activity, after a rotation say: the
     * activity is then the listener.
     */
    public MediaBottomSheet() {
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if (mediaListener == null) {
            // This cast throws ClassCastException if no listener was passed in and the host does
            // not implement MediaListener.
            mediaListener = (MediaListener) context;
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.bottom_sheet_media, container, false);
         view.findViewById(R.id.btnShareVideo).setOnClickListener(view1 -> {
                mediaListener.onMenuClickListener(MediaTypeAction.SHARE);
                dismiss();
        });
        view.findViewById(R.id.btnDeleteVideo).setOnClickListener(view1 -> {
            // The sheet only asks the listener to show a delete dialog; the listener handles any
            // deletion.
            mediaListener.onMenuClickListener(MediaTypeAction.SHOW_DIALOG_DELETE);
            dismiss();
        });
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle must be called before the dialog is built, which happens after onCreate, for
        // the theme to apply.
        setStyle(STYLE_NORMAL, R.style.BottomSheetDialogTheme);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        try {
            //noinspection ConstantConditions
            View frameLayout = (View) getView().getParent();
            // Clearing the container's background lets the layout's own shape show. If getView()
            // is null, the exception is swallowed.
            frameLayout.setBackgroundColor(android.graphics.Color.TRANSPARENT);
        } catch (NullPointerException e) {
            e.getMessage();
            e.getStackTrace();
        }
    }
}
