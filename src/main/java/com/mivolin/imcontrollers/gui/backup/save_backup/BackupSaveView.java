/*
 * Fragment that shows the systems the presenter offers for backup as checkable items, and acts as
 * the passive view of a presenter-driven save flow. On creation it sets the app state, builds one
 * item per system key in the presenter's order, and wires the save button to send the checked
 * keys. The presenter is attached in onStart and detached in onStop. In between, it calls back
 * through IBackupSaveView to show wait dialogs, ask for a folder, get the encryption password or
 * confirm saving without failed scenarios. The confirmation dialog reads the failed names from a
 * static field and answers through onActivityResult, and the folder chooser answers through
 * onSelect.
 */
package com.mivolin.imcontrollers.gui.backup.save_backup;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.mivolin.core_1msmartphone.AppCore;
import com.mivolin.core_1msmartphone.model.app.AppState;
import com.mivolin.core_1msmartphone.model.backup.BackupHelper;
import com.mivolin.core_1msmartphone.utils.PermissionsHelper;
import com.mivolin.core_1msmartphone.utils.StringHelper;
import com.mivolin.core_1msmartphone.utils.log.MivoLinLogWriter;
import com.mivolin.imcontrollers.R;
import com.mivolin.imcontrollers.gui.components.BaseActivity;
import com.mivolin.imcontrollers.gui.dialogs.DialogFactory;
import com.mivolin.imcontrollers.gui.utils.ToastUtils;
import com.mivolin.imcontrollers.gui.utils.file_chooser.ExternalStorageNotAvailableException;
import com.mivolin.imcontrollers.gui.utils.file_chooser.FileChooser_DialogFragment;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;

public class BackupSaveView extends Fragment implements IBackupSaveView,FileChooser_DialogFragment.ChooserListener,IBackupItemViewListener {

    /**
     * Prefix for every line this view writes to the app log, giving "cBackupSaveView " before the
     * method name.
     */
    private static final String TAG_LOG = "c" + "BackupSaveView" + " ";
    private static final String TAG = "1m_cBackupSaveView";

    private IBackupSavePresenter mPresenter;
    private View mFragmentView;

    private LayoutInflater mInflater;
    private ViewGroup mViewGroup;
    private LinearLayout.LayoutParams mLpForItemView;
    private BackupSaveView mThisFragment;

    /**
     * Starts empty so that reading checked keys works even when no systems were added. It is
     * replaced on each rebuild in addViewsOfSystems.
     */
    private LinkedHashSet<BackupItemView> mItemViews = new LinkedHashSet<>();

    private static final String TAG_FILE_CHOOSER
            = "file_chooser_fragment_save_backup";
    /**
     * Kept after tryGetFolderForFileFromUser builds it, so onSelect can dismiss the same dialog.
     */
    private FileChooser_DialogFragment mFolderChooser;

    //Диалоги подтверждения
    private static final int DIALOG_CONFIRM_BACKUP_WITHOUT_FAILED_SYSTEMS = 1;

    //Имена сценариев для которых загрузка не проведена если таковое происходит
    private static ArrayList<String> mNamesOfFailedScenarios = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        mFragmentView = inflater.inflate(
                R.layout.fragment_backup_save, null);
        // The app state is switched to backup-save as soon as the view is built, before any
        // presenter call.
        AppCore.setState(AppState.BackupSave);

        initObjects(inflater,container);
        initViews();

