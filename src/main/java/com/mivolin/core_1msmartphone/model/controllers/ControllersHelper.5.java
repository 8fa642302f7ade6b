package com.mivolin.core_1msmartphone.model.controllers;
import com.mivolin.core_1msmartphone.model.channels.Channel;
import com.mivolin.core_1msmartphone.model.channels.ChannelsHelper;
import com.mivolin.core_1msmartphone.model.channels.commands.ChannelCommandType;
import com.mivolin.core_1msmartphone.model.channels.commands.ChannelCommandsHelper;
import com.mivolin.core_1msmartphone.model.channels.commands.ChannelCommandsManager;
import com.mivolin.core_1msmartphone.model.channels.virtual.VirtualChannelsHelper;
import com.mivolin.core_1msmartphone.model.config.db.ConstantActionData;
import com.mivolin.core_1msmartphone.model.config.scenarioaction.ActionsHelper;
import com.mivolin.core_1msmartphone.model.controllers.controllershelper_utils.ControllersSsidHelper;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.ControllerHelperBase;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.ControllersHelpersFactory;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.external_blocks.EnergyMonitorHelper;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.modes.ControllerModesHelper;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.types.GsmHelper;
import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllersParameter;
import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllersParametersHelper;
import com.mivolin.core_1msmartphone.model.universal_key.UniversalKeyHelper_ControllerIdentifier;
import com.mivolin.core_1msmartphone.utils.log.MivoLinLogWriter;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Static helpers that gather command keys and titles for controllers, their channels and
 * parameters, and look up control channel and parameter numbers.
 */
public class ControllersHelper
{

	/**
	 * Collects the raw getMAC() value of each controller in myControllers whose formatMac form
	 * equals the MAC that ControllersSsidHelper derives from any of the given ssids. With no
	 * ssids, or no controllers, the result is empty.
	 */
	static Set<String> getNotControllersMacs (Set<String> ssids, LinkedHashSet<Controller> myControllers)
	{
		Set<String> notControllersMacs = new HashSet<String>();
		
		//ssids for myControllers
		for (Controller controller : myControllers)
		{
			// This is set once any ssid matches and never reset, so one match among all the ssids
			// is enough.
			boolean myNetwork = false;
			for (String ssid : ssids)
			{
				String macBySsid = ControllersSsidHelper.getControllerMacBySsid(ssid);
				String controllerMac = controller.getMAC();
				if (!formatMac(controllerMac).equals(macBySsid))
				{
					//it's NOT own network
				}
				else
				{
					myNetwork = true;
				}
			}
			if (myNetwork)
			{
				// The unformatted MAC is stored, not the formatMac result used for the comparison.
				notControllersMacs.add(controller.getMAC());
			}
			
		}
		
		return notControllersMacs;
	}
	
	/**
	 * Merges the controller-level command keys of every ControllerType into one HashSet. A key
	 * shared by several types appears once, and per-type order is lost.
	 */
	static public Set<String> getAllCommandsKeysOfControllerOfAllControllerTypes()
	{
		Set<String> commandsKeys = new HashSet<String>();
		
		ControllerType[] controllerTypes = ControllerType.values();
		
		for (ControllerType controllerType: controllerTypes)
		{
			ControllerHelperBase helper = ControllersHelpersFactory.getHelper(controllerType);
			LinkedHashSet<String> controllerCommands =
					helper.getCommandsKeysOfController();
			commandsKeys.addAll(controllerCommands);
		}
		
		return commandsKeys;
	}
	
	/**
	 * Same merge as above, but turned into ConstantActionData. Duplicates across types collapse
	 * only as far as ConstantActionData's equality allows.
	 */
	static public Set<ConstantActionData> getAllCommandsKeysOfControllerOfAllControllerTypes_ConstantActionData()
	{
		Set<ConstantActionData> commandsKeys = new HashSet<ConstantActionData>();
		
		ControllerType[] controllerTypes = ControllerType.values();
		
		for (ControllerType controllerType: controllerTypes)
		{
			ControllerHelperBase helper = ControllersHelpersFactory.getHelper(controllerType);
			LinkedHashSet<String> controllerCommands = helper.getCommandsKeysOfController();
			commandsKeys.addAll(createConstantActionData(controllerCommands));
		}
		
		return commandsKeys;
	}
	
