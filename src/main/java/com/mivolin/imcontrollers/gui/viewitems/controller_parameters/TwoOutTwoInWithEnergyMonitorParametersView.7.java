package com.mivolin.imcontrollers.gui.viewitems.controller_parameters;
import android.content.res.Resources;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.mivolin.core_1msmartphone.AppCore;
import com.mivolin.core_1msmartphone.model.channels.Channel;
import com.mivolin.core_1msmartphone.model.channels.ChannelsHelper;
import com.mivolin.core_1msmartphone.model.channels.commands.ChannelCommandType;
import com.mivolin.core_1msmartphone.model.channels.commands.ChannelCommand_v2;
import com.mivolin.core_1msmartphone.model.channels.commands.ChannelCommandsHelper;
import com.mivolin.core_1msmartphone.model.channels.commands.ChannelCommandsManager;
import com.mivolin.core_1msmartphone.model.controllers.ControllersHelper;
import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllersParameter;
import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllersParametersHelper;
import com.mivolin.core_1msmartphone.model.controllers.systems.ControllersSystemsManager;
import com.mivolin.core_1msmartphone.model.sensors.ModeSensorHelper;
import com.mivolin.core_1msmartphone.model.universal_key.UniversalKeyHelper_ControllerIdentifier;
import com.mivolin.core_1msmartphone.utils.StringHelper;
import com.mivolin.core_1msmartphone.utils.VibrateHelper;
import com.mivolin.core_1msmartphone.utils.log.MivoLinLogWriter;
import com.mivolin.imcontrollers.R;
import com.mivolin.imcontrollers.gui.dialogs.DialogWizardDelayOnRollet;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * Parameters view for a two-output, two-input controller with an energy monitor. It also receives
 * callbacks from the rollet delay wizard dialog.
 */
public class TwoOutTwoInWithEnergyMonitorParametersView extends ControllerParametersViewBase implements DialogWizardDelayOnRollet.IDialogWizardDelayOnRollet {

    private View mainView;

    private Spinner spSensorType;
    private LinkedHashMap<String,Byte> sensorTypes;
    private ArrayAdapter<String> spArrayAdapterSensorType;
    // -128 means the sensor type has not been read from the mode parameter yet
    private byte prevSelectedSensorType = -128;

