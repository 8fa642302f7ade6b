/*
 * Shows and edits the settings of one RF/IR channel inside a LinearLayout: its name, the titles of
 * its on and off commands, the on and off speech tags, the activation status with activate and
 * deactivate buttons, and the channel number used over HTTP. The constructor loads drawables and
 * strings, then inflates a container. It either shows a collapsible header that inflates the
 * settings rows on first expand, or inflates them at once with the header hidden. Edits to the
 * channel name, and the public alias and console-name callbacks, rewrite the speech-tag fields by
 * inserting or replacing space-delimited words. The public getters read the edit fields once they
 * exist and otherwise fall back to the values stored in the controller and command managers.
 */
package com.mivolin.imcontrollers.gui.viewitems.controller_parameters.sub_views.rf_ir;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import com.mivolin.core_1msmartphone.AppCore;
import com.mivolin.core_1msmartphone.model.channels.Channel;
import com.mivolin.core_1msmartphone.model.channels.ChannelsHelper;
import com.mivolin.core_1msmartphone.model.channels.channels_group.ChannelData;
import com.mivolin.core_1msmartphone.model.channels.commands.ChannelCommandType;
import com.mivolin.core_1msmartphone.model.channels.commands.ChannelCommand_v2;
import com.mivolin.core_1msmartphone.model.channels.commands.ChannelCommandsHelper;
import com.mivolin.core_1msmartphone.model.channels.commands.ChannelCommandsManager;
import com.mivolin.core_1msmartphone.model.controllers.Controller;
import com.mivolin.core_1msmartphone.model.controllers.ControllersHelper;
import com.mivolin.core_1msmartphone.model.controllers.ControllersManager;
import com.mivolin.core_1msmartphone.model.controllers.controller_identifier.ControllerIdentifier;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.ControllerHelperRfIrBase;
import com.mivolin.core_1msmartphone.model.universal_key.UniversalKeyHelper_ControllerIdentifier;
import com.mivolin.core_1msmartphone.utils.StringHelper;
import com.mivolin.core_1msmartphone.utils.VibrateHelper;
import com.mivolin.core_1msmartphone.utils.log.MivoLinLogWriter;
import com.mivolin.imcontrollers.R;
import com.mivolin.imcontrollers.gui.utils.FontHelper;
import com.mivolin.imcontrollers.gui.utils.ViewHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * The view only collects edits; it stores nothing itself. Activate, deactivate and name changes go
 * out through ChannelParamListener, and the owner pulls the edited values back through the public
 * getters.
 */
public class RfIrChannelParamsView extends LinearLayout {

    private static final String TAG = "1m_c" + RfIrChannelParamsView.class.getSimpleName();
    /**
     * Prefix for every message this class writes through MivoLinLogWriter.
     */
    private static final String TAG_LOG = "cRfIrChannelParamsView ";

    /**
     * Localized strings loaded once by initStrings: the activation status labels and the default
     * on/off command titles, used when no stored alias exists.
     */
    private String mStatusActivated;
    private String mStatusInactivated;

    private String mPressed;
    private String mUnpressed;

    private String mActive;
    private String mInactive;

    private String mOn;
    private String mOff;

    /**
     * inflate with attachToRoot true returns the root it was given, so this holds this view itself
     * and searches through it cover the whole inflated tree.
     */
    private ViewGroup mMainView;

    private LayoutInflater mLayoutInflater;
    /**
     * Parent into which rf_channel_parameters_view is inflated and in which most rows are looked
     * up.
     */
    private ViewGroup mMainContainer;

    private Drawable mArrowDown;
    private Drawable mArrowUp;

    /**
     * Resolved once in the constructor and may be null. The speech-tag and HTTP-number code use
     * this field, while other methods look the controller up again each time.
     */
    private Controller mController;
    private ChannelData mChannelData;
    private String mChannelTitle;
    private ChannelParamListener mListener;

    /**
     * This field and the four below stay null until initViewsOfParams runs; the getters test for
     * null to choose between live text and stored values.
     */
    private EditText mTvChannelTitle;

    private EditText mEtTitleCommandOn;
    private EditText mEtTitleCommandOff;

    private EditText mEtSpeechTagOn;
    private EditText mEtSpeechTagOff;

    /**
     * Current alias and console name, used to find where a new channel name or console name goes
     * inside a speech tag; they are replaced only after the tags have been rewritten.
     */
    private String mControllerAlias;
    private String mConsoleName;
    private boolean mHardwareParamsDisable;
    private ControllerHelperRfIrBase mRfIrControllerHelper;

