/*
 * Restores controller systems from a backup file the user picks. The file is read (unzipped first
 * if BackupHelper judges it a zip), its protocol version is checked from the raw bytes, and the
 * part without configs is decrypted with either the default password or a key the user enters. The
 * parsed result and the selection stay in fields of one lazily created instance, so a view
 * attached later through setView can show the systems list again. On restore, a background thread
 * imports the chosen systems, migrates them, then decrypts the same stored bytes a second time
 * with the stored key to import configs. The expected call order is onUserChooseFileForLoadBackup,
 * onEncryptKeyInputted, onTryRestoreFromUi, and possibly onConfirmOverwriteSystems, with clearData
 * resetting the stored state between runs; calls into the view guard against a detached view with
 * null checks or by catching NullPointerException.
 */
package com.mivolin.imcontrollers.gui.backup.load_backup;

import android.widget.Toast;

import com.mivolin.core_1msmartphone.AppCore;
import com.mivolin.core_1msmartphone.control.ui_listeners.UiTaskListener;
import com.mivolin.core_1msmartphone.model.backup.BackupEncryptDecryptException;
import com.mivolin.core_1msmartphone.model.backup.BackupFileException;
import com.mivolin.core_1msmartphone.model.backup.BackupHelper;
import com.mivolin.core_1msmartphone.model.backup.BackupParseException;
import com.mivolin.core_1msmartphone.model.backup.BackupParsedData;
import com.mivolin.core_1msmartphone.model.backup.BackupParser;
import com.mivolin.core_1msmartphone.model.backup.BackupStructureVersionUtils;
import com.mivolin.core_1msmartphone.model.components.DaemonThread;
import com.mivolin.core_1msmartphone.model.config.pack.ConfigUnpackedData;
import com.mivolin.core_1msmartphone.model.config.scenarioaction.Action;
import com.mivolin.core_1msmartphone.model.config.scenarioaction.ActionManager;
import com.mivolin.core_1msmartphone.model.config.scenarioconstantstate.ScenarioConstantState;
import com.mivolin.core_1msmartphone.model.config.scenarioconstantstate.ScenarioConstantStateManager;
import com.mivolin.core_1msmartphone.model.config.scenarionotification.ScenarioNotificationHelper;
import com.mivolin.core_1msmartphone.model.config.scenarionotification.notification_address.ScenarioNotificationAddress;
import com.mivolin.core_1msmartphone.model.config.scenarionotification.notification_address.ScenarioNotificationAddressesManager;
import com.mivolin.core_1msmartphone.model.controllers.ControllersManager;
import com.mivolin.core_1msmartphone.model.controllers.systems.ControllersSystem_v2;
import com.mivolin.core_1msmartphone.model.controllers.systems.ControllersSystemsHelper;
import com.mivolin.core_1msmartphone.model.controllers.systems.ControllersSystemsManager;
import com.mivolin.core_1msmartphone.model.export_import.ImportData;
import com.mivolin.core_1msmartphone.model.export_import.ImportHelper;
import com.mivolin.core_1msmartphone.model.migration.import_migration.ImportMigrateUtils;
import com.mivolin.core_1msmartphone.model.voice.VoiceData;
import com.mivolin.core_1msmartphone.utils.DateHelper;
import com.mivolin.core_1msmartphone.utils.FileHelper;
import com.mivolin.core_1msmartphone.utils.PermissionsHelper;
import com.mivolin.core_1msmartphone.utils.ZipUtils;
import com.mivolin.core_1msmartphone.utils.log.MivoLinLogWriter;
import com.mivolin.imcontrollers.R;
import com.mivolin.imcontrollers.gui.backup.BackupPresenter;
import com.mivolin.imcontrollers.gui.utils.ToastUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;

/**
 * Serves as presenter for the load-backup screen, as the model's UI task listener, and as the
 * import listener passed to ImportHelper, so import errors reach onImportError here.
 */
public class BackupLoadPresenter implements IBackupLoadPresenter, UiTaskListener, ImportHelper.IImportListener {
    private static final String TAG = "1m_csBackupLoadPresenter";
    /**
     * Prefix placed before each message this class writes to MivoLinLogWriter.
     */
    private static final String TAG_LOG = "csBackupLoadPresenter ";

    /**
     * The one shared instance, created on the first getInstance call; setView registers it as the
     * UI task listener and restoreSystems passes it as the import listener.
     */
    private static BackupLoadPresenter mBackupSavePresenter;

