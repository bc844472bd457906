/*
 * Models a tour comment both for writing and for display. A new one starts with the tour id, and
 * the form fills in the text, the rating and the photo Uris. hasContent decides whether there is
 * anything to send, and getImage turns each photo into an Image marked for upload. Parcels carry
 * only the writer's fields.
 */
package de.mirorix.community;

import android.os.Parcel;
import android.os.Parcelable;

import de.mirorix.bundles.Image;
import de.mirorix.bundles.ImageList;
import de.mirorix.objects.GalleryImage;
import de.mirorix.util.StringUtils;

import java.io.Serializable;
import java.util.List;

/**
 * A comment on a tour: the one the user writes (text, the tour it relates to, rating and photos)
 * and the ones the API sends with an object's details (with their gallery images).
 */
public class Comment implements Parcelable, Serializable {

    private String description;
    private String relatedData;
    private int assessment;
    /** The photos attached on the device; not part of the API's answer. */
    private transient ImageList photos = new ImageList();
    /**
     * Gallery images of comments as the API delivers them; writeToParcel does not write them.
     */
    private List<GalleryImage> images;

    private Comment() {
    }

    /**
     * A new comment on the tour with this id.
     */
    public Comment(final String relatedData) {
        this.relatedData = relatedData;
    }

    /**
     * A rating, a text or a photo.
     */
    public boolean hasContent() {
        // For example, a comment with only a rating of 3, and no text or photo, has content.
        return hasAssessment() || hasDescription() || hasImages();
    }

    public boolean hasDescription() {
        return StringUtils.isNotEmpty(description);
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(final String description) {
        this.description = description;
    }

    public boolean hasRelatedData() {
        return StringUtils.isNotEmpty(relatedData);
    }

    public String getRelatedData() {
        return relatedData;
    }

    public boolean hasAssessment() {
        // A rating of zero or below counts as none.
        return assessment > 0;
    }

    public int getAssessment() {
        return assessment;
    }

    public int getRating() {
        // Returns the same value as getAssessment.
        return assessment;
    }

    public void setRating(final int rating) {
        assessment = rating;
    }

    public void setPhotos(final ImageList photos) {
        this.photos = photos;
    }

    public boolean hasImages() {
        // Only photos attached on the device count; gallery images are not considered.
        return !photos.isEmpty();
    }

    public int getImageCount() {
        return photos.size();
    }

    /**
     * The photo as a new image, to be sent.
     */
    public Image getImage(final int index) {
        // setUri marks the image as changed, so it is treated as a new upload; an index outside
        // the list throws IndexOutOfBoundsException.
        final Image image = new Image();
        image.setUri(photos.get(index));
        return image;
    }

    public List<GalleryImage> getGalleryImages() {
        return images;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeString(description);
        dest.writeString(relatedData);
        dest.writeInt(assessment);
        // The list is written with its class name, so readParcelable can rebuild it as an
        // ImageList.
        dest.writeParcelable(photos, flags);
    }

    public static final Creator<Comment> CREATOR = new Creator<Comment>() {
        @Override
        public Comment createFromParcel(final Parcel in) {
            // The null tour id is overwritten from the parcel right after.
            final Comment comment = new Comment(null);
            comment.description = in.readString();
            comment.relatedData = in.readString();
            comment.assessment = in.readInt();
            // The ImageList class loader is needed to find the class named in the parcel.
            comment.photos = in.readParcelable(ImageList.class.getClassLoader());
            return comment;
        }

        @Override
        public Comment[] newArray(final int size) {
            return new Comment[size];
        }
    };
}
