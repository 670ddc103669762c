// Stand-in for the uCrop crop screen (served only on the old support library): crops the image to the asked aspect around its centre into the destination, no user input.
package com.yalantis.ucrop;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.theartofdev.edmodo.cropper.CropImageActivity;

import java.io.IOException;

/** Answers RESULT_OK with the destination Uri as data, or UCrop.RESULT_ERROR with the "error" extra. */
public class UCropActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        Uri output = intent.getParcelableExtra(UCrop.EXTRA_OUTPUT);
        try {
            if (output == null) throw new IOException("no destination");
            CropImageActivity.cropCentre(this, intent.getData(), output,
                    intent.getFloatExtra(UCrop.EXTRA_ASPECT_X, 0f), intent.getFloatExtra(UCrop.EXTRA_ASPECT_Y, 0f),
                    intent.getIntExtra(UCrop.EXTRA_MAX_WIDTH, 0), intent.getIntExtra(UCrop.EXTRA_MAX_HEIGHT, 0));
            setResult(RESULT_OK, new Intent().setData(output));
        } catch (IOException | SecurityException e) {
            Log.w("UCropActivity", "crop failed", e);
            setResult(UCrop.RESULT_ERROR, new Intent().putExtra("error", e));
        }
        finish();
    }
}
