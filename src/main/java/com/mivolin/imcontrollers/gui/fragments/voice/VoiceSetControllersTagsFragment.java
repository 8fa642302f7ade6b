/*
 * Lists every controller of one controllers system, showing each controller's alias and a
 * comma-joined summary of its current voice tags, and routes the two buttons on each row. The
 * system key comes from the arguments, ControllersManager supplies the controllers in
 * onCreateView, and each row is inflated, titled, summarized and wired. The tag button opens
 * VoiceTagsInputFragment for the controller itself. The open button inspects the controller's
 * commands and control parameters and opens one of four detail fragments. All navigation goes
 * through the parent BaseContainerFragment, and the scroll offset is saved in onPause and
 * reapplied in onResume.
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
import com.mivolin.core_1msmartphone.model.controllers.Controller;
import com.mivolin.core_1msmartphone.model.controllers.ControllersHelper;
import com.mivolin.core_1msmartphone.model.controllers.ControllersManager;
import com.mivolin.core_1msmartphone.model.controllers.controller_identifier.ControllerIdentifier;
import com.mivolin.core_1msmartphone.model.controllers.systems.ControllersSystem_v2;
import com.mivolin.core_1msmartphone.model.controllers.systems.ControllersSystemsManager;
import com.mivolin.core_1msmartphone.model.voice.VoiceController;
import com.mivolin.core_1msmartphone.model.voice.VoiceData;
import com.mivolin.imcontrollers.R;

import java.util.LinkedHashSet;

public class VoiceSetControllersTagsFragment extends Fragment {

    private static final String TAG = "1m_cVoiceSetControllersTagsFragment";

    private String systemKey;
    /**
     * Starts empty and is replaced in onCreateView by the manager's set, whose iteration order
     * becomes the row order.
     */
    private LinkedHashSet<Controller> controllers = new LinkedHashSet<>();

    private ScrollView svContainer;

    private LinearLayout.LayoutParams itemLayoutParams;

    public static VoiceSetControllersTagsFragment newInstance(String systemKey) {
        Bundle arguments = createArguments(systemKey);
        VoiceSetControllersTagsFragment fragment = new VoiceSetControllersTagsFragment();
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
        // systemKey is read and controllers loaded before inflating, since row creation and the
        // listeners depend on both.
        systemKey = getSystemNameFromArguments();
        initGlobalObjects(systemKey);

        View result = inflater.inflate(R.layout.voice_set_tags_list_fragment,
                container, false);

        createViewObjects(result);

        return result;
    }

    /**
     * Returns the key stored by createArguments, so the fragment must have been built through
     * newInstance for getArguments to be non-null.
     */
    private String getSystemNameFromArguments(){
        Bundle arguments = getArguments();
        return arguments.getString("voice_tag_system_key");
    }

    private void initGlobalObjects(String systemKey){
        ControllersManager manager = ControllersManager.getInstance();
        controllers = manager.getControllersOfSystem(systemKey);
    }

    /**
     * The heading comes from a string resource, while setSystemNameToView fills the summary line
     * under it with the system name.
     */
    private void createViewObjects(View fragmentView){
        ((TextView)fragmentView.findViewById(R.id.tv_voice_set_tags_list_title)).setText(AppCore.getContext().getString(R.string.voice_set_controllers_tags_title));

        setSystemNameToView(fragmentView);
        LinearLayout container = initContainer(fragmentView);
        addControllersItemsToContainer(container);
        initScrollView(fragmentView);

    }

    private void setSystemNameToView(View fragmentView) {
        TextView titleView = fragmentView.findViewById(R.id.voice_set_tags_list_title_summary);
        ControllersSystemsManager controllersSystemsManager = ControllersSystemsManager.getInstance();
        ControllersSystem_v2 systemInfo = controllersSystemsManager.getSystemByKey(systemKey);
        // An unknown key hides the summary line instead of leaving it with the layout's own text.
        if (systemInfo == null){
            titleView.setVisibility(View.GONE);
            return;
        }

        titleView.setText(systemInfo.getName());
    }

    private LinearLayout initContainer(View fragmentView){
        return (LinearLayout)fragmentView.findViewById(R.id.voice_set_tags_list_container);
    }

    /**
     * itemLayoutParams must be built before the loop, because each createItem call applies it
     * through decorTagView.
     */
    private void addControllersItemsToContainer(LinearLayout container){
        createLayoutParamsForItem();

        for (Controller controller: controllers) {
            container.addView(createItem(controller));
        }
    }

    private void createLayoutParamsForItem() {
        Resources resources = AppCore.getContext().getResources();
        float itemMarginPx = resources.getDimension(R.dimen.layout_margin_s);
        int itemMarginInt = (int) itemMarginPx;

        itemLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        itemLayoutParams.setMargins(itemMarginInt, 0, itemMarginInt, itemMarginInt);
    }

    /**
     * The row is inflated with a null parent, which discards its root params, so decorTagView sets
     * them afterward. The listeners capture the controller identifier, not the Controller object.
     */
    private View createItem(Controller controller){
        View item = getActivity().getLayoutInflater().inflate(R.layout.voice_tag_item_in_list, null, false);

        setItemTitle(item, controller.getAlias());
        setItemSummary(item, controller.getIdentifier());
        decorTagView(item);

        setButListenersForItem(item, controller.getIdentifier());

        return item;
    }

    private void setItemTitle(View item, String title) {
        TextView tv = (TextView) item.findViewById(R.id.voice_tag_item_list_title);
        tv.setText(title);
    }

    private void setItemSummary(View item, ControllerIdentifier controllerIdentifier){
        String summaryText = getControllerVoiceTags(controllerIdentifier);

        TextView tv = (TextView) item.findViewById(R.id.voice_tag_item_list_summary);
        tv.setText(summaryText);
    }

    /**
     * A controller with no VoiceController record uses -1 as its id in the tag lookup. Tags are
     * joined by prefixing each with ", " and then removing the first separator: for the tags lamp
     * and light the loop builds ", lamp, light" and replaceFirst leaves "lamp, light", while with
     * no tags the result stays "". The pattern ", " has no regex metacharacters, so replaceFirst
     * matches it literally.
     */
    private String getControllerVoiceTags(ControllerIdentifier controllerIdentifier) {
        VoiceController voiceController = VoiceData.getControllerByIdentifier(controllerIdentifier);
        int controllerXrefId = (voiceController == null) ? -1 : voiceController.getId();

        String summaryText = "";
        for (String controllerNameTag: VoiceData.getVoiceTags(VoiceData.MASTER_TYPE_CONTROLLER, controllerXrefId)) {
            summaryText = summaryText.concat(", ").concat(controllerNameTag);
        }
        summaryText = summaryText.replaceFirst(", ", "");

        return summaryText;
    }

    private void decorTagView(View item){
        item.setLayoutParams(itemLayoutParams);
    }

    private void initScrollView(View fragmentRootView){
        svContainer =  fragmentRootView.findViewById(R.id.voice_set_tags_list_scroll_view);
    }

    private void setButListenersForItem(View item, ControllerIdentifier controllerIdentifier){
        setOnClickListenerForButSetTag(item, controllerIdentifier);
        setOnClickListenerForButOpen(item, controllerIdentifier);
    }

    private void setOnClickListenerForButSetTag(View item, final ControllerIdentifier controllerIdentifier) {
        LinearLayout butSetTagLayout = (LinearLayout) item.findViewById(R.id.voice_tag_item_list_butSetTag);
        butSetTagLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listenToVoiceTag(controllerIdentifier);
            }
        });
    }

    /**
     * Opens tag input for the controller itself with the controller master type; -1 is passed as
     * the id when VoiceData has no VoiceController for this identifier.
     */
    private void listenToVoiceTag(ControllerIdentifier controllerIdentifier) {
        VoiceController voiceController = VoiceData.getControllerByIdentifier(controllerIdentifier);
        int controllerXrefId = (voiceController == null) ? -1 : voiceController.getId();

        VoiceTagsInputFragment fragment = VoiceTagsInputFragment.newInstance(VoiceData.MASTER_TYPE_CONTROLLER, controllerXrefId, false,
                "", controllerIdentifier, "", -1, -1, "");
        ((BaseContainerFragment) getParentFragment()).replaceFragment(fragment, true);

    }

    private void setOnClickListenerForButOpen(View item, final ControllerIdentifier controllerIdentifier) {
        item.findViewById(R.id.voice_tag_item_list_butOpen).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showVoiceTagsFragmentForControllerChildEntities(controllerIdentifier, true);
            }
        });
    }

    /**
     * The checks run in a fixed order and the first match wins. A controller with commands goes to
     * the commands screen even if it also has control parameters; one with no control parameters
     * goes to channels; one whose parameters have no channel commands goes to params; any other
     * goes to channels and params together.
     */
    private void showVoiceTagsFragmentForControllerChildEntities(ControllerIdentifier controllerIdentifier, boolean addToBackStack) {
        ControllersManager controllersManager = ControllersManager.getInstance();
        Controller controller = controllersManager.getControllerByIdentifier(controllerIdentifier);

        //Check if the controller may have commands
        if (ControllersHelper.getCommandsKeysOfControllerByControllerTypeAndMode(controller).size() > 0){
            showInputCommandsVoiceTags(controllerIdentifier);
            return;
        }

        //Check if the controller has parameters
        if (ControllersHelper.getControlParametersNumbers(controller).size() == 0){
            showInputChannelsVoiceTags(controllerIdentifier);
            return;
        }

        //Check if the control parameters may have commands
        if (ControllersHelper.getAllCommandsKeysOfChannelsByControllerType(controller).size() == 0){
            showInputParamsVoiceTags(controllerIdentifier);
            return;
        }

        showInputChannelsAndParamsVoiceTags(controllerIdentifier, addToBackStack);
    }


    private void showInputCommandsVoiceTags(ControllerIdentifier controllerIdentifier) {
        VoiceSetCommandsTagsFragment fragment = VoiceSetCommandsTagsFragment.newInstance(systemKey, controllerIdentifier, "", -1, -1, "");
        ((BaseContainerFragment)getParentFragment()).replaceFragment(fragment, true);
    }

    private void showInputChannelsVoiceTags(ControllerIdentifier controllerIdentifier) {
        VoiceSetChannelsTagsFragment fragment = VoiceSetChannelsTagsFragment.newInstance(systemKey, controllerIdentifier, "");
        ((BaseContainerFragment)getParentFragment()).replaceFragment(fragment, true);
    }

    private void showInputParamsVoiceTags(ControllerIdentifier controllerIdentifier) {
        VoiceSetParamsTagsFragment fragment = VoiceSetParamsTagsFragment.newInstance(systemKey, controllerIdentifier, "");
        ((BaseContainerFragment)getParentFragment()).replaceFragment(fragment, true);
    }

    /**
     * Unlike the other three routes, this one passes the caller's addToBackStack flag through; the
     * only caller here passes true.
     */
    private void showInputChannelsAndParamsVoiceTags(ControllerIdentifier controllerIdentifier, boolean addToBackStack) {
        VoiceSetChannelsAndParamsTagsFragment fragment = VoiceSetChannelsAndParamsTagsFragment.newInstance(systemKey, controllerIdentifier, "");
        ((BaseContainerFragment)getParentFragment()).replaceFragment(fragment, addToBackStack);
    }

    /**
     * 0 by default, so the first resume shows the top. It is kept on the fragment instance, so it
     * survives the view being rebuilt when the user comes back to this list.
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
        // Reads the current offset on every pause; with no view it resets to 0.
        prevScrollPosition = (svContainer == null)? 0 : svContainer.getScrollY();
    }
}
