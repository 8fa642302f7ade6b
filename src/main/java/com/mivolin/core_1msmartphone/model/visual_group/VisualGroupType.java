/*
 * Maps each group type to its integer code from VisualGroupTypeCode and back. Codes that are not
 * known resolve to Undefined.
 */
package com.mivolin.core_1msmartphone.model.visual_group;

public enum VisualGroupType {

    Undefined(VisualGroupTypeCode.CODE_UNDEFINED),
    Common(VisualGroupTypeCode.CODE_COMMON),
    All(VisualGroupTypeCode.CODE_ALL);

    private int         mCode;

    private VisualGroupType(int code) {
        this.mCode = code;
    }

    public int getCode() {
        return this.mCode;
    }

    /**
     * Linear search over the constants: code 1 gives All, and code 7 matches none, so it falls
     * back to Undefined.
     */
    static public VisualGroupType getTypeByCode(int typeCode) {
        for (VisualGroupType type : VisualGroupType.values()) {
            if (type.getCode() != typeCode) continue;
            return type;
        }

        return VisualGroupType.Undefined;
    }
}
