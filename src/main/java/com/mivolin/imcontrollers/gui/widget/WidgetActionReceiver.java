/*
 * Receives broadcasts and drops any intent whose action is missing or empty, logging that case.
 * Every other intent is handed to WidgetActionReceiverModel together with the shared
 * UserNotificator instance.
 */
package com.mivolin.imcontrollers.gui.widget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.mivolin.core_1msmartphone.model.widget.widget_action_receiver.WidgetActionReceiverModel;
import com.mivolin.core_1msmartphone.utils.log.MivoLinLogWriter;
import com.mivolin.imcontrollers.gui.utils.UserNotificator;

public class WidgetActionReceiver extends BroadcastReceiver {
    private final static String TAG = "1m_c"+WidgetActionReceiver.class.getSimpleName();
    private final static String TAG_LOG = "c"+WidgetActionReceiver.class.getSimpleName()+" ";

    @Override
    public void onReceive(Context context, Intent intent) {
        // A null intent and a null action both become "", so the single equals check below covers
        // the null intent, the null action and the empty action.
        String action = (intent != null && intent.getAction() != null) ? intent.getAction() : "";
        if (action.equals("")) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG+"onReceive() RETURN, action is empty");
            return;
        }

        WidgetActionReceiverModel.onReceive(context, intent, UserNotificator.getInstance());
    }
}
