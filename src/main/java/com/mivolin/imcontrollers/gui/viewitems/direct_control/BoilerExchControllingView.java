/*
 * Shows a direct-control panel for one boiler controller: a toggle button for output channel 0
 * with an optional countdown, readouts for temperature channels 2 and 3, and auto/manual mode
 * buttons driven by the controller's mode parameter. The constructor inflates the layout and then,
 * if the controller is active and has channels, pushes its current channels and parameters through
 * the same callbacks that handle live updates. Incoming data reaches the views through
 * onControllerStateChanged, onChannelStateChanged and onParamsChanged, and user actions leave
 * through outListener. Views must exist before any callback runs, and the auto button's activated
 * state decides whether output-button presses are acted on.
 */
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
import com.mivolin.core_1msmartphone.model.controllers.ControllersManager;
import com.mivolin.core_1msmartphone.model.controllers.IDirectControlListener;
import com.mivolin.core_1msmartphone.model.controllers.controller_identifier.ControllerIdentifier;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.Boiler110_1mHelper;
import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllersParameter;
import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllersParametersHelper;
import com.mivolin.core_1msmartphone.model.sensors.ModeSensorHelper;
import com.mivolin.core_1msmartphone.utils.HexHelper;
import com.mivolin.imcontrollers.R;
import com.mivolin.imcontrollers.gui.activities.MainActivity;
import com.mivolin.imcontrollers.gui.utils.FontHelper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class BoilerExchControllingView extends ControllingView
{
	private static final String TAG = "1m_cBoilerControllingView";
	private static final String TAG_LOG = "cBoilerControllingView ";

	/**
	 * Resolved once, when the class loads, from the application context; shown in both temperature
	 * fields while the controller is disabled.
	 */
	private static final String IN_CHANNEL_DISABLE_STATE = AppCore.getContext().getString(R.string.sensor_absent_value);


	private View mMainView;
	private View mButModeAuto, mButModeManual;
	private View mButOut;
	private TextView countdownOut;
	private TextView mTvOutLabel, mTvOutCmd;
	private TextView mTvTemperatureInnerLabel, mTvTemperatureInnerValue;
	private TextView mTvTemperatureAgentLabel, mTvTemperatureAgentValue;

	//кешируем цвета
	private int mTextColorPrimary;
	private int mTextColorAccent;
	private int mTextColorAccentDark;
	private int mTextColorDisable;

	/**
	 * Null means no state has been drawn yet, so the first onControllerStateChanged call always
	 * runs in full; onChannelStateChanged also sets this to true.
	 */
	private Boolean mCurStateEnable = null; //что на экране отображается


	/**
	 * Used only to read channel names for the labels during construction; live data is fetched
	 * again from ControllersManager by mControllerIdentifier.
	 */
	private Controller mController;


	public BoilerExchControllingView(Context context, MainActivity activity, LayoutInflater inflater, ViewGroup
			parentViewGroup, Controller controller, IDirectControlListener outListener,
									 boolean needRecreateAfterParamChanging)
	{
		super(context, activity, inflater, parentViewGroup, controller, outListener, needRecreateAfterParamChanging);

		mController = controller;

		// initViews must finish before the state calls below, because every setter dereferences
		// the view fields it assigns.
		initObjects();
		initViews();

		//проставляем шрифты
		FontHelper.replaceFonts(AppCore.getContext(), (ViewGroup)mMainView);

		// The channel and parameter prefill is done only when the controller is active and already
		// has channels; otherwise only the disabled look is applied.
		boolean isControllerOn = ControllersManager.getInstance().isControllerActiveAndGotChannels(mControllerIdentifier);

		// mCurStateEnable is still null here, so this call is never skipped as a duplicate.
		onControllerStateChanged(isControllerOn);

		if (isControllerOn)
		{
			// The controller's own lists are wrapped in single-entry maps keyed by this view's
			// identifier, which is the shape the update callbacks read from.
			HashMap<ControllerIdentifier, ArrayList<Channel>> channelsOfControllers = new HashMap<>();
			channelsOfControllers.put(mControllerIdentifier, controller.getChannels());
			onChannelStateChanged(channelsOfControllers);

			HashMap<ControllerIdentifier, ArrayList<ControllersParameter>> paramsOfControllers = new HashMap<>();
			paramsOfControllers.put(mControllerIdentifier, controller.getParameters());
			onParamsChanged(paramsOfControllers);
		}
	}


	private void initObjects()
	{
		mTextColorPrimary = ContextCompat.getColor(AppCore.getContext(), R.color.colorPrimary);
		mTextColorAccent = ContextCompat.getColor(AppCore.getContext(), R.color.colorAccent);
		mTextColorAccentDark = ContextCompat.getColor(AppCore.getContext(), R.color.colorAccentDark);
		mTextColorDisable = ContextCompat.getColor(AppCore.getContext(), R.color.colorDisable);

	}


	@Override
	public void onControllerStateChanged(boolean isStateEnabled)
	{
		//если состояние контроллера не менялось, то ничего не делаем - дублировать не нужно - все одинаково выставляется если приходить то же состояние
		if ((mCurStateEnable != null) && (mCurStateEnable == isStateEnabled))
		{
			return;
		}

		// Recorded before the controller lookup, so if the controller is missing now, a repeat of
		// the same state is still skipped later.
		mCurStateEnable = isStateEnabled;

		Controller controller = ControllersManager.getInstance().getControllerByIdentifier(mControllerIdentifier);

		if(controller == null)
		{
			return;
		}

		//режим управления
		ControllersParameter paramMode = ControllersParametersHelper.getParamByNumber(ControllersParametersHelper.PARAM_NUMBER_MODE_OF_CONTROLLER, controller.getParameters());
		if(paramMode != null)
		{
			// The output button is not touched on a state change; only the mode buttons and
			// temperature readouts follow isStateEnabled.
			setModeButtonsState(isStateEnabled, ControllersParametersHelper.getFlagsByte(paramMode.getValue()));
		}


		//температура внутренняя
		setStateTemperatureInner(isStateEnabled, controller);

		//температура теплоносителя
		setStateTemperatureAgent(isStateEnabled, controller);
	}


	private void initViews()
	{
		// Inflated without attaching to the parent; addView then places it inside this view.
		mMainView = inflater.inflate(R.layout.controlling_view_boilerexch, parentViewGroup, false);
		addView(mMainView);

		//экшен кнопка
		mButOut = mMainView.findViewById(R.id.direct_control_boilerexch_out);

		countdownOut = mMainView.findViewById(R.id.direct_control_boilerexch_out_value_countdown);

		//кнопка с обычным и длинным нажатием
		setChOutButtonListeners();

		//лейбел кнопки(название канала)
		mTvOutLabel = mMainView.findViewById(R.id.direct_control_boilerexch_out_title);
		Channel channel = mController.getChannel(0);
		// Falls back to a string resource when channel 0 is missing or has an empty name; the
		// temperature labels below use the same rule for channels 2 and 3.
		String channelOutName = (channel != null && !channel.getName().equals("") ? channel.getName() :
				AppCore.getContext().getString(R.string.controllers_channel_out));
		mTvOutLabel.setText(channelOutName);

		//текст кнопки
		mTvOutCmd = mMainView.findViewById(R.id.direct_control_boilerexch_out_name);


		initViewsOfTemperature();

		// The click handlers set up earlier read mButModeAuto only when a click happens, so
		// assigning it here, after they are registered, is enough.
		this.initModeButtons();
	}


	private void initViewsOfTemperature()
	{
		mTvTemperatureInnerLabel = mMainView.findViewById(R.id.direct_control_boilerexch_temp_title);
		Channel channel = mController.getChannel(2);
		String channelOutName = (channel != null && !channel.getName().equals("") ? channel.getName() :
				AppCore.getContext().getString(R.string.controllers_channel_temperature_boiler_inner));
		mTvTemperatureInnerLabel.setText(channelOutName);

		mTvTemperatureInnerValue = mMainView.findViewById(R.id.direct_control_boilerexch_temp);

		mTvTemperatureAgentLabel = mMainView.findViewById(R.id.direct_control_boilerexch_agent_title);
		Channel channel1 = mController.getChannel(3);
		String channel1Name = (channel1 != null && !channel1.getName().equals("") ? channel1.getName() :
				AppCore.getContext().getString(R.string.controllers_channel_temperature_boiler_in));
		mTvTemperatureAgentLabel.setText(channel1Name);

		mTvTemperatureAgentValue = mMainView.findViewById(R.id.direct_control_boilerexch_temp_agent);
	}


	private void setChOutButtonListeners()
	{
		Controller controllerWithActualData = getControllerWithActualData();
		if (controllerWithActualData == null) return;

		setChOutOnClickListener();
		setChOutLongClickListener();
	}


	private void setChOutOnClickListener()
	{
		mButOut.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Vibration fires before the auto-mode check, so the user feels a press even when
				// it is ignored.
				vibrateIfNecessary();

				//в авто режиме нажатие игнорируем
				if (mButModeAuto.isActivated()) return;

				Controller controller =
						ControllersManager.getInstance().getControllerByIdentifier(mControllerIdentifier);
				if(controller == null) return;

				Channel chOnOff = ChannelsHelper.getChannelByNumb(controller.getChannels(), 0);
				if(chOnOff == null) return;

				int chValOnOff = ChannelsHelper.getChannelValueAsInteger(chOnOff);
				// A plain toggle of the current value: 0 sends 1, and any other value sends 0.
				final int out = chValOnOff == 0 ? 1 : 0;

				outListener.onChannelValueChanged(mControllerIdentifier, 0, out);
			}
		});
	}


	private void setChOutLongClickListener()
	{
		mButOut.setOnLongClickListener(new View.OnLongClickListener()
		{
			@Override
			public boolean onLongClick(View v)
			{
				//если активен режим управления авто, то не показываем дилогов и нажатие игнорируем
				if (mButModeAuto.isActivated())
				{
					// Returning false leaves the long press unconsumed in auto mode; otherwise the
					// base class's countdown-timer flow is started for channel 0.
					return false;
				}

				trySendChannelValueCountdownTimer(0);

				return true;
			}
		});
	}


	private void initModeButtons()
	{
		mButModeAuto = mMainView.findViewById(R.id.but_direct_control_boilerexch_mode_auto);
		mButModeAuto.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				Controller controller = ControllersManager.getInstance().getControllerByIdentifier(mControllerIdentifier);
				if(controller == null)
				{
					return;
				}

				ControllersParameter paramMode = ControllersParametersHelper.getParamByNumber(ControllersParametersHelper.PARAM_NUMBER_MODE_OF_CONTROLLER, controller.getParameters());
				if(paramMode == null)
				{
					return;
				}

				// Bit 15 of the mode parameter is written as 0 for auto; the change is only sent,
				// and the buttons update when the new parameters come back through
				// onParamsChanged.
				int paramMode15Bit = 15;
				int paramMode15BitAuto = 0;
				int paramModeNew = HexHelper.setBitValue(paramMode.getValue(), paramMode15Bit, paramMode15BitAuto);
				HashMap<Integer, Integer> paramValues = new HashMap<>();
				paramValues.put(ControllersParametersHelper.PARAM_NUMBER_MODE_OF_CONTROLLER, paramModeNew);

				outListener.onParamValueChanged(mControllerIdentifier, paramValues);
			}
		});


		mButModeManual = mMainView.findViewById(R.id.but_direct_control_boilerexch_mode_manual);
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

				ControllersParameter paramMode = ControllersParametersHelper.getParamByNumber(ControllersParametersHelper.PARAM_NUMBER_MODE_OF_CONTROLLER, controller.getParameters());
				if(paramMode == null)
				{
					return;
				}

				// Same request as the auto button, but bit 15 is written as 1 for manual.
				int paramMode15Bit = 15;
				int paramMode15BitManual = 1;
				int paramModeNew = HexHelper.setBitValue(paramMode.getValue(), paramMode15Bit, paramMode15BitManual);
				HashMap<Integer, Integer> paramValues = new HashMap<>();
				paramValues.put(ControllersParametersHelper.PARAM_NUMBER_MODE_OF_CONTROLLER, paramModeNew);

				outListener.onParamValueChanged(mControllerIdentifier, paramValues);
			}
		});
	}


	@Override
	public void onChannelStateChanged(Map<ControllerIdentifier, ArrayList<Channel>> channels)
	{
		// Updates are ignored while the controller is inactive, and so are missing or empty
		// channel lists.
		if(!ControllersManager.getInstance().isControllerActive(mControllerIdentifier))
		{
			return;
		}

		ArrayList<Channel> listChannels = channels.get(mControllerIdentifier);
		if((listChannels == null) || (listChannels.size() == 0))
		{
			return;
		}

		// Receiving channels counts as an enabled display, which makes a following
		// onControllerStateChanged(true) a no-op.
		mCurStateEnable = true;

		Controller controller = ControllersManager.getInstance().getControllerByIdentifier(mControllerIdentifier);

		//выставляем значения каналов(управляющие)
		setChannelsState(listChannels, controller);

		// The channel values have already been applied above, so only the mode-button refresh
		// depends on the controller being found.
		if(controller == null)
		{
			return;
		}

		HashMap<ControllerIdentifier, ArrayList<ControllersParameter>> paramsOfControllers = new HashMap<>();
		paramsOfControllers.put(controller.getIdentifier(), controller.getParameters());
		onParamsChanged(paramsOfControllers);
	}


	/**
	 * Выставляем значения каналов
	 */
	private void setChannelsState(ArrayList<Channel> controllerChannels, Controller controller)
	{
		// Only channel numbers 0, 2 and 3 change the display; any other number passes through the
		// switch with no effect.
		for(Channel curChannel : controllerChannels)
		{
			//выставляем значение одного канала
			setChannelState(curChannel, controller);
		}
	}


	/**
	 * Вспомогательная функция выставляет значение канала
	 */
	private void setChannelState(Channel channel, Controller controller)
	{
		final int channelNumber = channel.getNumber();

		int channelValue = ChannelsHelper.getChannelValueAsInteger(channel);

		switch (channelNumber)
		{
			case 0:
			{
				setStateOut(channelValue);
				break;
			}

			case 2:
			{
				setStateTemperatureInner(channelValue);
				break;
			}

			case 3:
			{
				setStateTemperatureAgent(channelValue);
				break;
			}
		}
	}


	private void setStateOut(int channelOutValue)
	{
		// Enabled whenever a channel 0 value arrives; this class never disables the button itself.
		mButOut.setEnabled(true);

		//если флаг "есть таймер" поднят (15 бит)
		if ((channelOutValue & 0x8000) != 0)
		{
			//то вытаскиваем значение состояния канала из 14 бита
			int valueChannelState = channelOutValue & 0x4000;

			countdownOut.setVisibility(View.VISIBLE);

			//получаем значение таймера в читаемом формате и обновляем текст
			countdownOut.setText(ChannelsHelper.convertChannelValueCountdownTimerFromModelToUi(channelOutValue));

			//конвертируем в байт для дальнейшей обработки (команду)
			channelOutValue = ((byte) (valueChannelState == 0 ? 1 : 0) & 0xFF);
		}
		else
		{
			// INVISIBLE rather than GONE, so hiding the countdown keeps its space in the layout.
			countdownOut.setVisibility(View.INVISIBLE);
			countdownOut.setText("");
		}

		// Any nonzero value picks the "on" label and activates the button; 0 picks "off".
		String actionName = AppCore.getContext().getString(channelOutValue != 0 ? R.string.controllers_but_on : R.string.controllers_but_off);
		mTvOutCmd.setText(actionName);

		mButOut.setActivated(channelOutValue != 0);
	}


	private void setStateTemperatureInner(boolean isStateEnabled, Controller controller)
	{
		// The disabled branch never touches controller. In the enabled branch a missing channel 2
		// returns early and leaves the previous text and colours on screen.
		if(!isStateEnabled)
		{
			mTvTemperatureInnerValue.setText(IN_CHANNEL_DISABLE_STATE);
			mTvTemperatureInnerLabel.setTextColor(mTextColorDisable);
			mTvTemperatureInnerValue.setTextColor(mTextColorDisable);

			return;
		}

		Channel channel = controller.getChannel(2);
		if(channel == null)
		{
			return;
		}

		int chValue = ChannelsHelper.getChannelValueAsInteger(channel);
		setStateTemperatureInner(chValue);
	}


	private void setStateTemperatureInner(int temperature)
	{
		final String txtFromParams = ModeSensorHelper.convertTemperatureForUi(temperature);
		// Only positive values get a plus sign and the unit suffix. Zero and negative values show
		// the converted text alone, so 0 shows no unit.
		final String txt = temperature > 0 ?
				"+" + txtFromParams + " " + ModeSensorHelper.MEA_TEMPERATURE
				:
				txtFromParams;

		mTvTemperatureInnerValue.setText(txt);

		mTvTemperatureInnerLabel.setTextColor(mTextColorAccent);
		mTvTemperatureInnerValue.setTextColor(mTextColorAccent);
	}


	private void setStateTemperatureAgent(boolean isStateEnabled, Controller controller)
	{
		// Mirrors setStateTemperatureInner, but for channel 3 and the heat-carrier readout.
		if(!isStateEnabled)
		{
			mTvTemperatureAgentValue.setText(IN_CHANNEL_DISABLE_STATE);
			mTvTemperatureAgentLabel.setTextColor(mTextColorDisable);
			mTvTemperatureAgentValue.setTextColor(mTextColorDisable);

			return;
		}

		Channel channel = controller.getChannel(3);
		if(channel == null)
		{
			return;
		}

		int chValue = ChannelsHelper.getChannelValueAsInteger(channel);
		setStateTemperatureAgent(chValue);
	}



	private void setStateTemperatureAgent(int temperature)
	{
		final String txtFromParams = ModeSensorHelper.convertTemperatureForUi(temperature);
		// Same formatting rule as the inner temperature: a sign and unit only when the value is
		// above 0.
		final String txt = temperature > 0 ?
				"+" + txtFromParams + " " + ModeSensorHelper.MEA_TEMPERATURE
				:
				txtFromParams;

		mTvTemperatureAgentValue.setText(txt);

		mTvTemperatureAgentLabel.setTextColor(mTextColorAccent);
		mTvTemperatureAgentValue.setTextColor(mTextColorAccent);
	}


	@Override
	public void onParamsChanged(Map<ControllerIdentifier, ArrayList<ControllersParameter>> paramsOfControllers)
	{
		ArrayList<ControllersParameter> controllerParams = paramsOfControllers.get(mControllerIdentifier);
		// Parameter maps that carry no entry for this controller leave the mode buttons unchanged.
		if((controllerParams == null) || (controllerParams.size() == 0))
		{
			return;
		}

		//режим управления
		ControllersParameter paramMode = ControllersParametersHelper.getParamByNumber(ControllersParametersHelper.PARAM_NUMBER_MODE_OF_CONTROLLER, controllerParams);
		if(paramMode != null)
		{
			// Always passes enabled, whatever mCurStateEnable holds, and does not change
			// mCurStateEnable.
			setModeButtonsState(true, ControllersParametersHelper.getFlagsByte(paramMode.getValue()));
		}
	}


	private void setModeButtonsState(boolean isStateEnabled, byte flags)
	{
		mButModeAuto.setEnabled(isStateEnabled);
		mButModeManual.setEnabled(isStateEnabled);


		//если контроллер выключен или не с чем работать
		if(!isStateEnabled)
		{
			mButModeAuto.setActivated(false);
			mButModeManual.setActivated(false);

			return;
		}


		//флажок авто режима
		final boolean isAutoMode = Boiler110_1mHelper.isAutoHandlingFlag(flags);

		//если режим АВТО
		if(isAutoMode)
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

	/**
	 * Channel groups do not affect this panel.
	 */
	@Override
	public void addChannelsGroups(Collection<String> groups)
	{
		//ничего не делаем
	}

	@Override
	public void removeChannelsGroups(Collection<String> groups)
	{
		//ничего не делаем
	}

	/**
	 * Controller time is not shown by this panel.
	 */
	@Override
	public void onReceiveTimeOfController(Map<ControllerIdentifier, Long> controllersTimesMap) {
		//nothing to do
	}
}
