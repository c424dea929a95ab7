/*
 * Plays one video, passed in the launching intent, with an ExoPlayer shown in a PlayerView, and
 * adds custom buttons for resize mode, orientation, mute and a bottom-sheet menu. onCreate runs in
 * a fixed order: extras are read first so the video is known, then init builds the player and
 * finds the buttons, then the listeners are attached, and only then does playback start. Menu
 * choices come back through onMenuClickListener to share, confirm or delete the video. On API R
 * and later the viewer closes only when onActivityResult gets an OK result for REQ_CODE_DELETE;
 * before R it closes right after deleting. The player is paused in onPause and released in
 * onDestroy.
 */
package iso.gallery.view.viewer;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.PlayerView;

import iso.gallery.R;
import iso.gallery.controller.MediaController;
import iso.gallery.controller.VideoController;
import iso.gallery.model.Video;
import iso.gallery.util.MediaListener;
import iso.gallery.util.MediaTypeAction;
import iso.gallery.util.VolumeState;
import iso.gallery.view.bottomsheet.MediaBottomSheet;
import iso.gallery.view.dialog.DeleteMediaDialogFragment;

import java.util.ArrayList;
import java.util.Collections;

public class VideoActivity extends AppCompatActivity implements MediaListener {

    private PlayerView playerView;
    /**
     * Built in init and set to null by releasePlayer, so the null checks in changeVolume and
     * pausePlayer skip it once it is released.
     */
    private SimpleExoPlayer simpleExoPlayer;
    private ImageButton btnResizeMode, btnOrientation, btnMore, btnVolumeControl;
    private Video video;
    /**
     * List index of this video, read from the extras and passed to MediaController when the video
     * is deleted.
     */
    private int videoPosition;
    /**
     * Set to ON in init; toggleVolume flips it, and both the player volume and the button icon are
     * derived from it.
     */
    private VolumeState volumeState;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video);
        getExtras();
        init();
        setListeners();
        playVideo(video.getUri());
    }

    private void init() {
        simpleExoPlayer = new SimpleExoPlayer.Builder(getBaseContext()).build();
        playerView = findViewById(R.id.playerView);
        playerView.setPlayer(simpleExoPlayer);
        try {
            // The custom buttons are searched from the root of the view tree holding the player's
            // overlay frame, so ids inside the player's controls are reachable.
            View playerControlsParent = playerView.getOverlayFrameLayout().getRootView();
            btnResizeMode = playerControlsParent.findViewById(R.id.btnResizeMode);
            btnOrientation = playerControlsParent.findViewById(R.id.btnScreenOrientation);
            btnMore = playerControlsParent.findViewById(R.id.btnMore);
            btnVolumeControl = playerControlsParent.findViewById(R.id.btnVolumeControl);
        } catch (NullPointerException nullPointerException) {
            nullPointerException.getMessage();
        }
        // Starts unmuted, which matches the player's default volume of 1.
        volumeState = VolumeState.ON;

    }

    private void setListeners() {
        btnResizeMode.setOnClickListener(view -> {
            // Zoom switches to fit, and any other mode switches to zoom. The icon is set afterwards
            // so it shows the new mode.
            playerView.setResizeMode(playerView.getResizeMode() == AspectRatioFrameLayout.RESIZE_MODE_ZOOM
                    ? AspectRatioFrameLayout.RESIZE_MODE_FIT : AspectRatioFrameLayout.RESIZE_MODE_ZOOM);
            VideoController.setDrawableBtnMode(btnResizeMode, playerView.getResizeMode(), getBaseContext().getResources());
        });
        btnOrientation.setOnClickListener(view -> {
            // Only portrait switches to landscape; anything else, including the unspecified start
            // state, switches to portrait. Example: the first tap from the start state requests
            // portrait, and the second requests landscape.
            int orientation = getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
            setRequestedOrientation(orientation);
        });
        btnMore.setOnClickListener(view -> {
            MediaBottomSheet mediaBottomSheet = new MediaBottomSheet(this);
            mediaBottomSheet.show(getSupportFragmentManager(), MediaBottomSheet.class.getName());

        });
        btnVolumeControl.setOnClickListener(view -> toggleVolume());

    }

    private void toggleVolume() {
        // OFF becomes ON, and any other state becomes OFF; the volume and then the icon are
        // updated from the new state.
        volumeState = volumeState == VolumeState.OFF ? VolumeState.ON : VolumeState.OFF;
        changeVolume();
        changeBtnVolumeIcon();
    }

    private void changeVolume() {
        if (simpleExoPlayer != null)
            simpleExoPlayer.setVolume(volumeState == VolumeState.OFF ? 0f : 1f);
    }

    private void changeBtnVolumeIcon() {
        if (btnVolumeControl != null)
            btnVolumeControl.setImageResource(volumeState == VolumeState.OFF ? R.drawable.ic_volume_off : R.drawable.ic_volume_on);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result for the delete request removes the entry at videoPosition and closes
        // the viewer.
        if (requestCode == MediaController.REQ_CODE_DELETE && resultCode == Activity.RESULT_OK) {
            MediaController.deleteVideoFromAdapter(videoPosition);
            finish();
        }
    }

    /**
     * Reads the video and its list position under videoKey and videoPositionKey; if there are no
     * extras the exception is caught, leaving video null and videoPosition 0.
     */
    private void getExtras() {
        try {
            Bundle bundle = getIntent().getExtras();
            video = bundle.getParcelable("videoKey");
            videoPosition = bundle.getInt("videoPositionKey");
        } catch (NullPointerException nullPointerException) {
            nullPointerException.getMessage();
        }
    }

    private void pausePlayer() {
        // Pauses only while the player is playing, and does nothing after release.
        if (simpleExoPlayer != null && simpleExoPlayer.isPlaying()) {
            simpleExoPlayer.pause();
        }
    }

    private void playVideo(Uri uri) {
        MediaItem mediaItem = MediaItem.fromUri(uri);
        simpleExoPlayer.setMediaItem(mediaItem);
        // Playback starts by itself once prepare has loaded the item, from position 0 of the first
        // window.
        simpleExoPlayer.setPlayWhenReady(true);
        simpleExoPlayer.seekTo(0, 0);
        simpleExoPlayer.prepare();
    }


    @Override
    protected void onPause() {
        // The player is paused before the superclass call, so playback stops whenever the activity
        // leaves the foreground.
        pausePlayer();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // releasePlayer also nulls the field, so later null-checked calls do nothing.
        releasePlayer();
        super.onDestroy();
    }

    public void releasePlayer() {
        if (simpleExoPlayer != null) {
            simpleExoPlayer.release();
            simpleExoPlayer = null;
        }
    }

    @Override
    public void onBackPressed() {
        // In landscape, Back returns to portrait instead of leaving. Example: after two
        // orientation taps (landscape), the first Back rotates to portrait and the second closes
        // the viewer.
        if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        else
            super.onBackPressed();
    }

    @Override
    public void onMenuClickListener(MediaTypeAction action) {
        switch (action) {
            case SHARE -> {
                // Shares the video URI with the MIME type video/mp4.
                MediaController.shareMedia(video.getUri(), "Share video", "video/mp4", this);
            }
            case SHOW_DIALOG_DELETE -> {
                DeleteMediaDialogFragment deleteMediaDialogFragment = new DeleteMediaDialogFragment(video.getName(), this);
                deleteMediaDialogFragment.show(getSupportFragmentManager(), deleteMediaDialogFragment.getClass().getSimpleName());
            }
            case DELETE -> {
                // From API R on, the URI goes as a one-item list and the activity stays open until
                // onActivityResult. Earlier versions delete by file path and close at once.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R)
                    MediaController.deleteMedia(new ArrayList<>(Collections.singletonList(video.getUri())), this);
                else {
                    MediaController.deleteMediaFile(video.getPath(), videoPosition, false, this);
                    finish();
                }
            }
        }
    }
}
