/*
 * Displays and drives a controller with one output channel (number 0), a temperature sensor
 * channel (1) and two counter input channels (2 and 4). The constructor resolves colours, inflates
 * the layout, wires the click listeners and labels the output, its commands and In1; after that it
 * renders the current channels if the controller is already active. The host then pushes updates
 * through onControllerStateChanged, onChannelStateChanged and onParamsChanged, which dispatch each
 * channel by its number to a dedicated renderer. User actions leave through
 * outListener.onChannelValueChanged: the output buttons send on, off or countdown values, and
 * tapping a counter value opens a dialog that sends a typed starting value multiplied by 1000. The
 * visibility of the off button, the cached enable state in curStateEnable and the dialog fields
 * are state that several methods read and write, so their order of setup matters.
 */
package com.mivolin.imcontrollers.gui.viewitems.direct_control;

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
import com.mivolin.core_1msmartphone.model.channels.commands.ChannelCommandType;
import com.mivolin.core_1msmartphone.model.channels.commands.ChannelCommand_v2;
import com.mivolin.core_1msmartphone.model.channels.commands.ChannelCommandsHelper;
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
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Вид для управления счётчиком Counter110 (выход, входы счётчика и датчик)
 */
public class Counter110ControllingView extends ControllingView
{
    private static final String TAG = "1m_"+"cCounter110ControllingView";
    /**
     * Prefix prepended to every message this view passes to MivoLinLogWriter, so its log lines can
     * be told apart.
     */
    private static final String TAG_LOG = "cCounter110ControllingView ";

    /**
     * Bound to the main looper, so anything handed to postOnUiThread runs on the UI thread no
     * matter which thread calls it.
     */
    private final Handler HANDLER_OF_UI_THREAD = new Handler(Looper.getMainLooper());

    private View mainView;
    private Controller controllerIn;

    private Resources resources;

    private View chOutOn;
    private View chOutOff;

    /**
     * Colour values resolved once in initObjects; the three mInChannelBg fields below are drawable
     * resource ids for setBackgroundResource, not colours.
     */
    private int mTextColorActive;
    private int mTextColorInactive;
    private int mTextColorDisable;
    private int mInChannelBgDisable;
    private int mInChannelBgActive;
    private int mInChannelBgInactive;

    /**
     * Upper bound for a typed starting value; with at most three decimals, ×1000 gives 999999999
     * at most, which still fits in an int (max 2147483647).
     */
    private static final double TOTAL_POWER_MAX_VALUE = 999999.999;

    private Dialog mDialog;

    /**
     * Диалог для ввода начального значения счётчика
     */
    private AlertDialog mAdCounterSettings;
    /**
     * Поле ввода начального значения счётчика
     */
    private EditText mEtInitTotalPowerValue;

    /**
     * Aliases of mIn1Value and mIn1cValue (see initViews): the value text views themselves act as
     * the buttons that open the starting-value dialog.
     */
    private View mButInitValueIn1;
    private View mButInitValueIn1c;

    private ViewGroup mIn1Container;
    private TextView mIn1Name;
    private TextView mIn1Value;
    private TextView mIn1cValue;

    private View llSensors;
    private TextView tvSensor1;
    private TextView tvSensor2;
    private TextView tvSensor3;

    /**
     * Resolved when the class loads, so AppCore must already hold a context by then; shown in both
     * counter fields while the controller is disabled.
     */
    private static final String IN_CHANNEL_DISABLE_STATE = AppCore.getContext().getString(R.string.sensor_absent_value);

    /**
     * Text a sensor field holds when it has no reading; setVisibilitySensorContainer compares all
     * three sensor fields against it.
     */
    private static final String SENSOR_CHANNEL_DISABLE_STATE = "";
    /**
     * Same colour resource as mTextColorDisable, used together with textColorMain for the sensor
     * text.
     */
    private int textColorDisable;
    private int textColorMain;
    private TextView countdownOut;

    /**
     * Last enable state applied by onControllerStateChanged; null means none applied yet, so the
     * first call always runs in full.
     */
    private Boolean curStateEnable = null;

