/*
 * Stand-in for the device's geocoding service (Android's Geocoder asks a platform service that the
 * host doesn't have): a Robolectric shadow of android.location.Geocoder that finds, by name, the
 * places of stubs/data/places.json whose name contains the text asked for. Robolectric loads it
 * for the tests and the start through src/test/resources/robolectric.properties.
 */
package de.mirorix.standin;

import android.location.Address;
import android.location.Geocoder;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

@Implements(Geocoder.class)
public class PlacesGeocoder {

    @Implementation
    protected static boolean isPresent() {
        // Always true here, while Android answers whether the device has a geocoding service.
        return true;
    }

    @Implementation
    protected List<Address> getFromLocationName(String name, int maxResults) throws IOException {
        List<Address> found = new ArrayList<>();
        for (JsonElement item : ContentServer.items("places.json")) {
            JsonObject place = item.getAsJsonObject();
            String placeName = place.get("name").getAsString();
            if (found.size() < maxResults && placeName.toLowerCase(Locale.ROOT).contains(name.toLowerCase(Locale.ROOT))) {
                // Every address is German-locale here, while Android uses the Geocoder's own
                // locale.
                Address address = new Address(Locale.GERMANY);
                address.setFeatureName(placeName);
                address.setAddressLine(0, place.get("address").getAsString());
                address.setLatitude(place.get("lat").getAsDouble());
                address.setLongitude(place.get("lon").getAsDouble());
                found.add(address);
            }
        }
        return found;
    }
}
