/*
 * Shows a cancelable info dialog for one controller, which is looked up by identifier through
 * ControllersManager when the dialog is constructed. The constructor fills the views in a fixed
 * order: alias and model label, a reboot prompt for firmware that FirmwareHelper flags as after a
 * software error, current, available and reserve firmware versions with their action buttons, then
 * device info such as MAC addresses, controller time and network addresses. Button handlers pass
 * work to AppCore's model, start firmware updates on a DaemonThread, and dismiss the dialog at
 * once without waiting for a result. Many steps write the visibility of shared containers, so
 * later steps read or override what earlier steps set. After construction, only the time row can
 * be refreshed, through updateTime.
 */
package com.mivolin.imcontrollers.gui.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import com.mivolin.core_1msmartphone.AppCore;
import com.mivolin.core_1msmartphone.model.components.DaemonThread;
import com.mivolin.core_1msmartphone.model.controllers.Controller;
import com.mivolin.core_1msmartphone.model.controllers.ControllersHelper;
import com.mivolin.core_1msmartphone.model.controllers.ControllersManager;
import com.mivolin.core_1msmartphone.model.controllers.controller_identifier.ControllerIdentifier;
import com.mivolin.core_1msmartphone.model.controllers.firmware.FirmwareHelper;
import com.mivolin.core_1msmartphone.model.controllers.ip_data.IpData;
import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllersParametersHelper;
import com.mivolin.core_1msmartphone.model.controllers.utc_offset.ControllerUtcOffsetManager;
import com.mivolin.core_1msmartphone.model.network.IpUtils;
import com.mivolin.core_1msmartphone.model.time.ImTimeHelper;
import com.mivolin.core_1msmartphone.utils.VibrateHelper;
import com.mivolin.core_1msmartphone.utils.log.MivoLinLogWriter;
import com.mivolin.imcontrollers.R;
import com.mivolin.imcontrollers.gui.utils.FontHelper;
import com.mivolin.imcontrollers.gui.utils.ThemeHelper;
import com.mivolin.imcontrollers.gui.utils.ToastUtils;

/**
 * Its content is built once in the constructor; the only later change is the time row, refreshed
 * through updateTime.
 */
public class DialogControllerInfo extends Dialog {

    /**
     * Prefix added to every line this class writes through MivoLinLogWriter, so its entries can be
     * found in the shared log.
     */
    private final static String TAG_LOG = "cDialogControllerInfo ";

    private final static String TAG = "1m_" + "cDialogControllerInfo";

    /**
     * Root of the inflated layout; every view lookup goes through it, so it must be assigned
     * before any init method runs.
     */
    private ViewGroup mMainView;
    /**
     * Resolved from mControllerIdentifier at construction and null when the manager returns no
     * controller; in that case only the bare layout is shown.
     */
    private Controller mController;
    private ControllerIdentifier mControllerIdentifier;
    /**
     * Reference to this dialog, used by click handlers in anonymous classes to dismiss it.
     */
    private Dialog mThisDialog;

    DialogControllerInfo(Activity activity,
                         ControllerIdentifier controllerIdentifier) {
        super(activity);

        // Android requires requestWindowFeature before content is set, so removing the title comes
        // before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.controller_info);

        mMainView = (ViewGroup)findViewById(R.id.controller_info_container);
        mThisDialog = this;

        mControllerIdentifier = controllerIdentifier;

        mController = ControllersManager.getInstance().getControllerByIdentifier(mControllerIdentifier);

        // With no controller no view is filled, but fonts, cancelability and window size below are
        // still applied.
        if (mController != null) {
            createViewObjects();
        }

        // Runs after the views are filled, so the fonts are replaced across the whole container,
        // including text just set.
        FontHelper.replaceFonts(AppCore.getContext(), mMainView);

        setCancelable(true);

        initWindowSize();
    }

