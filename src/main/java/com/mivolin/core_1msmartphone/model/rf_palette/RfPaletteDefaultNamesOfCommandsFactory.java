/*
 * Builds the default command captions for a palette visual type code: code 2 gets three captions
 * read from the app's string resources in up, stop, down order, and every other code, including 0
 * and 1, gets a new empty list.
 */
package com.mivolin.core_1msmartphone.model.rf_palette;

import com.mivolin.core_1msmartphone.AppCore;
import com.mivolin.core_1msmartphone.R;

import java.util.ArrayList;
import java.util.List;

class RfPaletteDefaultNamesOfCommandsFactory {
    static List<String> createDefaultNames(int visualTypeCode) {
        if(visualTypeCode == 0 || visualTypeCode == 1){
            return new ArrayList<>();
        } else if(visualTypeCode == 2){
            return createDefaultNames_UpStopDown();
        } else{
            return new ArrayList<>();
        }
    }

    private static List<String> createDefaultNames_UpStopDown(){
        List<String> res = new ArrayList<>();
        res.add(AppCore.getContext().getString(R.string.command_up));
        res.add(AppCore.getContext().getString(R.string.command_stop));
        res.add(AppCore.getContext().getString(R.string.command_down));
        return res;
    }
}
