/*
 * Forwards a microphone widget click, with its notifier, to the voice listener singleton; the
 * intent and widget id are not used.
 */
package com.mivolin.core_1msmartphone.model.widget.widget_action_receiver;

import com.mivolin.core_1msmartphone.control.IUserNotificator;
import com.mivolin.core_1msmartphone.model.widget.widget_microphone.WidgetVoiceListener;

class WidgetActionReceiver_Microphone
{
	/************************************************************************************
	 * Private variables:
	 ***********************************************************************************/

	private static final String TAG = "1m_cWidgetActionReceiver_Microphone";
	private static final String TAG_LOG = "cWidgetActionReceiver_Microphone ";



	/************************************************************************************
	 * Methods:
	 ***********************************************************************************/

	static void onGetActionCommand(IUserNotificator userNotificator)
	{
		// Unlike the channel and Rollet handlers, no widget id check, updating state or
		// command-time bookkeeping is applied here.
		WidgetVoiceListener.getInstance().onClickWidgetMicrophone(userNotificator);
	}
}
