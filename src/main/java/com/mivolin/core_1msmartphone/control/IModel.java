/*
 * Declares the operations a user interface calls on the application model: setup and lifecycle,
 * controller and system management, firmware updates, channel and parameter commands, voice
 * control, import and export, and dialog callbacks. Most methods return void, so anything they
 * produce has to come back by another route. The routes declared here are the
 * MainUiControllersListener passed to setUi, the listeners registered by the setUi…Listener
 * methods, and callback arguments such as IRemoveSystemCallback and IUserNotificator. Controllers
 * are addressed by ControllerIdentifier, and systems by a String key or a ControllersSystem_v2
 * object.
 */
package com.mivolin.core_1msmartphone.control;

import android.app.Activity;
import android.content.Context;

import com.mivolin.core_1msmartphone.IAppFeatures;
import com.mivolin.core_1msmartphone.control.controller_timers.IControllerTimersView;
import com.mivolin.core_1msmartphone.control.ui_callbacks.IDialogConnectionTypeCallback;
import com.mivolin.core_1msmartphone.control.ui_callbacks.IDialogControllerTimersCallback;
import com.mivolin.core_1msmartphone.control.ui_listeners.OnChannelsAndParamsChangeListener;
import com.mivolin.core_1msmartphone.control.ui_listeners.UiExportListener;
import com.mivolin.core_1msmartphone.control.ui_listeners.UiImportListener;
import com.mivolin.core_1msmartphone.control.ui_listeners.UiTaskListener;
import com.mivolin.core_1msmartphone.model.app.AppState;
import com.mivolin.core_1msmartphone.model.channels.channels_group.ChannelsGroup;
import com.mivolin.core_1msmartphone.model.channels.channels_group.ChannelsGroupCommand;
import com.mivolin.core_1msmartphone.model.config.pack.ConfigPacker;
import com.mivolin.core_1msmartphone.model.controllers.Controller;
import com.mivolin.core_1msmartphone.model.controllers.controller_identifier.ControllerIdentifier;
import com.mivolin.core_1msmartphone.model.controllers.menu.ControllerMenuItemData;
import com.mivolin.core_1msmartphone.model.controllers.systems.ControllersSystem_v2;
import com.mivolin.core_1msmartphone.model.export_import.ExportSettings;
import com.mivolin.core_1msmartphone.model.widget.IWidgetsUi;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;

public interface IModel
{
    void onResumeMainActivity();

    /**
     * The argument is the UI-side counterpart interface. Several of its methods share name and
     * signature with methods here, for example askApplyChangesFailedScenarios,
     * notifyUserVoiceNotificationsAreDisabled, notifyUserPermissionAddRemoveControllersNotGranted
     * and stopDialog.
     */
    void setUi(MainUiControllersListener ui);

    boolean isUiReady();

    void setUiReady(boolean uiReady);

    void notifyUserPermissionAddRemoveControllersNotGranted();

    void notifyUserVoiceNotificationsAreDisabled();

    void getStatistics(ControllerIdentifier identifier);

    void saveControllerAliasAndIcon(ControllerIdentifier identifier, String alias, String iconName);

    void saveControllerIcon(ControllerIdentifier identifier, String icon);

    boolean isControllerActive(ControllerIdentifier identifier);

    /**
     * Takes the Controller object itself rather than its identifier. The UI state comes as
     * separate values: two plain ints, a selected index, options mapping Integer to one String,
     * params mapping Integer to a list of Strings, and flags keyed by String.
     */
    void saveUiParamsOfController(Controller controller, int type, int mode, Map<Integer, String> options, Map<Integer, ArrayList<String>> params,
                                  int selectedIndex, Map<String, String> flags);

    void activateChannelFromUi(ControllerIdentifier identifier, int channelId);

    void deactivateChannelFromUi(ControllerIdentifier identifier, int channelId);

    void setActiveControllerFromUi(ControllerIdentifier identifier);

    /**
     * Takes the same two arguments as unsubscribeController. The listener type is the one
     * MainUiControllersListener receives in onParamsValuesChanged, onChannelsValuesChanged,
     * onReceiveTimeInController and the add and remove group-view methods.
     */
    void subscribeController(ControllerIdentifier identifier, OnChannelsAndParamsChangeListener listener);

    void unsubscribeController(ControllerIdentifier identifier, OnChannelsAndParamsChangeListener listener);

    LinkedHashSet<Controller> getControllersOfActiveSystem();

    Controller getController(ControllerIdentifier identifier);

    void tryScanFreeControllersFromUi();

    boolean isChangingScreenOrientationByOwnApp();

    void onChangedScreenOrientation();

