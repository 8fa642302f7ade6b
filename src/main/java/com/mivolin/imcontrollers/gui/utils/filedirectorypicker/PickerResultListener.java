/*
 * Callback that receives the picked files and directories as separate lists. Its Parcelable
 * default methods report no special contents and write nothing.
 */
package com.mivolin.imcontrollers.gui.utils.filedirectorypicker;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.File;
import java.util.List;

public interface PickerResultListener extends Parcelable{
    void onPickerResult(List<File> files, List<File> dirs);

    @Override
    default int describeContents() {
        return 0;
    }

    @Override
    default void writeToParcel(Parcel dest, int flags) {

    }
}
