/*
 * Builds a parcelable tree of selectable entries, either by hand through addChild or copied from
 * an Android menu item and its visible submenu items. Only leaves carry the selection state:
 * getItemIds walks the tree depth first and gathers leaf ids by check state, so inner entries only
 * group others. The whole tree, children included, is written and read recursively through the
 * same CREATOR.
 */
package de.mirorix.bundles;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.Menu;
import android.view.MenuItem;

import java.util.ArrayList;
import java.util.List;

/**
 * An entry of a selection menu: its title, the index it reports when selected, whether it shows a
 * check mark, and its child entries.
 */
public class MenuTree implements Parcelable {
    private final String title;
    private final int selectionIndex;
    private boolean checkable;
    private boolean checked;
    /**
     * New entries can be chosen unless a caller turns this off; the MenuItem constructor leaves it
     * on.
     */
    private boolean selectable = true;
    private final List<MenuTree> children = new ArrayList<>();

    public MenuTree(String title, int selectionIndex) {
        this.title = title;
        this.selectionIndex = selectionIndex;
    }

    /**
     * The entry of a menu item: its title, its item id as index, its check state, and an entry
     * for each visible item of its submenu.
     */
    public MenuTree(MenuItem item) {
        // The item id becomes the selection index, and a missing title stays null.
        this(item.getTitle() != null ? item.getTitle().toString() : null, item.getItemId());
        checkable = item.isCheckable();
        checked = item.isChecked();
        if (item.hasSubMenu()) {
            Menu subMenu = item.getSubMenu();
            for (int i = 0; i < subMenu.size(); i++) {
                // Hidden items are left out, together with their submenus.
                if (subMenu.getItem(i).isVisible()) {
                    // The recursion copies submenus of any depth.
                    addChild(new MenuTree(subMenu.getItem(i)));
                }
            }
        }
    }

    public String getTitle() {
        return title;
    }

    public int getSelectionIndex() {
        return selectionIndex;
    }

    /**
     * The id is the index the entry reports when selected.
     */
    public int getId() {
        return selectionIndex;
    }

    public boolean isCheckable() {
        return checkable;
    }

    public void setCheckable(boolean checkable) {
        this.checkable = checkable;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    /**
     * False for an entry that is only shown, not chosen.
     */
    public boolean isSelectable() {
        return selectable;
    }

    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
    }

    /**
     * The ids of the checked entries below this one.
     */
    public ArrayList<Integer> getSelection() {
        return getItemIds(true);
    }

    /**
     * The ids of the entries without children below this one that are checked (or unchecked).
     */
    public ArrayList<Integer> getItemIds(boolean checked) {
        // Example: A is a checked leaf with id 3, and B has leaves C (id 5, checked) and D (id 6,
        // unchecked). Then getItemIds(true) gives [3, 5] and getItemIds(false) gives [6], and B
        // itself is never listed. An entry without children returns an empty list.
        ArrayList<Integer> ids = new ArrayList<>();
        for (MenuTree child : children) {
            // An entry with children is searched through, and its own check mark is ignored.
            if (child.getChildCount() > 0) {
                ids.addAll(child.getItemIds(checked));
            } else if (child.checked == checked) {
                ids.add(child.getId());
            }
        }
        return ids;
    }

    public void addChild(MenuTree child) {
        children.add(child);
    }

    public int getChildCount() {
        return children.size();
    }

    public MenuTree getChild(int index) {
        return children.get(index);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeInt(selectionIndex);
        dest.writeInt(checkable ? 1 : 0);
        dest.writeInt(checked ? 1 : 0);
        dest.writeInt(selectable ? 1 : 0);
        // Each child is written with its own writeToParcel, so the whole subtree follows.
        dest.writeTypedList(children);
    }

    public static final Creator<MenuTree> CREATOR = new Creator<MenuTree>() {
        @Override
        public MenuTree createFromParcel(Parcel source) {
            // Arguments are evaluated left to right, so the title is read before the index, as
            // they were written.
            MenuTree tree = new MenuTree(source.readString(), source.readInt());
            tree.checkable = source.readInt() != 0;
            tree.checked = source.readInt() != 0;
            tree.selectable = source.readInt() != 0;
            // The same CREATOR rebuilds each child and its subtree straight into the children
            // list.
            source.readTypedList(tree.children, CREATOR);
            return tree;
        }

        @Override
        public MenuTree[] newArray(int size) {
            return new MenuTree[size];
        }
    };
}
