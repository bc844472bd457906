/*
 * Base of the app's objects: an id and an OoiType, both changeable through setters.
 */
package de.mirorix.objects;

import java.io.Serializable;

/**
 * An object of interest: the id and type by which the details screen loads it. Objects made on
 * the device (planned tours, recorded tracks) have local ids, which start with "local".
 */
public class Ooi implements Serializable {
    private static final String LOCAL_ID_PREFIX = "local";

    private String id;
    private OoiType type;

    /**
     * For subclasses that set id and type later, either through the setters or by filling the
     * fields.
     */
    protected Ooi() {
    }

    public Ooi(String id, OoiType type) {
        this.id = id;
        this.type = type;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public OoiType getType() {
        return type;
    }

    public void setType(OoiType type) {
        this.type = type;
    }

    public boolean is(OoiType type) {
        // Plain == on the enum, so a null type gives false for every non-null argument.
        return this.type == type;
    }

    public boolean isTour() {
        return is(OoiType.TOUR);
    }

    public boolean hasLocalId() {
        // A case-sensitive prefix test: "local12" is local, "Local12" and "12" are not, and
        // neither is a null id.
        return id != null && id.startsWith(LOCAL_ID_PREFIX);
    }
}
