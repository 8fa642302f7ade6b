package com.mivolin.core_1msmartphone.model.controllers;

import com.mivolin.core_1msmartphone.model.channels.Channel;
import com.mivolin.core_1msmartphone.model.channels.ChannelsHelper;
import com.mivolin.core_1msmartphone.model.controllers.controller_identifier.ControllerIdentifier;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.ControllersHelpersFactory;
import com.mivolin.core_1msmartphone.model.universal_key.UniversalKeyHelper_ControllerIdentifier;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Static type predicates over Controller. Each one catches any exception while reading the type,
 * so a null controller gives false instead of throwing.
 */
public class ControllersHelper {

	public static boolean isSonoffRfBridge(Controller controller) {
		try {
			if (controller.getType() == ControllerType.SonoffRfBridge)
				return true;

		} catch(Exception ex) {}
		return false;
	}
	public static boolean isRfBridgeAlarm1m(Controller controller) {
		try {
			if (controller.getType() == ControllerType.RfBridgeAlarm_1M)
				return true;

		} catch(Exception ex) {}
		return false;
	}
	public static boolean isSonoffRfBridgeHttp(Controller controller) {
		try {
			if (controller.getType() == ControllerType.SonoffRfBridgeHttp)
				return true;

		} catch(Exception ex) {}
		return false;
	}
	public static boolean isSonoffRfBridgeIr(Controller controller) {
		try {
			if (controller.getType() == ControllerType.SonoffRfBridgeIr)
				return true;

		} catch(Exception ex) {}
		return false;
	}

	/**
	 * Both the plain and the Http variant of this type match.
	 */
	public static boolean isRelayTempHum(Controller controller) {
		try {
			if (controller.getType() == ControllerType.RelayTemperatureHumidity
				|| controller.getType() == ControllerType.RelayTemperatureHumidityHttp)
				return true;

		} catch(Exception ex) {}
		return false;
	}
	/**
	 * ThermoStat110 is grouped under this check as well.
	 */
	public static boolean isThermoLimiter2Sensors1M(Controller controller) {
		try {
			if (controller.getType() == ControllerType.ThermoLimiter2Sensors_1M
					|| controller.getType() == ControllerType.ThermoStat110)
				return true;

		} catch(Exception ex) {}
		return false;
	}
	public static boolean isAeroClim9S(Controller controller) {
		try {
			if (controller.getType() == ControllerType.AeroClim9S)
				return true;

		} catch(Exception ex) {}
		return false;
	}
	public static boolean isBoiler100_1M(Controller controller) {
		try {
			if (controller.getType() == ControllerType.Boiler100_1M)
				return true;

		} catch(Exception ex) {}
		return false;
	}
	public static boolean isBoiler110_1M(Controller controller) {
		try {
			if (controller.getType() == ControllerType.Boiler110_1M)
				return true;

		} catch(Exception ex) {}
		return false;
	}
	public static boolean isMeteo100_1M(Controller controller) {
		try {
			if (controller.getType() == ControllerType.Meteo100_1M)
				return true;

		} catch(Exception ex) {}
		return false;
	}
	public static boolean isAnaviThermo(Controller controller) {
		try {
			if (controller.getType() == ControllerType.AnaviThermo)
				return true;

		} catch(Exception ex) {}
		return false;
	}
	/**
	 * Three distinct types share this check. Code branching on it treats them alike.
	 */
	public static boolean isMeterDDS238_4W(Controller controller) {
		try {
			if (controller.getType() == ControllerType.MeterDDS238_4W
				|| controller.getType() == ControllerType.MeterZMAi90
				|| controller.getType() == ControllerType.BLSP3)
				return true;

		} catch(Exception ex) {}
		return false;
	}
	
	public static boolean isMeterDC100(Controller controller) {
		try {
			if (controller.getType() == ControllerType.MeterDC100)
				return true;

		} catch(Exception ex) {}
		return false;
	}
	public static boolean isGateSys_1M(Controller controller) {
		try {
			if (controller.getType() == ControllerType.GateSys_1M)
				return true;

		} catch(Exception ex) {}
		return false;
	}
	
	public static boolean isDualPS1606(Controller controller) {
		try {
			if (controller.getType() == ControllerType.DualPS1606)
				return true;

		} catch(Exception ex) {}
		return false;
	}
	public static boolean isJingvooSMAW713(Controller controller) {
		try {
			if (controller.getType() == ControllerType.JingvooSMAW713)
				return true;

		} catch(Exception ex) {}
		return false;
	}
	
