/*
 * Builds the parameter-editing panel for one controller and turns the user's edits back into maps
 * that the base class's callers collect. The constructor runs initObjects first, so resources,
 * arrow drawables, default speech words and the spinner adapter exist, then initViews inflates the
 * layout. initViews fills the name, speech-tag and command fields from the controller's stored
 * parameters, channels (numbers 0, 1 and 2) and the active system's channel commands. While the
 * panel is open, text watchers on two channel names and onControllerAliasChanged rewrite the
 * speech-tag fields in place, using the shared controllerAlias field. The getAll… overrides then
 * read the widgets back into parameter, caption and command-title maps.
 */
package com.mivolin.imcontrollers.gui.viewitems.controller_parameters;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import com.mivolin.core_1msmartphone.AppCore;
import com.mivolin.core_1msmartphone.model.channels.Channel;
import com.mivolin.core_1msmartphone.model.channels.ChannelsHelper;
import com.mivolin.core_1msmartphone.model.channels.allowable_values.ChannelAllowableValue;
import com.mivolin.core_1msmartphone.model.channels.commands.ChannelCommandType;
import com.mivolin.core_1msmartphone.model.channels.commands.ChannelCommand_v2;
import com.mivolin.core_1msmartphone.model.channels.commands.ChannelCommandsHelper;
import com.mivolin.core_1msmartphone.model.channels.commands.ChannelCommandsManager;
import com.mivolin.core_1msmartphone.model.controllers.Controller;
import com.mivolin.core_1msmartphone.model.controllers.ControllersManager;
import com.mivolin.core_1msmartphone.model.controllers.controller_identifier.ControllerIdentifier;
import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllersParameter;
import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllersParametersHelper;
import com.mivolin.core_1msmartphone.model.controllers.systems.ControllersSystemsManager;
import com.mivolin.core_1msmartphone.model.preferences.PreferencesHelper;
import com.mivolin.core_1msmartphone.model.universal_key.UniversalKeyHelper_ControllerIdentifier;
import com.mivolin.core_1msmartphone.utils.Converter;
import com.mivolin.core_1msmartphone.utils.HexHelper;
import com.mivolin.core_1msmartphone.utils.StringHelper;
import com.mivolin.core_1msmartphone.utils.log.MivoLinLogWriter;
import com.mivolin.imcontrollers.R;
import com.mivolin.imcontrollers.gui.utils.FontHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;

public class Leakage101ParametersView extends ControllerParametersViewBase {
    /**
     * Tag for platform logging; TAG_LOG below is the prefix this class puts on lines it writes
     * through MivoLinLogWriter.
     */
    private static final String TAG = "1m_cLeakage101ParametersView";
    private static final String TAG_LOG = "cLeakage101ParametersView ";

    //Параметры вью//
    private View mainView;

    /**
     * Editable names for channels 0, 1 and 2; getAllUiParameters returns them under caption keys
     * -1, -2 and -3.
     */
    private EditText etNameChOut1;
    private EditText etNameChLeakageRf;
    private EditText etNameChTemp;
    /**
     * Speech tags spoken on connect and disconnect, stored under the helper's
     * PARAM_NUMBER_SPEECH_TAG_* numbers.
     */
    private EditText etSpeechTagConnected;
    private EditText etSpeechTagDisconnected;

    /**
     * Per-channel speech tags (parameter numbers -101 to -104); their text is rewritten whenever a
     * channel name or the controller alias changes.
     */
    private EditText etSpeechTagOut1Open;
    private EditText etSpeechTagOut1Close;
    private EditText etSpeechTagLeakageRfActive;
    private EditText etSpeechTagLeakageRfInactive;

    /**
     * Command alias fields for channels 0 and 1; they are bound only when initCommandsViews finds
     * an active system key and the channel, and otherwise stay null.
     */
    private EditText etChOut1CommandOpen;
    private EditText etChOut1CommandClose;
    private EditText etChLeakageRfCommandActive;
    private EditText etChLeakageRfCommandInactive;

    /**
     * The first three check boxes are bound only when hardwareParamsDisable is false, so only code
     * that runs in that case may read them.
     */
    private CheckBox chbModBusControl;
    private CheckBox chbInternetControl;
    private CheckBox chbScenarios;
    private CheckBox chbSpeechStatus;

    /**
     * Header rows that expand and collapse their channel's settings block when tapped.
     */
    private TextView tvChOut1;
    private TextView tvChLeakageRf;
    private TextView tvChTemp;

    /**
     * Initial-value selector for channel 0; written back as parameter number 1.
     */
    private Spinner chOut1InitValue;

    //Другие объекты вью//
    private ArrayAdapter<String> spinnerArrayAdapterInitValues;
    /**
     * Resources from the view's context, used for the default strings and the string array behind
     * the spinner.
     */
    private Resources r;
    /**
     * Chevron icons that show on a header whether its block is collapsed (down) or expanded (up).
     */
    private Drawable arrowDown;
    private Drawable arrowUp;
    /**
     * Default state words appended when a channel speech tag has no stored title.
     */
    private String speechTagOpen;
    private String speechTagClose;
    private String speechTagLeakageOn;
    private    String speechTagLeakageOff;

    /**
     * Current controller alias; the channel-name watchers use it to find where to insert a name,
     * and onControllerAliasChanged keeps it current.
     */
    private String controllerAlias;

    public Leakage101ParametersView(Context context, LayoutInflater inflater,
                                    ViewGroup parentViewGroup, Controller controller,
                                    Activity activity) {
        super(context, inflater, parentViewGroup, controller, activity);
        // initObjects must run before initViews, because views read r, the arrows, the default
        // speech words and the spinner adapter prepared there.
        initObjects();
        initViews();
        FontHelper.replaceFonts(AppCore.getContext(), (ViewGroup) mainView);
    }

    /**
     * Prepares the non-view objects shared by the view setup and caches the controller alias that
     * the speech-tag editing relies on.
     */
    private void initObjects() {
        r = getContext().getResources();
        initArrowsDrawables();
        initSpeechTagsDefaultValues();
        initSpinnerAdapterInitValue();
        controllerAlias = controller.getAlias();
    }

