/*
 * Defines the byte sizes, type codes and bit positions of the packed configuration layout used by
 * the pack package. Compound sizes are summed from their parts, so changing one field size also
 * changes the header, counter or step size that includes it. Most constants are package-private;
 * the public ones are the step and clause type codes and some step parameter types.
 */
package com.mivolin.core_1msmartphone.model.config.pack;

public class ConfigPackConstants {

    static final int BIT_NUMBER_SMS_PACKED_VALUES_PHONE_POSITION = 0;
    static final int BIT_NUMBER_SMS_PACKED_VALUES_SMS_POSITION = 1;

    /**
     * Each size below is a byte count of one header field, in the order they are summed into
     * SIZE_CONFIG_HEADER.
     */
    static final int SIZE_CONFIG_STRUCTURE_VERSION = 2;
    static final int SIZE_CONFIG_VERSION = 8;
    static final int SIZE_CONFIG_LENGTH = 2;
    static final int SIZE_CONFIG_POINTER_GROUP_USE = 2;
    static final int SIZE_CONFIG_POINTER_GROUP_CHANGE = 2;
    static final int SIZE_CONFIG_POINTER_GROUP_SETTINGS = 2;
    static final int SIZE_CONFIG_POINTER_GROUP_STEPS = 2;
    static final int SIZE_CONFIG_POINTER_GROUP_SCENARIOS = 2;
    static final int SIZE_CONFIG_POINTER_GROUP_TIMERS = 2;
    static final int SIZE_CONFIG_POINTER_GROUP_COUNTERS = 2;
    static final int SIZE_CONFIG_POINTER_GROUP_NOTIFICATIONS = 2;

    /**
     * Adds up to 2 + 8 + 2 + eight 2-byte group pointers = 28 bytes.
     */
    static final int SIZE_CONFIG_HEADER = SIZE_CONFIG_STRUCTURE_VERSION
                                            + SIZE_CONFIG_VERSION
                                            + SIZE_CONFIG_LENGTH
                                            + SIZE_CONFIG_POINTER_GROUP_USE
                                            + SIZE_CONFIG_POINTER_GROUP_CHANGE
                                            + SIZE_CONFIG_POINTER_GROUP_SETTINGS
                                            + SIZE_CONFIG_POINTER_GROUP_STEPS
                                            + SIZE_CONFIG_POINTER_GROUP_SCENARIOS
                                            + SIZE_CONFIG_POINTER_GROUP_TIMERS
                                            + SIZE_CONFIG_POINTER_GROUP_COUNTERS
                                            + SIZE_CONFIG_POINTER_GROUP_NOTIFICATIONS;

    static final int SIZE_COUNT_OF_ELEMENTS_IN_GROUP = 1;
    static final int SIZE_CRC = 2;
    static final int SIZE_TIMER = 8;
    static final int SIZE_COUNTER_TYPE = 1;
    static final int SIZE_COUNTER_TIME_RESET = 2;
    static final int SIZE_COUNTER_CONDITION_TYPE = 1;
    static final int SIZE_COUNTER_ENTITY_NUMBER = 2;
    static final int SIZE_COUNTER_ENTITY_VALUE = 2;
    static final int SIZE_COUNTER_COUNTER_VALUE = 2;
    /**
     * Adds up to 1 + 2 + 1 + 2 + 2 + 2 = 10 bytes per counter record.
     */
    static final int SIZE_COUNTER = SIZE_COUNTER_TYPE
            + SIZE_COUNTER_TIME_RESET
            + SIZE_COUNTER_CONDITION_TYPE
            + SIZE_COUNTER_ENTITY_NUMBER
            + SIZE_COUNTER_ENTITY_VALUE
            + SIZE_COUNTER_COUNTER_VALUE;

    /**
     * Bit positions 6 and 7 within one byte hold the vibrate and speak-aloud flags.
     */
    static final int INDEX_OF_BIT_OF_FLAG_VIBRATE_NOTIFICATION_IN_BYTE = 6;
    static final int INDEX_OF_BIT_OF_FLAG_SPEAK_ALOUD_NOTIFICATION_IN_BYTE = 7;


