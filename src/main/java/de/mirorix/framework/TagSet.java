/*
 * Keeps distinct tags parsed from comma-separated strings and joins them back with commas. addTags
 * trims each part and skips blanks; removeTags matches the parts as written.
 */
package de.mirorix.framework;

import android.text.TextUtils;

import java.util.HashSet;
import java.util.Set;

public class TagSet {
    /**
     * A HashSet, so joinTags gives no fixed order.
     */
    private Set<String> tags = new HashSet<>();

    public boolean isEmpty() {
        return tags.isEmpty();
    }

    /**
     * Returns the live set; changes made through it change this TagSet.
     */
    public Set<String> getTags() {
        return tags;
    }

    public String joinTags() {
        return TextUtils.join(",", tags);
    }

    public boolean addTags(String tagString) {
        boolean changed = false;
        // A null string adds nothing and returns false.
        String[] newTags = tagString != null ? tagString.split(",") : new String[0];

        for (String tag : newTags) {
            // " a, ,b,a" adds "a" and "b"; the result is true if at least one tag was new.
            if (tag != null && !tag.trim().equals("")) {
                if (tags.add(tag.trim())) {
                    changed = true;
                }
            }
        }

        return changed;
    }

    public boolean removeTags(String tagString) {
        boolean changed = false;
        String[] deletedTags = tagString != null ? tagString.split(",") : new String[0];

        for (String tag : deletedTags) {
            // Parts are not trimmed here: removeTags("a, b") removes "a" but looks for " b", so
            // "b" stays.
            if (tags.remove(tag)) {
                changed = true;
            }
        }

        return changed;
    }

    public void clearTags() {
        tags.clear();
    }
}
