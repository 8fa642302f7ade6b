/*
 * Edits one control group's name, type and member items, with the group found from a system key
 * and a group key passed as fragment arguments. onCreateView loads the group from
 * ControlGroupManager, copies its items into checkedItems, inflates the layout, wires the views
 * and builds one item view per candidate entry of the whole system for the current type. Item
 * views report user checks through onChecked and onUnchecked, which keep checkedItems in step; the
 * type spinner is enabled only while nothing is checked, and picking a type rebuilds the list. The
 * apply button sends name, type and checked items to ControlGroupManager and goes back. Scroll
 * position is saved in onPause and restored in onResume.
 */
package com.mivolin.imcontrollers.gui.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.fragment.app.Fragment;

import com.mivolin.core_1msmartphone.AppCore;
import com.mivolin.core_1msmartphone.model.controllers.controlgroups.ControlGroupData_v2;
import com.mivolin.core_1msmartphone.model.controllers.controlgroups.ControlGroupHelper;
import com.mivolin.core_1msmartphone.model.controllers.controlgroups.ControlGroupManager;
import com.mivolin.core_1msmartphone.model.controllers.controlgroups.ControlGroupType;
import com.mivolin.core_1msmartphone.model.controllers.controlgroups.ControlGroup_v2;
import com.mivolin.core_1msmartphone.model.controllers.controlgroups.items.ControlGroupItemData_v2;
import com.mivolin.core_1msmartphone.model.controllers.controlgroups.items.ControlGroupItem_v2;
import com.mivolin.core_1msmartphone.model.controllers.systems.ControllersSystemsManager;
import com.mivolin.core_1msmartphone.model.preferences.PreferencesHelper;
import com.mivolin.core_1msmartphone.utils.VibrateHelper;
import com.mivolin.core_1msmartphone.utils.log.MivoLinLogWriter;
import com.mivolin.imcontrollers.R;
import com.mivolin.imcontrollers.gui.activities.MainActivity;
import com.mivolin.imcontrollers.gui.utils.FontHelper;
import com.mivolin.imcontrollers.gui.utils.ToastUtils;
import com.mivolin.imcontrollers.gui.viewitems.control_group_params_items.ControlGroupParamItemView;
import com.mivolin.imcontrollers.gui.viewitems.control_group_params_items.ControlGroupParamItemViewBuilder;
import com.mivolin.imcontrollers.gui.viewitems.control_group_params_items.ControlGroupParamItemViewListener;

import java.util.ArrayList;

public class ControlGroupParametersFragment extends Fragment implements ControlGroupParamItemViewListener {
    /**
     * Prefix for entries written through MivoLinLogWriter.
     */
    private final static String TAG_LOG = "ControlGroupParametersFragment ";
    private final static String TAG = "1m_ControlGroupParametersFragment";

    /**
     * Bundle keys written by createArguments and read back by getSystemKeyFromArguments and
     * getGroupKeyFromArguments.
     */
    private final static String SYSTEM_ID = "system_id";
    private final static String CONTROL_GROUP_ID = "control_group_id";

    /**
     * Set from the arguments inside getGroup, so it stays null until onCreateView has run.
     */
    private String systemKey;
    /**
     * Null when the manager has no group for the two keys; most setup methods then return early,
     * leaving etGroupName and spGroupType unassigned.
     */
    private ControlGroup_v2 group;
    /**
     * Titles of every ControlGroupType in spinner order, so an index in this list is also a
     * spinner position.
     */
    private ArrayList<String> adapterGroupTypes;
    /**
     * Working selection: starts as the group's items, changes with each check or uncheck, is
     * passed to the view builder on every rebuild and is what apply saves.
     */
    private ArrayList<ControlGroupItemData_v2> checkedItems = new ArrayList<>();

    private View fragmentView;
    private RelativeLayout butApply;
    private ScrollView svContainer;
    private Spinner spGroupType;
    private AppCompatEditText etGroupName;
    private LinearLayout itemsContainer;
    /**
     * Replaced as a whole on each rebuild for a type.
     */
    private ArrayList<ControlGroupParamItemView> itemsViews = new ArrayList<>();

    private int prevScrollPosition;

    /**
     * Keys travel in the arguments Bundle so they are available again when the system recreates
     * the fragment.
     */
    public static ControlGroupParametersFragment newInstance(String systemKey, String groupKey) {
        Bundle args = createArguments(systemKey, groupKey);

        ControlGroupParametersFragment fragment = new ControlGroupParametersFragment();
        fragment.setArguments(args);

        return fragment;
    }

