/*
 * Activity hosting the backup screen, with fragment tabs for saving and loading backups and the
 * permission handling behind them. It binds itself to the shared BackupPresenter on start and
 * unbinds on stop, so tab presenters can ask for permissions only while it is visible. Grants come
 * back through base-class callbacks and go to the presenter. A denial with never-ask-again shows a
 * dialog that can open the app's system settings; on return the permission is checked again and
 * reported as granted or denied.
 */
package com.mivolin.imcontrollers.gui.backup;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentTabHost;

import com.mivolin.core_1msmartphone.AppCore;
import com.mivolin.core_1msmartphone.model.controllers.systems.ControllersSystemsManager;
import com.mivolin.core_1msmartphone.utils.PermissionsHelper;
import com.mivolin.core_1msmartphone.utils.log.MivoLinLogWriter;
import com.mivolin.imcontrollers.R;
import com.mivolin.imcontrollers.gui.backup.load_backup.BackupLoadPresenter;
import com.mivolin.imcontrollers.gui.backup.load_backup.BackupLoadView;
import com.mivolin.imcontrollers.gui.backup.save_backup.BackupSaveView;
import com.mivolin.imcontrollers.gui.components.BaseSecondaryActivity;
import com.mivolin.imcontrollers.gui.utils.FontHelper;
import com.mivolin.imcontrollers.gui.utils.ThemeHelper;
import com.mivolin.imcontrollers.gui.utils.ViewHelper;

public class BackupView extends BaseSecondaryActivity implements IBackupView{
    private static final String TAG = "1m_c" + BackupView.class.getSimpleName();
    private static final String TAG_LOG = "c" + BackupView.class.getSimpleName() + " ";

    private static final String TAB_TAG_SAVE = "save_backup";
    private static final String TAB_TAG_LOAD = "load_backup";

    private Resources mR;
    private IBackupPresenter mPresenter;
    private BackupView mThisActivity;

    // permissions
    private final int APP_SETTINGS_FOR_PERMISSION = 51;
    /**
     * Set only when the user picks the dialog's settings button, so onActivityResult knows which
     * permission to check again.
     */
    private String mCurPermissionLabel;

