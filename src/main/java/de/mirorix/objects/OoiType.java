/*
 * Lists the object types and maps their lowercase names back to the constants.
 */
package de.mirorix.objects;

/**
 * Type of an object of interest, named as the API's frontendtype and the host of detail URIs.
 */
public enum OoiType {
    TOUR("tour"),
    POI("poi"),
    SKIRESORT("skiresort"),
    CONDITION("condition"),
    COMMENT("comment"),
    PLANNED("planned"),
    TRACK("track"),
    GEOGAME("geogame");

    private final String name;

    OoiType(String name) {
        this.name = name;
    }

    /**
     * The lowercase name, such as "tour", unlike name(), which gives "TOUR".
     */
    public String getName() {
        return name;
    }

    /**
     * Case is ignored. An unknown or missing name gives POI, so every object has a type.
     */
    public static OoiType getByName(String name) {
        for (OoiType type : values()) {
            // equalsIgnoreCase returns false for null, so a null name falls through to POI. "Tour"
            // matches TOUR, and "hotel" gives POI.
            if (type.name.equalsIgnoreCase(name)) {
                return type;
            }
        }
        return POI;
    }
}
