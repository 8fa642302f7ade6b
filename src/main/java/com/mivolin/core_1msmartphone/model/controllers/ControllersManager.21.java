package com.mivolin.core_1msmartphone.model.controllers;
import com.mivolin.core_1msmartphone.control.Control;
import com.mivolin.core_1msmartphone.control.ModelListener;
import com.mivolin.core_1msmartphone.control.ui_listeners.OnChannelsAndParamsChangeListener;
import com.mivolin.core_1msmartphone.model.channels.ChannelsHelper;
import com.mivolin.core_1msmartphone.model.channels.allowable_values.ChannelAllowableValue;
import com.mivolin.core_1msmartphone.model.channels.channels_group.ChannelsGroup;
import com.mivolin.core_1msmartphone.model.channels.channels_group.ChannelsGroupHelper;
import com.mivolin.core_1msmartphone.model.channels.channels_group.ChannelsGroupType;
import com.mivolin.core_1msmartphone.model.channels.channels_group.ChannelsGroupsManager;
import com.mivolin.core_1msmartphone.model.components.DaemonThread;
import com.mivolin.core_1msmartphone.model.controllers.controlgroups.ControlGroupChannelsListener;
import com.mivolin.core_1msmartphone.model.controllers.controller_identifier.ControllerIdentifier;
import com.mivolin.core_1msmartphone.model.controllers.controller_identifier.ControllerIdentifierUtils;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.ControllerHelperRfIrBase;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.ControllersHelpersFactory;
import com.mivolin.core_1msmartphone.model.controllers.db.ControllersDbManager;
import com.mivolin.core_1msmartphone.model.controllers.ip_data.IpData;
import com.mivolin.core_1msmartphone.model.controllers.mode.DirectControlModeListener;
import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllerParametersListener;
import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllersParametersHelper;
import com.mivolin.core_1msmartphone.model.controllers.systems.ControllersSystemListener;
import com.mivolin.core_1msmartphone.model.network.WiFiScanListener;
import com.mivolin.core_1msmartphone.model.network.udp.ReceivingUDPDataListener;
import com.mivolin.core_1msmartphone.model.protocols.UDPPacket;
import com.mivolin.core_1msmartphone.model.protocols.UDPPacket_v1;
import com.mivolin.core_1msmartphone.model.universal_key.UniversalKeyHelper_ControllerIdentifier;
import com.mivolin.core_1msmartphone.model.voice.VoiceData;
import com.mivolin.core_1msmartphone.utils.CollectionHelper;
import com.mivolin.core_1msmartphone.utils.log.MivoLinLogWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArraySet;

