/*
 * Holds the editable state of one scenario step. It has four numbered parameters, each with an
 * ordered map of variants, a chosen key and a failure flag, plus an extra parameter, an integer
 * value with its variants, timer and counter readings, counter statuses, and a notification
 * provider and message. Plain getters and setters expose each field, and the index-based accessors
 * map 0..3 onto the four parameter field groups so callers can loop instead of naming fields. Maps
 * are kept and handed out by reference, so a caller that changes a map it passed in or got back
 * changes this object's state too.
 */
package com.mivolin.core_1msmartphone.model.config.scenariostep;

import com.mivolin.core_1msmartphone.model.config.scenarionotification.notification_provider.NotificationProviderType;
import com.mivolin.core_1msmartphone.model.config.scenarionotification.notification_provider.ScenarioNotificationProvidersHelper;

import java.util.LinkedHashMap;

/**
 * Mutable holder with no validation or synchronization; every setter simply replaces the field,
 * and nothing checks that a chosen key exists in its variants map.
 */
public class ScenarioStepData_Model {

    //value of timer by default (NOT SET), i.e. if we don't know current timer value
    private static final long TIMER_VALUE_UNDEFINED = Long.MIN_VALUE;

    //value of counter by default (NOT SET), i.e. if we don't know current counter value
    public static final int COUNTER_VALUE_UNDEFINED = Integer.MIN_VALUE;

    /**
     * These empty and -1 defaults only survive the no-arg constructor, since the full constructor
     * overwrites every field, with null if null is passed.
     */
    private String stepKey = "";
    private int type = -1;
    /**
     * LinkedHashMap keeps insertion order, so iterating any of these variant maps yields entries
     * in the order they were put.
     */
    private LinkedHashMap<String, String> variantsParam0 = new LinkedHashMap<>();
    private LinkedHashMap<String, String> variantsParam1 = new LinkedHashMap<>();
    private LinkedHashMap<String, String> variantsParam2 = new LinkedHashMap<>();
    private LinkedHashMap<String, String> variantsParam3 = new LinkedHashMap<>();
        private LinkedHashMap<String, String> variantsCounterValueMea = new LinkedHashMap<>();
    /**
     * Unlike the four parameter maps, this one maps keys to Integer values rather than strings.
     */
    private LinkedHashMap<String, Integer> variantsOfAddParam = new LinkedHashMap<>();

    /**
     * Each current key is meant to pair with the variants map of the same index, but a key absent
     * from its map is accepted without complaint.
     */
    private String curKeyParam0 = "";
    private String curKeyParam1 = "";
    private String curKeyParam2 = "";
    private String curKeyParam3 = "";
    private String curKeyOfAddParam = "";
    private String titleOfAddParam = "";

    /**
     * Defaults to 0 when built with the no-arg constructor.
     */
    private int value;
    private LinkedHashMap<String, Integer> variantsValue = new LinkedHashMap<>();

    /**
     * Starts at the sentinel, so a fresh instance reports isTimerData() as false until
     * setTimerData stores a real reading.
     */
    private long timerData = TIMER_VALUE_UNDEFINED;
        private int counterValue = COUNTER_VALUE_UNDEFINED;
    private LinkedHashMap<String, String> counterStatusesTitlesByKeys = new LinkedHashMap<>();
        private String curKeyCounterStatus = "";
        private String curKeyCounterValueMea = "";

    /**
     * Evaluated once per instance during field initialization, before any constructor body runs.
     */
    private NotificationProviderType notificationProvider = ScenarioNotificationProvidersHelper.getDefaultProvider();
    private String notificationMessage = "";

    /**
     * All four failure flags and needAddParam start as false.
     */
    private boolean param0Failed;
    private boolean param1Failed;
    private boolean param2Failed;
    private boolean param3Failed;
    private boolean needAddParam;

