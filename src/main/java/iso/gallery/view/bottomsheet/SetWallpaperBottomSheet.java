/*
 * Lets the user choose where a wallpaper goes: home, lock, or both. Each of the three buttons
 * reports a TypeScreen value to a SetWallpaperListener and closes the sheet. The listener is set
 * by the constructor or, when the system re-creates the fragment with the no-argument constructor,
 * taken from the host context in onAttach. onCreate applies the sheet theme, and onActivityCreated
 * clears the container background so the layout's own shape shows.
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
import iso.gallery.util.SetWallpaperListener;
import iso.gallery.util.TypeScreen;

public class SetWallpaperBottomSheet extends BottomSheetDialogFragment {
    private SetWallpaperListener setWallpaperListener;

    public SetWallpaperBottomSheet(SetWallpaperListener setWallpaperListener) {
        this.setWallpaperListener = setWallpaperListener;
    }

    /**
     * For the system, which re-creates the sheet with its activity, after a rotation say: the
     * activity is then the listener.
     */
    public SetWallpaperBottomSheet() {
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if (setWallpaperListener == null) {
            // This cast throws ClassCastException if no listener was passed in and the host does
            // not implement SetWallpaperListener.
            setWallpaperListener = (SetWallpaperListener) context;
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.bottom_sheet_set_wallpaper, container, false);

        view.findViewById(R.id.btnHome).setOnClickListener(view1 -> {
            // Each button sends only its TypeScreen constant; the listener decides how to set the
            // wallpaper, and the sheet then dismisses.
            setWallpaperListener.onButtonSetWallpaperClicked(TypeScreen.HOME);
            dismiss();
        });
        view.findViewById(R.id.btnLock).setOnClickListener(view1 -> {
            setWallpaperListener.onButtonSetWallpaperClicked(TypeScreen.LOCK);
            dismiss();
        });
        view.findViewById(R.id.btnHomeLock).setOnClickListener(view1 -> {
            setWallpaperListener.onButtonSetWallpaperClicked(TypeScreen.HOME_LOCK);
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
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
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