    private IBackupLoadView mView;
    /**
     * Keys the user asked to restore, kept between onTryRestoreFromUi and
     * onConfirmOverwriteSystems so that a confirmed overwrite restores the same set; each attempt
     * replaces the set rather than clearing it.
     */
    private LinkedHashSet<String> mKeysOfSystemsForRestore = new LinkedHashSet<>();
    /**
     * Keys currently ticked in the systems list; the same set object is handed to the view, so the
     * selection survives the view being reattached.
     */
    private LinkedHashSet<String> mKeysOfSelectedSystems = new LinkedHashSet<>();
    /**
     * Stays true until the user unticks any system; while it is true and nothing is selected,
     * handleParsedBackup selects every system in the backup.
     */
    private boolean mNeedSelectAllSystems = true;

    /**
     * Holds the file name only, without its folder, shown with the systems list.
     */
    private String mFileName = "";
    /**
     * Key that decrypted the backup; kept because importConfigs decrypts the configs again from
     * the same bytes.
     */
    private String mEncryptKey = "";
    /**
     * Raw file bytes, after unzipping if the file was a zip, still encrypted; read for the
     * protocol version, for the default-password check, for parsing, and again for configs during
     * restore.
     */
    private byte[] mEncryptedBackupData;
    /**
     * Backup contents without configs; a non-null value means a parse succeeded, and setView uses
     * that to redraw the list.
     */
    private BackupParsedData mBackupParsedData;
    /**
     * Raised by cancelCurrentTask and reset only by clearData; checked after decryption and again
     * after all restore steps.
     */
    private boolean mCurrentTaskCanceled;

    /**
     * Private so that instances come only from getInstance.
     */
    private BackupLoadPresenter() {

    }

    /**
     * Returns the shared instance, creating it on the first call; later calls return the same
     * object together with whatever state it still holds.
     */
    public static IBackupLoadPresenter getInstance() {
        if (mBackupSavePresenter == null) {
            mBackupSavePresenter = new BackupLoadPresenter();
        }

        return mBackupSavePresenter;
    }

    @Override
    public void setView(IBackupLoadView view) {
        // Attaching a view also makes the shared instance the model's UI task listener.
        mView = view;
        AppCore.getModel().setUiTaskListener(mBackupSavePresenter);

        // Data parsed before the view was recreated is still here, so onBackupParsed re-checks its
        // version and redraws the list with the saved selection instead of asking for the file
        // again.
        if (mBackupParsedData != null) {
            onBackupParsed();
        }
    }

    @Override
    public void clearView() {
        MivoLinLogWriter.getInstance().addLog(TAG_LOG + "clearView() ");
        // Detaches the view and the model's UI task listener; background threads already running
        // carry on, and their later view calls land in the null guards.
        mView = null;
        AppCore.getModel().setUiTaskListener(null);
    }

    @Override
    public void onPermissionGranted(String permissionLabel) {
        MivoLinLogWriter.getInstance().addLog(TAG_LOG + "onPermissionGranted() permissionLabel = " + permissionLabel);
        // Once read access is granted, continues straight to asking the view for a backup file.
        tryLoadBackupData();
    }

    @Override
    public void onPermissionDenied(String permissionLabel) {
        MivoLinLogWriter.getInstance().addLog(TAG_LOG + "onPermissionDenied() permissionLabel = " + permissionLabel);

        try {
            // The catch covers a view that was cleared before the permission result arrived.
            mView.showRestrictionOfDeniedPermission(permissionLabel);
        } catch (NullPointerException npe) {
            npe.printStackTrace();
        }
    }

    @Override
    public void cancelCurrentTask() {
        // Only raises the flag; nothing is interrupted, and running work returns early at its next
        // check of the flag.
        mCurrentTaskCanceled = true;
    }

    @Override
    public void onTryLoadFromUi() {
        // The permission is checked once here for the log and again below for the decision.
        boolean permissionGranted = PermissionsHelper.isPermissionGranted(
                AppCore.getContext(), "android.permission.READ_EXTERNAL_STORAGE");
        MivoLinLogWriter.getInstance().addLog(TAG_LOG
                + "onTrySaveSystemsFromUi() "
                + "ExternalStoragePermissionGranted = "
                + permissionGranted);

        if (!PermissionsHelper.isPermissionGranted(AppCore.getContext(),
                "android.permission.READ_EXTERNAL_STORAGE")) {
            // Without read access the request goes through the shared BackupPresenter;
            // onPermissionGranted then continues with the same tryLoadBackupData call as the
            // branch below.
            BackupPresenter.getInstance().requestPermission(
                    (byte) 0,
                    "android.permission.READ_EXTERNAL_STORAGE");
        } else {
            tryLoadBackupData();
        }
    }

