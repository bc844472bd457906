/*
 * Holds the community user's full name and source name, each read through its own getter.
 */
package de.mirorix.community;

/**
 * The community's user as the profile shows the name: full name and the name of the source.
 */
public class CommunityUser {

    private String fullName;

    private String sourceName;

    public String getFullName() {
        return fullName;
    }

    public String getSourceName() {
        return sourceName;
    }
}