    void tryAddController_ApConnection(String ssid, ControllerIdentifier identifier);

    /**
     * The second argument is a raw Class with no type parameter, so any Class object fits the
     * signature.
     */
    void init(IAppFeatures appFeatures, Class mainActivityClass, IWidgetsUi widgetsUi);

    void startWorkWithControllersFromUi(final Context context);

    boolean isSetHomeNetworkInActiveSystem();

    void onStartRestoreSystemsFromBackup();

    void onFinishRestoreSystemsFromBackup();

    void stopWorkWithControllersFromUi();

    void stopAddControllersFromUi();

    void stopFromUi();

    void startWorkWithSystemFromUi(Context context, String systemKey);

    void onSystemHomeNetworkDataChangedFromUi();

    void startExportFromUi();

    void onExportFinishedFromUi();

    boolean isRemovingOfControllersAvailableByMode();

    void setAppState(AppState appState);

    void offFromUi();

    void clearDataFromUi();

    /**
     * Besides the system key, the caller states whether controllers are included. It also supplies
     * an IRemoveSystemCallback, whose two methods each receive a system key string.
     */
    void removeSystemFromUi(String systemKey, boolean withControllers, IRemoveSystemCallback callback);

    void removeControllersFromUi(Collection<ControllerIdentifier> controllers);

    /**
     * Unlike removeSystemFromUi, this takes the ControllersSystem_v2 object itself plus a boolean
     * flag, and no callback.
     */
    void removeActiveSystemFromUi(ControllersSystem_v2 system, boolean isSystemUpdated);

    void onCommandRemoveControllersFromUser(Collection<ControllerIdentifier> identifiers);

    boolean needAddTextForDialogOfRemovingOfControllers();

    /**
     * Takes an insertion-ordered LinkedHashSet of identifiers, the same set type as
     * onConfirmUpdateFirmwareMultiplyAfterShowUpdateInfo.
     * MainUiControllersListener.showFirmwareUpdateInfo has isMultiply and isUserInitiated flags
     * whose names match this pair and the single-controller pair.
     */
    void updateFirmwareMultiply(LinkedHashSet<ControllerIdentifier> controllersForUpdate);

    ControllersSystem_v2 getActiveSystem();

    void updateFirmwareSingle(ControllerIdentifier identifier, boolean isUserInitiated);

    LinkedHashSet<ControllersSystem_v2> getAllSystems();

    ControllersSystem_v2 getSystemByKey(String systemKey);

    void onConfirmUpdateFirmwareSingleAfterShowUpdateInfo(ControllerIdentifier identifier, boolean isUserInitiated);

    void onConfirmUpdateFirmwareMultiplyAfterShowUpdateInfo(LinkedHashSet<ControllerIdentifier> controllersForUpdate);

    void onChangeSystemNameByUser(String systemKey, String systemName);

    void onEnteredInSystemFromUi(String systemKey);

    void setActiveSystem(String systemKey);

    void onUserInputHomeNetworkData(String ssid, String password, String encryption);

    void onHardwareParamsOfControllerDisable(ControllerIdentifier identifier);

    void onHardwareParamsSentFailed(ControllerIdentifier identifier);

    void onChangeControllerAliasByUser(ControllerIdentifier identifier, String alias);

    void setCurrentTaskCanceledFromUi(boolean cancelCurrentTask);

    /**
     * Returns an ArrayList of titles, which satisfies the Collection parameter of
     * askApplyChangesFailedScenarios. For example, a result holding two titles can be passed
     * straight in. The params map is Integer to Integer, the same inner shape as
     * onCommandFromUser_ChangeParamsValues.
     */
    ArrayList<String> getFailedScenariosTitlesAfterChangeControllerParams(final ControllerIdentifier identifier, Map<Integer, Integer> params);

    void askApplyChangesFailedScenarios(Collection<String> titles);

    void onSelectControllerForConnection(ControllerIdentifier identifier);

    void cancelCurrentTaskFromUi();

    void setTimeSelectedControllers(LinkedHashSet<ControllerIdentifier> identifiersSelectedControllers);

    void onControllerTabSelected(ControllerIdentifier identifier);


    //------------------------------------------------------------------------------------------------------------------
    // VOICE CONTROL
    //------------------------------------------------------------------------------------------------------------------
    boolean isFirstLaunch();

    void setFirstLaunchCompleted();

    void onUserSetImportMode();

    void onUserAllowToTurnOnWiFi();

    void onVoiceCommand(String command);

    void stopVoiceControlByUser();

    void onUserGrantedLocationPermission();

    /**
     * The IUserNotificator argument offers notify, notifySuccess and notifyError, each taking one
     * message string.
     */
    void toggleVoiceControlState(boolean isActivate, IUserNotificator notificator);