public class ControllersManager   implements WiFiScanListener,
                                             ReceivingUDPDataListener,
                                             ControllerParametersListener,
                                             IDirectControlListener,
                                             ControllersSystemListener,
                                             DirectControlModeListener,
                                             ControlGroupChannelsListener,
                                             ModelListener
{
    private ActivationChannelWaiter activationChannelWaiter;
    /**
     * This is a copy-on-write set, so contains() checks from other threads need no locking.
     * Changes from the user are sent only to controllers in this set.
     */
    private final CopyOnWriteArraySet<ControllerIdentifier> ACTIVE_CONTROLLERS_OF_ACTIVE_SYSTEM = new CopyOnWriteArraySet<>();
    /**
     * An empty key stands for "no active system"; this key is passed on when groups are created.
     */
    private String activeSystemKey = "";

    /**
     * An unknown controller is dropped without a log entry, unlike in
     * handleGroupsDataFromController().
     */
    private void handleCommandChannelsSettings_GroupsInfo( UDPPacket updPacket,
                                                           ControllerIdentifier controllerIdentifier )
    {
        Controller controller = getControllerByIdentifier( controllerIdentifier );

        if ( controller == null )
        {
            return;
        }

        // The helper depends on the controller type, so packet parsing follows that type's layout.
        ControllerHelperRfIrBase helper = ControllersHelpersFactory.getRfIrHelper( controller.getType() );

        LinkedHashMap<Integer, Byte> groupsNumbersByChannelsNumbers = updPacket.getGroupsIdsByChannelsNumbers( helper );
        LinkedHashMap<Byte, Integer> codesOfGroupsTypesByGroupsNumbers = updPacket.getCodesOfGroupsTypesByGroupsNumbers( helper );
        LinkedHashMap<Integer,Boolean>  isInChannelTypeByChannelsNumbers = updPacket.getIsInChannelTypeByChannelsNumbers( helper );
        LinkedHashMap<Integer, Boolean> isChannelAddedByChannelsNumbers = updPacket.getIsChannelAddedByChannelsNumbers( helper );

        MivoLinLogWriter.getInstance().addLog( "ControllersManager handleCommandChannelsSettings_GroupsInfo() " +
                "controllerIdentifier = " + controllerIdentifier + ", mac = " + controller.getMAC() +
                ", groupsNumbersByChannelsNumbers = " + groupsNumbersByChannelsNumbers +
                ", codesOfGroupsTypesByGroupsNumbers = " + codesOfGroupsTypesByGroupsNumbers +
                ", isInChannelTypeByChannelsNumbers = " + isInChannelTypeByChannelsNumbers +
                ", isChannelAddedByChannelsNumbers = " + isChannelAddedByChannelsNumbers
        );

        handleGroupsDataFromController( controllerIdentifier, groupsNumbersByChannelsNumbers, codesOfGroupsTypesByGroupsNumbers, isInChannelTypeByChannelsNumbers, isChannelAddedByChannelsNumbers );
    }

    private void handleGroupsDataFromController( final ControllerIdentifier controllerIdentifier,
                                                 final LinkedHashMap<Integer, Byte> groupsNumbersByChannelsNumbers,
                                                 LinkedHashMap<Byte, Integer> codesOfGroupsTypesByGroupsNumbers,
                                                 Map<Integer, Boolean>  isInChannelTypeByChannelsNumbers,
                                                 Map<Integer, Boolean> isChannelAddedByChannelsNumbers
    )
    {
        Controller controller = getControllerByIdentifier( controllerIdentifier );

        if ( controller == null )
        {
            MivoLinLogWriter.getInstance().addLog( "ControllersManager handleGroupsDataFromController() RETURN, controller == NULL, controllerIdentifier = " + controllerIdentifier );
            return;
        }

        LinkedHashSet<OnChannelsAndParamsChangeListener> listenersForController = getChannelListeners( controllerIdentifier );

        // This runs before the group handling, so the parameters sent next already carry the
        // deactivations.
        boolean anyChannelsNonActive = setChannelsAsNotActivatedForNotAddedChannels( controller, isChannelAddedByChannelsNumbers );
        if ( anyChannelsNonActive )
        {
            // каналы, не добавленные в контроллер, сняты с активации — отправляем обновлённые параметры
            Map<Integer,Integer> controllerParams = ControllersParametersHelper.getParamsAsMap( controller.getParameters() );
            MivoLinLogWriter.getInstance().addLog( "ControllersManager handleGroupsDataFromController() call sendOnlyHardwareParamsValues() controllerIdentifier = " + controllerIdentifier + ", mac = " + controller.getMAC() + ", params = " + controllerParams );
            sendOnlyHardwareParamsValues( controllerIdentifier, controllerParams );
        }

        // The extended map is used both for creating groups and for the type lookup below, so both
        // steps see the same set of groups.
        LinkedHashMap<Byte, Integer> codesOfGroupsTypesByGroupsNumbers_withAdditional = ChannelsGroupHelper.setChannelGroupStandardForAbsentTypes( codesOfGroupsTypesByGroupsNumbers, groupsNumbersByChannelsNumbers );

        LinkedHashSet<String> keysOfNewChannelsGroups = ChannelsGroupsManager.getInstance().addChannelsGroupsIfNecessaryAndReturnKeysOfNewGroups_GateRf( controller, activeSystemKey,
                                                                                                                                                          codesOfGroupsTypesByGroupsNumbers_withAdditional, groupsNumbersByChannelsNumbers );
        // если созданы группы, то надо сохранить контроллер и оповестить слушателей
        if ( keysOfNewChannelsGroups.size() > 0 )
        {
            MivoLinLogWriter.getInstance().addLog( "ControllersManager handleGroupsDataFromController() keysOfNewChannelsGroups.size = " + keysOfNewChannelsGroups.size() );
            storeControllerInDb( controller );

            // Null entries in the listener set are skipped here and in the loops below.
            for ( final OnChannelsAndParamsChangeListener listener: listenersForController )
            {
                if ( listener != null )
                {
                    Control.getInstance().onAddedChannelsGroups( listener, keysOfNewChannelsGroups );
                }
            }
        }

        Collection<String> keysOfFailedGroups = ChannelsGroupsManager.getInstance().getKeysOfFailedGroups_GateRfIf( controller, groupsNumbersByChannelsNumbers, isInChannelTypeByChannelsNumbers, isChannelAddedByChannelsNumbers );
        if ( keysOfFailedGroups.size() > 0 )
        {
            ControllerHelperRfIrBase helper = ControllersHelpersFactory.getRfIrHelper( controller.getType() );
            LinkedHashSet<Integer> numbersOfNotAddedChannels = helper.getNumbersOfNotAddedChannels( controller.getParameters() );
            // From here on the collection holds only groups that could not be recreated. Listeners
            // and the final channel-state request see this reduced set. If every group was
            // recreated, the controller is still stored, but listeners get an empty collection.
            keysOfFailedGroups = ChannelsGroupsManager.getInstance().tryRecreateGroupsWithNotAddedChannelsAndReturnKeysOfNotRecreatedGroups_GateRf( keysOfFailedGroups, numbersOfNotAddedChannels );
            // удаляем из параметров контроллера ключи неудачных групп, которые не удалось пересоздать
            for ( String key: keysOfFailedGroups )
            {
                helper.removeKeyOfChannelsGroup( controller.getParameters(), key );
            }

            storeControllerInDb( controller );

            for ( final OnChannelsAndParamsChangeListener listener: listenersForController )
            {
                if ( listener != null )
                {
                    Control.getInstance().onChannelsGroupsFailed( listener, keysOfFailedGroups );
                }
            }
        }


        LinkedHashMap<Byte, ChannelsGroupType> typesByCodesOfGroupsTypes = ChannelsGroupHelper.getTypesByCodesInMapValues( codesOfGroupsTypesByGroupsNumbers_withAdditional );

        // типы новых групп по их Id
        LinkedHashMap<Byte, ChannelsGroupType> typesByNewGroupsIds = ChannelsGroupsManager.getInstance().getGroupsTypesByIdsOfNewGroups( controller, groupsNumbersByChannelsNumbers, typesByCodesOfGroupsTypes );

        if ( typesByNewGroupsIds.size() > 0 )
        {
            for ( final OnChannelsAndParamsChangeListener listener: listenersForController )
            {
                if ( listener != null )
                {
                    Control.getInstance().onGetIdsOfNewChannelsGroups( listener, controller, typesByNewGroupsIds, groupsNumbersByChannelsNumbers, isInChannelTypeByChannelsNumbers, activeSystemKey );
                }
            }
        }

        // если удалились неудачные группы или добавились новые, запрашиваем состояние каналов
        if ( keysOfFailedGroups.size() > 0 || typesByNewGroupsIds.size() > 0 )
        {
            getChannelsState( controllerIdentifier, true );
        }
    }

    /**
     * A channel missing from the map counts as not added. For example, activated {1, 2} with map
     * {1: true} marks channel 2 not added and unactivated, and returns true. An empty map
     * deactivates every activated channel.
     */
    private boolean setChannelsAsNotActivatedForNotAddedChannels( Controller controller, Map<Integer,Boolean> isChannelAddedByChannelsNumbers )
    {
        ControllerHelperRfIrBase helper = ControllersHelpersFactory.getRfIrHelper( controller.getType() );
        LinkedHashSet<Integer> numbersOfActivatedChannels = helper.getNumbersOfActivatedChannels( controller.getParameters() );
        boolean anyChannelsDeactivated = false;

        for ( Integer channelNumber: numbersOfActivatedChannels )
        {
            if ( channelNumber == null )
            {
                // A null channel number is looked up, and written back, as -1.
                channelNumber = -1;
            }

            Boolean channelIsAdded = isChannelAddedByChannelsNumbers.get( channelNumber );
            channelIsAdded = channelIsAdded == null ? false : channelIsAdded;

            if ( !channelIsAdded )
            {
                anyChannelsDeactivated = true;
                helper.setChannelAsNotAdded( controller.getParameters(), channelNumber );
                helper.setChannelAsUnactivated( controller.getParameters(), channelNumber );
            }
        }

        return anyChannelsDeactivated;
    }

    /**
     * This only starts waiting; the results are handled when they arrive.
     */
    private void handleCommandChannelsSettings_ChannelsActivationOrResetResults( ControllerIdentifier controllerId )
    {
        startWaitForActivationChannelResult( controllerId );
    }

    /**
     * These values mean "no command pending". Type -1 matches none of 0, 1 or 3, so
     * isChannelsActivationCommandDone() returns false for both states. The empty array makes
     * handleResultOfActivationChannelCommand() drop every result.
     */
    private ControllerIdentifier controllerIdentifierForActivationChannel = ControllerIdentifierUtils.createUndefined();
    private byte commandTypeForActivationChannel = -1;
    private boolean needWorkActivationChannelHandler;
    private byte[] channelsNumbersModelForActivation = new byte[0];

    /**
     * Each call creates a new waiter and overwrites the field; a previous waiter is not stopped
     * here. The flag is set before start(), and only stopWaitForActivationChannelResult() clears
     * it again.
     */
    private void startWaitForActivationChannelResult( ControllerIdentifier controllerId )
    {
        activationChannelWaiter = new ActivationChannelWaiter();
        activationChannelWaiter.setName( "ActivationChannelWaiter" );
        activationChannelWaiter.setControllerIdentifier( controllerId );
        needWorkActivationChannelHandler = true;

        activationChannelWaiter.start();
    }

    private void stopWaitForActivationChannelResult()
    {
        needWorkActivationChannelHandler = false;
    }

    // тип команды: 0 — деактивация, 1 и 3 — активация
    private boolean isChannelsActivationCommandDone( boolean isActivated )
    {
        byte commandType = this.commandTypeForActivationChannel;
        // For example, type 3 with isActivated true gives true, and type 0 with isActivated true
        // gives false. The value is read once into a local, so both checks see the same type.
        return isActivated && ( commandType == 1 || commandType == 3 ) ||
                !isActivated && commandType == 0;
    }

    private void handleResultOfActivationChannelCommand( int channelNumberModel, byte resultsOfActivationChannelCommand )
    {
        // Results for channels outside the current command are ignored. After a reset the array is
        // empty, so late results are dropped as well.
        if ( !CollectionHelper.isArrayContains_Integer( channelsNumbersModelForActivation, channelNumberModel ) )
        {
            MivoLinLogWriter.getInstance().addLog( "ControllersManager handleResultOfActivationChannelCommand() RETURN, channelNumberModel = " + channelNumberModel + ", channelsNumbersModelForActivation = " + Arrays.toString( channelsNumbersModelForActivation ) );
            return;
        }
        MivoLinLogWriter.getInstance().addLog( "ControllersManager handleResultOfActivationChannelCommand() channelNumberModel = " + channelNumberModel + ", result = " + resultsOfActivationChannelCommand );

        // результат: 1 — успешно, 0 — ошибка
        switch ( resultsOfActivationChannelCommand )
        {
            case 1:
            {
                onActivationChannelCommandSuccess( channelNumberModel );
                break;
            }
            case 0:
            {
                onActivationChannelCommandFailed();
                break;
            }
            default:
            {
                MivoLinLogWriter.getInstance().addLog( "ControllersManager handleResultOfActivationChannelCommand() DO NOTHING, channelNumberModel = " + channelNumberModel + ", result = " + resultsOfActivationChannelCommand );
            }
        }

        // The key is cleared only after the switch, because onActivationChannelCommandSuccess()
        // reads it to decide whether to remove the group. It is cleared for every result that
        // reaches this point, including unknown codes, so a later deactivation will not remove
        // that group.
        mKeyOfRemovingChannelsGroup = "";
    }

    private void onActivationChannelCommandSuccess( int channelNumberModel )
    {
        MivoLinLogWriter.getInstance().addLog( "ControllersManager onActivationChannelCommandSuccess() controllerIdentifierForActivationChannel = " + controllerIdentifierForActivationChannel + ", channelsNumbersModelForActivation = " + Arrays.toString( channelsNumbersModelForActivation ) + ", commandTypeForActivationChannel = " + commandTypeForActivationChannel + ", channelNumberModel = " + channelNumberModel);
        Controller controller = getControllerByIdentifier( controllerIdentifierForActivationChannel );

        if ( controller == null )
        {
            MivoLinLogWriter.getInstance().addLog( "ControllersManager onActivationChannelCommandSuccess() RETURN, controller == NULL, controllerIdentifierForActivationChannel = " + controllerIdentifierForActivationChannel );

            return;
        }

        // Results arrive in model numbering, but the group lookup below takes the UI channel
        // number.
        int channelNumberUI = ChannelsHelper.convertModelChannelNumberToUiChannelNumber( channelNumberModel );

        switch ( commandTypeForActivationChannel )
        {
            case 1:
            case 3:
            {
                Control.getInstance().onChannelActivated();

                break;
            }
            case 0:
            {
                Control.getInstance().onChannelDeactivated();

                // если канал деактивирован при удалении его группы, удаляем группу
                ChannelsGroup groupOfChannel = ChannelsGroupsManager.getInstance().getChannelsGroupOfChannel( controllerIdentifierForActivationChannel, channelNumberUI );
                MivoLinLogWriter.getInstance().addLog( "ControllersManager onActivationChannelCommandSuccess() mKeyOfRemovingChannelsGroup = " + mKeyOfRemovingChannelsGroup + ", channelsGroup.key = " + (groupOfChannel == null ? "NULL" : groupOfChannel.key) );
                // The group is removed only when the deactivated channel belongs to the group
                // currently being removed. Other deactivations leave the groups unchanged.
                if ( groupOfChannel != null && groupOfChannel.key.equals( mKeyOfRemovingChannelsGroup ) )
                {
                    MivoLinLogWriter.getInstance().addLog( "ControllersManager onActivationChannelCommandSuccess() call removeChannelsGroupWithOptionalSendCommandToDevice_GateRf()" );

                    removeChannelsGroupWithOptionalSendCommandToDevice_GateRf( controllerIdentifierForActivationChannel, groupOfChannel.key );
                }

                break;
            }
        }

        // The controller is stored for every command type that reaches here, even types that match
        // no case.
        storeControllerInDb( controller );

        resetActivationChannelsObjects();
    }

    /**
     * On failure the controller is not stored, only the pending-command state is reset.
     */
    private void onActivationChannelCommandFailed()
    {
        MivoLinLogWriter.getInstance().addLog( "ControllersManager onActivationChannelCommandFailed() controllerIdentifierForActivationChannel = " + controllerIdentifierForActivationChannel + ", channelsNumbersModelForActivation = " + Arrays.toString( channelsNumbersModelForActivation ) + ", commandTypeForActivationChannel = " + commandTypeForActivationChannel);
        Control.getInstance().onCommandOfActivationChannelFailed();
        resetActivationChannelsObjects();
    }

    /**
     * This does not touch mKeyOfRemovingChannelsGroup; that key is cleared in
     * handleResultOfActivationChannelCommand() instead.
     */
    private void resetActivationChannelsObjects()
    {
        MivoLinLogWriter.getInstance().addLog( "ControllersManager resetActivationChannelsObjects() " );
        controllerIdentifierForActivationChannel = ControllerIdentifierUtils.createUndefined();
        channelsNumbersModelForActivation = new byte[0];
        commandTypeForActivationChannel = -1;
    }

    private ControllingType controllingType;

    private void handleCommandChannelsAllowableValues( UDPPacket_v1 updPacket )
    {
        // The controlling type is set before the active-system check, so it changes even for
        // packets that are then ignored.
        controllingType = ControllingType.Direct;

        String mac = ControllersHelper.formatMac( updPacket.getResponseMac() );

        if ( !isUpdPacketOfActiveSystem( updPacket ) )
        {
            MivoLinLogWriter.getInstance().addLog( "ControllersManager handleCommandChannelsAllowableValues() updPacket of not active system" );
            return;
        }

        ControllerIdentifier controllerIdentifier = getIdentifierOfControllerByMacOfActiveSystem( mac );
        onReceiveDataFromController( controllerIdentifier );

        Controller controller = getControllerByIdentifier( controllerIdentifier );

        // The old values are copied before they are removed from the database, so the packet
        // parser can still use them. If the controller is unknown, the old map stays empty.
        LinkedHashMap<Integer, ArrayList<ChannelAllowableValue>> allowableValuesOfChannels_Old = new LinkedHashMap<>();
        if ( controller != null )
        {
            allowableValuesOfChannels_Old.putAll( controller.getAllowableValuesOfChannels_Str() );
        }

        LinkedHashMap<Integer, String> tagsOfAvailableValuesByChannelsNumbers = ControllersHelper.getDefaultTagsOfAvailableValuesByChannelsNumbers( controller );

        removeAllAllowableChannelsValues_Str( controllerIdentifier );

        saveAllowableChannelsValues_Str( controllerIdentifier, updPacket.getAllowedChannelsValues( allowableValuesOfChannels_Old, tagsOfAvailableValuesByChannelsNumbers ) );
    }

    private void removeAllAllowableChannelsValues_Str( ControllerIdentifier controllerIdentifier )
    {
        String keyForController = UniversalKeyHelper_ControllerIdentifier.createKeyForControllerWithoutModeAndMac( controllerIdentifier );

        ControllersDbManager.getInstance().removeAllAllowableChannelsValuesStrOfController( keyForController );
    }

    private void saveAllowableChannelsValues_Str( ControllerIdentifier controllerIdentifier, LinkedHashMap<Integer,ArrayList<ChannelAllowableValue>> valuesOfChannels )
    {
        String keyForController = UniversalKeyHelper_ControllerIdentifier.createKeyForControllerWithoutModeAndMac( controllerIdentifier );

        ControllersDbManager.getInstance().saveAllowableChannelsValues_Str( keyForController, valuesOfChannels );

        // The controllers are reloaded after saving, so objects in memory carry the new allowable
        // values.
        updateControllersFromDb();
    }


    /**
     * This is set while a group is being removed and is read when its channel's deactivation
     * succeeds.
     */
    private  String mKeyOfRemovingChannelsGroup = ""; // ключ группы каналов, удаляемой в данный момент

    @Override
    public void onTryChangeIpDataByUser( ControllerIdentifier controllerIdentifier, IpData ipData )
    {
        if ( getControllerByIdentifier( controllerIdentifier ) == null )
        {
            MivoLinLogWriter.getInstance().addLog( "ControllersManager onTryChangeIpDataByUser() RETURN, controller == NULL, controllerIdentifier = " + controllerIdentifier );
            return;
        }

        // For a known controller outside the active set, the change is dropped without a log
        // entry. The same holds for the parameter and channel changes below.
        if ( ACTIVE_CONTROLLERS_OF_ACTIVE_SYSTEM.contains( controllerIdentifier ) )
        {
            sendIpData( controllerIdentifier, ipData );
        }
    }

    @Override
    public void onTryChangeControllerParametersByUser( ControllerIdentifier controllerIdentifier, Map<Integer, Integer> changedParams )
    {
        Controller controller = getControllerByIdentifier( controllerIdentifier );

        if ( controller == null )
        {
            MivoLinLogWriter.getInstance().addLog( "ControllersManager onTryChangeControllerParametersByUser() RETURN, controller == NULL, controllerIdentifier = " + controllerIdentifier );
            return;
        }

        // Only the changed parameter numbers are taken from the controller, overwritten with the
        // new values, and then filtered to hardware ones. For example, changedParams {5: 1} sends
        // parameter 5 as 1, and only if 5 is a hardware parameter.
        Map<Integer, Integer> onlyHardwareParams = ControllersParametersHelper.getOnlyHardwareParams( ControllersParametersHelper.updateParams( ControllersParametersHelper.getParamsAsMapWithNumbersOnly( controller.getParameters(), changedParams.keySet() ), changedParams ) );

        if ( ACTIVE_CONTROLLERS_OF_ACTIVE_SYSTEM.contains( controllerIdentifier ) )
        {
            sendOnlyHardwareParamsValues( controllerIdentifier, onlyHardwareParams );
        }
    }

    public void onTryChangeControllerChannelsByUser( ControllerIdentifier controllerIdentifier, Map<Integer, Integer> channelsValues )
    {
        if ( getControllerByIdentifier( controllerIdentifier ) == null )
        {
            MivoLinLogWriter.getInstance().addLog( "ControllersManager onTryChangeControllerChannelsByUser() RETURN, controller == NULL, controllerIdentifier = " + controllerIdentifier );
            return;
        }

        if ( ACTIVE_CONTROLLERS_OF_ACTIVE_SYSTEM.contains( controllerIdentifier ) )
        {
            sendChannelsValues( controllerIdentifier, channelsValues, false );
        }
    }

    @Override
    public void onUiParametersChanged( Controller controller, Map<Integer, String> uiParameters )
    {
        Controller storedController = getControllerByIdentifier( controller.getIdentifier() );

        if ( storedController == null )
        {
            return;
        }

        ControllersHelper.setUiParameters( storedController, uiParameters );
        ControllersHelper.setSpeechStatus( storedController, uiParameters );
        storeControllerInDb( controller );
    }

    @Override
    public void onControllerAliasChanged( ControllerIdentifier controllerIdentifier, String alias )
    {
        saveControllerAlias( controllerIdentifier, alias );
    }

    public void saveControllerAlias( ControllerIdentifier controllerIdentifier, String alias )
    {
        Controller controller = getControllerByIdentifier( controllerIdentifier );

        // An unchanged alias skips both the store and the voice-tag thread. A null alias throws a
        // NullPointerException here.
        if ( controller != null && !alias.equals( controller.getAlias() ) )
        {
            controller.setAlias( alias );
            // The controller is stored as a one-element set.
            storeControllersInDb( new HashSet<>( Collections.singletonList( controller ) ) );

            // голосовые метки для нового псевдонима добавляются в отдельном потоке
            new DaemonThread( new Runnable()
            {
                @Override
                public void run()
                {
                    // The thread uses the identifier and alias captured at the time of the call.
                    VoiceData.addNewVoiceTagsForControllerIfNecessary( controllerIdentifier, alias );
                }
            } ).start();
        }
    }

    @Override
    public void onControllerFirmwareChanged( ControllerIdentifier controllerIdentifier, int firmware )
    {
        Control.getInstance().onControllerFirmwareChanged( controllerIdentifier, firmware );
    }

    @Override
    public void onTryChangeAllowedChannelsValuesStrByUser( ControllerIdentifier controllerIdentifier, LinkedHashMap<Integer, ArrayList<ChannelAllowableValue>> allowableValues )
    {
        sendAllowableValuesOfChannels( controllerIdentifier, allowableValues );
    }
}
