/*
 * Lists albums in a RecyclerView whose single adapter is filled by two AlbumsAsyncTask runs, one
 * for the Pictures directory and one for DCIM. A pinch on the list steps the layout between a
 * three-column grid, a two-column grid and a one-column list. The spanCount field is the state
 * shared by the scale listener, which picks the next step, and setLayoutManager, which applies it
 * on the view's message queue. The layout manager is swapped, the adapter's mode is switched
 * through showLinearManager, and every item is refreshed.
 */
package iso.gallery.view.mainnavigation;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.transition.TransitionManager;

import iso.gallery.R;
import iso.gallery.adapter.AlbumsAdapter;
import iso.gallery.util.tasks.AlbumsAsyncTask;

public class AlbumsFragment extends Fragment {

    private RecyclerView recyclerView;
    private ConstraintLayout layoutAlbums;
    private TextView txtTitle;
    private AlbumsAdapter adapter;
    /**
     * Current column count, kept between 1 and 3 by onScale; 1 means the vertical list.
     */
    private int spanCount = 3;
    private ScaleGestureDetector scaleGestureDetector;

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        View view = layoutInflater.inflate(R.layout.fragment_albums, viewGroup, false);
        init(view);
        setListeners();
        txtTitle.setText("Albums");
        getAlbums();

        return view;
    }

    private void getAlbums() {
        // Both tasks write into the same adapter, so albums from the two directories end up in one
        // list.
        new AlbumsAsyncTask(getContext(), adapter, Environment.DIRECTORY_PICTURES).execute();
        new AlbumsAsyncTask(getContext(), adapter, Environment.DIRECTORY_DCIM).execute();
    }

    @SuppressLint("ClickableViewAccessibility")
    private void setListeners() {
        //scale gesture detector
        recyclerView.setOnTouchListener((view, motionEvent) -> {
            // Returning false leaves the event unconsumed, so the RecyclerView still scrolls and
            // handles clicks while the detector watches for pinches.
            scaleGestureDetector.onTouchEvent(motionEvent);
            return false;
        });
    }

    private void init(View view) {
        recyclerView = view.findViewById(R.id.recyclerViewAlbums);
        adapter = new AlbumsAdapter(getActivity());
        recyclerView.setAdapter(adapter);
        scaleGestureDetector = new ScaleGestureDetector(getContext(), onScaleGestureListener);
        layoutAlbums = view.findViewById(R.id.layoutAlbums);
        txtTitle = view.findViewById(R.id.txtTitle);
    }

    private final ScaleGestureDetector.SimpleOnScaleGestureListener
            onScaleGestureListener = new ScaleGestureDetector.SimpleOnScaleGestureListener() {

        @Override
        public boolean onScaleBegin(@NonNull ScaleGestureDetector detector) {
            // Stopping any fling first keeps the list from scrolling while its layout is replaced.
            recyclerView.stopScroll();
            return super.onScaleBegin(detector);
        }

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            // A step is taken only while the fingers are more than 200 px apart and more than 200
            // ms have passed since the last handled event. Small or jittery pinches are ignored.
            if (detector.getCurrentSpan() > 200.0F
                    && detector.getTimeDelta() > 200L) {
                // Pinching in, for example a span going from 350 to 340 px (change -10), takes
                // three columns to two and two to the list. At one column nothing changes and the
                // method falls through to false.
                if (detector.getCurrentSpan() - detector.getPreviousSpan() < -1) {
                    if (spanCount == 3) {
                        spanCount = 2;
                        adapter.showLinearManager(false);
                        setLayoutManager(spanCount, recyclerView, getContext(), adapter);
                        return true;
                    } else if (spanCount == 2) {
                        spanCount = 1;
                        adapter.showLinearManager(true);
                        setLayoutManager(spanCount, recyclerView, getContext(), adapter);
                        return true;
                    }
                } else if (detector.getCurrentSpan() - detector.getPreviousSpan() > 1) {
                    if (spanCount == 1) {
                        spanCount = 2;
                        adapter.showLinearManager(false);
                        setLayoutManager(spanCount, recyclerView, getContext(), adapter);
                        return true;
                    } else if (spanCount == 2) {
                        spanCount = 3;
                        adapter.showLinearManager(false);
                        setLayoutManager(spanCount, recyclerView, getContext(), adapter);
                        return true;
                    }
                }
            }
            // Returning false makes the detector keep its earlier span and time as the baseline.
            // Movement therefore adds up across events until a step is taken.
            return false;
        }
    };

    /**
     * The grid uses nr columns, but the choice between list and grid reads the spanCount field.
     * Callers pass spanCount, so the two agree. The work is posted so it runs after the current
     * touch event has been handled.
     */
    public void setLayoutManager(int nr, RecyclerView recyclerView, Context context, AlbumsAdapter albumsAdapter) {
        recyclerView.post(() -> {
            try {
                if (spanCount == 1) {
                    // The list animates only the RecyclerView, while grids animate the whole
                    // layoutAlbums container.
                    TransitionManager.beginDelayedTransition(recyclerView);
                    // beginDelayedTransition is called before the layout manager is set, so the
                    // change is animated.
                    recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
                } else {
                    TransitionManager.beginDelayedTransition(layoutAlbums);
                    recyclerView.setLayoutManager(new GridLayoutManager(getContext(), nr));
                }
                // Every item is rebound so it is drawn with the mode just set through
                // showLinearManager.
                albumsAdapter.notifyDataSetChanged();
            } catch (NullPointerException e) {
                e.getMessage();
            }
        });
    }
}