    private void initArrowsDrawables() {
        // Both arrows are built once and then reused by all three collapsible headers.
        arrowDown = VectorDrawableCompat.create(AppCore.getContext().getResources(), R.drawable.chevron_down, null);
        arrowUp = VectorDrawableCompat.create(AppCore.getContext().getResources(), R.drawable.chevron_up, null);
    }

    /**
     * These words are used only when building a default tag for a channel that has no stored
     * speech tag.
     */
    private void initSpeechTagsDefaultValues() {
        speechTagOpen = r.getString(R.string.speech_tag_open);
        speechTagClose = r.getString(R.string.speech_tag_close);
        speechTagLeakageOn = r.getString(R.string.speech_tag_leakage_on);
        speechTagLeakageOff = r.getString(R.string.speech_tag_leakage_off);
    }


    /**
     * One adapter over the open/close initial-value string array; a copied ArrayList backs it, and
     * it uses separate layouts for the closed spinner and its drop-down.
     */
    private void initSpinnerAdapterInitValue() {
        ArrayList<String> items = new ArrayList<>(Arrays.asList(r.getStringArray(R.array.controllers_channel_init_values_open_close)));
        spinnerArrayAdapterInitValues = new ArrayAdapter<>(AppCore.getContext(), R.layout.spinner_simple_item, items);
        spinnerArrayAdapterInitValues.setDropDownViewResource(R.layout.spinner_dropdown_item);
    }


    private void initViews() {
        // Inflated with attachToRoot false and then added by addView, so the layout sits inside
        // this view and not directly in parentViewGroup.
        mainView = inflater.inflate(R.layout.controller_parameters_view_leakage101, parentViewGroup, false);
        addView(mainView);
        //Если отключены поля настройки кнтроллера,
        //то не отображаем их
        if (hardwareParamsDisable) {
            // With hardware parameters disabled, the internet, ModBus and scenario rows are hidden
            // and their check boxes are never bound.
            mainView.findViewById(R.id.params_internet_control_container).setVisibility(View.GONE);
            mainView.findViewById(R.id.params_modbus_control_container).setVisibility(View.GONE);
            mainView.findViewById(R.id.params_scenarios_container).setVisibility(View.GONE);
        } else {
            //Параметры вью//
            initCheckBoxInternetControl();
            // The IP text and these check boxes are filled only when hardware parameters can be
            // edited.
            initCheckBoxModbusControl();
            initTextViewIp();
            initCheckScenarios();
        }
        // Sets the speech check box and hides or shows every speech container; the connection tag
        // fields follow.
        initCheckBoxSpeech();
        initEditTextSpeechTagConnected();
        initEditTextSpeechTagDisconnected();
        initLlChOut1();
        initLlChLeakageRf();
        initLlChTemp();

        // Names must be filled before the channel speech tags, since the default tags read
        // getOut1Name and getNameLeakageRf.
        initEditTextNameChOut1();
        initEditTextNameChLeakageRf();
        initEditTextNameChTemp();
        initSpinnerInitValueChOut1();
        initCommandsViews();
        initCheckBoxSpeech();
        initEditTextSpeechTagOut1Open();
        initEditTextSpeechTagOut1Close();
        initEditTextSpeechTagLeakageRfActive();
        initEditTextSpeechTagLeakageRfInactive();

        // Watchers are attached last, so filling the name fields above does not trigger the alias
        // rewriting of the speech tags.
        setTextChangeListenersForChannelsNames();
        FontHelper.replaceFonts(AppCore.getContext(), (ViewGroup) mainView);
    }

