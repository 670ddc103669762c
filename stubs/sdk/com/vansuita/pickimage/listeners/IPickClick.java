// Stand-in for the image pick dialog library's click listener (an outside library not served): takes over the dialog's two choices.
package com.vansuita.pickimage.listeners;

public interface IPickClick {

    void onGalleryClick();

    void onCameraClick();
}
