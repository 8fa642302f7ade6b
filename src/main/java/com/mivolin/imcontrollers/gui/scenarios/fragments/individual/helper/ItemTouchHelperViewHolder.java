/*
 * Lets a view holder react when SimpleItemTouchHelperCallback starts or ends its drag.
 */
package com.mivolin.imcontrollers.gui.scenarios.fragments.individual.helper;

public interface ItemTouchHelperViewHolder {

    void onItemSelected();

    void onItemClear();

}
