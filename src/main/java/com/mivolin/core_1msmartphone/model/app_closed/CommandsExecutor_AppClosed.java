/*
 * A single shared entry point, created lazily, through which commands are sent while the app is
 * closed. Its one method writes a log line and then hands the systems and the callback, unchanged,
 * to the UDP command sender's own singleton.
 */
package com.mivolin.core_1msmartphone.model.app_closed;

import com.mivolin.core_1msmartphone.model.controllers.systems.ControllersSystem_v2;
import com.mivolin.core_1msmartphone.utils.log.MivoLinLogWriter;

import java.util.Collection;

public class CommandsExecutor_AppClosed {
    private static CommandsExecutor_AppClosed mInstance;

    private final static String TAG = "1m_cCommandsExecutor_AppClosed";
    private final static String TAG_LOG = "cCommandsExecutor_AppClosed ";

    private CommandsExecutor_AppClosed(){}

    /**
     * Being synchronized means that when several threads make the first call at once, only one
     * instance is created.
     */
    public synchronized static CommandsExecutor_AppClosed getInstance(){
        if(mInstance == null){
            mInstance = new CommandsExecutor_AppClosed();
        }
        return mInstance;
    }

    // передает отправителю UDP-команд событие подключения к WiFi для указанных систем
    public void sendCommand_WiFiConnected(Collection<ControllersSystem_v2> systems,
                                     CommandsUdpSender_AppClosed.ICommandsUdpSender_AppClosed_Callback callback){
        // systems must not be null, because its size is read for the log before the call is
        // forwarded.
        MivoLinLogWriter.getInstance().addLog(TAG_LOG + "sendCommand_WiFiConnected() systems.size = " + systems.size()
                + ", callback = " + callback);

        CommandsUdpSender_AppClosed.getInstance().sendCommand_WiFiConnected(systems, callback);
    }

}
