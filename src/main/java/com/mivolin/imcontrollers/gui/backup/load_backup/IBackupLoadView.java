/*
 * Callbacks a presenter uses to drive the backup-loading screen. They ask for a file and a
 * decryption key, and bracket decryption, unzipping, protocol-version reading and import with
 * start and stop notices. They also present a backup's systems with its info and preselected keys,
 * ask to confirm overwriting, and report each kind of failure. BackupLoadView implements it and
 * sends the user's answers back through IBackupLoadPresenter.
 */
package com.mivolin.imcontrollers.gui.backup.load_backup;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;

public interface IBackupLoadView {
    void showRestrictionOfDeniedPermission(String deniedPermission);
    void getFileNameWithPathOfBackup();
    void requestEncryptKey();
    void notifyFailedDecryptBackupData();
    void notifyFailedParseBackupData();
    void notifyFailedFileBackupData();
    void notifyFailedConfigUnpack();
    void notifyNothingSelected();
    /**
     * The map goes from system key to display name, and its iteration order is the order of the
     * list on screen. The last set holds keys to show as already checked.
     */
    void showSystemsForSelectForBackup(LinkedHashMap<String, String> systemsNamesByKeys, String fileName, String creator, String timeOfCreation, LinkedHashSet<String> mTemporaryCheckedSystemsKeys);
    void showDescriptionUnsupportedProtocolVersion(String descriptionUnsupportedVersion);
    void onStartDecryption();
    void onStopDecryption();
    void onStartUnzip();
    void onStopUnzip();
    void notifyImportStarted();
    void notifyImportFinished();
    void onStartGetProtocolVersion();
    void onStopGetProtocolVersion();
    void notifyFailedMigrationFromOldProtocol();
    void confirmOverwriteSystems(Collection<String> systemsNamesForConfirmOverwrite);
    boolean isWaitingDialogShown();
    void notifyUserImportError(int errorCode, int errorType);
    void close();
}
