/*
 * Lists RF palette visual layouts, each with an int code, and turns keys or codes back into
 * constants, defaulting to Undefined for null or unknown input. Each constant fetches its default
 * command captions from the names factory once, when the enum is first initialised, so the app's
 * string resources must be reachable by then.
 */
package com.mivolin.core_1msmartphone.model.rf_palette;

import java.io.Serializable;
import java.util.List;

public enum RfPaletteVisualType implements Serializable {

    Undefined(0),
    UpStopDown(2);          //(Вверх - Стоп - Вниз)

    private int code;
    private List<String> defaultNamesOfCommands;

    RfPaletteVisualType(int code){
        this.code = code;
        defaultNamesOfCommands = RfPaletteDefaultNamesOfCommandsFactory.createDefaultNames(code);
    }

    public static RfPaletteVisualType getTypeByKey(String key){
        if(key == null){
            return RfPaletteVisualType.Undefined;
        }

        for(RfPaletteVisualType type : RfPaletteVisualType.values()){
            if(type.getKey().equals(key)){
                return type;
            }
        }

        return RfPaletteVisualType.Undefined;
    }

    /**
     * The Byte argument is unboxed and widened for the comparison, so (byte) 2 finds UpStopDown.
     */
    public static RfPaletteVisualType getTypeByCode(Byte code){
        if(code == null){
            return RfPaletteVisualType.Undefined;
        }

        for(RfPaletteVisualType type : RfPaletteVisualType.values()){
            if(type.getCode() == code){
                return type;
            }
        }

        return RfPaletteVisualType.Undefined;
    }

    public int getCode() {
        return code;
    }

    public String getKey(){ return toString();}

    public List<String> getDefaultNamesOfCommands() {
        return defaultNamesOfCommands;
    }
}