    /**
     * Set at the end of initViewsOfParams so the settings layout is inflated and wired at most
     * once, however often the header is toggled.
     */
    private boolean mViewsOfParamsInitialized;
    private boolean mNeedButtonsActivateDeactivate;


    public RfIrChannelParamsView(Context context) {
        super(context);
    }

    public RfIrChannelParamsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * initObjects must run before initViews: the header needs mArrowDown, and the
     * immediate-inflate path reads the fallback strings when it fills the command titles.
     */
    public RfIrChannelParamsView(Context context,
                                 LayoutInflater inflater,
                                 ChannelData channelData,
                                 String channelTitle,
                                 ChannelParamListener listener,
                                 boolean showTitleOfContainer,
                                 String controllerAlias,
                                 String consoleName,
                                 boolean hardwareParamsDisable,
                                 ControllerHelperRfIrBase rfIrControllerHelper,
                                 boolean needButtonsActivateDeactivate) {
        super(context);

        this.mLayoutInflater = inflater;

        // Null when no controller matches the identifier; later code either checks for that or
        // catches the resulting exception.
        this.mController = ControllersManager.getInstance().getControllerByIdentifier(channelData.controllerIdentifier);
        this.mChannelData = channelData;
        this.mChannelTitle = channelTitle;
        this.mListener = listener;

        this.mControllerAlias = controllerAlias;
        this.mConsoleName = consoleName;
        this.mHardwareParamsDisable = hardwareParamsDisable;
        this.mRfIrControllerHelper = rfIrControllerHelper;
        this.mNeedButtonsActivateDeactivate = needButtonsActivateDeactivate;

        initObjects();
        initViews(showTitleOfContainer);
    }


    private void initObjects() {
        initArrowsDrawables();
        initStrings();
    }


    /**
     * Chevrons shown at the end of the header: down while collapsed, up while expanded.
     */
    private void initArrowsDrawables() {
        mArrowDown = VectorDrawableCompat.create(AppCore.getContext().getResources(), R.drawable.chevron_down, null);
        mArrowUp = VectorDrawableCompat.create(AppCore.getContext().getResources(), R.drawable.chevron_up, null);
    }


    private void initStrings() {
        mStatusActivated = AppCore.getContext().getString(R.string.params_rf_console_status_activated);
        mStatusInactivated = AppCore.getContext().getString(R.string.params_rf_console_status_inactivated);

        mPressed = AppCore.getContext().getString(R.string.controllers_state_button_pressed);
        mUnpressed = AppCore.getContext().getString(R.string.controllers_state_button_unpressed);

        mActive = AppCore.getContext().getString(R.string.controllers_state_active);
        mInactive = AppCore.getContext().getString(R.string.controllers_state_inactive);

        mOn = AppCore.getContext().getString(R.string.controllers_but_on);
        mOff = AppCore.getContext().getString(R.string.controllers_but_off);
    }


    /**
     * The container layout is attached to this view; the settings rows are added later into
     * mMainContainer.
     */
    private void initViews(boolean showTitleOfContainer) {
        // инфлейтится весь layout включающий текст с именем канала
        mMainView = (ViewGroup) mLayoutInflater.inflate(R.layout.rf_channel_parameters_container_view, this, true);
        mMainContainer = (ViewGroup)mMainView.findViewById(R.id.rf_channel_parameters_container);
        initTitleOfContainer(showTitleOfContainer);
    }


    private void initTitleOfContainer(boolean showTitleOfContainer) {
        if (showTitleOfContainer) {
            showTitleOfContainer();
        } else {
            hideTitleOfContainer();
        }
    }


