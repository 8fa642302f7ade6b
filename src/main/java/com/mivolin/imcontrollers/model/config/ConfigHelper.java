/*
 * Holds the integer codes shared by the configuration model (entity types, step and clause kinds,
 * action master types, answer bytes) and small lookups built on them. Two universal clause
 * entities are created when the class loads, together with their resource titles: an internet
 * channel on a broadcast controller and an all-ones mobile MAC key. The broadcast-controller
 * helpers switch on the channel number and handle only the internet channel number, returning its
 * command keys, state keys and their titles. Any other channel number falls back to an empty set
 * or an empty string. Further helpers filter command-key sets, match entity keys after normalising
 * them, and test device answer bytes.
 */
package com.mivolin.imcontrollers.model.config;

import com.mivolin.core_1msmartphone.model.universal_key.UniversalKeyHelper_ControllerIdentifier;
import com.mivolin.core_1msmartphone.utils.log.MivoLinLogWriter;
import com.mivolin.imcontrollers.App;
import com.mivolin.imcontrollers.R;
import com.mivolin.imcontrollers.model.channels.ChannelState;
import com.mivolin.imcontrollers.model.channels.commands.ChannelCommandType;
import com.mivolin.imcontrollers.model.config.db.ConstantActionData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public class ConfigHelper
{
    private static final String TAG                                                             = "1m_cConfigHelper";
    private static final String TAG_LOG                                                         = "cConfigHelper ";
    // Типы сущностей
    public final static int     ENTITY_TYPE_SCENARIO                                            = 0;
    public final static int     ENTITY_TYPE_CONTROL_GROUP                                       = 1;
    public final static int     ENTITY_TYPE_CONTROLLER                                          = 2;
    public final static int     ENTITY_TYPE_CHANNEL                                             = 3;
    public final static int     ENTITY_TYPE_PARAMETER                                           = 4;   
    public final static int     ENTITY_TYPE_CONSTANT_ACTION                            = 5;
    public final static int     ENTITY_TYPE_CONSTANT_STATE                             = 6;    
    public final static int     ENTITY_TYPE_TIMER                                               = 7;
    public final static int     ENTITY_TYPE_PARAMETER_MASK                                      = 8;
    public final static int     ENTITY_TYPE_COUNTER                                             = 9;    
    public final static int     ENTITY_TYPE_UNDEFINED                                           = -1;    
    public final static int     NUMBER_UNDEFINED                                                = -1;
    /**
     * Integer.MIN_VALUE marks an unset value, which leaves every other int, including negatives,
     * free to be a real value.
     */
    public final static int     VALUE_UNDEFINED                                                 = Integer.MIN_VALUE;
    // Для шага клаузы или действия
    public static final int     STEP_DATA_TYPE_CLAUSE                                           = 1;
    /**
     * Clause and action codes here are 1 and 0, the reverse of the scenario-step codes below. A
     * stored code can therefore only be read with the family it was written with.
     */
    public static final int     STEP_DATA_TYPE_ACTION                                           = 0;
    public static final int     STEP_DATA_TYPE_UNDEFINED                               = -1;
    // Для шага сценария
    public static final int     SCENARIO_STEP_DATA_TYPE_CLAUSE                                  = 0;
    public static final int     SCENARIO_STEP_DATA_TYPE_ACTION                                  = 1;
    public static final int     SCENARIO_STEP_DATA_TYPE_DELAY                                   = 2;
    public static final int     SCENARIO_STEP_DATA_TYPE_UNDEFINED                      = -1;
    // Для шага действия
    public static final int     STEP_DATA_TYPE_DELAY                                            = 2;
    public static final int     STEP_DATA_TYPE_NOTIFICATION                                     = 3;
    public static final int     STEP_DATA_TYPE_CONSTANT                                = 4;
    // Для шага клаузы
    public static final int     STEP_DATA_TYPE_CLAUSE_ELSE                                      = 10;
    public static final int     STEP_DATA_TYPE_CLAUSE_ENDIF                            = 11;
    public static final int     STEP_DATA_TYPE_CLAUSE_BY_TIMER_IF_END_IF                        = 12;
    public static final int     STEP_DATA_TYPE_CLAUSE_BY_TIMER_IF_ELSE_END_IF          = 13;
    public static final int     STEP_DATA_TYPE_CLAUSE_BY_INTERNET_IF_END_IF            = 14;
    public static final int     STEP_DATA_TYPE_CLAUSE_BY_SMARTPHONE_AT_HOME_NETWORK_IF_END_IF   = 15;
    public static final int     STEP_DATA_TYPE_CLAUSE_BY_COUNTER_IF_END_IF             = 16;
    public static final int     STEP_DATA_TYPE_CLAUSE_BY_COUNTER_IF_ELSE_END_IF       = 17;
    public static final int     STEP_DATA_TYPE_CLAUSE_BY_ACTION_IF_END_IF               = 10;
    public static final int     STEP_DATA_TYPE_CLAUSE_BY_ACTION_IF_ELSE_END_IF       = 11;
    // Для условий клаузы
    public static final int     CLAUSE_PARAM_CODE_ENTITY_STATE                                  = 0;
    public static final int     CLAUSE_PARAM_CODE_CONSTANT_STATE               = 1;
    public static final int     CLAUSE_PARAM_CODE_ACTION                                        = 2;
    public static final int     CLAUSE_PARAM_CODE_CONSTANT                     = 3;
    public static final int     CLAUSE_PARAM_CODE_TIMER                                         = 4;
    public static final int     UNIVERSAL_ENTITY_FOR_CLAUSE_INTERNET_CHANNEL_NUMBER             = 254;
    /**
     * Built once at class load from channel number 254 and a zero byte. The broadcast-controller
     * switches below compare channel numbers against the same 254 constant.
     */
    public  static final String UNIVERSAL_ENTITY_FOR_CLAUSE_INTERNET_KEY                        = UniversalKeyHelper_ControllerIdentifier.createKeyForChannelByNumberForBroadcastController(UNIVERSAL_ENTITY_FOR_CLAUSE_INTERNET_CHANNEL_NUMBER, (byte) 0);
    /**
     * Resource titles are read once during class initialisation, so they keep whatever language
     * was active then. App.getContext() must already work the first time ConfigHelper is touched.
     */
    private  static final String UNIVERSAL_ENTITY_FOR_CLAUSE_INTERNET_TITLE                     = App.getContext().getString(R.string.clause_entity_internet_title);
    // При создании клаузы с условием "последнее действие по мобильному mac" - в сущности сохранять ключ в виде
    public  static final String UNIVERSAL_ENTITY_FOR_CLAUSE_MOBILE_MAC_ALL_KEY                  = UniversalKeyHelper_ControllerIdentifier.createKeyMobileMac("ff:ff:ff:ff:ff:ff");
    private  static final String UNIVERSAL_ENTITY_FOR_CLAUSE_MOBILE_MAC_TITLE                   = App.getContext().getString(R.string.clause_entity_mobile_mac_title);
    /**
     * Insertion order is kept, so iteration gives the internet entity first and the mobile MAC
     * entity second.
     */
    static final LinkedHashMap<String, String> TITLES_BY_KEYS_OF_UNIVERSAL_ENTITIES_FOR_CLAUSE     = new LinkedHashMap<>();
    static    
    {
        TITLES_BY_KEYS_OF_UNIVERSAL_ENTITIES_FOR_CLAUSE.put(UNIVERSAL_ENTITY_FOR_CLAUSE_INTERNET_KEY, UNIVERSAL_ENTITY_FOR_CLAUSE_INTERNET_TITLE);
        TITLES_BY_KEYS_OF_UNIVERSAL_ENTITIES_FOR_CLAUSE.put(UNIVERSAL_ENTITY_FOR_CLAUSE_MOBILE_MAC_ALL_KEY, UNIVERSAL_ENTITY_FOR_CLAUSE_MOBILE_MAC_TITLE);
    }
    public final static int     KEY_LENGTH_OF_ANY_ENTITY                                       = 10;
        
        
    /**
     * (byte)0xff is stored as -1. isAnswerOk compares through byteValue(), so boxed instances
     * never need to be the same object.
     */
    private static final Byte   ANSWER_OK                                                    	= (byte)0xff;
    public  static final Byte   ANSWER_ERROR_WRITE                                               = (byte)2;
    public  static final Byte   ANSWER_ERROR_PACKET                                              = (byte)4;
    public  static final int    ACTION_MASTER_TYPE_SCENARIO                                     = 0;
    public  static final int    ACTION_MASTER_TYPE_CONTROL_GROUP                                = 1;
    public  static final int    ACTION_MASTER_TYPE_CONTROLLER                                   = 2;
    public  static final int    ACTION_MASTER_TYPE_CHANNEL                                      = 3;    
    /**
     * Master types 0..4 match ENTITY_TYPE codes 0..4, but the parameter mask uses -2 here rather
     * than ENTITY_TYPE_PARAMETER_MASK (8).
     */
    public  static final int    ACTION_MASTER_TYPE_PARAMETER                                    = 4;
    public  static final int    ACTION_MASTER_TYPE_UNDEFINED                           = -1;
    public  static final int    ACTION_MASTER_TYPE_PARAMETER_MASK                               = -2;
    public static final int     PACKET_BLOCK_SIZE                                               = 1024;
    /**
     * Covers the ten defined entity types in declaration order and leaves out
     * ENTITY_TYPE_UNDEFINED. Both "all entities" builders iterate over it.
     */
    private static final LinkedHashSet<Integer> ENTITIES_TYPES                                        = new LinkedHashSet<>(Arrays.asList(ENTITY_TYPE_SCENARIO,                    
                                                                                                                                                      ENTITY_TYPE_CONTROL_GROUP,                    
                                                                                                                                                      ENTITY_TYPE_CONTROLLER,                    
                                                                                                                                                      ENTITY_TYPE_CHANNEL,                    
                                                                                                                                                      ENTITY_TYPE_PARAMETER,                    
                                                                                                                                                      ENTITY_TYPE_CONSTANT_ACTION,                     
                                                                                                                                                      ENTITY_TYPE_CONSTANT_STATE,                    
                                                                                                                                                      ENTITY_TYPE_TIMER, 
                                                                                                                                                      ENTITY_TYPE_PARAMETER_MASK,
                                                                                                                                                      ENTITY_TYPE_COUNTER));


    
    /**
     * The LinkedHashMap keeps entity types in ENTITIES_TYPES order, with one newly created set per
     * type.
     */
    public static Map<Integer, Set<ConstantActionData>> getAllStatesOfAllEntitiesByEntityType()
    {
        LinkedHashMap<Integer, Set<ConstantActionData>> result = new LinkedHashMap<>();
        for (int type: ENTITIES_TYPES)
        {
            Set<ConstantActionData> state = getAllStatesOfEntity(type);
            result.put(type, state);
        }
        return result;
    }
    private static Set<ConstantActionData> getAllStatesOfEntity(int type)
    {
        return new LinkedHashSet<>();
    }



    /**
     * Unlike the states builder, this one uses a HashMap, so the iteration order of entity types
     * is not guaranteed to follow ENTITIES_TYPES.
     */
    public static Map<Integer, Set<ConstantActionData>> getAllActionsOfAllEntitiesByEntityType()
    {
        Map<Integer, Set<ConstantActionData>> result = new HashMap<>();
        for (int type: ENTITIES_TYPES)
        {
            Set<ConstantActionData> actions = getAllActionsOfEntity(type);
            result.put(type, actions);
        }
        return result;
    }
    private static Set<ConstantActionData> getAllActionsOfEntity(int type)
    {
        return new LinkedHashSet<>();
    }
    
    
    
    /**
     * The searched key and each list entry pass through the same mode-replacing call, so keys that
     * differ only in what that call rewrites count as equal. When duplicates exist, the first
     * matching position wins. No match returns NUMBER_UNDEFINED (-1). Each call normalises every
     * entry again, so cost grows with the list length.
     */
    public static int getNumberOfEntity(String key, ArrayList<String> keys)
    {
        String keyRepl = UniversalKeyHelper_ControllerIdentifier.replaceModeOfControllerByModeWithoutSensorBits(key);
        for (int i = 0; i < keys.size(); i++)
        {
            String s = UniversalKeyHelper_ControllerIdentifier.replaceModeOfControllerByModeWithoutSensorBits(keys.get(i));
            if (s.equals(keyRepl))
                    return i;
        }
        return NUMBER_UNDEFINED;
    }
    
    
    
    /**
     * Null counts as failure. Example: (byte)0xff returns true, while ANSWER_ERROR_WRITE (2) or
     * ANSWER_ERROR_PACKET (4) return false.
     */
    public static boolean isAnswerOk(Byte answer)
    {
        return ((answer != null) && (answer.byteValue() == ANSWER_OK.byteValue()));
    }
    
    
    
    /**
     * Returns a new set in the original order and leaves the argument unchanged. Only the exact
     * OutStop name string is dropped.
     */
    public static LinkedHashSet<String> removeCommandsKeysStop(LinkedHashSet<String> commandsKeys)
    {
        LinkedHashSet<String> result = new LinkedHashSet<>();
        for (String key: commandsKeys)
        {
            if (!key.equals(ChannelCommandType.OutStop.toString()))
                    result.add(key);
        }         
        return result;
    }
    
    
    
    /**
     * Filters the same way as removeCommandsKeysStop, but for the DiscreteInverse name.
     */
    static LinkedHashSet<String> removeCommandsKeysDiscreteInverse(LinkedHashSet<String> commandsKeys)
    {
        LinkedHashSet<String> result = new LinkedHashSet<>();
        for (String key: commandsKeys)
        {
            if (!key.equals(ChannelCommandType.DiscreteInverse.toString()))
                    result.add(key);
        }         
        return result;
    }    
    
    
 
    /**
     * Keys are the enum constant names from toString(), the same form the title lookup below
     * compares against.
     */
    static LinkedHashSet<String> getAllCommandsKeysOfChannelForBroadcastController(int channelNumber)
    {
        switch (channelNumber)
        {
            case UNIVERSAL_ENTITY_FOR_CLAUSE_INTERNET_CHANNEL_NUMBER:
                return getAllCommandsKeysOfChannelForBroadcastController_Internet();
            default:            
                return new LinkedHashSet<>();
        }
    }
    
    
    
    /**
     * The internet channel has exactly two commands, added active first and inactive second, and
     * callers see them in that order.
     */
    private static LinkedHashSet<String> getAllCommandsKeysOfChannelForBroadcastController_Internet()
    {
        LinkedHashSet<String> result = new LinkedHashSet<>();
        result.add(ChannelCommandType.InActive.toString());
        result.add(ChannelCommandType.InInactive.toString());
        return result;
    }
    
    
    
    /**
     * Unknown channel numbers yield an empty string instead of null.
     */
    static String getCommandTitleOfChannelForBroadcastController(int channelNumber, String commandKey)
    {
        switch (channelNumber)
        {
            case UNIVERSAL_ENTITY_FOR_CLAUSE_INTERNET_CHANNEL_NUMBER:
                return getCommandTitleOfChannelForBroadcastController_Internet(commandKey);
            default:            
                return "";
        }        
    }



    private static String getCommandTitleOfChannelForBroadcastController_Internet(String commandKey)
    {
        // Compares by calling equals on commandKey, so a null key throws. Any key other than the
        // two internet commands gives an empty title.
        if (commandKey.equals(ChannelCommandType.InActive.toString()))
            return App.getContext().getString(R.string.clause_entity_internet_enable);
        else 
            if (commandKey.equals(ChannelCommandType.InInactive.toString()))
                return App.getContext().getString(R.string.clause_entity_internet_disable);
            else
                return "";
    }    

    
    
    static LinkedHashSet<String> getAllStatesKeysOfChannelForBroadcastController(int channelNumber)
    {
        switch (channelNumber)
        {
            case UNIVERSAL_ENTITY_FOR_CLAUSE_INTERNET_CHANNEL_NUMBER:
                return getAllStatesKeysOfChannelForBroadcastController_Internet();
            default:            
                return new LinkedHashSet<>();
        }
    }
    
    
    
    /**
     * State keys come from ChannelState.getKey(), not from the ChannelCommandType names used for
     * commands, so command keys and state keys live in separate sets.
     */
    private static LinkedHashSet<String> getAllStatesKeysOfChannelForBroadcastController_Internet()
    {
        LinkedHashSet<String> result = new LinkedHashSet<>();
        result.add(ChannelState.InActive.getKey());
        result.add(ChannelState.InInactive.getKey());
        return result;
    }
    
    
    
    /**
     * The second argument is a state key, since the internet branch compares it against
     * ChannelState keys.
     */
    static String getStateTitleOfControllerChannelForBroadcastController(int channelNumber, String stateTitle)
    {
        switch (channelNumber)
        {
            case UNIVERSAL_ENTITY_FOR_CLAUSE_INTERNET_CHANNEL_NUMBER:
                return getStateTitleOfControllerChannelForBroadcastController_Internet(stateTitle);
            default:            
                return "";
        }        
    }



    private static String getStateTitleOfControllerChannelForBroadcastController_Internet(String stateKey)
    {
        String result;
        if (stateKey.equals(ChannelState.InActive.getKey()))
            result = App.getContext().getString(R.string.clause_entity_internet_enable);
        else 
            if (stateKey.equals(ChannelState.InInactive.getKey()))
                result = App.getContext().getString(R.string.clause_entity_internet_disable);
            else
                return "";
        // A recognised key gets its title wrapped by the state_label format resource. An unknown
        // key has already returned a bare empty string above, so it skips this wrapping.
        return App.getContext().getString(R.string.state_label, result);
    }    

    
    
    /**
     * Unhandled channel numbers are written to the log along with the number, and the method
     * returns an empty string.
     */
    public static String getCommandKeyForBroadcastController(int channelNumber, int value)
    {
        switch (channelNumber)
        {
            case UNIVERSAL_ENTITY_FOR_CLAUSE_INTERNET_CHANNEL_NUMBER:
                return getCommandKeyForBroadcastController_Internet(value);
            default:            
            {
                MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getCommandKeyForBroadcastController() " +
                    "RETURN EMPTY, channelsNumber = " + channelNumber);
                return "";
            }
        }  
    }



    /**
     * Zero maps to InInactive, any positive value to InActive, and negative values to an empty
     * string. Example: value 3 yields the InActive name.
     */
    private static String getCommandKeyForBroadcastController_Internet(int value)
    {
        if (value == 0)
            return ChannelCommandType.InInactive.toString();
        else
            if (value > 0)
                return ChannelCommandType.InActive.toString();
            else
                return "";
    }    
}
