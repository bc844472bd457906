/*
 * Holds a condition report while the form fills it in, parcelled between the activity and its
 * fragments under KEY. Each has-check treats null and empty text alike. Several pairs read and
 * write the same field under two names: description and long text, weather and weather
 * description, images and photos. getImage turns one stored photo into a new Image for sending.
 * writeToParcel and CREATOR must keep the same field order.
 */
package de.mirorix.community;

import android.os.Parcel;
import android.os.Parcelable;

import de.mirorix.bundles.Image;
import de.mirorix.bundles.ImageList;
import de.mirorix.bundles.MapLocation;
import de.mirorix.util.StringUtils;

import java.text.DateFormat;
import java.util.Date;

/**
 * A current condition the user reports: title, place, texts, weather, related tour, day of
 * inspection and photos. A text counts when it is not empty.
 */
public class Condition implements Parcelable {

    /**
     * Bundle key under which ConditionActivity hands the condition to the form.
     */
    public static final String KEY = "condition";

    private String title;
    private MapLocation location;
    private String longText;
    private String riskDescription;
    private String weatherDescription;
    private String relatedOoi;
    private Date dayOfInspection;
    /**
     * Starts empty, so hasImages and the counts work before any photo is chosen.
     */
    private ImageList photos = new ImageList();

    /**
     * A new report on the tour with this id (or none), inspected today, at this place (or none).
     */
    public Condition(final String relatedOoi, final MapLocation location) {
        this.relatedOoi = relatedOoi;
        this.location = location;
        // Defaults to the moment of creation, so getDate and the parcel have a date even if the
        // user never picks one.
        dayOfInspection = new Date();
    }

    public boolean hasTitle() {
        return StringUtils.isNotEmpty(title);
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(final String title) {
        this.title = title;
    }

    public boolean hasLocation() {
        // A location counts only when it is present and also set; a MapLocation that exists but is
        // not set does not count.
        return location != null && location.isSet();
    }

    public MapLocation getLocation() {
        return location;
    }

    public void setLocation(final MapLocation location) {
        this.location = location;
    }

    public boolean hasLongText() {
        return StringUtils.isNotEmpty(longText);
    }

    public String getLongText() {
        return longText;
    }

    /**
     * Reads the same field as getLongText, and setDescription writes it.
     */
    public String getDescription() {
        return longText;
    }

    public void setDescription(final String description) {
        longText = description;
    }

    public boolean hasRiskDescription() {
        return StringUtils.isNotEmpty(riskDescription);
    }

    public String getRiskDescription() {
        return riskDescription;
    }

    public void setRiskDescription(final String riskDescription) {
        this.riskDescription = riskDescription;
    }

    public boolean hasWeatherDescription() {
        return StringUtils.isNotEmpty(weatherDescription);
    }

    public String getWeatherDescription() {
        return weatherDescription;
    }

    /**
     * The same check as hasWeatherDescription.
     */
    public boolean hasWeather() {
        return hasWeatherDescription();
    }

    public String getWeather() {
        return weatherDescription;
    }

    public void setWeather(final String weather) {
        weatherDescription = weather;
    }

    public boolean hasRelatedOoi() {
        return StringUtils.isNotEmpty(relatedOoi);
    }

    public String getRelatedOoi() {
        return relatedOoi;
    }

    public boolean hasDayOfInspection() {
        return dayOfInspection != null;
    }

    public Date getDayOfInspection() {
        return dayOfInspection;
    }

    public void setDayOfInspection(final Date day) {
        dayOfInspection = day;
    }

    /**
     * The day of inspection as the user reads it.
     */
    public String getDate() {
        // Uses the medium date style of the default locale, so the text follows the device
        // language.
        return DateFormat.getDateInstance(DateFormat.MEDIUM).format(dayOfInspection);
    }

    public ImageList getPhotos() {
        return photos;
    }

    public void setPhotos(final ImageList photos) {
        this.photos = photos;
    }

    public boolean hasImages() {
        return !photos.isEmpty();
    }

    public boolean hasPhotos() {
        return hasImages();
    }

    public int getImageCount() {
        return photos.size();
    }

    public int getPhotoCount() {
        return getImageCount();
    }

    /**
     * The photo as a new image, to be sent.
     */
    public Image getImage(final int index) {
        // Builds a fresh Image with only the stored photo's uri set; the photo list itself is not
        // changed.
        final Image image = new Image();
        image.setUri(photos.get(index));
        return image;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        // Must match the order in createFromParcel exactly, because a Parcel is read back in the
        // order it was written.
        dest.writeString(title);
        dest.writeParcelable(location, flags);
        dest.writeString(longText);
        dest.writeString(riskDescription);
        dest.writeString(weatherDescription);
        dest.writeString(relatedOoi);
        // The date travels as milliseconds since the epoch.
        dest.writeLong(dayOfInspection.getTime());
        dest.writeParcelable(photos, flags);
    }

    public static final Creator<Condition> CREATOR = new Creator<Condition>() {
        @Override
        public Condition createFromParcel(final Parcel in) {
            // Both constructor arguments are null here, and the date the constructor sets is
            // overwritten from the parcel a few lines below.
            final Condition condition = new Condition(null, null);
            condition.title = in.readString();
            // Each parcelable is read with its own class's loader.
            condition.location = in.readParcelable(MapLocation.class.getClassLoader());
            condition.longText = in.readString();
            condition.riskDescription = in.readString();
            condition.weatherDescription = in.readString();
            condition.relatedOoi = in.readString();
            condition.dayOfInspection = new Date(in.readLong());
            condition.photos = in.readParcelable(ImageList.class.getClassLoader());
            return condition;
        }

        @Override
        public Condition[] newArray(final int size) {
            return new Condition[size];
        }
    };
}
