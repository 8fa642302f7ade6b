package com.mivolin.core_1msmartphone.control;

import com.mivolin.core_1msmartphone.AppCore;
import com.mivolin.core_1msmartphone.R;
import com.mivolin.core_1msmartphone.control.ui_callbacks.IDialogConnectionTypeCallback;
import com.mivolin.core_1msmartphone.control.ui_listeners.OnChannelsAndParamsChangeListener;
import com.mivolin.core_1msmartphone.control.ui_listeners.UiExportListener;
import com.mivolin.core_1msmartphone.control.ui_listeners.UiImportListener;
import com.mivolin.core_1msmartphone.model.app.AppStateListener;
import com.mivolin.core_1msmartphone.model.channels.Channel;
import com.mivolin.core_1msmartphone.model.channels.ChannelsHelper;
import com.mivolin.core_1msmartphone.model.channels.channels_group.ChannelsGroupsManager;
import com.mivolin.core_1msmartphone.model.channels.commands.ChannelCommandType;
import com.mivolin.core_1msmartphone.model.channels.commands.ChannelCommandsManager;
import com.mivolin.core_1msmartphone.model.components.DaemonThread;
import com.mivolin.core_1msmartphone.model.config.ConfigManager;
import com.mivolin.core_1msmartphone.model.config.scenario.ScenarioManager;
import com.mivolin.core_1msmartphone.model.controllers.Controller;
import com.mivolin.core_1msmartphone.model.controllers.ControllersHelper;
import com.mivolin.core_1msmartphone.model.controllers.ControllersManager;
import com.mivolin.core_1msmartphone.model.controllers.IDirectControlListener;
import com.mivolin.core_1msmartphone.model.controllers.NetworkDevice;
import com.mivolin.core_1msmartphone.model.controllers.controller_identifier.ControllerIdentifier;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.types.DeaRemoteConfigHelper;
import com.mivolin.core_1msmartphone.model.controllers.home_network_status.HomeNetworkStatusHandler;
import com.mivolin.core_1msmartphone.model.controllers.mode.ControllersChannelsBuilder;
import com.mivolin.core_1msmartphone.model.controllers.mode.ModeType;
import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllerParametersBuilder;
import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllerParametersListener;
import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllersParameter;
import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllersParametersHelper;
import com.mivolin.core_1msmartphone.model.controllers.systems.ControllersSystem_v2;
import com.mivolin.core_1msmartphone.model.controllers.systems.ControllersSystemsManager;
import com.mivolin.core_1msmartphone.model.export_import.ImportHelper;
import com.mivolin.core_1msmartphone.model.location.ILocationListener;
import com.mivolin.core_1msmartphone.model.preferences.PreferencesHelper;
import com.mivolin.core_1msmartphone.model.voice.VoiceCommandsListener;
import com.mivolin.core_1msmartphone.model.voice.VoiceDBManager;
import com.mivolin.core_1msmartphone.model.voice.VoiceData;
import com.mivolin.core_1msmartphone.model.voice.VoicePreferencesHelper;
import com.mivolin.core_1msmartphone.model.widget.widget_microphone.WidgetVoiceListener;
import com.mivolin.core_1msmartphone.utils.AppVersionUtils;
import com.mivolin.core_1msmartphone.utils.DeviceHelper;
import com.mivolin.core_1msmartphone.utils.log.MivoLinLogWriter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Map;

/**
 * Routes UI, voice, import/export and controller events between the UI listener (ui), the model
 * (model) and the singleton managers. Most UI calls check ui for null or catch exceptions, so a
 * missing UI drops notifications instead of failing.
 */
