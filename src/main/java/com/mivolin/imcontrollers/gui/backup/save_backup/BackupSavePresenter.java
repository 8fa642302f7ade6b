/*
 * Coordinates saving an encrypted backup of the systems the user selects, driven by a chain of
 * callbacks from the view and from BackupPresenter. The flow checks storage permission and then,
 * on a daemon thread, asks the view for an encryption key. It may ask the user to confirm skipping
 * failed scenarios, then builds the backup bytes on another daemon thread and asks the user for a
 * folder. When a folder arrives, it writes the bytes beside the selected systems' files in
 * imageDir, zips them into that folder and reports the result. The selected keys, the key, the
 * backup bytes, a task counter and a cancel flag carry state between these callbacks.
 */
package com.mivolin.imcontrollers.gui.backup.save_backup;

import android.Manifest;

import com.mivolin.core_1msmartphone.AppCore;
import com.mivolin.core_1msmartphone.control.ui_listeners.UiTaskListener;
import com.mivolin.core_1msmartphone.model.backup.BackupBuilder;
import com.mivolin.core_1msmartphone.model.backup.BackupEncryptDecryptException;
import com.mivolin.core_1msmartphone.model.backup.BackupFileException;
import com.mivolin.core_1msmartphone.model.backup.BackupHelper;
import com.mivolin.core_1msmartphone.model.backup.BackupParser;
import com.mivolin.core_1msmartphone.model.components.DaemonThread;
import com.mivolin.core_1msmartphone.model.config.pack.ConfigPacker;
import com.mivolin.core_1msmartphone.model.config.scenario.ScenarioManager;
import com.mivolin.core_1msmartphone.model.controllers.ControllersManager;
import com.mivolin.core_1msmartphone.model.controllers.systems.ControllersSystemsManager;
import com.mivolin.core_1msmartphone.utils.FileHelper;
import com.mivolin.core_1msmartphone.utils.PermissionsHelper;
import com.mivolin.core_1msmartphone.utils.ZipUtils;
import com.mivolin.core_1msmartphone.utils.log.MivoLinLogWriter;
import com.mivolin.imcontrollers.R;
import com.mivolin.imcontrollers.gui.backup.BackupPresenter;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;

public class BackupSavePresenter implements IBackupSavePresenter, UiTaskListener, ConfigPacker.IConfigPackerListener {

    private final static String TAG = "1m_cBackupSavePresenter";
    private final static String TAG_LOG = "cBackupSavePresenter ";

    /**
     * Single shared instance, created lazily by getInstance.
     */
    private static BackupSavePresenter mBackupSavePresenter = null;
    /**
     * Null between clearView and setView, which is why most view calls below catch
     * NullPointerException or check for null.
     */
    private IBackupSaveView mView = null;

    /**
     * Set by cancelCurrentTask and reset when a build starts; it is read only after the build
     * returns, so cancelling discards a result rather than stopping the work.
     */
    private boolean mCurrentTaskCanceled;

    /**
     * Result of the latest build, read later by onFolderSelectedFromUi; each build resets it to
     * FAILED_ENCRYPTED_DATA first.
     */
    private byte[] mBackupData;

    /**
     * Selected system keys, kept across the permission request, key prompt, confirmation and zip
     * steps because each arrives in a separate callback.
     */
    private LinkedHashSet<String> mKeysOfSystemsForSaveBackup = new LinkedHashSet<>();

    /**
     * Bumped by each build; a build thread holding 1 that finds 2 knows a newer build started and
     * drops its own result.
     */
    private int mTaskNumber = 0;
    /**
     * Stays empty until the user enters a key; onConfirmBackupWithoutFailedScenarios refuses to
     * build while it is empty.
     */
    private String mEncryptKey = "";

    private BackupSavePresenter()
    {
    }

    public static IBackupSavePresenter getInstance()
    {
        if(mBackupSavePresenter == null)
        {
            mBackupSavePresenter = new BackupSavePresenter();
        }
        return  mBackupSavePresenter;
    }

    @Override
    public void setView(IBackupSaveView view) {
        mView = view;
        // Registers the presenter itself, not the view, so UI task callbacks reach it while a view
        // is attached.
        AppCore.getModel().setUiTaskListener(mBackupSavePresenter);
    }

    @Override
    public void clearView() {
        mView = null;
        AppCore.getModel().setUiTaskListener(null);
    }

    @Override
    public LinkedHashMap<String, String> getSystemsNamesByKeys() {
        return ControllersSystemsManager.getInstance().getAllSystemsNamesByKeys();
    }

