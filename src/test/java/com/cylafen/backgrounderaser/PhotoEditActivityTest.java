/*
 * Robolectric tests of the edit screen and the frame chooser. A picture with one blue pixel on a
 * transparent ground is written out and passed as the intent data. The tests check that the
 * transparency survives, that a cancelled chooser leaves no frame, and that an OK result shows the
 * chosen frame. They also check that the chooser lays out every frame in two columns and returns
 * the tapped position.
 */
package com.cylafen.backgrounderaser;

import static com.cylafen.backgrounderaser.TestUtil.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.cylafen.backgrounderaser.activities.FrameChooserActivity;
import com.cylafen.backgrounderaser.activities.PhotoEditActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoEditActivityTest {

    private static PhotoEditActivity openErasedPicture() throws Exception {
        Bitmap erased = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        // Every other pixel of a new ARGB_8888 bitmap stays fully transparent, and the alpha check
        // at 20,20 relies on that.
        erased.setPixel(1, 1, Color.BLUE);
        Intent intent = new Intent().setData(pictureFile(erased));
        return Robolectric.buildActivity(PhotoEditActivity.class, intent).setup().get();
    }

    private static int pixel(ImageView view, int x, int y) {
        return ((BitmapDrawable) view.getDrawable()).getBitmap().getPixel(x, y);
    }

    @Test
    public void showsErasedPictureWithItsTransparency() throws Exception {
        PhotoEditActivity activity = openErasedPicture();
        ImageView photo = activity.findViewById(R.id.ivPhoto);
        assertEquals(Color.BLUE, pixel(photo, 1, 1));
        // An alpha of 0 at 20,20 shows the picture reached ivPhoto without being flattened onto an
        // opaque color.
        assertEquals(0, Color.alpha(pixel(photo, 20, 20)));
        assertNull(((ImageView) activity.findViewById(R.id.ivFrame)).getDrawable());
    }

    @Test
    public void chosenFrameShowsBehindThePicture() throws Exception {
        PhotoEditActivity activity = openErasedPicture();
        ImageView frame = activity.findViewById(R.id.ivFrame);
        activity.findViewById(R.id.btnBackground).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(FrameChooserActivity.class.getName(), chooser.getComponent().getClassName());

        // RESULT_CANCELED with no data must leave ivFrame without a drawable.
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_CANCELED, null);
        assertNull(frame.getDrawable());
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().putExtra("position", 1));
        // Position 1 picks the second frame in name order, and its pixel at 10,10 must equal the
        // given color.
        assertEquals(Color.rgb(76, 175, 80), pixel(frame, 10, 10));
    }

    @Test
    public void chooserListsEveryFrameInTwoColumnsAndReturnsTheTappedOne() throws Exception {
        FrameChooserActivity chooser = Robolectric.buildActivity(FrameChooserActivity.class).setup().get();
        RecyclerView grid = chooser.findViewById(R.id.rvFrame);
        grid.measure(0, 0);
        // Laying out in a 1000 by 1000 box makes the grid attach its first cells, so that
        // getChildAt(2) exists.
        grid.layout(0, 0, 1000, 1000);
        assertEquals(chooser.getAssets().list("frames").length, grid.getAdapter().getItemCount());
        assertEquals(2, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        int half = FrameChooserActivity.Companion.getHalfScreenWidth();
        // halfScreenWidth is the display width in pixels divided by 2 in integer division, and
        // each cell's height equals it.
        assertEquals(chooser.getResources().getDisplayMetrics().widthPixels / 2, half);
        assertEquals(half, grid.getChildAt(2).getLayoutParams().height);

        // The chooser answers a tap by setting its result and finishing at once.
        grid.getChildAt(2).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(chooser).getResultCode());
        assertEquals(2, shadowOf(chooser).getResultIntent().getIntExtra("position", -1));
        assertTrue(chooser.isFinishing());
    }
}
