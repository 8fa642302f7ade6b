/*
 * Edits the settings of one controllers system, found by the key passed in the fragment arguments:
 * its name, home Wi-Fi SSID and password, connection type, location, time zone, daylight time and
 * three display checkboxes. onCreateView first resolves the system, the colours and the spinner
 * labels, then inflates the layout and fills each widget from the system object or from stored
 * preferences. Apply checks the name through canBeClosed and stores the checkbox and
 * connection-type choices at once. On a background thread it then renames the system and hands the
 * home network data to Control, and either closes the screen or reports the task done after a
 * delay. The SSID spinner list is rebuilt when a Wi-Fi scan reports back or when the user types an
 * SSID in the nested InputSsidDialog, whose result arrives through onActivityResult, as does the
 * time zone dialog's.
 */
package com.mivolin.imcontrollers.gui.fragments;

import android.app.Activity;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.android.material.textfield.TextInputLayout;
import com.mivolin.core_1msmartphone.AppCore;
import com.mivolin.core_1msmartphone.control.Control;
import com.mivolin.core_1msmartphone.model.components.DaemonThread;
import com.mivolin.core_1msmartphone.model.controllers.ControllersManager;
import com.mivolin.core_1msmartphone.model.controllers.connector.ConnectionType;
import com.mivolin.core_1msmartphone.model.controllers.connector.ConnectorHelper;
import com.mivolin.core_1msmartphone.model.controllers.controller_identifier.ControllerIdentifierUtils;
import com.mivolin.core_1msmartphone.model.controllers.controllershelper_utils.ControllersSsidHelper;
import com.mivolin.core_1msmartphone.model.controllers.mode.ModeType;
import com.mivolin.core_1msmartphone.model.controllers.systems.ControllersSystem_v2;
import com.mivolin.core_1msmartphone.model.controllers.systems.ControllersSystemsHelper;
import com.mivolin.core_1msmartphone.model.controllers.systems.ControllersSystemsManager;
import com.mivolin.core_1msmartphone.model.location.LocationHelper;
import com.mivolin.core_1msmartphone.model.network.ImWiFiManager;
import com.mivolin.core_1msmartphone.model.network.NetworkManager;
import com.mivolin.core_1msmartphone.model.network.WiFiScanListener;
import com.mivolin.core_1msmartphone.model.preferences.PreferencesHelper;
import com.mivolin.core_1msmartphone.utils.VibrateHelper;
import com.mivolin.core_1msmartphone.utils.log.MivoLinLogWriter;
import com.mivolin.imcontrollers.R;
import com.mivolin.imcontrollers.gui.CustomAdapter;
import com.mivolin.imcontrollers.gui.activities.MainActivity;
import com.mivolin.imcontrollers.gui.dialogs.InputTimeZoneDialog;
import com.mivolin.imcontrollers.gui.utils.FontHelper;
import com.mivolin.imcontrollers.gui.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Implementing WiFiScanListener lets this fragment be passed to NetworkManager as the receiver of
 * scan results, which arrive in onAllWiFiNetworksScanned; canBeClosed and
 * doWhatNecessaryBeforeClose are the base class hooks.
 */
public class SystemParametersFragment extends CheckBeforeCloseFragment implements WiFiScanListener {

    private static final String TAG = "1m_cSystemParametersFragment";
    private static final String TAG_LOG = "cSystemParametersFragment ";

    /**
     * Request codes that tell onActivityResult which dialog answered. DIALOG_INPUT_SSID is also
     * compared with a spinner position, where 1 is the "user input" entry.
     */
    private static final int DIALOG_INPUT_SSID = 1;
    private static final int DIALOG_INPUT_TIMEZONE = 2;
    private static final int DIALOG_TARIFF_ZONES = 3;

    /**
     * Inflated root view; every findViewById in this class goes through it, so it must be set
     * before initViewObjects runs.
     */
    private View fragmentView;
    /**
     * Null when no system matches the argument key; the view setup methods that read it then
     * return early and leave their widgets unset.
     */
    private ControllersSystem_v2 system;
    private String systemKey;

    /**
     * SSIDs gathered while the spinner is first set up; used as the list to rebuild from when the
     * user types an SSID before any scan callback has filled scannedSsids.
     */
    private ArrayList<String> lastScannedNoControllerSsids = new ArrayList<>();
    /**
     * Replaced with a fresh list on every scan callback; it holds only non-empty SSIDs that are
     * not controller networks.
     */
    private ArrayList<String> scannedSsids = new ArrayList<>();
    /**
     * SSIDs typed in InputSsidDialog, without duplicates and kept for the fragment's lifetime, so
     * that every rebuild of the spinner lists them again.
     */
    private ArrayList<String> ssidInputtedManually = new ArrayList<>();
    private CustomAdapter ssidAdapter;
    /**
     * Spinner contents in fixed order: index 0 is the "undefined" label, index 1 the "user input"
     * label, then manually typed SSIDs, then the stored home SSID if it is not empty, then the
     * scanned networks.
     */
    private ArrayList<String> adapterSsids;
    /**
     * Label of spinner entry 0; getHomeNetworkSsid and getHomeNetworkPassword turn this selection
     * into an empty SSID and password.
     */
    private String ssidControllerNetwork;
    private String ssidUserInput;
    /**
     * Location text colours: the accent colour marks an undefined location, the theme's main text
     * colour any other.
     */
    private int colorAccent;
    private int colorTextMain;

