/*
 * Lists RF palette protocols, each tied to a one-byte code, and turns either a string key or a
 * byte code back into a constant. Both lookups scan the constants in declaration order and fall
 * back to Undefined for null or unmatched input, so callers never get null.
 */
package com.mivolin.core_1msmartphone.model.rf_palette;

import java.io.Serializable;

public enum RfPaletteProtocolType implements Serializable {
    Undefined((byte) -1),       //Неизвестный протокол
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

    RfPaletteProtocolType(byte code){
        this.code = code;
    }

    /**
     * The key is the constant's name as returned by toString, so matching is exact and
     * case-sensitive: "HCS" finds HCS while "hcs" yields Undefined.
     */
    public static RfPaletteProtocolType getTypeByKey(String key){
        if(key == null){
            return RfPaletteProtocolType.Undefined;
        }

        for(RfPaletteProtocolType type : RfPaletteProtocolType.values()){
            if(type.getKey().equals(key)){
                return type;
            }
        }

        return RfPaletteProtocolType.Undefined;
    }

    public static RfPaletteProtocolType getTypeByCode(Byte code){
        if(code == null){
            return RfPaletteProtocolType.Undefined;
        }

        for(RfPaletteProtocolType type : RfPaletteProtocolType.values()){
            if(type.getCode() == code){
                return type;
            }
        }

        return RfPaletteProtocolType.Undefined;
    }

    public byte getCode() {
        return code;
    }

    public String getKey(){ return toString();}
}
