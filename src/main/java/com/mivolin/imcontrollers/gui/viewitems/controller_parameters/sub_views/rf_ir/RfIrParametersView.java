/*
 * Builds and runs the RF/IR parameters screen for one controller. It inflates a main layout with a
 * visual-type spinner, an add button and a container that holds one RfIrConsoleParamsView row per
 * channels group. Adding goes through a chooser dialog whose options are shown or hidden by how
 * many RF, IR-in and IR-out channels are still free. Each choice first marks channels in
 * ControllersManager, then builds a ChannelsGroup and passes it to addGroup, which stores it and
 * appends a row. Rows report delete, activate and deactivate clicks back through the listener
 * interface; these open confirmation dialogs and forward to the app model unless hardware
 * parameters are disabled. mConsolesParamViews is kept index-aligned with the container's
 * children, and the public getters merge data from every row.
 */
package com.mivolin.imcontrollers.gui.viewitems.controller_parameters.sub_views.rf_ir;

import android.app.Activity;
import android.content.DialogInterface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.mivolin.core_1msmartphone.AppCore;
import com.mivolin.core_1msmartphone.model.channels.Channel;
import com.mivolin.core_1msmartphone.model.channels.ChannelsHelper;
import com.mivolin.core_1msmartphone.model.channels.channels_group.ChannelData;
import com.mivolin.core_1msmartphone.model.channels.channels_group.ChannelsGroup;
import com.mivolin.core_1msmartphone.model.channels.channels_group.ChannelsGroupHelper;
import com.mivolin.core_1msmartphone.model.channels.channels_group.ChannelsGroupType;
import com.mivolin.core_1msmartphone.model.channels.channels_group.ChannelsGroupsManager;
import com.mivolin.core_1msmartphone.model.controllers.Controller;
import com.mivolin.core_1msmartphone.model.controllers.ControllersHelper;
import com.mivolin.core_1msmartphone.model.controllers.ControllersManager;
import com.mivolin.core_1msmartphone.model.controllers.controller_identifier.ControllerIdentifier;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.ControllerHelperRfIrBase;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.ControllersHelpersFactory;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.types.RfIrHelper;
import com.mivolin.core_1msmartphone.model.controllers.firmware.FirmwareHelper;
import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllersParameter;
import com.mivolin.core_1msmartphone.model.controllers.systems.ControllersSystemsManager;
import com.mivolin.core_1msmartphone.model.rf_palette.RfPaletteManager;
import com.mivolin.core_1msmartphone.utils.IDGenerator;
import com.mivolin.core_1msmartphone.utils.ResourceUtils;
import com.mivolin.core_1msmartphone.utils.VibrateHelper;
import com.mivolin.core_1msmartphone.utils.log.MivoLinLogWriter;
import com.mivolin.imcontrollers.R;
import com.mivolin.imcontrollers.gui.dialogs.DialogFactory;
import com.mivolin.imcontrollers.gui.utils.ThemeHelper;
import com.mivolin.imcontrollers.gui.utils.ToastUtils;
import com.mivolin.imcontrollers.gui.utils.ViewHelper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Acts as the listener of every row it creates, passing this into each RfIrConsoleParamsView, so
 * all row button clicks come back to the methods below.
 */
public class RfIrParametersView implements RfIrConsoleParamsView.RfConsoleParamsListener {

    /**
     * Prefix of every message this class writes through MivoLinLogWriter.
     */
    private static final String TAG_LOG = "cRfIrParametersView ";
    private static final String TAG = "1m_cRfIrParametersView";

    private Activity                    mActivity;
    private LayoutInflater              mInflater;
    /**
     * Snapshot passed in by the caller. Most actions use only its identifier, alias, partner id or
     * firmware version, and re-read the current controller from ControllersManager whenever
     * channel parameters matter.
     */
    private Controller                  mController;
    /**
     * The add chooser dialog. It is kept so onClickButAdd can refuse to open a second one while it
     * is showing, and so the chooser's button handlers can dismiss it after a choice.
     */
    private AlertDialog                 mDialogAddConsoleOrButtonOrSensor;
    /**
     * Type-specific helper chosen in the constructor. It answers every "how many channels are free
     * / which numbers are next / is it activated" question asked on this screen.
     */
    private ControllerHelperRfIrBase    mRfIrControllerHelper;
    /**
     * The palette dialog. showRfPalette uses it to avoid stacking a second copy, and each palette
     * item dismisses it after handling a click.
     */
    private AlertDialog                 mDialogSelectFromPalette;
    /**
     * When true, channel and console activation, deactivation and removal of a console that has
     * activated channels are all refused with an error toast instead of reaching the model or
     * device. The flag is also handed to each row.
     */
    private boolean                     hardwareParamsDisable;
    /**
     * mPaddingS, mMarginM, mTextColorMainLight and mTextSizeNormal are resolved once in the
     * constructor and used only to style palette items in decorViewOfItemOfPalette. The two
     * dimensions are already pixels.
     */
    private int                         mPaddingS;
    private int                         mMarginM;
    private int                         mTextColorMainLight;
    private int                         mTextSizeNormal;

    private ArrayAdapter<String>        spinnerArrayAdapterVisualType;
    private View                        mMainView;

    /**
     * Holds one row per group in display order. Child i here must be row i of mConsolesParamViews,
     * because removeViewOfConsole removes the same index from both.
     */
    private ViewGroup  mChannelsParamsContainer;
    private Spinner    spVisualType;
    private View       mButAdd;
    private RfIrHelper mRfIrHelper;

    /**
     * Rows in the order they were added. addConsoleParams appends to this list and the container
     * together, and removeViewOfConsole removes from both at one index, which keeps them aligned.
     */
    private ArrayList<RfIrConsoleParamsView> mConsolesParamViews = new ArrayList<>();