    /**
     * The header starts collapsed with the down arrow. A click toggles the settings block between
     * GONE and VISIBLE and swaps the arrow.
     */
    private void showTitleOfContainer() {
        final View titleView = mMainContainer.findViewById(R.id.tv_rf_channel_parameters_container);
        titleView.setVisibility(View.VISIBLE);

        final TextView tvContainerTitle = (TextView) mMainContainer.findViewById(R.id.tv_rf_channel_parameters_container);
        tvContainerTitle.setText(mChannelTitle);

        tvContainerTitle.setCompoundDrawablesWithIntrinsicBounds(null, null, mArrowDown, null);

        tvContainerTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Before the first expand this lookup can find nothing, and then the expand branch
                // runs.
                final View containerView = mMainContainer.findViewById(R.id.ll_rf_channel_parameters_container);

                if (containerView != null && containerView.getVisibility() == VISIBLE) { // закрываем

                    tvContainerTitle.setCompoundDrawablesWithIntrinsicBounds(null, null, mArrowDown, null);
                    containerView.setVisibility(GONE);

                } else { // открываем контейнер с параметрами

                    // On later expands the existing block is reused. On the first expand the
                    // settings layout is inflated and wired, and the block is looked up inside the
                    // returned parent.
                    View childView = containerView;
                    if (!mViewsOfParamsInitialized) {
                        View inflatedView = mLayoutInflater.inflate(R.layout.rf_channel_parameters_view, mMainContainer, true);
                        initViewsOfParams();
                        childView = inflatedView.findViewById(R.id.ll_rf_channel_parameters_container);
                    }

                    tvContainerTitle.setCompoundDrawablesWithIntrinsicBounds(null, null, mArrowUp, null);

                    if (childView != null)
                        childView.setVisibility(VISIBLE);
                }
            }
        });
    }


    /**
     * Without a header, the settings are inflated straight away and the block is forced visible.
     * The outer container then gets zero margins, full size and a transparent background so it
     * sits flush in its parent.
     */
    private void hideTitleOfContainer() {
        if (!mViewsOfParamsInitialized) {
            // инфлейтится view только c параметрами канала
            mLayoutInflater.inflate(R.layout.rf_channel_parameters_view, mMainContainer, true);
            initViewsOfParams();
        }

        mMainView.findViewById(R.id.tv_rf_channel_parameters_container).setVisibility(View.GONE);
        mMainView.findViewById(R.id.ll_rf_channel_parameters_container).setVisibility(View.VISIBLE);

        // а здесь сеттятся измененные параметры для далльнейшего рендра
        View containerView = mMainView.findViewById(R.id.rf_channel_parameters_container);
        LayoutParams paramsNew = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        int margin_0 = 0;
        paramsNew.setMargins(margin_0, margin_0, margin_0, margin_0);
        containerView.setLayoutParams(paramsNew);
        Drawable transparetBackground = ContextCompat.getDrawable(AppCore.getContext(), R.drawable.transparent);
        ViewHelper.setBackground(containerView, transparetBackground);
    }


    /**
     * The name field is set up first. Every field is filled from stored data before any text
     * change can reach the speech tags, and fonts are replaced last so the newly inflated views
     * are included.
     */
    private void initViewsOfParams() {
        initChannelTitle();

        // Activation rows appear only when hardware settings are enabled and the caller asked for
        // them; otherwise their container is hidden.
        boolean needShowButtonsActivateDeactivate = !mHardwareParamsDisable &&
                                                     mNeedButtonsActivateDeactivate;
        if (needShowButtonsActivateDeactivate) {
            initActivationStatus();
            initButActivate();
            initButDeactivate();
        } else {
            hideActivationViews();
        }
        initCommandsTitles();
        initSpeechTags();
        initChannelNumberForHttp();

        mViewsOfParamsInitialized = true;

        FontHelper.replaceFonts(AppCore.getContext(), mMainView);
    }


    private void initChannelTitle() {
        mTvChannelTitle = (EditText) mMainContainer.findViewById(R.id.et_rf_channel_parameters_name);
        mTvChannelTitle.setText(getStoredChannelName());
        // The watcher is added after setText, so loading the stored name does not count as an edit
        // and leaves the speech tags alone.
        mTvChannelTitle.addTextChangedListener(createTextWatcherForNameOfChannel());
    }


    /**
     * Looks the controller and channel up again by identifier and number; returns "" if either is
     * missing.
     */
    private String getStoredChannelName() {
        Controller controller = ControllersManager.getInstance().getControllerByIdentifier(mChannelData.controllerIdentifier);
        if (controller == null) {
            return "";
        }
        Channel channel = ChannelsHelper.getChannelByNumb(controller.getChannels(), mChannelData.channelNumber);
        if (channel == null) {
            return "";
        }
        return channel.getName();
    }


    /**
     * beforeTextChanged captures the text as it was before each edit, so every keystroke reports
     * the previous and new name. For example, typing "2" after "Lamp" gives "Lamp" → "Lamp2".
     */
    private TextWatcher createTextWatcherForNameOfChannel() {
        TextWatcher watcher = new TextWatcher() {
                                  String prevName = "";

                                  @Override
                                  public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                                      this.prevName = s.toString();
                                  }

                                  @Override
                                  public void onTextChanged(CharSequence s, int start, int before, int count) {}

                                  @Override
                                  public void afterTextChanged(Editable s) {
                                      String newName = s.toString();
                                      onNameOfChannelChanged(prevName, newName);
                                  }
                              };
        return watcher;
    }


    /**
     * The listener is told about every change. An empty previous name means there is nothing to
     * replace, so the new name is inserted; otherwise the old word is swapped for the new one.
     */
    private void onNameOfChannelChanged(String prevName, String newName) {
        mListener.onChangedChannelName(mChannelData.channelNumber, newName);
        if (prevName.equals("")) {
            addNewChannelNameToSpeechTags(newName);
        } else {
            replacePrevChannelNameByNewChannelNameInSpeechTags(prevName, newName);
        }
    }


    /**
     * Runs only over the speech-tag fields that already exist, as returned by
     * getEditTextsOfSpeechTags.
     */
    private void addNewChannelNameToSpeechTags(String newName) {
        ArrayList<EditText> editTexts = getEditTextsOfSpeechTags();
        for (EditText speechTag: editTexts) {
            addNewChannelNameToSpeechTagEditText(newName, speechTag);
        }
    }


    /**
     * Padding with spaces lets whole-word matching work at the start and end of the tag. The
     * console name is checked before the alias. The +2 skips both padding spaces, so the index
     * lands just past the space after the matched word: alias "Home" in " Home x " gives 0 + 4 + 2
     * = 6. With neither word present, the name goes in at index 0.
     */
    private void addNewChannelNameToSpeechTagEditText(String newName, EditText speechTag) {
        // в тэге имя канала должно быть после обекта
        String speechTagStr = " " + speechTag.getText() + " ";

        int posAfterControllerAliasOrConsoleName = 0;
        if (speechTagStr.contains(" " + mConsoleName + " ")) {
            posAfterControllerAliasOrConsoleName = speechTagStr.indexOf(" " + mConsoleName + " ") + mConsoleName.length() + 2;
        } else if (speechTagStr.contains(" " + mControllerAlias + " ")) {
            posAfterControllerAliasOrConsoleName = speechTagStr.indexOf(" " + mControllerAlias + " ") + mControllerAlias.length() + 2;
        }

        speechTagStr = StringHelper.insertSubstring(speechTagStr, " " + newName + " ", posAfterControllerAliasOrConsoleName);
        speechTag.setText(speechTagStr.trim());
    }


    /**
     * Both names are trimmed so the space-wrapped search matches the bare word as it appears in
     * the tag.
     */
    private void replacePrevChannelNameByNewChannelNameInSpeechTags(String prevName, String newName) {
        prevName = prevName.trim();
        newName = newName.trim();

        ArrayList<EditText> editTextsOfSpeechTags = getEditTextsOfSpeechTags();
        for (EditText speechTag: editTextsOfSpeechTags) {
            replacePrevChannelNameByNewChannelNameInSpeechTagEditText(prevName, newName, speechTag);
        }
    }


    /**
     * String.replace changes every whole-word occurrence. For example, tag "Home Lamp on" with
     * "Lamp" → "Light" becomes " Home Light on " and is trimmed to "Home Light on".
     */
    private void replacePrevChannelNameByNewChannelNameInSpeechTagEditText(String prevName, String newName, EditText speechTag) {
        String speechTagText = " " + speechTag.getText().toString() + " ";
        speechTagText = speechTagText.replace(" " + prevName + " ", " " + newName + " ");
        speechTagText = speechTagText.trim();
        speechTag.setText(speechTagText);
    }


    private void hideActivationViews() {
        mMainContainer.findViewById(R.id.params_rf_channel_parameters_activation_container).setVisibility(View.GONE);
    }


    /**
     * Defaults to inactive when the controller cannot be found; otherwise the RF/IR helper reads
     * the state from the controller's parameters.
     */
    private void initActivationStatus() {
        boolean isChannelActivated = false;
        Controller rfIrController = ControllersManager.getInstance().getControllerByIdentifier(mChannelData.controllerIdentifier);
        if (rfIrController != null) {
            isChannelActivated = mRfIrControllerHelper.isChannelActivated(rfIrController.getParameters(), mChannelData.channelNumber);
        }

        setActivationStatusToView(isChannelActivated);
    }


    /**
     * A missing status view is logged instead of crashing the caller, which matters because
     * updateActivationStatus is public.
     */
    private void setActivationStatusToView(boolean isActivated) {
        String status = isActivated ? mStatusActivated : mStatusInactivated;
        try {
            ((TextView)mMainContainer.findViewById(R.id.but_rf_channel_parameters_activation_status)).setText(status);

        } catch (NullPointerException e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "setActivationStatusToView() Exception = " + e);
        }
    }


    /**
     * The button only vibrates and forwards the channel to the listener. The displayed status
     * changes only through updateActivationStatus.
     */
    private void initButActivate() {
        mMainContainer.findViewById(R.id.but_rf_channel_parameters_activate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VibrateHelper.vibrateIfNecessary();
                mListener.onClickActivate(mChannelData);
            }
        });
    }


    private void initButDeactivate() {
        mMainContainer.findViewById(R.id.but_rf_channel_parameters_deactivate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VibrateHelper.vibrateIfNecessary();
                mListener.onClickDeactivate(mChannelData);
            }
        });
    }


    /**
     * The fields are assigned before the controller check, so the getters read these edit fields
     * (left unfilled) rather than stored values even when the controller is missing. Output
     * channels hide the off-command row.
     */
    private void initCommandsTitles() {
        mEtTitleCommandOn = (EditText)mMainContainer.findViewById(R.id.et_params_rf_channel_parameters_command_on);
        mEtTitleCommandOff = (EditText)mMainContainer.findViewById(R.id.et_params_rf_channel_parameters_command_off);

        Controller controller = ControllersManager.getInstance().getControllerByIdentifier(mChannelData.controllerIdentifier);
        if (controller == null) {
            return;
        }

        initEditTextsCommandsTitlesOfChannel(controller, mEtTitleCommandOn, mEtTitleCommandOff);

        boolean isOutChannel = ControllersHelper.isOutChannel(controller, mChannelData.channelNumber);
        if(isOutChannel) {
            mMainContainer.findViewById(R.id.params_rf_channel_parameters_command_off_container).setVisibility(View.GONE);
        }
    }


    private void initEditTextsCommandsTitlesOfChannel(Controller controller, EditText onCommand, EditText offCommand) {
        onCommand.setText(getStoredTitleCommandOn(controller));
        offCommand.setText(getStoredTitleCommandOff(controller));
    }


    /**
     * The channel kind chooses the command type looked up: output or virtual channels use OutOn,
     * input channels use InActive, any other kind yields "". A non-empty stored alias wins.
     * Otherwise a localized default is used, tested in the order output, input, virtual, so a
     * channel that is both output and virtual gets the "pressed" label.
     */
    private String getStoredTitleCommandOn(Controller controller) {
        ChannelCommandsManager manager = ChannelCommandsManager.getInstance();

        int channelNumber = mChannelData.channelNumber;
        Channel channel = ChannelsHelper.getChannelByNumb(controller.getChannels(), channelNumber);
        String universalKey = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel);
        Set<ChannelCommand_v2> commands = manager.getCommandsOfChannel(controller.getSystemKey(), universalKey);

        boolean isOutChannel = ControllersHelper.isOutChannel(controller, channelNumber);
        boolean isInChannel = ControllersHelper.isInChannel(controller, channelNumber);
        boolean isVirtualChannel = controller.getHelper().isVirtualChannel(channelNumber);

        ChannelCommandType type;
        if (isOutChannel || isVirtualChannel) {
            type = ChannelCommandType.OutOn;
        } else if (isInChannel) {
            type = ChannelCommandType.InActive;
        } else {
            return "";
        }

        ChannelCommand_v2 channelCommand = ChannelCommandsHelper.getCommandByType_v2(commands, type);
        if (channelCommand != null && !channelCommand.getAlias().equals("")) {
            return channelCommand.getAlias();
        } else  if (isOutChannel) {
            return mPressed;
        } else if (isInChannel) {
            return mActive;
        } else if (isVirtualChannel) {
            return mOn;
        }

        return "";
    }


    /**
     * Mirrors getStoredTitleCommandOn for the off side: OutOff or InInactive, with the defaults
     * "unpressed", "inactive" and "off".
     */
    private String getStoredTitleCommandOff(Controller controller) {
        ChannelCommandsManager manager = ChannelCommandsManager.getInstance();

        int channelNumber = mChannelData.channelNumber;
        Channel channel = ChannelsHelper.getChannelByNumb(controller.getChannels(), channelNumber);
        String universalKey = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel);
        Set<ChannelCommand_v2> commands = manager.getCommandsOfChannel(controller.getSystemKey(), universalKey);

        boolean isOutChannel = ControllersHelper.isOutChannel(controller, channelNumber);
        boolean isInChannel = ControllersHelper.isInChannel(controller, channelNumber);
        boolean isVirtualChannel = controller.getHelper().isVirtualChannel(channelNumber);

        ChannelCommandType type;
        if (isOutChannel || isVirtualChannel) {
            type = ChannelCommandType.OutOff;
        } else if (isInChannel) {
            type = ChannelCommandType.InInactive;
        } else {
            return "";
        }

        ChannelCommand_v2 channelCommand = ChannelCommandsHelper.getCommandByType_v2(commands, type);
        if (channelCommand != null && !channelCommand.getAlias().equals("")) {
            return channelCommand.getAlias();
        } else if (isOutChannel) {
            return mUnpressed;
        } else if (isInChannel) {
            return mInactive;
        } else if (isVirtualChannel) {
            return mOff;
        }

        return "";
    }


    /**
     * The fields are assigned before filling, so later alias and name edits can reach them. As
     * with commands, output channels hide the off row.
     */
    private void initSpeechTags() {
        mEtSpeechTagOn = (EditText)mMainContainer.findViewById(R.id.et_params_rf_channel_parameters_speech_tag_on);
        mEtSpeechTagOff = (EditText)mMainContainer.findViewById(R.id.et_params_rf_channel_parameters_speech_tag_off);

        initEditTextsSpeechTagsTitlesOfChannel(mEtSpeechTagOn, mEtSpeechTagOff);

        int channelNumber = mChannelData.channelNumber;
        boolean isOutChannel = ControllersHelper.isOutChannel(mController, channelNumber);
        if(isOutChannel) {
            mMainContainer.findViewById(R.id.params_rf_channel_parameters_speech_tag_off_container).setVisibility(View.GONE);
        }
    }


    /**
     * If the controller is null, the fields are left unfilled and the cause is logged with the
     * identifier.
     */
    private void initEditTextsSpeechTagsTitlesOfChannel(EditText onSpeechTag, EditText offSpeechTag) {
        if (mController == null) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "initEditTextsSpeechTagsTitlesOfChannel() RETURN, " +
                    "controller == NULL, controllerIdentifier = " + mChannelData.controllerIdentifier);
            return;
        }

        onSpeechTag.setText(getStoredSpeechTagOn());
        offSpeechTag.setText(getStoredSpeechTagOff());
    }


    /**
     * Any exception from the helper or a null controller is logged, and "" is returned so the view
     * still builds.
     */
    private String getStoredSpeechTagOn() {
        try {
            return mRfIrControllerHelper.getSpeechTagOn(mController.getParameters(), mChannelData.channelNumber);
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getStoredSpeechTagOn() Exception = " + e);
            return "";
        }
    }


    private String getStoredSpeechTagOff() {
        try {
            return mRfIrControllerHelper.getSpeechTagOff(mController.getParameters(), mChannelData.channelNumber);
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getStoredSpeechTagOff() Exception = " + e);
            return "";
        }
    }


    /**
     * Called by the owner when the controller alias is edited. An empty previous alias is
     * prepended to each tag; otherwise the old word is replaced. The field is updated afterwards
     * so later channel-name inserts locate the new alias.
     */
    public void onChangedControllerAlias(String prevAlias, String newAlias) {
        if (prevAlias.equals("")) {
            addNewControllerAliasToSpeechTags(newAlias);
        } else {
            replacePrevControllerAliasByNewControllerAliasInSpeechTags(prevAlias, newAlias);
        }

        mControllerAlias = newAlias;
    }


    private void addNewControllerAliasToSpeechTags(String newAlias) {
        ArrayList<EditText> editTextsOfSpeechTags = getEditTextsOfSpeechTags();
        for (EditText speechTag: editTextsOfSpeechTags) {
            addNewControllerAliasToSpeechTagsEditText(newAlias, speechTag);
        }
    }


    /**
     * The alias goes at the front with no trimming. "Lamp on" with alias "Home" becomes "Home Lamp
     * on".
     */
    private void addNewControllerAliasToSpeechTagsEditText(String newAlias, EditText speechTag) {
        // в тэге alias контроллера должен быть первым
        String speechTagText = speechTag.getText().toString();
        speechTagText = newAlias + " " + speechTagText;
        speechTag.setText(speechTagText);
    }


    private void replacePrevControllerAliasByNewControllerAliasInSpeechTags(String prevAlias, String newAlias) {
        prevAlias = prevAlias.trim();
        newAlias = newAlias.trim();

        ArrayList<EditText> editTextsOfSpeechTags = getEditTextsOfSpeechTags();
        for (EditText speechTag: editTextsOfSpeechTags) {
            replacePrevControllerAliasByNewControllerAliasInSpeechTagsEditText(prevAlias, newAlias, speechTag);
        }
    }


    /**
     * Same whole-word, space-padded replacement as for channel names.
     */
    private void replacePrevControllerAliasByNewControllerAliasInSpeechTagsEditText(String prevAlias, String newAlias, EditText speechTag) {
        String speechTagText = " " + speechTag.getText().toString() + " ";
        speechTagText = speechTagText.replace(" " + prevAlias + " ", " " + newAlias + " ");
        speechTagText = speechTagText.trim();
        speechTag.setText(speechTagText);
    }


    /**
     * Works like onChangedControllerAlias, but a newly added console name is placed after the
     * alias rather than at the front.
     */
    public void onChangedConsoleName(String prevName, String newName) {
        if (prevName.equals("")) {
            addNewConsoleNameToSpeechTags(newName);
        } else {
            replacePrevConsoleNameByNewConsoleNameInSpeechTags(prevName, newName);
        }

        mConsoleName = newName;
    }


    private void addNewConsoleNameToSpeechTags(String newName) {
        ArrayList<EditText> editTexts = getEditTextsOfSpeechTags();
        for (EditText speechTag: editTexts) {
            addNewConsoleNameToSpeechTagEditText(newName, speechTag);
        }
    }


    /**
     * The console name goes right after the alias when the alias is found (same +2 arithmetic as
     * for channel names), else at index 0.
     */
    private void addNewConsoleNameToSpeechTagEditText(String newName, EditText speechTag) {
        // в тэге имя консоли должно быть после контроллера
        String speechTagStr = " " + speechTag.getText() + " ";

        int posAfterController = 0;
        if (speechTagStr.contains(" " + mControllerAlias + " ")) {
            posAfterController = speechTagStr.indexOf(" " + mControllerAlias + " ") + mControllerAlias.length() + 2;
        }

        speechTagStr = StringHelper.insertSubstring(speechTagStr, " " + newName + " ", posAfterController);
        speechTag.setText(speechTagStr.trim());
    }


    private void replacePrevConsoleNameByNewConsoleNameInSpeechTags(String prevName, String newName) {
        prevName = prevName.trim();
        newName = newName.trim();

        ArrayList<EditText> editTextsOfSpeechTags = getEditTextsOfSpeechTags();
        for (EditText speechTag: editTextsOfSpeechTags) {
            replacePrevConsoleNameByNewConsoleNameInSpeechTagEditText(prevName, newName, speechTag);
        }
    }


    private void replacePrevConsoleNameByNewConsoleNameInSpeechTagEditText(String prevName, String newName, EditText speechTag) {
        String speechTagText = " " + speechTag.getText().toString() + " ";
        speechTagText = speechTagText.replace(" " + prevName + " ", " " + newName + " ");
        speechTagText = speechTagText.trim();
        speechTag.setText(speechTagText);
    }


    /**
     * Before the settings are inflated this list is empty. Alias, console-name and channel-name
     * changes made while collapsed then change no tag, and the getters fall back to the stored
     * tags.
     */
    private ArrayList<EditText> getEditTextsOfSpeechTags() {
        ArrayList<EditText> editTexts = new ArrayList<>();

        if (mEtSpeechTagOn != null) {
            editTexts.add(mEtSpeechTagOn);
        }
        if (mEtSpeechTagOff != null) {
            editTexts.add(mEtSpeechTagOff);
        }

        return editTexts;
    }


    /**
     * If the settings are not inflated, findViewById returns null and the exception is logged.
     * Passing VISIBLE also shows the off-tag row that initSpeechTags hid for output channels.
     */
    public void setVisibilityForSpeechTags(int visibility) {
        try {
            mMainContainer.findViewById(R.id.params_rf_channel_parameters_speech_tag_on_container).setVisibility(visibility);
            mMainContainer.findViewById(R.id.params_rf_channel_parameters_speech_tag_off_container).setVisibility(visibility);

        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "setVisibilityForSpeechTags() Exception = " + e);
        }
    }


    public ChannelData getChannelData() {
        return mChannelData;
    }


    public ControllerIdentifier getControllerIdentifier() {
        return mChannelData.controllerIdentifier;
    }


    public int getChannelNumber() {
        return mChannelData.channelNumber;
    }


    /**
     * Returns the live field text once it exists, otherwise the stored name.
     */
    public String getChannelName() {
        return mTvChannelTitle == null ? getStoredChannelName() : mTvChannelTitle.getText().toString();
    }


    // вернет массив всегда из двух строчек - имена при датчика ON & OFF
    public ArrayList<String> getNamesOfCommandsOnOff() {
        // Index 0 is always the on title and index 1 the off title, each taken from its field or
        // from storage.
        ArrayList<String> namesCommandsOnOff = new ArrayList<>();
        namesCommandsOnOff.add(getNameCommandOn());
        namesCommandsOnOff.add(getNameCommandOff());
        return namesCommandsOnOff;
    }


    /**
     * Before inflation the stored title is rebuilt, including the localized default, or "" if the
     * controller is gone.
     */
    private String getNameCommandOn() {
        if (mEtTitleCommandOn != null)
            return mEtTitleCommandOn.getText().toString();
        else {
            Controller controller = ControllersManager.getInstance().getControllerByIdentifier(mChannelData.controllerIdentifier);
            return controller == null ? "" : getStoredTitleCommandOn(controller);
        }
    }


    private String getNameCommandOff() {
        if (mEtTitleCommandOff != null)
            return mEtTitleCommandOff.getText().toString();
        else {
            Controller controller = ControllersManager.getInstance().getControllerByIdentifier(mChannelData.controllerIdentifier);
            return controller == null ? "" : getStoredTitleCommandOff(controller);
        }
    }


    /**
     * Keys are the controller parameter numbers the helper assigns to the on and off tags. If both
     * numbers were equal, HashMap.put would keep only the off tag.
     */
    public Map<Integer, String> getSpeechTagsOfCommands() {
        Map<Integer, String> speechTagsOfCommands = new HashMap<>();
        speechTagsOfCommands.put(getNumberSpeechTagParamCommandOn(), getSpeechTagCommandOn());
        speechTagsOfCommands.put(getNumberSpeechTagParamCommandOff(), getSpeechTagCommandOff());
        return speechTagsOfCommands;
    }


    private int getNumberSpeechTagParamCommandOn() {
        return mRfIrControllerHelper.getNumberSpeechTagParamCommandOn(mChannelData.channelNumber);
    }


    private int getNumberSpeechTagParamCommandOff() {
        return mRfIrControllerHelper.getNumberSpeechTagParamCommandOff(mChannelData.channelNumber);
    }


    /**
     * Uses the stored tag only while the field has not been created.
     */
    private String getSpeechTagCommandOn() {
        if (mEtSpeechTagOn == null)
            return getStoredSpeechTagOn();
        else
            return mEtSpeechTagOn.getText().toString();
    }


    private String getSpeechTagCommandOff() {
        if (mEtSpeechTagOff == null)
            return getStoredSpeechTagOff();
        else
            return mEtSpeechTagOff.getText().toString();
    }


    /**
     * When the controller's helper asks for it, the UI channel number is converted to the model
     * number and then to the HTTP number, and shown through a formatted string resource. Any
     * failure, such as a null mController, is logged and the row keeps its layout state.
     */
    private void initChannelNumberForHttp() {
        try {
            TextView tvNumberForHttp = (TextView)mMainView.findViewById(R.id.tv_params_rf_channel_parameters_number_for_http);
            boolean needShowChannelNumberForHttp = mController.getHelper().isNeedShowChannelNumberForHttp();
            tvNumberForHttp.setVisibility(needShowChannelNumberForHttp ? View.VISIBLE : View.GONE);
            if (needShowChannelNumberForHttp) {
                int modelChannelNumber = ChannelsHelper.convertUiChannelNumberToModelChannelNumber(mChannelData.channelNumber);
                String numberForHttp = String.valueOf(ChannelsHelper.convertChannelNumberForHttp(modelChannelNumber));
                tvNumberForHttp.setText(AppCore.getContext().getString(R.string.channel_number_for_http, numberForHttp));
            }

        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "initChannelNumberForHttp() Exception = " + e);
        }
    }


    /**
     * Public way for the owner to refresh the status text after an activate or deactivate request
     * has been handled.
     */
    public void updateActivationStatus(boolean isActive) {
        setActivationStatusToView(isActive);
    }


    /**
     * onChangedChannelName fires on every text change with the untrimmed field text; the other two
     * callbacks carry the ChannelData from the constructor.
     */
    public interface ChannelParamListener {
        void onClickActivate(ChannelData channelData);
        void onClickDeactivate(ChannelData channelData);
        void onChangedChannelName(int channelNumber, String newName);
    }
}
