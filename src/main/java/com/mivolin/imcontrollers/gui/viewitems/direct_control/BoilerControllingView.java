package com.mivolin.imcontrollers.gui.viewitems.direct_control;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.mivolin.core_1msmartphone.AppCore;
import com.mivolin.core_1msmartphone.model.channels.Channel;
import com.mivolin.core_1msmartphone.model.channels.ChannelsHelper;
import com.mivolin.core_1msmartphone.model.controllers.Controller;
import com.mivolin.core_1msmartphone.model.controllers.ControllersHelper;
import com.mivolin.core_1msmartphone.model.controllers.ControllersManager;
import com.mivolin.core_1msmartphone.model.controllers.IDirectControlListener;
import com.mivolin.core_1msmartphone.model.controllers.controller_identifier.ControllerIdentifier;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.Boiler100_1mHelper;
import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllersParameter;
import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllersParametersHelper;
import com.mivolin.core_1msmartphone.model.sensors.ModeSensorHelper;
import com.mivolin.core_1msmartphone.utils.HexHelper;
import com.mivolin.core_1msmartphone.utils.log.MivoLinLogWriter;
import com.mivolin.imcontrollers.R;
import com.mivolin.imcontrollers.gui.activities.MainActivity;
import com.mivolin.imcontrollers.gui.utils.FontHelper;
import com.mivolin.imcontrollers.gui.viewitems.ControlViewBoiler;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/** отображение данных для управления контроллером котлом
 *      (получением информации по текущему состоянию контроллера, отображением текущего состояния контроллера и передачей изменений пользователя слушателю)
 * */

public class BoilerControllingView extends ControllingView implements ControlViewBoiler.OnRoundSliderWithButtonChangeListener
{
    private static final String TAG = "1m_cBoilerControllingView";
    /** тэг для лога */
    private static final String TAG_LOG = "cBoilerControllingView ";

    /**
     * Resolved once, when the class is first loaded, so AppCore's context must exist by then, and
     * the text is not re-read afterwards.
     */
    private static final String IN_CHANNEL_DISABLE_STATE = AppCore.getContext().getString(R.string.sensor_absent_value);

    //Параметры
    /** режим работы (флаги) */
    private static final int PARAM_MODE = 0;
    /** уровень комфорта (задаваемая регулятором температура) */
    private static final int PARAM_INNER_COMFORT_LEVEL = 3;
    /** отрицательное отклонение и температура (по словам/байтам) */
    private static final int PARAM_INNER_TEMPERATURE_LIMIT_AND_DELTA = 4;
    /** положительное отклонение */
    private static final int PARAM_INNER_TEMPERATURE_DELTA_POSITIVE = 5;
    /** температура уставки */
    private static final int PARAM_INNER_TEMPERATURE_LIMIT = 6;
    /** минимум температуры регулятора */
    private static final int PARAM_INNER_TEMPERATURE_MIN = -31;
    /** максимум температуры регулятора */
    private static final int PARAM_INNER_TEMPERATURE_MAX = -32;

    //Флаги режима
    /** номер бита режима в параметре режима */
    private static final int FLAG_MODE_BIT = 15;
    /** значение бита режима для автоматического режима */
    private static final int FLAG_MODE_AUTO_BIT_VALUE = 0;
    /** значение бита режима для ручного режима */
    private static final int FLAG_MODE_MANUAL_BIT_VALUE = 1;

    //Каналы
    /** канал Out */
    private static final int CHANNEL_ID_OUT = 0;
    /** канал основного значения регулятора */
    private static final int CHANNEL_ID_PRIMARY_PARAM = 2;
    /** канал внутренней температуры */
    private static final int CHANNEL_ID_TEMPERATURE_INNER = 3;
    /** канал температуры подачи */
    private static final int CHANNEL_ID_TEMPERATURE_PREHEATING = 4;

    //Флаги канала Out
    /** включен авторежим или стоп-режим (идет таймер) */
    private static final int AUTO_OR_STOP_FLAG = 0x8000;
    /** флаг стоп-режима при включенном таймере */
    private static final int AUTO_WORK_FLAG = 0x4000;

    // Состояния
    /** true - объект активен (данные могут приходить и т.п.) */
    private Boolean mCurStateEnable = null;

    //Цвета элементов
    /** цвет основного текста */
    private int mTextColorPrimary;
    /** цвет акцентного текста */
    private int mTextColorAccent;
    /** цвет акцентного текста более темный */
    private int mTextColorAccentDark;
    /** цвет серого текста */
    private int mTextColorDisable;

    //Состояния элементов
    /** круглый регулятор температуры */
    private ControlViewBoiler mViewRegulator;

    //Состояния
    /** true - происходит захват Touch */
    private boolean mTrackingTouch;

