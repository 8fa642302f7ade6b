/*
 * Holds one serializable help entry with a title, body text, an optional Drawable and text shown
 * after it; isEmpty decides whether the entry has content, and createEmpty builds one that isEmpty
 * always reports as empty.
 */
package com.mivolin.imcontrollers.model.help_info;

import android.graphics.drawable.Drawable;

import java.io.Serializable;

/**
 * Информация для помощи
 */
public class HelpInfo implements Serializable {
    /**********	КОНСТАНТЫ	******************************************************************/

    private static final String TEXT_EMPTY = "";
    private static final String TITLE_EMPTY = "";

    /**********	ПОЛЯ	**********************************************************************/

    public Drawable image;
    public String text;
    /**
     * Defaults to the empty string, so the two-argument constructor leaves it non-null; the
     * four-argument constructor overwrites it with whatever it is given.
     */
    public String textAfterImage = TEXT_EMPTY;

    public String title;

    /**********	МЕТОДЫ	**********************************************************************/

    /** Конструктор
     */
    public HelpInfo(String _title, String _text) {
        title = _title;
        text = _text;
    }

    /** Конструктор
     */
    public HelpInfo(String _title, String _text, Drawable _image, String _textAfterImage) {
        title = _title;
        text = _text;
        image = _image;
        textAfterImage = _textAfterImage;
    }

    /** Пусты ли данные
     */
    public boolean isEmpty() {
        // Only title and text count here, so an entry with just an image or textAfterImage is
        // still empty.
        return title == null || title.equals(TITLE_EMPTY) || text == null || text.equals(TEXT_EMPTY);
    }



    /**********	МЕТОДЫ	STATIC	**************************************************************/

    /** Создание пустого HelpInfo
     */
    public static HelpInfo createEmpty() {
        // Both fields get the empty constants, so isEmpty returns true for the result.
        return new HelpInfo(TITLE_EMPTY, TEXT_EMPTY);
    }

}
