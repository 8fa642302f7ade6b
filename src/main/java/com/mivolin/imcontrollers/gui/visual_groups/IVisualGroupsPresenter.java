/*
 * Declares a presenter that attaches to and detaches from an IVisualGroupView, takes a system key,
 * and creates, removes or reorders visual groups.
 */
package com.mivolin.imcontrollers.gui.visual_groups;

import java.util.Collection;

interface IVisualGroupsPresenter {
    void bindView(IVisualGroupView view);
    void unbindView();

    //  установить ключ визуальной системы
    void setSystemKey( String key );

    void createVisualGroup();

    void removeVisualGroups( Collection< String > groupsKeys );

    void onGroupMove( int fromPosition, int toPosition );
}
