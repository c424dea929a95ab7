package mediastore;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ClipData;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

/**
 * Stand-in for the phone's media store (content://media), which the app's host here, Robolectric,
 * lacks. It keeps the images and videos of the host's external storage in an SQLite table, answers
 * the app's queries of MediaStore.Images.Media and MediaStore.Video.Media, opens their files, and
 * answers MediaStore.createDeleteRequest: once the user confirms a request (answerDeleteRequests),
 * its items and their files are deleted and the asking activity gets RESULT_OK.
 */
public class MediaStoreStandIn extends ContentProvider {

    private static final String TABLE = "files";
    private static final List<ArrayList<Uri>> deleteRequests = new ArrayList<>();
    private static MediaStoreStandIn store;
    private SQLiteDatabase db;

    /**
     * Registers the stand-in under the media store's authority and fills it from a folder: images
     * keep their subfolder under Pictures or DCIM (others go to Pictures), videos go to Movies.
     */
    public static void install(File folder) throws IOException {
        Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStore.AUTHORITY);
        deleteRequests.clear();
        try (Stream<Path> paths = Files.walk(folder.toPath())) {
            for (Path path : (Iterable<Path>) paths.sorted()::iterator) {
                String name = path.getFileName().toString().toLowerCase();
                boolean video = name.matches(".*\\.(mp4|3gp|mkv|webm)");
                if (!video && !name.matches(".*\\.(jpe?g|png|gif|webp|bmp)")) {
                    continue;
                }
                String relative = folder.toPath().relativize(path).toString();
                String[] parts = relative.matches("(Pictures|DCIM)/.*") ? relative.split("/", 2)
                        : new String[]{Environment.DIRECTORY_PICTURES, relative};
                File file = video ? new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES),
                        path.getFileName().toString())
                        : new File(Environment.getExternalStoragePublicDirectory(parts[0]), parts[1]);
                file.getParentFile().mkdirs();
                Files.copy(path, file.toPath(), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.COPY_ATTRIBUTES);
                add(file, video);
            }
        }
    }

    /**
     * Records a file of the external storage, as the phone's media scanner does.
     */
    private static void add(File file, boolean video) throws IOException {
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
        values.put(MediaStore.MediaColumns.SIZE, file.length());
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, file.getName());
        values.put(MediaStore.MediaColumns.DATE_TAKEN, file.lastModified());
        values.put(MediaStore.MediaColumns.DURATION, video ? mp4Duration(file) : 0);
        values.put(MediaStore.Files.FileColumns.MEDIA_TYPE, video
                ? MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO : MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE);
        store.db.insert(TABLE, null, values);
    }

    /**
     * Plays the user's answer to every delete request made since the last answer: confirmed, the
     * items and their files are deleted and the activity gets RESULT_OK for each request;
     * otherwise nothing is deleted and it gets RESULT_CANCELED.
     */
    public static void answerDeleteRequests(Activity activity, boolean confirmed) {
        ShadowActivity.IntentSenderRequest request = shadowOf(activity).getLastIntentSenderRequest();
        List<ArrayList<Uri>> requests = new ArrayList<>(deleteRequests);
        deleteRequests.clear();
        for (ArrayList<Uri> uris : requests) {
            if (confirmed) {
                for (Uri uri : uris) {
                    new File(store.getPath(uri)).delete();
                    store.db.delete(TABLE, "_id = ?", new String[]{uri.getLastPathSegment()});
                }
            }
            shadowOf(activity).callOnActivityResult(request.requestCode,
                    confirmed ? Activity.RESULT_OK : Activity.RESULT_CANCELED, null);
        }
    }

    @Override
    public boolean onCreate() {
        store = this;
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT, _size INTEGER,"
                + " _display_name TEXT, datetaken INTEGER, duration INTEGER, media_type INTEGER)");
        return true;
    }

    /**
     * Answers content://media/external/{images,video}/media[/id] with the app's projection,
     * selection and sort order.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        List<String> args = new ArrayList<>();
        args.add(String.valueOf("video".equals(uri.getPathSegments().get(1))
                ? MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO : MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE));
        StringBuilder where = new StringBuilder("media_type = ?");
        if (uri.getPathSegments().size() > 3) {
            where.append(" AND _id = ?");
            args.add(uri.getLastPathSegment());
        }
        if (selection != null) {
            where.append(" AND (").append(selection).append(')');
            args.addAll(List.of(selectionArgs == null ? new String[0] : selectionArgs));
        }
        return db.query(TABLE, projection, where.toString(), args.toArray(new String[0]), null, null, sortOrder);
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        String path = getPath(uri);
        if (path == null) {
            throw new FileNotFoundException(uri.toString());
        }
        return ParcelFileDescriptor.open(new File(path), ParcelFileDescriptor.MODE_READ_ONLY);
    }

    private String getPath(Uri uri) {
        try (Cursor cursor = query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }

    /**
     * MediaStore.createDeleteRequest: keeps the request's items until the user answers, and hands
     * back the pending intent that the app starts for the answer.
     */
    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        if (!MediaStore.CREATE_DELETE_REQUEST_CALL.equals(method)) {
            return null;
        }
        ClipData clipData = extras.getParcelable(MediaStore.EXTRA_CLIP_DATA);
        ArrayList<Uri> uris = new ArrayList<>();
        for (int i = 0; i < clipData.getItemCount(); i++) {
            uris.add(clipData.getItemAt(i).getUri());
        }
        deleteRequests.add(uris);
        Bundle result = new Bundle();
        result.putParcelable(MediaStore.EXTRA_RESULT, PendingIntent.getActivity(getContext(), deleteRequests.size(),
                new Intent(MediaStore.CREATE_DELETE_REQUEST_CALL), PendingIntent.FLAG_IMMUTABLE));
        return result;
    }

    /**
     * The duration in milliseconds from an MP4 file's movie header (moov/mvhd), or 0.
     */
    private static int mp4Duration(File file) throws IOException {
        try (RandomAccessFile in = new RandomAccessFile(file, "r")) {
            long position = 0, end = in.length();
            while (position + 8 <= end) {
                in.seek(position);
                long size = in.readInt() & 0xFFFFFFFFL;
                String type = new String(new byte[]{in.readByte(), in.readByte(), in.readByte(), in.readByte()});
                if (type.equals("moov")) {
                    position += 8;
                    end = position - 8 + size;
                    continue;
                }
                if (type.equals("mvhd")) {
                    int version = in.readByte();
                    in.skipBytes(version == 1 ? 3 + 16 : 3 + 8);
                    long timescale = in.readInt() & 0xFFFFFFFFL;
                    long duration = version == 1 ? in.readLong() : in.readInt() & 0xFFFFFFFFL;
                    return (int) (duration * 1000 / timescale);
                }
                position += size < 8 ? end : size;
            }
        }
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
