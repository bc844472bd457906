package de.mirorix.standin;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Stand-in for the map renderer (Google Maps can't draw without the Play services app): a plain
 * view that draws the markers it is given, fitted into the view, each a dot with its title.
 */
public class PlainMapView extends View {

    private final List<MarkerOptions> markers = new ArrayList<>();
    private final Paint dot = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint text = new Paint(Paint.ANTI_ALIAS_FLAG);

    public PlainMapView(Context context) {
        super(context);
        setBackgroundColor(Color.rgb(0xDD, 0xEE, 0xCC));
        dot.setColor(Color.rgb(0xCC, 0x22, 0x22));
        text.setColor(Color.BLACK);
        text.setTextSize(28);
    }

    public void setMarkers(Collection<MarkerOptions> options) {
        markers.clear();
        markers.addAll(options);
        invalidate();
    }

    public List<MarkerOptions> getMarkers() {
        return markers;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        double minLat = 90, maxLat = -90, minLng = 180, maxLng = -180;
        for (MarkerOptions marker : markers) {
            minLat = Math.min(minLat, marker.getPosition().latitude);
            maxLat = Math.max(maxLat, marker.getPosition().latitude);
            minLng = Math.min(minLng, marker.getPosition().longitude);
            maxLng = Math.max(maxLng, marker.getPosition().longitude);
        }
        float margin = 60;
        float width = getWidth() - 2 * margin, height = getHeight() - 2 * margin;
        for (MarkerOptions marker : markers) {
            double fx = maxLng > minLng ? (marker.getPosition().longitude - minLng) / (maxLng - minLng) : 0.5;
            double fy = maxLat > minLat ? (maxLat - marker.getPosition().latitude) / (maxLat - minLat) : 0.5;
            float x = margin + (float) (fx * width), y = margin + (float) (fy * height);
            canvas.drawCircle(x, y, 14, dot);
            if (marker.getTitle() != null) {
                canvas.drawText(marker.getTitle(), x + 20, y + 10, text);
            }
        }
    }
}
