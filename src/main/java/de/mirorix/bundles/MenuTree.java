package de.mirorix.bundles;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An entry of a selection menu: its title and the index it reports when selected.
 */
public class MenuTree implements Parcelable {
    private final String title;
    private final int selectionIndex;

    public MenuTree(String title, int selectionIndex) {
        this.title = title;
        this.selectionIndex = selectionIndex;
    }

    public int getSelectionIndex() {
        return selectionIndex;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeInt(selectionIndex);
    }

    public static final Creator<MenuTree> CREATOR = new Creator<MenuTree>() {
        @Override
        public MenuTree createFromParcel(Parcel source) {
            return new MenuTree(source.readString(), source.readInt());
        }

        @Override
        public MenuTree[] newArray(int size) {
            return new MenuTree[size];
        }
    };
}
