/*
 * Lets the user pick a system in a spinner and tick controllers of that system for a filter. The
 * spinner labels are the map's values, while its keys identify systems; positions map between them
 * through the map's iteration order. Changing the spinner only tells the listener the new key. New
 * rows appear only when updateControllersForFilter is called with fresh data, which rebuilds the
 * spinner, the item rows and the button handlers. The positive button reports the identifiers of
 * ticked rows and dismisses; the negative button only dismisses.
 */
package com.mivolin.imcontrollers.gui.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.mivolin.core_1msmartphone.AppCore;
import com.mivolin.core_1msmartphone.model.controllers.Controller;
import com.mivolin.core_1msmartphone.model.controllers.controller_identifier.ControllerIdentifier;
import com.mivolin.core_1msmartphone.utils.CollectionHelper;
import com.mivolin.core_1msmartphone.utils.VibrateHelper;
import com.mivolin.imcontrollers.R;
import com.mivolin.imcontrollers.gui.notifications.INotificationsActivityPresenter;
import com.mivolin.imcontrollers.gui.scenarios.fragments.list.FilterControllerItemView;
import com.mivolin.imcontrollers.gui.viewitems.TextViewCustomFont;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;

public class DialogSelectControllersForFilter extends Dialog {

    /**
     * Holds one entry per controller row currently shown. It is the only source the positive
     * button reads, so it must stay in step with the container.
     */
    private ArrayList<FilterControllerItemView> mItemsOfControllers = new ArrayList<>();

    private Activity mActivity;
    /**
     * Kept because, inside the anonymous click listeners, this refers to the listener rather than
     * to the dialog.
     */
    private DialogSelectControllersForFilter mThisDialog;
    /**
     * The insertion order of this map fixes spinner positions: position i shows the i-th value and
     * maps back to the i-th key.
     */
    private LinkedHashMap<String, String> mSystemsNamesByKeys;
    private String mFilterSystemKey;
    private LinkedHashSet<Controller> mControllersOfFilterSystem;
    /**
     * Used only to decide each row's initial tick, through the set's contains check on the
     * controller's identifier.
     */
    private LinkedHashSet<ControllerIdentifier> mSelectedControllers;
    private INotificationsActivityPresenter mListener;

    DialogSelectControllersForFilter(Activity
                                             activity, LinkedHashMap<String,
                                         String> systemsNamesByKeys, String filterSystemKey,
             LinkedHashSet<Controller> controllersOfFilterSystem,
             LinkedHashSet<ControllerIdentifier> selectedControllers,
             INotificationsActivityPresenter listener) {
        super(activity);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_select_controllers_for_filter);

        mThisDialog = this;

        mActivity = activity;
        mSystemsNamesByKeys = systemsNamesByKeys;
        mFilterSystemKey = filterSystemKey;
        mControllersOfFilterSystem = controllersOfFilterSystem;
        mSelectedControllers = selectedControllers;
        mListener = listener;

        initViews();

