/*
 * Fragment screen that lets the user pick a backup file, see the systems stored in it, and restore
 * the checked ones. It is the view half of a presenter pair. Button clicks, the file chooser's
 * pick, item checkbox toggles and the overwrite-confirmation answer all go to a singleton
 * presenter. The presenter answers through the IBackupLoadView methods: progress dialogs, toasts,
 * backup info, and a list of checkable item views. The presenter is bound in onStart and cleared
 * in onStop. Most view changes are posted through the host BaseActivity's postOnUiThread. The
 * nested confirm dialog reads its names from a static field filled just before it is shown, and
 * reports acceptance back through onActivityResult.
 */
package com.mivolin.imcontrollers.gui.backup.load_backup;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.mivolin.core_1msmartphone.AppCore;
import com.mivolin.core_1msmartphone.model.app.AppState;
import com.mivolin.core_1msmartphone.model.backup.BackupHelper;
import com.mivolin.core_1msmartphone.utils.PermissionsHelper;
import com.mivolin.core_1msmartphone.utils.StringHelper;
import com.mivolin.core_1msmartphone.utils.log.MivoLinLogWriter;
import com.mivolin.imcontrollers.R;
import com.mivolin.imcontrollers.gui.backup.save_backup.BackupItemView;
import com.mivolin.imcontrollers.gui.backup.save_backup.IBackupItemViewListener;
import com.mivolin.imcontrollers.gui.components.BaseActivity;
import com.mivolin.imcontrollers.gui.export_import.ImportErrorUtils;
import com.mivolin.imcontrollers.gui.fragments.voice.BaseContainerFragment;
import com.mivolin.imcontrollers.gui.utils.ToastUtils;
import com.mivolin.imcontrollers.gui.utils.file_chooser.ExternalStorageNotAvailableException;
import com.mivolin.imcontrollers.gui.utils.file_chooser.FileChooser_DialogFragment;

import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Set;

