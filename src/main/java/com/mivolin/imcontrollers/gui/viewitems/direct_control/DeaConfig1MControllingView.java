/*
 * Shows a remote-config panel for one DEA controller: a text with channel 0's remote-config state,
 * a Start button that opens a code-entry dialog, and a Stop button. The constructor builds the
 * views, then feeds the controller's current state, and its channels if active, through the same
 * callbacks the model calls later. onControllerStateChanged switches the text color and button
 * enabled state and caches the last state. onChannelStateChanged forces the enabled look and then
 * writes channel 0's converted value. The dialog's text field keeps mRemoteConfigCode up to date,
 * and Apply sends that code to the model with the controller identifier.
 */
package com.mivolin.imcontrollers.gui.viewitems.direct_control;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.mivolin.core_1msmartphone.AppCore;
import com.mivolin.core_1msmartphone.model.channels.Channel;
import com.mivolin.core_1msmartphone.model.channels.ChannelsHelper;
import com.mivolin.core_1msmartphone.model.controllers.Controller;
import com.mivolin.core_1msmartphone.model.controllers.ControllersManager;
import com.mivolin.core_1msmartphone.model.controllers.IDirectControlListener;
import com.mivolin.core_1msmartphone.model.controllers.controller_identifier.ControllerIdentifier;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.types.DeaRemoteConfigHelper;
import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllersParameter;
import com.mivolin.core_1msmartphone.utils.VibrateHelper;
import com.mivolin.core_1msmartphone.utils.log.MivoLinLogWriter;
import com.mivolin.imcontrollers.App;
import com.mivolin.imcontrollers.R;
import com.mivolin.imcontrollers.gui.activities.MainActivity;
import com.mivolin.imcontrollers.gui.utils.ThemeHelper;
import com.mivolin.imcontrollers.gui.utils.ViewHelper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class DeaConfig1MControllingView extends ControllingView {

    private static final String TAG_LOG = "cDeaConfig1MControllingView ";
    private static final String TAG = "1m_cDeaConfig1MControllingView";

    /**
     * Placeholder text written only when the controller becomes inactive.
     */
    private static final String REMOTE_CONFIG_STATE_DISABLE = "--:--:--";

    private View mMainView;

    private TextView mTvRemoteConfig;

    /**
     * Stays null until the first onControllerStateChanged call, so that first call always applies;
     * later calls with the same state return early.
     */
    private Boolean mCurStateEnable = null;

    private View mButStart;
    private View mButStop;

    /**
     * Holds the code to send. It is seeded from each new dialog field, updated on every edit,
     * cleared by Cancel and read by applyRemoteConfigCode.
     */
    private String mRemoteConfigCode = "";
    /**
     * Field of the most recently built dialog; stays null until Start is first pressed.
     */
    private EditText mEtCode;

    private int mTextColorDisable;
    private int mTextColorMain;
    private int mTextColorValue;

    public DeaConfig1MControllingView(Context context, MainActivity mainActivity, LayoutInflater inflater, ViewGroup viewGroup, Controller controller, IDirectControlListener mainListener, boolean needRecreateAfterParamChanging) {
        super(context, mainActivity, inflater, viewGroup, controller, mainListener, needRecreateAfterParamChanging);

        // Colors and views must both exist before the call to onControllerStateChanged below,
        // because it reads the colors and changes mTvRemoteConfig and both buttons.
        initObjects();
        initViews();


        // True only when the controller is active and its channels have already been received.
        boolean isActive = ControllersManager.getInstance().isControllerActiveAndGotChannels(mControllerIdentifier);

        // Called even when inactive: because mCurStateEnable is still null, this first call sets
        // the disabled colors, the placeholder text and the disabled buttons.
        onControllerStateChanged(isActive);
        if(isActive){

            Controller curController = (controller);
            // Wraps the controller's channels in a one-entry map, the same shape that
            // onChannelStateChanged receives from the model.
            Map<ControllerIdentifier, ArrayList<Channel>> mapControllerToChannels = new HashMap<>();
            mapControllerToChannels.put(mControllerIdentifier, curController.getChannels());
            onChannelStateChanged(mapControllerToChannels);
        }
    }

    @Override
    public void onParamsChanged(Map<ControllerIdentifier, ArrayList<ControllersParameter>> mapControllerIdentifierToParameters) {
        // не обрабатываем изменение параметров, так как пока ничего во view не выводится из параметров
    }

    @Override
    public void onControllerStateChanged(boolean isActive) {
        // For example, if the state is already true and true arrives again, the method returns
        // without touching the text, so a value colored by setStateRemoteConfig keeps its value
        // color.
        if(mCurStateEnable != null && mCurStateEnable == isActive){
            return;
        }

        mCurStateEnable = isActive;

        // Becoming active changes only the color; the text keeps what it showed, such as the
        // placeholder, until a channel update arrives.
        mTvRemoteConfig.setTextColor(isActive ? mTextColorMain : mTextColorDisable);

        if(!isActive){
            mTvRemoteConfig.setText(REMOTE_CONFIG_STATE_DISABLE);
        }

        mButStart.setEnabled(isActive);
        mButStop.setEnabled(isActive);

    }

    @Override
    public void addChannelsGroups(Collection<String> collection) {
        // пока не используем в этом классе
    }

    @Override
    public void removeChannelsGroups(Collection<String> collection) {
        // пока не используем в этом классе
    }

    @Override
    public void onChannelStateChanged(Map<ControllerIdentifier, ArrayList<Channel>> mapControllerToChannels) {
        ControllerIdentifier controllerIdentifier = mControllerIdentifier;

        // если этот котроллер не активен, то не обрабатываем изменение состояния его каналов
        if(!ControllersManager.getInstance().isControllerActive(controllerIdentifier)){
            return;
        }

        ArrayList<Channel> channels = mapControllerToChannels.get(controllerIdentifier);
        // A missing or empty channel list leaves the view unchanged.
        if(channels == null || channels.size() == 0){
            return;
        }

        // Applies the enabled look to the text and buttons before the channel values are shown.
        onControllerStateChanged(true);

        // If channel 0 is present, this replaces the main text color just set with the value
        // color.
        setChannelsState(channels);
    }

    @Override
    public void onReceiveTimeOfController(Map<ControllerIdentifier, Long> mapControllerIdentifierToTimeReceived) {
        // не обрабатываем этот callback
    }

    private void initObjects(){

        iniColors();
    }

    private void iniColors() {

        // The accent color marks a received value, the disable color marks the inactive state, and
        // the main color comes from the current theme.
        mTextColorValue = ContextCompat.getColor(AppCore.getContext(), R.color.colorAccentDark);
        mTextColorDisable = ContextCompat.getColor(AppCore.getContext(), R.color.colorDisable);
        mTextColorMain = ThemeHelper.getMainTextColor();
    }

    /**
     * Создает и инициализирует ui 1ного канала управления DEA
     */
    private void initViews() {

        // настраиваем основу сначала (вьюху канала)
        mMainView = inflater.inflate(R.layout.controlling_view_dea_config, parentViewGroup , false);
        // The layout is inflated without attaching it to parentViewGroup and is then added as a
        // child of this view, which is what lets the findViewById calls on this view find the
        // buttons.
        addView(mMainView);

        // The label takes channel 0's name; with no controller data or no such channel, it keeps
        // the layout's own text.
        initNameRemoteConfig();
        initValueRemoteConfig();

        initButStart();
        initButStop();
    }


    private void initValueRemoteConfig() {

        mTvRemoteConfig = (TextView)mMainView.findViewById(R.id.direct_control_dea_config_remote_config_value);
    }

    private void initNameRemoteConfig() {

        Controller controller = getControllerWithActualData();
        Channel channel = controller == null ? null : controller.getChannel(0);
        if(channel == null){
            return;
        }

        TextView tvName = (TextView)mMainView.findViewById(R.id.direct_control_dea_config_remote_config_label);
        tvName.setText(channel.getName());
    }

    private void initButStart() {

        mButStart = findViewById(R.id.direct_control_dea_config_but_start);
        mButStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDialogInputCode();
            }
        });
    }

    private void showDialogInputCode(){

        String LOG_TAG = TAG_LOG + "showDialogRemoteConfigSettings() ";

        // Uses the activity as the dialog context with the alert theme chosen by ThemeHelper.
        AlertDialog.Builder builder = new AlertDialog.Builder(mainActivity, ThemeHelper.getIdInResourceAlertDialogTheme());

        View customTitle = createDialogTitle(getContext().getString(R.string.dea_config_dialog_input_code_title));
        builder.setCustomTitle(customTitle);

        // Building this view replaces mEtCode and resets mRemoteConfigCode to the new field's
        // initial text.
        View view = createViewForDialogRemoteConfigSettings();
        builder.setView(view);

        // Add the buttons
        builder.setPositiveButton(getContext().getString(R.string.but_apply), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

                VibrateHelper.vibrateIfNecessary();

                // Sends whatever the text watcher last stored. Each new field resets it, so
                // pressing Apply without typing sends the text this dialog's field holds.
                applyRemoteConfigCode();

                dialog.dismiss();
            }
        });

        builder.setNegativeButton(getContext().getString(R.string.but_cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

                VibrateHelper.vibrateIfNecessary();

                // Only Cancel clears the stored code. Closing by back or by an outside tap
                // (setCancelable) keeps it, but the next dialog reseeds it anyway.
                mRemoteConfigCode = "";

                dialog.dismiss();
            }
        });

        builder.setCancelable(true);

        try{
            // Creating and showing the dialog is posted through mainActivity; the builder is
            // captured as configured above.
            mainActivity.postOnUiThread(new Runnable() {
                @Override
                public void run() {//создаем и показываем диалоговое окно

                    final AlertDialog dialog = builder.create();

                    // The buttons exist only once the dialog is shown, so their styling and the
                    // keyboard request happen in the show listener.
                    dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                        @Override
                        public void onShow(DialogInterface dialogInt) {//устанавливаем стиль кнопок

                            // для кнопок задаем свой внешний вид под текущую тему
                            ViewHelper.decorButtonsOfAlertDialogByCurrentTheme(AppCore.getContext(), dialog);

                            try{
                                if(mEtCode != null){
                                    showSoftKeyboard(mEtCode);
                                }
                            }
                            catch (Exception ex){

                                // Errors from styling or showing the keyboard are logged only, so
                                // the dialog stays open.
                                String LOG_TAG = TAG_LOG + "showDialogInputCode onShow() ";

                                MivoLinLogWriter.getInstance().addLog( LOG_TAG+"Exception = "+ex);
                            }
                        }
                    });

                    dialog.show();
                }
            });
        }
        catch (Exception ex){

            MivoLinLogWriter.getInstance().addLog(LOG_TAG + "Exception = "+ex);
        }

    }

    private void showSoftKeyboard(View view) {

        // Asks the application-context input service to show the keyboard; if the service is null,
        // nothing happens.
        InputMethodManager imm = (InputMethodManager) AppCore.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }


    private View createDialogTitle(String title){

        // Inflated with no parent, and the cast below requires the layout's root to be a TextView.
        View titleView = mainActivity.getLayoutInflater().inflate(R.layout.dialog_title, null);
        TextView tvTitle = ((TextView)titleView);
        tvTitle.setText(title);

        return titleView;
    }

    private View createViewForDialogRemoteConfigSettings(){

        LayoutInflater inflater =  this.inflater;
        View view = inflater.inflate(R.layout.dialog_dea_config_input_code, null);

        initEtCode(view);

        return view;
    }

    private void initEtCode(View view) {

        mEtCode = (EditText)view.findViewById(R.id.et_dialog_dea_config_input_code);
        // Seeds the code from the field's initial text, so Apply without typing sends exactly that
        // text.
        mRemoteConfigCode = mEtCode.getText().toString();

        mEtCode.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {

                // Each edit overwrites the stored code with the full current text.
                mRemoteConfigCode = editable.toString();
            }
        });
    }

    private void applyRemoteConfigCode() {

        // The stored code is passed as is, with no trimming or empty check; the two trailing zeros
        // are fixed arguments.
        App.getModel().startDeaDriveRemoteConfig(mControllerIdentifier, mRemoteConfigCode, 0, 0);
    }

    private void initButStop() {

        mButStop = findViewById(R.id.direct_control_dea_config_but_stop);
        mButStop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stopRemoteConfig();
            }
        });
    }

    private void stopRemoteConfig() {

        MivoLinLogWriter.getInstance().addLog(TAG_LOG+"stopRemoteConfig() call App.getModel().stopDeaDriveRemoteConfig()");

        // Stop needs no input and sends only the controller identifier.
        App.getModel().stopDeaDriveRemoteConfig(mControllerIdentifier);
    }

    private void setChannelsState(ArrayList<Channel> channels) {

        // Goes over every channel, but only the channel numbered 0 changes the view.
        for(Channel curChannel : channels){

            setChannelState(curChannel);
        }
    }

    private void setChannelState(Channel curChannel) {

        final int channelNumber = curChannel.getNumber();
        final int value = ChannelsHelper.getChannelValueAsInteger(curChannel);

        // Matches by the channel's own number, not by its position in the list.
        if(channelNumber == 0){
            setStateRemoteConfig(value);
        }

    }

    private void setStateRemoteConfig(int value) {

        // DeaRemoteConfigHelper turns the model's integer into the text shown.
        String codeSts = DeaRemoteConfigHelper.convertValueOfRemoteConfigFromModelToUi(value);

        mTvRemoteConfig.setText(codeSts);
        // The value color stays until the controller turns inactive, because repeated
        // onControllerStateChanged(true) calls return early.
        mTvRemoteConfig.setTextColor(mTextColorValue);

    }

}
