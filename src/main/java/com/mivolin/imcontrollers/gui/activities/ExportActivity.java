/*
 * Builds the screen for exporting controller systems to another phone, in one of two modes picked
 * from a dialog. In lite mode, the checked system keys are encoded locally into a QR code. In full
 * mode, the screen waits for usable Wi‑Fi, shows a full-mode QR code and asks the model to wait
 * for a recipient's request. The model's UiExportListener callbacks then reveal the send button,
 * drive a packet progress dialog and close the screen on success or failure. onResume rebuilds the
 * per-system permission and controller views; permissionsListsBySystemsKeys, mSelectedControllers
 * and the single dialog field are shared by all of these steps.
 */
package com.mivolin.imcontrollers.gui.activities;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.mivolin.core_1msmartphone.AppCore;
import com.mivolin.core_1msmartphone.control.IModel;
import com.mivolin.core_1msmartphone.control.ui_listeners.UiExportListener;
import com.mivolin.core_1msmartphone.model.app.AppState;
import com.mivolin.core_1msmartphone.model.components.DaemonThread;
import com.mivolin.core_1msmartphone.model.config.pack.ConfigPacker;
import com.mivolin.core_1msmartphone.model.controllers.ControllersHelper;
import com.mivolin.core_1msmartphone.model.controllers.controller_identifier.ControllerIdentifier;
import com.mivolin.core_1msmartphone.model.controllers.controllershelper_utils.ControllersSequenceHelper;
import com.mivolin.core_1msmartphone.model.controllers.controllershelper_utils.ControllersSsidHelper;
import com.mivolin.core_1msmartphone.model.controllers.systems.ControllersPermissionsHelper;
import com.mivolin.core_1msmartphone.model.controllers.systems.ControllersSystem_v2;
import com.mivolin.core_1msmartphone.model.controllers.systems.ControllersSystemsManager;
import com.mivolin.core_1msmartphone.model.export_import.ExportHelper;
import com.mivolin.core_1msmartphone.model.export_import.ExportSettings;
import com.mivolin.core_1msmartphone.model.network.ImWiFiManager;
import com.mivolin.core_1msmartphone.model.network.NetworkManager;
import com.mivolin.core_1msmartphone.model.preferences.PreferencesHelper;
import com.mivolin.core_1msmartphone.utils.OsHelper;
import com.mivolin.core_1msmartphone.utils.VibrateHelper;
import com.mivolin.core_1msmartphone.utils.log.MivoLinLogWriter;
import com.mivolin.imcontrollers.R;
import com.mivolin.imcontrollers.gui.dialogs.CircleServiceDialog;
import com.mivolin.imcontrollers.gui.dialogs.DialogFactory;
import com.mivolin.imcontrollers.gui.dialogs.DialogSelectExportType;
import com.mivolin.imcontrollers.gui.utils.FontHelper;
import com.mivolin.imcontrollers.gui.utils.ThemeHelper;
import com.mivolin.imcontrollers.gui.utils.ToastUtils;
import com.mivolin.imcontrollers.gui.utils.ViewHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;

