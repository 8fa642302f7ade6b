package com.mivolin.imcontrollers.gui.utils.file_chooser;

/**
 * Thrown by {@link FileChooser_DialogFragment.Builder#build()} when external storage is not
 * mounted, so there is nothing to choose from.
 */
public class ExternalStorageNotAvailableException extends Exception {

    public ExternalStorageNotAvailableException(String storageState) {
        super("External storage is not available, state = " + storageState);
    }
}
