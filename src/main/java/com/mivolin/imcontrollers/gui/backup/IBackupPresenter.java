/*
 * Contract the backup screen and tab presenters use to request permissions and route the answers.
 */
package com.mivolin.imcontrollers.gui.backup;

public interface IBackupPresenter {
    void setView(IBackupView view);
    void clearView();
    void requestPermission(byte codePresenter, String permList);
    void onPermissionGranted(String permList);
    void onPermissionDenied(String permList);
}
