/*
 * Visual layouts for an RF palette, each carrying an int code and the default command names built
 * for that code at class load, with lookup by name or code.
 */
package com.mivolin.imcontrollers.model.rf_palette;

import java.io.Serializable;
import java.util.List;

public enum RfPaletteVisualType implements Serializable {
    Undefined(0),
    UpStopDown(2);

    private int code;

    private List<String> defaultNamesOfCommands;

    RfPaletteVisualType(int code) {
        this.code = code;

        // Names come from App resources once: UpStopDown (code 2) gets up, stop and down, and
        // Undefined (code 0) gets an empty list.
        this.defaultNamesOfCommands = RfPaletteDefaultNamesOfCommandsFactory.createDefaultNames(code);
    }
    public final static RfPaletteVisualType getTypeByKey(String key) {
        if (key == null) {
            return Undefined;
        }

        for (RfPaletteVisualType type : values()) {
            if (type.getKey().equals(key)) {
                return type;
            }
        }

        return Undefined;
    }

    public final static RfPaletteVisualType getTypeByCode(Byte code) {
        if (code == null) {
            return Undefined;
        }

        for (RfPaletteVisualType type : values()) {
            if (type.getCode() == code) {
                return type;
            }
        }

        return Undefined;
    }

    public int getCode() {
        return this.code;
    }

    public String getKey() {
        return toString();
    }

    /**
     * Returns the stored list itself, so a caller's changes affect every later reader.
     */
    public List<String> getDefaultNamesOfCommands() {
        return defaultNamesOfCommands;
    }
}
