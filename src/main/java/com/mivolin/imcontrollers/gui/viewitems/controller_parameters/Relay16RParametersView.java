/*
 * Builds the parameters screen for a 16-output relay controller and turns its widgets back into
 * numbered parameter maps. The constructor creates a discrete-output sub-view for the outputs,
 * then inflates the layout and fills its checkboxes and text fields from the controller's stored
 * parameters and channels. getAllControllerParameters packs a mode/flags word and per-output
 * settings under consecutive integer keys. getAllUiParameters collects names, the speech switch
 * and speech tags under negative or helper-defined keys. Alias changes are written in place into
 * every speech tag, both the connection tags here and the per-output tags held by the sub-view.
 */
package com.mivolin.imcontrollers.gui.viewitems.controller_parameters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.mivolin.core_1msmartphone.AppCore;
import com.mivolin.core_1msmartphone.model.channels.Channel;
import com.mivolin.core_1msmartphone.model.channels.allowable_values.ChannelAllowableValue;
import com.mivolin.core_1msmartphone.model.controllers.Controller;
import com.mivolin.core_1msmartphone.model.controllers.controller_identifier.ControllerIdentifier;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.Relay16RHelper;
import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllersParameter;
import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllersParametersHelper;
import com.mivolin.core_1msmartphone.model.preferences.PreferencesHelper;
import com.mivolin.core_1msmartphone.utils.Converter;
import com.mivolin.core_1msmartphone.utils.log.MivoLinLogWriter;
import com.mivolin.imcontrollers.R;
import com.mivolin.imcontrollers.gui.utils.FontHelper;
import com.mivolin.imcontrollers.gui.viewitems.controller_parameters.sub_views.discrete.DiscreteOutputParamsView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class Relay16RParametersView extends ControllerParametersViewBase {
  private static final String TAG = "1m_cRelay16RParametersView";
  /**
   * Prefix placed before each message this view writes to the shared log writer.
   */
  private static final String TAG_LOG = "cRelay16RParametersView ";

  /**
   * Root of the inflated layout; most widget lookups go through it, while the speech containers
   * are found through this view itself.
   */
  private View mainView;
  /**
   * These two boxes are set up only when hardware parameters are enabled; getFlagsByte reads them
   * only on that same path.
   */
  private CheckBox chbInternetControl;
  private CheckBox chbScenarios;
  private EditText etNameTemperatureDs18;
  private EditText etSpeechTagConnected;
  private EditText etSpeechTagDisconnected;
  private CheckBox chbSpeechStatus;

  /**
   * Holds the 16 output rows: names, type and init values, delays, speech tags and commands. It
   * must exist before initViews runs, because layout setup and speech visibility both call into
   * it.
   */
  DiscreteOutputParamsView dOutput;

  public Relay16RParametersView(
          Context _context, LayoutInflater inflater, ViewGroup parentViewGroup, Controller _controller, Activity _activity
  ) {
    super(_context, inflater, parentViewGroup, _controller, _activity);
    // The -101 passed here is the same base key that getSpeechTagsOfChannels uses for output
    // speech tags.
    dOutput =
      new DiscreteOutputParamsView(
          _context, inflater, parentViewGroup, _controller, 0, 16, 1, true, -101, hardwareParamsDisable
      );
    initViews();
  }

  //*******************************************

  private void initViews(){
    // Inflated without attaching, then added through addView so later findViewById calls on this
    // view can reach the speech containers.
    addView(mainView = inflater.inflate(R.layout.controller_parameters_view_relay32r, parentViewGroup, false));
    // The output rows are placed inside the relays container of this layout.
    dOutput.addToParentView((ViewGroup) mainView.findViewById(R.id.ll_params_relay32r_relays));

    // With hardware parameters disabled, both containers are hidden and their checkboxes stay
    // null, so nothing on that path may read them.
    if (hardwareParamsDisable) {
      mainView.findViewById(R.id.params_internet_control_container).setVisibility(View.GONE);
      mainView.findViewById(R.id.params_scenarios_container).setVisibility(View.GONE);
    } else {
      initCheckBoxInternetControl();
      initCheckBoxScenarios();
    }

    initNameTemperatureDs18();
    initCheckBoxSpeech();
    initEditTextSpeechTagConnected();
    initEditTextSpeechTagDisconnected();

    // замена шрифтов
    FontHelper.replaceFonts(AppCore.getContext(), (ViewGroup)mainView);
  }

  //******************************************
  private void initCheckBoxInternetControl(){
    chbInternetControl = (CheckBox) mainView.findViewById(R.id.params_internet_control);

    // Both flags are decoded from the same mode parameter value. The box shows the enabled state,
    // which getFlagsByte later inverts into a disable flag.
    int byteValueControllerParam = ControllersParametersHelper.getValueOfModeParam(controller.getParameters());
    boolean value = ControllersParametersHelper.isEnableInternetControl(byteValueControllerParam);
    chbInternetControl.setChecked(value);
  }
  //******************************************
  private void initCheckBoxScenarios(){
    chbScenarios = (CheckBox) mainView.findViewById(R.id.chb_params_scenarios);

    int byteValueControllerParam = ControllersParametersHelper.getValueOfModeParam(controller.getParameters());
    boolean value = ControllersParametersHelper.isEnableScenarios(byteValueControllerParam);
    chbScenarios.setChecked(value);
  }

  //******************************************
  private void initCheckBoxSpeech(){
    chbSpeechStatus = (CheckBox) mainView.findViewById(R.id.chb_params_speech);
    boolean value = ControllersParametersHelper.isSpeechEnable(controller.getParameters());
    chbSpeechStatus.setChecked(value);

    // Initial visibility is applied before the listener is attached, so matching the stored state
    // never triggers the voice notice.
    setVisibilityForAllSpeechElements(value ? View.VISIBLE : View.GONE);

    chbSpeechStatus.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
          setVisibilityForAllSpeechElements(b ? View.VISIBLE : View.GONE);

          // Unchecking only hides the fields; checking while system-wide voice notifications are
          // off also warns the user.
          if (b && !PreferencesHelper.isVoiceNotificationsEnable()) {
            // включен голос для контроллера, но Voice notifications запрещены для системы - сообщить об этом
            notifyUserVoiceNotificationsAreDisabled();
          }
        }
      });
  }
  private void initEditTextSpeechTagConnected() {
    etSpeechTagConnected = (EditText) mainView.findViewById(R.id.et_params_speech_tag_connect);

    // getParamByNumber may return null when the controller has no such parameter.
    ControllersParameter confSpeechTagConnected =
      ControllersParametersHelper.getParamByNumber(
        ControllersParametersHelper.PARAM_NUMBER_SPEECH_TAG_CONNECTED, controller.getParameters()
      );
    String tag;
    // Null, or a title of exactly five spaces, falls back to the alias, a space and the localized
    // connected text; alias Garage gives "Garage " followed by that text.
    if (
      (confSpeechTagConnected == null)
      ||
      (confSpeechTagConnected.getTitle().equals("     "))
    ) {
      // нет подходящего тега на контроллере - использовать дефолтный тег
      tag =
        controller.getAlias() + " " +
        AppCore.getContext().getString(R.string.speech_tag_connected)
        ;
    } else {
      // на контроллере задан одиночный непустой тег
      tag = confSpeechTagConnected.getTitle();
    }

    etSpeechTagConnected.setText(tag);
  }
  private void initEditTextSpeechTagDisconnected() {
    etSpeechTagDisconnected = (EditText) mainView.findViewById(R.id.et_params_speech_tag_disconnect);

    ControllersParameter confSpeechTagDisconnected =
      ControllersParametersHelper.getParamByNumber(
        ControllersParametersHelper.PARAM_NUMBER_SPEECH_TAG_DISCONNECTED, controller.getParameters()
      );
    String tag;
    // Same fallback rule as the connected tag, but using the disconnected string resource.
    if (
      (confSpeechTagDisconnected == null)
      ||
      (confSpeechTagDisconnected.getTitle().equals("     "))
    ) {
      // нет подходящего тега на контроллере - использовать дефолтный тег
      tag =
        controller.getAlias() + " " +
        AppCore.getContext().getString(R.string.speech_tag_disconnected)
        ;
    } else {
      // на контроллере задан одиночный непустой тег
      tag = confSpeechTagDisconnected.getTitle();
    }

    etSpeechTagDisconnected.setText(tag);
  }
  /**
   * Shows or hides the two connection tag containers, their explanation text and the per-output
   * speech tags together; called at init and on every checkbox change.
   */
  private void setVisibilityForAllSpeechElements(int newValue) {
    findViewById(R.id.ll_params_speech_tag_connect_container).setVisibility(newValue);
    findViewById(R.id.ll_params_speech_tag_disconnect_container).setVisibility(newValue);
    findViewById(R.id.tv_params_another_speech_tags_explanation).setVisibility(newValue);
    dOutput.setSpeechTagVisibility(newValue);
  }


  //**************************************
  private void initNameTemperatureDs18() {
    etNameTemperatureDs18 = (EditText) mainView.findViewById(R.id.params_relay32r_name_temperature_ds18);
    TextView tvLabel = (TextView) mainView.findViewById(R.id.params_relay32r_name_temperature_ds18_label);

    // Channel number 16 goes both to the default-name helper and to controller.getChannel, so the
    // temperature field follows the same naming as a numbered channel.
    initEtChannelName(16, etNameTemperatureDs18, tvLabel);
  }
  //**************************************
  private void initEtChannelName(int number, EditText et, TextView tvLabel) {
    // The shown name comes from the controller's channel. It falls back to the helper default when
    // the controller, the channel or its name is null, while the label always uses the default
    // name.
    try {
      String chName = Relay16RHelper.getDefaultChannelName(number);
      Channel channel = (controller == null ? null : controller.getChannel(number));
      if (channel == null) {
        et.setText(chName);
      } else {
        String name = channel.getName();
        if (name == null) {
          name = chName;
        }
        et.setText(name);
      }

      tvLabel.setText(
              AppCore.getContext().getString(
                      R.string.controllers_channel_name_label_with_channel, chName
              )
      );
    } catch (Exception e) {
      // Any failure leaves the field empty and is only logged.
      MivoLinLogWriter.getInstance().addLog(TAG_LOG + "initEtChannelName() Exception = " + e);

      et.setText("");
    }

    // Attached outside the try, so the focus listener is set even after a failure.
    et.setOnFocusChangeListener(etFocusChangeListener);
  }



  //*******************************************

  @Override
  public int getControllerModeCode() {
    // Matches the codeOfMode of 0 used when packing the mode byte.
    return 0;
  }

  @Override
  public Map<Integer, Integer> getAllControllerParameters() {
    Map<Integer, Integer> res = new HashMap<>();
    // Returns an empty map when hardware parameters are disabled, which also keeps the null
    // checkboxes from being read.
    if (hardwareParamsDisable) {
      return res;
    }

    int codeOfMode = 0;

    // Keys run consecutively from 0: key 0 is the mode word, 1 the output type, 2 the init value,
    // 3 the init-last value, then two delays per output.
    int indParam = 0;
    int modeByte = getModeAndFlags(codeOfMode);
    res.put(indParam++, modeByte);

    res.put(indParam++, dOutput.getOutTypeValue());

    res.put(indParam++, dOutput.getOutInitValue());

    res.put(indParam++, dOutput.getOutInitLastValue());

    // Output i puts its delay-on at key 4+2i and its delay-off at 5+2i; output 3 gives keys 10 and
    // 11, and output 15 ends at key 35, for 36 entries.
    for (int i = 0; i < 16; i++) {
      res.put(indParam++, dOutput.getOutDelayOnValue(i));

      res.put(indParam++, dOutput.getOutDelayOffValue(i));
    }

    return res;
  }

  private int getModeAndFlags(int codeOfMode) {
    // mode
    byte byteModeCode = ControllersParametersHelper.getModeByte(codeOfMode);
    // Sensor type bits of 0 are merged into the mode byte.
    byteModeCode = ControllersParametersHelper.addSensorTypeBitsToModeByte(byteModeCode, (byte) 0);
    // parameters flags
    byte byteFlags = getFlagsByte();
    // construct par
    byte[] bArr = new byte[2];
    bArr[0] = byteModeCode;
    bArr[1] = byteFlags;
    // The mode byte goes first and the flags byte second; Converter.byteArrayToInt, called with
    // its false option, combines them into the single int stored at key 0.
    return Converter.byteArrayToInt(bArr, false);
  }

  private byte getFlagsByte() {
    byte resParamsFlags = 0x00;

    // Checkbox states are inverted, so an unchecked box sets the matching disable flag.
    resParamsFlags = ControllersParametersHelper.addInternetControlDisableFlagToFlagsByte(resParamsFlags, !chbInternetControl.isChecked());
    resParamsFlags = ControllersParametersHelper.addScenariosDisableFlagToFlagsByte(resParamsFlags, !chbScenarios.isChecked());

    return resParamsFlags;
  }

  //******************************************

  @Override
  public Map<Integer, String> getAllUiParameters() {
    Map<Integer, String> res = new HashMap<>();
    for (int i = 0; i < 16; i++) {
      // Output names use keys -1 to -16: output 0 at -1, output 15 at -16.
      res.put(-1 - i, dOutput.getOutName(i));
    }
    // Key -50 holds the temperature channel name.
    res.put(-50, getTemperatureName_Ds18());
    // The speech switch is stored as the text speech_enable or speech_disable.
    res.put(ControllersParametersHelper.PARAM_NUMBER_SPEECH_STATUS, getParamValueSpeechEnable());
    res.putAll(getSpeechTagsOfConnection());
    res.putAll(getSpeechTagsOfChannels());
    return res;
  }


  private String getChannelNameFromEditText(int chNumber, EditText et) {
    String res;
    try {
      res = et.getText().toString() ;
    } catch (Exception e) {
      // If the text cannot be read, the helper's default name for the channel is returned instead.
      res = Relay16RHelper.getDefaultChannelName(chNumber);
      MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getChannelNameFromEditText() Exception = " + e);
    }
    return res;
  }

  private String getTemperatureName_Ds18() {
    return getChannelNameFromEditText(16, etNameTemperatureDs18);
  }

  private Map<Integer, String> getSpeechTagsOfChannels() {
    Map<Integer, String> res = new HashMap<>();
    for (int i=0; i<16; i++) {
      // Each output takes two keys counting down from -101: output 0 uses -101 for on and -102 for
      // off, output 15 uses -131 and -132.
      int baseNumber = -101 - i * 2;

      res.put(baseNumber, dOutput.getSpeechTagOutOn(i));
      res.put(baseNumber - 1, dOutput.getSpeechTagOutOff(i));
    }

    return res;
  }
  private String getParamValueSpeechEnable(){
    String value;
    boolean statusChecked = chbSpeechStatus.isChecked();
    if (statusChecked){
      value = "speech_enable";
    }else{
      value = "speech_disable";
    }
    return value;
  }
  private Map<Integer, String> getSpeechTagsOfConnection() {
    Map<Integer, String> res = new HashMap<>();

    res.put(ControllersParametersHelper.PARAM_NUMBER_SPEECH_TAG_CONNECTED, getSpeechTagConnected());
    res.put(ControllersParametersHelper.PARAM_NUMBER_SPEECH_TAG_DISCONNECTED, getSpeechTagDisconnected());

    return res;
  }

  private String getSpeechTagConnected() {
    return etSpeechTagConnected.getText().toString();
  }
  private String getSpeechTagDisconnected() {
    return etSpeechTagDisconnected.getText().toString();
  }



  //******************************************

  @Override
  public Map<Integer, ArrayList<String>> getAllCommandsTitles() {
    Map<Integer, ArrayList<String>> res = new HashMap<>();
    for (int i = 0; i < 16; i++) {
      // Keys 0 to 15 each map to an on/off pair of command titles.
      res.put(i + 0, getChOutCommandsTitlesUsualMode(i));
    }
    return res;
  }

  //********************************************
  private ArrayList<String> getChOutCommandsTitlesUsualMode(int channelNumber) {
    ArrayList<String> res = new ArrayList<>();
    // If reading fails, the list is returned with whatever was added before the error, possibly
    // nothing.
    try {
      res.add(dOutput.getCommandOutOn(channelNumber));     // для ON
      res.add(dOutput.getCommandOutOff(channelNumber));     // для OFF
    } catch (Exception e) {
      MivoLinLogWriter
          .getInstance()
          .addLog(TAG_LOG + "getChOut" + channelNumber + "CommandsTitlesUsualMode() Exception = " + e);
    }
    return res;
  }

  @Override
  public LinkedHashMap<Integer, ArrayList<ChannelAllowableValue>> getAllowableValuesOfChannels_Str() {
    // No channel has allowable values, so the map is always empty.
    return new LinkedHashMap<>();
  }

  @Override
  public void onParamsChanged(Map<ControllerIdentifier, ArrayList<ControllersParameter>> params) {

  }
