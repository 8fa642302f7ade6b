/*
 * One entry of a parameter's variant list: display text, and whether its row shows a delete
 * button.
 */
package com.mivolin.imcontrollers.gui.scenarios.fragments.individual;

import androidx.annotation.NonNull;

class VariantOfParamData {
    VariantOfParamData(@NonNull String text, boolean needButDel) {
        this.text = text;
        needButDelete = needButDel;
    }

    String text;
    boolean needButDelete;
}
