/*
 * Builds display strings for controller parameters and channels, mostly as a name on one line
 * followed by a bracketed summary on the next. The summary is the controller alias. For controller
 * types that carry channels group data, "/" and the channels group name are appended, looked up
 * through ChannelsGroupsManager by controller identifier and channel number. createParamLabel,
 * createChannelLabel and createSummaryForChannelLabel catch any exception, log it through
 * MivoLinLogWriter and return an empty string. The model and notification helpers fall back to a
 * resource string or to empty strings for null input.
 */
package com.mivolin.core_1msmartphone.model.controllers.controllershelper_utils;

import com.mivolin.core_1msmartphone.AppCore;
import com.mivolin.core_1msmartphone.R;
import com.mivolin.core_1msmartphone.model.channels.Channel;
import com.mivolin.core_1msmartphone.model.channels.channels_group.ChannelsGroup;
import com.mivolin.core_1msmartphone.model.channels.channels_group.ChannelsGroupsManager;
import com.mivolin.core_1msmartphone.model.controllers.Controller;
import com.mivolin.core_1msmartphone.model.controllers.ControllerType;
import com.mivolin.core_1msmartphone.model.controllers.ControllersHelper;
import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllersParameter;
import com.mivolin.core_1msmartphone.utils.log.MivoLinLogWriter;

public class ControllersLabelsHelper {
    private static final String TAG = "1m_cControllersLabelsHelper";
    private static final String TAG_LOG = "cControllersLabelsHelper ";

    /**
     * The label puts the parameter's title, or the default title when the title is empty, on the
     * first line and the controller alias in brackets below.
     */
    public static String createParamLabel(Controller controller, ControllersParameter controllersParam) {
        String paramTitle = "";

        try {
            paramTitle = controllersParam.getTitle();

            // A null title makes equals throw inside the try, so the whole label becomes empty
            // rather than falling back to a default title.
            if (paramTitle.equals("")) {
                // The default title may itself be empty, which gives a label of just a newline
                // followed by the bracketed alias.
                paramTitle = createDefaultParamTitle(controller, controllersParam);
            }

            String controllerAlias = controller.getAlias();

            paramTitle = createEntityLabelWithoutChannelsGroup(controllerAlias, paramTitle);
        }
        catch (Exception e) {
            paramTitle = "";

            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "createParamLabel() Exception = " + e);
        }

