package com.mivolin.imcontrollers.model.config.pack;

public class ConfigPackConstants {

    /**
     * Read as a switch: when true, the one-byte-count scenario layout is tried before the two-byte
     * backup layout.
     */
    static final boolean SMALL_FIRST = true;//сначала применяем маленькую версию (а если не проходит - то большую)


    static final byte ITEM_TYPE_CONTROLLER = 0;//тип элемента - контроллер
    /**
     * Stored as a byte, -1 is 0xFF, the same value as an all-ones byte in the packed data.
     */
    static final byte NUMBER_UNDEFINED = -1;//номер элемента (группы или шага) не определен
    static final byte COUNT_UNDEFINED = -1;//количество элементов не определено (пустая группа)

    static final byte SCENARIO_TYPE_EMPTY = -1;//тип сценария - пустой
    static final byte SCENARIO_TYPE_WITH_START_CLAUSE = 0;//тип сценария - с условием запуска


    //значения, которые пишем в конфиг пакет до отсылки в МК
    static final int CONTROLLER_ID_ALL_CONTROLLERS = -127;//применить ко всем контроллерам конфига
    static final int STEP_TYPE_UNDEFINED = -1;//тип шага не определен
    static final int STEP_PARAM_TYPE_UNDEFINED = -1;//параметр шага не определен

    /**
     * -127 still fits in a signed byte, so it can be written into a single config byte.
     */
    public static final int STEP_TYPE_CLAUSE_UNDEFINED = -127;//условный шаг не определен

    public static final int STEP_TYPE_CLAUSE_EQUAL_PHONE = 9;//условный шаг (только в конфиге)

    /**
     * Must stay equal to ActionConstants.TYPE_DISCRETE_INVERSE; both name step type 12.
     */
    public static final int STEP_TYPE_DISCRETE_REVERSE = 12;//инверсия дискреты

    /**
     * Parameter types have their own numbering, separate from step types. 9 here is a waiting
     * command, but as a step type 9 is the phone clause.
     */
    static final int STEP_PARAM_TYPE_SCENARIO = 0;//сценарий
    static final int STEP_PARAM_TYPE_DELAY = 2;//задержка
    static final int STEP_PARAM_TYPE_TIMER = 3;//таймер
    public static final int STEP_PARAM_TYPE_CHANNEL_OR_PARAM = 1;//канал или параметр
    static final int STEP_PARAM_TYPE_STEP_POINTER = 4;//указатель на шаг

    public static final int STEP_PARAM_TYPE_MASK_AND = 6;// Битовая маска, НАБОР = с И
    public static final int STEP_PARAM_TYPE_MASK_OR = 7;// Битовая маска, НАБОР = с ИЛИ

    static final int STEP_PARAM_TYPE_CONSTANT = 5;//константа

    static final int STEP_PARAM_TYPE_COMMAND = 9;//ожидающая команда
    static final int STEP_PARAM_TYPE_NOTIFICATION = 8;//уведомление
    static final int STEP_PARAM_TYPE_COUNTER = 10;//счетчик

    /**
     * Step type codes 0 to 12 must stay distinct: 0 action, 1 delay, 2 to 7 comparisons, 8
     * notification, 9 to 11 equality clauses, 12 discrete inversion.
     */
    public static final int STEP_TYPE_ACTION = 0;//действие (применение параметра к каналу)
    static final int STEP_TYPE_DELAY = 1;//задержка
    public static final int STEP_TYPE_CLAUSE_LESS = 2;
    public static final int STEP_TYPE_CLAUSE_GREATER = 3;
    public static final int STEP_TYPE_CLAUSE_LESS_EQUAL = 4;
    public static final int STEP_TYPE_CLAUSE_GREATER_EQUAL = 5;
    public static final int STEP_TYPE_CLAUSE_EQUAL = 6;
    public static final int STEP_TYPE_CLAUSE_NOT_EQUAL = 7;
    public static final int STEP_TYPE_CLAUSE_EQUAL_SMS = 10;
    public static final int STEP_TYPE_CLAUSE_EQUAL_MOBILE_MAC = 11;

