/*
 * Stores, loads, removes and downsizes PNG images kept in a private app directory, and wraps basic
 * resource lookups. Every file operation resolves its path through getFileOfImage, so all of them
 * share one folder named by DIR_IMAGES. saveImage never overwrites an existing file.
 * verifyScaleStoredImages reads each stored file, passes it through scaleIcon, and rewrites the
 * file in two steps, removeImage and then saveImage, when the width changed. Errors are logged
 * through MivoLinLogWriter and mostly swallowed, except OutOfMemoryError while loading.
 */
package com.mivolin.core_1msmartphone.utils;

import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import com.mivolin.core_1msmartphone.utils.log.MivoLinLogWriter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Useful methods for resources.
 */

public class ResourceUtils {

    private final static String TAG = "1m_cResourceUtils";
    private final static String TAG_LOG = "cResourceUtils ";

    /**
     * This directory name is passed to getDir in both getFileOfImage and verifyScaleStoredImages,
     * so every stored image lives in the one folder.
     */
    public final static String DIR_IMAGES = "imageDir";

    // допустимый размер изображения в 200x200 px
    private final static int MAX_IMAGE_DIMEN = 200;

    // suppress default constructor for noninstantiability
    private ResourceUtils() {
        // The private constructor throws even when it is reached through reflection, so no
        // instance can exist.
        throw new AssertionError("You can not instantiate this class. Use its static utility methods instead");
    }


    public static int getColor(Context context, int id) {
        return ContextCompat.getColor(context, id);
    }

    public static String getString(Context context, int id) {
        return context.getString(id);
    }

    public static float getDimensionInPx(Context context, int id) {
        return context.getResources().getDimension(id);
    }

    /**
     * Gets bitmap-drawable previously bitmap image stored at "bitmapFileName"
     *
     * @param context
     * @param bitmapFileName
     *            String
     * @return a drawable
     */
    public static Drawable getDrawableByStoredImage(Context context, String bitmapFileName)
            throws OutOfMemoryError {

        if (bitmapFileName == null) {
            return null;
        }

        try {
            File dirImage = getFileOfImage(context, bitmapFileName);
            // If the file cannot be decoded, decodeStream returns a null bitmap, and the drawable
            // is still built around it.
            Bitmap bitmap = BitmapFactory.decodeStream(new FileInputStream(dirImage));

            return new BitmapDrawable(context.getResources(), bitmap);

        } catch (OutOfMemoryError e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getDrawableByStoredImage() OutOfMemoryError = " + e);
            // The error is logged first and then rethrown to the caller as a new OutOfMemoryError,
            // which does not carry the original message. Any other exception falls through and the
            // method returns null.
            throw new OutOfMemoryError();
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getDrawableByStoredImage() Exception = " + e);
        }

        return null;
    }

