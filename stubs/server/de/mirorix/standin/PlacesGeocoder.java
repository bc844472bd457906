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
import com.google.gson.JsonParser;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

@Implements(Geocoder.class)
public class PlacesGeocoder {

    @Implementation
    protected static boolean isPresent() {
        return true;
    }

    @Implementation
    protected List<Address> getFromLocationName(String name, int maxResults) throws IOException {
        List<Address> found = new ArrayList<>();
        try (Reader reader = Files.newBufferedReader(new File("stubs/data/places.json").toPath(), StandardCharsets.UTF_8)) {
            for (JsonElement item : JsonParser.parseReader(reader).getAsJsonObject().getAsJsonArray("items")) {
                JsonObject place = item.getAsJsonObject();
                String placeName = place.get("name").getAsString();
                if (found.size() < maxResults && placeName.toLowerCase(Locale.ROOT).contains(name.toLowerCase(Locale.ROOT))) {
                    Address address = new Address(Locale.GERMANY);
                    address.setFeatureName(placeName);
                    address.setAddressLine(0, place.get("address").getAsString());
                    address.setLatitude(place.get("lat").getAsDouble());
                    address.setLongitude(place.get("lon").getAsDouble());
                    found.add(address);
                }
            }
        }
        return found;
    }
}
