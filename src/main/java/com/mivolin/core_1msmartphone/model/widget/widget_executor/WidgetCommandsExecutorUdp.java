/*
 * Sends widget and voice commands to controllers by UDP and reports the outcome to a widget
 * listener. The execute methods turn a request into one or more ControllerTask objects (reading or
 * setting channels or parameters). Each task goes to its own CommandsSender, which runs on a
 * daemon thread. All live senders sit in SENDERS, which is guarded by synchronizing on the set
 * itself. Answers reach a sender either through UDPReceiver on the local path or through
 * handleServerUdpCommand on the server path. After a set command, a second sender is started one
 * second later to read the values back, except for widget -2.
 */
package com.mivolin.core_1msmartphone.model.widget.widget_executor;

import com.mivolin.core_1msmartphone.AppCore;
import com.mivolin.core_1msmartphone.control.IUserNotificator;
import com.mivolin.core_1msmartphone.model.components.DaemonThread;
import com.mivolin.core_1msmartphone.model.controllers.Controller;
import com.mivolin.core_1msmartphone.model.controllers.ControllersHelper;
import com.mivolin.core_1msmartphone.model.controllers.ControllersManager;
import com.mivolin.core_1msmartphone.model.controllers.connector.ConnectionType;
import com.mivolin.core_1msmartphone.model.controllers.connector.ConnectorHelper;
import com.mivolin.core_1msmartphone.model.controllers.controlgroups.ControlGroupHelper;
import com.mivolin.core_1msmartphone.model.controllers.controlgroups.ControlGroup_v2;
import com.mivolin.core_1msmartphone.model.controllers.controller_identifier.ControllerIdentifier;
import com.mivolin.core_1msmartphone.model.controllers.systems.ControllersSystem_v2;
import com.mivolin.core_1msmartphone.model.controllers.tasks.ControllerTask;
import com.mivolin.core_1msmartphone.model.controllers.tasks.GetChannelsTask;
import com.mivolin.core_1msmartphone.model.controllers.tasks.GetParametersTask;
import com.mivolin.core_1msmartphone.model.controllers.tasks.SetChannelsTask;
import com.mivolin.core_1msmartphone.model.controllers.tasks.SetParameterTask;
import com.mivolin.core_1msmartphone.model.network.NetworkManager;
import com.mivolin.core_1msmartphone.model.network.udp.ReceivingUDPDataListener;
import com.mivolin.core_1msmartphone.model.network.udp.UDPReceiver;
import com.mivolin.core_1msmartphone.model.network.udp.UdpUtils;
import com.mivolin.core_1msmartphone.model.protocols.UDPPacket;
import com.mivolin.core_1msmartphone.model.protocols.UDPPacket_v1;
import com.mivolin.core_1msmartphone.model.voice.VoiceCommandData;
import com.mivolin.core_1msmartphone.utils.CollectionHelper;
import com.mivolin.core_1msmartphone.utils.log.MivoLinLogWriter;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * Widget and voice commands by UDP: straight to the controller when the phone is in the home
 * network of the system, otherwise through WidgetCommandsExecutorServerUdp. One CommandsSender
 * per controller sends one task, resends it until answered, and reports the answer.
 */
public class WidgetCommandsExecutorUdp {
  private static final String TAG = "1m_cWidgetCommandsExecutorUdp";
  private static final String TAG_LOG = "cWidgetCommandsExecutorUdp ";
  /**
   * Delay in ms between sending a command and the follow-up refresh that reads the new values
   * back.
   */
  private static final long TIMEOUT_BEFORE_PING = 1000;
  /**
   * Created lazily by getInstance and never replaced afterwards.
   */
  private static WidgetCommandsExecutorUdp mInstance;
  /**
   * Overwritten by every execute call without locking. Each sender reads it only when it reports,
   * so all running senders report to the most recently given listener.
   */
  private IWidgetCommandsListener mListener;
  /**
   * Insertion-ordered set of the senders still running. handleServerUdpCommand,
   * getCountOfListenersOfWidget and each sender's end of run all read or change it under its own
   * lock.
   */
  private final Set<CommandsSender> SENDERS = new LinkedHashSet<>();
  /**
   * Local socket shared by all senders on the home-network path. It is read and replaced only
   * inside the synchronized sendByLocalUdp.
   */
  private DatagramSocket mSocket;

  private WidgetCommandsExecutorUdp(){}

