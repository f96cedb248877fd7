// Stand-in for android-image-cropper (not served): the crop guideline setting.
package com.theartofdev.edmodo.cropper;

public final class CropImageView {
    public enum Guidelines {ON}

    private CropImageView() {
    }
}