        setCancelable(true);
    }

    private void initViews(){
        initSpinnerSystems();
        initItemsViews();
        initPositiveButton();
        initNegativeButton();

    }

    //    ----------------------Spinner-----------------------
    private void initSpinnerSystems(){
        ArrayAdapter<String> arrayAdapter = createSpinnerAdapterSystems();
        Spinner spinner = (Spinner) findViewById(R.id.sp_filter_controllers_systems);
        initSpinner(spinner, arrayAdapter, getIndexOfFilterSystem());
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // With no listener, a spinner change does nothing.
                if(mListener == null)
                    return;
                mListener.onChangedFilterSystem(getSystemKeyByPosition(position));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    private String getSystemKeyByPosition(int position){
        // Works because the adapter list was built from values() of the same LinkedHashMap, whose
        // keys and values iterate in matching order.
        return CollectionHelper.getElementByIndex_Strings(mSystemsNamesByKeys.keySet(), position);
    }

    private ArrayAdapter<String> createSpinnerAdapterSystems(){
        ArrayList<String> list = new ArrayList<>(mSystemsNamesByKeys.values());
        ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(AppCore.getContext(), R.layout.spinner_simple_item, list);
        spinnerAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        return spinnerAdapter;
    }

    /**
     * Scans the keys linearly in insertion order. For keys A, B, C and filter key B it returns 1.
     * An unknown or null filter key falls back to 0, the first system.
     */
    private int getIndexOfFilterSystem(){
        int index = 0;
        for(String mapKey : mSystemsNamesByKeys.keySet()){
            if(mapKey.equals(mFilterSystemKey))
                return index;
            index++;
        }
        return 0;
    }

    private void initSpinner(Spinner spinner, ArrayAdapter<String> arrayAdapter, int selectedIndex){
        spinner.setAdapter(arrayAdapter);
        int selectedIndexInner = selectedIndex;
        // Clamps an out-of-range index to the first entry before it reaches setSelection.
        if(selectedIndexInner >= arrayAdapter.getCount())
            selectedIndexInner = 0;
        spinner.setSelection(selectedIndexInner);
    }
//    ----------------------------------------------------------

    private void initItemsViews(){
        ViewGroup container = (ViewGroup)findViewById(R.id.ll_filter_controllers_items_container);
        // Both the container and the list are cleared because initViews also runs on update.
        // Without this, rows would be duplicated and stale rows would still count for the positive
        // button.
        container.removeAllViews();
        mItemsOfControllers.clear();

        // With no controllers, a message replaces the rows and the list stays empty, so the
        // positive button then reports an empty set.
        if(mControllersOfFilterSystem.size() == 0){
            showControllersAbsent();
        }else {
            for (Controller controller : mControllersOfFilterSystem){
                boolean checked = mSelectedControllers.contains(controller.getIdentifier());
                addViewOfController(controller, checked);
            }
        }
    }

    private void showControllersAbsent() {
        View itemView = createViewControllersAbsent();
        ViewGroup container = (ViewGroup)findViewById(R.id.ll_filter_controllers_items_container);
        container.addView(itemView);
    }

    private View createViewControllersAbsent() {
        TextView view = new TextViewCustomFont(mActivity);
        int color = ContextCompat.getColor(AppCore.getContext(), R.color.colorAccent);
        view.setTextColor(color);
        float textSize = AppCore.getContext().getResources().getDimension(R.dimen.text_size_small);
        view.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        view.setText(R.string.controllers_absent);
        view.setGravity(Gravity.CENTER);
        return view;
    }

    private void addViewOfController(Controller controller, boolean checkbox){
        FilterControllerItemView view = new FilterControllerItemView(mActivity, mActivity.getLayoutInflater(), null, controller, checkbox, mListener);
        mItemsOfControllers.add(view);

        ViewGroup container = (ViewGroup)findViewById(R.id.ll_filter_controllers_items_container);
        container.addView(view);
    }

    private void initPositiveButton(){
        View button = findViewById(R.id.but_filter_controllers_items_button_positive);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VibrateHelper.vibrateIfNecessary();
                // The selection is reported before the dialog dismisses itself.
                mListener.onSelectControllersForFilter(getIdentifiersOfSelectedControllers());
                mThisDialog.dismiss();
            }
        });
    }

    /**
     * The result follows the order of the rows, which follows the iteration order of
     * mControllersOfFilterSystem. A repeated identifier is kept only once.
     */
    private LinkedHashSet<ControllerIdentifier> getIdentifiersOfSelectedControllers(){
        LinkedHashSet<ControllerIdentifier> result = new LinkedHashSet<>();

        for(FilterControllerItemView item : mItemsOfControllers){
            if(item.isChecked())
                result.add(item.getControllerIdentifier());
        }

        return result;
    }

    private void initNegativeButton(){
        View button = findViewById(R.id.but_filter_controllers_items_button_negative);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VibrateHelper.vibrateIfNecessary();
                // Closes without calling onSelectControllersForFilter.
                mThisDialog.dismiss();
            }
        });
    }

    /**
     * Replaces the four data fields and reruns initViews, keeping the same activity and listener.
     * Each call gives the spinner a new adapter and the buttons new click listeners.
     */
    public void updateControllersForFilter(LinkedHashMap<String,
            String> systemsNamesByKeys, String filterSystemKey,
                                   LinkedHashSet<Controller> controllersOfFilterSystem,
                                   LinkedHashSet<ControllerIdentifier> selectedControllers){
        mSystemsNamesByKeys = systemsNamesByKeys;
        mFilterSystemKey = filterSystemKey;
        mControllersOfFilterSystem = controllersOfFilterSystem;
        mSelectedControllers = selectedControllers;

        initViews();
    }

}
