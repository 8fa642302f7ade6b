/*
 * Contract for the backup-save presenter. A view attaches and detaches, gets system names keyed by
 * system key for display, and reports user steps back: selection, permissions, encryption key,
 * confirmation and the chosen folder.
 */
package com.mivolin.imcontrollers.gui.backup.save_backup;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;

public interface IBackupSavePresenter {
    void setView(IBackupSaveView presentedView);
    void clearView();

    void cancelCurrentTask();

    LinkedHashMap<String,String> getSystemsNamesByKeys();

    void onTrySaveSystemsFromUi(LinkedHashSet<String> selectedSystemsKeys);
    void onPermissionGranted(String permission);
    void onPermissionDenied(String permission);
    void onEncryptKeyInputted(String encryptKey);
    void onConfirmBackupWithoutFailedScenarios();
    void onFolderSelectedFromUi(String path);
}
