/*
 * Callback that reports picker failures as an integer code. Its Parcelable default methods
 * describe no special contents and write nothing.
 */
package com.mivolin.imcontrollers.gui.utils.filedirectorypicker;

import android.os.Parcel;
import android.os.Parcelable;

public interface PickerErrorListener extends Parcelable{
    void onPickerError(int errorCode);

    @Override
    default int describeContents() {
        return 0;
    }

    @Override
    default void writeToParcel(Parcel dest, int flags) {

    }
}
