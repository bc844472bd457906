/*
 * Holds one flag, top, which reads false when the data lacks it.
 */
package de.mirorix.objects;

/**
 * Labels of an object as the API sends them.
 */
public class Labels {
    private boolean top;

    public boolean isTop() {
        return top;
    }
}
