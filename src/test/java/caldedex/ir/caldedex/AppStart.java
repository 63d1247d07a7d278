/*
 * Runs the app from its launcher entry under Robolectric and keeps building whatever screen each
 * step starts until no new screen appears. On every round the main looper is drained, so posted
 * work and callbacks run before the next started intent is checked.
 */
package caldedex.ir.caldedex;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import backend.BackendServer;
import ir.caldedex.appbuilder.R;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start (not part of the test run): starts the stand-in server, launches SplashActivity as the
 * launcher would, follows the screens it opens, prints the one it reaches and saves a screenshot
 * of it as target/start.png. Run it with: mvn test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        // The server is started first at the app's own domain string, so requests the splash
        // screen makes have something to answer them.
        BackendServer.start(RuntimeEnvironment.getApplication().getString(R.string.domain));
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), SplashActivity.class);
        // setup drives the splash screen through create, start and resume, so anything it
        // schedules is already queued before the loop drains the looper.
        Activity current = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        // The loop ends only after about 500 rounds in a row with no new screen, roughly five
        // seconds of 10 ms sleeps plus idle time; each new screen resets i, so a chain of screens
        // can run much longer.
        for (int i = 0; i < 500; i++) {
            shadowOf(getMainLooper()).idle();
            // getNextStartedActivity removes the intent it returns, so each started screen is
            // built only once.
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                // asSubclass throws if the started component is not an Activity, which ends the
                // run instead of building a wrong screen.
                Class<? extends Activity> screen = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                current = Robolectric.buildActivity(screen, next).setup().get();
                i = 0;
            }
            Thread.sleep(10);
        }
        View screen = current.getWindow().getDecorView();
        // createBitmap rejects a zero width or height, so a view that was never laid out still
        // gets a 1 by 1 bitmap; native graphics mode makes draw produce real pixels.
        Bitmap shot = Bitmap.createBitmap(Math.max(1, screen.getWidth()), Math.max(1, screen.getHeight()), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(shot));
        // The path is relative to the working directory, and the target folder must already exist
        // or the stream fails to open.
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("The app reached " + current.getClass().getSimpleName() + " (screenshot: target/start.png)");
    }
}