    @Override
    public void onTrySaveSystemsFromUi(LinkedHashSet<String> keysOfSystems) {

        // This value feeds only the log line; the branch below checks the permission again.
        boolean externalStoragePermissionGranted = PermissionsHelper.
                isPermissionGranted(AppCore.getContext(), Manifest.permission.READ_EXTERNAL_STORAGE);

        MivoLinLogWriter.getInstance().addLog(TAG_LOG + "onTrySaveSystemsFromUi() ExternalStoragePermissionGranted = "
                + externalStoragePermissionGranted + ", keysOfSystems.size = " + keysOfSystems.size());

        // Without permission, the keys are stashed and the request is delegated; the flow resumes
        // in onPermissionGranted or ends in onPermissionDenied.
        if(!PermissionsHelper.isPermissionGranted(AppCore.getContext(), Manifest.permission.READ_EXTERNAL_STORAGE)) {
            mKeysOfSystemsForSaveBackup = keysOfSystems;
            BackupPresenter.getInstance().requestPermission((byte) 0, Manifest.permission.READ_EXTERNAL_STORAGE);
        }
        else {
            tryCreateAndSaveBackupData(keysOfSystems);
        }
    }

    @Override
    public void onPermissionGranted(String permissionLabel) {

        MivoLinLogWriter.getInstance().addLog(TAG_LOG + "onPermissionGranted() permissionLabel = " + permissionLabel);
        // The grant callback carries only a label, so the keys stashed before the request are
        // used.
        tryCreateAndSaveBackupData(mKeysOfSystemsForSaveBackup);
    }

    @Override
    public void onPermissionDenied(String permissionLabel) {

        MivoLinLogWriter.getInstance().addLog(TAG_LOG + "onPermissionDenied() permissionLabel = " + permissionLabel);
        try {
            mView.showRestrictionOfDeniedPermission(permissionLabel);
        } catch (NullPointerException e){
            e.printStackTrace();
        }
    }

    @Override
    public void cancelCurrentTask() {
        MivoLinLogWriter.getInstance().addLog(TAG_LOG + "cancelCurrentTask() ");
        // Only raises the flag; a running build still finishes, and its thread then skips the
        // folder request.
        mCurrentTaskCanceled = true;
    }

    /**
     * On a daemon thread, null keys end silently and an empty set reports that nothing is
     * selected. Otherwise it shows a wait dialog, stores the keys and asks for the encryption key,
     * which returns through onEncryptKeyInputted.
     */
    private void tryCreateAndSaveBackupData(final LinkedHashSet<String> keysOfSystems) {
        DaemonThread daemonThread = new DaemonThread(new Runnable() {
            @Override
            public void run() {
                MivoLinLogWriter.getInstance().addLog(
                        TAG_LOG + "tryCreateAndSaveBackupData() keysOfSystems.size = " + ((keysOfSystems == null)?"NULL": keysOfSystems.size()));

                if(keysOfSystems == null)
                {
                    return;
                }
                else if (keysOfSystems.size() == 0)
                {
                    try {
                        mView.notifyNothingSelected();
                    } catch (NullPointerException e) {
                        MivoLinLogWriter.getInstance().addLog(TAG_LOG + "tryCreateAndSaveBackupData() npe = " + e);
                    }

                    return;
                }
                try {
                    mView.showDialogWait();
                } catch (Exception e) {
                    MivoLinLogWriter.getInstance().addLog(TAG_LOG + "tryCreateAndSaveBackupData() Exception = " + e);
                }
                mKeysOfSystemsForSaveBackup = keysOfSystems;

                try {
                    mView.requestEncryptKey();
                } catch (NullPointerException e) {
                    MivoLinLogWriter.getInstance().addLog(TAG_LOG + "tryCreateAndSaveBackupData() npe = " + e);
                }
            }
        });
        daemonThread.start();
    }