  /**
   * Synchronized so that two threads calling at the same time cannot create two instances.
   */
  public static synchronized WidgetCommandsExecutorUdp getInstance(){
    if(mInstance == null){
      mInstance = new WidgetCommandsExecutorUdp();
    }
    return mInstance;
  }

  /**
   * Also reached from the delayed thread of sendRefreshCommandWithDelay, so a refresh replaces
   * mListener with the listener of the command that scheduled it.
   */
  public void executeRefreshCommand(int widgetId, IWidgetCommandsListener listener,
                                    ControllersSystem_v2 system,
                                    Controller controller,
                                    boolean isChannelNotParam, IUserNotificator userNotificator) {
    mListener = listener;
    ControllerTask task = isChannelNotParam
            ? new GetChannelsTask(controller.getIdentifier(), controller.getMAC(), system.getSecretKey())
            : new GetParametersTask(controller.getIdentifier(), controller.getMAC(), system.getSecretKey());
    startSender(new CommandsSender(widgetId, system, controller, task, userNotificator));
  }

  /**
   * Routes are tried in a fixed order: control group, then channel number, then parameter number,
   * then all channels bound to the command key. A channel or parameter number of -1 or
   * Integer.MIN_VALUE counts as absent. For example, channel 3 with value 40 gives the map {3:
   * value converted for that channel and key}. That map is sent as a SetChannelsTask, and a
   * GetChannelsTask follows a second later.
   */
  public void executeControlCommand(int widgetId, IWidgetCommandsListener listener,
                                    ControllersSystem_v2 system,
                                    ControlGroup_v2 controlGroup,
                                    Controller controller,
                                    VoiceCommandData commandData, IUserNotificator userNotificator) {
    mListener = listener;
    // The control group path schedules no read-back. It calls onFinishListenChannels itself at the
    // end of sendCommandOfControlGroup.
    if(controlGroup != null){
      sendCommandOfControlGroup(widgetId, system, controlGroup, commandData.getCommandKey(), commandData.getValue(), userNotificator);
    }
    else if(commandData.getChannelNumber() != -1 && commandData.getChannelNumber() != Integer.MIN_VALUE){
      LinkedHashMap<Integer, Integer> channelsValuesByNumbers = new LinkedHashMap<>();
      channelsValuesByNumbers.put(commandData.getChannelNumber(), ControllersHelper.getChannelValueByCommandKeyAndChannelValue(controller, commandData.getChannelNumber(), commandData.getCommandKey(), commandData.getValue()));
      sendCommandOfChannels(widgetId, system, controller, channelsValuesByNumbers, userNotificator);
      if(widgetId != -2){ //для виджета -2 повторный запрос данных не делаем
        // The read-back is a separate sender with its own thread, so the set and the read run
        // independently of each other.
        sendRefreshCommandWithDelay(widgetId, listener, system, controller, true, userNotificator);
      }
    }
    else if(commandData.getParamNumber() != -1 && commandData.getParamNumber() != Integer.MIN_VALUE){
      LinkedHashMap<Integer, Integer> paramsValuesByNumbers = new LinkedHashMap<>();
      paramsValuesByNumbers.put(commandData.getParamNumber(), commandData.getValue());
      // The parameter value goes through convertParamsValuesFromUiForModel before the task is
      // built. The channel path uses the channel conversion instead.
      startSender(new CommandsSender(widgetId, system, controller, new SetParameterTask(controller.getIdentifier(), controller.getMAC(),
              ControllersHelper.convertParamsValuesFromUiForModel(controller, paramsValuesByNumbers), system.getSecretKey()), userNotificator));
      if(widgetId != -2) { //для виджета -2 повторный запрос данных не делаем
        sendRefreshCommandWithDelay(widgetId, listener, system, controller, false, userNotificator);
      }
    }
    else {
      sendCommandOfChannels(widgetId, system, controller, CollectionHelper.sortByKeys_IntInt(ControllersHelper.getChannelsValuesByCommandKey_SignificantFirst(controller, commandData.getCommandKey(), commandData.getValue())), userNotificator);
      if(widgetId != -2) { //для виджета -2 повторный запрос данных не делаем
        sendRefreshCommandWithDelay(widgetId, listener, system, controller, true, userNotificator);
      }
    }
  }

