package com.mivolin.core_1msmartphone.control;
import android.os.Handler;
import android.os.Looper;

import com.mivolin.core_1msmartphone.AppCore;
import com.mivolin.core_1msmartphone.IAppFeatures;
import com.mivolin.core_1msmartphone.R;
import com.mivolin.core_1msmartphone.control.controller_timers.ControlTimers;
import com.mivolin.core_1msmartphone.control.controller_timers.IControllerTimersView;
import com.mivolin.core_1msmartphone.control.ui_callbacks.IDialogConnectionTypeCallback;
import com.mivolin.core_1msmartphone.control.ui_listeners.OnChannelsAndParamsChangeListener;
import com.mivolin.core_1msmartphone.control.ui_listeners.UiExportListener;
import com.mivolin.core_1msmartphone.control.ui_listeners.UiImportListener;
import com.mivolin.core_1msmartphone.model.app.AppStateListener;
import com.mivolin.core_1msmartphone.model.components.DaemonThread;
import com.mivolin.core_1msmartphone.model.controllers.Controller;
import com.mivolin.core_1msmartphone.model.controllers.ControllersManager;
import com.mivolin.core_1msmartphone.model.controllers.controller_identifier.ControllerIdentifier;
import com.mivolin.core_1msmartphone.model.controllers.firmware.update_info.FirmwareUpdateInfo;
import com.mivolin.core_1msmartphone.model.controllers.firmware.update_info.FirmwareUpdateInfoUtils;
import com.mivolin.core_1msmartphone.model.controllers.home_network_status.HomeNetworkStatusHandler;
import com.mivolin.core_1msmartphone.model.controllers.menu.ControllerMenuItemData;
import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllerParametersListener;
import com.mivolin.core_1msmartphone.model.controllers.speech.Speaker;
import com.mivolin.core_1msmartphone.model.controllers.systems.ControllersSystem_v2;
import com.mivolin.core_1msmartphone.model.controllers.systems.ControllersSystemsManager;
import com.mivolin.core_1msmartphone.model.export_import.ImportHelper;
import com.mivolin.core_1msmartphone.model.location.ILocationListener;
import com.mivolin.core_1msmartphone.model.notifications.MivoLinNotification;
import com.mivolin.core_1msmartphone.model.preferences.PreferencesHelper;
import com.mivolin.core_1msmartphone.model.time.ImTimeHelper;
import com.mivolin.core_1msmartphone.model.voice.VoiceCommandsListener;
import com.mivolin.core_1msmartphone.model.widget.IWidgetsUi;
import com.mivolin.core_1msmartphone.utils.AppVersionUtils;
import com.mivolin.core_1msmartphone.utils.AudioUtils;
import com.mivolin.core_1msmartphone.utils.DateHelper;
import com.mivolin.core_1msmartphone.utils.log.MivoLinLogWriter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.TimeZone;

/**
 * Sits between the UI listener and the model. Every UI callback is guarded and its exceptions are
 * logged, and model calls that may block are moved to daemon threads.
 */
