package de.mirorix.objects;

/**
 * A tour or POI with the data of its details screen: audio and video comment URLs, the POIs
 * along it, and the time it was fetched from the API, which the cache policy compares with its
 * max age.
 */
public class DetailedTourOrPoi extends TourOrPoi {
    private String audio;
    private String video;
    private Pois pois;
    private long extractionTime;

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
}
