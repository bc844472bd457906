/*
 * Builds a MenuTree from a Property hierarchy recursively, one menu node for each property,
 * keeping the same shape.
 */
package de.mirorix.platform;

import de.mirorix.bundles.MenuTree;
import de.mirorix.objects.Property;

import java.util.Collection;

/**
 * Choice menus made of the platform's lists.
 */
public class QualificationTrees {

    /**
     * The entries of the list as a menu, the ones with these ids checked: one group per entry
     * with children.
     */
    public static MenuTree createTree(Property root, Collection<String> selectedIds) {
        MenuTree tree = new MenuTree(root.getText(), root.getId());
        for (Property child : root.getChildren()) {
            MenuTree node = createTree(child, selectedIds);
            // Only leaves become checkable. A leaf is checked when its numeric id, written as
            // text, is in selectedIds; for example, id 12 matches "12". The root is never
            // checkable.
            if (child.getChildren().isEmpty()) {
                node.setCheckable(true);
                node.setChecked(selectedIds.contains(String.valueOf(child.getId())));
            }
            tree.addChild(node);
        }
        return tree;
    }
}