    /**
     * Saves transfered bitmap image to the directory DIR_IMAGES in context File assigning filename of the image "bitmapFileName"
     *
     * @param context
     * @param bitmap
     * @param bitmapFileName
     */
    public static void saveImage(Context context, Bitmap bitmap, String bitmapFileName) {

        if ((bitmap == null)
                || (bitmapFileName == null)) {
            return;
        }

        try {

            File fileImage = getFileOfImage(context, bitmapFileName);
            // An existing file is kept as it is. To replace an image, callers must call
            // removeImage first.
            if (FileHelper.isFileExist(fileImage.getPath())) {

                // if exists, then it`ll be not replaced
                MivoLinLogWriter.getInstance().addLog(TAG_LOG + "saveImage() RETURN, file exists already");
                return;
            }

            FileOutputStream fileStream = null;
            try {

                fileStream = new FileOutputStream(fileImage);
                // PNG is lossless, so the quality value of 100 has no effect on the output.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, fileStream);

            } catch (Exception e) {
                MivoLinLogWriter.getInstance().addLog(TAG_LOG + "saveImage() 1 Exception = " + e);

            } finally {
                // The stream is closed in finally so that it is released even if compress throws.
                // A failure while closing is only logged.
                try {
                    if (fileStream != null) {
                        fileStream.close();
                    }
                } catch (IOException e) {
                    MivoLinLogWriter.getInstance().addLog(TAG_LOG + "saveImage() 2 Exception = " + e);
                }
            }

        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "saveImage() main Exception = " + e);
        }
    }


    /**
     * Removes image file in context File assigning filename of the image "bitmapFileName"
     *
     * @param context
     * @param bitmapFileName
     */
    public static void removeImage(Context context, String bitmapFileName) {
        try {
            File fileImage = getFileOfImage(context, bitmapFileName);
            FileHelper.removeFile(fileImage.getPath());

        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "removeImage() Exception = " + e);
        }
    }


    /**
     * Provides the file of image
     *
     * @param context
     * @param bitmapFileName String
     * @return File
     */
    private static File getFileOfImage(Context context, String bitmapFileName) {

        // getDir creates the directory when it does not exist yet, so the first save needs no
        // separate setup.
        ContextWrapper cw = new ContextWrapper(context);

        // путь к каталогу /data/data/appname/app_imageDir/
        File dirImages = cw.getDir(DIR_IMAGES, Context.MODE_PRIVATE);
        // путь к файлу /data/data/appname/app_imageDir/imageName.png
        return new File(dirImages, bitmapFileName);
    }


    /**
     * Scales bitmap of icon at MAX_IMAGE_DIMEN
     *
     * @return scaled bitmap
     */
    public static Bitmap scaleIcon(Bitmap icon) {

        if (icon == null) {
            return null;
        }

        float scaleFactor = 1;
        int iconHeight = icon.getHeight();
        int iconWidth = icon.getWidth();
        int iconHeightScaled = 0;
        int iconWidthScaled = 0;
        Bitmap iconScaled;

        try {

            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "scaleIcon() bitmap.getHeight() = " + iconHeight + ", bitmap.getWidth() = " + iconWidth);

            // The test uses >=, so an image with a side of exactly 200 still goes through
            // createScaledBitmap, at an unchanged size.
            if ((iconHeight >= MAX_IMAGE_DIMEN) || (iconWidth >= MAX_IMAGE_DIMEN)) {
                if (iconHeight > iconWidth) {
                    scaleFactor = iconHeight;
                } else {
                    scaleFactor = iconWidth;
                }
                // The factor maps the longer side to MAX_IMAGE_DIMEN. For example, 400x300 gives a
                // factor of 400 / 200 = 2, and the result is 200x150.
                scaleFactor = scaleFactor / MAX_IMAGE_DIMEN;

                iconHeightScaled = (int) (iconHeight / scaleFactor);
                iconWidthScaled = (int) (iconWidth / scaleFactor);
            } else {
                // Smaller images are returned as the same instance, so the caller cannot tell them
                // apart from an unscaled result.
                return icon;
            }

            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "scaleIcon() factor = " + scaleFactor + ", scaledHeight = " + iconHeightScaled + ", scaledWidth = " + iconWidthScaled);
            iconScaled = Bitmap.createScaledBitmap(icon, iconWidthScaled, iconHeightScaled, true);

        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "scaleIcon() Exception = " + e);

            // On failure the caller still gets the original bitmap, unscaled.
            return icon;
        }

        return iconScaled;
    }


    /**
     * Scales all stored images
     *
     * @param context
     */
    public static void verifyScaleStoredImages(Context context) {
        ContextWrapper cw = new ContextWrapper(context);
        File dirImages = cw.getDir(DIR_IMAGES, Context.MODE_PRIVATE); // путь к папке /data/data/appname/app_imageDir/

        // Each file name in the folder is processed on its own, so one unreadable file only skips
        // that file.
        for (String fileItemName : FileHelper.getFilesNamesOfFolder(dirImages.getAbsolutePath())) {
            verifyScaleStoredImage(context, dirImages.getAbsolutePath(), fileItemName);
        }

    }


    /**
     * Scales images that were saved earlier.
     *
     * @param context
     * @param folderPath
     * @param fileName
     */
    private static void verifyScaleStoredImage(Context context, String folderPath, String fileName) {
        Bitmap bitmap = FileHelper.readImage(folderPath + "/" + fileName);
        if (bitmap == null) {
            return;
        }

        Bitmap scaled = scaleIcon(bitmap);
        MivoLinLogWriter.getInstance().printDebugLogToConsole(TAG, "verifyScaleStoredImage() folder = " + folderPath + ", fileName = " + fileName + ", bitmap.getWidth() = " + bitmap.getWidth() + ", scaled.getWidth() = " + scaled.getWidth());

        // Only a change in width triggers a rewrite. A 200x100 image is rebuilt at the same width
        // and is not saved again.
        if (bitmap.getWidth() != scaled.getWidth()) {
            // The old file is removed first because saveImage refuses to overwrite an existing
            // file.
            ResourceUtils.removeImage(context, fileName);
            ResourceUtils.saveImage(context, scaled, fileName);
        }
    }


}
