/*
 * Shows the control groups of one system as a scrollable list of item views, with a floating
 * button that asks the hosting MainActivity to open group creation. The system key comes from the
 * fragment arguments. onCreateView reads it, inflates the layout and fills the container from
 * ControlGroupManager. onStop empties the container and onStart rebuilds it when it is empty. A
 * long click on an item turns on a checking mode in which clicks toggle group keys in
 * checkedGroupsKeys, and item views always take their checked state from that set when built or
 * updated. Checked groups can be deleted or toggled all at once.
 */
package com.mivolin.imcontrollers.gui.fragments;

import android.content.res.ColorStateList;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.mivolin.core_1msmartphone.AppCore;
import com.mivolin.core_1msmartphone.model.app.AppState;
import com.mivolin.core_1msmartphone.model.controllers.controlgroups.ControlGroupHelper;
import com.mivolin.core_1msmartphone.model.controllers.controlgroups.ControlGroupManager;
import com.mivolin.core_1msmartphone.model.controllers.controlgroups.ControlGroup_v2;
import com.mivolin.core_1msmartphone.model.preferences.PreferencesHelper;
import com.mivolin.core_1msmartphone.utils.log.MivoLinLogWriter;
import com.mivolin.imcontrollers.R;
import com.mivolin.imcontrollers.gui.activities.MainActivity;
import com.mivolin.imcontrollers.gui.utils.FontHelper;
import com.mivolin.imcontrollers.gui.utils.ToastUtils;
import com.mivolin.imcontrollers.gui.viewitems.control_group_items.ControlGroupItemView;
import com.mivolin.imcontrollers.gui.viewitems.control_group_items.ControlGroupItemViewListener;
import com.mivolin.imcontrollers.gui.viewitems.controller_items.WrapItemView;

import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Acts as the listener of every ControlGroupItemView it builds, so item clicks come back here
 * carrying the group key, and as the CheckingListener whose checkAll toggles the whole selection.
 */
public class ControlGroupsListFragment extends Fragment implements CheckingListener, ControlGroupItemViewListener {


    private static final String TAG_LOG = "ControlGroupsListFragment ";


    private String systemKey;                               //Key системы, для которой отображаются группы
    /**
     * The only record of the selection; item views are rebuilt from it, so a selection survives
     * the clearing in onStop. Being a set, a key can appear at most once.
     */
    private LinkedHashSet<String> checkedGroupsKeys = new LinkedHashSet<>(); //Ключи выбранных групп
    private View fragmentView;                              //Вьюха фрагмента
    private LinearLayout container;                         //Контейнер
    private ScrollView svContainer;                         //ScrollView
    /**
     * Must hold exactly the item views now in the container, because key lookups scan it; it is
     * replaced each time the container is cleared.
     */
    private Set<ControlGroupItemView> groupsItemViews = new HashSet<>();    //Множество вьюх, отображающих группы
    /**
     * Written in onPause and applied again in onResume.
     */
    private int prevScrollPosition;                         //Прежняя позиция в ScrollView
    /**
     * Set by a long click and cleared when the last checked key is removed or after deletion;
     * while true, item clicks toggle selection instead of opening the group.
     */
    private boolean checkingMode = false;                   //Находимся ли в режиме выбора для удаления

    /**
     * Создаем фрагмент для системы
     */
    public static ControlGroupsListFragment newInstance(String systemKey) {
        // Passing the key through arguments keeps it with the fragment if the framework recreates
        // it, since fragment arguments are restored with the fragment.
        Bundle args = createArguments(systemKey);
        ControlGroupsListFragment fragment = new ControlGroupsListFragment();
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Создаем аргументы
     *
     * @param systemKey ключ системы
     * @return Bundle с ключом системы
     */
    private static Bundle createArguments(String systemKey) {
        Bundle args = new Bundle();
        // This name must match the one read in getSystemKeyFromArguments.
        args.putString("system_key", systemKey);

        return args;
    }

    /**
     * Создаем фрагмент
     *
     * @param inflater           LayoutInflater
     * @param container          ViewGroup
     * @param savedInstanceState Bundle
     * @return View фрагмента
     */
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        initInnerObjects();
        // attachToRoot is false because the fragment framework attaches the returned view itself.
        fragmentView = inflater.inflate(R.layout.fragment_groups_list, container, false);
        // Must run after fragmentView is set, since every lookup below searches inside it.
        createViewObjects();
        // Runs after the group items are added so they get the replaced fonts too.
        FontHelper.replaceFonts(AppCore.getContext(), (ViewGroup) fragmentView);

        return fragmentView;
    }