	public static boolean isRelaySonoffLed(Controller controller) {
		try {
			if (controller.getType() == ControllerType.RelaySonoffLed)
				return true;
		} catch (Exception ex) {
		}
		return false;
	}
	public static boolean isEwelinkLightDimmer(Controller controller) {
		try {
			if (controller.getType() == ControllerType.EwelinkLightDimmer)
				return true;
		} catch (Exception ex) {
		}
		return false;
	}
	public static boolean isSonoffD1(Controller controller) {
		try {
			if (controller.getType() == ControllerType.SonoffD1)
				return true;
		} catch (Exception ex) {
		}
		return false;
	}
	public static boolean isSonoffSlampher(Controller controller) {
		try {
			if (controller.getType() == ControllerType.SonoffSlampher)
				return true;
		} catch (Exception ex) {
		}
		return false;
	}
	public static boolean isRelaySonoffDual(Controller controller) {
		try {
			if (controller.getType() == ControllerType.RelaySonoffDual)
				return true;
		} catch (Exception ex) {
		}
		return false;
	}
	public static boolean isAlbohesSh08(Controller controller) {
		try {
			if (controller.getType() == ControllerType.AlbohesSh08)
				return true;
		} catch (Exception ex) {
		}
		return false;
	}
	public static boolean isRelaySonoffDualR2(Controller controller) {
		try {
			if (controller.getType() == ControllerType.RelaySonoffDualR2)
				return true;
		} catch (Exception ex) {
		}
		return false;
	}
	public static boolean isRelaySonoffDualR2Http(Controller controller) {
		try {
			if (controller.getType() == ControllerType.RelaySonoffDualR2Http)
				return true;
		} catch (Exception ex) {
		}
		return false;
	}
	public static boolean isLink2Ch(Controller controller) {
		try {
			if (controller.getType() == ControllerType.Link2Ch)
				return true;
		} catch (Exception ex) {
		}
		return false;
	}
	/**
	 * The plain and the Http 4Ch types both match, tested one after the other.
	 */
	public static boolean isRelaySonoff4Ch(Controller controller) {
		try {
			if (controller.getType() == ControllerType.RelaySonoff4Ch)
				return true;
			if (controller.getType() == ControllerType.RelaySonoff4ChHttp)
				return true;
		} catch (Exception ex) {
		}
		return false;
	}
	public static boolean isSocket5Ch(Controller controller) {
		try {
			if (controller.getType() == ControllerType.SmartStrip5Ch)
				return true;
		} catch (Exception ex) {
		}
		return false;
	}
	public static boolean isCondSonoff4Ch(Controller controller) {
		try {
			if (controller.getType() == ControllerType.Sonoff4ChCond)
				return true;
		} catch (Exception ex) {
		}
		return false;
	}
	public static boolean isRelay4ChEsp8266(Controller controller) {
		try {
			if (controller.getType() == ControllerType.Relay4ChEsp8266)
				return true;
		} catch (Exception ex) {
		}
		return false;
	}
	public static boolean isRelay4ChEsp8266Http(Controller controller) {
		try {
			if (controller.getType() == ControllerType.Relay4ChEsp8266Http)
				return true;
		} catch (Exception ex) {
		}
		return false;
	}

	public static boolean isLighter200_1M(Controller controller) {
		try {
			if (controller.getType() == ControllerType.Lighter200_1M)
				return true;
		} catch (Exception ex) {
		}
		return false;
	}

	/**
	 * SC500W_1M and BWSS4_1M also pass this check, not only Lighter120_1M.
	 */
	public static boolean isLighter120_1M(Controller controller) {
		try {
			if (controller.getType() == ControllerType.Lighter120_1M
                    || controller.getType() == ControllerType.SC500W_1M
                    || controller.getType() == ControllerType.BWSS4_1M)
				return true;
		} catch (Exception ex) {
		}
		return false;
	}

	/**
	 * Four types match here, including SWUSB100 and MILLSW10 alongside the T1_1 pair.
	 */
	public static boolean isRelaySonoffT1_1(Controller controller) {
		try {
			if (controller.getType() == ControllerType.RelaySonoffT1_1
			|| controller.getType() == ControllerType.RelaySonoffT1_1_HTTP
			|| controller.getType() == ControllerType.SWUSB100
			|| controller.getType() == ControllerType.MILLSW10)
				return true;
		} catch (Exception ex) {
		}
		return false;
	}

