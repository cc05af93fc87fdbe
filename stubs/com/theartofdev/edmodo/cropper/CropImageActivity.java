/*
 * Stand-in for the image cropper library's crop screen, which no registry here serves: it shows the
 * picture under the given title, and its Crop button writes the whole picture to a file of the app
 * in the asked format and quality and returns that file as the result.
 */
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class CropImageActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getIntent().getCharSequenceExtra(CropImage.EXTRA_TITLE));
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        Button crop = new Button(this);
        crop.setText("Crop");
        crop.setOnClickListener(v -> crop());
        layout.addView(crop);
        ImageView image = new ImageView(this);
        image.setImageURI(getIntent().getData());
        layout.addView(image, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(layout);
    }

    private void crop() {
        Intent result = new Intent();
        Bitmap.CompressFormat format = (Bitmap.CompressFormat) getIntent().getSerializableExtra(CropImage.EXTRA_FORMAT);
        try (InputStream in = getContentResolver().openInputStream(getIntent().getData())) {
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            // The whole decoded picture is written with no crop window, rotation or resize, unlike
            // the library, which saves only the user's selection.
            File file = File.createTempFile("cropped", "." + format.name().toLowerCase(), getCacheDir());
            try (OutputStream out = new FileOutputStream(file)) {
                bitmap.compress(format, getIntent().getIntExtra(CropImage.EXTRA_QUALITY, 90), out);
            }
            result.setData(Uri.fromFile(file));
        } catch (IOException e) {
            result.putExtra(CropImage.EXTRA_ERROR, e);
        }
        // RESULT_OK is returned even when an error was stored; the library returns its own error
        // result code in that case.
        setResult(RESULT_OK, result);
        finish();
    }
}