    //Элементы
    /** основная вьюха */
    private View mMainView;
    /** заголовок температуры внутри котла */
    private TextView mTvTemperatureInnerLabel;
    /** единица измерения температуры внутри котла */
    private TextView mTvTemperatureInnerMea;
    /** значение температуры внутри котла */
    private TextView mTvTemperatureInnerValue;
    /** значение верхнего допустимого уставленного предела температуры внутри котла */
    private TextView mTvTemperatureInnerLimitValue;
    /** значение отрицательного отклонения допустимого текущего предела температуры внутри котла */
    private TextView mTvTemperatureInnerLimitValueDeviationNegative;
    /** текущий автоматический режим работы */
    private View mButModeAuto;
    /** текущий ручной режим работы */
    private View mButModeManual;

    // END Элементы

    public BoilerControllingView(Context context, MainActivity activityOfControllerHandler, LayoutInflater inflaterLayouts, ViewGroup parentViewGroup, Controller controller, IDirectControlListener listener, boolean needRecreateAfterParamChanging)
    {
        // The fields used below that this class does not declare (mControllerIdentifier, inflater,
        // parentViewGroup, outListener) come from ControllingView. After this call, colours must
        // be loaded before initViews, because slider setup already sets the negative deviation
        // text colour.
        super(context, activityOfControllerHandler, inflaterLayouts, parentViewGroup, controller, listener, needRecreateAfterParamChanging);

        // Инициализация переменных
        initObjects();

        // инициализация элементов и шрифтов
        initViews();
        // Runs after initViews, so mMainView is inflated and holds all child views by now.
        FontHelper.replaceFonts(AppCore.getContext(), (ViewGroup) mMainView);

        // опрос состояний
        boolean isControllerReady = ControllersManager.getInstance().isControllerActiveAndGotChannels(mControllerIdentifier);
        // mCurStateEnable is still null here, so the "unchanged" early return cannot fire and the
        // initial enabled or grey state is always applied.
        onControllerStateChanged(isControllerReady);

        // работа по полученным данным
        if(isControllerReady)
        {
            // The controller's cached data goes through the same handlers as live updates.
            // onChannelStateChanged already ends by re-applying the cached parameters, so the
            // explicit parameter pass below repeats that work. It still matters when the channel
            // pass returns early on an empty channel list.
            Map<ControllerIdentifier, ArrayList<Channel>> channelsChanged = new HashMap<ControllerIdentifier, ArrayList<Channel>>();
            channelsChanged.put(mControllerIdentifier, controller.getChannels());
            onChannelStateChanged(channelsChanged);

            Map<ControllerIdentifier, ArrayList<ControllersParameter>> paramsChanged = new HashMap<ControllerIdentifier, ArrayList<ControllersParameter>>();
            paramsChanged.put(mControllerIdentifier, controller.getParameters());
            onParamsChanged(paramsChanged);
        }
    }

    /** инициализация объектов */
    private void initObjects()
    {
        // иниализация цветов
        mTextColorPrimary = ContextCompat.getColor(AppCore.getContext(), R.color.colorPrimary);
        mTextColorAccent = ContextCompat.getColor(AppCore.getContext(), R.color.colorAccent);
        mTextColorAccentDark = ContextCompat.getColor(AppCore.getContext(), R.color.colorAccentDark);
        mTextColorDisable = ContextCompat.getColor(AppCore.getContext(), R.color.colorDisable);
    }

    @Override
    public void onControllerStateChanged(boolean isControllerReady)
    {
        // Если состояние не изменилось - выходим.
        if((mCurStateEnable != null) && (mCurStateEnable == isControllerReady))
        {
            // A null mCurStateEnable means no state has been applied yet. Because
            // onChannelStateChanged sets it to true on its own, a later call with true returns
            // here without touching the views.
            return;
        }

        // Сохраним текущее состояние.
        mCurStateEnable = isControllerReady;
        mViewRegulator.setEnabled(isControllerReady);
        // Обновим состояние других объектов в зависимости о текущего.
        Controller controller = ControllersManager.getInstance().getControllerByIdentifier(mControllerIdentifier);
        ControllersParameter paramMode;
        if (controller != null)
        {
            // Mode buttons are only updated when the mode parameter exists; otherwise they keep
            // their previous enabled and activated state.
            paramMode = ControllersParametersHelper.getParamByNumber(PARAM_MODE, controller.getParameters());
            if (paramMode != null)
            {
                setModeButtonsState(isControllerReady, ControllersParametersHelper.getFlagsByte(paramMode.getValue()));
            }

            // Текущая температура
            setStateTemperatureInner(isControllerReady, controller);

            // Параметры
            setStateTemperatureInnerLimit(isControllerReady, controller.getParameters());
            // Only the colour of the negative deviation text changes here; its value is set from
            // the parameters.
            setStateNegativeDeviationTemperatureInner(isControllerReady);
        }
    }

    @Override
    public void addChannelsGroups(Collection<String> channelsIds)
    {

    }

    @Override
    public void removeChannelsGroups(Collection<String> channelsGroups)
    {

    }


