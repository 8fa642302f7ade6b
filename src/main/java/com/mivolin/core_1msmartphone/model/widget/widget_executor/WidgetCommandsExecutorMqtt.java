/*
 * Runs widget commands over MQTT: a singleton turns refresh and control requests into
 * CommandsSender objects, each bound to one controller MAC, and hands them to the shared
 * WidgetMqttSender. Every sender is registered in SENDERS before it sends and, except for widget
 * -2, leaves it when it finishes, fails or is stopped. The per-widget count in that set decides
 * which sender tells the listener that the widget's work is done. Channel and whole-controller
 * commands are followed, after a one-second delay, by a refresh that reads values back, except for
 * widget -2. Received channel values are converted for the UI and passed to the listener most
 * recently given to an execute call.
 */
package com.mivolin.core_1msmartphone.model.widget.widget_executor;

import com.mivolin.core_1msmartphone.control.IUserNotificator;
import com.mivolin.core_1msmartphone.model.components.DaemonThread;
import com.mivolin.core_1msmartphone.model.controllers.Controller;
import com.mivolin.core_1msmartphone.model.controllers.ControllersHelper;
import com.mivolin.core_1msmartphone.model.controllers.ControllersManager;
import com.mivolin.core_1msmartphone.model.controllers.controlgroups.ControlGroupHelper;
import com.mivolin.core_1msmartphone.model.controllers.controlgroups.ControlGroup_v2;
import com.mivolin.core_1msmartphone.model.controllers.controller_identifier.ControllerIdentifier;
import com.mivolin.core_1msmartphone.model.controllers.mqtt.ControllersMqttConnectionListener;
import com.mivolin.core_1msmartphone.model.controllers.mqtt.ControllersMqttHelper;
import com.mivolin.core_1msmartphone.model.controllers.systems.ControllersSystem_v2;
import com.mivolin.core_1msmartphone.model.voice.VoiceCommandData;
import com.mivolin.core_1msmartphone.utils.CollectionHelper;
import com.mivolin.core_1msmartphone.utils.log.MivoLinLogWriter;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

class WidgetCommandsExecutorMqtt implements ControllersMqttConnectionListener{
  private static final String TAG = "1m_cWidgetCommandsExecutorMqtt";
  private static final String TAG_LOG = "cWidgetCommandsExecutorMqtt ";
  /**
   * Delay in milliseconds between a channel, parameter or controller command and the follow-up
   * refresh started by sendRefreshCommandWithDelay.
   */
  private static final long TIMEOUT_BEFORE_PING = 1000;
  /**
   * Created lazily by getInstance; the method is synchronized, so concurrent first calls share one
   * instance.
   */
  private static WidgetCommandsExecutorMqtt mInstance;
  /**
   * Shared by all senders: each execute call overwrites it, so results of senders already running
   * go to the most recently given listener.
   */
  private IWidgetCommandsListener mListener;
  /**
   * Senders that are registered and not yet finished. Every access synchronizes on the set itself,
   * and onFinishListenDataOfController relies on that lock to make count-and-remove one step.
   */
  private final Set<CommandsSender> SENDERS = new LinkedHashSet<>();

  private WidgetCommandsExecutorMqtt(){}

  static synchronized WidgetCommandsExecutorMqtt getInstance(){
    if(mInstance == null){
      mInstance = new WidgetCommandsExecutorMqtt();
    }
    return mInstance;
  }

  /**
   * Stops every registered sender, then the shared WidgetMqttSender.
   */
  void stop(){
    synchronized (SENDERS){
      // Iterates a copy because each sender.stop() ends in removeSender, which would otherwise
      // change the set during iteration; the lock is reentrant, so that nested synchronized call
      // does not block.
      for(CommandsSender sender:new LinkedHashSet<>(SENDERS)) {
        sender.stop();
      }

      // Clears whatever is left, such as widget -2 senders, which never remove themselves.
      SENDERS.clear();
    }

    WidgetMqttSender.getInstance().stopWork();
  }

  /**
   * Entry point for reading values back: remembers the listener and starts one sender that
   * requests channels or params from the controller.
   */
  void executeRefreshCommand(int widgetId, IWidgetCommandsListener listener,
                             ControllersSystem_v2 system,
                             Controller controller,
                             boolean refreshChannels, boolean refreshParams, IUserNotificator userNotificator) {
    mListener = listener;

    sendCommandGetChannel(widgetId, system, controller, refreshChannels, refreshParams, userNotificator);
  }

