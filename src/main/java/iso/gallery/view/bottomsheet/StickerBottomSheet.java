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

import iso.gallery.R;
import iso.gallery.adapter.StickerAdapter;
import iso.gallery.util.StickerListener;

/**
 * Lists the stickers in a bottom sheet, passes the chosen one to the given listener, then closes.
 */
public class StickerBottomSheet extends BottomSheetDialogFragment implements StickerListener {

    private StickerListener stickerListener;

    public StickerBottomSheet(StickerListener stickerListener) {
        this.stickerListener = stickerListener;
    }

    /**
     * For the system, which re-creates the sheet with its activity, after a rotation say: the
     * activity is then the listener.
     */
    public StickerBottomSheet() {
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if (stickerListener == null) {
            stickerListener = (StickerListener) context;
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.bottom_sheet_sticker, container, false);
        RecyclerView recyclerViewSticker = view.findViewById(R.id.recyclerViewSticker);
        recyclerViewSticker.setAdapter(new StickerAdapter(this, getContext()));
        return view;
    }

    @Override
    public void onStickerClicked(int stickerId) {
        stickerListener.onStickerClicked(stickerId);
        dismiss();
    }
}
