/*
 * Builds the direct-control panel for a rollet controller with two output and two input channels.
 * It inflates a relay layout and swaps its output area for open, close and stop buttons, above two
 * input-state panels. The constructor loads resources, builds and wires the views, then applies
 * the controller's active state and, if active, its current channel values. Later updates arrive
 * through onControllerStateChanged and onChannelStateChanged, which share curStateEnable. Button
 * clicks turn a command type into per-channel values with RolletTwoInHelper and the controller's
 * mode parameter, and pass them to outListener.
 */
package com.mivolin.imcontrollers.gui.viewitems.direct_control;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.mivolin.core_1msmartphone.AppCore;
import com.mivolin.core_1msmartphone.model.channels.Channel;
import com.mivolin.core_1msmartphone.model.channels.ChannelsHelper;
import com.mivolin.core_1msmartphone.model.channels.commands.ChannelCommandType;
import com.mivolin.core_1msmartphone.model.channels.commands.ChannelCommand_v2;
import com.mivolin.core_1msmartphone.model.channels.commands.ChannelCommandsManager;
import com.mivolin.core_1msmartphone.model.controllers.Controller;
import com.mivolin.core_1msmartphone.model.controllers.ControllersManager;
import com.mivolin.core_1msmartphone.model.controllers.IDirectControlListener;
import com.mivolin.core_1msmartphone.model.controllers.controller_identifier.ControllerIdentifier;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.RolletTwoInHelper;
import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllersParameter;
import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllersParametersHelper;
import com.mivolin.core_1msmartphone.model.controllers.systems.ControllersSystemsManager;
import com.mivolin.core_1msmartphone.utils.log.MivoLinLogWriter;
import com.mivolin.imcontrollers.R;
import com.mivolin.imcontrollers.gui.activities.MainActivity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class RolletTwoInControllingView extends ControllingView
{
	private static final String TAG = "1m_cRolletTwoInControllingView";
	/**
	 * Prefix for every log entry this view writes; the trailing space separates it from the method
	 * name that follows.
	 */
	private static final String TAG_LOG = "cRolletTwoInControllingView ";

	private View mainView;
	private View chRolletModeOpen;
	private View chRolletModeClose;
	private View chRolletModeStop;

	private LinearLayout llInCh1;
	private TextView chIn1Text;
	private LinearLayout llInCh2;
	private TextView chIn2Text;

	/**
	 * Texts shown in the input panels. They start as the localized active and inactive strings,
	 * are replaced by command aliases in setCommandsNameForInChannel, and are read by setStateIn1
	 * and setStateIn2.
	 */
	private String in1ActiveAlias;
	private String in1InactiveAlias;
	private String in2ActiveAlias;
	private String in2InactiveAlias;

	/**
	 * ARGB colors resolved once in initObjects, so state updates only call setTextColor.
	 */
	private int textColorActive;
	private int textColorInactive;
	private int textColorDisable;

	/**
	 * Drawable resource ids, not drawables; they are passed to setBackgroundResource on each state
	 * change.
	 */
	private int inChannelBgDisable;
	private int inChannelBgActive;
	private int inChannelBgInactive;

	/**
	 * Placeholder shown in both input panels while the controller is inactive.
	 */
	private static final String IN_CHANNEL_DISABLE_STATE = "---";

	private Resources r;
	/**
	 * Last enabled state applied to the views. It is null until the first onControllerStateChanged
	 * call, so that first call always applies, whichever value it gets.
	 */
	private Boolean curStateEnable = null;

	public RolletTwoInControllingView(Context context, MainActivity baseActivity, LayoutInflater inflater
			, ViewGroup viewGroup, Controller controller, IDirectControlListener outListener)
	{
		// initObjects must run before initViews, because initChannelsNames reads r and the alias
		// strings. onControllerStateChanged must come after initViews, because it touches the
		// buttons and panels.
		super(context, baseActivity, inflater, viewGroup, controller, outListener, true);

		initObjects();
		initViews();

		// This check also requires that channels have arrived, so channel values are pushed only
		// when there is data to show.
		boolean isControllerActive = ControllersManager.getInstance().isControllerActiveAndGotChannels(mControllerIdentifier);
		onControllerStateChanged(isControllerActive);

		if(isControllerActive)
		{
			// Wraps this controller's channels in a one-entry map so the same path used for live
			// updates draws the initial values.
			Map<ControllerIdentifier, ArrayList<Channel>> channelsMap = new HashMap<>();
			channelsMap.put(mControllerIdentifier, controller.getChannels());
			onChannelStateChanged(channelsMap);
		}
	}

	@Override
	public void onParamsChanged(Map<ControllerIdentifier, ArrayList<ControllersParameter>> paramsMap)
	{

	}

	@Override
	public void onControllerStateChanged(boolean isActive)
	{
		// Skips repeated notifications. For example, curStateEnable true and isActive true returns
		// without touching any view.
		if(curStateEnable != null && curStateEnable == isActive)
			return;

		curStateEnable = isActive;

		chRolletModeOpen.setEnabled(isActive);
		chRolletModeClose.setEnabled(isActive);
		chRolletModeStop.setEnabled(isActive);

		// When active, the neutral inactive color is used; the real active or inactive look comes
		// only from setStateIn1 and setStateIn2.
		chIn1Text.setTextColor(isActive ? textColorInactive : textColorDisable);
		chIn2Text.setTextColor(isActive ? textColorInactive : textColorDisable);

		// Only deactivation overwrites the input texts. On activation the old text stays until a
		// channel update writes an alias.
		if(!isActive)
		{
			chIn1Text.setText(IN_CHANNEL_DISABLE_STATE);
			chIn2Text.setText(IN_CHANNEL_DISABLE_STATE);
		}

		llInCh1.setBackgroundResource(isActive ? inChannelBgInactive : inChannelBgDisable);
		llInCh2.setBackgroundResource(isActive ? inChannelBgInactive : inChannelBgDisable);
	}

	@Override
	public void onChannelStateChanged(Map<ControllerIdentifier, ArrayList<Channel>> channelsMap)
	{
		// Uses the plain active check, unlike the constructor, so values are drawn once the
		// controller is active, even if channels came later.
		if(!ControllersManager.getInstance().isControllerActive(mControllerIdentifier))
			return;

		ArrayList<Channel> channels = channelsMap.get(mControllerIdentifier);
		if(channels == null || channels.size() == 0)
			return;
		
		// Setting true here makes a following onControllerStateChanged(true) a no-op, so it does
		// not reset the input panels to the neutral colors just set.
		curStateEnable = true;
		
		setChannelsStateRolletMode(channels);
	}

	@Override
	public void onReceiveTimeOfController(Map<ControllerIdentifier, Long> curDateTimes)
	{

	}

	@Override
	public void addChannelsGroups(Collection<String> channelsGroups)
	{

	}

	@Override
	public void removeChannelsGroups(Collection<String> channelsGroups)
	{

	}

	private void initObjects()
	{
		// Alias strings come from the view's context, but colors use the application context from
		// AppCore.
		r = getContext().getResources();

		in1ActiveAlias = r.getString(R.string.controllers_state_active);
		in2ActiveAlias = r.getString(R.string.controllers_state_active);
		in1InactiveAlias = r.getString(R.string.controllers_state_inactive);
		in2InactiveAlias = r.getString(R.string.controllers_state_inactive);

		textColorActive = ContextCompat.getColor(AppCore.getContext(), R.color.colorAccent);
		textColorInactive = ContextCompat.getColor(AppCore.getContext(), R.color.colorPrimaryLight);
		textColorDisable = ContextCompat.getColor(AppCore.getContext(), R.color.colorDisable);

		inChannelBgDisable = R.drawable.in_channel_bg_disable;
		inChannelBgActive = R.drawable.in_channel_bg_active;
		inChannelBgInactive = R.drawable.in_channel_bg_inactive;
	}

	private void initViews()
	{
		// The relay layout is inflated without attaching, then added to this view. Its output
		// container is emptied and refilled with the rollet button layout.
		mainView = inflater.inflate(R.layout.controlling_view_relay_two_in_two_out, parentViewGroup, false);

		addView(mainView);

		ViewGroup channelsView = mainView.findViewById(R.id.direct_control_relay122_out_channels_container);
		channelsView.removeAllViews();
		inflater.inflate(R.layout.controlling_view_relay22_rollet, channelsView, true);

		chRolletModeOpen = mainView.findViewById(R.id.direct_control_relay122_ch_rollet_mode_open);
		chRolletModeClose = mainView.findViewById(R.id.direct_control_relay122_ch_rollet_mode_close);
		chRolletModeStop = mainView.findViewById(R.id.direct_control_relay122_ch_rollet_mode_stop);

		llInCh1 = mainView.findViewById(R.id.ll_relay122_in_ch1);
		chIn1Text = mainView.findViewById(R.id.direct_control_relay122_ch1_in_state);

		// A null controller hides both input panels. Input channels 2 and 3 are shown only when
		// RolletTwoInHelper reports them visible in the parameters.
		Controller controller = getControllerWithActualData();
		boolean needShow = controller != null && RolletTwoInHelper.getInstance().isChannelVisible(controller.getParameters(), 2);
		llInCh1.setVisibility(needShow ? View.VISIBLE : View.GONE);

		llInCh2 = mainView.findViewById(R.id.ll_relay122_in_ch2);
		chIn2Text = mainView.findViewById(R.id.direct_control_relay122_ch2_in_state);

		needShow = controller != null && RolletTwoInHelper.getInstance().isChannelVisible(controller.getParameters(), 3);
		llInCh2.setVisibility(needShow ? View.VISIBLE : View.GONE);

		// The divider is shown only when both in-channels are visible
		needShow = llInCh1.getVisibility() == View.VISIBLE && llInCh2.getVisibility() == View.VISIBLE;
		mainView.findViewById(R.id.ll_relay122_in_divider).setVisibility(needShow ? View.VISIBLE : View.GONE);

		// Listeners are attached only after the button views above have been found, since they
		// call methods on those fields.
		setViewListeners();

		initChannelsNames();
		initChannelsCommandsTitles();
	}

	/**
	 * Titles for channels 0 and 1 (outputs) and 2 and 3 (inputs). A missing channel or an empty
	 * name falls back to a string resource. Any exception is logged, and the titles not yet set
	 * keep their layout text.
	 */
	private void initChannelsNames()
	{
		try
		{
			Controller controller = getControllerWithActualData();

			Channel channelOut1 = controller == null ? null : ChannelsHelper.getChannelByNumb(controller.getChannels(), 0);
			String out1Channel = channelOut1 == null ? "" : channelOut1.getName();
			out1Channel = out1Channel.equals("") ? r.getString(R.string.controllers_channel_out1) : out1Channel;
			TextView tvOutChannel = mainView.findViewById(R.id.direct_control_relay122_ch1_title);
			tvOutChannel.setText(out1Channel);

			Channel channelOut2 = controller == null ? null : ChannelsHelper.getChannelByNumb(controller.getChannels(), 1);
			String out2Channel = channelOut2 == null ? "" : channelOut2.getName();
			out2Channel = out2Channel.equals("") ? r.getString(R.string.controllers_channel_out2) : out2Channel;
			tvOutChannel = mainView.findViewById(R.id.direct_control_relay122_ch2_title);
			tvOutChannel.setText(out2Channel);

			Channel channelIn1 = controller == null ? null : ChannelsHelper.getChannelByNumb(controller.getChannels(), 2);
			String in1Channel = channelIn1 == null ? "" : channelIn1.getName();
			in1Channel = in1Channel.equals("") ? r.getString(R.string.controllers_channel_in1) : in1Channel;
			TextView tvInChannel = mainView.findViewById(R.id.direct_control_relay122_ch1_in_title);
			tvInChannel.setText(in1Channel);

			Channel channelIn2 = controller == null ? null : ChannelsHelper.getChannelByNumb(controller.getChannels(), 3);
			String in2Channel = channelIn2 == null ? "" : channelIn2.getName();
			in2Channel = in2Channel.equals("") ? r.getString(R.string.controllers_channel_in2) : in2Channel;
			tvInChannel = mainView.findViewById(R.id.direct_control_relay122_ch2_in_title);
			tvInChannel.setText(in2Channel);
		}
		catch (Exception e)
		{
			MivoLinLogWriter.getInstance().addLog(RolletTwoInControllingView.TAG_LOG + "initChannelsNames() Exception e = " + e);
		}
	}

	public void initChannelsCommandsTitles()
	{
		// No active system key means no commands can be looked up, so the button and input titles
		// keep their defaults.
		String systemKey = ControllersSystemsManager.getInstance().getActiveSystemKey();
		if(systemKey.equals(""))
			return;

		Controller controller = getControllerWithActualData();
		// A null controller gives an empty key list. Each returned key then gets its command set
		// applied.
		ArrayList<String> channelKeys = controller == null ? new ArrayList<String>() : ChannelsHelper.getChannelsKeys(controller, controller.getChannels());
		Map<String, Set<ChannelCommand_v2>> channelsCommands = ChannelCommandsManager.getInstance().getCommandsOfChannels(systemKey, channelKeys);
		for(String channelKey : channelsCommands.keySet())
			setCommandName(systemKey, channelKey, channelsCommands.get(channelKey));
	}

	private void setCommandName(String systemKey, String channelKey, Set<ChannelCommand_v2> commands)
	{
		setCommandNameInRolletMode(systemKey, channelKey, commands);
	}

	/**
	 * An empty command set changes nothing. Otherwise the loop takes the first command of type
	 * OutOpen, OutClose, InInactive or InActive, in the set's iteration order.
	 */
	private void setCommandNameInRolletMode(String systemKey, String channelKey, Set<ChannelCommand_v2> commands)
	{
		if(commands.size() == 0)
			return;

		ChannelCommand_v2 command = null;
		for(ChannelCommand_v2 tmpcommand : commands)
		{
			if(tmpcommand.getType() == ChannelCommandType.OutOpen || tmpcommand.getType() == ChannelCommandType.OutClose
				|| tmpcommand.getType() == ChannelCommandType.InInactive || tmpcommand.getType() == ChannelCommandType.InActive)
			{
				command = tmpcommand;
				break;
			}
		}

		Controller controller = getControllerWithActualData();
		// With no matching command, a default is created: OutOpen for channel 0 and OutClose for
		// channel 1. Input channels get nothing. No title is updated on this pass.
		if(command == null)
		{
			Channel channel = controller == null ? null : ChannelsHelper.getChannelByKey(controller.getChannels(), channelKey);
			MivoLinLogWriter.getInstance().addLog(RolletTwoInControllingView.TAG_LOG + "setCommandNameInRolletMode() command == NULL channel number = " + (channel == null ? "NULL" : channel.getNumber()));

			if(channel != null)
			{
				ChannelCommandType commandType = null;
				if(channel.getNumber() == 0)
					commandType = ChannelCommandType.OutOpen;
				else if(channel.getNumber() == 1)
					commandType = ChannelCommandType.OutClose;

				if(commandType != null)
					ChannelCommandsManager.getInstance().createCommandOfChannel(systemKey, channelKey, commandType);
			}

			MivoLinLogWriter.getInstance().addLog(RolletTwoInControllingView.TAG_LOG + "setCommandNameInRolletMode() command == NULL, return");

			return;
		}

		String commandAlias = command.getAlias();

		Channel channel = controller == null ? null : ChannelsHelper.getChannelByKey(controller.getChannels(), channelKey);
		if(channel == null)
			return;

		// Channels 0 and 1 set the matching button text from the picked alias. Channels 2 and 3
		// scan the whole set for both input aliases. Any other number is ignored.
		switch(channel.getNumber())
		{
			case 0:
				TextView tvText = mainView.findViewById(R.id.direct_control_relay122_ch_rollet_mode_open);
				tvText.setText(commandAlias);
				break;

			case 1:
				tvText = mainView.findViewById(R.id.direct_control_relay122_ch_rollet_mode_close);
				tvText.setText(commandAlias);
				break;

			case 2:
			case 3:
				setCommandsNameForInChannel(channel.getNumber(), commands);
				break;
		}
	}

	/**
	 * Stores the InActive and InInactive aliases for input channel 2 or 3; other channel numbers
	 * and command types are skipped. The next setStateIn1 or setStateIn2 call then chooses between
	 * the stored aliases by channel value.
	 */
	private void setCommandsNameForInChannel(int channelNumber, Set<ChannelCommand_v2> commands)
	{
		for(ChannelCommand_v2 command : commands)
		{
			if(command.getType() == ChannelCommandType.InActive)
			{
				if(channelNumber == 2)
				{
					in1ActiveAlias = command.getAlias();
					chIn1Text.setText(in1ActiveAlias);
				}
				else if(channelNumber == 3)
				{
					in2ActiveAlias = command.getAlias();
					chIn2Text.setText(in2ActiveAlias);
				}
			}
			else if(command.getType() == ChannelCommandType.InInactive)
			{
				if(channelNumber == 2)
				{
					in1InactiveAlias = command.getAlias();
					chIn1Text.setText(in1ActiveAlias);
				}
				else if(channelNumber == 3)
				{
					in2InactiveAlias = command.getAlias();
					chIn2Text.setText(in2ActiveAlias);
				}
			}
		}
	}

	private void setViewListeners()
	{
		setChRolletModeButtonOpenOnClickListener();
		setChRolletModeButtonCloseOnClickListener();
		setChRolletModeButtonStopOnClickListener();
	}

	/**
	 * Each rollet button vibrates when needed, then sends its ChannelCommandType name as the
	 * command string.
	 */
	private void setChRolletModeButtonOpenOnClickListener()
	{
		chRolletModeOpen.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				vibrateIfNecessary();

				sendCommandToListener(ChannelCommandType.OutOpen.toString());
			}
		});
	}

	private void setChRolletModeButtonCloseOnClickListener()
	{
		chRolletModeClose.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				vibrateIfNecessary();

				sendCommandToListener(ChannelCommandType.OutClose.toString());
			}
		});
	}

	private void setChRolletModeButtonStopOnClickListener()
	{
		chRolletModeStop.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				vibrateIfNecessary();

				sendCommandToListener(ChannelCommandType.OutStop.toString());
			}
		});
	}

	private void sendCommandToListener(String command)
	{
		// Without a controller or a mode parameter the click does nothing. Otherwise the helper
		// maps the mode value, the command name and 0 to a channel-number-to-value map for
		// outListener.
		Controller controller = getControllerWithActualData();
		ControllersParameter paramMode = controller == null ? null : ControllersParametersHelper.getModeParam(controller.getParameters());
		if(paramMode == null)
			return;

		Map<Integer, Integer> channelsValues = RolletTwoInHelper.getInstance().getChannelsValuesOfController(paramMode.getValue(), command, 0);
		outListener.onChannelsValuesChanged(mControllerIdentifier, channelsValues);
	}

	private void setChannelsStateRolletMode(ArrayList<Channel> channels)
	{
		// The controller is read from ControllersManager rather than getControllerWithActualData,
		// and its parameters give the link and use flags for the inputs.
		Controller controller = ControllersManager.getInstance().getControllerByIdentifier(mControllerIdentifier);
		if(controller == null)
			return;

		boolean in1ContLink = RolletTwoInHelper.isInChannelsLinked(controller.getParameters());
		boolean in1Using = RolletTwoInHelper.isInChannelUsed(controller.getParameters(), 2);
		boolean in2Using = RolletTwoInHelper.isInChannelUsed(controller.getParameters(), 3);

		int stateIn1 = ChannelsHelper.getChannelValueAsInteger(ChannelsHelper.getChannelByNumb(channels, 2));
		int stateIn2 = ChannelsHelper.getChannelValueAsInteger(ChannelsHelper.getChannelByNumb(channels, 3));

		// An active, used, unlinked in-channel shows the matching out-channel as off
		int stateOpen = ChannelsHelper.getChannelValueAsInteger(ChannelsHelper.getChannelByNumb(channels, 0));
		// Example: not linked, input channel 2 used, stateIn1 = 1 and channel 0 value 1 give
		// stateOpen = 0, so Open is not shown as activated. When linked, the raw output value is
		// kept. The close line checks the same link flag.
		stateOpen = (!in1ContLink && in1Using && stateIn1 != 0) ? 0 : stateOpen;
		int stateClose = ChannelsHelper.getChannelValueAsInteger(ChannelsHelper.getChannelByNumb(channels, 1));
		stateClose = (!in1ContLink && in2Using && stateIn2 != 0) ? 0 : stateClose;

		setStateRolletModeOpen(stateOpen);
		setStateRolletModeClose(stateClose);
		setStateIn1(stateIn1);
		setStateIn2(stateIn2);

		// Stop has no state of its own; it is re-enabled here, because onControllerStateChanged
		// may have disabled it.
		chRolletModeStop.setEnabled(true);
	}

	private void setStateRolletModeOpen(int value)
	{
		// Enabled is re-asserted because a channel update can arrive while the button is still
		// disabled. Only a positive value activates it; zero or negative shows it off.
		chRolletModeOpen.setEnabled(true);
		chRolletModeOpen.setActivated(value > 0);
	}

	private void setStateRolletModeClose(int value)
	{
		chRolletModeClose.setEnabled(true);
		chRolletModeClose.setActivated(value > 0);
	}

	private void setStateIn1(int value)
	{
		// Zero shows the inactive alias, color and background. Any other value, negative included,
		// shows the active set.
		if(value == 0)
		{
			llInCh1.setBackgroundResource(inChannelBgInactive);
			chIn1Text.setText(in1InactiveAlias);
			chIn1Text.setTextColor(textColorInactive);
		}
		else
		{
			llInCh1.setBackgroundResource(inChannelBgActive);
			chIn1Text.setText(in1ActiveAlias);
			chIn1Text.setTextColor(textColorActive);
		}
	}

	private void setStateIn2(int value)
	{
		// Same rule as setStateIn1 for input channel 3 and its panel.
		if(value == 0)
		{
			llInCh2.setBackgroundResource(inChannelBgInactive);
			chIn2Text.setText(in2InactiveAlias);
			chIn2Text.setTextColor(textColorInactive);
		}
		else
		{
			llInCh2.setBackgroundResource(inChannelBgActive);
			chIn2Text.setText(in2ActiveAlias);
			chIn2Text.setTextColor(textColorActive);
		}
	}
}
