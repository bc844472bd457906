package de.mirorix.community;

import de.mirorix.bundles.Image;
import de.mirorix.bundles.MapLocation;
import de.mirorix.util.StringUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * A current condition the user reports: title, place, texts, related tour, day of inspection and
 * photos. A text counts when it is not empty.
 */
public class Condition {

    private String title;
    private MapLocation location;
    private String longText;
    private String riskDescription;
    private String weatherDescription;
    private String relatedOoi;
    private Date dayOfInspection;
    private final List<Image> images = new ArrayList<>();

    public String getTitle() {
        return title;
    }

    public MapLocation getLocation() {
        return location;
    }

    public boolean hasLongText() {
        return StringUtils.isNotEmpty(longText);
    }

    public String getLongText() {
        return longText;
    }

    public boolean hasRiskDescription() {
        return StringUtils.isNotEmpty(riskDescription);
    }

    public String getRiskDescription() {
        return riskDescription;
    }

    public boolean hasWeatherDescription() {
        return StringUtils.isNotEmpty(weatherDescription);
    }

    public String getWeatherDescription() {
        return weatherDescription;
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

    public boolean hasImages() {
        return !images.isEmpty();
    }

    public int getImageCount() {
        return images.size();
    }

    public Image getImage(final int index) {
        return images.get(index);
    }
}