    /**
     * Builds the whole view. It picks helpers by controller type, resolves style values, fills the
     * spinner, inflates the main layout without attaching it, wires the add button and creates a
     * row for every existing group. The main view appears on screen only after addToParentView.
     */
    public RfIrParametersView(
            Activity activity,
            LayoutInflater inflater,
            ViewGroup parentViewForMainView,
            Controller controller,
            boolean hardwareParamsDisable)
    {
        mActivity = activity;
        mInflater = inflater;
        mController = controller;
        this.hardwareParamsDisable = hardwareParamsDisable;

        // The factory receives null as the type when no controller is given. The resulting helper
        // supplies all channel counting rules used below.
        mRfIrControllerHelper = ControllersHelpersFactory.getRfIrHelper(controller == null ? null : controller.getType());

        // Needed before the spinner setup, which reads both the titles and the stored position
        // from it.
        mRfIrHelper = mRfIrControllerHelper.getRfIrHelper();

        mTextColorMainLight = ContextCompat.getColor(AppCore.getContext(), R.color.text_main_light);
        mTextSizeNormal = (int)ResourceUtils.getDimensionInPx(AppCore.getContext(), R.dimen.text_size_normal);
        mPaddingS = (int)ResourceUtils.getDimensionInPx(AppCore.getContext(), R.dimen.layout_padding_big);
        mMarginM = (int)ResourceUtils.getDimensionInPx(AppCore.getContext(), R.dimen.layout_margin_xl);


        ArrayList<String> listVisualTypeTitle = mRfIrHelper.getTitlesOfVisualTypes();

        // The adapter's list is the helper's title list, so spinner position i maps to visual type
        // i through getVisualTypeByPosition.
        spinnerArrayAdapterVisualType = new ArrayAdapter<>(AppCore.getContext(), R.layout.spinner_simple_item, listVisualTypeTitle);
        spinnerArrayAdapterVisualType.setDropDownViewResource(R.layout.spinner_dropdown_item);

        // Inflated against the parent with attachToRoot false so that layout params come from the
        // parent, while attaching is left to addToParentView.
        mMainView = mInflater.inflate(R.layout.params_gate_rf_ir, parentViewForMainView, false);

        mChannelsParamsContainer = (ViewGroup) mMainView.findViewById(R.id.ll_params_rf_ir);

        spVisualType = (Spinner) mMainView.findViewById(R.id.sp_params_visual_type);
        // The initial selection comes from the stored visual-type parameter. initSpinner replaces
        // an out-of-range position with 0.
        initSpinner(
                spVisualType,
                spinnerArrayAdapterVisualType,
                mRfIrHelper.getPositionVisualType(mController.getParameters()));


        mButAdd = mMainView.findViewById(R.id.params_but_add);
        // Must run after mButAdd is found. It hides the button when nothing is left to add.
        setVisibilityOfButAddByControllerParams();
        mButAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VibrateHelper.vibrateIfNecessary();

                onClickButAdd();
            }
        });

        // Rows for already stored groups are created last, once the container and helpers exist.
        addConsolesParams();
    }

    /**
     * Only positions at or past the end are replaced. For example, with 3 titles a stored position
     * of 5 selects item 0, while position 2 is kept.
     */
    private void initSpinner(Spinner spinner, ArrayAdapter<String> spinnerAdapter, int newPositionSelectedItem) {
        spinner.setAdapter(spinnerAdapter);
        spinner.setSelection(newPositionSelectedItem >= spinnerAdapter.getCount() ? 0 : newPositionSelectedItem);
    }

    /**
     * Forwards the visibility value unchanged to each row's speech-tag views.
     */
    public void setVisibilitySpeechElements(int visibility) {
        for(RfIrConsoleParamsView consoleView : mConsolesParamViews) {
            consoleView.setVisibilityForSpeechTags(visibility);
        }
    }




    /**
     * Recomputes add-button visibility from the controller's current parameters. If the controller
     * is no longer known, the visibility is left as it was.
     */
    private void setVisibilityOfButAddByControllerParams() {

        Controller controller = ControllersManager.getInstance().getControllerByIdentifier(mController.getIdentifier());
        if(controller == null) {
            return;
        }

        boolean isAllRfChannelsAdded = mRfIrControllerHelper.isAllRfChannelsAdded(controller.getParameters());
        boolean isAllIrChannelsAdded = mRfIrControllerHelper.isAllIrChannelsAdded(controller.getParameters());

        // The button is hidden only when both kinds are full. For example, all RF channels taken
        // but one IR channel free leaves it visible.
        boolean canBanAddNewChannels = isAllRfChannelsAdded && isAllIrChannelsAdded;
        int visibility = canBanAddNewChannels ? View.GONE : View.VISIBLE;

        mButAdd.setVisibility(visibility);
    }


    /**
     * Entry point of the add flow, also reached when the palette dialog is cancelled so the user
     * returns to the chooser. A zero free count ends the flow with a toast before any dialog is
     * considered.
     */
    private void onClickButAdd()
    {
        Controller controller = ControllersManager.getInstance().getControllerByIdentifier(mController.getIdentifier());
        if(controller == null) {
            return;
        }

        int countOfNotAddedChannels = mRfIrControllerHelper.getCountOfNotAddedChannels(controller.getParameters());
        if(countOfNotAddedChannels == 0) {
            notifyUserAllChannelsAreAddedAlready();
            return;
        }

        // Prevents a second chooser from stacking over one that is already open, for example after
        // a quick double tap.
        if(mDialogAddConsoleOrButtonOrSensor != null && mDialogAddConsoleOrButtonOrSensor.isShowing()) {
            return;
        }

        // Passes the freshly read parameters so the chooser's counts match the current state
        // rather than the constructor snapshot.
        showDialogAddConsoleOrButtonOrSensor(controller.getParameters());
    }


    private void notifyUserAllChannelsAreAddedAlready() {
        String message = AppCore.getContext().getString(R.string.rf_all_channels_added_already);
        ToastUtils.showErrToast(AppCore.getContext(), message, Toast.LENGTH_LONG);
    }








    /**
     * Builds the chooser. Each option is visible only if enough channels of its kind are free: one
     * for an RF sensor or button, two, three or four for the RF consoles, one IR-in for the IR
     * sensor and one IR-out for the IR button. For example, with 3 free RF channels the 4-button
     * console is hidden and the other RF options show.
     */
    private void showDialogAddConsoleOrButtonOrSensor(Collection<ControllersParameter> controllerParameters)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity, ThemeHelper.getIdInResourceAlertDialogTheme());

        builder.setCustomTitle( createDialogTitleForAddConsoleOrButtonOrSensor() );

        View dialogView = mInflater.inflate(R.layout.dialog_add_console_or_button_or_sensor, null);
        builder.setView(dialogView);

        // One RF count feeds all five RF options, so they are all judged against the same
        // snapshot.
        int countOfNotAddedChannelsRf = mRfIrControllerHelper.getCountOfNotAddedChannelsRf(controllerParameters);
        initButAddSensorRf_Standard(dialogView, countOfNotAddedChannelsRf);

        initButAddButtonRf_Standard(dialogView, countOfNotAddedChannelsRf);

        initButAddConsole2ButtonsRf_Standard(dialogView, countOfNotAddedChannelsRf);
        initButAddConsole3ButtonsRf_Standard(dialogView, countOfNotAddedChannelsRf);
        initButAddConsole4ButtonsRf_Standard(dialogView, countOfNotAddedChannelsRf);

        // Unlike the others, the palette option does not depend on a count. Its checks happen only
        // when it is clicked.
        initButAddConsoleRf_Palette(dialogView);


        int countOfNotAddedChannelsIr_In = mRfIrControllerHelper.getCountOfNotAddedChannelsIr_In(controllerParameters);
        initButAddSensorIr(dialogView, countOfNotAddedChannelsIr_In);

        int countOfNotAddedChannelsIr_Out = mRfIrControllerHelper.getCountOfNotAddedChannelsIr_Out(controllerParameters);
        initButAddButtonIr(dialogView, countOfNotAddedChannelsIr_Out);


        // Assigned before show() because the option click handlers dismiss the dialog through this
        // field.
        mDialogAddConsoleOrButtonOrSensor = builder.create();

        mDialogAddConsoleOrButtonOrSensor.show();
    }


    /**
     * Inflates the shared title layout and sets its text. The cast requires the root of
     * dialog_title to be a TextView.
     */
    private View createDialogTitle(final String title) {
        View dialogTitle = mActivity.getLayoutInflater().inflate(R.layout.dialog_title, null);
        ((TextView)dialogTitle).setText(title);
        return dialogTitle;
    }


    /**
     * Same title layout as createDialogTitle, using the stored inflater and the "add" string.
     */
    private View createDialogTitleForAddConsoleOrButtonOrSensor() {
        View dialogTitle = mInflater.inflate(R.layout.dialog_title, null);
        String title = AppCore.getContext().getString(R.string.but_add);
        ((TextView)dialogTitle).setText(title);
        return dialogTitle;
    }

    /**
     * Title for the palette dialog, built the same way as the chooser title.
     */
    private View createDialogTitleForSelectFromPalette() {
        View dialogTitle = mInflater.inflate(R.layout.dialog_title, null);
        String title = AppCore.getContext().getString(R.string.select_from_palette_dialog_title);
        ((TextView)dialogTitle).setText(title);
        return dialogTitle;
    }




    /**
     * The RF sensor option needs at least one free RF channel. Otherwise it is hidden and gets no
     * click handler.
     */
    private void initButAddSensorRf_Standard(View dialogView, int countOfNotAddedChannels) {
        View but = dialogView.findViewById(R.id.but_add_sensor_rf);
        if(countOfNotAddedChannels < 1) {
            but.setVisibility(View.GONE);
        }
        else {
            but.setVisibility(View.VISIBLE);
            but.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    VibrateHelper.vibrateIfNecessary();

                    // Runs the add before dismissing the chooser. Dismissing instead of cancelling
                    // does not trigger any cancel listener.
                    onUserTryAddSensorRf_Standard();
                    mDialogAddConsoleOrButtonOrSensor.dismiss();
                }
            });
        }
    }

    /**
     * Same threshold as the sensor option: at least one free RF channel, which will be marked as
     * output.
     */
    private void initButAddButtonRf_Standard(View dialogView, int countOfNotAddedChannels) {
        View but = dialogView.findViewById(R.id.but_add_button_rf);
        if(countOfNotAddedChannels < 1) {
            but.setVisibility(View.GONE);
        }
        else {
            but.setVisibility(View.VISIBLE);
            but.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    VibrateHelper.vibrateIfNecessary();

                    onUserTryAddButtonRf_Standard();
                    mDialogAddConsoleOrButtonOrSensor.dismiss();
                }
            });
        }
    }

    /**
     * A two-button console needs at least two free RF channels. The three- and four-button options
     * below apply thresholds of 3 and 4.
     */
    private void initButAddConsole2ButtonsRf_Standard(View dialogView, int countOfNotAddedChannels) {
        View but = dialogView.findViewById(R.id.but_add_console_2buttons);
        if(countOfNotAddedChannels < 2) {
            but.setVisibility(View.GONE);
        }
        else {
            but.setVisibility(View.VISIBLE);
            but.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    VibrateHelper.vibrateIfNecessary();

                    // The count passed here is how many RF channels onUserTryAddConsole_Standard
                    // will request.
                    onUserTryAddConsole_Standard(2);
                    mDialogAddConsoleOrButtonOrSensor.dismiss();
                }
            });
        }
    }

    private void initButAddConsole3ButtonsRf_Standard(View dialogView, int countOfNotAddedChannels) {
        View but = dialogView.findViewById(R.id.but_add_console_3buttons);
        if(countOfNotAddedChannels < 3) {
            but.setVisibility(View.GONE);
        }
        else {
            but.setVisibility(View.VISIBLE);
            but.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    VibrateHelper.vibrateIfNecessary();

                    onUserTryAddConsole_Standard(3);
                    mDialogAddConsoleOrButtonOrSensor.dismiss();
                }
            });
        }
    }

    private void initButAddConsole4ButtonsRf_Standard(View dialogView, int countOfNotAddedChannels) {
        View but = dialogView.findViewById(R.id.but_add_console_4buttons);
        if(countOfNotAddedChannels < 4) {
            but.setVisibility(View.GONE);
        }
        else {
            but.setVisibility(View.VISIBLE);
            but.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    VibrateHelper.vibrateIfNecessary();

                    onUserTryAddConsole_Standard(4);
                    mDialogAddConsoleOrButtonOrSensor.dismiss();
                }
            });
        }
    }




    /**
     * Always shown. Whether the firmware supports typed channels groups is checked only on click,
     * and the chooser is dismissed in both outcomes.
     */
    private void initButAddConsoleRf_Palette(View dialogView) {

        View but = dialogView.findViewById(R.id.but_add_from_palette);

        but.setVisibility(View.VISIBLE);
        but.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VibrateHelper.vibrateIfNecessary();

                // Palette consoles are created with a ChannelsGroupType, so firmware without typed
                // groups only gets a toast asking for an update.
                boolean withTypeOfChannelsGroups = FirmwareHelper.isFirmwareWithTypeOfChannelsGroups(mController.getFirmwareVersion());

                if(withTypeOfChannelsGroups) {
                    onUserTryAddConsole_Palette();
                }
                else {
                    notifyUserUpdateFirmware();
                }

                mDialogAddConsoleOrButtonOrSensor.dismiss();
            }
        });
    }

    /**
     * Error toast asking the user to update firmware, shown when the palette is chosen on firmware
     * without typed groups.
     */
    private void notifyUserUpdateFirmware() {
        String message = AppCore.getContext().getString(R.string.need_update_firmware);
        ToastUtils.showErrToast(AppCore.getContext(), message, Toast.LENGTH_LONG);
    }






    /**
     * Takes the next free RF number, marks it as input with a default name, then builds the group.
     * Marking comes first so that the channel looked up in
     * addSensorViewForNotActivatedChannel_Standard already carries the name set here.
     */
    private void onUserTryAddSensorRf_Standard() {
        Controller controller = ControllersManager.getInstance().getControllerByIdentifier(mController.getIdentifier());
        if(controller == null) {
            return;
        }

        int channelNumb = mRfIrControllerHelper.getNumberOfNextNotAddedChannelRf(controller.getParameters());

        ControllersManager.getInstance().setRfChannelAsInAndSetDefaultNameOfChannel(mController.getIdentifier(), channelNumb);

        addSensorViewForNotActivatedChannel_Standard(channelNumb);
    }

    /**
     * Builds a one-channel Standard group named after the channel and stores it with a row. It is
     * shared by RF and IR sensors. If the channel cannot be found, the group name is an empty
     * string.
     */
    private void addSensorViewForNotActivatedChannel_Standard(int channelNumber) {
        Controller controllerWithActualData = ControllersManager.getInstance().getControllerByIdentifier(mController.getIdentifier());
        if(controllerWithActualData == null) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "addSensorViewForNotActivatedChannel_Standard() RETURN, controllerWithActualData == NULL, mController.getIdentifier() = " + mController.getIdentifier());
            return;
        }

        Channel channel = ChannelsHelper.getChannelByNumb(controllerWithActualData.getChannels(), channelNumber);
        String channelName = (channel == null ? "" : channel.getName());

        ChannelData channelData = new ChannelData(mController.getIdentifier(), channelNumber);

        // The id and system key are taken just before creation, so the id reflects every row added
        // so far.
        int nextIdInGroupData = createNextIdInGroupData();
        String systemKeyForChannelsGroup = getSystemKeyForChannelsGroup();

        ChannelsGroup group = ChannelsGroupsManager.getInstance().createNewGroup(channelData, channelName, nextIdInGroupData, systemKeyForChannelsGroup, ChannelsGroupType.Standard);
        addGroup(group);
    }

    /**
     * Collects the group-data ids of the rows currently on this screen and asks IDGenerator for
     * the first one not among them. Groups without a row here do not take part in the choice.
     */
    private int createNextIdInGroupData() {
        Set<Integer> idsInGroupsData = new HashSet<>();

        for(RfIrConsoleParamsView consoleParamsView : mConsolesParamViews) {
            idsInGroupsData.add(consoleParamsView.getIdInGroupsData());
        }

        return IDGenerator.getFirstFreeId(idsInGroupsData);
    }




    /**
     * Same as the RF sensor path except the channel is marked as output.
     */
    private void onUserTryAddButtonRf_Standard() {
        Controller controller = ControllersManager.getInstance().getControllerByIdentifier(mController.getIdentifier());
        if(controller == null) {
            return;
        }

        int channelNumb = mRfIrControllerHelper.getNumberOfNextNotAddedChannelRf(controller.getParameters());

        ControllersManager.getInstance().setRfChannelAsOutAndSetDefaultNameOfChannel(mController.getIdentifier(), channelNumb);

        addButtonViewForNotActivatedChannel_Standard(channelNumb);
    }

    /**
     * Builds the group exactly as the sensor variant does. The in/out direction was already set on
     * the channel by the caller, so nothing here depends on it.
     */
    private void addButtonViewForNotActivatedChannel_Standard(int channelNumber) {
        Controller controllerWithActualData = ControllersManager.getInstance().getControllerByIdentifier(mController.getIdentifier());
        if(controllerWithActualData == null) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "addButtonViewForNotActivatedChannel_Standard() RETURN, controllerWithActualData == NULL, mController.getIdentifier() = " + mController.getIdentifier());
            return;
        }

        Channel channel = ChannelsHelper.getChannelByNumb(controllerWithActualData.getChannels(), channelNumber);
        String channelName = (channel == null ? "" : channel.getName());

        ChannelData channelData = new ChannelData(mController.getIdentifier(), channelNumber);

        int nextIdInGroupData = createNextIdInGroupData();
        String systemKeyForChannelsGroup = getSystemKeyForChannelsGroup();

        ChannelsGroup group = ChannelsGroupsManager.getInstance().createNewGroup(channelData, channelName, nextIdInGroupData, systemKeyForChannelsGroup, ChannelsGroupType.Standard);
        addGroup(group);
    }

    /**
     * Every group created on this screen is tagged with the system that is active at creation
     * time.
     */
    private String getSystemKeyForChannelsGroup() {
       return ControllersSystemsManager.getInstance().getActiveSystemKey();
    }




    /**
     * Requests countOfChannels next free RF numbers. If fewer come back, for example 3 of 4
     * requested, only a toast is shown and no channel is changed. Otherwise all of them are marked
     * as outputs before the group is built.
     */
    private void onUserTryAddConsole_Standard(int countOfChannels) {
        Controller controller = ControllersManager.getInstance().getControllerByIdentifier(mController.getIdentifier());
        if(controller == null) {
            return;
        }

        ArrayList<Integer> channelsNumbers = mRfIrControllerHelper.getNumbersOfNextNotAddedChannelRf(controller.getParameters(), countOfChannels);

        if(channelsNumbers.size() < countOfChannels) {
            notifyUserNotAddedChannelsAbsentForConsole();
        }
        else {
            // Unlike single sensors and buttons, no per-channel default names are set here. The
            // console gets a group-level default name instead.
            ControllersManager.getInstance().setRfChannelsAsOut(mController.getIdentifier(), channelsNumbers);
            addConsoleViewForNotActivatedChannels_Standard(channelsNumbers);
        }
    }

    /**
     * Offers palette types that fit in the current number of free RF channels for this
     * controller's partner id. With 2 free channels, only types of at most two channels can
     * appear; an empty result ends with a toast.
     */
    private void onUserTryAddConsole_Palette() {
        Controller controller = ControllersManager.getInstance().getControllerByIdentifier(mController.getIdentifier());
        if(controller == null) {
            return;
        }

        int countOfNotAddedChannels = mRfIrControllerHelper.getCountOfNotAddedChannelsRf(controller.getParameters());

        LinkedHashSet<ChannelsGroupType> palette = RfPaletteManager.getInstance().getPaletteItemsByMaxCountOfChannelsAndPartnerId(countOfNotAddedChannels, mController.getPartnerId());

        if(palette.size() == 0) {
            notifyUserNotAddedChannelsAbsentForConsole();
        }
        else {
            showRfPalette(palette);
        }
    }









    /**
     * Shows one clickable entry per palette type, in the set's iteration order. Cancelling with
     * back or outside touch reopens the chooser through onClickButAdd, while dismissal after an
     * item click does not, since only cancelling fires the cancel listener.
     */
    private void showRfPalette(LinkedHashSet<ChannelsGroupType> palette) {
        MivoLinLogWriter.getInstance().addLog(TAG_LOG + "showRfPalett() palette.size = " + palette.size());

        // Guards against opening a second palette while one is visible.
        if(mDialogSelectFromPalette != null && mDialogSelectFromPalette.isShowing()) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "showRfPalette() RETURN, already shown");
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity, ThemeHelper.getIdInResourceAlertDialogTheme());

        View dialogTitle = createDialogTitleForSelectFromPalette();
        builder.setCustomTitle(dialogTitle);

        View dialogView = mInflater.inflate(R.layout.dialog_select_from_palette, null);
        builder.setView(dialogView);
        
        LinearLayout container = (LinearLayout) dialogView.findViewById(R.id.ll_select_from_palette_container);

        for(final ChannelsGroupType item : palette) {
            View viewOfItem = createViewOfItemOfPalette(item);
            container.addView(viewOfItem);
        }


        mDialogSelectFromPalette = builder.create();
        mDialogSelectFromPalette.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                onClickButAdd();
            }
        });
        mDialogSelectFromPalette.show();
    }
    
    
    /**
     * Builds one entry view. A click adds that type, then dismisses the dialog currently stored in
     * mDialogSelectFromPalette.
     */
    private View createViewOfItemOfPalette(final ChannelsGroupType item) {
        TextView view = (TextView) mActivity.getLayoutInflater().inflate(R.layout.item_button, null);

        view.setText(item.getTitle());

        decorViewOfItemOfPalette(view);

        view.setClickable(true);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VibrateHelper.vibrateIfNecessary();

                onUserTryAddItemOfPalette(item);
                mDialogSelectFromPalette.dismiss();
            }
        });
        
        return view;
    }

    /**
     * Applies the pixel values resolved in the constructor. COMPLEX_UNIT_PX is used because
     * mTextSizeNormal is already in pixels, and the bottom margin separates stacked entries.
     */
    private void decorViewOfItemOfPalette(TextView view) {

        view.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextSizeNormal);
        view.setTextColor(mTextColorMainLight);

        view.setGravity(Gravity.CENTER);

        view.setPadding(mPaddingS, mPaddingS, mPaddingS, mPaddingS);

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.setMargins(0, 0, 0, mMarginM);

        view.setLayoutParams(lp);

    }


    /**
     * Re-reads free RF numbers for the type's channel count, because the state may have changed
     * since the palette was built. The type decides whether the channels become outputs or inputs,
     * and it also supplies their default names before the group is created.
     */
    private void onUserTryAddItemOfPalette(ChannelsGroupType type) {

        Controller controller = ControllersManager.getInstance().getControllerByIdentifier(mController.getIdentifier());
        if(controller == null) {
            return;
        }

        ArrayList<Integer> channelsNumbers = mRfIrControllerHelper.getNumbersOfNextNotAddedChannelRf(controller.getParameters(), type.getChannelsCount());

        if(channelsNumbers.size() < type.getChannelsCount()) {
            notifyUserNotAddedChannelsAbsentForConsole();
        }
        else {
            if(type.isOutChannels()) {
                ControllersManager.getInstance().setRfChannelsAsOut(mController.getIdentifier(), channelsNumbers);
            }
            else {
                ControllersManager.getInstance().setRfChannelsAsIn(mController.getIdentifier(), channelsNumbers);
            }
            ControllersManager.getInstance().setDefaultNamesOfChannels_RfPalette(mController.getIdentifier(), channelsNumbers, type);

            addConsoleViewForNotActivatedChannels_Palette(type, channelsNumbers);
        }
    }


    private void notifyUserNotAddedChannelsAbsentForConsole() {
        String message = AppCore.getContext().getString(R.string.rf_not_added_channels_absent_for_console);
        ToastUtils.showErrToast(AppCore.getContext(), message, Toast.LENGTH_LONG);
    }




    /**
     * Builds a palette console: the group name is derived from the type's default name with the
     * single-channel flag false, and the group keeps the palette type instead of Standard.
     */
    private void addConsoleViewForNotActivatedChannels_Palette(ChannelsGroupType channelsGroupType, ArrayList<Integer> channelsNumbers) {
        String defaultName = channelsGroupType.getDefaultName();
        String groupName = ChannelsGroupsManager.getInstance().createDefaultNameForNewGroup(mController, false, defaultName);
        LinkedHashSet<ChannelData> channelsDataSorted = ControllersHelper.createChannelsDataOfAllChannelsOfController(mController, channelsNumbers);
        int nextIdInGroupData = createNextIdInGroupData();
        String systemKeyForChannelsGroup = getSystemKeyForChannelsGroup();

        ChannelsGroup group = ChannelsGroupsManager.getInstance().createNewGroup(channelsDataSorted, groupName, nextIdInGroupData, systemKeyForChannelsGroup, channelsGroupType);
        addGroup(group);
    }


    /**
     * Builds a Standard console named from the generic console title. The single-channel flag is
     * true only for a list of one number, and the shown callers pass two to four.
     */
    private void addConsoleViewForNotActivatedChannels_Standard(ArrayList<Integer> channelsNumbers) {
        boolean isOneChannelInGroup = channelsNumbers.size() == 1;
        String defaultGroupNameFull = AppCore.getContext().getString(R.string.default_group_title_console);
        String groupName = ChannelsGroupsManager.getInstance().createDefaultNameForNewGroup(mController, isOneChannelInGroup, defaultGroupNameFull);
        LinkedHashSet<ChannelData> channelsData = ControllersHelper.createChannelsDataOfAllChannelsOfController(mController, channelsNumbers);

        int nextIdInGroupData = createNextIdInGroupData();
        String systemKeyForChannelsGroup = getSystemKeyForChannelsGroup();

        ChannelsGroup group = ChannelsGroupsManager.getInstance().createNewGroup(channelsData, groupName, nextIdInGroupData, systemKeyForChannelsGroup, ChannelsGroupType.Standard);
        addGroup(group);
    }



    /**
     * Stores the group on the controller first, then adds its row. This makes the new row's id
     * visible to the next createNextIdInGroupData call.
     */
    private void addGroup(ChannelsGroup group) {
        ControllersManager.getInstance().addChannelsGroup_GateRf(mController.getIdentifier(), group);
        addConsoleParams(group);
    }





    /**
     * Creates rows for the controller's stored groups in the order the manager sorts them for
     * display.
     */
    private void addConsolesParams() {
        for(ChannelsGroup group : ChannelsGroupsManager.getInstance().getChannelsGroupsSortedForDisplay(mController)) {
            addConsoleParams(group);
        }
    }

    /**
     * Appends a new row at the end of both the row list and the container, which keeps their
     * indexes aligned.
     */
    public void addConsoleParams(ChannelsGroup channelsGroup) {
        RfIrConsoleParamsView view = new RfIrConsoleParamsView(
                mActivity,
                channelsGroup,
                mInflater,
                this,
                mController.getAlias(),
                hardwareParamsDisable,
                mRfIrControllerHelper,
                null);

        mConsolesParamViews.add(view);

        mChannelsParamsContainer.addView(view, mChannelsParamsContainer.getChildCount());
    }






    /**
     * IR sensor option, judged by the IR-in count. The listener is attached to the same view found
     * by id just above.
     */
    private void initButAddSensorIr(View dialogView, int countOfNotAddedChannels)
    {
        View but = dialogView.findViewById(R.id.but_add_sensor_ir);
        if(countOfNotAddedChannels < 1) {
            but.setVisibility(View.GONE);
        }
        else {
            but.setVisibility(View.VISIBLE);
            dialogView.findViewById(R.id.but_add_sensor_ir).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    VibrateHelper.vibrateIfNecessary();

                    onUserTryAddSensorIr();
                    mDialogAddConsoleOrButtonOrSensor.dismiss();
                }
            });
        }
    }


    /**
     * IR button option, judged by the IR-out count.
     */
    private void initButAddButtonIr(View dialogView, int countOfNotAddedChannels)
    {
        View but = dialogView.findViewById(R.id.but_add_button_ir);
        if(countOfNotAddedChannels < 1) {
            but.setVisibility(View.GONE);
        }
        else {
            but.setVisibility(View.VISIBLE);
            but.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    VibrateHelper.vibrateIfNecessary();

                    onUserTryAddButtonIr();
                    mDialogAddConsoleOrButtonOrSensor.dismiss();
                }
            });
        }
    }



    /**
     * Differs from the RF sensor path only in where the channel number comes from. The same
     * ControllersManager call marks it as input and the same builder creates its group.
     */
    private void onUserTryAddSensorIr() {
        Controller controller = ControllersManager.getInstance().getControllerByIdentifier(mController.getIdentifier());
        if(controller == null) {
            return;
        }

        int channelNumb = mRfIrControllerHelper.getNumberOfNextNotAddedChannelIrIn(controller.getParameters());

        ControllersManager.getInstance().setRfChannelAsInAndSetDefaultNameOfChannel(mController.getIdentifier(), channelNumb);

        addSensorViewForNotActivatedChannel_Standard(channelNumb);
    }


    /**
     * Uses the next free IR-out number, then follows the same output and group steps as the RF
     * button path.
     */
    private void onUserTryAddButtonIr() {
        Controller controller = ControllersManager.getInstance().getControllerByIdentifier(mController.getIdentifier());
        if(controller == null) {
            return;
        }

        int channelNumb = mRfIrControllerHelper.getNumberOfNextNotAddedChannelIrOut(controller.getParameters());

        ControllersManager.getInstance().setRfChannelAsOutAndSetDefaultNameOfChannel(mController.getIdentifier(), channelNumb);

        addButtonViewForNotActivatedChannel_Standard(channelNumb);
    }





    /**
     * Maps the selected spinner position to a visual type value through the helper and returns it
     * as text. Any exception along the way is logged and yields "0".
     */
    public String getVisualType() {
        int position = 0;

        try {
            position = spVisualType.getSelectedItemPosition();

            return String.valueOf( mRfIrHelper.getVisualTypeByPosition(position) );
        }
        catch (Exception e)
        {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getVisualType() Exception = " + e);
            return String.valueOf(0);
        }
    }



    /**
     * A missing checkbox is treated the same as an unchecked one: both give "gone".
     */
    private String getVisibilityOfChannel(CheckBox cb) {
        if(cb == null) {
            return "gone";
        }
        else {
            return cb.isChecked() ? "visible" : "gone";
        }
    }



    /**
     * Merges the channel names of all rows into one map. If two rows return the same key, the
     * value from the row later in display order is kept.
     */
    public Map<Integer, String> getNamesOfChannels()
    {
        Map<Integer, String> mapChannelsNames = new HashMap<>();

        for(RfIrConsoleParamsView consoleParamsView : mConsolesParamViews) {
            Map<Integer, String> channelsNames_ConsoleParamsView = consoleParamsView.getNamesOfChannels();
            mapChannelsNames.putAll(channelsNames_ConsoleParamsView);
        }

        return mapChannelsNames;
    }




    /**
     * Merges speech tags from all rows. On equal keys the later row wins, as in
     * getNamesOfChannels.
     */
    public Map<Integer, String> getSpeechTagsOfChannelsCommands()
    {
        Map<Integer, String> mapSpeechTagChannelCommands = new HashMap<>();

        for(RfIrConsoleParamsView consoleParamsView : mConsolesParamViews) {
            Map<Integer, String> speechTags = consoleParamsView.getSpeechTagsOfChannelsCommands();
            mapSpeechTagChannelCommands.putAll(speechTags);
        }

        return mapSpeechTagChannelCommands;
    }




    /**
     * Merges command titles from all rows. On equal keys the later row's list replaces the earlier
     * one.
     */
    public Map<Integer, ArrayList<String>> getAllCommandsTitles()
    {
        Map<Integer, ArrayList<String>> mapCommandsTitles = new HashMap<>();

        for(RfIrConsoleParamsView consoleParamsView : mConsolesParamViews) {
            Map<Integer, ArrayList<String>> consolesMap = consoleParamsView.getAllCommandsTitles();
            mapCommandsTitles.putAll(consolesMap);
        }

        return mapCommandsTitles;
    }




    /**
     * Lets each row update text that includes the controller alias.
     */
    public void onControllerAliasChanged(String oldControllerAlias, String newControllerAlias) {

        for(RfIrConsoleParamsView consoleParamsView : mConsolesParamViews) {
            consoleParamsView.onChangedControllerAlias(oldControllerAlias, newControllerAlias);
        }
    }




    /**
     * Rows expect activated channel numbers keyed by controller, so the set for this controller is
     * wrapped in a one-entry map and sent to every row.
     */
    public void updateActivationStateOfChannels(Collection<ControllersParameter> controllersParameters) {

        LinkedHashSet<Integer> numbersOfActivatedChannels = mRfIrControllerHelper.getNumbersOfActivatedChannels(controllersParameters);
        Map<ControllerIdentifier, Collection<Integer>> mapActivatedChannels = new HashMap<>();
        mapActivatedChannels.put(mController.getIdentifier(), numbersOfActivatedChannels);

        for(RfIrConsoleParamsView consoleParamsView : mConsolesParamViews) {
            consoleParamsView.updateActivationStatus(mapActivatedChannels);
        }
    }








    /**
     * A delete click from a row only opens the confirmation dialog. Nothing is removed before the
     * user confirms.
     */
    @Override
    public void onClickButDelete(String keyOfChannelsGroup) {
        showDialogConfirmRemoveConsole(keyOfChannelsGroup);
    }

    /**
     * Confirms removal of a console. A missing group or null name shows an empty name in the
     * message. The buttons are restyled in onShow because they only exist once the dialog is
     * shown.
     */
    private void showDialogConfirmRemoveConsole(final String keyOfChannelsGroup) {

        ChannelsGroup group = ChannelsGroupsManager.getInstance().getChannelsGroupByKey(keyOfChannelsGroup);
        String groupName = (group != null && group.name != null) ? group.name : "";

        String title = AppCore.getContext().getString(R.string.params_rf_console_remove_dialog_title);
        View dialogTitle = createDialogTitle(title);

        String message = AppCore.getContext().getString(R.string.params_rf_console_remove_dialog_message, groupName);

        String dialogBtnRemoveText = AppCore.getContext().getString(R.string.but_remove);
        String dialogBtnCancelText = AppCore.getContext().getString(R.string.but_cancel);

        final android.app.AlertDialog dialog = new android.app.AlertDialog.Builder(mActivity, ThemeHelper.getIdInResourceAlertDialogTheme())
                .setCustomTitle(dialogTitle)
                .setMessage(message)
                .setPositiveButton(dialogBtnRemoveText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        VibrateHelper.vibrateIfNecessary();
                        tryRemoveConsole(keyOfChannelsGroup);// Если нет активных каналов, сразу удаляем данные группы и совсем убираем отображение консоли.
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(dialogBtnCancelText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        VibrateHelper.vibrateIfNecessary();
                        dialog.dismiss();
                    }
                })
                .create();

        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                ViewHelper.decorButtonsOfAlertDialogByCurrentTheme(AppCore.getContext(), dialog);
            }
        });

        dialog.show();
    }

    /**
     * In the activated branch, the group data and the row stay in place here. Only
     * removeConsoleWithOptionalSendCommandToDevice removes the row and refreshes the add button.
     */
    private void tryRemoveConsole(String keyOfChannelsGroup) {
        boolean anyChannelOfGroupActivated = ChannelsGroupsManager.getInstance().isAnyChannelOfGroupActivated(keyOfChannelsGroup);
        MivoLinLogWriter.getInstance().addLog(TAG_LOG + "tryRemoveConsole() keyOfChannelsGroup = " + keyOfChannelsGroup + ", anyChannelOfGroupActivated = " + anyChannelOfGroupActivated);
        // если все каналы группы неактивны, удаление можем установить как в сохраненных данных так и на экране сразу без отправки команды на удаление канала с контроллера
        // иначе - пытаемся отправить команду на удаление на контроллер
        if(anyChannelOfGroupActivated) {
            tryRemoveConsoleWithActivatedChannel(keyOfChannelsGroup);
        }
        else {
            removeConsoleWithOptionalSendCommandToDevice(keyOfChannelsGroup);
        }
    }

    /**
     * With hardware parameters disabled, no command is sent and the user is told that the named
     * controller cannot be changed.
     */
    private void tryRemoveConsoleWithActivatedChannel(String keyOfChannelsGroup) {
        if(hardwareParamsDisable)
        {
            notifyUserCannotRemoveConsole_HardwareParamsDisable();
        }
        else {
            sendCommandToDeviceOfRemoveConsole(keyOfChannelsGroup);
        }
    }

    private void notifyUserCannotRemoveConsole_HardwareParamsDisable() {
        String errorMessage = AppCore.getContext().getString(R.string.params_rf_console_remove_failed_controller_inactive, mController.getAlias());
        ToastUtils.showErrToast(AppCore.getContext(), errorMessage, Toast.LENGTH_LONG);
    }

    /**
     * Sends the removal command to the controller for this group key.
     */
    private void sendCommandToDeviceOfRemoveConsole(String keyOfChannelsGroup) {
        MivoLinLogWriter.getInstance().addLog(TAG_LOG + "sendCommandToDeviceOfRemoveConsole() call sendCommandRemoveChannelsGroup_GateRf() keyOfChannelsGroup = " + keyOfChannelsGroup);
        //вызываем метод без дальнейшего удаления group данных
        ControllersManager.getInstance().sendCommandRemoveChannelsGroup_GateRf(mController.getIdentifier(), keyOfChannelsGroup);
    }

    /**
     * Removes the group's data first, then its row, then recomputes the add button. That order
     * lets the visibility check see the channels just freed.
     */
    public void removeConsoleWithOptionalSendCommandToDevice(String keyOfChannelsGroup) {
        MivoLinLogWriter.getInstance().addLog(TAG_LOG + "removeConsoleWithOptionalSendCommandToDevice() call removeChannelsGroupWithOptionalSendCommandToDevice_GateRf() keyOfChannelsGroup = " + keyOfChannelsGroup);
        //вызываем метод с дальнейшим удалением group данных
        ControllersManager.getInstance().removeChannelsGroupWithOptionalSendCommandToDevice_GateRf(mController.getIdentifier(), keyOfChannelsGroup);
        removeViewOfConsole(keyOfChannelsGroup);
        setVisibilityOfButAddByControllerParams();
    }





    /**
     * Uses the controller named in the channel data. An already activated channel asks for
     * confirmation before being activated again; otherwise activation starts right away.
     */
    @Override
    public void onClickActivateChannel(ChannelData channelData)
    {
        Controller controller = ControllersManager.getInstance().getControllerByIdentifier(channelData.controllerIdentifier);
        if(controller == null) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "onClickActivateChannel() RETURN, controllerWithActualData == NULL, controllerIdentifier = " + channelData.controllerIdentifier);
            return;
        }

        boolean isChannelActivated = mRfIrControllerHelper.isChannelActivated(controller.getParameters(), channelData.channelNumber);

        if(isChannelActivated) {
            showDialogConfirmReactivateChannel(channelData.channelNumber);
        }
        else {
            activateChannel(channelData.channelNumber);
        }
    }

    @Override
    public void onClickDeactivateChannel(ChannelData channelData) {
        showDialogConfirmResetChannel(channelData.channelNumber);
    }

    /**
     * An empty group is ignored, and the controller is taken from the group's first channel. If
     * any channel is already activated, the user may choose between previous and new parameters
     * when the group allows it, or otherwise confirm activation with new parameters. A fresh group
     * is activated with new parameters directly.
     */
    @Override
    public void onClickActivateConsole(ChannelsGroup channelsGroup) {
        if(channelsGroup.channels.size() == 0) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "onClickActivateConsole() RETURN, channelsGroup.channels.size() == 0");
            return;
        }

        ChannelData oneChannelData = channelsGroup.channels.iterator().next();
        Controller controller = ControllersManager.getInstance().getControllerByIdentifier(oneChannelData.controllerIdentifier);
        if(controller == null) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "onClickActivateConsole() RETURN, controllerWithActualData == NULL, controllerIdentifier = " + oneChannelData.controllerIdentifier);
            return;
        }

        List<Integer> numbersOfChannelsOfConsole = ChannelsGroupHelper.getChannelsNumbersAsList(channelsGroup);
        boolean anyChannelsActivated = mRfIrControllerHelper.isAnyChannelActivated(controller.getParameters(), numbersOfChannelsOfConsole);

        if(anyChannelsActivated) {
            if( ChannelsGroupHelper.canReactivateConsoleWithPrevParams(channelsGroup))
            {
                showDialogConfirmReactivateConsoleWithPrevOrNewParams(channelsGroup);
            }
            else {
                showDialogConfirmReactivateConsoleWithNewParams(channelsGroup);
            }
        }
        else {
            activateConsoleWithNewParams(channelsGroup);
        }
    }

    /**
     * Deactivating a console always asks for confirmation first.
     */
    @Override
    public void onClickDeactivateConsole(ChannelsGroup channelsGroup) {
        showDialogConfirmResetConsole(channelsGroup);
    }




    /**
     * Confirms activating an already activated channel again. Only the positive button continues,
     * through activateChannel, which still checks hardwareParamsDisable.
     */
    private void showDialogConfirmReactivateChannel(final int channelNumber)
    {
        String title = AppCore.getContext().getString(R.string.params_rf_channel_reactivate_dialog_title);
        View dialogTitle = createDialogTitle(title);

        String message = AppCore.getContext().getString(R.string.params_rf_channel_reactivate_dialog_message);

        String dialogBtnPositiveText = AppCore.getContext().getString(R.string.params_rf_console_but_activate);
        String dialogBtnNegativeText = AppCore.getContext().getString(R.string.but_cancel);

        final android.app.AlertDialog dialog = new android.app.AlertDialog.Builder(mActivity, ThemeHelper.getIdInResourceAlertDialogTheme())
                .setCustomTitle(dialogTitle)
                .setMessage(message)
                .setPositiveButton(dialogBtnPositiveText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        VibrateHelper.vibrateIfNecessary();

                        activateChannel(channelNumber);

                        dialogInterface.dismiss();
                    }
                })
                .setNegativeButton(dialogBtnNegativeText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        VibrateHelper.vibrateIfNecessary();

                        dialogInterface.dismiss();
                    }
                })
                .setCancelable(true)
                .create();

        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                ViewHelper.decorButtonsOfAlertDialogByCurrentTheme(AppCore.getContext(), dialog);
            }
        });

        dialog.show();
    }


    /**
     * Both buttons activate the console: the positive one with previous parameters, the negative
     * one with new parameters. Cancelling with back does neither.
     */
    private void showDialogConfirmReactivateConsoleWithPrevOrNewParams(final ChannelsGroup channelsGroup)
    {
        String title = AppCore.getContext().getString(R.string.params_rf_console_reactivate_with_prev_or_new_params_dialog_title);
        View dialogTitle = createDialogTitle(title);

        String message = AppCore.getContext().getString(R.string.params_rf_console_reactivate_dialog_with_prev_or_new_params_message, channelsGroup.name);

        String dialogBtnPositiveText = AppCore.getContext().getString(R.string.params_rf_console_but_setting_up_prev_params);
        String dialogBtnNegativeText = AppCore.getContext().getString(R.string.params_rf_console_but_setting_up_new_params);

        final android.app.AlertDialog dialog = new android.app.AlertDialog.Builder(mActivity, ThemeHelper.getIdInResourceAlertDialogTheme())
                .setCustomTitle(dialogTitle)
                .setMessage(message)
                .setPositiveButton(dialogBtnPositiveText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        VibrateHelper.vibrateIfNecessary();

                        activateConsoleWithPrevParams(channelsGroup);

                        dialogInterface.dismiss();
                    }
                })
                .setNegativeButton(dialogBtnNegativeText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        VibrateHelper.vibrateIfNecessary();

                        activateConsoleWithNewParams(channelsGroup);

                        dialogInterface.dismiss();
                    }
                })
                .setCancelable(true)
                .create();

        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                ViewHelper.decorButtonsOfAlertDialogByCurrentTheme(AppCore.getContext(), dialog);
            }
        });

        dialog.show();
    }


    /**
     * Confirms activating a console again with new parameters. Cancel leaves it unchanged.
     */
    private void showDialogConfirmReactivateConsoleWithNewParams(final ChannelsGroup channelsGroup)
    {
        String title = AppCore.getContext().getString(R.string.params_rf_console_reactivate_dialog_title);
        View dialogTitle = createDialogTitle(title);

        String message = AppCore.getContext().getString(R.string.params_rf_console_reactivate_dialog_message, channelsGroup.name);

        String dialogBtnPositiveText = AppCore.getContext().getString(R.string.params_rf_console_but_activate);
        String dialogBtnNegativeText = AppCore.getContext().getString(R.string.but_cancel);

        final android.app.AlertDialog dialog = new android.app.AlertDialog.Builder(mActivity, ThemeHelper.getIdInResourceAlertDialogTheme())
                .setCustomTitle(dialogTitle)
                .setMessage(message)
                .setPositiveButton(dialogBtnPositiveText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        VibrateHelper.vibrateIfNecessary();

                        activateConsoleWithNewParams(channelsGroup);

                        dialogInterface.dismiss();
                    }
                })
                .setNegativeButton(dialogBtnNegativeText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        VibrateHelper.vibrateIfNecessary();

                        dialogInterface.dismiss();
                    }
                })
                .setCancelable(true)
                .create();

        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                ViewHelper.decorButtonsOfAlertDialogByCurrentTheme(AppCore.getContext(), dialog);
            }
        });

        dialog.show();
    }


    /**
     * Confirms resetting one channel. The reset string serves as both the title and the positive
     * button label.
     */
    private void showDialogConfirmResetChannel(final int channelNumber)
    {
        String title = AppCore.getContext().getString(R.string.params_rf_console_but_reset);
        View dialogTitle = createDialogTitle(title);

        String message = AppCore.getContext().getString(R.string.params_rf_channel_reset_dialog_message);

        String dialogBtnPositiveText = AppCore.getContext().getString(R.string.params_rf_console_but_reset);
        String dialogBtnNegativeText = AppCore.getContext().getString(R.string.but_cancel);

        final android.app.AlertDialog dialog = new android.app.AlertDialog.Builder(mActivity, ThemeHelper.getIdInResourceAlertDialogTheme())
                .setCustomTitle(dialogTitle)
                .setMessage(message)
                .setPositiveButton(dialogBtnPositiveText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        VibrateHelper.vibrateIfNecessary();

                        deactivateChannel(channelNumber);

                        dialogInterface.dismiss();
                    }
                })
                .setNegativeButton(dialogBtnNegativeText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        VibrateHelper.vibrateIfNecessary();

                        dialogInterface.dismiss();
                    }
                })
                .create();

        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                ViewHelper.decorButtonsOfAlertDialogByCurrentTheme(AppCore.getContext(), dialog);
            }
        });

        dialog.show();
    }


    /**
     * Confirms resetting a whole console. The message includes the group name.
     */
    private void showDialogConfirmResetConsole(final ChannelsGroup channelsGroup) {
        String title = AppCore.getContext().getString(R.string.params_rf_console_reset_dialog_title);
        View dialogTitle = createDialogTitle(title);

        String message = AppCore.getContext().getString(R.string.params_rf_console_reset_dialog_message, channelsGroup.name);

        String dialogBtnPositiveText = AppCore.getContext().getString(R.string.params_rf_console_but_reset);
        String dialogBtnNegativeText = AppCore.getContext().getString(R.string.but_cancel);

        final android.app.AlertDialog dialog = new android.app.AlertDialog.Builder(mActivity, ThemeHelper.getIdInResourceAlertDialogTheme())
                .setCustomTitle(dialogTitle)
                .setMessage(message)
                .setPositiveButton(dialogBtnPositiveText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        VibrateHelper.vibrateIfNecessary();

                        deactivateConsole(channelsGroup);

                        dialogInterface.dismiss();
                    }
                })
                .setNegativeButton(dialogBtnNegativeText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        VibrateHelper.vibrateIfNecessary();

                        dialogInterface.dismiss();
                    }
                })
                .create();

        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                ViewHelper.decorButtonsOfAlertDialogByCurrentTheme(AppCore.getContext(), dialog);
            }
        });

        dialog.show();
    }




    /**
     * Activation reaches the model only while hardware parameters are enabled. Otherwise
     * notifyHardwareParamsDisable explains why it cannot.
     */
    private void activateChannel(int channelNumber) {
        if(!hardwareParamsDisable)
        {
            AppCore.getModel().activateChannelFromUi(mController.getIdentifier(), channelNumber);
        }
        else {
            notifyHardwareParamsDisable();
        }
    }

    /**
     * After the model call returns, the console test dialog is opened straight away for the same
     * group.
     */
    private void activateConsoleWithPrevParams(ChannelsGroup channelsGroup) {

        if(!hardwareParamsDisable)
        {
            AppCore.getModel().activateConsoleWithPrevParamsFromUi(channelsGroup);

            DialogFactory.showDialogChannelsConsoleTestAfterActivation(mActivity, channelsGroup);
        }
        else {
            notifyHardwareParamsDisable();
        }
    }

    /**
     * Same as activateConsoleWithPrevParams, but asks the model for activation with new
     * parameters.
     */
    private void activateConsoleWithNewParams(ChannelsGroup channelsGroup) {

        if(!hardwareParamsDisable)
        {
            AppCore.getModel().activateConsoleWithNewParamsFromUi(channelsGroup);

            DialogFactory.showDialogChannelsConsoleTestAfterActivation(mActivity, channelsGroup);
        }
        else {
            notifyHardwareParamsDisable();
        }
    }


    /**
     * Resetting a channel is gated by the same flag as activation.
     */
    private void deactivateChannel(int channelNumber) {
        if(!hardwareParamsDisable)
        {
            AppCore.getModel().deactivateChannelFromUi(mController.getIdentifier(), channelNumber);
        }
        else {
            notifyHardwareParamsDisable();
        }
    }

    /**
     * Resetting a console is gated by the same flag as activation.
     */
    private void deactivateConsole(ChannelsGroup channelsGroup) {
        if(!hardwareParamsDisable)
        {
            AppCore.getModel().deactivateConsoleFromUi(channelsGroup);
        }
        else {
            notifyHardwareParamsDisable();
        }
    }


    /**
     * Logs and shows the reason chosen by whyBanChangeHardwareParams.
     */
    private void notifyHardwareParamsDisable()
    {
        String message = whyBanChangeHardwareParams();
        MivoLinLogWriter.getInstance().addLog(TAG_LOG + "notifyHardwareParamsDisable() message = " + message);

        ToastUtils.showErrToast(AppCore.getContext(), message, Toast.LENGTH_LONG);
    }

    /**
     * Picks the first matching reason: missing permission for the active system, then this
     * controller not being active with channels, then a generic error. For example, with
     * permission granted but the controller offline, the plural string is used with quantity 1 and
     * the alias.
     */
    private String whyBanChangeHardwareParams()
    {
        boolean allowed = ControllersManager.getInstance().canChangeParamsOfControllersOfActiveSystem();
        if(!allowed) {
            return AppCore.getContext().getString(R.string.permission_change_controllers_param_denied);
        }

        boolean connected = ControllersManager.getInstance().isControllerActiveAndGotChannels(mController.getIdentifier());
        if(!connected) {
            return AppCore.getContext().getResources().getQuantityString(R.plurals.controllers_not_connected, 1, mController.getAlias());
        }

        return AppCore.getContext().getString(R.string.error);
    }













    /**
     * Looks up the row by group key and removes that index from the container and the list
     * together. If no row matches, the result is -1 and nothing is removed.
     */
    private void removeViewOfConsole(String keyOfChannelsGroup) {
        int consoleParamsViewIndex = getIndexOfConsole(keyOfChannelsGroup);
        if(consoleParamsViewIndex == -1) {
            return;
        }

        mChannelsParamsContainer.removeViewAt(consoleParamsViewIndex);
        mConsolesParamViews.remove(consoleParamsViewIndex);
    }


    /**
     * Linear search in display order. It calls equals on each row's key, so every row is expected
     * to return a non-null key.
     */
    private int getIndexOfConsole(String keyOfChannelsGroup)
    {
        int i = 0;
        for(RfIrConsoleParamsView consoleParamsView : mConsolesParamViews) {
            String keyOfChannelsGroupOfConsole = consoleParamsView.getKeyOfChannelsGroup();
            if(keyOfChannelsGroupOfConsole.equals(keyOfChannelsGroup)) {
                return i;
            }
            i++;
        }

        return -1;
    }




    /**
     * Maps each row's group key to the name currently shown in that row. If a key appears twice,
     * the later row's name is kept.
     */
    public Map<String, String> getNamesOfChannelsGroupsByKeysOfGroups()
    {
        Map<String, String> map = new HashMap<>();

        for(RfIrConsoleParamsView consoleParamsView : mConsolesParamViews) {
            map.put(consoleParamsView.getChannelsGroupKey(), consoleParamsView.getConsoleName());
        }

        return map;
    }




    /**
     * Attaches the main view built in the constructor. A view can have only one parent, so it must
     * be attached once.
     */
    public void addToParentView(ViewGroup parentView) {
        parentView.addView(mMainView);
    }


    /**
     * Number of the visual-type parameter, taken from the helper, to go with the value from
     * getVisualType.
     */
    public int getNumberParamVisualType()
    {
        return mRfIrHelper.getNumberParamVisualType();
    }


    /**
     * Returns the internal list itself. A caller that changes it would break its alignment with
     * the container's children.
     */
    public ArrayList<RfIrConsoleParamsView> getConsolesParamViews()
    {
        return mConsolesParamViews;
    }



}
