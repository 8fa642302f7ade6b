package com.mivolin.core_1msmartphone.utils;

/**
 * Contains helper static methods for coloring purposes only
 */

public class ColorHelper {

    /**
     * Obtains <code>int</code> color represented in RGB schema, and encode it to <code>int</code> color
     * value of <code>Color</code> class. Color will be plain (<code>alpha</code> = 255)
     * @param red color of red brightness, in range [0..255]
     * @param green color of green brightness, in range [0..255]
     * @param blue color of blue brightness, in range [0..255]
     * @return <code>int</code> value of color in <code>Color</code> class format
     */
    public static int getIntFromColor(int red, int green, int blue) {
        // The masks drop anything above 8 bits, so 300 becomes 44. For example, (255, 0, 0) gives
        // 0xFFFF0000.
        red = (red << 16) & 0x00FF0000;
        green = (green << 8) & 0x0000FF00;
        blue = blue & 0x000000FF;
        return 0xFF000000 | red | green | blue;
    }

    /**
     * Obtains <code>int</code> color represented in RGB schema, and encode it to <code>int</code> color
     * value of <code>Color</code> class. Color can be transparent.
     * @param red color of red brightness, in range [0..255]
     * @param green color of green brightness, in range [0..255]
     * @param blue color of blue brightness, in range [0..255]
     * @param alpha transparency value, in range [0..255]
     * @return <code>int</code> value of color in <code>Color</code> class format
     */
    public static int getIntFromColorBright(int red, int green, int blue, int alpha) {
        red = (red << 16) & 0x00FF0000;
        green = (green << 8) & 0x0000FF00;
        blue = blue & 0x000000FF;
        // Alpha lands in the top byte, so any alpha of 128 or more makes the returned int
        // negative. For example, alpha 128 gives 0x80000000.
        alpha = (alpha << 24) & 0xFF000000;
        return alpha | red | green | blue;
    }
}