        return mFragmentView;
    }

    private void initObjects(LayoutInflater inflater, ViewGroup container){
        mThisFragment = this;

        mInflater = inflater;
        mViewGroup = container;

        // The presenter comes from a static accessor rather than being created per fragment. Its
        // link back to this view is set only in onStart.
        mPresenter = BackupSavePresenter.getInstance();
        initLpForItemView();
    }

    private void initLpForItemView(){
        // The dimension resource is converted to pixels and truncated to int. It is used for the
        // left, top and right margins, with a bottom margin of 0, so stacked items are separated
        // only by their top margins.
        int margin = (int) AppCore.getContext().getResources().getDimension(R.dimen.layout_margin_m);
        mLpForItemView =
                new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
        mLpForItemView.setMargins(margin,margin,margin,0);
    }

    private void initViews(){
        initButSave();
        initSystemsContainer();
    }

    private void initButSave(){
        mFragmentView
                .findViewById(R.id.but_backup_save)
                .setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checked state is read only at click time, since the check and uncheck callbacks
                // below do nothing. An empty set is still sent when nothing is checked.
                mPresenter.onTrySaveSystemsFromUi(getKeysOfCheckedSystems());
            }
        });
    }

    /**
     * Returns keys in the order the items were added, which is the iteration order of the
     * presenter's LinkedHashMap.
     */
    private LinkedHashSet<String> getKeysOfCheckedSystems(){
        LinkedHashSet<String> keys = new LinkedHashSet<>();
        for (BackupItemView itemView : mItemViews){
            if (itemView.isChecked()) keys.add(itemView.getSystemKey());
        }
        return keys;
    }

    private void initSystemsContainer(){

        ViewGroup containerForSystemsViews =
                (ViewGroup) mFragmentView.findViewById(
                R.id.ll_backup_save_systems_container);
        LinkedHashMap<String,String> systemsNamesByKeys =
                mPresenter.getSystemsNamesByKeys();

        // With no systems, only an error toast is shown and mItemViews stays as it was, so the
        // save button later sends an empty key set.
        if( systemsNamesByKeys.size() == 0 ){
            notifyBackupSystemsAbsent();
        } else {
            addViewsOfSystems(containerForSystemsViews,systemsNamesByKeys);
        }
    }

    private void notifyBackupSystemsAbsent(){
        ToastUtils.showErrToast(AppCore.getContext(),
                AppCore.getContext().getString(
                R.string.backup_load_systems_absent));
    }

    private void addViewsOfSystems(ViewGroup containerForSystemsViews,
                                   LinkedHashMap<String,String> systemsNamesByKeys){

        // The set is replaced rather than cleared, so item views from an earlier onCreateView are
        // no longer read when collecting checked keys.
        mItemViews = new LinkedHashSet<>();
        for (String keySystem : systemsNamesByKeys.keySet()){
            addViewOfSystem(containerForSystemsViews, keySystem,
                    systemsNamesByKeys.get(keySystem) );
        }

    }

    private void addViewOfSystem(ViewGroup containerForSystemsViews, String keySystem,
                                 String systemName){

        // This fragment is passed as the item's listener for check events. The inflater and
        // container stored in initObjects are reused for every item.
        BackupItemView itemView = new BackupItemView(
                getActivity(),
                mInflater,mViewGroup,keySystem,
                systemName,true,
                mThisFragment );
        mItemViews.add(itemView);
        // The same LayoutParams instance is shared by all items, so all items get identical
        // margins.
        decorItemView(itemView);
        containerForSystemsViews.addView(itemView);
    }

    private void decorItemView(BackupItemView backupItemView){
        backupItemView.setLayoutParams(mLpForItemView);
    }

    @Override
    public void onStart() {
        super.onStart();

        // From here until onStop, presenter callbacks reach this fragment. Outside that window,
        // clearView detaches it.
        bindPresenter();
    }

    private void bindPresenter(){
        mPresenter.setView(mThisFragment);
    }

    @Override
    public void onStop() {
        super.onStop();

        unbindPresenter();
    }


    private void unbindPresenter(){
        mPresenter.clearView();
    }

    @Override
    public void notifyNothingSelected() {
        ToastUtils.showErrToast(
                AppCore.getContext(),
                AppCore.getContext().getResources()
                        .getString(R.string.nothing_selected), Toast.LENGTH_SHORT);
    }

    @Override
    public void showRestrictionOfDeniedPermission(String permission) {
        String permissionRestrictions = PermissionsHelper.getPermissionDeniedRestrictions(
                AppCore.getContext(),permission);
        ToastUtils.showErrToast(AppCore.getContext(),permissionRestrictions);
    }

    /**
     * No key is asked of the user: the wait dialog is closed and the default backup password is
     * handed straight back to the presenter, within the same call.
     */
    @Override
    public void requestEncryptKey() {
        ((BaseActivity)getActivity()).stopWaitDialog();

        //Пока пароль для всех бекапов одинаков
        String passwordToEncryptCurrentBackup = BackupHelper.getDefaultPassword();

        mPresenter.onEncryptKeyInputted(passwordToEncryptCurrentBackup);
    }

    @Override
    public void onStartCreatingBackupData() {
        ((BaseActivity)getActivity()).showWaitDialog(
                AppCore.getContext().getString(R.string.backup_creating));
    }

    @Override
    public void onStopCreatingBackupData() {
        ((BaseActivity)getActivity()).stopWaitDialog();
    }

    @Override
    public void tryGetFolderForFileFromUser() {

        FileChooser_DialogFragment.Builder builder =
                new FileChooser_DialogFragment.Builder(
                        FileChooser_DialogFragment.ChooserType.DIRECTORY_CHOOSER,
                        mThisFragment);
        builder
                .setDialogTitle(
                        AppCore.getContext().getString(
                                R.string.select_dir_for_save_backup_dialog_title))
                .setSelectDirectoryButtonText(
                        AppCore.getContext().getString(
                                R.string.but_select_dir_for_save_backup) )
                .setSelectDirectoryButtonTextColor(R.color.text_main_light)
                .setNeedButtonCreateFolder(true);

        // When external storage is not available, the read-storage permission restriction text is
        // shown, the exception is logged, and no chooser is displayed.
        try {
            mFolderChooser = builder.build();
        } catch (ExternalStorageNotAvailableException e) {

            String permissionRestrictions =
                    PermissionsHelper.getPermissionDeniedRestrictions(
                            AppCore.getContext(),
                            Manifest.permission.READ_EXTERNAL_STORAGE);
            ToastUtils.showErrToast(AppCore.getContext(),permissionRestrictions);

            MivoLinLogWriter.getInstance().addLog(
                    TAG_LOG + "tryGetFolderForFileFromUser() "
                            + "ExternalStorageNotAvailableException = " + e);
            return;
        }

        // The chooser reports the picked directory back through onSelect, because this fragment
        // was given to the builder as its listener.
        mFolderChooser.show(requireFragmentManager(), TAG_FILE_CHOOSER );
    }

    @Override
    public void notifyFileSaveSuccess(String fileName, String fullFileName) {
        // Only fullFileName is put into the success message. The message is shown as a long toast.
        String confirm = AppCore.getContext().getString(
                R.string.file_save_success, fullFileName);
        ToastUtils.showSuccessToast(AppCore.getContext(),confirm,Toast.LENGTH_LONG);
    }

    @Override
    public void notifyFileSaveFailed() {
        // The failure reason names the permission group of READ_EXTERNAL_STORAGE. It is shown in a
        // dialog rather than a toast.
        String reason = AppCore.getContext().getString(
                R.string.file_save_failed,
                PermissionsHelper.getPermissionGroupTitle(
                        AppCore.getContext(),
                        Manifest.permission.READ_EXTERNAL_STORAGE));
        DialogFactory.createAndShowDialogFileSaveFailed(
                getActivity(),reason);
    }

    @Override
    public void notifyFailedEncryptBackup() {
        String errMsg = AppCore.getContext().getString(
                R.string.backup_encrypt_failed);
        ToastUtils.showErrToast(
                AppCore.getContext(),
                errMsg, Toast.LENGTH_SHORT );
    }

    @Override
    public void confirmBackupWithoutFailedScenarios(ArrayList<String> failedScenarios) {
        // Stored in a static field because the dialog is a static nested class created with no
        // arguments, and it reads the names from here when it builds its text.
        mNamesOfFailedScenarios = failedScenarios;

        //нужно показать диалог в UI потоке
        ((BaseActivity)getActivity()).postOnUiThread( new Runnable(){
            public void run(){
                FragmentManager fM =
                        getActivity().getSupportFragmentManager();
                DialogFragment dialog = new ConfirmSaveBackupWithoutFailedDialog();
                // The request code set here comes back in onActivityResult and is how that method
                // recognises this dialog's answer.
                dialog.setTargetFragment(mThisFragment, DIALOG_CONFIRM_BACKUP_WITHOUT_FAILED_SYSTEMS);
                dialog.show(fM, "DialogFragment_ConfirmOverwriteSystems" );
            }
        });
    }

    @Override
    public void showDialogWait() {
        ((BaseActivity)getActivity()).showWaitDialog(
                AppCore.getContext().getString(R.string.wait_done_task) );
    }

    @Override
    public void showErrToast(String msg) {
        ToastUtils.showErrToast(AppCore.getContext(),msg);
    }

    /**
     * Public and static with a no-argument constructor, so the fragment manager can re-create it.
     * It reaches the outer fragment only through the target-fragment link.
     */
    public static class ConfirmSaveBackupWithoutFailedDialog extends DialogFragment {

        private View mMainViewConfirmDialog;

        private ConfirmSaveBackupWithoutFailedDialog mThisConfirmDialog = this;

        @Override
        public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                                 @Nullable Bundle savedInstanceState) {
            mMainViewConfirmDialog = inflater.inflate(
                    R.layout.dialog_confirm, container, false);
            initViews();
            return mMainViewConfirmDialog;
        }

        private void initViews(){
            initDialogTitle();
            initTextOfDialog();
            initButPositive();
            initButNegative();
        }

        private void initDialogTitle(){
            // The platform title view may not exist for this dialog. In that case styling is
            // skipped and the title text is not set either.
            TextView dialogTitle = getDialog().findViewById(android.R.id.title);
            if (dialogTitle == null) return;

            dialogTitle.setSingleLine(false);
            dialogTitle.setGravity(Gravity.CENTER_HORIZONTAL);
            dialogTitle.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);

            dialogTitle.setBackgroundColor(ContextCompat.getColor(
                    AppCore.getContext(), R.color.colorPrimaryDark));
            dialogTitle.setTextColor(ContextCompat.getColor(
                    AppCore.getContext(), R.color.text_main_light));

            int padding = (int) AppCore.getContext().getResources().getDimension(R.dimen.padding_m);

            dialogTitle.setPadding(padding,padding,padding ,padding);

            // The title text is set after styling and only when the title view was found.
            getDialog().setTitle(AppCore.getContext().getResources().getString(
                    R.string.backup_confirm_rewrite_systems_title));
        }

        private void initTextOfDialog() {
            String systemsWithoutBackupText =
                    createTextBySystemsNames(mNamesOfFailedScenarios);
            TextView textOfDialog = mMainViewConfirmDialog.findViewById(R.id.tv_confirm_dialog_text);
            textOfDialog.setText(systemsWithoutBackupText);

            //Дополнительное сопровождающее сообщения внедялем в диалог
            //только по надобности, на этой форме не нужно
            textOfDialog = mMainViewConfirmDialog.findViewById(R.id.tv_confirm_dialog_text_add);
            textOfDialog.setVisibility(View.GONE);
        }

        /**
         * Builds the plural message from the failed names, or returns "" for null or empty input.
         * Example: ["A", "B"] becomes "\nA,\nB\n", and a quantity of 2 selects the plural form
         * into which that text is formatted.
         */
        private String createTextBySystemsNames(Collection<String> namesOfSystemsWithoutData){
            if (namesOfSystemsWithoutData == null
                    || namesOfSystemsWithoutData.size() == 0) return "";

            int numberOfSystems = namesOfSystemsWithoutData.size();

            String newLine = "\n";
            String namesForText = newLine
                    + StringHelper.createStringByWordsWithDivider(namesOfSystemsWithoutData, ",\n")
                    + newLine;

            String text = AppCore.getContext().getResources().getQuantityString(
                    R.plurals.backup_confirm_backup_without_failed_scenarios,
                    numberOfSystems,
                    namesForText );

            return text;
        }

        private void initButPositive(){
            TextView butPositive = mMainViewConfirmDialog.findViewById(R.id.but_positive_confirm_dialog);
            butPositive.setText(AppCore.getContext().getString(R.string.backup_but_save));

            butPositive.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The result is sent before dismissing, while the target fragment link is
                    // still in place.
                    sendResult(Activity.RESULT_OK);
                    mThisConfirmDialog.dismiss();
                }
            });
        }

        private void initButNegative(){
            TextView butNegative = mMainViewConfirmDialog.findViewById(R.id.but_negative_confirm_dialog);

            butNegative.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Cancel only closes the dialog. No result is sent, so the presenter gets no
                    // callback for a refusal.
                    mThisConfirmDialog.dismiss();
                }
            });
        }

        /**
         * Calls the target fragment's onActivityResult directly with an empty Intent, using the
         * request code given in setTargetFragment.
         */
        private void sendResult(int RESULT_CODE){
            Intent i = new Intent();
            getTargetFragment()
                    .onActivityResult(getTargetRequestCode(),
                            RESULT_CODE, i );
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        switch ( requestCode ){

            case( DIALOG_CONFIRM_BACKUP_WITHOUT_FAILED_SYSTEMS):
                // Only a positive answer to the confirmation dialog moves the presenter on. Any
                // other result code, or any other request code, is ignored.
                if (resultCode == Activity.RESULT_OK) mPresenter.onConfirmBackupWithoutFailedScenarios();
                break;

            default:
                break;
        }
    }

    /**
     * Intentionally empty, because checked state is collected from the items when the save button
     * is clicked.
     */
    @Override
    public void onChecked(String keyOfSystem) {
        //User checking system!
    }

    @Override
    public void onUnchecked(String keyOfSystem) {
        //User unchecking system!
    }

    @Override
    public void onSelect(String path) {

        MivoLinLogWriter.getInstance().addLog(
                TAG_LOG + "onSelect() path = " + path );

        // A failure while dismissing the chooser is logged and swallowed, so the selected path
        // still reaches the presenter.
        try{
            mFolderChooser.dismiss();
        } catch (Exception e){
            MivoLinLogWriter.getInstance().addLog(
                    TAG_LOG + "onSelect() Exception = " + e );
        }

        mPresenter.onFolderSelectedFromUi(path);
    }

}