public class Control implements IModel,
                                 AppStateListener,
                                 UiExportListener,
                                 UiImportListener,
                                 ControllerParametersListener,
                                 ILocationListener,
                                 AppVersionUtils.IAppVersionCallback,
                                 IDialogConnectionTypeCallback, HomeNetworkStatusHandler.IHomeNetworkStatusHandlerCallback, ImportHelper.IImportListener, VoiceCommandsListener.IVoiceCommandsListenerCallback {

    private boolean mVoiceListeningFromWidget;
    private MainUiControllersListener ui;
    /**
     * Insertion-ordered and duplicate-free, so the same text is queued only once and texts keep
     * the order they were added. Every access must lock on this set, as clearTextForSpeakAloud()
     * does.
     */
    private final LinkedHashSet<String> TEXTS_FOR_SPEAK_ALOUD;
    private ModelListener model;

    //--- Voice commands ---
    /**
     * Private.
     */
    private void sendVoiceCommandOfControllerChannel(final Controller controller, final int channelNumber, final String commandKey, int outModeOutValue) {
        // An unknown channel number is logged and dropped, and nothing is sent to the model.
        Channel channel = ChannelsHelper.getChannelByNumb(controller.getChannels(), channelNumber);
        if (null == channel) {
            MivoLinLogWriter.getInstance().addLog("Control sendVoiceCommandOfControllerChannel() channel is NULL");
            return;
        }
        // The key must be one of the commands allowed for this controller's type and mode. Any
        // other key is rejected here, so the mapping below only sees allowed keys.
        if (!ControllersHelper.getCommandsKeysOfControllerChannelByControllerTypeAndMode(controller, channel)
                .contains(commandKey)) {
            MivoLinLogWriter.getInstance().addLog("Control sendVoiceCommandOfControllerChannel() failed command for controller channel, controllerType = " +
                                                   controller.getType() + ", channelNumber = " + channelNumber + ", commandKey = " + commandKey);
            return;
        }
        //==> prepare channel value
        int channelValue = 0;
        // Maps keys to values: OutOn sends 1, OutOff 0, OutOpen 100, OutClose 25, and OutSetValue
        // passes outModeOutValue through. Any other allowed key sends 0. The channel number is
        // cast to byte, so a number above 127 wraps (200 becomes -56). model must implement
        // IDirectControlListener or the cast throws.
        if (commandKey.equals(ChannelCommandType.OutOn.toString()))
            channelValue = 1;
        else if (commandKey.equals(ChannelCommandType.OutOff.toString()))
            channelValue = 0;
        else if (commandKey.equals(ChannelCommandType.OutSetValue.toString()))
            channelValue = outModeOutValue;
        else if (commandKey.equals(ChannelCommandType.OutOpen.toString()))
            channelValue = 100;
        else if (commandKey.equals(ChannelCommandType.OutClose.toString()))
            channelValue = 25;
        ((IDirectControlListener) model).onChannelValueChanged(
                controller.getIdentifier(),
                (byte) channelNumber, channelValue);
    }

    /**
     * Private.
     */
    private void sendVoiceCommandOfControllerParam(final Controller controller, int paramNumber, String commandKey, int outModeInValue) {
        // An unknown parameter number is logged and dropped, and nothing is sent.
        ControllersParameter param = controller.getParam(paramNumber);
        if (null == param) {
            MivoLinLogWriter.getInstance().addLog("Control sendVoiceCommandOfControllerParam() param is NULL");
            return;
        }
        if (!ControllersHelper.getCommandsKeysOfControllerParamByControllerTypeAndMode(controller, param)
                .contains(commandKey)) {
            MivoLinLogWriter.getInstance().addLog("Control sendVoiceCommandOfControllerParam() failed command for controller channel, controllerType = " +
                    controller.getType() + ", paramNumber = " + paramNumber + ", commandKey = " + commandKey);
            return;
        }
        //--- calculate paramValue ---
        int paramValue = ControllersHelper.getParamValueOfController(controller, paramNumber, commandKey, outModeInValue);
        // VALUE_UNDEFINED is the helper's sentinel for "no value for this key". Sending it would
        // write the sentinel into the parameter, so the command is dropped instead.
        if (paramValue == ControllersParametersHelper.VALUE_UNDEFINED) {
            MivoLinLogWriter.getInstance().addLog("Control sendVoiceCommandOfControllerParam() failed command, because paramValue is undefined");
            return;
        }
        //--- create map ---
        Map<Integer, Integer> paramsNumbersAndValues = new HashMap<>();
        // The model takes a batch of parameters, so this single value is wrapped in a one-entry
        // map.
        paramsNumbersAndValues.put(paramNumber, paramValue);
        //--- call model ---
        ((IDirectControlListener) model).onParamValueChanged(controller.getIdentifier(), paramsNumbersAndValues);
    }

    /**
     * Private.
     * @param errorTitle
     * @param errorMessage
     */
    private void onVoiceCommandError(final String errorTitle, final String errorMessage) {
        // Title and message are joined with CRLF. A null ui throws here and is caught and logged
        // like any other UI failure.
        String error = errorTitle + "\r\n" + errorMessage;
        try {
            ui.notifyUserVoiceCommandError(error);
        }
        catch (Exception ex) {
            MivoLinLogWriter.getInstance().addLog("Control onVoiceCommandError() Exception = " + ex);
        }
    }

    /**
     * Voice tags and config entities are cleaned for the same identifiers, voice tags first. In
     * the config step, affected scenario titles are read before their entities are replaced. After
     * replacement, the lookup by these identifiers would no longer find them, and the user would
     * not be told to check those scenarios.
     */
    public void onControllersRemoved(Collection<ControllerIdentifier> controllersIdentifiers, String voiceMessageTextToSpeakAloud) {
        saveCommonInfoForLogs();
        //--- voice tags of removed controllers ---
        removeVoiceTagsOfControllersAndItsChildrenEntitiesFromDb(controllersIdentifiers);
        //--- config entities of controllers ---
        removeControllersAndItsChildrenEntitiesFromConfigDb(controllersIdentifiers, voiceMessageTextToSpeakAloud);
    }

    /**
     * Private.
     * @param controllersIdentifiers
     */
    private void removeVoiceTagsOfControllersAndItsChildrenEntitiesFromDb(Collection<ControllerIdentifier> controllersIdentifiers) {
        VoiceDBManager.getInstance().removeControllersAndItsChildrenEntitiesFromDb(controllersIdentifiers);
    }

    /**
     * Private.
     * @param controllersIdentifiers
     * @param voiceMessageTextToSpeakAloud
     */
    private void removeControllersAndItsChildrenEntitiesFromConfigDb(Collection<ControllerIdentifier> controllersIdentifiers, String voiceMessageTextToSpeakAloud) {
        //--> get affected scenarios titles
        LinkedHashSet<String> scenariosTitles =
                ConfigManager.getInstance()
                        .getScenariosTitlesByControllersUids(controllersIdentifiers);
        //--> replace entities in scenarios by undefined controller
        ConfigManager.getInstance()
                .replaceControllersAndItsChildrenEntitiesInScenariosByUndefinedController(
                        controllersIdentifiers, voiceMessageTextToSpeakAloud);
        //--> need notify user only if has affected scenarios !
        if (scenariosTitles.size() > 0)
            ui.needCheckScenariosByUser(scenariosTitles);
    }

    /**
     * The same collection is passed to both steps in turn. If it were emptied after the voice
     * step, the config step would find no affected scenarios and the user would not be notified.
     */
    public void onControlGroupsRemoved(Collection<String> controlGroupsKeys) {
        // !!! Do not clear controlGroupsKeys here !!!
        //--- voice tags of removed control groups ---
        removeVoiceTagsOfControlGroupsFromDb(controlGroupsKeys);
        //--- config entities of control groups ---
        removeControlGroupsFromConfigDb(controlGroupsKeys);
    }

    /**
     * Private.
     * @param controlGroupsKeys
     */
    private void removeVoiceTagsOfControlGroupsFromDb(Collection<String> controlGroupsKeys) {
        VoiceDBManager.getInstance().removeControlGroups(controlGroupsKeys);
    }

    /**
     * Private.
     * @param controlGroupsKeys
     */
    private void removeControlGroupsFromConfigDb(Collection<String> controlGroupsKeys) {
        //--> get affected scenarios titles
        LinkedHashSet<String> scenariosTitles =
                ConfigManager.getInstance()
                        .getScenariosTitlesByControlGroupsKeys(controlGroupsKeys);
        //--> need notify user only if has affected scenarios !
        if (scenariosTitles.size() > 0)
            ui.needCheckScenariosByUser(scenariosTitles);
    }

    /**
     * Predicts which scenarios would break if updatedParams were applied, without changing the
     * live controller. An unknown identifier yields an empty list.
     */
    @Override
    public ArrayList<String> getFailedScenariosTitlesAfterChangeControllerParams(ControllerIdentifier identifier, Map<Integer, Integer> updatedParams) {
        //--- get controller ---
        Controller old_controller = ControllersManager.getInstance().getControllerByIdentifier(identifier);
        if (null == old_controller)
            return new ArrayList<>();
        //===> calculate changed keys of Controller entities by updated Controller params >>>
        //--- get key of entities by configs keys ---
        LinkedHashMap<String, HashSet<String>> entitiesKeysByConfigsKeys = ConfigManager.getInstance().getKeysOfControllerEntitiesByScenariosKeys(old_controller);
        //--- copy controller ---
        NetworkDevice network_device = new NetworkDevice();
        // The copy is built from the type's default channels and parameters, not the old
        // controller's current ones. The difference computed below is old controller versus this
        // copy after updatedParams are applied.
        network_device.setType(old_controller.getType());
        network_device.setChannels(ControllersChannelsBuilder.buildDefaultChannels(old_controller.getType()));
        network_device.setParameters(ControllerParametersBuilder.build(old_controller.getType()));
        network_device.setMAC(old_controller.getMAC());
        MivoLinLogWriter.getInstance().addLog("Control getFailedScenariosTitlesAfterChangeControllerParams() call new Controller()");
        Controller new_controller = new Controller(
                network_device,
                old_controller.getIdentifier(),
                old_controller.getHomeNetworkSsidHash(),
                old_controller.getHomeNetworkPasswordHash(),
                old_controller.getHomeNetworkData(),
                old_controller.getPartnerId(),
                old_controller.getMacNetInterface());
        //--- update params in the copy controller ---
        ControllersHelper.setParametersToController(new_controller, updatedParams);
        //--- get changed entities of controller by configs keys ---
        HashSet<String> changedControllerEntitiesKeys =
                ControllersHelper.getKeysOfDifferentEntities(old_controller, new_controller);
        // Ordered like entitiesKeysByConfigsKeys (a LinkedHashMap), so the titles come back in
        // scenario order. Each config key appears at most once.
        LinkedHashSet<String> failedConfigKeys = new LinkedHashSet<>();
        for (String configKey : entitiesKeysByConfigsKeys.keySet()) {
            for (String changedKey : changedControllerEntitiesKeys) {
                if (entitiesKeysByConfigsKeys.get(configKey).contains(changedKey)) {
                    failedConfigKeys.add(configKey);
                    // One shared changed key is enough to mark a config as failed, so the rest
                    // need not be checked.
                    break;
                }
            }
        }
        //<=== calculate changed entities of Controller by updated Controller params <<<
        return ScenarioManager.getInstance().getScenariosTitlesByKeys(failedConfigKeys);
    }

    public void onControllerAdded(Controller newController) {
        saveCommonInfoForLogs();
        //--- voice tags ---
        addControllerToVoiceDbInNewThread(newController);
    }

    /**
     * Private.
     * @param newController
     */
    private void addControllerToVoiceDbInNewThread(final Controller newController) {
        // Runs on a new thread, so onControllerAdded returns before the controller is in the voice
        // data. Voice commands for it may not resolve right away.
        new DaemonThread(new Runnable() {
            @Override
            public void run() {
                VoiceData.addController(newController);
            }
        }).start();
    }

    public void onControlGroupCreated(String newControlGroupKey) {
        //--- voice tags ---
        addGroupToVoiceDb(newControlGroupKey);
    }

    /**
     * Private.
     * @param newControlGroupKey
     */
    private void addGroupToVoiceDb(final String newControlGroupKey) {
        // Same as for controllers: the group reaches the voice data only after the caller has
        // returned.
        new DaemonThread(new Runnable() {
            @Override
            public void run() {
                VoiceData.addNewControlGroup(newControlGroupKey);
            }
        }).start();
    }

    //--- speech ---
    /**
     * Speak aloud.
     * @param text
     * @param isNeedForceSpeakAloud - determines do we notify user forced or not.
     */
    private void speakAloudWithSuspendVoiceListening(String text, boolean isNeedForceSpeakAloud) {
        // Without the force flag, nothing is spoken when voice notifications are disabled in
        // preferences.
        if (!isNeedForceSpeakAloud && !PreferencesHelper.isVoiceNotificationsEnable())
            return;
        if (null != ui)
            ui.speakAloud(text);
    }

    public void onStopSpeaking() {
        // Pending texts are dropped before the UI is told, so nothing queued earlier is spoken
        // after the stop.
        clearTextForSpeakAloud();
        if (null != ui)
            ui.onStopSpeaking();
    }

    /**
     * Clear text for speaking aloud.
     */
    private void clearTextForSpeakAloud() {
        synchronized (TEXTS_FOR_SPEAK_ALOUD) {
            TEXTS_FOR_SPEAK_ALOUD.clear();
        }
    }

    /**
     * A single-attempt preference, or listening started from the widget, ends listening for good.
     * Otherwise listening is suspended and then restarted automatically.
     */
    public void onErrorVoiceListening() {
        if (PreferencesHelper.isVoiceControlOneAttempt() ||
            mVoiceListeningFromWidget) {
            stopVoiceListening();
            return;
        }
        //suspend listening
        suspendVoiceListening();
    }

    /**
     * The "stopped by user" flag is set first. The restart thread in suspendVoiceListening()
     * checks it when it runs, so a stop made before then cancels the restart.
     */
    private void stopVoiceListening() {
        //set flag it was stopping by user
        VoicePreferencesHelper.setWasStopByUser(true);
        //--- model ---
        VoiceCommandsListener.getInstance().stopListening();
        //--- UI ---
        try {
            // UI and widget are notified in separate try blocks, so a failure in one still lets
            // the other be told.
            if (null != ui)
                ui.onVoiceListeningStop();
        }
        catch (Exception ex) {
            MivoLinLogWriter.getInstance().addLog("Control stopVoiceListening() ui Exception = " + ex);
        }
        //--- Widget ---
        try {
            WidgetVoiceListener.getInstance().onStopListening();
        }
        catch (Exception ex) {
            MivoLinLogWriter.getInstance().addLog("Control stopVoiceListening() widget Exception = " + ex);
        }
    }

    /**
     * Private.
     */
    private void suspendVoiceListening() {
        //notify voiceListener about suspending
        VoiceCommandsListener.getInstance().setSuspendNextStartListening(true);
        //update UI
        if (null != ui)
            ui.onSuspendVoiceListening();
        //runnable for resuming listening
        DaemonThread daemonThread = new DaemonThread(new Runnable() {
            // The flag and ui are read when the thread runs, not when it is created. A stop or UI
            // detach in between prevents the restart.
            @Override
            public void run() {
                try {
                    Thread.sleep(0L);
                }
                catch (InterruptedException ex) {
                    ex.printStackTrace();
                }
                //restart listening if it was not stopped by user
                if (!VoicePreferencesHelper.wasStopByUser() &&
                        null != ui) {
                    ui.restartVoiceListening();
                }
            }
        });
        daemonThread.start();
    }

    @Override
    public void notifyUserVoiceNotificationsAreDisabled() {
        if (null != ui)
            ui.notifyUserVoiceNotificationsAreDisabled();
    }

    /**
     * It takes place in case if speaking aloud is impossible, because default language is not on default list.
     */
    private boolean wasNotifDefLanguageNotAvailableForSpeech;


    public void defaultLanguageNotAvailableForSpeech() {
        //return if has been already notification
        if (wasNotifDefLanguageNotAvailableForSpeech)
            return;
        // Set before the UI call, so the user is notified at most once per Control instance, even
        // if that call throws.
        wasNotifDefLanguageNotAvailableForSpeech = true;
        Locale locale = Locale.getDefault();
        String defLanguage =  locale.getDisplayLanguage();
        MivoLinLogWriter.getInstance().addLog("Control defaultLanguageNotAvailableForSpeech() defaultLanguage = " + defLanguage);
        try {
            ui.notifyUserDefaultLanguageNotAvailableForSpeech(defLanguage);
        }
        catch (Exception ex) {
            MivoLinLogWriter.getInstance().addLog("Control defaultLanguageNotAvailableForSpeech() Exception = " + ex);
        }
    }

    @Override
    public String getAndroidDeviceType() {
        String type;
        // Chooses the tablet or phone label from the stored device preference, not from the
        // current screen.
        if (DeviceHelper.isTabletByStoredPref())
            type = AppCore.getContext().getString(R.string.tablet_of);
        else
            type = AppCore.getContext().getString(R.string.phone_of);
        return type;
    }

    @Override
    public void onCommandRemoveControllersFromUser(final Collection<ControllerIdentifier> controllersIdentifiers) {
        //in new thread
        DaemonThread daemonThread = new DaemonThread(new Runnable() {
            @Override
            public void run() {
                // The mode is read on the background thread when it runs. A mode change between
                // the call and the run decides which path is taken.
                if (isRemovingOfControllersAvailableByMode())
                    resetAndRemoveControllersFromActiveSystem(controllersIdentifiers);
                else
                    doNotResetAndRemoveControllersFromActiveSystem(controllersIdentifiers);
            }
        });
        daemonThread.start();
    }

    @Override
    public boolean needAddTextForDialogOfRemovingOfControllers() {
        // Extra dialog text is needed exactly when removal is not available in the current mode.
        return !isRemovingOfControllersAvailableByMode();
    }

    @Override
    public boolean isRemovingOfControllersAvailableByMode() {
        // Removal is available in every mode except Cloud.
        return (ControllersManager.getInstance().getMode().getType() != ModeType.Cloud);
    }

    //>>>---------- Export ------------
    @Override
    public void saveUiParamsOfController(Controller controller,
                                         int version_for_all_user_params,
                                         int version_for_deaDrive_channelsTitles,
                                         Map<Integer, String> paramsNamesFromUser,
                                         Map<Integer, ArrayList<String>> channelsTitlesFromUser,
                                         int versionDataForChannelsGroups,
                                         Map<String, String> channelsGroupsNamesFromUser) {
        //--- check ---
        if (null == controller)
            return;
        //--- save all user params---
        try {
            // Each of the three saves has its own try block, so a failure in one does not skip the
            // others. A null controller saves nothing.
            ControllersManager.getInstance().saveAllUiParams(controller.getIdentifier(),
                                                            version_for_all_user_params,
                                                            version_for_deaDrive_channelsTitles,
                                                            paramsNamesFromUser);
        }
        catch (Exception ex) {
            MivoLinLogWriter.getInstance().addLog("Control saveUiParamsOfController() saveAllUiParams Exception = " + ex);
        }
        //--- save channels commands titles ---
        try {
            ChannelCommandsManager.getInstance().saveChannelsCommandsTitlesInDb(
                                                            controller.getMAC(),
                                                            channelsTitlesFromUser,
                                                            versionDataForChannelsGroups);
        }
        catch (Exception ex) {
            MivoLinLogWriter.getInstance().addLog("Control saveUiParamsOfController() saveChannelsCommandsTitlesInDb Exception = " + ex);
        }
        //--- update channels groups names ---
        try {
            ChannelsGroupsManager.getInstance().updateGroupsNames(channelsGroupsNamesFromUser);
        }
        catch (Exception ex) {
            MivoLinLogWriter.getInstance().addLog("Control saveUiParamsOfController() updateGroupsNames Exception = " + ex);
        }
    }

    //DEA DRIVE Remote Config >>>
    @Override
    public void startDeaDriveRemoteConfig(ControllerIdentifier controllerIdentifier,
                                          String symbolOfRemoteConfiguratorDeviceCode,
                                          int hours,
                                          int minutes) {
        // The hours and minutes are logged before conversion. The hardware timeout comes from
        // DeaRemoteConfigHelper. With no model, only the log entry is written.
        MivoLinLogWriter.getInstance().addLog("Control startDeaDriveRemoteConfig() code = " + symbolOfRemoteConfiguratorDeviceCode +
                                              ", hours = " + hours + ", minutes = " + minutes);
        //--- calculate rem config timeout ---
        int hwTimeout = DeaRemoteConfigHelper.calculateRemoteConfigTimeout(hours, minutes);
        //--- call model ---
        if (null != model)
            model.sendCommand_DeaDriveStartRemoteConfig(controllerIdentifier, symbolOfRemoteConfiguratorDeviceCode, hwTimeout);
    }

    @Override
    public void stopDeaDriveRemoteConfig(ControllerIdentifier controllerIdentifier) {
        MivoLinLogWriter.getInstance().addLog("Control stopDeaDriveRemoteConfig() ");
        //--- call model ---
        if (null != model)
            model.sendCommand_DeaDriveStopRemoteConfig(controllerIdentifier);
    }
    //<<< DEA DRIVE Remote Config <<<

    @Override
    public void saveControllerIcon(ControllerIdentifier identifier, String iconName) {
        if (null != model)
            model.saveControllerIcon(identifier, iconName);
    }

    @Override
    public void saveControllerAliasAndIcon(ControllerIdentifier identifier, String alias, String iconName) {
        if (null != model)
            model.saveControllerAliasAndIcon(identifier, alias, iconName);
    }

    // <<<---------- Export ------------

    // >>>---------- Import ------------
    @Override
    public void onUserInputHomeNetworkData(String homeNetworkSystemHash, String ssid, String password) {
        // Only the password length is logged. A null password throws here, before the system is
        // looked up.
        MivoLinLogWriter.getInstance().addLog("Control onUserInputHomeNetworkData() systemKey = " + homeNetworkSystemHash +
                ", ssid = " + ssid +
                ", password.length = " + password.length());
        //--- retrieve system ---
        ControllersSystem_v2 system = ControllersSystemsManager.getInstance().getSystemByKey(homeNetworkSystemHash);
        if (null == system) {
            MivoLinLogWriter.getInstance().addLog("Control onUserInputHomeNetworkData() RETURN, system == NULL, systemKey = " + homeNetworkSystemHash);
            return;
        }
        //--- does home network data is different ? ---
        boolean isDifferentSsid = !(system.getHomeNetworkSsid().equals(ssid));
        boolean isDifferentPass = !(system.getHomeNetworkPassword().equals(password));
        // The home network is changed only when the SSID or the password differs. Re-entering
        // identical data makes no call.
        boolean isNeedChangeSystemHomeNetworkData = isDifferentSsid || isDifferentPass;
        if (isNeedChangeSystemHomeNetworkData) {
            MivoLinLogWriter.getInstance().addLog("Control onUserInputHomeNetworkData() call changeSystemHomeNetwork()");
            ControllersSystemsManager.getInstance().changeSystemHomeNetwork(homeNetworkSystemHash, ssid, password);
        }
    }

    @Override
    public void onCommandFromUser_ChangeChannelsValues(LinkedHashMap<ControllerIdentifier, LinkedHashMap<Integer, Integer>> controllerChannelsValues) {
        if (null == controllerChannelsValues)
            return;
        //--- call model ---
        try {
            // The whole loop is inside one try, so an exception for one controller skips all
            // controllers after it. model must implement IDirectControlListener.
            IDirectControlListener directControlListener = (IDirectControlListener) model;
            LinkedHashMap<Integer, Integer> channelsNumbersAndValues;
            for (ControllerIdentifier identifier : controllerChannelsValues.keySet()) {
                channelsNumbersAndValues = controllerChannelsValues.get(identifier);
                // Null or empty channel maps are skipped. The others are sent in the caller's
                // insertion order.
                if (null != channelsNumbersAndValues && channelsNumbersAndValues.size() > 0) {
                    directControlListener.onChannelsValuesChanged(
                            identifier,
                            channelsNumbersAndValues);
                }
            }
        }
        catch (Exception ex) {
            MivoLinLogWriter.getInstance().addLog("Control onCommandFromUser_ChangeChannelsValues() Exception = " + ex);
        }
    }

    @Override
    public void onCommandFromUser_ChangeParamsValues(Map<ControllerIdentifier, Map<Integer, Integer>> controllerParamsValues) {
        // Null and empty input both return without touching the model.
        if (null == controllerParamsValues || controllerParamsValues.size() == 0)
            return;
        //--- call model ---
        try {
            IDirectControlListener directControlListener = (IDirectControlListener) model;
            Map<Integer, Integer> paramsNumbersAndValues;
            for (ControllerIdentifier identifier : controllerParamsValues.keySet()) {
                paramsNumbersAndValues = controllerParamsValues.get(identifier);
                // Null or empty parameter maps are skipped. As with channels, one exception ends
                // the loop for the remaining controllers.
                if (null != paramsNumbersAndValues && paramsNumbersAndValues.size() > 0) {
                    directControlListener.onParamValueChanged(
                            identifier,
                            paramsNumbersAndValues);
                }
            }
        }
        catch (Exception ex) {
            MivoLinLogWriter.getInstance().addLog("Control onCommandFromUser_ChangeParamsValues() Exception = " + ex);
        }
    }

    //----------- For life monitoring of Controller:
    @Override
    public void subscribeController(ControllerIdentifier controllerIdentifier, OnChannelsAndParamsChangeListener listener) {
        // Every subscribe should be paired with unsubscribeController using the same identifier
        // and listener.
        ControllersManager.getInstance().addControllerChannelsListener(controllerIdentifier, listener);
    }

    @Override
    public void unsubscribeController(ControllerIdentifier controllerIdentifier, OnChannelsAndParamsChangeListener listener) {
        ControllersManager.getInstance().removeControllerChannelsListener(controllerIdentifier, listener);
    }

    @Override
    public boolean isControllerActive(ControllerIdentifier controllerIdentifier) {
        return ControllersManager.getInstance().isControllerActive(controllerIdentifier);
    }

    @Override
    public Controller getController(ControllerIdentifier controllerIdentifier) {
        return ControllersManager.getInstance().getControllerByIdentifier(controllerIdentifier);
    }

    @Override
    public LinkedHashSet<Controller> getControllersOfActiveSystem() {
        return ControllersManager.getInstance().getControllersOfActiveSystem();
    }

}
