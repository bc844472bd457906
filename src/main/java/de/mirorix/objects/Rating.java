/*
 * Read-only community rating, its count and a difficulty level. All default to 0 when the data
 * lacks them.
 */
package de.mirorix.objects;

/**
 * Ratings of an object as the API sends them. Difficulty only applies to tours.
 */
public class Rating {
    private double communityRating;
    private int communityRatingCount;
    private int difficulty;

    public double getCommunityRating() {
        return communityRating;
    }

    public int getCommunityRatingCount() {
        return communityRatingCount;
    }

    public int getDifficulty() {
        return difficulty;
    }
}