    private static Bundle createArguments(String systemKey, String groupKey) {
        Bundle args = new Bundle();
        args.putString(SYSTEM_ID, systemKey);
        args.putString(CONTROL_GROUP_ID, groupKey);
        return args;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Must run before initViewObjects, because initSpGroupType reads group and checkedItems to
        // decide whether the spinner is enabled.
        initInnerObjects();
        fragmentView = inflater.inflate(R.layout.control_group_parameters_fragment, container, false);
        initViewObjects();

        ((MainActivity) getActivity()).hideToolbar();

        // Runs after all views are wired, since showing items needs itemsContainer and the
        // placeholder text view.
        showAllItemsOfWholeSystemByCurGroupType();

        // Done last so the freshly added item views get the replaced fonts too.
        FontHelper.replaceFonts(AppCore.getContext(), (ViewGroup) fragmentView);

        return fragmentView;
    }

    private void initInnerObjects() {
        group = getGroup();
        // Replaces the empty initial list with the group's current items, giving checkedItems its
        // starting state.
        checkedItems = ControlGroupHelper.getGroupItemsAsControlGroupItemData(group);
    }

    private ControlGroup_v2 getGroup() {
        systemKey = getSystemKeyFromArguments();
        String groupKey = getGroupKeyFromArguments();

        // On a miss the error is logged and shown as a toast, but null is still returned and the
        // screen stays open with only the apply button and scroll view wired.
        ControlGroup_v2 group = ControlGroupManager.getInstance().getGroupByKey(systemKey, groupKey);
        if (group == null) {
            String title = AppCore.getContext().getResources().getString(R.string.control_group_system_absent);
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getGroup() " + title + ", systemKey = " + systemKey + ", groupKey = " + groupKey);
            ToastUtils.showErrToast(AppCore.getContext(), title);
        }

        return group;
    }

    private String getSystemKeyFromArguments() {
        return getArguments().getString(SYSTEM_ID);
    }

    private String getGroupKeyFromArguments() {
        return getArguments().getString(CONTROL_GROUP_ID);
    }

    private void initViewObjects() {
        initButApply();
        initScrollView();
        initEtGroupName();
        initSpGroupType();
        initItemsContainer();
    }

