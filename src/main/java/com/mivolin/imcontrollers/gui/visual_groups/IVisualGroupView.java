/*
 * Declares the calls a visual-group screen must support: show a full list of groups, append one
 * group, and drop the views of groups given by key.
 */
package com.mivolin.imcontrollers.gui.visual_groups;

import com.mivolin.core_1msmartphone.model.visual_group.ui.VisualGroupDataUi;

import java.util.ArrayList;
import java.util.Collection;

interface IVisualGroupView {
    void showVisualGroups( ArrayList< VisualGroupDataUi > itemsDataUi );

    void addVisualGroupToEnd( VisualGroupDataUi itemDataUi );

    void removeViewsOfGroups( Collection< String > groupsKeys );
}
