/*
 * Contract for the list adapter: SimpleItemTouchHelperCallback reports drags as source and target
 * adapter positions.
 */
package com.mivolin.imcontrollers.gui.scenarios.fragments.individual.helper;

public interface ItemTouchHelperAdapter {

    boolean onItemMove(int fromPosition, int toPosition);

    void onItemDismiss(int position);

}