  private void sendCommandGetChannel(int widgetId, ControllersSystem_v2 system, Controller controller, boolean refreshChannels, boolean refreshParams, IUserNotificator userNotificator){
    LinkedHashMap<Integer, Integer> commandChannelsValuesByNumbers = new LinkedHashMap<>();
    LinkedHashMap<Integer, Integer> commandParamsValuesByNumbers = new LinkedHashMap<>();

    // Both maps are empty, so the two refresh flags alone decide what the sender does; with both
    // flags true only channels are requested (see sendTasks).
    CommandsSender sender = new CommandsSender(widgetId, system, controller.getIdentifier(), commandChannelsValuesByNumbers, refreshChannels, commandParamsValuesByNumbers, refreshParams, userNotificator);
    // Prunes finished senders before adding, so the widget count used by the last-sender rule sees
    // only live ones.
    removeFinishedWorkers();

    synchronized (SENDERS){
      SENDERS.add(sender);
    }

    // The sender is added before sending, so a reply or failure arriving on another thread already
    // finds it counted.
    sender.send();
  }

  private void sendCommandGetParams(int widgetId, ControllersSystem_v2 system, Controller controller){

  }

  /**
   * Picks one target in this order: control group, then channel number, then parameter number,
   * then the whole controller. Both -1 and Integer.MIN_VALUE mean "no number". Example: no group,
   * channel -1 and param 3 takes the parameter branch, then refreshes params only.
   */
  void executeControlCommand(int widgetId, IWidgetCommandsListener listener,
                             ControllersSystem_v2 system,
                             ControlGroup_v2 controlGroup,
                             Controller controller,
                             VoiceCommandData commandData, IUserNotificator userNotificator) {
    mListener = listener;
    if(controlGroup != null){
      // The control-group path schedules no follow-up refresh.
      sendCommandOfControlGroup(widgetId, system, controlGroup, commandData.getCommandKey(), commandData.getValue(), userNotificator);
    }
    else if(commandData.getChannelNumber() != -1 && commandData.getChannelNumber() != Integer.MIN_VALUE){
      sendCommandOfChannel(widgetId, system, controller, commandData.getChannelNumber(), commandData.getCommandKey(), commandData.getValue(), userNotificator);
      if(widgetId != -2){ //для виджета -2 повторный запрос данных не делаем
        // The refresh reads back only channels, the kind of value just written.
        sendRefreshCommandWithDelay(widgetId, listener, system, controller, true, false, userNotificator);
      }
    }
    else if(commandData.getParamNumber() != -1 && commandData.getParamNumber() != Integer.MIN_VALUE){
      sendCommandOfParam(widgetId, system, controller, commandData.getParamNumber(), commandData.getCommandKey(), commandData.getValue());
      if(widgetId != -2) { //для виджета -2 повторный запрос данных не делаем
        sendRefreshCommandWithDelay(widgetId, listener, system, controller, false, true, userNotificator);
      }
    }
    else {
      sendCommandOfController(widgetId, system, controller, commandData.getCommandKey(), commandData.getValue(), userNotificator);
      if(widgetId != -2) { //для виджета -2 повторный запрос данных не делаем
        // Both channels and params are refreshed after a whole-controller command.
        sendRefreshCommandWithDelay(widgetId, listener, system, controller, true, true, userNotificator);
      }
    }
  }