    private MainActivity mMainActivity;
    /**
     * Reference to this fragment for the anonymous classes, which use it as the dialog target and
     * as the scan listener.
     */
    private SystemParametersFragment thisFragment;

    private ScrollView svContainer;
    private View butApply;
    private AppCompatEditText etSystemName;
    private Spinner spHomeNetworkSsid;
    private AppCompatEditText etHomeNetworkPassword;

    /**
     * Starts as the stored connection type, follows the radio buttons, and is only written to
     * storage when Apply is pressed.
     */
    private ConnectionType mConnectionType;

    private TextView tvLocation;
    private TextView tvTime;

    private CheckBox chbUseLocationForHomeZone;
    private CheckBox chbShowTimeAtControllersList;
    private CheckBox chbShowDeviceInformIcons;

    /**
     * Scroll offset saved in onPause and restored in onResume.
     */
    private int prevScrollPosition;

    /**
     * Builds the fragment with the system key in its arguments, where getSystemKeyFromArguments
     * reads it back.
     */
    public static SystemParametersFragment newInstance(String systemKey) {
        Bundle args = createArguments(systemKey);
        SystemParametersFragment fragment = new SystemParametersFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private static Bundle createArguments(String systemKey) {
        Bundle args = new Bundle();
        args.putString("system_id", systemKey);
        return args;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Must run before the views are built, because the view setup reads system, systemKey, the
        // two SSID labels and the colours set here.
        initInnerObjects();

        fragmentView = inflater.inflate(R.layout.controllers_direct_control_system_parameter_fragment,
                container, false);
        initViewObjects();

        // Called only when the host activity is a MainActivity that is present.
        if(mMainActivity != null) mMainActivity.hideToolbar();

        FontHelper.replaceFonts(AppCore.getContext(), (ViewGroup) fragmentView);

        return fragmentView;
    }

    private void initInnerObjects() {
        thisFragment = this;
        mMainActivity = (MainActivity) getActivity();

        // An unknown key leaves systemKey empty, and the preference and model calls below then use
        // "" as the key.
        system = getSystem();
        systemKey = (system == null) ? "" : system.getKey();
        ssidControllerNetwork = AppCore.getContext().getResources().getString(R.string.home_network_undefined);
        ssidUserInput = AppCore.getContext().getResources().getString(R.string.home_network_user_input);

        colorAccent = ContextCompat.getColor(AppCore.getContext(), R.color.colorAccent);
        // Resolves the theme attribute with reference resolution turned on; typedValue.data then
        // holds the final colour int used for a defined location.
        TypedValue typedValue = new TypedValue();
        mMainActivity.getTheme().resolveAttribute(R.attr.textColorMain, typedValue, true);
        colorTextMain = typedValue.data;
    }

    /**
     * Looks the system up by the argument key. When none matches it logs the key and shows an
     * error toast, and still returns null to the caller.
     */
    private ControllersSystem_v2 getSystem() {
        String key = getSystemKeyFromArguments();
        ControllersSystem_v2 system = ControllersSystemsManager.getInstance().getSystemByKey(key);
        if(system == null) {
            String err = AppCore.getContext().getResources().getString(R.string.controllers_system_param_system_absent);
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getSystem() " + err + ", systemKey = " + key);
            ToastUtils.showErrToast(AppCore.getContext(), err);
        }
        return system;
    }

    /**
     * Returns "" when the fragment has no arguments; Bundle.getString gives null if the
     * "system_id" entry is absent.
     */
    private String getSystemKeyFromArguments() {
        Bundle args = getArguments();
        if(args == null) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getSystemKeyFromArguments() RETURN, arguments == NULL");
            return "";
        }
        return args.getString("system_id");
    }

    /**
     * mConnectionType is set by the connection-type setup here, and the checkbox fields read on
     * Apply are assigned by the last three calls.
     */
    private void initViewObjects() {
        initButApply();
        initScrollView();
        initEditTextSystemName();
        initSpinnerHomeNetworkSsid();
        initEditTextHomeNetworkPassword();
        initViewsConnectionType();
        initTvLocation();
        initButGetLocation();
        initTvTimeZone();
        initButSetTime();
        initChbDaylightTime();
        initChbUseLocationForHomeZone();
        initChbShowTimeAtControllersList();
        initChbShowDeviceInformIcons();
    }

