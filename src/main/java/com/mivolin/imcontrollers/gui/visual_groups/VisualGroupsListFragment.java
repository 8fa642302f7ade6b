/*
 * Fragment that shows the visual groups of one system, whose key comes from its arguments. It
 * offers a RecyclerView with drag reordering, a per-item check selection, a button that creates
 * groups, and a confirm dialog that deletes the selected groups. It serves as the view for the
 * shared VisualGroupPresenter: onStart sets the key and binds, and onStop unbinds. The presenter
 * then calls showVisualGroups, addVisualGroupToEnd and removeViewsOfGroups, which keep
 * mVisualGroupsData and the adapter changing together. Selected keys live in
 * KEYS_OF_SELECTED_GROUPS and are pushed to the adapter one key at a time.
 */
package com.mivolin.imcontrollers.gui.visual_groups;

import android.app.Activity;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.mivolin.core_1msmartphone.AppCore;
import com.mivolin.core_1msmartphone.model.app.AppState;
import com.mivolin.core_1msmartphone.model.visual_group.ui.VisualGroupDataUi;
import com.mivolin.core_1msmartphone.utils.VibrateHelper;
import com.mivolin.imcontrollers.R;
import com.mivolin.imcontrollers.gui.activities.MainActivity;
import com.mivolin.imcontrollers.gui.fragments.CheckingListener;
import com.mivolin.imcontrollers.gui.scenarios.fragments.individual.helper.SimpleItemTouchHelperCallback;
import com.mivolin.imcontrollers.gui.utils.FontHelper;
import com.mivolin.imcontrollers.gui.utils.ToastUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;

public class VisualGroupsListFragment extends Fragment implements VisualGroupViewListener, CheckingListener,IVisualGroupView{
    private static final String TAG_LOG = "cVisualGroupsListFragment ";
    private static final String TAG     = "1m_cVisualGroupsListFragment";

    private static final String EXTRA_SYSTEM_KEY = "system_key";
    /**
     * Request code the dialog returns through onActivityResult; only this code with RESULT_OK
     * triggers removal.
     */
    private static final int DIALOG_CONFIRM_REMOVING = 1;

    private View mFragmentView;
    private  String mSystemKey;
    private IVisualGroupsPresenter mPresenter;

    private VisualGroupsViewsListAdapter  mItemsAdapter;
    /**
     * Keys of the checked groups, in insertion order. The same set is passed to the activity and
     * to the presenter when removing.
     */
    private final LinkedHashSet<String>          KEYS_OF_SELECTED_GROUPS = new   LinkedHashSet<>();

    private VisualGroupsListFragment mThisFragment;

    private ItemTouchHelper mTouchHelper;

    /**
     * Holds the same list object the presenter passes to showVisualGroups, and stays in step with
     * the adapter on add and remove.
     */
    private ArrayList<VisualGroupDataUi> mVisualGroupsData = new   ArrayList<>();


