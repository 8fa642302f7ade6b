/*
 * Holds one condition of a scenario: a comparison type, two typed operands referenced by key, the
 * keys of an else step and an end-if step, and three integer settings. A new clause starts with
 * defaults and a random key. The eleven-argument constructor rebuilds a clause from stored numeric
 * codes. clone passes every field through the getters into that constructor, so the copy keeps the
 * same key. The positional accessors let callers walk operand 1, operand 2 and the else-step
 * pointer by index 1 to 3.
 */
package com.mivolin.core_1msmartphone.model.config.scenarioclause;

import com.mivolin.core_1msmartphone.utils.StringHelper;

import java.io.Serializable;

public class Clause implements Serializable {
    private String key;
    private ClauseType type;
    private ClauseParamType typeOfParam1;
    private ClauseParamType typeOfParam2;
    private String keyOfParam1;
    private String keyOfParam2;
    private String keyOfStepForElse;
    private String keyOfStepForEndIf;
    private int entityMode;
    private int value;
    private int addParam;

    public Clause() {
        key = "";
        type = ClauseType.Undefined;
        typeOfParam1 = ClauseParamType.Undefined;
        typeOfParam2 = ClauseParamType.Undefined;
        keyOfParam1 = "";
        keyOfParam2 = "";
        keyOfStepForElse = "";
        keyOfStepForEndIf = "";
        entityMode = -1;
        value = 0;
        addParam = -1;

        // Overwrites the empty key set above with a random 10-character string from StringHelper,
        // so each clause built this way gets its own identifier before it is ever stored.
        key = StringHelper.generateRandomString(10, "0123456789qwertyuiopasdfghjklzxcvbnmQWERTYUIOPASDFGHJKLZXCVBNM");
    }

    /**
     * Runs the no-argument defaults first, including a fresh random key, and then sets only the
     * comparison type.
     */
    public Clause(ClauseType type){
        this();
        this.type = type;
    }

    /**
     * Rebuilds a clause from stored values by mapping the three integer codes back to enums. A
     * code that matches no constant leaves that field null, so the codes should come from getCode
     * of the matching enum.
     */
    public Clause(String key,
                   int typeCode, int typeOfParam1Code, String keyOfParam1,
                   int typeOfParam2Code, String keyOfParam2,
                   String keyOfStepForElse, String keyOfStepForEndIf,
                   int entityMode, int value, int addParam){
        this.key = key;
        this.type = ClauseType.getTypeByCode(typeCode);
        this.typeOfParam1 = ClauseParamType.getTypeByCode(typeOfParam1Code);;
        this.keyOfParam1 = keyOfParam1;
        this.typeOfParam2 = ClauseParamType.getTypeByCode(typeOfParam2Code);;
        this.keyOfParam2 = keyOfParam2;
        this.keyOfStepForElse = keyOfStepForElse;
        this.keyOfStepForEndIf = keyOfStepForEndIf;
        this.entityMode = entityMode;
        this.value = value;
        this.addParam = addParam;
    }

    /**
     * The copy goes through the full constructor, so it shares the source's key rather than
     * getting a new random one, and a null source gives null. The three type fields must be
     * non-null here because their code getters call getCode on them.
     */
    public static Clause clone(Clause sourceClause){
        if (sourceClause == null) return null;

        return new Clause(
                sourceClause.getKey(),
                sourceClause.getCodeOfType(),
                sourceClause.getCodeOfTypeOfParam1(),sourceClause.getKeyOfParam1(),
                sourceClause.getCodeOfTypeOfParam2(),sourceClause.getKeyOfParam2(),
                sourceClause.getKeyOfStepForElse(), sourceClause.getKeyOfStepForEndIf(),
                sourceClause.getEntityMode(), sourceClause.getValue(), sourceClause.getAddParam());
    }

    public ClauseType getType() {
        return type;
    }

    public void setType(ClauseType type) {
        this.type = type;
    }

    public void setTypeByCode(int typeCode) {
        this.type = ClauseType.getTypeByCode(typeCode);
    }
    
