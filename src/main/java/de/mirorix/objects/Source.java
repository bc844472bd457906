/*
 * Holds the id of an object's source organisation and its Favicon, which carries the icon's id.
 */
package de.mirorix.objects;

/**
 * The organisation an object comes from, as the API sends it.
 */
public class Source {
    private String id;
    private Favicon favicon;

    public String getId() {
        return id;
    }

    public Favicon getFavicon() {
        return favicon;
    }
}
