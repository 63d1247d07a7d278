/*
 * Shows a Google map with one marker and returns the marker's coordinates. position holds that
 * location: onCreate sets it from the intent, each tap on the map replaces it and redraws the
 * marker, and the confirm button sends it back with result code 1. The map becomes usable only
 * after getMapAsync calls onMapReady, but the confirm button already works before that and returns
 * the starting position.
 */
package caldedex.ir.caldedex;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import ir.caldedex.appbuilder.R;

/**
 * Picks the business's location: the map opens at "lat"/"long" when given, else at
 * "defaultLat"/"defaultLong" with "defaultZoom"; a tap moves the marker, and the confirm button
 * returns result 1 with the marker's "lat" and "long".
 */
public class MapsActivity extends AppCompatActivity implements OnMapReadyCallback {
    private GoogleMap map;
    private LatLng position;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_maps);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        Intent intent = getIntent();
        // Both "lat" and "long" must be present to use the given place. If either is missing the
        // defaults are used, and missing defaults give 0, 0.
        if (intent.hasExtra("lat") && intent.hasExtra("long")) {
            position = new LatLng(intent.getDoubleExtra("lat", 0), intent.getDoubleExtra("long", 0));
        } else {
            position = new LatLng(intent.getDoubleExtra("defaultLat", 0), intent.getDoubleExtra("defaultLong", 0));
        }

        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);

        findViewById(R.id.map_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent result = new Intent();
                result.putExtra("lat", position.latitude);
                result.putExtra("long", position.longitude);
                setResult(1, result);
                finish();
            }
        });
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        map = googleMap;
        // The zoom comes from "defaultZoom" even when a given location is shown, and is 12 when
        // that extra is absent.
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(position, getIntent().getIntExtra("defaultZoom", 12)));
        map.addMarker(new MarkerOptions().position(position));
        map.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                position = latLng;
                // clear removes the previous marker, so only one marker is ever on the map.
                map.clear();
                map.addMarker(new MarkerOptions().position(latLng));
            }
        });
    }
}
