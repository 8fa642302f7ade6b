/*
 * Builds the help popup content for controllers that are driven over HTTP. getHelpInfo first
 * checks the type against a fixed set of HTTP-capable types. For a type in that set, it joins a
 * common help text with a channel description chosen for that type. Any other type, or null, gets
 * HelpInfo.createEmpty(). Every string is read through App.getContext(), so the application
 * context must exist before these methods are called.
 */
package com.mivolin.imcontrollers.model.controllers.controllershelpers.external_blocks;

import com.mivolin.imcontrollers.App;
import com.mivolin.imcontrollers.R;
import com.mivolin.imcontrollers.model.controllers.ControllerType;
import com.mivolin.imcontrollers.model.help_info.HelpInfo;

public class HttpHelper {

    private static final String TAG = "1m_cHttpHelper";
    private static final String TAG_LOG = "cHttpHelper ";

    public static HelpInfo getHelpInfo(ControllerType controllerType) {

        // The null check runs first so that the membership test and the switch never see null; the
        // && stops evaluation early.
        if (controllerType != null && isControllerTypeWithHttp(controllerType)) {
            String title = App.getContext().getString(R.string.help_info_http_title);
            // The two resource strings are joined with no separator, so any spacing between them
            // must already be in the resources.
            String text = App.getContext().getString(R.string.help_info_http_common_text) + getChannelsDescription(controllerType);

            return new HelpInfo(title, text);
        }

        return HelpInfo.createEmpty();
    }

    private static boolean isControllerTypeWithHttp(ControllerType controllerType) {
        // This set and the switch in getChannelsDescription must list the same types. A type
        // listed here but missing below falls to the default case and gets only the common text.
        return controllerType == ControllerType.RelaySonoff100Http
                || controllerType == ControllerType.RelayTemperatureHumidityHttp
                || controllerType == ControllerType.RelaySonoffPowerHttp
                || controllerType == ControllerType.RelaySonoffPowerR2Http
                || controllerType == ControllerType.RelaySonoffDualR2Http
                || controllerType == ControllerType.RelaySonoff4ChHttp
                || controllerType == ControllerType.SonoffRfBridgeHttp
                || controllerType == ControllerType.SonoffRfBridgeIr;
    }

    private static String getChannelsDescription(ControllerType controllerType) {

        // Returns an empty string for null instead of failing in the switch, so the method can
        // also be called without the membership check.
        if (controllerType == null) {
            return "";
        }

        switch (controllerType) {

            case RelaySonoff100Http:
                return App.getContext().getString(R.string.help_info_http_channels_sonoff_basic);

            case RelayTemperatureHumidityHttp:
                return App.getContext().getString(R.string.help_info_http_channels_sonoff_th);

            // The two power models fall through to one shared channel description.
            case RelaySonoffPowerHttp:
            case RelaySonoffPowerR2Http:
                return App.getContext().getString(R.string.help_info_http_channels_sonoff_power);

            case RelaySonoffDualR2Http:
                return App.getContext().getString(R.string.help_info_http_channels_sonoff_dual_r2);

            case RelaySonoff4ChHttp:
                return App.getContext().getString(R.string.help_info_http_channels_sonoff_4ch);

            // The RF bridge and IR bridge types share the same channel description.
            case SonoffRfBridgeHttp:
            case SonoffRfBridgeIr:
                return App.getContext().getString(R.string.help_info_http_channels_sonoff_rf_bridge);

            default:
                return "";
        }
    }
}
