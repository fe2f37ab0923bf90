/*
 * Holds a photo's path, album name and orientation, and implements Parcelable so it can travel in
 * an Intent extra.
 */
package me.calsatec.photo.photoeditor.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One gallery photo: its file path, the album (bucket) it belongs to and the MediaStore
 * orientation. Passed to the editor as EXTRA_ITEM_PHOTO.
 */
public class ItemPhoto implements Parcelable {

    public String path;
    public String albumName;
    public String orientation;

    public ItemPhoto() {
    }

    /**
     * The fields must be read in the order writeToParcel wrote them (path, albumName,
     * orientation); changing only one side mixes the strings up.
     */
    protected ItemPhoto(Parcel in) {
        path = in.readString();
        albumName = in.readString();
        orientation = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(path);
        dest.writeString(albumName);
        dest.writeString(orientation);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android looks this field up by name to rebuild an ItemPhoto from a parcel; newArray supplies
     * typed arrays of them.
     */
    public static final Creator<ItemPhoto> CREATOR = new Creator<ItemPhoto>() {
        @Override
        public ItemPhoto createFromParcel(Parcel in) {
            return new ItemPhoto(in);
        }

        @Override
        public ItemPhoto[] newArray(int size) {
            return new ItemPhoto[size];
        }
    };
}
