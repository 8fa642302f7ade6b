/*
 * Builds the default command labels for an RF palette visual type code, reading localized strings
 * from the app context.
 */
package com.mivolin.imcontrollers.model.rf_palette;

import com.mivolin.imcontrollers.App;
import com.mivolin.imcontrollers.R;

import java.util.ArrayList;
import java.util.List;

class RfPaletteDefaultNamesOfCommandsFactory {

    /**
     * Only code 2 has names; 0, 1 and any other code get a fresh empty list.
     */
    static List<String> createDefaultNames(int typeCode) {
        switch (typeCode) {
            case 0:
            case 1:
                return new ArrayList<>();
            case 2:
                return createDefaultNames_UpStopDown();
            default:
                return new ArrayList<>();
        }
    }

    /**
     * List positions 0, 1 and 2 hold up, stop and down.
     */
    private static List<String> createDefaultNames_UpStopDown() {
        List<String> res = new ArrayList<>();

        res.add(App.getContext().getString(R.string.command_up));
        res.add(App.getContext().getString(R.string.command_stop));
        res.add(App.getContext().getString(R.string.command_down));

        return res;
    }
}