  /**
   * Sends the group command as one channel write per member controller, then reports the widget
   * finished at once without waiting for those writes.
   */
  private void sendCommandOfControlGroup(int widgetId, ControllersSystem_v2 system, ControlGroup_v2 controlGroup, String commandKey, int  commandValue, IUserNotificator userNotificator){
    // A key that is not valid for the group's type is logged and dropped; the listener is not
    // notified in that case.
    if(!ControlGroupHelper.getAllCommandsKeysByControlGroupType(controlGroup.getType()).contains(commandKey)){
      MivoLinLogWriter.getInstance().addLog(TAG_LOG + "sendVoiceCommandOfControlGroup() failed command for controlGroupType, controlGroupType = " + controlGroup.getType() + ", commandKey = " + commandKey);
      return;
    }

    Map<Integer, Integer> chValues = ControlGroupHelper.getChannelsValues(controlGroup, commandKey, commandValue);
    // Each container pairs a controller identifier with that controller's channel values, so a
    // group spanning three controllers yields three senders.
    for(ControllersManager.ControlGroupDataContainerManyChannels idChNumbValues : ControllersManager.getInstance().getControlGroupChannelsForManyChannels(system.getKey(), controlGroup.getKey(), chValues)){
      Controller controller = ControllersManager.getInstance().getControllerByIdentifier(idChNumbValues.controllerIdentifier);
      // Controllers that can no longer be resolved are skipped silently.
      if(controller == null){
        continue;
      }

      sendCommandOfChannel(widgetId, system, controller, CollectionHelper.sortByKeys_IntInt(idChNumbValues.channelsValuesByNumbers), userNotificator);
    }

    // Copied to a local, so the null check and the call use the same listener even if another
    // execute call replaces the field in between.
    IWidgetCommandsListener listener = mListener;
    if(listener != null) {
      listener.onFinishListenChannels(widgetId);
    }

  }

  /**
   * Single-channel write. The raw command value is first translated by ControllersHelper for this
   * controller, channel and command key, so the stored value can differ from the one given.
   */
  private void sendCommandOfChannel(int widgetId, ControllersSystem_v2 system, Controller controller, int channelNumber, String commandKey, int value, IUserNotificator userNotificator){
    LinkedHashMap<Integer, Integer> commandChannelsValuesByNumbers = new LinkedHashMap<>();
    int channelValue = ControllersHelper.getChannelValueByCommandKeyAndChannelValue(controller, channelNumber, commandKey, value);
    commandChannelsValuesByNumbers.put(channelNumber, channelValue);

    //Хотя это команда только для каналов, но все равно передаем создание SENDER со всеми полями;
    //чтобы они остались с дефолтными значениями а то их ничем там не заполнишь при таком решении разделить отправку
    LinkedHashMap<Integer, Integer> commandParamsValuesByNumbers = new LinkedHashMap<>();

    CommandsSender sender = new CommandsSender(widgetId, system, controller.getIdentifier(), commandChannelsValuesByNumbers, false, commandParamsValuesByNumbers, false, userNotificator);
    removeFinishedWorkers();

    synchronized (SENDERS){
      SENDERS.add(sender);
    }

    sender.send();
  }

  /**
   * Overload for a ready map of channel values, used by the control-group path.
   */
  private void sendCommandOfChannel(int widgetId, ControllersSystem_v2 system, Controller controller, LinkedHashMap<Integer, Integer> commandChannelsValuesByNumbers, IUserNotificator userNotificator){
    //Хотя это команда только для каналов, но все равно передаем создание SENDER со всеми полями;
    //чтобы они остались с дефолтными значениями а то их ничем там не заполнишь при таком решении разделить отправку
    LinkedHashMap<Integer, Integer> commandParamsValuesByNumbers = new LinkedHashMap<>();

    CommandsSender sender = new CommandsSender(widgetId, system, controller.getIdentifier(), commandChannelsValuesByNumbers, false, commandParamsValuesByNumbers, false, userNotificator);
    removeFinishedWorkers();

    synchronized (SENDERS){
      SENDERS.add(sender);
    }

    sender.send();
  }

  private void sendCommandOfParam(int widgetId, ControllersSystem_v2 system, Controller controller, int param, String commandKey, int value){

  }



  /**
   * Whole-controller command: ControllersHelper expands the key and value into per-channel values
   * for this controller. CollectionHelper.sortByKeys_IntInt then orders them, and one sender
   * writes them all.
   */
  private void sendCommandOfController(int widgetId, ControllersSystem_v2 system, Controller controller, String commandKey, int value, IUserNotificator userNotificator){
    LinkedHashMap<Integer, Integer> channelsValuesByNumbers = CollectionHelper.sortByKeys_IntInt(ControllersHelper.getChannelsValuesByCommandKey_SignificantFirst(controller, commandKey, value));

    //Хотя это команда только для каналов, но все равно передаем создание SENDER со всеми полями;
    //чтобы они остались с дефолтными значениями а то их ничем там не заполнишь при таком решении разделить отправку
    LinkedHashMap<Integer, Integer> commandParamsValuesByNumbers = new LinkedHashMap<>();

    CommandsSender sender = new CommandsSender(widgetId, system, controller.getIdentifier(), channelsValuesByNumbers, false, commandParamsValuesByNumbers, false, userNotificator);
    removeFinishedWorkers();

    synchronized (SENDERS){
      SENDERS.add(sender);
    }

    sender.send();
  }