    /**
     * The system key travels in the arguments Bundle so onCreateView can read it again later.
     */
    public static VisualGroupsListFragment newInstance(String systemKey) {
        Bundle args = createArguments(systemKey);
        VisualGroupsListFragment fragment = new VisualGroupsListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private static Bundle createArguments(String systemKey){
        Bundle args = new Bundle();
        args.putString(EXTRA_SYSTEM_KEY,systemKey);

        return args;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Sets the system key and clears the selection before the layout is inflated, so each new
        // view starts with nothing checked.
        initInnerObjects();

        mFragmentView      = inflater.inflate(R.layout.fragment_view_groups_list, container, false);
        // Must come after inflation, because the button is found in mFragmentView.
        createViewObjects();

        FontHelper.replaceFonts(AppCore.getContext(), (ViewGroup) mFragmentView);

        return mFragmentView;
    }

    private void     initInnerObjects(){
        mThisFragment    = this;
        mSystemKey       = getSystemKeyFromArguments();

        synchronized (KEYS_OF_SELECTED_GROUPS){
            KEYS_OF_SELECTED_GROUPS.clear();
        }


        // The adapter made here is not attached to the list. addViewsOfVisualGroups builds and
        // attaches a fresh one once the presenter sends data.
        initItemAdapter();
    }

    private void     initItemAdapter(){
        // The adapter gets the keys in the same order as the data list, so key index and data
        // index match.
        ArrayList<String> orderedSensorAddresses = getKeysFromVisualGroupDataUi(mVisualGroupsData);
        mItemsAdapter       = new   VisualGroupsViewsListAdapter(orderedSensorAddresses,mVisualGroupsData,this);
    }

    private ArrayList<String> getKeysFromVisualGroupDataUi( Collection<VisualGroupDataUi> visualGroupDataUis){
        // A null collection yields an empty key list rather than failing.
        if(visualGroupDataUis == null){
            return new   ArrayList<>();
        }

        ArrayList<String> ret = new   ArrayList<>();
        for(VisualGroupDataUi v : visualGroupDataUis){
            ret.add(v.key);
        }

        return ret;
    }


    private String     getSystemKeyFromArguments(){
        return  getArguments().getString(EXTRA_SYSTEM_KEY);
    }

    private void     createViewObjects(){
        initFab();
    }


    private void   initFab(){
        FloatingActionButton fab   = (FloatingActionButton)  mFragmentView.findViewById(R.id.fab_view_groups_list);

        Resources resources = AppCore.getContext().getResources();

        ColorStateList backgroundTintList = ColorStateList.valueOf(ResourcesCompat.getColor(getResources(), R.color.colorAccentDark, null));
        Drawable anImage = VectorDrawableCompat.create(resources,R.drawable.plus,null);

        fab.setBackgroundTintList(backgroundTintList);
        fab.setImageDrawable(anImage);

        // mPresenter is assigned in onStart, which runs before the fragment can receive clicks.
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPresenter.createVisualGroup();
            }
        });
    }

    /**
     * Only the counts are compared. With 3 groups shown and 3 keys selected the result is true.
     */
    private boolean isAllItemsChecked(){
        boolean ret;

        synchronized (KEYS_OF_SELECTED_GROUPS){
            ret = KEYS_OF_SELECTED_GROUPS.size() == mVisualGroupsData.size();
        }

        return ret;
    }

    private void uncheckAllItems(){
        synchronized (KEYS_OF_SELECTED_GROUPS){
            KEYS_OF_SELECTED_GROUPS.clear();
        }
        // Each shown item is redrawn as unchecked after the set is emptied.
        updateControllersViewsState();
    }

    private void checkAllItems(){
        synchronized (KEYS_OF_SELECTED_GROUPS){
            for(VisualGroupDataUi visualGroupDataUi : mVisualGroupsData){
                KEYS_OF_SELECTED_GROUPS.add(visualGroupDataUi.key);
            }
        }
        updateControllersViewsState();
    }

    private void addViewsOfVisualGroups(ArrayList<VisualGroupDataUi> visualGroupsData){
        // The list is replaced by the presenter's data, and the adapter is rebuilt so it shows the
        // new entries.
        mVisualGroupsData           = visualGroupsData;

        initItemAdapter();

        RecyclerView listViews                  = (RecyclerView) mFragmentView.findViewById(R.id.rv_view_groups_list_container);


        listViews.setVisibility(View.VISIBLE);
        listViews.setHasFixedSize(false);
        listViews.setAdapter(mItemsAdapter);

        LinearLayoutManager mLayoutManager = new   LinearLayoutManager(getActivity());
        listViews.setLayoutManager(mLayoutManager);

        ItemTouchHelper.Callback callback =
                new   SimpleItemTouchHelperCallback(mItemsAdapter);

        // The previous helper is detached first, so that a repeated bind does not leave two drag
        // handlers on the same list.
        if(mTouchHelper != null)
            mTouchHelper.attachToRecyclerView(null);
        mTouchHelper = new   ItemTouchHelper(callback);
        mTouchHelper.attachToRecyclerView(listViews);
    }

    @Override
    public void onStart() {
        super.onStart();
        mPresenter   = VisualGroupPresenter.getInstance();
        mPresenter.setSystemKey(mSystemKey);
        // Binding triggers showVisualGroups straight away, as long as the key is not the
        // presenter's sentinel.
        mPresenter.bindView(this);
    }

    @Override
    public void onResume() {
        super.onResume();

        AppCore.setState(AppState.VisualGroupsList);
        AppCore.getModel().setUiReady(true);
    }

    @Override
    public void onStop() {
        super.onStop();
        // After this the presenter still changes the model but no longer calls this fragment.
        mPresenter.unbindView();
    }

    /**
     * Sends the checked or unchecked state of every shown group to the adapter, based on the
     * selection set.
     */
    private void updateControllersViewsState(){
        for(VisualGroupDataUi data : mVisualGroupsData){
            boolean isDataSelected  =   KEYS_OF_SELECTED_GROUPS.contains(data.key);
            setStateOfGroup(data.key,isDataSelected);
        }
    }

    private void setStateOfGroup(String keyOfVisualGroup, boolean isSelected){
        mItemsAdapter.updateGroupState(keyOfVisualGroup,isSelected);
    }

    private void goToVisualGroup(String keyOfVisualGroup){
        ((MainActivity)getActivity()).goToVisualGroup(keyOfVisualGroup);
    }

    /**
     * Each tap on the icon flips the group's membership in the selection and updates its item.
     */
    private void toggleCheckingStateOfGroup(String keyOfVisualGroup){
        if(KEYS_OF_SELECTED_GROUPS.contains(keyOfVisualGroup))
            uncheckGroup(keyOfVisualGroup);
        else
            checkGroup(keyOfVisualGroup);
    }

    private void checkGroup(String keyOfVisualGroup){
        KEYS_OF_SELECTED_GROUPS.add(keyOfVisualGroup);
        setStateOfGroup(keyOfVisualGroup,true);
    }

    private void uncheckGroup(String keyOfVisualGroup){
        KEYS_OF_SELECTED_GROUPS.remove(keyOfVisualGroup);
        setStateOfGroup(keyOfVisualGroup,false);
    }

    public void onClickRemoveSelectedGroups(){
        // With nothing selected, an error toast is shown instead of the dialog.
        if(KEYS_OF_SELECTED_GROUPS.size() == 0){
            ToastUtils.showErrToast(AppCore.getContext(),AppCore.getContext().getResources().getString(R.string.nothing_selected_visual_group_list));
            return;
        }

        showConfirmRemovingDialog();
    }

    private void showConfirmRemovingDialog(){
        FragmentManager fm = getActivity().getSupportFragmentManager();
        ConfirmRemovingDialog dialog = new   ConfirmRemovingDialog();
        // The target fragment and request code let the dialog report its result back through
        // onActivityResult.
        dialog.setTargetFragment(mThisFragment, DIALOG_CONFIRM_REMOVING);
        dialog.show(fm, "DialogFragment_ConfirmRemovingVisualGroups");
    }

    private void  removeVisualGroupFromUser(){
        ((MainActivity)getActivity()).onRemovedVisualGroups(KEYS_OF_SELECTED_GROUPS);

        mPresenter.removeVisualGroups(KEYS_OF_SELECTED_GROUPS);

        synchronized (KEYS_OF_SELECTED_GROUPS){
            KEYS_OF_SELECTED_GROUPS.clear();
        }
    }

    @Override
    public void checkAll() {
        // Acts as a toggle: with 2 of 3 groups checked, all 3 become checked; with all 3 checked,
        // all are cleared.
        if(isAllItemsChecked())
            uncheckAllItems();
        else
            checkAllItems();
    }

    public   String getSystemKey(){
        return mSystemKey;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The negative button only dismisses the dialog, so it sends no result and removes
        // nothing.
        if(requestCode == DIALOG_CONFIRM_REMOVING && resultCode == Activity.RESULT_OK){
            removeVisualGroupFromUser();
        }
    }

    /**
     * Confirmation dialog for deleting the selected groups. Its positive button reports RESULT_OK
     * to the target fragment.
     */
    public static class ConfirmRemovingDialog   extends DialogFragment {
        private  View               mainView;
        private  ConfirmRemovingDialog  thisDialog      = this;

        @Override
        public   View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            mainView =inflater.inflate(R.layout.dialog_confirm, container, false);

            initViews();

            return mainView;
        }

        private void initViews(){
            initDialogTitle();
            initTextOfDialog();
            initButPositive();
            initButNegative();
        }

        private void initDialogTitle(){
            TextView titleTextView = (TextView) getDialog().findViewById(android.R.id.title);
            // When the dialog has no title view, styling is skipped and so is setTitle, which
            // follows the null check.
            if (titleTextView == null) {
                return;
            }

            titleTextView.setSingleLine(false);
            titleTextView.setGravity(Gravity.CENTER_HORIZONTAL);
            // setTextAlignment exists only from API 17, so older devices rely on the gravity set
            // above.
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                titleTextView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
            }

            titleTextView.setBackgroundColor(ContextCompat.getColor(AppCore.getContext(),R.color.colorPrimaryDark));
            titleTextView.setTextColor(ContextCompat.getColor(AppCore.getContext(),R.color.text_main_light));


            int paddingPx = (int) AppCore.getContext().getResources().getDimension(R.dimen.padding_m);
            titleTextView.setPadding(paddingPx,paddingPx,paddingPx,paddingPx);

            getDialog().setTitle(AppCore.getContext().getResources().getString(R.string.confirm_remove_visual_groups_title));
        }

        private void initTextOfDialog(){
            String textOfDialog =AppCore.getContext().getString(R.string.confirm_remove_visual_groups_text);
            ((TextView)mainView.findViewById(R.id.tv_confirm_dialog_text)).setText(textOfDialog);
            // This layout's second text line is hidden for this confirmation.
            mainView.findViewById(R.id.tv_confirm_dialog_text_add).setVisibility(View.GONE);
        }

        private void initButPositive(){
            mainView.findViewById(R.id.but_positive_confirm_dialog).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sendResult(Activity.RESULT_OK);
                    thisDialog.dismiss();
                }
            });
        }

        private void initButNegative(){
            mainView.findViewById(R.id.but_negative_confirm_dialog).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    thisDialog.dismiss();
                }
            });

        }

        private void sendResult(int resultCode) {
            Intent i = new Intent();
            // Calls the target fragment's onActivityResult directly, so removal runs before the
            // dialog is dismissed.
            getTargetFragment()
                    .onActivityResult(getTargetRequestCode(), resultCode, i);
        }
    }

    @Override
    public void     onClickMainLayout(String keyOfVisualGroup) {
        VibrateHelper.vibrateIfNecessary();

        goToVisualGroup(keyOfVisualGroup);
    }

    @Override
    public void     onClickIco(String keyOfVisualGroup) {
        VibrateHelper.vibrateIfNecessary();

        toggleCheckingStateOfGroup(keyOfVisualGroup);
    }

    @Override
    public void onClickSettings(String keyOfVisualGroup) {
        ((MainActivity)getActivity()).openSettingOfVisualGroupFromListOfVisualGroups(keyOfVisualGroup);
    }

    @Override
    public void onItemMove(int fromPosition, int toPosition) {
        // Adapter positions are passed unchanged; the presenter maps them to its own sorted list
        // of groups.
        mPresenter.onGroupMove(fromPosition,toPosition);
    }

    @Override
    public void showVisualGroups(ArrayList<VisualGroupDataUi> visualGroupsData) {
        addViewsOfVisualGroups(visualGroupsData);
    }

    @Override
    public void addVisualGroupToEnd(VisualGroupDataUi visualGroupData) {
        if(visualGroupData == null)
            return;

        // The item is appended to both the data list and the adapter, so their indexes stay
        // aligned.
        mVisualGroupsData.add(visualGroupData);
        mItemsAdapter.addVisualGroupData(visualGroupData);
    }

    @Override
    public void removeViewsOfGroups(Collection<String> keysOfRemovedGroups) {
        // A null collection is ignored. Keys that are not shown are skipped one at a time in
        // removeViewOfGroup.
        if(keysOfRemovedGroups == null)
            return;

        for(String keyOfGroup : keysOfRemovedGroups){
            removeViewOfGroup(keyOfGroup);
        }
    }

    private void removeViewOfGroup(String keyOfGroup){
        int pos = getPositionOfGroup(keyOfGroup);
        // -1 means the key is not among the shown groups, and neither list is changed.
        if(pos < 0)
            return;

        mVisualGroupsData.remove(pos);
        mItemsAdapter.removeVisualGroup(keyOfGroup);
    }

    private int getPositionOfGroup(String keyOfVisualGroup){
        // Linear search that returns the index of the first matching key, or -1.
        int i = 0;
        for(VisualGroupDataUi visualGroupDataUi : mVisualGroupsData){
            if(visualGroupDataUi.key.equals(keyOfVisualGroup))
                return i;

            i++;
        }

        return -1;
    }
}