    /**
     * Makes the channel-0 header a toggle: a tap hides the block if it is visible and shows it
     * otherwise, and swaps the chevron to match.
     */
    private void initLlChOut1() {
        tvChOut1 = findViewById(R.id.tv_leakage101_param_out1_container);
        tvChOut1.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowDown, null);
        tvChOut1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The decision uses the block's current visibility, so the layout's initial
                // visibility decides what the first tap does; the header always starts with the
                // down arrow.
                if (findViewById(R.id.ll_leakage101_param_out1_container).getVisibility() == View.VISIBLE) {
                    tvChOut1.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowDown, null);
                    findViewById(R.id.ll_leakage101_param_out1_container).setVisibility(View.GONE);
                } else {
                    tvChOut1.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowUp, null);
                    findViewById(R.id.ll_leakage101_param_out1_container).setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Hides the initial-value row when hardware parameters are disabled; otherwise it selects the
     * stored value of parameter 1 in the spinner.
     */
    private void initSpinnerInitValueChOut1() {
        if (hardwareParamsDisable) {
            mainView.findViewById(R.id.params_leakage101_out1_initvalue_container).setVisibility(View.GONE);
            return;
        }
        chOut1InitValue = mainView.findViewById(R.id.sp_params_leakage101_out1_initvalue);
        // Parameter number 1 is the same key that getAllControllerParameters writes the selected
        // value under.
        ControllersParameter parameter = ControllersParametersHelper.getParamByNumber(1, controller.getParameters());
        if(parameter==null) return;
        // The stored parameter value is turned into a list position by ControllersParametersHelper
        // before selection.
        int value = ControllersParametersHelper.getPositionByInitValue(parameter.getValue());
        initSpinnerInitValues(chOut1InitValue, value);
    }

    private void initSpinnerInitValues(Spinner spinner, int value) {
        initSpinner(spinner, spinnerArrayAdapterInitValues, value);
    }

    /**
     * Attaches the adapter and selects the position, falling back to the first item when the
     * position is past the end; with 3 items, a value of 5 selects position 0.
     */
    private void initSpinner(Spinner spinner, ArrayAdapter<String> spinnerAdapter, int value) {
        spinner.setAdapter(spinnerAdapter);
        spinner.setSelection(value >= spinnerAdapter.getCount() ? 0 : value);
    }

    /**
     * Same toggle behaviour as the channel-0 header, for the channel-1 block.
     */
    private void initLlChLeakageRf() {
        tvChLeakageRf = findViewById(R.id.tv_leakage101_param_leakage_rf_container);
        tvChLeakageRf.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowDown, null);
        tvChLeakageRf.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (findViewById(R.id.ll_leakage101_param_leakage_rf_container).getVisibility() == View.VISIBLE) {
                    tvChLeakageRf.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowDown, null);
                    findViewById(R.id.ll_leakage101_param_leakage_rf_container).setVisibility(View.GONE);
                } else {
                    tvChLeakageRf.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowUp, null);
                    findViewById(R.id.ll_leakage101_param_leakage_rf_container).setVisibility(View.VISIBLE);
                }
            }
        });

    }

    /**
     * Same toggle behaviour for the temperature block; its container id differs in prefix from the
     * other two.
     */
    private void initLlChTemp() {
        tvChTemp = findViewById(R.id.tv_leakage101_param_temp_container);
        tvChTemp.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowDown, null);
        tvChTemp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (findViewById(R.id.ll_leakage_param_temp_container).getVisibility() == View.VISIBLE) {
                    tvChTemp.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowDown, null);
                    findViewById(R.id.ll_leakage_param_temp_container).setVisibility(View.GONE);
                } else {
                    tvChTemp.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowUp, null);
                    findViewById(R.id.ll_leakage_param_temp_container).setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Fills the channel-0 name from the controller's channel list, using a localized default when
     * the channel is missing or its name is empty.
     */
    private void initEditTextNameChOut1() {
        etNameChOut1 = mainView.findViewById(R.id.params_leakage101_out1_name);
        String name;
        try {
            // Channel numbers here are 0 for the output, 1 for the second channel and 2 for the
            // temperature channel, matching the caption keys -1, -2 and -3.
            Channel channel = ChannelsHelper.getChannelByNumb(controller.getChannels(), 0);
            if (channel == null || channel.getName().equals("")) {
                name = r.getString(R.string.controllers_channel_out1);
            } else {
                name = channel.getName();
            }
            etNameChOut1.setText(name);
        } catch (Exception e) {
            e.printStackTrace();
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "initEditTextNameChOut1() Exception = " + e);
            etNameChOut1.setText("");
        }
        etNameChOut1.setOnFocusChangeListener(etFocusChangeListener);
    }

    /**
     * Same lookup as for channel 0, using channel 1 and its own default name.
     */
    private void initEditTextNameChLeakageRf() {
        etNameChLeakageRf = mainView.findViewById(R.id.params_leakage101_leakage_rf_name);
        String name2;
        try {
            Channel channel = ChannelsHelper.getChannelByNumb(controller.getChannels(), 1);
            if (channel == null || channel.getName().equals("")) {
                name2 = r.getString(R.string.controllers_channel_leakage2);

            } else {
                name2 = channel.getName();
            }
            etNameChLeakageRf.setText(name2);
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "initEditTextNameChLeakageRf() Exception = " + e);
            etNameChLeakageRf.setText("");
        }
        etNameChLeakageRf.setOnFocusChangeListener(etFocusChangeListener);
    }

    /**
     * Same lookup for channel 2, with the temperature default name.
     */
    private void initEditTextNameChTemp() {
        etNameChTemp = mainView.findViewById(R.id.params_leakage101_name_temperature_ds18);
        String name2;
        try {
            Channel channel = ChannelsHelper.getChannelByNumb(controller.getChannels(), 2);
            if (channel == null || channel.getName().equals("")) {
                name2 = r.getString(R.string.controllers_channel_temperature);

            } else {
                name2 = channel.getName();
            }
            etNameChTemp.setText(name2);
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "initEditTextNameChLeakageRf() Exception = " + e);
            etNameChTemp.setText("");
        }
        etNameChTemp.setOnFocusChangeListener(etFocusChangeListener);
    }

    /**
     * Links each editable channel name to the speech tags that mention it: the channel-0 name to
     * the open and close tags, and the channel-1 name to the active and inactive tags.
     */
    private void setTextChangeListenersForChannelsNames() {
        {
            EditText[] speechTagsEditTexts = {etSpeechTagOut1Open, etSpeechTagOut1Close};
            // The fields must already be bound when this runs, because each watcher holds these
            // EditText references in a set.
            Collection<EditText> editTextsOfSpeechTags = new HashSet<>(Arrays.asList(speechTagsEditTexts));
            TextWatcher textWatcher = createTextWatcherForNameOfChOut(editTextsOfSpeechTags);
            etNameChOut1.addTextChangedListener(textWatcher);
        }
        {
            EditText[] speechTagsEditTexts = {etSpeechTagLeakageRfActive, etSpeechTagLeakageRfInactive};
            Collection<EditText> editTextsOfSpeechTags = new HashSet<>(Arrays.asList(speechTagsEditTexts));
            TextWatcher textWatcher = createTextWatcherForNameOfChOut(editTextsOfSpeechTags);
            etNameChLeakageRf.addTextChangedListener(textWatcher);
        }
    }

    /**
     * Returns a watcher that, after every edit of a channel name, puts the new name into each
     * given speech-tag field in place of the name that was there before.
     */
    private TextWatcher createTextWatcherForNameOfChOut(final Collection<EditText> editTextsOfSpeechTags) {
        return new TextWatcher() {
            // Snapshot of the whole name as it was just before the current edit; it is per
            // watcher, so each channel name keeps its own.
            private String prevAlias = "";

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Captured before every change, so each keystroke replaces only the previous full
                // name; for example "Pump" edited to "Pum" changes "Home Pump open" to "Home Pum
                // open".
                prevAlias = s.toString();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String currentAlias = s.toString();
                // With no previous name there is no word to search for, so the new name is
                // inserted instead of replaced.
                if (prevAlias.equals(""))
                    addNewAliasToSpeechTagsOfOut1(currentAlias);
                else
                    replacePrevAliasByNewAliasInSpeechTagsOfOut1(prevAlias, currentAlias);
            }

            private void addNewAliasToSpeechTagsOfOut1(String newAlias) {
                for (EditText etSpeechTags : editTextsOfSpeechTags)
                    addNewAliasToSpeechTagsOfOut1(etSpeechTags, newAlias);
            }

            // Puts the new name just after the controller alias when the alias appears as a whole
            // word in the tag, and at the start otherwise.
            private void addNewAliasToSpeechTagsOfOut1(EditText etSpeechTag, String newAlias) {
                // The tag is padded with a space on both sides, so an alias at either end still
                // matches the " alias " search.
                String speechTagWithoutAlias = " " + etSpeechTag.getText() + " ";
                // Example: alias "Home" and tag "Home open" give " Home open "; " Home " is found
                // at 0, so the position is 0 + 4 + 2 = 6, just past " Home ".
                int insertPos = !speechTagWithoutAlias.contains(" " + controllerAlias + " ")
                        ? 0
                        : speechTagWithoutAlias.indexOf(" " + controllerAlias + " ") + controllerAlias.length() + 2;
                String speechTagWithAddedAlias = StringHelper.insertSubstring(speechTagWithoutAlias, " " + newAlias + " ", insertPos);
                // Trimming removes the padding spaces added above before the text goes back into
                // the field.
                etSpeechTag.setText(speechTagWithAddedAlias.trim());
            }

            private void replacePrevAliasByNewAliasInSpeechTagsOfOut1(String prevAlias, String currentAlias) {
                for (EditText etSpeechTags : editTextsOfSpeechTags)
                    replacePrevAliasByNewAliasInSpeechTagsOfOut1(etSpeechTags, prevAlias, currentAlias);
            }

            // Replaces every whole-word occurrence of the old name with the new one; for example "
            // Home Pump open " with "Pump" to "Valve" becomes "Home Valve open".
            private void replacePrevAliasByNewAliasInSpeechTagsOfOut1(EditText etSpeechTag, String prevAlias, String currentAlias) {
                String prevAlias_WithoutSigns = prevAlias.trim();
                String currentAlias_WithoutSigns = currentAlias.trim();
                String admissibleValueWithoutAlias = etSpeechTag.getText().toString();
                String speechTagWithoutAlias = " " + admissibleValueWithoutAlias + " ";
                // Because the space-padded form is matched, a word that only contains the old
                // name, such as "Pumps", is left as it is.
                speechTagWithoutAlias = speechTagWithoutAlias.replace(" " + prevAlias_WithoutSigns + " ", " " + currentAlias_WithoutSigns + " ");
                etSpeechTag.setText(speechTagWithoutAlias.trim());
            }
        };
    }

    /**
     * When no active system key is found, the command fields stay unbound and getAllCommandsTitles
     * leaves both channels out.
     */
    private void initCommandsViews() {
        String systemKey = ControllersSystemsManager.getInstance().getActiveSystemKey();
        if (systemKey.equals("")) return;//ищем команды только внутри активной системы контроллеров
        initCommandsViewsOut1(systemKey);
        initCommandsViewsLeakageRf(systemKey);
    }

    /**
     * Fills the open and close command aliases for channel 0 only when the channel exists.
     */
    private void initCommandsViewsOut1(String systemKey) {
        Channel channel = ChannelsHelper.getChannelByNumb(controller.getChannels(), 0);
        if (channel == null) return;
        initEditTextChOut1CommandOpen(systemKey, channel);
        initEditTextChOut1CommandClose(systemKey, channel);
    }

    /**
     * Fills the active and inactive command aliases for channel 1 only when the channel exists.
     */
    private void initCommandsViewsLeakageRf(String systemKey) {
        Channel channel = ChannelsHelper.getChannelByNumb(controller.getChannels(), 1);
        if (channel == null) return;
        initEditTextChLeakageRfCommandActive(systemKey, channel);
        initEditTextChLeakageRfCommandInactive(systemKey, channel);
    }

    /**
     * Looks up the channel's OutOpen command in the active system and shows its alias, or the
     * localized "open" label when there is no command or its alias is empty.
     */
    private void initEditTextChOut1CommandOpen(String systemKey, Channel channel) {
        etChOut1CommandOpen = mainView.findViewById(R.id.et_params_leakage101_out1_command_on);
        // The channel's universal key, built from controller and channel, is the key
        // ChannelCommandsManager stores the commands under.
        String chUniversalKey = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel);
        ChannelCommand_v2 command = ChannelCommandsHelper.getCommandByType_v2(
                ChannelCommandsManager.getInstance().getCommandsOfChannel(systemKey, chUniversalKey), ChannelCommandType.OutOpen);
        String commandAlias;
        if (command == null || command.getAlias().equals("")) {
            commandAlias = r.getString(R.string.controllers_but_open);
        } else {
            commandAlias = command.getAlias();
        }
        etChOut1CommandOpen.setText(commandAlias);
    }

    /**
     * Same lookup as above for the OutClose command, with the "close" label as default.
     */
    private void initEditTextChOut1CommandClose(String systemKey, Channel channel) {
        etChOut1CommandClose = mainView.findViewById(R.id.et_params_leakage101_out1_command_off);
        String chUniversalKey = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel);
        ChannelCommand_v2 command = ChannelCommandsHelper.getCommandByType_v2(
                ChannelCommandsManager.getInstance().getCommandsOfChannel(systemKey, chUniversalKey), ChannelCommandType.OutClose);
        String commandAlias;
        if (command == null || command.getAlias().equals("")) {
            commandAlias = r.getString(R.string.controllers_but_close);
        } else {
            commandAlias = command.getAlias();
        }
        etChOut1CommandClose.setText(commandAlias);
    }

    /**
     * Same lookup for channel 1's InActive command, defaulting to the "active" state label.
     */
    private void initEditTextChLeakageRfCommandActive(String systemKey, Channel channel) {
        etChLeakageRfCommandActive = mainView.findViewById(R.id.et_params_leakage101_leakage_rf_command_on);
        String chUniversalKey = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel);
        ChannelCommand_v2 command = ChannelCommandsHelper.getCommandByType_v2(
                ChannelCommandsManager.getInstance().getCommandsOfChannel(systemKey, chUniversalKey), ChannelCommandType.InActive);
        String commandAlias;
        if (command == null || command.getAlias().equals("")) {
            commandAlias = r.getString(R.string.controllers_state_active);
        } else {
            commandAlias = command.getAlias();
        }
        etChLeakageRfCommandActive.setText(commandAlias);
    }

    /**
     * Same lookup for the InInactive command, defaulting to the "inactive" state label.
     */
    private void initEditTextChLeakageRfCommandInactive(String systemKey, Channel channel) {
        etChLeakageRfCommandInactive = mainView.findViewById(R.id.et_params_leakage101_leakage_rf_command_off);
        String chUniversalKey = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel);
        ChannelCommand_v2 command = ChannelCommandsHelper.getCommandByType_v2(
                ChannelCommandsManager.getInstance().getCommandsOfChannel(systemKey, chUniversalKey), ChannelCommandType.InInactive);
        String commandAlias;
        if (command == null || command.getAlias().equals("")) {
            commandAlias = r.getString(R.string.controllers_state_inactive);
        } else {
            commandAlias = command.getAlias();
        }
        etChLeakageRfCommandInactive.setText(commandAlias);
    }

    //Параметры вью//
    private void initCheckBoxInternetControl() {
        //Кнопка включения/выключения управления из интернета//
        chbInternetControl = mainView.findViewById(R.id.params_internet_control);
        // The check state comes from the controller's mode parameter value, decoded by
        // ControllersParametersHelper; getFlagsByte writes it back.
        boolean isEnableDioInternetControl = ControllersParametersHelper.isEnableInternetControl(
                ControllersParametersHelper.getValueOfModeParam(controller.getParameters()));
        chbInternetControl.setChecked(isEnableDioInternetControl);
    }

    private void initCheckBoxModbusControl() {
        // Bound to the params_diode widget; its state is later written through
        // addDiodeOnOffFlagToFlagsByte.
        chbModBusControl = mainView.findViewById(R.id.params_diode);
        boolean isEnableDio = ControllersParametersHelper.isEnableModBusControl(
                ControllersParametersHelper.getValueOfModeParam(controller.getParameters()));
        chbModBusControl.setChecked(isEnableDio);
    }

    private void initTextViewIp() {
        // Shows "IP " followed by whatever ControllersManager returns for this controller in the
        // home network.
        String ip = "IP " + ControllersManager.getInstance().getControllerIpInHomeNetwork(controller.getIdentifier());
        TextView tvIp = mainView.findViewById(R.id.params_ip);
        tvIp.setText(ip);
    }

    private void initCheckScenarios() {
        //Кнопка включения/выключения сценариев//
        chbScenarios = mainView.findViewById(R.id.chb_params_scenarios);
        // Scenario state is also read from the mode parameter value and written back as an
        // inverted "disable" flag.
        boolean isEnableScenarios = ControllersParametersHelper.isEnableScenarios(
                ControllersParametersHelper.getValueOfModeParam(controller.getParameters()));
        chbScenarios.setChecked(isEnableScenarios);
    }

    //Другие объекты вью//
    private void initCheckBoxSpeech() {
        // Bound once from the stored speech setting; getParamValueSpeechEnable reads it back as a
        // text value.
        chbSpeechStatus = mainView.findViewById(R.id.chb_params_speech);
        boolean isSpeechEnable = ControllersParametersHelper.isSpeechEnable(controller.getParameters());
        chbSpeechStatus.setChecked(isSpeechEnable);
        // Visibility is applied right away, so the speech rows match the stored setting before the
        // user touches the box.
        setVisibilityForAllSpeechElements(isSpeechEnable ? View.VISIBLE : View.GONE);
        chbSpeechStatus.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                setVisibilityForAllSpeechElements(isChecked ? View.VISIBLE : View.GONE);
                // Turning speech on while voice notifications are off in the app preferences also
                // triggers the base class's notice to the user.
                if (isChecked && !PreferencesHelper.isVoiceNotificationsEnable())
                    notifyUserVoiceNotificationsAreDisabled();
            }
        });
    }

    /**
     * Shows the stored connect tag; when none is stored, or its title is exactly five spaces, it
     * builds "alias " plus the localized "connected" text.
     */
    private void initEditTextSpeechTagConnected() {
        etSpeechTagConnected = mainView.findViewById(R.id.et_params_speech_tag_connect);
        ControllersParameter speechTagParam = ControllersParametersHelper.getParamByNumber(ControllersParametersHelper.PARAM_NUMBER_SPEECH_TAG_CONNECTED, controller.getParameters());
        String speechTagConnect;
        if (speechTagParam == null || speechTagParam.getTitle().equals("     ")) {
            speechTagConnect = controller.getAlias() + " " + AppCore.getContext().getString(R.string.speech_tag_connected);
        } else {
            speechTagConnect = speechTagParam.getTitle();
        }
        etSpeechTagConnected.setText(speechTagConnect);
    }

    /**
     * Same as the connect tag, for the disconnect tag and its localized text.
     */
    private void initEditTextSpeechTagDisconnected() {
        etSpeechTagDisconnected = mainView.findViewById(R.id.et_params_speech_tag_disconnect);
        ControllersParameter speechTagParam = ControllersParametersHelper.getParamByNumber(ControllersParametersHelper.PARAM_NUMBER_SPEECH_TAG_DISCONNECTED, controller.getParameters());
        String speechTagDisconnect;
        if (speechTagParam == null || speechTagParam.getTitle().equals("     ")) {
            speechTagDisconnect = controller.getAlias() + " " + AppCore.getContext().getString(R.string.speech_tag_disconnected);
        } else {
            speechTagDisconnect = speechTagParam.getTitle();
        }
        etSpeechTagDisconnected.setText(speechTagDisconnect);
    }

    /**
     * Shows or hides all seven speech-related containers together; called on init and on every
     * check change.
     */
    private void setVisibilityForAllSpeechElements(int visibility) {
        findViewById(R.id.ll_params_speech_tag_connect_container).setVisibility(visibility);
        findViewById(R.id.ll_params_speech_tag_disconnect_container).setVisibility(visibility);
        findViewById(R.id.tv_params_another_speech_tags_explanation).setVisibility(visibility);
        //speech tags:
        findViewById(R.id.params_leakage101_out1_speech_tag_open_container).setVisibility(visibility);
        findViewById(R.id.params_leakage101_out1_speech_tag_close_container).setVisibility(visibility);
        findViewById(R.id.params_leakage101_leakage_rf_speech_tag_active_container).setVisibility(visibility);
        findViewById(R.id.params_leakage101_leakage_rf_speech_tag_inactive_container).setVisibility(visibility);
    }

    /**
     * Shows the stored tag for parameter -101, or builds "alias name open-word" from the current
     * channel-0 name when the tag is missing or five spaces.
     */
    private void initEditTextSpeechTagOut1Open() {
        etSpeechTagOut1Open = mainView.findViewById(R.id.et_params_leakage101_out1_speech_tag_open);
        ControllersParameter speechTagParam = ControllersParametersHelper.getParamByNumber(-101, controller.getParameters());
        // The alias prefix is kept only for the default; a stored title replaces the whole string.
        String speechTagConnect = controller.getAlias() + " ";
        if (speechTagParam == null || speechTagParam.getTitle().equals("     ")) {
            speechTagConnect += getOut1Name() + " ";
            speechTagConnect += speechTagOpen;
        } else {
            speechTagConnect = speechTagParam.getTitle();
        }
        // An empty result is shown as a single space.
        if (speechTagConnect.equals("")) speechTagConnect = " ";
        etSpeechTagOut1Open.setText(speechTagConnect);
        etSpeechTagOut1Open.setOnFocusChangeListener(etFocusChangeListener);
    }

    /**
     * Same as the open tag, for parameter -102 with the close word.
     */
    private void initEditTextSpeechTagOut1Close() {
        etSpeechTagOut1Close = mainView.findViewById(R.id.et_params_leakage101_out1_speech_tag_close);
        ControllersParameter speechTagParam = ControllersParametersHelper.getParamByNumber(-102, controller.getParameters());
        String speechTagConnect = controller.getAlias() + " ";
        if (speechTagParam == null || speechTagParam.getTitle().equals("     ")) {
            speechTagConnect += getOut1Name() + " ";
            speechTagConnect += speechTagClose;
        } else {
            speechTagConnect = speechTagParam.getTitle();
        }
        if (speechTagConnect.equals("")) speechTagConnect = " ";
        etSpeechTagOut1Close.setText(speechTagConnect);
        etSpeechTagOut1Close.setOnFocusChangeListener(etFocusChangeListener);
    }

    /**
     * Same pattern for parameter -103, using the channel-1 name and the "leakage on" word.
     */
    private void initEditTextSpeechTagLeakageRfActive() {
        etSpeechTagLeakageRfActive = mainView.findViewById(R.id.et_params_leakage101_leakage_rf_speech_tag_active);
        ControllersParameter speechTagParam = ControllersParametersHelper.getParamByNumber(-103, controller.getParameters());
        String speechTagConnect = controller.getAlias() + " ";
        if (speechTagParam == null || speechTagParam.getTitle().equals("     ")) {
            speechTagConnect += getNameLeakageRf() + " ";
            speechTagConnect += speechTagLeakageOn;
        } else {
            speechTagConnect = speechTagParam.getTitle();
        }
        if (speechTagConnect.equals("")) speechTagConnect = " ";
        etSpeechTagLeakageRfActive.setText(speechTagConnect);
        etSpeechTagLeakageRfActive.setOnFocusChangeListener(etFocusChangeListener);
    }

    /**
     * Same pattern for parameter -104, using the channel-1 name and the "leakage off" word.
     */
    private void initEditTextSpeechTagLeakageRfInactive() {
        etSpeechTagLeakageRfInactive = mainView.findViewById(R.id.et_params_leakage101_leakage_rf_speech_tag_inactive);
        ControllersParameter speechTagParam = ControllersParametersHelper.getParamByNumber(-104, controller.getParameters());
        String speechTagConnect = controller.getAlias() + " ";
        if (speechTagParam == null || speechTagParam.getTitle().equals("     ")) {
            speechTagConnect += getNameLeakageRf() + " ";
            speechTagConnect += speechTagLeakageOff;
        } else {
            speechTagConnect = speechTagParam.getTitle();
        }
        if (speechTagConnect.equals("")) speechTagConnect = " ";
        etSpeechTagLeakageRfInactive.setText(speechTagConnect);
        etSpeechTagLeakageRfInactive.setOnFocusChangeListener(etFocusChangeListener);
    }


    @Override
    public Map<Integer, Integer> getAllControllerParameters() {
        // Returns an empty map when hardware parameters are disabled; the check boxes that
        // getFlagsByte reads are bound only in the other case.
        if (hardwareParamsDisable) return new HashMap<>();
        Map<Integer, Integer> paramValueByNumberMap = new HashMap<>();
        // Key 0 gets the combined mode/flags code, and key 1 the channel-0 initial value.
        int paramForModeAndSensorTypeCode = getModeFlagsAndSensorType();
        paramValueByNumberMap.put(Integer.valueOf(0), Integer.valueOf(paramForModeAndSensorTypeCode));
        int out1InitValue = getOut1InitValue();
        paramValueByNumberMap.put(Integer.valueOf(1), Integer.valueOf(out1InitValue));
        return paramValueByNumberMap;
    }

    /**
     * Builds the mode parameter from a mode byte and the flag byte, then copies bit 15 of the
     * stored mode parameter into the result, so that bit comes from the stored value while the
     * rest is rebuilt from the UI.
     */
    private int getModeFlagsAndSensorType() {
        byte modeByte = ControllersParametersHelper.getModeByte(0);
        byte flags = getFlagsByte();
        byte[] bytesFlagsAndMode = new byte[]{modeByte, flags};
        // The two-byte array is turned into an int with Converter.byteArrayToInt, passing false as
        // its second argument.
        int modeFlagsAndSensorTypeCode = Converter.byteArrayToInt(bytesFlagsAndMode, false);
        ControllersParameter paramForSensorType = ControllersParametersHelper.getParamByNumber(ControllersParametersHelper.PARAM_NUMBER_MODE_OF_CONTROLLER, controller.getParameters());
        // A missing stored mode parameter counts as value 0, so bit 15 is then taken from 0.
        int sensorTypeBitValue = HexHelper.getBit(15, paramForSensorType == null ? 0 : paramForSensorType.getValue());
        modeFlagsAndSensorTypeCode = HexHelper.setBitValue(modeFlagsAndSensorTypeCode, 15, sensorTypeBitValue);
        return modeFlagsAndSensorTypeCode;
    }

    /**
     * Starts from 0 and adds one flag per check box through ControllersParametersHelper; internet
     * control and scenarios are passed inverted as "disable" flags, the diode flag as is.
     */
    private byte getFlagsByte() {
        boolean isEnableInternetControl = chbInternetControl.isChecked();
        byte flags = (byte) 0x0;
        flags = ControllersParametersHelper.addInternetControlDisableFlagToFlagsByte(flags, !isEnableInternetControl);
        boolean isEnableDio = chbModBusControl.isChecked();
        flags = ControllersParametersHelper.addDiodeOnOffFlagToFlagsByte(flags, isEnableDio);
        boolean isEnableScenarios = chbScenarios.isChecked();
        flags = ControllersParametersHelper.addScenariosDisableFlagToFlagsByte(flags, !isEnableScenarios);
        return flags;
    }

    /**
     * The selected spinner position is mapped back to a stored value by
     * ControllersParametersHelper.getInitValueByPosition.
     */
    private int getOut1InitValue() {
        int spinnerPosition;
        spinnerPosition = getValueOfSpinnerItem(chOut1InitValue);
        return ControllersParametersHelper.getInitValueByPosition(spinnerPosition);
    }

    private int getValueOfSpinnerItem(Spinner spinner) {
        return spinner.getSelectedItemPosition();
    }

    /**
     * Collects the text parameters: channel names under -1 to -3, the speech on/off value, the two
     * connection tags and the four channel tags.
     */
    @Override
    public Map<Integer, String> getAllUiParameters() {
        Map<Integer, String> paramCaptionByNumberMap = new HashMap<>();
        paramCaptionByNumberMap.put(Integer.valueOf(-1), getOut1Name());
        paramCaptionByNumberMap.put(Integer.valueOf(-2), getNameLeakageRf());
        paramCaptionByNumberMap.put(Integer.valueOf(-3), getNameTemp());
        // Speech status is stored as text, not as a boolean.
        paramCaptionByNumberMap.put(Integer.valueOf(ControllersParametersHelper.PARAM_NUMBER_SPEECH_STATUS), getParamValueSpeechEnable());
        Map<Integer, String> speechTagsOfConnections = getSpeechTagsOfConnection();
        paramCaptionByNumberMap.putAll(speechTagsOfConnections);
        Map<Integer, String> speechTagsOfChannels = getSpeechTagsOfChannels();
        paramCaptionByNumberMap.putAll(speechTagsOfChannels);
        return paramCaptionByNumberMap;
    }

    /**
     * Keys -101 to -104 are the same numbers the init methods read, so saved tags come back into
     * the same fields.
     */
    private Map<Integer, String> getSpeechTagsOfChannels() {
        Map<Integer, String> speechTagsByParamsCodeMap = new HashMap<>();
        speechTagsByParamsCodeMap.put(-101, getSpeechTagOut1Open());
        speechTagsByParamsCodeMap.put(-102, getSpeechTagOut1Close());
        speechTagsByParamsCodeMap.put(-103, getSpeechTagLeakageRfActive());
        speechTagsByParamsCodeMap.put(-104, getSpeechTagLeakageRfInactive());
        return speechTagsByParamsCodeMap;
    }

    private String getSpeechTagOut1Open() {
        String speechTag = etSpeechTagOut1Open.getText().toString();
        return speechTag;
    }

    private String getSpeechTagOut1Close() {
        String speechTag = etSpeechTagOut1Close.getText().toString();
        return speechTag;
    }

    private String getSpeechTagLeakageRfActive() {
        String speechTag = etSpeechTagLeakageRfActive.getText().toString();
        return speechTag;
    }

    private String getSpeechTagLeakageRfInactive() {
        String speechTag = etSpeechTagLeakageRfInactive.getText().toString();
        return speechTag;
    }

    /**
     * Turns the check box into the text value "speech_enable" or "speech_disable".
     */
    private String getParamValueSpeechEnable() {
        boolean isSpeechEnable = chbSpeechStatus.isChecked();
        return isSpeechEnable ? "speech_enable" : "speech_disable";
    }

    /**
     * Uses the helper's connect and disconnect parameter numbers, the same keys read when the
     * fields are filled.
     */
    private Map<Integer, String> getSpeechTagsOfConnection() {
        Map<Integer, String> speechTagsByParamsCodeMap = new HashMap<>();
        speechTagsByParamsCodeMap.put(ControllersParametersHelper.PARAM_NUMBER_SPEECH_TAG_CONNECTED, getSpeechTagConnected());
        speechTagsByParamsCodeMap.put(ControllersParametersHelper.PARAM_NUMBER_SPEECH_TAG_DISCONNECTED, getSpeechTagDisconnected());
        return speechTagsByParamsCodeMap;
    }

    private String getSpeechTagConnected() {
        String speechTag = etSpeechTagConnected.getText().toString();
        return speechTag;
    }

    private String getSpeechTagDisconnected() {
        String speechTag = etSpeechTagDisconnected.getText().toString();
        return speechTag;
    }

    /**
     * These getters read the live field text, so defaults and watcher rewrites are both included.
     */
    private String getOut1Name() {
        String nameCh = etNameChOut1.getText().toString();
        return nameCh;
    }

    private String getNameLeakageRf() {
        String nameCh = etNameChLeakageRf.getText().toString();
        return nameCh;
    }

    private String getNameTemp() {
        String nameCh = etNameChTemp.getText().toString();
        return nameCh;
    }


    /**
     * Returns command titles keyed by channel number (0 and 1), each list ordered as on/open
     * first, then off/close.
     */
    @Override
    public Map<Integer, ArrayList<String>> getAllCommandsTitles() {
        Map<Integer, ArrayList<String>> commandsTitlesMap = new HashMap<>();
        // A channel is included only when both of its command fields were bound during init.
        if (etChOut1CommandOpen != null && etChOut1CommandClose != null)
            commandsTitlesMap.put(0, getChOut1CommandsTitles());
        if (etChLeakageRfCommandActive != null && etChLeakageRfCommandInactive != null)
            commandsTitlesMap.put(1, getChLeakageRfCommandsTitles());

        return commandsTitlesMap;
    }

    private ArrayList<String> getChOut1CommandsTitles() {
        ArrayList<String> commandsTitles = new ArrayList<>();
        String commandOpen = etChOut1CommandOpen.getText().toString();
        commandsTitles.add(commandOpen);
        String commandClose = etChOut1CommandClose.getText().toString();
        commandsTitles.add(commandClose);
        return commandsTitles;
    }

    private ArrayList<String> getChLeakageRfCommandsTitles() {
        ArrayList<String> commandsTitles = new ArrayList<>();
        String commandActive = etChLeakageRfCommandActive.getText().toString();
        commandsTitles.add(commandActive);
        String commandInactive = etChLeakageRfCommandInactive.getText().toString();
        commandsTitles.add(commandInactive);
        return commandsTitles;
    }

    @Override
    public void onChannelStateChanged(Map<ControllerIdentifier, ArrayList<Channel>> controllerChannelsMap) {
    }

    /**
     * Changing the controller alias rewrites all six speech-tag fields: an empty old alias means
     * the new one is prefixed, otherwise it replaces the old one as a whole word.
     */
    @Override
    public void onControllerAliasChanged(String oldControllerAlias, String newControllerAlias) {
        // Updated first, so later channel-name edits insert names after the new alias.
        this.controllerAlias = newControllerAlias;
        if (oldControllerAlias.equals("")) {
            addNewAliasToSpeechTagsOfConnectedAndDisconnected(newControllerAlias);
        } else {
            replacePrevAliasByNewAliasInSpeechTagsOfConnectedAndDisconnected(oldControllerAlias, newControllerAlias);
        }
    }

    /**
     * Applies the prefix to the two connection tags and the four channel tags; an exception in any
     * field is logged and stops the remaining ones.
     */
    private void addNewAliasToSpeechTagsOfConnectedAndDisconnected(String newAlias) {
        try {
            addNewAliasToSpeechTagsOfConnectedAndDisconnected(etSpeechTagConnected, newAlias);
            addNewAliasToSpeechTagsOfConnectedAndDisconnected(etSpeechTagDisconnected, newAlias);
            addNewAliasToSpeechTagsOfConnectedAndDisconnected(etSpeechTagOut1Open, newAlias);
            addNewAliasToSpeechTagsOfConnectedAndDisconnected(etSpeechTagOut1Close, newAlias);
            addNewAliasToSpeechTagsOfConnectedAndDisconnected(etSpeechTagLeakageRfActive, newAlias);
            addNewAliasToSpeechTagsOfConnectedAndDisconnected(etSpeechTagLeakageRfInactive, newAlias);
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "addNewAliasToSpeechTagsOfConnectedAndDisconnected() Exception = " + e);
        }
    }

    /**
     * Prefixes the alias and a space; for example "open" with alias "Home" becomes "Home open".
     */
    private void addNewAliasToSpeechTagsOfConnectedAndDisconnected(EditText etSpeechTag, String controllerAlias) {
        String speechTag = etSpeechTag.getText().toString();
        String speechTagWithAddedAlias = controllerAlias + " " + speechTag;
        etSpeechTag.setText(speechTagWithAddedAlias);
    }

    /**
     * Both aliases are trimmed before matching, so surrounding spaces in the alias text don't stop
     * a match.
     */
    private void replacePrevAliasByNewAliasInSpeechTagsOfConnectedAndDisconnected(String prevAlias, String newAlias) {
        try {
            String prevAlias_WithoutSigns = prevAlias.trim();
            String newAlias_WithoutSigns = newAlias.trim();
            replacePrevAliasByNewAliasInSpeechTagsOfConnectedAndDisconnected(etSpeechTagConnected, prevAlias_WithoutSigns, newAlias_WithoutSigns);
            replacePrevAliasByNewAliasInSpeechTagsOfConnectedAndDisconnected(etSpeechTagDisconnected, prevAlias_WithoutSigns, newAlias_WithoutSigns);
            replacePrevAliasByNewAliasInSpeechTagsOfConnectedAndDisconnected(etSpeechTagOut1Open, prevAlias_WithoutSigns, newAlias_WithoutSigns);
            replacePrevAliasByNewAliasInSpeechTagsOfConnectedAndDisconnected(etSpeechTagOut1Close, prevAlias_WithoutSigns, newAlias_WithoutSigns);
            replacePrevAliasByNewAliasInSpeechTagsOfConnectedAndDisconnected(etSpeechTagLeakageRfActive, prevAlias_WithoutSigns, newAlias_WithoutSigns);
            replacePrevAliasByNewAliasInSpeechTagsOfConnectedAndDisconnected(etSpeechTagLeakageRfInactive, prevAlias_WithoutSigns, newAlias_WithoutSigns);
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "replacePrevAliasByNewAliasInSpeechTagsOfConnectedAndDisconnected() Exception = " + e);
        }
    }

    /**
     * Pads the tag with spaces and replaces each whole-word old alias; for example " Home Pump
     * open " with "Home" to "Flat" gives "Flat Pump open" after trimming.
     */
    private void replacePrevAliasByNewAliasInSpeechTagsOfConnectedAndDisconnected(EditText etSpeechTag, String prevAlias, String newAlias) {
        String speechTag = etSpeechTag.getText().toString();
        String speechTagWithoutAlias = " " + speechTag + " ";
        speechTagWithoutAlias = speechTagWithoutAlias.replace(" " + prevAlias + " ", " " + newAlias + " ");
        etSpeechTag.setText(speechTagWithoutAlias.trim());

    }

    /**
     * Returns false, so this panel never reports that it is waiting for parameters.
     */
    @Override
    public boolean isWaitingForReceiveParams() {
        return false;
    }

    @Override
    public void onParamsChanged(Map<ControllerIdentifier, ArrayList<ControllersParameter>> map) {
        ArrayList<ControllersParameter> params = map.get(controller.getIdentifier());
        if (params != null) {
            params.size();
        }
    }

    @Override
    public void removeChannelsGroups(Collection<String> channelsUniversalKeysCollect) {
//nothing to do
    }

    @Override
    public void addChannelsGroups(Collection<String> channelUniversalKeysCollect) {
//nothing to do
    }

    @Override
    public void onReceiveTimeOfController(Map<ControllerIdentifier, Long> controllersRequestedTimesMap) {
//nothing to do
    }

    @Override
    public String whyBanApplyParams() {
        return "";
    }

    @Override
    public int getControllerModeCode() {
        return 0;
    }

    @Override
    public LinkedHashMap<Integer, ArrayList<ChannelAllowableValue>> getAllowableValuesOfChannels_Str() {
        return new LinkedHashMap<>();
    }
}
