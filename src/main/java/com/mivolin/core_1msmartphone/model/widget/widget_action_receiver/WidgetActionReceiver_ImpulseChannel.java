/*
 * Handles a command click on an impulse-channel widget. setUpdatingStateForWidget puts the widget
 * into its updating state. onGetActionCommand then reads the widget id, system key and command
 * bytes from the extras and decrypts them. It rejects a command older than the last one stored for
 * that widget, stores the new time, rebuilds the widget's pending intents and hands the command to
 * the shared executor. The widget UI comes from the Control singleton and may be null; then the UI
 * steps are skipped, but the command still runs.
 */
package com.mivolin.core_1msmartphone.model.widget.widget_action_receiver;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.mivolin.core_1msmartphone.AppCore;
import com.mivolin.core_1msmartphone.control.Control;
import com.mivolin.core_1msmartphone.control.IUserNotificator;
import com.mivolin.core_1msmartphone.model.preferences.PreferencesHelper;
import com.mivolin.core_1msmartphone.model.widget.IWidgetsUi;
import com.mivolin.core_1msmartphone.model.widget.WidgetCommandData;
import com.mivolin.core_1msmartphone.model.widget.widget_executor.WidgetCommandExecutor;
import com.mivolin.core_1msmartphone.model.widget.widget_impulse_channel.WidgetImpulseChannelUtils;
import com.mivolin.core_1msmartphone.utils.log.MivoLinLogWriter;

import java.util.Arrays;

class WidgetActionReceiver_ImpulseChannel
{
	/************************************************************************************
	 * Private variables:
	 ***********************************************************************************/

	private static final String TAG = "1m_cWidgetActionReceiver_ImpulseChannel";
	private static final String TAG_LOG = "cWidgetActionReceiver_ImpulseChannel ";



	/************************************************************************************
	 * Methods:
	 ***********************************************************************************/

	static void setUpdatingStateForWidget(Intent intent)
	{
		IWidgetsUi widgetsUi = Control.getInstance().getWidgetsUi();
		if (widgetsUi == null)
			return;

		// An intent without this extra yields -1, and the widget UI is left untouched.
		int widgetId = intent.getIntExtra("appWidgetId", -1);

		if (widgetId != -1)
		{
			AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(AppCore.getContext());
			widgetsUi.widgetImpulseChannel_setUpdatingState(AppCore.getContext(), appWidgetManager, widgetId);
		}
	}


	/**
	 * Each failed check returns before the stored time is written, so a rejected intent leaves
	 * both the preference and the widget's pending intents unchanged.
	 */
	static void onGetActionCommand(Intent intent, IUserNotificator userNotificator)
	{
		Bundle extras = intent.getExtras();

		int  widgetId  = AppWidgetManager.INVALID_APPWIDGET_ID;
		if (extras != null)
		{
			widgetId = extras.getInt("appWidgetId", AppWidgetManager.INVALID_APPWIDGET_ID);
		}
		// Null extras also leave the id at the invalid value, so past this check extras is known
		// to be non-null.
		if (widgetId == AppWidgetManager.INVALID_APPWIDGET_ID)
		{
			MivoLinLogWriter.getInstance().addLog(TAG_LOG + "onGetActionCommand() RETURN, " +
					"widgetId == INVALID_APPWIDGET_ID");
			return;
		}

		String systemKey = extras.getString("system_key", "defaultSystemKey");
		byte[] commandData = extras.getByteArray("command_data");
		// The key must be present and differ from the getString fallback, and the command bytes
		// must be present and non-empty.
		if (systemKey.equals("") || systemKey.equals("defaultSystemKey") ||
				commandData == null || commandData.length == 0)
		{
			// a real system key is not written to the log
			String loggedSystemKey = (systemKey.equals("") || systemKey.equals("defaultSystemKey")) ?
					systemKey : "<hidden>";
			MivoLinLogWriter.getInstance().addLog(TAG_LOG + "onGetActionCommand() RETURN, " +
					"systemKey = " + loggedSystemKey + ", commandData = " + Arrays.toString(commandData));
			return;
		}

		WidgetCommandData widgetCommandData = WidgetImpulseChannelUtils.getInstance().decryptCommandData(systemKey, commandData);
		MivoLinLogWriter.getInstance().addLog(TAG_LOG + "onGetActionCommand() " +
				"widgetId = " + widgetId +
				", widgetCommandData = " + widgetCommandData);

		// A failed or empty decryption has already been logged above and is dropped without
		// touching the stored time.
		if (widgetCommandData == null || widgetCommandData.isEmpty())
			return;

		long lastCommandTime = PreferencesHelper.getWidgetLastCommandTime(widgetId, 0L);
		// Only strictly older commands are rejected, and equal times pass. With 1000 stored, a
		// command at 999 returns here and one at 1000 runs. With nothing stored, the default 0
		// lets a first command with a non-negative time through.
		if (widgetCommandData.getTime() < lastCommandTime)
		{
			MivoLinLogWriter.getInstance().addLog(TAG_LOG + "onGetActionCommand() RETURN, " +
					"lastCommandTime = " + lastCommandTime +
					", widgetCommandData.getTime() = " + widgetCommandData.getTime());
			return;
		}

		// The time is stored before the widget refresh and the execution, so a later intent
		// carrying an older time is refused even while this command is still running.
		PreferencesHelper.setWidgetLastCommandTime(widgetId, widgetCommandData.getTime());
		updateWidget(widgetId);

		WidgetCommandExecutor.getInstance().execute(widgetCommandData, userNotificator);
	}

	/**
	 * Rebuilds the pending intents of this single widget. Nothing happens when no widget UI is
	 * registered.
	 */
	private static void updateWidget(int widgetId)
	{
		IWidgetsUi widgetsUi = Control.getInstance().getWidgetsUi();
		if (widgetsUi == null)
			return;

		Context context = AppCore.getContext();
		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);

		widgetsUi.widgetImpulseChannel_updatePendingIntents(context, appWidgetManager, widgetId);
	}
}