public class BackupLoadView extends BaseContainerFragment
        implements IBackupLoadView, FileChooser_DialogFragment.ChooserListener, IBackupItemViewListener {

    /**
     * Confirmation dialog listing the systems that a restore would overwrite. Only the positive
     * button reports a result, as RESULT_OK to the target fragment. The negative button just
     * dismisses, so the presenter hears nothing on cancel.
     */
    public static class ConfirmOverwriteSystemsDialog extends DialogFragment {

        private View mMainViewConfirmDialog;
        /**
         * Keeps a reference to the dialog for the anonymous click listeners, where a plain this
         * would refer to the listener instead.
         */
        private BackupLoadView.ConfirmOverwriteSystemsDialog mThisConfirmDialog = this;

        @Nullable
        @Override
        public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

            // Inflated without attaching to the container; the returned view becomes the dialog's
            // content.
            mMainViewConfirmDialog = inflater.inflate(R.layout.dialog_confirm, container, false);
            initViews();
            return mMainViewConfirmDialog;
        }

        private void initViews() {
            initDialogTitle();
            initTextOfDialog();
            initButPositive();
            initButNegative();
        }

        private void initDialogTitle() {
            // If the platform dialog exposes no title view, decoration is skipped. That includes
            // the setTitle call inside decorTitle, so the dialog then gets no title text from this
            // code.
            TextView dialogTitle = (TextView) getDialog().findViewById(android.R.id.title);
            if(dialogTitle == null){
                return;
            }
            decorTitle(dialogTitle);
        }

        private void decorTitle(@NonNull TextView dialogTitle) {
            dialogTitle.setSingleLine(false);
            dialogTitle.setGravity(Gravity.CENTER_HORIZONTAL);
            // setTextAlignment exists only from API 17, so it is guarded there; the gravity set
            // above still centres the title on older versions.
            if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
                dialogTitle.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
            }
            dialogTitle.setBackgroundColor(ContextCompat.getColor(AppCore.getContext(), R.color.colorPrimaryDark));
            dialogTitle.setTextColor(ContextCompat.getColor(AppCore.getContext(), R.color.text_main_light));

            int padding = (int) AppCore.getContext().getResources().getDimension(R.dimen.padding_m);

            dialogTitle.setPadding(padding, padding, padding, padding);

            getDialog().setTitle(AppCore.getContext().getResources().getString(R.string.backup_confirm_rewrite_systems_title));
        }

        private void initTextOfDialog() {
            // Reads the outer class's static field, which confirmOverwriteSystems assigns before
            // it creates this dialog.
            final String text = createTextBySystemsNames(mSystemsNamesForConfirmOverwrite);
            final TextView tv_confirm_dialog_text = (TextView) mMainViewConfirmDialog.findViewById(R.id.tv_confirm_dialog_text);
            tv_confirm_dialog_text.setText(text);

            final View tv_confirm_dialog_text_add = mMainViewConfirmDialog.findViewById(R.id.tv_confirm_dialog_text_add);
            tv_confirm_dialog_text_add.setVisibility(View.GONE);
        }

        private String createTextBySystemsNames(Collection<String> systemsNames) {
            // With null or no names, the text is empty and no plural resource is looked up.
            if(systemsNames == null || systemsNames.size() == 0){
                return "";
            }

            final int size = systemsNames.size();

            // The joined names are wrapped in leading and trailing newlines so the list stands on
            // its own lines inside the message. The count chooses the plural form, so one name and
            // several names get different wording.
            final String systemsNamesStr = "\n" + StringHelper.createStringByWordsWithDivider(systemsNames, ",\n") + "\n";

            return AppCore.getContext().getResources().getQuantityString(R.plurals.backup_confirm_rewrite_systems_text, size, systemsNamesStr);
        }

        private void initButPositive() {
            final TextView but_positive_confirm_dialog = (TextView) mMainViewConfirmDialog.findViewById(R.id.but_positive_confirm_dialog);
            but_positive_confirm_dialog.setText(AppCore.getContext().getString(R.string.backup_but_overwrite));

            but_positive_confirm_dialog.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reports before dismissing, so the target fragment receives the answer while
                    // this dialog is still attached.
                    sendResult(Activity.RESULT_OK );
                    mThisConfirmDialog.dismiss();
                }
            });
        }

        private void initButNegative() {
            final View but_negative_confirm_dialog = mMainViewConfirmDialog.findViewById(R.id.but_negative_confirm_dialog);

            but_negative_confirm_dialog.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mThisConfirmDialog.dismiss();
                }
            });
        }

        private void sendResult(int resultCode) {
            Intent intent = new Intent();
            // Calls the target's onActivityResult directly rather than through an activity. The
            // target and request code come from setTargetFragment in confirmOverwriteSystems. The
            // Intent carries no data.
            getTargetFragment().onActivityResult(getTargetRequestCode(), resultCode, intent);
        }
    }

    private static final String TAG = "1m_cBackupLoadView";
    /**
     * Prefix for lines written to the app log writer by this class.
     */
    private static final String TAG_LOG = "cBackupLoadView ";

    /**
     * Fragment-manager tag under which the file chooser dialog is shown.
     */
    private static final String TAG_FILE_CHOOSER = "file_chooser_fragment_load_backup";
    /**
     * Request code given to the confirm dialog and matched in onActivityResult.
     */
    private static final int DIALOG_CONFIRM_OVERWRITE = 1;

    private View mFragmentView;
    private LayoutInflater mInflater;
    private ViewGroup mViewGroup;
    private IBackupLoadPresenter mPresenter;
    private BackupLoadView mThisFragment;
    /**
     * Shared by every item view: full width, wrapped height, margins on the left, top and right
     * but not the bottom. Stacked items are therefore spaced only by each one's top margin.
     */
    private LinearLayout.LayoutParams mLpForItemView;
    /**
     * Item views of the currently shown backup, in display order. It is replaced on each rebuild
     * and used to collect checked keys and to find an item by its key.
     */
    private LinkedHashSet<BackupItemView> mItemViews = new LinkedHashSet<>();

    /**
     * Static, so it is shared by all instances and read by the nested dialog, which has no
     * reference to the fragment. It holds the last names passed to confirmOverwriteSystems.
     */
    private static Collection mSystemsNamesForConfirmOverwrite = new HashSet<>();
    private FileChooser_DialogFragment mFileChooser;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Every time the view is created, the app state is marked as BackupLoad.
        mFragmentView = inflater.inflate(R.layout.fragment_backup_load, null);
        AppCore.setState(AppState.BackupLoad);
        initObjects(inflater, container);
        initViews();
        return mFragmentView;
    }

    private void initObjects(LayoutInflater inflater, ViewGroup container) {
        mThisFragment = this;
        mInflater = inflater;
        mViewGroup = container;
        // getInstance returns the shared presenter, so each newly created fragment talks to the
        // same presenter, which bindPresenter later points at this fragment.
        mPresenter = BackupLoadPresenter.getInstance();

        initLpForItemView();
    }

    private void initLpForItemView() {
        int margin_m = (int) AppCore.getContext().getResources().getDimension(R.dimen.layout_margin_m);

        mLpForItemView = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // For example, a margin_m of 16 px gives left 16, top 16, right 16 and bottom 0.
        mLpForItemView.setMargins(margin_m, margin_m, margin_m, 0);
    }

    private void initViews() {
        initButLoad();
        initButRestore();
    }

    private void initButLoad() {
        final View but_backup_load = mFragmentView.findViewById(R.id.but_backup_load);
        but_backup_load.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mPresenter.onTryLoadFromUi();
            }
        });
    }

    private void initButRestore() {
        final View but_backup_restore_systems = mFragmentView.findViewById(R.id.but_backup_restore_systems);
        but_backup_restore_systems.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Keys are gathered in item display order. An empty set is still passed on, and
                // the presenter decides what happens with no selection.
                LinkedHashSet<String> checkedSystemsKeys = new LinkedHashSet<>();

                for(BackupItemView itemView : mItemViews){
                    if(itemView.isChecked()){
                        checkedSystemsKeys.add(itemView.getSystemKey());
                    }
                }
                mPresenter.onTryRestoreFromUi(checkedSystemsKeys);
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        // Binding on start and clearing on stop means presenter callbacks are routed here only
        // between onStart and onStop.
        bindPresenter();
    }

    private void bindPresenter() {
        mPresenter.setView(mThisFragment);
    }

    @Override
    public void onStop() {
        super.onStop();
        unbindPresenter();
    }

    private void unbindPresenter() {
        mPresenter.clearView();
    }

    @Override
    public void showRestrictionOfDeniedPermission(String deniedPermission) {
        // Turns the denied permission into a user-facing description of what cannot be done, and
        // shows it as an error toast.
        final String restrictionOfLackPermission = PermissionsHelper.getPermissionDeniedRestrictions(AppCore.getContext(), deniedPermission);

        ToastUtils.showErrToast(AppCore.getContext(), restrictionOfLackPermission);
    }

    @Override
    public void getFileNameWithPathOfBackup() {
        ((BaseActivity)requireActivity()).postOnUiThread(() -> {

            // Single-file chooser limited to the "z1msbackup" format, with no create-folder
            // button, reporting to this fragment's onSelect.
            FileChooser_DialogFragment.Builder builder = new FileChooser_DialogFragment.Builder(
                    FileChooser_DialogFragment.ChooserType.FILE_CHOOSER,
                    mThisFragment
            )
            .setMultipleFileSelectionEnabled(false)
            .setFileFormats(new String[]{"z1msbackup"})
                    .setDialogTitle(AppCore.getContext().getString(R.string.select_dir_for_load_backup_dialog_title))
                    .setNeedButtonCreateFolder(false);

            // If external storage is unavailable, build throws. The user then sees the
            // read-permission restriction text, the error is logged, and no chooser is shown.
            try {
                mFileChooser = builder.build();

            } catch (ExternalStorageNotAvailableException e) {
                final String restrictionOfLackPermission = PermissionsHelper.getPermissionDeniedRestrictions(AppCore.getContext(), Manifest.permission.READ_EXTERNAL_STORAGE);
                ToastUtils.showErrToast(AppCore.getContext(), restrictionOfLackPermission);
                MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getFileNameWithPathOfBackup() ExternalStorageNotAvailableException = " + e);
                return;
            }

            mFileChooser.show(requireFragmentManager(), TAG_FILE_CHOOSER);
        });

    }

    @Override
    public void requestEncryptKey() {
        // Does not prompt the user: it answers the presenter straight away with BackupHelper's
        // default password.
        mPresenter.onEncryptKeyInputted(BackupHelper.getDefaultPassword());
    }

    @Override
    public void notifyFailedDecryptBackupData() {
        ToastUtils.showErrToast(AppCore.getContext(), AppCore.getContext().getString(R.string.backup_decrypt_failed));
        // On a decrypt failure, the item list is cleared, the restore button is hidden and the
        // backup info is hidden and emptied. The parse and file failure handlers below do the
        // same.
        hideViewItemsOfSystems();
        ((BaseActivity)requireActivity()).postOnUiThread(() -> {
            final View fragmentView = mFragmentView.findViewById(R.id.but_backup_restore_systems);
            fragmentView.setVisibility(View.GONE);
        });
        hideBackupInfo();
    }

    @Override
    public void notifyFailedParseBackupData() {
        ToastUtils.showErrToast(AppCore.getContext(), AppCore.getContext().getString(R.string.backup_parse_failed));
        hideViewItemsOfSystems();
        ((BaseActivity)requireActivity()).postOnUiThread(() -> {
            final View fragmentView = mFragmentView.findViewById(R.id.but_backup_restore_systems);
            fragmentView.setVisibility(View.GONE);
        });
        hideBackupInfo();
    }

    @Override
    public void notifyFailedFileBackupData() {
        ToastUtils.showErrToast(AppCore.getContext(), AppCore.getContext().getString(R.string.backup_file_failed));
        hideViewItemsOfSystems();
        ((BaseActivity)requireActivity()).postOnUiThread(() -> {
            final View fragmentView = mFragmentView.findViewById(R.id.but_backup_restore_systems);
            fragmentView.setVisibility(View.GONE);
        });
        hideBackupInfo();
    }

    @Override
    public void notifyFailedConfigUnpack() {
        // Unlike the other failure handlers, this one only shows a toast and leaves the list and
        // the restore button as they are.
        ToastUtils.showErrToast(AppCore.getContext(), AppCore.getContext().getString(R.string.backup_parse_configs_failed));
    }

    @Override
    public void notifyNothingSelected() {
        ToastUtils.showErrToast(AppCore.getContext(), AppCore.getContext().getString(R.string.nothing_selected));
    }

    @Override
    public void notifyImportStarted() {
        ((BaseActivity)requireActivity()).showWaitDialog(AppCore.getContext().getString(R.string.backup_importing));
    }

    @Override
    public void notifyImportFinished() {
        ((BaseActivity)requireActivity()).stopWaitDialog();
        // Closes the wait dialog opened by notifyImportStarted, then shows a short success toast.
        ToastUtils.showSuccessToast(AppCore.getContext(), AppCore.getContext().getString(R.string.backup_importing_success), Toast.LENGTH_SHORT);
    }

    @Override
    public void notifyFailedMigrationFromOldProtocol() {
        ((BaseActivity)requireActivity()).stopWaitDialog();
        // Also closes the import wait dialog, so a failed migration does not leave it open.
        ToastUtils.showErrToast(AppCore.getContext(), AppCore.getContext().getString(R.string.backup_importing_failed_migrate_from_old_version), Toast.LENGTH_LONG);
    }

    @Override
    public void showSystemsForSelectForBackup(LinkedHashMap<String, String> systemsNamesByKeys, String backupFile, String backupCreator, String backupTime, LinkedHashSet<String> temporaryCheckedSystemsKeys) {

        // Copies of the arguments are taken before posting, so the posted work does not depend on
        // later changes to the caller's collections. Null arguments become empty copies.
        final LinkedHashMap<String, String> localSystemsNamesByKeys = new LinkedHashMap<>();
        if(systemsNamesByKeys != null){
            localSystemsNamesByKeys.putAll(systemsNamesByKeys);
        }

        final LinkedHashSet<String> localTemporaryCheckedSystemsKeys = new LinkedHashSet<>();
        if(temporaryCheckedSystemsKeys != null){
            localTemporaryCheckedSystemsKeys.addAll(temporaryCheckedSystemsKeys);
        }

        ((BaseActivity)requireActivity()).postOnUiThread(() -> {
            // The restore button is shown first and hidden again below if the backup has no
            // systems.
            mFragmentView.findViewById(R.id.but_backup_restore_systems).setVisibility(View.VISIBLE);

            showBackupInfo(backupFile, backupCreator, backupTime);

            // With no systems, there are no items and no restore button, and an error toast says
            // the backup holds no systems. The backup info stays visible.
            if (localSystemsNamesByKeys.size() == 0) {
                hideViewItemsOfSystems();
                final View fragmentView = mFragmentView.findViewById(R.id.but_backup_restore_systems);
                fragmentView.setVisibility(View.GONE);
                notifyBackupSystemsAbsent();
                return;
            }

            showViewItemsOfSystems(localSystemsNamesByKeys);

            // Both this call and showViewItemsOfSystems post their work. Marking only affects keys
            // whose item views exist when it runs, because getItemViewBySystemKey skips unknown
            // keys.
            setSystemsAsChecked(localTemporaryCheckedSystemsKeys);
        });
    }

    private void showBackupInfo(String backupFile, String backupCreator, String backupTime) {

        ((BaseActivity)requireActivity()).postOnUiThread(() -> {
            // Makes the info container visible and fills in the file name, creator and creation
            // time as given.
            mFragmentView.findViewById(R.id.backup_backup_info_container).setVisibility(View.VISIBLE);
            final TextView tv_backup_file = (TextView) mFragmentView.findViewById(R.id.tv_backup_file);
            tv_backup_file.setText(backupFile);
            final TextView tv_backup_creator = (TextView) mFragmentView.findViewById(R.id.tv_backup_creator);
            tv_backup_creator.setText(backupCreator);
            final TextView tv_backup_time_of_creation = (TextView) mFragmentView.findViewById(R.id.tv_backup_time_of_creation);
            tv_backup_time_of_creation.setText(backupTime);
        });
    }

    private void hideBackupInfo() {
        ((BaseActivity)requireActivity()).postOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Hides the info container and empties the three text fields, so stale info does
                // not show if the container becomes visible again.
                mFragmentView.findViewById(R.id.backup_backup_info_container).setVisibility(View.GONE);
                final TextView tv_backup_file = (TextView) mFragmentView.findViewById(R.id.tv_backup_file);
                tv_backup_file.setText("");
                final TextView tv_backup_creator = (TextView) mFragmentView.findViewById(R.id.tv_backup_creator);
                tv_backup_creator.setText("");
                final TextView tv_backup_time_of_creation = (TextView) mFragmentView.findViewById(R.id.tv_backup_time_of_creation);
                tv_backup_time_of_creation.setText("");
            }
        });
    }

    @Override
    public void showDescriptionUnsupportedProtocolVersion(String descriptionUnsupportedVersion) {
        ((BaseActivity)requireActivity()).postOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The unsupported-version toast is shown outside the posted work, right after
                // posting.
                hideViewItemsOfSystems();
                final View fragmentView = mFragmentView.findViewById(R.id.but_backup_restore_systems);
                fragmentView.setVisibility(View.GONE);
            }
        });
        notifyUnsupportedProtocolVersion(descriptionUnsupportedVersion);
    }

    private void notifyUnsupportedProtocolVersion(String descriptionUnsupportedVersion) {
        ToastUtils.showErrToast(AppCore.getContext(), descriptionUnsupportedVersion, Toast.LENGTH_LONG);
    }

    @Override
    public void onStartDecryption() {
        ((BaseActivity)requireActivity()).showWaitDialog(AppCore.getContext().getString(R.string.backup_decrypting));
    }

    @Override
    public void onStopDecryption() {
        ((BaseActivity)requireActivity()).stopWaitDialog();
    }

    @Override
    public void onStartUnzip() {
        ((BaseActivity)requireActivity()).showWaitDialog(AppCore.getContext().getString(R.string.unzipping));
    }

    @Override
    public void onStopUnzip() {
        ((BaseActivity)requireActivity()).stopWaitDialog();
    }

    @Override
    public void onStartGetProtocolVersion() {
        ((BaseActivity)requireActivity()).showWaitDialog(AppCore.getContext().getString(R.string.wait_done_task));
    }

    @Override
    public void onStopGetProtocolVersion() {
        ((BaseActivity)requireActivity()).stopWaitDialog();
    }

    @Override
    public void confirmOverwriteSystems(Collection<String> systemsNamesForConfirmOverwrite) {
        // Must be stored before the dialog is created, because the dialog reads this static field
        // while building its text.
        mSystemsNamesForConfirmOverwrite = systemsNamesForConfirmOverwrite;

        ((BaseActivity)requireActivity()).postOnUiThread(new Runnable() {
            @Override
            public void run() {
                final FragmentManager fm = requireActivity().getSupportFragmentManager();
                BackupLoadView.ConfirmOverwriteSystemsDialog dialogFragment = new ConfirmOverwriteSystemsDialog();
                // The target fragment and request code make the dialog's OK answer reach
                // onActivityResult here.
                dialogFragment.setTargetFragment(mThisFragment, DIALOG_CONFIRM_OVERWRITE);

                dialogFragment.show(fm, "DialogFragment_ConfirmOverwriteSystems");
            }
        });
    }

    @Override
    public boolean isWaitingDialogShown() {
        // Delegates to the host activity, which owns the wait dialog shown by the onStart and
        // onStop callbacks.
        return ((BaseActivity)requireActivity()).isWaitingDialogShown();
    }

    @Override
    public void notifyUserImportError(int errorCode, int errorType) {
        // Builds the message from the error code and type through ImportErrorUtils, then shows it
        // as an error toast.
        final String messageWithErrorDescription = ImportErrorUtils.createMessage(
                AppCore.getContext(),
                errorCode,
                errorType);

        ToastUtils.showErrToast(AppCore.getContext(), messageWithErrorDescription);
    }

    @Override
    public void close() {
        // Finishes the whole host activity, not just this fragment.
        requireActivity().finish();
    }

    public void setSystemsAsChecked(Collection<String> systemsKeys) {

        // Copying into a HashSet removes duplicate keys, and the posted loop then works on this
        // copy rather than on the caller's collection.
        final Set<String> localSystemsKeys = new HashSet<>();
        localSystemsKeys.addAll(systemsKeys);

        ((BaseActivity)requireActivity()).postOnUiThread(new Runnable() {
            @Override
            public void run() {
                for(String systemKey : localSystemsKeys) {
                    BackupItemView itemViewOfSystem = getItemViewBySystemKey(systemKey);
                    if(itemViewOfSystem == null){
                        continue;
                    }
                    // Only ever sets items to checked; items whose keys are not listed keep their
                    // current state.
                    itemViewOfSystem.setCheckedState(true);
                }
            }
        });
    }

    /**
     * Linear search over the current items; returns null when no item has the key.
     */
    private BackupItemView getItemViewBySystemKey(String systemKey) {
        for(BackupItemView backupItemView : mItemViews){
            if(backupItemView.getSystemKey().equals(systemKey)){
                return backupItemView;
            }
        }
        return null;
    }

    public void notifyBackupSystemsAbsent() {
        ToastUtils.showErrToast(AppCore.getContext(), AppCore.getContext().getString(R.string.backup_load_systems_absent));
    }

    private void hideViewItemsOfSystems() {

        ((BaseActivity)requireActivity()).postOnUiThread(new Runnable() {
            @Override
            public void run() {
                final ViewGroup ll_backup_load_systems_container = (ViewGroup) mFragmentView.findViewById(R.id.ll_backup_load_systems_container);
                // Removes the item views from the container only; mItemViews is left as it is.
                ll_backup_load_systems_container.removeAllViews();
            }
        });

    }

    private void showViewItemsOfSystems(LinkedHashMap<String, String> systemsNamesByKeys) {
        ((BaseActivity)requireActivity()).postOnUiThread(new Runnable() {
            @Override
            public void run() {
                final ViewGroup ll_backup_load_systems_container = (ViewGroup) mFragmentView.findViewById(R.id.ll_backup_load_systems_container);
                ll_backup_load_systems_container.removeAllViews();
                addViewsOfSystems(ll_backup_load_systems_container, systemsNamesByKeys);
            }
        });
    }

    private void addViewsOfSystems(ViewGroup parent, LinkedHashMap<String, String> systemsNamesByKeys) {
        // A fresh set replaces the old one, so items from an earlier backup are dropped. Items are
        // added in the map's iteration order.
        mItemViews = new LinkedHashSet<>();
        for (String systemKey : systemsNamesByKeys.keySet()) {
            String itemName = systemsNamesByKeys.get(systemKey);
            addViewOfSystem(parent, systemKey, itemName);
        }
    }

    private void addViewOfSystem(ViewGroup parent, String systemKey, String itemName) {
        // Each item starts unchecked and reports toggles to this fragment's onChecked and
        // onUnchecked.
        BackupItemView backupItemView = new BackupItemView(
                requireActivity(),
                mInflater,
                mViewGroup,
                systemKey,
                itemName,
                false,
                mThisFragment);

        mItemViews.add(backupItemView);

        decorItemView(backupItemView);

        parent.addView(backupItemView);
    }

    private void decorItemView(BackupItemView backupItemView) {
        backupItemView.setLayoutParams(mLpForItemView);
    }


    @Override
    public void onSelect(String path) {

        ((BaseActivity)requireActivity()).postOnUiThread(new Runnable() {
            @Override
            public void run() {

                MivoLinLogWriter.getInstance().addLog(TAG_LOG + "onSelect() path = " + path);

                // A failure to dismiss the chooser is only logged. The chosen path is still passed
                // to the presenter.
                try {
                    mFileChooser.dismiss();
                } catch (Exception e) {
                    MivoLinLogWriter.getInstance().addLog(TAG_LOG + "onSelect() Exception = " + e);
                }

                mPresenter.onUserChooseFileForLoadBackup(path);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the confirm-overwrite request is handled, and only RESULT_OK forwards to the
        // presenter. Other codes and a cancel are ignored.
        switch (requestCode) {
            case DIALOG_CONFIRM_OVERWRITE:
                if (resultCode == Activity.RESULT_OK) {
                    mPresenter.onConfirmOverwriteSystems();
                }
                break;
        }
    }

    @Override
    public void onChecked(String key) {
        // Forwards each item toggle with its system key, so the presenter tracks the selection as
        // it changes.
        mPresenter.onSystemSelected(key);
    }

    @Override
    public void onUnchecked(String key) {
        mPresenter.onSystemUnselected(key);
    }
}
