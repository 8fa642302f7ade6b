/*
 * Draws a home-screen widget tied to one stored key, which names either a control group or a
 * channel, with a name label, an ON button and a refresh button. The key is read from
 * PreferencesHelper by widget id. An empty key means no entity is set, so the ON and refresh
 * buttons are hidden and the label shows the undefined text. updateWidget builds the whole layout
 * with a grey ON button, and updateChannelStateAtWidget rebuilds it with an accent or plain
 * background. setUpdatingState and updatePendingIntents patch only the ON button through partial
 * updates, while buttons broadcast to WidgetActionReceiver with the widget id, a system key and a
 * WidgetCommandData byte payload.
 */
package com.mivolin.imcontrollers.gui.widget.widget_impulse_channel;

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
import com.mivolin.core_1msmartphone.model.widget.widget_impulse_channel.WidgetImpulseChannelUtils;
import com.mivolin.core_1msmartphone.utils.log.MivoLinLogWriter;
import com.mivolin.imcontrollers.R;
import com.mivolin.imcontrollers.gui.widget.WidgetActionReceiver;

import java.util.Arrays;

public class WidgetImpulseChannel extends AppWidgetProvider {

	private static final String TAG = "1m_" + "cWidgetImpulseChannel";
	/**
	 * Prefix put before every line this provider writes to the shared MivoLinLogWriter log.
	 */
	private static final String TAG_LOG = "cWidgetImpulseChannel" + " ";

	@Override
	public void onEnabled(Context context) {
		super.onEnabled(context);
		
		MivoLinLogWriter.getInstance().addLog(TAG_LOG + "onEnabled() ");
	}

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		
		super.onUpdate(context, appWidgetManager, appWidgetIds);
		
		MivoLinLogWriter.getInstance().addLog(TAG_LOG + "onUpdate() appWidgetIds = " + Arrays.toString(appWidgetIds));
		
