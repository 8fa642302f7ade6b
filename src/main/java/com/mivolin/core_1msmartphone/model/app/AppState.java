package com.mivolin.core_1msmartphone.model.app;

public enum AppState {
    // нет ни одной системы
    NoSystems,

    // пользователь выбрал контроллер (listener) для изменения его параметров
    IndividualControlling,

    // пользователь отобразил список контроллеров для выбора параметров для управления ими
    ControllersList,

    // пользователь отобразил список контроллеров для выбора групп параметров для управления ими
    ControllersListCheckingMode,

    // добавление к системе контроллеров (listeners)
    ControllersAdding,

    // список групп управления
    ControlGroupList,

    // список групп управления в режиме выбора
    ControlGroupListCheckingMode,

    // управление группой контроллеров (групп параметров)
    GroupControlling,

    // экспорт/импорт системы
    ExportImport,

    // настройка параметров для голосового управления
    VoiceTagsSetting,

    // в этом режиме мы создаем новый сценарий, редактируем существующий (в списке сценариев)
    // или посматриваем список существующих сценариев
    Scenarios,

    // в этом режиме сохраняем файл настроек системы
    BackupSave,

    // в этом режиме читаем файл настроек системы
    BackupLoad,

    // в этом режиме смотрим список визуальных групп
    VisualGroupsList,

    // в этом режиме редактируем визуальную группу
    VisualGroupSettings,

    // в этом режиме настраиваем уведомления
    Notifications;

    /**
     * Matches against the constant name, since toString() is not overridden; the match is
     * case-sensitive. Unknown text or null yields null, so callers must check the result.
     */
    public static AppState getState(String strState){
        for(AppState state : AppState.values()){
            if(state.toString().equals(strState)){
                return state;
            }
        }
        return null;
    }

    /**
     * True for every individual, group and visual-group state. A null state gives false here and
     * in the other checks.
     */
    public static boolean isControllingState(AppState state){
        return AppState.isIndividualControllingState(state) || AppState.isGroupControllingState(state)
                || AppState.isVisualGroupState(state);
    }

    /**
     * Counts the list and checking-mode screens as individual controlling too, not only the
     * single-controller screen.
     */
    public static boolean isIndividualControllingState(AppState state){
       return state == AppState.IndividualControlling || state == AppState.ControllersList
               || state == AppState.ControllersListCheckingMode;
    }

    public static boolean isGroupControllingState(AppState state){
        return state == AppState.GroupControlling || state == AppState.ControlGroupList
                || state == AppState.ControlGroupListCheckingMode;
    }

    /**
     * Only the plain list screens; the checking-mode variants are left out on purpose by this
     * check.
     */
    public static boolean isControllingListState(AppState state){
        return state == AppState.ControllersList || state == AppState.ControlGroupList;
    }

    public static boolean isVisualGroupState(AppState state){
        // случай, когда мы отображаем и настраиваем список визуальных групп
        // и когда мы редактируем визуальную группу

        return state == AppState.VisualGroupsList || state == AppState.VisualGroupSettings;
    }

}
