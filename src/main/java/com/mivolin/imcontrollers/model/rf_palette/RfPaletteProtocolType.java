/*
 * Enumerates RF protocol types, each with a byte code, and looks a type up either by its constant
 * name or by its code, falling back to Undefined.
 */
package com.mivolin.imcontrollers.model.rf_palette;

import java.io.Serializable;

public enum RfPaletteProtocolType implements Serializable {
    Undefined((byte)-1),
    HCS((byte) 1),
    NICE((byte) 2),
    CAME((byte) 3),
    X10((byte) 4),
    HSE((byte) 5),
    GANT((byte) 6),
    RGB((byte) 7),
    SOCKET((byte) 8),
    HCSFB((byte) 9),
    YR((byte) 10),
    OKO((byte) 11),
    OREGON((byte) 12),
    TKB((byte) 13),
    HCSKL((byte) 14),
    LIVOLO((byte) 15),
    RFSCAN((byte) 16),
    NERO((byte) 17),
    GLANZEN((byte) 18),
    DOOYA((byte) 19),
    NOOLITE((byte) 26);

    private byte code;

    RfPaletteProtocolType(byte code) {
        this.code = code;
    }

    /**
     * Matches key exactly, case included, against each constant's name; null or unknown keys give
     * Undefined.
     */
    public final static RfPaletteProtocolType getTypeByKey(String key) {
        if (key == null) {
            return Undefined;
        }

        for (RfPaletteProtocolType type : values()) {
            if (type.getKey().equals(key)) {
                return type;
            }
        }

        return Undefined;
    }

    /**
     * Unboxes code for the comparison. Null, or a code with no constant such as 20, gives
     * Undefined, as does -1, since Undefined holds that code.
     */
    public final static RfPaletteProtocolType getTypeByCode(Byte code) {
        if (code == null) {
            return Undefined;
        }

        for (RfPaletteProtocolType type : values()) {
            if (type.getCode() == code) {
                return type;
            }
        }

        return Undefined;
    }

    public byte getCode() {
        return this.code;
    }

    public String getKey() {
        return toString();
    }
}
