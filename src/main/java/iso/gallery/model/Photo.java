package iso.gallery.model;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable photo: its content URI, display name, file path and size in bytes. The path changes
 * when the photo is cropped or saved.
 */
public class Photo implements Parcelable {
    private final Uri uri;
    private final String name;
    private String path;
    private final long size;

    public Photo(Uri uri, String name, String path, long size) {
        this.uri = uri;
        this.name = name;
        this.path = path;
        this.size = size;
    }

    /**
     * Read order must match writeToParcel: uri, name, path, size.
     */
    protected Photo(Parcel in) {
        uri = in.readParcelable(Uri.class.getClassLoader());
        name = in.readString();
        path = in.readString();
        size = in.readLong();
    }

    public static final Creator<Photo> CREATOR = new Creator<Photo>() {
        @Override
        public Photo createFromParcel(Parcel in) {
            return new Photo(in);
        }

        @Override
        public Photo[] newArray(int size) {
            return new Photo[size];
        }
    };

    public Uri getUri() {
        return uri;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public long getSize() {
        return size;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeParcelable(uri, i);
        parcel.writeString(name);
        parcel.writeString(path);
        parcel.writeLong(size);
    }
}
