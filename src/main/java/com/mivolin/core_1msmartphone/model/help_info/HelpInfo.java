/*
 * Carries a help title and text, plus an optional image and a text shown after it. The image is
 * transient, so serialization drops it and a deserialized copy has a null image.
 */
package com.mivolin.core_1msmartphone.model.help_info;

import android.graphics.drawable.Drawable;

import java.io.Serializable;

public class HelpInfo implements Serializable {

    private static final String TITLE_EMPTY = "";
    private static final String TEXT_EMPTY = "";

    public String title;
    public String text;
    public transient Drawable image;
    /**
     * Defaults to the empty string, so the two-argument constructor leaves this non-null.
     */
    public String textAfterImage = TEXT_EMPTY;

    public HelpInfo(String _title, String _text) {
        this.title = _title;
        this.text = _text;
    }

    public HelpInfo(String _title, String _text, Drawable _img, String _textAfterImage) {
        this.title = _title;
        this.text = _text;
        this.image = _img;
        this.textAfterImage = _textAfterImage;
    }

    /**
     * Empty when either the title or the text is null or "", so createEmpty always yields an
     * instance for which this is true.
     */
    public boolean isEmpty() {
        return (this.title == null || this.title.equals(TITLE_EMPTY))
                || (this.text == null || this.text.equals(TEXT_EMPTY));
    }

    public static HelpInfo createEmpty() {
        return new HelpInfo(TITLE_EMPTY, TEXT_EMPTY);
    }
}