  /**
   * Runs the refresh on a daemon thread so the caller returns at once. After TIMEOUT_BEFORE_PING
   * (1000 ms) the refresh goes through executeRefreshCommand, which also sets mListener back to
   * this listener.
   */
  private void sendRefreshCommandWithDelay(final int widgetId, final IWidgetCommandsListener listener,
                                           final ControllersSystem_v2 system,
                                           final Controller controller,
                                           final boolean refreshChannels, final boolean refreshParams,
                                           final IUserNotificator userNotificator){
    DaemonThread daemonThread = new DaemonThread(new Runnable() {
      @Override
      public void run() {
        try {
          Thread.sleep(TIMEOUT_BEFORE_PING);
        } catch (InterruptedException e) {
          e.printStackTrace();
        }

        executeRefreshCommand(widgetId, listener, system, controller, refreshChannels, refreshParams, userNotificator);
      }
    });
    daemonThread.start();
  }

  /**
   * Rebuilds SENDERS, keeping only senders whose isWorking() is true, in their insertion order. A
   * sender stops working only in onFinishListenDataOfController.
   */
  private void removeFinishedWorkers(){
    Set<CommandsSender> senders = new LinkedHashSet<>();
    synchronized (SENDERS){
      for(CommandsSender sender:SENDERS){
        if(sender.isWorking()){
          senders.add(sender);
        }
      }

      SENDERS.clear();
      SENDERS.addAll(senders);
    }
  }

  /**
   * Counts every registered sender for the widget, including the calling sender, so a result of 1
   * means the caller is the last one left.
   */
  private int getCountOfListenersOfWidget(int widgetId){
    int count = 0;
    synchronized (SENDERS){
      for(CommandsSender sender:SENDERS) {
        if(sender.getWidgetId() == widgetId){
          count++;
        }
      }
    }

    return count;
  }

  private void removeSender(CommandsSender sender){
    synchronized (SENDERS){
      SENDERS.remove(sender);
    }
  }

  @Override
  public void onMqttStartConnecting() {

  }

  @Override
  public void onMqttConnected() {

  }

  @Override
  public void onMqttDisconnected() {

  }

  /**
   * Drives one MQTT exchange for one controller and one widget, and when it ends applies the
   * last-sender rule to notify the listener. mWorking is true from construction until the first
   * finish; mNeedWork is true from a successful send() until stop().
   */
  private class CommandsSender implements WidgetMqttSender.IWidgetMqttListener{
    private int mWidgetId;
    private ControllersSystem_v2 mSystem;
    private LinkedHashMap<Integer, Integer> mChannelsValuesByNumbers;
    private LinkedHashMap<Integer, Integer> mParamsValuesByNumbers;
    private ControllerIdentifier mControllerIdentifier;
    /**
     * Resolved once at construction, or an empty string if the controller is unknown then. It
     * routes the requests and is the key used to remove this listener.
     */
    private String mControllerMac;
    private boolean mRefreshChannels;
    private boolean mRefreshParams;
    /**
     * Set by send() once its checks pass and cleared by stop(); the timeout thread polls it to end
     * early.
     */
    private boolean mNeedWork;
    /**
     * Keeps the finish from being reported twice; onFinishListenDataOfController reads and clears
     * it under the SENDERS lock.
     */
    private boolean mWorking;
    private IUserNotificator mUserNotificator;