    /**
     * Stretches the dialog to the full screen width while its height follows the content; nothing
     * is done when no window exists.
     */
    private void initWindowSize() {
        Window window = getWindow();
        if (window != null) {
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    /**
     * Each step sets the text and visibility of its own part of the layout. Device info comes
     * last, and its outer container is decided from the visibility its own inner steps leave.
     */
    private void createViewObjects() {
        initTvControllerAlias();
        initTvControllerType();
        initViewsFirmwareAfterError();

        initFirmwareLayout();

        initViewOfDeviceInfo();
    }

    private void initTvControllerAlias() {
        TextView tvControllerAliases = mMainView.findViewById(R.id.tv_controller_info_controller_alias);

        tvControllerAliases.setText(mController.getAlias());
    }

    private void initTvControllerType() {
        TextView tvControllerTypes = mMainView.findViewById(R.id.tv_controller_param_cur_firmware_version_device_type);

        // The model label comes from the controller's type, not from the controller itself.
        tvControllerTypes.setText(mController.getType().getModelLabel());
    }

    /**
     * The software-error block is shown only when the controller is active and its firmware
     * version is flagged by FirmwareHelper. In every other case, including a null controller, it
     * is hidden.
     */
    private void initViewsFirmwareAfterError() {
        if ((mController != null) &&
            (ControllersManager.getInstance().isControllerActive(mController.getIdentifier()))) {

            boolean isSoftwareError = FirmwareHelper.isFirmwareAfterSoftwareError(mController.getFirmwareVersion());

            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "initViewsFirmwareAfterError() controllerIdentifier = "
                    + mController.getIdentifier() + ", isSoftwareError = " + isSoftwareError);

            int visibility;
            visibility = isSoftwareError ? View.VISIBLE : View.GONE;
            mMainView.findViewById(R.id.controller_info_firmware_version_software_error_container).setVisibility(visibility);

            // The reboot handler is wired only when the prompt is visible.
            if (isSoftwareError) {
                initButRebootDevice();

            }
        }
        else {
            mMainView.findViewById(R.id.controller_info_firmware_version_software_error_container).setVisibility(View.GONE);
        }
    }

    private void initButRebootDevice() {
        // Puts the reboot button into the activated state, which a state-list background can use
        // to style it.
        mMainView.findViewById(R.id.but_controller_info_reboot_device).setActivated(true);
        mMainView.findViewById(R.id.but_controller_info_reboot_device).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VibrateHelper.vibrateIfNecessary();
                // The reboot request is made directly on the UI thread, unlike the firmware
                // updates below, and the dialog closes right after without waiting for a result.
                AppCore.getModel().rebootController(mController.getIdentifier());
                mThisDialog.dismiss();
            }
        });

    }

    /**
     * For a missing or inactive controller the whole firmware block and the software-error block
     * are hidden. Otherwise the current version is always shown, and the available and reserve
     * rows appear as decided below.
     */
    private void initFirmwareLayout() {
        if (needHideFirmware()) {
            mMainView.findViewById(R.id.tv_controller_param_cur_firmware_version_container).setVisibility(View.GONE);
            mMainView.findViewById(R.id.controller_info_firmware_version_software_error_container).setVisibility(View.GONE);
            return;
        }

        String curFirmwareVersion = FirmwareHelper.getFirmwareVersionAsString(mController.getFirmwareVersion());
        String availableFirmwareVersion = FirmwareHelper.getAvailableFirmwareVersion(mController.getType());
        String reservedFirmwareVersion = FirmwareHelper.getReserveFirmwareVersion(mController.getType());

        // The available row, its label and the update button appear only when the available
        // version is judged newer than the current one.
        boolean isShowAvailableVersion = FirmwareHelper.isAvailableVersionNewerThanCurrent(availableFirmwareVersion, curFirmwareVersion);

        // A plain string comparison: the reserve row shows whenever the two strings differ,
        // whether the reserve version is older or newer. For example, current "2.5" and reserve
        // "2.4" show it, while equal strings hide it.
        boolean isShowReservedVersion = !reservedFirmwareVersion.equals(curFirmwareVersion);

        mMainView.findViewById(R.id.tv_controller_param_available_firmware_version_label).setVisibility(isShowAvailableVersion ? View.VISIBLE : View.GONE);
        mMainView.findViewById(R.id.tv_controller_param_available_firmware_version).setVisibility(isShowAvailableVersion ? View.VISIBLE : View.GONE);
        mMainView.findViewById(R.id.but_controller_param_update_firmware).setVisibility(isShowAvailableVersion ? View.VISIBLE : View.GONE);

        mMainView.findViewById(R.id.tv_controller_param_reserve_firmware_version_label).setVisibility(isShowReservedVersion ? View.VISIBLE : View.GONE);
        mMainView.findViewById(R.id.tv_controller_param_reserve_firmware_version).setVisibility(isShowReservedVersion ? View.VISIBLE : View.GONE);
        mMainView.findViewById(R.id.but_controller_param_upload_reserve_firmware).setVisibility(isShowReservedVersion ? View.VISIBLE : View.GONE);

        // set values
        ((TextView)mMainView.findViewById(R.id.tv_controller_param_cur_firmware_version)).setText(curFirmwareVersion);

        if (isShowAvailableVersion) {
            ((TextView)mMainView.findViewById(R.id.tv_controller_param_available_firmware_version)).setText(availableFirmwareVersion);

            // When the manager does not allow a firmware update for this controller, the shared
            // banned-by-connection-type notice is shown and the button is disabled with no click
            // handler.
            if (!ControllersManager.getInstance().canUpdateFirmware(mControllerIdentifier)) {
                mMainView.findViewById(R.id.tv_controller_param_update_firmware_banned_by_connection_type).setVisibility(View.VISIBLE);
                mMainView.findViewById(R.id.but_controller_param_update_firmware).setEnabled(false);
            }
            else {
                mMainView.findViewById(R.id.tv_controller_param_update_firmware_banned_by_connection_type).setVisibility(View.GONE);
                mMainView.findViewById(R.id.but_controller_param_update_firmware).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        VibrateHelper.vibrateIfNecessary();
                        // The model call runs on a DaemonThread, off the UI thread, and the dialog
                        // is dismissed without waiting for it. The second argument is false here
                        // and true for the reserve upload; this is the only difference between the
                        // two calls.
                        new DaemonThread(new Runnable() {
                            @Override
                            public void run() {
                                AppCore.getModel().updateFirmwareSingle(mController.getIdentifier(), false);
                            }
                        }).start();
                        mThisDialog.dismiss();
                    }
                });
            }
        }

        if (isShowReservedVersion) {
            ((TextView)mMainView.findViewById(R.id.tv_controller_param_reserve_firmware_version)).setText(reservedFirmwareVersion);

            // The reserve upload is gated by canSendUdpMultipleTask instead of canUpdateFirmware.
            // This branch runs after the available-version branch and writes the same notice, so
            // when both rows are shown the notice ends up reflecting the reserve check.
            if (!ControllersManager.getInstance().canSendUdpMultipleTask(mControllerIdentifier)) {
                mMainView.findViewById(R.id.tv_controller_param_update_firmware_banned_by_connection_type).setVisibility(View.VISIBLE);
                mMainView.findViewById(R.id.but_controller_param_upload_reserve_firmware).setEnabled(false);
            }
            else {
                mMainView.findViewById(R.id.tv_controller_param_update_firmware_banned_by_connection_type).setVisibility(View.GONE);
                mMainView.findViewById(R.id.but_controller_param_upload_reserve_firmware).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The version strings logged here are the locals computed above, captured
                        // by the anonymous class as they stood when the dialog was built.
                        MivoLinLogWriter.getInstance().addLog(TAG_LOG + "onClick() buttonUploadReserveFirmware, mController = "
                                + mController.getAlias() + ", identifier = " + mController.getIdentifier()
                                + ", hardware = " + ControllersHelper.getHardwareAsHex(mController)
                                + ", currentFirmwareVersion = " + curFirmwareVersion
                                + ", reserveFirmwareVersion = " + reservedFirmwareVersion);
                        VibrateHelper.vibrateIfNecessary();
                        new DaemonThread(new Runnable() {
                            @Override
                            public void run() {
                                AppCore.getModel().updateFirmwareSingle(mController.getIdentifier(), true);
                            }
                        }).start();
                        mThisDialog.dismiss();
                    }
                });
            }
        }

        // When parameters of the active system's controllers may not be changed, both action
        // buttons and the notice are hidden, overriding whatever the two branches above set. The
        // version rows stay visible.
        if (!ControllersManager.getInstance().canChangeParamsOfControllersOfActiveSystem()) {
            mMainView.findViewById(R.id.tv_controller_param_update_firmware_banned_by_connection_type).setVisibility(View.GONE);
            mMainView.findViewById(R.id.but_controller_param_upload_reserve_firmware).setVisibility(View.GONE);
            mMainView.findViewById(R.id.but_controller_param_update_firmware).setVisibility(View.GONE);
        }
    }

    /**
     * True for a missing or inactive controller; initFirmwareLayout then hides all firmware info.
     */
    private boolean needHideFirmware() {
        return    (mController == null)
                || (!ControllersManager.getInstance().isControllerActive(mController.getIdentifier()));
    }

    // do NOT call in background thread !
    private void initViewOfDeviceInfo() {
        if (mController == null) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "initViewOfDeviceInfo() RETURN, mController == NULL");
            return;
        }

        // The controller MAC is filled for active and inactive controllers alike.
        initMacOfController();

        boolean isActive = ControllersManager.getInstance().isControllerActive(mController.getIdentifier());

        // Must run before the inactive branch below, which reads the MAC container visibility this
        // call may set to GONE.
        initMacNetInterfaceOfController();

        if (isActive) {
            initTimeInController();
            initIpInHomeNetwork();
            initEtStaticIp();
            initEtNetMask();
            initEtRouterIp();
            // Must come after the time and IP steps, because it decides from the visibility they
            // leave.
            setDeviceInfoContainerVisibility();
        }
        else {
            // not active, hide all except static or dynamic mac

            if (mMainView.findViewById(R.id.controller_param_device_info_mac_container).getVisibility() == View.GONE) {
                // When the MAC container is already gone, the whole device-info container is
                // hidden. Otherwise only the rows other than the MAC are hidden.
                mMainView.findViewById(R.id.tv_controller_param_device_info_container).setVisibility(View.GONE);
            }
            else {
                hideDeviceInfoExceptMac();
            }
        }
    }

    private void initMacOfController() {
        if (mController == null) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "initMacOfController() RETURN, mController == NULL");
            return;
        }

        // The controller's MAC is shown as text produced by ControllersHelper.formatMac.
        String macAsStr = ControllersHelper.formatMac(mController.getMAC());

        TextView tvMac = mMainView.findViewById(R.id.tv_controller_param_device_info_mac);

        tvMac.setText(macAsStr);
    }

    private void initMacNetInterfaceOfController() {
        if (mController == null) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "initMacNetInterfaceOfController() RETURN, mController == NULL");
            return;
        }

        String macAsStr = ControllersHelper.formatMac(mController.getMacNetInterface());

        TextView tvMac = mMainView.findViewById(R.id.tv_controller_param_device_info_mac_net_interface);

        tvMac.setText(macAsStr);

        // The check is a substring match on the formatted text, so it only hits when formatMac
        // renders colon-separated pairs. A match hides the MAC container, and initViewOfDeviceInfo
        // reads that visibility later, while the text stays set.
        if (macAsStr.contains("00:00:00:00:00:00"))
        {
            mMainView.findViewById(R.id.controller_param_device_info_mac_container).setVisibility(View.GONE);
        }

    }

    // do NOT call in background thread !
    private void initTimeInController() {
        if (mController == null) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "initTimeInController() RETURN, mController == NULL");
            return;
        }
        
        // Reads the last controller time the manager holds for this identifier; no request is made
        // to the controller here.
        setTimeAtView(ControllersManager.getInstance().getLastTimeInController(mController.getIdentifier()));
    }

    private void setTimeAtView(long timeUtc) {
        // Long.MIN_VALUE marks that no time is known and hides the time row. Any other value is
        // shown as formatted text with a status icon.
        if (timeUtc == Long.MIN_VALUE) {
            mMainView.findViewById(R.id.controller_param_device_info_time_container).setVisibility(View.GONE);
        }
        else {
            String timeAsStr = ImTimeHelper.mapTimeForUi(AppCore.getContext(), timeUtc);

            // add UTC offset
            if (ControllerUtcOffsetManager.getInstance().isUtcOffsetDefined(mController.getIdentifier())) {
                // The offset is appended on its own line in parentheses, and only when the offset
                // manager has one defined for this controller.
                timeAsStr += "\n(" + ControllerUtcOffsetManager.getInstance().getUtcOffsetForDisplay(mController.getIdentifier()) + ")";
            }

            TextView tvTimeInController = mMainView.findViewById(R.id.tv_controller_param_device_info_time);

            tvTimeInController.setText(timeAsStr);

            ImageView iconTime = mMainView.findViewById(R.id.iv_controller_param_device_info_time);

            iconTime.setImageDrawable(getIconTime(timeUtc));
        }
    }

    /**
     * Picks one of six vector drawables. A date judged correct gives the RTC icon when the
     * controller parameters say time comes from RTC, and the cloud icon otherwise; an incorrect
     * date gives the close-circle icon. Each comes in a white variant for the dark theme and a
     * dark one otherwise.
     */
    private Drawable getIconTime(long timeUtc) {
        if (ImTimeHelper.isTimeWithCorrectDate(timeUtc)) {

            // ok, time correct

            if (ControllersParametersHelper.isTimeByRtc(mController.getParameters())) {
                return ThemeHelper.isDarkTheme() ?
                        VectorDrawableCompat.create(AppCore.getContext().getResources(),
                                                    R.drawable.rtc_outline_white,
                                                    null)
                        : VectorDrawableCompat.create(AppCore.getContext().getResources(),
                                                      R.drawable.rtc_outline_dark,
                                                      null);
            }
            else {
                return ThemeHelper.isDarkTheme() ?
                        VectorDrawableCompat.create(AppCore.getContext().getResources(),
                                                    R.drawable.cloud_outline_white,
                                                    null)
                        : VectorDrawableCompat.create(AppCore.getContext().getResources(),
                                                      R.drawable.cloud_outline_dark,
                                                      null);
            }
        }
        else {
            // incorrect time
            return ThemeHelper.isDarkTheme() ?
                    VectorDrawableCompat.create(AppCore.getContext().getResources(),
                                                R.drawable.close_circle_outline_white,
                                                null)
                    : VectorDrawableCompat.create(AppCore.getContext().getResources(),
                                                  R.drawable.close_circle_outline_dark,
                                                  null);

        }
    }

    // do NOT call in background thread !
    private void initIpInHomeNetwork() {
        if (mController == null) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "initIpInHomeNetwork() RETURN, mController == NULL");
            return;
        }

        // An empty string means the manager knows no home-network IP for this controller, and the
        // row is hidden.
        String ipInHomeNetwork = ControllersManager.getInstance().getControllerIpInHomeNetwork(mController.getIdentifier());

        if (ipInHomeNetwork.equals("")) {
            mMainView.findViewById(R.id.controller_param_device_info_ip_container).setVisibility(View.GONE);
        }
        else {
            // The row is set visible explicitly, so it shows whatever state the layout started in.
            mMainView.findViewById(R.id.controller_param_device_info_ip_container).setVisibility(View.VISIBLE);

            ((TextView) mMainView.findViewById(R.id.tv_controller_param_device_info_ip)).setText(ipInHomeNetwork);
        }
    }

    /**
     * Used for inactive controllers whose MAC row is still visible. It hides the time, IP,
     * static-IP, mask, router and dynamic-IP rows.
     */
    private void hideDeviceInfoExceptMac() {
        mMainView.findViewById(R.id.controller_param_device_info_time_container).setVisibility(View.GONE);
        mMainView.findViewById(R.id.controller_param_device_info_ip_container).setVisibility(View.GONE);

        mMainView.findViewById(R.id.static_ip_container).setVisibility(View.GONE);
        mMainView.findViewById(R.id.home_network_net_mask).setVisibility(View.GONE);
        mMainView.findViewById(R.id.home_network_router_ip).setVisibility(View.GONE);
        mMainView.findViewById(R.id.controller_param_device_info_ip_dynamic_container).setVisibility(View.GONE);
    }

    /**
     * The outer container is shown when either the time or the IP row is visible. The static-IP
     * fields and the MAC rows are not considered.
     */
    private void setDeviceInfoContainerVisibility() {
        mMainView.findViewById(R.id.tv_controller_param_device_info_container).setVisibility(isAnyDeviceInfoVisible() ? View.VISIBLE : View.GONE);
    }

    private boolean isAnyDeviceInfoVisible() {
        return    (isTimeInControllerVisible()
                || (isIpInHomeNetworkVisible()));
    }

    private boolean isTimeInControllerVisible() {
        return mMainView.findViewById(R.id.controller_param_device_info_time_container).getVisibility() == View.VISIBLE;
    }

    private boolean isIpInHomeNetworkVisible() {
        return mMainView.findViewById(R.id.controller_param_device_info_ip_container).getVisibility() == View.VISIBLE;
    }

    private void initEtStaticIp() {
        if (mController == null) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "initEtStaticIp() RETURN, mController == NULL");
            return;
        }

        EditText etIp = mMainView.findViewById(R.id.et_ip_static);
        
        String ipAsStr;

        // With no stored IP data, the field is prefilled from the home-network IP. When that is
        // empty too, the partial "192.168." is used for the user to complete.
        if (IpData.isUndefined(mController.getIpData())) {
            ipAsStr = ControllersManager.getInstance().getControllerIpInHomeNetwork(mController.getIdentifier());

            if (ipAsStr.equals("")) {
                ipAsStr = "192.168.";
            }
        }
        else {
            ipAsStr = IpUtils.getIpAsStringFromByteArray(mController.getIpData().getIp());
        }

        etIp.setText(ipAsStr);

        // Filters are installed after the text is set, so they govern later edits rather than the
        // prefilled value.
        etIp.setFilters(IpUtils.createInputFiltersForIp());
    }

    private void initEtNetMask() {
        if (mController == null) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "initEtNetMask() RETURN, mController == NULL");
            return;
        }

        EditText etNeMask = mMainView.findViewById(R.id.et_home_network_net_mask);

        String maskAsStr = IpData.isUndefined(mController.getIpData()) ?
                "255.255.255.0"
                : IpUtils.getIpAsStringFromByteArray(mController.getIpData().getNetMask());

        etNeMask.setText(maskAsStr);

        etNeMask.setFilters(IpUtils.createInputFiltersForIp());
    }
    
    private void initEtRouterIp() {
        if (mController == null) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "initEtRouterIp() RETURN, mController == NULL");
            return;
        }

        EditText etRouterIp = mMainView.findViewById(R.id.et_home_network_router_ip);

        String routerIpAsStr;

        // Without stored IP data, the router address is guessed from the home-network IP by
        // keeping everything up to its last dot and appending 1.
        if (IpData.isUndefined(mController.getIpData())) {
            // get part of IP and replace last byte to 1

            String ipInHomeNetwork =
                    ControllersManager.getInstance().getControllerIpInHomeNetwork(mController.getIdentifier());

            if (ipInHomeNetwork.equals("")) {
                routerIpAsStr = "192.168.";
            }
            else {
                routerIpAsStr = ipInHomeNetwork.substring(0, ipInHomeNetwork.lastIndexOf(".") + 1) + "1";
            }
        }
        else {
            // With stored IP data, the router address is formatted from the stored router IP
            // bytes.
            routerIpAsStr = IpUtils.getIpAsStringFromByteArray(mController.getIpData().getRouterIp());
        }

        etRouterIp.setText(routerIpAsStr);

        etRouterIp.setFilters(IpUtils.createInputFiltersForIp());
    }

    /**
     * The checkbox switches between the dynamic-IP row and the static-IP fields. Unchecking it is
     * refused when the controller firmware lacks static IP support.
     */
    private void initChbIpDynamic() {
        if (mController == null) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "initChbIpDynamic() RETURN, mController == NULL");
            return;
        }

        final CheckBox mChbIpDynamic = mMainView.findViewById(R.id.chb_ip_dynamic);

        mChbIpDynamic.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (    (!isChecked)
                     && (!FirmwareHelper.isFirmwareWithStaticIp(mController.getFirmwareVersion()))
                   )
                {
                    // show toast and not allow disable IP Dynamic
                    notifyStaticIpUnsupportedByFirmware();

                    // Re-checking runs this listener again with isChecked true, which shows the
                    // dynamic views and hides the static ones, so the views match the forced
                    // state.
                    mChbIpDynamic.setChecked(true);
                }
                else {
                    if (isChecked) {
                        // show views ip dynamic and hide views ip static
                        showViewsIpDynamic();
                        hideViewsIpStatic();
                    }
                    else {
                        // show views ip static and hide views ip dynamic
                        hideViewsIpDynamic();
                        showViewsIpStatic();
                    }
                }
            }
        });

        // The listener is attached first so that setting the initial state runs it. CompoundButton
        // calls the listener only when the checked state actually changes.
        mChbIpDynamic.setChecked((mController == null) || mController.getIpData().isDynamic());        
    }

    private void notifyStaticIpUnsupportedByFirmware() {
        String text = AppCore.getContext().getString(R.string.firmware_without_static_ip);
        // Shown as a long error toast using the application context, so it does not depend on the
        // dialog window.
        ToastUtils.showErrToast(AppCore.getContext(), text, Toast.LENGTH_LONG);
    }

    private void showViewsIpDynamic() {
        setVisibilityOfViewsIpDynamic(View.VISIBLE);
    }

    private void hideViewsIpDynamic() {
        setVisibilityOfViewsIpDynamic(View.GONE);
    }

    /**
     * Dynamic mode reuses the home-network IP row as its only view.
     */
    private void setVisibilityOfViewsIpDynamic(int visibility) {
        mMainView.findViewById(R.id.controller_param_device_info_ip_container).setVisibility(visibility);
    }

    private void showViewsIpStatic() {
        setVisibilityOfViewsIpStatic(View.VISIBLE);
    }

    private void hideViewsIpStatic() {
        setVisibilityOfViewsIpStatic(View.GONE);
    }

    /**
     * Static mode shows or hides the IP, net mask and router containers together.
     */
    private void setVisibilityOfViewsIpStatic(int visibility) {
        mMainView.findViewById(R.id.static_ip_container).setVisibility(visibility);
        mMainView.findViewById(R.id.home_network_net_mask).setVisibility(visibility);
        mMainView.findViewById(R.id.home_network_router_ip).setVisibility(visibility);
    }

    /**
     * Rewrites the time text and icon, or hides the row for Long.MIN_VALUE. It touches views, so
     * call it on the UI thread.
     */
    public void updateTime(long timeUtc) {
        setTimeAtView(timeUtc);
    }

    /**
     * Returns the identifier given at construction, even when no controller was found for it.
     */
    public ControllerIdentifier getControllerIdentifier() {
        return mControllerIdentifier;
    }
}