	/**
	 * The plain and the _HTTP variant both match.
	 */
	public static boolean isRelaySonoffT1_2(Controller controller) {
        try {
            if (controller.getType() == ControllerType.RelaySonoffT1_2
                    || controller.getType() == ControllerType.RelaySonoffT1_2_HTTP)
                return true;
        } catch (Exception ex) {
        }
        return false;
    }

    /**
     * The plain and the _HTTP variant both match.
     */
    public static boolean isRelaySonoffT1_3(Controller controller) {
        try {
            if (controller.getType() == ControllerType.RelaySonoffT1_3
                    || controller.getType() == ControllerType.RelaySonoffT1_3_HTTP)
                return true;
        } catch (Exception ex) {
        }
        return false;
    }

	public static boolean isDeaDrive1M(Controller controller) {
		try {
			if (controller.getType() == ControllerType.DeaDrive1M)
				return true;

		} catch(Exception ex) {}
		return false;
	}
	public static boolean isDeaConfig1M(Controller controller) {
		try {
			if (controller.getType() == ControllerType.DeaConfig1M)
				return true;
		} catch(Exception ex) {}
		return false;
	}
	public static boolean isBarrier100(Controller controller) {
		try {
			if (controller.getType() == ControllerType.Barrier100_1M)
				return true;
		} catch (Exception ex) {
		}
		return false;
	}
	public static boolean isBarrier120(Controller controller) {
		try {
			if (controller.getType() == ControllerType.Barrier120_1M)
				return true;
		} catch (Exception ex) {
		}
		return false;
	}

	public static boolean isGateway100(Controller controller) {
		try {
			if (controller.getType() == ControllerType.Gateway100)
				return true;
		} catch (Exception ex) {
		}
		return false;
	}

	public static boolean isGateway110(Controller controller) {
		try {
			if (controller.getType() == ControllerType.Gateway110)
				return true;
		} catch (Exception ex) {
		}
		return false;
	}

	public static boolean isGateway120(Controller controller) {
		try {
			if (controller.getType() == ControllerType.Gateway120)
				return true;
		} catch (Exception ex) {
		}
		return false;
	}

    public static boolean isGateway140(Controller controller) {
        try {
            if (controller.getType() == ControllerType.Gateway140)
                return true;
        } catch (Exception ex) {
        }
        return false;
    }
	public static boolean isRoller100(Controller controller) {
		try {
			if (controller.getType() == ControllerType.Roller100_1M)
				return true;
		} catch (Exception ex) {
		}
		return false;
	}
	public static boolean isRoller110(Controller controller) {
		try {
			if (controller.getType() == ControllerType.Roller110_1M)
				return true;
		} catch (Exception ex) {
		}
		return false;
	}
	public static boolean isSonoffT1Roll(Controller controller) {
		try {
			if (controller.getType() == ControllerType.SonoffT1Roll)
				return true;
		} catch (Exception ex) {
		}
		return false;
	}
	public static boolean isRoller220_1M(Controller controller) {
		try {
			if (controller.getType() == ControllerType.Roller220_1M) {
				return true;
			}
		} catch (Exception ex) {
		}
		return false;
	}
	public static boolean isRoller221_1M(Controller controller) {
		try {
			if (controller.getType() == ControllerType.Roller221_1M) {
				return true;
			}
		} catch (Exception ex) {
		}
		return false;
	}
	public static boolean isRollerSwitch1M(Controller controller) {
		try {
			if (controller.getType() == ControllerType.RollerSwitch1M) {
				return true;
			}
		} catch (Exception ex) {
		}
		return false;
	}
	public static boolean isRoller120_1M(Controller controller) {
		try {
			if (controller.getType() == ControllerType.Roller120_1M) {
				return true;
			}
		} catch (Exception ex) {
		}
		return false;
	}