  /**
   * Answer relayed by the server: handed to the senders of that controller.
   */
  public void handleServerUdpCommand(ControllerIdentifier controllerIdentifier, UDPPacket_v1 udpPacket){
    // The lock is held while every sender of the controller gets the packet. handleAnswer then
    // keeps only the sender whose command code, packet id and MAC match.
    synchronized (SENDERS){
      for(CommandsSender sender : SENDERS){
        if(sender.mController.getIdentifier().equals(controllerIdentifier)){
          sender.handleAnswer(udpPacket);
        }
      }
    }
  }

  /**
   * A key that the group type does not allow is logged and dropped. The listener is not called in
   * that case.
   */
  private void sendCommandOfControlGroup(int widgetId, ControllersSystem_v2 system, ControlGroup_v2 controlGroup, String commandKey, int commandValue, IUserNotificator userNotificator){
    if(!ControlGroupHelper.getAllCommandsKeysByControlGroupType(controlGroup.getType()).contains(commandKey)){
      MivoLinLogWriter.getInstance().addLog(TAG_LOG + "sendCommandOfControlGroup() failed command for controlGroupType, controlGroupType = " + controlGroup.getType() + ", commandKey = " + commandKey);
      return;
    }

    Map<Integer, Integer> chValues = ControlGroupHelper.getChannelsValues(controlGroup, commandKey, commandValue);
    // ControllersManager splits the group's channel values by controller. Each controller found
    // gets its own SetChannelsTask sender, and controllers it cannot find are skipped.
    for(ControllersManager.ControlGroupDataContainerManyChannels idChNumbValues : ControllersManager.getInstance().getControlGroupChannelsForManyChannels(system.getKey(), controlGroup.getKey(), chValues)){
      Controller controller = ControllersManager.getInstance().getControllerByIdentifier(idChNumbValues.controllerIdentifier);
      if(controller == null){
        continue;
      }

      sendCommandOfChannels(widgetId, system, controller, CollectionHelper.sortByKeys_IntInt(idChNumbValues.channelsValuesByNumbers), userNotificator);
    }

    // Read once into a local variable so the null check and the call use the same listener. It
    // runs right after the senders have been started, before any of them has an answer.
    IWidgetCommandsListener listener = mListener;
    if(listener != null) {
      listener.onFinishListenChannels(widgetId);
    }
  }

  private void sendCommandOfChannels(int widgetId, ControllersSystem_v2 system, Controller controller, LinkedHashMap<Integer, Integer> channelsValuesByNumbers, IUserNotificator userNotificator){
    startSender(new CommandsSender(widgetId, system, controller, new SetChannelsTask(controller.getIdentifier(), controller.getMAC(),
            ControllersHelper.convertChannelsValuesFromUiForModel(controller, channelsValuesByNumbers), system.getSecretKey(), false), userNotificator));
  }

  private void sendRefreshCommandWithDelay(final int widgetId, final IWidgetCommandsListener listener,
                                           final ControllersSystem_v2 system,
                                           final Controller controller,
                                           final boolean isChannelNotParam,
                                           final IUserNotificator userNotificator){
    // Sleeping on a daemon thread keeps the caller from blocking. The delay of TIMEOUT_BEFORE_PING
    // gives the controller time to apply the set command before its values are read.
    new DaemonThread(new Runnable() {
      @Override
      public void run() {
        sleep(TIMEOUT_BEFORE_PING);
        executeRefreshCommand(widgetId, listener, system, controller, isChannelNotParam, userNotificator);
      }
    }).start();
  }

  /**
   * The sender is added before its thread starts. This way it is counted for its widget and
   * reachable by server answers from the first send onward.
   */
  private void startSender(CommandsSender sender){
    synchronized (SENDERS){
      SENDERS.add(sender);
    }
    new DaemonThread(sender).start();
  }

  private int getCountOfListenersOfWidget(int widgetId){
    int count = 0;
    // The run method calls this while it already holds the SENDERS lock. Java monitors are
    // reentrant, so this nested lock does not block.
    synchronized (SENDERS){
      for(CommandsSender sender:SENDERS) {
        if(sender.mWidgetId == widgetId){
          count++;
        }
      }
    }
    return count;
  }

  /**
   * The phone is in the home network when it is on the system's Wi-Fi or the stored connection
   * type of the system says so, as WidgetCommandExecutor decides.
   */
  private static boolean isHomeNetwork(ControllersSystem_v2 system){
    return NetworkManager.getWiFiSSID(AppCore.getContext()).equals(system.getHomeNetworkSsid())
            || ConnectorHelper.getStoredConnectionType(system.getKey()) == ConnectionType.HomeNetwork;
  }