    @Override
    public void onUserChooseFileForLoadBackup(final String path) {
        // All file reading and checking runs on a new DaemonThread, so the view callbacks below
        // come from that thread.
        new DaemonThread(new Runnable() {
            @Override
            public void run() {
                MivoLinLogWriter.getInstance().addLog(TAG_LOG + "onUserChooseFileForLoadBackup() path = " + path);

                // Resetting for the new file: an empty selection with mNeedSelectAllSystems true
                // makes handleParsedBackup tick every system of this backup.
                mKeysOfSelectedSystems = new LinkedHashSet<>();
                mNeedSelectAllSystems = true;
                mFileName = FileHelper.getFileName(path);
                boolean fileLoadedSuccessfully = false;

                try {
                    // Zipped backups are extracted first; mView is read again for each callback
                    // because the view can be detached while the unzip runs.
                    if (BackupHelper.isBackupZipFile(mFileName)) {
                        IBackupLoadView view = mView;
                        if (view != null) {
                            view.onStartUnzip();
                        }
                        // Waits up to two seconds for the progress dialog to show before the
                        // blocking work starts.
                        waitDialogShown();
                        // unzipBackupData returns null on any failure instead of throwing, and
                        // null then fails the empty-data check below.
                        mEncryptedBackupData = unzipBackupData(path);
                        view = mView;
                        if (view != null) {
                            view.onStopUnzip();
                        }
                    } else {
                        // A plain backup file is read whole; an IOException shows an error toast
                        // and leaves fileLoadedSuccessfully false.
                        mEncryptedBackupData = FileHelper.loadByteArrayFromFile(path);
                    }

                    // Null or zero-length data ends the task here with no version check and no key
                    // prompt; only the IOException path shows a toast.
                    fileLoadedSuccessfully = !(mEncryptedBackupData == null || mEncryptedBackupData.length <= 0);
                } catch (IOException e) {
                    String msg = AppCore.getContext().getString(R.string.file_load_failed);
                    ToastUtils.showErrToast(AppCore.getContext(), msg, Toast.LENGTH_SHORT);
                    MivoLinLogWriter.getInstance().addLog(TAG_LOG + "onUserChooseFileForLoadBackup() IOException = "
                            + e);
                }

                if (fileLoadedSuccessfully) {
                    // The zero stays only when reading the version throws, and that path returns,
                    // so the support check below always sees a value that was read.
                    int protocolVersion = 0;
                    try {
                        IBackupLoadView view = mView;
                        if (view != null) {
                            view.onStartGetProtocolVersion();
                        }
                        waitDialogShown();
                        protocolVersion = BackupParser.getProtocolVersion(mEncryptedBackupData);
                    } catch (BackupFileException e) {
                        MivoLinLogWriter.getInstance().addLog(TAG_LOG
                                + "onUserChooseFileForLoadBackup() "
                                + "protocolVersion BackupFileException");
                        handleBackupFileException();
                        return;
                    } finally {
                        // Runs on both the success and the exception path, so the protocol-version
                        // indicator is always stopped.
                        IBackupLoadView view = mView;
                        if (view != null) {
                            view.onStopGetProtocolVersion();
                        }
                    }

                    // The version is checked on the raw bytes before any decryption, so an
                    // unsupported file is rejected without asking for a key.
                    if (!BackupStructureVersionUtils.isSupportedVersion(protocolVersion)) {
                        MivoLinLogWriter.getInstance().addLog(TAG_LOG
                                + "onUserChooseFileForLoadBackup() "
                                + "call handleUnsupportedVersion()");
                        handleUnsupportedVersion(protocolVersion);
                        return;
                    }

                    boolean encryptByDefaultPassword = false;
                    try {
                        // A read failure here is reported the same way as one during the version
                        // read, and the task ends.
                        encryptByDefaultPassword = BackupParser.isDefaultPassword(mEncryptedBackupData);
                    } catch (BackupFileException e) {
                        MivoLinLogWriter.getInstance().addLog(TAG_LOG
                                + "onUserChooseFileForLoadBackup() "
                                + "encryptByDefaultPassword BackupFileException");
                        handleBackupFileException();
                        return;
                    }

                    MivoLinLogWriter.getInstance().addLog(TAG_LOG
                            + "onUserChooseFileForLoadBackup() "
                            + "encryptByDefaultPassword = "
                            + encryptByDefaultPassword);

                    // Backups sealed with the default password skip the key prompt: the default
                    // goes straight to onEncryptKeyInputted, still on this background thread.
                    if (encryptByDefaultPassword) {
                        onEncryptKeyInputted(BackupHelper.getDefaultPassword());
                    } else {
                        // Otherwise the view asks the user for a key, which onEncryptKeyInputted
                        // then uses to decrypt.
                        IBackupLoadView view = mView;
                        if (view != null) {
                            view.requestEncryptKey();
                        }
                    }
                }
            }
        }).start();
    }

