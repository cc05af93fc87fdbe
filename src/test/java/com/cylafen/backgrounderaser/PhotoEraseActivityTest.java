/*
 * Robolectric tests of the erase screen, run on a fully red 100 by 100 picture stretched to
 * ivImage. A shadow makes MediaStore.Images.Media.getBitmap run the framework's decode. Helpers
 * build multi-pointer MotionEvents and draw a horizontal stroke, and alpha reads the view's middle
 * column to find where a stroke erased. The tests cover the start state, the offset and size bars,
 * undo and redo, pan and pinch in zoom mode, and the saved PNG that opens the edit screen.
 */
package com.cylafen.backgrounderaser;

import static com.cylafen.backgrounderaser.TestUtil.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.content.ContentResolver;
import android.provider.MediaStore;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import com.cylafen.backgrounderaser.activities.PhotoEditActivity;
import com.cylafen.backgrounderaser.activities.PhotoEraseActivity;
import com.cylafen.backgrounderaser.adapters.LoadingDialog;
import static org.robolectric.util.reflector.Reflector.reflector;

import java.io.IOException;
import java.time.Duration;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;
import org.robolectric.util.reflector.Static;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = PhotoEraseActivityTest.FrameworkGetBitmap.class)
public class PhotoEraseActivityTest {
    /** Robolectric's own shadow of getBitmap hands out a blank bitmap: this one runs the framework's decode. */
    @Implements(MediaStore.Images.Media.class)
    public static class FrameworkGetBitmap {
        @Implementation
        protected static Bitmap getBitmap(ContentResolver resolver, Uri uri) throws IOException {
            return reflector(Media.class).getBitmap(resolver, uri);
        }

        @ForType(MediaStore.Images.Media.class)
        interface Media {
            @Static
            @Direct
            Bitmap getBitmap(ContentResolver resolver, Uri uri) throws IOException;
        }
    }

    private PhotoEraseActivity activity;
    private ImageView image;
    private int middle;

    @Before
    public void open() throws Exception {
        Bitmap red = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        Intent intent = new Intent().setData(pictureFile(red));
        activity = Robolectric.buildActivity(PhotoEraseActivity.class, intent).setup().get();
        image = activity.findViewById(R.id.ivImage);
        // Runs 500 ms of main-looper work, so the picture is shown and the view is sized before
        // middle is taken from its width.
        frames(500);
        // Every alpha check reads this x, half way across the view.
        middle = image.getWidth() / 2;
    }

