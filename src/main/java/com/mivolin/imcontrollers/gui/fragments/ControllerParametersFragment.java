/*
 * Builds and drives a screen for editing one controller's settings: its alias, icon, list-display
 * flags, statistics type and a type-specific parameters view made by
 * ControllersParametersViewFactory. The controller is looked up through ControllersManager from
 * the identifier stored in the fragment arguments. Most shared rows are shown or hidden depending
 * on whether hardware settings are enabled and which flags the controller firmware supports. On
 * Apply the alias, Wi-Fi removal choice and icon are stored first. Without hardware settings only
 * the UI parameters are saved; otherwise the hardware parameters are checked against scenarios and
 * sent from a DaemonThread while MainActivity shows a progress dialog. The parameters view is
 * registered as a channel listener with ControllersManager while the fragment is started, and the
 * scroll offset is kept across pause and resume.
 */
package com.mivolin.imcontrollers.gui.fragments;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.fragment.app.FragmentManager;

import com.google.android.material.textfield.TextInputLayout;
import com.mivolin.core_1msmartphone.AppCore;
import com.mivolin.core_1msmartphone.control.ui_listeners.OnChannelsAndParamsChangeListener;
import com.mivolin.core_1msmartphone.model.channels.allowable_values.ChannelAllowableValue;
import com.mivolin.core_1msmartphone.model.channels.allowable_values.ChannelAllowableValueUtils;
import com.mivolin.core_1msmartphone.model.components.DaemonThread;
import com.mivolin.core_1msmartphone.model.controllers.Controller;
import com.mivolin.core_1msmartphone.model.controllers.ControllerActionListener;
import com.mivolin.core_1msmartphone.model.controllers.ControllersHelper;
import com.mivolin.core_1msmartphone.model.controllers.ControllersManager;
import com.mivolin.core_1msmartphone.model.controllers.controller_identifier.ControllerIdentifier;
import com.mivolin.core_1msmartphone.model.controllers.controller_identifier.ControllerIdentifierUtils;
import com.mivolin.core_1msmartphone.model.controllers.controllershelper_utils.ControllerUiFlagsHelper;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.ControllersHelpersFactory;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.external_blocks.HttpHelper;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.external_blocks.StatisticHelper;
import com.mivolin.core_1msmartphone.model.controllers.firmware.FirmwareHelper;
import com.mivolin.core_1msmartphone.model.controllers.ip_data.IpData;
import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllerParametersListener;
import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllersParametersHelper;
import com.mivolin.core_1msmartphone.model.help_info.HelpInfo;
import com.mivolin.core_1msmartphone.utils.FileHelper;
import com.mivolin.core_1msmartphone.utils.PermissionsHelper;
import com.mivolin.core_1msmartphone.utils.ResourceUtils;
import com.mivolin.core_1msmartphone.utils.VibrateHelper;
import com.mivolin.core_1msmartphone.utils.log.MivoLinLogWriter;
import com.mivolin.imcontrollers.App;
import com.mivolin.imcontrollers.R;
import com.mivolin.imcontrollers.gui.activities.MainActivity;
import com.mivolin.imcontrollers.gui.dialogs.HelpInfoDialog;
import com.mivolin.imcontrollers.gui.utils.FontHelper;
import com.mivolin.imcontrollers.gui.utils.ToastUtils;
import com.mivolin.imcontrollers.gui.utils.file_chooser.ExternalStorageNotAvailableException;
import com.mivolin.imcontrollers.gui.utils.file_chooser.FileChooser_DialogFragment;
import com.mivolin.imcontrollers.gui.viewitems.controller_parameters.ControllerParametersViewBase;
import com.mivolin.imcontrollers.gui.viewitems.controller_parameters.ControllerParametersViewListener;
import com.mivolin.imcontrollers.gui.viewitems.controller_parameters.ControllersParametersViewFactory;
import com.mivolin.imcontrollers.gui.viewitems.controller_parameters.GateRFIRParametersView;
import com.mivolin.imcontrollers.gui.viewitems.controller_parameters.Relay16BRFParametersView;
import com.mivolin.imcontrollers.gui.viewitems.controller_parameters.Relay8BIRParametersView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The ControllerParametersListener callbacks overridden here all have empty bodies; changes are
 * reported through mParamsListener instead. As a ChooserListener it receives the path picked in
 * the icon file chooser through onSelect.
 */
