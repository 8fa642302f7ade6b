/*
 * Builds the help title and text shown for a controller's current mode. createHelpInfo takes the
 * mode number from the packed mode parameter and picks a per-type builder by controller type. Each
 * builder maps the mode number to a pair of shared lookups, and these turn an Android string
 * resource into text through the context from AppCore. Temperature/humidity types are forwarded
 * whole to HelpInfoModesRegulatorFactory, which also weighs the sensor type. A null or unlisted
 * type gives HelpInfo.createEmpty(), while an unknown mode for a listed type gives a HelpInfo with
 * empty title and text.
 */
package com.mivolin.core_1msmartphone.model.controllers.help_info_modes;

import com.mivolin.core_1msmartphone.AppCore;
import com.mivolin.core_1msmartphone.R;
import com.mivolin.core_1msmartphone.model.controllers.ControllerType;
import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllersParametersHelper;
import com.mivolin.core_1msmartphone.model.help_info.HelpInfo;

public class HelpInfoModesFactory {

    /**
     * modeParam is the raw packed parameter; most branches use only the extracted mode, and the
     * temperature/humidity branch uses the whole value.
     */
    public static HelpInfo createHelpInfo(ControllerType type, int modeParam) {

        // Checked before the switch because switching on a null enum throws NullPointerException.
        if (type == null) {
            return HelpInfo.createEmpty();
        }

        // mode is the part of modeParam that ControllersParametersHelper.getModeBits extracts; the
        // per-type builders switch on this number, not on the raw parameter.
        int mode = ControllersParametersHelper.getModeBits(modeParam);

        switch (type) {

            case RelaySonoffLed: {
                return createHelpInfo_SonoffLed(mode);
            }

            // These four types share one mode table: 0 relay, 1 motion, 2 door, 3 watering, and 10
            // to 15 regulator.
            case RelaySonoff100:
            case RelaySonoff100Http:
            case QiachipRelay:
            case BW_SS1:
                return createHelpInfo_Sonoff100(mode);

            case SonoffMini:
                return createHelpInfo_SonoffMini(mode);

            case SonoffR3:
                return createHelpInfo_SonoffR3(mode);

            case RelaySonoffR2Power:
                return createHelpInfo_SonoffR2Power(mode);

            case RelayTemperatureHumidity:
            case RelayTemperatureHumidityHttp:
                // Passes the raw modeParam, not mode, because the regulator factory derives both
                // the mode and a sensor type from it.
                return createHelpInfo_SonoffTH(modeParam);

            case SonoffSlampher:
            case SS311KWS:
                return createHelpInfo_SonoffSlampher(mode);

            // Every type not listed above gets the same empty help info as a null type.
            default:
                return HelpInfo.createEmpty();
        }
    }


    /**
     * Title and text come from the same mode, so the pair always describes one mode; this type
     * knows only mode 0 (dimmer) and mode 1 (motion).
     */
    private static HelpInfo createHelpInfo_SonoffLed(int mode) {
        String title = createTitle_SonoffLed(mode);
        String text = createText_SonoffLed(mode);
        return new HelpInfo(title, text);
    }

    private static String createTitle_SonoffLed(int mode) {
        switch (mode) {
            case 0:
                return createTitle_Dimmer(ControllerType.RelaySonoffLed);
            case 1:
                return createTitle_Motion(ControllerType.RelaySonoffLed);

            // Any other mode, such as 10, yields an empty string, and the HelpInfo is still built
            // from the empty pair rather than through createEmpty.
            default:
                return "";
        }
    }

    private static String createText_SonoffLed(int mode) {
        switch (mode) {
            case 0:
                return createDescription_Dimmer(ControllerType.RelaySonoffLed);
            case 1:
                return createDescription_Motion(ControllerType.RelaySonoffLed);

            default:
                return "";
        }
    }

    /**
     * Both RelayTemperatureHumidity and its Http variant arrive here and are forwarded as
     * RelayTemperatureHumidity, a case the regulator factory's switch accepts.
     */
    private static HelpInfo createHelpInfo_SonoffTH(int modeParam) {

        HelpInfo helpInfo = HelpInfoModesRegulatorFactory.createHelpInfo(
                ControllerType.RelayTemperatureHumidity, modeParam);

        return helpInfo;
    }


    /**
     * Same shape as every per-type builder: one title switch and one text switch over identical
     * mode cases.
     */
    private static HelpInfo createHelpInfo_SonoffMini(int mode) {
        String title = createTitle_SonoffMini(mode);
        String text = createText_SonoffMini(mode);
        return new HelpInfo(title, text);
    }

    /**
     * Modes 4 to 9 and anything above 15 have no case and fall to the empty default.
     */
    private static String createTitle_SonoffMini(int mode) {
        switch (mode) {
            case 0:
                return createTitle_Relay(ControllerType.SonoffMini);
            case 1:
                return createTitle_Motion(ControllerType.SonoffMini);
            case 2:
                return createTitle_Door(ControllerType.SonoffMini);
            case 3:
                return createTitle_Watering(ControllerType.SonoffMini);

            // All six regulator modes share one generic title here; the finer wet, dry, warm or
            // cold wording exists only in the regulator factory, for temperature/humidity types.
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
                return createTitle_Regulator(ControllerType.SonoffMini);

            default:
                return "";
        }
    }