    /**
     * Together with the block further down, the parameter type codes 0 to 10 are all distinct, and
     * -1 marks an undefined type.
     */
    public static final int STEP_PARAM_TYPE_CHANNEL_OR_PARAM = 1;
    public static final int STEP_PARAM_TYPE_MASK_AND = 6;
    public static final int STEP_PARAM_TYPE_MASK_OR = 7;


    static final int SIZE_ITEM_TYPE = 1;
    static final byte ITEM_TYPE_CONTROLLER = 0;
    static final int SIZE_ITEM_ID = 6;
    /**
     * The value is cast to byte before being widened to int, so it holds -127. It therefore equals
     * a byte 0x81 once that byte is promoted in a comparison.
     */
    static final int CONTROLLER_ID_ALL_CONTROLLERS = (byte) 0x81;


    static final int SIZE_SETTINGS_TIMEZONE_UTC_OFFSET = 2;
    static final boolean SMALL_FIRST = true;


    static final int SIZE_SCENARIO_TYPE = 1;
    static final int SIZE_SCENARIO_STEPS_COUNT_ONE_BYTE = 1;
    static final int SIZE_SCENARIO_STEPS_COUNT_TWO_BYTES = 2;
    static final int SIZE_SCENARIO_FIRST_STEP_NUMBER = 2;
    /**
     * The one-controller scenario record is 1 + 1 + 2 = 4 bytes, and the backup form is 1 + 2 + 2
     * = 5 bytes.
     */
    static final int SIZE_SCENARIO_DATA_FOR_STEPS_COUNT_ONE_CONTROLLER = SIZE_SCENARIO_TYPE
                                                                            + SIZE_SCENARIO_STEPS_COUNT_ONE_BYTE
                                                                            + SIZE_SCENARIO_FIRST_STEP_NUMBER;
    static final int SIZE_SCENARIO_DATA_FOR_STEPS_COUNT_BACKUP = SIZE_SCENARIO_TYPE
                                                                    + SIZE_SCENARIO_STEPS_COUNT_TWO_BYTES
                                                                    + SIZE_SCENARIO_FIRST_STEP_NUMBER;

    static final byte SCENARIO_TYPE_WITH_START_CLAUSE = 0;
    static final byte SCENARIO_TYPE_EMPTY = (byte) 0xFF;

    /**
     * These two arrays are 4 and 5 bytes long, matching the two record sizes above. The empty type
     * is followed by 0xFF in every other byte.
     */
    static final byte[] PACKED_DATA_OF_EMPTY_SCENARIO_STEPS_COUNT_ONE_CONTROLLER
            = new byte[]{SCENARIO_TYPE_EMPTY, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF};
    static final byte[] PACKED_DATA_OF_EMPTY_SCENARIO_STEPS_COUNT_BACKUP
            = new byte[]{SCENARIO_TYPE_EMPTY, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF};

    static final byte NUMBER_UNDEFINED = (byte) 0xFF;
    static final byte COUNT_UNDEFINED = (byte) 0xFF;

    //STEP
    static final int SIZE_STEP_TYPE = 1;
    /**
     * Step type codes: 0 action, 1 delay, 2–7 comparison clauses, 8 notification, 9–11
     * phone/SMS/MAC equality, 12 discrete reverse. The undefined clause is (byte) 0x81, which is
     * -127, and -1 marks an undefined step.
     */
    public static final int STEP_TYPE_ACTION = 0;
    static final int STEP_TYPE_DELAY = 1;
    public static final int STEP_TYPE_CLAUSE_UNDEFINED = (byte) 0x81;
    public static final int STEP_TYPE_CLAUSE_LESS = 2;
    public static final int STEP_TYPE_CLAUSE_GREATER = 3;
    public static final int STEP_TYPE_CLAUSE_LESS_EQUAL = 4;
    public static final int STEP_TYPE_CLAUSE_GREATER_EQUAL = 5;
    public static final int STEP_TYPE_CLAUSE_EQUAL = 6;
    public static final int STEP_TYPE_CLAUSE_NOT_EQUAL = 7;
    public static final int STEP_TYPE_CLAUSE_EQUAL_PHONE = 9;
    public static final int STEP_TYPE_CLAUSE_EQUAL_SMS = 10;
    public static final int STEP_TYPE_CLAUSE_EQUAL_MOBILE_MAC = 11;
    static final int STEP_TYPE_UNDEFINED = -1;
    static final int STEP_TYPE_NOTIFICATION = 8;
    public static final int STEP_TYPE_DISCRETE_REVERSE = 12;


