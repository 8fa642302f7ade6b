/*
 * Shows the app's settings screen, where each checkbox is filled from a stored PreferencesHelper
 * value and writes it back on change, usually with a vibration first. onCreate applies the theme,
 * inflates the layout, builds the toolbar and wires every control, then replaces fonts across the
 * content view. Two flows leave the screen and come back through onActivityResult: the
 * lock-at-start flow opens LockSettingsActivity, and the weak-WiFi option may start the system
 * scan-always request. The keep-awake flag is applied to the window in onStart and cleared in
 * onStop, so it is active only while this screen is visible.
 */
package com.mivolin.imcontrollers.gui.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import com.mivolin.core_1msmartphone.AppCore;
import com.mivolin.core_1msmartphone.model.lock.LockManager;
import com.mivolin.core_1msmartphone.model.preferences.PreferencesHelper;
import com.mivolin.core_1msmartphone.utils.DeviceHelper;
import com.mivolin.core_1msmartphone.utils.OsHelper;
import com.mivolin.core_1msmartphone.utils.VibrateHelper;
import com.mivolin.core_1msmartphone.utils.log.MivoLinLogWriter;
import com.mivolin.imcontrollers.R;
import com.mivolin.imcontrollers.gui.lock.lock_settings.LockSettingsActivity;
import com.mivolin.imcontrollers.gui.utils.FontHelper;
import com.mivolin.imcontrollers.gui.utils.ThemeHelper;
import com.mivolin.imcontrollers.gui.utils.ToastUtils;
import com.mivolin.imcontrollers.gui.utils.ViewHelper;

/**
 * Описание работы класса:
 * Класс(активити) отображения настроечной страницы приложения
 */
public class PreferencesApp extends AppCompatActivity {
//===================================================================
// Constants
//===================================================================

    private static final String TAG_LOG = "PreferencesApp ";
    private static final String TAG = "1m_cPreferencesApp";

    /**
     * Request code for the system scan-always dialog; it must differ from ACTIVITY_LOCK_SETTINGS
     * because onActivityResult tells the two flows apart only by this number.
     */
    private static final int ACTIVITY_REQUEST_SCAN_ALWAYS_AVAILABLE = 0;

    /**
     * Request code for LockSettingsActivity, started from both the change button and the confirm
     * dialog.
     */
    private static final int ACTIVITY_LOCK_SETTINGS = 1;

//===================================================================
// Overridden methods
//===================================================================

    /**
     * Метод вызывается при создании активити
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate and setContentView so that the inflated views
        // pick up the stored light or dark theme.
        ThemeHelper.onActivityCreateSetTheme(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings_app);

        // Dialog builders and the layout inflater use this field, so it must be set before
        // initViews wires any handler that can open a dialog.
        thisActivity = this;

        initToolbar();

        initViews();

        // Runs after every view is built, so labels set in initViews also get the app font.
        FontHelper.replaceFonts(AppCore.getContext(), (ViewGroup) findViewById(android.R.id.content));
    }

//===================================================================
// Private methods
//===================================================================

    /**
     * Инициализация тулбара
     */

    private Toolbar toolbar;