    /**
     * Order matters: initObjects must fill resources before initViews uses it for labels, and
     * views must exist before onControllerStateChanged touches them.
     */
    public Counter110ControllingView(Context context, MainActivity mainActivity, LayoutInflater inflater, ViewGroup parentViewGroup, Controller controllerItem, IDirectControlListener outListener, boolean needRecreateAfterParamChanging)
    {
        super(context,mainActivity,inflater, parentViewGroup, controllerItem, outListener,needRecreateAfterParamChanging);

        controllerIn = controllerItem;

        initObjects();
        initViews();

        // Channels may already have arrived before this view was built; in that case the enabled
        // state and values are shown at once instead of waiting for the next event.
        boolean curEnable = ControllersManager.getInstance().isControllerActiveAndGotChannels(mControllerIdentifier);
        onControllerStateChanged(curEnable);
        if (curEnable) //если к моменту созд. вью канал уже получен, то отобразим его сразу
        {
            // Wraps the controller's current channels in a map keyed by this view's own
            // identifier, the shape onChannelStateChanged looks up.
            Map<ControllerIdentifier, ArrayList<Channel>> channelsMap = new HashMap<>();
            channelsMap.put(mControllerIdentifier,controllerIn.getChannels());
            onChannelStateChanged(channelsMap);
        }
    }

    /**
     * Включаем объекты, которые не относятся к Вью
     */
    private void initObjects()
    {
        resources = getContext().getResources();

        textColorDisable = ContextCompat.getColor(AppCore.getContext(), R.color.colorDisable);
        textColorMain = ThemeHelper.getMainTextColor();

        mTextColorActive = ContextCompat.getColor(AppCore.getContext(),R.color.colorAccent);
        mTextColorInactive = ContextCompat.getColor(AppCore.getContext(),R.color.colorPrimaryLight);
        mTextColorDisable = ContextCompat.getColor(AppCore.getContext(),R.color.colorDisable);
        mInChannelBgDisable = R.drawable.in_channel_bg_disable;
        mInChannelBgActive = R.drawable.in_channel_bg_active;
        mInChannelBgInactive = R.drawable.in_channel_bg_inactive;
    }

    /**
     * Выполнить включение объектов, которые относятся к вью
     */
    private void initViews()
    {
        // Inflated without attaching, then added to this view; parentViewGroup only supplies
        // layout parameters.
        mainView = inflater.inflate(R.layout.controlling_view_counter110, parentViewGroup, false);
        addView(mainView);

        chOutOn = mainView.findViewById(R.id.direct_control_switch1_out_on);
        chOutOff = mainView.findViewById(R.id.direct_control_switch1_out_off);

        // Reads the output channel (number 0) to decide whether it is an impulse output.
        final Controller controller = getControllerWithActualData();

        Channel out = (controller==null) ? null : controller.getChannel(0);
        if(out==null)
        {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG+"initViews() FAIL, out == NULL, controller = " + controller);

        }
        // A missing output channel counts as impulse, so the off button is hidden; the on button's
        // click handler later uses this visibility to choose between sending 1 and resetting a
        // countdown.
        boolean isImpulse = (out == null) || out.getIsImpulse();
        chOutOff.setVisibility(isImpulse ? View.GONE : View.VISIBLE);

        countdownOut = (TextView) mainView.findViewById(R.id.direct_control_switch1_out_on_channel_value_countdown);

        //in1 container
        mIn1Container = (ViewGroup) mainView.findViewById(R.id.ll_counter_in1_container);
        mIn1Name = (TextView) mainView.findViewById(R.id.direct_control_counter_ch1_in_title);
        mIn1Value = (TextView) mainView.findViewById(R.id.direct_control_counter_ch1_in_state);
        mIn1cValue = (TextView) mainView.findViewById(R.id.direct_control_counter_ch1c_in_state);

        // Clicking either counter value opens the dialog for that counter's starting value.
        mButInitValueIn1 = mIn1Value; //делаем кнопкой
        mButInitValueIn1c = mIn1cValue; //делаем кнопкой

        // Must run after all the findViewById calls above, because the listeners are attached to
        // those fields.
        setViewListeners();

