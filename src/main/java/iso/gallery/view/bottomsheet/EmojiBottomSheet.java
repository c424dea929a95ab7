/*
 * Shows an emoji picker in a bottom sheet and forwards the chosen code to an outer listener. The
 * sheet is the EmojiAdapter's listener itself: it relays each click and then dismisses. The outer
 * listener comes from the constructor or, when the system rebuilds the fragment through the
 * no-argument constructor, from the host context in onAttach. onCreateView inflates the list,
 * attaches the adapter and arranges for the dialog to open at its full height.
 */
package iso.gallery.view.bottomsheet;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import iso.gallery.R;
import iso.gallery.adapter.EmojiAdapter;
import iso.gallery.util.EmojiListener;

public class EmojiBottomSheet extends BottomSheetDialogFragment
        implements EmojiListener {

    private RecyclerView recyclerViewEmojis;
    private EmojiListener emojiListener;

    public EmojiBottomSheet(EmojiListener emojiListener) {
        this.emojiListener = emojiListener;
    }

    /**
     * For the system, which re-creates the sheet with its activity, after a rotation say: the
     * activity is then the listener.
     */
    public EmojiBottomSheet() {
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if (emojiListener == null) {
            // This cast throws ClassCastException if no listener was passed in and the host does
            // not implement EmojiListener.
            emojiListener = (EmojiListener) context;
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.bottom_sheet_emoji, container, false);
        init(view);
        setEmojiAdapter();
        showDialogFullScreen();
        return view;
    }

    private void setEmojiAdapter() {
        // The adapter is given this sheet rather than the outer listener, so that each pick also
        // closes the sheet.
        recyclerViewEmojis.setAdapter(new EmojiAdapter(this, getContext()));
    }

    private void init(View view) {
        recyclerViewEmojis = view.findViewById(R.id.recyclerViewEmoji);

    }

    @Override
    public void onEmojiClicked(String code) {
        // The code is forwarded first, then the sheet closes, so every pick ends the picker.
        emojiListener.onEmojiClicked(code);
        dismiss();
    }


    private void showDialogFullScreen() {
        Dialog dialog = getDialog();
        if (dialog != null) {
            // The listener runs once the dialog is shown, when the sheet has a measured height.
            // Setting the peek height to that height opens the sheet fully rather than at the
            // default peek.
            dialog.setOnShowListener(dialog1 -> {
                BottomSheetDialog d = (BottomSheetDialog) dialog1;
                FrameLayout bottomSheet = d.findViewById(R.id.design_bottom_sheet);
                // design_bottom_sheet is the Material dialog's sheet container, and its parent is
                // the CoordinatorLayout. Its layout params are reset to wrap content, and its
                // parent is asked to lay out again.
                CoordinatorLayout coordinator = (CoordinatorLayout) bottomSheet.getParent();
                BottomSheetBehavior.from(bottomSheet).setPeekHeight(bottomSheet.getHeight());
                coordinator.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
                coordinator.getParent().requestLayout();
            });
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        try {
            //noinspection ConstantConditions
            View frameLayout = (View) getView().getParent();
            // Clearing the container's background lets the layout's own shape show instead of the
            // dialog's default background.
            frameLayout.setBackgroundColor(android.graphics.Color.TRANSPARENT);

        } catch (NullPointerException e) {
            e.getMessage();
            e.getStackTrace();
        }
    }
}
