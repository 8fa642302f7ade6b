/*
 * Package-private class with no members, so it defines no behavior.
 */
package com.mivolin.imcontrollers.gui.fragments.controllers_list;

class ControllersListChannelsGroupViewFactory {
}
