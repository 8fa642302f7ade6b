/*
 * Callback the backup presenter uses to make its bound screen request a permission.
 */
package com.mivolin.imcontrollers.gui.backup;

interface IBackupView {
    void requestPermission(String permList);
}