	public static boolean isRoller140_1M(Controller controller) {
		try {
			if (controller.getType() == ControllerType.Roller140_1M) {
				return true;
			}
		} catch (Exception ex) {
		}
		return false;
	}
	public static boolean isRoller141_1M(Controller controller) {
		try {
			if (controller.getType() == ControllerType.Roller141_1M) {
				return true;
			}
		} catch (Exception ex) {
		}
		return false;
	}
	public static boolean isPZEM3_1M(Controller controller) {
		try {
			if (controller.getType() == ControllerType.PZEM3_1M)
				return true;
		} catch (Exception ex) {
		}
		return false;
	}
	public static boolean isPZEM3CH4_1M(Controller controller) {
		try {
			if (controller.getType() == ControllerType.PZEM3CH4_1M)
				return true;
		} catch (Exception ex) {
		}
		return false;
	}


	public static boolean isThermo8(Controller controller) {
		try {
			if (controller.getType() == ControllerType.Thermo8)
				return true;
		} catch (Exception ex) {
		}
		return false;
	}

	public static boolean isThermo6(Controller controller) {
		try {
			if (controller.getType() == ControllerType.Thermo6)
				return true;
		} catch (Exception ex) {
		}
		return false;
	}
	/**
	 * True for any of the four listed roller types. Since each check returns false on a null
	 * controller, this does too.
	 */
	public static boolean isRolletWithAlwaysLinkedIn(Controller controller) {
		return isRollerSwitch1M(controller)
				|| isSonoffT1Roll(controller)
				|| isRoller220_1M(controller)
				|| isRoller221_1M(controller);
	}

	public static boolean isEnergyFilter1M(Controller controller) {
		try {
			if (controller.getType() == ControllerType.EnergyFilter1M)
				return true;
		} catch (Exception ex) {
		}
		return false;
	}
	public static boolean isEnergyFilter110(Controller controller) {
		try {
			if (controller.getType() == ControllerType.EnergyFilter110)
				return true;
		} catch (Exception ex) {
		}
		return false;
	}

	/**
	 * The first controller that owns a channel with this ID wins, in iteration order. Channels
	 * that are null or have a null ID are skipped before the comparison, so the Integer is never
	 * unboxed from null.
	 */
	private static Controller getControllerByChannelId(Collection<Controller> controllers, int channelId) {
		for (Controller controller : controllers) {
			for (Channel channel : controller.getChannels()) {
				if (channel != null && channel.getID() != null && channel.getID() == channelId)
					return controller;
			}
		}
		return null;
	}


	/**
	 * Unlike the method below, this one has no guard for null or empty input. The key goes
	 * straight to identifier parsing.
	 */
	public static Controller getControllerByChannelKey(Collection<Controller> controllers, String key) {
		ControllerIdentifier controllerIdentifier = UniversalKeyHelper_ControllerIdentifier.getControllerIdentifierFromKey(key);
		return ControllersHelper.getControllerByIdentifier(controllers, controllerIdentifier);
	}

	/**
	 * Returns a controller only when every key resolves to one and the same identifier. Keys
	 * spread over two controllers give null, as do null or empty inputs. Repeated keys of one
	 * controller collapse in the set and still count as one.
	 */
	public static Controller getControllerByAllChannelsKeys(Collection<Controller> controllers, Collection<String> channelsKeys) {
		if (controllers == null || controllers.size() == 0 || channelsKeys == null || channelsKeys.size() == 0)
			return null;

		Set<ControllerIdentifier> controllerIdentifiers = getControllersIdentifiersByChannelsKeys(channelsKeys);
		// A key that yields a null identifier adds null to the set, and that null counts here like
		// any other identifier.
		if (controllerIdentifiers.size() != 1)
			return null;

		ControllerIdentifier controllerIdentifier = controllerIdentifiers.iterator().next();
		return ControllersHelper.getControllerByIdentifier(controllers, controllerIdentifier);
	}

	/**
	 * LinkedHashSet drops duplicate identifiers and keeps the order in which each one was first
	 * seen.
	 */
	private static LinkedHashSet<ControllerIdentifier> getControllersIdentifiersByChannelsKeys(Collection<String> channelsKeys) {
		if (channelsKeys == null || channelsKeys.size() == 0)
			return new LinkedHashSet<ControllerIdentifier>();
		LinkedHashSet<ControllerIdentifier> controllers = new LinkedHashSet<ControllerIdentifier>();
		for (String channelKey : channelsKeys) {
			ControllerIdentifier controllerIdentifier = UniversalKeyHelper_ControllerIdentifier.getControllerIdentifierFromKey(channelKey);
			controllers.add(controllerIdentifier);
		}
		return controllers;
	}