    private void initButApply() {
        butApply = (RelativeLayout) fragmentView.findViewById(R.id.but_control_group_params_apply);
        butApply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With no loaded group there is nothing to update, so apply does nothing.
                if (group == null) {
                    return;
                }
                // The remembered key is stored under the active system's key, not under the
                // group's own system key.
                PreferencesHelper.setLastControlGroupKey(
                        ControllersSystemsManager.getInstance().getActiveSystemKey(),
                        group.getKey());
                VibrateHelper.vibrateIfNecessary();
                hideSoftKeyboard();
                ControlGroupManager.getInstance().confirmCreatingGroup();
                ControlGroupManager.getInstance().updateGroupParameters(group.getSystemKey(),
                        group.getKey(), createGroupParamsData());
                // Leaves the screen only after the parameters have been handed to the manager.
                getActivity().onBackPressed();
            }
        });
    }

    private void hideSoftKeyboard() {
        InputMethodManager imm = (InputMethodManager)
                getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // Any view in the fragment's window would do; the apply button's token is used because
            // it is always assigned.
            imm.hideSoftInputFromWindow(butApply.getWindowToken(), 0);
        }
    }

    private ControlGroupData_v2 createGroupParamsData() {
        String name = etGroupName.getText().toString();
        // The type is recovered from the spinner's title text, so each type title must map back to
        // its type through getTypeByTitle.
        ControlGroupType type = ControlGroupType.getTypeByTitle(spGroupType.getSelectedItem().toString());
        ArrayList<ControlGroupItem_v2> items = ControlGroupHelper.createControlGroupItemsWithNewIds(checkedItems);
        return new ControlGroupData_v2(name, type, items, -1);
    }

    private void initScrollView() {
        svContainer = (ScrollView) fragmentView.findViewById(R.id.sv_control_group_params);
        svContainer.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Dragging the list hides the keyboard; returning false lets the ScrollView still
                // handle the touch and scroll.
                if (motionEvent.getAction() == MotionEvent.ACTION_MOVE) {
                    hideSoftKeyboard();
                }
                return false;
            }
        });
    }

    private void initEtGroupName() {
        if (group == null) {
            return;
        }

        etGroupName = (AppCompatEditText) fragmentView.findViewById(R.id.et_control_group_name);
        etGroupName.setText(group.getName());
        etGroupName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                VibrateHelper.vibrateIfNecessary();

                InputMethodManager imm = (InputMethodManager)
                        getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    // Opens the keyboard for the name field on tap.
                    imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
                }
            }
        });

        etGroupName.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                // Any editor action, such as the keyboard's done key, closes the keyboard, and
                // returning true marks the action as handled.
                hideSoftKeyboard();
                return true;
            }
        });
    }

    private void initSpGroupType() {
        if (group == null) {
            return;
        }

        spGroupType = (Spinner) fragmentView.findViewById(R.id.sp_control_group_params_type);
        adapterGroupTypes = ControlGroupType.getAllTypesTitles();
        setAdapterForGroupTypeSpinner();

        // A group that already has items keeps its type fixed, so the selection cannot be rebuilt
        // under a different type.
        spGroupType.setEnabled(checkedItems.size() == 0);
        spGroupType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                // Every type selection rebuilds the item list for that type, passing the current
                // checkedItems along.
                ControlGroupType btnTypeBySpinner = ControlGroupType.getTypeByTitle(adapterView.getSelectedItem().toString());
                showAllItemsOfWholeSystemWithType(btnTypeBySpinner);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    private void setAdapterForGroupTypeSpinner() {
        ArrayAdapter<String> adapter = new ArrayAdapter<>(AppCore.getContext(), R.layout.spinner_simple_item, adapterGroupTypes);
        adapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        spGroupType.setAdapter(adapter);
        // The initial selection is set before the listener is attached in initSpGroupType.
        spGroupType.setSelection(getStartIndexForGroupTypeSpinner());
    }

    /**
     * Finds the group's type title in the list, falling back to 0 if absent. Example: titles [A,
     * B, C] with the group's type titled B gives 1.
     */
    private int getStartIndexForGroupTypeSpinner() {
        if (group == null) {
            return 0;
        }

        int selectedItem = 0;
        int i = 0;
        for (String title : adapterGroupTypes) {
            if (title.equals(group.getType().getTitle())) {
                selectedItem = i;
                break;
            }
            i++;
        }
        return selectedItem;
    }

    private void initItemsContainer() {
        itemsContainer = (LinearLayout) fragmentView.findViewById(R.id.ll_control_group_params_items_container);
    }

    private void showAllItemsOfWholeSystemByCurGroupType() {
        if (group == null) {
            return;
        }

        // Uses the type stored in the group, not the spinner's current selection.
        showAllItemsOfWholeSystemWithType(group.getType());
    }

    private void showAllItemsOfWholeSystemWithType(ControlGroupType groupType) {
        if (group == null) {
            return;
        }

        // Builds views for all entries of the group's system with the given type, with this
        // fragment as their check listener.
        itemsViews = ControlGroupParamItemViewBuilder.buildByTypeByWholeSystem(getActivity(),
                getActivity().getLayoutInflater(), null, group.getSystemKey(), groupType, this,
                checkedItems);


        // No matching entries shows the placeholder text and hides the container instead of an
        // empty list.
        if (itemsViews.size() == 0) {
            showItemsAbsent();
        } else {
            showItems();
        }
    }

    private void showItemsAbsent() {
        fragmentView.findViewById(R.id.tv_control_group_params_channels_absent).setVisibility(View.VISIBLE);
        itemsContainer.setVisibility(View.GONE);
    }

    private void showItems() {
        fragmentView.findViewById(R.id.tv_control_group_params_channels_absent).setVisibility(View.GONE);
        itemsContainer.setVisibility(View.VISIBLE);

        // Clears the old views first so items from a previous type do not pile up.
        itemsContainer.removeAllViews();
        for (ControlGroupParamItemView view : itemsViews) {
            itemsContainer.addView(view);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        setScrollViewToPrevPosition();
    }

    private void setScrollViewToPrevPosition() {
        // svContainer is assigned in onCreateView; before that there is nothing to scroll.
        if (svContainer == null) {
            return;
        }

        try {
            svContainer.scrollTo(0, prevScrollPosition);
        } catch (Exception e) {
            svContainer.scrollTo(0, 0);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stores the vertical offset so onResume can return to it; 0 if the view was never
        // created.
        prevScrollPosition = svContainer == null ? 0 : svContainer.getScrollY();
    }

    @Override
    public void onChecked(String systemKey, ArrayList<String> items) {
        // A second report for the same system key and channel keys is ignored, so checkedItems
        // holds no duplicates from this path.
        if (isItemAlreadyChecked(systemKey, items)) {
            return;
        }

        // The first checked item locks the type spinner.
        if (spGroupType.isEnabled()) {
            spGroupType.setEnabled(false);
        }
        checkedItems.add(new ControlGroupItemData_v2(systemKey, items));

        ArrayList<ControlGroupParamItemView> checkedViewItems = getCheckedViewItems();
        // When this is the only checked view and the spinner still shows Undefined, the group type
        // is taken from that view. Example: spinner at Undefined, user checks one item of type X,
        // the spinner moves to X's position and matching views are re-marked as checked.
        if (checkedViewItems.size() == 1) {
            ControlGroupType groupType = ControlGroupType.getTypeByTitle(spGroupType.getSelectedItem().toString());
            if (groupType == ControlGroupType.Undefined) {
                ControlGroupParamItemView view = checkedViewItems.iterator().next();
                setGroupType(view.getType());
            }
        }

    }

    /**
     * An entry matches only when both the system key and the channel key list are equal.
     */
    private boolean isItemAlreadyChecked(String systemKey, ArrayList<String> items) {
        for (ControlGroupItemData_v2 data : checkedItems) {
            if (data.getSystemKey().equals(systemKey) && data.isChannelsKeysEquals(items)) {
                return true;
            }
        }
        return false;
    }

    private void setGroupType(ControlGroupType type) {
        int index = getSpinnerItemIndex(type);
        spGroupType.setSelection(index);
        // After the type change, views matching stored selections are marked checked again.
        selectPrevCheckedItemsViews();
    }

    private void selectPrevCheckedItemsViews() {
        for (ControlGroupItemData_v2 item : checkedItems) {
            for (ControlGroupParamItemView view : itemsViews) {
                // Only views that are not yet checked get setChecked, so already-checked views are
                // left alone.
                if (view.isEqualsSystemIdAndChannelsIds(item.getSystemKey(), item.getChannelsKeys()) && !view.isChecked()) {
                    view.setChecked(true);
                }
            }
        }
    }

    /**
     * Returns the first position whose title maps to the given type, or 0 if none does.
     */
    private int getSpinnerItemIndex(ControlGroupType groupType) {
        int index = 0;
        for (int i = 0; i < adapterGroupTypes.size(); i++) {
            if (ControlGroupType.getTypeByTitle(adapterGroupTypes.get(i)) == groupType) {
                return i;
            }
        }
        return index;
    }

    @Override
    public void onUnchecked(String systemKey, ArrayList<String> items) {
        removeFromCheckedItems(systemKey, items);
        // Once the last item is unchecked the type may be chosen freely again.
        if (checkedItems.size() == 0 && !spGroupType.isEnabled()) {
            spGroupType.setEnabled(true);
        }
    }

    private void removeFromCheckedItems(String systemKey, ArrayList<String> items) {
        // Matches are collected first and removed afterwards, because removing from checkedItems
        // inside its own for-each loop would throw ConcurrentModificationException; every matching
        // entry is removed.
        ArrayList<ControlGroupItemData_v2> removeList = new ArrayList<>();
        for (ControlGroupItemData_v2 data : checkedItems) {
            if (data.getSystemKey().equals(systemKey) && data.isChannelsKeysEquals(items)) {
                removeList.add(data);
            }
        }
        checkedItems.removeAll(removeList);
    }

    /**
     * Built from the views' own checked state rather than from checkedItems, so it reflects only
     * the views currently shown.
     */
    private ArrayList<ControlGroupParamItemView> getCheckedViewItems() {
        ArrayList<ControlGroupParamItemView> list = new ArrayList<>();
        for (ControlGroupParamItemView item : itemsViews) {
            if (item.isChecked()) {
                list.add(item);
            }
        }
        return list;
    }

    /**
     * Returns the system key read from the arguments, or null before onCreateView.
     */
    public String getSystemKey() {
        return systemKey;
    }
}
