/*
 * Callbacks from the channel-group items: selection, drag moves, and remove, channel and settings
 * clicks, each keyed by group.
 */
package com.mivolin.imcontrollers.gui.viewitems.direct_control.rf_ir;

public interface RfItemViewListener {

    void onItemSelected();
    void onItemMove(int fromPosition, int toPosition);

    void onClickRemove(String keyOfChannelsGroup);
    void onClickChannel(String keyOfChannelsGroup, int channelNumberInGroup);
    void onClickSettings(String keyOfChannelsGroup);

}
