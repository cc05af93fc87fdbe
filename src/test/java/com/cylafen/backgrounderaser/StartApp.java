/*
 * Serves the more-apps data on a free loopback port and points the app's setting at it, then
 * starts whichever activity the manifest marks as launcher. The main looper is idled for two
 * seconds so that results from background work reach the screen, and then the window is laid out
 * at its current size and drawn into a bitmap.
 */
package com.cylafen.backgrounderaser;

import static com.cylafen.backgrounderaser.TestUtil.*;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import com.sun.net.httpserver.HttpServer;
import java.io.FileOutputStream;
import java.io.OutputStream;
import moreapps.MoreAppsServer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app under Robolectric, its host here: `mvn -B test -Dtest=StartApp` (see README).
 * Not part of the test run; it asserts nothing and writes target/main-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        // Port 0 lets the system pick a free port; the real port is read back from the server's
        // address.
        HttpServer server = MoreAppsServer.start(0);
        setMoreAppsUrl("http://127.0.0.1:" + server.getAddress().getPort());
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The class is resolved from the launch intent, so the activity the manifest names is used
        // rather than a fixed class.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        long end = System.currentTimeMillis() + 2000;
        // The condition only turns true after two seconds, so waitFor idles the looper for that
        // long and still ends well inside its ten-second limit.
        waitFor(() -> System.currentTimeMillis() > end);
        View screen = activity.getWindow().getDecorView();
        // Measuring and laying out again with exact sizes makes views changed during the wait have
        // current sizes before the draw.
        screen.measure(View.MeasureSpec.makeMeasureSpec(screen.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(screen.getHeight(), View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, screen.getWidth(), screen.getHeight());
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        try (OutputStream out = new FileOutputStream("target/main-screen.png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // stop(0) closes the server at once without waiting for open exchanges.
        server.stop(0);
        System.out.println("Wrote target/main-screen.png");
    }
}
