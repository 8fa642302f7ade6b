/*
 * Routes a received widget action intent to the handler for its widget kind, chosen by a
 * case-insensitive comparison of the action with four fixed action strings. For the
 * static-channel, impulse-channel and Rollet handlers, the widget is first put into its updating
 * state and the command is processed after that. The microphone handler receives only the
 * notifier. An intent with any other action falls through every branch and is ignored without
 * logging.
 */
package com.mivolin.core_1msmartphone.model.widget.widget_action_receiver;

import android.content.Context;
import android.content.Intent;

import com.mivolin.core_1msmartphone.control.IUserNotificator;
import com.mivolin.core_1msmartphone.utils.log.MivoLinLogWriter;

public class WidgetActionReceiverModel
{
	/************************************************************************************
	 * Private variables:
	 ***********************************************************************************/

	private static final String TAG = "1m_cWidgetActionReceiverModel";
	/**
	 * Prefix for every log line written here; the trailing space separates it from the method name
	 * that follows.
	 */
	private static final String TAG_LOG = "cWidgetActionReceiverModel ";

	/************************************************************************************
	 * Methods:
	 ***********************************************************************************/

	public static void onReceive(Context context, Intent intent, IUserNotificator userNotificator)
	{
		// A null intent or null action is logged and dropped. Returning here also keeps the later
		// getAction() comparisons from running on null.
		if (intent == null || intent.getAction() == null)
		{
			MivoLinLogWriter.getInstance().addLog(TAG_LOG + "onReceive() RETURN, " +
					((intent == null) ? "intent == NULL" : "intent.getAction == NULL"));
			return;
		}

		if (intent.getAction().equalsIgnoreCase(
				"com.mivolin.core_1msmartphone.model.widget.control_command_static_channel"))
		{
			WidgetActionReceiver_StaticChannel.setUpdatingStateForWidget(intent);
			WidgetActionReceiver_StaticChannel.onGetActionCommand(intent, userNotificator);
		}

		else if (intent.getAction().equalsIgnoreCase(
				"com.mivolin.core_1msmartphone.model.widget.control_command_impulse_channel"))
		{
			WidgetActionReceiver_ImpulseChannel.setUpdatingStateForWidget(intent);
			WidgetActionReceiver_ImpulseChannel.onGetActionCommand(intent, userNotificator);
		}

		else if (intent.getAction().equalsIgnoreCase(
				"com.mivolin.core_1msmartphone.model.widget.control_command_rollet"))
		{
			WidgetActionReceiver_Rollet.setUpdatingStateForWidget(intent);
			WidgetActionReceiver_Rollet.onGetActionCommand(intent, userNotificator);
		}

		else if (intent.getAction().equalsIgnoreCase(
				"com.mivolin.core_1msmartphone.model.widget.control_command_microphone"))
		{
			WidgetActionReceiver_Microphone.onGetActionCommand(userNotificator);
		}
	}
}