    /**
     * Field initializers run first and build the empty maps and the default provider; this body
     * then replaces them with the arguments as given. No null checks or copies are made, so the
     * object shares each passed map with the caller.
     */
    public ScenarioStepData_Model(
        String stepKey,
        int type,
        LinkedHashMap<String, String> variantsParam0,
        LinkedHashMap<String, String> variantsParam1,
        LinkedHashMap<String, String> variantsParam2,
        LinkedHashMap<String, String> variantsParam3,
        LinkedHashMap<String, Integer> variantsOfAddParam,
        String curKeyParam0,
        String curKeyParam1,
        String curKeyParam2,
        String curKeyParam3,
        String curKeyOfAddParam,
        int value,
        LinkedHashMap<String, Integer> variantsValue,
        long timerData,
        int counterValue,
        LinkedHashMap<String, String> counterStatusesTitlesByKeys,
        String curKeyCounterStatus,
        LinkedHashMap<String, String> variantsCounterValueMea,
        String curKeyCounterValueMea,
        NotificationProviderType notificationProvider,
        String notificationMessage,
        boolean param0Failed,
        boolean param1Failed,
        boolean param2Failed,
        boolean param3Failed,
        boolean needAddParam,
        String titleOfAddParam
    ){
        this.stepKey = stepKey;
        this.type = type;
        this.variantsParam0 = variantsParam0;
        this.variantsParam1 = variantsParam1;
        this.variantsParam2 = variantsParam2;
        this.variantsParam3 = variantsParam3;
        this.variantsOfAddParam = variantsOfAddParam;
        this.curKeyParam0 = curKeyParam0;
        this.curKeyParam1 = curKeyParam1;
        this.curKeyParam2 = curKeyParam2;
        this.curKeyParam3 = curKeyParam3;
        this.curKeyOfAddParam = curKeyOfAddParam;
        this.value = value;
        this.variantsValue = variantsValue;
        this.timerData = timerData;
            this.counterValue = counterValue;
        this.counterStatusesTitlesByKeys = counterStatusesTitlesByKeys;
            this.curKeyCounterStatus = curKeyCounterStatus;
            this.variantsCounterValueMea = variantsCounterValueMea;
            this.curKeyCounterValueMea = curKeyCounterValueMea;
        this.notificationProvider = notificationProvider;
        this.notificationMessage = notificationMessage;
        this.param0Failed = param0Failed;
        this.param1Failed = param1Failed;
        this.param2Failed = param2Failed;
        this.param3Failed = param3Failed;
        this.needAddParam = needAddParam;
        this.titleOfAddParam = titleOfAddParam;
    }

    /**
     * Leaves every field at its initializer default; values are expected to arrive later through
     * the setters.
     */
    public ScenarioStepData_Model() {
    }

    public String getStepKey() {
        return stepKey;
    }