//----------------------------------------------
  @Override
  public boolean isWaitingForReceiveParams() {
    return false;
  }
  //***********************************************************************************

  @Override
  public void onChannelStateChanged(
          Map<ControllerIdentifier, ArrayList<Channel>> channelsByControllers
  ) {
  }
  //**************************************

  @Override
  public void onReceiveTimeOfController(Map<ControllerIdentifier, Long> ctrlsAndLastResponseReceiveDatesList) {
  }

  @Override
  public String whyBanApplyParams() {
    return "";
  }

  //***********************************************************************************



  //***********************************************************************************
  // функции для ускоренного управления данными на вкладке контроллеров
  //**************************************


  @Override
  public void onControllerAliasChanged(String oldAlias, String newAlias) {
    // An empty old alias means the tags hold no alias yet, so the new one is prepended; otherwise
    // whole-word occurrences of the old alias are replaced.
    if (oldAlias.equals("")) {
      addNewAliasToSpeechTags(newAlias);
    } else {
      replacePrevAliasByNewAliasInSpeechTags(oldAlias, newAlias);
    }
  }

  @Override
  public void addChannelsGroups(Collection<String> addedGroupsTitles) {
  }

  @Override
  public void removeChannelsGroups(Collection<String> removesGroupsTitles) {
  }

  private void addNewAliasToSpeechTags(String newAlias) {
    try {
      addNewAliasToSpeechTagsOfConnectedAndDisconnected(etSpeechTagConnected, newAlias);
      addNewAliasToSpeechTagsOfConnectedAndDisconnected(etSpeechTagDisconnected, newAlias);

      // Prepends the alias and a space to each output's on and off tags; "door open" becomes "Shed
      // door open".
      for (int i = 0; i < 16; i++) {
        dOutput.setSpeechTagOutOn(i, newAlias + " " + dOutput.getSpeechTagOutOn(i));
        dOutput.setSpeechTagOutOff(i, newAlias + " " + dOutput.getSpeechTagOutOff(i));
      }
    } catch (Exception e) {
      // A failure partway keeps the tags already updated and is only logged.
      MivoLinLogWriter.getInstance().addLog(TAG_LOG + "addNewAliasToSpeechTags() Exception = " + e);
    }
  }
  private void addNewAliasToSpeechTagsOfConnectedAndDisconnected(EditText target, String newAlias) {
    String prevText = target.getText().toString();
    // A separating space is always added, so an empty previous text becomes the alias followed by
    // a trailing space.
    target.setText(newAlias + " " + prevText);
  }

  private void replacePrevAliasByNewAliasInSpeechTags(String prevAlias, String newAlias) {
    try {
      // Both aliases are trimmed, so surrounding spaces cannot block the whole-word match.
      prevAlias = prevAlias.trim();
      newAlias = newAlias.trim();

      replacePrevAliasByNewAliasInSpeechTagsOfConnectedAndDisconnected(
              etSpeechTagConnected, prevAlias, newAlias
      );
      replacePrevAliasByNewAliasInSpeechTagsOfConnectedAndDisconnected(
              etSpeechTagDisconnected, prevAlias, newAlias
      );

      String res;
      for (int i = 0; i < 16; i++) {
        // Padding the tag with spaces lets the alias match only as a whole word, even at the start
        // or end. With Garage→Shed, "Garage on" becomes " Shed on " and then "Shed on", while
        // "Garages on" stays unchanged.
        res = (" " + dOutput.getSpeechTagOutOn(i) + " ").replace(" " + prevAlias + " ", " " + newAlias + " ").trim();
        dOutput.setSpeechTagOutOn(i, res);
        res = (" " + dOutput.getSpeechTagOutOff(i) + " ").replace(" " + prevAlias + " ", " " + newAlias + " ").trim();
        dOutput.setSpeechTagOutOff(i, res);
      }
    } catch (Exception e) {
      MivoLinLogWriter.getInstance().addLog(TAG_LOG + "replacePrevAliasByNewAliasInSpeechTags() Exception = " + e);
    }
  }
  private void replacePrevAliasByNewAliasInSpeechTagsOfConnectedAndDisconnected(
      EditText target, String prevAlias, String newAlias
  ) {
    String prevText = target.getText().toString();
    // используется trim потому что в строке prevText alias может быть первым или последним словом
    // - несмотря на то, что везде еще раз alias сизу прочерчен пробелами. Тем самым все слова из
    // строки prevText можно будет сравнивать с alias - целиком
    prevText =
        (" " + prevText + " ").replace(" " + prevAlias + " ", " " + newAlias + " ").trim();
    target.setText(prevText);
  }



}
