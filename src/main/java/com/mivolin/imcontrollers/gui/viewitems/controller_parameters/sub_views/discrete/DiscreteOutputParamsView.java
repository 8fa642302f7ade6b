/*
 * Builds one collapsible editor row for each discrete output channel of a controller. Each row is
 * filled from the controller's numbered parameters, its channel names and the channel commands of
 * the active system, and the edited values are read back later. The constructor inflates and fills
 * the rows into arCh. addToParentView then attaches them, and the public getters and setters read
 * or write the same rows by a channel index counted from zero relative to chNumStart. Type and
 * initial state are packed as one bit per channel in groups of 16, so the getters without and with
 * the 2 suffix cover channels 0–15 and 16 onward. Edits to a channel's name are mirrored into that
 * channel's speech tags by a watcher per row.
 */
package com.mivolin.imcontrollers.gui.viewitems.controller_parameters.sub_views.discrete;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import com.mivolin.imcontrollers.gui.utils.LoadedValueTextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import com.mivolin.core_1msmartphone.AppCore;
import com.mivolin.core_1msmartphone.model.channels.Channel;
import com.mivolin.core_1msmartphone.model.channels.ChannelsHelper;
import com.mivolin.core_1msmartphone.model.channels.commands.ChannelCommandType;
import com.mivolin.core_1msmartphone.model.channels.commands.ChannelCommand_v2;
import com.mivolin.core_1msmartphone.model.channels.commands.ChannelCommandsHelper;
import com.mivolin.core_1msmartphone.model.channels.commands.ChannelCommandsManager;
import com.mivolin.core_1msmartphone.model.controllers.Controller;
import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllersParameter;
import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllersParametersHelper;
import com.mivolin.core_1msmartphone.model.controllers.systems.ControllersSystemsManager;
import com.mivolin.core_1msmartphone.model.universal_key.UniversalKeyHelper_ControllerIdentifier;
import com.mivolin.core_1msmartphone.utils.StringHelper;
import com.mivolin.core_1msmartphone.utils.VibrateHelper;
import com.mivolin.core_1msmartphone.utils.log.MivoLinLogWriter;
import com.mivolin.imcontrollers.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;

public class DiscreteOutputParamsView {

    private static final String TAG = "1m_c"+ DiscreteOutputParamsView.class.getSimpleName();
    /**
     * Prefix for every log line this class writes through MivoLinLogWriter.
     */
    private static final String TAG_LOG = "c"+ DiscreteOutputParamsView.class.getSimpleName()+" ";
    /**
     * Each adapter is shared by all the spinners of its kind across rows, so a change to its item
     * list shows in every channel.
     */
    private ArrayAdapter<String> spinnerArrayAdapterTypes;
    private ArrayAdapter<String> spinnerArrayAdapterInitValues;
    /**
     * Inflated rows indexed from zero, where row i shows controller channel mChNumStart + i. It
     * stays null when the constructor returns early for an empty active system key.
     */
    private View[] arCh;
    private Controller mController;
    private int mChCount = 0;
    private int mChNumStart = 0;
    private Drawable arrowUp;
    private Drawable arrowDown;

    private Resources res;
    /**
     * The type spinner swaps these titles in: trigger titles for position 1, impulse titles for
     * any other position.
     */
    private String delayOnTitleImpulseTitle;
    private String delayOffTitleImpulseTitle;
    private String delayOnTitleTriggerTitle;
    private String delayOffTitleTriggerTitle;

    /**
     * Words appended after the controller alias and the output name when a speech tag parameter is
     * missing or blank.
     */
    private String speechTagOn;
    private String speechTagOff;