    static final int STEP_TYPE_NOTIFICATION = 8;//уведомление

    static final int CHANNEL_OR_PARAM_BIT_VALUE_CHANNEL = 0;//битовое поле "канал или параметр" - канал
    static final int CHANNEL_OR_PARAM_BIT_VALUE_PARAM = 1;//битовое поле "канал или параметр" - параметр

    /**
     * As a byte, -128 is 0b10000000, only bit 7. It is the exact complement of
     * STEP_PARAM_TYPE_BIT_STATE, so the two masks split one byte.
     */
    static final int STEP_PARAM_TYPE_BIT_ACTION = -128;//битовое поле "тип шага"
    static final int STEP_PARAM_TYPE_BIT_STATE = 0b01111111;//битовое поле "тип шага"

    static final int STEP_PARAMS_COUNT = 3;//количество параметров шага

    /**
     * Same bit number as STEP_TYPE_LAST_BIT_NUMBER and CLAUSE_ENTITY_MODE_BIT_NUMBER; the 0/1
     * values below are meant for that top bit.
     */
    static final int CHANNEL_OR_PARAM_BIT_NUMBER = 7;//номер бита "канал или параметр"
    static final int CHANNEL_VALUE_OFF = 0;//0 означает "откл"
    static final int CHANNEL_VALUE_ON = 1;//1 означает "вкл"

    static final int STEP_TYPE_LAST_BIT_NUMBER = 7;//номер бита "последний шаг"
    static final int STEP_TYPE_NOT_LAST = 0;//0 если шаг НЕ последний в этом сценарии
    static final int STEP_TYPE_LAST = 1;//1 если шаг последний в этом сценарии

    static final int CLAUSE_ENTITY_MODE_BIT_NUMBER = 7;//номер бита "вид сущности, которую условие проверяет" (только в шаге-условии)
    static final int CLAUSE_ENTITY_MODE_STATE = 0;//0 - условие проверяет состояние
    static final int CLAUSE_ENTITY_MODE_ACTION = 1;//1 - условие проверяет действие

    static final int ACTION_OR_STATE_UNDEFINED = -1;//действие или состояние не определено

    static final int SCENARIO_STOP = 0;//0 означает "остановить" СЦЕНАРИЙ
    static final int SCENARIO_RUN = 1;//1 означает "запустить" СЦЕНАРИЙ

    //размеры блоков в конфиге
    static final int SIZE_STEP_PARAM_TYPE = 1;
    /**
     * Two bytes per parameter value, so a value must fit in 16 bits.
     */
    static final int SIZE_STEP_PARAM_VALUE = 2;
    static final int SIZE_STEP_TYPE = 1;
    static final int SIZE_SCENARIO_FIRST_STEP_NUMBER = 2;

    /**
     * 3 * (1 + 2) + 1 = 10 bytes per step. Changing any of these sizes changes every step offset.
     */
    static final int SIZE_STEP_DATA = STEP_PARAMS_COUNT * (SIZE_STEP_PARAM_TYPE + SIZE_STEP_PARAM_VALUE) + SIZE_STEP_TYPE;

    static final int SIZE_COUNT_OF_ELEMENTS_IN_GROUP = 1;
    static final int SIZE_SCENARIO_TYPE = 1;

    /**
     * The one-byte count is used in the per-controller layout and the two-byte count in the backup
     * layout, giving 4 and 5 bytes per scenario.
     */
    static final int SIZE_SCENARIO_STEPS_COUNT_ONE_BYTE = 1;
    static final int SIZE_SCENARIO_STEPS_COUNT_TWO_BYTES = 2;

    static final int SIZE_TIMER = 8;

