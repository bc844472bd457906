/*
 * Read-only lift and piste figures: lifts are whole counts, while pistes are doubles in km. All
 * stay 0 when absent. It is Serializable, so the figures travel with the POI.
 */
package de.mirorix.objects;

import java.io.Serializable;

/**
 * Ski resort data of a POI, as the API sends it: lifts open and in all, pistes open and in all in
 * km. The details screen's lifts tab shows them.
 */
public class Skiresort implements Serializable {
    private int liftsOpen;
    private int liftsTotal;
    private double pistesOpen;
    private double pistesTotal;

    public int getLiftsOpen() {
        return liftsOpen;
    }

    public int getLiftsTotal() {
        return liftsTotal;
    }

    public double getPistesOpen() {
        return pistesOpen;
    }

    public double getPistesTotal() {
        return pistesTotal;
    }
}
