/*
 * Operations the backup-loading view calls on its presenter: binding and clearing the view, the
 * user's actions such as loading, choosing a file, selecting systems, restoring and confirming an
 * overwrite, and the key and permission answers.
 */
package com.mivolin.imcontrollers.gui.backup.load_backup;

import java.util.Collection;

public interface IBackupLoadPresenter {
    void setView(IBackupLoadView mainView);
    void clearData();
    void clearView();
    void cancelCurrentTask();
    void onTryLoadFromUi();
    void onEncryptKeyInputted(String key);
    void onTryRestoreFromUi(Collection<String> systemsKeysToLoad);
    void onSystemSelected(String key);
    void onSystemUnselected(String key);
    void onPermissionGranted(String permission);
    void onPermissionDenied(String permission);
    void onConfirmOverwriteSystems();
    void onUserChooseFileForLoadBackup(String filePathAndName);
}
