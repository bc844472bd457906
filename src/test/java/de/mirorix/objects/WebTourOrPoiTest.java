/*
 * Checks WebTourOrPoi.transform by parsing hand-written API JSON with Gson, transforming it, and
 * serialising the TourOrPoi back to a JSON tree, so the tests can read its fields by name without
 * getters. The JSON uses unquoted keys and single quotes, which Gson's fromJson accepts because it
 * reads leniently.
 */
package de.mirorix.objects;

import static org.junit.Assert.assertEquals;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.Test;

public class WebTourOrPoiTest {

    /** Parses API JSON, transforms it and returns the TourOrPoi's fields. */
    private static JsonObject transform(String json) {
        TourOrPoi result = new Gson().fromJson(json, WebTourOrPoi.class).transform();
        return new Gson().toJsonTree(result).getAsJsonObject();
    }

    @Test
    public void tourTakesStartingPointElevationAndTime() {
        JsonObject tour = transform("{id:'t1', frontendtype:'tour', geometry:'1,2', startingPoint:{lat:47.44, lon:11.64},"
                + " elevation:{ascent:830, maxAltitude:2035}, time:{min:270}}");

        assertEquals("TOUR", tour.get("type").getAsString());
        assertEquals(47.44, tour.get("latitude").getAsDouble(), 0);
        assertEquals(11.64, tour.get("longitude").getAsDouble(), 0);
        assertEquals(830, tour.get("ascent").getAsDouble(), 0);
        assertEquals(2035, tour.get("maxAltitude").getAsDouble(), 0);
        assertEquals(270, tour.get("time").getAsInt());
    }

    @Test
    public void stageFlagsGiveSubtypeWithStagesTourFirst() {
        // With both flags set the subtype is stageTour, so isStagesTour has to be checked before
        // isStageTour.
        assertEquals("stageTour", transform("{frontendtype:'tour', isStagesTour:true, isStageTour:true}").get("subtype").getAsString());
        assertEquals("stageTourPart", transform("{frontendtype:'tour', isStageTour:true}").get("subtype").getAsString());
    }

    @Test
    public void poiTakesLongitudeThenLatitudeFromGeometry() {
        // The geometry is "lon,lat": 11.6407,47.4008 gives longitude 11.6407 and latitude 47.4008,
        // and the startingPoint given as well is not used for a POI.
        JsonObject poi = transform("{frontendtype:'hut', geometry:'11.6407,47.4008', startingPoint:{lat:1, lon:2}}");

        assertEquals("POI", poi.get("type").getAsString());
        assertEquals(47.4008, poi.get("latitude").getAsDouble(), 0);
        assertEquals(11.6407, poi.get("longitude").getAsDouble(), 0);
    }
}
