/*
 * Builds an AlertDialog around a text field and a colour row; the colour tapped last is kept in a
 * field and sent with the text when Done is pressed. The listener is the one passed to the
 * constructor, or the host context once the system has re-created the dialog.
 */
package iso.gallery.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import iso.gallery.R;
import iso.gallery.adapter.ColorsAdapter;
import iso.gallery.util.ColorListener;
import iso.gallery.util.TextListener;

/**
 * Asks for a text and its colour. Done reports both through onTextChanged; an empty text reports
 * nothing.
 */
public class TextDialogFragment extends DialogFragment implements ColorListener {

    private TextListener textListener;
    /**
     * The colour sent when the user taps none; each tap in the row replaces it, so only the latest
     * tap counts.
     */
    private int color = Color.WHITE;

    public TextDialogFragment(TextListener textListener) {
        this.textListener = textListener;
    }

    /**
     * For the system, which re-creates the dialog with its activity, after a rotation say: the
     * activity is then the listener.
     */
    public TextDialogFragment() {
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if (textListener == null) {
            // The cast throws ClassCastException if the host activity does not implement
            // TextListener.
            textListener = (TextListener) context;
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View dialogView = requireActivity().getLayoutInflater().inflate(R.layout.dialog_text, null);
        AlertDialog alertDialog = new AlertDialog.Builder(requireActivity()).setView(dialogView).create();

        EditText edtText = dialogView.findViewById(R.id.edtText);
        RecyclerView recyclerViewColors = dialogView.findViewById(R.id.recyclerViewColors);
        recyclerViewColors.setAdapter(new ColorsAdapter(this));
        dialogView.findViewById(R.id.btnDone).setOnClickListener(view -> {
            String text = edtText.getText().toString();
            if (!text.isEmpty()) {
                textListener.onTextChanged(text, color);
            }
            // Runs whether or not the text was sent, so pressing Done on an empty field just
            // closes the dialog.
            alertDialog.dismiss();
        });
        return alertDialog;
    }

    @Override
    public void onColorClicked(int colorCode, int position) {
        color = colorCode;
    }
}