    /**
     * Calls getCode on the stored type, so this needs a non-null type from the constructors or
     * setters.
     */
    public int getCodeOfType(){ return type.getCode(); }

    public ClauseParamType getTypeOfParam1() {
        return typeOfParam1;
    }

    public void setTypeOfParam1(ClauseParamType typeOfParam1) {
        this.typeOfParam1 = typeOfParam1;
    }

    public int getCodeOfTypeOfParam1(){ return typeOfParam1.getCode(); }

    public void setTypeOfParam1ByCode(int typeCode) {
        this.typeOfParam1 = ClauseParamType.getTypeByCode(typeCode);
    }

    public int getCodeOfTypeOfParam2(){
        return typeOfParam2.getCode();
    }

    public void setTypeOfParam2ByCode(int typeCode) {
        this.typeOfParam2 = ClauseParamType.getTypeByCode(typeCode);
    }

    public ClauseParamType getTypeOfParam2() {
        return typeOfParam2;
    }

    public void setTypeOfParam2(ClauseParamType typeOfParam2) {
        this.typeOfParam2 = typeOfParam2;
    }

    public String getKeyOfParam1() {
        return keyOfParam1;
    }

    public void setKeyOfParam1(String keyOfParam1) {
        this.keyOfParam1 = keyOfParam1;
    }

    public String getKeyOfParam2() {
        return keyOfParam2;
    }

    public void setKeyOfParam2(String keyOfParam2) {
        this.keyOfParam2 = keyOfParam2;
    }

    public String getKeyOfStepForElse() {
        return keyOfStepForElse;
    }

    public void setKeyOfStepForElse(String keyOfStepForElse) {
        this.keyOfStepForElse = keyOfStepForElse;
    }

    public String getKeyOfStepForEndIf() {
        return keyOfStepForEndIf;
    }

    public void setKeyOfStepForEndIf(String keyOfStepForEndIf) {
        this.keyOfStepForEndIf = keyOfStepForEndIf;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    /**
     * Maps a position to an operand key: 1 and 2 give the two parameters, 3 gives the else-step
     * key, and 0 or any other number gives an empty string. For example, getKeyOfParam(3) pairs
     * with getTypeOfParam(3), which reports StepPointer.
     */
    public String getKeyOfParam(int orderNum) {
        switch (orderNum) {
            case 0:
                return "";
            case 1:
                return getKeyOfParam1();
            case 2:
                return getKeyOfParam2();
            case 3:
                return getKeyOfStepForElse();
            default:
                return "";
        }
    }

    /**
     * Uses the same positions as getKeyOfParam. Position 3 reports StepPointer whatever the stored
     * fields hold, and out-of-range positions give Undefined.
     */
    public ClauseParamType getTypeOfParam(int orderNum) {
        switch (orderNum) {
            case 0:
                return ClauseParamType.Undefined;
            case 1:
                return getTypeOfParam1();
            case 2:
                return getTypeOfParam2();
            case 3:
                return ClauseParamType.StepPointer;
            default:
                return ClauseParamType.Undefined;
        }
    }

    /**
     * Uses the same positions as getTypeOfParam but returns codes. The -1 returned for 0 or
     * out-of-range positions equals Undefined's code, so getCodeOfTypeOfParam(5) and
     * getTypeOfParam(5).getCode() agree.
     */
    public int getCodeOfTypeOfParam(int orderNum) {
        switch (orderNum) {
            case 0:
                return -1;
            case 1:
                return getTypeOfParam1().getCode();
            case 2:
                return getTypeOfParam2().getCode();
            case 3:
                return ClauseParamType.StepPointer.getCode();
            default:
                return -1;
        }
    }

    public int getEntityMode() {
        return entityMode;
    }

    public void setEntityMode(int entityMode) {
        this.entityMode = entityMode;
    }

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }

    public int getAddParam() {
        return addParam;
    }

    public void setAddParam(int addParam) {
        this.addParam = addParam;
    }
}
