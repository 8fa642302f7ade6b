/*
 * Sends widget commands to controllers through the shared ServerFacade and routes the server's
 * replies to WidgetCommandsExecutorUdp. sendCommand starts the facade if needed, moves a shutdown
 * deadline ten seconds ahead and records the target controller. A daemon watchdog thread stops the
 * facade once that deadline passes with no newer send. Controller tasks arriving from the server
 * are matched by uid against the recorded identifiers, parsed with that controller system's secret
 * key and forwarded. The recorded set is shared by the sending path and the server callbacks,
 * every access synchronizes on the set itself, and start and stop empty it.
 */
package com.mivolin.core_1msmartphone.model.widget.widget_executor;

import com.mivolin.core_1msmartphone.model.components.DaemonThread;
import com.mivolin.core_1msmartphone.model.controllers.ControllersManager;
import com.mivolin.core_1msmartphone.model.controllers.controller_identifier.ControllerIdentifier;
import com.mivolin.core_1msmartphone.model.controllers.controller_identifier.ControllerIdentifierUtils;
import com.mivolin.core_1msmartphone.model.controllers.controller_identifier.controller_uid.ControllerUid;
import com.mivolin.core_1msmartphone.model.controllers.controller_identifier.controller_uid.ControllerUidUtils;
import com.mivolin.core_1msmartphone.model.protocols.UDPPacket;
import com.mivolin.core_1msmartphone.model.protocols.UDPPacket_v1;
import com.mivolin.core_1msmartphone.model.server.ServerFacade;
import com.mivolin.core_1msmartphone.model.smartphone.Smartphone;
import com.mivolin.core_1msmartphone.utils.Converter;
import com.mivolin.core_1msmartphone.utils.log.MivoLinLogWriter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import javax.crypto.SecretKey;

public class WidgetCommandsExecutorServerUdp implements ServerFacade.IServerFacadeListener{

    private static final String TAG = "1m" + "_c" + "WidgetCommandsExceutorServerUdp";
    private static final String TAG_LOG = "c" + "WidgetCommandsExceutorServerUdp" + " ";

    /**
     * sendCommand registers this field, not this, as the facade listener; both are the same object
     * because the private constructor is only reached through getInstance.
     */
    private static WidgetCommandsExecutorServerUdp mInstance;

    /**
     * Milliseconds after the latest sendCommand before the watchdog stops the facade.
     */
    private static final long SERVER_CONNECTION_TIME = 10000;
    /**
     * Identifiers of controllers whose command the server accepted; used to turn a uid from an
     * incoming server task back into a full identifier.
     */
    private final Set<ControllerIdentifier> CONTROLLERS_IDENTIFIERS_OF_SENT_COMMANDS = new HashSet<>();

    /**
     * Absolute deadline in epoch millis; a send at t=1000 sets 11000, and a second send at t=5000
     * pushes it to 15000.
     */
    private long mTimeStopServerFacade = 0;

    /**
     * Set by the watchdog thread itself while it loops, so sendCommand launches a new thread only
     * when none is running.
     */
    private boolean mThreadStopServerFacadeWorking;
    /**
     * The watchdog keeps looping, and stops the facade at the end, only while this is true.
     */
    private boolean mThreadStopServerFacadeNeedWork;

    private WidgetCommandsExecutorServerUdp(){}

    public static synchronized WidgetCommandsExecutorServerUdp getInstance(){
        if (mInstance == null){
            mInstance = new WidgetCommandsExecutorServerUdp();
        }
        return mInstance;
    }

    /**
     * Returns whether ServerFacade accepted the command; only accepted commands are recorded, so
     * replies to failed sends cannot be matched later.
     */
    boolean sendCommand(String command, ControllerIdentifier controllerIdentifier, byte[] systemSecretKey){

        MivoLinLogWriter.getInstance().addLog(TAG_LOG + "sendCommand() controllerIdentifier = " + controllerIdentifier);

        // The listener is set before start so callbacks from the newly started facade reach this
        // instance.
        if (!ServerFacade.getInstance().isStarted()){

            ServerFacade.getInstance().setListener(mInstance);
            ServerFacade.getInstance().start();
        }

        // Refreshed on every call, even one whose send then fails, so any attempt keeps the facade
        // alive another ten seconds.
        mTimeStopServerFacade = System.currentTimeMillis() + SERVER_CONNECTION_TIME;

        if(!mThreadStopServerFacadeWorking) startThreadStopServerFacade();

        boolean isSent = ServerFacade.sendControllerCommand(command, controllerIdentifier, systemSecretKey);

        if(isSent) {

            synchronized(CONTROLLERS_IDENTIFIERS_OF_SENT_COMMANDS){

                CONTROLLERS_IDENTIFIERS_OF_SENT_COMMANDS.add(controllerIdentifier);
            }
        }

        return isSent;
    }

