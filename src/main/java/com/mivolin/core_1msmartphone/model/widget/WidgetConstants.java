/*
 * Gathers shared constants for the widget code: sentinel values, widget type codes, command and
 * key strings, intent action names and one localized status text.
 */
package com.mivolin.core_1msmartphone.model.widget;

import com.mivolin.core_1msmartphone.AppCore;
import com.mivolin.core_1msmartphone.R;

public class WidgetConstants {

    public static final int ENCRYPT_BLOCKS_SIZE_WITHOUT_RANDOM = 12;
    /**
     * Integer.MIN_VALUE is the no-value marker; WidgetCommandData.createEmpty uses it for the
     * value field.
     */
    public static final int VALUE_UNDEFINED = Integer.MIN_VALUE;
    public static final int ENTITY_NUMBER_UNDEFINED = Integer.MIN_VALUE;

    /**
     * Type codes run from 0 for undefined to 4 and must stay distinct from one another.
     */
    public static final int WIDGET_TYPE_UNDEFINED       = 0;
    public static final int WIDGET_TYPE_STATIC_CHANNEL  = 1;
    public static final int WIDGET_TYPE_IMPULSE_CHANNEL = 2;
    public static final int WIDGET_TYPE_MICROPHONE = 3;
    public static final int WIDGET_TYPE_ROLLET = 4;
    /**
     * Negative id kept separate from the -1 that WidgetCommandData uses for an undefined widget
     * id.
     */
    public static final int WIDGET_ID_MICROPHONE = -2;

    public static final String COMMAND_DATA = "command_data";

    /* update */
    public static final String WIDGET_COMMAND_REFRESH = "widget_command_refresh";
    /* voice */
    public static final String WIDGET_COMMAND_VOICE   = "widget_command_voice";

    /**
     * Unlike the other fields, which are compile-time constants inlined where used, this one is
     * computed at class initialization through AppCore.getContext(); the context must exist by
     * then, and the text stays in the language active at that moment.
     */
    public static final String TEXT_UPDATING = AppCore.getContext().getString(R.string.widget_updating);

    /**
     * Action names share the package prefix and differ only by the widget-kind suffix.
     */
    public static final String ACTION_CONTROL_COMMAND_FROM_WIDGET_IMPULSE_CHANNEL  = "com.mivolin.core_1msmartphone.model.widget.control_command_impulse_channel";
    public static final String ACTION_CONTROL_COMMAND_FROM_WIDGET_MICROPHONE       = "com.mivolin.core_1msmartphone.model.widget.control_command_microphone";
    public static final String ACTION_CONTROL_COMMAND_FROM_WIDGET_ROLLET           = "com.mivolin.core_1msmartphone.model.widget.control_command_rollet";
    public static final String ACTION_CONTROL_COMMAND_FROM_WIDGET_STATIC_CHANNEL = "com.mivolin.core_1msmartphone.model.widget.control_command_static_channel";

    public static final String SYSTEM_KEY = "system_key";

}