        return paramTitle;
    }

    private static String createDefaultParamTitle(Controller controller, ControllersParameter param) {
        String paramTitle = "";

        // parameter 7 of a controller with visual type 6 gets the "comfort" button title
        if ((param.getNumber() == 7) &&
                (ControllersHelper.getVisualTypeOfController(controller) == 6)) {
            paramTitle = AppCore.getContext().getString(R.string.controllers_but_comfort);
        }

        return paramTitle;
    }

    public static String createChannelLabel(Controller controller, Channel channel) {
        String channelLabel = "";

        try {
            String controllerAlias = controller.getAlias();

            // Controller types with channels group data get the alias plus the group name as their
            // summary; all other types get only the alias.
            if (ControllersHelper.isChannelsGroupsData(controller.getType())) {
                channelLabel = createChannelLabelWithChannelsGroup(controller, channel);
            }
            else {
                channelLabel = channel.getName();

                channelLabel = createEntityLabelWithoutChannelsGroup(controllerAlias, channelLabel);
            }
        }
        catch (Exception e) {
            channelLabel = "";

            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "createChannelLabel() Exception = " + e);
        }

        return channelLabel;
    }

    public static String createEntityLabelWithoutChannelsGroup(String entityAlias, String entityName) {
        String title = entityName;
        String summaryForTitle = createSummaryForChannelLabelWithoutChannelsGroup(entityAlias);

        // Example: alias "Kitchen" and name "Lamp" give "Lamp", a newline, then "(Kitchen)".
        title = title + "\n" + "(" + summaryForTitle + ")";

        return title;
    }

    private static String createChannelLabelWithChannelsGroup(Controller controller, Channel channel) {
        String title = channel.getName();
        String summaryForTitle = createSummaryForChannelLabelWithChannelsGroup(controller, channel);

        title = title + "\n" + "(" + summaryForTitle + ")";

        return title;
    }

    /**
     * Same content as the entity label but on one line, with a space instead of a newline before
     * the bracket.
     */
    public static String createChannelLabelWithControllerAlias_SingleLine(String controllerAlias, String channelName) {
        String title = channelName;
        String summaryForTitle = createSummaryForChannelLabelWithoutChannelsGroup(controllerAlias);

        title = title + " (" + summaryForTitle + ")";

        return title;
    }

    public static String createSummaryForChannelLabel(Controller controller, Channel channel) {
        String summary = "";

        // A null controller returns an empty summary before the try, without logging.
        if (controller == null) {
            return summary;
        }

        try {
            String controllerAlias = controller.getAlias();

            if (ControllersHelper.isChannelsGroupsData(controller.getType())) {
                summary = createSummaryForChannelLabelWithChannelsGroup(controller, channel);
            }
            else {
                summary = createSummaryForChannelLabelWithoutChannelsGroup(controllerAlias);
            }
        }
        catch (Exception e) {
            summary = "";

            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "createChannelLabel() Exception = " + e);
        }

        return summary;
    }

    private static String createSummaryForChannelLabelWithChannelsGroup(Controller controller, Channel channel) {
        String summaryForTitle = "";

        // Without a channel there is no group to look up, so only the alias is used.
        if (channel == null) {
            summaryForTitle = createSummaryForChannelLabelWithoutChannelsGroup(controller.getAlias());
        }
        else {
            ChannelsGroupsManager channelsGroupsManager = ChannelsGroupsManager.getInstance();
            ChannelsGroup channelsGroup =
                    channelsGroupsManager.getChannelsGroupOfChannel(controller.getIdentifier(),
                            channel.getNumber());
            String channelsGroupAddToTitle = "";

            // The group name is added only when the group does not hold exactly one channel.
            // Example: alias "Kitchen" and group "Lights" with three channels give
            // "Kitchen/Lights"; with a single channel the result is just "Kitchen".
            if ((channelsGroup != null) && (channelsGroup.channels.size() != 1)) {
                channelsGroupAddToTitle = "/" + channelsGroup.name;
            }

            summaryForTitle = controller.getAlias() + channelsGroupAddToTitle;
        }

        return summaryForTitle;
    }

    /**
     * Returns the channel name with its group name in brackets on the same line, without the
     * controller alias, for example "Lamp (Lights)". If either argument is null it returns an
     * empty string.
     */
    public static String createChannelLabelWithoutControllerAliasWithChannelsGroup_SingleLine(Controller controller, Channel channel) {
        String result = "";
        String channelName = "";
        String channelNameInBrackets = "";

        if ((controller != null) && (channel != null)) {
            ChannelsGroupsManager channelsGroupsManager = ChannelsGroupsManager.getInstance();
            ChannelsGroup channelsGroup =
                    channelsGroupsManager.getChannelsGroupOfChannel(controller.getIdentifier(),
                            channel.getNumber());

            channelName = channel.getName();
            if ((channelsGroup != null) && (channelsGroup.channels.size() != 1)) {
                channelNameInBrackets = " (" + channelsGroup.name + ")";
            }

            result = channelName + channelNameInBrackets;
        }

        return result;
    }

    /**
     * Uses the model label of the controller's type, and falls back to the generic device string
     * when the controller or its type is null or Undefined.
     */
    public static String getLabelOfModelOfController(Controller controller) {
        if (controller != null) {
            if ((controller.getType() != null) && (controller.getType() != ControllerType.Undefined)) {
                return controller.getType().getModelLabel();
            }
        }

        return AppCore.getContext().getString(R.string.device1m);
    }

    public static String createSignatureForNotification(String entityLabel, String controllerModelLabel) {
        if (entityLabel == null) {
            entityLabel = "";
        }

        if (controllerModelLabel == null) {
            controllerModelLabel = "";
        }

        // Null parts become empty strings, so two nulls still give " ()".
        String signatureForNotification = entityLabel + " (" + controllerModelLabel + ")";

        return signatureForNotification;
    }

    /**
     * The summary is the alias unchanged, and every label without channels group data goes through
     * this method, so changing the format here changes all of them.
     */
    private static String createSummaryForChannelLabelWithoutChannelsGroup(String controllerAlias) {
        String summaryForTitle = controllerAlias;

        return summaryForTitle;
    }
}