    public void setStepKey(String stepKey) {
        this.stepKey = stepKey;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public LinkedHashMap<String, String> getVariantsParam0() {
        return variantsParam0;
    }

    public void setVariantsParam0(LinkedHashMap<String, String> variantsParam0) {
        this.variantsParam0 = variantsParam0;
    }

    public LinkedHashMap<String, String> getVariantsParam1() {
        return variantsParam1;
    }

    public void setVariantsParam1(LinkedHashMap<String, String> variantsParam1) {
        this.variantsParam1 = variantsParam1;
    }

    public LinkedHashMap<String, String> getVariantsParam2() {
        return variantsParam2;
    }

    public void setVariantsParam2(LinkedHashMap<String, String> variantsParam2) {
        this.variantsParam2 = variantsParam2;
    }

    public LinkedHashMap<String, String> getVariantsParam3() {
        return variantsParam3;
    }

    public void setVariantsParam3(LinkedHashMap<String, String> variantsParam3) {
        this.variantsParam3 = variantsParam3;
    }

    public String getCurKeyParam0() {
        return curKeyParam0;
    }

    public void setCurKeyParam0(String curKeyParam0) {
        this.curKeyParam0 = curKeyParam0;
    }

    public String getCurKeyParam1() {
        return curKeyParam1;
    }

    public void setCurKeyParam1(String curKeyParam1) {
        this.curKeyParam1 = curKeyParam1;
    }

    public String getCurKeyParam2() {
        return curKeyParam2;
    }

    public void setCurKeyParam2(String curKeyParam2) {
        this.curKeyParam2 = curKeyParam2;
    }

    public String getCurKeyParam3() {
        return curKeyParam3;
    }

    public void setCurKeyParam3(String curKeyParam3) {
        this.curKeyParam3 = curKeyParam3;
    }

        /**
         * For num 0..3 returns the live field map, so edits to it change this object. Any other
         * num returns a fresh empty map that is not attached, e.g. num 4 gives {} and putting into
         * it is lost.
         */
        public LinkedHashMap<String, String> getVariantsOfParam(int num) {
            LinkedHashMap<String, String> variants = new LinkedHashMap<>();
            switch (num) {
                case 0:
                    variants = variantsParam0;
                    break;
                case 1:
                    variants = variantsParam1;
                    break;
                case 2:
                    variants = variantsParam2;
                    break;
                case 3:
                    variants = variantsParam3;
                    break;
            }
            return variants;
        }

        /**
         * A num outside 0..3 matches no case and is silently ignored, leaving all four maps
         * unchanged.
         */
        public void setVariantsOfParam(int num, LinkedHashMap<String, String> variants) {
            switch (num) {
                case 0:
                    this.variantsParam0 = variants;
                    break;
                case 1:
                    this.variantsParam1 = variants;
                    break;
                case 2:
                    this.variantsParam2 = variants;
                    break;
                case 3:
                    this.variantsParam3 = variants;
                    break;
            }
        }

        /**
         * For an index outside 0..3 none of the cases match and the empty string is returned, the
         * same value an unset key has by default.
         */
        public String getCurKeyOfParam(int num) {
            String curKeyOfParam = "";
            switch (num) {
                case 0: curKeyOfParam = curKeyParam0; break;
                case 1: curKeyOfParam = curKeyParam1; break;
                case 2: curKeyOfParam = curKeyParam2; break;
                case 3: curKeyOfParam = curKeyParam3; break;
            }
            return curKeyOfParam;
        }

        /**
         * Out-of-range indices are ignored without error, so a caller cannot tell whether the key
         * was stored.
         */
        public void setCurKeyOfParam(int num, String curKeyOfParam) {
            switch (num) {
                case 0:
                    this.curKeyParam0 = curKeyOfParam;
                    break;
                case 1:
                    this.curKeyParam1 = curKeyOfParam;
                    break;
                case 2:
                    this.curKeyParam2 = curKeyOfParam;
                    break;
                case 3:
                    this.curKeyParam3 = curKeyOfParam;
                    break;
            }
        }

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }

    /**
     * Returns Long.MIN_VALUE when no reading is known; check isTimerData() before using the value.
     */
    public long getTimerData() {
        return timerData;
    }

        /**
         * Returns COUNTER_VALUE_UNDEFINED when no reading is known.
         */
        public int getCounterValue() {
            return counterValue;
        }

    public void setTimerData(long timerData) {
        this.timerData = timerData;
    }

        public void setCounterValue(int counterValue) {
            this.counterValue = counterValue;
        }

    /**
     * For example, a fresh instance returns false, and after setTimerData(0) it returns true
     * because 0 differs from the sentinel.
     */
    public boolean isTimerData(){
        return timerData != TIMER_VALUE_UNDEFINED;
    }

    public boolean isParam1Failed() {
        return param1Failed;
    }

    public void setParam1Failed(boolean param1Failed) {
        this.param1Failed = param1Failed;
    }

    public boolean isParam0Failed() {
        return param0Failed;
    }

    public void setParam0Failed(boolean param0Failed) {
        this.param0Failed = param0Failed;
    }

    public boolean isParam2Failed() {
        return param2Failed;
    }

    public void setParam2Failed(boolean param2Failed) {
        this.param2Failed = param2Failed;
    }

        public boolean isParam3Failed() {
            return param3Failed;
        }

        public void setParam3Failed(boolean param3Failed) {
            this.param3Failed = param3Failed;
        }

        /**
         * Indices outside 0..3 report false, so an out-of-range num looks like a parameter that
         * did not fail.
         */
        public boolean isParamFailed(int num) {
            boolean paramFailed = false;
            switch (num) {
                case 0:
                    paramFailed = param0Failed;
                    break;
                case 1:
                    paramFailed = param1Failed;
                    break;
                case 2:
                    paramFailed = param2Failed;
                    break;
                case 3:
                    paramFailed = param3Failed;
                    break;
            }
            return paramFailed;
        }

