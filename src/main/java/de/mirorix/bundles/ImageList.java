/*
 * Keeps the picked photo Uris as one list that can travel in a parcel or bundle as a single value.
 */
package de.mirorix.bundles;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * The photos attached to a report: their URIs, in the order they were added.
 */
public class ImageList extends ArrayList<Uri> implements Parcelable {

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the count and then each Uri through its own Parcelable form.
        dest.writeTypedList(this);
    }

    public static final Creator<ImageList> CREATOR = new Creator<ImageList>() {
        @Override
        public ImageList createFromParcel(Parcel in) {
            ImageList images = new ImageList();
            // Fills the new, empty list with Uri.CREATOR, in the order the Uris were written.
            in.readTypedList(images, Uri.CREATOR);
            return images;
        }

        @Override
        public ImageList[] newArray(int size) {
            return new ImageList[size];
        }
    };
}