	/**
	 * Returns an empty set when the device type cannot be read, whether getType throws or returns
	 * null. Otherwise it returns the helper's keys for the given mode instance.
	 */
	static public LinkedHashSet<String> getAllCommandsKeysOfControllerByMode (
			NetworkDevice device, int controllerModeInstance)
	{
		LinkedHashSet<String> commandsKeys = new LinkedHashSet<String>();
		
		ControllerType controllerType = null;
		
		try
		{
			controllerType = device.getType();
		}
		catch (Exception e)
		{
			return commandsKeys;
		}
		
		if(controllerType==null) return commandsKeys;
		
		ControllerHelperBase helper = ControllersHelpersFactory.getHelper(controllerType);
		
		// The helper's set is handed back as is, replacing the empty set created above.
		commandsKeys =  helper.getCommandsKeysOfControllerByMode(controllerModeInstance);
		
		
		return commandsKeys;
	}
	
	/**
	 * Mode-based variant that reads the mode from the controller's own mode parameter. A missing
	 * mode parameter is logged and yields an empty set.
	 */
	static public LinkedHashSet<String> getAllCommandsKeysOfController (Controller controller)
	{
		LinkedHashSet<String> commandsKeys = new LinkedHashSet<String>();
		
		ControllerType controllerType = null;
		
		try
		{
			controllerType = controller.getType();
		}
		catch (Exception e)
		{
			return commandsKeys;
		}
		
		if(controllerType==null) return commandsKeys;
		
		ControllersParameter modeParam = ControllersParametersHelper.getModeParam(controller.getParameters());
		if (modeParam == null)
		{
			String log = "ControllersHelper getAllCommandsKeysOfController() RETURN, modeParam == NULL, controller = " + controller.getIdentifier();
			MivoLinLogWriter.getInstance().addLog(log);
			
			return commandsKeys;
		}
		
		
		ControllerHelperBase helper = ControllersHelpersFactory.getHelper(controllerType);
		
		commandsKeys =  helper.getCommandsKeysOfControllerByMode(modeParam.getValue());
		
		return commandsKeys;
	}
	
	
	/**
	 * Merges the channel-level command keys of every ControllerType, with duplicates removed.
	 */
	static public Set<String> getAllCommandsKeysOfChannelsOfAllControllerTypes()
	{
		Set<String> commandsKeys = new HashSet<String>();
		
		ControllerType[] controllerTypes = ControllerType.values();
		
		for (ControllerType controllerType: controllerTypes)
		{
			ControllerHelperBase helper = ControllersHelpersFactory.getHelper(controllerType);
			LinkedHashSet<String> controllerCommands =
					helper.getCommandsKeysOfChannels();
			commandsKeys.addAll(controllerCommands);
		}
		
		return commandsKeys;
	}
	
	
	
	static public Set<ConstantActionData> getAllCommandsKeysOfChannelsOfAllControllerTypes_ConstantActionData()
	{
		Set<ConstantActionData> commandsKeys = new HashSet<ConstantActionData>();
		
		ControllerType[] controllerTypes = ControllerType.values();
		
		for (ControllerType controllerType: controllerTypes)
		{
			ControllerHelperBase helper = ControllersHelpersFactory.getHelper(controllerType);
			LinkedHashSet<String> controllerCommands =
					helper.getCommandsKeysOfChannels();
			for (String commandKey : controllerCommands)
			{
				// Each key gets its action type from ActionsHelper, so the same key always maps to
				// the same type.
				int type = ActionsHelper.getActionTypeByCommandKey(commandKey);
				ConstantActionData data = new ConstantActionData(type, commandKey);
				commandsKeys.add(data);
			}
			
		}
		
		return commandsKeys;
	}
	
