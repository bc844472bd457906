/*
 * Shows one weather favorite's weather as an icon and a formatted text. The screen title comes
 * straight from the "TITLE" extra. The weather is loaded in background work through
 * GeoGameRepository.loadWeather, which can answer from its in-memory cache. The callback then
 * fills both views.
 */
package de.mirorix.activities;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.common.util.BaseAsyncTask;
import com.common.util.Tasks;

import de.mirorix.alpregio.Angebote.R;
import de.mirorix.api.GeoGameRepository;
import de.mirorix.format.WeatherFormatter2;
import de.mirorix.objects.Weather;

/**
 * The weather of a weather favorite: the extras "OBJECT_ID" (the tour or POI whose weather it
 * is) and "TITLE" (the favorite's title, shown as the screen's title).
 */
public class WeatherDetailsPagerActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_weather_details);
        setTitle(getIntent().getStringExtra("TITLE"));
        final String objectId = getIntent().getStringExtra("OBJECT_ID");
        Tasks.runAsyncResult(new Tasks.BackgroundWork<Weather>() {
            @Override
            public Weather compute(BaseAsyncTask<Void, Void, Weather> task) {
                // Null coordinates ask for the weather at the object itself, and forceReload false
                // lets a still valid cached weather answer.
                return GeoGameRepository.getInstance(WeatherDetailsPagerActivity.this).loadWeather(objectId, null, false);
            }
        }, new Tasks.ResultCallback<Weather>() {
            @Override
            public void onResult(Weather weather) {
                ((ImageView) findViewById(R.id.icon)).setImageResource(
                        weather != null && weather.hasImage() ? weather.getImageId() : R.drawable.no_weather);
                ((TextView) findViewById(R.id.weather)).setText(
                        WeatherFormatter2.create(WeatherDetailsPagerActivity.this).formatWeather(weather));
            }
        });
    }
}
