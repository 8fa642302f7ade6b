/*
 * Reports a colour picked for a position, or that picking was cancelled.
 */
package com.mivolin.core_1msmartphone.control.ui_listeners;

public interface ColorPickerListener {
    void onColorPicked(int color, int position);
    void onColorPickingCanceled();
}
