/*
 * Robolectric tests for the path from MainActivity's Start button through the storage-permission
 * request, the gallery pick and the crop screen to PhotoEraseActivity. Each test builds a fresh
 * MainActivity and drives it with simulated clicks and with results fed back through Robolectric's
 * shadows, then checks the intents it starts. Started intents are read from a queue, and each read
 * consumes one, so later checks see only what was started afterwards. The crop screen is the
 * cropper's CropImageActivity built from the crop intent, and its result is handed back to
 * MainActivity.
 */
package com.cylafen.backgrounderaser;

import static com.cylafen.backgrounderaser.TestUtil.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.ViewGroup;
import com.cylafen.backgrounderaser.activities.MainActivity;
import com.cylafen.backgrounderaser.activities.PhotoEraseActivity;
import com.theartofdev.edmodo.cropper.CropImageActivity;
import com.theartofdev.edmodo.cropper.CropImageView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PickAndCropTest {
    /**
     * One array serves both as the grant given to the shadow application and as the permissions
     * argument of onRequestPermissionsResult.
     */
    private static final String[] STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE};

    private static MainActivity launch() {
        // Set before setup() so the more-apps setting already points at a loopback address when
        // the activity is created.
        setMoreAppsUrl("http://127.0.0.1:1");
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Grants the storage permission, taps Start and returns the picker's intent. */
    private static Intent startPicker(MainActivity activity) {
        // With the permission granted beforehand, the click goes straight to the picker;
        // startAsksForPermissionThenPicks covers the other case.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        activity.findViewById(R.id.btnStart).performClick();
        // Taking the intent here also removes it from the queue, so the caller's next read sees
        // only activities started later.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void startAsksForPermissionThenPicks() {
        MainActivity activity = launch();
        ShadowActivity shadow = shadowOf(activity);
        activity.findViewById(R.id.btnStart).performClick();
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, shadow.getLastRequestedPermission().requestedPermissions[0]);
        // The click does start something, but not the gallery picker; this read also consumes it,
        // so the denied case below sees an empty queue.
        assertNotEquals(Intent.ACTION_PICK, shadow.getNextStartedActivity().getAction());

        // The same request code is reused so that both answers below reply to the request the
        // click made.
        int requestCode = shadow.getLastRequestedPermission().requestCode;
        activity.onRequestPermissionsResult(requestCode, STORAGE, new int[] {PackageManager.PERMISSION_DENIED});
        assertNull(shadow.getNextStartedActivity());

        // The shadow's grant is set as well as the result array, so a check of the permission
        // state agrees with the granted answer.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        activity.onRequestPermissionsResult(requestCode, STORAGE, new int[] {PackageManager.PERMISSION_GRANTED});
        // The picker must be started for a result, because its answer comes back through
        // receiveResult.
        Intent picker = shadow.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, picker.getAction());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, picker.getData());
    }

    @Test
    public void pickedPictureOpensCropScreenAndFailedPickToasts() throws Exception {
        MainActivity activity = launch();
        Intent picker = startPicker(activity);
        // A cancelled pick with no data intent must lead to a toast rather than a crop screen.
        shadowOf(activity).receiveResult(picker, Activity.RESULT_CANCELED, null);
        assertEquals("Failed to load image from gallery.", ShadowToast.getTextOfLatestToast());

        Uri picture = pictureFile(Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888));
        // A second Start tap starts a new picker, and receiveResult matches that intent to its
        // request code.
        shadowOf(activity).receiveResult(startPicker(activity), Activity.RESULT_OK, new Intent().setData(picture));
        Intent crop = shadowOf(activity).getNextStartedActivity();
        assertEquals(CropImageActivity.class.getName(), crop.getComponent().getClassName());
        assertEquals(picture, crop.getData());
        // These extras are the keys under which the CropImage builder stores the format, quality,
        // guidelines and title the app asked for.
        assertEquals(Bitmap.CompressFormat.PNG, crop.getSerializableExtra("format"));
        assertEquals(100, crop.getIntExtra("quality", 0));
        assertEquals(CropImageView.Guidelines.ON, crop.getSerializableExtra("guidelines"));
        assertEquals("Crop Photo", crop.getCharSequenceExtra("title").toString());
    }

    @Test
    public void cropOpensEraseScreen() throws Exception {
        MainActivity activity = launch();
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        // A single red pixel on an otherwise transparent 40 by 30 picture lets the test check that
        // both pixels and transparency survive the crop.
        bitmap.setPixel(5, 5, Color.RED);
        shadowOf(activity).receiveResult(startPicker(activity), Activity.RESULT_OK, new Intent().setData(pictureFile(bitmap)));
        Intent crop = shadowOf(activity).getNextStartedActivity();

        // A cancelled crop must start nothing, so no erase screen opens.
        shadowOf(activity).receiveResult(crop, Activity.RESULT_CANCELED, null);
        assertNull(shadowOf(activity).getNextStartedActivity());

        // The crop screen is built from the very intent MainActivity started, so it reads the same
        // picture and extras.
        CropImageActivity cropScreen = Robolectric.buildActivity(CropImageActivity.class, crop).setup().get();
        assertEquals("Crop Photo", cropScreen.getTitle().toString());
        // Child 0 of the content frame is the layout set in onCreate; its first child is the Crop
        // button.
        ViewGroup layout = (ViewGroup) ((ViewGroup) cropScreen.findViewById(android.R.id.content)).getChildAt(0);
        layout.getChildAt(0).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(cropScreen).getResultCode());
        Intent result = shadowOf(cropScreen).getResultIntent();
        Bitmap cropped = decode(result.getData());
        // Width 40 shows that the whole picture came back uncropped.
        assertEquals(40, cropped.getWidth());
        assertEquals(Color.RED, cropped.getPixel(5, 5));
        // Alpha 0 at (6, 6) holds only because the output is PNG; a JPEG output would have made
        // that pixel opaque.
        assertEquals(0, Color.alpha(cropped.getPixel(6, 6)));

        // Handing the crop result back must open the erase screen on the cropped file's URI.
        shadowOf(activity).receiveResult(crop, Activity.RESULT_OK, result);
        Intent erase = shadowOf(activity).getNextStartedActivity();
        assertEquals(PhotoEraseActivity.class.getName(), erase.getComponent().getClassName());
        assertEquals(result.getData(), erase.getData());
    }
}