	/**
	 * Merges parameter command keys across all types.
	 */
	static public Set<String> getAllCommandsKeysOfParametersOfAllControllerTypes()
	{
		Set<String> commandsKeys = new HashSet<String>();
		
		ControllerType[] controllerTypes = ControllerType.values();
		
		for (ControllerType controllerType: controllerTypes)
		{
			ControllerHelperBase helper = ControllersHelpersFactory.getHelper(controllerType);
			LinkedHashSet<String> controllerParams =
					new LinkedHashSet<String>(
						helper.getCommandsKeysOfParameters());
			commandsKeys.addAll(controllerParams);
			}
		
		return commandsKeys;
	}
	
	
	static public Set<ConstantActionData> getAllCommandsKeysOfParametersOfAllControllerTypes_ConstantActionData()
	{
		Set<ConstantActionData> commandsKeys = new HashSet<ConstantActionData>();
		
		ControllerType[] controllerTypes = ControllerType.values();
		
		for (ControllerType controllerType: controllerTypes)
		{
			ControllerHelperBase helper = ControllersHelpersFactory.getHelper(controllerType);
			LinkedHashSet<String> controllerParams =
					new LinkedHashSet<String>(
						helper.getCommandsKeysOfParameters());
			commandsKeys.addAll(createConstantActionData(controllerParams));
			}
		
		return commandsKeys;
	}
	
	
	/**
	 * Same as above for parameter masks, converted to ConstantActionData.
	 */
	static public Set<ConstantActionData> getAllCommandsKeysOfParametersMasksOfAllControllerTypes_ConstantActionData()
	{
		Set<ConstantActionData> commandsKeys = new HashSet<ConstantActionData>();
		
		ControllerType[] controllerTypes = ControllerType.values();
		
		for (ControllerType controllerType: controllerTypes)
		{
			ControllerHelperBase helper = ControllersHelpersFactory.getHelper(controllerType);
			LinkedHashSet<String> controllerParamsMasks =
					helper.getCommandsKeysOfParametersMasks();
			commandsKeys.addAll(createConstantActionData(controllerParamsMasks));
			}
		
		return commandsKeys;
	}
	
	
	/**
	 * Returns all controller-level keys of the controller's type, ignoring its mode. A null
	 * controller, a failing getType or a null type gives an empty set.
	 */
	static public LinkedHashSet<String> getAllCommandsKeysOfControllerByControllerType (Controller controller)
	{
		LinkedHashSet<String> commandsKeys = new LinkedHashSet<String>();
		
		if (controller==null) return commandsKeys;
		
		ControllerType controllerType = null;
		
		try
		{
			controllerType = controller.getType();
		}
		catch (Exception e)
		{
			return commandsKeys;
		}
		
		if(controllerType==null) return commandsKeys;
		
		ControllerHelperBase helper = ControllersHelpersFactory.getHelper(controllerType);
		
		commandsKeys =  helper.getCommandsKeysOfController();
		
		return commandsKeys;
	}
	
