/*
 * Draws and wires up a home-screen widget that controls one roller-shutter entity (a controller or
 * a control group) through open, stop and close buttons, a refresh button and up to two
 * input-channel indicators. Every rendering path reads the widget's stored entity key from
 * preferences and builds a fresh RemoteViews of the same layout. An empty key means the widget is
 * unconfigured, and each helper then hides its view. Four static entry points share that pattern:
 * updateWidget builds the full default layout, setUpdatingState and updatePendingIntents apply
 * partial changes, and updateChannelsStateAtWidget draws the known channel states. Each button
 * click sends an encrypted, timestamped command to WidgetActionReceiver.
 */
package com.mivolin.imcontrollers.gui.widget.widget_rollet;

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
import com.mivolin.core_1msmartphone.model.controllers.Controller;
import com.mivolin.core_1msmartphone.model.controllers.ControllersManager;
import com.mivolin.core_1msmartphone.model.controllers.controlgroups.ControlGroupManager;
import com.mivolin.core_1msmartphone.model.controllers.controlgroups.ControlGroup_v2;
import com.mivolin.core_1msmartphone.model.controllers.controller_identifier.ControllerIdentifier;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.modes.RolletHelper;
import com.mivolin.core_1msmartphone.model.preferences.PreferencesHelper;
import com.mivolin.core_1msmartphone.model.universal_key.UniversalKeyHelper_ControllerIdentifier;
import com.mivolin.core_1msmartphone.model.widget.WidgetCommandData;
import com.mivolin.core_1msmartphone.model.widget.WidgetConstants;
import com.mivolin.core_1msmartphone.model.widget.WidgetUtils;
import com.mivolin.core_1msmartphone.model.widget.widget_rollet.WidgetRolletUtils;
import com.mivolin.core_1msmartphone.utils.log.MivoLinLogWriter;
import com.mivolin.imcontrollers.R;
import com.mivolin.imcontrollers.gui.widget.WidgetActionReceiver;

import java.util.Arrays;

/**
 * Holds no instance state. The rendering methods are static, so any code holding a Context, the
 * AppWidgetManager and a widget id can redraw a widget without a provider instance; only the
 * lifecycle callbacks run on an instance.
 */
public class WidgetRollet extends AppWidgetProvider {
    private final static String TAG= "1m_cWidgetRollet";
    private static final String TAG_LOG = "cWidgetRollet ";