    /**
     * posOfBaseParam is the number of the first type parameter. With packed parameters the type,
     * on/off and last-value bits of all channels sit there, followed by two delay parameters per
     * channel. Otherwise every row of this view reads base, base+1 and base+2. posOfFirstChParam
     * is the number of channel 0's "on" speech tag. hideTimingParams hides the delay, type and
     * initial-state blocks and skips the rest of the row setup.
     */
    public DiscreteOutputParamsView(Context context,LayoutInflater inflater, ViewGroup parentViewGroup, Controller controller, int chNumStart, int chCount, int posOfBaseParam, boolean isPackedParam,int posOfFirstChParam,boolean hideTimingParams) {
        this.mController = controller;
        this.mChCount = chCount;
        this.mChNumStart = chNumStart;

        this.res = context.getResources();
        this.delayOnTitleImpulseTitle = res.getString(R.string.controllers_channel_delay_on_title_impulse);
        this.delayOffTitleImpulseTitle = res.getString(R.string.controllers_channel_delay_off_title_impulse);
        this.delayOnTitleTriggerTitle = res.getString(R.string.controllers_channel_delay_on_title_trigger);
        this.delayOffTitleTriggerTitle = res.getString(R.string.controllers_channel_delay_off_title_trigger);

        // Spinner positions are the stored values. For type, 0 is impulse and 1 is trigger. For
        // initial state, 0 is off, 1 is on and 2 is last value, as decoded below and encoded by
        // the getters.
        ArrayList<String> arTypes = new ArrayList<String>(Arrays.asList(res.getStringArray(R.array.controllers_channel_type_impulse)));
        this.spinnerArrayAdapterTypes = new ArrayAdapter(AppCore.getContext(), R.layout.spinner_simple_item, arTypes);
        spinnerArrayAdapterTypes.setDropDownViewResource(R.layout.spinner_dropdown_item);

        ArrayList<String> arInitValues = new ArrayList<String>(Arrays.asList(res.getStringArray(R.array.controllers_channel_init_values_on_off)));
        this.spinnerArrayAdapterInitValues = new ArrayAdapter(AppCore.getContext(), R.layout.spinner_simple_item, arInitValues);
        spinnerArrayAdapterInitValues.setDropDownViewResource(R.layout.spinner_dropdown_item);

        // Arrow drawn at the end of each channel title, swapped between down and up when the row's
        // parameter block is toggled.
        this.arrowDown =  VectorDrawableCompat.create(AppCore.getContext().getResources(), R.drawable.chevron_down, null);
        this.arrowUp =  VectorDrawableCompat.create(AppCore.getContext().getResources(), R.drawable.chevron_up, null);

        this.speechTagOn  = res.getString(R.string.speech_tag_on);
        this.speechTagOff = res.getString(R.string.speech_tag_off);

        // Without an active system key, no rows are built and arCh stays null.
        String activeSystemKey = ControllersSystemsManager.getInstance().getActiveSystemKey();
        if (activeSystemKey.equals("")){
            return;
        }

        arCh = new View[mChCount];
        // posOfChParam stays 0 in every iteration, so the bit positions below come from i % 16
        // alone.
        int posOfChParam = 0;
        for (int i = 0; i < mChCount; i++) {// loop of channels

            arCh[i] =  inflater.inflate(R.layout.params_discrete_output, parentViewGroup, false);

            EditText etOutName = (EditText) arCh[i].findViewById(R.id.params_discrete_out_name);

            // If reading the channel throws, the error is logged and the name is left empty. A
            // channel whose name is null or empty gets the default output title.
            try {
                String nameChannel = controller.getChannel(mChNumStart+i).getName();
                if (nameChannel!= null && !nameChannel.equals("")) {
                    etOutName.setText(mController.getChannel(mChNumStart+i).getName());
                } else {
                    etOutName.setText(res.getString(R.string.controllers_channel_out));
                }
            } catch (Exception e) {
                MivoLinLogWriter.getInstance().addLog(TAG_LOG + "initEditTextOut" + (i + 1) + "Name() Exception = " + e);
                etOutName.setText("");
            }
            etOutName.setOnFocusChangeListener(etFocusChangeListener);

            // The watcher is attached after the initial text is set, so filling in the name leaves
            // the speech tags alone; only later edits rewrite them.
            TextWatcher textWatcher = createTextWatcherForNameOfChOut(i);
            etOutName.addTextChangedListener(textWatcher);

            int posOfDelayOnParam = 0;
            int posOfDelayOffParam = 0;
            // When timing parameters are hidden, the whole else branch is skipped. Such rows get
            // no collapse handler, no spinner adapters, no command names and no speech tags.
            if (hideTimingParams){
                arCh[i].findViewById(R.id.params_discrete_out_delay_on).setVisibility(View.GONE);
                arCh[i].findViewById(R.id.params_discrete_out_delay_off).setVisibility(View.GONE);
                arCh[i].findViewById(R.id.params_discrete_out_type).setVisibility(View.GONE);
                arCh[i].findViewById(R.id.params_discrete_out_initial_state).setVisibility(View.GONE);
            }else {
                // Packed layout with more than 16 channels: type bits at base and base+1, on/off
                // bits at base+2 and base+3, last-value bits at base+4 and base+5, and delays from
                // base+6. With up to 16 channels these sit at base, base+1 and base+2, with delays
                // from base+3. For example, 8 channels with base 100 put channel 2's delays at 107
                // and 108.
                if (isPackedParam) {
                    if (mChCount > 16) {
                        posOfDelayOnParam = posOfBaseParam + 6 + i * 2;
                        posOfDelayOffParam = posOfBaseParam + 6 + i * 2 + 1;
                    } else {
                        posOfDelayOnParam = posOfBaseParam + 3 + i * 2;
                        posOfDelayOffParam = posOfBaseParam + 3 + i * 2 + 1;
                    }
                } else {
                    // Unpacked parameters give the same two delay numbers for every row of this
                    // view.
                    posOfDelayOnParam = posOfBaseParam + 1;
                    posOfDelayOffParam = posOfBaseParam + 1 + 1;
                }
                EditText et_delayOn = arCh[i].findViewById(R.id.et_params_discrete_out_delay_on);
                // Stored delays are in tenths, so 25 shows as "2.5".
                initEditTextOfParamWithNotZeroValue(et_delayOn, posOfDelayOnParam);
                et_delayOn.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);

                // Each delay field gets its own watcher because the watcher keeps that field's
                // last accepted text.
                TextWatcher textWatcherDelayOn = createAllowZeroTextWatcherForDelayOnOff();
                et_delayOn.addTextChangedListener(textWatcherDelayOn);

                EditText et_delayOff = arCh[i].findViewById(R.id.et_params_discrete_out_delay_off);
                initEditTextOfParamWithNotZeroValue(et_delayOff, posOfDelayOffParam);

                et_delayOff.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                TextWatcher textWatcherDelayOff = createAllowZeroTextWatcherForDelayOnOff();
                et_delayOff.addTextChangedListener(textWatcherDelayOff);

                // Appends the one-based channel number to the layout's title text, so a title X
                // becomes "X 3" for i = 2.
                TextView tvOutName = arCh[i].findViewById(R.id.tv_param_discrete_out_name);
                String name = String.valueOf(tvOutName.getText());
                tvOutName.setText(name + " " + (i + 1));

                tvOutName.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowDown, null);

                // Clicking the title toggles the row's parameter block and flips the arrow to
                // match.
                tvOutName.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {


                        // The loop variable i is not effectively final, so the listener cannot use
                        // it; it finds the row from the clicked view instead.
                        int numCh = getChannelByViewName(view);

                        if (numCh < 0) return;

                        LinearLayout llParams = arCh[numCh].findViewById(R.id.ll_param_discrete_out);

                        if (llParams.getVisibility() == View.VISIBLE) {

                            ((TextView) view).setCompoundDrawablesWithIntrinsicBounds(null, null, arrowDown, null);
                            llParams.setVisibility(View.GONE);
                        } else {
                            ((TextView) view).setCompoundDrawablesWithIntrinsicBounds(null, null, arrowUp, null);
                            llParams.setVisibility(View.VISIBLE);
                        }

                    }
                });

                Spinner spType = arCh[i].findViewById(R.id.sp_params_discrete_out_type);

                int posOfTypeParam=posOfBaseParam;

                // Type bits for channels 16 onward are kept in the next parameter when there are
                // more than 16 channels.
                if (mChCount >16) {
                    if (i >= 16) {
                        posOfTypeParam = posOfBaseParam + 1;
                    }
                }

                ControllersParameter ptypeOut1 = ControllersParametersHelper.getParamByNumber(posOfTypeParam, mController.getParameters());
                // A missing type parameter skips the rest of this row: spinners, command names and
                // speech tags stay unfilled.
                if (ptypeOut1==null) continue;

                int allOut1Triggers = ptypeOut1.getValue();

                int valType;

                if (isPackedParam) {




                    // A set bit means impulse (position 0) and a clear bit means trigger (position
                    // 1). Shift binds looser than +, so the tested bit is posOfChParam + i % 16.
                    // For example, 0b101 makes channel 0 impulse and channel 1 trigger.
                    valType=0;
                    if ((allOut1Triggers & (0x1 << posOfChParam+i%16)) > 0)// if 0 - it's impulse mode, 1 - trigger mode
                        valType=0;
                    else
                        valType=1;

                }else{
                    // Unpacked: bit 0x10 of the type parameter selects the type for every row of
                    // this view.
                    valType=0;

                    if ((allOut1Triggers & 0x10) > 0)// if 0 - it's impulse mode, 1 - trigger mode
                        valType = 0;
                    else
                        valType = 1;
                }

                initSpinnerType(spType, valType);



                // Here i is the selected position, not the channel. Position 1 (trigger) shows the
                // off-command field and the trigger delay titles; any other position hides it and
                // shows the impulse titles.
                spType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                        VibrateHelper.vibrateIfNecessary();

                        int numCh = getChannelByViewType(adapterView);

                        if (numCh < 0) return;

                        TextView tv_delayOnTitle = arCh[numCh].findViewById(R.id.tv_params_discrete_out_delay_on_title);
                        TextView tv_delayOffTitle = arCh[numCh].findViewById(R.id.tv_params_discrete_out_delay_off_title);

                        if (i == 1) {// 1 - trigger mode

                            arCh[numCh].findViewById(R.id.params_discrete_out_command_off).setVisibility(View.VISIBLE);
                            tv_delayOnTitle.setText(delayOnTitleTriggerTitle);
                            tv_delayOffTitle.setText(delayOffTitleTriggerTitle);

                        } else {
                            arCh[numCh].findViewById(R.id.params_discrete_out_command_off).setVisibility(View.GONE);
                            tv_delayOnTitle.setText(delayOnTitleImpulseTitle);
                            tv_delayOffTitle.setText(delayOffTitleImpulseTitle);

                        }

                        view.requestFocus();
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {

                    }
                });


                Spinner spInitState = arCh[i].findViewById(R.id.sp_params_discrete_out_initial_state);




                // Packed initial state uses two bit sets. A set last-value bit wins and gives
                // position 2; otherwise the on/off bit gives 1 (on) or 0 (off).
                if (isPackedParam) {

                    int posOfPInitState=0;
                                  if (mChCount <=16 )
                                      posOfPInitState=posOfBaseParam+2;
                                  else
                                      if (i>=16) {
                                          posOfPInitState = posOfBaseParam+5;
                                      }else
                                              posOfPInitState = posOfBaseParam+4;



                    ControllersParameter pinitOut1 = ControllersParametersHelper.getParamByNumber(posOfPInitState, mController.getParameters());

                    // A missing last-value parameter skips the rest of the row, in the same way as
                    // a missing type parameter.
                    if (pinitOut1==null) continue;
                    int allOut1init = pinitOut1.getValue();

                    int state=1;
                    if ((allOut1init & (0x1 << posOfChParam+i%16)) > 0)
                        state=2;// 'last value' state
                    else {

                        int state_on_off=0;


                                      // posOfPInitState is reused here for the on/off parameter,
                                      // one below the last-value parameter of the same channel
                                      // group.
                                      if (mChCount <=16 )
                                          posOfPInitState=posOfBaseParam+1;
                                      else
                                          if (i>=16)
                                              posOfPInitState=posOfBaseParam+3;
                                          else
                                              posOfPInitState=posOfBaseParam+2;

                            ControllersParameter pvalueOut1 = ControllersParametersHelper.getParamByNumber(posOfPInitState, mController.getParameters());
                            // A missing on/off parameter also leaves this row's command names and
                            // speech tags unfilled.
                            if (pvalueOut1==null) continue;

                            int allOut1on_off = pvalueOut1.getValue();
                            if ((allOut1on_off & (0x1 << posOfChParam+i%16)) > 0)// 0 - off , 1- on
                                state_on_off=1;


                        state = state_on_off;// 'on' or 'off' state

                    }

                    initSpinnerInitValues(spInitState, state);
                }else{

                    // Unpacked: the initial-state position is derived by
                    // ControllersParametersHelper from the full value of the type parameter.
                    initSpinnerInitValues(spInitState,ControllersParametersHelper.getPositionByInitValue(ptypeOut1.getValue()));
                }

                // Command names and speech tags need the channel object; without it they keep the
                // layout's text.
                Channel channel = ChannelsHelper.getChannelByNumb(mController.getChannels(), mChNumStart+i);

                if (channel != null) {

                    String channelKey = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(mController, channel);


                    EditText etCommandOnName = arCh[i].findViewById(R.id.et_params_discrete_out_command_on);

                    // Commands are looked up by both the active system key and the channel key.
                    // Without an "on" command, or when its alias is empty, the default label is
                    // shown.
                    ChannelCommand_v2 commandOut_on_v2 =  ChannelCommandsHelper.getCommandByType_v2(ChannelCommandsManager.getInstance().getCommandsOfChannel(activeSystemKey,channelKey), ChannelCommandType.OutOn);


                    if (commandOut_on_v2!=null && !commandOut_on_v2.getAlias().equals("")){
                        etCommandOnName.setText(commandOut_on_v2.getAlias());
                    }else{

                        etCommandOnName.setText(res.getString(R.string.controllers_but_on));

                       }


                    EditText etCommandOffName = arCh[i].findViewById(R.id.et_params_discrete_out_command_off);

                    ChannelCommand_v2 commandOut_off_v2 =  ChannelCommandsHelper.getCommandByType_v2(ChannelCommandsManager.getInstance().getCommandsOfChannel(activeSystemKey,channelKey), ChannelCommandType.OutOff);

                    if (commandOut_off_v2!=null && !commandOut_off_v2.getAlias().equals("")){
                        etCommandOffName.setText(commandOut_off_v2.getAlias());
                    }else{

                            etCommandOffName.setText(res.getString(R.string.controllers_but_off));


                    }



                    EditText etOutSpeechOn = arCh[i].findViewById(R.id.et_params_discrete_out_speech_tag_on);
                    // Speech tag parameters run downward from posOfFirstChParam, two per channel:
                    // "on" at first − 2i and "off" one below it. For example, with first = 200,
                    // channel 3 uses 194 and 193.
                    int posOfSpeechTagOnParam = posOfFirstChParam - (i*2);

                    ControllersParameter speechForOn = ControllersParametersHelper.getParamByNumber(posOfSpeechTagOnParam,mController.getParameters());
                    String tagOnText = "";

                    // A missing parameter or a title of five spaces counts as unset. The default
                    // then joins the controller alias, the output name and the "on" word.
                    if ((speechForOn!= null)&&!speechForOn.getTitle().equals("     ")){
                        tagOnText = speechForOn.getTitle();
                    }else{
                        tagOnText = mController.getAlias()+" "+etOutName.getText().toString()+" "+speechTagOn;


                    }
                    // An empty result is shown as a single space.
                    if (tagOnText.equals("")) tagOnText=" ";
                    etOutSpeechOn.setText(tagOnText);

                    etOutSpeechOn.setOnFocusChangeListener(etFocusChangeListener);

                    EditText etOutSpeechOff = arCh[i].findViewById(R.id.et_params_discrete_out_speech_tag_off);
                    int posOfSpeechTagOffParam = posOfFirstChParam - (i * 2)-1;


                    ControllersParameter speechForOff = ControllersParametersHelper.getParamByNumber(posOfSpeechTagOffParam,mController.getParameters());
                    String tagOffText;

                    // Same rule as the "on" tag, with the "off" word in the default.
                    if (speechForOff!= null && !speechForOff.getTitle().equals("     ")){
                        tagOffText = speechForOff.getTitle();
                    }else{
                        tagOffText = mController.getAlias()+" "+etOutName.getText().toString()+" "+speechTagOff;
                    }
                    if (tagOffText.equals("")) tagOffText=" ";
                    etOutSpeechOff.setText(tagOffText);

                    etOutSpeechOff.setOnFocusChangeListener(etFocusChangeListener);

                }
            }

        }
    }

    /**
     * Finds the row whose title is the given view by comparing it with each row's title. It
     * returns -1 when none matches, and the click handler then does nothing.
     */
    private int getChannelByViewName(View view){
        for(int i=0;i<mChCount;i++){
            if (view.equals(arCh[i].findViewById(R.id.tv_param_discrete_out_name))){
                return i;
            }
        }

        return -1;
    }

    /**
     * Finds the row owning the given type spinner, or -1, in the same way as getChannelByViewName.
     */
    private int getChannelByViewType(View view){
        for(int i=0;i<mChCount;i++){
            if (view.equals(arCh[i].findViewById(R.id.sp_params_discrete_out_type))){
                return i;
            }
        }

        return -1;
    }

    /**
     * Returns a watcher that mirrors edits of row numCH's name into that row's "on" and "off"
     * speech tags. beforeTextChanged keeps the text before each change. afterTextChanged then
     * inserts the new name when the old one was empty, and otherwise replaces the old name as a
     * whole word. Because this runs on every keystroke, typing "Lamp" after "Lam" replaces the
     * word "Lam" with "Lamp".
     */
    private TextWatcher createTextWatcherForNameOfChOut(final int numCH){
        return new TextWatcher() {

            private String prevAlias = "";

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                prevAlias = s.toString();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String newAlias = s.toString();

                if (prevAlias.equals("")) {
                    addNewAliasToSpeechTagsOfOut(newAlias);
                } else{
                    replacePrevAliasByNewAliasInSpeechTagsOfOut(prevAlias, newAlias);
                }
            }

            // Looks the two fields up on each call; the set holds them in no fixed order.
            private Collection<EditText> getEditTextsForChannel() {
                return new HashSet<EditText>((Arrays.asList(
                        (EditText) arCh[numCH].findViewById(R.id.et_params_discrete_out_speech_tag_on),
                        (EditText) arCh[numCH].findViewById(R.id.et_params_discrete_out_speech_tag_off))));
            }

            private void addNewAliasToSpeechTagsOfOut(String newAlias) {
                for (EditText etSpeechTagOfOut : getEditTextsForChannel()) {
                    addNewAliasToSpeechTagsOfOut(etSpeechTagOfOut, newAlias);
                }
            }


            // Pads the tag with spaces so whole-word matches also work at its ends. The insert
            // position is just past the controller alias and the space after it, or 0 when the
            // alias is not present as a word. For example, tag "Home on" with alias "Home" pads to
            // " Home on ", where the alias is at index 0, giving position 0 + 4 + 2 = 6, the start
            // of "on". Outer spaces are trimmed from the result.
            private void addNewAliasToSpeechTagsOfOut(EditText etSpeechTagOfOut, String newAlias) {
                String currSpeechTag = " " + etSpeechTagOfOut.getText() + " ";
                String aliasOfController = mController.getAlias();
                int posOfAlias = 0;

                if (currSpeechTag.contains(" " + aliasOfController + " ")) {
                    posOfAlias = currSpeechTag.indexOf(" " + aliasOfController + " ") + aliasOfController.length() + 2;
                }

                String newSpeechTag = StringHelper.insertSubstring(currSpeechTag, " "+newAlias+" ", posOfAlias);

                etSpeechTagOfOut.setText(newSpeechTag.trim());
            }

            private void replacePrevAliasByNewAliasInSpeechTagsOfOut(String prevAlias, String newAlias) {
                for (EditText etSpeechTagOfOut : getEditTextsForChannel()) {
                    replacePrevAliasByNewAliasInSpeechTagsOfOut(etSpeechTagOfOut, prevAlias, newAlias);
                }
            }

            // Both names are trimmed and matched only as a space-delimited word in the padded tag,
            // and every such occurrence is replaced. If the old name does not occur as a word, the
            // tag text stays as it was apart from trimming.
            private void replacePrevAliasByNewAliasInSpeechTagsOfOut(EditText etSpeechTagOfOut, String prevAlias, String newAlias) {
                prevAlias = prevAlias.trim();
                newAlias = newAlias.trim();

                String currSpeechTag = " " + etSpeechTagOfOut.getText().toString() + " ";
                String newSpeechTag = currSpeechTag.replace(" " + prevAlias + " ", " " + newAlias + " ");

                etSpeechTagOfOut.setText(newSpeechTag.trim());
            }
        };

    }

    /**
     * Shows a parameter stored in tenths as a decimal, so 25 becomes "2.5" and 0 becomes "0.0".
     * When the parameter is missing, the field keeps its layout text and gets no focus listener.
     */
    private void initEditTextOfParamWithNotZeroValue(EditText editText,int numberParam) {

        ControllersParameter paramDelaysOn = ControllersParametersHelper.getParamByNumber(numberParam, mController.getParameters());

        if (paramDelaysOn == null) return;

        int delayValue = paramDelaysOn.getValue();
        String delayValueStr = String.valueOf((double) delayValue / 10);

        editText.setText(delayValueStr);
        editText.setOnFocusChangeListener(etFocusChangeListener);
    }

    /**
     * Created by a field initializer, which runs before the constructor body, so it is already set
     * when the constructor attaches it to fields.
     */
    protected View.OnFocusChangeListener etFocusChangeListener = new View.OnFocusChangeListener() {
        public void onFocusChange(View v, boolean hasFocus) {

            if (hasFocus) {
                VibrateHelper.vibrateIfNecessary();
                showSoftKeyboard(v);
            }

        }
    };

    /**
     * Asks for the keyboard implicitly; nothing happens when the input method service is
     * unavailable.
     */
    protected void showSoftKeyboard(View v) {

        InputMethodManager imm = (InputMethodManager) AppCore.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(v, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /**
     * Returns a watcher that keeps a delay field to text accepted by both helper checks and
     * reverts any other edit to the last accepted text. Empty text is allowed and resets the saved
     * text. A lone "0" first resets the saved text, so if "0" is then rejected, the field is
     * cleared rather than restored.
     */
    private TextWatcher createAllowZeroTextWatcherForDelayOnOff(){
        return new LoadedValueTextWatcher() {
            // Last accepted text. It starts empty; the first edit takes the text filled in before
            // the watcher was attached when it passes the checks.
            private String previousText = "";


            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {

                if(editable.length() == 0){
                    previousText = "";
                    return;
                }

                if(editable.toString().equals("0")){
                    previousText = "";
                }

                // replace re-enters afterTextChanged with the restored text. That text is either
                // empty, which returns at once, or text that passed the same checks before.
                if(ControllersParametersHelper.isDelayOnOffCorrect(editable.toString()) && StringHelper.isDoubleWithOnlyOneDecimalAfterPoint(editable.toString()) ) {
                   previousText = editable.toString().substring(0, editable.length());
                } else {
                   editable.replace(0, editable.length(), previousText);
                }


            }
        };
    }

    private void initSpinnerType(Spinner spinner,int numOptionSelected){
        initSpinner(spinner,spinnerArrayAdapterTypes,numOptionSelected);
    }

    private void initSpinnerInitValues(Spinner spinner,int numOptionSelected){
        initSpinner(spinner,spinnerArrayAdapterInitValues,numOptionSelected);
    }

    /**
     * Positions past the adapter's end fall back to item 0; for example, position 3 with three
     * items selects 0.
     */
    private void initSpinner(Spinner spinner, ArrayAdapter arrayAdapter, int numOptionSelected){
        spinner.setAdapter(arrayAdapter);
        spinner.setSelection(numOptionSelected  >= arrayAdapter.getCount() ? 0 : numOptionSelected );

    }

    /**
     * Inserts row i at index i, so the rows come first in the parent, in channel order, ahead of
     * any existing children. A null parent adds nothing.
     */
    public void addToParentView(ViewGroup parentViewGroup){
        for(int i=0;i<mChCount;i++){

            if (parentViewGroup !=null){
                parentViewGroup.addView(arCh[i],i);
            }
        }

    }



    /**
     * channel is the zero-based row index within this view, not the controller's channel number.
     */
    public String getOutName(int channel){
        EditText et = arCh[channel].findViewById(R.id.params_discrete_out_name);
        return et.getText().toString();
    }


    /**
     * Packs the types of channels 0–15 into one int, setting bit ch for impulse (position 0) to
     * match the constructor's decoding. For example, impulse, trigger, impulse gives 0b101 = 5.
     * Channels from 16 onward are packed by getOutTypeValue2.
     */
    public int getOutTypeValue(){

        int countOfChOut=mChCount;
        int allOutTriggers=0;

        if (mChCount >16)
            countOfChOut=16;

        for(int ch=0;ch<countOfChOut;ch++){

            Spinner spTypeOut = arCh[ch].findViewById(R.id.sp_params_discrete_out_type);
            int valType =getValueOfSpinnerItem(spTypeOut);
            if (valType==0)// if 0 - it's impulse mode, 1 - trigger mode

                allOutTriggers= allOutTriggers | (0x1<<ch);

        }

        return allOutTriggers;
    }



    /**
     * Sets bit ch for channels 0–15 whose initial state is on (position 1); off and last value
     * leave the bit clear.
     */
    public int getOutInitValue(){



        int countOfChOut=mChCount;
        int allOut1init=0;

        if (mChCount >16)
            countOfChOut=16;



        for(int ch=0;ch<countOfChOut;ch++){

            Spinner sp1InitValueTurned = (Spinner) arCh[ch].findViewById(R.id.sp_params_discrete_out_initial_state);
            int valInitTurned =getValueOfSpinnerItem(sp1InitValueTurned);
            if (valInitTurned==1)// 'on'

                allOut1init= allOut1init  | (0x1<<ch);

        }

        return allOut1init;
    }


    /**
     * Sets bit ch for channels 0–15 whose initial state is last value (position 2).
     */
    public int getOutInitLastValue(){


        int countOfChOut=mChCount;
        int allOut1=0;

        if (mChCount >16)
            countOfChOut=16;



        for(int ch=0;ch<countOfChOut;ch++){

            Spinner sp1InitValueTurned = (Spinner) arCh[ch].findViewById(R.id.sp_params_discrete_out_initial_state);
            int valInitTurned =getValueOfSpinnerItem(sp1InitValueTurned);
            if (valInitTurned==2)// 'last value'

                allOut1= allOut1  | (0x1<<ch);

        }

        return allOut1;
    }


    /**
     * Same encoding as getOutTypeValue for channels 16 onward, using bit ch − 16 (shift binds
     * looser than minus). It returns 0 when there are 16 channels or fewer.
     */
    public int getOutTypeValue2(){


        int countOfChOut=mChCount;
        int allOutTriggers=0;



        for(int ch=16;ch<countOfChOut;ch++){

            Spinner spTypeOut = arCh[ch].findViewById(R.id.sp_params_discrete_out_type);
            int valType =getValueOfSpinnerItem(spTypeOut);
            if (valType==0)// if 0 - it's impulse mode, 1 - trigger mode

                allOutTriggers= allOutTriggers | (0x1<<ch-16);

        }

        return allOutTriggers;
    }


    /**
     * On-state bits for channels 16 onward at bit ch − 16; it returns 0 for 16 channels or fewer.
     */
    public int getOutInitValue2(){


        int countOfChOut=mChCount;
        int allOut1init=0;



        for(int ch=16;ch<countOfChOut;ch++){

            Spinner sp1InitValueTurned = (Spinner) arCh[ch].findViewById(R.id.sp_params_discrete_out_initial_state);
            int valInitTurned =getValueOfSpinnerItem(sp1InitValueTurned);
            if (valInitTurned==1)// 'on'

                allOut1init= allOut1init  | (0x1<<ch-16);

        }

        return allOut1init;
    }


    /**
     * Last-value bits for channels 16 onward at bit ch − 16; it returns 0 for 16 channels or
     * fewer.
     */
    public int getOutInitLastValue2(){


        int countOfChOut=mChCount;
        int allOut2=0;



        for(int ch=16;ch<countOfChOut;ch++){

            Spinner sp1InitValueTurned = (Spinner) arCh[ch].findViewById(R.id.sp_params_discrete_out_initial_state);
            int valInitTurned =getValueOfSpinnerItem(sp1InitValueTurned);
            if (valInitTurned==2)// 'last value'

                allOut2= allOut2  | (0x1<<ch-16);

        }

        return allOut2;
    }



    /**
     * The selected position is the stored value, as decoded in the constructor.
     */
    private int getValueOfSpinnerItem(Spinner spinner){

        return spinner.getSelectedItemPosition();

    }



    /**
     * Returns the delay in tenths for zero-based row numCh.
     */
    public int getOutDelayOnValue(int numCh){

        EditText etDelayOn = arCh[numCh].findViewById(R.id.et_params_discrete_out_delay_on);

        return getValueOfTimeEditTextItem(etDelayOn);

    }

    /**
     * Returns the off delay in tenths for zero-based row numCh.
     */
    public int getOutDelayOffValue(int numCh){

        EditText etDelayOff = arCh[numCh].findViewById(R.id.et_params_discrete_out_delay_off);

        return getValueOfTimeEditTextItem(etDelayOff);
    }

    /**
     * Parses the text as a double and scales it to tenths, truncating toward zero, so "2.5" gives
     * 25. Text that does not parse, including empty text, is logged and gives 0.
     */
    private int getValueOfTimeEditTextItem(EditText editText){
        String valueStr = editText.getText().toString();

        int delay=0;

        try {
            delay = (int) (Double.valueOf(valueStr)*10);


        } catch (NumberFormatException e) {
            e.printStackTrace();
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getOut1DelayOnValue() NumberFormatException valueStr = " + valueStr + ", exception = " + e);

        }

        return delay;

    }

    public String getCommandOutOn(int numCh){
        EditText et = arCh[numCh].findViewById(R.id.et_params_discrete_out_command_on);
        return et.getText().toString();
    }

    public String getCommandOutOff(int numCh){

        EditText et = arCh[numCh].findViewById(R.id.et_params_discrete_out_command_off);
        return et.getText().toString();
    }

    public String getSpeechTagOutOn(int numCh){
        EditText et = arCh[numCh].findViewById(R.id.et_params_discrete_out_speech_tag_on);
        return et.getText().toString();
    }

    public String getSpeechTagOutOff(int numCh){

        EditText et = arCh[numCh].findViewById(R.id.et_params_discrete_out_speech_tag_off);

        return et.getText().toString();
    }

    /**
     * Setting a tag here does not go through the name watcher; only name edits rewrite the tags.
     */
    public void setSpeechTagOutOn(int numCh,String textOfSpeechTag){

        EditText et = arCh[numCh].findViewById(R.id.et_params_discrete_out_speech_tag_on);
               et.setText(textOfSpeechTag);
    }

    public void setSpeechTagOutOff(int numCh,String textOfSpeechTag){


        EditText et = arCh[numCh].findViewById(R.id.et_params_discrete_out_speech_tag_off);

        et.setText(textOfSpeechTag);
    }

    /**
     * Applies the given View visibility constant, such as VISIBLE or GONE, to both speech tag
     * blocks of every row.
     */
    public void setSpeechTagVisibility(int visibility){
        for(int ch=0;ch<mChCount;ch++) {
            arCh[ch].findViewById(R.id.ll_params_discrete_out_speech_tag_on).setVisibility(visibility);
            arCh[ch].findViewById(R.id.ll_params_discrete_out_speech_tag_off).setVisibility(visibility);
        }

    }

}