        initChannelsNames();
        initChannelsCommandsTitles();
        initViewsOfSensors();
    }

    /**
     * Устаналиваем имена каждого канала, заданные в настройках
     */
    private void initChannelsNames()
    {
        // Labels the output and In1; an empty or missing channel name falls back to the default
        // string, and any exception is logged instead of breaking view creation.
        try {
            String chName;

            Controller controller = getControllerWithActualData();
            Channel ch = (controller==null) ? null : ChannelsHelper.getChannelByNumb(controller.getChannels(),0);
            chName = (ch==null) ? "" : ch.getName();
            chName = (chName.equals("")) ? resources.getString(R.string.controllers_channel_out) : chName;
            TextView tvOut1Title = (TextView) mainView.findViewById(R.id.direct_control_switch1_out_title);
            tvOut1Title.setText(chName);

            //in 1
            initIn1Name();
        }
        catch (Exception e)
        {
            e.printStackTrace();
            MivoLinLogWriter.getInstance().addLog(TAG_LOG+ "initChannelsNames() Exception e = " + e);
        }
    }

    /**
     * Refreshes the In1 name only when the controller is registered and reports a mode parameter;
     * otherwise the existing label is kept.
     */
    private void initInChNames()
    {
        Controller controller = ControllersManager.getInstance().getControllerByIdentifier(mControllerIdentifier);
        if(controller==null)
            return;
        ControllersParameter modeParam = ControllersParametersHelper.getModeParam(controller.getParameters());
        if(modeParam==null) //взяли ли параметр текущего режима работы
            return;

        //выставляем имена в соответствии с текущим режимом работы (или с настройками, заданными пользователем)
        initIn1Name();
    }

    /**
     * Uses channel number 2 (In1); a missing channel or empty name gives the default In1 label,
     * and on an exception the label is cleared.
     */
    private void initIn1Name()
    {
        String chName;
        try
        {
            Controller controller = getControllerWithActualData();
            Channel ch = (controller==null) ? null : ChannelsHelper.getChannelByNumb(controller.getChannels(), 2);
            chName = (ch==null || ch.getName().equals("")) ? AppCore.getContext().getString(R.string.controllers_channel_in1) : ch.getName();
            mIn1Name.setText(chName);
        }
        catch (Exception e)
        {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG+"initIn1Name() Exception = "+e);
            mIn1Name.setText("");
        }
    }

    /**
     * Задаем имена входных и выходных командам каналов
     */
    public void initChannelsCommandsTitles()
    {
        //проходимся по всем каналам и извлекаем их команды
        String controllerKey = ControllersSystemsManager.getInstance().getActiveSystemKey();
        // Collects the keys of all this controller's channels and asks the command manager for
        // their commands under the active system key; no controller means an empty key list.
        Controller controller = getControllerWithActualData();
        ArrayList<String> chKeys = (controller==null) ? new ArrayList<>() : ChannelsHelper.getChannelsKeys(controller,controller.getChannels());
        Map<String,Set<ChannelCommand_v2>> chCommands = ChannelCommandsManager.getInstance().getCommandsOfChannels(controllerKey, chKeys);
        //обходим все каналы и переименовываем их команды, если заданы имена в настройках
        Iterator<String> iterator = chCommands.keySet().iterator();
        // Channels whose entry maps to null are skipped; the rest go to setCommandName.
        while (iterator.hasNext())
        {
            String key = iterator.next();
            //получили команды канала
            Set<ChannelCommand_v2> commands = chCommands.get(key);
            if(commands!=null)
                setCommandName(key,commands);
        }
    }

    /**
     * Only channel 0 gets its command labels applied; the defaults are the generic on/off strings,
     * replaced by the alias of the OutOn or OutOff command when one exists. An empty command set
     * or an unknown channel key leaves the labels as they are.
     */
    private void setCommandName(String chKey, Set<ChannelCommand_v2> commands)
    {
        if(commands.size() == 0)
            return;

        //задаем дефолтные имена наших управляющих команд
        String onName = resources.getString(R.string.controllers_but_on);
        String offName = resources.getString(R.string.controllers_but_off);
        //обходим все команды канала и переименовываем их, если заданы имена в настройках
        Controller controller = getControllerWithActualData();
        Channel ch = (controller==null) ? null : ChannelsHelper.getChannelByKey(controller.getChannels(),chKey);
        if(ch==null)
            return;
        int chNumb = ch.getNumber();

        if(chNumb==0)
        {
            ChannelCommand_v2 onCommand = ChannelCommandsHelper.getCommandByType_v2(commands, ChannelCommandType.OutOn);
            if(onCommand!=null)
                onName = onCommand.getAlias();
            ChannelCommand_v2 offCommand = ChannelCommandsHelper.getCommandByType_v2(commands, ChannelCommandType.OutOff);
            if(offCommand!=null)
                offName = offCommand.getAlias();
        }

        //выставляем имена для этого канала и его команд
        TextView tvOnTitle, tvOffTitle;
        if(chNumb == 0)
        {
            tvOnTitle = (TextView) mainView.findViewById(R.id.direct_control_switch1_out_on_channel_title);
            // Same id as chOutOff, so the off button in the layout must be a TextView for this
            // cast to work.
            tvOffTitle = (TextView) mainView.findViewById(R.id.direct_control_switch1_out_off);

            tvOnTitle.setText(onName);
            tvOffTitle.setText(offName);
        }
    }

    /**
     * Задаем обработчики событий для вьюшек
     */
    private void setViewListeners()
    {
        setChOut1ButtonsListeners();

        setButInitValueIn1Listener();
        setButInitValueIn1cListener();
    }

    /**
     * Задаем обработчики событий для кнопок ON OFF выхода
     */
    private void setChOut1ButtonsListeners()
    {
        setChOut1OnOnClickListener();
        setChOut1OnOnLongClickListener();
        setChOut1OffOnClickListener();
    }

    /**
     * A visible off button means a latched output, so on sends 1. Otherwise the output is impulse
     * and the current channel value is passed to resetChannelValueCountDown before being sent. The
     * click is dropped silently if the controller or channel is not found.
     */
    private void setChOut1OnOnClickListener()
    {
        chOutOn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                vibrateIfNecessary();

                int value; //включаем кнопку

                //если канал не импульсный, (включен или выключен)
                if(chOutOff.getVisibility()==View.VISIBLE)
                {
                    value = 1;
                }
                else
                {
                    //считываем сколько осталось времени до выкл. таймера
                    Controller controller = ControllersManager.getInstance().getControllerByIdentifier(mControllerIdentifier);
                    if(controller==null) return;
                    Channel channel = ChannelsHelper.getChannelByNumb(controller.getChannels(), 0);
                    if(channel==null) return;
                    value = ChannelsHelper.resetChannelValueCountDown(ChannelsHelper.getChannelValueAsInteger(channel));
                }

                outListener.onChannelValueChanged(mControllerIdentifier, 0,value);
            }
        });
    }

    private void setChOut1OnOnLongClickListener()
    {
        chOutOn.setOnLongClickListener(new View.OnLongClickListener()
        {
            @Override
            public boolean onLongClick(View v)
            {
                // Starts the countdown-timer flow for channel 0, which is handled outside this
                // class.
                trySendChannelValueCountdownTimer(0);

                // Returning true consumes the gesture, so the short-click handler does not also
                // send a value.
                return true; //не даем вызывать onClick()
            }
        });
    }

    private void setChOut1OffOnClickListener()
    {
        chOutOff.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                vibrateIfNecessary();

                // Off always sends 0 for channel 0, whatever the current value.
                outListener.onChannelValueChanged(mControllerIdentifier, 0,0);
            }
        });
    }

    /**
     * Задаем слушатель события для кнопки In1
     */
    private void setButInitValueIn1Listener()
    {
        mButInitValueIn1.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                vibrateIfNecessary();

                showDialogInputInitValueCounter1();
            }
        });
    }

    /**
     * Задаем слушатель события для кнопки In1c
     */
    private void setButInitValueIn1cListener()
    {
        mButInitValueIn1c.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                vibrateIfNecessary();

                showDialogInputInitValueCounter1c();
            }
        });
    }

    /**
     * Показываем диалог для ввода пользователем начального значения счётчика In1
     */
    private void showDialogInputInitValueCounter1()
    {
        // Channel 2 holds the In1 counter.
        showDialogInputInitValueCounter(2);
    }

    /**
     * Показываем диалог для ввода пользователем начального значения счётчика In1c
     */
    private void showDialogInputInitValueCounter1c()
    {
        // Channel 4 holds the In1c counter; channel 3 is not handled by this view.
        showDialogInputInitValueCounter(4);
    }

    /**
     * Fires when the dialog's field is focused by the requestFocus in onShow, so the keyboard
     * opens together with the dialog.
     */
    private View.OnFocusChangeListener etFocusChangeListener = new View.OnFocusChangeListener()
    {
        @Override
        public void onFocusChange(View v, boolean hasFocus)
        {
            if(hasFocus)
            {
                VibrateHelper.vibrateIfNecessary();
                showSoftKeyboard(v);
            }
        }
    };

    /**
     * Показать клавиатуру
     */
    private void showSoftKeyboard(View view)
    {
        InputMethodManager imm = (InputMethodManager) AppCore.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null)
        {
            // SHOW_IMPLICIT asks for the keyboard without forcing it; a null manager simply means
            // no keyboard request.
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /**
     * Builds a fresh dialog on every call and overwrites mEtInitTotalPowerValue and
     * mAdCounterSettings, which the apply button and onShow read back; inChNumber is captured, so
     * the apply button sends to the counter that opened the dialog.
     */
    private void showDialogInputInitValueCounter(final int inChNumber)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(mainActivity, ThemeHelper.getIdInResourceAlertDialogTheme());
        View dialogView = inflater.inflate(R.layout.dialog_relay_sonoff_counter_settings, null);

        mEtInitTotalPowerValue = (EditText) dialogView.findViewById(R.id.et_relay_sonoff_counter_init_value);
        // Starts at "0"; with the cursor at the end and select-all on focus, the first digit typed
        // replaces it.
        mEtInitTotalPowerValue.setText(String.valueOf(0));

        mEtInitTotalPowerValue.setSelection(mEtInitTotalPowerValue.length());
        mEtInitTotalPowerValue.addTextChangedListener(createAllowZeroTextWatcher());
        mEtInitTotalPowerValue.setSelectAllOnFocus(true);
        mEtInitTotalPowerValue.setOnFocusChangeListener(etFocusChangeListener);



        //подключаем кнопку для применения настроек
        View butApplyShSettings = dialogView.findViewById(R.id.but_relay_sonoff_counter_apply_init_value);
        butApplyShSettings.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                vibrateIfNecessary();

                //считали значения введённые пользователем
                int initTotalPwValue = getValueFromEditTextOfInitValueOfCounter(mEtInitTotalPowerValue);

                applyNewInitValue(inChNumber, initTotalPwValue);

                // Cleared before dismissing, so the field is only reachable from a dialog that is
                // still open.
                mEtInitTotalPowerValue = null;
                //закрываем диалог конфигуратора
                mAdCounterSettings.dismiss();
            }
        });

        builder.setView(dialogView);

        //для открытия клавиатуры
        mAdCounterSettings = builder.create();
        mAdCounterSettings.setOnShowListener(new DialogInterface.OnShowListener()
        {
            @Override
            public void onShow(final DialogInterface dialog)
            {
                // Runs once the dialog window exists; focusing here triggers
                // etFocusChangeListener, which shows the keyboard.
                mEtInitTotalPowerValue.requestFocus();
            }
        });

        mAdCounterSettings.show();
    }

    /**
     *  Отправляем новое начальное значение счётчика на контроллер
     */
    private void applyNewInitValue(int chNumber, int initValue)
    {
        // The scaled starting value travels as the channel value of the counter channel, for
        // example 12500 for a typed 12.5 on channel 2.
        outListener.onChannelValueChanged(mControllerIdentifier,chNumber,initValue);
    }

    /**
     * Создаём слушатель событий для EditText начального значения счётчика, для возможности ввода нуля
     *
     * @return TextWatcher
     */
    private TextWatcher createAllowZeroTextWatcher()
    {
        // Rejects any edit that produces invalid text by restoring mLastText, the last accepted
        // text. Example: with "100000" accepted, typing one more 0 gives "1000000", which exceeds
        // TOTAL_POWER_MAX_VALUE, so the field goes back to "100000".
        TextWatcher textWatcher = new TextWatcher()
        {
            String mLastText = "";

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
            }

            @Override
            public void afterTextChanged(Editable s)
            {
                // An empty field is allowed so the user can erase everything; it would fail
                // parsing below and be reverted otherwise.
                if (s.length() == 0)
                {
                    mLastText = "";
                    return;
                }

                // If "0" then fails the check below, it reverts to empty rather than to an earlier
                // value; if it passes, the else branch stores "0" again.
                if (s.toString().equals("0"))
                {
                    mLastText = "";
                }

                // разрешаем ввод ( >= нуля, <= TOTAL_POWER_MAX_VALUE и не более трёх знаков после точки)
                if (!isInitValueOfTotalPowerCorrect(s.toString()) || !StringHelper.isDoubleWithOnlyThreeDecimalAfterPoint(s.toString()))
                {
                    // replace re-enters afterTextChanged with the restored text, which was
                    // accepted before and so passes the check.
                    s.replace(0, s.length(), mLastText);
                }
                else
                {
                    mLastText = s.toString().substring(0, s.length());
                }
            }
        };

        return textWatcher;
    }

    /**
     * Получает, корректно ли введена строка как начальное значение счётчика
     * (значение от нуля до TOTAL_POWER_MAX_VALUE)
     *
     * @param initValue введённая строка
     * @return true, если значение корректно
     */
    public static boolean isInitValueOfTotalPowerCorrect(String initValue)
    {
        // Any parse failure, null included, yields false; NaN also yields false, because both
        // comparisons fail.
        boolean result = false;
        try
        {
            Double value = Double.valueOf(initValue);

            result = value >= 0 && value <= TOTAL_POWER_MAX_VALUE;
        }
        catch (Exception e)
        {
        }

        return result;
    }

    /**
     * Получить из EditText начальное значение счётчика, умноженное на 1000
     *
     * @param etInitValueOfTotalPower поле ввода
     *
     * @return значение или 0, если оно не введено или некорректно
     */
    private int getValueFromEditTextOfInitValueOfCounter(EditText etInitValueOfTotalPower)
    {
        // Returns 0 for a null field, for empty text, "0" or ".", and when the scaled text does
        // not parse as an int, in which case the exception is logged.
        int result = 0;
        if (etInitValueOfTotalPower == null)
            return result;

        String  strInitValueOfTotalPower = etInitValueOfTotalPower.getText().toString();
        if (!strInitValueOfTotalPower.equals("") && !strInitValueOfTotalPower.equals("0") && !strInitValueOfTotalPower.equals("."))
        {
            //приводим полученное значение к целому int (преобразуем double к int)
            strInitValueOfTotalPower = StringHelper.multiplyStringValue1000(strInitValueOfTotalPower);
            try
            {
                result = Integer.valueOf(strInitValueOfTotalPower);
            }
            catch (Exception e)
            {
                MivoLinLogWriter.getInstance().addLog(TAG_LOG+"getValueFromEditTextOfInitValueOfCounter() Exception = "+e);
            }
        }

        return result;
    }

    /**
     * Only the first sensor field is ever shown; sensors 2 and 3 stay hidden, and the whole
     * container is hidden when the controller is not registered.
     */
    private void initViewsOfSensors()
    {
        llSensors = mainView.findViewById(R.id.ll_counter_sensors_container);
        tvSensor1 = (TextView) mainView.findViewById(R.id.direct_control_counter_sensor1);
        tvSensor2 = (TextView) mainView.findViewById(R.id.direct_control_counter_sensor2);
        tvSensor3 = (TextView) mainView.findViewById(R.id.direct_control_counter_sensor3);

        Controller controller = ControllersManager.getInstance().getControllerByIdentifier(mControllerIdentifier);

        llSensors.setVisibility(controller!=null ? View.VISIBLE : View.GONE);
        tvSensor1.setVisibility(controller!=null ? View.VISIBLE : View.GONE);

        tvSensor2.setVisibility(View.GONE);
        tvSensor3.setVisibility(View.GONE);
    }

    /**
     * Hides the container when the controller is null or all three sensor fields hold the
     * no-reading text; only tvSensor1 is given text in this class, so in practice it alone
     * decides.
     */
    private void setVisibilitySensorContainer(Controller controller)
    {
        //контейнер датчиков скрываем, если ни один датчик не показывает значение
        boolean isDisable = controller==null || tvSensor1.getText().toString().equals(SENSOR_CHANNEL_DISABLE_STATE)
                        && tvSensor2.getText().toString().equals(SENSOR_CHANNEL_DISABLE_STATE)
                        && tvSensor3.getText().toString().equals(SENSOR_CHANNEL_DISABLE_STATE);

        boolean isAny = !isDisable;
        llSensors.setVisibility(isAny ? View.VISIBLE : View.GONE);
    }

    /**
     * Channel groups are not supported by this view; both group callbacks do nothing.
     */
    @Override
    public void addChannelsGroups(Collection<String> groupNames)
    {
        //не поддерживается
    }

    @Override
    public void removeChannelsGroups(Collection<String> groupNames)
    {
        //не поддерживается
    }

    /**
     * Repeated calls with the same state return early. Enabling only restores colours and
     * backgrounds; values reappear with the next channel update, while disabling blanks the
     * counters and the sensor text.
     */
    @Override
    public void onControllerStateChanged(boolean curEnable)
    {
        // The null check comes first, so the Boolean is never unboxed while it is still null.
        if(curStateEnable!=null && curStateEnable==curEnable) return;
        curStateEnable = curEnable;

        //подсвечиваем отключенные выходы
        chOutOn.setEnabled(curEnable);
        chOutOff.setEnabled(curEnable);
        //подсвечиваем отключенные входы
        mButInitValueIn1.setEnabled(curEnable);
        mButInitValueIn1c.setEnabled(curEnable);
        mIn1Name.setTextColor(curEnable ? mTextColorInactive : mTextColorDisable);

        if(!curEnable)
        {
            mIn1Value.setText(IN_CHANNEL_DISABLE_STATE);
            mIn1cValue.setText(IN_CHANNEL_DISABLE_STATE);
        }
        mIn1Container.setBackgroundResource(curEnable ? mInChannelBgInactive : mInChannelBgDisable);

        llSensors.setEnabled(curEnable);
        tvSensor1.setTextColor(curEnable ? textColorMain : textColorDisable);
        if(!curEnable)
            tvSensor1.setText("");
    }

    @Override
    public void onChannelStateChanged(Map<ControllerIdentifier, ArrayList<Channel>> channelsByControllers)
    {
        // Events are ignored while the controller is inactive, as are events without channels for
        // this controller.
        if(!ControllersManager.getInstance().isControllerActive(mControllerIdentifier))
        {
            return;
        }

        final ArrayList<Channel> channels = channelsByControllers.get(mControllerIdentifier);
        if(channels==null || channels.size() == 0) //если нет каналов в прешедшем событии
            return;

        // This applies the enabled state, including the enable-related views. A later
        // onControllerStateChanged(true) is therefore skipped as a repeat.
        onControllerStateChanged(true);
        // If the controller cannot be found, the enabled state applied above stays but no values
        // are rendered.
        Controller controller = ControllersManager.getInstance().getControllerByIdentifier(mControllerIdentifier);
        if(controller==null)
            return;

        // Runs before the sensor container check, so a sensor reading in this same event is
        // already in tvSensor1 when visibility is decided.
        setChannelsState(channels, controller);

        setVisibilitySensorContainer(controller);
    }

    /**
     * Отобразить на вью состояние обновленных каналов
     */
    private void setChannelsState(ArrayList<Channel> channels, Controller controller)
    {
        Iterator<Channel> iterator = channels.iterator();
        while (iterator.hasNext())
        {
            setChannelState(iterator.next(),controller);
        }
    }

    /**
     * Отобразить на вью состояние обновленного канала
     */
    private void setChannelState(Channel channel, Controller controller)
    {
        // Dispatches by channel number: 0 output, 1 sensor, 2 In1, 4 In1c; any other number is
        // ignored.
        final int realChannelNumb = channel.getNumber();
        final int chValue = ChannelsHelper.getChannelValueAsInteger(channel);

        switch (realChannelNumb)
        {
            case 0: setStateOutChannel(chValue); break;
            case 1: setStateSensor1(chValue); break;
            case 2: setStateIn1_Counter(chValue); break;
            case 4: setStateIn1c_Counter(chValue); break;
        }
    }

    /**
     * Отобразить на вью состояние обновленного канала выхода
     * @param chValue значение канала выхода
     */
    private void setStateOutChannel(int chValue)
    {
        setStateOutChannel_WithoutDailyAverage(chValue);
    }

    /**
     * Отобразить на вью состояние обновленного канала выхода
     * @param chValue значение канала выхода
     */
    private void setStateOutChannel_WithoutDailyAverage(int chValue)
    {
        // Without bit 0x8000 any non-zero value is active; with it, a countdown is running, and
        // the output is active only while bit 0x4000 is clear. Example: 5 gives active with no
        // countdown, and 0xC005 gives inactive with the countdown text shown.
        boolean isActiveOut = chValue != 0;
        // Both buttons are re-enabled on every output update, even if they were disabled earlier.
        chOutOn.setEnabled(true);
        chOutOff.setEnabled(true);

        //установлен бит таймера обратного отсчёта
        boolean isNoImpulse = (chValue & 0x8000)!= 0;
        if(isNoImpulse)
        {
            isActiveOut = (chValue & 0x4000) == 0;

            countdownOut.setVisibility(View.VISIBLE);
            String  countdown = ChannelsHelper.convertChannelValueCountdownTimerFromModelToUi(chValue);

            countdownOut.setText(countdown);
        }
        else
        {
            countdownOut.setVisibility(View.GONE);
        }

        // Exactly one of the two buttons is marked activated at any time.
        chOutOn.setActivated(isActiveOut);
        chOutOff.setActivated(!isActiveOut);
    }

    /**
     * Отобразить на вью состояние обновленного канала In1
     * @param chValue значение канала In1
     */
    private void setStateIn1_Counter(int chValue)
    {
        // In1 and In1c share one container and name label, so an update to either channel restyles
        // both.
        mIn1Container.setBackgroundResource(mInChannelBgInactive);
        mIn1Name.setTextColor(mTextColorInactive);
        mIn1Value.setVisibility(View.VISIBLE);
        // Formatted with divisor 1000f and 3 digits, matching the three decimals and ×1000 scaling
        // used by the starting-value dialog.
        String inChState = ChannelsHelper.convertChannelValueToStringForAnalogChannel(chValue,1000f,3);
        mIn1Value.setText(inChState);
    }

    /**
     * Отобразить на вью состояние обновленного канала In1c
     * @param chValue значение канала In1c
     */
    private void setStateIn1c_Counter(int chValue)
    {
        mIn1Container.setBackgroundResource(mInChannelBgInactive);
        mIn1Name.setTextColor(mTextColorInactive);
        mIn1cValue.setVisibility(View.VISIBLE);
        String inChState = ChannelsHelper.convertChannelValueToStringForAnalogChannel(chValue,1000f,3);
        mIn1cValue.setText(inChState);
    }

    private void setStateSensor1(int chValue)
    {
        if(tvSensor1!=null)
        {
            // Restores the main text colour, which onControllerStateChanged(false) had switched to
            // the disabled colour.
            tvSensor1.setText(ModeSensorHelper.convertTemperatureForUi(chValue)+" "+ModeSensorHelper.MEA_TEMPERATURE);
            tvSensor1.setTextColor(textColorMain);
        }
    }

    /**
     * Отобразить в соответствии с текущим режимом Вью для настройки входных каналов
     */
    private void showViewsOfInChannelsByMode(Collection<ControllersParameter> params)
    {
        // Does nothing unless the mode parameter is present; when it is, both counter values are
        // made clickable again so they can open the dialog.
        ControllersParameter param = ControllersParametersHelper.getParamByNumber(ControllersParametersHelper.PARAM_NUMBER_MODE_OF_CONTROLLER,params);
        if(param == null)
            return;

        mButInitValueIn1.setClickable(true);
        mButInitValueIn1c.setClickable(true);
    }

    /**
     * Handles only this controller's parameters; an absent or empty list is ignored, otherwise the
     * In1 name and the clickability of the counters are refreshed.
     */
    @Override
    public void onParamsChanged(Map<ControllerIdentifier, ArrayList<ControllersParameter>> paramsByControllers)
    {
        final ArrayList<ControllersParameter> params = paramsByControllers.get(mControllerIdentifier);
        if(params==null || params.size() == 0) return;

        initInChNames();
        showViewsOfInChannelsByMode(params);
    }

    /**
     * Controller time updates are not shown by this view.
     */
    @Override
    public void onReceiveTimeOfController(Map<ControllerIdentifier, Long> timesByControllers) {} //не используется

    private void postOnUiThread(Runnable runnable)
    {
        HANDLER_OF_UI_THREAD.post(runnable);
    }
}
