/*
 * Read-only title, text and protected-area flag of one region's description. The flag is false
 * when the data lacks it.
 */
package de.mirorix.objects;

/**
 * A region's description as the API sends it ("regions/{ids}"): its title, text and whether it
 * is a protected area.
 */
public class RegionDescription {
    private String title;
    private String text;
    private boolean protectedArea;

    public String getTitle() {
        return title;
    }

    public String getText() {
        return text;
    }

    public boolean isProtectedArea() {
        return protectedArea;
    }
}
