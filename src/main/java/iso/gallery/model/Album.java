/*
 * A Parcelable value that holds an album's name, photo count, size and Photo list, so an album can
 * pass between components through a Parcel. The count is stored as given and is not derived from
 * the list's length.
 */
package iso.gallery.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class Album implements Parcelable {
    private final String name;
    private final long size;
    private final int nrPhotos;
    private final ArrayList<Photo> photos;

    public Album(String name, int nrPhotos, long size, ArrayList<Photo> photos) {
        this.name = name;
        this.nrPhotos = nrPhotos;
        this.size = size;
        this.photos = photos;
    }

    /**
     * Fields are read by position, so this order (name, count, size, photos) must match
     * writeToParcel exactly. A mismatch misreads every field after it.
     */
    protected Album(Parcel in) {
        name = in.readString();
        nrPhotos = in.readInt();
        size = in.readLong();
        photos = in.createTypedArrayList(Photo.CREATOR);
    }

    /**
     * Android uses CREATOR to rebuild instances from a Parcel and to allocate arrays of them.
     */
    public static final Creator<Album> CREATOR = new Creator<Album>() {
        @Override
        public Album createFromParcel(Parcel in) {
            return new Album(in);
        }

        @Override
        public Album[] newArray(int size) {
            return new Album[size];
        }
    };

    public String getName() {
        return name;
    }

    public long getSize() {
        return size;
    }

    public int getNrPhotos() {
        return nrPhotos;
    }

    /**
     * Returns the held list itself, so any change a caller makes to it shows up in this album.
     */
    public ArrayList<Photo> getPhotos() {
        return photos;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(name);
        parcel.writeInt(nrPhotos);
        parcel.writeLong(size);
        parcel.writeTypedList(photos);
    }
}