		// Each id gets its own full rebuild; an empty array does nothing.
		for (int i = 0; i < appWidgetIds.length; i++) {
			
			int appWidgetId = appWidgetIds[i];
			
			updateWidget(context, appWidgetManager, appWidgetId);
		}
	}
	
	/**
	 * Shows the "updating" text on the ON button. The update is partial, so the name and refresh
	 * views keep what the last full update set.
	 */
	public static void setUpdatingState(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
		
		// "" is the fallback when no entity was stored for this id, and every helper below treats
		// "" as unconfigured.
		String key = PreferencesHelper.getWidgetEntity(appWidgetId, "");
		
		RemoteViews widgetView = new RemoteViews(context.getPackageName(), R.layout.widget_impulse_channel);
		
		setChannelValueButOn_Updating(context, appWidgetId, widgetView, key);				
		
		// A full updateAppWidget here would replace the whole layout with one where only the ON
		// button was set.
		appWidgetManager.partiallyUpdateAppWidget(appWidgetId, widgetView);
	}
	
	private static void setChannelValueButOn_Updating(Context context, int appWidgetId, RemoteViews widgetView, 
			String key) {
		
		// With no entity the button is hidden rather than bound to a command with no target.
		if (key.equals("")) {
			
			widgetView.setViewVisibility(R.id.widget_impulse_entity_but_on, View.GONE);
			
		} else {

			widgetView.setTextViewText(R.id.widget_impulse_entity_but_on, 
					WidgetConstants.TEXT_UPDATING);
			
			// The click stays bound to OutOn while the text shows the updating state, so the
			// button can still be tapped.
			PendingIntent pendingIntent = createIntentCommand(context, appWidgetId, 
					key, ChannelCommandType.OutOn.toString());
			widgetView.setOnClickPendingIntent(R.id.widget_impulse_entity_but_on, pendingIntent);		
		}
	}
	
	/**
	 * Rebuilds the name and the ON button with a background that reflects whether the channel is
	 * active. The refresh button is rebuilt as well.
	 */
	public static void updateChannelStateAtWidget(Context context, AppWidgetManager appWidgetManager, 
			int appWidgetId, boolean isChannelActive) {
		
		String key = PreferencesHelper.getWidgetEntity(appWidgetId, "");
		
		RemoteViews widgetView = new RemoteViews(context.getPackageName(), R.layout.widget_impulse_channel);
		
		initEntityName(context, appWidgetId, widgetView, key);
		setChannelValueButOn(context, appWidgetId, widgetView, key, isChannelActive);				
		initButRefresh(context, appWidgetId, widgetView, key);
		
		appWidgetManager.updateAppWidget(appWidgetId, widgetView);
	}
	
	private static void setChannelValueButOn(Context context, int appWidgetId, RemoteViews widgetView, 
			String key, boolean isChannelActive) {
		
		if (key.equals("")) {
			
			widgetView.setViewVisibility(R.id.widget_impulse_entity_but_on, View.GONE);
			
		} else {
						
			widgetView.setTextViewText(R.id.widget_impulse_entity_but_on, 
					getCommandOnAlias(key));
			// RemoteViews calls setBackgroundResource by name on the remote view; accent marks an
			// active channel, plain an inactive one.
			widgetView.setInt(R.id.widget_impulse_entity_but_on, 
					"setBackgroundResource", 
					isChannelActive ? R.drawable.button_clickable_accent : R.drawable.button_clickable);
			
			PendingIntent pendingIntent = createIntentCommand(context, appWidgetId, 
					key, ChannelCommandType.OutOn.toString());
			widgetView.setOnClickPendingIntent(R.id.widget_impulse_entity_but_on, pendingIntent);		
		}
	}
	
	/**
	 * Re-issues only the ON button's click PendingIntent, which also renews the request time
	 * inside its payload, without touching text or background.
	 */
	public static void updatePendingIntents(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
		
		String key = PreferencesHelper.getWidgetEntity(appWidgetId, "");
		
		RemoteViews widgetView = new RemoteViews(context.getPackageName(), R.layout.widget_impulse_channel);
		
		updatePendingIntentButOn(context, appWidgetId, widgetView, key);		
		
		appWidgetManager.partiallyUpdateAppWidget(appWidgetId, widgetView);
	}
	
	private static void updatePendingIntentButOn(Context context, int appWidgetId, RemoteViews widgetView, 
			String key) {
		
		if (key.equals("")) {
			
			widgetView.setViewVisibility(R.id.widget_impulse_entity_but_on, View.GONE);
			
		} else {
			
			PendingIntent pendingIntent = createIntentCommand(context, appWidgetId, 
					key, ChannelCommandType.OutOn.toString());
			widgetView.setOnClickPendingIntent(R.id.widget_impulse_entity_but_on, pendingIntent);		
		}
	}
	
	
	/**
	 * Full rebuild used by onUpdate: label, ON and refresh are set on a fresh RemoteViews, and
	 * updateAppWidget replaces everything the widget showed.
	 */
	public static void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
		
		String key = PreferencesHelper.getWidgetEntity(appWidgetId, "");
		
		RemoteViews widgetView = new RemoteViews(context.getPackageName(), R.layout.widget_impulse_channel);
		
		initEntityName(context, appWidgetId, widgetView, key);
		initButOn(context, appWidgetId, widgetView, key);
		initButRefresh(context, appWidgetId, widgetView, key);
		
		appWidgetManager.updateAppWidget(appWidgetId, widgetView);
	}

	private static void initEntityName(Context context, int appWidgetId, RemoteViews widgetView, 
			String key) {
		widgetView.setTextViewText(R.id.widget_impulse_entity_name, getEntityName(key));
		
		// Tapping the name opens the configuration activity for this widget id, where another
		// entity can be chosen.
		Intent configIntent = new Intent(context, ActivityConfigWidgetImpulseChannel.class);
        configIntent.setAction(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE);
        configIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        // The widget id is the request code, so each widget gets its own PendingIntent;
        // PendingIntent matching ignores extras, so a shared code would hand one widget another's
        // id.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 
        		appWidgetId, 
        		configIntent, 
        		0);
        widgetView.setOnClickPendingIntent(R.id.widget_impulse_entity_name, pendingIntent);		
	}

	/**
	 * Resolves the label: the undefined string for an empty key, else the control group's name
	 * when the key matches a group, else the channel label for the same key.
	 */
	private static String getEntityName(String key) {
		
		String name = "";
		
		if (key.equals("")) {
			
			name = AppCore.getContext().getString(R.string.widget_entity_undefined);
			
		} else {
			
			// control group?
			ControlGroup_v2 group = ControlGroupManager.getInstance().getGroupByKey(key);
			if (group != null) {
				
				name = group.getName();
				
			} else {
				
				name = ControllersManager.getInstance().getLabelOfChannel(key);
			}
		}
		
		return name;
	}
	
	private static void initButOn(Context context, int appWidgetId, RemoteViews widgetView, 
			String key) {
		
		if (key.equals("")) {
			
			widgetView.setViewVisibility(R.id.widget_impulse_entity_but_on, View.GONE);
			
		} else {
			
			widgetView.setViewVisibility(R.id.widget_impulse_entity_but_on, View.VISIBLE);
			widgetView.setTextViewText(R.id.widget_impulse_entity_but_on, 
					getCommandOnAlias(key));
			// Grey here differs from the accent or plain pair that updateChannelStateAtWidget
			// picks from the channel's state.
			widgetView.setInt(R.id.widget_impulse_entity_but_on, 
					"setBackgroundResource", R.drawable.button_clickable_grey);
			
			PendingIntent pendingIntent = createIntentCommand(context, appWidgetId, 
					key, ChannelCommandType.OutOn.toString());
			widgetView.setOnClickPendingIntent(R.id.widget_impulse_entity_but_on, pendingIntent);		
		}
	}
	
	/**
	 * Looks up the OutOn alias of this channel under its system key; an empty alias falls back to
	 * the default ON text.
	 */
	private static String getCommandOnAlias(String key) {

		String systemKey = UniversalKeyHelper_ControllerIdentifier.getSystemKeyFromKey(key);
		
		String alias = ChannelCommandsManager.getInstance().getAliasOfCommandOfChannel(
				systemKey, key, ChannelCommandType.OutOn.toString());
		
		if (alias.equals("")) {
			
			alias = AppCore.getContext().getString(R.string.controllers_but_on);		
		}
		
		return alias;
	}
	
	private static void initButRefresh(Context context, int appWidgetId, RemoteViews widgetView, 
			String key) {
		
		ControllerIdentifier controllerIdentifier = UniversalKeyHelper_ControllerIdentifier.
				getControllerIdentifierFromKey(key);
		
		boolean isKeyEmpty = key.equals("");
		
		// The identifier is parsed before this check. The refresh button shows only for a
		// non-empty key whose identifier is not undefined.
		if (isKeyEmpty || controllerIdentifier.isUndefined()) {
			
			widgetView.setViewVisibility(R.id.widget_impulse_entity_but_refresh, View.GONE);
			
		} else {
						
			widgetView.setViewVisibility(R.id.widget_impulse_entity_but_refresh, View.VISIBLE);
			PendingIntent pendingIntent = createIntentCommandRefresh(context, appWidgetId, key);
			widgetView.setOnClickPendingIntent(R.id.widget_impulse_entity_but_refresh, pendingIntent);		
		}
	}
	
	/**
	 * Builds the broadcast for one channel command. It carries the action, the widget id, the
	 * system key and the WidgetCommandData payload to WidgetActionReceiver.
	 */
	private static PendingIntent createIntentCommand(Context context, int appWidgetId, 
			String key, String command) {
		
        Intent intentCommand = new Intent(context, WidgetActionReceiver.class);
        intentCommand.setAction("com.mivolin.core_1msmartphone.model.widget.control_command_impulse_channel");
        intentCommand.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
		
		// The time is taken when the PendingIntent is built, not when the button is tapped, so the
		// payload holds the time of the last rebuild of this button.
		long requestTime = System.currentTimeMillis();
		WidgetCommandData widgetCommandData = new WidgetCommandData(appWidgetId, key, 
				command, Integer.MIN_VALUE, requestTime);
		
		// Key and command travel only inside this byte array; the system key rides beside it as a
		// plain string extra.
		byte[] encryptedData = WidgetImpulseChannelUtils.getInstance().encryptCommandData(
				widgetCommandData);
		
		String systemKey = WidgetImpulseChannelUtils.getSystemKey(key);
		intentCommand.putExtra("system_key", systemKey);
		intentCommand.putExtra("command_data", encryptedData);
		
        // The request code is computed from widget id, key and command string, so ON and refresh
        // pass different inputs. FLAG_UPDATE_CURRENT overwrites the extras of a matching
        // PendingIntent, so the newest payload and time replace older ones. FLAG_IMMUTABLE stops
        // the sender from filling in the intent.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 
        		WidgetUtils.createUniqueRequestCodeForPendingIntent(appWidgetId, 
        				key, command), intentCommand, 
        		PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        
        return pendingIntent;
	}
	
	/**
	 * Same as createIntentCommand with the fixed command widget_command_refresh. Both share one
	 * action and differ only in the payload's command and in the request code.
	 */
	private static PendingIntent createIntentCommandRefresh(Context context, int appWidgetId, 
			String key) {
		
        Intent intentCommand = new Intent(context, WidgetActionReceiver.class);
        intentCommand.setAction("com.mivolin.core_1msmartphone.model.widget.control_command_impulse_channel");
        intentCommand.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
		
		long requestTime = System.currentTimeMillis();
		WidgetCommandData widgetCommandData = new WidgetCommandData(appWidgetId, key, 
				"widget_command_refresh", Integer.MIN_VALUE, requestTime);
		
		byte[] encryptedData = WidgetImpulseChannelUtils.getInstance().encryptCommandData(
				widgetCommandData);
		
		String systemKey = WidgetImpulseChannelUtils.getSystemKey(key);
		intentCommand.putExtra("system_key", systemKey);
		intentCommand.putExtra("command_data", encryptedData);
		
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 
        		WidgetUtils.createUniqueRequestCodeForPendingIntent(appWidgetId, 
        				key, "widget_command_refresh"), intentCommand, 
        		PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        
        return pendingIntent;
	}
		
	@Override
	public void onDeleted(Context context, int[] appWidgetIds) {
		super.onDeleted(context, appWidgetIds);
		
		MivoLinLogWriter.getInstance().addLog(TAG_LOG + "onDeleted() appWidgetIds = " + Arrays.toString(appWidgetIds));
		
		deleteWidgetsSettings(appWidgetIds);
	}
	
	
	/**
	 * Removes entity, last command time and type for each deleted id, so nothing stored for these
	 * ids remains.
	 */
	private void deleteWidgetsSettings(int[] appWidgetIds) {
		
		// delete settings of all widgets
		for (int i = 0; i < appWidgetIds.length; i++) {
			
			int appWidgetId = appWidgetIds[i];
			
			PreferencesHelper.removeWidgetEntity(appWidgetId);
			PreferencesHelper.removeWidgetLastCommandTime(appWidgetId);
			PreferencesHelper.removeWidgetType(appWidgetId);
		}		
	}
	
	@Override
	public void onDisabled(Context context) {
		super.onDisabled(context);
		
		MivoLinLogWriter.getInstance().addLog(TAG_LOG + "onDisabled() ");
	}	
}
