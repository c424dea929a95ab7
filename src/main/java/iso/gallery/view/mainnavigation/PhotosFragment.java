/*
 * Shows the device's photos in a RecyclerView and sets this screen's framework Toolbar as the
 * activity's action bar. PhotosAsyncTask is given both the adapter and the title view. The pinch
 * handling comes from PhotoController, which is given the list, the adapter and the root
 * ConstraintLayout. The adapter is exposed through getAdapter.
 */
package iso.gallery.view.mainnavigation;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toolbar;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import iso.gallery.R;
import iso.gallery.adapter.PhotoAdapter;
import iso.gallery.controller.PhotoController;
import iso.gallery.util.tasks.PhotosAsyncTask;

public class PhotosFragment extends Fragment {

    private RecyclerView recyclerView;
    private PhotoAdapter adapter;
    private TextView txtTitle;
    private Toolbar toolbar;
    private ScaleGestureDetector scaleGestureDetector;

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        View view = layoutInflater.inflate(R.layout.fragment_photos, viewGroup, false);
        init(view);
        setListeners();
        // The task runs in the background. It receives the title view, so the title is not set
        // here.
        getPhotos();
        setToolbar();
        return view;
    }

    private void setToolbar() {
        Activity activity = getActivity();
        // The fragment may be detached, in which case getActivity returns null and the action bar
        // is left as it is.
        if (activity != null)
            activity.setActionBar(toolbar);
    }

    private void getPhotos() {
        new PhotosAsyncTask(getContext(), adapter, txtTitle).execute();
    }

    @SuppressLint("ClickableViewAccessibility")
    private void setListeners() {
        //scale gesture detector
        recyclerView.setOnTouchListener((view, motionEvent) -> {
            scaleGestureDetector.onTouchEvent(motionEvent);
            // The event is not consumed, so normal scrolling and taps still reach the
            // RecyclerView.
            return false;
        });
    }

    private void init(View view) {
        recyclerView = view.findViewById(R.id.recyclerViewPhotos);
        adapter = new PhotoAdapter(getActivity(), true);
        recyclerView.setAdapter(adapter);
        txtTitle = view.findViewById(R.id.txtTitle);
        // The root layout is passed on so that PhotoController's layout changes can act on the
        // whole screen, not just the list.
        ConstraintLayout layoutPhotos = view.findViewById(R.id.layoutPhotos);
        scaleGestureDetector = new ScaleGestureDetector(getContext(),
                PhotoController.getScaleGestureListener(recyclerView,
                        adapter, layoutPhotos));
        toolbar = view.findViewById(R.id.toolbar);
    }

    /**
     * Gives outside code the adapter created in init. It is null until onCreateView has run.
     */
    public PhotoAdapter getAdapter() {
        return adapter;
    }
}