    /**
     * Filled by createTabs during onCreate; setTextColorForAllTabs reads it and expects the tabs
     * to be added already.
     */
    private FragmentTabHost tabHost;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_backup);

        initToolbar(getString(R.string.action_backup));
        initInnerObjects();
        initViewObjects();
    }
    private void initInnerObjects(){
        mThisActivity = this;
        mR = AppCore.getContext().getResources();
        // The presenter is a singleton, so it outlives this activity; binding in onStart and
        // clearing in onStop keeps it from holding a stopped screen.
        mPresenter = BackupPresenter.getInstance();
    }
    private void initViewObjects(){
        createTabs();
        FontHelper.replaceFonts(AppCore.getContext(), (ViewGroup)this.findViewById(android.R.id.content));
    }
    @Override
    public void onStart() {
        super.onStart();
        MivoLinLogWriter.getInstance().addLog(TAG_LOG+"onStart() ");
        bindPresenter();
    }
    private void bindPresenter(){
        mPresenter.setView(mThisActivity);
    }

    @Override
    public void onStop() {
        MivoLinLogWriter.getInstance().addLog(TAG_LOG+"onStop() ");
        unbindPresenter();
        super.onStop();
    }

    @Override
    public void onDestroy() {
        MivoLinLogWriter.getInstance().addLog(TAG_LOG+"onDestroy() ");
        // Load-tab data is cleared only when the activity is destroyed, so it survives onStop and
        // onStart cycles.
        BackupLoadPresenter.getInstance().clearData();
        super.onDestroy();
    }

    private void unbindPresenter(){
        mPresenter.clearView();
    }

    ////////////////
    //// permissions handle/callback
    @Override
    protected void onPermissionGranted(String permList) {
        // The presenter forwards this to the save or load presenter whose code it stored when the
        // request was made.
        mPresenter.onPermissionGranted(permList);
    }

    @Override
    protected void onPermissionDeniedWithNeverAskAgain(String permList) {
        showPermissionRestrictionAlertDialog(permList);
    }

    private void showPermissionRestrictionAlertDialog(final String permList){
        final AlertDialog.Builder adPermissionRationale = createAlertDialog_PermissionRestriction(permList);
        // The builder is prepared on the calling thread, while creating and showing the dialog
        // happens in the posted runnable.
        postOnUiThread(new Runnable() {
            @Override
            public void run() {
                // this way to show allows fill buttons by our texts:
                final AlertDialog alertDialog = adPermissionRationale.create();
                // Button styling waits for onShow because an AlertDialog's buttons are only
                // available once it has been shown.
                alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(DialogInterface dialog) {
                        ViewHelper.decorButtonsOfAlertDialogByCurrentTheme(AppCore.getContext(), alertDialog);
                    }
                });
                alertDialog.show();
            }
        });
    }


    /**
     * Positive opens app settings and lets onActivityResult re-check the permission. Negative and
     * cancel both only show a toast with the restrictions, and the presenter is not told of the
     * denial on those paths.
     */
    private AlertDialog.Builder createAlertDialog_PermissionRestriction(final String permList){
        final String permissionRestrictions = PermissionsHelper.getPermissionDeniedRestrictions(mThisActivity, permList);
        final Resources r = mThisActivity.getResources();
        AlertDialog.Builder adPermissionRationale = new AlertDialog.Builder(mThisActivity, ThemeHelper.getIdInResourceAlertDialogTheme());
        adPermissionRationale.setCustomTitle(createDialogTitle(r.getString(R.string.permission_rationale_dialog_title)));
        adPermissionRationale.setMessage(permissionRestrictions);
        adPermissionRationale.setPositiveButton(r.getString(R.string.permission_rationale_dialog_but_positive), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mCurPermissionLabel = permList;
                openApplicationSettings();
                dialog.dismiss();
            }
        });
        adPermissionRationale.setNegativeButton(r.getString(R.string.permission_rationale_dialog_but_negative), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                showToastWithPermissionRestrictions(permList);
                dialog.dismiss();
            }
        });
        adPermissionRationale.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                showToastWithPermissionRestrictions(permList);
                dialog.dismiss();
            }
        });

        return adPermissionRationale;
    }
    /**
     * The inflated root of dialog_title is cast straight to TextView, so that layout's root must
     * be a TextView.
     */
    private View createDialogTitle(String title){
        View titleTV = mThisActivity.getLayoutInflater().inflate(R.layout.dialog_title, null);
        ((TextView)titleTV).setText(title);
        return titleTV;
    }

    private void openApplicationSettings(){
        // The package URI opens this app's own details page in system settings.
        Intent appSettingsIntent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + getPackageName()));
        startActivityForResult(appSettingsIntent, APP_SETTINGS_FOR_PERMISSION);
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // resultCode is ignored because the settings screen's result says nothing about
        // permissions; the real state is read again instead.
        if(requestCode == APP_SETTINGS_FOR_PERMISSION){
            // Skips the check when no permission label was stored, which is the case if the
            // settings screen was not opened from the restriction dialog.
            if(mCurPermissionLabel != null && !mCurPermissionLabel.equals("")){
                handlePermissionResponseAfterAppSettingsAtDeviceSettings(mCurPermissionLabel);
            }

        }
    }
    private void handlePermissionResponseAfterAppSettingsAtDeviceSettings(String permList){
        if(PermissionsHelper.isPermissionGranted(mThisActivity, permList)){
            onPermissionGranted(permList);
        }else{
            onPermissionDenied(permList);
        }
    }
    /**
     * Reached only from the settings-return path; denials handled by the base class do not pass
     * through here.
     */
    private void onPermissionDenied(String permList) {
        mPresenter.onPermissionDenied(permList);
    }

    /////////////////
    //// tabs settings
    private void createTabs(){
        tabHost = (FragmentTabHost) this.findViewById(android.R.id.tabhost);
        tabHost.setup(this, getSupportFragmentManager(), android.R.id.tabcontent);
        // The save tab appears only when at least one controller system exists; with none it is
        // omitted and logged, while the load tab is always added.
        if(ControllersSystemsManager.getInstance().getAllSystems().size()>0){
            addTabSaveBackup();
        }else{
            MivoLinLogWriter.getInstance().addLog(TAG_LOG+"createTabs() systems are absent");
        }

        addTabLoadBackup();
        setTextColorForAllTabs();
    }
    private void setTextColorForAllTabs(){
        // Each tab's indicator view is expected to contain a TextView with android.R.id.title;
        // otherwise the cast or setTextColor fails.
        for(int i = 0; i < tabHost.getTabWidget().getChildCount(); i++) {
            TextView tv = (TextView) tabHost.getTabWidget().getChildAt(i).findViewById(android.R.id.title);
            tv.setTextColor(ContextCompat.getColor(AppCore.getContext(), R.color.text_main_light));
        }
    }
    private void addTabSaveBackup(){
        addTab(mR.getString(R.string.backup_tab_save), TAB_TAG_SAVE, BackupSaveView.class);
    }
    private void addTabLoadBackup(){
        addTab(mR.getString(R.string.backup_tab_load), TAB_TAG_LOAD, BackupLoadView.class);
    }
    private void addTab(String tabTitle, String tabTag, Class tabFragment){
        // Tab fragments get no arguments bundle and are instantiated by the tab host from their
        // class.
        tabHost.addTab(tabHost.newTabSpec(tabTag).setIndicator(tabTitle, null), tabFragment,null);
    }
    // region:interface methods
    @Override
    public void requestPermission(String permList) {
        // The base class asks the system, and its answer comes back through onPermissionGranted or
        // onPermissionDeniedWithNeverAskAgain above.
        requestPermissionByLabel(permList);
    }
    // endregion
}
