/*
 * Callbacks that list item views send back: taps on an item's parts, keyed by group, and drag
 * moves by position.
 */
package com.mivolin.imcontrollers.gui.visual_groups;

public interface VisualGroupViewListener{
    void onClickMainLayout(String keyOfVisualGroup);
    void onClickIco(String keyOfVisualGroup);
    void onClickSettings(String keyOfVisualGroup);
    void onItemMove(int fromPosition, int toPosition);
}