    /**
     * Placeholder text shown in the input indicators after initIn1 and initIn2, before any channel
     * state is known. It is replaced later by the updating text or by a command alias.
     */
    private static String IN_CHANNEL_STATE_UNDEFINED = "-";

    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);

        //save enabled tag to log
        MivoLinLogWriter.getInstance().addLog(TAG_LOG + "onEnabled() ");
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, final int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);

        //save update tag to log
        MivoLinLogWriter.getInstance().addLog(TAG_LOG + "onUpdate() appWidgetIds = " + Arrays.toString(appWidgetIds));

        // for loop through all instances of this widget and update each
        for (int appWidgetId : appWidgetIds) {
            // Each instance is rendered on its own from its own stored entity key, so widgets
            // bound to different entities never share views or intents.
            updateWidget(context, appWidgetManager, appWidgetId);
        }
    }

    //========================
    //region :: update states activity
    //========================

    public static void setUpdatingState(Context context, AppWidgetManager appWidgetManager, int appWidgetId){
        // The "" default marks an unconfigured widget. Every helper below tests for it and hides
        // its control instead of building a command for it.
        String widgetEntity=PreferencesHelper.getWidgetEntity(appWidgetId, "");

        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_rollet);

        // These variants clear the icon and rebind the click intent but do not touch the
        // background. Because the result goes through partiallyUpdateAppWidget, each button keeps
        // the background colour from the previous full update.
        setChannelValueButOpen_Updating(context, appWidgetId, views, widgetEntity);
        setChannelValueButStop_Updating(context, appWidgetId, views, widgetEntity);
        setChannelValueButClose_Updating(context, appWidgetId, views, widgetEntity);

        // Both indicators switch to the updating text while a state request is in flight; their
        // backgrounds are left as they were.
        setChannelValueIn1_Updating(views, widgetEntity);   //start updating in channels state
        setChannelValueIn2_Updating(views, widgetEntity);

        // Runs last so the per-controller visibility rules override whatever the setters above
        // left visible or hidden.
        setVisibilityOfInChannels(views, widgetEntity);

        // update the widget
        appWidgetManager.partiallyUpdateAppWidget(appWidgetId, views);
    }

    private static void setChannelValueButOpen_Updating(Context context, int appWidgetId, RemoteViews views, String widgetEntity){
        if(widgetEntity.equals("")){
            views.setViewVisibility(R.id.widget_rollet_but_open, View.GONE);
        }else{
            // Passing a null bitmap removes the chevron or stop icon while a state update is
            // pending. The icon returns only when setChannelValueBut* or initBut* set the image
            // resource again during a full update.
            views.setImageViewBitmap(R.id.widget_rollet_but_open, null);

            views.setOnClickPendingIntent(R.id.widget_rollet_but_open, createIntentCommand(context, appWidgetId, widgetEntity, ChannelCommandType.OutOpen.toString()));
        }
    }

    private static void setChannelValueButStop_Updating(Context context, int appWidgetId, RemoteViews views, String widgetEntity){
        if(widgetEntity.equals("")){
            views.setViewVisibility(R.id.widget_rollet_but_stop, View.GONE);
        }else{
            views.setImageViewBitmap(R.id.widget_rollet_but_stop, null);

            views.setOnClickPendingIntent(R.id.widget_rollet_but_stop, createIntentCommand(context, appWidgetId, widgetEntity, ChannelCommandType.OutStop.toString()));
        }
    }
    private static void setChannelValueButClose_Updating(Context context, int appWidgetId, RemoteViews views, String widgetEntity){
        if(widgetEntity.equals("")){
            views.setViewVisibility(R.id.widget_rollet_but_close, View.GONE);
        }else{
            views.setImageViewBitmap(R.id.widget_rollet_but_close, null);

            views.setOnClickPendingIntent(R.id.widget_rollet_but_close, createIntentCommand(context, appWidgetId, widgetEntity, ChannelCommandType.OutClose.toString()));
        }
    }

    private static void setChannelValueIn1_Updating(RemoteViews views, String widgetEntity) {
        if(widgetEntity.equals("")){
            views.setViewVisibility(R.id.widget_rollet_in1, View.GONE);
        }else{
            views.setTextViewText(R.id.widget_rollet_in1, WidgetConstants.TEXT_UPDATING);
        }
    }

    private static void setChannelValueIn2_Updating(RemoteViews views, String widgetEntity){
        if(widgetEntity.equals("")){
            views.setViewVisibility(R.id.widget_rollet_in2, View.GONE);
        }else{
            views.setTextViewText(R.id.widget_rollet_in2, WidgetConstants.TEXT_UPDATING);
        }
    }
    //endregion

    //========================
    //region :: update state values
    //========================

    //If value has {null} state - widget value will be blocked

    public static void updateChannelsStateAtWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId,
                                                   Boolean isOutOpenActive,
                                                   Boolean isOutCloseActive,
                                                   Boolean isInput1Active,
                                                   Boolean isInput2Active){

        //define widget entity
        String widgetEntity=PreferencesHelper.getWidgetEntity(appWidgetId, "");

        // Construct the RemoteViews object
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_rollet);

        initEntityName(context, appWidgetId, views, widgetEntity);

        setChannelValueButOpen(context, appWidgetId, views, widgetEntity, isOutOpenActive);
        // The stop button has no state input, so its background is always the plain clickable
        // drawable, never grey or accent.
        setChannelValueButStop(context, appWidgetId, views, widgetEntity);       //always {inactive}
        setChannelValueButClose(context, appWidgetId, views, widgetEntity, isOutCloseActive);
        initButRefresh(context, appWidgetId, views, widgetEntity);

        // A null Boolean means the state is unknown. The indicator then shows an empty text on the
        // disabled background rather than a guessed value.
        setChannelValueIn1(views, widgetEntity, isInput1Active);
        setChannelValueIn2(views, widgetEntity, isInput2Active);

        // Decides the final visibility of the indicator container and of each indicator from the
        // controller type, after the In setters have written text and backgrounds.
        setVisibilityOfInChannels(views, widgetEntity);

        // update the widget
        appWidgetManager.updateAppWidget(appWidgetId, views);
    }

    private static void setChannelValueButOpen(Context context, int appWidgetId, RemoteViews views, String widgetEntity,
                                               Boolean isOutOpenActive){
        if(widgetEntity.equals("")){
            views.setViewVisibility(R.id.widget_rollet_but_open, View.GONE);
        }else{
            views.setImageViewResource(R.id.widget_rollet_but_open, R.drawable.ic_chevron_up_white_48dp);
            //set button state
            int backgroundResource;
            // The three-way mapping for a nullable state: null gives grey, true gives accent, and
            // false gives the normal clickable drawable. For example, open true and close false
            // light only the open button.
            if(isOutOpenActive == null){                            //undefined
                backgroundResource = R.drawable.button_clickable_grey;
            }else{   // isOn
                //set button state
                backgroundResource = isOutOpenActive ? R.drawable.button_clickable_accent : R.drawable.button_clickable;
            }
            // RemoteViews has no direct background setter, so the host invokes
            // View.setBackgroundResource by name with the drawable id as its int argument.
            views.setInt(R.id.widget_rollet_but_open, "setBackgroundResource", backgroundResource);

            views.setOnClickPendingIntent(R.id.widget_rollet_but_open, createIntentCommand(context, appWidgetId, widgetEntity, ChannelCommandType.OutOpen.toString()));
        }
    }

    private static void setChannelValueButStop(Context context, int appWidgetId, RemoteViews views, String widgetEntity){
        if(widgetEntity.equals("")){
            views.setViewVisibility(R.id.widget_rollet_but_stop, View.GONE);
        }else{
            views.setImageViewResource(R.id.widget_rollet_but_stop, R.drawable.ic_stop_white_48dp);

            //set button state
            views.setInt(R.id.widget_rollet_but_stop, "setBackgroundResource", R.drawable.button_clickable);

            views.setOnClickPendingIntent(R.id.widget_rollet_but_stop, createIntentCommand(context, appWidgetId, widgetEntity, ChannelCommandType.OutStop.toString()));
        }
    }

    private static void setChannelValueButClose(Context context, int appWidgetId, RemoteViews views, String widgetEntity,
                                               Boolean isOutCloseActive){
        if(widgetEntity.equals("")){
            views.setViewVisibility(R.id.widget_rollet_but_close, View.GONE);
        }else{
            views.setImageViewResource(R.id.widget_rollet_but_close, R.drawable.ic_chevron_down_white_48dp);

            //set button state
            int backgroundResource;
            if(isOutCloseActive == null){                            //undefined
                backgroundResource = R.drawable.button_clickable_grey;
            }else{   // isOn
                //set button state
                backgroundResource = isOutCloseActive ? R.drawable.button_clickable_accent : R.drawable.button_clickable;
            }
            // Same three-way mapping as the open button, using the close state.
            views.setInt(R.id.widget_rollet_but_close, "setBackgroundResource", backgroundResource);

            views.setOnClickPendingIntent(R.id.widget_rollet_but_close, createIntentCommand(context, appWidgetId, widgetEntity, ChannelCommandType.OutClose.toString()));
        }
    }


    private static void setChannelValueIn1(RemoteViews views, String widgetEntity,
                                           Boolean isInput1Active) {
        if(widgetEntity.equals("")){
            views.setViewVisibility(R.id.widget_rollet_in1, View.GONE);
        }else{
            //set channel state value to {TextView}
            String channelValue="";

            // With a defined state, the text is the user's alias for the InActive or InInactive
            // command of this input, or a generic active or inactive label when no alias exists.
            // With null, the text stays "".
            if(isInput1Active != null){       //if value state is defined
                if(isInput1Active) {
                    channelValue = getCommandAlias_InActive(widgetEntity, 1);
                }else{
                    channelValue = getCommandAlias_InInactive(widgetEntity, 1);
                }
            }

            views.setTextViewText(R.id.widget_rollet_in1, channelValue);

            //set control state
            int backgroundResource;
            // Background mapping for inputs: null gives the disabled drawable, true the active
            // one, and false the inactive one.
            if(isInput1Active == null){                            //undefined
                backgroundResource = R.drawable.in_channel_bg_disable;
            }else{   // isOn
                //set button state
                backgroundResource = isInput1Active ? R.drawable.in_channel_bg_active : R.drawable.in_channel_bg_inactive;
            }
            views.setInt(R.id.widget_rollet_in1, "setBackgroundResource", backgroundResource);
        }
    }

    private static void setChannelValueIn2(RemoteViews views, String widgetEntity, Boolean isInput2Active){
        if(widgetEntity.equals("")){
            views.setViewVisibility(R.id.widget_rollet_in2, View.GONE);
        }else{
            //set channel state value to {TextView}
            String channelValue="";

            // Same logic as input 1, but lookups use inputNumber 2, so the aliases come from the
            // controller type's second input channel.
            if(isInput2Active != null){       //if value state is defined
                if(isInput2Active) {
                    channelValue = getCommandAlias_InActive(widgetEntity, 2);
                }else{
                    channelValue = getCommandAlias_InInactive(widgetEntity, 2);
                }
            }

            views.setTextViewText(R.id.widget_rollet_in2, channelValue);

            //set control state
            int backgroundResource;
            if(isInput2Active == null){                            //undefined
                backgroundResource = R.drawable.in_channel_bg_disable;
            }else{   // isOn
                //set button state
                backgroundResource = isInput2Active ? R.drawable.in_channel_bg_active : R.drawable.in_channel_bg_inactive;
            }
            views.setInt(R.id.widget_rollet_in2, "setBackgroundResource", backgroundResource);
        }
    }

    //endregion

    //========================
    //region :: update PendingIntents
    //========================
    public static void updatePendingIntents(Context context, AppWidgetManager appWidgetManager, int appWidgetId){
        //define widget entity
        String widgetEntity=PreferencesHelper.getWidgetEntity(appWidgetId, "");

        // Construct the RemoteViews object
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_rollet);

        // Only the click intents are rebuilt and sent as a partial update, so appearance is
        // untouched. Each new PendingIntent carries command data encrypted with the current time.
        updatePendingIntentButOpen(context, appWidgetId, views, widgetEntity);
        updatePendingIntentButStop(context, appWidgetId, views, widgetEntity);
        updatePendingIntentButClose(context, appWidgetId, views, widgetEntity);

        // update the widget
        appWidgetManager.partiallyUpdateAppWidget(appWidgetId, views);
    }

    private static void updatePendingIntentButOpen(Context context, int appWidgetId, RemoteViews views, String widgetEntity){
        if(widgetEntity.equals("")){
            views.setViewVisibility(R.id.widget_rollet_but_open, View.GONE);
        }else{
            views.setOnClickPendingIntent(R.id.widget_rollet_but_open, createIntentCommand(context, appWidgetId, widgetEntity, ChannelCommandType.OutOpen.toString()));
        }
    }

    private static void updatePendingIntentButStop(Context context, int appWidgetId, RemoteViews views, String widgetEntity){
        if(widgetEntity.equals("")){
            views.setViewVisibility(R.id.widget_rollet_but_stop, View.GONE);
        }else{
            views.setOnClickPendingIntent(R.id.widget_rollet_but_stop, createIntentCommand(context,
                    appWidgetId, widgetEntity, ChannelCommandType.OutStop.toString()));
        }
    }
    private static void updatePendingIntentButClose(Context context, int appWidgetId, RemoteViews views, String widgetEntity){
        if(widgetEntity.equals("")){
            views.setViewVisibility(R.id.widget_rollet_but_close, View.GONE);
        }else{
            views.setOnClickPendingIntent(R.id.widget_rollet_but_close, createIntentCommand(context,
                    appWidgetId, widgetEntity, ChannelCommandType.OutClose.toString()));
        }
    }
    //endregion

    //========================
    //WIDGET INIT HELPERS
    //========================

    public static void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {

        //define widget entity
        String widgetEntity=PreferencesHelper.getWidgetEntity(appWidgetId, "");

        // Construct the RemoteViews object
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_rollet);

        // Default full render: every visible control gets the grey or disabled look and the "-"
        // placeholder until updateChannelsStateAtWidget supplies real states.
        initEntityName(context, appWidgetId, views, widgetEntity);

        initButOpen  (context, appWidgetId, views, widgetEntity);
        initButStop  (context, appWidgetId, views, widgetEntity);
        initButClose (context, appWidgetId, views, widgetEntity);
        initButRefresh  (context, appWidgetId, views, widgetEntity);

        initIn1      (views, widgetEntity);
        initIn2      (views, widgetEntity);

        //Visibility for In channels
        setVisibilityOfInChannels(views, widgetEntity);

        // Instruct the widget manager to update the widget
        appWidgetManager.updateAppWidget(appWidgetId, views);
    }

    /**
     * Sets the title text, then makes a tap on the title reopen the configuration activity for
     * this widget id.
     */
    private static void initEntityName(Context context, int appWidgetId, RemoteViews views, String widgetEntity) {
        views.setTextViewText(R.id.widget_rollet_name, getEntityName(widgetEntity));

        // pending intent to fire on a click
        Intent intent = new Intent(context,ActivityConfigWidgetRollet.class);
        intent.setAction(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);

        // The widget id is the request code, so each widget instance gets its own PendingIntent.
        // Without that, two widgets would match the same PendingIntent and share one id extra.
        PendingIntent pendingIntent = PendingIntent.getActivity(context,
                appWidgetId, intent, 0);
        views.setOnClickPendingIntent(R.id.widget_rollet_name, pendingIntent);
    }

    /**
     * Resolves the title. An empty key gives the localized "undefined" string. Otherwise a control
     * group with that key wins, and only if none is found is the key read as a controller
     * identifier.
     */
    private static String getEntityName(String widgetEntity){
        String entityName = "";

        //if not defined
        if(widgetEntity.equals("")){
            return AppCore.getContext().getString(R.string.widget_entity_undefined);
        }

        //get name of group if defined
        ControlGroup_v2 cgData = ControlGroupManager.getInstance().getGroupByKey(widgetEntity);
        if(cgData != null){
            entityName = cgData.getName();
        }else{
            //is controller

            //get cid
            ControllerIdentifier cidData = UniversalKeyHelper_ControllerIdentifier.getControllerIdentifierFromKey(widgetEntity);
            // An undefined identifier, or a key that matches neither a group nor a controller,
            // leaves entityName as "", so the title is blank.
            if(!cidData.isUndefined()){
                String alias = ControllersManager.getInstance().getAliasOfController(cidData);

                entityName = alias;
            }
        }

        return entityName;
    }

    /**
     * Used by the full render, so visibility is set back to VISIBLE explicitly. A widget that was
     * once unconfigured would otherwise keep its button GONE after the full replacement.
     */
    private static void initButOpen(Context context, int appWidgetId, RemoteViews views, String widgetEntity){
        if(widgetEntity.equals("")){
            views.setViewVisibility(R.id.widget_rollet_but_open, View.GONE);
        }else{
            views.setViewVisibility(R.id.widget_rollet_but_open, View.VISIBLE);
            views.setImageViewResource(R.id.widget_rollet_but_open, R.drawable.ic_chevron_up_white_48dp);

            //set button state default
            views.setInt(R.id.widget_rollet_but_open, "setBackgroundResource", R.drawable.button_clickable_grey);

            views.setOnClickPendingIntent(R.id.widget_rollet_but_open, createIntentCommand(context, appWidgetId, widgetEntity, ChannelCommandType.OutOpen.toString()));
        }
    }

    private static void initButStop(Context context, int appWidgetId, RemoteViews views, String widgetEntity){
        if(widgetEntity.equals("")){
            views.setViewVisibility(R.id.widget_rollet_but_stop, View.GONE);
        }else{
            views.setViewVisibility(R.id.widget_rollet_but_stop, View.VISIBLE);
            views.setImageViewResource(R.id.widget_rollet_but_stop, R.drawable.ic_stop_white_48dp);

            //set button state default
            views.setInt(R.id.widget_rollet_but_stop, "setBackgroundResource", R.drawable.button_clickable_grey);

            views.setOnClickPendingIntent(R.id.widget_rollet_but_stop, createIntentCommand(context, appWidgetId, widgetEntity, ChannelCommandType.OutStop.toString()));
        }
    }

    /**
     * Builds the label for an active input. The system key and controller identifier come from the
     * entity key, and the controller gives the type that selects the channel number. The channel
     * key plus the InActive command type then select a user alias.
     */
    private static String getCommandAlias_InActive(String widgetEntity, int inputNumber){
        String systemKey = UniversalKeyHelper_ControllerIdentifier.getSystemKeyFromKey(widgetEntity);
        ControllerIdentifier cid = UniversalKeyHelper_ControllerIdentifier.getControllerIdentifierFromKey(widgetEntity);
        Controller controller = ControllersManager.getInstance().getControllerByIdentifier(cid);

        // The controller is unknown, for example when the key names a group, so no channel can be
        // resolved and the generic active label is returned.
        if(controller == null){
            return AppCore.getContext().getString(R.string.controllers_state_active);
        }

        // inputNumber 1 selects the type's In1 channel; any other value, including 2, selects In2.
        int channelNumber = (inputNumber == 1) ? RolletHelper.getChannelNumber_In1(controller.getType()) :
                RolletHelper.getChannelNumber_In2(controller.getType());

        String channelKey = UniversalKeyHelper_ControllerIdentifier.createKeyForChannelByNumber(controller, channelNumber);

        //get alias
        String aliasCmd = ChannelCommandsManager.getInstance().getAliasOfCommandOfChannel(systemKey, channelKey, ChannelCommandType.InActive.toString());

        // An empty alias means the user never named this command, so the generic localized label
        // is used instead of blank text.
        if(aliasCmd.equals("")){
            aliasCmd = AppCore.getContext().getString(R.string.controllers_state_active);
        }

        return aliasCmd;
    }

    /**
     * Mirror of getCommandAlias_InActive for the InInactive command type, with the generic
     * inactive label as the fallback on both failure paths.
     */
    private static String getCommandAlias_InInactive(String widgetEntity, int inputNumber){
        String systemKey = UniversalKeyHelper_ControllerIdentifier.getSystemKeyFromKey(widgetEntity);
        ControllerIdentifier cid = UniversalKeyHelper_ControllerIdentifier.getControllerIdentifierFromKey(widgetEntity);
        Controller controller = ControllersManager.getInstance().getControllerByIdentifier(cid);

        if(controller == null){
            return AppCore.getContext().getString(R.string.controllers_state_inactive);
        }

        int channelNumber = (inputNumber == 1) ? RolletHelper.getChannelNumber_In1(controller.getType()) :
                            RolletHelper.getChannelNumber_In2(controller.getType());

        String channelKey = UniversalKeyHelper_ControllerIdentifier.createKeyForChannelByNumber(controller, channelNumber);

        //get alias
        String aliasCmd = ChannelCommandsManager.getInstance().getAliasOfCommandOfChannel(systemKey, channelKey, ChannelCommandType.InInactive.toString());

        if(aliasCmd.equals("")){
            aliasCmd = AppCore.getContext().getString(R.string.controllers_state_inactive);
        }

        return aliasCmd;
    }
    /**
     * Full-render counterpart of the close button. It resets visibility, the down-chevron icon,
     * the grey default background and the OutClose click intent.
     */
    private static void initButClose(Context context, int appWidgetId, RemoteViews views, String widgetEntity){
        if(widgetEntity.equals("")){
            views.setViewVisibility(R.id.widget_rollet_but_close, View.GONE);
        }else{
            views.setViewVisibility(R.id.widget_rollet_but_close, View.VISIBLE);
            views.setImageViewResource(R.id.widget_rollet_but_close, R.drawable.ic_chevron_down_white_48dp);

            //set button state default
            views.setInt(R.id.widget_rollet_but_close, "setBackgroundResource", R.drawable.button_clickable_grey);

            views.setOnClickPendingIntent(R.id.widget_rollet_but_close, createIntentCommand(context, appWidgetId, widgetEntity, ChannelCommandType.OutClose.toString()));
        }
    }
    /**
     * The identifier is derived before the empty check, so getControllerIdentifierFromKey also
     * receives "" for unconfigured widgets.
     */
    private static void initButRefresh(Context context, int appWidgetId, RemoteViews views, String widgetEntity){
        //get cid
        ControllerIdentifier cidData = UniversalKeyHelper_ControllerIdentifier.getControllerIdentifierFromKey(widgetEntity);

        // Refresh is offered only when the key resolves to a defined controller identifier.
        // Otherwise the button is hidden, even if the open, stop and close buttons are shown.
        if(widgetEntity.equals("") || cidData.isUndefined()){
            views.setViewVisibility(R.id.widget_rollet_but_refresh, View.GONE);
        }else{
            views.setViewVisibility(R.id.widget_rollet_but_refresh, View.VISIBLE);

            // Refresh uses its own intent builder, so its command and request code differ from
            // those of the three channel buttons.
            views.setOnClickPendingIntent(R.id.widget_rollet_but_refresh, createIntentCommandRefresh(context, appWidgetId, widgetEntity));
        }
    }

    private static void initIn1(RemoteViews views, String widgetEntity){
        if(widgetEntity.equals("")){
            views.setViewVisibility(R.id.widget_rollet_in1, View.GONE);
        }else{
            // Explicitly made visible because the full update replaces all earlier view
            // properties; setVisibilityOfInChannels may still hide it afterwards.
            views.setViewVisibility(R.id.widget_rollet_in1, View.VISIBLE);
            views.setTextViewText(R.id.widget_rollet_in1, IN_CHANNEL_STATE_UNDEFINED);
            views.setInt(R.id.widget_rollet_in1, "setBackgroundResource", R.drawable.in_channel_bg_disable);
        }
    }

    private static void initIn2(RemoteViews views, String widgetEntity){
        if(widgetEntity.equals("")){
            views.setViewVisibility(R.id.widget_rollet_in2, View.GONE);
        }else{
            // Visibility for this indicator is left to setVisibilityOfInChannels, which every
            // caller of initIn2 runs afterwards.
            views.setTextViewText(R.id.widget_rollet_in2, IN_CHANNEL_STATE_UNDEFINED);
            views.setInt(R.id.widget_rollet_in2, "setBackgroundResource", R.drawable.in_channel_bg_disable);
        }
    }

    //For the given controller update visibility of In channels
    private static void setVisibilityOfInChannels(RemoteViews views, String widgetEntity) {
        //cid of controller
        ControllerIdentifier cid = UniversalKeyHelper_ControllerIdentifier.getControllerIdentifierFromKey(widgetEntity);
        // The lookup result, possibly null, goes as is to RolletHelper, which decides from the
        // controller whether each input exists.
        Controller controller = ControllersManager.getInstance().getControllerByIdentifier(cid);

        boolean showIn1 = RolletHelper.isChannelVisible_In1(controller);
        boolean showIn2 = RolletHelper.isChannelVisible_In2(controller);

        // Hiding the whole container when neither input applies removes the empty indicator row
        // from the layout. When at least one applies, each indicator is shown or hidden on its
        // own.
        if(showIn1 || showIn2){    //if one of In channels is visible
            views.setViewVisibility(R.id.widget_rollet_in_channels_container, View.VISIBLE);
            views.setViewVisibility(R.id.widget_rollet_in1, showIn1 ? View.VISIBLE : View.GONE);
            views.setViewVisibility(R.id.widget_rollet_in2, showIn2 ? View.VISIBLE : View.GONE);
        }else {
            views.setViewVisibility(R.id.widget_rollet_in_channels_container, View.GONE);
        }
    }

    /**
     * Builds the broadcast for one channel command. The action and the widget id travel in plain
     * extras, while the entity, command and creation time are packed into WidgetCommandData and
     * encrypted. Integer.MIN_VALUE is passed through unchanged as the fourth field.
     */
    private static PendingIntent createIntentCommand(Context context, int appWidgetId,
                                                     String widgetEntity,
                                                     String command){
        // pending intent to fire on a click of a button
        Intent intent = new Intent(context, WidgetActionReceiver.class);
        intent.setAction("com.mivolin.core_1msmartphone.model.widget.control_command_rollet");
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);

        // The time is captured when the intent is built, not when it is tapped. The encrypted data
        // therefore records when these button bindings were last rebuilt.
        long now = System.currentTimeMillis();

        //create authorized command data
        WidgetCommandData commandData=new WidgetCommandData(appWidgetId, widgetEntity,
                command, Integer.MIN_VALUE, now);
        byte[] encryptedCommand=WidgetRolletUtils.getInstance().encryptCommandData(commandData);
        // The system key is also sent unencrypted next to the encrypted bytes, so the receiver can
        // tell which system the command belongs to.
        String systemKey=WidgetRolletUtils.getSystemKey(widgetEntity);

        intent.putExtra("system_key", systemKey);
        intent.putExtra("command_data", encryptedCommand);

        // The request code is derived from widget id, entity and command. Android matches
        // PendingIntents by request code and intent but ignores extras, so with
        // FLAG_UPDATE_CURRENT two buttons sharing a code would overwrite each other's command
        // data.
        int requestCode=WidgetUtils.createUniqueRequestCodeForPendingIntent(appWidgetId, widgetEntity, command);

        //NOTE :: to make buttons working - should be created for each button unique request code
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        return pendingIntent;
    }

    /**
     * Same construction as createIntentCommand, with the fixed command string
     * "widget_command_refresh" used both inside the encrypted data and for the request code.
     */
    private static PendingIntent createIntentCommandRefresh(Context context, int appWidgetId, String widgetEntity){
        // pending intent to fire on a click of a button
        Intent intent = new Intent(context, WidgetActionReceiver.class);
        intent.setAction("com.mivolin.core_1msmartphone.model.widget.control_command_rollet");
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);

        long now = System.currentTimeMillis();

        //create authorized command data
        WidgetCommandData commandData=new WidgetCommandData(appWidgetId, widgetEntity,
                "widget_command_refresh", Integer.MIN_VALUE, now);
        byte[] encryptedCommand=WidgetRolletUtils.getInstance().encryptCommandData(commandData);
        String systemKey=WidgetRolletUtils.getSystemKey(widgetEntity);

        intent.putExtra("system_key", systemKey);
        intent.putExtra("command_data", encryptedCommand);

        int requestCode=WidgetUtils.createUniqueRequestCodeForPendingIntent(appWidgetId, widgetEntity,
                "widget_command_refresh");

        //NOTE :: to make buttons working - should be created for each button unique request code
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        return pendingIntent;
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);

        //save deleted tag to log
        MivoLinLogWriter.getInstance().addLog(TAG_LOG + " onDeleted() appWidgetIds = " + Arrays.toString(appWidgetIds));

        //remove widget settings
        deleteWidgetsSettings(appWidgetIds);
    }

    /**
     * Removes the three per-widget preference entries: entity, last command time and type. No view
     * state needs cleanup, because every render rebuilds the views from these preferences.
     */
    private void deleteWidgetsSettings(int[] appWidgetIds) {
        for(int appWidgetId : appWidgetIds){
            PreferencesHelper.removeWidgetEntity(appWidgetId);
            PreferencesHelper.removeWidgetLastCommandTime(appWidgetId);
            PreferencesHelper.removeWidgetType(appWidgetId);
        }
    }

    @Override
    public void onDisabled(Context context) {
        // Called when the last instance of this widget is removed. Beyond the framework default,
        // only a log entry is written; per-widget settings were already removed in onDeleted.
        super.onDisabled(context);

        //save disabled tag to log
        MivoLinLogWriter.getInstance().addLog(TAG_LOG + "onDisabled() ");
    }
}
