/*
 * Draws a one-button microphone widget whose background shows whether listening is on. onUpdate
 * stores type 3 for each widget id and draws the plain button. setListeningState switches it to
 * the accent background, and setPendingState, also reached through setSuspendState, switches it
 * back to plain. Every path builds a fresh RemoteViews, calls updateAppWidget and rebinds the
 * click to a broadcast to WidgetActionReceiver carrying only the widget id, so a state change
 * never leaves the button without its intent.
 */
package com.mivolin.imcontrollers.gui.widget.widget_microphone;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.mivolin.core_1msmartphone.model.preferences.PreferencesHelper;
import com.mivolin.core_1msmartphone.model.widget.WidgetUtils;
import com.mivolin.core_1msmartphone.utils.log.MivoLinLogWriter;
import com.mivolin.imcontrollers.R;
import com.mivolin.imcontrollers.gui.widget.WidgetActionReceiver;

import java.util.Arrays;

public class WidgetMicrophone extends AppWidgetProvider {

	private static final String TAG = "1m_" + "cWidgetMicrophone";
	private static final String TAG_LOG = "cWidgetMicrophone" + " ";

	@Override
	public void onEnabled(Context context) {
		super.onEnabled(context);
		
		MivoLinLogWriter.getInstance().addLog(TAG_LOG + "onEnabled() ");
	}

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		
		super.onUpdate(context, appWidgetManager, appWidgetIds);
		
		MivoLinLogWriter.getInstance().addLog(TAG_LOG + "onUpdate() appWidgetIds = " + Arrays.toString(appWidgetIds));
		
		// The type is written again on every update, not only on first placement, so each id the
		// system reports has it stored.
		for (int i = 0; i < appWidgetIds.length; i++) {
			
			int appWidgetId = appWidgetIds[i];
			// widget type 3: microphone widget
			PreferencesHelper.setWidgetType(appWidgetId, 3);
			
			updateWidget(context, appWidgetManager, appWidgetId);
		}
	}
	
	public static void setListeningState(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
		
		// updateAppWidget replaces the whole view, so the click intent has to be set again here
		// along with the background.
		RemoteViews widgetView = new RemoteViews(context.getPackageName(), R.layout.widget_microphone);
		
		setChannelValueButOn_Listening(context, appWidgetId, widgetView);				
		
		appWidgetManager.updateAppWidget(appWidgetId, widgetView);
	}

	/**
	 * Suspended and pending look the same: both draw the plain background.
	 */
	public static void setSuspendState(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
		setPendingState(context, appWidgetManager, appWidgetId);
	}
	
	public static void setPendingState(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
		
		RemoteViews widgetView = new RemoteViews(context.getPackageName(), R.layout.widget_microphone);
		
		setChannelValueButOn_Pending(context, appWidgetId, widgetView);				
		
		appWidgetManager.updateAppWidget(appWidgetId, widgetView);
	}
	
	private static void setChannelValueButOn_Listening(Context context, int appWidgetId, RemoteViews widgetView) {
		
		widgetView.setInt(R.id.widget_microphone_but, 
				"setBackgroundResource", 
				R.drawable.button_clickable_accent);
			
		PendingIntent pendingIntent = createIntentCommandMicrophone(context, appWidgetId);
		widgetView.setOnClickPendingIntent(R.id.widget_microphone_but, pendingIntent);		
	}
	
	private static void setChannelValueButOn_Pending(Context context, int appWidgetId, RemoteViews widgetView) {
		
		widgetView.setInt(R.id.widget_microphone_but, 
				"setBackgroundResource", 
				R.drawable.button_clickable);
			
			PendingIntent pendingIntent = createIntentCommandMicrophone(context, appWidgetId);
		widgetView.setOnClickPendingIntent(R.id.widget_microphone_but, pendingIntent);		
	}
	
	
	public static void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
		
		RemoteViews widgetView = new RemoteViews(context.getPackageName(), R.layout.widget_microphone);
		
		initButMicrophone(context, appWidgetId, widgetView);
		
		appWidgetManager.updateAppWidget(appWidgetId, widgetView);
	}

	/**
	 * Same as the pending state, so a newly updated widget starts with the plain, not-listening
	 * look.
	 */
	private static void initButMicrophone(Context context, int appWidgetId, RemoteViews widgetView) {
		
		widgetView.setInt(R.id.widget_microphone_but, 
				"setBackgroundResource", 
				R.drawable.button_clickable);
			
		PendingIntent pendingIntent = createIntentCommandMicrophone(context, appWidgetId);
		widgetView.setOnClickPendingIntent(R.id.widget_microphone_but, pendingIntent);		
	}

	/**
	 * Carries nothing but the widget id; the action alone names the microphone command.
	 */
	private static PendingIntent createIntentCommandMicrophone(Context context, int appWidgetId) {
		
        Intent intentCommand = new Intent(context, WidgetActionReceiver.class);
        intentCommand.setAction("com.mivolin.core_1msmartphone.model.widget.control_command_microphone");
        intentCommand.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
				
        // The request code comes from the widget id and the fixed string widget_command_voice, so
        // each widget has its own PendingIntent. With flags 0, a matching existing PendingIntent
        // is returned as it is.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 
        		WidgetUtils.createUniqueRequestCodeForPendingIntent(appWidgetId, 
        				"widget_command_voice"), intentCommand, 0);
        
        return pendingIntent;
	}
		
	@Override
	public void onDeleted(Context context, int[] appWidgetIds) {
		super.onDeleted(context, appWidgetIds);
		
		MivoLinLogWriter.getInstance().addLog(TAG_LOG + "onDeleted() appWidgetIds = " + Arrays.toString(appWidgetIds));
		
		deleteWidgetsSettings(appWidgetIds);
	}
	
	
	/**
	 * Unlike the impulse channel widget, no entity entry is removed here, only last command time
	 * and type.
	 */
	private void deleteWidgetsSettings(int[] appWidgetIds) {
		
		// delete settings of all widgets
		for (int i = 0; i < appWidgetIds.length; i++) {
			
			int appWidgetId = appWidgetIds[i];
			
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