    /**
     * Keeps the given maps as they are, with no copy, and resolves the controller MAC right away
     * through initObjects.
     */
    CommandsSender(int widgetId, ControllersSystem_v2 system, ControllerIdentifier controllerIdentifier, LinkedHashMap<Integer, Integer> channelsValuesByNumbers, boolean refreshChannels,
                   LinkedHashMap<Integer, Integer> paramsValuesByNumbers, boolean refreshParams, IUserNotificator userNotificator){

      mWidgetId = widgetId;
      mSystem = system;

      mControllerIdentifier = controllerIdentifier;

      mChannelsValuesByNumbers = channelsValuesByNumbers;
      mRefreshChannels = refreshChannels;
      mParamsValuesByNumbers = paramsValuesByNumbers;
      mRefreshParams = refreshParams;

      mUserNotificator = userNotificator;

      initObjects();
    }

    /**
     * Marks the sender working immediately, so removeFinishedWorkers keeps it even before send()
     * is called.
     */
    private void initObjects(){
      mWorking = true;
      Controller controller = ControllersManager.getInstance().getControllerByIdentifier(mControllerIdentifier);
      mControllerMac = controller == null ? "" : controller.getMAC();
    }

    void send(){
      // Without a system or secret key nothing is requested and mNeedWork stays false, while the
      // sender stays marked working.
      if(mSystem == null || mSystem.getSecretKey() == null){
        MivoLinLogWriter.getInstance().addLog(TAG_LOG + "send() RETURN, " + (mSystem == null ? "system == NULL" : "secretKey == NULL"));
        return;
      }

      mNeedWork = true;
      sendTasks();
    }

    /**
     * Unregisters from WidgetMqttSender and ends any timeout wait by clearing mNeedWork, then
     * finishes at once.
     */
    void stop(){
      WidgetMqttSender.getInstance().removeListener(mControllerMac, this);
      mNeedWork = false;
      mUserNotificator = null;

      onFinishListenDataOfController();
    }

    /**
     * At most one request per sender, chosen in this order: refresh channels, refresh params,
     * write channels, write params. Example: both flags false and one channel entry sends that
     * write; both flags false and empty maps send nothing.
     */
    private void sendTasks(){
      if(mRefreshChannels){
        WidgetMqttSender.getInstance().getChannelsValues(mControllerMac, mSystem, this, mUserNotificator);
      }
      else
      if(mRefreshParams){
        WidgetMqttSender.getInstance().getParamsValues(mControllerMac, mSystem, this, mUserNotificator);
      }
      else
      if(mChannelsValuesByNumbers.size() > 0){
        WidgetMqttSender.getInstance().sendChannelsValues(mControllerMac, mSystem, mChannelsValuesByNumbers, this, mUserNotificator);
      }
      else
      if(mParamsValuesByNumbers.size() > 0){
        WidgetMqttSender.getInstance().sendParamsValues(mControllerMac, mSystem, mParamsValuesByNumbers, this, mUserNotificator);
      }
    }

    @Override
    public void onReceiveChannels(String controllerMac, LinkedHashMap<Integer, Integer> channelsValuesByNumbers) {
      MivoLinLogWriter.getInstance().addLog(TAG_LOG + "onReceiveChannels() controllerMac = " + controllerMac + ", channelsValuesByNumbers = " + channelsValuesByNumbers);
      String macConverted = ControllersHelper.formatMac(controllerMac);
      Controller controller = ControllersManager.getInstance().getControllerByIdentifier(mControllerIdentifier);
      // Both MACs go through formatMac before comparing, so formatting differences between the
      // MQTT report and the stored controller do not cause a mismatch. A reply for a different or
      // missing controller is ignored.
      if(controller == null || !ControllersHelper.formatMac(controller.getMAC()).equals(macConverted)){
        MivoLinLogWriter.getInstance().addLog(TAG_LOG + "onReceiveChannels() RETURN, controllerMac == " + (controller == null ? "NULL" : controller.getMAC()) + ", formattedMac = " + macConverted);
        return;
      }

      // Each accepted reply starts its own finish timer; because of mWorking, only the first timer
      // to end reports.
      stopListenAfterTimeout();

      // Numbers are first mapped from MQTT numbering, then the values are converted for the UI
      // using the controller.
      LinkedHashMap<Integer, Integer> channelsNumbersConverted = ControllersMqttHelper.convertEntityNumbersFromMqtt(channelsValuesByNumbers);
      LinkedHashMap<Integer, Integer> channelsValuesByNumbersConverted = ControllersHelper.convertChannelsValuesFromModelForUi(controller, channelsNumbersConverted);

      MivoLinLogWriter.getInstance().addLog(TAG_LOG + "onReceiveChannels() controllerMac = " + controllerMac + ", mControllerIdentifier = " + mControllerIdentifier + ", convertedNumbers = " + channelsNumbersConverted + ", convertedChValues = " + channelsValuesByNumbersConverted);

      // Nothing is passed on once the sender has been stopped or has finished.
      if(mNeedWork && mWorking) {
        mListener.onGetChannels(mWidgetId, mControllerIdentifier, channelsValuesByNumbersConverted);
      }
    }

