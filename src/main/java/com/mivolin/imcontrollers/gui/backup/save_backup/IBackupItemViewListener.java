/*
 * Receives a system's key when its backup item is checked or unchecked.
 */
package com.mivolin.imcontrollers.gui.backup.save_backup;

public interface IBackupItemViewListener {
    void onChecked(String keyOfSystem);
    void onUnchecked(String keyOfSystem);
}
