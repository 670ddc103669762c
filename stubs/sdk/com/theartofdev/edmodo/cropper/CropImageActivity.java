// Stand-in for the image cropper library's crop screen (an outside library not served): crops the image to the asked aspect around its centre, no user input.
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/** Answers RESULT_OK with the cropped file's Uri as data, or RESULT_CANCELED when the image can't be read. */
public class CropImageActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        Uri output = Uri.fromFile(new File(getCacheDir(), "cropped_" + System.currentTimeMillis() + ".jpg"));
        try {
            cropCentre(this, intent.getData(), output, intent.getIntExtra(CropImage.EXTRA_ASPECT_X, 0),
                    intent.getIntExtra(CropImage.EXTRA_ASPECT_Y, 0), 0, 0);
            setResult(RESULT_OK, new Intent().setData(output));
        } catch (IOException | SecurityException e) {
            Log.w("CropImageActivity", "crop failed", e);
            setResult(RESULT_CANCELED);
        }
        finish();
    }

    /**
     * Writes to output, as a JPEG, the largest centred part of source with the aspect aspectX:aspectY
     * (the whole image when either is 0), scaled down to fit maxWidth x maxHeight when those are set.
     */
    public static void cropCentre(Context context, Uri source, Uri output, float aspectX, float aspectY,
                                  int maxWidth, int maxHeight) throws IOException {
        if (source == null) throw new IOException("no image to crop");
        Bitmap image;
        try (InputStream in = "file".equals(source.getScheme())
                ? new FileInputStream(source.getPath())
                : context.getContentResolver().openInputStream(source)) {
            image = BitmapFactory.decodeStream(in);
        }
        if (image == null) throw new IOException("not an image: " + source);
        int width = image.getWidth();
        int height = image.getHeight();
        if (aspectX > 0 && aspectY > 0) {
            if (width * aspectY > height * aspectX) width = Math.max(1, Math.round(height * aspectX / aspectY));
            else height = Math.max(1, Math.round(width * aspectY / aspectX));
        }
        Bitmap cropped = Bitmap.createBitmap(image, (image.getWidth() - width) / 2, (image.getHeight() - height) / 2, width, height);
        if (maxWidth > 0 && maxHeight > 0 && (width > maxWidth || height > maxHeight)) {
            float scale = Math.min((float) maxWidth / width, (float) maxHeight / height);
            cropped = Bitmap.createScaledBitmap(cropped, Math.max(1, Math.round(width * scale)),
                    Math.max(1, Math.round(height * scale)), true);
        }
        try (OutputStream out = "file".equals(output.getScheme())
                ? new FileOutputStream(output.getPath())
                : context.getContentResolver().openOutputStream(output)) {
            if (out == null) throw new IOException("cannot write " + output);
            cropped.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }
}
