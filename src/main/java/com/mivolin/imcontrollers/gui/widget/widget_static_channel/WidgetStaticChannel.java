/*
 * Drives a home-screen widget that shows one configured key (a control group or a channel) with
 * on, off and refresh buttons. Each method reads the widget's key from PreferencesHelper by widget
 * id and builds a fresh RemoteViews for the widget_static_channel layout. updateWidget draws a
 * neutral look, setUpdatingState swaps the button texts for an updating label,
 * updateChannelStateAtWidget accents the button that matches the channel state, and
 * updatePendingIntents only rebinds the clicks. Every button tap broadcasts to
 * WidgetActionReceiver with the widget id, a system key and encrypted command data. Deleting
 * widgets clears their stored preferences.
 */
package com.mivolin.imcontrollers.gui.widget.widget_static_channel;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.RemoteViews;

import com.mivolin.core_1msmartphone.AppCore;
import com.mivolin.core_1msmartphone.model.channels.commands.ChannelCommandType;
import com.mivolin.core_1msmartphone.model.channels.commands.ChannelCommandsManager;
import com.mivolin.core_1msmartphone.model.controllers.ControllersManager;
import com.mivolin.core_1msmartphone.model.controllers.controlgroups.ControlGroupManager;
import com.mivolin.core_1msmartphone.model.controllers.controlgroups.ControlGroup_v2;
import com.mivolin.core_1msmartphone.model.controllers.controller_identifier.ControllerIdentifier;
import com.mivolin.core_1msmartphone.model.preferences.PreferencesHelper;
import com.mivolin.core_1msmartphone.model.universal_key.UniversalKeyHelper_ControllerIdentifier;
import com.mivolin.core_1msmartphone.model.widget.WidgetCommandData;
import com.mivolin.core_1msmartphone.model.widget.WidgetConstants;
import com.mivolin.core_1msmartphone.model.widget.WidgetUtils;
import com.mivolin.core_1msmartphone.model.widget.widget_static_channel.WidgetStaticChannelUtils;
import com.mivolin.core_1msmartphone.utils.log.MivoLinLogWriter;
import com.mivolin.imcontrollers.R;
import com.mivolin.imcontrollers.gui.widget.WidgetActionReceiver;

import java.util.Arrays;

public class WidgetStaticChannel extends AppWidgetProvider {

    /**
     * Prefix for entries written to the persistent log through addLog; TAG below is used only for
     * console debug prints.
     */
    private static final String TAG_LOG = "cWidgetStaticChannel ";

    private static final String TAG = "1m_cWidgetStaticChannel";