    /**
     * Order matters. Slider setup writes to the negative deviation text and to the mode buttons,
     * so both must be looked up first.
     */
    private void initViews()
    {
        // With a non-null root and attachToRoot false, the layout gets parentViewGroup's layout
        // params but is attached to this view by addView.
        mMainView = inflater.inflate(R.layout.controlling_view_boiler, parentViewGroup, false);
        addView(mMainView);

        // Текущая температура воздуха
        initViewsOfTemperatureInner();

        // кнопки управления режимом работы
        initModeButtons();

        // слайдер для управления задаваемой температурой
        initRoundSliderWithButton();
    }

    private void initViewsOfTemperatureInner()
    {
        mTvTemperatureInnerLabel = mMainView.findViewById(R.id.control_boiler_temperature_inner_label);
        mTvTemperatureInnerValue = mMainView.findViewById(R.id.control_boiler_temperature_inner_value);
        mTvTemperatureInnerMea = mMainView.findViewById(R.id.control_boiler_temperature_inner_mea);
        mTvTemperatureInnerLimitValue = mMainView.findViewById(R.id.control_boiler_temperature_inner_limit_value);
        mTvTemperatureInnerLimitValueDeviationNegative = mMainView.findViewById(R.id.control_boiler_temperature_inner_limit_value_deviation_negative);
        // Nothing in this class makes this view visible again. Its text and colour are still kept
        // current.
        mTvTemperatureInnerLimitValueDeviationNegative.setVisibility(View.GONE);
    }