    /**
     * Names the file from the creation time stored in the backup bytes, writes and zips it into
     * the chosen folder, then reports success with the zip name or reports failure.
     */
    @Override
    public void onFolderSelectedFromUi(String path) {

        long timeOfCreation;

        try {
            timeOfCreation = BackupParser.getTimeOfCreation(mBackupData);
        } catch (BackupFileException e) {
            // If the bytes cannot be parsed, the current time names the file instead.
            timeOfCreation = System.currentTimeMillis();
        }

        String fileName = BackupHelper.createUnzipFileName(timeOfCreation);

        MivoLinLogWriter.getInstance().addLog(
                TAG_LOG + "onFolderSelectedFromUi() path = " + path +
                        ", fileName = " + fileName);

        boolean isSaveSuccess = false;

        try {
            createZip(path, fileName, mBackupData);

            isSaveSuccess = true;
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "onFolderSelectedFromUi() saveByteArrayToFile SUCCESS");
        } catch (IOException e) {
            isSaveSuccess = false;
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "onFolderSelectedFromUi() saveByteArrayToFile FAILED, IOException = " + e);
        } catch (Exception e) {
            isSaveSuccess = false;
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "onFolderSelectedFromUi() saveByteArrayToFile FAILED, Exception = " + e);
        }

        try {
            if (isSaveSuccess == true) {
                // The zip name is derived from the unzipped name the same way createZip derives
                // it, so the reported name matches the file written.
                mView.notifyFileSaveSuccess(path, BackupHelper.createZipFileNameByUnzipFileName(fileName));
            } else {
                mView.notifyFileSaveFailed();
            }
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "onFolderSelectedFromUi() 2 Exception = " + e);
        }

    }

    /**
     * Clears files with the 1msbackup extension from imageDir and writes the backup bytes there.
     * It then zips the selected systems' files plus entries BackupHelper marks as backup files
     * into path, and clears that extension again.
     */
    private void createZip(String path, String unzipFileName, byte[] mBackupData) throws Exception{
        FileHelper.removeFilesWithExtensionFromInternalStorage_WithoutFiles(AppCore.getContext(), "imageDir", "1msbackup");
        FileHelper.writeFileInternalStorage_WithoutFiles(AppCore.getContext(), "imageDir", unzipFileName, mBackupData);

        String[] filesInCurrentFolder = FileHelper.getFilesPathOfFolder_InternalStorage_WithoutFiles(AppCore.getContext(), "imageDir");
        // ControllersManager narrows the folder listing to the files that belong to the selected
        // systems.
        String[] leftFiles = ControllersManager.getInstance().leftFilesNameOfSystemsOnly(filesInCurrentFolder, mKeysOfSystemsForSaveBackup);

        ArrayList<String> filesForZip = new ArrayList<>();
        Collections.addAll(filesForZip, leftFiles);

        for(String str : filesInCurrentFolder){
            if(BackupHelper.isBackupFile(str)){
                filesForZip.add(str);
            }
        }

        String[] filesForStreams = new String[filesForZip.size()];

        // Listed entries are joined to the folder path with a slash to give ZipUtils full paths.
        String pathToIFolder = FileHelper.getPathOfFolder_InternalStorage_WithoutFiles(AppCore.getContext(), "imageDir") + "/";
        for(int i = 0; i < filesForZip.size(); i++){
            filesForStreams[i] = pathToIFolder + filesForZip.get(i);
        }

        String zipFileName = BackupHelper.createZipFileNameByUnzipFileName(unzipFileName);

        File dirOfZip = new File(path, zipFileName);
        // From here, path means the full target zip file, the folder plus the derived zip name.
        path = dirOfZip.getAbsolutePath();

        try {
            ZipUtils.zip(filesForStreams, path);
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "createZip() Exception = " + e);
            // Rethrown so onFolderSelectedFromUi reports failure.
            throw e;
        }
        FileHelper.removeFilesWithExtensionFromInternalStorage_WithoutFiles(AppCore.getContext(), "imageDir", "1msbackup");
    }

    @Override
    public void onEncryptKeyInputted(String inputtedString) {
        mEncryptKey = inputtedString;
        // Without failed scenarios the build starts at once; otherwise the view asks the user to
        // confirm, and the flow continues in onConfirmBackupWithoutFailedScenarios.
        ArrayList<String> namesOfFailedScenarios = ScenarioManager.getInstance().getNamesOfFailedScenariosOfSystems(mKeysOfSystemsForSaveBackup);
        if(namesOfFailedScenarios.size() == 0)
        {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "onEncryptKeyInputted() call createAndSaveBackupData()");
            createAndSaveBackupData(mKeysOfSystemsForSaveBackup, mEncryptKey);
        }
        else
        {
            try {
                MivoLinLogWriter.getInstance().addLog(TAG_LOG + "onEncryptKeyInputted() call  mView.confirmBackupWithoutFailedScenarios()");
                mView.confirmBackupWithoutFailedScenarios(namesOfFailedScenarios);
            } catch (NullPointerException e) {
                MivoLinLogWriter.getInstance().addLog(TAG_LOG + "onEncryptKeyInputted() Exception = " + e);
            }
        }
    }

    @Override
    public void onConfirmBackupWithoutFailedScenarios() {
        if(mEncryptKey.equals("")) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "onConfirmBackupWithoutFailedScenarios() FAILED, mEncryptKey is empty");
        } else{
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "onConfirmBackupWithoutFailedScenarios() call createAndSaveBackupData()");
            createAndSaveBackupData(mKeysOfSystemsForSaveBackup, mEncryptKey);
        }
    }

    /**
     * On the caller's thread it notifies the view, resets the result, clears the cancel flag and
     * bumps the task counter. The daemon thread then builds the backup from the selected systems
     * and their sorted non-failed scenario keys, encrypted with the given key.
     */
    private void createAndSaveBackupData(final LinkedHashSet<String> keysOfSystems, final String encryptKey) {

        MivoLinLogWriter.getInstance().addLog(TAG_LOG + "createAndSaveBackupData() start");

        try {
            mView.onStartCreatingBackupData();
        } catch (NullPointerException e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "createAndSaveBackupData() npe = " + e);
        }

        // A build that fails or is abandoned leaves this marker instead of an earlier backup.
        mBackupData = BackupHelper.FAILED_ENCRYPTED_DATA;
        mCurrentTaskCanceled = false;
        mTaskNumber++;

        DaemonThread daemonThread = new DaemonThread(new Runnable() {
            @Override
            public void run() {
                // A newer task or a cancel makes this thread's result obsolete
                int taskNumberForThisThread = mTaskNumber;
                // The sorted scenario keys are taken on this thread, just before building.
                try {
                    LinkedHashMap<String, ArrayList<String>> keysOfScenarios = ScenarioManager.getInstance().getSortedKeysOfNotFailedScenariosBySystemsKeys(keysOfSystems);

                    // Passing this presenter as the pack listener routes step failures to the
                    // notifyPackStep methods below.
                    mBackupData = BackupBuilder.buildBackup(keysOfSystems, encryptKey, keysOfScenarios, mBackupSavePresenter);
                } catch (BackupEncryptDecryptException e) {
                    MivoLinLogWriter.getInstance().addLog(TAG_LOG + "createAndSaveBackupData() BackupEncryptDecryptException");
                    try {
                        mView.onStopCreatingBackupData();
                        mView.notifyFailedEncryptBackup();
                    } catch (NullPointerException eInner) {
                        MivoLinLogWriter.getInstance().addLog(TAG_LOG + "createAndSaveBackupData() npe = " + eInner);
                    }
                    // On an encryption failure the wait state ends and the folder request is
                    // skipped.
                    return;
                }

                // A thread that captured 3 returns here if another build has since moved the
                // counter to 4, or if cancel was pressed meanwhile.
                if (mCurrentTaskCanceled || taskNumberForThisThread != mTaskNumber) {
                    MivoLinLogWriter.getInstance().addLog(TAG_LOG + "createAndSaveBackupData() RETURN"
                            + ", mCurrentTaskCanceled = " + mCurrentTaskCanceled
                            + ", taskNumberForThisThread = " + taskNumberForThisThread
                            + ", mTaskNumber = " + mTaskNumber
                    );
                    return;
                }
                try {
                    mView.onStopCreatingBackupData();
                    // The folder the user picks comes back through onFolderSelectedFromUi.
                    mView.tryGetFolderForFileFromUser();
                } catch (NullPointerException e) {
                    MivoLinLogWriter.getInstance().addLog(TAG_LOG + "createAndSaveBackupData() npe = " + e);
                }

                MivoLinLogWriter.getInstance().addLog(TAG_LOG + "createAndSaveBackupData() finish");
            }
        });
        daemonThread.start();
    }

    @Override
    public void notifyPackStepFailed(String scenarioTitle, String stepTitle) {
        // Step and scenario titles fill the string resource's format arguments, step title first.
        String errMess = AppCore.getContext().getString(R.string.pack_scenario_step_failed, stepTitle, scenarioTitle);
        try {
            if (mView != null) {
                mView.showErrToast(errMess);
            }
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "notifyPackStepFailed() Exception = " + e);
        }
    }

    @Override
    public void notifyPackStepClauseFailed(String scenarioTitle, String stepTitle) {
        // Same as notifyPackStepFailed, but with the message for a failed step clause.
        String errMess = AppCore.getContext().getString(R.string.pack_scenario_step_clause_failed, stepTitle, scenarioTitle);
        try {
            if (mView != null) {
                mView.showErrToast(errMess);
            }
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "notifyPackStepFailed() Exception = " + e);
        }
    }
}