public class ControllerParametersFragment
    extends CheckBeforeCloseFragment
    implements
        ControllerParametersListener,
        FileChooser_DialogFragment.ChooserListener
{

    private static final String TAG = "1m_ControllerParametersFragment";
    /**
     * Prefix for the log lines written through MivoLinLogWriter; the trailing space separates it
     * from the method name that follows.
     */
    private static final String TAG_LOG = "ControllerParametersFragment ";

    /**
     * Count of shared rows that must stay after the type-specific view in the container.
     * initParametersViews subtracts it, plus mCountAddCommonParamsViews, from the child count to
     * get the insert index.
     */
    private static final int COUNT_OF_COMMON_PARAMS_VIEW_IN_CONTAINER = 8;

    /**
     * Extensions, in lower and upper case, that the icon file chooser accepts, so only JPEG and
     * PNG files are offered.
     */
    private static final String FILE_EXT_JPG1 = "jpg";
    private static final String FILE_EXT_JPG2 = "JPG";
    private static final String FILE_EXT_PNG1 = "png";
    private static final String FILE_EXT_PNG2 = "PNG";

    /**
     * Tag under which the icon chooser dialog is shown through the FragmentManager.
     */
    private static final String TAG_FILE_CHOOSER = "file_chooser_fragment_controller_params";


    private           Controller                     mController;
    private           View                           mFragmentView;
    private           AppCompatEditText              mEtControllerAlias;
    private           View                           mButApply;
    private           ControllerParametersViewBase   mParametersView;
    private           ScrollView                     mSvContainer;
    /**
     * Vertical scroll offset saved in onPause and reapplied in onResume.
     */
    private           int                            mPrevScrollPosition;
    private           ControllerParametersListener   mParamsListener;
    /**
     * Lets the anonymous Runnable in showDialogSelectIcon pass this fragment as the chooser
     * listener.
     */
    private           ControllerParametersFragment   mThisFragment;
    private           FileChooser_DialogFragment     mFileChooser;
    /**
     * Bitmap read from a newly chosen file. Non-null means a new icon is pending and will be
     * scaled and saved under mIconFileName on Apply. Null means mIconFileName names an already
     * stored image, or no image when it is empty.
     */
    private           Bitmap                         mIcon;
    /**
     * Empty string means no custom icon: the remove button is disabled and the controller type's
     * default image is shown.
     */
    private           String mIconFileName;

    private CheckBox mChbChannelsAtScreenList;
    private CheckBox mChbShowTimeAtScreenList;
    private CheckBox mChbShowInformIcons;
    private CheckBox mChbBlockSystemButton;
    private CheckBox mChbMesh;
    private CheckBox mChbNeedRemoveWifiOfThisControllerAtPhoneAfterAppExit;

    /*-----------------------------------------  Statistic  ----------------------------------------------------------------*/
    private Spinner spStatType;
    private ArrayAdapter<String> spArrayAdapterStatType;
    /**
     * -128 means the type has not been read yet. initSpinnerStatType then loads it from the
     * controller parameters. Afterwards the field holds the user's last pick, so a later
     * onCreateView on the same instance restores that pick instead of the stored value.
     */
    private int prevSelectedStatType = -128;


    /**
     * Read once in initInnerObjects. It gates the daylight/block-button, mesh and statistics rows,
     * the mode-flag helpers, and the branch Apply takes.
     */
    private boolean mHardwareParamsEnable;

    /**
     * Bound to the main looper so that posted work, such as opening the chooser or handling a
     * chosen file, runs on the UI thread.
     */
    private final Handler HANDLER_OF_UI_THREAD = new Handler(Looper.getMainLooper());

    /**
     * Extra shared views to keep after the parameters view. It becomes 1 under the same firmware
     * test that initChbDaylightTime uses for its daylight/block-button row, and 0 otherwise.
     */
    private int mCountAddCommonParamsViews = 0;

    /**
     * Stores only the controller identifier in the arguments; onCreateView resolves it to a
     * Controller. A fragment without these arguments ends up with a null controller and skips most
     * of its setup.
     */
    public static ControllerParametersFragment newInstance(ControllerIdentifier controllerId){
        Bundle args = createArguments(controllerId);

        ControllerParametersFragment fragment = new ControllerParametersFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private static Bundle createArguments(ControllerIdentifier controllerId) {
        Bundle args = new Bundle();
        // The key must match the one read back in getControllerFromArguments.
        args.putSerializable("controller_id_in_db", controllerId);
        return args;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Must run before inflation work: the init helpers read mController, mHardwareParamsEnable
        // and the statistics adapter that it sets.
        initInnerObjects();

        mFragmentView = inflater.inflate(R.layout.controllers_direct_control_parameters_fragment, container, false);

        createViewObjects(mFragmentView, inflater, container);

        // Assumes the host is MainActivity; the toolbar is hidden while this screen is shown.
        MainActivity activity = (MainActivity) getActivity();
        if(activity != null)
            activity.hideToolbar();

        // Runs after createViewObjects, so the type-specific view inserted into the tree also gets
        // the app fonts.
        FontHelper.replaceFonts(AppCore.getContext(), (ViewGroup) mFragmentView);

        return mFragmentView;
    }

    private void initInnerObjects() {
        mThisFragment = this;

        mController = getControllerFromArguments();

        mParamsListener = ControllersManager.getInstance();

        // A null image name is turned into "" so that later equals("") checks never meet null.
        mIconFileName = (mController == null || mController.getImage() == null) ? "" : mController.getImage();

        // False when there is no controller, which keeps every hardware-only row hidden.
        mHardwareParamsEnable = (mController != null && ControllersManager.getInstance().isControllerHardwareSettingsEnable(mController.getIdentifier()));

        initSpinnerAdaptersStatType();
    }

    /**
     * Returns null when the arguments or identifier are missing, or when ControllersManager does
     * not know the identifier. Callers then guard on mController == null.
     */
    private Controller getControllerFromArguments() {
        Bundle args = getArguments();
        if(args == null)
            return null;
        ControllerIdentifier controllerId = (ControllerIdentifier) args.getSerializable("controller_id_in_db");
        if(controllerId != null)
            return ControllersManager.getInstance().getControllerByIdentifier(controllerId);
        return null;
    }




    private void createViewObjects(View fragmentView, LayoutInflater inflater, ViewGroup container) {
        // initParametersViews fills mParametersView, which the alias watcher and the Apply handler
        // use later.
        initParametersViews(fragmentView, inflater, container);

        initScrollView(fragmentView);
        initEditTextControllerAlias(fragmentView);
        initButApply(fragmentView);
    }


    /**
     * Returns early without a controller, which leaves the parameters view and the shared
     * checkboxes unset and their rows as inflated.
     */
    private void initParametersViews(View fragmentView, LayoutInflater inflater, ViewGroup container) {
        if(mController == null) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "initParametersViews() RETURN, mController == NULL");
            return;
        }

        mCountAddCommonParamsViews = 0;
        // One extra shared view is counted for firmware that is either before the set-time command
        // or has the block-system-button flag.
        if(FirmwareHelper.isFirmwareBeforeCommandSetTime(mController.getFirmwareVersion()) ||
           FirmwareHelper.isFirmwareWithFlagBlockSystemButton(mController.getFirmwareVersion())){
            mCountAddCommonParamsViews ++;
        }

        LinearLayout linContainer = (LinearLayout) fragmentView.findViewById(R.id.controllers_direct_control_parameters_container);
        // The view class is chosen by the factory from the controller. The host activity is cast
        // to both listener interfaces, so it must implement them.
        mParametersView = ControllersParametersViewFactory.createParametersView(
                inflater, container,
                mController,
                (ControllerActionListener) getActivity(),
                (ControllerParametersViewListener) getActivity(),
                getActivity());

        // Example: a container with 12 children and one extra shared view gives index 12 - (8 + 1)
        // = 3, so the new view goes before the last 9 children.
        linContainer.addView(mParametersView, (linContainer.getChildCount() - (COUNT_OF_COMMON_PARAMS_VIEW_IN_CONTAINER + mCountAddCommonParamsViews)));

        // These initializers read mParametersView, mHardwareParamsEnable and mController, so they
        // run after the view has been inserted.
        initChbNeedRemoveMeshAfterAppExit(fragmentView);
        initChbDaylightTime(fragmentView);
        initChbMesh(fragmentView);
        initChbChannelsAtScreenList(fragmentView);
        initChbTimeAtScreenList(fragmentView);
        initChbInformIcons(fragmentView);
        initSpinnerStatType();
        initButStatTypeInfo();
        initHttpHelpInfo();
        initViewsOfIcon();

        // Lets ControllersManager push channel and parameter changes for this controller into the
        // parameters view, if that view implements the listener.
        setChannelStateListenerInControllerManager(mParametersView);
    }

    /**
     * Checked when there is no controller; otherwise it mirrors the controller's stored choice.
     */
    private void initChbNeedRemoveMeshAfterAppExit(View fragmentView) {
        mChbNeedRemoveWifiOfThisControllerAtPhoneAfterAppExit = (CheckBox) fragmentView.findViewById(R.id.chb_remove_mesh_after_app_exit);
        mChbNeedRemoveWifiOfThisControllerAtPhoneAfterAppExit.setChecked(
                mController == null || mController.needRemoveWifiOfThisControllerAtPhoneAfterAppExit()
        );
    }

    /**
     * One checkbox serves two purposes. Firmware before the set-time command relabels it as
     * daylight time; other firmware with the block flag keeps the block-system-button text. Either
     * way it is kept in mChbBlockSystemButton, and its state is packed into the mode parameter on
     * send. The field is set to null when the row is hidden, which makes
     * addBlockSystemButtonFlagToValueOfModeParam skip.
     */
    private void initChbDaylightTime(View fragmentView) {
        if(!mHardwareParamsEnable){
            fragmentView.findViewById(R.id.controller_param_daylight_time_or_block_system_button_container).setVisibility(View.GONE);
            mChbBlockSystemButton = null;
        }else {
            if(FirmwareHelper.isFirmwareBeforeCommandSetTime(mController.getFirmwareVersion()) ||
               FirmwareHelper.isFirmwareWithFlagBlockSystemButton(mController.getFirmwareVersion())){
                fragmentView.findViewById(R.id.controller_param_daylight_time_or_block_system_button_container).setVisibility(View.VISIBLE);
                if(FirmwareHelper.isFirmwareBeforeCommandSetTime(mController.getFirmwareVersion())) {
                    ((CheckBox) fragmentView.findViewById(R.id.chb_daylight_time_or_block_system_button)).setText(
                            AppCore.getContext().getString(R.string.daylight_time));
                }
                mChbBlockSystemButton = (CheckBox) fragmentView.findViewById(R.id.chb_daylight_time_or_block_system_button);
                mChbBlockSystemButton.setChecked(
                        mController == null || ControllersParametersHelper.isBlockSystemButton(mController.getParameters())
                );
            }else{
                fragmentView.findViewById(R.id.controller_param_daylight_time_or_block_system_button_container).setVisibility(View.GONE);
                mChbBlockSystemButton = null;
            }
        }
    }

    /**
     * Shown only with hardware settings enabled and firmware that has the mesh flag. Otherwise
     * mChbMesh is null, which tells addMeshFlagToValueOfModeParam to leave the mode value alone.
     */
    private void initChbMesh(View fragmentView){
        if(mHardwareParamsEnable && FirmwareHelper.isFirmwareWithFlagMesh(mController.getFirmwareVersion())){
            fragmentView.findViewById(R.id.controller_param_mesh_container).setVisibility(View.VISIBLE);
            mChbMesh = (CheckBox) fragmentView.findViewById(R.id.chb_mesh);
            mChbMesh.setChecked(
                    mController == null || ControllersParametersHelper.isMesh(mController.getParameters())
            );
        }else{
            fragmentView.findViewById(R.id.controller_param_mesh_container).setVisibility(View.GONE);
            mChbMesh = null;
        }

    }

    /**
     * When this row is hidden, mChbChannelsAtScreenList stays null, and
     * getFlagChannelsAtScreenList then stores 1.
     */
    private void initChbChannelsAtScreenList(View fragmentView) {
        if(ControllersHelper.isControllerWithoutChannelsAtScreenList(mController)){
            fragmentView.findViewById(R.id.controller_param_channels_at_screen_list_container).setVisibility(View.GONE);
        }else{
            fragmentView.findViewById(R.id.controller_param_channels_at_screen_list_container).setVisibility(View.VISIBLE);
            mChbChannelsAtScreenList = (CheckBox) fragmentView.findViewById(R.id.chb_channels_at_screen_list);
            mChbChannelsAtScreenList.setChecked(
                    mController == null || mController.getChannelsAtScreenList() == 1);
        }
    }

    /**
     * This row is always shown. getUiFlags reads its checkbox without a null check, so it must be
     * initialized before Apply.
     */
    private void initChbTimeAtScreenList(View fragmentView) {
        fragmentView.findViewById(R.id.controller_param_time_at_screen_list_container).setVisibility(View.VISIBLE);
        mChbShowTimeAtScreenList = (CheckBox) fragmentView.findViewById(R.id.chb_time_at_screen_list);
        mChbShowTimeAtScreenList.setChecked(
                mController != null && ControllerUiFlagsHelper.isNeedShowTimeAtControllersList(mController.getUiFlags()));
    }

    /**
     * Always shown. It is unchecked without a controller; otherwise it reflects the inform-icons
     * bit of the controller's UI flags.
     */
    private void initChbInformIcons(View fragmentView) {
        fragmentView.findViewById(R.id.controller_param_inform_icons_container).setVisibility(View.VISIBLE);
        mChbShowInformIcons = (CheckBox) fragmentView.findViewById(R.id.chb_inform_icons);
        mChbShowInformIcons.setChecked(
                mController != null && ControllerUiFlagsHelper.isNeedShowDeviceInformIcons(mController.getUiFlags()));
    }

