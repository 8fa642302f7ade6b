/*
 * Callback contract for controller list items: an implementer receives taps on an item's icon,
 * menu, main area, statistics and disabled-state icons, plus item selection and drag moves between
 * positions, and answers whether a given controller is checked.
 */
package com.mivolin.imcontrollers.gui.fragments.controllers_list;

import com.mivolin.core_1msmartphone.model.controllers.controller_identifier.ControllerIdentifier;

public interface ControllersItemViewListener {

    void onClickIco(ControllerIdentifier controllerIdentifier);
    void onClickMenuOfControllerItem(ControllerIdentifier controllerIdentifier);
    void onClickMainLayout(ControllerIdentifier controllerIdentifier);
    void onItemSelected();
    void onItemMove(int fromPosition, int toPosition);
    boolean isControllerChecked(ControllerIdentifier controllerIdentifier);
    void onClickStatistics(ControllerIdentifier controllerIdentifier);
    void onClickIconScenariosDisabled(ControllerIdentifier controllerIdentifier);
    void onClickIconInternetControlDisabled(ControllerIdentifier controllerIdentifier);
    void onClickIconNotActivated(ControllerIdentifier controllerIdentifier);
}