public class ExportActivity extends AppCompatActivity implements
        UiExportListener, DialogSelectExportType.IDialogSelectExportTypeCallback,
        ConfigPacker.IConfigPackerListener {

    /**
     * Mode chosen in the select-type dialog. It holds 0 (lite) until
     * onSelectExportMode_DialogSelectExportType runs, so a system-name checkbox ticked before then
     * keeps its permissions container hidden.
     */
    private int mMode;
    private final static String TAG_LOG = "cExportActivity ";

    private final static String TAG = "1m_c" + ExportActivity.class.getSimpleName();

    /**
     * Upper bound, in characters, on lite export data. tryShowDataAtQr refuses longer strings, so
     * 1200 characters are encoded and 1201 produce the "too many systems" toast.
     */
    private static final int MAX_LENGTH_QR_CODE = 1200;

    /**
     * Cap in pixels on the QR bitmap side; getQrDimen takes the smaller of this and the qr_dimen
     * resource.
     */
    private static final int MAX_DIMEN_OF_QR_CODE_PX = 400;

    // export modes delivered by the select export type dialog
    private static final int EXPORT_MODE_LITE = 0;
    private static final int EXPORT_MODE_FULL = 1;

    /**
     * Reference to the activity that the anonymous listeners and runnables use as a Context and as
     * the export listener.
     */
    private ExportActivity thisActivity;

    private ScrollView svRecipientAbsent;
    private LinearLayout llExportParamsContainer;

    /**
     * Retry button: shown when Wi‑Fi is unusable or no recipient answered, and hidden once a QR
     * code is displayed.
     */
    private RelativeLayout butStartWaitingRequest;

    private TextView butStartLiteExport;
    private TextView butStartSendingFull;

    private IModel mModel;

    private Resources resources;

    private ImageView ivQr;

    /**
     * Horizontal progress dialog for packet sending. It is separate from the circle dialog kept in
     * the dialog field, and it is dismissed and nulled by the success and failure callbacks.
     */
    private ProgressDialog progressBarDialog;

    private Toolbar toolbar;

    /**
     * The one circle dialog currently shown, if any. Every new circle dialog replaces it through
     * stopDialog, and both stop methods null it after dismissal.
     */
    private Dialog dialog;

    /**
     * Loop flag for the Wi‑Fi polling thread. It is set before the thread starts, and it is
     * cleared only when the user cancels the "turning on Wi‑Fi" dialog.
     */
    private boolean needWaitWifi;

    /**
     * Arrow icons for the collapsible controller list titles; down marks a collapsed list and up
     * an expanded one.
     */
    private Drawable mArrowDown;
    private Drawable mArrowUp;

    /**
     * Inflated permissions panel per system key. Each click handler and export builder looks its
     * checkboxes up here. Entries are overwritten by key each time onResume rebuilds the list.
     */
    private Map<String, View> permissionsListsBySystemsKeys = new HashMap<>();

    /**
     * Protocol version reported in the recipient's request. It stays 0 until
     * onExportRequestReceived runs, and it is copied into ExportSettings when sending.
     */
    private int protocolVersion;

    /**
     * Per system key, each shown controller mapped to whether it is selected for export. Insertion
     * order follows the sorted controllers of the system, and every controller starts as true.
     */
    private Map<String, Map<ControllerIdentifier, Boolean>> mSelectedControllers = new LinkedHashMap<>();

    /**
     * Inflated controller row views per system key, used to tick or untick all rows at once.
     */
    private Map<String, LinkedHashSet<View>> mControllersItemsViews = new LinkedHashMap<>();

    /**
     * Нажатие "Назад"
     */
    @Override
    public void onBackPressed() {
        // Back cancels any running model task before the activity closes. The toolbar navigation
        // icon only calls finish.
        mModel.cancelCurrentTaskFromUi();
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Applies the theme before super.onCreate and setContentView so that the inflated layout
        // uses it.
        ThemeHelper.onActivityCreateSetTheme(this);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_export);

        initToolbar();
        initInnerObjects();

        // Registers for model export callbacks; onStart registers again after each onStop removal.
        mModel.setUiExportListener(thisActivity);
    }

    private void initToolbar() {

        toolbar = findViewById(R.id.toolbar);

        if (toolbar != null) {

            toolbar.setTitle(getString(R.string.action_export));
            toolbar.setNavigationIcon(VectorDrawableCompat.create(AppCore.getContext().getResources(), R.drawable.chevron_left, null));

            setSupportActionBar(toolbar);

            ActionBar actionBar = getSupportActionBar();

            if (actionBar != null) {

                try {

                    actionBar.setDisplayHomeAsUpEnabled(true);
                    actionBar.setDisplayShowHomeEnabled(true);

                } catch (Exception e) {

                    MivoLinLogWriter.getInstance().addLog(TAG_LOG + "initToolbar() Exception = " + e);
                }
            }

            // The navigation arrow closes the screen through finish alone.
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    finish();
                }
            });

            setTitleTypeface();
        }
    }

    private void setTitleTypeface() {

        TextView tvTitleView = ViewHelper.getToolBarTitleAsTextView(toolbar);
        if (tvTitleView != null) {

            tvTitleView.setTypeface(FontHelper.getFont(AppCore.getContext()));
        }
    }

    private void tryStartWaitingRequest() {

        String currentSsid = ImWiFiManager.getInstance().getSsid();

        // An empty SSID or an SSID that belongs to a controller is treated as having no usable
        // network. The exchange needs a regular Wi‑Fi network, so the retry button is shown
        // instead of starting.
        if (currentSsid.equals("") || ControllersSsidHelper.isSsidOfControllerWithAnyStatus(currentSsid)) {

            ToastUtils.showErrToast(thisActivity, resources.getString(R.string.export_wifi_absent));

            butStartWaitingRequest.setVisibility(View.VISIBLE);

            return;
        }

        startWaitingRequest();
    }

    /**
     * Запуск ожидания запроса от принимающего устройства
     */
    private void startWaitingRequest() {

        // Order matters here: any circle dialog is removed first, the full-mode QR code is then
        // made visible, and only then does the model start waiting for a recipient's request.
        stopDialog();

        showQr_ModeFull();

        mModel.startExportingFromUi();
    }

    /**
     * Инициализация внутренних объектов
     */
    private void initInnerObjects() {

        // Must run before anything that uses mModel or resources, which is why onCreate calls it
        // before registering the listener.
        thisActivity = this;

        mModel = AppCore.getModel();

        resources = AppCore.getContext().getResources();

        initArrowsDrawables();
    }

    private void initArrowsDrawables() {

        mArrowDown = VectorDrawableCompat.create(AppCore.getContext().getResources(), R.drawable.chevron_down, null);

        mArrowUp = VectorDrawableCompat.create(AppCore.getContext().getResources(), R.drawable.chevron_up, null);
    }

    /**
     * Инициализация графических объектов
     */
    private void initViewObjects() {

        svRecipientAbsent = findViewById(R.id.sv_export_recipient_absent);

        llExportParamsContainer = findViewById(R.id.ll_export_params_container);

        initButStartWaitingRequest();

        initButStartSending();

        initButStartLiteExport();

        initSystemsPermissionsList();

        initQr();
    }

    /**
     * Инициализация кнопки "Начать ожидание запроса от принимающего устройства"
     */
    private void initButStartWaitingRequest() {

        butStartWaitingRequest = findViewById(R.id.but_start_export);

        butStartWaitingRequest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                VibrateHelper.vibrateIfNecessary();

                hideRecipientNotFound();

                tryStartWaitingRequest();
            }
        });
    }

    /**
     * Инициализация кнопки экспорт с облегченным протоколом
     */
    private void initButStartLiteExport() {

        butStartLiteExport = findViewById(R.id.but_export_start_lite_mode);

        butStartLiteExport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                startLiteExport();
            }
        });
    }


    /**
     * Экспорт с облегченным протоколом
     */
    private void startLiteExport() {

        // Lite export needs no network. The data built from the checked systems is either rejected
        // or drawn straight into the QR image.
        String qrData = createQrData_LiteMode();

        // An empty result from the helper is taken to mean that no system checkbox was ticked.
        if (qrData.equals("")) {

            notifyUserNothingSelected();

        } else {

            tryShowDataAtQr(qrData);
        }
    }

    /**
     * Формирование данных экспорта с облегченным протоколом
     * @return - данные экспорта
     */
    private String createQrData_LiteMode() {

        // Collects the keys of systems whose name checkbox is ticked; permission and controller
        // choices play no part in lite data.
        ArrayList<String> exportSystemsKeys = new ArrayList<>();

        for (String systemKey : permissionsListsBySystemsKeys.keySet()) {

            View systemPermissions = permissionsListsBySystemsKeys.get(systemKey);

            CheckBox chbSelect = systemPermissions != null ?
                    (CheckBox) systemPermissions.findViewById(R.id.chb_system_permissions_list_system_name) :
                    null;

            if (chbSelect != null && chbSelect.isChecked()) {

                exportSystemsKeys.add(systemKey);
            }
        }

        return ExportHelper.createExportData_Lite(exportSystemsKeys);
    }

    /**
     * Попытаться отобразить данные экспорта
     *
     * @param qrData - данные экспорта
     */
    private void tryShowDataAtQr(String qrData) {

        // Example: with three systems the data might be 900 characters and is shown. Once it grows
        // past 1200 characters the user is told to pick fewer systems, and nothing is encoded.
        if (qrData.length() > MAX_LENGTH_QR_CODE) {

            notifyUserTooMuchSystemsForLiteExport();

        } else {

            showDataAtQr(qrData);
        }
    }

    /**
     * Сообщение пользователю о том, что выбрано слишком много систем для экспорта с упрощенным протоколом
     */
    private void notifyUserTooMuchSystemsForLiteExport() {


        String notificationText = AppCore.getContext().getString(R.string.too_many_systems);

        ToastUtils.showErrToast(AppCore.getContext(), notificationText, Toast.LENGTH_LONG);
    }

    /**
     * Отобразить данные экспорта
     * @param qrData - данные экспорта
     */
    private void showDataAtQr(String qrData) {

        // Encoding runs on the calling thread, and only the view update is posted to the UI
        // thread. A WriterException from encodeAsBitmap is logged and dropped without a toast,
        // while a null bitmap produces the encode-failed toast.
        final Bitmap bitmap;

        try {

            bitmap = encodeAsBitmap(qrData);

        } catch (Exception e) {

            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "showQr() 1 Exception = " + e);

            return;
        }

        if (bitmap == null) {

            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "showQr() bitmap = NULL");

            ToastUtils.showErrToast(AppCore.getContext(), AppCore.getContext().getString(R.string.qr_bitmap_encode_failed));

            return;
        }


        // Showing the QR code also hides the retry button, because a QR code on screen means an
        // export attempt is in progress.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                try {

                    ivQr.setImageBitmap(bitmap);
                    findViewById(R.id.ll_qr_export).setVisibility(View.VISIBLE);
                    butStartWaitingRequest.setVisibility(View.GONE);

                } catch (Exception e) {

                    MivoLinLogWriter.getInstance().addLog(TAG_LOG + "showQr() 2 Exception = " + e);
                }
            }
        });
    }

    private Bitmap encodeAsBitmap(String string) throws WriterException {

        // The QR code is square; both sides use the value from getQrDimen.
        int smallestDimension = getQrDimen();

        BitMatrix result;

        try {
            // ZXing may return a matrix sized differently from the request, so width and height
            // are read back from the result below. An IllegalArgumentException from the writer
            // turns into a null return.
            result = new MultiFormatWriter().encode(string, BarcodeFormat.QR_CODE, smallestDimension, smallestDimension, null);

        } catch (IllegalArgumentException iae) {

            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "encodeAsBitmap() IllegalArgumentException = " + iae);

            return null;
        }

        int width = result.getWidth();
        int height = result.getHeight();
        int[] pixels = new int[width * height];

        for (int y = 0; y < height; y++) {

            int offset = y * width;

            for (int x = 0; x < width; x++) {

                // Row-major fill: the pixel at column x of row y is stored at index y*width + x.
                // For example, with width 400, point (3, 2) goes to index 803. Set modules are
                // black and the rest white.
                pixels[offset + x] = result.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }

        Bitmap bitmap;

        try {

            // RGB_565 has no alpha channel, which is enough for a black-and-white image. Any
            // failure while creating or filling the bitmap is logged and yields null.
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
            bitmap.setPixels(pixels, 0, smallestDimension, 0, 0, width, height);

        } catch (Exception e) {

            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "encodeAsBitmap() Exception = " + e);

            return null;
        }

        return bitmap;
    }

    private int getQrDimen() {

        // getDimension returns pixels already scaled for the screen density. Example: a 600 px
        // resource is capped to 400, and a 300 px resource stays 300.
        float qrDimenPx = AppCore.getContext().getResources().getDimension(R.dimen.qr_dimen);

        return Math.min((int) qrDimenPx, MAX_DIMEN_OF_QR_CODE_PX);
    }

    /**
     * Инициализация кнопки "Начать экспорт"
     */
    private void initButStartSending() {

        butStartSendingFull = findViewById(R.id.but_tv_export_start_sending);
        butStartSendingFull.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                tryStartSending();
            }
        });
    }

    /**
     * Попытаться начать экспорт
     */
    private void tryStartSending() {

        // Full sending is gated on NetworkManager.isWiFiAvailable, unlike the SSID check used
        // before waiting for a request.
        if (NetworkManager.isWiFiAvailable(thisActivity)) {

            startSending();

        } else {

            ToastUtils.showErrToast(thisActivity, resources.getString(R.string.export_wifi_absent));
        }
    }

    /**
     * Оповещение пользователя о том, что ничего не выбрано для экспорта
     */
    private void notifyUserNothingSelected() {

        ToastUtils.showErrToast(AppCore.getContext(), AppCore.getContext().getString(R.string.nothing_selected));
    }

    /**
     * Начало отправки данных экспорта
     */
    private void startSending() {

        // Permissions cover only the systems whose name checkbox is ticked. An empty map therefore
        // means no system is selected, and the export is not started.
        ExportSettings exportSettings = createExportSettings();

        if (exportSettings.permissionsBySystemKey.size() == 0) {

            notifyUserNothingSelected();

            return;
        }

        String initMessage = AppCore.getContext().getString(R.string.wait_done_task);

        showCircleDialog(initMessage);

        // Passes this activity as the ConfigPacker listener, so packing-step failures come back
        // through notifyPackStepFailed and notifyPackStepClauseFailed. Progress and the final
        // result come through the UiExportListener callbacks.
        mModel.exportDataToAnotherMobile(exportSettings, thisActivity);
    }

    /**
     * Создать параметры экспорта
     * @return - параметры экспорта
     */
    private ExportSettings createExportSettings() {

        ExportSettings settings = new ExportSettings();

        // Taken from the last recipient request; see onExportRequestReceived.
        settings.protocolVersion = protocolVersion;

        settings.permissionsBySystemKey = getPermissions();

        // Controller selections are included for every built system, not only for the ticked ones;
        // the permissions map decides which systems take part.
        settings.controllersBySystemKey = getSelectedControllers();

        return settings;
    }

    /**
     * Получение выбранных юзером разрешений
     *
     * @return Map (String - ключ системы, Integer - разрешения)
     */
    private Map<String, Integer> getPermissions() {

        // Result holds an entry only for systems whose name checkbox is ticked, each value being
        // the permission bits from getExportSettingsOfSystem.
        Map<String, Integer> permissionsBySystemKey = new HashMap<>();

        for (String systemKey : permissionsListsBySystemsKeys.keySet()) {

            View view = permissionsListsBySystemsKeys.get(systemKey);

            CheckBox chbSelectSystem = (CheckBox) view.findViewById(R.id.chb_system_permissions_list_system_name);

            if (chbSelectSystem.isChecked()) {

                permissionsBySystemKey.put(systemKey, getExportSettingsOfSystem(systemKey));
            }
        }

        return permissionsBySystemKey;
    }

    private int getExportSettingsOfSystem(String systemKey) {

        View view = permissionsListsBySystemsKeys.get(systemKey);

        // Starts from the value returned by getAdminPermissions and threads it through each setter
        // with the matching checkbox state. A checkbox that is hidden because the system lacks
        // that permission counts as unchecked, so such a permission is passed as false.
        int permissions = ControllersPermissionsHelper.getAdminPermissions();

        // local monitor
        boolean localMonitorPermission = getPermissionValue(view, R.id.chb_export_local_monitor_permission);
        permissions = ControllersPermissionsHelper.setLocalMonitorOnlyPermission(permissions, localMonitorPermission);

        // remote monitor
        boolean remoteMonitorPermission = getPermissionValue(view, R.id.chb_export_remote_monitor_permission);
        permissions = ControllersPermissionsHelper.setRemoteMonitorOnlyPermission(permissions, remoteMonitorPermission);
        // The combined monitoring flag is set only when both parts are chosen. Example: local
        // monitor true and remote monitor false give setMonitoringPermission(false).
        permissions = ControllersPermissionsHelper.setMonitoringPermission(permissions, remoteMonitorPermission && localMonitorPermission);

        // local control
        boolean localControlPermission = getPermissionValue(view, R.id.chb_export_local_control_permission);
        permissions = ControllersPermissionsHelper.setLocalControlOnlyPermission(permissions, localControlPermission);

        // remote control
        boolean remoteControlPermission = getPermissionValue(view, R.id.chb_export_remote_control_permission);
        permissions = ControllersPermissionsHelper.setRemoteControlOnlyPermission(permissions, remoteControlPermission);
        // Same rule as for monitoring: control is granted only when both local and remote control
        // are ticked.
        permissions = ControllersPermissionsHelper.setControlPermission(permissions, remoteControlPermission && localControlPermission);

        // change params, add/remove controllers, export
        boolean changeSystemParams = getPermissionValue(view, R.id.chb_export_change_system_params_permission);
        permissions = ControllersPermissionsHelper.setChangeSystemParamPermission(permissions, changeSystemParams);

        boolean changeControllersParams = getPermissionValue(view, R.id.chb_export_change_controllers_params_permission);
        permissions = ControllersPermissionsHelper.setChangeControllersParamPermission(permissions, changeControllersParams);

        boolean addRemoveControllers = getPermissionValue(view, R.id.chb_export_add_remove_controllers_permission);
        permissions = ControllersPermissionsHelper.setAddRemoveControllersParamPermission(permissions, addRemoveControllers);

        boolean exportSystemPermission = getPermissionValue(view, R.id.chb_export_system_export_permission);
        permissions = ControllersPermissionsHelper.setExportSystemPermission(permissions, exportSystemPermission);

        return permissions;
    }

    /**
     * A checkbox counts only if it is visible and checked. setCheckBoxesEnableByPermissions makes
     * a checkbox GONE when the system itself lacks that permission, so a ticked but hidden box
     * yields false.
     */
    private boolean getPermissionValue(View permissionsList, int permissionId) {

        return permissionsList.findViewById(permissionId).getVisibility() == View.VISIBLE &&
                ((CheckBox) permissionsList.findViewById(permissionId)).isChecked();
    }

    /**
     * Получение контроллеров, выбранных для экспорта
     *
     * @return - карта, где ключи - ключи систем, значения - выбранные контроллеры
     */
    private Map<String, LinkedHashSet<ControllerIdentifier>> getSelectedControllers() {

        // Builds a new map instead of handing out mSelectedControllers, keeping the ordering of
        // systems and controllers. A missing flag counts as selected.
        Map<String, LinkedHashSet<ControllerIdentifier>> selectedControllers = new LinkedHashMap<>();

        for (String systemKey : mSelectedControllers.keySet()) {

            Map<ControllerIdentifier, Boolean> controllers = mSelectedControllers.get(systemKey);

            if (controllers == null) {

                continue;
            }

            LinkedHashSet<ControllerIdentifier> selectedControllersOfSystem = new LinkedHashSet<>();

            for (ControllerIdentifier controllerIdentifier : controllers.keySet()) {

                Boolean checked = controllers.get(controllerIdentifier);

                if (checked == null || checked) {

                    selectedControllersOfSystem.add(controllerIdentifier);
                }
            }

            // A system is still added when none of its controllers is selected; its set is then
            // empty.
            selectedControllers.put(systemKey, selectedControllersOfSystem);
        }

        return selectedControllers;
    }

    /**
     * Инициализация списка разрешений систем
     */
    private void initSystemsPermissionsList() {

        // Clears the old views first because onResume calls this on every resume. Each system is
        // then rebuilt with its selections reset to defaults.
        llExportParamsContainer.removeAllViews();

        for (ControllersSystem_v2 system : ControllersSystemsManager.getInstance().getAllSystems()) {

            addPermissionsList(system);

            initCheckBoxFullPermissions(system);

            setCheckBoxesEnableByPermissions(system);

            initSinglePermissionCheckBoxesListeners(system.getKey());

            addControllersList(system.getKey());
        }

        // The listeners are attached before this loop, so clearing each system-name checkbox also
        // runs their handler for any box that changes. Every system starts unselected, with its
        // permissions container hidden.
        for (String systemKey : permissionsListsBySystemsKeys.keySet()) {

            View view = permissionsListsBySystemsKeys.get(systemKey);

            ((CheckBox) view.findViewById(R.id.chb_system_permissions_list_system_name)).setChecked(false);
        }
    }

    /**
     * Добавление списка разрешений системы
     *
     * @param system - система
     */
    private void addPermissionsList(ControllersSystem_v2 system) {

        if (system == null) {

            return;
        }

        LayoutInflater inflater = thisActivity.getLayoutInflater();
        // Inflated without a parent; the layout params set just below supply the width and the
        // bottom margin when the panel is added to llExportParamsContainer.
        View systemPermissionsList = inflater.inflate(R.layout.system_permissions_list, null, false);

        decorSystemPermissionsContainerView(systemPermissionsList);

        initCheckBoxSystemName(systemPermissionsList, system);

        llExportParamsContainer.addView(systemPermissionsList);

        // The panel must be stored under its key before the later setup steps run, because each of
        // them looks the panel up in this map.
        permissionsListsBySystemsKeys.put(system.getKey(), systemPermissionsList);

        FontHelper.replaceFonts(AppCore.getContext(), (ViewGroup) systemPermissionsList);
    }

    /**
     * Декорирование контейнера с разрешениями системы
     * @param view - контейнер с разрешениями системы
     */
    private void decorSystemPermissionsContainerView(View view) {

        float marginPx = AppCore.getContext().getResources().getDimension(R.dimen.layout_margin_s);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // Bottom margin only, so stacked system panels are separated by layout_margin_s.
        layoutParams.setMargins(0, 0, 0, (int) marginPx);

        view.setLayoutParams(layoutParams);
    }

    /**
     * Декорирование контейнера с контроллерами системы
     * @param view - контейнер с контроллерами системы
     */
    private void decorSystemControllersContainerView(View view) {

        float marginPx = AppCore.getContext().getResources().getDimension(R.dimen.layout_margin_m);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // Left, right and bottom margins of layout_margin_m indent the controller list inside the
        // permissions container.
        layoutParams.setMargins((int) marginPx, 0, (int) marginPx, (int) marginPx);

        view.setLayoutParams(layoutParams);
    }

    /**
     * Инициализация чекбокса с названием системы
     *
     * @param systemPermissionsList - список с элементами разрешений системы
     * @param system                - система
     */
    private void initCheckBoxSystemName(View systemPermissionsList, ControllersSystem_v2 system) {

        CheckBox chbSystemName = systemPermissionsList.findViewById(R.id.chb_system_permissions_list_system_name);

        chbSystemName.setText(system.getName());

        final String systemKey = system.getKey();

        chbSystemName.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                // Detailed permissions and controllers are shown only for a ticked system in full
                // mode; in lite mode only the system names matter.
                boolean needShowPermissionsContainer = isChecked && mMode == EXPORT_MODE_FULL;

                View view = permissionsListsBySystemsKeys.get(systemKey);

                LinearLayout permissionsContainer = view.findViewById(R.id.permissions_container);
                permissionsContainer.setVisibility(needShowPermissionsContainer ? View.VISIBLE : View.GONE);
            }
        });
    }

    /**
     * Инициализация чекбокса "Все разрешения"
     *
     * @param system - система
     */
    private void initCheckBoxFullPermissions(final ControllersSystem_v2 system) {

        View view = permissionsListsBySystemsKeys.get(system.getKey());

        CheckBox chbFullPermissions = view.findViewById(R.id.chb_export_full_permissions);
        chbFullPermissions.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                // Ticking "all permissions" ticks each permission the system holds. Unticking it
                // changes nothing by itself; single permission boxes untick it through their own
                // listeners instead.
                if (isChecked) {

                    setAllPermissionsCheckBoxesChecked(system);
                }
            }
        });
    }

    /**
     * Установка чекбоксов, отмечающих доступные пользователю разрешения для системы
     *
     * @param system - система
     */
    private void setAllPermissionsCheckBoxesChecked(ControllersSystem_v2 system) {

        View view = permissionsListsBySystemsKeys.get(system.getKey());

        // Uses the exporting system's own permissions, so only the rights this device holds are
        // ticked. The add/remove controllers box is still subject to its own listener, which
        // refuses a tick while any controller is deselected.
        int initialPermissions = system.getPermissions();

        if (ControllersPermissionsHelper.isLocalMonitorOnlyPermission(initialPermissions)) {

            CheckBox chbLocalMonitor = view.findViewById(R.id.chb_export_local_monitor_permission);
            chbLocalMonitor.setChecked(true);
        }

        if (ControllersPermissionsHelper.isRemoteMonitorOnlyPermission(initialPermissions)) {

            CheckBox chbRemoteMonitor = view.findViewById(R.id.chb_export_remote_monitor_permission);
            chbRemoteMonitor.setChecked(true);
        }

        if (ControllersPermissionsHelper.isLocalControlOnlyPermission(initialPermissions)) {

            CheckBox chbLocalControl = view.findViewById(R.id.chb_export_local_control_permission);
            chbLocalControl.setChecked(true);
        }

        if (ControllersPermissionsHelper.isRemoteControlOnlyPermission(initialPermissions)) {

            CheckBox chbRemoteControl = view.findViewById(R.id.chb_export_remote_control_permission);
            chbRemoteControl.setChecked(true);
        }

        if (ControllersPermissionsHelper.isChangeSystemParamPermission(initialPermissions)) {

            CheckBox chbChangeSystemParam = view.findViewById(R.id.chb_export_change_system_params_permission);
            chbChangeSystemParam.setChecked(true);
        }

        if (ControllersPermissionsHelper.isChangeControllersParamPermission(initialPermissions)) {

            CheckBox chbChangeControllersParam = view.findViewById(R.id.chb_export_change_controllers_params_permission);
            chbChangeControllersParam.setChecked(true);
        }

        if (ControllersPermissionsHelper.isAddRemoveControllersPermission(initialPermissions)) {

            CheckBox chbAddRemoveControllers = view.findViewById(R.id.chb_export_add_remove_controllers_permission);
            chbAddRemoveControllers.setChecked(true);
        }

        if (ControllersPermissionsHelper.isExportSystemPermission(initialPermissions)) {

            CheckBox chbExportSystem = view.findViewById(R.id.chb_export_system_export_permission);
            chbExportSystem.setChecked(true);
        }
    }

    /**
     * Скрытие чекбоксов разрешений, которых нет у системы
     *
     * @param system - система
     */
    private void setCheckBoxesEnableByPermissions(ControllersSystem_v2 system) {

        // Each permission checkbox is visible only if the system has that permission.
        // getPermissionValue relies on this visibility when the export is built.
        View view = permissionsListsBySystemsKeys.get(system.getKey());

        int systemPermissions = system.getPermissions();

        CheckBox chbLocalMonitor = view.findViewById(R.id.chb_export_local_monitor_permission);
        chbLocalMonitor.setVisibility(ControllersPermissionsHelper.isLocalMonitorOnlyPermission(systemPermissions) ?
                View.VISIBLE : View.GONE);

        CheckBox chbRemoteMonitor = view.findViewById(R.id.chb_export_remote_monitor_permission);
        chbRemoteMonitor.setVisibility(ControllersPermissionsHelper.isRemoteMonitorOnlyPermission(systemPermissions) ?
                View.VISIBLE : View.GONE);

        CheckBox chbLocalControl = view.findViewById(R.id.chb_export_local_control_permission);
        chbLocalControl.setVisibility(ControllersPermissionsHelper.isLocalControlOnlyPermission(systemPermissions) ?
                View.VISIBLE : View.GONE);

        CheckBox chbRemoteControl = view.findViewById(R.id.chb_export_remote_control_permission);
        chbRemoteControl.setVisibility(ControllersPermissionsHelper.isRemoteControlOnlyPermission(systemPermissions) ?
                View.VISIBLE : View.GONE);

        CheckBox chbChangeSystemParam = view.findViewById(R.id.chb_export_change_system_params_permission);
        chbChangeSystemParam.setVisibility(ControllersPermissionsHelper.isChangeSystemParamPermission(systemPermissions) ?
                View.VISIBLE : View.GONE);

        CheckBox chbChangeControllersParam = view.findViewById(R.id.chb_export_change_controllers_params_permission);
        chbChangeControllersParam.setVisibility(ControllersPermissionsHelper.isChangeControllersParamPermission(systemPermissions) ?
                View.VISIBLE : View.GONE);

        CheckBox chbAddRemoveControllers = view.findViewById(R.id.chb_export_add_remove_controllers_permission);
        chbAddRemoveControllers.setVisibility(ControllersPermissionsHelper.isAddRemoveControllersPermission(systemPermissions) ?
                View.VISIBLE : View.GONE);

        CheckBox chbExportSystem = view.findViewById(R.id.chb_export_system_export_permission);
        chbExportSystem.setVisibility(ControllersPermissionsHelper.isExportSystemPermission(systemPermissions) ?
                View.VISIBLE : View.GONE);
    }

    /**
     * Инициализация слушателей для одиночных чекбоксов разрешений
     *
     * @param systemKey - ключ системы
     */
    private void initSinglePermissionCheckBoxesListeners(String systemKey) {

        View systemPermissions = permissionsListsBySystemsKeys.get(systemKey);

        // One shared listener per system serves the ordinary permission boxes, while add/remove
        // controllers gets its own listener because it also depends on the controller selection.
        MyOnCheckedChangeListener myOnCheckedChangeListener = new MyOnCheckedChangeListener(systemKey);
        MyOnCheckedChangeListener_AddRemoveControllers onCheckedChangeListener_AddRemoveControllers = new MyOnCheckedChangeListener_AddRemoveControllers(systemKey);

        CheckBox chbLocalMonitor = systemPermissions.findViewById(R.id.chb_export_local_monitor_permission);
        chbLocalMonitor.setOnCheckedChangeListener(myOnCheckedChangeListener);

        CheckBox chbRemoteMonitor = systemPermissions.findViewById(R.id.chb_export_remote_monitor_permission);
        chbRemoteMonitor.setOnCheckedChangeListener(myOnCheckedChangeListener);

        CheckBox chbLocalControl = systemPermissions.findViewById(R.id.chb_export_local_control_permission);
        chbLocalControl.setOnCheckedChangeListener(myOnCheckedChangeListener);

        CheckBox chbRemoteControl = systemPermissions.findViewById(R.id.chb_export_remote_control_permission);
        chbRemoteControl.setOnCheckedChangeListener(myOnCheckedChangeListener);

        CheckBox chbChangeSystemParam = systemPermissions.findViewById(R.id.chb_export_change_system_params_permission);
        chbChangeSystemParam.setOnCheckedChangeListener(myOnCheckedChangeListener);

        CheckBox chbChangeControllersParam = systemPermissions.findViewById(R.id.chb_export_change_controllers_params_permission);
        chbChangeControllersParam.setOnCheckedChangeListener(myOnCheckedChangeListener);

        CheckBox chbAddRemoveControllers = systemPermissions.findViewById(R.id.chb_export_add_remove_controllers_permission);
        chbAddRemoveControllers.setOnCheckedChangeListener(onCheckedChangeListener_AddRemoveControllers);

        CheckBox chbPermitExport = systemPermissions.findViewById(R.id.chb_export_system_export_permission);
        chbPermitExport.setOnCheckedChangeListener(myOnCheckedChangeListener);
    }

    /**
     * Listener for the add/remove controllers permission. It refuses a tick unless every
     * controller of the system is selected, and unticking it also unticks "all permissions".
     */
    private class MyOnCheckedChangeListener_AddRemoveControllers implements CompoundButton.OnCheckedChangeListener {

        private String systemKey;

        private MyOnCheckedChangeListener_AddRemoveControllers(String systemKey) {

            this.systemKey = systemKey;
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

            // Example: with 3 controllers and 1 of them deselected, a tick is reverted to
            // unchecked and a toast asks the user to select all controllers first.
            if (isChecked && !isAllControllerChecked(systemKey)) {

                buttonView.setChecked(false);

                notifyUserNeedCheckAllControllers();

                return;
            }

            View view = permissionsListsBySystemsKeys.get(systemKey);

            CheckBox chbFullPermissions = view.findViewById(R.id.chb_export_full_permissions);

            if (chbFullPermissions != null) {

                if (!isChecked) {

                    chbFullPermissions.setChecked(false);
                }
            }
        }
    }

    /**
     * Listener for the ordinary permission boxes: unticking any of them also unticks the "all
     * permissions" box of the same system, and ticking changes nothing else.
     */
    private class MyOnCheckedChangeListener implements CompoundButton.OnCheckedChangeListener {

        private String systemKey;

        private MyOnCheckedChangeListener(String systemKey) {

            this.systemKey = systemKey;
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

            View view = permissionsListsBySystemsKeys.get(systemKey);

            CheckBox chbFullPermissions = view.findViewById(R.id.chb_export_full_permissions);

            if (chbFullPermissions != null) {

                if (!isChecked) {

                    chbFullPermissions.setChecked(false);
                }
            }
        }
    }

    private void notifyUserNeedCheckAllControllers() {

        String notificationText = getString(R.string.export_check_all_controllers_first);

        ToastUtils.showErrToast(thisActivity, notificationText, Toast.LENGTH_LONG);
    }

    private void addControllersList(String systemKey) {

        // Aliases are looked up for the system's controllers in sorted order, and that order sets
        // the order of the rows and of mSelectedControllers.
        Map<ControllerIdentifier, String> aliasesOfControllers = ControllersHelper.getAliasesOfControllersByIdentifiers(ControllersSequenceHelper.getSortedControllersOfSystem(systemKey));

        ViewGroup controllersListContainer = createControllersContainer(systemKey);

        Map<ControllerIdentifier, Boolean> selectedControllersOfSystem = new LinkedHashMap<>();

        mSelectedControllers.put(systemKey, selectedControllersOfSystem);

        LinkedHashSet<View> systemControllersViews = new LinkedHashSet<>();

        for (ControllerIdentifier controllerIdentifier : aliasesOfControllers.keySet()) {

            String controllerAlias = aliasesOfControllers.get(controllerIdentifier);

            // A controller without an alias gets no row and no entry in the selection map, so it
            // is never exported.
            if (controllerAlias == null) {

                continue;
            }

            // The selection entry is written before createControllerItem runs, because the row
            // reads this value to set its initial checkbox state.
            selectedControllersOfSystem.put(controllerIdentifier, true);

            View controllerItem = createControllerItem(systemKey, controllerIdentifier, controllerAlias);

            systemControllersViews.add(controllerItem);

            controllersListContainer.addView(controllerItem);
        }

        // Fonts are replaced on the whole permissions panel again so that the newly added
        // controller rows get the app font too.
        mControllersItemsViews.put(systemKey, systemControllersViews);

        ViewGroup permissionsContainer = (ViewGroup) permissionsListsBySystemsKeys.get(systemKey);
        if (permissionsContainer != null) {

            FontHelper.replaceFonts(AppCore.getContext(), permissionsContainer);
        }
    }

    private ViewGroup createControllersContainer(final String systemKey) {

        LayoutInflater inflater = thisActivity.getLayoutInflater();

        final View controllersList = inflater.inflate(R.layout.export_system_devices_list, null, false);

        initControllersListTitle(controllersList, systemKey);

        decorSystemControllersContainerView(controllersList);

        View permissionsContainer = permissionsListsBySystemsKeys.get(systemKey);

        // The controller list is placed inside permissions_container, so it is hidden together
        // with the permissions in lite mode or for an unselected system.
        ViewGroup container = (ViewGroup) permissionsContainer.findViewById(R.id.permissions_container);

        container.addView(controllersList);

        // Returns the inner container that holds the controller rows, not the inflated list with
        // its title.
        return (ViewGroup) controllersList.findViewById(R.id.export_system_controllers_list_container);
    }

    private void initControllersListTitle(final View controllersList, final String systemKey) {

        final TextView tvControllersListTitle = controllersList.findViewById(R.id.tv_export_system_controllers_list_title);
        tvControllersListTitle.setCompoundDrawablesWithIntrinsicBounds(null, null, mArrowDown, null);

        controllersList.findViewById(R.id.export_system_controllers_list_title_container).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The title toggles the list open or closed, swapping the arrow. The
                // check/uncheck-all control is made INVISIBLE rather than GONE while the list is
                // collapsed, so it keeps its space in the title row.
                if (controllersList.findViewById(R.id.export_system_controllers_list_container).getVisibility() == View.VISIBLE) {

                    tvControllersListTitle.setCompoundDrawablesWithIntrinsicBounds(null, null, mArrowDown, null);

                    controllersList.findViewById(R.id.export_system_controllers_list_container).setVisibility(View.GONE);

                    controllersList.findViewById(R.id.export_system_controllers_list_check_uncheck_all).setVisibility(View.INVISIBLE);

                } else {

                    tvControllersListTitle.setCompoundDrawablesWithIntrinsicBounds(null, null, mArrowUp, null);

                    controllersList.findViewById(R.id.export_system_controllers_list_container).setVisibility(View.VISIBLE);

                    controllersList.findViewById(R.id.export_system_controllers_list_check_uncheck_all).setVisibility(View.VISIBLE);
                }
            }
        });

        controllersList.findViewById(R.id.export_system_controllers_list_check_uncheck_all).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                checkOrUncheckAllControllers(systemKey);
            }
        });
    }

    private void checkOrUncheckAllControllers(final String systemKey) {

        // Toggles as a group. Example: with 3 controllers of which 2 are selected, all three
        // become selected, and a second press then deselects all three.
        boolean needCheckAll = !isAllControllerChecked(systemKey);

        setCheckStateAllControllers(systemKey, needCheckAll);
    }

    private void setCheckStateAllControllers(String systemKey, boolean checked) {

        LinkedHashSet<View> systemControllersViews = mControllersItemsViews.get(systemKey);

        if (systemControllersViews == null) {

            return;
        }

        // Ticking each row fires the row listener, which updates the current selection map and,
        // when unticking, clears the add/remove controllers permission.
        for (View controllerView : systemControllersViews) {

            try {

                CheckBox chbControllerName_Select = controllerView.findViewById(R.id.chb_export_system_controllers_list_item);

                chbControllerName_Select.setChecked(checked);

            } catch (Exception e) {

                MivoLinLogWriter.getInstance().addLog(TAG_LOG + "setCheckStateAllControllers() Exception = " + e);
            }
        }

        Map<ControllerIdentifier, Boolean> selectedControllersOfSystem = mSelectedControllers.get(systemKey);

        if (selectedControllersOfSystem != null) {

            Map<ControllerIdentifier, Boolean> selectedControllers_New = new LinkedHashMap<>();

            for (ControllerIdentifier controllerIdentifier : selectedControllersOfSystem.keySet()) {

                selectedControllers_New.put(controllerIdentifier, checked);
            }

            // Replaces the system's map with a new one holding the same controllers, all set to
            // the given value. Row listeners read mSelectedControllers on each change, so they
            // write into this new map from then on.
            mSelectedControllers.put(systemKey, selectedControllers_New);
        }
    }

    private View createControllerItem(final String systemKey, final ControllerIdentifier controllerIdentifier, String name) {

        LayoutInflater inflater = thisActivity.getLayoutInflater();

        View controllerItem = inflater.inflate(R.layout.export_system_controllers_list_item, null, false);

        CheckBox chbControllerName_Select = controllerItem.findViewById(R.id.chb_export_system_controllers_list_item);

        chbControllerName_Select.setText(name);

        Map<ControllerIdentifier, Boolean> selectedControllersOfSystem = mSelectedControllers.get(systemKey);

        // A missing map or entry counts as selected, matching getSelectedControllers.
        Boolean controllerSelected = selectedControllersOfSystem != null ?
                selectedControllersOfSystem.get(controllerIdentifier) :
                null;

        chbControllerName_Select.setChecked(controllerSelected == null || controllerSelected);

        chbControllerName_Select.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                Map<ControllerIdentifier, Boolean> selectedControllersOfSystem = mSelectedControllers.get(systemKey);

                if (selectedControllersOfSystem == null) {

                    return;
                }

                selectedControllersOfSystem.put(controllerIdentifier, isChecked);

                // Deselecting any controller withdraws the add/remove controllers permission,
                // which the add/remove listener allows only while every controller is selected.
                if (!isChecked) {

                    View permissionsContainer = permissionsListsBySystemsKeys.get(systemKey);

                    if (permissionsContainer != null) {

                        CheckBox chbAddRemoveController = permissionsContainer.findViewById(R.id.chb_export_add_remove_controllers_permission);

                        chbAddRemoveController.setChecked(false);
                    }
                }
            }
        });

        return controllerItem;
    }

    /**
     * Инициализация интерфейса для генерации QR-кода
     */
    private void initQr() {

        ivQr = findViewById(R.id.iv_qr_export);

        // The QR block starts hidden; showDataAtQr makes it visible once a bitmap exists.
        findViewById(R.id.ll_qr_export).setVisibility(View.GONE);
    }

    private void showQr_ModeFull() {

        // Full mode needs no user choices before the QR code; its payload comes entirely from
        // ExportHelper.
        showDataAtQr(ExportHelper.createQrCodeData_ModeFull());
    }


    @Override
    public void onStart() {

        super.onStart();

        // Keeps the screen on during export when the preference asks for it; onStop clears it
        // again.
        setStayAwake(PreferencesHelper.isKeepAwake());

        // Export callbacks are removed in onStop, so they are registered again on each start.
        mModel.setUiExportListener(thisActivity);
    }

    @Override
    public void onResume() {

        super.onResume();

        // Marks the app as being in export/import state while this screen is in the foreground.
        AppCore.setState(AppState.ExportImport);

        // Views are rebuilt and the mode dialog is shown again on every resume, so returning to
        // this screen starts the selection anew.
        initViewObjects();

        showDialogSelectExportType();
    }

    private void showDialogSelectExportType() {

        Dialog dialogSelectExportType = DialogFactory.createDialogSelectExportType(ExportActivity.this, this);
        dialogSelectExportType.show();
    }

    /**
     * Ожидание включения WiFi
     */
    private void waitingTurningWiFi() {

        // Runs as a daemon thread so that it does not keep the process alive. It polls the SSID
        // until a usable network appears or needWaitWifi is cleared.
        DaemonThread waitThread = new DaemonThread(new Runnable() {
            @Override
            public void run() {

                String currentSsid = ImWiFiManager.getInstance().getSsid();

                // Loops while waiting is wanted and the SSID is empty or belongs to a controller,
                // rechecking every 10 ms.
                while (needWaitWifi && (currentSsid.equals("") || ControllersSsidHelper.isSsidOfControllerWithAnyStatus(currentSsid))) {

                    try {

                        Thread.sleep(10);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    currentSsid = ImWiFiManager.getInstance().getSsid();
                }

                // Runs for either exit path. tryStartWaitingRequest checks the SSID again and
                // shows the retry button if there is still no usable network.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        stopDialog();

                        tryStartWaitingRequest();
                    }
                });
            }
        });

        waitThread.start();
    }

    /**
     * Called after the user cancels the Wi‑Fi wait; it checks the network again and either starts
     * waiting for a request or shows the retry button.
     */
    private void onWiFiDialogDissmissed() {

        tryStartWaitingRequest();
    }

    @Override
    public void onPause() {

        super.onPause();

        // A circle dialog is not left on screen while the activity is paused.
        stopDialog();
    }

    @Override
    public void onStop() {

        super.onStop();

        // Lets the screen turn off once the activity is no longer visible, undoing the flag set in
        // onStart.
        setStayAwake(false);

        // Stops export callbacks once the activity is no longer visible. They are registered in
        // onCreate and again in onStart.
        mModel.removeUiExportListener();
    }

    /**
     * Dismisses and nulls the circle dialog on the UI thread, so it may be called from any thread.
     * It does nothing when no dialog is stored.
     */
    private void stopDialog() {

        if (dialog == null) {

            return;
        }

        try {

            runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    // Checked again inside the runnable because the field may have changed between
                    // the call and the moment the runnable runs.
                    if (dialog != null && dialog.isShowing()) {

                        try {

                            dialog.dismiss();

                        } catch (Exception e) {

                            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "stopDialog() Exception = " + e);
                        }
                    }

                    dialog = null;
                }
            });

        } catch (Exception e) {

            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "stopDialog() Exception = " + e);
        }
    }

    /**
     * Показать диалоговое окно с иконкой загрузки
     *
     * @param message - текст сообщения
     */
    private void showCircleDialog(final String message) {

        try {

            runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    // runOnUiThread runs at once on the UI thread, so this stopDialog dismisses
                    // and nulls the old dialog before the new one is assigned. A later posted null
                    // would otherwise wipe the new reference.
                    stopDialog();

                    dialog = new CircleServiceDialog(thisActivity, message);

                    dialog.setCanceledOnTouchOutside(false);
                    dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                        @Override
                        public void onCancel(DialogInterface dialog) {

                            VibrateHelper.vibrateIfNecessary();

                            mModel.cancelCurrentTaskFromUi();

                            // Only a dialog whose message equals the wifi_turning_on string stops the
                            // WiFi wait and retries. For any other message, cancel only cancels
                            // the model task.
                            if (message.equals(AppCore.getContext().getString(R.string.wifi_turning_on))) {

                                needWaitWifi = false;

                                onWiFiDialogDissmissed();
                            }
                        }
                    });

                    dialog.setOnShowListener(new DialogInterface.OnShowListener() {

                        @Override
                        public void onShow(DialogInterface dialog) {

                            // Each newly shown circle dialog clears the model's canceled-from-UI
                            // flag, so a cancel from an earlier dialog does not carry over.
                            mModel.setCurrentTaskCanceledFromUi(false);
                        }
                    });

                    dialog.show();
                }
            });

        } catch (Exception e) {

            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "showCircleDialog() Exception = " + e);
        }
    }

    @Override
    public void onExportRequestReceived(final String dataOfRecipient, int protocolVersion) {

        MivoLinLogWriter.getInstance().addLog(TAG_LOG + "onExportRequestReceived() recipientData = " +
                dataOfRecipient + ", protocolVersion = " + protocolVersion);

        // Stored so that createExportSettings can pass it along when the user starts sending.
        this.protocolVersion = protocolVersion;

        stopDialog();

        hideQrCode();

        hideButExportToAnotherDevice_Lite();

        // The recipient's data is appended to the button title, so the user sees which device the
        // export goes to.
        showButExportToAnotherDevice_Full(dataOfRecipient);

        showExportParamsContainer();
    }

    @Override
    public void onReceiveFailedExportRequest(String cause) {

        MivoLinLogWriter.getInstance().addLog(TAG_LOG + "onReceiveFailedExportRequest() cause = " + cause);

        stopDialog();

        ToastUtils.showErrToast(AppCore.getContext(), cause, Toast.LENGTH_LONG);
    }

    private void hideQrCode() {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                findViewById(R.id.ll_qr_export).setVisibility(View.GONE);
            }
        });
    }

    private void showButExportToAnotherDevice_Full(final String dataOfRecipient) {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // Text is the export_but_start_sending string followed directly by the recipient
                // data, with no separator added here.
                String butTitle = AppCore.getContext().getResources().getString(R.string.export_but_start_sending) + dataOfRecipient;

                butStartSendingFull.setText(butTitle);

                butStartSendingFull.setVisibility(View.VISIBLE);
            }
        });
    }

    private void hideButExportToAnotherDevice_Full() {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                butStartSendingFull.setVisibility(View.GONE);
            }
        });
    }

    private void showButExportToAnotherDevice_Lite() {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                butStartLiteExport.setVisibility(View.VISIBLE);
            }
        });
    }

    private void hideButExportToAnotherDevice_Lite() {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                butStartLiteExport.setVisibility(View.GONE);
            }
        });
    }

    private void showExportParamsContainer() {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                findViewById(R.id.sv_export_params).setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public void onExportRequestWaitingFailed() {

        stopDialog();

        // No recipient answered, so the "recipient absent" message and the retry button are shown
        // and the QR block is hidden.
        showImportSourcesNotFound();
    }

    /**
     * Отобразить сообщение об отсутствии получателя и кнопку повторной попытки
     */
    private void showImportSourcesNotFound() {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                butStartWaitingRequest.setVisibility(View.VISIBLE);
                svRecipientAbsent.setVisibility(View.VISIBLE);

                findViewById(R.id.ll_qr_export).setVisibility(View.GONE);
            }
        });
    }

    /**
     * Runs when the model starts sending. It replaces the circle dialog with a progress dialog
     * whose maximum equals packetsCount. Example: 25 packets give a bar from 0 to 25 that
     * onSentExportPacket advances.
     */
    @Override
    public void onStartSendingData(final int packetsCount) {

        hideRecipientNotFound();

        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // Already on the UI thread, so the circle dialog is removed at once instead of
                // through a posted runnable, before the progress dialog appears.
                stopDialog_CurrentThread();

                progressBarDialog = new ProgressDialog(thisActivity);
                progressBarDialog.setTitle(getResources().getString(R.string.exporting));
                progressBarDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                progressBarDialog.setMax(packetsCount);

                progressBarDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {

                        // Cancelling the progress dialog only flags the model task as canceled
                        // from the UI; the activity stays open.
                        mModel.setCurrentTaskCanceledFromUi(true);
                    }
                });

                progressBarDialog.setCanceledOnTouchOutside(false);

                progressBarDialog.show();
            }
        });
    }

    @Override
    public void onSentExportPacket(final int packetNumber) {

        // Updates only while the progress dialog is showing; packets reported before it appears or
        // after it closes are ignored.
        if (progressBarDialog != null && progressBarDialog.isShowing()) {

            runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    try {

                        progressBarDialog.setProgress(packetNumber);

                    } catch (Exception e) {

                        MivoLinLogWriter.getInstance().addLog(TAG_LOG + "onSentExportPacket() Exception = " + e);
                    }
                }
            });
        }
    }

    private void hideRecipientNotFound() {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                butStartWaitingRequest.setVisibility(View.GONE);
                svRecipientAbsent.setVisibility(View.GONE);

                findViewById(R.id.ll_qr_export).setVisibility(View.GONE);
            }
        });
    }

    /**
     * Успешное завершение экспорта
     */
    @Override
    public void onExportSuccess() {

        MivoLinLogWriter.getInstance().addLog(TAG_LOG + "onExportSuccess() ");

        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                try {

                    // Dismiss is wrapped because progressBarDialog may be null or no longer
                    // attached; the toast and finish still run either way.
                    progressBarDialog.dismiss();

                } catch (Exception e) {

                    MivoLinLogWriter.getInstance().addLog(TAG_LOG + "onExportSuccess() Exception = " + e);

                }

                progressBarDialog = null;

                ToastUtils.showSuccessToast(thisActivity, resources.getString(R.string.export_success));

                // A successful export closes the screen; onExportFailed below does the same after
                // an error toast.
                finish();
            }
        });
    }

    @Override
    public void onExportFailed() {

        MivoLinLogWriter.getInstance().addLog(TAG_LOG + "onExportFailed() ");

        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                try {

                    progressBarDialog.dismiss();

                } catch (Exception e) {

                    MivoLinLogWriter.getInstance().addLog(TAG_LOG + "onExportFailed() Exception = " + e);
                }

                progressBarDialog = null;

                ToastUtils.showErrToast(thisActivity, resources.getString(R.string.export_failed));

                finish();
            }
        });
    }

    @Override
    public void onCancel_DialogSelectExportType() {

        MivoLinLogWriter.getInstance().addLog(TAG_LOG + "onCancel_DialogSelectExportType() ");

        finish();
    }

    @Override
    public void onSelectExportMode_DialogSelectExportType(int mode) {

        // The mode is stored before branching so that system-name checkbox listeners can read it.
        // A mode other than 0 or 1 is stored but starts nothing.
        this.mMode = mode;

        switch (mode) {

            case EXPORT_MODE_FULL:

                onSelectExportType_Full();
                break;

            case EXPORT_MODE_LITE:

                onSelectExportType_Lite();
                break;
        }
    }

    /**
     * Lite mode shows only the lite button and the selection lists; the full send button and any
     * QR code are hidden until the user builds lite data.
     */
    private void onSelectExportType_Lite() {

        hideButExportToAnotherDevice_Full();

        hideQrCode();

        showButExportToAnotherDevice_Lite();

        showExportParamsContainer();
    }

    private void onSelectExportType_Full() {

        String currentSsid = ImWiFiManager.getInstance().getSsid();

        // Same SSID test as tryStartWaitingRequest. When it fails, a cancellable "turning on
        // Wi‑Fi" dialog is shown and the polling thread waits for a usable network.
        if (currentSsid.equals("") || ControllersSsidHelper.isSsidOfControllerWithAnyStatus(currentSsid)) {

            needWaitWifi = true;

            String initMessage = AppCore.getContext().getResources().getString(R.string.wifi_turning_on);

            showCircleDialog(initMessage);

            waitingTurningWiFi();

        } else {

            tryStartWaitingRequest();
        }
    }

    @Override
    public void notifyPackStepFailed(String packStepName, String fileName) {

        // Formats the message with the file name first and the step name second, matching the
        // argument order of the string resource.
        String notificationText = AppCore.getContext().getString(R.string.pack_scenario_step_failed, fileName, packStepName);

        ToastUtils.showErrToast(AppCore.getContext(), notificationText);
    }

    @Override
    public void notifyPackStepClauseFailed(String packStepName, String fileName) {

        String notificationText = AppCore.getContext().getString(R.string.pack_scenario_step_clause_failed, fileName, packStepName);

        ToastUtils.showErrToast(AppCore.getContext(), notificationText);
    }

    /**
     * True when every controller of the system is selected. A system with no stored map counts as
     * fully selected, and so does one with no controllers at all.
     */
    private boolean isAllControllerChecked(String systemKey) {

        Map<ControllerIdentifier, Boolean> controllersOfSystem = mSelectedControllers.get(systemKey);

        if (controllersOfSystem == null) {

            return true;
        }

        for (Boolean checked : controllersOfSystem.values()) {

            if (!checked) {

                return false;
            }
        }

        return  true;
    }

    private void setStayAwake(boolean needStayAwake) {

        MivoLinLogWriter.getInstance().addLog(TAG_LOG + "setStayAwake() needStayAwake = " + needStayAwake);

        WindowManager.LayoutParams layoutParams = thisActivity.getWindow().getAttributes();

        // Adds FLAG_KEEP_SCREEN_ON to this window when staying awake, or clears it otherwise. The
        // same choice is then passed on to OsHelper.
        if (needStayAwake) {

            layoutParams.flags |= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;

            thisActivity.getWindow().setAttributes(layoutParams);

        } else {

            thisActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        OsHelper.setStayAwake(AppCore.getContext(), needStayAwake);
    }

    /**
     * Synchronous form of stopDialog for callers already on the UI thread. If dismissal throws, it
     * falls back to stopDialog, which retries through a posted runnable.
     */
    private void stopDialog_CurrentThread() {

        if (dialog == null) {

            return;
        }

        try {

            if (dialog.isShowing()) {

                try {

                    dialog.dismiss();

                } catch (Exception e) {

                    MivoLinLogWriter.getInstance().addLog(TAG_LOG + "stopDialog_CurrentThread() call stopDialog(), 1 Exception = " + e);

                    stopDialog();
                }
            }

            dialog = null;

        } catch (Exception e) {

            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "stopDialog_CurrentThread() call stopDialog(), 2 Exception = " + e);

            stopDialog();
        }
    }

}
