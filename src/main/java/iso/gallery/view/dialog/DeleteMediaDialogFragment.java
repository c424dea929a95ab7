/*
 * Shows a confirmation dialog for deleting one media item and reports the user's choice to a
 * MediaListener. The listener comes from the constructor or, when the system re-creates the
 * fragment, from the host context in onAttach. The media name is saved with the instance state and
 * read back in onCreateDialog. Only the delete button calls the listener, with
 * MediaTypeAction.DELETE, and both buttons close the dialog.
 */
package iso.gallery.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import iso.gallery.R;
import iso.gallery.util.MediaListener;
import iso.gallery.util.MediaTypeAction;

public class DeleteMediaDialogFragment extends DialogFragment {

    private String mediaName;
    private MediaListener mediaListener;

    public DeleteMediaDialogFragment(String mediaName, MediaListener mediaListener) {
        this.mediaName = mediaName;
        this.mediaListener = mediaListener;
    }

    /**
     * For the system, which re-creates the dialog with its activity, after a rotation say: the
     * activity is then the listener, and the media's name comes back from the saved state.
     */
    public DeleteMediaDialogFragment() {
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // A listener given to the constructor wins, so the context is only a fallback; the host
        // must then implement MediaListener, or the cast throws ClassCastException.
        if (mediaListener == null) {
            mediaListener = (MediaListener) context;
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Without this the name would be lost on re-creation, because the no-argument constructor
        // leaves mediaName null.
        outState.putString("mediaName", mediaName);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Saved state replaces whatever the constructor set.
        if (savedInstanceState != null) {
            mediaName = savedInstanceState.getString("mediaName");
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        LayoutInflater layoutInflater = getActivity().getLayoutInflater();
        // There is no parent yet, because the AlertDialog supplies the container once setView is
        // called.
        View dialogView = layoutInflater.inflate(R.layout.dialog_delete_media, null);

        builder.setView(dialogView);

        AlertDialog alertDialog = builder.create();

        try {
            // A transparent window background lets only the inflated layout's own drawing show
            // around its edges.
            alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        } catch (NullPointerException e) {
            e.getMessage();
            e.getStackTrace();
        }

        //init views
        TextView txtName = dialogView.findViewById(R.id.txtNameVideo);
        Button btnDeleteVideo = dialogView.findViewById(R.id.btnDeleteVideo);
        Button btnCancel = dialogView.findViewById(R.id.btnCancel);
        // With no name the text view is GONE, so it takes no space, instead of showing an empty
        // line.
        if (mediaName == null) {
            txtName.setVisibility(View.GONE);
        } else {
            txtName.setText(mediaName);
        }
        btnDeleteVideo.setOnClickListener(view -> {
            // The listener is told before the dialog closes.
            mediaListener.onMenuClickListener(MediaTypeAction.DELETE);
            alertDialog.dismiss();
        });
        btnCancel.setOnClickListener(view -> {
            alertDialog.dismiss();
        });
        return alertDialog;
    }
}
