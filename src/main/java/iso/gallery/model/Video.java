/*
 * Carries one video's content URI, display name, file path, size and duration between screens as a
 * Parcelable, with every field fixed once built. writeToParcel and the Parcel constructor must
 * list the fields in the same order, and CREATOR is what the platform calls to rebuild a Video
 * from a parcel.
 */
package iso.gallery.model;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable video: its content URI, display name, file path, size in bytes and duration in
 * milliseconds.
 */
public class Video implements Parcelable {
    private final Uri uri;
    private final String name;
    private final String path;
    private final long size;
    /**
     * Milliseconds held in an int, so the longest duration it can hold is 2,147,483,647 ms, about
     * 24.8 days.
     */
    private final int duration;

    public Video(Uri uri, String name, String path, long size, int duration) {
        this.uri = uri;
        this.name = name;
        this.path = path;
        this.size = size;
        this.duration = duration;
    }

    /**
     * Read order must match writeToParcel: uri, name, path, size, duration.
     */
    protected Video(Parcel in) {
        uri = in.readParcelable(Uri.class.getClassLoader());
        name = in.readString();
        path = in.readString();
        size = in.readLong();
        duration = in.readInt();
    }

    /**
     * Android finds this public static field by its name when it unparcels a Video, as from an
     * Intent extra; newArray only makes an empty array of the asked size.
     */
    public static final Creator<Video> CREATOR = new Creator<Video>() {
        @Override
        public Video createFromParcel(Parcel in) {
            return new Video(in);
        }

        @Override
        public Video[] newArray(int size) {
            return new Video[size];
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

    public long getSize() {
        return size;
    }

    public int getDuration() {
        return duration;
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
        // Written last with writeInt, so the constructor must read it last with readInt, or the
        // value comes back wrong.
        parcel.writeInt(duration);
    }
}
