/*
 * Shows one album's photos as a list. onCreate first reads the album from the launching intent,
 * then builds the list and its adapter, and only then lets AlbumsController fill the title, the
 * photos and the finish button. Touches on the list also go to a pinch detector whose listener
 * PhotoController builds from the same list, adapter and layout.
 */
package iso.gallery.view.viewer;

import android.os.Bundle;
import android.view.ScaleGestureDetector;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import iso.gallery.R;
import iso.gallery.adapter.PhotoAdapter;
import iso.gallery.controller.AlbumsController;
import iso.gallery.controller.PhotoController;
import iso.gallery.model.Album;

public class AlbumActivity extends AppCompatActivity {

	/**
	 * The launching intent must carry the Album parcelable under this key, or album stays null.
	 */
	public static final String ALBUM_KEY = "albumKey";
	private RecyclerView recyclerView;
	private PhotoAdapter adapter;
	private TextView txtTitle;
	private Album album;
	private ScaleGestureDetector scaleGestureDetector;
	private ImageButton btnFinish;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_album);

		// Runs before the controller calls below so that album is already set when they use it.
		getExtras();
		init();
		setListeners();
		AlbumsController.setTitle(album, txtTitle);
		AlbumsController.setPhotos(adapter, album);
		AlbumsController.showBtnFinish(btnFinish);
	}

	private void init() {
		recyclerView = findViewById(R.id.recyclerViewPhotos);
		adapter = new PhotoAdapter(this, false);
		recyclerView.setAdapter(adapter);
		txtTitle = findViewById(R.id.txtTitle);
		ConstraintLayout layout = findViewById(R.id.layoutPhotos);
		scaleGestureDetector = new ScaleGestureDetector(this, PhotoController.getScaleGestureListener(recyclerView, adapter, layout));
		btnFinish = findViewById(R.id.btnFinish);
	}

	private void getExtras() {
		try {
			album = getIntent().getExtras().getParcelable(ALBUM_KEY);
		} catch (NullPointerException e) {
			e.getMessage();
		}
	}

	private void setListeners() {
		recyclerView.setOnTouchListener((view, event) -> {
			scaleGestureDetector.onTouchEvent(event);
		    // Returning false leaves the event unconsumed, so the list can still scroll and handle
		    // taps while the detector watches for pinches.
		    return false;
        });

		btnFinish.setOnClickListener(view -> finish());
	}
}