    private static void frames(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static MotionEvent touch(int action, float... xy) {
        // xy holds x,y pairs, one per pointer, so four floats make two pointers with ids 0 and 1.
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        // Down and event times are 0, meta and button state none, precision 1 by 1, and device,
        // edge, source and flags 0.
        return MotionEvent.obtain(0, 0, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    /** A finger drawn across ivImage at height y. */
    private void stroke(float y) {
        // The stroke runs from 10 px in to 10 px short of the right edge, so it crosses middle.
        image.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 10, y));
        image.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, image.getWidth() - 10, y));
        image.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, image.getWidth() - 10, y));
    }

    private int alpha(int y) {
        // Reads the bitmap ivImage holds right now, so each undo or redo is seen in the current
        // bitmap.
        return Color.alpha(((BitmapDrawable) image.getDrawable()).getBitmap().getPixel(middle, y));
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
    }

    @Test
    public void opensInEraseModeWithPictureStretchedToView() {
        Bitmap shown = ((BitmapDrawable) image.getDrawable()).getBitmap();
        assertEquals(image.getWidth(), shown.getWidth());
        assertEquals(image.getHeight(), shown.getHeight());
        assertEquals(Color.RED, shown.getPixel(shown.getWidth() - 1, shown.getHeight() - 1));
        // The toggle's label names the other mode, so it reads ZOOM while erasing.
        assertEquals("ZOOM", ((Button) activity.findViewById(R.id.btnToggle)).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ivEraser).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ivPointer).getVisibility());
    }

    @Test
    public void strokeErasesOffsetAboveFingerAndUndoRedoReplay() {
        ((SeekBar) activity.findViewById(R.id.sbOffset)).setProgress(25);
        // At 25% the erase lands 100 px above the finger: a stroke at y 200 clears y 100, while y
        // 200 and y 130 keep alpha 255.
        assertEquals("Offset (25%)", ((TextView) activity.findViewById(R.id.tvOffset)).getText().toString());
        stroke(200);
        assertEquals(0, alpha(100));
        assertEquals(255, alpha(200));
        assertEquals(255, alpha(130));
        // Undo restores the erased row, and redo clears it again.
        click(R.id.btnUndo);
        assertEquals(255, alpha(100));
        click(R.id.btnRedo);
        assertEquals(0, alpha(100));
        ((SeekBar) activity.findViewById(R.id.sbSize)).setProgress(50);
        // The eraser is enlarged after the stroke, yet y 130 stays opaque after undo and redo, so
        // redo replays the stroke at the size it was drawn with.
        click(R.id.btnUndo);
        click(R.id.btnRedo);
        assertEquals(255, alpha(130));
    }

    @Test
    public void sizeSeekBarSetsEraserAndStrokeWidth() {
        ((SeekBar) activity.findViewById(R.id.sbSize)).setProgress(50);
        // At 50% the eraser view is 120 px wide, and the stroke at y 200 clears y 250 but not y
        // 270.
        assertEquals("Size (50%)", ((TextView) activity.findViewById(R.id.tvSize)).getText().toString());
        assertEquals(120, activity.findViewById(R.id.ivEraser).getLayoutParams().width);
        stroke(200);
        assertEquals(0, alpha(250));
        assertEquals(255, alpha(270));
    }

    @Test
    public void zoomModePansAndPinchesTheFrame() {
        // Zoom mode hides the eraser, and the stroke at y 200 below no longer erases.
        click(R.id.btnToggle);
        assertEquals("ERASE", ((Button) activity.findViewById(R.id.btnToggle)).getText().toString());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.ivEraser).getVisibility());
        stroke(200);
        assertEquals(255, alpha(200));

        View frame = activity.findViewById(R.id.frameEdit);
        frame.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 10, 10));
        frame.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 30, 40));
        frames(100);
        // One finger moved from 10,10 to 30,40 pans the frame by 20 and 30.
        assertEquals(20f, frame.getTranslationX(), 0.01f);
        assertEquals(30f, frame.getTranslationY(), 0.01f);
        // The second pointer, index 1 shifted into the action, goes down 50 px from the first.
        // Spreading the two to 100 px apart scales the frame only to 1.02 after 100 ms, not by the
        // raw ratio of 2.
        frame.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 100, 150, 100));
        frame.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 100, 100, 200, 100));
        frames(100);
        assertEquals(1.02f, frame.getScaleX(), 0.001f);

        click(R.id.btnToggle);
        assertEquals("ZOOM", ((Button) activity.findViewById(R.id.btnToggle)).getText().toString());
        // Back in erase mode, the pointer view shows again.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ivPointer).getVisibility());
    }

    @Test
    public void nextSavesTransparentPngAndOpensEditScreen() throws Exception {
        stroke(200);
        // Next shows a LoadingDialog at once, and the edit screen starts later, so the test waits
        // for it.
        click(R.id.btnNext);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof LoadingDialog && dialog.isShowing());
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent edit = shadowOf(activity).getNextStartedActivity();
        assertEquals(PhotoEditActivity.class.getName(), edit.getComponent().getClassName());
        // The saved file keeps the erased row transparent and the rest red, so the edit screen
        // gets a picture with alpha.
        Bitmap saved = decode(edit.getData());
        assertEquals(0, Color.alpha(saved.getPixel(middle, 200)));
        assertEquals(Color.RED, saved.getPixel(middle, 10));
        // The dialog is gone once the edit screen has started.
        assertFalse(dialog.isShowing());
    }
}
