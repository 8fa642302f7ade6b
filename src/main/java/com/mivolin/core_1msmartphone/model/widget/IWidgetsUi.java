/*
 * Declares the UI operations for four home-screen widget kinds, each addressed by a Context, an
 * AppWidgetManager and an appWidgetId. The static-channel, impulse-channel and rollet groups
 * follow one pattern: a full update, an updating state, a push of current channel state, and a
 * refresh of pending intents. The microphone group instead switches among pending, suspend and
 * listening states and exposes the widget class.
 */
package com.mivolin.core_1msmartphone.model.widget;

import android.appwidget.AppWidgetManager;
import android.content.Context;

import androidx.annotation.NonNull;

/**
 * Each method name carries a widget-kind prefix; this is needed because several groups share
 * identical parameter lists (for example both updateWidget methods), which would otherwise clash.
 */
public interface IWidgetsUi {

    /** static_channel widget **/
    void widgetStaticChannel_updateWidget(@NonNull Context context, @NonNull AppWidgetManager appWidgetManager, int appWidgetId);
    void widgetStaticChannel_setUpdatingState(@NonNull Context context, @NonNull AppWidgetManager appWidgetManager, int appWidgetId);
    /**
     * Unlike the impulse variant, the static-channel state also carries a non-null label text.
     */
    void widgetStaticChannel_updateChannelStateAtWidget(@NonNull Context context, @NonNull AppWidgetManager appWidgetManager, int appWidgetId, boolean isSwitchedOn, @NonNull String labelText);
    void widgetStaticChannel_updatePendingIntents(@NonNull Context context, @NonNull AppWidgetManager appWidgetManager, int appWidgetId);

    /** impulse_channel widget **/
    void widgetImpulseChannel_updateWidget(@NonNull Context context, @NonNull AppWidgetManager appWidgetManager, int appWidgetId);
    void widgetImpulseChannel_setUpdatingState(@NonNull Context context, @NonNull AppWidgetManager appWidgetManager, int appWidgetId);
    void widgetImpulseChannel_updateChannelStateAtWidget(@NonNull Context context, @NonNull AppWidgetManager appWidgetManager, int appWidgetId, boolean isSwitchedOn);
    void widgetImpulseChannel_updatePendingIntents(@NonNull Context context, @NonNull AppWidgetManager appWidgetManager, int appWidgetId);

    /** one_vs_three Blinds widget **/
    void widgetRollet_updateWidget(@NonNull Context context, @NonNull AppWidgetManager appWidgetManager, int appWidgetId);
    void widgetRollet_setUpdatingState(@NonNull Context context, @NonNull AppWidgetManager appWidgetManager, int appWidgetId);
    void widgetRollet_updateChannelsStateAtWidget(@NonNull Context context, @NonNull AppWidgetManager appWidgetManager, int appWidgetId, Boolean channelUpIsSwitchedOn, Boolean channelStopIsSwitchedOn, Boolean channelDownIsSwitchedOn, Boolean isStopCommand);
    void widgetRollet_updatePendingIntents(@NonNull Context context, @NonNull AppWidgetManager appWidgetManager, int appWidgetId);

    /** Microphone widget **/
    void widgetMicrophone_setPendingState(@NonNull Context context, @NonNull AppWidgetManager appWidgetManager, int appWidgetId);
    void widgetMicrophone_setSuspendState(@NonNull Context context, @NonNull AppWidgetManager appWidgetManager, int appWidgetId);
    void widgetMicrophone_setListeningState(@NonNull Context context, @NonNull AppWidgetManager appWidgetManager, int appWidgetId);
    /**
     * Returns a raw Class, so callers get no compile-time check of its type.
     */
    Class getClassWidgetMicrophone();
}
