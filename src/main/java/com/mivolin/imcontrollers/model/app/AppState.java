package com.mivolin.imcontrollers.model.app;

/**
 * AppState is a class to describe possible application states
 */

public enum AppState {
    /**
     * The constant names double as the string keys that getState matches, so renaming a constant
     * changes which stored strings resolve.
     */
    NoSystems,
    IndividualControlling,
    ControllersList,
    ControllersListCheckingMode,
    ControllersAdding,
    ControlGroupList,
    ControlGroupListCheckingMode,
    GroupControlling,
    ExportImport,
    VoiceTagsSetting,
    Scenarios,
    BackupSave,
    BackupLoad,
    VisualGroupsList,
    VisualGroupSettings,
    Notifications;

    /**
     * getState returns the object of this class according the input param String
     * @param state - string value to find the single object state
     * @return state - single object of the input string value or null if not found
     */
    public static AppState getState(String state) {

        // Matches on the constant name, case-sensitively. An unknown or null string yields null
        // rather than an exception.
        for (AppState st : AppState.values()) {
            if (st.toString().equals(state)) {
                return st;
            }
        }
        return null;
    }

    /**
     * isControllingState returns true if input parameter state (AppState) belongs to any
     * controlling state: isIndividualControllingState (single controller),
     * isGroupControllingState (control group) or isVisualGroupState (visual group)
     * @param state - any single application state
     * @return boolean - true if input param state is a controlling state else returns false
     */
    public static boolean isControllingState(AppState state) {
        // True for any of the three groups, including both checking-mode states. NoSystems,
        // ControllersAdding and the other remaining states return false.
        return isIndividualControllingState(state)
                || isGroupControllingState(state) || isVisualGroupState(state);
    }

    /**
     * isIndividualControllingState returns true if input parameter state (AppState) belongs to
     * any state that have a connection to a single controller
     * @param state - any single application state
     * @return boolean - true if input param state is an individual controlling state else false
     */
    public static boolean isIndividualControllingState(AppState state) {
        // Plain == comparisons, so a null state returns false here and in the other predicates.
        return (state == AppState.IndividualControlling
                || state == AppState.ControllersList
                || state == AppState.ControllersListCheckingMode);
    }

    /**
     * isGroupControllingState returns true if input parameter state (AppState) belongs to
     * any state that have a connection to a control group
     * @param state - any single application state
     * @return boolean - true if input param state is a group controlling state else false
     */
    public static boolean isGroupControllingState(AppState state) {
        return (state == AppState.GroupControlling
                || state == AppState.ControlGroupList
                || state == AppState.ControlGroupListCheckingMode);
    }

    /**
     * isControllingListState returns true if input parameter state (AppState) belongs to
     * any single device list
     * @param state - any single application state
     * @return boolean - true if input param state is a state of list else false
     */
    public static boolean isControllingListState(AppState state) {
        // Unlike the individual and group predicates, the checking-mode variants are excluded
        // here.
        return (state == AppState.ControllersList
                || state == AppState.ControlGroupList);
    }

    /**
     * isVisualGroupState returns true if input parameter state (AppState) belongs to
     * visual group (VisualGroupsList || VisualGroupSettings) else false
     * @param state - any single application state
     * @return boolean - true if input param state is state of a visual group else false
     */
    public static boolean isVisualGroupState(AppState state) {
        return (state == AppState.VisualGroupsList
                || state == AppState.VisualGroupSettings);
    }

}