    /**
     * Must list the same mode cases as createTitle_SonoffMini, or a mode could get a title with an
     * empty text or the reverse.
     */
    private static String createText_SonoffMini(int mode) {
        switch (mode) {
            case 0:
                return createDescription_Relay(ControllerType.SonoffMini);
            case 1:
                return createDescription_Motion(ControllerType.SonoffMini);
            case 2:
                return createDescription_Door(ControllerType.SonoffMini);
            case 3:
                return createDescription_Watering(ControllerType.SonoffMini);

            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
                return createDescription_Regulator(ControllerType.SonoffMini);

            default:
                return "";
        }
    }

    /**
     * Shared by RelaySonoff100, its Http variant, QiachipRelay and BW_SS1. The type handed to the
     * lookups is always RelaySonoff100, and the result does not depend on it because those lookups
     * ignore their argument.
     */
    private static HelpInfo createHelpInfo_Sonoff100(int mode) {
        String title = createTitle_Sonoff100(mode);
        String text = createText_Sonoff100(mode);
        return new HelpInfo(title, text);
    }

    private static String createTitle_Sonoff100(int mode) {
        switch (mode) {
            case 0:
                return createTitle_Relay(ControllerType.RelaySonoff100);
            case 1:
                return createTitle_Motion(ControllerType.RelaySonoff100);
            case 2:
                return createTitle_Door(ControllerType.RelaySonoff100);
            case 3:
                return createTitle_Watering(ControllerType.RelaySonoff100);

            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
                return createTitle_Regulator(ControllerType.RelaySonoff100);

            default:
                return "";
        }
    }

    private static String createText_Sonoff100(int mode) {
        switch (mode) {
            case 0:
                return createDescription_Relay(ControllerType.RelaySonoff100);
            case 1:
                return createDescription_Motion(ControllerType.RelaySonoff100);
            case 2:
                return createDescription_Door(ControllerType.RelaySonoff100);
            case 3:
                return createDescription_Watering(ControllerType.RelaySonoff100);

            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
                return createDescription_Regulator(ControllerType.RelaySonoff100);

            default:
                return "";
        }
    }

    /**
     * Same mode table as the other relay builders; for example, mode 2 returns the door title and
     * door text.
     */
    private static HelpInfo createHelpInfo_SonoffR3(int mode) {
        String title = createTitle_SonoffR3(mode);
        String text = createText_SonoffR3(mode);
        return new HelpInfo(title, text);
    }

    /**
     * Passes RelaySonoff100 rather than SonoffR3 to the lookups; every lookup ends in its default
     * branch, so the type has no effect on the returned text.
     */
    private static String createTitle_SonoffR3(int mode) {
        switch (mode) {
            case 0:
                return createTitle_Relay(ControllerType.RelaySonoff100);
            case 1:
                return createTitle_Motion(ControllerType.RelaySonoff100);
            case 2:
                return createTitle_Door(ControllerType.RelaySonoff100);
            case 3:
                return createTitle_Watering(ControllerType.RelaySonoff100);

            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
                return createTitle_Regulator(ControllerType.RelaySonoff100);

            default:
                return "";
        }
    }

    private static String createText_SonoffR3(int mode) {
        switch (mode) {
            case 0:
                return createDescription_Relay(ControllerType.RelaySonoff100);
            case 1:
                return createDescription_Motion(ControllerType.RelaySonoff100);
            case 2:
                return createDescription_Door(ControllerType.RelaySonoff100);
            case 3:
                return createDescription_Watering(ControllerType.RelaySonoff100);

            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
                return createDescription_Regulator(ControllerType.RelaySonoff100);

            default:
                return "";
        }
    }

    /**
     * Same mode table as the other relays: mode 3 gives the watering pair, and mode 12 gives the
     * generic regulator pair.
     */
    private static HelpInfo createHelpInfo_SonoffR2Power(int mode) {
        String title = createTitle_SonoffR2Power(mode);
        String text = createText_SonoffR2Power(mode);
        return new HelpInfo(title, text);
    }

    private static String createTitle_SonoffR2Power(int mode) {
        switch (mode) {
            case 0:
                return createTitle_Relay(ControllerType.RelaySonoffR2Power);
            case 1:
                return createTitle_Motion(ControllerType.RelaySonoffR2Power);
            case 2:
                return createTitle_Door(ControllerType.RelaySonoffR2Power);
            case 3:
                return createTitle_Watering(ControllerType.RelaySonoffR2Power);

            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
                return createTitle_Regulator(ControllerType.RelaySonoffR2Power);

            default:
                return "";
        }
    }

    private static String createText_SonoffR2Power(int mode) {
        switch (mode) {
            case 0:
                return createDescription_Relay(ControllerType.RelaySonoffR2Power);
            case 1:
                return createDescription_Motion(ControllerType.RelaySonoffR2Power);
            case 2:
                return createDescription_Door(ControllerType.RelaySonoffR2Power);
            case 3:
                return createDescription_Watering(ControllerType.RelaySonoffR2Power);

            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
                return createDescription_Regulator(ControllerType.RelaySonoffR2Power);

            default:
                return "";
        }
    }