    /**
     * Polls the deadline every 50 ms instead of sleeping the whole span, because sendCommand may
     * move mTimeStopServerFacade later while the thread waits.
     */
    private void startThreadStopServerFacade(){

        MivoLinLogWriter.getInstance().addLog(TAG_LOG + "startThreadStopServerFacade() start");

        mThreadStopServerFacadeNeedWork = true;

        Thread thread = new DaemonThread(new Runnable() {
            @Override
            public void run() {

                mThreadStopServerFacadeWorking = true;

                MivoLinLogWriter.getInstance().addLog(TAG_LOG + "ThreadStopServerFacade() started");

                long currentTime = System.currentTimeMillis();

                // The deadline field is re-read on each pass, so an extended deadline is honoured.
                while (mThreadStopServerFacadeNeedWork && currentTime < mTimeStopServerFacade){

                    try {
                        // An interrupt only ends this sleep early; the loop condition is checked
                        // again.
                        Thread.sleep(50);
                    }
                    catch (InterruptedException e) {
                    }

                    currentTime = System.currentTimeMillis();
                }

                // Leaving the loop because the flag was cleared leaves the facade running; only an
                // expired deadline stops it.
                if(mThreadStopServerFacadeNeedWork){

                    stopServerFacade();
                }

                // Cleared last so the next sendCommand starts a fresh watchdog.
                mThreadStopServerFacadeWorking = false;

                MivoLinLogWriter.getInstance().addLog(TAG_LOG + "ThreadStopServerFacade() finished");
            }
        });

        thread.start();
    }

    private void stopServerFacade(){

        ServerFacade.getInstance().stop();
    }

    /**
     * Server state, multi-packet progress and smartphone data are only logged by this executor.
     */
    @Override
    public void onReceiveServerState(byte stateServer) {

        MivoLinLogWriter.getInstance().addLog(TAG_LOG + "onReceiveServerState() ");
    }

    @Override
    public void onReceiveMultiplePacketsTask(byte packetTypeToHandle, byte packetTypeCorrectTask, int numberOfPacketsWaiting, int numberOfPacketsTotal) {

        MivoLinLogWriter.getInstance().addLog(TAG_LOG + "onReceiveMultiplePacketsTask() ");
    }

    @Override
    public void onFailReceiveMultiplePacketsTask(byte packetTypeToHandle, byte packetTypeCorrectTask) {

        MivoLinLogWriter.getInstance().addLog(TAG_LOG + "onFailReceiveMultiplePacketsTask() ");
    }

    @Override
    public void onReceiveSmartphonesData(ArrayList<Smartphone> smartphones) {

        MivoLinLogWriter.getInstance().addLog(TAG_LOG + "onReceiveSmartphonesData() ");
    }

    /**
     * A failed smartphones info request stops the facade at once, without waiting for the watchdog
     * deadline; a failed ping below does the same.
     */
    @Override
    public void onFailGetSmartphonesInfoFromServer() {

        MivoLinLogWriter.getInstance().addLog(TAG_LOG + "onFailGetSmartphonesInfoFromServer() ");

        stopServerFacade();
    }

    @Override
    public void onFailPingServer() {

        MivoLinLogWriter.getInstance().addLog(TAG_LOG + "onFailPingServer() ");

        stopServerFacade();
    }

