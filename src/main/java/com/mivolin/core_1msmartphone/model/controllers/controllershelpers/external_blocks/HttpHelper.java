/*
 * Builds the help text shown for controller types that are driven over HTTP. getHelpInfo first
 * checks the type against a fixed set of HTTP types. For a match it joins a shared title and
 * common text with a channel description chosen per type. Any other type, or null, yields an empty
 * HelpInfo. All strings come from app resources through AppCore's context, so that context must be
 * available when getHelpInfo is called.
 */
package com.mivolin.core_1msmartphone.model.controllers.controllershelpers.external_blocks;

import com.mivolin.core_1msmartphone.AppCore;
import com.mivolin.core_1msmartphone.R;
import com.mivolin.core_1msmartphone.model.controllers.ControllerType;
import com.mivolin.core_1msmartphone.model.help_info.HelpInfo;

public class HttpHelper {
    private static final String TAG = "1m_cHttpHelper";
    private static final String TAG_LOG = "cHttpHelper ";

    /**
     * Checks null before the membership test, since the switch in getChannelsDescription would
     * throw on a null enum. The description is the common text directly followed by the per-type
     * channel text, with no separator added here.
     */
    public static HelpInfo getHelpInfo(ControllerType controllerType) {
        if (controllerType != null && isControllerTypeWithHttp(controllerType)) {
            String title = AppCore.getContext().getString(R.string.help_info_http_title);
            String description =
                    AppCore.getContext().getString(R.string.help_info_http_common_text) +
                            getChannelsDescription(controllerType);
            return new HelpInfo(title, description);
        }
        return HelpInfo.createEmpty();
    }

    /**
     * Must stay in step with the cases in getChannelsDescription. A type added here but not there
     * gets only the common text, because the switch default returns an empty string.
     */
    private static boolean isControllerTypeWithHttp(ControllerType controllerType) {
        return controllerType == ControllerType.RelaySonoff100Http ||
                controllerType == ControllerType.RelayTemperatureHumidityHttp ||
                controllerType == ControllerType.RelaySonoffPowerHttp ||
                controllerType == ControllerType.RelaySonoffPowerR2Http ||
                controllerType == ControllerType.RelaySonoffDualR2Http ||
                controllerType == ControllerType.RelaySonoff4ChHttp ||
                controllerType == ControllerType.SonoffRfBridgeHttp ||
                controllerType == ControllerType.SonoffRfBridgeIr;
    }

    private static String getChannelsDescription(ControllerType controllerType) {
        if (controllerType == null) {
            return "";
        }
        // Some types share one text: both power relay types map to the same channel description,
        // and both RF bridge types map to another.
        switch (controllerType) {
            case RelaySonoff100Http:
                return AppCore.getContext().getString(R.string.help_info_http_channels_sonoff_basic);
            case RelayTemperatureHumidityHttp:
                return AppCore.getContext().getString(R.string.help_info_http_channels_sonoff_th);
            case RelaySonoffPowerHttp:
            case RelaySonoffPowerR2Http:
                return AppCore.getContext().getString(R.string.help_info_http_channels_sonoff_power);
            case RelaySonoffDualR2Http:
                return AppCore.getContext().getString(R.string.help_info_http_channels_sonoff_dual_r2);
            case RelaySonoff4ChHttp:
                return AppCore.getContext().getString(R.string.help_info_http_channels_sonoff_4ch);
            case SonoffRfBridgeHttp:
            case SonoffRfBridgeIr:
                return AppCore.getContext().getString(R.string.help_info_http_channels_sonoff_rf_bridge);
            default:
                return "";
        }
    }
}
