/*
 * Opens MapsActivity with default view extras and checks the position it hands back on confirm:
 * the tapped location when the map was tapped, otherwise the position it was given. The result is
 * read from the activity's shadow after the confirm button finishes the activity with result code
 * 1.
 */
package caldedex.ir.caldedex;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import ir.caldedex.appbuilder.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MapsActivityTest {

    /** The extras that AdminCompanyActivity sends. */
    private static ActivityController<MapsActivity> open(boolean withPosition) {
        // Default longitude, latitude and zoom 12 are always sent; lat and long are added only
        // when a known position should be preselected.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MapsActivity.class);
        intent.putExtra("defaultLong", 51.389);
        intent.putExtra("defaultLat", 35.6892);
        intent.putExtra("defaultZoom", 12);
        if (withPosition) {
            intent.putExtra("lat", 35.7);
            intent.putExtra("long", 51.4);
        }
        ActivityController<MapsActivity> controller = Robolectric.buildActivity(MapsActivity.class, intent).setup();
        // Idling the main looper runs work the activity posted during setup, so it has run before
        // the test touches the map.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return controller;
    }

    @Test
    public void tapOnTheMapIsReturned() {
        MapsActivity activity = open(false).get();
        View map = activity.findViewById(R.id.map);
        // The tap point is three quarters across and one quarter down, right of and above the
        // middle, which is why both returned coordinates must exceed the defaults 35.6892 and
        // 51.389.
        float x = map.getWidth() * 0.75f;
        float y = map.getHeight() * 0.25f;
        long now = SystemClock.uptimeMillis();
        // A down and an up at the same point and time form a single tap.
        map.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        map.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
        activity.findViewById(R.id.map_confirm).performClick();

        assertTrue(activity.isFinishing());
        assertEquals(1, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        assertTrue(result.getDoubleExtra("lat", 0) > 35.6892);
        assertTrue(result.getDoubleExtra("long", 0) > 51.389);
    }

    @Test
    public void withoutATapTheGivenPositionIsReturned() {
        MapsActivity activity = open(true).get();
        activity.findViewById(R.id.map_confirm).performClick();
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals(1, shadowOf(activity).getResultCode());
        // With no tap, the preset 35.7 and 51.4 come back unchanged, within 1e-9.
        assertEquals(35.7, result.getDoubleExtra("lat", 0), 1e-9);
        assertEquals(51.4, result.getDoubleExtra("long", 0), 1e-9);
    }
}