	/**
	 * Like getAllCommandsKeysOfController, but with a null check on the controller itself. A null
	 * type is not rejected here.
	 */
	static public LinkedHashSet<String> getCommandsKeysOfControllerByControllerTypeAndMode (Controller controller)
	{
		LinkedHashSet<String> commandsKeys = new LinkedHashSet<String>();
		
		if (controller==null) return commandsKeys;
		
		ControllerType controllerType = null;
		try
		{
			controllerType = controller.getType();
		}
		catch (Exception e)
		{
			return commandsKeys;
		}
		
		ControllersParameter modeParam = ControllersParametersHelper.getModeParam(controller.getParameters());
		if (modeParam == null)
		{
			String log = "ControllersHelper getCommandsKeysOfControllerByControllerTypeAndMode() RETURN, modeParam == NULL, controller = " + controller.getIdentifier();
			MivoLinLogWriter.getInstance().addLog(log);
			
			return commandsKeys;
		}
		
		ControllerHelperBase helper = ControllersHelpersFactory.getHelper(controllerType);
		
		
		commandsKeys = helper.getCommandsKeysOfControllerByMode(modeParam.getValue());
				
		return commandsKeys;
	}
	
	
	/**
	 * Title comes only from ChannelCommandType. A null, empty or unknown key gives "".
	 */
	static public String getCommandTitleOfControllerByCommandKeyOnly(String commandKey)
	{
		String title = "";
		
		if (commandKey==null||commandKey.equals("")) return title;
		
		ChannelCommandType commadnType = ChannelCommandType.getTypeByKey(commandKey);
		if (commadnType!=null)
			title = commadnType.getName();
		
		return title;
	}
	
	
	/**
	 * Same lookup as getCommandTitleOfControllerByCommandKeyOnly, applied to channel commands.
	 */
	static public String getCommandTitleOfControllerChannelByCommandKeyOnly(
			String commandKey)
	{
		String title = "";
		
		if (commandKey==null||commandKey.equals("")) return title;
		
		ChannelCommandType commadnType = ChannelCommandType.getTypeByKey(commandKey);
		
		if (commadnType!=null)
				title = commadnType.getName();
		
		return title;
	}
	
	/**
	 * Same lookup again, applied to parameter commands.
	 */
	static public String getCommandTitleOfControllerParamByCommandKeyOnly(
			String commandKey)
	{
		String title = "";
		
		if (commandKey==null||commandKey.equals("")) return title;
		
		ChannelCommandType commadnType = ChannelCommandType.getTypeByKey(commandKey);
		
		if (commadnType!=null)
				title = commadnType.getName();
		
		return title;
	}
	
	/**
	 * Resolves a command title for an explicit channel mode. Order: generic Out* titles, then a
	 * user alias on the channel, then the type helper's default title.
	 */
	static public String getCommandTitleOfControllerByMode(
			String scenarioKey,
			Controller controller,
			String commandKey,
			int channelModeNumb	)
	{
		if (controller==null||commandKey==null||commandKey.equals("")) return "";
		
		// These four commands get their generic name before any channel lookup, so no channel or
		// alias is needed for them.
		if (commandKey.equals(ChannelCommandType.OutWait.toString()))
			return ChannelCommandType.OutWait.getName();
		if (commandKey.equals(ChannelCommandType.OutStop.toString()))
			return ChannelCommandType.OutStop.getName();
		if (commandKey.equals(ChannelCommandType.OutSetValue.toString()))
			return ChannelCommandType.OutSetValue.getName();
		if (commandKey.equals(ChannelCommandType.OutComfort.toString()))
			return ChannelCommandType.OutComfort.getName();
		
		
		ControllerType type = null;
		
		byte channelNumb = 
				ControllersHelper.getChannelNumberWithSignificantValueByControllerMode(commandKey, controller, channelModeNumb);
		
		
		Channel channel = ChannelsHelper.getChannelByNumb(controller.getChannels(), channelNumb);
		// If the command maps to no existing channel, the result is "" and the default title is
		// not tried.
		if (channel == null) return "";
		String channelKey = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel);
		// a user alias of the command on this channel takes precedence over the default title
		String commandName = ChannelCommandsHelper.getCommandAliasByKeyOfType_v2(
				ChannelCommandsManager.getInstance().getCommandsOfChannel(scenarioKey, channelKey), commandKey);
		if (commandName.equals("") == false)
			return commandName;
		
		
		// The type is read only after the alias check, so an alias is still returned for a
		// controller whose getType throws.
		try
		{
			type = controller.getType();
		}
		catch (Exception e)
		{
			return "";
		}
		
		ControllerHelperBase helper = ControllersHelpersFactory.getHelper(type);
		
