/*
 * Extends TourOrPoi with everything the details screen needs. The has methods guard getters that
 * could otherwise hand back null or fail. getRegions dereferences regions without a check, so
 * hasRegions must come first. Lists that arrive with id-only entries are resolved in place: each
 * setter overwrites the same field that its getter reads.
 */
package de.mirorix.objects;

import de.mirorix.community.Comment;

import java.util.ArrayList;
import java.util.List;

/**
 * A tour or POI with the data of its details screen, and the time it was fetched from the API,
 * which the cache policy compares with its max age. Conditions, related objects, recommendations
 * and stages come with only their ids until the details screen resolves them; it adds the
 * transient data.
 */
public class DetailedTourOrPoi extends TourOrPoi {
    private String audio;
    private String video;
    private Pois pois;
    /**
     * Has no setter, so a cached copy keeps the fetch time it arrived with.
     */
    private long extractionTime;
    /**
     * A wrapper whose region list holds the actual entries, which is why hasRegions checks three
     * levels before getRegions is safe to call.
     */
    private Region regions;
    /**
     * Holds the id-only entries at first. setConditions replaces them with resolved ones in this
     * same field, so getConditionIds returns whichever list was set last.
     */
    private List<TourOrPoi> conditions;
    private List<TourOrPoi> relatedObjects;
    private List<TourOrPoi> tourRecommendations;
    /**
     * Same pattern as conditions: setStageTours overwrites the id-only list that getStageTours
     * then returns.
     */
    private List<TourOrPoi> stageTours;
    private String parentId;
    /** Avalanche region ids, comma separated. */
    private String avalancheRegions;
    /** Altitudes in m along the tour. */
    private List<Integer> elevationProfile;
    private List<GalleryImage> images;
    private List<Comment> comments;

    /**
     * Transient fields are skipped by serialization. After an object is restored, each of them is
     * null (or false) until the details screen sets it again.
     */
    private transient Weather weather;
    private transient List<AvalancheReport.AvalancheRegion> avalancheReport;
    private transient ArrayList<RegionDescription> protectedAreas;
    private transient String geoGameId;
    private transient GeoGame geoGame;
    /**
     * Being transient, a restored copy reads false until setSavedOffline is called again.
     */
    private transient boolean savedOffline;

    public String getAudio() {
        return audio;
    }

    public String getVideo() {
        return video;
    }

    public Pois getPois() {
        return pois;
    }

    public long getExtractionTime() {
        return extractionTime;
    }

    public boolean hasRegions() {
        return regions != null && regions.getRegion() != null && !regions.getRegion().isEmpty();
    }

    public List<Region> getRegions() {
        return regions.getRegion();
    }

    public boolean hasConditionIds() {
        return conditions != null && !conditions.isEmpty();
    }

    public List<TourOrPoi> getConditionIds() {
        return conditions;
    }

    public void setConditions(List<TourOrPoi> conditions) {
        this.conditions = conditions;
    }

    public List<TourOrPoi> getRelatedObjects() {
        return relatedObjects;
    }

    public void setRelatedObjects(List<TourOrPoi> relatedObjects) {
        this.relatedObjects = relatedObjects;
    }

    public List<TourOrPoi> getTourRecommendations() {
        return tourRecommendations;
    }

    public void setTourRecommendations(List<TourOrPoi> tourRecommendations) {
        this.tourRecommendations = tourRecommendations;
    }

    /** A tour made of stages (WebTourOrPoi's "stageTour" subtype). */
    public boolean isStageTour() {
        // Compares subtype exactly, so case matters: "StageTour" gives false.
        return "stageTour".equals(getSubtype());
    }

    /** One stage of a stage tour, whose id is the parent id. */
    public boolean isStageTourPart() {
        return "stageTourPart".equals(getSubtype());
    }

    public String getParentId() {
        return parentId;
    }

    public List<TourOrPoi> getStageTours() {
        return stageTours;
    }

    public void setStageTours(List<TourOrPoi> stageTours) {
        this.stageTours = stageTours;
    }

    public String getAvalancheRegions() {
        return avalancheRegions;
    }

    public List<Integer> getElevationProfile() {
        return elevationProfile;
    }

    public boolean hasGalleryImages() {
        // Treats a null list and an empty list alike, so getGalleryImages is non-empty whenever
        // this returns true.
        return images != null && !images.isEmpty();
    }

    public List<GalleryImage> getGalleryImages() {
        return images;
    }

    public List<Comment> getComments() {
        return comments;
    }

    public Weather getWeather() {
        return weather;
    }

    public void setWeather(Weather weather) {
        this.weather = weather;
    }

    public List<AvalancheReport.AvalancheRegion> getAvalancheReport() {
        return avalancheReport;
    }

    public void setAvalancheReport(List<AvalancheReport.AvalancheRegion> avalancheReport) {
        this.avalancheReport = avalancheReport;
    }

    public ArrayList<RegionDescription> getProtectedAreas() {
        return protectedAreas;
    }

    public void setProtectedAreas(ArrayList<RegionDescription> protectedAreas) {
        this.protectedAreas = protectedAreas;
    }

    public String getGeoGameId() {
        return geoGameId;
    }

    public void setGeoGameId(String geoGameId) {
        this.geoGameId = geoGameId;
    }

    public GeoGame getGeoGame() {
        return geoGame;
    }

    public void setGeoGame(GeoGame geoGame) {
        this.geoGame = geoGame;
    }

    public boolean isSavedOffline() {
        return savedOffline;
    }

    public void setSavedOffline(boolean savedOffline) {
        this.savedOffline = savedOffline;
    }
}
