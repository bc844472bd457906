/*
 * Unlike a Google Maps view, it has no tiles, camera or zoom. points() scales the markers'
 * bounding box into the view with a 60-pixel margin, so a lone marker, or markers sharing one
 * coordinate, sit at the centre. A tap is reported on ACTION_UP as the index of the first marker
 * within 40 pixels, where Google Maps hands its listener a Marker.
 */
package de.mirorix.standin;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;

import com.google.android.gms.dynamic.ObjectWrapper;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Stand-in for the map renderer (Google Maps can't draw without the Play services app): a plain
 * view that draws the markers it is given, fitted into the view, each its icon (or a dot) with its
 * title, and tells which marker was tapped.
 */
public class PlainMapView extends View {

    private final List<MarkerOptions> markers = new ArrayList<>();
    private final Paint dot = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public PlainMapView(Context context) {
        super(context);
        setBackgroundColor(Color.rgb(0xDD, 0xEE, 0xCC));
        dot.setColor(Color.rgb(0xCC, 0x22, 0x22));
        textPaint.setColor(Color.BLACK);
        textPaint.setTextSize(28);
    }

    public void setMarkers(Collection<MarkerOptions> options) {
        markers.clear();
        markers.addAll(options);
        invalidate();
    }

    public List<MarkerOptions> getMarkers() {
        return markers;
    }

    /** Told the index (among the markers given) of a marker tapped. */
    public interface OnMarkerClickListener {
        void onMarkerClick(int index);
    }

    private OnMarkerClickListener markerClickListener;

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && markerClickListener != null) {
            List<PointF> points = points();
            for (int i = 0; i < points.size(); i++) {
                if (Math.hypot(points.get(i).x - event.getX(), points.get(i).y - event.getY()) < 40) {
                    markerClickListener.onMarkerClick(i);
                    break;
                }
            }
        }
        return true;
    }

    /** Where the markers are drawn, all fitted into the view. */
    private List<PointF> points() {
        double minLat = 90, maxLat = -90, minLng = 180, maxLng = -180;
        for (MarkerOptions marker : markers) {
            minLat = Math.min(minLat, marker.getPosition().latitude);
            maxLat = Math.max(maxLat, marker.getPosition().latitude);
            minLng = Math.min(minLng, marker.getPosition().longitude);
            maxLng = Math.max(maxLng, marker.getPosition().longitude);
        }
        float margin = 60;
        float width = getWidth() - 2 * margin, height = getHeight() - 2 * margin;
        List<PointF> points = new ArrayList<>();
        for (MarkerOptions marker : markers) {
            double fx = maxLng > minLng ? (marker.getPosition().longitude - minLng) / (maxLng - minLng) : 0.5;
            double fy = maxLat > minLat ? (maxLat - marker.getPosition().latitude) / (maxLat - minLat) : 0.5;
            points.add(new PointF(margin + (float) (fx * width), margin + (float) (fy * height)));
        }
        return points;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        List<PointF> points = points();
        for (int i = 0; i < markers.size(); i++) {
            MarkerOptions marker = markers.get(i);
            float x = points.get(i).x, y = points.get(i).y;
            Bitmap icon = marker.getIcon() == null ? null : (Bitmap) ObjectWrapper.unwrap(marker.getIcon().zzb());
            if (icon != null) {
                canvas.drawBitmap(icon, x - icon.getWidth() / 2f, y - icon.getHeight() / 2f, null);
            } else {
                canvas.drawCircle(x, y, 14, dot);
            }
            if (marker.getTitle() != null) {
                canvas.drawText(marker.getTitle(), x + 30, y + 10, textPaint);
            }
        }
    }
}
