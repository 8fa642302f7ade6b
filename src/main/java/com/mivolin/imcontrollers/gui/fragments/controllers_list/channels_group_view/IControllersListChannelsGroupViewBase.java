/*
 * Declares one operation for disabling every channel of a group view.
 */
package com.mivolin.imcontrollers.gui.fragments.controllers_list.channels_group_view;

public interface IControllersListChannelsGroupViewBase {
    void disableAllChannels();
}