  /**
   * The task carries the destination MAC, so it goes to the broadcast address of the current
   * network, as ControllersManager sends tasks to controllers of unknown address; answers come to
   * UDPReceiver on the same local port: the socket follows the device port, and the receiver is
   * restarted after a new socket or when it has stopped (the app closed removes its listener).
   */
  private synchronized boolean sendByLocalUdp(byte[] data, int dataLength){
    // A new socket is needed when there is none, when it is closed, or when it is bound to a port
    // other than the one UdpUtils.getMyPort_Device() now returns.
    boolean isNewSocket = mSocket == null || mSocket.isClosed() || mSocket.getLocalPort() != UdpUtils.getMyPort_Device();
    if(isNewSocket){
      if(mSocket != null){
        mSocket.close();
      }
      try {
        // Created unbound so that address reuse and broadcast can be set first. Address reuse only
        // takes effect if it is set before bind.
        mSocket = new DatagramSocket(null);
        mSocket.setReuseAddress(true);
        mSocket.setBroadcast(true);
        mSocket.bind(new InetSocketAddress(UdpUtils.getMyPort_Device()));
      } catch (Exception e) {
        MivoLinLogWriter.getInstance().addLog(TAG_LOG + "sendByLocalUdp() Exception = " + e);
        // Cleared so that the next call tries to bind again. This attempt counts as not sent.
        mSocket = null;
        return false;
      }
    }
    if(isNewSocket || !UDPReceiver.getInstance().isReceiving()){
      UDPReceiver.getInstance().restartReceivingThread();
      // Polls every 50 ms with no time limit until the receiver has finished restarting. Only then
      // does the packet go out.
      while (UDPReceiver.getInstance().isRestarting()){
        sleep(50);
      }
    }
    // A fresh packet is built for every attempt. The result of sendData is the result of this
    // method.
    UDPPacket_v1 udpPacket = new UDPPacket_v1();
    udpPacket.setDataLength(dataLength);
    udpPacket.setSocket(mSocket);
    udpPacket.setPacketType(UDPPacket.PACKET_TYPE_DATA_SENDING);
    return udpPacket.sendData(NetworkManager.getBroadcastIpForCurNetwork(AppCore.getContext()), data,
            UDPPacket.PORT_DESTINATION_MOBILE_TO_CONTROLLER);
  }

  /**
   * An interrupt is printed and swallowed, so the caller just continues early.
   */
  private static void sleep(long millis){
    try {
      Thread.sleep(millis);
    } catch (InterruptedException e) {
      e.printStackTrace();
    }
  }

  /**
   * Carries one task for one controller on behalf of one widget. On the local path it also listens
   * to UDPReceiver, which hands it every datagram received.
   */
  private class CommandsSender implements Runnable, ReceivingUDPDataListener {
    private final int mWidgetId;
    private final ControllersSystem_v2 mSystem;
    private final Controller mController;
    private final ControllerTask mTask;
    private final IUserNotificator mUserNotificator;

    CommandsSender(int widgetId, ControllersSystem_v2 system, Controller controller, ControllerTask task, IUserNotificator userNotificator){
      mWidgetId = widgetId;
      mSystem = system;
      mController = controller;
      mTask = task;
      mUserNotificator = userNotificator;
    }