public class Control
        implements
        IModel, AppStateListener, UiExportListener,
        UiImportListener, ControllerParametersListener,
        ILocationListener, AppVersionUtils.IAppVersionCallback,
        IDialogConnectionTypeCallback,
        HomeNetworkStatusHandler.IHomeNetworkStatusHandlerCallback,
        ImportHelper.IImportListener,
        VoiceCommandsListener.IVoiceCommandsListenerCallback
{
    /**
     * Bound to the main looper, so runnables posted here always run on the UI thread whatever
     * thread posts them.
     */
    final private Handler HANDLER_OF_UI_THREAD = new Handler(Looper.getMainLooper());

    // Texts of notifications that are already being spoken aloud.
    private final LinkedHashSet<String> TEXTS_FOR_SPEAK_ALOUD;

    private ModelListener model;	// Слушатель обновления моделью главного состояния приложения.

    private IAppFeatures mAppFeatures;
    private Class mMessagesActivityClass;
    private IWidgetsUi mWidgetsUi;

    private MainUiControllersListener ui; // Слушатель контроллеров в UI.

    /**
     * Dispatches on actionCode. The codes are not in numeric order, and any code not listed here,
     * such as 4, does nothing.
     */
    private void executeMenuCommand(ControllerMenuItemData menuItemData, boolean isActiveController, final IControllerTimersView view) {
        switch (menuItemData.actionCode) {
            case 0:
                onCommandSettingsOfControllerFromControllerMenu(menuItemData.controllerIdentifier, isActiveController);
                break;
            case 2:
                onCommandShowInfoOfControllerFromControllerMenu(menuItemData.controllerIdentifier);
                break;
            case 1:
                onCommandStatisticsOfControllerFromControllerMenu(menuItemData.controllerIdentifier);
                break;
            case 5:
                onCommandResetControllerFromControllerMenu(menuItemData.controllerIdentifier);
                break;
            case 7:
                onCommandDeleteControllerFromControllerMenu(menuItemData.controllerIdentifier);
                break;
            case 6:
                onCommandReactivateControllerFromControllerMenu(menuItemData.controllerIdentifier);
                break;
            case 3:
                onCommandSendTimeToControllerFromControllerMenu(menuItemData.controllerIdentifier);
                break;
            case 8:
                onCommandScenariosOfControllerFromControllerMenu(menuItemData.controllerIdentifier);
                break;
            case 9:
                onCommandGetTimersFromControllerMenu(menuItemData.controllerIdentifier, view);
                break;
        }
    }

    private void onCommandSettingsOfControllerFromControllerMenu(ControllerIdentifier controllerIdentifier, boolean isActiveController) {
        // ui is copied to a local so a concurrent reset of the field to null between the check and
        // the call cannot cause a NullPointerException. Exceptions thrown by the UI are logged and
        // swallowed.
        MainUiControllersListener ui = this.ui;
        if (ui == null) {
            return;
        }

        try {
            ui.onCommandSettingsOfControllerFromControllerMenu(controllerIdentifier, isActiveController);
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog("Control onCommandSettingsOfControllerFromControllerMenu() Exception = " + e);
        }
    }

    private void onCommandStatisticsOfControllerFromControllerMenu(ControllerIdentifier controllerIdentifier) {
        MainUiControllersListener ui = this.ui;
        if (ui == null) {
            return;
        }

        try {
            ui.onCommandStatisticsOfControllerFromControllerMenu(controllerIdentifier);
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog("Control onCommandStatisticsOfControllerFromControllerMenu() Exception = " + e);
        }
    }

    private void onCommandSendTimeToControllerFromControllerMenu(ControllerIdentifier controllerIdentifier) {
        int timeZoneOffsetMinutes = getTimeZoneOffsetMinutes(controllerIdentifier.systemKey);
        // If the system has no zone, the device's winter-time UTC offset is sent instead.
        if(timeZoneOffsetMinutes == Integer.MIN_VALUE)
            timeZoneOffsetMinutes = DateHelper.getUtcOffset_Minutes_WinterTime();
        else
            timeZoneOffsetMinutes = getTimeZoneOffsetMinutes(controllerIdentifier.systemKey);

        final int timeZoneOffset = timeZoneOffsetMinutes;
        // The timestamp is taken now, on the calling thread, so it marks the moment of the command
        // rather than when the background thread runs.
        final long timestamp = System.currentTimeMillis();

        // The model call runs on a separate daemon thread, off the caller's thread.
        new DaemonThread(new Runnable()
        {
            @Override
            public void run()
            {
                model.sendTimeToController(controllerIdentifier, timeZoneOffset, timestamp);
            }
        }).start();
    }

    private void onCommandResetControllerFromControllerMenu(ControllerIdentifier controllerIdentifier) {
        MainUiControllersListener ui = this.ui;
        if (ui == null) {
            return;
        }
        try {
            ui.onCommandResetControllerFromControllerMenu(controllerIdentifier);
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog("Control onCommandResetControllerFromControllerMenu() Exception = " + e);
        }
    }

    /**
     * The ping to the controller is sent only when a UI is attached, and before the info screen is
     * requested.
     */
    private void onCommandShowInfoOfControllerFromControllerMenu(ControllerIdentifier controllerIdentifier) {
        if (ui == null) {
            return;
        }

        model.sendPingToController(controllerIdentifier);

        try {
            ui.onCommandShowInfoOfControllerFromControllerMenu(controllerIdentifier);
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog("Control onCommandShowInfoOfControllerFromControllerMenu() Exception = " + e);
        }
    }

    private void onCommandScenariosOfControllerFromControllerMenu(ControllerIdentifier controllerIdentifier) {
        MainUiControllersListener ui = this.ui;
        if (ui == null) {
            return;
        }

        try {
            ui.onCommandScenariosOfControllerFromControllerMenu(controllerIdentifier);
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog("Control onCommandScenariosOfControllerFromControllerMenu() Exception = " + e);
        }
    }

    private void onCommandReactivateControllerFromControllerMenu(ControllerIdentifier controllerIdentifier) {
        MainUiControllersListener ui = this.ui;
        if (ui == null) {
            return;
        }

        try {
            ui.onCommandReactivateControllerFromControllerMenu(controllerIdentifier);
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog("Control onCommandReactivateControllerFromControllerMenu() Exception = " + e);
        }
    }

    private void onCommandDeleteControllerFromControllerMenu(ControllerIdentifier controllerIdentifier) {
        MainUiControllersListener ui = this.ui;
        if (ui == null) {
            return;
        }

        try {
            ui.onCommandDeleteControllerFromControllerMenu(controllerIdentifier);
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog("Control onCommandDeleteControllerFromControllerMenu() Exception = " + e);
        }
    }

    private void onCommandGetTimersFromControllerMenu(ControllerIdentifier controllerIdentifier, final IControllerTimersView view) {
        ControlTimers.getInstance().onCommandGetTimersFromControllerMenu(view, controllerIdentifier);
    }

    /**
     * Does nothing in silent mode. Texts are de-duplicated by notification body, both within the
     * batch (the first occurrence keeps its order) and against TEXTS_FOR_SPEAK_ALOUD. Example:
     * bodies A, B, A with A already in the set speak only B. This method only reads the set and
     * never adds to it.
     */
    public void speakAloudNotificationsIfNecessary(Collection<MivoLinNotification> notifications)
    {
        if(AudioUtils.isSilentMode(AppCore.getContext()))
        {
            MivoLinLogWriter.getInstance().addLog("Control speakAloudNotificationsIfNecessary() RETURN, SILENT MODE");
            return;
        }
        LinkedHashSet<String> texts = new LinkedHashSet<>();
        // The lock is held only while filtering. Speaking happens after it is released, so slow
        // speech never blocks other users of the set.
        synchronized (TEXTS_FOR_SPEAK_ALOUD)
        {
            for(MivoLinNotification notification: notifications)
            {
                if(notification.needSpeakAloud())
                {
                    if(!TEXTS_FOR_SPEAK_ALOUD.contains(notification.body))
                    {
                        texts.add(notification.body);
                    }
                }
            }
        }
        speakAloudNotificationTexts(texts);
    }

    /**
     * With a UI attached, each text goes through speakAloudWithSuspendVoiceListening. Without one,
     * it is queued by speakAloud.
     */
    private void speakAloudNotificationTexts(Collection<String> texts)
    {
        for(String text: texts)
        {
            if(ui != null)
            {
                speakAloudWithSuspendVoiceListening(text, true);
            }
            else
            {
                speakAloud(text);
            }
        }
    }

    /**
     * Every Speaker call from this class is made on the main thread through HANDLER_OF_UI_THREAD.
     */
    private void speakAloud(final String text)
    {
        postOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                MivoLinLogWriter.getInstance().addLog("Control speakAloud() text = " + text);
                Speaker.getInstance().speakAfterPrevTexts(text);
            }
        });
    }

    private void postOnUiThread(Runnable runnable)
    {
        HANDLER_OF_UI_THREAD.post(runnable);
    }

    /**
     * Handler posts run in FIFO order, so a stop posted after speak requests runs after those
     * requests have reached the Speaker.
     */
    @Override
    public void onCommandStopSpeakAloudFromUser()
    {
        postOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                Speaker.getInstance().destroy();
            }
        });
    }

    public void notifyUserAboutMobileInternetDuringConnectedControllerNetwork()
    {
        // The "was notified" flag is recorded before the preference check, so it is set even when
        // the user has turned this notice off.
        PreferencesHelper.setWasNotifyUserAboutGprsDuringConnectedControllerNetwork(true);

        if(!PreferencesHelper.needNotifyUserAboutMobileInternetDuringConnectedControllerNetwork())
        {
            return;
        }

        MainUiControllersListener ui = this.ui;
        if(ui != null)
        {
            try
            {
                ui.notifyUserAboutMobileInternetDuringConnectedControllerNetwork();
            }
            catch(Exception e)
            {
                MivoLinLogWriter.getInstance().addLog("Control notifyUserAboutMobileInternetDuringConnectedControllerNetwork() Exception = " + e);
            }
        }
    }

    public void notifyUserParamsChanged(String changesText)
    {
        MainUiControllersListener ui = this.ui;
        if (ui != null)
        {
            try
            {
                ui.notifyUserParamsChanged(changesText);
            }
            catch(Exception e)
            {
                MivoLinLogWriter.getInstance().addLog("Control notifyUserParamsChanged() Exception = " + e);
            }
        }
    }

    public void onReceiveFirmwareVersionAfterError(ControllerIdentifier controllerIdentifier)
    {
        // The info screen is shown only when the identifier belongs to the currently active
        // controller.
        boolean isActiveController = ControllersManager.getInstance().getIdentifierOfActiveController().equals(controllerIdentifier);

        MivoLinLogWriter.getInstance().addLog("Control onReceiveFirmwareVersionAfterError() controllerIdentifier = " + controllerIdentifier + ", isActiveController = " + isActiveController);

        if(isActiveController)
        {
            MainUiControllersListener ui = this.ui;
            if(ui != null)
            {
                try
                {
                    ui.showInfoOfController(controllerIdentifier);
                }
                catch (Exception e)
                {
                    MivoLinLogWriter.getInstance().addLog("Control onReceiveFirmwareVersionAfterError() Exception = " + e);
                }
            }
        }
    }

    public void onReceiveTooManyE6(ControllerIdentifier controllerIdentifier)
    {
        MivoLinLogWriter.getInstance().addLog("Control onReceiveTooManyE6() controllerIdentifier = " + controllerIdentifier);

        Controller controller = ControllersManager.getInstance().getControllerByIdentifier(controllerIdentifier);
        if(controller == null) // Если контроллер был удалён (например, пользователем), но пакет E6 всё равно пришёл.
        {
            return;
        }

        MainUiControllersListener ui = this.ui;
        if(ui != null)
        {
            try
            {
                // The UI receives the controller's alias, not its identifier.
                ui.onReceiveTooManyE6(controller.getAlias());
            }
            catch(Exception e)
            {
                MivoLinLogWriter.getInstance().addLog("Control onReceiveTooManyE6() Exception = " + e);
            }
        }
    }

    @Override
    public void goToIndividualControlFragment(final String systemKey, final ControllerIdentifier controllerIdentifier)
    {
        MivoLinLogWriter.getInstance().addLog("Control goToIndividualControlFragment() systemKey = " + systemKey + ", controllerIdentifier = " + controllerIdentifier);

        // An undefined identifier returns before any thread is started.
        if(controllerIdentifier.isUndefined())
        {
            return;
        }

        // Unknown system keys stop here before anything is persisted. The last active system and
        // controller are saved before the UI and the model switch, so they are stored even if a
        // later step throws.
        final DaemonThread daemonThread = new DaemonThread(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    ControllersSystem_v2 currentSystem = ControllersSystemsManager.getInstance().getActiveSystem();
                    MivoLinLogWriter.getInstance().addLog("Control goToIndividualControlFragment() activeSystem key = " + (currentSystem == null ? "NULL" : currentSystem.getKey()));

                    ControllersSystem_v2 newSystem = ControllersSystemsManager.getInstance().getSystemByKey(systemKey);
                    if(newSystem == null)
                    {
                        MivoLinLogWriter.getInstance().addLog("Control goToIndividualControlFragment() RETURN, newSystem == NULL, systemKey = " + systemKey);
                        return;
                    }

                    PreferencesHelper.setLastActiveSystemKey(systemKey);
                    PreferencesHelper.setIdentifierOfLastActiveController(systemKey, controllerIdentifier);
                    MivoLinLogWriter.getInstance().addLog("Control goToIndividualControlFragment() call showViewsByActiveSystem()");
                    if(ui != null)
                    {
                        ui.setActiveController(controllerIdentifier);
                    }
                    setActiveControllerFromUi(controllerIdentifier);
                }
                catch(Exception e)
                {
                    MivoLinLogWriter.getInstance().addLog("Control goToIndividualControlFragment() Exception = " + e);
                }
            }
        });
        daemonThread.setName("Thread goToIndividualControlFragment");
        daemonThread.start();
    }

    /**
     * Returns the stored zone id, a newline, then "(GMT… offset)". A '+' is added only for a
     * positive offset, so zero gets no sign. With no stored zone the result is an empty id and
     * "--:--", and no '+' because MIN_VALUE is negative.
     */
    @Override
    public String getTimeZoneOffsetOfSystem(String systemKey)
    {
        String key = PreferencesHelper.getTimeZoneOffset(systemKey, "");
        int offsetInMinutes = getTimeZoneOffsetMinutes(systemKey);
        String offset;
        if(offsetInMinutes == Integer.MIN_VALUE)
            offset = "--:--";
        else
            offset = ImTimeHelper.convertMinutesToHourMinutes(offsetInMinutes);

        String gmt = AppCore.getContext().getString(R.string.gmt) + " ";
        if(offsetInMinutes > 0)
            gmt += "+";
        offset = "(" + gmt + offset + ")";

        return key + "\n" + offset;
    }

    /**
     * Integer.MIN_VALUE means no time zone is stored for the system, and every caller checks for
     * it. Otherwise the result is the zone's raw offset plus 60 when the per-system daylight flag
     * is set. Example: a raw offset of 7,200,000 ms gives 7200000 / 60 / 1000 = 120, or 180 with
     * the flag on.
     */
    public int getTimeZoneOffsetMinutes(String systemKey)
    {
        String key = PreferencesHelper.getTimeZoneOffset(systemKey, "");
        if(key.equals(""))
        {
            return Integer.MIN_VALUE;
        }

        TimeZone tz = TimeZone.getTimeZone(key);

        int rawOffsetMinutes;
        if(tz == null)
        {
            rawOffsetMinutes = DateHelper.getUtcOffset_Minutes_WinterTime();
        }
        else
            rawOffsetMinutes = tz.getRawOffset() / 60 / 1000;

        int daylightHourOffset = 0;
        if(PreferencesHelper.getDaylightTime(systemKey, false))
        {
            daylightHourOffset = 60;
        }
        return rawOffsetMinutes + daylightHourOffset;
    }

    @Override
    public void setTimezoneOfSystem(String systemKey, String timeZoneStr)
    {
        PreferencesHelper.setTimeZoneOffset(systemKey, timeZoneStr);
        sendTimeToAllControllersOfSystem(systemKey);
    }

    @Override
    public void setDaylightTime(String systemKey, boolean isOn)
    {
        PreferencesHelper.setDaylightTime(systemKey, isOn);
        sendTimeToAllControllersOfSystem(systemKey);
    }

    /**
     * Uses the same winter-time fallback as the single-controller path when no zone is stored.
     */
    private void sendTimeToAllControllersOfSystem(final String systemKey)
    {
        int timeZoneOffsetMinutes = getTimeZoneOffsetMinutes(systemKey);
        if(timeZoneOffsetMinutes == Integer.MIN_VALUE)
            timeZoneOffsetMinutes = DateHelper.getUtcOffset_Minutes_WinterTime();
        else
            timeZoneOffsetMinutes = getTimeZoneOffsetMinutes(systemKey);

        final int timeZoneOffset = timeZoneOffsetMinutes;
        final long timestamp = System.currentTimeMillis();

        final DaemonThread daemonThread = new DaemonThread(new Runnable()
        {
            @Override
            public void run()
            {
                model.sendTimeToAllControllersOfSystem(systemKey, timeZoneOffset, timestamp);
            }
        });
        daemonThread.start();
    }

    public void changeScreenOrientationToLandscape()
    {
        // The flag is set before the UI is asked to rotate, so isChangingScreenOrientationByOwnApp
        // reports the coming change as the app's own. onChangedScreenOrientation clears it. If ui
        // is null, the resulting exception is logged and the flag stays true.
        changeOrientationByOwnApp = true;

        try
        {
            ui.setOrientation_Landscape();
        }
        catch (Exception e)
        {
            MivoLinLogWriter.getInstance().addLog("Control changeScreenOrientationToLandscape() Exception = " + e);
        }
    }

    public void changeScreenOrientationToPortrait()
    {
        changeOrientationByOwnApp = true;

        try
        {
            ui.setOrientation_Portrait();
        }
        catch (Exception e)
        {
            MivoLinLogWriter.getInstance().addLog("Control changeScreenOrientationToPortrait() Exception = " + e);
        }
    }

    public IAppFeatures getAppFeatures()
    {
       return mAppFeatures;
    }

    public Class getMessagesActivity()
    {
        return mMessagesActivityClass;
    }

    public IWidgetsUi getWidgetsUi()
    {
        return mWidgetsUi;
    }

    @Override
    public void init(IAppFeatures appFeatures, Class messagesActivity, IWidgetsUi widgetsUi)
    {
        // The getters below return null until init has been called.
        mAppFeatures = appFeatures;
        mMessagesActivityClass = messagesActivity;
        mWidgetsUi = widgetsUi;
    }

    @Override
    public void onChangedScreenOrientation()
    {
        changeOrientationByOwnApp = false;
    }

    /**
     * True from an app-requested rotation until the next onChangedScreenOrientation.
     */
    private boolean changeOrientationByOwnApp;

    @Override
    public boolean isChangingScreenOrientationByOwnApp()
    {
        return changeOrientationByOwnApp;
    }

    /**
     * If ui is null, the resulting exception is caught and logged like any UI failure.
     */
    public void onReceiveTimeInController(Controller controller, OnChannelsAndParamsChangeListener listener)
    {
        try
        {
            ui.onReceiveTimeInController(controller, listener);
        }
        catch(Exception e)
        {
            MivoLinLogWriter.getInstance().addLog("Control onReceiveTimeInController() Exception = " + e);
        }
    }

    @Override
    public void rebootControllersMultiply(final LinkedHashSet<ControllerIdentifier> controllersIdentifiers)
    {
        MivoLinLogWriter.getInstance().addLog("Control rebootControllersMultiply() controllersIdentifiers.size = " + controllersIdentifiers.size());

        model.rebootControllersMultiply(controllersIdentifiers);
    }

    @Override
    public void updateFirmwareMultiply(final LinkedHashSet<ControllerIdentifier> controllersIdentifiers)
    {
        // If there is any update info, the user sees it first, and the update starts only through
        // onConfirmUpdateFirmwareMultiplyAfterShowUpdateInfo. Otherwise the model is called
        // directly on the calling thread.
        ArrayList<FirmwareUpdateInfo> updateInfo = FirmwareUpdateInfoUtils.createInfo(ControllersManager.getInstance().getControllersByIdentifiers(controllersIdentifiers));
        MivoLinLogWriter.getInstance().addLog("Control updateFirmwareMultiply() controllersIdentifiers.size = " + controllersIdentifiers.size() + ", updateInfo.size = " + updateInfo.size());
        if(updateInfo.size() > 0)
        {
            showFirmwareUpdateInfo(updateInfo, controllersIdentifiers, true, false);
        }
        else
        {
            // Begin updating.
            model.updateFirmwareMultiply(controllersIdentifiers);
        }
    }

    @Override
    public void stopUpdateFirmware()
    {
        model.cancelCurrentTask();
    }

    private void showFirmwareUpdateInfo(ArrayList<FirmwareUpdateInfo> updateInfo,
                                        LinkedHashSet<ControllerIdentifier> controllersIdentifiers,
                                        boolean multiply,
                                        boolean isOtaUpdateVersionCommand)
    {
        MainUiControllersListener ui = this.ui;
        if(ui == null)
            return;
        try
        {
            // The UI gets its own copy of the identifier set, so later changes to the caller's set
            // are not seen by the dialog.
            ui.showFirmwareUpdateInfo(updateInfo, new LinkedHashSet<>(controllersIdentifiers), multiply, isOtaUpdateVersionCommand);
        }
        catch(Exception e)
        {
            MivoLinLogWriter.getInstance().addLog("Control showFirmwareUpdateInfo() Exception = " + e);
        }
    }

    @Override
    public void onConfirmUpdateFirmwareMultiplyAfterShowUpdateInfo(final LinkedHashSet<ControllerIdentifier> controllersIdentifiers)
    {
        MivoLinLogWriter.getInstance().addLog("Control onConfirmUpdateFirmwareMultiplyAfterShowUpdateInfo() controllersIdentifiers.size = " + controllersIdentifiers.size());
        // After confirmation the update runs on a daemon thread, off the caller's thread.
        new DaemonThread(new Runnable()
        {
            @Override
            public void run()
            {
                model.updateFirmwareMultiply(controllersIdentifiers);
            }
        }).start();
    }

    @Override
    public void updateFirmwareSingle(final ControllerIdentifier controllerIdentifier, final boolean isOtaUpdateVersionCommand)
    {
        // A single controller is wrapped in a set so it can use the same info dialog as the
        // multiple-controller path, with multiply = false.
        LinkedHashSet<ControllerIdentifier> controllersIdentifiers = new LinkedHashSet<>();
        controllersIdentifiers.add(controllerIdentifier);
        ArrayList<FirmwareUpdateInfo> updateInfo = FirmwareUpdateInfoUtils.createInfo(Collections.singleton(ControllersManager.getInstance().getControllerByIdentifier(controllerIdentifier)));
        MivoLinLogWriter.getInstance().addLog("Control updateFirmwareSingle() controllerIdentifier = " + controllerIdentifier + ", updateInfo.size = " + updateInfo.size());
        if(updateInfo.size() > 0)
        {
            showFirmwareUpdateInfo(updateInfo, controllersIdentifiers, false, isOtaUpdateVersionCommand);
        }
        else
        {
            // Начинаем обновление.
            new DaemonThread(new Runnable()
            {
                @Override
                public void run()
                {
                    model.updateFirmwareSingle(controllerIdentifier, isOtaUpdateVersionCommand);
                }
            }).start();
        }
    }
}