	/**
	 * Package-private. Callers pass the time of the controller's last poll.
	 */
	static boolean isTimeoutWithoutDataOfController(long pollTime) {
		// A controller counts as silent once more than 13100 ms have passed since pollTime, which
		// must be in epoch milliseconds like System.currentTimeMillis. With pollTime 1000000 this
		// becomes true only after the clock passes 1013100. At exactly 1013100 it is still false.
		return pollTime + 13100L < System.currentTimeMillis();
	}

	/**
	 * A null controller returns false without asking the helper factory. Otherwise the decision is
	 * delegated to the helper chosen for the controller's type.
	 */
	public static boolean needSetCommandsTitles(Controller controller) {
		if (controller == null)
			return false;

		return ControllersHelpersFactory.getHelper(controller.getType())
				.needSetCommandsTitles(controller);
	}


	/**
	 * Only controllers that pass isRelay22, isRelaySonoffDual or isRelay220 are inspected. The
	 * first boolean-valued channel found returns true, and an empty collection returns false.
	 */
	static boolean isAnyRelayWithBooleanChannels(Collection<Controller> controllers) {
		for(Controller controller : controllers) {
			if (!ControllersHelper.isRelay22(controller)
					&& !ControllersHelper.isRelaySonoffDual(controller)
					&& !ControllersHelper.isRelay220(controller))
				continue;
			for(Channel channel : controller.getChannels()) {
				if (channel.getValue() instanceof Boolean)
					return true;
			}
		}

		return false;
	}

	/**
	 * Uses the same three relay checks as the method above. Keep the two lists identical, or
	 * detection and conversion will disagree about which controllers need it.
	 */
	static void changeChannelsTypeOfRelayFromBooleanToAnalog(Collection<Controller> controllers) {
		for(Controller controller : controllers) {
			if (!ControllersHelper.isRelay22(controller)
					&& !ControllersHelper.isRelaySonoffDual(controller)
					&& !ControllersHelper.isRelay220(controller))
				continue;
			changeChannelsTypeFromBooleanToAnalogIfNecessary(controller);
		}
	}

	/**
	 * Replacements are collected first and the channel list is swapped once after the loop, so the
	 * list being iterated is not changed mid-loop. Each boolean channel becomes an analog in or
	 * out channel, matching its own direction.
	 */
	private static void changeChannelsTypeFromBooleanToAnalogIfNecessary(Controller controller) {
		ArrayList<Channel> commandsChannels = new ArrayList<Channel>();
		for(Channel commandChannel : controller.getChannels()) {
			if (commandChannel.getValue() instanceof Boolean) {
				commandsChannels.add(ChannelsHelper.isInChannelByType(commandChannel.getChannelType())
						? ChannelsHelper.createAnalogInChannelByBooleanChannel(commandChannel)
						: ChannelsHelper.createAnalogOutChannelByBooleanChannel(commandChannel));
			}
		}
		// With no boolean channels the controller is left exactly as it was, and setChannels is
		// not called.
		if (commandsChannels.size() == 0)
			return;
		controller.setChannels(ChannelsHelper.replaceChannels(controller.getChannels(), commandsChannels));
	}

	/**
	 * Builds and returns a new set and leaves the given one unchanged. A controller is left out
	 * when its MAC matches any listed SSID after both are put through formatMac. With an empty
	 * SSID set every controller is kept, in the original order.
	 */
	static LinkedHashSet<Controller> removeNotControllersSsid(Set<String> controllersSsids, LinkedHashSet<Controller> controllers) {
		LinkedHashSet<Controller> controllers2 = new LinkedHashSet<Controller>();
		for(Controller controller : controllers) {
			boolean needRemove = false;
			for(String ssid : controllersSsids) {
				// replace removes every occurrence of the prefix, not only a leading one. Matching
				// continues over the remaining SSIDs even after a hit, which does not change the
				// result.
				String ssidCorrect = ssid.replace("STATION1M_", "");
				ssidCorrect = ControllersHelper.formatMac(ssidCorrect);
				// Both sides go through formatMac so that the raw SSID text and the stored MAC are
				// compared in the same form.
				if (ControllersHelper.formatMac(controller.getMAC()).equals(ssidCorrect)) {
					needRemove = true;
				}
			}
			if (!needRemove) {
				controllers2.add(controller);
			}
		}
		return controllers2;
	}
}
