package com.mivolin.imcontrollers.gui.lock;

import java.util.List;

/**
 * Turns a drawn pattern into the string that is stored and compared.
 */
public class PatternLockUtils {

    private PatternLockUtils() {
    }

    /**
     * Each dot becomes its index row * dotCount + column, so on a 3x3 grid the top row gives
     * "012" and the whole grid top-left to bottom-right "012345678".
     */
    public static String patternToString(PatternLockView patternLockView, List<PatternLockView.Dot> pattern) {
        int dotCount = patternLockView.getDotCount();
        StringBuilder builder = new StringBuilder();
        for (PatternLockView.Dot dot : pattern) {
            builder.append(dot.getRow() * dotCount + dot.getColumn());
        }
        return builder.toString();
    }
}
