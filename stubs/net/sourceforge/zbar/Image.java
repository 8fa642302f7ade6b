package net.sourceforge.zbar;

/**
 * Stand-in for Image of the ZBar library, written for this project: a frame to scan. The leading
 * width*height bytes of the data are read as 8-bit luminance, which fits "Y800" (grey) data and
 * the Y plane that leads NV21 camera frames.
 */
public class Image {

    private final int mWidth;
    private final int mHeight;
    private byte[] mData;

    public Image(int width, int height, String format) {
        mWidth = width;
        mHeight = height;
    }

    public void setData(byte[] data) {
        mData = data;
    }

    int getWidth() {
        return mWidth;
    }

    int getHeight() {
        return mHeight;
    }

    byte[] getData() {
        return mData;
    }
}
