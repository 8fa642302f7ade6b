/*
 * Renders a direct-control panel for a counter-type controller: two counter inputs, each with a
 * paired "c" reading, plus up to three sensor readings, where tapping a reading lets the user send
 * a new starting value. The constructor inflates the layout, resolves colors, binds click
 * listeners, applies channel names and parameters, and then applies the enabled state and the
 * current channel values. Later updates arrive through the overridden callbacks
 * onControllerStateChanged, onChannelStateChanged and onParamsChanged. Channel numbers 0, 2, 4 and
 * 6 go to the counter readings, and 8, 9 and 10 go to the sensor lines. The input dialog keeps its
 * EditText and dialog in fields that its show listener and apply button read later, and the apply
 * button forwards the parsed value to outListener with the same channel number the tapped reading
 * displays.
 */
package com.mivolin.imcontrollers.gui.viewitems.direct_control;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.mivolin.core_1msmartphone.AppCore;
import com.mivolin.core_1msmartphone.model.channels.Channel;
import com.mivolin.core_1msmartphone.model.channels.ChannelsHelper;
import com.mivolin.core_1msmartphone.model.channels.commands.ChannelCommand_v2;
import com.mivolin.core_1msmartphone.model.channels.commands.ChannelCommandsManager;
import com.mivolin.core_1msmartphone.model.controllers.Controller;
import com.mivolin.core_1msmartphone.model.controllers.ControllersManager;
import com.mivolin.core_1msmartphone.model.controllers.IDirectControlListener;
import com.mivolin.core_1msmartphone.model.controllers.controller_identifier.ControllerIdentifier;
import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllersParameter;
import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllersParametersHelper;
import com.mivolin.core_1msmartphone.model.controllers.systems.ControllersSystemsManager;
import com.mivolin.core_1msmartphone.model.sensors.ModeSensorHelper;
import com.mivolin.core_1msmartphone.utils.StringHelper;
import com.mivolin.core_1msmartphone.utils.VibrateHelper;
import com.mivolin.core_1msmartphone.utils.log.MivoLinLogWriter;
import com.mivolin.imcontrollers.R;
import com.mivolin.imcontrollers.gui.activities.MainActivity;
import com.mivolin.imcontrollers.gui.utils.ThemeHelper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class Counter120ControllingView extends ControllingView {
    private final static String TAG = "1m_cCounter120ControllingView";
    private final static String TAG_LOG = "cCounter120ControllingView ";

    /**
     * Upper bound, inclusive, for a starting value typed into the dialog;
     * isInitValueOfTotalPowerCorrect rejects anything above it or below zero.
     */
    private final static double TOTAL_POWER_MAX_VALUE = 999999.999;

    private final static String PERCENTAGE_FULL_OPEN = "100%";
    private final static String PERCENTAGE_FULL_CLOSE = "0%";
    /**
     * Resolved once, when the class is initialized, through AppCore's context, so that context
     * must already exist the first time this class is loaded.
     */
    private final static String IN_CHANNEL_DISABLE_STATE = AppCore.getContext().getString ( R.string.sensor_absent_value );

    /**
     * Bound to the main looper, so runnables posted through postOnUiThread run on the UI thread
     * whatever thread posts them.
     */
    private final Handler HANDLER_OF_UI_THREAD = new Handler ( Looper.getMainLooper () );

    /**
     * These three hold drawable resource ids passed to setBackgroundResource, not color values.
     */
    private int mInChannelBgDisable;
    private int mInChannelBgActive;
    private int mInChannelBgInactive;

    /**
     * Resolved color ints: inactive is used for names and readings of an enabled controller, and
     * disable is used for names while the controller is off.
     */
    private int mTextColorActive;
    private int mTextColorInactive;
    private int mTextColorDisable;

    private Resources mR;

    /**
     * The settings dialog is rebuilt on every tap and stored here, so the apply button dismisses
     * whichever dialog was shown last.
     */
    private Dialog mDialog;
    private AlertDialog mAdCounterSettings;

    private View mMainView;

    private View mButModeAuto;
    private View mButModeManual;

    private ViewGroup mIn1Container;
    private TextView mIn1Name;
    private TextView mIn1Value;
    private TextView mIn1cValue;

    private TextView mTvTimeCurPositionTap1;


    private ViewGroup mIn2Container;
    private TextView mIn2Name;
    private TextView mIn2Value;
    private TextView mIn2cValue;
    private TextView mTvTimeCurPositionTap2;

    private View mButInitValueIn1;
    private View mButInitValueIn2;
    private View mButInitValueIn1c;
    private View mButInitValueIn2c;

    /**
     * Shared between the dialog builder, the show listener (which focuses it) and the apply button
     * (which reads it, then clears it to null).
     */
    private EditText mEtInitTotalPowerValue;

    private View llSensors;

    private TextView tvSensor1;
    private TextView tvSensor2;
    private TextView tvSensor3;

    /**
     * Null until the first onControllerStateChanged call, so that first call is never skipped;
     * afterwards it lets a repeated call with the same state return early.
     */
    private Boolean mCurStateEnable = null;


    /**
     * The order matters: initObjects must resolve colors and backgrounds before
     * onControllerStateChanged uses them, and initViews must find the views before any state is
     * applied to them.
     */
    public Counter120ControllingView (Context context, final MainActivity mainActivity,
                                      final LayoutInflater inflater, final ViewGroup parentViewGroup,
                                      final Controller controller, final IDirectControlListener outListener) {
        super ( context, mainActivity, inflater, parentViewGroup, controller, outListener, false );

        initObjects ();
        initViews ();

        // Asked of ControllersManager, not of the passed controller, so the initial enabled look
        // matches the manager's current view of this identifier.
        boolean controllerIsActiveAndGotChannels
                = ControllersManager.getInstance ().isControllerActiveAndGotChannels ( mControllerIdentifier );

        onControllerStateChanged ( controllerIsActiveAndGotChannels );

        // Values come from the controller passed in; when the controller is inactive the readings
        // keep the placeholder text set by onControllerStateChanged(false).
        if ( controllerIsActiveAndGotChannels ) {
            showChannelsValues ( controller.getChannels () );
        }

    }


    /**
     * Colors come from the application context via AppCore, while mR comes from this view's own
     * context.
     */
    private void initObjects () {

        mR = getContext ().getResources ();

        mTextColorActive = ContextCompat.getColor ( AppCore.getContext (), R.color.colorAccent );
        mTextColorInactive = ContextCompat.getColor ( AppCore.getContext (), R.color.colorPrimaryLight );
        mTextColorDisable = ContextCompat.getColor ( AppCore.getContext (), R.color.colorDisable );

        mInChannelBgDisable = R.drawable.in_channel_bg_disable;
        mInChannelBgActive = R.drawable.in_channel_bg_active;
        mInChannelBgInactive = R.drawable.in_channel_bg_inactive;
    }


    private void initViews () {

        // Fetched before inflation; if the manager has no controller for this identifier, the
        // parameter replay at the end of this method is skipped.
        Controller controllerWithActualData = getControllerWithActualData ();

        View myView = inflater.inflate ( R.layout.controlling_view_counter120, parentViewGroup, false );

        addView ( myView );
        mMainView = myView;

        mIn1Container
                = (ViewGroup) mMainView.findViewById ( R.id.ll_counter_in1_container );
        mIn1Name
                = (TextView) mMainView.findViewById ( R.id.direct_control_counter_ch1_in_title );
        mIn1Value
                = (TextView) mMainView.findViewById ( R.id.direct_control_counter_ch1_in_state );
        mIn1cValue
                = (TextView) mMainView.findViewById ( R.id.direct_control_counter_ch1c_in_state );

        mIn2Container
                = (ViewGroup) mMainView.findViewById ( R.id.ll_counter_in2_container );
        mIn2Name
                = (TextView) mMainView.findViewById ( R.id.direct_control_counter_ch2_in_title );
        mIn2Value
                = (TextView) mMainView.findViewById ( R.id.direct_control_counter_ch2_in_state );
        mIn2cValue
                = (TextView) mMainView.findViewById ( R.id.direct_control_counter_ch2c_in_state );

        // The value TextViews double as buttons, so the click listeners, setEnabled and
        // setClickable calls on the mButInitValue fields act on the readings themselves.
        mButInitValueIn1
                = mIn1Value;
        mButInitValueIn2
                = mIn2Value;
        mButInitValueIn1c
                = mIn1cValue;
        mButInitValueIn2c
                = mIn2cValue;

        setViewListeners ();
        initChannelsNames ();
        initChannelsCommandsTitles ();
        initViewsOfSensors ();

        // Replays the controller's current parameters through onParamsChanged, wrapped in a map
        // keyed by this identifier, so names and clickability are set the same way as on a live
        // update.
        if ( controllerWithActualData != null ) {

            Map<ControllerIdentifier, ArrayList<ControllersParameter>> paramsList = new HashMap<> ();
            paramsList.put ( mControllerIdentifier, controllerWithActualData.getParameters () );
            onParamsChanged ( paramsList );
        }
    }


    private void initChannelsNames () {

        initInChNames ();
    }


    /**
     * Names are only written when the controller exists and its parameter list contains a mode
     * parameter; otherwise the labels keep whatever the layout supplied.
     */
    private void initInChNames () {

        Controller controller
                = ControllersManager.getInstance ().getControllerByIdentifier ( mControllerIdentifier );
        if ( controller == null ) {
            return;
        }

        ControllersParameter modeParam
                = ControllersParametersHelper.getModeParam ( controller.getParameters () );
        if ( modeParam == null ) {
            return;
        }

        initIn1Name ();
        initIn2Name ();
    }


    /**
     * Input 1 takes its label from channel 0; a missing channel or an empty name falls back to the
     * generic string resource, and any exception blanks the label after logging it.
     */
    private void initIn1Name () {

        try {
            Controller controller = getControllerWithActualData ();

            Channel channelForInName
                    = controller == null
                    ? null
                    : ChannelsHelper.getChannelByNumb ( controller.getChannels (), 0 );

            String name = channelForInName == null || channelForInName.getName ().equals ( "" )
                    ? AppCore.getContext ().getString ( R.string.controllers_channel_in1 )
                    : channelForInName.getName ();

            mIn1Name.setText ( name );
        } catch ( Exception e ) {
            MivoLinLogWriter.getInstance ().addLog ( TAG_LOG + "initIn1Name() Exception = " + e );
            mIn1Name.setText ( "" );
        }
    }


    /**
     * Same as initIn1Name but for input 2, which reads its label from channel 2.
     */
    private void initIn2Name () {

        try {
            Controller controller = getControllerWithActualData ();

            Channel channelForInName
                    = controller == null
                    ? null
                    : ChannelsHelper.getChannelByNumb ( controller.getChannels (), 2 );

            String name = channelForInName == null || channelForInName.getName ().equals ( "" )
                    ? AppCore.getContext ().getString ( R.string.controllers_channel_in2 )
                    : channelForInName.getName ();

            mIn2Name.setText ( name );
        } catch ( Exception e ) {
            MivoLinLogWriter.getInstance ().addLog ( TAG_LOG + "initIn2Name() Exception = " + e );
            mIn2Name.setText ( "" );
        }
    }


    /**
     * With no controller, the key list is empty and the commands lookup is made for an empty list;
     * each channel key whose command set comes back non-null goes on to setCommandName.
     */
    public void initChannelsCommandsTitles () {

        final String activeSystemKey = ControllersSystemsManager.getInstance ().getActiveSystemKey ();

        Controller controller = getControllerWithActualData ();

        ArrayList<String> keysList
                = controller == null
                ? new ArrayList<String> ()
                : ChannelsHelper.getChannelsKeys ( controller, controller.getChannels () );

        Map<String, Set<ChannelCommand_v2>> namesOfChannels
                = ChannelCommandsManager.getInstance ()
                .getCommandsOfChannels ( activeSystemKey, keysList );

        for ( String channelKey : namesOfChannels.keySet () ) {

            Set<ChannelCommand_v2> commands = namesOfChannels.get ( channelKey );
            if ( commands != null ) {

                setCommandName ( activeSystemKey, channelKey, commands );
            }
        }
    }


    private void setCommandName ( final String activeSystemKey, final String channelKey,
                                 final Set<ChannelCommand_v2> channelCommands ) {

        if ( channelCommands.size () == 0 ) {
            return;
        }

        Controller controller = getControllerWithActualData ();
        if ( controller != null ) {
            ChannelsHelper.getChannelByKey ( controller.getChannels (), channelKey );
        }

    }


    private void setViewListeners () {

        setButInitValueIn1Listener ();
        setButInitValueIn2Listener ();
        setButInitValueIn1cListener ();
        setButInitValueIn2cListener ();
    }


    private void initViewsOfSensors () {

        llSensors = mMainView.findViewById ( R.id.ll_counter_sensors_container );

        tvSensor1 = (TextView) mMainView.findViewById ( R.id.direct_control_counter_sensor1 );
        tvSensor2 = (TextView) mMainView.findViewById ( R.id.direct_control_counter_sensor2 );
        tvSensor3 = (TextView) mMainView.findViewById ( R.id.direct_control_counter_sensor3 );

        Controller controller = ControllersManager.getInstance ().getControllerByIdentifier ( mControllerIdentifier );
        setVisibilitySensorContainer ( controller );
    }


    /**
     * Shows the sensor block only when a controller exists and at least one of the three sensor
     * texts is non-empty; for example, with all three blank from the layout the block is GONE.
     */
    private void setVisibilitySensorContainer ( final Controller controller ) {

        boolean show
                = controller != null
                && !( tvSensor1.getText ().toString ().equals ( "" )
                && tvSensor2.getText ().toString ().equals ( "" )
                && tvSensor3.getText ().toString ().equals ( "" ) );

        llSensors.setVisibility ( show ? View.VISIBLE : View.GONE );
    }


    /**
     * Each of the four listeners vibrates when configured and then opens the starting-value dialog
     * for its own channel number.
     */
    private void setButInitValueIn1Listener () {

        mButInitValueIn1.setOnClickListener ( new View.OnClickListener () {

            @Override
            public void onClick ( final View view ) {

                vibrateIfNecessary ();

                showDialogInputInitValueCounter1 ();
            }
        } );
    }

    private void setButInitValueIn2Listener () {

        mButInitValueIn2.setOnClickListener ( new View.OnClickListener () {

            @Override
            public void onClick ( final View view ) {

                vibrateIfNecessary ();

                showDialogInputInitValueCounter2 ();
            }
        } );
    }

    private void setButInitValueIn1cListener () {

        mButInitValueIn1c.setOnClickListener ( new View.OnClickListener () {

            @Override
            public void onClick ( final View view ) {

                vibrateIfNecessary ();

                showDialogInputInitValueCounter1c ();
            }
        } );
    }

    private void setButInitValueIn2cListener () {

        mButInitValueIn2c.setOnClickListener ( new View.OnClickListener () {

            @Override
            public void onClick ( final View view ) {

                vibrateIfNecessary ();

                showDialogInputInitValueCounter2c ();
            }
        } );
    }


    /**
     * The wrapper methods map readings to channel numbers: In1 is 0, In2 is 2, In1c is 4 and In2c
     * is 6, matching the cases in setChannelState.
     */
    private void showDialogInputInitValueCounter1 () {

        showDialogInputInitValueCounter ( 0 );
    }

    private void showDialogInputInitValueCounter2 () {

        showDialogInputInitValueCounter ( 2 );
    }
    private void showDialogInputInitValueCounter1c () {

        showDialogInputInitValueCounter ( 4 );
    }
    private void showDialogInputInitValueCounter2c () {

        showDialogInputInitValueCounter ( 6 );
    }


    /**
     * Shared by every dialog's EditText: gaining focus vibrates when configured and asks for the
     * soft keyboard.
     */
    private View.OnFocusChangeListener etFocusChangeListener = new View.OnFocusChangeListener () {

        @Override
        public void onFocusChange ( final View view, final boolean hasFocus ) {

            if ( hasFocus ) {

                VibrateHelper.vibrateIfNecessary ();
                showSoftKeyboard ( view );
            }
        }
    };



    private void showSoftKeyboard ( final View view ) {

        InputMethodManager imm
                = (InputMethodManager) AppCore.getContext ().getSystemService ( Context.INPUT_METHOD_SERVICE );

        if ( imm != null ) {
            imm.showSoftInput ( view, InputMethodManager.SHOW_IMPLICIT );
        }
    }

    /**
     * Builds a fresh dialog on each call; the channel number is captured by the apply button so
     * the value is sent to the reading that was tapped.
     */
    private void showDialogInputInitValueCounter ( final int channelNumber ) {

        AlertDialog.Builder builder = new AlertDialog.Builder ( mainActivity, ThemeHelper.getIdInResourceAlertDialogTheme () );

        @SuppressLint("InflateParams")
        View layout = inflater.inflate ( R.layout.dialog_relay_sonoff_counter_settings, null );

        mEtInitTotalPowerValue = (EditText) layout.findViewById ( R.id.et_relay_sonoff_counter_init_value );
        // "0" is set before the watcher is attached at the next steps, so this initial text never
        // passes through its validation.
        mEtInitTotalPowerValue.setText ( "0" );
        mEtInitTotalPowerValue.setSelection ( mEtInitTotalPowerValue.length () );
        mEtInitTotalPowerValue.addTextChangedListener ( createAllowZeroTextWatcher () );
        mEtInitTotalPowerValue.setSelectAllOnFocus ( true );
        mEtInitTotalPowerValue.setOnFocusChangeListener ( etFocusChangeListener );

        View butApply = layout.findViewById ( R.id.but_relay_sonoff_counter_apply_init_value );

        butApply.setOnClickListener ( new View.OnClickListener () {

            @Override
            public void onClick ( final View view ) {

                vibrateIfNecessary ();

                // A blank, "0" or unparsable entry yields 0, so pressing apply without editing
                // sends a starting value of 0.
                int initValue = getValueFromEditTextOfInitValueOfCounter ( mEtInitTotalPowerValue );
                applyNewInitValue ( channelNumber, initValue );

                // The field is cleared before dismissing; a later read through
                // getValueFromEditTextOfInitValueOfCounter then gets the null guard and returns 0.
                mEtInitTotalPowerValue = null;
                mAdCounterSettings.dismiss ();
            }
        } );

        builder.setView ( layout );

        mAdCounterSettings = builder.create ();

        // Focus is requested only once the dialog is showing, which fires etFocusChangeListener
        // and with it the soft keyboard request.
        mAdCounterSettings.setOnShowListener ( new DialogInterface.OnShowListener () {

            @Override
            public void onShow ( final DialogInterface dialog ) {

                mEtInitTotalPowerValue.requestFocus ();
            }
        } );

        mAdCounterSettings.show ();
    }


    /**
     * Sends the integer produced by getValueFromEditTextOfInitValueOfCounter unchanged to the
     * listener, along with this controller's identifier and the channel number.
     */
    private void applyNewInitValue ( final int channelNumber, final int newInitValue ) {

        outListener.onChannelValueChanged ( mControllerIdentifier, channelNumber, newInitValue );
    }


    /**
     * Each watcher keeps the last accepted text; any edit that fails validation is replaced by it,
     * so the field always holds either empty text or a value that passed both checks.
     */
    private TextWatcher createAllowZeroTextWatcher () {

        return new TextWatcher () {

            private String previousText = "";


            @Override
            public void beforeTextChanged ( final CharSequence text, final int i, final int i1, final int i2 ) {}


            @Override
            public void onTextChanged ( final CharSequence text, final int i, final int i1, final int i2 ) {}


            @Override
            public void afterTextChanged ( final Editable editable ) {

                // Clearing the field is always allowed and resets the fallback to empty.
                if ( editable.length () == 0 ) {

                    previousText = "";
                    return;
                }

                // Typing exactly "0" resets the fallback first, so if "0" then fails the checks
                // below, the field is emptied rather than restored to older text.
                if ( editable.toString ().equals ( "0" ) ) {

                    previousText = "";
                }

                // Example: with "12.5" accepted, typing "1000000" fails the range check (above
                // 999999.999) and the field reverts to "12.5".
                if ( isInitValueOfTotalPowerCorrect ( editable.toString () )
                        && StringHelper.isDoubleWithOnlyThreeDecimalAfterPoint ( editable.toString () ) ) {

                    previousText = editable.toString ().substring ( 0, editable.length () );

                } else {

                    // The replace re-enters afterTextChanged with the restored text, which passes
                    // the checks and sets previousText to the same value again.
                    editable.replace ( 0, editable.length (), previousText );
                }
            }
        };
    }


    /**
     * Returns false for any text Double.valueOf cannot parse, such as "abc" or ".", as well as for
     * negatives and values above TOTAL_POWER_MAX_VALUE.
     */
    public static boolean isInitValueOfTotalPowerCorrect ( final String valueStr ) {

        boolean result = false;

        try {

            double value = Double.valueOf ( valueStr );

            result = value >= 0 && value <= TOTAL_POWER_MAX_VALUE;

        } catch ( Exception e ) {}

        return result;
    }


    /**
     * Returns 0 for a null view, for the literal texts "", "0" and ".", and when the converted
     * string does not parse as an int; any other text goes through
     * StringHelper.multiplyStringValue1000 before parsing.
     */
    private int getValueFromEditTextOfInitValueOfCounter ( final EditText editTextView ) {

        if ( editTextView == null ) {
            return 0;
        }

        String text = editTextView.getText ().toString ();

        if ( text.equals ( "" ) || text.equals ( "0" ) || text.equals ( "." ) ) {
            return 0;
        }

        String value = StringHelper.multiplyStringValue1000 ( text );

        try {
            // Integer.valueOf throws on text that is not a whole number or does not fit in an int;
            // the exception is logged and 0 is returned.
            return Integer.valueOf ( value );
        } catch ( Exception e ) {
            MivoLinLogWriter.getInstance ().addLog ( TAG_LOG + "getValueFromEditTextOfInitValueOfCounter() Exception = " + e );
            return 0;
        }
    }


    /**
     * Enables or disables the four tappable readings, recolors the two names and backgrounds, and
     * shows or hides the sensor block; it only writes placeholder text when disabling.
     */
    @Override
    public void onControllerStateChanged ( final boolean isEnable ) {

        // Unboxed comparison: it skips work only when a state was already recorded and the new one
        // equals it.
        if ( mCurStateEnable != null && mCurStateEnable == isEnable ) {
            return;
        }

        mCurStateEnable = isEnable;

        mButInitValueIn1.setEnabled ( isEnable );
        mButInitValueIn2.setEnabled ( isEnable );
        mButInitValueIn1c.setEnabled ( isEnable );
        mButInitValueIn2c.setEnabled ( isEnable );

        mIn1Name.setTextColor ( isEnable ? mTextColorInactive : mTextColorDisable );
        mIn2Name.setTextColor ( isEnable ? mTextColorInactive : mTextColorDisable );

        // Readings are not restored here when enabling; new values arrive through
        // showChannelsValues.
        if ( !isEnable ) {

            mIn1Value.setText ( IN_CHANNEL_DISABLE_STATE );
            mIn2Value.setText ( IN_CHANNEL_DISABLE_STATE );
            mIn1cValue.setText ( IN_CHANNEL_DISABLE_STATE );
            mIn2cValue.setText ( IN_CHANNEL_DISABLE_STATE );
        }

        mIn1Container.setBackgroundResource ( isEnable ? mInChannelBgInactive : mInChannelBgDisable );
        mIn2Container.setBackgroundResource ( isEnable ? mInChannelBgInactive : mInChannelBgDisable );

        // Unlike setVisibilitySensorContainer, this ignores whether the sensor texts are empty, so
        // an enabled controller shows the block even with blank sensors.
        llSensors.setVisibility ( isEnable ? View.VISIBLE : View.GONE );
    }


    /**
     * Ignores updates while ControllersManager reports this controller inactive, and ignores maps
     * with no channels, or an empty list, for this identifier.
     */
    @Override
    public void onChannelStateChanged ( Map<ControllerIdentifier, ArrayList<Channel>> newChannelsValues ) {

        ControllersManager controllersManager = ControllersManager.getInstance ();

        if ( !controllersManager.isControllerActive ( mControllerIdentifier ) ) {
            return;
        }

        ArrayList<Channel> channels = newChannelsValues.get ( mControllerIdentifier );
        if ( channels == null || channels.size () == 0 ) {
            return;
        }

        showChannelsValues ( channels );
    }


    /**
     * Marks the state as enabled without touching buttons or names, so a following
     * onControllerStateChanged(true) returns early.
     */
    private void showChannelsValues ( final ArrayList<Channel> channels ) {

        mCurStateEnable = true;

        for ( Channel channel : channels ) {

            setChannelState ( channel );
        }
    }


    /**
     * Converts each channel's value to an int once and routes it by channel number; numbers not
     * listed in the cases are ignored.
     */
    private void setChannelState ( final Channel channel ) {

        final int channelNumb = channel.getNumber ();
        final int valueAsInteger = ChannelsHelper.getChannelValueAsInteger ( channel );

        switch ( channelNumb ) {

            // Channels 0 and 4 both style mIn1Container, and channels 2 and 6 both style
            // mIn2Container, so each container shows one counter and its "c" reading.
            case 0:

                setStateIn1_Counter ( valueAsInteger );

                break;

            case 2:

                setStateIn2_Counter ( valueAsInteger );

                break;

            case 4:

                setStateIn1c_Counter ( valueAsInteger );

                break;

            case 6:

                setStateIn2c_Counter ( valueAsInteger );

                break;

            // Channels 8, 9 and 10 make their sensor line visible and fill it with temperature,
            // humidity or pressure text plus its unit suffix.
            case 8:

                tvSensor1.setVisibility ( View.VISIBLE );
                tvSensor1.setText (
                        ModeSensorHelper.convertTemperatureForUi ( valueAsInteger )
                                + ModeSensorHelper.MEA_TEMPERATURE );
                tvSensor1.setTextColor ( mTextColorInactive );

                break;

            case 9:

                tvSensor2.setVisibility ( View.VISIBLE );
                tvSensor2.setText (
                        ModeSensorHelper.convertHumidityForUi ( valueAsInteger )
                                + ModeSensorHelper.MEA_HUMIDITY );

                tvSensor2.setTextColor ( mTextColorInactive );

                break;

            case 10:

                tvSensor3.setVisibility ( View.VISIBLE );
                tvSensor3.setText (
                        ModeSensorHelper.convertPressureForUi ( valueAsInteger )
                                + ModeSensorHelper.MEA_PRESSURE );

                tvSensor3.setTextColor ( mTextColorInactive );

                break;
        }
    }


    /**
     * Restores the active look of input 1 and writes the value formatted by ChannelsHelper with
     * the arguments 1000 and 3, the same call used for all four counter readings.
     */
    private void setStateIn1_Counter ( final int valueAsInteger ) {

        mIn1Container.setBackgroundResource ( mInChannelBgInactive );
        mIn1Name.setTextColor ( mTextColorInactive );

        mIn1Value.setVisibility ( View.VISIBLE );

        String value
                = ChannelsHelper.convertChannelValueToStringForAnalogChannel (
                valueAsInteger, 1000, 3 );

        mIn1Value.setText ( value );
    }

    private void setStateIn2_Counter ( final int valueAsInteger ) {

        mIn2Container.setBackgroundResource ( mInChannelBgInactive );
        mIn2Name.setTextColor ( mTextColorInactive );

        mIn2Value.setVisibility ( View.VISIBLE );

        String value
                = ChannelsHelper.convertChannelValueToStringForAnalogChannel (
                valueAsInteger, 1000, 3 );

        mIn2Value.setText ( value );
    }

    /**
     * Shares mIn1Container and mIn1Name with channel 0, so either update restores the same enabled
     * styling.
     */
    private void setStateIn1c_Counter ( final int valueAsInteger ) {

        mIn1Container.setBackgroundResource ( mInChannelBgInactive );
        mIn1Name.setTextColor ( mTextColorInactive );

        mIn1cValue.setVisibility ( View.VISIBLE );

        String value
                = ChannelsHelper.convertChannelValueToStringForAnalogChannel (
                valueAsInteger, 1000, 3 );

        mIn1cValue.setText ( value );
    }

    private void setStateIn2c_Counter ( final int valueAsInteger ) {

        mIn2Container.setBackgroundResource ( mInChannelBgInactive );
        mIn2Name.setTextColor ( mTextColorInactive );

        mIn2cValue.setVisibility ( View.VISIBLE );

        String value
                = ChannelsHelper.convertChannelValueToStringForAnalogChannel (
                valueAsInteger, 1000, 3 );

        mIn2cValue.setText ( value );
    }


    /**
     * Only reacts to a non-empty parameter list for this identifier; it refreshes the input names
     * and then clickability, both of which depend on the mode parameter.
     */
    @Override
    public void onParamsChanged ( Map<ControllerIdentifier, ArrayList<ControllersParameter>> newParamsValues ) {

        ArrayList<ControllersParameter> paramsList = newParamsValues.get ( mControllerIdentifier );

        if ( paramsList == null || paramsList.size () == 0 ) {
            return;
        }

        initInChNames ();
        showViewsOfInChannelsByMode ( paramsList );
    }


    /**
     * Looks up the mode parameter by number; when present all four readings become clickable, and
     * when absent their clickability is left as it was.
     */
    private void showViewsOfInChannelsByMode ( final Collection<ControllersParameter> controllerParams ) {

        ControllersParameter modeParam
                = ControllersParametersHelper.getParamByNumber ( ControllersParametersHelper.PARAM_NUMBER_MODE_OF_CONTROLLER, controllerParams );
        if ( modeParam == null ) {
            return;
        }

        mButInitValueIn1.setClickable ( true );
        mButInitValueIn2.setClickable ( true );
        mButInitValueIn1c.setClickable ( true );
        mButInitValueIn2c.setClickable ( true );
    }


    /**
     * Controller time updates have no display in this view.
     */
    @Override
    public void onReceiveTimeOfController ( final Map<ControllerIdentifier, Long> newTimeValue ) {}


    /**
     * Looks the controller up by identifier on every call instead of keeping a reference, so
     * callers see whatever the manager currently holds, or null.
     */
    @Override
    protected Controller getControllerWithActualData () {

        return ControllersManager.getInstance ().getControllerByIdentifier ( mControllerIdentifier );
    }


    /**
     * Channel groups are not shown by this view, so group additions and removals do nothing here.
     */
    @Override
    public void addChannelsGroups ( final Collection<String> groupList ) {}

    @Override
    public void removeChannelsGroups ( final Collection<String> groupList ) {}


    /**
     * Queues the runnable on the main thread via HANDLER_OF_UI_THREAD; it runs later, not inline,
     * even when called from the UI thread.
     */
    private void postOnUiThread ( final Runnable runnable ) {

        HANDLER_OF_UI_THREAD.post ( runnable );
    }

}