    /**
     * Получаем системный ключ
     */
    private void initInnerObjects() {
        systemKey = getSystemKeyFromArguments();
        // Resetting here drops any earlier selection, so each newly created view starts outside
        // checking mode.
        checkedGroupsKeys = new LinkedHashSet<>();
        checkingMode = false;
    }

    private String getSystemKeyFromArguments() {
        // Throws if the fragment was built without arguments, so it must be created through
        // newInstance.
        return getArguments().getString("system_key");
    }

    /**
     * Создаем вьюхи
     */
    private void createViewObjects() {

        // The container and scroll view are looked up before showing the groups, because showing
        // adds views to the container and may hide the scroll view.
        container = initContainer();
        initScrollView();
        initFab();
        showAllSystemGroupsViews();
    }

    /**
     * Получаем вьюху контейнера
     */
    private LinearLayout initContainer() {

        return (LinearLayout) fragmentView.findViewById(R.id.ll_groups_list_container);
    }

    /**
     * Получаем ScrollView
     */
    private void initScrollView() {

        svContainer = (ScrollView) fragmentView.findViewById(R.id.sv_groups_list_container);
    }

    /**
     * Настраиваем fab (новая группа)
     */
    private void initFab() {

        FloatingActionButton fabCreateGroup = (FloatingActionButton) fragmentView.findViewById(R.id.fab_groups_list);
        fabCreateGroup.setBackgroundTintList(ColorStateList.valueOf(ResourcesCompat.getColor(getResources(), R.color.colorAccentDark, null)));
        fabCreateGroup.setImageDrawable(VectorDrawableCompat.create(AppCore.getContext().getResources(), R.drawable.plus, null));
        fabCreateGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createNewControlGroup();
            }
        });

    }

    /**
     * Сигнал на создание нового Fragment группы
     */
    private void createNewControlGroup() {

        ((MainActivity) getActivity()).onClickedCreateNewControlGroup(systemKey);
    }

    /**
     * Проверяем, не выбраны ли все группы
     *
     * @return true - если все выбраны
     */
    private boolean isAllGroupsChecked() {
        // Compared by size only; for example 3 groups in the system and 3 checked keys give true.
        int countOfControlGroupsKeysOfSystem =
                ControlGroupHelper.getCountOfControlGroupsKeysOfSystem(systemKey, ControlGroupManager.getInstance().getAllGroups());

        return checkedGroupsKeys.size() == countOfControlGroupsKeysOfSystem;
    }

    /**
     * Убираем выбор со всех групп
     */
    private void uncheckAllGroups() {
        // Only the selection is cleared; checkingMode is left as it is.
        checkedGroupsKeys.clear();
        updateControllersViewsState();
    }

    /**
     * Отмечаем все группы системы
     */
    private void checkAllGroups() {
        // Adding to the set leaves keys that were already checked single, so 2 of 4 checked
        // becomes exactly 4.
        checkedGroupsKeys.addAll(ControlGroupHelper.getControlGroupsKeysOfSystem(systemKey, ControlGroupManager.getInstance().getAllGroups()));

        updateControllersViewsState();
    }

    /**
     * Отображаем все группы системы
     */
    private void showAllSystemGroupsViews() {
        // With no keys the absent message is shown; otherwise the groups for the keys are fetched
        // and drawn.
        if (ControlGroupHelper.getControlGroupsKeysOfSystem(systemKey, ControlGroupManager.getInstance().getAllGroups()).size() == 0) {
            showGroupsAbsent();
        } else {
            showControllersView(ControlGroupManager.getInstance().getGroupsByKeys(systemKey, ControlGroupHelper.getControlGroupsKeysOfSystem(systemKey, ControlGroupManager.getInstance().getAllGroups())));
        }
    }

    /**
     * Отображаем сообщение, что у данной системы нет групп
     */
    private void showGroupsAbsent() {
        // The scroll view with the list is hidden and the absent text shown in its place.
        svContainer.setVisibility(View.GONE);
        fragmentView.findViewById(R.id.tv_groups_list_absent_groups).setVisibility(View.VISIBLE);
    }

    @Override
    public void onStart() {
        super.onStart();
        // onStop empties the container, so on return to the foreground it is rebuilt from current
        // data; after onCreateView it already holds at least the wrap view and is skipped. The
        // fonts are replaced again because the views are new.
        if (container != null && container.getChildCount() == 0) {
            showAllSystemGroupsViews();
            FontHelper.replaceFonts(AppCore.getContext(), container);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Marks the app state and stores this list as the last control fragment of the system
        // before restoring scroll.
        AppCore.setState(AppState.ControlGroupList);
        PreferencesHelper.setLastControlFragmentTypeCode(systemKey, 3);
        setScrollViewToPrevPosition();
        //Помечаем, что UI создан
        AppCore.getModel().setUiReady(true);
    }

    private void setScrollViewToPrevPosition() {

        // Null when no view has been created yet.
        if (svContainer == null) return;

        try {
            // Falls back to the top if scrolling to the saved offset throws.
            svContainer.scrollTo(0, prevScrollPosition);
        } catch (Exception ex) {
            svContainer.scrollTo(0, 0);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Saved before onStop removes the items; by the time onResume scrolls back, onStart has
        // rebuilt them.
        prevScrollPosition = (svContainer == null ? 0 : svContainer.getScrollY());
    }

    @Override
    public void onStop() {
        super.onStop();
        // The views are dropped while the fragment is not visible, but checkedGroupsKeys is kept,
        // so the selection shows again after the rebuild.
        removeAllControllersViews();
    }

    /**
     * Убираем Views всех групп
     */
    private void removeAllControllersViews() {
        clearContainer();
        groupsItemViews = new HashSet<>();
    }

    /**
     * Обновляем состояния выбора во вьюхах групп
     */
    private void updateControllersViewsState() {
        for (ControlGroupItemView groupItemView : groupsItemViews) {
            // Each view is told its state from the set, so views and selection agree after a bulk
            // change.
            groupItemView.onItemStateChanged(isItemChecked(groupItemView.getGroupKey()));
        }
    }

    /**
     * Отображаем все группы из коллекции
     *
     * @param systemGroups Collection<ControlGroup> of system groups
     */
    private void showControllersView(Collection<ControlGroup_v2> systemGroups) {
        // An empty collection shows the absent message; otherwise the list is made visible again
        // in case it was hidden before.
        if (systemGroups.size() == 0) {
            showGroupsAbsent();
        } else {
            svContainer.setVisibility(View.VISIBLE);
            fragmentView.findViewById(R.id.tv_groups_list_absent_groups).setVisibility(View.GONE);
        }

        // Clearing and replacing the set together keeps groupsItemViews matching the container.
        clearContainer();
        groupsItemViews = new HashSet<>();
        for (ControlGroup_v2 group : systemGroups) {
            addGroupViewToContainer(group);
        }
        //Ставим заглушку
        addWrapView();
    }

    /**
     * Добавляем вьюху-заглушку
     */
    private void addWrapView() {
        // The wrap view is always added last, so after this method the container is never empty,
        // which the child count check in onStart relies on.
        LayoutInflater inflater = getActivity().getLayoutInflater();
        WrapItemView wrapItemView = new WrapItemView(AppCore.getContext(), inflater, null);

        container.addView(wrapItemView);
    }


    /**
     * Находим view группы
     *
     * @param controllerKey ControlGroup key
     * @return View, если найдено, null - если не найдено
     */
    private ControlGroupItemView getControlGroupItemView(String controllerKey) {
        for (ControlGroupItemView view : groupsItemViews) {
            // Returns the first view with an equal key, or null when no shown view has it.
            if (view.getGroupKey().equals(controllerKey)) return view;
        }
        return null;
    }

    /**
     * Очищаем контейнер с группами
     */
    private void clearContainer() {
        try {
            // A failure is logged and printed, not rethrown.
            container.removeAllViews();

        } catch (Exception ex) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "clearLayout() Exception = " + ex);
            ex.printStackTrace();
        }
    }

    /**
     * Добавляем группу (ControlGroup) к контейнеру
     *
     * @param group ControlGroup object
     */
    private void addGroupViewToContainer(ControlGroup_v2 group) {
        LayoutInflater inflater = getActivity().getLayoutInflater();

        ControlGroupItemView groupItemView = new ControlGroupItemView(
                AppCore.getContext(),
                inflater,
                null,
                group,
                this,
                isItemChecked(group.getKey()));

        groupsItemViews.add(groupItemView);

        int padding = (int) AppCore.getContext().getResources().getDimension(R.dimen.padding_m);
        // The top padding is added only below Lollipop.
        if (Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP) {
            groupItemView.setPadding(0, padding, 0, 0);
        }

        container.addView(groupItemView);
    }

    /**
     * Проверяем, отмечена ли группа
     *
     * @param group ключ группы
     * @return true - если группа отмечена
     */
    private boolean isItemChecked(String group) {
        // Linear scan with equals, the same answer as contains on the set.
        for (String checkedKey : checkedGroupsKeys) {
            //Если нашли
            if (checkedKey.equals(group)) return true;
        }

        return false;
    }

    /**
     * Обрабатывает нажатие на группу
     *
     * @param groupKey Group key
     */
    @Override
    public void onMainLayoutClick(final String groupKey) {

        // In checking mode a click toggles the group; otherwise it opens the group.
        if (checkingMode) {
            changeCheckingStateOfGroup(groupKey);
        } else {
            goToControlGroupSettingsFragment(groupKey);
        }
    }

    private void goToControlGroupSettingsFragment(String groupKey) {
        // The last group key is stored for this system before navigating.
        PreferencesHelper.setLastControlGroupKey(systemKey, groupKey);
        ((MainActivity) getActivity()).showGroupControlTabsFragmentOfActiveSystem(groupKey);
    }

    @Override
    public void onMainLayoutLongClick(String groupKey) {
        // If the group was already checked, the long click unchecks it; with A as the only checked
        // group, a long click on A empties the set and leaves checking mode at once.
        checkingMode = true;
        AppCore.setState(AppState.ControlGroupListCheckingMode);
        changeCheckingStateOfGroup(groupKey);
    }

    @Override
    public void onSettingsClick(ControlGroup_v2 groupKey) {
        // The parameter named groupKey is the group object itself; its key is stored before the
        // settings open.
        PreferencesHelper.setLastControlGroupKey(systemKey, groupKey.getKey());
        ((MainActivity) getActivity()).showControlGroupSettings(groupKey);
    }

    private void changeCheckingStateOfGroup(final String groupKey) {
        ControlGroupItemView groupItemView = getControlGroupItemView(groupKey);
        // A key with no shown view is ignored, so selection only changes for visible groups.
        if (groupItemView == null) return;

        try {
            // Toggles the key; when the last one is removed, checking mode and app state go back
            // to normal.
            if (isItemChecked(groupKey)) {
                removeGroupFromChecked(groupKey);

                //Если список выбранных групп опустел
                if (checkedGroupsKeys.size() == 0) {
                    checkingMode = false;
                    //Переходим в обычный режим
                    AppCore.setState(AppState.ControlGroupList);
                }

                groupItemView.onItemStateChanged(false);
            } else {
                // Adding a key keeps checking mode on and marks the view.
                checkedGroupsKeys.add(groupKey);
                groupItemView.onItemStateChanged(true);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "onClickMainLayout() Exception = " + ex);
        }
    }

    private void removeGroupFromChecked(String groupKey) {
        // Matches are collected first and removed after the loop, so the set is not changed while
        // it is iterated.
        Set<String> keysToRemove = new HashSet<>();
        for (String checkedKey : checkedGroupsKeys) {
            if (checkedKey.equals(groupKey)) keysToRemove.add(checkedKey);
        }
        checkedGroupsKeys.removeAll(keysToRemove);
    }

    public void onClickRemoveSelectedGroups() {
        // With nothing checked only a toast appears; checkingMode is left unchanged.
        if (checkedGroupsKeys.size() == 0) {
            ToastUtils.showErrToast(AppCore.getContext(), AppCore.getContext().getResources().getString(R.string.nothing_selected));
        } else {
            // A new set then replaces the old one instead of clearing it, so the set handed to
            // removeControlGroups is not emptied by this fragment.
            ControlGroupManager.getInstance().removeControlGroups(systemKey, checkedGroupsKeys);
            //Убираем из списков выбранных
            checkedGroupsKeys = new LinkedHashSet<>();
            checkingMode = false;
            AppCore.setState(AppState.ControlGroupList);

            // The key is read again from the arguments before the remaining groups are drawn.
            systemKey = getSystemKeyFromArguments();
            //Отображаем список остальных групп
            showAllSystemGroupsViews();
        }
    }

    /**
     * Click на Check All button
     */
    @Override
    public void checkAll() {
        //Если все уже выбрано, убираем все флаги
        if (isAllGroupsChecked()) {
            // With 4 groups and 2 checked, the first call checks all 4 and the second clears them;
            // checkingMode is not changed here.
            uncheckAllGroups();
        } else {
            checkAllGroups();
        }
    }

    /**
     * Gives the key of the system whose groups this fragment shows.
     */
    public String getSystemKey() {
        return systemKey;
    }
}