    /**
     * Serves both SonoffSlampher and SS311KWS.
     */
    private static HelpInfo createHelpInfo_SonoffSlampher(int mode) {
        String title = createTitle_SonoffSlampher(mode);
        String text = createText_SonoffSlampher(mode);
        return new HelpInfo(title, text);
    }

    /**
     * Only modes 0 to 2 exist here, so watering (3) and regulator modes 10 to 15 give empty
     * strings.
     */
    private static String createTitle_SonoffSlampher(int mode) {
        switch (mode) {
            case 0:
                return createTitle_Relay(ControllerType.SonoffSlampher);
            case 1:
                return createTitle_Motion(ControllerType.SonoffSlampher);
            case 2:
                return createTitle_Door(ControllerType.SonoffSlampher);

            default:
                return "";
        }
    }

    private static String createText_SonoffSlampher(int mode) {
        switch (mode) {
            case 0:
                return createDescription_Relay(ControllerType.SonoffSlampher);
            case 1:
                return createDescription_Motion(ControllerType.SonoffSlampher);
            case 2:
                return createDescription_Door(ControllerType.SonoffSlampher);

            default:
                return "";
        }
    }

    /**
     * The resource id is fixed: RelaySonoffLed and every other type share the default branch, so
     * the -1 start value is always replaced before getString runs. Every lookup below follows the
     * same pattern.
     */
    private static String createTitle_Dimmer(ControllerType controllerType) {
        int id = -1;
        switch (controllerType) {
            case RelaySonoffLed:
            default:
                id = R.string.help_info_mode_dimmer_title;
                break;
        }
        // Context.getString resolves the id for the current locale, so the text follows the device
        // language; AppCore's context must be available whenever help info is built.
        return AppCore.getContext().getString(id);
    }

    private static String createTitle_Motion(ControllerType controllerType) {
        int id = -1;
        switch (controllerType) {
            case RelaySonoffLed:
            default:
                id = R.string.help_info_mode_motion_title;
                break;
        }
        return AppCore.getContext().getString(id);
    }

    /**
     * No type-specific case exists, so the controllerType argument never changes the door title.
     */
    private static String createTitle_Door(ControllerType controllerType) {
        int id = -1;
        switch (controllerType) {
            default:
                id = R.string.help_info_mode_door_title;
                break;
        }
        return AppCore.getContext().getString(id);
    }

    /**
     * The relay title is the one used by mode 0 in every builder except the one for
     * RelaySonoffLed.
     */
    private static String createTitle_Relay(ControllerType controllerType) {
        int id = -1;
        switch (controllerType) {
            default:
                id = R.string.help_info_mode_relay_title;
                break;
        }
        return AppCore.getContext().getString(id);
    }

    private static String createTitle_Watering(ControllerType controllerType) {
        int id = -1;
        switch (controllerType) {
            default:
                id = R.string.help_info_mode_watering_title;
                break;
        }
        return AppCore.getContext().getString(id);
    }

    private static String createTitle_Regulator(ControllerType controllerType) {
        int id = -1;
        switch (controllerType) {
            case RelaySonoffLed:
            default:
                id = R.string.help_info_mode_regulator_title;
                break;
        }
        return AppCore.getContext().getString(id);
    }

    /**
     * Description lookups mirror the title lookups one for one, each reading the matching _text
     * resource instead of the _title one.
     */
    private static String createDescription_Dimmer(ControllerType controllerType) {
        int id = -1;
        switch (controllerType) {
            case RelaySonoffLed:
            default:
                id = R.string.help_info_mode_dimmer_text;
                break;
        }
        return AppCore.getContext().getString(id);
    }

    private static String createDescription_Motion(ControllerType controllerType) {
        int id = -1;
        switch (controllerType) {
            case RelaySonoffLed:
            default:
                id = R.string.help_info_mode_motion_text;
                break;
        }
        return AppCore.getContext().getString(id);
    }

    /**
     * As with the door title, every controller type gets this same text.
     */
    private static String createDescription_Door(ControllerType controllerType) {
        int id = -1;
        switch (controllerType) {
            default:
                id = R.string.help_info_mode_door_text;
                break;
        }
        return AppCore.getContext().getString(id);
    }

    private static String createDescription_Relay(ControllerType controllerType) {
        int id = -1;
        switch (controllerType) {
            default:
                id = R.string.help_info_mode_relay_text;
                break;
        }
        return AppCore.getContext().getString(id);
    }

    private static String createDescription_Watering(ControllerType controllerType) {
        int id = -1;
        switch (controllerType) {
            default:
                id = R.string.help_info_mode_watering_text;
                break;
        }
        return AppCore.getContext().getString(id);
    }

    private static String createDescription_Regulator(ControllerType controllerType) {
        int id = -1;
        switch (controllerType) {
            case RelaySonoffLed:
            default:
                id = R.string.help_info_mode_regulator_text;
                break;
        }
        return AppCore.getContext().getString(id);
    }
}