    /**
     * Extracts the archive into the internal folder named imageDir, reads the extracted file whose
     * name unzipBackup returns, then removes files with the 1msbackup extension from that folder.
     * Any exception, including one from that removal after a successful read, makes the result
     * null.
     */
    private byte[] unzipBackupData(String path) {
        byte[] encryptedBackupData;
        try {
            String unzippedBackupName = ZipUtils.unzipBackup(path, FileHelper.getPathOfFolder_InternalStorage_WithoutFiles(
                    AppCore.getContext(), "imageDir") + "/");
            encryptedBackupData = FileHelper.loadByteArrayFromFile(FileHelper.getPathOfFolder_InternalStorage_WithoutFiles(
                    AppCore.getContext(), "imageDir") + "/" + unzippedBackupName);

            FileHelper.removeFilesWithExtensionFromInternalStorage_WithoutFiles(AppCore.getContext(), "imageDir",
                    "1msbackup");
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG
                    + "unzipBackupData() "
                    + "Exception = "
                    + e);

            return null;
        }

        return encryptedBackupData;
    }

    /**
     * Polls the view every 50 ms until it reports the waiting dialog as shown or two seconds pass;
     * for example, a dialog that appears after 120 ms ends the wait after three sleeps, at about
     * 150 ms. With no view, the loop condition throws NullPointerException, which is caught and
     * ends the wait at once.
     */
    private void waitDialogShown() {
        long timeOfWaitingDialogFinish = System.currentTimeMillis() + 2000L;
        long currentTime = System.currentTimeMillis();

        try {
            while (timeOfWaitingDialogFinish > currentTime && !mView.isWaitingDialogShown()) {
                try {
                    Thread.sleep(50L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                currentTime = System.currentTimeMillis();
            }
        } catch (NullPointerException e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "waitDialogShown() Exception = "
                    + e);
        }
    }

    @Override
    public void onEncryptKeyInputted(final String encryptKey) {
        MivoLinLogWriter.getInstance().addLog(TAG_LOG
                + "onEncryptKeyInputted() "
                + "onEncryptKeyInputted() mEncryptedBackupData.length = "
                + (mEncryptedBackupData == null
                ? "NULL" : mEncryptedBackupData.length));
        onStartDecryption();
        // The key is stored before parsing so that importConfigs can decrypt the configs with the
        // same key during restore.
        mEncryptKey = encryptKey;

        new DaemonThread(new Runnable() {
            @Override
            public void run() {
                // Clearing the old result first means a failed parse leaves null here, so setView
                // will not redraw a previous backup.
                mBackupParsedData = null;
                try {
                    // Only the non-config part is parsed now; configs are decrypted later, during
                    // restore, in importConfigs.
                    mBackupParsedData = BackupParser.parseBackupWithoutConfigs(mEncryptedBackupData, encryptKey);
                } catch (BackupEncryptDecryptException beed) {
                    MivoLinLogWriter.getInstance().addLog(TAG_LOG
                            + "onEncryptKeyInputted() "
                            + "BackupEncryptDecryptException");
                    handleBackupEncryptDecryptException();
                    return;
                } catch (BackupParseException bpe) {
                    MivoLinLogWriter.getInstance().addLog(TAG_LOG
                            + "onEncryptKeyInputted() "
                            + "BackupParseException");
                    handleBackupParseException();
                    return;
                } catch (BackupFileException bfe) {
                    MivoLinLogWriter.getInstance().addLog(TAG_LOG
                            + "onEncryptKeyInputted() "
                            + "BackupFileException");
                    handleBackupFileException();
                    return;
                } finally {
                    onStopDecryption();
                }

                // After a cancel the result is not shown, but mBackupParsedData is already set, so
                // a later setView still shows it unless clearData runs first.
                if (mCurrentTaskCanceled) {
                    MivoLinLogWriter.getInstance().addLog(TAG_LOG + "onEncryptKeyInputted() RETURN, current task canceled");
                    return;
                }

                onBackupParsed();
            }
        }).start();
    }

    /**
     * Checks the version field of the parsed data, separate from the protocol version read from
     * the raw bytes earlier; reached after parsing and from setView.
     */
    private void onBackupParsed() {
        MivoLinLogWriter.getInstance().addLog(TAG_LOG
                + "onBackupParsed() ");

        if (BackupStructureVersionUtils.isSupportedVersion(mBackupParsedData.version)) {
            handleParsedBackup();
        } else {
            handleUnsupportedVersion(mBackupParsedData.version);
        }
    }

    /**
     * Maps the backup's systems to key and name pairs for display, and formats the creation time
     * in the device locale in short form with the date first.
     */
    private void handleParsedBackup() {
        LinkedHashMap<String, String> systemsForBackup =
                ControllersSystemsHelper.getSystemsNamesByKeys(mBackupParsedData.systems);

        String creationTime = DateHelper.getDateAndTimeInLocaleFormat_Short_DateFirst(
                AppCore.getContext(), mBackupParsedData.timeOfCreation);

        try {
            // Auto-select applies only while the set is empty and nothing has been unticked; if
            // the user unticks every system, the flag is false and a redraw keeps the list empty.
            if (mKeysOfSelectedSystems.size() == 0 && mNeedSelectAllSystems) {
                mKeysOfSelectedSystems.addAll(systemsForBackup.keySet());
            }

            // The live selection set goes to the view, together with the file name, the backup's
            // creator and the formatted time.
            mView.showSystemsForSelectForBackup(systemsForBackup, mFileName, mBackupParsedData.creator,
                    creationTime, mKeysOfSelectedSystems);
        } catch (NullPointerException npe) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG
                    + "onEncryptKeyInputted() "
                    + "Exception npe = "
                    + npe);
        }
    }

    /**
     * Shows the text BackupStructureVersionUtils builds for the given version; reached from the
     * raw protocol check and from the parsed-data check.
     */
    private void handleUnsupportedVersion(int version) {
        MivoLinLogWriter.getInstance().addLog(TAG_LOG
                + "handleUnsupportedVersion() "
                + "mBackupParsedData.version = "
                + version
                + ", "
                + "SUPPORTED_VERSION_MIN = 1"
                + ", "
                + "SUPPORTED_VERSION_MAX = 6");

        String unsupportedVersionDescription = BackupStructureVersionUtils.getDescriptionUnsupportedVersion(version);

        IBackupLoadView view = mView;
        if (view != null) {
            try {
                view.showDescriptionUnsupportedProtocolVersion(unsupportedVersionDescription);
            } catch (NullPointerException npe) {
                MivoLinLogWriter.getInstance().addLog(TAG_LOG
                        + "handleUnsupportedVersion() "
                        + "Exception = "
                        + npe);
            }
        }
    }

    @Override
    public void onTryRestoreFromUi(Collection<String> systemKeys) {
        // The restore set is replaced on every attempt; an empty selection leaves it empty and
        // only tells the view that nothing was selected.
        mKeysOfSystemsForRestore = new LinkedHashSet<>();

        if (systemKeys.size() == 0) {
            try {
                mView.notifyNothingSelected();
            } catch (NullPointerException npe) {
                MivoLinLogWriter.getInstance().addLog(TAG_LOG + "onTryRestoreFromUi() Exception = "
                        + npe);
            }

            return;
        }

        mKeysOfSystemsForRestore.addAll(systemKeys);

        // Systems already on the device with the same keys lead to an overwrite prompt; the
        // restore starts straight away only when none exist.
        Collection<ControllersSystem_v2> existSystemsWithSameKeys =
                ControllersSystemsManager.getInstance().getSystemsByKeys(systemKeys);
        MivoLinLogWriter.getInstance().addLog(TAG_LOG + "onTryRestoreFromUi() "
                + "systemKeys.size = " + systemKeys.size()
                + ", "
                + "existSystemsWithSameKeys.size = " + existSystemsWithSameKeys);
        if (existSystemsWithSameKeys.size() == 0) {
            restoreSystems(systemKeys);
        } else {
            confirmOverwriteSystems(existSystemsWithSameKeys);
        }
    }

    /**
     * Shows the names of the existing systems that would be replaced; a confirmation is handled by
     * onConfirmOverwriteSystems, which restores the stored keys.
     */
    private void confirmOverwriteSystems(Collection<ControllersSystem_v2> existSystemsWithSameKeys) {
        LinkedHashSet<String> systemsNames = ControllersSystemsHelper.getSystemsNames(existSystemsWithSameKeys);
        try {
            mView.confirmOverwriteSystems(systemsNames);
        } catch (NullPointerException npe) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "confirmOverwriteSystems() Exception = "
                    + npe);
        }
    }

    @Override
    public void onConfirmOverwriteSystems() {
        MivoLinLogWriter.getInstance().addLog(TAG_LOG + "onConfirmOverwriteSystems() ");
        // Uses the stored set because the confirmation carries no keys of its own.
        restoreSystems(mKeysOfSystemsForRestore);
    }

    @Override
    public void onSystemSelected(String systemKey) {
        // Set semantics make a repeated select harmless.
        mKeysOfSelectedSystems.add(systemKey);
    }

    @Override
    public void onSystemUnselected(String systemKey) {
        // Any unselect turns off select-all for the rest of this file, so a redraw keeps the
        // user's partial choice.
        mNeedSelectAllSystems = false;
        mKeysOfSelectedSystems.remove(systemKey);
    }

    @Override
    public void clearData() {
        // Resets what a load stores, including the cancel flag, so the next file starts fresh;
        // mEncryptKey and the view are left as they are.
        mCurrentTaskCanceled = false;
        mEncryptedBackupData = null;
        mBackupParsedData = null;
        mKeysOfSystemsForRestore = new LinkedHashSet<>();
        mKeysOfSelectedSystems = new LinkedHashSet<>();
        mNeedSelectAllSystems = true;
        mFileName = "";
    }

    /**
     * Tells the view the import started, then runs the restore on a background thread in a fixed
     * order: voice data for new control groups, import of non-config data, migration, config
     * decryption and import, and finally a check of the restored controllers.
     */
    private void restoreSystems(Collection<String> systemsKeys) {
        MivoLinLogWriter.getInstance().addLog(TAG_LOG + "restoreSystems() systemsKeys.size = " + systemsKeys.size());

        try {
            mView.notifyImportStarted();
        } catch (NullPointerException npe) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "restoreSystems() Exception = "
                    + npe);
        }

        // The copy keeps later changes to the caller's collection away from the running restore.
        final LinkedHashSet<String> localSystemsKeys = new LinkedHashSet<>(systemsKeys);

        new DaemonThread(new Runnable() {
            @Override
            public void run() {
                // The model is told a restore is under way; both return paths of this thread below
                // call onFinishRestoreSystemsFromBackup.
                AppCore.getModel().onStartRestoreSystemsFromBackup();

                MivoLinLogWriter.getInstance().addLog(TAG_LOG
                        + "restoreSystems() "
                        + "call addKeysOfControlGroupsToVoiceDbByTempSystemsKeys()");
                // Unique voice tag updates stay off for the whole restore and are turned on again
                // after the view is closed or the restore is canceled.
                VoiceData.setNeedUpdateUniqueVoiceTags(false);
                addKeysOfControlGroupsToVoiceDbByTempSystemsKeys(mBackupParsedData, localSystemsKeys);

                MivoLinLogWriter.getInstance().addLog(TAG_LOG + "restoreSystems() call createImportedData()");
                // Adds temporary keys through ImportMigrateUtils and keeps only the selected
                // systems' data before it is converted for import.
                ImportData importData = createImportedData(mBackupParsedData, localSystemsKeys);

                MivoLinLogWriter.getInstance().addLog(TAG_LOG + "restoreSystems() call importDataWithoutConfigs()");
                // Notification keys come from the parsed data before the import and are passed on
                // to the config step.
                ArrayList<String> addedNotificationsKeys = ScenarioNotificationHelper.getKeysOfNotifications(mBackupParsedData.notifications);
                // This presenter is passed as the import listener, and its onImportError forwards
                // error codes to the view.
                ImportHelper.importDataWithoutConfigs(importData, mBackupSavePresenter);

                MivoLinLogWriter.getInstance().addLog(TAG_LOG + "restoreSystems() call migrateAfterImportIfNecessary()");
                // Migration receives the selected keys together with the backup's systems, control
                // groups and channel commands.
                ImportMigrateUtils.migrateAfterImportIfNecessary(localSystemsKeys, mBackupParsedData.systems,
                        mBackupParsedData.controlGroups, mBackupParsedData.channelCommands);

                MivoLinLogWriter.getInstance().addLog(TAG_LOG + "restoreSystems() call importConfigs()");
                // Configs are decrypted a second time from mEncryptedBackupData with mEncryptKey,
                // so both must still hold the values set during loading and onEncryptKeyInputted.
                importConfigs(localSystemsKeys, addedNotificationsKeys);
                MivoLinLogWriter.getInstance().addLog(TAG_LOG + "restoreSystems() after importConfigs()");

                // Controllers are looked up by the selected keys after import and handed to
                // verifyControllersData.
                Collection controllersOfRestoredSystems =
                        ControllersManager.getInstance().getControllersOfSystems(localSystemsKeys);
                MivoLinLogWriter.getInstance().addLog(TAG_LOG + "restoreSystems() "
                        + "call verifyControllersData() "
                        + "controllersOfRestoredSystems.size = "
                        + controllersOfRestoredSystems.size());
                ControllersManager.getInstance().verifyControllersData(controllersOfRestoredSystems);

                // Cancellation is checked only after every import step has written its data.
                // Unique voice tag updates are re-enabled and the model notified before returning.
                if (mCurrentTaskCanceled) {
                    MivoLinLogWriter.getInstance().addLog(TAG_LOG + "restoreSystems() RETURN, current task canceled");
                    VoiceData.setNeedUpdateUniqueVoiceTags(true);
                    AppCore.getModel().onFinishRestoreSystemsFromBackup();
                    return;
                }

                try {
                    mView.notifyImportFinished();
                    // The finished state stays visible for half a second before the view closes.
                    Thread.sleep(500);
                    mView.close();
                } catch (NullPointerException npe) {
                    MivoLinLogWriter.getInstance().addLog(TAG_LOG + "restoreSystems() "
                            + "NullPointerException = "
                            + npe);
                } catch (InterruptedException e) {
                    MivoLinLogWriter.getInstance().addLog(TAG_LOG + "restoreSystems() "
                            + "InterruptedException = "
                            + e);
                }

                VoiceData.setNeedUpdateUniqueVoiceTags(true);
                AppCore.getModel().onFinishRestoreSystemsFromBackup();
                MivoLinLogWriter.getInstance().addLog(TAG_LOG + "restoreSystems() finish");
            }
        }).start();
    }

    /**
     * A decryption or parse failure is reported to the view and ends only this step; the restore
     * thread carries on with verification and finishing, and the finally hides the decryption
     * indicator.
     */
    private void importConfigs(LinkedHashSet<String> systemsExportKeys, ArrayList<String> addedNotificationsKeys) {
        LinkedHashMap<String, ConfigUnpackedData> unpackedConfigs;

        try {
            // Keys of systems as they appear inside the backup, as opposed to systemsExportKeys,
            // the selected keys passed in from restoreSystems.
            LinkedHashSet<String> systemsNeedfulKeys =
                    ControllersSystemsHelper.getKeysOfSystems(mBackupParsedData.systems);
            unpackedConfigs = createConfigsData(mEncryptedBackupData, mEncryptKey,
                    systemsNeedfulKeys, systemsExportKeys, addedNotificationsKeys);
        } catch (BackupEncryptDecryptException beed) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "restoreSystems() "
                    + "BackupEncryptDecryptException");
            handleBackupEncryptDecryptException();
            return;
        } catch (BackupParseException bpe) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "restoreSystems() "
                    + "BackupParseException");
            handleBackupParseException();
            return;
        } catch (BackupFileException bfe) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "restoreSystems() "
                    + "BackupFileException");
            handleBackupFileException();
            return;
        } finally {
            onStopDecryption();
        }

        // Reached only when config parsing succeeded.
        ImportHelper.importConfigs(unpackedConfigs);
    }

    /**
     * Gathers what parseBackupConfigs needs: controllers found for the backup's system keys, all
     * constant actions and states, the backup's notifications and the notification addresses of
     * the selected systems. The last argument is true only when parsed data exists and its version
     * calls for updating system keys inside controller keys in notifications.
     */
    private LinkedHashMap<String, ConfigUnpackedData> createConfigsData(byte[] encryptedBackupData,
                                                                        String encryptKey,
                                                                        LinkedHashSet<String> systemsKeysInBackup,
                                                                        LinkedHashSet<String> systemsNewKeys,
                                                                        ArrayList<String> addedNotificationsKeys) throws BackupEncryptDecryptException, BackupParseException, BackupFileException {
        MivoLinLogWriter.getInstance().addLog(TAG_LOG + "createConfigsData() start");
        Collection systemControllers = ControllersManager.getInstance().getControllersOfSystems(systemsKeysInBackup);
        MivoLinLogWriter.getInstance().addLog(TAG_LOG + "createConfigsData() controllersOfSystems.size = " + systemControllers.size());
        LinkedHashSet<Action> constantActions = ActionManager.getInstance().getAllConstantActions();
        MivoLinLogWriter.getInstance().addLog(TAG_LOG + "createConfigsData() constantActions.size = " + systemControllers.size());
        LinkedHashSet<ScenarioConstantState> constStates = ScenarioConstantStateManager.getInstance().getAllConstantStates();
        MivoLinLogWriter.getInstance().addLog(TAG_LOG + "createConfigsData() constantStates.size = " + systemControllers.size());
        LinkedHashSet notifications = mBackupParsedData.notifications;
        MivoLinLogWriter.getInstance().addLog(TAG_LOG + "createConfigsData() notifications.size = " + notifications.size());
        LinkedHashSet<ScenarioNotificationAddress> addresses = ScenarioNotificationAddressesManager.getInstance().getAddressesOfSystems(systemsNewKeys);

        // Read into a local so that the null check and the version read use the same object.
        BackupParsedData backupParsedData = mBackupParsedData;
        return BackupParser.parseBackupConfigs(encryptedBackupData, encryptKey, systemsKeysInBackup,
                systemsNewKeys, systemControllers, constantActions, constStates,
                notifications, addresses, addedNotificationsKeys, backupParsedData != null
                        && BackupStructureVersionUtils.needUpdateSystemsKeyInControllerKeyInNotification(backupParsedData.version));
    }

    /**
     * Registers with VoiceData the control group keys that belong to the selected systems, before
     * the import itself.
     */
    private static void addKeysOfControlGroupsToVoiceDbByTempSystemsKeys(BackupParsedData backupParsedData,
                                                                         Collection<String> newSystemsKeys) {
        ArrayList<String> newControlGroupKeys =
                getKeysOfControlGroupsOfSystemsByTempSystemsKeys(backupParsedData, newSystemsKeys);
        VoiceData.addNewControlGroup(newControlGroupKeys);
    }

    /**
     * Adds temporary system keys, trims the backup to the selected systems, then converts the
     * result into ImportData for ImportHelper.
     */
    private static ImportData createImportedData(BackupParsedData importedBackupData,
                                                 Collection<String> systemsKeys) {
        BackupParsedData dataWithNeedfulSystemsOnly = BackupHelper.leftDataOfNeedfulSystemsOnly(importedBackupData,
                ImportMigrateUtils.addTempKeysOfSystem(importedBackupData, systemsKeys));
        return BackupHelper.mapBackupDataToImportedData(dataWithNeedfulSystemsOnly);
    }

    /**
     * Passes the backup's control groups and systems with the selected keys to ImportMigrateUtils.
     */
    private static ArrayList<String> getKeysOfControlGroupsOfSystemsByTempSystemsKeys(BackupParsedData backupParsedData, Collection<String> updatedSystemsKeys) {
        return ImportMigrateUtils.getKeysOfControlGroupsOfSystemsByTempSystemsKeys(backupParsedData.controlGroups, backupParsedData.systems, updatedSystemsKeys);
    }

    /**
     * Asks the view to let the user pick a backup file; the chosen path is then processed in
     * onUserChooseFileForLoadBackup.
     */
    private void tryLoadBackupData() {
        MivoLinLogWriter.getInstance().addLog(TAG_LOG + "tryLoadBackupData() ");
        try {
            mView.getFileNameWithPathOfBackup();
        } catch (NullPointerException npe) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "tryLoadBackupData() Exception npe = " + npe);
        }
    }

    /**
     * Shows the decryption indicator, then waits for the dialog on whatever thread called it.
     */
    private void onStartDecryption() {
        MivoLinLogWriter.getInstance().addLog(TAG_LOG + "onStartDecryption() ");
        try {
            mView.onStartDecryption();
        } catch (NullPointerException npe) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "onStartDecryption() Exception npe = " + npe);
        }
        waitDialogShown();
    }

    /**
     * Hides the decryption indicator; called from finally blocks, so it also runs when decryption
     * fails.
     */
    private void onStopDecryption() {
        MivoLinLogWriter.getInstance().addLog(TAG_LOG + "onStopDecryption() ");
        try {
            mView.onStopDecryption();
        } catch (NullPointerException npe) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "onStopDecryption() Exception npe = " + npe);
        }
    }

    /**
     * Each of these handlers maps one backup failure to a view notification and only logs when no
     * view is attached.
     */
    private void handleBackupEncryptDecryptException() {
        try {
            mView.notifyFailedDecryptBackupData();
        } catch (NullPointerException npe) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "handleBackupEncryptDecryptException() Exception npe = " + npe);
        }
    }

    private void handleBackupParseException() {
        try {
            mView.notifyFailedParseBackupData();
        } catch (NullPointerException npe) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "handleBackupParseException() Exception npe = " + npe);
        }
    }

    private void handleBackupFileException() {
        try {
            mView.notifyFailedFileBackupData();
        } catch (NullPointerException npe) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "handleBackupFileException() Exception npe = " + npe);
        }
    }

    /**
     * Reports a config unpack failure to the view, logging instead when no view is attached.
     */
    private void handleConfigUnpackException() {
        try {
            mView.notifyFailedConfigUnpack();
        } catch (NullPointerException npe) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "handleConfigUnpackException() Exception npe = " + npe);
        }
    }

    /**
     * Forwards the error code and type unchanged to the view; any Exception is caught, not only a
     * null view, so a failing view call does not propagate to the caller.
     */
    @Override
    public void onImportError(int errorCode, int errorType) {
        try {
            mView.notifyUserImportError(errorCode, errorType);
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "onImportError() Exception = " + e);
        }
    }
}
