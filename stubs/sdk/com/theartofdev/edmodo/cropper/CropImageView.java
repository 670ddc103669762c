// Stand-in for the image cropper library's crop view (an outside library not served): only its crop shapes are used.
package com.theartofdev.edmodo.cropper;

public final class CropImageView {

    public enum CropShape { RECTANGLE }

    private CropImageView() {
    }
}
