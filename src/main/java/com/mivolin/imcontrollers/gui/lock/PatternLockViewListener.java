package com.mivolin.imcontrollers.gui.lock;

import java.util.List;

/**
 * Interface for observing state changes in the {@link PatternLockView}.
 *
 */
public interface PatternLockViewListener {

    /**
     * Information callback on pattern lock dots at the start of pattern drawing
     *
     */
    void onStarted();

    /**
     * Information callback on pattern lock progress drawn
     *
     * @param progressPattern
     *      dots - list of dots for the input pattern
     */
    void onProgress(List<PatternLockView.Dot> progressPattern);

    /**
     * Callback with information about the entered pattern and its length
     *
     * @param pattern
     *            dots are the list of objects with dot positions defined as indexes [0..(n-1)]
     *            from left to right and top to bottom
     */
    void onComplete(List<PatternLockView.Dot> pattern);

    /**
     * Callback to notify that pattern is cleared.
     */
    void onCleared();

}
