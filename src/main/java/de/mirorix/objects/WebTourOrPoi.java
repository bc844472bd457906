/*
 * Holds a tour or point-of-interest record in raw form, exposes its values through getters and
 * converts it into a TourOrPoi through transform. The frontendtype string decides the branch.
 * Tours take their position from the starting point and copy length, ranking, time, difficulty,
 * elevation and stage subtype. Any other type is treated as a POI whose position is parsed from
 * the geometry string and which carries ski resort, hut and lodging data. Shared parts such as
 * rating, meta source, labels, categories, image and region ids are copied afterwards, each only
 * when present.
 */
package de.mirorix.objects;

import de.mirorix.api.ModelTransformer;
import de.mirorix.framework.OAModel;

import java.util.ArrayList;
import java.util.List;

@OAModel
public class WebTourOrPoi implements ModelTransformer<TourOrPoi> {

    private String id;
    private String title;
    private List<LocalizedValue> localizedTitle;
    private String frontendtype;
    private String dayOfInspection;
    private String riskDescription;
    private String weatherDescription;
    private String longText;
    private String priceText;
    private double price;
    private double altitude;
    private Rating rating;

    // Location on map
    private StartingPoint startingPoint;
    /**
     * Read only in the POI branch of transform, because tours take their position from
     * startingPoint instead.
     */
    private String geometry;

    private double length;
    private double ranking;
    private Time time;
    /**
     * A single container whose getRegion list holds the individual regions whose ids transform
     * collects.
     */
    private Region regions;
    private ArrayList<Category> subCategories;
    private Category category;
    private PrimaryImage primaryImage;

    private Meta meta;
    private Labels labels;
    private Skiresort skiresort;
    private Elevation elevation;
    private MountainHut mountainHut;
    private Lodging lodging;
    /**
     * Both flags matter only for tours. When both are set, transform picks the stageTour subtype.
     */
    private boolean isStagesTour;
    private boolean isStageTour;