/*-----------------------------------------------  Init Statistic   -------------------------------------------------*/
    private void initSpinnerAdaptersStatType() {
        // The adapter is built from StatisticHelper titles. Spinner positions map to type codes
        // through getIndexOfStatType and getTypebyName.
        ArrayList<String> titlesOfStat = StatisticHelper.getTitlesOfStat();

        spArrayAdapterStatType = new ArrayAdapter<String>(AppCore.getContext(), R.layout.spinner_simple_item, titlesOfStat);
        spArrayAdapterStatType.setDropDownViewResource(R.layout.spinner_dropdown_item);
    }

    /**
     * Hidden without hardware settings, in which case spStatType stays unassigned and no listener
     * is set.
     */
    private void initSpinnerStatType() {
        if(!mHardwareParamsEnable) {
            mFragmentView.findViewById(R.id.controller_param_statistics_container).setVisibility(View.GONE);
            return;
        }else{
            mFragmentView.findViewById(R.id.controller_param_statistics_container).setVisibility(View.VISIBLE);
            spStatType = (Spinner)mFragmentView.findViewById(R.id.controller_param_statistics_type);
        }

        if(prevSelectedStatType == -128) {
            // The first call reads the type from the controller parameters through the controller
            // helper; later calls reuse the kept value.
            prevSelectedStatType = mController.getHelper().getStatisticHelper().getStatistics(mController.getParameters());
        }

        // Converts the type code to an adapter position; initSpinner falls back to 0 when the
        // position is out of range.
        int indexOfStatType = StatisticHelper.getIndexOfStatType(prevSelectedStatType);

        initSpinner(spStatType, spArrayAdapterStatType, indexOfStatType);

        spStatType.setEnabled(true);

        // The selection is set before this listener is attached. Each later pick is copied into
        // prevSelectedStatType.
        spStatType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                VibrateHelper.vibrateIfNecessary();
                spStatType.requestFocus();
                prevSelectedStatType = getSelectedStatTypeFromSpinner();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /**
     * Maps the shown title back to a type code. Any failure, such as no selected item or an
     * unknown title, yields 0, and addParamStatistics then sends 0.
     */
    private int getSelectedStatTypeFromSpinner() {
        try{
            int statType = StatisticHelper.getTypebyName(spStatType.getSelectedItem().toString());
            return statType;
        }catch (Exception e){
            return 0;
        }
    }



    private void initButStatTypeInfo() {
        mFragmentView.findViewById(R.id.but_controller_param_statistics_type_help_info).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showHelpInfoOfStatType();
            }
        });
    }

    private void showHelpInfoOfStatType() {
        String title = AppCore.getContext().getString(R.string.param_title_statistics);
        String infoText = AppCore.getContext().getString(R.string.help_info_statistics);

        HelpInfo helpInfo = new HelpInfo(title, infoText);

        showHelpInfo(helpInfo);
    }

    /**
     * Clamps an index past the adapter to the first item; for example, index 5 with 3 titles
     * selects position 0.
     */
    private void initSpinner(Spinner spinner, ArrayAdapter<String> adapter, int spinnerSelection) {
        spinner.setAdapter(adapter);
        if(spinnerSelection >= adapter.getCount())
            spinnerSelection = 0;
        spinner.setSelection(spinnerSelection);
    }


    private void notifyUserNeedUpdateFirmware() {
        String message = AppCore.getContext().getString(R.string.need_update_firmware);

        ToastUtils.showErrToast(AppCore.getContext(), message, Toast.LENGTH_LONG);
    }


    /**
     * The HTTP help row appears only when HttpHelper returns non-empty help for the controller
     * type. Any exception is only logged, and the row stays as inflated.
     */
    protected void initHttpHelpInfo() {
        try{
            final HelpInfo httpHelpInfo = HttpHelper.getHelpInfo(mController.getType());
            if(httpHelpInfo.isEmpty()){
                mFragmentView.findViewById(R.id.http_container).setVisibility(View.GONE);
                return;
            }

            mFragmentView.findViewById(R.id.http_container).setVisibility(View.VISIBLE);

            mFragmentView.findViewById(R.id.but_http_help_info).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showHelpInfo(httpHelpInfo);
                }
            });
        }catch (Exception e){
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "initHttpView() Exception = " + e);
        }
    }

    /**
     * Does nothing when the fragment has no activity. Failures while showing the dialog are logged
     * and not thrown.
     */
    protected void showHelpInfo(HelpInfo info) {
        try{
            MainActivity activity = (MainActivity) getActivity();
            if(activity == null)
                return;


            HelpInfoDialog dialog = HelpInfoDialog.newInstance(info);
            dialog.show(activity.getSupportFragmentManager(), "help_info");

        }catch (Exception e){
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "showHelpInfo() Exception = " + e);
        }
    }

    /**
     * Re-run after each icon change so that the image and the remove button's enabled state match
     * the current icon fields.
     */
    private void initViewsOfIcon() {
        initIconView();
        initButIconRemove();
    }

    /**
     * Picks the image in this order: the pending bitmap or the stored file (through
     * getIconDrawable), then the controller type's default image. If none is available, it returns
     * before attaching the click listener, so the chooser cannot be opened from the image.
     */
    private void initIconView() {
        try {
            ImageView ivIcon = (ImageView) mFragmentView.findViewById(R.id.controller_param_image);

            Drawable icon = getIconDrawable();

            if (icon == null) {
                if(mController.getType() == null){
                    MivoLinLogWriter.getInstance().addLog(TAG_LOG + "initIconView() RETURN, controllerType == NULL");
                    return;
                }
                icon = mController.getType().getImage();
            }

            if(icon == null){
                MivoLinLogWriter.getInstance().addLog(TAG_LOG + "initIconView() RETURN, icon == NULL");
                return;
            }

            ivIcon.setImageDrawable(icon);

            ivIcon.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showDialogSelectIcon();
                }
            });

        }catch(Exception e){
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "initIconView() Exception = " + e);
        }
    }

    /**
     * Enabled only while a custom icon name is set. On click, the stored file is deleted at once
     * unless another controller uses it. The controller's icon name becomes "" in
     * ControllersManager only when Apply runs storeControllerIcon.
     */
    private void initButIconRemove() {
        View butIconRemove = mFragmentView.findViewById(R.id.controller_param_image_delete);
        butIconRemove.setEnabled(! mIconFileName.equals(""));
        butIconRemove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removeImageIfNecessary();
                mIcon = null;
                mIconFileName = "";
                initViewsOfIcon();
            }
        });
    }

    /**
     * Returns null on failure. An OutOfMemoryError while decoding also shows an "image too large"
     * toast, and initIconView then falls back to the type image.
     */
    private Drawable getIconDrawable() {
        Drawable icon = null;

        try {
            if(mIcon == null)
                icon = ResourceUtils.getDrawableByStoredImage(AppCore.getContext(), mIconFileName);
            else
                icon = new BitmapDrawable(AppCore.getContext().getResources(), mIcon);
        }catch (OutOfMemoryError e){
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getIconDrawable() OutOfMemoryError = " + e);
            notifyUserImageTooLarge();
        }catch (Exception e){
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getIconDrawable() Exception = " + e);
        }
        
        return icon;
    }

    private void notifyUserImageTooLarge() {
        String message = AppCore.getContext().getString(R.string.image_too_large);
        ToastUtils.showErrToast(AppCore.getContext(), message, Toast.LENGTH_LONG);
    }

    /**
     * Posted to the UI thread. The dialog allows a single JPEG or PNG file and offers no
     * create-folder button.
     */
    private void showDialogSelectIcon() {
        postOnUiThread(new Runnable() {
            @Override
            public void run() {
                FileChooser_DialogFragment.Builder mFileChooserBuilder = new FileChooser_DialogFragment.Builder(
                        FileChooser_DialogFragment.ChooserType.FILE_CHOOSER, mThisFragment
                ).setMultipleFileSelectionEnabled(false)
                        .setFileFormats(new String[]{FILE_EXT_JPG1, FILE_EXT_JPG2, FILE_EXT_PNG1, FILE_EXT_PNG2})
                        .setDialogTitle(AppCore.getContext().getString(R.string.dialog_select_icon_title))
                        .setNeedButtonCreateFolder(false);

                try {
                    mFileChooser = mFileChooserBuilder.build();
                }catch (ExternalStorageNotAvailableException e){
                    String deniedRestrictions = PermissionsHelper.getPermissionDeniedRestrictions(AppCore.getContext(), Manifest.permission.READ_EXTERNAL_STORAGE);
                    ToastUtils.showErrToast(AppCore.getContext(), deniedRestrictions);
                    MivoLinLogWriter.getInstance().addLog(TAG_LOG + "showDialogSelectIcon() ExternalStorageNotAvailableException = " + e);
                    return;
                }

                // The FragmentManager is null once the fragment is detached, and then the dialog
                // is skipped.
                FragmentManager mFragmentManager = getFragmentManager();
                if (mFragmentManager != null)
                    mFileChooser.show(mFragmentManager, TAG_FILE_CHOOSER);
            }
        });
    }

    /**
     * Only parameter views that implement OnChannelsAndParamsChangeListener are registered. For
     * other views the cast throws, the exception is swallowed, and the local variable stays null.
     */
    private void setChannelStateListenerInControllerManager(Object ObjectParamsView){
        OnChannelsAndParamsChangeListener channelsAndParamsListener = null;
        try{
            channelsAndParamsListener = (OnChannelsAndParamsChangeListener) ObjectParamsView;
        }catch(Exception e){}

        if(channelsAndParamsListener != null){
            if(mController == null) {
                MivoLinLogWriter.getInstance().addLog(TAG_LOG + "setChannelStateListenerInControllerManager() RETURN, mController == NULL");
                return;
            }
            ControllersManager.getInstance().addControllerChannelsListener(mController.getIdentifier(), channelsAndParamsListener);
        }

    }

    /**
     * Hides the keyboard when the user drags the list. Returning false lets the ScrollView still
     * handle the scroll.
     */
    private void initScrollView(View fragmentView) {
        mSvContainer = (ScrollView) fragmentView.findViewById(R.id.controllers_direct_control_parameters_scroll_view);
        mSvContainer.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(event.getAction() == MotionEvent.ACTION_MOVE)
                    hideSoftKeyboard();
                return false;
            }
        });
    }

    private void initEditTextControllerAlias(View fragmentView) {
        if(mController == null) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "initEditTextControllerAlias() RETURN, mController == NULL");
            return;
        }

        TextInputLayout tilControllerAlias = (TextInputLayout) fragmentView.findViewById(R.id.etl_controllers_direct_control_parameters_alias);
        // The hint ends with the MAC address without colons and in upper case; for example,
        // aa:bb:cc:11:22:33 becomes AABBCC112233.
        tilControllerAlias.setHint( AppCore.getContext().getResources().getString(R.string.controllers_parameters_fragment_alias) + " " + mController.getMAC().replace(":", "").toUpperCase() );

        mEtControllerAlias = (AppCompatEditText) fragmentView.findViewById(R.id.et_controllers_direct_control_parameters_alias);
        mEtControllerAlias.setHint( AppCore.getContext().getResources().getString(R.string.controllers_parameters_fragment_alias) + " " + mController.getMAC().replace(":", "").toUpperCase() );
        // The text is set before the watcher is added, so the initial fill is not reported to the
        // parameters view as an alias change.
        mEtControllerAlias.setText(mController.getAlias());
        // Clicking the field opens the soft keyboard explicitly, after the optional vibration.
        mEtControllerAlias.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VibrateHelper.vibrateIfNecessary();

                Activity activity = getActivity();
                if(activity != null) {
                    InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm != null)
                        imm.showSoftInput(v, InputMethodManager.SHOW_IMPLICIT);
                }
            }
        });

        mEtControllerAlias.addTextChangedListener(createAliasTextWatcher());
    }

    /**
     * beforeTextChanged stores the full text before each edit. afterTextChanged can then give the
     * parameters view both the old and the new alias, for example "Hal" then "Hall".
     */
    private TextWatcher createAliasTextWatcher() {
        return  new TextWatcher() {
            String prevAlias = "";

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                prevAlias = s.toString();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                String newAlias = s.toString();
                if(mParametersView != null){
                    mParametersView.onControllerAliasChanged(prevAlias, newAlias);
                }
            }
        };
    }

    private void initButApply(View fragmentView) {
        // Assigned before the null check because hideSoftKeyboard uses this view's window token.
        mButApply = fragmentView.findViewById(R.id.but_controller_param_apply);
        if(mController == null) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "initButApply() RETURN, mController == NULL");
            return;
        }
        mButApply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickButApply();
            }
        });
    }

    /**
     * The order matters. First the parameters view may veto. Then the keyboard is hidden and the
     * task-done flag is set. The alias is pushed, and the Wi-Fi choice and icon are stored. Only
     * then does the flow split on mHardwareParamsEnable.
     */
    private void onClickButApply() {
        // An empty reason from whyBanApplyParams means applying is allowed; a non-empty one is
        // shown as an error toast and nothing is saved.
        if(mParametersView != null && mParametersView.whyBanApplyParams().length() > 0){
            String   message = mParametersView.whyBanApplyParams();
            ToastUtils.showErrToast(AppCore.getContext(), message);

            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "onClick() mButApply, RETURN, " + message);
            return;
        }

        VibrateHelper.vibrateIfNecessary();

        hideSoftKeyboard();

        // Set before any path that may reach onFragmentTaskDone.
        ControllersManager.getInstance().setNeedNotifyOnFragmentTaskDone(true);

        setControllerAlias();

        if(mController == null){
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "onClick() RETURN, mButApply mController == NULL");
            return;
        }

        storeNeedRemoveWifiOfControllerAfterAppExit();

        storeControllerIcon();

        // Without hardware settings, only the UI parameters are saved, and the activity is told
        // the task is done at once.
        if(! mHardwareParamsEnable){
            applyUiParameters();
            MainActivity activity = (MainActivity)getActivity();
            if(activity != null){
                activity.onFragmentTaskDone(mController.getIdentifier());
            }
            return;
        }else{
            Map<Integer, Integer> params = mParametersView.getAllControllerParameters();
            // An empty parameter map stops here, without sending, saving UI parameters or calling
            // onFragmentTaskDone.
            if(params.size() == 0)
                return;

            // If the new parameters would make any scenario fail, the titles go to the model's
            // askApplyChangesFailedScenarios, and nothing is sent from this method.
            ArrayList<String> failedScenariosTitles = AppCore.getModel().getFailedScenariosTitlesAfterChangeControllerParams(
                    mController.getIdentifier(), params);

            if(failedScenariosTitles.size() == 0)
                trySendIpDataAndHardwareParamsToController();
            else
                AppCore.getModel().askApplyChangesFailedScenarios(failedScenariosTitles);

        }


    }

    /**
     * Any exception is only logged, for example when the checkbox was never initialized.
     */
    private void storeNeedRemoveWifiOfControllerAfterAppExit() {
        try{
            boolean needRemoveWifi = mChbNeedRemoveWifiOfThisControllerAtPhoneAfterAppExit.isChecked();
            ControllersManager.getInstance().setNeedRemoveWiFiOfControllerAfterAppExit(
                    mController.getIdentifier(), needRemoveWifi);
        }catch (Exception e){
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "storeNeedRemoveWifiOfControllerAfterAppExit() Exception = " + e);
        }
    }

    /**
     * A pending bitmap is scaled and saved under mIconFileName. The manager is then updated with
     * the current name, which can be "" after the icon has been removed.
     */
    private void storeControllerIcon() {
        String prevIconFileName = mController.getImage() == null ? "" : mController.getImage();
        if(mIcon != null){
            Bitmap iconForStoring = ResourceUtils.scaleIcon(mIcon);
            ResourceUtils.saveImage(AppCore.getContext(), iconForStoring, mIconFileName);
        }
        // The previously stored image is removed once a different one is applied, unless another
        // controller still uses it.
        if(mIcon != null && ! prevIconFileName.equals("") && ! prevIconFileName.equals(mIconFileName)
                && ! ControllersManager.getInstance().isMoreThanOneControllerUseIcon(prevIconFileName))
            ResourceUtils.removeImage(AppCore.getContext(), prevIconFileName);
        ControllersManager.getInstance().updateControllerIcon(mController.getIdentifier(), mIconFileName);
    }


    /**
     * Both the parameters view and ControllersManager must report hardware settings enabled at
     * call time. Otherwise the failure is reported and only the UI parameters are saved.
     */
    public void trySendIpDataAndHardwareParamsToController(){
        if(mController == null){
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "trySendIpDataAndHardwareParamsToController() RETURN, mController == NULL");
            return;
        }

        if(mParametersView.isHardwareParamsEnable() && ControllersManager.getInstance().isControllerHardwareSettingsEnable(
                                                    mController.getIdentifier())) {
            sendIpDataHardwareParamsToController();
        }else{
            onFailedSentParamsToController();
            applyUiParameters();
        }
    }

    /**
     * Gathers every UI-side setting and saves it through the model in one call. It also runs on
     * the DaemonThread started by setTaskDoneWithDelay.
     */
    public void applyUiParameters() {
        if(mController == null){
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "applyUiParameters() RETURN, mController == NULL");
            return;
        }

        // Both getFlagChannelsAtScreenList and getUiFlags also write their values into mController
        // before the model saves them.
        int channelsAtScreenList = getFlagChannelsAtScreenList();
        int uiFlags = getUiFlags();
        Map<Integer, String> uiParams = getUiParameters();
        Map<Integer, ArrayList<String>> commandsTitles = mParametersView.getAllCommandsTitles();
        int controllerModeCode = mParametersView.getControllerModeCode();
        Map<String, String> channelsGroupsNamesByKeysOfGroups = getChannelsGroupsNames();


        App.getModel().saveUiParamsOfController(mController, channelsAtScreenList, uiFlags, uiParams, commandsTitles, controllerModeCode, channelsGroupsNamesByKeysOfGroups);
    }


    /**
     * Defaults to 1. It becomes 0 only when the checkbox exists and is unchecked, so a hidden row
     * stores 1.
     */
    private int getFlagChannelsAtScreenList() {
        int channelsAtScreenList = 1;

        if(mChbChannelsAtScreenList != null && (! mChbChannelsAtScreenList.isChecked()))
            channelsAtScreenList = 0;

        mController.setChannelsAtScreenList(channelsAtScreenList);

        return channelsAtScreenList;
    }

    /**
     * Built from 0, so the result holds only the time and inform-icon bits set by the two
     * checkboxes.
     */
    private int getUiFlags() {
        int uiFlags = 0;

        uiFlags = addFlagNeedShowTime(uiFlags);
        uiFlags = addFlagNeedShowInformIcons(uiFlags);

        mController.setUiFlags(uiFlags);

        return uiFlags;
    }

    private int addFlagNeedShowTime(int uiFlags) {
        return ControllerUiFlagsHelper.addFlagNeedShowTimeAtControllersList(uiFlags,
                mChbShowTimeAtScreenList.isChecked());
    }

    private int addFlagNeedShowInformIcons(int uiFlags) {
        return ControllerUiFlagsHelper.addFlagNeedShowDeviceInformIcons(uiFlags,
                mChbShowInformIcons.isChecked());
    }



    private Map<Integer, String> getUiParameters() {
        return mParametersView.getAllUiParameters();
    }

    /**
     * The alias is sent through mParamsListener even when it is unchanged; a null Editable skips
     * sending.
     */
    private void setControllerAlias() {
        if(mController == null){
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "setControllerAlias() RETURN, mController == NULL");
            return;
        }

        Editable eAlias = mEtControllerAlias.getText();
        if(eAlias == null)return;
        String alias = eAlias.toString();

        mParamsListener.onControllerAliasChanged(mController.getIdentifier(), alias);
    }

    /**
     * Only the gate and the two relay view types provide group names; any other view gives an
     * empty map.
     */
    private Map<String, String> getChannelsGroupsNames() {
        Map<String, String> namesOfGroups = new HashMap<>();

        if(mParametersView instanceof  GateRFIRParametersView)
            namesOfGroups = ((GateRFIRParametersView)mParametersView).getNamesOfChannelsGroupsByKeysOfGroups();
        else if(mParametersView instanceof  Relay16BRFParametersView)
            namesOfGroups = ((Relay16BRFParametersView)mParametersView).getNamesOfChannelsGroupsByKeysOfGroups();
        else if(mParametersView instanceof Relay8BIRParametersView)
            namesOfGroups = ((Relay8BIRParametersView) mParametersView).getNamesOfChannelsGroupsByKeysOfGroups();

        return namesOfGroups;
    }

    /**
     * Shows the progress dialog on the calling thread and then does the sending on a DaemonThread.
     * If the parameters view is missing or reports hardware params disabled, it returns after
     * showing the dialog and starts no thread.
     */
    private void sendIpDataHardwareParamsToController() {
        String message = getResources().getString(R.string.wait_done_task);

        MainActivity activity = (MainActivity)getActivity();
        if(activity != null)
            activity.showCircleDialog(message);

        if(mParametersView == null || mParametersView.isHardwareParamsDisable())
            return;

        DaemonThread thread = new DaemonThread( new Runnable() {
            @Override
            public void run() {

                // Waits for the dialog to appear first, because setTaskDoneWithDelay stops waiting
                // as soon as it sees no dialog.
                waitDialogShown();

                sendIpDataAndHardwareParametersToListener();

                setTaskDoneWithDelay();
            }
        });
        thread.start();

    }

    /**
     * Hardware parameters go first, then the string allowable values of the channels.
     */
    private void sendIpDataAndHardwareParametersToListener() {
        sendHardwareParamsToListener();
        sendAllowedChannelsValues_Str();
    }

    /**
     * Sends only when the controller type's helper supports string allowable values and the new
     * values differ from those ControllersManager currently holds.
     */
    private void sendAllowedChannelsValues_Str() {
        if(! ControllersHelpersFactory.getHelper(mController.getType()).hasAllowableValuesOfChannels_Str())
            return;

        LinkedHashMap<Integer, ArrayList<ChannelAllowableValue>> newAllowedChannelsValues = mParametersView.getAllowableValuesOfChannels_Str();

        Controller controllerWithActualData = ControllersManager.getInstance().getControllerByIdentifier(mController.getIdentifier());
        if(controllerWithActualData == null){
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "sendAllowedChannelsValues_Str() RETURN, controllerWithActualData == NULL");
            return;
        }

        if(ChannelAllowableValueUtils.isEqual(newAllowedChannelsValues, controllerWithActualData.getAllowableValuesOfChannels_Str()) ){
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "sendAllowedChannelsValues_Str() RETURN the new allowedChannelsValues are equal to the exist allowedChannelsValues");
            return;
        }

        mParamsListener.onTryChangeAllowedChannelsValuesStrByUser(mController.getIdentifier(), newAllowedChannelsValues);
    }

    /**
     * The mode parameter value is rewritten three times in a row, adding the block-button, mesh
     * and time-by-RTC flags, before the statistics type is added and the map is handed to the
     * listener.
     */
    private void sendHardwareParamsToListener() {
        if(mController == null){
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "sendHardwareParamsToListener() RETURN, mController == NULL");
            return;
        }

        Map<Integer, Integer> params = mParametersView.getAllControllerParameters();

        params = addBlockSystemButtonFlagToValueOfModeParam(params);

        params = addMeshFlagToValueOfModeParam(params);

        params = addTimeByRtcFlagToValueOfModeParam(params);

        addParamStatistics(params);

        mParamsListener.onTryChangeControllerParametersByUser(mController.getIdentifier(), params);
    }

    /**
     * Integer.MIN_VALUE from the statistic helper means the controller type has no statistics
     * parameter, so nothing is added.
     */
    private void addParamStatistics(Map<Integer, Integer> params) {
        int paramNumber = mController.getHelper().getStatisticHelper().getParamNumber();
        if(paramNumber == Integer.MIN_VALUE)
            return;

        int statType = getSelectedStatTypeFromSpinner();
        // Written into the map passed in, which may be a copy made by one of the flag helpers or
        // the map from the parameters view.
        params.put(paramNumber, statType);
    }

    /**
     * Applies only with hardware settings enabled and a visible block/daylight checkbox. The map
     * is returned unchanged when the mode parameter is absent.
     */
    private Map<Integer, Integer> addBlockSystemButtonFlagToValueOfModeParam(Map<Integer, Integer> params) {
        if(!mHardwareParamsEnable)
            return params;

        if(mChbBlockSystemButton == null)
            return params;

        // Firmware that has the set-time command but lacks the block-button flag keeps its mode
        // value unchanged.
        if(FirmwareHelper.isFirmwareWithCommandSetTime(mController.getFirmwareVersion())
                && ! FirmwareHelper.isFirmwareWithFlagBlockSystemButton(mController.getFirmwareVersion()))
            return params;

        Integer valOfModeParam = params.get(ControllersParametersHelper.PARAM_NUMBER_MODE_OF_CONTROLLER);//0 - is MODE parameter number
        if(valOfModeParam == null) return params;

        boolean needBlockSystemButton = mChbBlockSystemButton.isChecked();
        valOfModeParam = ControllersParametersHelper.addBlockSystemButtonFlagToValueOfModeParam(valOfModeParam, needBlockSystemButton);//0 - is MODE parameter number

        // The new mode value goes into a copy, so the map passed in stays unchanged.
        Map<Integer, Integer> newParams = new LinkedHashMap<>(params);
        newParams.put(ControllersParametersHelper.PARAM_NUMBER_MODE_OF_CONTROLLER, valOfModeParam);//0 - is MODE parameter number

        return newParams;
    }

    /**
     * Same pattern as the block-button helper: the mesh bit is packed into the mode value only for
     * firmware with the mesh flag and a visible checkbox.
     */
    private Map<Integer, Integer> addMeshFlagToValueOfModeParam(Map<Integer, Integer> params){
        if(!mHardwareParamsEnable)
            return params;

        if(mChbMesh == null)
            return params;

        if(!FirmwareHelper.isFirmwareWithFlagMesh(mController.getFirmwareVersion()))
            return params;

        Integer valOfModeParam = params.get(ControllersParametersHelper.PARAM_NUMBER_MODE_OF_CONTROLLER);//0 - is MODE parameter number
        if(valOfModeParam == null) return params;

        boolean needTurnMesh = mChbMesh.isChecked();
        valOfModeParam = ControllersParametersHelper.addMeshFlagToValueOfModeParam(valOfModeParam, needTurnMesh);//0 - is MODE parameter number

        Map<Integer, Integer> newParams = new LinkedHashMap<>(params);
        newParams.put(ControllersParametersHelper.PARAM_NUMBER_MODE_OF_CONTROLLER, valOfModeParam);//0 - is MODE parameter number

        return newParams;
    }

    /**
     * The RTC bit comes from the controller stored in ControllersManager, not from any widget, so
     * sending preserves it. It is false when that controller is missing.
     */
    private Map<Integer, Integer> addTimeByRtcFlagToValueOfModeParam(Map<Integer, Integer> params) {
        if(!mHardwareParamsEnable)
            return params;

        Integer valOfModeParam = params.get(ControllersParametersHelper.PARAM_NUMBER_MODE_OF_CONTROLLER);//0 - is MODE parameter number
        if(valOfModeParam == null) return params;

        Controller controllerSavedInDb = ControllersManager.getInstance().getControllerByIdentifier(mController.getIdentifier());
        boolean isTimeByRtc = controllerSavedInDb == null ? false : ControllersParametersHelper.isTimeByRtc(controllerSavedInDb.getParameters());
        valOfModeParam = ControllersParametersHelper.addTimeByRtcFlagToValueOfModeParam(valOfModeParam, isTimeByRtc);//0 - is MODE parameter number

        Map<Integer, Integer> newParams = new LinkedHashMap<>(params);
        newParams.put(ControllersParametersHelper.PARAM_NUMBER_MODE_OF_CONTROLLER, valOfModeParam);//0 - is MODE parameter number

        return newParams;
    }

    /**
     * The failure is reported to the model only when the parameters view has hardware params
     * enabled. The activity is then told the task is done either way.
     */
    private void onFailedSentParamsToController() {
        if(mController == null){
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "onFailedSentParamsToController() RETURN, mController == NULL");
            return;
        }

        if(mParametersView.isHardwareParamsEnable() && mController != null) {
            AppCore.getModel().onHardwareParamsSentFailed(mController.getIdentifier());
        }

        MainActivity activity = (MainActivity) getActivity();
        if(activity != null) {
            activity.onFragmentTaskDone(mController.getIdentifier());
        }
    }

    /**
     * A second thread polls every 50 ms for up to 3000 ms while the progress dialog is shown. If
     * the dialog closes after about 1200 ms, the loop ends then. It then saves the UI parameters
     * and tells the activity the task is done. The activity is fetched once at the start; if it is
     * null then, neither step runs.
     */
    private void setTaskDoneWithDelay() {
            DaemonThread thread = new DaemonThread(new Runnable() {
                @Override
                public void run() {
                    MainActivity activity = (MainActivity)getActivity();
                    if(activity == null)
                        return;

                    long needDelayMS = 3000;
                    long deadlineTimeMS = System.currentTimeMillis() + needDelayMS;
                    long curTime = System.currentTimeMillis();

                    try {
                        while (deadlineTimeMS > curTime) {
                            if (!activity.isCircleDialogShown())
                                break;
                            curTime = System.currentTimeMillis();
                            try {
                                Thread.sleep(50);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }catch (Exception e){
                        MivoLinLogWriter.getInstance().addLog(TAG_LOG + "setTaskDoneWithDelay() 1 Exception = " + e);
                    }

                    applyUiParameters();

                    try {
                        activity.onFragmentTaskDone(mController.getIdentifier());
                    }catch (Exception e){
                        MivoLinLogWriter.getInstance().addLog(TAG_LOG + "setTaskDoneWithDelay() 2 Exception = " + e);
                    }
                }
            });
            thread.start();
    }

    /**
     * Polls every 50 ms until MainActivity reports the progress dialog shown, giving up after 2000
     * ms.
     */
    private void waitDialogShown() {
        long needWaitTimeMS = 2000;
        long deadlineTimeMS = System.currentTimeMillis() + needWaitTimeMS;

        long curTime = System.currentTimeMillis();

        while(true){

            if(isCircleDialogShownInMainActivity())
                break;

            if(deadlineTimeMS <= curTime){
                break;
            }

            curTime = System.currentTimeMillis();
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns false when there is no activity or the check throws.
     */
    private boolean isCircleDialogShownInMainActivity(){
        try{
            MainActivity activity = (MainActivity)getActivity();
            if(activity == null)
                return false;
            return activity.isCircleDialogShown();
        }catch (Exception e){
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "isCircleDialogShownInMainActivity() Exception = " + e);
        }
        return false;
    }

    /**
     * Uses the Apply button's window token; any exception is logged instead of thrown.
     */
    private void hideSoftKeyboard(){

        try{
            Activity activity = getActivity();
            if(activity != null) {
                InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null)
                    imm.hideSoftInputFromWindow(mButApply.getWindowToken(), 0);
            }
        }catch (Exception e){
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "hideSoftKeyboard() Exception = " + e);
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // Registers the parameters view again each time the fragment starts, matching the removal
        // in onStop.
        if(mParametersView != null)
            setChannelStateListenerInControllerManager(mParametersView);
    }

    @Override
    public void onResume() {
        super.onResume();
        setScrollViewToPrevPosition();
    }

    /**
     * Restores the offset saved in onPause; if scrolling throws, it falls back to the top.
     */
    private void setScrollViewToPrevPosition() {
        if(mSvContainer == null)
            return;

        try{
            mSvContainer.scrollTo(0, mPrevScrollPosition);
        }catch (Exception e){
            mSvContainer.scrollTo(0, 0);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stores 0 when the scroll view was never found.
        mPrevScrollPosition = mSvContainer == null ? 0 : mSvContainer.getScrollY();
    }

    @Override
    public void onStop() {
        super.onStop();

        // Stops channel updates into the parameters view while the fragment is not visible.
        removeChannelStateListenerInControllerManager(mParametersView);
    }

    private void removeChannelStateListenerInControllerManager(Object ObjectParamsView) {
        OnChannelsAndParamsChangeListener channelsListener = null;
        try{
            channelsListener = (OnChannelsAndParamsChangeListener) ObjectParamsView;
        }catch(Exception e){}

        if(channelsListener != null){
            if(mController == null) {
                MivoLinLogWriter.getInstance().addLog(TAG_LOG + "removeChannelStateListenerInControllerManager() RETURN, mController == NULL");
                return;
            }
            ControllersManager.getInstance().removeControllerChannelsListener(mController.getIdentifier(), channelsListener);
        }
    }

    /**
     * True when there is no parameters view or it is not waiting to receive parameters.
     */
    public boolean needCloseFragmentByReceiveParams(){
        if(mParametersView == null)
            return true;
        
        return  (! mParametersView.isWaitingForReceiveParams());
    }

    /**
     * Returns an undefined identifier instead of null when no controller was resolved.
     */
    public ControllerIdentifier getControllerIdentifier(){
        if(mController == null)
            return ControllerIdentifierUtils.createUndefined();

        return mController.getIdentifier();
    }

    @Override
    public void onControllerAliasChanged(ControllerIdentifier controllerId, String newAlias) {}

    @Override
    public void onUiParametersChanged(Controller controller, Map<Integer, String> newParams) {}

    @Override
    public void onControllerFirmwareChanged(ControllerIdentifier controllerId, int newFirmwareVersion) {}

    @Override
    public boolean canBeClosed() {
        return true;
    }

    @Override
    public void onTryChangeControllerParametersByUser(
            ControllerIdentifier controllerIdentifier,
            Map<Integer, Integer> parameters) {
    }

    @Override
    public void onTryChangeIpDataByUser(
            ControllerIdentifier controllerIdentifier,
            IpData ipData) {
    }

    @Override
    public void onTryChangeAllowedChannelsValuesStrByUser(
            ControllerIdentifier controllerIdentifier,
            LinkedHashMap<Integer, ArrayList<ChannelAllowableValue>> allowableValuesOfChannelsStrByKeyOfChannel) {
    }

    /**
     * The chooser result is handled on the UI thread. A failure to dismiss the dialog is logged
     * and does not stop loading the chosen file.
     */
    @Override
    public void onSelect(String path) {
        MivoLinLogWriter.getInstance().addLog(TAG_LOG + "onSelect() path = " + path);
        postOnUiThread(new Runnable() {
            @Override
            public void run() {
                try{
                    mFileChooser.dismiss();
                }catch (Exception e){
                    MivoLinLogWriter.getInstance().addLog(TAG_LOG + "onSelect() Exception = " + e);
                }
                onUserChooseFileForIcon(path);
            }
        });
    }

    /**
     * If the image cannot be read, mIcon becomes null and the icon name is left unchanged, so the
     * previous icon, if any, is kept.
     */
    private void onUserChooseFileForIcon(String path) {
        mIcon = FileHelper.readImage(path);
        if(mIcon == null){
            onErrorReadImageFile();
            return;
        }

        // The previously stored image is kept until Apply, where storeControllerIcon removes it
        // unless another controller still uses it.
        mIconFileName = FileHelper.getFileName(path);
        initViewsOfIcon();
    }

    /**
     * Deletes the stored file only when a name is set and no other controller uses the same file.
     */
    private void removeImageIfNecessary() {
        if(mIconFileName.equals(""))
            return;

        boolean icoUsedByAnyOtherController =
                ControllersManager.getInstance().isMoreThanOneControllerUseIcon(mIconFileName);
        if(icoUsedByAnyOtherController)
            return;

        ResourceUtils.removeImage(AppCore.getContext(), mIconFileName);
    }

    private void onErrorReadImageFile() {
        String message = AppCore.getContext().getString(R.string.load_image_failed);
        ToastUtils.showErrToast(AppCore.getContext(), message, Toast.LENGTH_LONG);
    }

    /**
     * Queues the action on the main looper, even when called from the main thread.
     */
    private void postOnUiThread(Runnable action) {
        HANDLER_OF_UI_THREAD.post(action);
    }

    /**
     * No cleanup is needed before this fragment closes.
     */
    @Override
    public void doWhatNecessaryBeforeClose() {
    }
}