		return helper.getCommandTitle(channelModeNumb, commandKey);
	}
	
	/**
	 * Same resolution as getCommandTitleOfControllerByMode, but the channel comes from the
	 * controller's current mode. The default title also uses the mode parameter's value.
	 */
	static public String getCommandTitleOfController(
			String scenarioKey,
			Controller controller,
			String commandKey	)
	{
		if (controller==null||commandKey==null||commandKey.equals("")) return "";
		
		if (commandKey.equals(ChannelCommandType.OutWait.toString()))
			return ChannelCommandType.OutWait.getName();
		if (commandKey.equals(ChannelCommandType.OutStop.toString()))
			return ChannelCommandType.OutStop.getName();
		if (commandKey.equals(ChannelCommandType.OutSetValue.toString()))
			return ChannelCommandType.OutSetValue.getName();
		if (commandKey.equals(ChannelCommandType.OutComfort.toString()))
			return ChannelCommandType.OutComfort.getName();
		
		
		ControllerType type = null;
		
		byte channelNumb = 
				ControllersHelper.getChannelNumberWithSignificantValueByCurrentControllerMode(commandKey, controller);
		
		
		// A channel number of -1 skips the alias lookup and falls through to the mode-based
		// default title.
		if (channelNumb != -1)
		{
            Channel channel = ChannelsHelper.getChannelByNumb(controller.getChannels(), channelNumb);
            // A number other than -1 with no matching channel ends the lookup with "" instead of
            // the default title.
            if (channel == null) return "";
            String channelKey = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel);
            String commandName = ChannelCommandsHelper.getCommandAliasByKeyOfType_v2(
                    ChannelCommandsManager.getInstance().getCommandsOfChannel(scenarioKey, channelKey), commandKey);
            if (commandName.equals("") == false)
                    return commandName;
	
		}
		
		
		
		
		// Only reached when no alias was found. Without a mode parameter there is no default title
		// either.
		ControllersParameter modeParam = ControllersParametersHelper.getModeParam(controller.getParameters());
		if (modeParam == null)
		{
			String log = "ControllersHelper getCommandTitleOfController() RETURN, modeParam == NULL, controller = " + controller.getIdentifier();
			MivoLinLogWriter.getInstance().addLog(log);

			return "";
		}

		
		
		try
		{
			type = controller.getType();
		}
		catch (Exception e)
		{
			return "";
		}
		
		ControllerHelperBase helper = ControllersHelpersFactory.getHelper(type);
		
		return helper.getCommandTitle(modeParam.getValue(), commandKey);
	}	
	
	
	/**
	 * Channel keys depend on the controller's mode value and on its full parameter collection,
	 * both passed to the type helper.
	 */
	static public LinkedHashSet<String> getCommandsKeysOfControllerChannelByControllerTypeAndMode (
			Controller controller,
			Channel channel)
	{
		LinkedHashSet<String> commandsKeys = new LinkedHashSet<String>();
		
		if (controller==null) return commandsKeys;
		
		ControllersParameter modeParam = ControllersParametersHelper.getModeParam(controller.getParameters());
		if (modeParam == null)
		{
			String log = "ControllersHelper getCommandsKeysOfControllerChannelByControllerTypeAndMode() RETURN, modeParam == NULL, controller = " + controller.getIdentifier();
			MivoLinLogWriter.getInstance().addLog(log);

			return commandsKeys;
		}
		
		ControllerType controllerType = null;
		try
		{
			controllerType = controller.getType();
		}
		catch (Exception e)
		{
			return commandsKeys;
		}
		
		
		ControllerHelperBase helper = ControllersHelpersFactory.getHelper(controllerType);
		
		
		// The channel itself is not null-checked here; it is passed straight to the helper.
		commandsKeys = 
				helper.getCommandsKeysOfControllerChannelByControllerTypeAndMode(
						modeParam.getValue(), channel, controller.getParameters());
				
		return commandsKeys;
	}
	
	
	/**
	 * Parameter keys for the current mode. The param is passed to the helper unchecked.
	 */
	static public LinkedHashSet<String> getCommandsKeysOfControllerParamByControllerTypeAndMode (
			Controller controller,
			ControllersParameter param)
	{
		LinkedHashSet<String> commandsKeys = new LinkedHashSet<String>();
		
		if (controller==null) return commandsKeys;
		
		ControllersParameter modeParam = ControllersParametersHelper.getModeParam(controller.getParameters());
		if (modeParam == null)
		{
			String log = "ControllersHelper getCommandsKeysOfControllerParamByControllerTypeAndMode() RETURN, modeParam == NULL, controller = " + controller.getIdentifier();
			MivoLinLogWriter.getInstance().addLog(log);

			return commandsKeys;
		}
		
		ControllerType controllerType = null;
		try
		{
			controllerType = controller.getType();
		}
		catch (Exception e)
		{
			return commandsKeys;
		}
		
		
		ControllerHelperBase helper = ControllersHelpersFactory.getHelper(controllerType);
		
		
		commandsKeys = 
				helper.getCommandsKeysOfControllerParamByControllerTypeAndMode(
						modeParam.getValue(), param);
				
		return commandsKeys;
	}
	
	
	static public LinkedHashSet<String> getAllCommandsKeysOfControllerByControllerModeKey (String modeKey)
	{
		return ControllerModesHelper.getCommandsKeysOfControllerByModeKey(modeKey);
	}
	
	
	
	
	
	/**
	 * Ignores the mode. A null controller or a failing getType gives an empty set.
	 */
	static public Set<String> getAllCommandsKeysOfChannelsByControllerType (Controller controller)
	{
		if (controller==null) return new LinkedHashSet<String>();
		
		ControllerType controllerType = null;
		try
		{
			controllerType = controller.getType();
		}
		catch (Exception e)
		{
			return new LinkedHashSet<String>();
		}
		
		ControllerHelperBase helper = ControllersHelpersFactory.getHelper(controllerType);
		
		return helper.getCommandsKeysOfChannels();
	}
	
	/**
	 * Precedence: virtual channel keys, then the keys of an energy monitor in use, then the type
	 * helper's keys for the channel in the current mode.
	 */
	static public LinkedHashSet<String> getAllCommandsKeysOfChannel (Controller controller, int channNumb)
	{
		if (controller==null) return new LinkedHashSet<String>();
		
		// Virtual channel numbers are answered before any Channel or mode parameter lookup, so
		// they need neither.
		if (controller.getHelper().isVirtualChannel(channNumb))
			return getAllCommandsKeysOfVirtualChannel(channNumb);
		
		Channel channel = ChannelsHelper.getChannelByNumb(controller.getChannels(), channNumb);
		if (channel == null) return new LinkedHashSet<String>();
				
		ControllersParameter modeParam = ControllersParametersHelper.getModeParam(controller.getParameters());
		if (modeParam == null)
		{
			String log = "ControllersHelper getAllCommandsKeysOfChannel() RETURN, modeParam == NULL, controller = " + controller.getIdentifier();
			MivoLinLogWriter.getInstance().addLog(log);

			return new LinkedHashSet<String>();
		}
		
		ControllerType controllerType = null;
		try
		{
			controllerType = controller.getType();
		}
		catch (Exception e)
		{
			return new LinkedHashSet<String>();
		}
		
		ControllerHelperBase cHelper = ControllersHelpersFactory.getHelper(controllerType);
		
				
		
    	// An energy monitor counts only if its parameters mark it as used. Its fixed key set then
    	// replaces the channel's mode-based keys.
    	EnergyMonitorHelper emHelper = getUsedEnergyMonitorHelperOfChannel(cHelper, controller.getParameters(), channNumb);
    	if (emHelper != null)
    	{
			LinkedHashSet<String> keys = emHelper.getAllCommandsKeysOfChannel();	
			return keys;
    	}
		
		LinkedHashSet<String> channelCommandsKeys = 
				cHelper.getCommandsKeysOfChannel(channel, modeParam.getValue());
		
		return channelCommandsKeys;
	}
	
	/**
	 * Returns the first non-null energy monitor helper that is in use per cParams and owns
	 * channNumb, or null if there is none.
	 */
	private static EnergyMonitorHelper getUsedEnergyMonitorHelperOfChannel (
			ControllerHelperBase cHelper, 
			Collection<ControllersParameter> cParams, 
			int channNumb)
	{
		for (EnergyMonitorHelper emHelper: cHelper.getEnergyMonitorHelpers())
		{
			if (emHelper == null) continue;
			
			// An unused monitor is skipped even if the channel number belongs to it.
			if (emHelper.isEnergyMonitorUsed(cParams) == false) continue;
			
			if (emHelper.isChannelOfEnergyMonitor(channNumb))
				return emHelper;
		}
		
		return null;
	}
	
	private static EnergyMonitorHelper getEnergyMonitorHelperOfChannel (
			ControllerHelperBase cHelper, 
			int channNumb)
	{
		for (EnergyMonitorHelper emHelper: cHelper.getEnergyMonitorHelpers())
		{
			if (emHelper == null) continue;
			
			if (emHelper.isChannelOfEnergyMonitor(channNumb))
				return emHelper;
		}
		
		return null;
	}
	
	
	/**
	 * Uses the given channelMode and subChannNumb instead of the controller's mode parameter, so a
	 * missing mode parameter does not block it.
	 */
	static public LinkedHashSet<String> getAllCommandsKeysOfChannelByChannelMode (
			Controller controller, int channelMode, int channNumb, byte subChannNumb)
	{
		if (controller==null) return new LinkedHashSet<String>();
		
		// Precedence: virtual channel, then energy monitor in use, then GSM channel, then the type
		// helper's per-mode keys.
		if (controller.getHelper().isVirtualChannel(channNumb))
			return getAllCommandsKeysOfVirtualChannel(channNumb);
		
		Channel channel = ChannelsHelper.getChannelByNumb(controller.getChannels(), channNumb);
		if (channel == null) return new LinkedHashSet<String>();
				
		
		ControllerType controllerType = null;
		try
		{
			controllerType = controller.getType();
		}
		catch (Exception e)
		{
			return new LinkedHashSet<String>();
		}
		
		ControllerHelperBase cHelper = ControllersHelpersFactory.getHelper(controllerType);
		
		// The energy monitor is checked before GSM, so a channel claimed by both gets the energy
		// monitor's keys.
		EnergyMonitorHelper emHelper = getUsedEnergyMonitorHelperOfChannel(cHelper, controller.getParameters(), channNumb);
		GsmHelper gsmHelper = cHelper.getGsmHelper();
		
    	if (emHelper != null)
    	{
			LinkedHashSet<String> keys = emHelper.getAllCommandsKeysOfChannel();	
			return keys;
    	}
    	else if (gsmHelper != null && gsmHelper.isGsmChannel(channNumb))
    	{
			LinkedHashSet<String> keys = gsmHelper.getAllCommandsKeysOfChannel();	
			return keys;
    	}
		
		
		LinkedHashSet<String> channelCommandsKeys = 
				cHelper.getCommandsKeysOfChannelByChannelMode(channel, channelMode, subChannNumb);
		
		return channelCommandsKeys;
	}
	
	/**
	 * A flag channel offers on, off and inverse, while a button channel offers only on. Any other
	 * virtual number gives an empty set.
	 */
	private static LinkedHashSet<String> getAllCommandsKeysOfVirtualChannel (int channNumb)
	{
		LinkedHashSet<String> keys = new LinkedHashSet<String>();
		
		if (VirtualChannelsHelper.isFlagByNumber(channNumb))
		{
			keys.add(ChannelCommandType.OutOn.toString());
			keys.add(ChannelCommandType.OutOff.toString());
			keys.add(ChannelCommandType.DiscreteInverse.toString());
		}
		else if (VirtualChannelsHelper.isButtonByNumber(channNumb))
		{
			keys.add(ChannelCommandType.OutOn.toString());
		}
		
		return keys;
	}
	
	
	/**
	 * The type helper's control channel numbers plus the numbers of virtual flag channels in use.
	 */
	static public Set<Integer> getControlChannelsNumbers (Controller controller)
	{
		if (controller==null) return new LinkedHashSet<Integer>();
		
		ControllerType controllerType = null;
		try
		{
			controllerType = controller.getType();
		}
		catch (Exception e)
		{
			return new LinkedHashSet<Integer>();
		}
		
		ControllerHelperBase helper = ControllersHelpersFactory.getHelper(controllerType);
		
		Set<Integer> nums =
				helper.getControlChannelsNumbers(
						controller.getChannels());
		
		// These are added into the set the helper returned. Because it is a Set, numbers already
		// present are not repeated.
		Set<Integer> virtualFlagsChannelsNumbers = getNumbersOfUsedVirtualChannels(controller);
		nums.addAll(virtualFlagsChannelsNumbers);
		
		return nums;
	}
	
	/**
	 * Only flag channels are collected, found from the parameters with the index that the
	 * controller's helper supplies.
	 */
	static private LinkedHashSet<Integer> getNumbersOfUsedVirtualChannels (Controller controller)
	{
		if (controller == null) return new LinkedHashSet<Integer>();
		
		int numbVirtualChannelIndex = controller.getHelper().getNumberOfParamVirtualChannelsUsed();
		
		LinkedHashSet<Integer> nums = new LinkedHashSet<Integer>(
				VirtualChannelsHelper.getNumbersOfUsedChannels_Flags(controller.getParameters(), numbVirtualChannelIndex));
		
		return nums;
	}
	
	
	/**
	 * Control parameter numbers for the current mode. A missing mode parameter is logged and
	 * yields an empty set.
	 */
	static public Set<Integer> getControlParametersNumbers (Controller controller)
	{
		if (controller==null) return new LinkedHashSet<Integer>();
		
		ControllersParameter modeParam = ControllersParametersHelper.getModeParam(controller.getParameters());
		if (modeParam == null)
		{
			String log = "ControllersHelper getControlParametersNumbers() RETURN, modeParam == NULL, controller = " + controller.getIdentifier();
			MivoLinLogWriter.getInstance().addLog(log);

			return new LinkedHashSet<Integer>();
		}
		
		ControllerType controllerType = null;
		try
		{
			controllerType = controller.getType();
		}
		catch (Exception e)
		{
			return new LinkedHashSet<Integer>();
		}
		
		ControllerHelperBase helper = ControllersHelpersFactory.getHelper(controllerType);
		
		return helper.getControlParametersNumbers(modeParam.getValue());
	}
	
	
	/**
	 * Same as getControlParametersNumbers, for parameter mask numbers.
	 */
	static public Set<Integer> getControlParametersMaskNumbers (Controller controller)
	{
		if (controller==null) return new LinkedHashSet<Integer>();
			
		ControllersParameter modeParam = ControllersParametersHelper.getModeParam(controller.getParameters());
		if (modeParam == null)
		{
			String log = "ControllersHelper getControlParametersMaskNumbers() RETURN, modeParam == NULL, controller = " + controller.getIdentifier();
			MivoLinLogWriter.getInstance().addLog(log);

			return new LinkedHashSet<Integer>();
		}
		
		ControllerType controllerType = null;
		try
		{
			controllerType = controller.getType();
		}
		catch (Exception e)
		{
			return new LinkedHashSet<Integer>();
		}
		
		ControllerHelperBase helper = ControllersHelpersFactory.getHelper(controllerType);
		
		return helper.getControlParametersMaskNumbers(modeParam.getValue());
	}
	
	
	
	
}