    /**
     * Sets the title and back chevron, installs the toolbar as the support action bar, and makes
     * the navigation icon close the screen. Nothing happens if the layout has no toolbar view.
     */
    private void initToolbar() {

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {


            toolbar.setTitle(getString(R.string.action_settings_app));

            Drawable navDrawable = VectorDrawableCompat.create(AppCore.getContext().getResources(), R.drawable.chevron_left, null);
            toolbar.setNavigationIcon(navDrawable);
            setSupportActionBar(toolbar);

            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {

                try {
                    actionBar.setDisplayHomeAsUpEnabled(true);
                    actionBar.setDisplayShowHomeEnabled(true);

                } catch (Exception e) {
                    String logMessage = TAG_LOG + "initToolbar()" + " Exception = " + e;
                    MivoLinLogWriter.getInstance().addLog(logMessage);
                }

            }

            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only finishes, so any result set earlier by the dark-theme checkbox is what
                    // the caller receives.
                    finish();
                }
            });
            // Called after setSupportActionBar and setTitle, because the title TextView it looks
            // up inside the toolbar must already exist.
            setTitleTypeface();
        }
    }

    private void setTitleTypeface() {
        TextView titleTextView = ViewHelper.getToolBarTitleAsTextView(toolbar);
        if (titleTextView != null) {
            titleTextView.setTypeface(FontHelper.getFont(AppCore.getContext()));
        }
    }

    /**
     * Order matters for the lock pair: the change button is found before the lock checkbox, whose
     * listener enables and disables that button.
     */
    private void initViews() {


        initChbAwakeMode();
        initChbVibrate();
        initChbDarkTheme();
        initChbVoiceControlAtStart();
        initChbVoiceControlOneAttempt();
        initChbVoiceNotifications();
        initChbTurnOffWifiWeakSignal();
        initChbConnectHomeNetwork();

        initButLockAtStartChange();
        initChbLockAtStart();
    }

