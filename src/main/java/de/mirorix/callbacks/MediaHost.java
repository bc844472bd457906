/*
 * Lets comment views ask their host screen for a comment's image ids and descriptions by position.
 */
package de.mirorix.callbacks;

/**
 * A screen that shows an object's comments: the ids and descriptions of the images of the
 * comment at this position.
 */
public interface MediaHost {
    String[] getCommentImageIds(int pos);

    String[] getCommentImageDescriptions(int pos);
}