    void startImportFromUi();

    //------------------------------------------------------------------------------------------------------------------
    // CONTROLLER CONTROL
    //------------------------------------------------------------------------------------------------------------------
    void rebootControllersMultiply(LinkedHashSet<ControllerIdentifier> identifiers);

    void rebootController(ControllerIdentifier identifier);

    void onClickControllerMenu(ControllerIdentifier controllerIdentifier, boolean onControllersListToUser);

    /**
     * Values for several controllers arrive in one call, as a map from identifier to an
     * Integer-to-Integer map. Both levels are plain Map, so unlike the channel variant below, no
     * iteration order is promised.
     */
    void onCommandFromUser_ChangeParamsValues(Map<ControllerIdentifier, Map<Integer, Integer>> params);

    /**
     * Both levels are LinkedHashMap, so insertion order is kept. For example, one controller whose
     * entries were inserted as 1=0 then 2=50 is a one-entry outer map whose inner map iterates key
     * 1 before key 2.
     */
    void onCommandFromUser_ChangeChannelsValues(LinkedHashMap<ControllerIdentifier, LinkedHashMap<Integer, Integer>> channels);

    void onCommandStopSpeakAloudFromUser();

    void verifyWiFiStateChangePermission();

    void handleWiFiSecurityException(Exception e);

    void handleWiFiChangeStateException(Exception e);

    void stopUpdateFirmware();

    void stopDialog();

    String getAndroidDeviceType();

    /**
     * The timezone is a String and daylight time (setDaylightTime) is a boolean, both set per
     * system key. getTimeZoneOffsetOfSystem returns a String for the same kind of key.
     */
    void setTimezoneOfSystem(String systemKey, String value);

    void setDaylightTime(String systemKey, boolean isDST);

    void onClickAddControllerToActiveSystem();

    /**
     * onControllersListToUser tells whether the menu was opened from the controllers list.
     * timersView is passed along for items that involve timers.
     */
    void onClickControllerMenuItem(final ControllerMenuItemData item, boolean onControllersListToUser, final IControllerTimersView timersView);

    void onEnterInControllerParameters();

    void onImportQrCodeScanned(String qrCode);

    String getCommonInfoForLog();

    String getKeyOfLastActiveSystem();

    String getTimeZoneOffsetOfSystem(String systemKey);

    void logAnalyticsData_StartWork();

    void updateApplicationFromPlayMarket(Activity activity, int requestCode);

    boolean isAvailableNewFirmware(ControllerIdentifier identifier);


    void onLocationSettingsDialogClosed();

    void startExportingFromUi();

    void exportDataToAnotherMobile(ExportSettings settings, ConfigPacker.IConfigPackerListener listener);

    void tryGetLocationForSystemSettings(String systemKey);

    /**
     * The three console methods each take a ChannelsGroup. Activation has two variants, previous
     * parameters and new parameters, which match in name the
     * notifyUserNotAvailableActivateConsoleWith…ByMqtt methods on MainUiControllersListener.
     */
    void activateConsoleWithPrevParamsFromUi(ChannelsGroup group);

    void activateConsoleWithNewParamsFromUi(ChannelsGroup group);

    void deactivateConsoleFromUi(ChannelsGroup group);

    void testChannelsGroupAfterActivation(ChannelsGroup group, ChannelsGroupCommand command);

    /**
     * Here the group is a String rather than a ChannelsGroup, the same type as in
     * MainUiControllersListener.setActiveControlGroup.
     */
    void goToIndividualControlFragment(String group, ControllerIdentifier identifier);

    /**
     * controllerResponseTimeout is given in the same int form as controlValue;
     * stopDeaDriveRemoteConfig takes only the identifier.
     */
    void startDeaDriveRemoteConfig(ControllerIdentifier identifier, String controllerName, int controlValue, int controllerResponseTimeout);

    void stopDeaDriveRemoteConfig(ControllerIdentifier identifier);


    //------------------------------------------------------------------------------------------------------------------
    // CALLBACKS FOR DIALOGS
    //------------------------------------------------------------------------------------------------------------------
    IDialogConnectionTypeCallback getDialogConnectionTypeCallback();

    IDialogControllerTimersCallback getDialogControllerTimersCallback();


    //------------------------------------------------------------------------------------------------------------------
    // ui listeners
    //------------------------------------------------------------------------------------------------------------------
    void setUiExportListener(UiExportListener uiExportListener);

    void removeUiExportListener();

    void setUiImportListener(UiImportListener uiImportListener);

    void removeUiImportListener();

    void setUiTaskListener(UiTaskListener uiTaskListener);


}
