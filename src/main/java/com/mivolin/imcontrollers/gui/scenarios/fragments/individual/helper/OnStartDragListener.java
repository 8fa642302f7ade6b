/*
 * Declares one callback that receives the RecyclerView view holder whose drag should begin.
 */
package com.mivolin.imcontrollers.gui.scenarios.fragments.individual.helper;

import androidx.recyclerview.widget.RecyclerView;

public interface OnStartDragListener {

    void onStartDrag(RecyclerView.ViewHolder viewHolder);

}