    @Override
    public void onReceiveParams(String controllerMac, LinkedHashMap<Integer, Integer> paramsValuesByNumbers) {
      MivoLinLogWriter.getInstance().addLog(TAG_LOG + "onReceiveParams() controllerMac = " + controllerMac + ", paramsValuesByNumbers = " + paramsValuesByNumbers);
      // Parameter values are only logged, but they still start the finish timer.
      stopListenAfterTimeout();
    }

    @Override
    public void onFailTask(String controllerMac, IUserNotificator userNotificator) {
      // Only the last remaining sender of the widget reports the failure, so a failure while other
      // senders of the widget are still registered is not reported. The finish that follows can
      // then also send onFinishListenChannels, since mWorking is still true.
      int countOfListenersOfThisWidget = getCountOfListenersOfWidget(mWidgetId);
      MivoLinLogWriter.getInstance().addLog(TAG_LOG + "onFailTask() controllerMac = " + controllerMac + ", mWidgetId = " + mWidgetId + ", countOfListenersOfThisWidget = " + countOfListenersOfThisWidget);
      if(mListener != null && countOfListenersOfThisWidget == 1 && mWorking) {
        mListener.onFailSendTask(mWidgetId, userNotificator);
      }

      onFinishListenDataOfController();
    }

    /**
     * Keeps listening for up to TIMEOUT (5000 ms), polling every TIMEOUT_SLEEP (50 ms), then
     * finishes. When stop() clears mNeedWork, the wait ends within about one poll. Example: a
     * reply at time t finishes at about t + 5000 ms, and replies arriving meanwhile still reach
     * the listener.
     */
    private void stopListenAfterTimeout(){
      final long TIMEOUT = 5000;
      final long TIMEOUT_SLEEP = 50;

      DaemonThread daemonThread = new DaemonThread(new Runnable() {
        @Override
        public void run() {
          long startTime = System.currentTimeMillis();
          long breakTime = startTime + TIMEOUT;
          long currentTime = System.currentTimeMillis();

          while (mNeedWork && breakTime > currentTime){
            try {
              Thread.sleep(TIMEOUT_SLEEP);
            } catch (InterruptedException e) {
              e.printStackTrace();
            }

            currentTime = System.currentTimeMillis();
          }

          onFinishListenDataOfController();
        }
      });
      daemonThread.start();
    }

    private void onFinishListenDataOfController(){
      // Widget -2 returns before any state change, so its sender is neither reported nor removed
      // here.
      if(mWidgetId == -2) return;

      int countOfListenersOfThisWidget;
      boolean working;
      // Same last-sender rule as in onFailTask. The count is taken and the sender removed in one
      // step, so senders finishing at once cannot all see a count above 1.
      // Marking the sender finished makes later calls skip the listener notification, so the
      // finish is reported at most once.
      synchronized (SENDERS){
        countOfListenersOfThisWidget = getCountOfListenersOfWidget(mWidgetId);
        working = mWorking;
        mWorking = false;
        removeSender(this);
      }
      MivoLinLogWriter.getInstance().addLog(TAG_LOG + "onFinishListenDataOfController() mWidgetId = " + mWidgetId + ", countOfListenersOfThisWidget = " + countOfListenersOfThisWidget);
      // Example: with two senders for widget 7, the first to finish counts 2 and stays silent; the
      // second counts 1 and reports.
      if(mListener != null && countOfListenersOfThisWidget == 1 && working) {
        mListener.onFinishListenChannels(mWidgetId);
      }
    }

    /**
     * Becomes false once onFinishListenDataOfController has run for this sender.
     */
    boolean isWorking(){
      return mWorking;
    }

    int getWidgetId(){
      return mWidgetId;
    }

  }
}
