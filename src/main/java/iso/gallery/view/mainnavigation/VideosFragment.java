/*
 * Shows the device's videos in a RecyclerView whose adapter and title view are both handed to a
 * VideosAsyncTask. The pinch-to-resize behaviour comes from VideoController, which is given the
 * list, the adapter and the root ConstraintLayout. The adapter is exposed through getAdapter. The
 * views are set up in init before the listeners and the task use them.
 */
package iso.gallery.view.mainnavigation;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import iso.gallery.R;
import iso.gallery.adapter.VideoAdapter;
import iso.gallery.controller.VideoController;
import iso.gallery.util.tasks.VideosAsyncTask;

public class VideosFragment extends Fragment {

    private RecyclerView recyclerView;
    private VideoAdapter adapter;
    private TextView txtTitle;
    private ScaleGestureDetector scaleGestureDetector;

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        View view = layoutInflater.inflate(R.layout.fragment_videos, viewGroup, false);
        init(view);
        setListeners();
        getVideos();

        return view;
    }

    private void getVideos() {
        // The task fills the adapter and receives the title view, so no title is set here.
        new VideosAsyncTask(getContext(), adapter, txtTitle).execute();
    }

    @SuppressLint("ClickableViewAccessibility")
    private void setListeners() {
        //scale gesture detector
        recyclerView.setOnTouchListener((view, motionEvent) -> {
            // The detector only observes the event. Returning false leaves scrolling and taps to
            // the RecyclerView.
            scaleGestureDetector.onTouchEvent(motionEvent);
            return false;
        });
    }

    private void init(View view) {
        recyclerView = view.findViewById(R.id.recyclerViewVideos);
        adapter = new VideoAdapter(getActivity());
        recyclerView.setAdapter(adapter);
        txtTitle = view.findViewById(R.id.txtTitle);
        ConstraintLayout constraintLayout = view.findViewById(R.id.layoutVideos);
        scaleGestureDetector = new ScaleGestureDetector(getContext(),
                VideoController.getScaleGestureListener(recyclerView,
                        adapter, constraintLayout));
    }

    /**
     * Null until onCreateView has called init.
     */
    public VideoAdapter getAdapter() {
        return adapter;
    }
}