    @Override
    public void run(){
      // The route is fixed once at the start. Retries keep it even if the network changes in the
      // meantime.
      boolean byServer = !isHomeNetwork(mSystem);
      // Without a secret key nothing is sent and the task is never done. If this is the widget's
      // last sender, it reports onFailSendTask.
      if(mSystem.getSecretKey() == null){
        MivoLinLogWriter.getInstance().addLog(TAG_LOG + "run() secretKey == NULL");
      }
      else {
        if(!byServer) {
          // Registered before the first send so that an immediate answer is not missed.
          UDPReceiver.getInstance().addReceivingDataListener(this);
        }
        // The packet id comes from ControllersManager for this controller. handleAnswer accepts
        // only answers that carry this id.
        mTask.setUdpPacketId(ControllersManager.getInstance().increaseAndReturnUdpPacketIdForMacByIdentifierOfConnectedController(mController.getIdentifier()));
        // Each attempt reuses the packet id; the task allows the first send and one resend.
        while (mTask.isNeedBeSent()){
          // The server path gets the data without its header. The local path sends the whole task
          // data with its length.
          boolean isSent = byServer
                  ? WidgetCommandsExecutorServerUdp.getInstance().sendCommand(mSystem.getKey(), mController.getIdentifier(),
                          UDPPacket_v1.getPacketDataWithoutHeader(mTask.getCommandDataForSending()))
                  : sendByLocalUdp(mTask.getCommandDataForSending(), mTask.getDataLength());
          MivoLinLogWriter.getInstance().addLog(TAG_LOG + "run() commandCode = " + String.format("%02X ", mTask.getCommandCode()) +
                  ", controllerIdentifier = " + mController.getIdentifier() + ", byServer = " + byServer + ", isSent = " + isSent);
          // An attempt counts even when isSent is false. During the wait, handleAnswer may confirm
          // the task on another thread.
          mTask.hasBeenSent();
          sleep(ControllerTask.TASK_ANSWER_WAITING_TIMEOUT);
        }
        // After the answer the sender listens a while longer, as the other widget executors do.
        if(mTask.isDone()){
          sleep(WidgetCommandExecutor.LISTENING_TIMEOUT_AFTER_RECEIVE_ANSWER);
        }
        if(!byServer) {
          UDPReceiver.getInstance().removeReceivingDataListener(this);
        }
      }

      IWidgetCommandsListener listener = mListener;
      boolean isLast;
      // Counting and removal happen under one lock. For example, with two senders of widget 5, the
      // first to finish counts 2 and stays silent, and the second counts 1 and reports.
      synchronized (SENDERS){
        isLast = getCountOfListenersOfWidget(mWidgetId) == 1;
        SENDERS.remove(this);
      }
      // Only the last sender of a widget reports, once.
      if(listener != null && isLast) {
        // The report reflects only this last sender's own task.
        if(mTask.isDone()) {
          listener.onFinishListenChannels(mWidgetId);
        } else {
          listener.onFailSendTask(mWidgetId, mUserNotificator);
        }
      }
    }

    @Override
    public void onUDPDataReceived(DatagramPacket receivePacket) {
      // Each registered sender parses the datagram itself with the system's secret key. A datagram
      // that fails to parse with IOException is ignored.
      UDPPacket_v1 udpPacket = new UDPPacket_v1();
      udpPacket.setPacketType(UDPPacket.PACKET_TYPE_DATA_SENDING);
      udpPacket.setDirectControlSecretKey(mSystem.getSecretKey());
      udpPacket.setReceivedData(receivePacket.getData());
      try {
        udpPacket.handleReceivedData(true, true);
      } catch (IOException e) {
        return;
      }
      handleAnswer(udpPacket);
    }

    /**
     * Only the answer of this controller on this task counts; channels values go to the listener.
     */
    void handleAnswer(UDPPacket_v1 udpPacket){
      // Both MACs go through formatMac so that differently written forms of one address compare
      // equal.
      if(udpPacket.getCommandCodeOfDataSending() != mTask.getCommandCode()
              || udpPacket.getRequestPacketId() != mTask.getUdpPacketId()
              || !ControllersHelper.formatMac(udpPacket.getResponseMac()).equals(ControllersHelper.formatMac(mController.getMAC()))){
        return;
      }
      // The task is confirmed even when no listener is set.
      mTask.setConfirmed(true);

      IWidgetCommandsListener listener = mListener;
      // Only answers to a channels read carry values to the listener. Answers to set commands only
      // confirm the task.
      if(mTask.getCommandCode() == UDPPacket.COMMAND_CODE_GET_CHANNELS_VALUES && listener != null){
        // Values are decoded using the controller's signed-channel information and then converted
        // to the UI scale.
        LinkedHashMap<Integer, Integer> channelsValuesByNumbers = ControllersHelper.convertChannelsValuesFromModelForUi(mController,
                udpPacket.getChannelsValuesDirectControl(ControllersHelper.getSignedByChannelsNumbers(mController)));
        MivoLinLogWriter.getInstance().addLog(TAG_LOG + "handleAnswer() controllerIdentifier = " + mController.getIdentifier() + ", channelsValuesByNumbers = " + channelsValuesByNumbers);
        listener.onGetChannels(mWidgetId, mController.getIdentifier(), channelsValuesByNumbers);
      }
    }
  }
}
