/*
 * Callback by which a parameters view asks its host to open a color picker.
 */
package com.mivolin.imcontrollers.gui.viewitems.controller_parameters;

import com.mivolin.core_1msmartphone.control.ui_listeners.ColorPickerListener;

public interface ControllerParametersViewListener {

    void showColorPickerDialog(ColorPickerListener listener, int colorHex, int whColorPercent);
}