    /**
     * Only logs; the provider keeps no state of its own when its first widget is added.
     */
    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
        MivoLinLogWriter.getInstance().addLog(TAG_LOG + "onEnabled() ");
    }


    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        MivoLinLogWriter.getInstance().addLog(TAG_LOG + "onUpdate() appWidgetIds = " + Arrays.toString(appWidgetIds));
        // Each id gets its own full redraw from its stored key; an empty array does nothing.
        for (int appWidgetId : appWidgetIds) {
            updateWidget(context, appWidgetManager, appWidgetId);
        }


    }


    /**
     * Uses partiallyUpdateAppWidget, so only the button texts and click intents set here change,
     * while the name, backgrounds and refresh button keep what the last full update drew.
     */
    public static void setUpdatingState(Context context, AppWidgetManager appWidgetManager,
                                        int appWidgetId) {
        String entity = PreferencesHelper.getWidgetEntity(appWidgetId, "");

        RemoteViews views = new RemoteViews(context.getPackageName(),
                R.layout.widget_static_channel);


        // Both buttons show the updating text until a later updateChannelStateAtWidget call
        // replaces it with the real labels and accents.
        setChannelValueButOn_Updating(context, appWidgetId, views, entity);
        setChannelValueButOff_Updating(context, appWidgetId, views, entity);


        appWidgetManager.partiallyUpdateAppWidget(appWidgetId, views);
    }


    /**
     * With an empty key the button is hidden; otherwise it shows the updating text and keeps a
     * bound OutOn intent, so a tap still sends the command while the widget waits.
     */
    private static void setChannelValueButOn_Updating(Context context, int appWidgetId,
                                                      RemoteViews views,
                                                      String entity) {
        MivoLinLogWriter.getInstance().printDebugLogToConsole(TAG, "setChannelValueButOn_Updating() ");

        if (entity.equals("")) {
            views.setViewVisibility(R.id.widget_static_entity_but_on,
                    View.GONE);
        } else {
            views.setTextViewText(R.id.widget_static_entity_but_on, WidgetConstants.TEXT_UPDATING);

            views.setOnClickPendingIntent(R.id.widget_static_entity_but_on,
                    createIntentCommand(context, appWidgetId, entity, ChannelCommandType.OutOn.toString()));
        }
    }

    /**
     * Mirror of the on-button variant, binding OutOff to the off button.
     */
    private static void setChannelValueButOff_Updating(Context context, int appWidgetId,
                                                       RemoteViews views,
                                                       String entity) {
        MivoLinLogWriter.getInstance().printDebugLogToConsole(TAG, "setChannelValueButOff_Updating() ");
        if (entity.equals("")) {
            views.setViewVisibility(R.id.widget_static_entity_but_off,
                    View.GONE);
        } else {
            views.setTextViewText(R.id.widget_static_entity_but_off, WidgetConstants.TEXT_UPDATING);

            views.setOnClickPendingIntent(R.id.widget_static_entity_but_off,
                    createIntentCommand(context, appWidgetId, entity, ChannelCommandType.OutOff.toString()));
        }
    }


    //channelState - true = on, false = off
    public static void updateChannelStateAtWidget(Context context,
                                                  AppWidgetManager appWidgetManager,
                                                  int appWidgetId,
                                                  boolean channelState, String mode) {
        // Full update: the name, both buttons and the refresh button are all set again, because
        // updateAppWidget replaces the widget's whole view description rather than merging into
        // it.
        MivoLinLogWriter.getInstance().printDebugLogToConsole(TAG, "updateChannelStateAtWidget() ");

        String entity = PreferencesHelper.getWidgetEntity(appWidgetId, "");

        RemoteViews views = new RemoteViews(context.getPackageName(),
                R.layout.widget_static_channel);


        initEntityName(context, appWidgetId, views, entity);
        setChannelValueButOn(context, appWidgetId, views, entity, channelState, mode);
        setChannelValueButOff(context, appWidgetId, views, entity, channelState);
        initButRefresh(context, appWidgetId, views, entity);


        appWidgetManager.updateAppWidget(appWidgetId, views);
    }


    /**
     * The label comes from commandLabel when it is non-empty, else from the channel's OutOn alias.
     * The background marks the state: for entityState true the on button gets
     * button_clickable_accent and the off button gets button_clickable, and false swaps the two.
     */
    private static void setChannelValueButOn(Context context, int appWidgetId,
                                             RemoteViews views, String entity,
                                             boolean entityState, String commandLabel) {
        if (entity.equals("")) {
            views.setViewVisibility(R.id.widget_static_entity_but_on,
                    View.GONE);
        } else {
            if (!commandLabel.equals("")) {
                views.setTextViewText(R.id.widget_static_entity_but_on, commandLabel);
            } else {
                views.setTextViewText(R.id.widget_static_entity_but_on,
                        getCommandOnAlias(entity));
            }

            // setInt calls setBackgroundResource on the remote view, the only way to change a
            // background through RemoteViews.
            views.setInt(R.id.widget_static_entity_but_on, "setBackgroundResource", entityState ? R.drawable.button_clickable_accent : R.drawable.button_clickable);

            views.setOnClickPendingIntent(R.id.widget_static_entity_but_on,
                    createIntentCommand(context, appWidgetId, entity, ChannelCommandType.OutOn.toString()));
        }
    }

    /**
     * Unlike the on button, the off label is always the OutOff alias; the mode string passed to
     * updateChannelStateAtWidget never reaches this button.
     */
    private static void setChannelValueButOff(Context context, int appWidgetId,
                                              RemoteViews views, String entity, boolean entityState) {
        if (entity.equals("")) {
            views.setViewVisibility(R.id.widget_static_entity_but_off,
                    View.GONE);
        } else {
            views.setTextViewText(R.id.widget_static_entity_but_off,
                    getCommandOffAlias(entity));

            // Inverse of the on button: accent here when entityState is false, so exactly one of
            // the two buttons is accented.
            views.setInt(R.id.widget_static_entity_but_off, "setBackgroundResource", entityState ? R.drawable.button_clickable : R.drawable.button_clickable_accent);

            views.setOnClickPendingIntent(R.id.widget_static_entity_but_off,
                    createIntentCommand(context, appWidgetId, entity, ChannelCommandType.OutOff.toString()));
        }
    }


    // Re-binds the click intents of the buttons without changing their look
    public static void updatePendingIntents(Context context,
                                            AppWidgetManager appWidgetManager,
                                            int appWidgetId) {
        String entity = PreferencesHelper.getWidgetEntity(appWidgetId, "");

        RemoteViews views = new RemoteViews(context.getPackageName(),
                R.layout.widget_static_channel);

        // Only click intents are set, so rebinding renews each intent's timestamp and encrypted
        // data without touching labels or colours.
        updatePendingIntentButOn(context, appWidgetId, views, entity);
        updatePendingIntentButOff(context, appWidgetId, views, entity);


        // Partial update keeps everything this RemoteViews does not set.
        appWidgetManager.partiallyUpdateAppWidget(appWidgetId, views);
    }

    /**
     * With an empty key the button is still hidden, since a partial update could otherwise leave a
     * stale button visible.
     */
    private static void updatePendingIntentButOn(Context context, int appWidgetId,
                                                 RemoteViews views,
                                                 String entity) {

        if (entity.equals("")) {
            views.setViewVisibility(R.id.widget_static_entity_but_on,
                    View.GONE);
        } else {
            views.setOnClickPendingIntent(R.id.widget_static_entity_but_on,
                    createIntentCommand(context, appWidgetId, entity, ChannelCommandType.OutOn.toString()));
        }
    }

    private static void updatePendingIntentButOff(Context context, int appWidgetId,
                                                  RemoteViews views,
                                                  String entity) {
        if (entity.equals("")) {
            views.setViewVisibility(R.id.widget_static_entity_but_off,
                    View.GONE);
        } else {
            views.setOnClickPendingIntent(R.id.widget_static_entity_but_off,
                    createIntentCommand(context, appWidgetId, entity, ChannelCommandType.OutOff.toString()));
        }
    }


    /**
     * Called from onUpdate for every widget id; it draws both buttons with the grey background and
     * no on/off accent, unlike updateChannelStateAtWidget.
     */
    public static void updateWidget(Context context,
                                    AppWidgetManager appWidgetManager,
                                    int appWidgetId) {
        MivoLinLogWriter.getInstance().printDebugLogToConsole(TAG, "updateWidget() ");

        String entity = PreferencesHelper.getWidgetEntity(appWidgetId, "");

        RemoteViews views = new RemoteViews(context.getPackageName(),
                R.layout.widget_static_channel);


        initEntityName(context, appWidgetId, views, entity);
        initButOn(context, appWidgetId, views, entity);
        initButOff(context, appWidgetId, views, entity);
        initButRefresh(context, appWidgetId, views, entity);


        // Full replacement of the widget's views, same as in updateChannelStateAtWidget.
        appWidgetManager.updateAppWidget(appWidgetId, views);
    }


    /**
     * Tapping the name opens ActivityConfigWidgetStaticChannel with the configure action and this
     * widget's id. The widget id serves as the request code, so each widget gets its own
     * PendingIntent; with flags 0 an existing matching PendingIntent is returned unchanged, and
     * its extras are the same for a given id anyway.
     */
    private static void initEntityName(Context context, int appWidgetId,
                                       RemoteViews views,
                                       String entity) {
        views.setTextViewText(R.id.widget_static_entity_name,
                getEntityName(entity));

        Intent intent = new Intent(context, ActivityConfigWidgetStaticChannel.class);
        intent.setAction(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, appWidgetId, intent, 0);
        views.setOnClickPendingIntent(R.id.widget_static_entity_name, pendingIntent);
    }

    /**
     * Lookup order: an empty key gives the undefined-entity string, then the key is tried as a
     * control group, and only if no group matches is it treated as a channel whose label comes
     * from ControllersManager.
     */
    private static String getEntityName(String entity) {
        if (entity.equals("")) {
            return AppCore.getContext().getString(R.string.widget_entity_undefined);
        } else {
            ControlGroup_v2 cg = ControlGroupManager.getInstance().getGroupByKey(entity);
            if (cg != null) {
                return cg.getName();
            } else {
                return ControllersManager.getInstance().getLabelOfChannel(entity);
            }
        }
    }


    /**
     * Sets the button VISIBLE explicitly so that a button hidden while the key was empty reappears
     * once a key is configured.
     */
    private static void initButOn(Context context, int appWidgetId,
                                  RemoteViews views, String entity) {
        if (entity.equals("")) {
            views.setViewVisibility(R.id.widget_static_entity_but_on,
                    View.GONE);
        } else {
            views.setViewVisibility(R.id.widget_static_entity_but_on, View.VISIBLE);
            views.setTextViewText(R.id.widget_static_entity_but_on,
                    getCommandOnAlias(entity));

            // Grey background means no known state; the accent colours are applied only by
            // updateChannelStateAtWidget.
            views.setInt(R.id.widget_static_entity_but_on, "setBackgroundResource", R.drawable.button_clickable_grey);

            views.setOnClickPendingIntent(R.id.widget_static_entity_but_on,
                    createIntentCommand(context, appWidgetId, entity, ChannelCommandType.OutOn.toString()));

        }
    }


    /**
     * Splits the system key out of the full key, asks ChannelCommandsManager for the user alias of
     * OutOn on that channel, and falls back to the built-in on string when the alias is empty.
     */
    private static String getCommandOnAlias(String entity) {
        String systemKey = UniversalKeyHelper_ControllerIdentifier.getSystemKeyFromKey(entity);

        String commandAlias = ChannelCommandsManager.getInstance().getAliasOfCommandOfChannel(systemKey,
                entity, ChannelCommandType.OutOn.toString());

        if (commandAlias.equals("")) {
            commandAlias = AppCore.getContext().getString(R.string.controllers_but_on);
        }

        return commandAlias;
    }

    /**
     * Mirror of initButOn for the off button and the OutOff command.
     */
    private static void initButOff(Context context, int appWidgetId,
                                   RemoteViews views, String entity) {
        if (entity.equals("")) {
            views.setViewVisibility(R.id.widget_static_entity_but_off,
                    View.GONE);
        } else {
            views.setViewVisibility(R.id.widget_static_entity_but_off, View.VISIBLE);
            views.setTextViewText(R.id.widget_static_entity_but_off,
                    getCommandOffAlias(entity));

            views.setInt(R.id.widget_static_entity_but_off, "setBackgroundResource", R.drawable.button_clickable_grey);

            views.setOnClickPendingIntent(R.id.widget_static_entity_but_off,
                    createIntentCommand(context, appWidgetId, entity, ChannelCommandType.OutOff.toString()));
        }
    }


    /**
     * Refresh is shown only when the key is non-empty and parses to a defined
     * ControllerIdentifier; any other key hides the button.
     */
    private static void initButRefresh(Context context, int appWidgetId,
                                       RemoteViews views, String entity) {

        ControllerIdentifier ci = UniversalKeyHelper_ControllerIdentifier.getControllerIdentifierFromKey(entity);

        // The identifier is parsed before this check, so the empty key is passed to
        // getControllerIdentifierFromKey too.
        if (entity.equals("") || ci.isUndefined()) {
            views.setViewVisibility(R.id.widget_static_entity_but_refresh,
                    View.GONE);
        } else {
            views.setViewVisibility(R.id.widget_static_entity_but_refresh, View.VISIBLE);
            views.setOnClickPendingIntent(R.id.widget_static_entity_but_refresh,
                    createIntentCommandRefresh(context, appWidgetId, entity));
        }
    }


    /**
     * Same lookup as getCommandOnAlias but for OutOff, falling back to the built-in off string.
     */
    private static String getCommandOffAlias(String entity) {
        String systemKey = UniversalKeyHelper_ControllerIdentifier.getSystemKeyFromKey(entity);

        String commandAlias = ChannelCommandsManager.getInstance().getAliasOfCommandOfChannel(systemKey,
                entity, ChannelCommandType.OutOff.toString());

        if (commandAlias.equals("")) {
            commandAlias = AppCore.getContext().getString(R.string.controllers_but_off);
        }

        return commandAlias;
    }

    /**
     * Packs the widget id, key, command, Integer.MIN_VALUE and the current time into
     * WidgetCommandData, encrypts it, and sends the bytes as command_data next to the plain system
     * key, all in a broadcast to WidgetActionReceiver under a fixed action. FLAG_UPDATE_CURRENT
     * replaces the extras of an existing matching PendingIntent, so each redraw refreshes the
     * encrypted data.
     */
    private static PendingIntent createIntentCommand(Context context,
                                                     int appWidgetId, String key, String command) {
        Intent intentCommand = new Intent(context, WidgetActionReceiver.class);

        intentCommand.setAction("com.mivolin.core_1msmartphone.model.widget.control_command_static_channel");
        intentCommand.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);

        // The timestamp is taken when the intent is built during a redraw, not when the button is
        // tapped.
        long timeMillis = System.currentTimeMillis();

        WidgetCommandData widgetCommandData =
                new WidgetCommandData(
                        appWidgetId,
                        key,
                        command,
                        Integer.MIN_VALUE,
                        timeMillis
                );

        byte[] encryptedData = WidgetStaticChannelUtils.getInstance().encryptCommandData(widgetCommandData);

        intentCommand.putExtra("system_key",
                WidgetStaticChannelUtils.getSystemKey(key));
        // The receiver gets the key only inside the encrypted blob; system_key is the only
        // readable identifier in the extras.
        intentCommand.putExtra("command_data", encryptedData);

        // The request code is built from widget id, key and command, so each button on each widget
        // gets its own PendingIntent. Android matches PendingIntents without looking at extras, so
        // a shared code would make buttons overwrite each other's intent.
        return PendingIntent.getBroadcast(context,
                WidgetUtils.createUniqueRequestCodeForPendingIntent(appWidgetId, key, command),
                intentCommand, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Same shape as createIntentCommand with the fixed command widget_command_refresh, which also
     * feeds the request code so the refresh intent never collides with the on or off intents of
     * the same widget.
     */
    private static PendingIntent createIntentCommandRefresh(Context context,
                                                            int appWidgetId, String key) {
        Intent intentCommand = new Intent(context, WidgetActionReceiver.class);

        intentCommand.setAction("com.mivolin.core_1msmartphone.model.widget.control_command_static_channel");
        intentCommand.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);

        long timeMillis = System.currentTimeMillis();

        WidgetCommandData widgetCommandData =
                new WidgetCommandData(
                        appWidgetId,
                        key,
                        "widget_command_refresh",
                        Integer.MIN_VALUE,
                        timeMillis
                );

        byte[] encryptedData = WidgetStaticChannelUtils.getInstance().encryptCommandData(widgetCommandData);

        intentCommand.putExtra("system_key",
                WidgetStaticChannelUtils.getSystemKey(key));
        intentCommand.putExtra("command_data", encryptedData);

        return PendingIntent.getBroadcast(context,
                WidgetUtils.createUniqueRequestCodeForPendingIntent(appWidgetId, key,
                        "widget_command_refresh"),
                intentCommand, PendingIntent.FLAG_UPDATE_CURRENT);
    }


    /**
     * Runs when widgets are removed from the home screen; stored settings for those ids are
     * dropped here.
     */
    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        MivoLinLogWriter.getInstance().addLog(TAG_LOG + "onDeleted() appWidgetIds = " + Arrays.toString(appWidgetIds));

        deleteWidgetsSettings(appWidgetIds);
    }

    /**
     * For each removed id it clears the stored key, the last command time and the widget type.
     */
    private void deleteWidgetsSettings(int[] appWidgetIds) {
        for (int appWidgetId : appWidgetIds) {
            PreferencesHelper.removeWidgetEntity(appWidgetId);
            PreferencesHelper.removeWidgetLastCommandTime(appWidgetId);
            PreferencesHelper.removeWidgetType(appWidgetId);
        }
    }


    /**
     * Only logs; per-widget settings are already cleared in onDeleted.
     */
    @Override
    public void onDisabled(Context context) {
        super.onDisabled(context);
        MivoLinLogWriter.getInstance().addLog(TAG_LOG + "onDisabled() ");
    }
}
