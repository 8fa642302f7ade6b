/*
 * Plain data holder for one firmware update notice: a title, text shown before an image, the image
 * as a drawable, and text shown after the image.
 */
package com.mivolin.core_1msmartphone.model.controllers.firmware.update_info;

import android.graphics.drawable.Drawable;

public class FirmwareUpdateInfo{

    public String title;
    public String textBeforeImage;
    public Drawable image;
    public String textAfterImage;

    public FirmwareUpdateInfo(String title, String textBeforeImage, Drawable image, String textAfterImage) {
        this.title = title;
        this.textBeforeImage = textBeforeImage;
        this.image = image;
        this.textAfterImage = textAfterImage;
    }
}
