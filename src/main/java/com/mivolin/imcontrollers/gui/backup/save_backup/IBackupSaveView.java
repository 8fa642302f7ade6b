/*
 * Callbacks the presenter uses to drive the backup-save screen. They cover messages for an empty
 * selection, denied permissions and save or encryption results, wait indicators, folder choice,
 * the key request and confirmation when some scenarios failed.
 */
package com.mivolin.imcontrollers.gui.backup.save_backup;

import java.util.ArrayList;

interface IBackupSaveView {
    void notifyNothingSelected();
    void showRestrictionOfDeniedPermission(String permission);
    void requestEncryptKey();
    void onStartCreatingBackupData();
    void onStopCreatingBackupData();
    void tryGetFolderForFileFromUser();
    void notifyFileSaveSuccess(String absPathToSaveFile, String fileName);
    void notifyFileSaveFailed();
    void notifyFailedEncryptBackup();
    void confirmBackupWithoutFailedScenarios(ArrayList<String> failedScenario);

    void showDialogWait();

    void showErrToast(String msg);

}
