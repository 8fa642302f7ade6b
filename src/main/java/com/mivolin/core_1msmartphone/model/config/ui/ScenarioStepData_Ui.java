/*
 * Holds the editable UI state of one scenario step. It has four selectable parameters, each with
 * an ordered map of variants keyed by string, a chosen key and a failed flag. It also holds an
 * optional additional parameter, a value with its own variants, timer and counter data, counter
 * statuses and a byte-keyed flag map. Indexed methods map parameter numbers 0 to 3 onto the four
 * separate field sets, so callers can loop over the parameters. Whether a step carries timer or
 * counter data is read from sentinel values rather than from separate booleans. ScenarioData keeps
 * these objects in a list and is itself Serializable.
 */
package com.mivolin.core_1msmartphone.model.config.ui;

import java.io.Serializable;
import java.util.LinkedHashMap;

public class ScenarioStepData_Ui implements Serializable {

    /**
     * Unset marker for counterValue; isCounterData treats both this and
     * COUNTER_VALUE_UNDEFINED_INT as meaning no counter.
     */
    private static final String COUNTER_VALUE_UNDEFINED = "";
    /**
     * Long.MIN_VALUE marks timerData as unset, so any other value, including 0 or a negative one,
     * counts as timer data in isTimerData.
     */
    private static final long TIMER_VALUE_UNDEFINED = Long.MIN_VALUE;
    /**
     * Second unset marker for the counter: the decimal text of Integer.MIN_VALUE, "-2147483648",
     * which isCounterData rejects along with COUNTER_VALUE_UNDEFINED.
     */
    private static final String COUNTER_VALUE_UNDEFINED_INT = String.valueOf(Integer.MIN_VALUE);

    private String stepKey = "";

    /**
     * Starts at -1 until setType or the full constructor assigns a type.
     */
    private int type = -1;

    /**
     * Variant maps for parameters 0 to 3, keyed by variant key; LinkedHashMap keeps insertion
     * order, so variants come back in the order they were added. Setters and the full constructor
     * keep the caller's map itself, so the caller's later changes show through here.
     */
    private LinkedHashMap<String, String> variantsParam0 = new LinkedHashMap<>();
    private LinkedHashMap<String, String> variantsParam1 = new LinkedHashMap<>();
    private LinkedHashMap<String, String> variantsParam2 = new LinkedHashMap<>();
    private LinkedHashMap<String, String> variantsParam3 = new LinkedHashMap<>();

    private LinkedHashMap<String, String> variantsAddParam = new LinkedHashMap<>();
    private LinkedHashMap<String, String> variantsCounterValueMea = new LinkedHashMap<>();


    /**
     * Chosen variant key for each parameter, reached either directly or by number through
     * getCurKeyOfParam and setCurKeyOfParam.
     */
    private String curKeyParam0 = "";
    private String curKeyParam1 = "";
    private String curKeyParam2 = "";
    private String curKeyParam3 = "";
    private String curKeyOfAddParam = "";
    private String titleOfAddParam = "";
    private String value = "";
    private LinkedHashMap<String, String> variantsValue = new LinkedHashMap<>();

    /**
     * No field initializer, so these are null until a constructor runs; the no-argument
     * constructor gives both a non-null starting value.
     */
    private String curKeyCounterStatus;
    private String curKeyCounterValueMea;

    /**
     * Left null by the no-argument constructor, so getFlags returns null until setFlags or the
     * full constructor runs; both of those copy the given map.
     */
    private LinkedHashMap<Byte, Boolean> flags;

    private long timerData = TIMER_VALUE_UNDEFINED;
    /**
     * Must stay non-null: isCounterData calls equals on it and would throw NullPointerException
     * otherwise.
     */
    private String counterValue = COUNTER_VALUE_UNDEFINED;
    private LinkedHashMap<String, String> counterStatusesTitlesByKeys = new LinkedHashMap<>();


    /**
     * Per-parameter failure flags, false by default; isParamFailed and setParamFailed address them
     * by number 0 to 3.
     */
    private boolean param0Failed;
    private boolean param1Failed;
    private boolean param2Failed;
    private boolean param3Failed;

