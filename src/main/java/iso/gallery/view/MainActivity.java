package iso.gallery.view;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import iso.gallery.R;
import iso.gallery.adapter.ViewPagerTitleAdapter;
import iso.gallery.controller.MediaController;

/**
 * Launcher screen: the Photos, Albums and Videos tabs, shown once the storage permissions are
 * granted.
 */
public class MainActivity extends AppCompatActivity {

    private static final int REQ_CODE_PERMISSIONS = 111;
    /**
     * Reading media has its own permissions from Android 13 (T); saving an edited photo writes
     * storage.
     */
    private static final String[] PERMISSIONS = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
            ? new String[]{Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.WRITE_EXTERNAL_STORAGE}
            : new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    private static ViewPagerTitleAdapter adapter;
    private ViewPager viewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        viewPager = findViewById(R.id.viewPager);
        TabLayout tabLayout = findViewById(R.id.tabLayout);
        tabLayout.setupWithViewPager(viewPager);

        if (hasPermissions()) {
            showTabs();
        } else {
            ActivityCompat.requestPermissions(this, PERMISSIONS, REQ_CODE_PERMISSIONS);
        }
    }

    private boolean hasPermissions() {
        for (String permission : PERMISSIONS) {
            if (ActivityCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * A new adapter makes new pages, which load the media store afresh.
     */
    private void showTabs() {
        adapter = new ViewPagerTitleAdapter(getSupportFragmentManager());
        // All three pages stay alive, so MediaController always finds their adapters.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setAdapter(adapter);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQ_CODE_PERMISSIONS && hasPermissions()) {
            showTabs();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The grids' multi-delete: once the media store has deleted the items, the pages reload
        // without them.
        if (requestCode == MediaController.REQ_CODE_DELETE && resultCode == RESULT_OK) {
            showTabs();
        }
    }

    public static ViewPagerTitleAdapter getAdapter() {
        return adapter;
    }
}