    /**
     * Keeps the In2 curtain on/off speech tag fields in step with an alias being typed. The tag
     * text is treated as space-separated words.
     */
    private TextWatcher createTextWatcherForIn2NameCurtain() {
        TextWatcher watcher = new TextWatcher() {
            String prevAlias = "";
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Captured before the edit so that afterTextChanged can compare the old and new
                // alias.
                prevAlias = s.toString();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String newAlias = s.toString();
                // An empty previous text means the alias is being typed for the first time, so it
                // is inserted. Any other change renames the old alias where it already sits.
                if(prevAlias.equals(""))
                    addNewAliasToSpeechTagsOfOut1(newAlias);
                else
                    replacePrevAliasByNewAliasInSpeechTagsOfOut1(prevAlias, newAlias);
            }

            private void addNewAliasToSpeechTagsOfOut1(String newAlias) {
                // Padding with spaces lets the " alias " search match a word at the very start or
                // end of the text as a whole word.
                String strSpeechTagsOn = " " + etSpeechTagIn2OnCurtain.getText() + " ";
                // The insert index lands just past the first whole-word controllerAlias, or at 0
                // when it is absent. Example: padded " home lamp on " with alias "home" gives 0 +
                // 4 + 2 = 6, the start of "lamp".
                int indexOfNewAlias = strSpeechTagsOn.contains(" " + controllerAlias + " ") ? strSpeechTagsOn.indexOf(" " + controllerAlias + " ") + controllerAlias.length() + 2 : 0;
                strSpeechTagsOn = StringHelper.insertSubstring(strSpeechTagsOn, " " + newAlias + " ", indexOfNewAlias).trim();
                etSpeechTagIn2OnCurtain.setText(strSpeechTagsOn);

                String strSpeechTagsOff = " " + etSpeechTagIn2OffCurtain.getText() + " ";
                indexOfNewAlias = strSpeechTagsOff.contains(" " + controllerAlias + " ") ? strSpeechTagsOff.indexOf(" " + controllerAlias + " ") + controllerAlias.length() + 2 : 0;
                strSpeechTagsOff = StringHelper.insertSubstring(strSpeechTagsOff, " " + newAlias + " ", indexOfNewAlias).trim();
                etSpeechTagIn2OffCurtain.setText(strSpeechTagsOff);

            }

            // Only whole-word matches of the old alias are replaced, in both tag fields. With
            // String.replace, two adjacent copies share one space, so in " a a " only the first
            // "a" matches.
            private void replacePrevAliasByNewAliasInSpeechTagsOfOut1(String prevAlias, String newAlias) {
                // Trimmed so that spaces typed around the alias do not stop the whole-word match.
                prevAlias = prevAlias.trim();
                newAlias = newAlias.trim();

                String strSpeechTagsOn = (" " + etSpeechTagIn2OnCurtain.getText().toString() + " ")
                        .replace(" " + prevAlias + " ", " " + newAlias + " ").trim();
                etSpeechTagIn2OnCurtain.setText(strSpeechTagsOn);

                String strSpeechTagsOff = (" " + etSpeechTagIn2OffCurtain.getText().toString() + " ")
                        .replace(" " + prevAlias + " ", " " + newAlias + " ").trim();
                etSpeechTagIn2OffCurtain.setText(strSpeechTagsOff);
            }
        };
        return watcher;
    }

    private EditText etNameADC;

    private void initNameADC() {

        etNameADC = (EditText)mainView.findViewById(R.id.params_anavi_name_adc);

        TextView lblADC = (TextView)mainView.findViewById(R.id.params_anavi_name_adc_label);

        // 12 is the number of the ADC channel
        initEtChannelName(12, etNameADC, lblADC);

    }

    /**
     * Fills a channel name field. The localized generic label is used when there is no controller,
     * no such channel, or a null name. Any exception empties the field.
     */
    private void initEtChannelName(int numbChannel, EditText etChannelName, TextView lblChannelName) {
        try {

            Channel channel = controller == null
                    ? null
                    : controller.getChannel(numbChannel);

            String name = channel == null
                    ? AppCore.getContext().getString(R.string.controllers_channel_name_label_with_channel)
                    : channel.getName();
            if(name == null)
                name = AppCore.getContext().getString(R.string.controllers_channel_name_label_with_channel);
            etChannelName.setText(name);

            // Channel 12 gets the ADC label. Every other channel gets the generic channel label.
            if(numbChannel == 12)
                lblChannelName.setText(AppCore.getContext().getString(R.string.controllers_channel_name_label) + " " + AppCore.getContext().getString(R.string.controllers_channel_adc));
            else
                lblChannelName.setText(AppCore.getContext().getString(R.string.controllers_channel_name_label_with_channel));

        } catch (Exception e){
            MivoLinLogWriter.getInstance().addLog("cTwoOutTwoInWithEnergyMonitorParametersView initEtChannelName() Exception = " + e);
            etChannelName.setText("");
        }

        // Set outside the try, so the focus listener is attached even when loading the name
        // failed.
        etChannelName.setOnFocusChangeListener(etFocusChangeListener);
    }

    private void initSpinnerSensorType() {
        // Only these controller types get a sensor type spinner. For all others spSensorType stays
        // null, so the selected sensor type reads as 15.
        if(!(ControllersHelper.isRelaySonoffDualR2(controller)
                || ControllersHelper.isRelaySonoffDualR2Http(controller)
                || ControllersHelper.isRelay22E(controller)
                || ControllersHelper.isAlbohesSh08(controller)
                || ControllersHelper.isLink2Ch(controller)))
            return;

        spSensorType = (Spinner)mainView.findViewById(R.id.params_relay_temp_hum_sensor_type);

        ArrayList<ControllersParameter> controllerParameters = controller.getParameters();
        // Parameter 0 is the mode parameter that the sensor type is taken from. Without it the
        // spinner is left without an adapter or listener.
        ControllersParameter paramMode = ControllersParametersHelper.getParamByNumber(0, controllerParameters);
        if(paramMode == null)
            return;

        // The mode parameter is read only on the first call. Later rebuilds keep the user's last
        // choice held in prevSelectedSensorType.
        if(prevSelectedSensorType == -128)
            prevSelectedSensorType = ModeSensorHelper.getSensorTypeByValueOfModeParam(paramMode.getValue());

        // When the energy monitor is on, the spinner starts on the first entry whatever the stored
        // sensor type is.
        int selectedIndex = (chbEnergyMonitor != null && chbEnergyMonitor.isChecked())
                ? 0
                : getIndexOfSensorType(prevSelectedSensorType, spArrayAdapterSensorType);

        // An index past the end of the adapter falls back to the first entry.
        selectedIndex = selectedIndex >= spArrayAdapterSensorType.getCount() ? 0 : selectedIndex;
        
        initSpinner(spSensorType, spArrayAdapterSensorType, selectedIndex);

        // With a single choice there is nothing to pick, so the spinner is disabled.
        spSensorType.setEnabled(spArrayAdapterSensorType.getCount() > 1);

        spSensorType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                VibrateHelper.vibrateIfNecessary();

                spSensorType.requestFocus();

                // Stored so that a rebuild of the view restores this selection instead of
                // re-reading the mode parameter.
                prevSelectedSensorType = getSelectedSensorTypeFromSpinner();

                boolean isCompatible = isCurrentSensorTypeCompatibleEnergyMonitor();

                // Position 0 may always stay with the energy monitor on. Choosing any other sensor
                // type that cannot work alongside it unchecks the monitor and tells the user.
                if(chbEnergyMonitor != null && chbEnergyMonitor.isChecked() && position != 0 && !isCompatible){
                    chbEnergyMonitor.setChecked(false);
                    notifyUserEnergyMonitorAnSensorNotUsedSimultaneously();
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /**
     * Only Relay22E can combine a sensor with the energy monitor, and then only for compatible
     * sensor types. Every other controller type returns false.
     */
    private boolean isCurrentSensorTypeCompatibleEnergyMonitor() {
        if(ControllersHelper.isRelaySonoffDualR2(controller)
                || ControllersHelper.isRelaySonoffDualR2Http(controller))
            return false;
        else if(ControllersHelper.isRelay22E(controller))
            return ModeSensorHelper.isSensorTypeCompatibleEnergyMonitor(getSelectedSensorTypeFromSpinner());
        else if(ControllersHelper.isLink2Ch(controller))
            return false;
        else if(ControllersHelper.isAlbohesSh08(controller))
            return false;
        else
            return false;
    }

    private int getIndexOfSensorType(byte selectedSensorType, ArrayAdapter<String> adapter) {
        return ModeSensorHelper.getIndexOfSensorTypeInAdapter(selectedSensorType, sensorTypes, adapter);
    }

    private void initButSensorTypeInfo() {
        mainView.findViewById(R.id.but_params_relay_temp_hum_sensor_type_help_info).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showHelpInfoOfSensorType();
            }
        });
    }

    private void showHelpInfoOfSensorType() {
        byte selectedType = getSelectedSensorTypeFromSpinner();
        String strModeSensor = ModeSensorHelper.getHelpInfoOfSensorType(selectedType, controller.getType());
        showHelpInfo(strModeSensor);
    }

    // 15 is the sensor type used when nothing is selected
    private byte getSelectedSensorTypeFromSpinner() {
        if(spSensorType == null)
            return 15;

        byte selectedSensorType = 15;
        // Any failure here also yields 15, for example no selected item or a missing sensorTypes
        // map.
        try {
            // sensorTypes is keyed by the text shown in the spinner.
            Byte val = sensorTypes.get(spSensorType.getSelectedItem().toString());
            selectedSensorType = (val == null) ? 15 : val.byteValue();
        } catch (Exception e){
        }

        return selectedSensorType;
    }


    private EditText chOut1CommandOn, chOut1CommandOff, chOut1CommandOpenRollet,
            chOut1CommandComfort, chOut1CommandOpenCurtain, chOut1CommandPartOpenCurtain,
            chOut2CommandOn, chOut2CommandOff, chOut2CommandCloseRollet,
            chOut2CommandCloseCurtain;
    private EditText  etSpeechTagIn2OnCurtain;
    private EditText  etSpeechTagIn2OffCurtain;

    private void initCommandsViews() {
        String systemKey = ControllersSystemsManager.getInstance().getActiveSystemKey();
        // Without an active system no command fields are looked up, and all of them remain null.
        if(systemKey.equals(""))
            return;

        initCommandsViewsOfChOut1(systemKey);
        initCommandsViewsOfChOut2(systemKey);
        initCommandsViewsOfChIn1(systemKey);
        initCommandsViewsOfChIn2(systemKey);
    }

    private void initCommandsViewsOfChOut1(String systemKey) {

        // Channel 0 is output 1. If it is missing, none of its command fields are filled.
        Channel channelOut1 = ChannelsHelper.getChannelByNumb(controller.getChannels(), 0);
        if(channelOut1 == null)
            return;

        initEditTextChOut1CommandOn(systemKey, channelOut1);
        initEditTextChOut1CommandOff(systemKey, channelOut1);
        initEditTextChOut1CommandOpenRollet(systemKey, channelOut1);
        initEditTextChOut1CommandComfort(systemKey, channelOut1);
        initEditTextChOut1CommandOpenCurtain(systemKey, channelOut1);
        initEditTextChOut1CommandPartOpenCurtain(systemKey, channelOut1);
    }

    private void initEditTextChOut1CommandOn(String systemKey, Channel ch) {
        chOut1CommandOn = (EditText) mainView.findViewById(R.id.et_params_relay122_ch1_command_on);
        if(chOut1CommandOn == null)
            return;

        String chKey = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, ch);
        ChannelCommand_v2 command = ChannelCommandsHelper.getCommandByType_v2(ChannelCommandsManager.getInstance().getCommandsOfChannel(systemKey, chKey), ChannelCommandType.OutOn);

        // A missing command or an empty alias shows the localized default label instead.
        String strCommand = command == null || command.getAlias().equals("") ? r.getString(R.string.controllers_but_on) : command.getAlias();
        chOut1CommandOn.setText(strCommand);

    }

    private void initEditTextChOut1CommandOff(String systemKey, Channel ch) {
        chOut1CommandOff = (EditText) mainView.findViewById(R.id.et_params_relay122_ch1_command_off);
        if(chOut1CommandOff == null)
            return;

        String chKey = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, ch);
        ChannelCommand_v2 command = ChannelCommandsHelper.getCommandByType_v2(ChannelCommandsManager.getInstance().getCommandsOfChannel(systemKey, chKey), ChannelCommandType.OutOff);

        String strCommand = command == null || command.getAlias().equals("") ? r.getString(R.string.controllers_but_off) : command.getAlias();
        chOut1CommandOff.setText(strCommand);
    }

    private void initEditTextChOut1CommandOpenRollet(String systemKey, Channel ch) {
        chOut1CommandOpenRollet = (EditText) mainView.findViewById(R.id.et_params_relay122_ch1_command_open_rollet);
        if(chOut1CommandOpenRollet == null)
            return;

        String chKey = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, ch);
        ChannelCommand_v2 command = ChannelCommandsHelper.getCommandByType_v2(ChannelCommandsManager.getInstance().getCommandsOfChannel(systemKey, chKey), ChannelCommandType.OutOpen);

        String strCommand = command == null || command.getAlias().equals("") ? r.getString(R.string.controllers_but_open) : command.getAlias();
        chOut1CommandOpenRollet.setText(strCommand);
    }

    private void initEditTextChOut1CommandComfort(String systemKey, Channel ch) {
        chOut1CommandComfort = (EditText) mainView.findViewById(R.id.et_params_relay122_ch1_command_comfort);
        if(chOut1CommandComfort == null)
            return;

        String chKey = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, ch);
        ChannelCommand_v2 command = ChannelCommandsHelper.getCommandByType_v2(ChannelCommandsManager.getInstance().getCommandsOfChannel(systemKey, chKey), ChannelCommandType.OutComfort);

        String strCommand = command == null || command.getAlias().equals("") ? r.getString(R.string.controllers_but_comfort) : command.getAlias();
        chOut1CommandComfort.setText(strCommand);
    }

    private void initEditTextChOut1CommandOpenCurtain(String systemKey, Channel ch) {
        chOut1CommandOpenCurtain = (EditText) mainView.findViewById(R.id.et_params_relay122_ch1_command_open_gate1);
        if(chOut1CommandOpenCurtain == null)
            return;

        String chKey = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, ch);
        // The open curtain field reads the same OutOpen command as the open rollet field, so both
        // show the same alias.
        ChannelCommand_v2 command = ChannelCommandsHelper.getCommandByType_v2(ChannelCommandsManager.getInstance().getCommandsOfChannel(systemKey, chKey), ChannelCommandType.OutOpen);

        String strCommand = command == null || command.getAlias().equals("") ? r.getString(R.string.controllers_but_open) : command.getAlias();
        chOut1CommandOpenCurtain.setText(strCommand);
    }

    private void initEditTextChOut1CommandPartOpenCurtain(String systemKey, Channel ch) {
        chOut1CommandPartOpenCurtain = (EditText) mainView.findViewById(R.id.et_params_relay122_ch1_command_part_open_gate1);
        if(chOut1CommandPartOpenCurtain == null)
            return;

        String chKey = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, ch);
        ChannelCommand_v2 command = ChannelCommandsHelper.getCommandByType_v2(ChannelCommandsManager.getInstance().getCommandsOfChannel(systemKey, chKey), ChannelCommandType.OutPartOpen);

        String strCommand = command == null || command.getAlias().equals("") ? r.getString(R.string.controllers_but_part_open) : command.getAlias();
        chOut1CommandPartOpenCurtain.setText(strCommand);
    }

    private void initCommandsViewsOfChOut2(String systemKey) {

        // Channel 1 is output 2.
        Channel channelOut2 = ChannelsHelper.getChannelByNumb(controller.getChannels(), 1);
        if(channelOut2 == null)
            return;

        initEditTextChOut2CommandOn(systemKey, channelOut2);
        initEditTextChOut2CommandOff(systemKey, channelOut2);
        initEditTextChOut2CommandCloseRollet(systemKey, channelOut2);
        initEditTextChOut2CommandCloseCurtain(systemKey, channelOut2);
    }

    private void initEditTextChOut2CommandOn(String systemKey, Channel ch) {
        chOut2CommandOn = (EditText) mainView.findViewById(R.id.et_params_relay122_ch2_command_on);
        if(chOut2CommandOn == null)
            return;

        String chKey = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, ch);
        ChannelCommand_v2 command = ChannelCommandsHelper.getCommandByType_v2(ChannelCommandsManager.getInstance().getCommandsOfChannel(systemKey, chKey), ChannelCommandType.OutOn);

        String strCommand = command == null || command.getAlias().equals("") ? r.getString(R.string.controllers_but_on) : command.getAlias();
        chOut2CommandOn.setText(strCommand);
    }

    private void initEditTextChOut2CommandOff(String systemKey, Channel ch) {
        chOut2CommandOff = (EditText) mainView.findViewById(R.id.et_params_relay122_ch2_command_off);
        if(chOut2CommandOff == null)
            return;

        String chKey = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, ch);
        ChannelCommand_v2 command = ChannelCommandsHelper.getCommandByType_v2(ChannelCommandsManager.getInstance().getCommandsOfChannel(systemKey, chKey), ChannelCommandType.OutOff);

        String strCommand = command == null || command.getAlias().equals("") ? r.getString(R.string.controllers_but_off) : command.getAlias();
        chOut2CommandOff.setText(strCommand);
    }

    private void initEditTextChOut2CommandCloseRollet(String systemKey, Channel ch) {
        chOut2CommandCloseRollet = (EditText) mainView.findViewById(R.id.et_params_relay122_ch2_command_close_rollet);
        if(chOut2CommandCloseRollet == null)
            return;

        String chKey = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, ch);
        ChannelCommand_v2 command = ChannelCommandsHelper.getCommandByType_v2(ChannelCommandsManager.getInstance().getCommandsOfChannel(systemKey, chKey), ChannelCommandType.OutClose);

        String strCommand = command == null || command.getAlias().equals("") ? r.getString(R.string.controllers_but_close) : command.getAlias();
        chOut2CommandCloseRollet.setText(strCommand);
    }

    private void initEditTextChOut2CommandCloseCurtain(String systemKey, Channel ch) {
        chOut2CommandCloseCurtain = (EditText) mainView.findViewById(R.id.et_params_relay122_ch2_command_close_gate1);
        if(chOut2CommandCloseCurtain == null)
            return;

        String chKey = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, ch);
        // The close curtain field reads the same OutClose command as the close rollet field.
        ChannelCommand_v2 command = ChannelCommandsHelper.getCommandByType_v2(ChannelCommandsManager.getInstance().getCommandsOfChannel(systemKey, chKey), ChannelCommandType.OutClose);

        String strCommand = command == null || command.getAlias().equals("") ? r.getString(R.string.controllers_but_close) : command.getAlias();
        chOut2CommandCloseCurtain.setText(strCommand);
    }

    private void initCommandsViewsOfChIn1(String systemKey) {

        // Channel 2 is input 1. It has separate active and inactive command fields for the usual,
        // rollet, jalousie and curtain modes.
        Channel channelIn1 = ChannelsHelper.getChannelByNumb(controller.getChannels(), 2);
        if(channelIn1 == null)
            return;

        initEditTextChIn1CommandOnActiveUsualMode(systemKey, channelIn1);
        initEditTextChIn1CommandOnInactiveUsualMode(systemKey, channelIn1);

        initEditTextChIn1CommandOnActiveRolletMode(systemKey, channelIn1);
        initEditTextChIn1CommandOnInactiveRolletMode(systemKey, channelIn1);

        initEditTextChIn1CommandOnActiveJalousieMode(systemKey, channelIn1);
        initEditTextChIn1CommandOnInactiveJalousieMode(systemKey, channelIn1);

        initEditTextChIn1CommandOnActiveCurtainMode(systemKey, channelIn1);
        initEditTextChIn1CommandOnInactiveCurtainMode(systemKey, channelIn1);
    }

    private String controllerAlias;

    private Resources   r;
    private CheckBox chbEnergyMonitor;
}
