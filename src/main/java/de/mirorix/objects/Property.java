/*
 * Builds a tree of choice entries from JSON with fromJson, searches it with findById and passes it
 * between components as a Parcelable. id and text are final. children is filled while parsing or
 * unparcelling, and getChildren returns the live list.
 */
package de.mirorix.objects;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * An entry of one of the platform's choice lists (a qualification, a sport, or a group of them):
 * its id, its text and the entries below it.
 */
public class Property implements Parcelable {
    private final int id;
    private final String text;
    private final List<Property> children = new ArrayList<>();

    public Property(int id, String text) {
        this.id = id;
        this.text = text;
    }

    /**
     * {"id", "text", "children": [...]}
     */
    public static Property fromJson(JSONObject json) {
        // optInt and optString give 0 and an empty string for missing keys. A missing children
        // array skips the loop.
        Property property = new Property(json.optInt("id"), json.optString("text"));
        JSONArray children = json.optJSONArray("children");
        for (int i = 0; children != null && i < children.length(); i++) {
            property.children.add(fromJson(children.optJSONObject(i)));
        }
        return property;
    }

    public int getId() {
        return id;
    }

    public String getText() {
        return text;
    }

    public List<Property> getChildren() {
        return children;
    }

    /**
     * This entry or the one below it with this id; null if none has it.
     */
    public Property findById(int id) {
        // Searches depth-first, this entry before its children and the children in list order, so
        // the first match in that order wins among duplicate ids. Given Sport (1) with child
        // Hiking (2), findById(2) gives Hiking and findById(3) gives null.
        if (this.id == id) {
            return this;
        }
        for (Property child : children) {
            Property found = child.findById(id);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order (id, text, children) must match the read order in createFromParcel.
        dest.writeInt(id);
        dest.writeString(text);
        dest.writeTypedList(children);
    }

    public static final Creator<Property> CREATOR = new Creator<Property>() {
        @Override
        public Property createFromParcel(Parcel in) {
            Property property = new Property(in.readInt(), in.readString());
            // Reads the children with this same CREATOR, so nested levels rebuild recursively into
            // the final children list.
            in.readTypedList(property.children, CREATOR);
            return property;
        }

        @Override
        public Property[] newArray(int size) {
            return new Property[size];
        }
    };
}
