/*
 * Flat model of a tour or POI: plain fields for title, texts, position, figures and category data,
 * plus three nested parts for ski resort, mountain hut and lodging data. It extends Ooi, so it is
 * Serializable, and every field type must be Serializable too for a serialized copy to work; the
 * nested parts and Category all are. Values come in through the setters, and only some fields have
 * getters. Primitive fields stay 0 or false when never set, so an unset altitude or difficulty
 * looks the same as a real zero.
 */
package de.mirorix.objects;

import java.util.ArrayList;
import java.util.List;

/**
 * A tour or point of interest as the app shows it in lists and on maps. WebTourOrPoi.transform
 * fills it from the API's JSON; the fields also keep it in the detail cache and in intents.
 */
public class TourOrPoi extends Ooi {
    private String title;
    /**
     * Kept next to the plain title; getTitle returns only title and never a value from this list.
     */
    private List<LocalizedValue> localizedTitle;
    /**
     * Plain text that DetailedTourOrPoi compares exactly: "stageTour" and "stageTourPart" mark a
     * stage tour and one of its stages.
     */
    private String subtype;
    private String dayOfInspection;
    /**
     * riskDescription, weatherDescription and dayOfInspection have only setters here, while
     * longText also has a getter.
     */
    private String riskDescription;
    private String weatherDescription;
    private String longText;
    private String priceText;
    /**
     * price is numeric while priceText keeps the wording; both have only setters here.
     */
    private double price;
    private double altitude;
    private double communityRating;
    private int communityRatingCount;
    /**
     * Both stay 0 when unset, so an object never given a position sits at 0, 0.
     */
    private double latitude;
    private double longitude;
    private double length;
    private double ranking;
    private int time;
    private int difficulty;
    private double ascent;
    private double descent;
    private double minAltitude;
    private double maxAltitude;
    /**
     * Nested parts are null unless set. MountainHut holds further TourOrPoi lists, so serializing
     * an object with a hut serializes those tours too.
     */
    private Skiresort skiresort;
    private MountainHut mountainHut;
    private Lodging lodging;
    private String workflowState;
    /**
     * favicon and sourceId are plain strings here, not the nested Favicon and Source types.
     */
    private String favicon;
    private String sourceId;
    private boolean top;
    private String categoryid;
    /**
     * iconName and categoryName sit flat beside categoryid, while the sub-categories come as full
     * Category objects in subCategories.
     */
    private String iconName;
    private String categoryName;
    /**
     * The setter stores the caller's list itself, so later changes to that list show up here;
     * regionIds behaves the same.
     */
    private ArrayList<Category> subCategories;
    private String imageid;
    private ArrayList<String> regionIds;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setLocalizedTitle(List<LocalizedValue> localizedTitle) {
        this.localizedTitle = localizedTitle;
    }

    public String getSubtype() {
        return subtype;
    }

    public void setSubtype(String subtype) {
        this.subtype = subtype;
    }

    public void setDayOfInspection(String dayOfInspection) {
        this.dayOfInspection = dayOfInspection;
    }

    public void setRiskDescription(String riskDescription) {
        this.riskDescription = riskDescription;
    }

    public void setWeatherDescription(String weatherDescription) {
        this.weatherDescription = weatherDescription;
    }

    public String getLongText() {
        return longText;
    }

    public void setLongText(String longText) {
        this.longText = longText;
    }

    public void setPriceText(String priceText) {
        this.priceText = priceText;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public double getAltitude() {
        return altitude;
    }

    public void setAltitude(double altitude) {
        this.altitude = altitude;
    }

    public void setCommunityRating(double communityRating) {
        this.communityRating = communityRating;
    }

    public void setCommunityRatingCount(int communityRatingCount) {
        this.communityRatingCount = communityRatingCount;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public double getLength() {
        return length;
    }

    public void setLength(double length) {
        this.length = length;
    }

    public void setRanking(double ranking) {
        this.ranking = ranking;
    }

    public int getTime() {
        return time;
    }

    public void setTime(int time) {
        this.time = time;
    }

    public void setDifficulty(int difficulty) {
        this.difficulty = difficulty;
    }

    public double getAscent() {
        return ascent;
    }

    public void setAscent(double ascent) {
        this.ascent = ascent;
    }

    public double getDescent() {
        return descent;
    }

    public void setDescent(double descent) {
        this.descent = descent;
    }

    public double getMinAltitude() {
        return minAltitude;
    }

    public void setMinAltitude(double minAltitude) {
        this.minAltitude = minAltitude;
    }

    public double getMaxAltitude() {
        return maxAltitude;
    }

    public void setMaxAltitude(double maxAltitude) {
        this.maxAltitude = maxAltitude;
    }

    public Skiresort getSkiresort() {
        return skiresort;
    }

    public void setSkiresort(Skiresort skiresort) {
        this.skiresort = skiresort;
    }

    public MountainHut getMountainHut() {
        return mountainHut;
    }

    public void setMountainHut(MountainHut mountainHut) {
        this.mountainHut = mountainHut;
    }

    public void setLodging(Lodging lodging) {
        this.lodging = lodging;
    }

    public void setWorkflowState(String workflowState) {
        this.workflowState = workflowState;
    }

    public void setFavicon(String favicon) {
        this.favicon = favicon;
    }

    public void setSourceId(String sourceId) {
        this.sourceId = sourceId;
    }

    public void setTop(boolean top) {
        this.top = top;
    }

    public void setCategoryid(String categoryid) {
        this.categoryid = categoryid;
    }

    public void setIconName(String iconName) {
        this.iconName = iconName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public void setSubCategories(ArrayList<Category> subCategories) {
        this.subCategories = subCategories;
    }

    public void setImageid(String imageid) {
        this.imageid = imageid;
    }

    public void setRegionIds(ArrayList<String> regionIds) {
        this.regionIds = regionIds;
    }
}
