/*
 * Stand-in for Google Maps' GoogleMap (the real one draws map tiles from Google's servers). It
 * keeps the camera and the markers, draws a plain surface with the markers on its view, and turns
 * a tap into the LatLng under it, measured from the camera target at the camera's zoom.
 */
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {
    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);
    }

    private final List<Marker> markers = new ArrayList<>();
    private LatLng target = new LatLng(0, 0);
    private float zoom = 2;
    private OnMapClickListener clickListener;
    final View view;

    GoogleMap(Context context) {
        view = new Surface(context);
    }

    public void moveCamera(CameraUpdate update) {
        target = update.target;
        zoom = update.zoom;
        view.invalidate();
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options.getPosition());
        markers.add(marker);
        view.invalidate();
        return marker;
    }

    public void clear() {
        markers.clear();
        view.invalidate();
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        clickListener = listener;
    }

    /** Degrees of longitude per pixel at the current zoom (256-pixel world at zoom 0). */
    private double degreesPerPixel() {
        return 360.0 / (256.0 * Math.pow(2, zoom) * view.getResources().getDisplayMetrics().density);
    }

    private final class Surface extends View {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        Surface(Context context) {
            super(context);
            setBackgroundColor(Color.rgb(200, 230, 201));
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            paint.setColor(Color.rgb(211, 47, 47));
            for (Marker marker : markers) {
                float x = (float) (getWidth() / 2.0 + (marker.getPosition().longitude - target.longitude) / degreesPerPixel());
                float y = (float) (getHeight() / 2.0 - (marker.getPosition().latitude - target.latitude) / degreesPerPixel());
                canvas.drawCircle(x, y, 12 * getResources().getDisplayMetrics().density, paint);
            }
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_UP && clickListener != null) {
                // Latitude is linear in pixels here, whereas the real map uses Web Mercator, so
                // away from the equator the same tap gives another latitude.
                double latitude = target.latitude - (event.getY() - getHeight() / 2.0) * degreesPerPixel();
                double longitude = target.longitude + (event.getX() - getWidth() / 2.0) * degreesPerPixel();
                clickListener.onMapClick(new LatLng(latitude, longitude));
            }
            return true;
        }
    }
}