    /**
     * 1 + 2 + 1 = 4 bytes. The empty-scenario array below must have exactly this length.
     */
    static final int SIZE_SCENARIO_DATA_FOR_STEPS_COUNT_ONE_CONTROLLER = SIZE_SCENARIO_TYPE + SIZE_SCENARIO_FIRST_STEP_NUMBER + SIZE_SCENARIO_STEPS_COUNT_ONE_BYTE;
    /**
     * Every byte is 0xFF, because -1 as a byte is 0xFF. The array is read as type, first step
     * number, then count.
     */
    static final byte[] PACKED_DATA_OF_EMPTY_SCENARIO_STEPS_COUNT_ONE_CONTROLLER = {(byte)0b11111111, (byte)0b11111111, NUMBER_UNDEFINED, COUNT_UNDEFINED};

    /**
     * 1 + 2 + 2 = 5 bytes. The empty-scenario array below must have exactly five entries.
     */
    static final int SIZE_SCENARIO_DATA_FOR_STEPS_COUNT_BACKUP = SIZE_SCENARIO_TYPE + SIZE_SCENARIO_FIRST_STEP_NUMBER + SIZE_SCENARIO_STEPS_COUNT_TWO_BYTES;
    static final byte[] PACKED_DATA_OF_EMPTY_SCENARIO_STEPS_COUNT_BACKUP = {(byte)0b11111111, (byte)0b11111111, NUMBER_UNDEFINED, COUNT_UNDEFINED, COUNT_UNDEFINED};

    static final int SIZE_CRC = 2;
    static final int SIZE_SETTINGS_TIMEZONE_UTC_OFFSET = 2;
    static final int SIZE_CONFIG_VERSION = 8;

    static final int SIZE_COUNTER_TYPE = 1;
    static final int SIZE_COUNTER_CONDITION_TYPE = 1;
    static final int SIZE_COUNTER_ENTITY_NUMBER = 2;
    static final int SIZE_COUNTER_ENTITY_VALUE = 2;
    static final int SIZE_COUNTER_COUNTER_VALUE = 2;
    static final int SIZE_COUNTER_TIME_RESET = 2;

    /**
     * 1 + 2 + 1 + 2 + 2 + 2 = 10 bytes per counter. The order of terms here does not define the
     * field order in the packet.
     */
    static final int SIZE_COUNTER = SIZE_COUNTER_TYPE + SIZE_COUNTER_COUNTER_VALUE + SIZE_COUNTER_CONDITION_TYPE + SIZE_COUNTER_ENTITY_NUMBER + SIZE_COUNTER_ENTITY_VALUE + SIZE_COUNTER_TIME_RESET;

    static final int SIZE_ITEM_TYPE = 1;
    static final int SIZE_ITEM_ID = 6;

    /**
     * A fixed literal, not summed from the header field sizes below. It must be kept in step by
     * hand if those fields change.
     */
    static final int SIZE_CONFIG_HEADER = 28;
    static final int SIZE_CONFIG_STRUCTURE_VERSION = 2;
    static final int SIZE_CONFIG_LENGTH = 2;
    static final int SIZE_CONFIG_POINTER_GROUP_SCENARIOS = 2;
    static final int SIZE_CONFIG_POINTER_GROUP_STEPS = 2;
    static final int SIZE_CONFIG_POINTER_GROUP_SETTINGS = 2;
    static final int SIZE_CONFIG_POINTER_GROUP_CHANGE = 2;
    static final int SIZE_CONFIG_POINTER_GROUP_NOTIFICATIONS = 2;
    static final int SIZE_CONFIG_POINTER_GROUP_COUNTERS = 2;
    static final int SIZE_CONFIG_POINTER_GROUP_TIMERS = 2;
    static final int SIZE_CONFIG_POINTER_GROUP_USE = 2;


    /**
     * Bit positions 0 and 1 inside one packed value: the phone flag and the SMS flag.
     */
    static final int BIT_NUMBER_SMS_PACKED_VALUES_PHONE_POSITION = 0;
    static final int BIT_NUMBER_SMS_PACKED_VALUES_SMS_POSITION = 1;

}