    /** обработчик кликов по кнопкам Автоматический/Ручной режим */
    private void initModeButtons()
    {
        mButModeAuto = mMainView.findViewById(R.id.but_boiler_mode_auto);
        mButModeAuto.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                Controller controller = ControllersManager.getInstance().getControllerByIdentifier(mControllerIdentifier);
                // A missing controller or mode parameter makes the click a no-op; nothing is sent.
                if(controller == null)
                {
                    return;
                }
                ControllersParameter paramState = ControllersParametersHelper.getParamByNumber(PARAM_MODE, controller.getParameters());
                if (paramState == null)
                {
                    return;
                }
                // Starts from the cached mode value and changes only bit 15, so all other flags
                // are sent back as they were.
                int value = HexHelper.setBitValue(paramState.getValue(), FLAG_MODE_BIT, FLAG_MODE_AUTO_BIT_VALUE);
                Map<Integer, Integer> mListOfNewParams = new HashMap<>();
                mListOfNewParams.put(PARAM_MODE, value);
                // The buttons' activated state is not changed here. Only setModeButtonsState
                // changes it, from received parameters.
                outListener.onParamValueChanged(mControllerIdentifier, mListOfNewParams);
            }
        });

        mButModeManual = mMainView.findViewById(R.id.but_boiler_mode_manual);
        mButModeManual.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                Controller controller = ControllersManager.getInstance().getControllerByIdentifier(mControllerIdentifier);
                if(controller == null)
                {
                    return;
                }
                ControllersParameter paramState = ControllersParametersHelper.getParamByNumber(PARAM_MODE, controller.getParameters());
                if (paramState == null)
                {
                    return;
                }
                int value = HexHelper.setBitValue(paramState.getValue(), FLAG_MODE_BIT, FLAG_MODE_MANUAL_BIT_VALUE);
                Map<Integer, Integer> mListOfNewParams = new HashMap<>();
                mListOfNewParams.put(PARAM_MODE, value);
                outListener.onParamValueChanged(mControllerIdentifier, mListOfNewParams);
            }
        });
    }

    /** подготовка RoundSliderWithButton для вывода данных (после изменения контроллера) */
    private void initRoundSliderWithButton()
    {
        mViewRegulator = mMainView.findViewById(R.id.slider_with_but_boiler);
        mViewRegulator.setOnRoundSliderWithButtonChangeListener(this);
        // Limits, points and deviations are set only for Boiler100_1M. For other controllers the
        // slider keeps its own defaults, but the second and third params are hidden in every case.
        Controller controllerWithActualData = getControllerWithActualData();
        if(controllerWithActualData != null)
        {
            if(ControllersHelper.isBoiler100_1M(controllerWithActualData))
            {
                initRoundSliderWithButtonForBoiler100_1M();
            }
        }
        mViewRegulator.setSecondaryParamVisible(false);
        mViewRegulator.setThirdParamVisible(false);
    }

    /** подготовка RoundSliderWithButton для вывода данных Boiler100_1M (после изменения контроллера) */
    private void initRoundSliderWithButtonForBoiler100_1M()
    {
        Controller controllerWithActualData = getControllerWithActualData();
        if(controllerWithActualData == null)
        {
            return;
        }

        // температуру обслуживаем по минимуму и максимуму
        ControllersParameter paramTemperatureInnerMin = ControllersParametersHelper.getParamByNumber(PARAM_INNER_TEMPERATURE_MIN, controllerWithActualData.getParameters());
        // Defaults used when the controller has not sent its limits: 0 and 1000.
        int min = 0;
        if(paramTemperatureInnerMin != null)
        {
            min = paramTemperatureInnerMin.getValue();
        }

        ControllersParameter paramTemperatureInnerMax = ControllersParametersHelper.getParamByNumber(PARAM_INNER_TEMPERATURE_MAX, controllerWithActualData.getParameters());
        int max = 1000;
        if(paramTemperatureInnerMax != null)
        {
            max = paramTemperatureInnerMax.getValue();
        }
        // в случае если минимум и максимум пришли в неправильном виде, переставляем чтоб вышло верно
        if(min > max)
        {
            // Swaps without a temporary variable. For min = 80 and max = 30: min = 110, then max =
            // 80, then min = 30.
            min = min + max;
            max = min - max;
            min = min - max;
        }
        mViewRegulator.setMin(min);
        mViewRegulator.setMax(max);

        // значение регулятора берем из Уровня (комфорта) ComfortLevel
        int comfortLevel;
        // A missing parameter or any exception during lookup falls back to 0 (exceptions are
        // logged), so slider setup always completes.
        try
        {
            ControllersParameter paramComfortLevel = ControllersParametersHelper.getParamByNumber(PARAM_INNER_COMFORT_LEVEL, controllerWithActualData.getParameters());
            if(paramComfortLevel != null)
            {
                comfortLevel = paramComfortLevel.getValue();
            }
            else
            {
                comfortLevel = 0;
            }
        } catch (Exception e)
        {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "initRoundSliderWithButtonForBoiler100_1M() comfortLevel, Exception = " + e);
            comfortLevel = 0;
        }
        mViewRegulator.setPoints(comfortLevel);

        //Отклонение положительное Positive Deviation - DeltaT positive
        int positiveDeviation;
        try
        {
            ControllersParameter paramDeltaTpositive = ControllersParametersHelper.getParamByNumber(PARAM_INNER_TEMPERATURE_DELTA_POSITIVE, controllerWithActualData.getParameters());
            if (paramDeltaTpositive != null)
            {
                positiveDeviation = paramDeltaTpositive.getValue();
            }
            else
            {
                positiveDeviation = 0;
            }
        } catch (Exception e)
        {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "initRoundSliderWithButtonForBoiler100_1M() Exception = " + e);
            positiveDeviation = 0;
        }
        mViewRegulator.setPositiveDeviation(positiveDeviation);


        //Отрицательное отклонение
        int negativeDeviation = 0;
        int negativeDeviationTemp = 0;
        try
        {
            ControllersParameter paramDeltaInnerTemperatureLimitAndDeviation = ControllersParametersHelper.getParamByNumber(PARAM_INNER_TEMPERATURE_LIMIT_AND_DELTA, controllerWithActualData.getParameters());
            if (paramDeltaInnerTemperatureLimitAndDeviation != null)
            {
                // The combined parameter is split with the word helper. The "true" part becomes
                // the slider's negative deviation, the "false" part the value shown under the
                // limit.
                negativeDeviation = ControllersParametersHelper.getWordOfParamValue(paramDeltaInnerTemperatureLimitAndDeviation.getValue(), true);
                negativeDeviationTemp = ControllersParametersHelper.getWordOfParamValue(paramDeltaInnerTemperatureLimitAndDeviation.getValue(), false);
            }
        } catch (Exception e)
        {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "initRoundSliderWithButtonForBoiler100_1M() Exception = " + e);
        }
        mViewRegulator.setNegativeDeviation(negativeDeviation);

        setNegativeDeviationTemperatureInner(negativeDeviationTemp);

        ControllersParameter paramState = ControllersParametersHelper.getParamByNumber(PARAM_MODE, controllerWithActualData.getParameters());
        // Режим работы
        if(paramState != null)
        {
            byte modeByte = ControllersParametersHelper.getFlagsByte(paramState.getValue());

            // A null mCurStateEnable counts as disabled. During construction this runs before
            // onControllerStateChanged, so the buttons start disabled.
            setModeButtonsState(((mCurStateEnable != null)&&mCurStateEnable), modeByte);

            // Exactly one of circle and progress is enabled, chosen by the auto flag in the mode
            // byte.
            if(Boiler100_1mHelper.isAutoHandlingFlag(modeByte))
            {
                mViewRegulator.setCircleEnable(false);
                mViewRegulator.setProgressEnable(true);
            }
            else
            {
                mViewRegulator.setCircleEnable(true);
                mViewRegulator.setProgressEnable(false);
            }

            mViewRegulator.setInverseLeftRightArcColors(false);
            mViewRegulator.setTypesOfParams(PARAM_MODE, -1, -1);
        }
    }


    @Override
    public void onChannelStateChanged(Map<ControllerIdentifier, ArrayList<Channel>> channelsChanged)
    {
        ControllersManager controllersManager = ControllersManager.getInstance();
        // Updates for an inactive controller are dropped completely, including the state flag.
        if (!controllersManager.isControllerActive(mControllerIdentifier))
        {
            return;
        }
        ArrayList<Channel> channels = channelsChanged.get(mControllerIdentifier);
        if (channels == null || channels.size() == 0)
        {
            return;
        }
        // Only the flag is set; views disabled earlier are not re-enabled here.
        mCurStateEnable = true;

        Controller controller = controllersManager.getControllerByIdentifier(mControllerIdentifier);
        // Обновление данных контроллера в соответствии с полученными данными канала.
        setChannelsState(channels, controller);

        // Берем значения параметров из кэша контроллера.
        if(controller != null)
        {
            // Cached parameters are re-applied after each channel batch, so values that compare a
            // channel with a parameter are refreshed, such as the preheating marker against the
            // comfort level.
            Map<ControllerIdentifier, ArrayList<ControllersParameter>> paramsChanged = new HashMap<ControllerIdentifier, ArrayList<ControllersParameter>>();
            paramsChanged.put(controller.getIdentifier(), controller.getParameters());
            onParamsChanged(paramsChanged);
        }
    }

    /** обновление текущей визуализации по новым данным от каналов конкретного контроллера */
    private void setChannelsState(ArrayList<Channel> channels, Controller controller)
    {
        // Channels are applied in list order; if a number repeats, the last one wins.
        for (Channel channel : channels)
        {
            setChannelState(channel, controller);
        }
    }

    /** обновление текущей визуализации по новым данным от канала
     * @param channel - канал
     * @param controller - данный о конкретном контроллере
     * */
    private void setChannelState(Channel channel, Controller controller)
    {
        int channelNumber = channel.getNumber();

        // Число из канала.
        int value = ChannelsHelper.getChannelValueAsInteger(channel);

        // Channel numbers not listed here, such as 1, are ignored.
        switch(channelNumber)
        {
            // Out
            case CHANNEL_ID_OUT:
                setStateOut(value);
                break;

            // Основное значение регулятора
            case CHANNEL_ID_PRIMARY_PARAM:
                // Only channel 2 is routed here, so only the primary value is ever set.
                setValueToPrimaryOrToSecondaryInParam(channelNumber, value);
                break;

            //Температура обратки InnerTemperature
            case CHANNEL_ID_TEMPERATURE_INNER:
                setStateTemperatureInner(value, controller);
                break;

            //Температура подачи TFore
            case CHANNEL_ID_TEMPERATURE_PREHEATING:
                setStateTemperaturePreheating(value, controller);
                break;
        }
    }

    /** обновление визуализации в соответствии с полученными данными от канала на контроллере "Out"
     * @param value - полученное значение
     * */
    private void setStateOut(int value)
    {
        setStateOutChannel_WithoutDailyAverage(value);
    }

    /** обновление текущей визуализации: если старший бит = 1 - идет таймер обратного отсчета, следующий бит = 1 - стоп,
     *  иначе значение канала - признак работы
     * */
    private void setStateOutChannel_WithoutDailyAverage(int value)
    {
        boolean work;
        // Any Out value re-enables the regulator, even after onControllerStateChanged(false)
        // disabled it.
        mViewRegulator.setEnabled(true);

        // Если включен авторежим или стоп-режим.
        if((value & AUTO_OR_STOP_FLAG) != 0)
        {
            // Examples: 0xC000 shows the timer with work false (stop). 0x8000 shows the timer with
            // work true. 0x0001 hides the timer with work true. 0 means not working.
            work = (value & AUTO_WORK_FLAG) == 0;

            mViewRegulator.showCountdownTimer();
            mViewRegulator.setCountdownTimerValue(ChannelsHelper.convertChannelValueCountdownTimerFromModelToUi(value));
        }
        else
        {
            work = value != 0;
            mViewRegulator.hideCountdownTimer();
        }

        mViewRegulator.setCircleActive(work);
    }

    private void setStateOutChannel_DailyAverage(int value)
    {
    }

    /** отображение внутренней температуры по получении данных
     * @param enable - если true - включено, иначе отображаем в сером тоне
     * @param controller - свойства обновленного контроллера
     * */
    private void setStateTemperatureInner(boolean enable, Controller controller)
    {
        // When enabled, the controller must be non-null; the only caller here checks it first.
        if(!enable)
        {
            mTvTemperatureInnerValue.setText(IN_CHANNEL_DISABLE_STATE);
            mTvTemperatureInnerLabel.setTextColor(mTextColorDisable);
            mTvTemperatureInnerValue.setTextColor(mTextColorDisable);
            mTvTemperatureInnerMea.setTextColor(mTextColorDisable);
        }
        else
        {
            Channel channel = controller.getChannel(CHANNEL_ID_TEMPERATURE_INNER);
            if(channel == null)
            {
                // Without channel 3 the previous text and colours stay as they are.
                return;
            }

            int value = ChannelsHelper.getChannelValueAsInteger(channel);
            setStateTemperatureInner(value, controller);
        }
    }

    /** отображение внутренней температуры по полученному значению
     * @param value установленное значение
     * @param controller - свойства обновленного контроллера
     * */
    private void setStateTemperatureInner(int value, Controller controller)
    {
        String strValue = ModeSensorHelper.convertTemperatureForUi(value);

        // Only values above zero get a "+". Zero and negative values get no prefix here.
        if(value > 0)
        {
            strValue = "+" + strValue;
        }

        mTvTemperatureInnerValue.setText(strValue);

        // Значение предела уже может отсутствовать в данных контроллера.
        int color = getTextColorForTemperatureInner(value, controller);

        mTvTemperatureInnerLabel.setTextColor(color);
        mTvTemperatureInnerValue.setTextColor(color);
        mTvTemperatureInnerMea.setTextColor(color);
    }

    /** отображение температуры подачи, когда она больше заданной регулятором
     * @param value - установленное значение
     * @param controller - свойства обновленного контроллера
     * */
    private void setStateTemperaturePreheating(int value, Controller controller)
    {
        // Without a comfort level, the preheating marker keeps its current state.
        ControllersParameter paramComfortLevel = controller.getParam(PARAM_INNER_COMFORT_LEVEL);
        if(paramComfortLevel == null)
        {
            return;
        }

        // Both values are compared unconverted. While the user drags, the marker stays hidden.
        // onStopTouchComfortCircle recomputes it at once, while onStopTrackingTouch only clears
        // the flag, so then it returns with the next preheating update.
        if((value > paramComfortLevel.getValue()) && (mTrackingTouch == false))
        {
            mViewRegulator.showPreheatingTemperature(value);
        }
        else
        {
            mViewRegulator.hidePreheatingTemperature();
        }
    }

    /** получение цвета для отображения внутренней температуры на табло
     * @param currentValue текущее значение канала (температуры)
     * @param controller контроллер, к которому относится значение канала (температуры)
     * */
    private int getTextColorForTemperatureInner(int currentValue, Controller controller)
    {
        ControllersParameter param = controller.getParam(PARAM_INNER_TEMPERATURE_LIMIT);
        // Reaching the limit (>=) already switches to the dark accent colour. Without a limit
        // parameter the primary colour is used. Both values are compared unconverted.
        return ((param != null) && (currentValue >= param.getValue())) ? mTextColorAccentDark : mTextColorPrimary;
    }

    /** задание текущего состояния контроллера и параметров контроллера для отображения на табло в "темном" или в "цветном" виде
     * @param enable - если true - вклюено, отображаем цветами на табо, иначе в сером тоне
     * @param parameters - параметры
     * */
    private void setStateTemperatureInnerLimit(boolean enable, Collection<ControllersParameter> parameters)
    {
        if(!enable)
        {
            mTvTemperatureInnerLimitValue.setTextColor(mTextColorDisable);
        }
        else
        {
            // The colour is set before the lookup, so if the limit parameter is missing, the old
            // text stays in accent colour.
            mTvTemperatureInnerLimitValue.setTextColor(mTextColorAccent);
            ControllersParameter param = ControllersParametersHelper.getParamByNumber(PARAM_INNER_TEMPERATURE_LIMIT, parameters);
            if(param == null)
            {
                return;
            }
            String strValue = ModeSensorHelper.convertTemperatureForUi(param.getValue());

            // Same sign rule as the current temperature: only values above zero get a "+".
            if(param.getValue() > 0)
            {
                strValue = "+" + strValue;
            }

            mTvTemperatureInnerLimitValue.setText(strValue);
        }
    }

    /** передача значения канала в основное значение регулятора
     * @param channelNumber - номер канала
     * @param value - значение канала
     * */
    private void setValueToPrimaryOrToSecondaryInParam(int channelNumber, int value)
    {
        if(ControllersManager.getInstance().getControllerByIdentifier(mControllerIdentifier) == null)
        {
            return;
        }
        if(channelNumber == CHANNEL_ID_PRIMARY_PARAM)
        {
            setStateInPrimaryParam(value);
        }
    }

    /** установка основного значения регулятора, 65535 - значение отсутствует */
    private void setStateInPrimaryParam(int value)
    {
        // 65535 (0xFFFF) means "no value" and is passed to the regulator as -1.
        int mainValue = value == 65535 ? -1 : value;
        mViewRegulator.setMainValue(mainValue);
    }

    /** действия при появлении данных по параметрам
     * @param controllersParameters - контроллеры и их параметры
     * */
    @Override
    public void onParamsChanged(Map<ControllerIdentifier, ArrayList<ControllersParameter>> controllersParameters)
    {
        ArrayList<ControllersParameter> parameters = controllersParameters.get(mControllerIdentifier);
        // A missing or empty list changes nothing. Only Boiler100_1M parameters are handled.
        if((parameters == null) || (parameters.size() == 0))
        {
            return;
        }
        Controller controllerWithActualData = getControllerWithActualData();
        if(controllerWithActualData != null)
        {
            if(ControllersHelper.isBoiler100_1M(controllerWithActualData))
            {
                onParamsChangedForBoiler100_1M(parameters);
            }
        }
    }


    private void onParamsChangedForBoiler100_1M(ArrayList<ControllersParameter> parameters)
    {

        // Passed as enabled regardless of mCurStateEnable: receiving parameters is treated as the
        // controller being usable.
        setStateTemperatureInnerLimit(true, parameters);

        int comfortLevel;
        try
        {
            ControllersParameter paramComfortLevel = ControllersParametersHelper.getParamByNumber(PARAM_INNER_COMFORT_LEVEL, parameters);
            if(paramComfortLevel != null)
            {
                comfortLevel = paramComfortLevel.getValue();
            }
            else
            {
                comfortLevel = 0;
            }
        } catch (Exception e)
        {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "onParamsChangedForBoiler100_1M() comfortLevel, Exception = " + e);
            comfortLevel = 0;
        }
        mViewRegulator.setPoints(comfortLevel);

        //Отклонение положительное Positive Deviation - DeltaT positive
        int positiveDeviation;
        try
        {
            ControllersParameter paramDeltaTpositive = ControllersParametersHelper.getParamByNumber(PARAM_INNER_TEMPERATURE_DELTA_POSITIVE, parameters);
            if (paramDeltaTpositive != null)
            {
                positiveDeviation = paramDeltaTpositive.getValue();
            }
            else
            {
                positiveDeviation = 0;
            }
        } catch (Exception e)
        {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "onParamsChangedForBoiler100_1M() positiveDeviation, Exception = " + e);
            positiveDeviation = 0;
        }
        mViewRegulator.setPositiveDeviation(positiveDeviation);


        int negativeDeviation = 0;
        int negativeDeviationTemp = 0;
        try
        {
            ControllersParameter paramDeltaInnerTemperatureLimitAndDeviation = ControllersParametersHelper.getParamByNumber(PARAM_INNER_TEMPERATURE_LIMIT_AND_DELTA, parameters);
            if (paramDeltaInnerTemperatureLimitAndDeviation != null)
            {
                // Here the combined parameter is split with the byte helper. The "true" part
                // becomes the deviation, the "false" part the value shown under the limit.
                negativeDeviation = ControllersParametersHelper.getBytesOfParamValue(paramDeltaInnerTemperatureLimitAndDeviation.getValue(), true);
                negativeDeviationTemp = ControllersParametersHelper.getBytesOfParamValue(paramDeltaInnerTemperatureLimitAndDeviation.getValue(), false);
            }
        } catch (Exception e)
        {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "onParamsChangedForBoiler100_1M() negativeDeviation, Exception = " + e);
        }
        // On a missing parameter or an exception, both parts stay 0 and are still shown.
        mViewRegulator.setNegativeDeviation(negativeDeviation);

        setNegativeDeviationTemperatureInner(negativeDeviationTemp);
        setStateNegativeDeviationTemperatureInner(true);


        ControllersParameter paramState = ControllersParametersHelper.getParamByNumber(PARAM_MODE, parameters);
        // Режим работы
        if(paramState != null)
        {
            byte modeByte = ControllersParametersHelper.getFlagsByte(paramState.getValue());
            // Always enabled here, for the same reason as the limit above.
            setModeButtonsState(true, modeByte);
            if(Boiler100_1mHelper.isAutoHandlingFlag(modeByte))
            {
                mViewRegulator.setCircleEnable(false);
                mViewRegulator.setProgressEnable(true);
            }
            else
            {
                mViewRegulator.setCircleEnable(true);
                mViewRegulator.setProgressEnable(false);
            }
            mViewRegulator.setInverseLeftRightArcColors(false);
            // Set on every parameter update, with PARAM_MODE as the second type as well.
            mViewRegulator.setTypesOfParams(PARAM_MODE, PARAM_MODE, -1);
        }

        // Runs last because the preheating check depends on the comfort level applied above.
        updateTemperaturePreheating();
    }

    //обновляем отображение температуры подачи по данным контроллера
    private void updateTemperaturePreheating()
    {
        // Nothing changes when there is no controller with actual data or it has no channel 4.
        Controller controllerWithActualData = getControllerWithActualData();
        if(controllerWithActualData != null)
        {
            Channel temperaturePreheatingChannel = controllerWithActualData.getChannel(CHANNEL_ID_TEMPERATURE_PREHEATING);
            if(temperaturePreheatingChannel != null)
            {
                setStateTemperaturePreheating(ChannelsHelper.getChannelValueAsInteger(temperaturePreheatingChannel), controllerWithActualData);
            }
        }
    }

    /** задание текущего состояния контроллера и параметров контроллера для отображения на табло в "темном" или в "цветном" виде отрицательного предела
     * @param enable - если true - вклюено, отображаем цветами на табо, иначе в сером тоне
     * */
    private void setStateNegativeDeviationTemperatureInner(boolean enable)
    {
        if(!enable)
        {
            mTvTemperatureInnerLimitValueDeviationNegative.setTextColor(mTextColorDisable);
        }
        else
        {
            mTvTemperatureInnerLimitValueDeviationNegative.setTextColor(mTextColorAccent);
        }
    }


    /** задание отрицательного предела
     * @param value - значение
     * */
    private void setNegativeDeviationTemperatureInner(int value)
    {
            // Always sets the accent colour; only setStateNegativeDeviationTemperatureInner(false)
            // turns it grey again.
            mTvTemperatureInnerLimitValueDeviationNegative.setTextColor(mTextColorAccent);
            // The text always starts with "-".
            String strValue = "-" + ModeSensorHelper.convertTemperatureForUi(value);
            mTvTemperatureInnerLimitValueDeviationNegative.setText(strValue);
    }

    /**
     * отображение состояний кнопок (режим авто/ручной)
     * @param enable - если true - вклюено, отображаем цветами на табо, иначе в сером тоне
     *  @param modeByte - байт с информацией о состояниях флагов режиме
     * */
    private void setModeButtonsState(boolean enable, byte modeByte)
    {
        // When disabled, neither button is highlighted. When enabled, exactly one is activated,
        // chosen by the auto flag.
        mButModeAuto.setEnabled(enable);
        mButModeManual.setEnabled(enable);

        if(!enable)
        {
            mButModeAuto.setActivated(false);
            mButModeManual.setActivated(false);
        }
        else
        {
            if(Boiler100_1mHelper.isAutoHandlingFlag(modeByte))
            {
                mButModeAuto.setActivated(true);
                mButModeManual.setActivated(false);
            }
            else
            {
                mButModeAuto.setActivated(false);
                mButModeManual.setActivated(true);
            }
        }
    }

    /**
     * Вызывается при старте перемещения с касанием на RoundSliderWithButton
     * @param view - интерфейс с круглым слайдером
     */
    @Override
    public void onStartTrackingTouch(ControlViewBoiler view)
    {
        // The flag makes setStateTemperaturePreheating hide the marker until touching ends.
        mTrackingTouch = true;
        mViewRegulator.hidePreheatingTemperature();
    }

    /**
     * Вызывается при окончании перемещения с касанием на RoundSliderWithButton, отправляет выбранный уровень комфорта
     * @param view - интерфейс с круглым слайдером
     */
    @Override
    public void onStopTrackingTouch(ControlViewBoiler view)
    {
        mTrackingTouch = false;

        // One write per drag: the comfort level is sent only when the touch ends, as the slider's
        // raw progress.
        int selectedValue = view.getProgress();

        Map<Integer, Integer> mListOfNewParams = new HashMap<>();
        mListOfNewParams.put(PARAM_INNER_COMFORT_LEVEL, selectedValue);
        outListener.onParamValueChanged(mControllerIdentifier, mListOfNewParams);
    }

    /** Вызывается когда пользователь отпустил кольцо комфорта
     * @param view - интерфейс с круглым слайдером
     * */
    @Override
    public void onStopTouchComfortCircle(ControlViewBoiler view)
    {
        // Nothing is sent here; only the flag is cleared and the preheating marker recomputed.
        mTrackingTouch = false;

        updateTemperaturePreheating();
    }

    /** сброс таймера обратного отсчета канала Out **/
    @Override
    public void onStopCircleTouch()
    {
        Controller controller = ControllersManager.getInstance().getControllerByIdentifier(mControllerIdentifier);
        if(controller == null)
            return;
        // The reset value is derived from the cached Out value, not from the device's current one.
        Channel channelOut = ChannelsHelper.getChannelByNumb(controller.getChannels(), CHANNEL_ID_OUT);
        if(channelOut == null)
        {
            return;
        }

        // послать запрос на измение канала
        outListener.onChannelValueChanged(mControllerIdentifier, CHANNEL_ID_OUT, ChannelsHelper.resetChannelValueCountDown(ChannelsHelper.getChannelValueAsInteger(channelOut)));
    }

    /** Долгое нажатие на внутренний круг - отправка значения таймера обратного отсчета для канала Out */
    @Override
    public void onLongTouchInnerCircle()
    {
        Controller controller = ControllersManager.getInstance().getControllerByIdentifier(mControllerIdentifier);
        if(controller == null)
        {
            return;
        }
        // Without a cached Out channel the long press is ignored.
        Channel channelOut = ChannelsHelper.getChannelByNumb(controller.getChannels(), CHANNEL_ID_OUT);
        if(channelOut == null)
        {
            return;
        }

        // Only the channel number is passed; building the timer value is left to this call.
        trySendChannelValueCountdownTimer(CHANNEL_ID_OUT);
    }

    @Override
    public void onPointsChanged(ControlViewBoiler view, int points, boolean fromUser)
    {

    }

    @Override
    public void onReceiveTimeOfController(Map<ControllerIdentifier, Long> timesOfControllers)
    {

    }
}
