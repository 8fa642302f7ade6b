/*
 * Shows a menu with two fixed entries, one for controller voice tags and one for control-group
 * voice tags, for the controllers system whose key arrives in the fragment arguments. onCreateView
 * reads that key, inflates the layout, sets the system title and adds both entries. Tapping an
 * entry's open button compares the entry title with the two string resources and asks the parent
 * BaseContainerFragment to swap in the matching list fragment, keeping this one on the back stack.
 * The scroll offset is saved in onPause and reapplied in onResume.
 */
package com.mivolin.imcontrollers.gui.fragments.voice;

import android.content.res.Resources;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.mivolin.core_1msmartphone.AppCore;
import com.mivolin.core_1msmartphone.model.controllers.systems.ControllersSystem_v2;
import com.mivolin.core_1msmartphone.model.controllers.systems.ControllersSystemsManager;
import com.mivolin.imcontrollers.R;

public class VoiceSetControllersAndControlGroupsTagsFragment extends Fragment {

    private static final String TAG_LOG = "cVoiceSetControllersAndControlGroupsTagsFragment ";
    private static final String TAG = "1m_cVoiceSetControllersAndControlGroupsTagsFragment";

    private String systemKey;

    private ScrollView svContainer;

    private LinearLayout.LayoutParams itemLayoutParams;

    /**
     * Builds the fragment with the system key stored in its arguments, which is what lets
     * getSystemNameFromArguments find a Bundle later.
     */
    public static VoiceSetControllersAndControlGroupsTagsFragment newInstance(String systemKey) {
        Bundle arguments = createArguments(systemKey);
        VoiceSetControllersAndControlGroupsTagsFragment fragment = new VoiceSetControllersAndControlGroupsTagsFragment();
        fragment.setArguments(arguments);

        return fragment;
    }

    private static Bundle createArguments(String systemKey){
        Bundle arguments = new Bundle();
        arguments.putString("voice_tag_system_key", systemKey);
        return arguments;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {
        // The key must be read before createViewObjects, because both the title lookup and the
        // click listeners use it.
        systemKey = getSystemNameFromArguments();

        View result = inflater.inflate(R.layout.voice_set_controllers_and_groups_tags_fragment,
                container, false);

        createViewObjects(result);

        return result;
    }

    /**
     * Reads the key written by createArguments; a fragment built without arguments would get null
     * from getArguments here.
     */
    private String getSystemNameFromArguments() {
        Bundle arguments = getArguments();
        return arguments.getString("voice_tag_system_key");
    }

    /**
     * Order matters: setSystemNameToView needs systemKey, and addGroupsItemsToContainer builds the
     * shared item params before it inflates any item.
     */
    private void createViewObjects(View fragmentView){
        setSystemNameToView(fragmentView);
        LinearLayout container = initContainer(fragmentView);
        addGroupsItemsToContainer(container);
        initScrollView(fragmentView);
    }

    private void setSystemNameToView(View fragmentView) {
        TextView titleView = fragmentView.findViewById(R.id.voice_set_controllers_and_groups_tags_system_title);
        ControllersSystemsManager controllersSystemsManager = ControllersSystemsManager.getInstance();
        ControllersSystem_v2 systemInfo = controllersSystemsManager.getSystemByKey(systemKey);
        // An unknown key hides the title instead of leaving the layout's own text in place.
        if (systemInfo == null){
            titleView.setVisibility(View.GONE);
            return;
        }

        titleView.setText(systemInfo.getName());
    }

    private LinearLayout initContainer(View fragmentView){
        return (LinearLayout)fragmentView.findViewById(R.id.voice_set_controllers_and_groups_tags_container);
    }

    /**
     * The params must exist before createItem runs, since decorTagView assigns them to each item.
     */
    private void addGroupsItemsToContainer(LinearLayout container){
        createLayoutParamsForItem();

        container.addView(createItem(AppCore.getContext().getResources().getString(R.string.voice_set_controllers_tags_title)));
        container.addView(createItem(AppCore.getContext().getResources().getString(R.string.voice_set_groups_tags_title)));
    }

    private void createLayoutParamsForItem() {
        Resources resources = AppCore.getContext().getResources();
        float itemMarginPx = resources.getDimension(R.dimen.layout_margin_s);
        int itemMarginInt = (int) itemMarginPx;

        itemLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        itemLayoutParams.setMargins(itemMarginInt, 0, itemMarginInt, itemMarginInt);
    }

    /**
     * Inflating with a null parent drops the layout root's own params, which is why decorTagView
     * applies itemLayoutParams afterward.
     */
    private View createItem(String itemName){
        View item = getActivity().getLayoutInflater().inflate(R.layout.voice_tag_item_in_list_disable, null, false);
        item.setEnabled(false);

        setItemTitle(item, itemName);
        decorTagView(item);

        setButListenersForItem(item, itemName);

        return item;
    }

    private void setItemTitle(View item, String itemName) {
        TextView text = (TextView) item.findViewById(R.id.voice_tag_item_list_title_disable);
        text.setText(itemName);
    }

    private void decorTagView(View item){
        item.setLayoutParams(itemLayoutParams);
    }

    private void initScrollView(View fragmentRootView){
        svContainer =  fragmentRootView.findViewById(R.id.voice_set_controllers_and_groups_tags_scroll_view);
    }

    private void setButListenersForItem(View item, String itemName){
        setOnClickListenerForButOpen(item, itemName);
    }

    private void setOnClickListenerForButOpen(View item, final String itemName) {
        LinearLayout butOpenLayout = (LinearLayout) item.findViewById(R.id.voice_tag_item_list_butOpen_disable);
        butOpenLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showInputChannelsVoiceTags(systemKey, itemName);
            }
        });
    }

    /**
     * The item title works as the selector: it is matched against the same two string resources
     * used to build the entries, so a title equal to neither does nothing. The cast requires the
     * parent fragment to be a BaseContainerFragment.
     */
    private void showInputChannelsVoiceTags(String systemKey, String itemName) {
        if (itemName.equals(AppCore.getContext().getResources().getString(R.string.voice_set_controllers_tags_title))){
            VoiceSetControllersTagsFragment fragment = VoiceSetControllersTagsFragment.newInstance(systemKey);
            ((BaseContainerFragment)getParentFragment()).replaceFragment(fragment, true);
            return;
        }

        if (itemName.equals(AppCore.getContext().getResources().getString(R.string.voice_set_groups_tags_title))){
            VoiceSetControlGroupsTagsFragment fragment = VoiceSetControlGroupsTagsFragment.newInstance(systemKey);
            ((BaseContainerFragment)getParentFragment()).replaceFragment(fragment, true);

            return;
        }
    }

    /**
     * Package-visible and 0 by default, so the first resume scrolls to the top; it belongs to the
     * fragment instance, not to its view.
     */
    int prevScrollPosition;
    @Override
    public void onResume() {
        super.onResume();
        setScrollViewToPrevPosition();
    }

    /**
     * svContainer is assigned only by initScrollView during onCreateView; if scrolling throws, the
     * view falls back to the top.
     */
    private void setScrollViewToPrevPosition(){
        if(svContainer == null)
            return;

        try {
            svContainer.scrollTo(0, prevScrollPosition);
        } catch (Exception e) {
            svContainer.scrollTo(0, 0);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Saved on every pause so that when the view is rebuilt after returning from a replaced
        // fragment, onResume restores the same offset; with no view it resets to 0.
        prevScrollPosition = (svContainer == null) ? 0 : svContainer.getScrollY();
    }
}