//===================================================================
// Private methods
//===================================================================

    private void initChbAwakeMode() {

        // The label is a format string filled with the word for tablet or phone, chosen from the
        // stored device-type preference rather than measured here.
        CheckBox chbAwakeMode = (CheckBox) findViewById(R.id.chb_keep_awake_mode);
        String deviceName;
        if (DeviceHelper.isTabletByStoredPref()) {
            deviceName = AppCore.getContext().getResources().getString(R.string.tablet);
        } else {
            deviceName = AppCore.getContext().getResources().getString(R.string.phone);
        }

        String chbText = AppCore.getContext().getString(R.string.settings_keep_awake, deviceName);
        chbAwakeMode.setText(chbText);
        // As in every checkbox setup here, the stored value is applied before the listener is
        // attached, so restoring it neither vibrates nor writes the preference again. A new
        // setting only changes the window flag at the next onStart.
        chbAwakeMode.setChecked(PreferencesHelper.isKeepAwake());
        chbAwakeMode.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                VibrateHelper.vibrateIfNecessary();
                PreferencesHelper.setKeepAwake(isChecked);
            }
        });
    }

    private void initChbVoiceControlAtStart() {
        CheckBox chbVoiceControlAtStart = (CheckBox) findViewById(R.id.chb_voice_control_at_start);
        chbVoiceControlAtStart.setChecked(PreferencesHelper.isVoiceControlAtStart());
        chbVoiceControlAtStart.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                VibrateHelper.vibrateIfNecessary();
                PreferencesHelper.setVoiceControlAtStart(isChecked);
            }
        });
    }

    /**
     * The theme is captured once when the screen is created, so the result reports the net change
     * rather than the number of toggles. For example, starting light, checking and then unchecking
     * leaves was_theme_changed false.
     */
    private void initChbDarkTheme() {
        final boolean isDarkThemeBeforeAction = PreferencesHelper.isDarkTheme();
        CheckBox chbDarkTheme = (CheckBox) findViewById(R.id.chb_dark_theme);
        chbDarkTheme.setChecked(PreferencesHelper.isDarkTheme());
        chbDarkTheme.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Each toggle replaces the activity result; the theme itself is only stored here
                // and not reapplied to this screen.
                Intent intent = new Intent();
                intent.putExtra("was_theme_changed", isChecked != isDarkThemeBeforeAction);
                setResult(RESULT_OK, intent);
                PreferencesHelper.setDarkTheme(isChecked);
            }
        });
    }

    private void initChbVibrate() {
        CheckBox chbVoiceControlAtStart = (CheckBox) findViewById(R.id.chb_vibrate);
        chbVoiceControlAtStart.setChecked(PreferencesHelper.isVibrate());
        chbVoiceControlAtStart.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                VibrateHelper.vibrateIfNecessary();
                PreferencesHelper.setVibrate(isChecked);
            }
        });
    }

    private void initChbVoiceControlOneAttempt() {
        CheckBox chbVoiceControlOneAttempt = (CheckBox) findViewById(R.id.chb_voice_control_one_attempt);
        chbVoiceControlOneAttempt.setChecked(PreferencesHelper.isVoiceControlOneAttempt());
        chbVoiceControlOneAttempt.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                VibrateHelper.vibrateIfNecessary();
                PreferencesHelper.setVoiceControlOneAttempt(isChecked);
            }
        });
    }

    private void initChbVoiceNotifications() {
        CheckBox chbVoiceNotifications = (CheckBox) findViewById(R.id.chb_voice_notifications);
        chbVoiceNotifications.setChecked(PreferencesHelper.isVoiceNotificationsEnable());
        chbVoiceNotifications.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                VibrateHelper.vibrateIfNecessary();
                PreferencesHelper.setVoiceNotificationsEnable(isChecked);
            }
        });
    }

    private void initChbTurnOffWifiWeakSignal() {

        // When the OS check is false, the whole option row is hidden and no listener is attached,
        // so this preference cannot change from this screen.
        if (!OsHelper.isSettingOfScanWiFiAlways()) {
            findViewById(R.id.off_wifi_weak_signal_container).setVisibility(View.GONE);
            return;
        }

        CheckBox chbTurnOffWifiWeakSignal = (CheckBox) findViewById(R.id.chb_off_wifi_weak_signal);
        chbTurnOffWifiWeakSignal.setChecked(PreferencesHelper.isNeedTurnOffWifiWeakSignal());
        chbTurnOffWifiWeakSignal.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                VibrateHelper.vibrateIfNecessary();
                PreferencesHelper.setTurnOffWifiWeakSignal(isChecked);
                if (isChecked) {
                    //если включили = отключить соединение при слабом WiFi сигнале,
                    // то если включен параметр Scan always, разрешающий сканировать WiFi, когда WiFi выключен => нужно запросить разрешение на включение данного параметра
                    showRequestWiFiScanAlwaysIfNecessary();
                }
            }
        });
    }

    /**
     * Asks the system to enable WiFi scanning while WiFi is off, but only if that OS setting
     * exists and is currently off. Any exception from the system service or from starting the
     * request is logged and swallowed, so the checkbox stays on either way.
     */
    private void showRequestWiFiScanAlwaysIfNecessary() {

        try {

            if (OsHelper.isSettingOfScanWiFiAlways()) {

                WifiManager wifiManager = (WifiManager) AppCore.getContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                if (wifiManager != null) {
                    // On devices matched by the DeviceHelper check, the explanation dialog is
                    // shown straight away. Otherwise the system request is started, and its answer
                    // comes back through onActivityResult to
                    // handleResultOfRequestScanAlwaysAvailable.
                    if (!wifiManager.isScanAlwaysAvailable()) {
                        //Если Scan always запрещен, то запрашиваем разрешение на его включение

                        if (DeviceHelper.isMeizu()) {
                            //на meizu вместо запроса показываем уведомление
                            notifyUserNoAccessScanningWhileWiFiOff();
                        } else {
                            Intent intent = new Intent(WifiManager.ACTION_REQUEST_SCAN_ALWAYS_AVAILABLE);
                            startActivityForResult(intent, ACTIVITY_REQUEST_SCAN_ALWAYS_AVAILABLE);
                        }
                    }
                }
            }

        } catch (Exception e) {
            String logMessage = TAG_LOG + "showRequestWiFiScanAlwaysIfNecessary()" + " Exception = " + e;
            MivoLinLogWriter.getInstance().addLog(logMessage);
        }
    }

    private void initChbConnectHomeNetwork() {
        CheckBox chbConnectHomeNetwork = (CheckBox) findViewById(R.id.chb_connect_home_network);
        chbConnectHomeNetwork.setChecked(PreferencesHelper.isConnectHomeNetwork());
        chbConnectHomeNetwork.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                VibrateHelper.vibrateIfNecessary();
                PreferencesHelper.setConnectHomeNetwork(isChecked);
            }
        });
    }

    /**
     * The change button opens the lock settings again. It is enabled only while lock-at-start is
     * on, both at creation and on each checkbox change.
     */
    private View mButLockAtStartChange;

    private CheckBox chbLockAtStart;

    private void initButLockAtStartChange() {
        mButLockAtStartChange = findViewById(R.id.but_lock_at_start_change);
        mButLockAtStartChange.setEnabled(PreferencesHelper.isLockAtStart());

        mButLockAtStartChange.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setLockAtStart();
            }
        });
    }

    /**
     * Инициализация компонента, который показывает,
     * включен или выключен параметр отображать экран блокировки при запуске
     */
    private void initChbLockAtStart() {

        // Kept in a field because uncheckLockAtStart clears it later from the dialog and from
        // onActivityResult.
        chbLockAtStart = (CheckBox) findViewById(R.id.chb_lock_at_start);
        chbLockAtStart.setChecked(PreferencesHelper.isLockAtStart());

        chbLockAtStart.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                VibrateHelper.vibrateIfNecessary();
                // The preference is saved as on before any lock exists, so declining later must
                // uncheck the box to turn it back off.
                PreferencesHelper.setLockAtStart(isChecked);
                mButLockAtStartChange.setEnabled(isChecked);

                // Turning the option on with no pattern lock set offers to create one; turning it
                // off, or turning it on when a lock exists, only saves the preference.
                if (isChecked && !LockManager.getInstance().isExistPatternLock()) {
                    //если лок не существует, то включение параметра "блокировка включена" бессмыслено => появился диалог с предложением установить лок
                    showDialogConfirmSettingLockAtStart();
                }
            }
        });
    }

    private Activity thisActivity;

    /**
     * Показать диалог на предмет того, установить ли лок
     */
    private void showDialogConfirmSettingLockAtStart() {

        // Uses the dialog theme matching the current app theme; the buttons are restyled again in
        // onShow because they exist only once the dialog is shown.
        AlertDialog.Builder builder = new AlertDialog.Builder(thisActivity, ThemeHelper.getIdInResourceAlertDialogTheme());

        View title = createDialogTitle(getString(R.string.dialog_lock_absent_title));

        builder.setCustomTitle(title);

        builder.setMessage(getString(R.string.dialog_lock_absent_text));
        builder.setPositiveButton(thisActivity.getResources().getString(R.string.but_set), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                VibrateHelper.vibrateIfNecessary();
                // Leads to LockSettingsActivity; if the user backs out of it without making a
                // lock, onActivityResult unchecks the box.
                setLockAtStart();
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(thisActivity.getResources().getString(R.string.but_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                VibrateHelper.vibrateIfNecessary();
                // Unchecking fires the checkbox listener again with false, which vibrates once
                // more, stores false and disables the change button.
                uncheckLockAtStart();
                dialog.dismiss();
            }
        });
        builder.setCancelable(true);

        final AlertDialog dialog = builder.create();

        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                ViewHelper.decorButtonsOfAlertDialogByCurrentTheme(AppCore.getContext(), dialog);
            }
        });

        dialog.show();
    }

    /**
     * Inflates the shared dialog title layout; its root view is cast straight to TextView, so that
     * layout must consist of a single TextView.
     */
    private View createDialogTitle(String titleText) {
        View title = thisActivity.getLayoutInflater().inflate(R.layout.dialog_title, null);

        TextView titleTextView = (TextView) title;
        titleTextView.setText(titleText);

        return title;
    }

    /**
     * Метод установки экрана блокировки для запуска приложения
     */
    private void setLockAtStart() {
        showSettingPatternLock();
    }

    /**
     * Метод показа установки графического лока
     */
    private void showSettingPatternLock() {

        // Both the change button and the confirm dialog land here, and both share the
        // ACTIVITY_LOCK_SETTINGS request code.
        Intent intent = new Intent(thisActivity, LockSettingsActivity.class);
        startActivityForResult(intent, ACTIVITY_LOCK_SETTINGS);
    }

    /**
     * Обработчик завершения активити установки локов и запроса Scan always
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case ACTIVITY_LOCK_SETTINGS:
                // A cancel with a lock already in place keeps lock-at-start on; only a cancel that
                // leaves no lock reverts the checkbox. A RESULT_OK needs no action, because the
                // box is already checked.
                if (resultCode == RESULT_CANCELED) {
                    if (!LockManager.getInstance().isExistPatternLock()) {
                        uncheckLockAtStart();
                    }
                }
                break;

            case ACTIVITY_REQUEST_SCAN_ALWAYS_AVAILABLE:
                handleResultOfRequestScanAlwaysAvailable(resultCode);
                break;
        }
    }

    private void handleResultOfRequestScanAlwaysAvailable(int resultCode) {
        // Result codes other than OK or CANCELED are neither logged nor acted on.
        if (resultCode == RESULT_OK) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "handleResultOfRequestScanAlwaysAvailable() Success");
        } else if (resultCode == RESULT_CANCELED) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "handleResultOfRequestScanAlwaysAvailable() Failed");
            //если не разрешил включить параметр Scan always, то покажем, чем это ему грозит
            notifyUserNoAccessScanningWhileWiFiOff();
        }
    }

    private void notifyUserNoAccessScanningWhileWiFiOff() {
        // Explains the effect of scanning being disallowed; it is shown both when the system
        // request is refused and, on matched devices, in place of the request.
        AlertDialog.Builder builder = new AlertDialog.Builder(thisActivity, ThemeHelper.getIdInResourceAlertDialogTheme());

        View title = createDialogTitle(getString(R.string.attention));

        builder.setCustomTitle(title);
        String message = AppCore.getContext().getString(R.string.settings_scan_always_banned_description);

        builder.setMessage(message);
        builder.setPositiveButton(getString(R.string.but_understand), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                VibrateHelper.vibrateIfNecessary();
                dialog.dismiss();
            }
        });
        final AlertDialog dialog = builder.create();

        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                ViewHelper.decorButtonsOfAlertDialogByCurrentTheme(AppCore.getContext(), dialog);
            }
        });

        // If the dialog cannot be shown, the same message text is given as an error toast, so the
        // user still sees it.
        try {
            dialog.show();
        } catch (Exception e) {
            ToastUtils.showErrToast(AppCore.getContext(), message);
        }
    }

/** Убрать отметку с поля запуска программы с паттерн-локом */

    private void uncheckLockAtStart() {
        // Also fires the checkbox listener, which stores false and disables the change button.
        chbLockAtStart.setChecked(false);
    }

    @Override
    public void onStart() {
        super.onStart();

        // Re-reads the preference each time the screen becomes visible, so a change made with the
        // checkbox takes effect after the next stop and start.
        setStayAwake(PreferencesHelper.isKeepAwake());
    }

    @Override
    public void onStop() {
        super.onStop();

        // The screen-on request is dropped whenever this screen is hidden, whatever the preference
        // says.
        setStayAwake(false);
    }

    private void setStayAwake(boolean needStayAwake) {
        MivoLinLogWriter.getInstance().addLog(TAG_LOG + "setStayAwake() needStayAwake = " + needStayAwake);
        // Turning on ORs FLAG_KEEP_SCREEN_ON into the current window attributes and reapplies
        // them; turning off clears just that flag, leaving other flags alone.
        WindowManager.LayoutParams params = thisActivity.getWindow().getAttributes();
        if (needStayAwake) {
            params.flags = params.flags | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
            thisActivity.getWindow().setAttributes(params);
        } else {
            thisActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        // Passes the same choice to the OS helper, so the app-wide stay-awake state matches the
        // window flag.
        OsHelper.setStayAwake(AppCore.getContext(), needStayAwake);
    }

}
