/*
 * Bridges a widget-UI interface to this app's four widget classes. A single lazily created
 * instance implements IWidgetsUi, and each method passes its arguments unchanged to a static
 * method of WidgetMicrophone, WidgetImpulseChannel, WidgetStaticChannel or WidgetRollet. The
 * instance keeps no state of its own, so the order of calls through it follows whatever order
 * those widget classes and their callers need.
 */
package com.mivolin.imcontrollers.gui.widget;

import android.appwidget.AppWidgetManager;
import android.content.Context;

import com.mivolin.core_1msmartphone.model.widget.IWidgetsUi;
import com.mivolin.imcontrollers.gui.widget.widget_impulse_channel.WidgetImpulseChannel;
import com.mivolin.imcontrollers.gui.widget.widget_microphone.WidgetMicrophone;
import com.mivolin.imcontrollers.gui.widget.widget_rollet.WidgetRollet;
import com.mivolin.imcontrollers.gui.widget.widget_static_channel.WidgetStaticChannel;

public class WidgetsUi implements IWidgetsUi{

    /**
     * Holds the one shared instance. It stays null until the first getInstance call.
     */
    private static WidgetsUi mInstance = null;

    /**
     * The constructor is private, so getInstance is the only way to obtain an instance.
     */
    private WidgetsUi(){};

    /**
     * The method is synchronized, so two threads calling it at the same time cannot each see null
     * and create separate instances.
     */
    public static synchronized WidgetsUi getInstance(){
        if(null == mInstance){
            mInstance = new WidgetsUi();
        }
        return mInstance;
    }
    /**
     * The three microphone methods map one to one onto the listening, suspend and pending states
     * of WidgetMicrophone for the given widget id.
     */
    @Override
    public void widgetMicrophone_setListeningState(Context context, AppWidgetManager appWidgetManager,
                                                   int appWidgetId) {
        WidgetMicrophone.setListeningState(context, appWidgetManager, appWidgetId);
    }
    @Override
    public void widgetMicrophone_setSuspendState(Context context, AppWidgetManager appWidgetManager,
                                                 int appWidgetId) {
        WidgetMicrophone.setSuspendState(context, appWidgetManager, appWidgetId);
    }
    @Override
    public void widgetMicrophone_setPendingState(Context context, AppWidgetManager appWidgetManager,
                                                 int appWidgetId) {
        WidgetMicrophone.setPendingState(context, appWidgetManager, appWidgetId);
    }
    @Override
    public Class getClassWidgetMicrophone() {
        return WidgetMicrophone.class;
    }
    /**
     * The impulse, static and rollet groups each expose the same update, set-updating-state and
     * update-pending-intents calls, and each forwards to the matching widget class.
     */
    @Override
    public void widgetImpulseChannel_updateWidget(Context context, AppWidgetManager appWidgetManager,
                                                  int appWidgetId) {
        WidgetImpulseChannel.updateWidget(context, appWidgetManager, appWidgetId);
    }
    @Override
    public void widgetImpulseChannel_setUpdatingState(Context context,
                                                      AppWidgetManager appWidgetManager,
                                                      int appWidgetId) {
        WidgetImpulseChannel.setUpdatingState(context, appWidgetManager, appWidgetId);
    }
    @Override
    public void widgetImpulseChannel_updatePendingIntents(Context context,
                                                          AppWidgetManager appWidgetManager,
                                                          int appWidgetId) {
        WidgetImpulseChannel.updatePendingIntents(context, appWidgetManager, appWidgetId);
    }
    /**
     * The impulse widget's channel state is a single primitive boolean, passed as is.
     */
    @Override
    public void widgetImpulseChannel_updateChannelStateAtWidget(Context context,
                                                                AppWidgetManager
                                                                        appWidgetManager,
                                                                int appWidgetId,
                                                                boolean channelState) {
        WidgetImpulseChannel.updateChannelStateAtWidget(context, appWidgetManager, appWidgetId,
                channelState);
    }
    @Override
    public void widgetStaticChannel_updateWidget(Context context, AppWidgetManager appWidgetManager,
                                                 int appWidgetId) {
        WidgetStaticChannel.updateWidget(context, appWidgetManager, appWidgetId);
    }

    @Override
    public void widgetStaticChannel_setUpdatingState(Context context,
                                                     AppWidgetManager appWidgetManager,
                                                     int appWidgetId) {
        WidgetStaticChannel.setUpdatingState(context, appWidgetManager, appWidgetId);
    }

    @Override
    public void widgetStaticChannel_updatePendingIntents(Context context,
                                                         AppWidgetManager appWidgetManager,
                                                         int appWidgetId) {
        WidgetStaticChannel.updatePendingIntents(context, appWidgetManager, appWidgetId);
    }
    /**
     * The static-channel variant also carries a channelMode string, which is handed to
     * WidgetStaticChannel unchanged.
     */
    @Override
    public void widgetStaticChannel_updateChannelStateAtWidget(Context context,
                                                               AppWidgetManager appWidgetManager,
                                                               int appWidgetId,
                                                               boolean channelState,
                                                               String channelMode) {
        WidgetStaticChannel.updateChannelStateAtWidget(context, appWidgetManager, appWidgetId,
                channelState, channelMode);
    }
    @Override
    public void widgetRollet_updateWidget(Context context, AppWidgetManager appWidgetManager,
                                          int appWidgetId) {
        WidgetRollet.updateWidget(context, appWidgetManager, appWidgetId);
    }
    @Override
    public void widgetRollet_setUpdatingState(Context context, AppWidgetManager appWidgetManager,
                                              int appWidgetId) {
        WidgetRollet.setUpdatingState(context, appWidgetManager, appWidgetId);
    }
    @Override
    public void widgetRollet_updatePendingIntents(Context context,
                                                  AppWidgetManager appWidgetManager,
                                                  int appWidgetId) {
        WidgetRollet.updatePendingIntents(context, appWidgetManager, appWidgetId);
    }
    /**
     * The four rollet states are boxed Boolean objects. They are passed through as received, null
     * included, so any meaning of null is left to WidgetRollet.
     */
    @Override
    public void widgetRollet_updateChannelsStateAtWidget(Context context,
                                                         AppWidgetManager appWidgetManager,
                                                         int appWidgetId,
                                                         Boolean rolletRightState, Boolean
                                                                 rolletLeftState,
                                                         Boolean rolletForwardState, Boolean
                                                                 rolletBackwardState) {
        WidgetRollet.updateChannelsStateAtWidget(context, appWidgetManager, appWidgetId,
                rolletRightState, rolletLeftState,
                rolletForwardState, rolletBackwardState);
    }
}
