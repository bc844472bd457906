/*
 * Represents a saved weather location that appears as a map marker and opens a weather details
 * screen from its info window. A regular favorite is built from an id, title, coordinates and
 * weather. A local one comes from createLocal with NaN coordinates and no id, and has no location
 * until setLocation and setObjectId fill it in. Equality and hashing follow two schemes: local
 * instances compare by identity, and others compare by coordinates and title, leaving out the
 * object id and weather.
 */
package de.mirorix.objects;

import android.content.Context;
import android.content.Intent;
import android.location.Location;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import de.mirorix.activities.WeatherDetailsPagerActivity;
import de.mirorix.activities.BaseActivity;
import de.mirorix.alpregio.Angebote.R;
import de.mirorix.application.MyApplication;
import de.mirorix.mapitem.AdditionalData;
import de.mirorix.mapitem.GeoPointE6;
import de.mirorix.mapitem.MapItem;
import de.mirorix.format.WeatherFormatter2;
import de.mirorix.framework.OAModel;
import de.mirorix.maps.infowindow.InfoWindowOption;
import de.mirorix.media.MarkerIconFactory;
import de.mirorix.location.LocationProvider;
import de.mirorix.util.StringUtils;

import java.util.Set;

@OAModel
public class WeatherFavorite implements MapItem {

    private String mObjectId;
    private String mTitle;
    private Weather mWeather;
    private double mLatitude;
    private double mLongitude;
    private boolean mIsLocal;

    public WeatherFavorite(String objectId, String title, double latitude, double longitude, Weather weather) {
        this(objectId, title, latitude, longitude, weather, false);
    }

    /**
     * Private so that the local flag can only be set through createLocal, because the public
     * constructor always passes false.
     */
    private WeatherFavorite(String objectId, String title, double latitude, double longitude, Weather weather, boolean isLocal) {
        this.mObjectId = objectId;
        this.mTitle = title;
        this.mLatitude = latitude;
        this.mLongitude = longitude;
        this.mWeather = weather;
        this.mIsLocal = isLocal;
    }

    public void setWeather(Weather weather) {
        this.mWeather = weather;
    }

    public void setObjectId(String objectId) {
        this.mObjectId = objectId;
    }

    public void setLocation(Location location) {
        mLatitude = location.getLatitude();
        mLongitude = location.getLongitude();
    }

    /**
     * Local favorites always show the localized local-weather label, whatever mTitle holds.
     */
    public String getTitle() {
        if (isLocal()) {
            return MyApplication.getInstance().getString(R.string.Lokales_Wetter);
        } else {
            return mTitle;
        }
    }

    public String getObjectId() {
        return mObjectId;
    }

    /**
     * Returns null while either coordinate is NaN, as for a fresh createLocal instance, so callers
     * must handle a missing location.
     */
    public Location getLocation() {
        Location location = null;
        if (!Double.isNaN(mLatitude) && !Double.isNaN(mLongitude)) {
            location = new Location("weatherFavorite");
            location.setLatitude(mLatitude);
            location.setLongitude(mLongitude);
        }
        return location;
    }

    /**
     * Depends on hasValidObjectId, so a local favorite whose device has moved away reports no
     * valid weather even when mWeather itself is valid.
     */
    public boolean hasValidWeather() {
        return hasValidObjectId() && mWeather != null && mWeather.isValid();
    }

    public boolean hasObjectId() {
        return mObjectId != null;
    }

    public boolean hasValidObjectId() {
        if (mIsLocal) {
            // A local favorite is only valid while the device is still near its stored location
            if (hasObjectId()) {
                Location location = getLocation();
                Location currentLocation = LocationProvider.getInstance().getLastLocation();
                // distanceTo returns meters, so the device's last known position must be under 250
                // meters from the stored one. A missing stored or current location makes the id
                // invalid.
                return location != null && currentLocation != null && currentLocation.distanceTo(location) < 250;
            }
            return false;
        }
        return hasObjectId();
    }

    public boolean isLocal() {
        return mIsLocal;
    }

    public Weather getWeather() {
        return mWeather;
    }

    public static WeatherFavorite createLocal() {
        return new WeatherFavorite(null, MyApplication.getInstance().getString(R.string.Lokales_Wetter), Double.NaN, Double.NaN, null, true);
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Local favorites hash by identity to match equals, which falls back to Object.equals for
        // them.
        if (mIsLocal) {
            result = System.identityHashCode(this);
        } else {
            // Only reached when mIsLocal is false, so this term is always 1237.
            result = prime * result + (mIsLocal ? 1231 : 1237);
            long temp;
            // Hashing the long bit patterns keeps hashCode consistent with equals, which also
            // compares doubleToLongBits values, so NaN matches NaN and 0.0 differs from -0.0.
            temp = Double.doubleToLongBits(mLatitude);
            result = prime * result + (int) (temp ^ (temp >>> 32));
            temp = Double.doubleToLongBits(mLongitude);
            result = prime * result + (int) (temp ^ (temp >>> 32));
            result = prime * result + ((mTitle == null) ? 0 : mTitle.hashCode());
        }
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        // A local favorite equals only itself. A regular favorite compared with a local one still
        // runs the checks below and fails at the mIsLocal comparison.
        if (mIsLocal) {
            return super.equals(obj);
        }
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        WeatherFavorite other = (WeatherFavorite) obj;
        if (mIsLocal != other.mIsLocal)
            return false;
        if (Double.doubleToLongBits(mLatitude) != Double.doubleToLongBits(other.mLatitude))
            return false;
        if (Double.doubleToLongBits(mLongitude) != Double.doubleToLongBits(other.mLongitude))
            return false;
        if (mTitle == null) {
            if (other.mTitle != null)
                return false;
        } else if (!mTitle.equals(other.mTitle))
            return false;
        return true;
    }

    @Override
    public MarkerOptions toMarkerOptions(Context context) {
        // The marker sits at the raw coordinates and is titled with mTitle rather than getTitle.
        // The icon is the weather's image when one exists, otherwise the no_weather drawable, and
        // the 0.5 anchor centres the icon on the position.
        return new MarkerOptions()
                .position(new LatLng(mLatitude, mLongitude))
                .title(StringUtils.truncate(mTitle, 30, " "))
                .snippet(WeatherFormatter2.create(context).formatWeather(mWeather))
                .icon(MarkerIconFactory.createIcon(mWeather != null && mWeather.hasImage() ? mWeather.getImageId() : R.drawable.no_weather))
                .anchor(0.5f, 0.5f);
    }

    @Override
    public GeoPointE6 getLatLngE6() {
        return new GeoPointE6(mLatitude, mLongitude);
    }

    @Override
    public Set<AdditionalData> getAdditionalData() {
        // Callers receive null, not an empty set.
        return null;
    }

    @Override
    public InfoWindowOption getInfoWindowOption(final BaseActivity activity, Marker marker) {
        return new InfoWindowOption(activity.getString(R.string.Details_anzeigen), new Runnable() {
            @Override
            public void run() {
                // The action does nothing until an object id is set. The detail screen receives
                // the id and the displayed title under the OBJECT_ID and TITLE keys.
                if (hasObjectId()) {
                    Intent intent = new Intent(activity, WeatherDetailsPagerActivity.class);
                    intent.putExtra("OBJECT_ID", getObjectId());
                    intent.putExtra("TITLE", getTitle());
                    activity.startActivity(intent);
                }
            }
        });
    }
}