    /**
     * Builds a new TourOrPoi on every call. Absent nested objects leave position, time and
     * elevation at 0, and leave the rating, meta, label, category, image and region fields unset.
     */
    @Override
    public TourOrPoi transform() {
        TourOrPoi tourOrPoi = new TourOrPoi();
        tourOrPoi.setId(id);
        tourOrPoi.setTitle(title);
        tourOrPoi.setLocalizedTitle(localizedTitle);
        // The type is resolved from the frontendtype string, and the same lookup below chooses
        // between the tour and POI branches.
        tourOrPoi.setType(OoiType.getByName(frontendtype));

        tourOrPoi.setDayOfInspection(dayOfInspection);
        tourOrPoi.setRiskDescription(riskDescription);
        tourOrPoi.setWeatherDescription(weatherDescription);
        tourOrPoi.setLongText(longText);
        tourOrPoi.setPriceText(priceText);
        tourOrPoi.setPrice(price);
        tourOrPoi.setAltitude(altitude);

        // Community rating applies to both kinds, while difficulty from the same rating is copied
        // only in the tour branch.
        if (rating != null) {
            tourOrPoi.setCommunityRating(rating.getCommunityRating());
            tourOrPoi.setCommunityRatingCount(rating.getCommunityRatingCount());
        }

        // Only the TOUR type takes this branch, and every other type resolved from frontendtype is
        // handled as a POI.
        if (OoiType.getByName(frontendtype).equals(OoiType.TOUR)) {
            // A missing starting point yields 0,0 coordinates rather than leaving them unset.
            if (startingPoint == null) {
                tourOrPoi.setLatitude(0);
                tourOrPoi.setLongitude(0);
            } else {
                tourOrPoi.setLatitude(startingPoint.getLat());
                tourOrPoi.setLongitude(startingPoint.getLon());
            }

            tourOrPoi.setLength(length);
            tourOrPoi.setRanking(ranking);

            // The value of time.getMin is stored, and a missing time gives 0.
            if (time == null) {
                tourOrPoi.setTime(0);
            } else {
                tourOrPoi.setTime(time.getMin());
            }

            if (rating != null) {
                tourOrPoi.setDifficulty(rating.getDifficulty());
            }

            if (elevation == null) {
                tourOrPoi.setAscent(0);
                tourOrPoi.setDescent(0);
                tourOrPoi.setMinAltitude(0);
                tourOrPoi.setMaxAltitude(0);
            } else {
                tourOrPoi.setAscent(elevation.getAscent());
                tourOrPoi.setDescent(elevation.getDescent());
                tourOrPoi.setMinAltitude(elevation.getMinAltitude());
                tourOrPoi.setMaxAltitude(elevation.getMaxAltitude());
            }

            // isStagesTour is checked first, so a record with both flags becomes "stageTour". With
            // neither flag set, no subtype is assigned.
            if (isStagesTour) {
                tourOrPoi.setSubtype("stageTour");
            } else if (isStageTour) {
                tourOrPoi.setSubtype("stageTourPart");
            }

        } else {
            // Poi

            tourOrPoi.setSkiresort(skiresort);
            tourOrPoi.setMountainHut(mountainHut);
            tourOrPoi.setLodging(lodging);

            if (geometry == null) {
                tourOrPoi.setLatitude(0);
                tourOrPoi.setLongitude(0);
            } else {
                // geometry is "longitude,latitude"
                int commaCharIndex = 0;
                // Finds the first comma, so the string must contain one, because charAt throws
                // once the index passes the end.
                while (geometry.charAt(commaCharIndex) != ',') {
                    commaCharIndex++;
                }

                // Example: "11.5,47.2" gives a comma index of 4, longitude 11.5 from the text
                // before it and latitude 47.2 from the rest. Each part must parse as a double, or
                // Double.valueOf throws NumberFormatException.
                double longitude = Double.valueOf(geometry.substring(0, commaCharIndex));
                double latitude = Double.valueOf(geometry.substring(commaCharIndex + 1, geometry.length()));

                tourOrPoi.setLatitude(latitude);
                tourOrPoi.setLongitude(longitude);
            }

        }

        // The workflow state is copied even without a source. The favicon id and source id are
        // copied only when non-null, otherwise they stay at the new object's defaults.
        if (meta != null) {
            tourOrPoi.setWorkflowState(meta.getWorkflowState());
            Source source = meta.getSource();

            if (source != null) {
                Favicon favicon = source.getFavicon();
                if (favicon != null && favicon.getId() != null) {
                    tourOrPoi.setFavicon(favicon.getId());
                }
                if (source.getId() != null) {
                    tourOrPoi.setSourceId(source.getId());
                }
            }
        }

        // The top flag is set only when labels are present.
        if (labels != null) {
            tourOrPoi.setTop(labels.isTop());
        }

        if (category != null) {
            tourOrPoi.setCategoryid(category.getId());
            tourOrPoi.setIconName(category.getIconName());
            tourOrPoi.setCategoryName(category.getName());
        }

        if (subCategories != null) {
            tourOrPoi.setSubCategories(subCategories);
        }

        if (primaryImage != null) {
            tourOrPoi.setImageid(primaryImage.getId());
        }

        // When regions exists, region ids are always set, as an empty list if its region list is
        // null or yields no ids, and null ids are skipped. When regions is null, no ids are set at
        // all.
        if (regions != null) {
            ArrayList<Region> region = regions.getRegion();

            ArrayList<String> ids = new ArrayList<String>();
            if (region != null) {
                for (Region r : region) {
                    String rid = r.getId();
                    if (rid != null) {
                        ids.add(rid);
                    }
                }
            }
            tourOrPoi.setRegionIds(ids);
        }

        return tourOrPoi;
    }

    public boolean hasTitle() {
        // An empty string counts as having no title.
        return title != null && !title.equals("");
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public List<LocalizedValue> getLocalizedTitle() {
        return localizedTitle;
    }

    public String getId() {
        return id;
    }

    /**
     * Returns the resolved OoiType rather than the raw frontendtype string.
     */
    public OoiType getFrontendtype() {
        return OoiType.getByName(frontendtype);
    }

    public String getDayOfInspection() {
        return dayOfInspection;
    }

    public String getRiskDescription() {
        return riskDescription;
    }

    public String getWeatherDescription() {
        return weatherDescription;
    }

    public String getLongText() {
        return longText;
    }

    public String getPriceText() {
        return priceText;
    }

    public double getPrice() {
        return price;
    }

    public Category getCategory() {
        return category;
    }

    public ArrayList<Category> getSubCategories() {
        return subCategories;
    }

    public PrimaryImage getPrimaryImage() {
        return primaryImage;
    }

    public String getGeometry() {
        return geometry;
    }

    public double getAltitude() {
        return altitude;
    }

    public StartingPoint getStartingPoint() {
        return startingPoint;
    }

    public Time getTime() {
        return time;
    }

    public Rating getRating() {
        return rating;
    }

    public double getLength() {
        return length;
    }

    public Region getRegions() {
        return regions;
    }

    public Meta getMeta() {
        return meta;
    }

    public Labels getLabels() {
        return labels;
    }

    public Skiresort getSkiresort() {
        return skiresort;
    }

    public Elevation getElevation() {
        return elevation;
    }

    public MountainHut getMountainHut() {
        return mountainHut;
    }

    public Lodging getLodging() {
        return lodging;
    }

    public boolean isStagesTour() {
        return isStagesTour;
    }

    public boolean isStageTour() {
        return isStageTour;
    }

}
