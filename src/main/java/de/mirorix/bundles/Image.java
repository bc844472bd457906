/*
 * Holds one attachable photo, either as a server url or as a newly picked local Uri, with flags
 * for what the next save must do. setUri marks a new file for upload, remove marks the image for
 * deletion, and each undoes the other. Both flags travel through a parcel packed into one int.
 */
package de.mirorix.bundles;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * A photo the user attaches: the local file, its caption and whether it changed since loaded; an
 * image the server has (url) can be removed.
 */
public class Image implements Parcelable {
    private Uri localUri;
    private String url;
    private String caption;
    private boolean changed;
    private boolean removed;

    public Image() {
    }

    public Image(String url) {
        this.url = url;
    }

    public boolean isChanged() {
        return changed;
    }

    public Uri getLocalUri() {
        return localUri;
    }

    public String getCaption() {
        return caption;
    }

    /**
     * A new local file: it is sent with the next save.
     */
    public void setUri(Uri uri) {
        localUri = uri;
        // Picking a file after remove takes the removal back.
        changed = true;
        removed = false;
    }

    public boolean hasImage() {
        // A removed server image still has its url, so it still counts here; check isRemoved as
        // well.
        return url != null || localUri != null;
    }

    public boolean isRemoved() {
        return removed;
    }

    public void remove() {
        // Clears a picked file and its changed mark, so nothing is uploaded for it.
        localUri = null;
        changed = false;
        removed = true;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(localUri, flags);
        dest.writeString(url);
        dest.writeString(caption);
        // Bit 1 is changed and bit 2 is removed; for example, a removed image writes 2 and a newly
        // picked one writes 1.
        dest.writeInt((changed ? 1 : 0) | (removed ? 2 : 0));
    }

    public static final Creator<Image> CREATOR = new Creator<Image>() {
        @Override
        public Image createFromParcel(Parcel in) {
            Image image = new Image();
            // Fields are read in the order writeToParcel wrote them; changing one side means
            // changing the other.
            image.localUri = in.readParcelable(Uri.class.getClassLoader());
            image.url = in.readString();
            image.caption = in.readString();
            int state = in.readInt();
            image.changed = (state & 1) != 0;
            image.removed = (state & 2) != 0;
            return image;
        }

        @Override
        public Image[] newArray(int size) {
            return new Image[size];
        }
    };
}
