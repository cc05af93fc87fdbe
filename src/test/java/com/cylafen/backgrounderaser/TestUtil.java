/*
 * Helpers shared by the tests: they store the more-apps setting, idle the main looper until a
 * condition holds, write bitmaps as PNG files in the app's cache and decode such files back.
 */
package com.cylafen.backgrounderaser;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.function.BooleanSupplier;
import org.robolectric.RuntimeEnvironment;

final class TestUtil {
    /** Points the app's more-apps setting at this machine. */
    static void setMoreAppsUrl(String url) {
        // commit() writes synchronously, so the value is stored before the caller goes on to build
        // an activity.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .edit().putString("more_apps_url", url).commit();
    }

    /** Runs the main looper until done, as work of other threads reaches it; fails after 10 s. */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // At most 1000 rounds of 10 ms sleep give the limit of about 10 seconds.
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // The condition is checked once more here, so running out of rounds fails the test.
        assertTrue(done.getAsBoolean());
    }

    /** A PNG file of the given pixels, as a gallery would hand it over. */
    static Uri pictureFile(Bitmap bitmap) throws IOException {
        // A temp file gives each picture its own name in the app's cache directory.
        File file = File.createTempFile("picture", ".png", RuntimeEnvironment.getApplication().getCacheDir());
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(file);
    }

    static Bitmap decode(Uri uri) {
        // Only the URI's path is read, so this works for file URIs such as those from pictureFile
        // and the crop screen.
        return BitmapFactory.decodeFile(uri.getPath());
    }
}
