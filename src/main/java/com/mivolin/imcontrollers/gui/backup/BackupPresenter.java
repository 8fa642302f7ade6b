/*
 * Shared presenter that passes permission requests from the save and load backup presenters to the
 * backup screen and sends each answer back to the one that asked. The requester's code is stored,
 * the bound view asks the system, and the later grant or denial is routed by that code; setView
 * and clearView attach and detach the screen.
 */
package com.mivolin.imcontrollers.gui.backup;

import com.mivolin.core_1msmartphone.utils.log.MivoLinLogWriter;
import com.mivolin.imcontrollers.gui.backup.load_backup.BackupLoadPresenter;
import com.mivolin.imcontrollers.gui.backup.save_backup.BackupSavePresenter;

public class BackupPresenter implements IBackupPresenter {
    private static final String TAG = "1m_c" + BackupPresenter.class.getSimpleName();
    private static final String TAG_LOG = "c" + BackupPresenter.class.getSimpleName() + " ";

    /**
     * Created on first use in getInstance; synchronized there so that concurrent first calls still
     * get one instance.
     */
    private static IBackupPresenter mBackupPresenter = null;
    private IBackupView mView;

    public static final byte CODE_REQUEST_PERMISSION_FROM_SAVE_PRESENTER = 0x00;
    public static final byte CODE_REQUEST_PERMISSION_FROM_LOAD_PRESENTER = 0x01;
    private static final byte CODE_REQUEST_PERMISSION_FROM_SAVE_UNDFINED = -1;
    /**
     * Only the latest requester is kept and a new request overwrites it; at the initial -1 neither
     * callback switch forwards anything.
     */
    private byte mCodeRequestPermissionCreator = CODE_REQUEST_PERMISSION_FROM_SAVE_UNDFINED;

    private BackupPresenter(){}

    public static synchronized IBackupPresenter getInstance(){
        if(mBackupPresenter == null){
            mBackupPresenter = new BackupPresenter();
        }
        return mBackupPresenter;
    }

    @Override
    public void setView(IBackupView view) {
        mView = view;
    }

    @Override
    public void clearView() {
        mView = null;
    }

    @Override
    public void requestPermission(byte codeRequestPermissionCreator, String permissionLabel){
        mCodeRequestPermissionCreator = codeRequestPermissionCreator;
        try{
            mView.requestPermission(permissionLabel);
        }catch (NullPointerException npe){
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "requestPermission() npe = "+npe);
        }
    }

    @Override
    public void onPermissionGranted(String permissionLabel) {
        // The code is not reset after routing, so a later answer goes to the same presenter.
        switch (mCodeRequestPermissionCreator){
            case CODE_REQUEST_PERMISSION_FROM_SAVE_PRESENTER: BackupSavePresenter.getInstance().onPermissionGranted(permissionLabel); break;
            case CODE_REQUEST_PERMISSION_FROM_LOAD_PRESENTER: BackupLoadPresenter.getInstance().onPermissionGranted(permissionLabel); break;
        }
    }

    @Override
    public void onPermissionDenied(String permissionLabel) {
        switch (mCodeRequestPermissionCreator){
            case CODE_REQUEST_PERMISSION_FROM_SAVE_PRESENTER: BackupSavePresenter.getInstance().onPermissionDenied(permissionLabel); break;
            case CODE_REQUEST_PERMISSION_FROM_LOAD_PRESENTER: BackupLoadPresenter.getInstance().onPermissionDenied(permissionLabel); break;
        }
    }
}