    private boolean needAddParam;



    /**
     * Leaves every other field at its initializer, so isTimerData and isCounterData both return
     * false and flags stays null.
     */
    public ScenarioStepData_Ui(){
        curKeyCounterStatus = "";
        curKeyCounterValueMea = "";
    }

    /**
     * Keeps every map argument by reference except flags, which is copied into a new
     * LinkedHashMap. flags must therefore be non-null, or the copy throws NullPointerException.
     * The copy is shallow, but Byte keys and Boolean values are immutable, so the caller's later
     * edits to its map do not reach this step.
     */
    public ScenarioStepData_Ui(
            String stepKey,
            int type,
            LinkedHashMap<String, String> variantsParam0,
            LinkedHashMap<String, String> variantsParam1,
            LinkedHashMap<String, String> variantsParam2,
            LinkedHashMap<String, String> variantsParam3,
            LinkedHashMap<String, String> variantsAddParam,
            String curKeyParam0,
            String curKeyParam1,
            String curKeyParam2,
            String curKeyParam3,
            String curKeyOfAddParam,
            String value,
            LinkedHashMap<String, String> variantsValue,
            long timerData,
            String counterValue,
            LinkedHashMap<String, String> counterStatusesTitlesByKeys,
            String curKeyCounterStatus,
            LinkedHashMap<String, String> variantsCounterValueMea,
            String curKeyCounterValueMea,
            boolean param0Failed,
            boolean param1Failed,
            boolean param2Failed,
            boolean param3Failed,
            boolean needAddParam,
            String titleOfAddParam,
            LinkedHashMap<Byte, Boolean> flags
    ){

        this.counterStatusesTitlesByKeys = new LinkedHashMap<>();

        this.stepKey = stepKey;
        this.type = type;
        this.variantsParam0 = variantsParam0;
        this.variantsParam1 = variantsParam1;
        this.variantsParam2 = variantsParam2;
        this.variantsParam3 = variantsParam3;
        this.curKeyParam0 = curKeyParam0;
        this.curKeyParam1 = curKeyParam1;
        this.curKeyParam2 = curKeyParam2;
        this.curKeyParam3 = curKeyParam3;
        this.curKeyOfAddParam = curKeyOfAddParam;
        this.variantsAddParam = variantsAddParam;
        this.value = value;
        this.variantsValue = variantsValue;
        this.timerData = timerData;
        this.counterValue = counterValue;
        this.counterStatusesTitlesByKeys = counterStatusesTitlesByKeys;
        this.curKeyCounterStatus = curKeyCounterStatus;
        this.variantsCounterValueMea = variantsCounterValueMea;
        this.curKeyCounterValueMea = curKeyCounterValueMea;
        this.param0Failed = param0Failed;
        this.param1Failed = param1Failed;
        this.param2Failed = param2Failed;
        this.param3Failed = param3Failed;
        this.needAddParam = needAddParam;
        this.titleOfAddParam = titleOfAddParam;
        this.flags = new LinkedHashMap<>(flags);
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
     * Maps a parameter number to its variant map. Any number outside 0 to 3 returns a new empty
     * map that this object does not hold, so entries put into it are lost; for example,
     * getVariantsOfParam(4).put(k, v) changes nothing here.
     */
    public LinkedHashMap<String, String> getVariantsOfParam(int number) {
        switch (number){
            case 0:
                return variantsParam0;
            case 1:
                return variantsParam1;
            case 2:
                return variantsParam2;
            case 3:
                return variantsParam3;
        }
        return new LinkedHashMap<>();
    }

    /**
     * Numbers outside 0 to 3 are ignored without error, so a wrong index silently drops the
     * assignment.
     */
    public void setVariantsOfParam(int number, LinkedHashMap<String, String> variants) {
        switch (number){
            case 0:
                variantsParam0 = variants;
                break;
            case 1:
                variantsParam1 = variants;
                break;
            case 2:
                variantsParam2 = variants;
                break;
            case 3:
                variantsParam3 = variants;
                break;
        }
    }

    /**
     * Numbers outside 0 to 3 give an empty key, the same as the fields' initial value.
     */
    public String getCurKeyOfParam(int number) {
        switch (number){
            case 0:
                return curKeyParam0;
            case 1:
                return curKeyParam1;
            case 2:
                return curKeyParam2;
            case 3:
                return curKeyParam3;
        }
        return "";
    }

    /**
     * Numbers outside 0 to 3 are ignored, like in setVariantsOfParam.
     */
    public void setCurKeyOfParam(int number, String curKey) {
        switch (number){
            case 0:
                curKeyParam0 = curKey;
                break;
            case 1:
                curKeyParam1 = curKey;
                break;
            case 2:
                curKeyParam2 = curKey;
                break;
            case 3:
                curKeyParam3 = curKey;
                break;
        }
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public long getTimerData() {
        return timerData;
    }

    public String getCounterValue() {
        return counterValue;
    }

    public void setTimerData(long timerData) {
        this.timerData = timerData;
    }

    public void setCounterValue(String counterValue) {
        this.counterValue = counterValue;
    }


    /**
     * Example: a new step gives false; after setTimerData(0) it gives true, since only
     * Long.MIN_VALUE counts as unset.
     */
    public boolean isTimerData(){
        return (timerData != TIMER_VALUE_UNDEFINED);
    }

    /**
     * True only when counterValue differs from both unset markers: "12" gives true, while
     * "-2147483648" or the COUNTER_VALUE_UNDEFINED text gives false.
     */
    public boolean isCounterData(){
        return (
                (!counterValue.equals(COUNTER_VALUE_UNDEFINED)) &&
                (!counterValue.equals(COUNTER_VALUE_UNDEFINED_INT))
        );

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
     * Numbers outside 0 to 3 report false, matching the default of a flag that was never set.
     */
    public boolean isParamFailed(int number) {
        switch (number){
            case 0 :return param0Failed;
            case 1 :return param1Failed;
            case 2 :return param2Failed;
            case 3 :return param3Failed;
        }
        return false;
    }

    /**
     * Numbers outside 0 to 3 are ignored.
     */
    public void setParamFailed(int number, boolean f) {
        switch (number){
            case 0 :param0Failed = f;break;
            case 1 :param1Failed = f;break;
            case 2 :param2Failed = f;break;
            case 3 :param3Failed = f;break;
        }
    }

    public LinkedHashMap<String, String> getVariantsValue() {
        return variantsValue;
    }

    public void setVariantsValue(LinkedHashMap<String, String> variantsValue) {
        this.variantsValue = variantsValue;
    }

    public LinkedHashMap<String, String> getVariantsAddParam() {
        return variantsAddParam;
    }

    public void setVariantsAddParam(LinkedHashMap<String, String> variantsAddParam) {
        this.variantsAddParam = variantsAddParam;
    }

    public String getCurKeyOfAddParam() {
        return curKeyOfAddParam;
    }

    public void setCurKeyOfAddParam(String curKeyOfAddParam) {
        this.curKeyOfAddParam = curKeyOfAddParam;
    }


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
     * Returns the held map itself, not a copy, so callers can edit flags in place; may be null
     * after the no-argument constructor.
     */
    public LinkedHashMap<Byte, Boolean> getFlags() {
        return flags;
    }

    /**
     * Copies the argument, so the caller's later edits do not affect this step; a null argument
     * throws NullPointerException.
     */
    public void setFlags(LinkedHashMap<Byte, Boolean> flags) {

        this.flags = new LinkedHashMap<>(flags);
    }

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

    public LinkedHashMap<String, String> getVariantsCounterValueMea() {
        return variantsCounterValueMea;
    }

    public void setVariantsCounterValueMea(LinkedHashMap<String, String> variantsCounterValueMea) {
        this.variantsCounterValueMea = variantsCounterValueMea;
    }

    public String getCurKeyCounterValueMea() {
        return curKeyCounterValueMea;
    }

    public void setCurKeyCounterValueMea(String curKeyCounterValueMea) {
        this.curKeyCounterValueMea = curKeyCounterValueMea;
    }
}