    /**
     * Tasks whose uid is undefined or unknown to ControllersManager are logged and dropped; the
     * rest are parsed and forwarded.
     */
    @Override
    public void onReceiveControllerTask(byte[] controllerUid, byte[] controllerTask) {

        MivoLinLogWriter.getInstance().addLog(TAG_LOG + "onReceiveControllerTask() ");

        ControllerUid uid = ControllerUidUtils.createUid(controllerUid);

        if (ControllerUidUtils.isUidUndefined(uid)){

            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "onReceiveControllerTaskByServerUdp() RETURN, uid UNDEFINED, controllerUidBytes = " + Converter.bytesToHex(controllerUid));
            return;
        }

        if (ControllersManager.getInstance().getControllerByUid(uid) != null) {

            handlePacketSendingDataFromControllerByServerUdp(controllerUid, controllerTask);
        }
        else {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "onReceiveControllerTaskByServerUdp() RETURN, controller == NULL, uid = " + uid);
        }
    }

    /**
     * Wraps the raw task bytes, which carry no header or CRC, in a data-sending UDPPacket_v1
     * handled with the controller system's secret key. A missing key or a parse error logs and
     * drops the task without notifying WidgetCommandsExecutorUdp.
     */
    private void handlePacketSendingDataFromControllerByServerUdp(byte[] controllerUid, byte[] controllerTask){

        UDPPacket_v1 udpPacket_v1 = new UDPPacket_v1();

        udpPacket_v1.setPacketType(UDPPacket.PACKET_TYPE_DATA_SENDING);

        // The identifier comes from the set of sent commands, not from ControllersManager, so a
        // controller that got no command through this class yields the undefined identifier here.
        ControllerIdentifier controllerIdentifier = getControllerIdentifierByUid(controllerUid);

        SecretKey secretKey = ControllersManager.getInstance().getSecretKeyOfSystemOfController(controllerIdentifier);

        if (secretKey == null){

            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "handlePacketSendingDataFromControllerByServerUdp() RETURN, secretKey == NULL, controllerIdentifierOfPacket = " + controllerIdentifier);
            return;
        }

        udpPacket_v1.setDirectControlSecretKey(secretKey);
        udpPacket_v1.setReceivedData(controllerTask);

        try {
            udpPacket_v1.handleReceivedDataWithoutHeaderAndCrc((byte) 4, (byte) 3, controllerUid);
        } catch (IOException e) {

            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "handlePacketSendingDataFromControllerByServerUdp() RETURN, Exception = " + e);
            return;
        }

        WidgetCommandsExecutorUdp.getInstance().handleServerUdpCommand(controllerIdentifier, udpPacket_v1);
    }

    /**
     * Linear scan of the recorded identifiers by 16-byte uid. It returns the undefined identifier
     * when nothing matches, or when the input is shorter than 16 bytes, because arraycopy then
     * throws and the catch handles it.
     */
    private ControllerIdentifier getControllerIdentifierByUid(byte[] controllerUid){

        try {
            // the first 16 bytes hold the controller uid
            byte[] uid = new byte[16];

            // Bytes after the sixteenth take no part in the match.
            System.arraycopy(controllerUid, 0, uid, 0, 16);

            synchronized(CONTROLLERS_IDENTIFIERS_OF_SENT_COMMANDS) {

                for (ControllerIdentifier controllerIdentifier : CONTROLLERS_IDENTIFIERS_OF_SENT_COMMANDS) {

                    byte[] uidFromSet = controllerIdentifier.uid.asByteArray();

                    // The first match is returned from inside the synchronized block, which
                    // releases the lock on return.
                    if (Arrays.equals(uidFromSet, uid)) return controllerIdentifier;
                }
            }

            return ControllerIdentifierUtils.createUndefined();

        } catch (Exception e){

            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getControllerIdentifierByUid() Exception = " + e + ", uid = " + Converter.bytesToHex(controllerUid));

            return ControllerIdentifierUtils.createUndefined();
        }
    }

    /**
     * Both start and stop empty the set, so after a restart only commands sent since then can be
     * matched.
     */
    void start(){

        clearControllerIdentifiersOfSentCommands();
    }

    void stop(){

        clearControllerIdentifiersOfSentCommands();
    }

    private void clearControllerIdentifiersOfSentCommands(){

        synchronized(CONTROLLERS_IDENTIFIERS_OF_SENT_COMMANDS) {

            CONTROLLERS_IDENTIFIERS_OF_SENT_COMMANDS.clear();
        }
    }
}