        /**
         * A num outside 0..3 changes no flag.
         */
        public void setParamFailed(int num, boolean paramFailed) {
            switch (num) {
                case 0:
                    param0Failed = paramFailed;
                    break;
                case 1:
                    param1Failed = paramFailed;
                    break;
                case 2:
                    param2Failed = paramFailed;
                    break;
                case 3:
                    param3Failed = paramFailed;
                    break;
            }
        }

        //checks the four params (0..3)
        public boolean isAnyParamFailed() {
            // The bound 4 must stay in step with the four switch cases in isParamFailed. The loop
            // returns at the first failed index, e.g. with only param2 failed it returns true when
            // i is 2.
            for (int i = 0; i < 4; i++) {
                if (isParamFailed(i)) return true;
            }
            return false;
        }

    /**
     * Holds the default provider from the helper unless a constructor argument or setter replaced
     * it.
     */
    public NotificationProviderType getNotificationProvider() {
        return notificationProvider;
    }

    public void setNotificationProvider(NotificationProviderType notificationProvider) {
        this.notificationProvider = notificationProvider;
    }

    public String getNotificationMessage() {
        return notificationMessage;
    }

    public void setNotificationMessage(String notificationMessage) {
        this.notificationMessage = notificationMessage;
    }

    /**
     * Returns the live map, not a copy; changes made by the caller show up in this object.
     */
    public LinkedHashMap<String, Integer> getVariantsValue() {
        return variantsValue;
    }

    public void setVariantsValue(LinkedHashMap<String, Integer> variantsValue) {
        this.variantsValue = variantsValue;
    }

    /**
     * Paired with curKeyOfAddParam and titleOfAddParam; whether this extra parameter applies is
     * kept separately in needAddParam.
     */
    public LinkedHashMap<String, Integer> getVariantsOfAddParam() {
        return variantsOfAddParam;
    }

    public void setVariantsOfAddParam(LinkedHashMap<String, Integer> variantsOfAddParam) {
        this.variantsOfAddParam = variantsOfAddParam;
    }

    public String getCurKeyOfAddParam() {
        return curKeyOfAddParam;
    }

        public void setCurKeyOfAddParam(String curKeyOfAddParam) {
            this.curKeyOfAddParam = curKeyOfAddParam;
        }

    /**
     * Only a flag; setting it does not fill or clear the extra parameter's variants or key.
     */
    public boolean isNeedAddParam() {
        return needAddParam;
    }

    public void setNeedAddParam(boolean needAddParam) {
        this.needAddParam = needAddParam;
    }

        public String getTitleOfAddParam() {
            return titleOfAddParam;
        }

        public void setTitleOfAddParam(String titleOfAddParam) {
            this.titleOfAddParam = titleOfAddParam;
        }

    /**
     * Maps counter status keys to their titles; curKeyCounterStatus selects one of these keys,
     * though nothing here ensures it is present.
     */
    public LinkedHashMap<String, String> getCounterStatusesTitlesByKeys() {
        return counterStatusesTitlesByKeys;
    }

    public void setCounterStatusesTitlesByKeys(LinkedHashMap<String, String> counterStatusesTitlesByKeys) {
        this.counterStatusesTitlesByKeys = counterStatusesTitlesByKeys;
    }

        public String getCurKeyCounterStatus() {
            return curKeyCounterStatus;
        }

        public void setCurKeyCounterStatus(String curKeyCounterStatus) {
            this.curKeyCounterStatus = curKeyCounterStatus;
        }

        /**
         * Live map shared with whoever set it, ordered by insertion like the other variant maps.
         */
        public LinkedHashMap<String, String> getVariantsCounterValueMea() {
            return variantsCounterValueMea;
        }

        public void setVariantsCounterValueMea(LinkedHashMap<String, String> variantsCounterValueMea) {
            this.variantsCounterValueMea = variantsCounterValueMea;
        }

        public String getCurKeyCounterValueMea() {
            return curKeyCounterValueMea;
        }

        /**
         * Stored as given, with no check against the keys of variantsCounterValueMea.
         */
        public void setCurKeyCounterValueMea(String curKeyCounterValueMea) {
            this.curKeyCounterValueMea = curKeyCounterValueMea;
        }
}
