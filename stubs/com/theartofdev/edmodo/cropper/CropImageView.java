/* Stand-in for the image cropper library, which no registry here serves: only the guidelines setting. */
package com.theartofdev.edmodo.cropper;

/**
 * Here this is a plain holder of the enum, while the library's CropImageView is a layout that
 * shows the crop window.
 */
public final class CropImageView {
    public enum Guidelines { OFF, ON_TOUCH, ON }
}
