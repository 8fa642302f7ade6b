/*
 * Lists the comparison kinds a clause can use, each with a storage code plus a title and
 * designation loaded from Android string resources. Lookups by title, designation, name or code
 * scan values() in declaration order and return the first match, or null if none matches.
 */
package com.mivolin.core_1msmartphone.model.config.scenarioclause;

import com.mivolin.core_1msmartphone.AppCore;
import com.mivolin.core_1msmartphone.R;

import java.io.Serializable;

public enum ClauseType implements Serializable {
    Undefined(R.string.clause_undefined, -1, R.string.clause_undefined_designation),
    Less(R.string.clause_less, 0, R.string.clause_less_designation),
    LessEqual(R.string.clause_less_equal, 2, R.string.clause_less_equal_designation),
    /**
     * Codes do not follow declaration order: Greater is 1 and LessEqual is 2. Stored codes must
     * therefore be mapped with getTypeByCode rather than by position.
     */
    Greater(R.string.clause_greater, 1,  R.string.clause_greater_designation),
    GreaterEqual(R.string.clause_greater_equals, 3, R.string.clause_greater_equals_designation),
    Equal(R.string.clause_equal, 4, R.string.clause_equal_designation),
    NotEqual(R.string.clause_not_equal, 5, R.string.clause_not_equal_designation),
    EqualPhone(R.string.clause_equal, 6, R.string.clause_equal_designation),
    EqualSms(R.string.clause_equal, 7, R.string.clause_equal_designation),
    EqualMobileMac(R.string.clause_equal, 8, R.string.clause_equal_designation);

    private String title;
    private String designation;
    private int code;

    /**
     * The resources are read when the enum class is first initialized. AppCore's context must be
     * available before any use of ClauseType, and the strings then stay as loaded for the rest of
     * the process.
     */
    ClauseType(int folderNameResId, int code, int designationResId){
        this.title = AppCore.getContext().getResources().getString(folderNameResId);
        this.designation = AppCore.getContext().getResources().getString(designationResId);
        this.code = code;
    }

    /**
     * EqualPhone, EqualSms and EqualMobileMac reuse Equal's resources, so a title or designation
     * lookup for that text always returns Equal, which is declared before the other three.
     */
    public static ClauseType getTypeByTitle(String title){
        for (ClauseType type : ClauseType.values()) {
            if (type.getTitle().equals(title)) return type;
        }

        return null;
    }

    public static ClauseType getTypeByDesignation(String designation){
        for (ClauseType type : ClauseType.values()) {
            if (type.getDesignation().equals(designation))
                return type;
        }

        return null;
    }

    public static ClauseType getTypeByKey(String key){
        for (ClauseType type : ClauseType.values()) {
            if (type.getKey().equals(key)) return type;
        }

        return null;
    }

    public static ClauseType getTypeByCode(int code){
        for (ClauseType type : ClauseType.values()) {
            if (type.getCode() == code) return type;
        }

        return null;
    }

    public String getTitle() {
        return title;
    }

    public String getDesignation() {
        return designation;
    }

    public int getCode() {
        return code;
    }

    public String getKey(){
        return toString();
    }
}
