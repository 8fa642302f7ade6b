/*
 * Builds display strings for controllers, parameters, channels and notifications by joining a
 * title with a bracketed suffix. Parameter labels go from createParamLabel to
 * createEntityLabelWithoutChannelsGroup to createSummaryForChannelLabelWithoutChannelsGroup. That
 * last method returns the alias as given, so the suffix is the controller alias.
 */
package com.mivolin.imcontrollers.model.controllers.controllershelper_utils;

import com.mivolin.core_1msmartphone.utils.log.MivoLinLogWriter;
import com.mivolin.imcontrollers.App;
import com.mivolin.imcontrollers.R;
import com.mivolin.imcontrollers.model.channels.Channel;
import com.mivolin.imcontrollers.model.controllers.Controller;
import com.mivolin.imcontrollers.model.controllers.ControllerType;
import com.mivolin.imcontrollers.model.controllers.parameters.ControllersParameter;

public class ControllersLabelsHelper
{
    private static final String TAG_LOG = "cControllersLabelsHelper ";
    private static final String TAG = "1m_cControllersLabelsHelper";

    /**
     * Falls back to the localized device1m string for a null controller, a null type or
     * ControllerType.Undefined, so getModelLabel is only reached for a defined type.
     */
    public static String getLabelOfModelOfController( Controller controller )
    {
        if (controller == null || controller.getType() == null || controller.getType() == ControllerType.Undefined)
            return App.getContext().getString( R.string.device1m );
        else
            return controller.getType().getModelLabel();
    }

    /**
     * Two-line form: paramTitle "Temp" with alias "Kitchen" gives "Temp\n(Kitchen)".
     */
    public static String createEntityLabelWithoutChannelsGroup( String controllerAlias, String paramTitle )
    {
        return paramTitle + "\n(" + createSummaryForChannelLabelWithoutChannelsGroup( controllerAlias ) + ")";
    }

    private static String createChannelLabelWithChannelsGroup( Controller controller, Channel channel )
    {
        String alias = createSummaryForChannelLabelWithChannelsGroup( controller, channel );

        return channel.getName() + "\n(" + alias + ")";
    }

    public static String createChannelLabelWithoutControllerAliasWithChannelsGroup_SingleLine(
            Controller controller, Channel channel )
    {
        return "";
    }

    /**
     * Single-line variant with a space instead of a newline: "Relay 1" and "Hall" give "Relay 1
     * (Hall)".
     */
    public static String createChannelLabelWithControllerAlias_SingleLine(
            String controllerAlias, String channelName )
    {
        String alias = createSummaryForChannelLabelWithoutChannelsGroup( controllerAlias );

        return channelName + " (" + alias + ")";
    }

    public static String createParamLabel( Controller controller, ControllersParameter parameter )
    {
        String paramLabel = "";

        // Any exception, such as one from a null parameter, title or controller, is logged and
        // leaves the label as the empty string.
        try
        {
            String paramTitle = parameter.getTitle();

            // An empty title is replaced by createDefaultParamTitle, which also returns an empty
            // string, so such a parameter ends up labelled "\n(alias)".
            if (paramTitle.equals( "" ))
                paramTitle = createDefaultParamTitle( controller, parameter );

            paramLabel = createEntityLabelWithoutChannelsGroup( controller.getAlias(), paramTitle );
        }
        catch (Exception e)
        {
            MivoLinLogWriter.getInstance().addLog( TAG_LOG + "createParamLabel() Exception = " + e );
        }

        return paramLabel;
    }

    private static String createDefaultParamTitle( Controller controller, ControllersParameter parameter )
    {
        return "";
    }

    private static String createSummaryForChannelLabelWithChannelsGroup( Controller controller, Channel channel )
    {
        return "";
    }

    private static String createSummaryForChannelLabelWithoutChannelsGroup( String controllerAlias )
    {
        return controllerAlias;
    }


    /**
     * Null pieces become empty strings, so two nulls give " ()" rather than an exception; "Door
     * open" with "Home" gives "Door open (Home)".
     */
    public static String createSignatureForNotification ( String content, String appName )
    {
        if ( content == null )
            content = "";

        if ( appName == null )
            appName = "";

        return content + " (" + appName + ")";
    }



}