    /**
     * Bit 7 of the step type byte marks the last step with 1 and any other step with 0. Codes 0 to
     * 12 fit in the low seven bits.
     */
    static final int STEP_TYPE_LAST_BIT_NUMBER = 7;
    static final int STEP_TYPE_LAST = 1;
    static final int STEP_TYPE_NOT_LAST = 0;



    static final int SIZE_STEP_PARAM_TYPE = 1;
    static final int SIZE_STEP_PARAM_VALUE = 2;
    static final int STEP_PARAMS_COUNT = 3;
    /**
     * The action bit becomes -128 after the byte cast, while 0x7F (127) covers the low seven bits.
     */
    static final int STEP_PARAM_TYPE_BIT_ACTION = (byte) 0x80;
    static final int STEP_PARAM_TYPE_BIT_STATE = 0x7F;
    static final int STEP_PARAM_TYPE_SCENARIO = 0;
    static final int STEP_PARAM_TYPE_DELAY = 2;
    static final int STEP_PARAM_TYPE_TIMER = 3;
    static final int STEP_PARAM_TYPE_STEP_POINTER = 4;
    static final int STEP_PARAM_TYPE_CONSTANT = 5;
    static final int STEP_PARAM_TYPE_UNDEFINED = -1;
    static final int STEP_PARAM_TYPE_COMMAND = 9;
    static final int STEP_PARAM_TYPE_NOTIFICATION = 8;
    static final int STEP_PARAM_TYPE_COUNTER = 10;


    /**
     * Bit 7 tells a channel (0) from a parameter (1). A channel's own value is 1 for on and 0 for
     * off.
     */
    static final int CHANNEL_OR_PARAM_BIT_NUMBER = 7;
    static final int CHANNEL_OR_PARAM_BIT_VALUE_CHANNEL = 0;
    static final int CHANNEL_OR_PARAM_BIT_VALUE_PARAM = 1;//7-ой бит = 1
    static final int CHANNEL_VALUE_ON = 1;
    static final int CHANNEL_VALUE_OFF = 0;

    /**
     * Bit 7 of a clause entity tells state (0) from action (1).
     */
    static final int CLAUSE_ENTITY_MODE_BIT_NUMBER = 7;
    static final int CLAUSE_ENTITY_MODE_STATE = 0;
    static final int CLAUSE_ENTITY_MODE_ACTION = 1;

    static final int ACTION_OR_STATE_UNDEFINED = -1;


    /**
     * One step record is a 1-byte type plus STEP_PARAMS_COUNT (3) pairs of a 1-byte param type and
     * a 2-byte value, so 1 + 3 × 3 = 10 bytes.
     */
    static final int SIZE_STEP_DATA = SIZE_STEP_TYPE
            + SIZE_STEP_PARAM_TYPE
            + SIZE_STEP_PARAM_VALUE
            + SIZE_STEP_PARAM_TYPE
            + SIZE_STEP_PARAM_VALUE
            + SIZE_STEP_PARAM_TYPE
            + SIZE_STEP_PARAM_VALUE;


    static final int SCENARIO_STOP = 0;
    static final int SCENARIO_RUN = 1;

    static final int STRUCTURE_VERSION = 6;

}
