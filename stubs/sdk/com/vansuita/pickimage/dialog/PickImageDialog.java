// Stand-in for the image pick dialog library's dialog (an outside library not served): offers camera and gallery through the system's own intents and hands the picked image on as a PickResult.
package com.vansuita.pickimage.dialog;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.vansuita.pickimage.bean.PickResult;
import com.vansuita.pickimage.bundle.PickSetup;
import com.vansuita.pickimage.listeners.IPickCancel;
import com.vansuita.pickimage.listeners.IPickClick;
import com.vansuita.pickimage.listeners.IPickResult;

import java.io.File;

/**
 * The camera writes its photo to cacheDir/pickimage/camera.jpg through the FileProvider at
 * "<package>" + AUTHORITY_SUFFIX. A host activity that implements IPickResult or IPickCancel gets
 * those calls without registering itself.
 */
public class PickImageDialog extends DialogFragment {

    public static final String TAG = "PickImageDialog";
    public static final String AUTHORITY_SUFFIX = ".com.vansuita.pickimage.provider";

    private PickSetup setup = new PickSetup();
    private IPickResult onPickResult;
    private IPickCancel onPickCancel;
    private IPickClick onClick;
    private File photo;

    private final ActivityResultLauncher<Uri> camera = registerForActivityResult(
            new ActivityResultContracts.TakePicture(), taken -> {
                if (Boolean.TRUE.equals(taken)) deliver(Uri.fromFile(photo));
            });
    private final ActivityResultLauncher<String> cameraPermission = registerForActivityResult(
            new ActivityResultContracts.RequestPermission(), granted -> {
                if (Boolean.TRUE.equals(granted)) takePhoto();
            });
    private final ActivityResultLauncher<String> gallery = registerForActivityResult(
            new ActivityResultContracts.GetContent(), uri -> {
                if (uri != null) deliver(uri);
            });

    public static PickImageDialog build(PickSetup setup) {
        PickImageDialog dialog = new PickImageDialog();
        dialog.setup = setup;
        return dialog;
    }

    public PickImageDialog setOnPickResult(IPickResult listener) {
        onPickResult = listener;
        return this;
    }

    public PickImageDialog setOnPickCancel(IPickCancel listener) {
        onPickCancel = listener;
        return this;
    }

    /** Takes over both choices: the camera one usually calls back onCameraClick(). */
    public PickImageDialog setOnClick(IPickClick listener) {
        onClick = listener;
        return this;
    }

    public PickImageDialog show(FragmentActivity activity) {
        return show(activity.getSupportFragmentManager());
    }

    public PickImageDialog show(FragmentManager manager) {
        show(manager, TAG);
        return this;
    }

    /** Takes a photo with the system camera, asking for the camera permission first if needed. */
    public void onCameraClick() {
        if (ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.CAMERA)
                == PackageManager.PERMISSION_GRANTED) {
            takePhoto();
        } else {
            cameraPermission.launch(Manifest.permission.CAMERA);
        }
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if (onPickResult == null && context instanceof IPickResult) onPickResult = (IPickResult) context;
        if (onPickCancel == null && context instanceof IPickCancel) onPickCancel = (IPickCancel) context;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Context context = requireContext();
        LinearLayout choices = new LinearLayout(context);
        choices.setOrientation(LinearLayout.VERTICAL);
        choices.addView(choice(context, "Camera", v -> {
            if (onClick != null) onClick.onCameraClick();
            else onCameraClick();
        }));
        choices.addView(choice(context, "Gallery", v -> {
            if (onClick != null) onClick.onGalleryClick();
            else gallery.launch("image/*");
        }));
        // Only the setup's title, and in onStart its cancel text colour, shape this dialog, which
        // always offers Camera and Gallery as two plain buttons; the library's own dialog also
        // applies the setup's other options, such as which pick types to show and its colours.
        return new AlertDialog.Builder(context)
                .setTitle(setup.getTitle())
                .setView(choices)
                .setNegativeButton("Cancel", (d, which) -> cancelled())
                .create();
    }

    @Override
    public void onStart() {
        super.onStart();
        if (setup.getCancelTextColor() != 0) {
            ((AlertDialog) requireDialog()).getButton(DialogInterface.BUTTON_NEGATIVE)
                    .setTextColor(ContextCompat.getColor(requireContext(), setup.getCancelTextColor()));
        }
    }

    @Override
    public void onCancel(@NonNull DialogInterface dialog) {
        super.onCancel(dialog);
        cancelled();
    }

    private static Button choice(Context context, String text, View.OnClickListener listener) {
        Button button = new Button(context);
        button.setText(text);
        button.setOnClickListener(listener);
        return button;
    }

    private void takePhoto() {
        File dir = new File(requireContext().getCacheDir(), "pickimage");
        dir.mkdirs();
        photo = new File(dir, "camera.jpg");
        camera.launch(FileProvider.getUriForFile(requireContext(),
                requireContext().getPackageName() + AUTHORITY_SUFFIX, photo));
    }

    private void deliver(Uri uri) {
        if (onPickResult != null) onPickResult.onPickResult(new PickResult(uri));
        dismiss();
    }

    private void cancelled() {
        if (onPickCancel != null) onPickCancel.onCancelClick();
    }
}