    /**
     * Apply does quick local work on the UI thread and moves the rest to a background thread
     * behind a progress dialog.
     */
    private void initButApply() {
        butApply = fragmentView.findViewById(R.id.but_system_param_apply);
        butApply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                VibrateHelper.vibrateIfNecessary();
                // An invalid or duplicate name stops here; canBeClosed has already shown the error
                // toast and focused the name field.
                if (!canBeClosed()) return;

                // These four preferences are saved before the background work begins, so they stay
                // saved even if the later steps throw.
                ConnectorHelper.storeConnectionType(systemKey, mConnectionType);
                PreferencesHelper.setUseLocationForHomeZone(systemKey, chbUseLocationForHomeZone.isChecked());
                PreferencesHelper.setShowTimeAtControllersList(systemKey, chbShowTimeAtControllersList.isChecked());
                PreferencesHelper.setShowDeviceInformIcons(systemKey, chbShowDeviceInformIcons.isChecked());

                hideSoftKeyboard();

                String doingErr = getResources().getString(R.string.wait_done_task);
                if (mMainActivity != null) mMainActivity.showCircleDialog(doingErr);

                // Renaming the system, handing over the network data and closing run off the UI
                // thread, after the progress dialog has appeared.
                final DaemonThread thread = new DaemonThread(new Runnable() {
                    @Override
                    public void run() {
                        // Waits for the progress dialog to appear, at most about 2 seconds, before
                        // starting the work it covers.
                        waitDialogShown();

                        Editable newNameEditable = etSystemName.getText();
                        // An empty field, or no editable text at all, gives the name "".
                        String newName = (newNameEditable == null) ? "" : newNameEditable.toString();
                        ControllersSystemsManager.getInstance().changeSystemName(systemKey, newName);
                        // A failure while telling the activity about the rename is logged, and the
                        // network step still runs.
                        try {
                            mMainActivity.onSystemNameChanged();
                        } catch (Exception e) {
                            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "initButApply()" +
                                    " 1 Exception = " + e);
                        }

                        String newSsid = getHomeNetworkSsid();
                        String newPassword = getHomeNetworkPassword();
                        // Computed before the data goes to Control, so it compares the choice with
                        // the values the system held until now. Example: stored "Home"/"pw" and
                        // chosen "Home"/"pw" gives false; chosen "Home"/"pw2" gives true.
                        boolean homeNetworkWasChanged = !(system.getHomeNetworkSsid().equals(newSsid) && system.getHomeNetworkPassword().equals(newPassword));
                        Control.getInstance().onUserInputHomeNetworkData(systemKey, newSsid, newPassword);

                        // Only in EncryptControlling mode with a changed network is the dialog
                        // left for setTaskDoneWithDelay; in every other case the dialog is stopped
                        // and the screen goes back.
                        if(ControllersManager.getInstance().getMode().getType() == ModeType.EncryptControlling
                                && homeNetworkWasChanged
                        ) {
                            setTaskDoneWithDelay();
                        }
                        else {
                            try {
                                mMainActivity.stopDialog();
                                mMainActivity.onBackPressed();
                            } catch (Exception e) {
                                MivoLinLogWriter.getInstance().addLog(TAG_LOG + "initButApply()" +
                                        " 2 Exception = " + e);
                            }
                        }
                    }
                });
                thread.start();
            }
        });
    }

    /**
     * Waits on another thread while the progress dialog is still shown, for at most 3000 ms in 50
     * ms steps, then tells the activity the task is done with an undefined controller identifier.
     */
    private void setTaskDoneWithDelay() {
        DaemonThread thread = new DaemonThread(new Runnable() {
            @Override
            public void run() {
                final int DELAY_CIRCLE_DIALOG_MS = 3000;
                long safeTimerWhenDialogIsntShown = System.currentTimeMillis() + DELAY_CIRCLE_DIALOG_MS;
                long currTime = System.currentTimeMillis();
                final int DELTA_SLEEP_MS = 50;

                try {
                    // The loop also ends early once the activity is gone or the dialog has closed;
                    // an interrupted sleep is only printed and the loop carries on.
                    while (safeTimerWhenDialogIsntShown > currTime && mMainActivity != null && mMainActivity.isCircleDialogShown()) {
                        try {
                            Thread.sleep(DELTA_SLEEP_MS);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        currTime = System.currentTimeMillis();
                    }

                } catch (Exception e) {
                    MivoLinLogWriter.getInstance().addLog(TAG_LOG + "setTaskDoneWithDelay()" +
                            " 1 Exception = " + e);
                }

                // Runs even when the waiting loop threw, so the activity still receives the done
                // signal.
                try {
                    if (mMainActivity != null) {
                        mMainActivity.onFragmentTaskDone(ControllerIdentifierUtils.createUndefined());
                    }
                } catch (Exception e) {
                    MivoLinLogWriter.getInstance().addLog(TAG_LOG + "setTaskDoneWithDelay()" +
                            " 2 Exception = " + e);
                }
            }
        });
        thread.start();
    }

    /**
     * The window token comes from the Apply button; any view attached to the same window would
     * give the same token.
     */
    private void hideSoftKeyboard() {
        if (mMainActivity == null) return;
        try {
            InputMethodManager imm = (InputMethodManager) mMainActivity.getSystemService(Activity.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(butApply.getWindowToken(), 0);
            }
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "hideSoftKeyboard()" +
                    " Exception = " + e);
        }

    }

    /**
     * Polls every 50 ms until the progress dialog is shown, the activity is gone, or 2000 ms have
     * passed. An exception, an interrupt included, ends the wait early and is logged.
     */
    private void waitDialogShown() {
        long safeTimerWhenDialogIsntShown = System.currentTimeMillis() + 2000;
        long currTime = System.currentTimeMillis();
        final int DELTA_SLEEP_MS = 50;

        try {
            while (mMainActivity != null && !mMainActivity.isCircleDialogShown()
                    && safeTimerWhenDialogIsntShown > currTime) {
                Thread.sleep(DELTA_SLEEP_MS);
                currTime = System.currentTimeMillis();
            }
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "waitDialogShown() Exception = " + e);
        }
    }

    private void initScrollView() {
        svContainer = (ScrollView) fragmentView.findViewById(R.id.controllers_direct_control_system_parameters_scroll_view);
        // Hides the keyboard when the user drags the list; returning false lets the ScrollView
        // still handle the touch and scroll.
        svContainer.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(event.getAction() == MotionEvent.ACTION_MOVE) {
                    hideSoftKeyboard();
                }
                return false;
            }
        });
    }

    /**
     * With no system the field stays null; canBeClosed and the Apply thread treat a missing name
     * as "".
     */
    private void initEditTextSystemName() {
        if(system == null) return;
        etSystemName = (AppCompatEditText) fragmentView.findViewById(R.id.et_direct_control_system_name);
        etSystemName.setText(system.getName());
        // Any editor action, such as Done, hides the keyboard, and returning true consumes the
        // action.
        etSystemName.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
                hideSoftKeyboard();
                return true;
            } });
    }

    /**
     * Builds the SSID spinner from the fixed entries plus whatever recent scan data can be found;
     * a fresh scan is started only when none is found.
     */
    private void initSpinnerHomeNetworkSsid() {
        if(system == null) return;
        spHomeNetworkSsid = (Spinner) fragmentView.findViewById(R.id.system_params_home_network_ssid);
        
        // initAdapterSsids reads system.getHomeNetworkSsid(), which is why this method returns
        // early when there is no system.
        initAdapterSsids();

        // Tries ImWiFiManager's cached list first, then NetworkManager's last scan results, then
        // ImWiFiManager again in case the cache has filled meanwhile. If all are empty it starts a
        // scan whose results come to onAllWiFiNetworksScanned.
        lastScannedNoControllerSsids = ImWiFiManager.getInstance().getLastScannedNotControllerNetworkSsids();
        if(lastScannedNoControllerSsids.size() == 0) {
            lastScannedNoControllerSsids = getLastNotControllersScanResultFromNetworkManager();
        }
        if(lastScannedNoControllerSsids.size() == 0) {
            lastScannedNoControllerSsids = ImWiFiManager.getInstance().getLastScannedNotControllerNetworkSsids();
            if(lastScannedNoControllerSsids.size() == 0) {
                scanAvailableSsids();
            }
        }

        // Puts the current Wi-Fi network first and drops the stored home SSID, which
        // initAdapterSsids has already added.
        ArrayList<String> updatedSsidList = getListOfSsidForSetHomeNetwork(lastScannedNoControllerSsids);
        adapterSsids.addAll(updatedSsidList);

        setAdapterForSsidSpinner();

        spHomeNetworkSsid.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Entry 0, the "undefined" label, hides the password field; every other entry
                // shows it.
                fragmentView.findViewById(R.id.layout_system_parameter_home_network_password)
                        .setVisibility(position == 0 ? View.GONE : View.VISIBLE);

                if (system == null) return;
                // Clears the password for the two label entries, for a system without a stored
                // SSID, and for any SSID other than the stored one. Otherwise it restores the
                // stored password. Example: stored "Home"/"pw" at position 3 gives back "pw";
                // choosing "Guest" clears it.
                if (position < 2
                        || system.getHomeNetworkSsid().equals("")
                        || !spHomeNetworkSsid.getSelectedItem().toString().equals(system.getHomeNetworkSsid())
                    ) {
                    etHomeNetworkPassword.setText("");
                }
                else if(!system.getHomeNetworkSsid().equals("")
                    && spHomeNetworkSsid.getSelectedItem().toString().equals(system.getHomeNetworkSsid())) {
                    etHomeNetworkPassword.setText(system.getHomeNetworkPassword());
                    ((TextInputLayout)fragmentView.findViewById(R.id.layout_system_parameter_home_network_password))
                            .setPasswordVisibilityToggleEnabled(false);
                }
                // Position 1 is the "user input" entry, which opens the dialog for typing an SSID.
                if(position == DIALOG_INPUT_SSID) {
                    showDialogForInputSsid();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /**
     * The dialog targets this fragment with DIALOG_INPUT_SSID, so its result comes back through
     * onActivityResult.
     */
    private void showDialogForInputSsid() {
        if (mMainActivity == null) return;
        try {
            FragmentManager fragmentManager = mMainActivity.getSupportFragmentManager();
            DialogFragment dialogFragment = new InputSsidDialog();
            dialogFragment.setTargetFragment(thisFragment, DIALOG_INPUT_SSID);
            dialogFragment.show(fragmentManager, "DialogFragment_InputSSID");
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "showDialogForInputSsid() Exception = " + e);
        }
    }

    /**
     * Same pattern for the time zone dialog; onActivityResult expects its answer in the
     * "time_zone_id" extra.
     */
    private void showDialogInputTimezone() {
        if (mMainActivity == null) return;
        try {
            FragmentManager fragmentManager = mMainActivity.getSupportFragmentManager();
            DialogFragment dialogFragment = new InputTimeZoneDialog();
            dialogFragment.setTargetFragment(thisFragment, DIALOG_INPUT_TIMEZONE);
            dialogFragment.show(fragmentManager, "DialogFragment_InputTimezone");
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "v() Exception = " + e);
        }
    }

    /**
     * Keeps NetworkManager's last scan results in scan order, minus empty SSIDs and controller
     * SSIDs; duplicates are kept.
     */
    private ArrayList<String> getLastNotControllersScanResultFromNetworkManager() {
        ArrayList<String> notControllersScanResult = new ArrayList<>();
        List<ScanResult> lastScanResult = NetworkManager.getScanResult(AppCore.getContext());
        for(ScanResult currResult : lastScanResult) {
            if(!currResult.SSID.equals("") && !ControllersSsidHelper.isSsidOfControllerWithAnyStatus(currResult.SSID)) {
                notControllersScanResult.add(currResult.SSID);
            }
        }
        return notControllersScanResult;
    }

    /**
     * Shows the stored password with the visibility toggle off, so it cannot be revealed until the
     * field has been emptied.
     */
    private void initEditTextHomeNetworkPassword() {
        if(system == null) return;
        ((TextInputLayout)fragmentView.findViewById(R.id.layout_system_parameter_home_network_password))
                .setPasswordVisibilityToggleEnabled(false);

        etHomeNetworkPassword = (AppCompatEditText) fragmentView.findViewById(R.id.system_parameter_home_network_password);
        etHomeNetworkPassword.setText(system.getHomeNetworkPassword());

        // Tapping the field asks for the soft keyboard; SHOW_IMPLICIT lets the system decline the
        // request.
        etHomeNetworkPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VibrateHelper.vibrateIfNecessary();
                if (mMainActivity == null) return;
                try {
                    InputMethodManager imm = (InputMethodManager) mMainActivity.getSystemService(Activity.INPUT_METHOD_SERVICE);
                    if (imm != null) {
                        imm.showSoftInput(v, InputMethodManager.SHOW_IMPLICIT);
                    }
                } catch (Exception e) {
                    MivoLinLogWriter.getInstance().addLog(TAG_LOG + "initEditTextHomeNetworkPassword() Exception = " + e);
                }

            }
        });

        etHomeNetworkPassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
                hideSoftKeyboard();
                return true;
            } });

        etHomeNetworkPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            // Once the field is empty the toggle is enabled again, so a newly typed password can
            // be shown.
            @Override
            public void afterTextChanged(Editable s) {
                if(s.toString().equals("")) {
                    ((TextInputLayout)fragmentView.findViewById(R.id.layout_system_parameter_home_network_password))
                            .setPasswordVisibilityToggleEnabled(true);
                }
            }
        });

    }

    /**
     * Switches Wi-Fi on first when it is not available, then asks NetworkManager for all networks,
     * with this fragment receiving the results.
     */
    private void scanAvailableSsids() {
        DaemonThread thread = new DaemonThread(new Runnable() {
            @Override
            public void run() {
                if(!NetworkManager.isWiFiAvailable(AppCore.getContext())) {
                    NetworkManager.turnOnWiFi(AppCore.getContext());
                }
                NetworkManager.getAllAvailableWiFiSSID(AppCore.getContext(), thisFragment);
            }
        });
        thread.start();
    }

    private void initViewsConnectionType() {
        initViewConnectionTypeAuto();
        initViewConnectionTypeHomeNetwork();
        initViewConnectionTypeInternet();
    }

    private void initViewConnectionTypeAuto() {
        ConnectionType type = ConnectionType.Auto;
        initViewConnectionType(type);
    }

    private void initViewConnectionTypeHomeNetwork() {
        ConnectionType type = ConnectionType.HomeNetwork;
        initViewConnectionType(type);
    }

    private void initViewConnectionTypeInternet() {
        ConnectionType type = ConnectionType.Internet;
        initViewConnectionType(type);
    }

    /**
     * Each radio button starts checked when its type equals the stored one, and only that button
     * sets mConnectionType. The listener acts on checks only, so unchecking the previous button in
     * the group changes nothing.
     */
    private void initViewConnectionType(final ConnectionType connectionType) {
        RadioButton rbType = getView(connectionType);
        if(rbType == null) return;

        boolean checked = isChecked(connectionType);
        rbType.setChecked(checked);
        if(checked) mConnectionType = connectionType;

        rbType.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked) {
                    onSelectConnectionType(connectionType);
                }
            }
        });
    }

    /**
     * Maps each connection type to its radio button; any other value gives null and its setup is
     * skipped.
     */
    private RadioButton getView(ConnectionType connectionType) {
        switch (connectionType) {
            case Auto: return fragmentView.findViewById(R.id.system_settings_connection_type_auto);
            case HomeNetwork: return fragmentView.findViewById(R.id.system_settings_connection_type_home_network);
            case Internet: return fragmentView.findViewById(R.id.system_settings_connection_type_internet);
        }
        return null;
    }

    private boolean isChecked(ConnectionType connectionType) {
        return connectionType == ConnectorHelper.getStoredConnectionType(systemKey);
    }

    private void onSelectConnectionType(ConnectionType selectedConnectionType) {
        mConnectionType = selectedConnectionType;
    }

    /**
     * Shows the stored locality for this system; updateLocation replaces a null value with the
     * undefined marker.
     */
    private void initTvLocation() {
        tvLocation = (TextView) fragmentView.findViewById(R.id.tv_system_param_location);
        updateLocation(LocationHelper.getStoredLocality(systemKey));
    }

    /**
     * Asks the model for a location for this system; the click handler itself does not change
     * tvLocation.
     */
    private void initButGetLocation() {
        fragmentView.findViewById(R.id.but_system_param_get_location).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MivoLinLogWriter.getInstance().addLog(TAG_LOG + "onClick() button get location, systemKey = " + systemKey);

                AppCore.getModel().tryGetLocationForSystemSettings(systemKey);
            }
        });
    }

    /**
     * Also called after a daylight time or time zone change, to show the model's new offset text.
     */
    private void initTvTimeZone() {
        tvTime = (TextView) fragmentView.findViewById(R.id.tv_system_param_time);
        String timezone = AppCore.getModel().getTimeZoneOffsetOfSystem(systemKey);
        tvTime.setText(timezone);
    }

    private void initButSetTime() {
        fragmentView.findViewById(R.id.but_system_param_set_time).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MivoLinLogWriter.getInstance().addLog(TAG_LOG + "onClick() button set timezone, systemKey = " + systemKey);

                showDialogInputTimezone();
            }
        });
    }

    /**
     * Unlike the other checkboxes this one is saved through the model the moment it changes, not
     * on Apply, and it refreshes the time text. It defaults to unchecked.
     */
    private void initChbDaylightTime() {
        CheckBox chbTime = (CheckBox) fragmentView.findViewById(R.id.chb_system_param_daylight_time);
        boolean isChecked = PreferencesHelper.getDaylightTime(systemKey, false);
        chbTime.setChecked(isChecked);
        chbTime.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                AppCore.getModel().setDaylightTime(systemKey, isChecked);
                initTvTimeZone();
            }
        });
    }

    /**
     * These three checkboxes start from stored values, with defaults false, false and true, and
     * are saved only by Apply.
     */
    private void initChbUseLocationForHomeZone() {
        chbUseLocationForHomeZone = (CheckBox) fragmentView.findViewById(R.id.chb_use_location_for_home_zone);
        String text = AppCore.getContext().getString(R.string.use_location_for_home_zone);
        chbUseLocationForHomeZone.setText(text);
        boolean isChecked = PreferencesHelper.getUseLocationForHomeZone(systemKey, false);
        chbUseLocationForHomeZone.setChecked(isChecked);
    }

    private void initChbShowTimeAtControllersList() {
        chbShowTimeAtControllersList = (CheckBox) fragmentView.findViewById(R.id.chb_show_time_at_controllers_list);
        boolean isChecked = PreferencesHelper.needShowTimeAtControllersList(systemKey, false);
        chbShowTimeAtControllersList.setChecked(isChecked);
    }

    private void initChbShowDeviceInformIcons() {
        chbShowDeviceInformIcons = (CheckBox) fragmentView.findViewById(R.id.chb_show_device_inform_icons);
        boolean isChecked = PreferencesHelper.needShowDeviceInformIcons(systemKey, true);
        chbShowDeviceInformIcons.setChecked(isChecked);
    }

    @Override
    public void onResume() {
        super.onResume();
        setScrollViewToPrevPosition();
    }

    /**
     * Falls back to the top of the list if restoring the saved offset throws.
     */
    private void setScrollViewToPrevPosition() {
        if(svContainer == null) return;
        try {
            svContainer.scrollTo(0, prevScrollPosition);
        } catch (Exception e) {
            svContainer.scrollTo(0, 0);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // A missing scroll view saves 0, so the next resume scrolls to the top.
        prevScrollPosition = (svContainer == null) ? 0 : svContainer.getScrollY();
    }

    /**
     * The name must pass the format check and differ from every other system's name. A bad format
     * shows the format message even when the name is also a duplicate. A missing field counts as
     * the name "".
     */
    @Override
    public boolean canBeClosed() {
        Editable nameEditable = (etSystemName == null) ? null : etSystemName.getText();
        String name = (nameEditable == null) ? "" : nameEditable.toString();

        boolean isNameFormatCorrect = isSystemNameFormatCorrect(name);
        boolean isNameUnique = isSystemNameUnique(name);

        if(isNameFormatCorrect && isNameUnique) {
            return true;
        }

        String err = (isNameFormatCorrect)
                ? AppCore.getContext().getResources().getString(R.string.controllers_system_param_system_name_already_exists)
                : AppCore.getContext().getResources().getString(R.string.controllers_system_param_system_name_format_incorrect);
        ToastUtils.showErrToast(AppCore.getContext(), err);

        if (etSystemName != null) etSystemName.requestFocus();
        return false;
    }

    private boolean isSystemNameFormatCorrect(String newName) {
        return ControllersSystemsHelper.isSystemNameFormatCorrect(newName);
    }

    /**
     * Removes the current system from the set being checked, so keeping the system's own name does
     * not count as a duplicate.
     */
    private boolean isSystemNameUnique(String newName) {
        Set<ControllersSystem_v2> allSystems = ControllersSystemsManager.getInstance().getAllSystems();
        ControllersSystem_v2 currSystem = ControllersSystemsManager.getInstance().getSystemByKey(systemKey);
        allSystems.remove(currSystem);
        return !ControllersSystemsHelper.isSystemNameExistAlready(allSystems, newName);
    }

    /**
     * Entry 0, the "undefined" label, means no home network and becomes "".
     */
    private String getHomeNetworkSsid() {
        String ssid = spHomeNetworkSsid.getSelectedItem().toString();
        return (ssid.equals(ssidControllerNetwork)) ? "" : ssid;
    }

    /**
     * The typed password is dropped and "" returned whenever entry 0 is selected.
     */
    private String getHomeNetworkPassword() {
        Editable passwordEditable = (etHomeNetworkPassword == null) ? null : etHomeNetworkPassword.getText();
        String password = (passwordEditable == null) ? "" : passwordEditable.toString();
        password = (spHomeNetworkSsid.getSelectedItem().toString().equals(ssidControllerNetwork)) ? "" : password;
        return password;
    }

    /**
     * Keeps only non-empty SSIDs that are not controller networks; null results and null SSIDs
     * count as empty. The spinner is rebuilt only if its adapter already exists, which also
     * ensures system was non-null when the view was set up; the chosen network stays selected.
     */
    @Override
    public void onAllWiFiNetworksScanned(List<ScanResult> listOfResults) {
        scannedSsids = new ArrayList<>();

        for (ScanResult scanResult : listOfResults) {
            String ssid = (scanResult == null || scanResult.SSID == null) ? "" : scanResult.SSID;

            if (ssid.equals("")) continue;
            if (ControllersSsidHelper.isSsidOfControllerWithAnyStatus(ssid)) continue;

            scannedSsids.add(ssid);
        }
        if (ssidAdapter != null) {
            // The choice is read before the rebuild, because setAdapterForSsidSpinner resets the
            // selection to the stored home SSID.
            String chosenSsid = (spHomeNetworkSsid.getSelectedItem() == null) ? "" : spHomeNetworkSsid.getSelectedItem().toString();
            updateSsidsInSpinner(scannedSsids);
            // A scan keeps a network the user has chosen or typed selected.
            int chosenPosition = getHomeNetworkSsidPosition(chosenSsid, adapterSsids);
            if (chosenPosition > 0) spHomeNetworkSsid.setSelection(chosenPosition);
        }
    }

    /**
     * Rebuilds the list from scratch: fixed entries, manual entries, the stored SSID, then the
     * filtered new SSIDs. It then sets a new adapter, which resets the selection.
     */
    private void updateSsidsInSpinner(ArrayList<String> newSsids) {
        initAdapterSsids();
        ArrayList<String> updatedSsidList = getListOfSsidForSetHomeNetwork(newSsids);
        adapterSsids.addAll(updatedSsidList);
        setAdapterForSsidSpinner();
    }

    /**
     * The order sets the positions the rest of the class relies on: 0 and 1 are labels and
     * searches start at index 2. It reads system without a null check, so callers need a non-null
     * system.
     */
    protected void initAdapterSsids() {
        adapterSsids = new ArrayList<>();
        adapterSsids.add(ssidControllerNetwork);
        adapterSsids.add(ssidUserInput);
        adapterSsids.addAll(ssidInputtedManually);
        
        if(!system.getHomeNetworkSsid().equals("")) {
            adapterSsids.add(system.getHomeNetworkSsid());
        }
    }

    /**
     * Moves the current Wi-Fi SSID to the front if it is non-empty and not a controller, then
     * drops the stored home SSID. Example: ["B","A","C"] with current "A" and stored "C" becomes
     * ["A","B"]. A current controller SSID is removed without being added back.
     */
    public ArrayList<String> getListOfSsidForSetHomeNetwork(ArrayList<String> ssids) {
        ArrayList<String> gottenScannedSsids = new ArrayList<>(ssids);
        String currentSsid = ImWiFiManager.getInstance().getSsid();

        ArrayList<String> listOfSsidForSetHomeNetwork = new ArrayList<>();
        gottenScannedSsids.remove(currentSsid);
        if(!currentSsid.equals("") && !ControllersSsidHelper.isSsidOfControllerWithAnyStatus(currentSsid)) {
            listOfSsidForSetHomeNetwork.add(currentSsid);
        }
        listOfSsidForSetHomeNetwork.addAll(gottenScannedSsids);
        return removeSystemHomeNetworkSsid(listOfSsidForSetHomeNetwork);
    }

    /**
     * List.remove takes out only the first matching entry; a null system returns an unchanged
     * copy.
     */
    private ArrayList<String> removeSystemHomeNetworkSsid(ArrayList<String> ssids) {
        ArrayList<String> gottenScannedSsids = new ArrayList<>(ssids);
        if(system == null) return gottenScannedSsids;
        String systemSsid = system.getHomeNetworkSsid();
        gottenScannedSsids.remove(systemSsid);
        return gottenScannedSsids;
    }

    /**
     * A new adapter is made on every call, then the selection moves to the stored home SSID, or
     * entry 0 if that is not found.
     */
    private void setAdapterForSsidSpinner() {
        ssidAdapter = new CustomAdapter(AppCore.getContext(), R.layout.spinner_simple_item, adapterSsids);
        ssidAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        spHomeNetworkSsid.setAdapter(ssidAdapter);
        spHomeNetworkSsid.setSelection(getStartIndexForSsidsSpinner());
    }

    /**
     * Returns 0, the "undefined" entry, when there is no system, no stored SSID, or the SSID is
     * not in the list.
     */
    private int getStartIndexForSsidsSpinner() {
        int startPos = 0;
        if(system == null || system.getHomeNetworkSsid().equals("")) {
            return startPos;
        }
        String homeNetworkSsid = system.getHomeNetworkSsid();
        startPos = getHomeNetworkSsidPosition(homeNetworkSsid, adapterSsids);
        return startPos;
    }

    /**
     * Skips the two label entries and returns the first match, or 0 if there is none. Example:
     * ["undef","input","Home","Guest"] with "Guest" gives 3.
     */
    private int getHomeNetworkSsidPosition(String homeNetworkSsid, ArrayList<String> adapterSsids) {
        int startPos = 0;
        for(int i = 2; i < adapterSsids.size(); i++) {
            if(homeNetworkSsid.equals(adapterSsids.get(i))) {
                return i;
            }
        }
        return startPos;
    }

    /**
     * An empty entry adds nothing, but the spinner is still rebuilt. Uses the latest scan results
     * if any arrived, else the list gathered at setup, then selects the typed SSID.
     */
    private void onHomeNetworkSsidInputtedManually(String newHomeNetworkSsid) {
        if(!newHomeNetworkSsid.equals("")) {
            if(!ssidInputtedManually.contains(newHomeNetworkSsid)) { //add to spinner (if new)
                ssidInputtedManually.add(newHomeNetworkSsid);
            }
        }
        updateSsidsInSpinner( (scannedSsids.size() == 0) ? lastScannedNoControllerSsids : scannedSsids );

        if(!newHomeNetworkSsid.equals("")) {
            spHomeNetworkSsid.setSelection(getHomeNetworkSsidPosition(newHomeNetworkSsid, adapterSsids));
        }
    }

    @Override
    public void doWhatNecessaryBeforeClose() {
    }

    /**
     * Routes dialog results by request code; both branches act only on RESULT_OK with intent data
     * and a non-null extra.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case DIALOG_INPUT_SSID : {
                if (resultCode == Activity.RESULT_OK && data != null) {
                    String newHomeNetworkSsid = data.getStringExtra("home_network_ssid");
                    if (newHomeNetworkSsid != null) onHomeNetworkSsidInputtedManually(newHomeNetworkSsid);
                }
                break;
            }
            case DIALOG_INPUT_TIMEZONE : {
                if (resultCode == Activity.RESULT_OK && data != null) {
                    String id = data.getStringExtra("time_zone_id");
                    if (id != null) onSelectedTimeZone(id);
                }
                break;
            }
            default: break;
        }
    }

    /**
     * Stores the chosen time zone through the model, then refreshes the offset text.
     */
    private void onSelectedTimeZone(String timezoneID) {
        AppCore.getModel().setTimezoneOfSystem(systemKey, timezoneID);
        initTvTimeZone();
    }

    /**
     * Public so callers can push a new locality. A null value shows as the undefined marker in the
     * accent colour; any other text uses the main text colour.
     */
    public void updateLocation(String location) {
        MivoLinLogWriter.getInstance().addLog(TAG_LOG + "updateLocation() location = " + location);
        if(location == null) location = LocationHelper.LOCATION_UNDEFINED;

        tvLocation.setText(location);
        int color = location.equals(LocationHelper.LOCATION_UNDEFINED) ? colorAccent : colorTextMain;
        tvLocation.setTextColor(color);
    }

    /**
     * Asks for an SSID and hands it to its target fragment under the "home_network_ssid" extra. It
     * is a public static class with a no-argument constructor, so the framework can recreate it.
     */
    public static class InputSsidDialog extends DialogFragment {

        private InputSsidDialog thisDialog;
        private View mainView;
        private AppCompatEditText et;

        public InputSsidDialog() {
            this.thisDialog = this;
        }

        @Nullable
        @Override
        public View onCreateView(@NonNull LayoutInflater inflater,
                                 @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

            // getDialog() is non-null here because the dialog is shown through show() in
            // showDialogForInputSsid.
            getDialog().setTitle(AppCore.getContext().getResources().getString(R.string.title_input_ssid_dialog));
            mainView = inflater.inflate(R.layout.dialog_input_ssid, container, false);
            initViews();
            return mainView;
        }

        private void initViews() {
            initEditTextInputSsid();
            initButPositive();
            initButNegative();
        }

        private void initEditTextInputSsid() {
            et = (AppCompatEditText) mainView.findViewById(R.id.et_home_network_ssid);
        }

        /**
         * Sends whatever was typed, even "", then closes; the receiver ignores empty text when
         * adding entries.
         */
        private void initButPositive() {
            Button but = (Button) mainView.findViewById(R.id.but_positive_input_home_network_ssid);
            but.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    hideSoftKeyboardFromDialog();
                    Editable ssidEditable = (et == null) ? null : et.getText();
                    String ssid = (ssidEditable == null) ? "" : ssidEditable.toString();
                    sendResult(ssid);
                    thisDialog.dismiss();
                }
            });
        }

        /**
         * Closes without sending a result, so onActivityResult is not called and the spinner keeps
         * the "user input" entry selected.
         */
        private void initButNegative() {
            Button but = (Button) mainView.findViewById(R.id.but_negative_input_home_network_ssid);
            but.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    hideSoftKeyboardFromDialog();
                    thisDialog.dismiss();
                }
            });
        }

        /**
         * Calls the target's onActivityResult directly with the stored request code; without a
         * target nothing is sent.
         */
        private void sendResult(String homeNetworkSsid) {
            Intent intent = new Intent();
            intent.putExtra("home_network_ssid", homeNetworkSsid);
            Fragment targetFragment =  getTargetFragment();
            if(targetFragment == null) return;
            try {
                targetFragment.onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, intent);
            } catch (Exception e) {
                MivoLinLogWriter.getInstance().addLog(TAG_LOG + "sendResult() Exception = " + e);
            }
        }

        /**
         * Uses this dialog's own view for the window token, since the keyboard belongs to the
         * dialog window.
         */
        private void hideSoftKeyboardFromDialog() {
            final Activity activity = getActivity();
            if(activity == null) return;
            try {
                InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(mainView.getWindowToken(), 0);
                }
            } catch (Exception e) {
                MivoLinLogWriter.getInstance().addLog(TAG_LOG + "hideSoftKeyboardFromDialog() Exception = " + e);
            }
        }
    }

}
