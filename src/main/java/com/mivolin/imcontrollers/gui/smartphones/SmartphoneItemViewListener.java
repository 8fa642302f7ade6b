/*
 * Callback told of each adjacent swap of two smartphone rows.
 */
package com.mivolin.imcontrollers.gui.smartphones;

public interface SmartphoneItemViewListener {
 void onItemMove(int fromPosition, int toPosition);
}
