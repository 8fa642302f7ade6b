package com.mivolin.imcontrollers.gui.components.progressbutton;

/**
 * Told by {@link CircularProgressButton} when its morph into the progress state has ended.
 */
public interface OnAnimationEndListener {

    void onAnimationEnd();
}
