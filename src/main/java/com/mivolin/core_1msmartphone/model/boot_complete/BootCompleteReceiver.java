/*
 * Logs the action of each broadcast it receives, or "NULL" when the intent or its action is null,
 * then calls NetworkStateReceiver.checkNetworkState_AppClosed(). It does this for whatever
 * broadcast it is registered for, and nothing in it checks which action arrived.
 */
package com.mivolin.core_1msmartphone.model.boot_complete;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.mivolin.core_1msmartphone.model.network.NetworkStateReceiver;
import com.mivolin.core_1msmartphone.utils.log.MivoLinLogWriter;

public class BootCompleteReceiver extends BroadcastReceiver {
	private static final String TAG = "1m_cBootCompleteReceiver";
	private static final String TAG_LOG = "cBootCompleteReceiver ";
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String intent_action = "NULL";
		if((intent != null) && (intent.getAction() != null))
			intent_action = intent.getAction();
		
		String log_message = TAG_LOG + "onReceive() intent = " + intent_action + ", call NetworkStateReceiver.checkNetworkState_AppClosed()";
		MivoLinLogWriter.getInstance().addLog(log_message);
	
		NetworkStateReceiver.checkNetworkState_AppClosed();
	}
}
