/*
 * Wraps the root Property of the activity hierarchy so it can be passed in a Parcel and turned
 * into a menu. Lookups are delegated to the Property, and menu building is delegated to
 * QualificationTrees.
 */
package de.mirorix.platform;

import android.os.Parcel;
import android.os.Parcelable;

import de.mirorix.bundles.MenuTree;
import de.mirorix.objects.Property;

import java.util.Set;

/**
 * The platform's tour activities (sports), in groups.
 */
public class TourActivityTree implements Parcelable {
    private final Property activities;

    public TourActivityTree(Property activities) {
        this.activities = activities;
    }

    /**
     * The activity with this id; null if there is none.
     */
    public Property findById(int id) {
        return activities.findById(id);
    }

    /**
     * A menu of the activities with this title, the ones with these ids checked.
     */
    public MenuTree toMenuTree(String title, Set<String> selectedIds) {
        // The built tree's root carries the property's own text. Its groups are moved under a new
        // root that has the caller's title and the same id.
        MenuTree groups = QualificationTrees.createTree(activities, selectedIds);
        MenuTree tree = new MenuTree(title, activities.getId());
        for (int i = 0; i < groups.getChildCount(); i++) {
            tree.addChild(groups.getChild(i));
        }
        return tree;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only the Property is written. createFromParcel reads it back with Property's class
        // loader, so writing and reading must stay matched.
        dest.writeParcelable(activities, flags);
    }

    public static final Creator<TourActivityTree> CREATOR = new Creator<TourActivityTree>() {
        @Override
        public TourActivityTree createFromParcel(Parcel in) {
            return new TourActivityTree((Property) in.readParcelable(Property.class.getClassLoader()));
        }

        @Override
        public TourActivityTree[] newArray(int size) {
            return new TourActivityTree[size];
        }
    };
}
