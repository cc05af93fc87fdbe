/*
 * Robolectric tests of the main screen, each pointing the more-apps url at a local endpoint. The
 * endpoints are a socket that never answers, a running server, a hand-written reply and a closed
 * port. The tests check the start button and ads, the placeholder row while the request is
 * pending, the filled grid and its store links, and how a bad entry or a failed request changes
 * the grid. They also check the three exit-dialog buttons.
 */
package com.cylafen.backgrounderaser;

import static com.cylafen.backgrounderaser.TestUtil.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.cylafen.backgrounderaser.activities.MainActivity;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.sun.net.httpserver.HttpServer;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import moreapps.MoreAppsServer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest {

    /**
     * The url is set before setup runs the activity through its start-up, so any request made at
     * start-up goes to it.
     */
    private static MainActivity launch(String moreAppsUrl) {
        setMoreAppsUrl(moreAppsUrl);
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static RecyclerView grid(MainActivity activity) {
        RecyclerView grid = activity.findViewById(R.id.rvMoreApps);
        // Measuring and laying the list out in a 1000 by 1000 box makes the RecyclerView attach
        // child rows, which getChildAt needs.
        grid.measure(0, 0);
        grid.layout(0, 0, 1000, 1000);
        return grid;
    }

    @Test
    public void launchShowsStartAdsAndPlaceholderWhileRequestIsPending() throws Exception {
        // This socket, with a backlog of 1 on loopback, takes connections but never answers, so
        // the request stays pending for the whole test.
        try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            MainActivity activity = launch("http://127.0.0.1:" + silent.getLocalPort());
            assertEquals(View.VISIBLE, activity.findViewById(R.id.btnStart).getVisibility());
            ViewGroup ads = activity.findViewById(R.id.adContainer);
            // Child 0 is the Google AdView at MEDIUM_RECTANGLE and child 1 is the com.facebook.ads
            // view, so this also checks the order of the two show calls.
            assertSame(AdSize.MEDIUM_RECTANGLE, ((AdView) ads.getChildAt(0)).getAdSize());
            assertTrue(ads.getChildAt(1) instanceof com.facebook.ads.AdView);

            RecyclerView grid = grid(activity);
            // Before any reply, the adapter holds one item: the placeholder row.
            assertEquals(1, grid.getAdapter().getItemCount());
            View placeholder = grid.getChildAt(0);
            // The placeholder has a bundled icon drawable, and tapping it starts no activity.
            assertNotNull(((ImageView) placeholder.findViewById(R.id.ivAppIcon)).getDrawable());
            placeholder.performClick();
            assertNull(shadowOf(activity).getNextStartedActivity());
        }
    }

    @Test
    public void moreAppsFillTheGridAndOpenTheirStorePages() throws Exception {
        // Port 0 lets the system pick a free port, which getAddress reads back.
        HttpServer server = MoreAppsServer.start(0);
        try {
            MainActivity activity = launch("http://127.0.0.1:" + server.getAddress().getPort());
            waitFor(() -> grid(activity).getAdapter().getItemCount() == 3);
            RecyclerView grid = grid(activity);
            ImageView icon = grid.getChildAt(1).findViewById(R.id.ivAppIcon);
            // Row 1's icon is fetched over HTTP, so the test waits until a bitmap replaces the
            // cleared drawable, then checks its width of 64.
            waitFor(() -> icon.getDrawable() instanceof BitmapDrawable);
            assertEquals(64, ((BitmapDrawable) icon.getDrawable()).getBitmap().getWidth());
            assertEquals("Purple Cam", ((TextView) grid.getChildAt(1).findViewById(R.id.tvTitle)).getText().toString());

            grid.getChildAt(1).performClick();
            // Tapping a row opens the store page for that row's package through a market uri.
            Intent store = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, store.getAction());
            assertEquals("market://details?id=com.cylafen.purplecam", store.getDataString());
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void malformedEntryKeepsEarlierOnesAndFailedRequestDropsPlaceholder() throws Exception {
        // Serves one list whose first entry is full and whose second entry has only app_package.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = ("{\"detail\":[{\"app_package\":\"a.b\",\"app_name\":\"A\",\"app_desc\":\"\","
                    + "\"app_icon\":\"http://127.0.0.1:1/a.png\"},{\"app_package\":\"c.d\"}]}").getBytes("UTF-8");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        try {
            MainActivity activity = launch("http://127.0.0.1:" + server.getAddress().getPort());
            // One row titled A remains, so the second entry is dropped without losing the one
            // before it, and the placeholder is gone.
            waitFor(() -> grid(activity).getChildCount() == 1
                    && "A".equals(((TextView) grid(activity).getChildAt(0).findViewById(R.id.tvTitle)).getText().toString()));
        } finally {
            server.stop(0);
        }

        // Opening and closing a socket at once yields a port that nothing listens on, so the next
        // request is refused.
        int closedPort;
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            closedPort = socket.getLocalPort();
        }
        MainActivity activity = launch("http://127.0.0.1:" + closedPort);
        // After a refused request, even the placeholder row is removed and the list is empty.
        waitFor(() -> grid(activity).getAdapter().getItemCount() == 0);
    }

    @Test
    public void backOpensExitDialog() throws Exception {
        MainActivity activity = launch("http://127.0.0.1:1");
        // Back opens the exit dialog, which holds a Google rectangle ad and a facebook rectangle
        // ad, instead of finishing.
        activity.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ViewGroup ads = dialog.findViewById(R.id.exitAdContainer);
        assertSame(AdSize.MEDIUM_RECTANGLE, ((AdView) ads.getChildAt(0)).getAdSize());
        assertSame(com.facebook.ads.AdSize.RECTANGLE_HEIGHT_250, ((com.facebook.ads.AdView) ads.getChildAt(1)).getAdSize());
        // Cancel closes the dialog and leaves the activity running.
        dialog.findViewById(R.id.btnCancel).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
        // Rate us opens the store page of the app's own package and finishes the activity.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnRateUs).performClick();
        assertEquals("market://details?id=com.cylafen.backgrounderaser",
                shadowOf(activity).getNextStartedActivity().getDataString());
        assertTrue(activity.isFinishing());

        // A new activity is needed because the first one is already finishing.
        MainActivity other = launch("http://127.0.0.1:1");
        other.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnExit).performClick();
        assertTrue(other.isFinishing());
        // Exit finishes the activity without starting any other.
        assertNull(shadowOf(other).getNextStartedActivity());
    }
}
