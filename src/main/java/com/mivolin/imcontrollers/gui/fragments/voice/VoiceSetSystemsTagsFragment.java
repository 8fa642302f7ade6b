/*
 * Entry screen of the voice-tag setup flow: one row per controllers system, showing the system
 * name, its voice tags joined by commas, and two buttons. If no systems exist, an error toast is
 * shown and the inflated layout is returned without rows. The set-tag button opens tag input for
 * the system itself. The open button picks the next screen: multi-controller screens when several
 * controllers exist, otherwise a per-controller chain that checks channels groups, commands and
 * control parameters in a fixed order. Navigation always goes through the parent
 * BaseContainerFragment's replaceFragment, and the scroll position is saved in onPause and
 * restored in onResume.
 */
package com.mivolin.imcontrollers.gui.fragments.voice;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.mivolin.core_1msmartphone.AppCore;
import com.mivolin.core_1msmartphone.model.channels.channels_group.ChannelsGroupsManager;
import com.mivolin.core_1msmartphone.model.controllers.Controller;
import com.mivolin.core_1msmartphone.model.controllers.ControllersHelper;
import com.mivolin.core_1msmartphone.model.controllers.ControllersManager;
import com.mivolin.core_1msmartphone.model.controllers.controlgroups.ControlGroupManager;
import com.mivolin.core_1msmartphone.model.controllers.controller_identifier.ControllerIdentifier;
import com.mivolin.core_1msmartphone.model.controllers.controller_identifier.ControllerIdentifierUtils;
import com.mivolin.core_1msmartphone.model.controllers.systems.ControllersSystem_v2;
import com.mivolin.core_1msmartphone.model.controllers.systems.ControllersSystemsManager;
import com.mivolin.core_1msmartphone.model.voice.VoiceData;
import com.mivolin.core_1msmartphone.model.voice.VoiceSystem;
import com.mivolin.core_1msmartphone.utils.log.MivoLinLogWriter;
import com.mivolin.imcontrollers.R;
import com.mivolin.imcontrollers.gui.utils.ToastUtils;

import java.util.LinkedHashSet;

public class VoiceSetSystemsTagsFragment extends Fragment {

    /**
     * Prefix for messages written through MivoLinLogWriter by the navigation methods.
     */
    private static final String TAG_LOG = "cVoiceSetSystemsTagsFragment ";
    private static final String TAG = "1m_cVoiceSetSystemsTagsFragment";


    /**
     * Vertical scroll offset taken in onPause and applied again in onResume; it starts at 0.
     */
    int prevScrollPosition;


    /**
     * Shared by every system row; createLayoutParamsForItem must run before any row is decorated.
     */
    private LinearLayout.LayoutParams itemLayoutParams;

    private ScrollView svContainer;


    /**
     * This screen takes no arguments, so the bundle is left empty.
     */
    public static VoiceSetSystemsTagsFragment newInstance(){
        Bundle args = new Bundle();
        VoiceSetSystemsTagsFragment fragment = new VoiceSetSystemsTagsFragment();
        fragment.setArguments(args);
        return fragment;
    }


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.voice_set_systems_tags_fragment, container, false);
        // With zero systems, createViewObjects is skipped, so svContainer stays null and both
        // scroll handlers do nothing.
        if(ControllersSystemsManager.getInstance().getAllSystems().size() == 0){
            ToastUtils.showErrToast(AppCore.getContext(),
                    AppCore.getContext().getResources().getString(R.string.voice_systems_absent));
        } else {
            createViewObjects(view);
        }
        return view;
    }


    private void createViewObjects(View view){
        // Unlike the parameters screen, the scroll view is found before the rows are built; the
        // order does not matter here because nothing in row building reads svContainer.
        initScrollView(view);
        LinearLayout container = initContainer(view);
        addSystemsItemsToContainer(container);
    }


    private LinearLayout initContainer(View view){
        return view.findViewById(R.id.voice_set_systems_tags_container);
    }


    private void addSystemsItemsToContainer(LinearLayout container){
        createLayoutParamsForItem();
        // Rows appear in the order the manager returns system keys, one row per key.
        for (String systemKey : ControllersSystemsManager.getInstance().getAllSystemsKeys()){
            View item = createSystemItem(systemKey);
            container.addView(item);
        }
    }


    private void createLayoutParamsForItem(){
        // getDimension returns pixels as a float; the cast truncates it, and only left, right and
        // bottom margins are set.
        int padding_in_px = (int) AppCore.getContext().getResources().getDimension(R.dimen.layout_margin_s);
        itemLayoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT
        );
        itemLayoutParams.setMargins(padding_in_px, 0, padding_in_px, padding_in_px);
    }


    private View createSystemItem(String systemKey){

        LayoutInflater inflater = getActivity().getLayoutInflater();
        // A null root drops the XML layout attributes, so decorTagView applies itemLayoutParams
        // afterwards.
        View view = inflater.inflate(R.layout.voice_tag_item_in_list, null, false);

        setItemTitle(view, systemKey);
        setSystemVoiceTagsToSummary(view, systemKey);
        decorTagView(view);
        setButListenersForItem(view, systemKey);

        return view;
    }


    private void setItemTitle(View tagItem, String systemKey){
        ControllersSystem_v2 system = ControllersSystemsManager.getInstance().getSystemByKey(systemKey);
        TextView titleTV = tagItem.findViewById(R.id.voice_tag_item_list_title);
        // An unknown key leaves the title empty instead of failing.
        titleTV.setText(system == null ? "" : system.getName());
    }


    private void setSystemVoiceTagsToSummary(View tagItemView, String systemKey){
        String systemVoiceTags = getSystemVoiceTags(systemKey);
        setItemSummary(tagItemView, systemVoiceTags);
    }


    private void setItemSummary(View tagItem, String summary){
        TextView summaryTV = tagItem.findViewById(R.id.voice_tag_item_list_summary);
        summaryTV.setText(summary);
    }


    // Joins the system's voice tags into a comma-separated string
    private String getSystemVoiceTags(String systemKey){
        // A system with no voice record is queried with id -1.
        VoiceSystem voiceSystem = VoiceData.getSystemByKey(systemKey);
        String result = "";
        for (String tag : VoiceData.getVoiceTags(
                VoiceData.MASTER_TYPE_SYSTEM,
                voiceSystem == null ? -1 : voiceSystem.getId()
        )){
            result = result.concat(", ") + tag;
        }
        // Each tag gets a ", " prefix and the first is removed, e.g. tags "home" and "house"
        // become ", home, house" and then "home, house"; no tags gives "".
        return result.replaceFirst(", ", "");
    }


    private void decorTagView(View view){

        view.setLayoutParams(itemLayoutParams);
    }


    private void initScrollView(View view){
        svContainer = view.findViewById(R.id.voice_set_systems_tags_scroll_view);
    }


    private void setButListenersForItem(View view, String systemKey){
        setOnClickListenerForButSetTag(view, systemKey);
        setOnClickListenerForButOpen(view, systemKey);
    }


    /**
     * Despite the parameter name, the value received is the system key passed in by
     * setButListenersForItem.
     */
    private void setOnClickListenerForButSetTag(View view, final String systemName){
        LinearLayout but = view.findViewById(R.id.voice_tag_item_list_butSetTag);
        but.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listenToVoiceTag( systemName );
            }
        });
    }


    private void listenToVoiceTag(String systemKey){
        // The cast requires the host to be a BaseContainerFragment.
        BaseContainerFragment parentFragment = (BaseContainerFragment)getParentFragment();
        VoiceSystem voiceSystem = VoiceData.getSystemByKey(systemKey);
        // Tags here belong to the system, so the system key is passed together with an undefined
        // controller identifier, and the parameter-related arguments are left empty or -1.
        VoiceTagsInputFragment fragment = VoiceTagsInputFragment.newInstance(
                VoiceData.MASTER_TYPE_SYSTEM,
                voiceSystem == null ? -1 : voiceSystem.getId(),
                false,
                systemKey,
                ControllerIdentifierUtils.createUndefined(),
                "",
                -1,
                -1,
                ""
        );
        parentFragment.replaceFragment(fragment, true);
    }


    private void setOnClickListenerForButOpen(View view, final String systemKey){
        LinearLayout but = view.findViewById(R.id.voice_tag_item_list_butOpen);
        but.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showNextFragment( systemKey );
            }
        });
    }


    private void showNextFragment(String systemKey){

        // Both counts are needed for the first branch: control groups alone are not enough, the
        // system must also have more than one controller.
        int controllerGroupsCount = ControlGroupManager.getInstance().getGroupsOfSystem(systemKey).size();
        int controllersCount = ControllersManager.getInstance().getControllersOfSystem(systemKey).size();

        // For example, 2 control groups with 3 controllers open the combined screen, while 2
        // groups with a single controller fall through to the per-controller path below.
        if(controllerGroupsCount > 0 && controllersCount > 1) {
            showInputVoiceTagsOfControlGroupsAndControllers(systemKey);
            return;
        }

        LinkedHashSet<ControllerIdentifier> controllerIdentifiers =
                ControllersManager.getInstance().getIdentifiersOfControllersOfSystem(systemKey);

        // This check uses the identifier set, not controllersCount; for example, 0 groups and 3
        // identifiers open the controllers list.
        if(controllerIdentifiers.size() > 1) {
            showInputVoiceTagsOfControllers(systemKey);
            return;
        }
        // Reached only with zero identifiers: the user sees a toast and the system key is logged.
        if(controllerIdentifiers.size() != 1){
            ToastUtils.showErrToast(AppCore.getContext(),
                    AppCore.getContext().getString(R.string.controllers_direct_control_controllers_list_items_absent));
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "showNextFragment() controllers are absent, systemKey = " + systemKey);
            return;
        }

        // Exactly one identifier remains here, so the first element is the only controller of the
        // system.
        ControllerIdentifier controllerIdentifierInDB = controllerIdentifiers.iterator().next();
        showNextFragmentForController(systemKey, controllerIdentifierInDB);
    }


    private void showNextFragmentForController(String systemKey, ControllerIdentifier controllerIdentifier){

        Controller controller = ControllersManager.getInstance().getControllerByIdentifier(controllerIdentifier);
        // A missing controller is only logged; no screen change and no toast follow.
        if(controller == null){
            MivoLinLogWriter.getInstance().addLog(TAG_LOG
                    + "showNextFragmentForController() RETURN, controller == NULL, controllerIdentifier = "
                        + controllerIdentifier);

            return;
        }

        // Checks run in a fixed order and the first match wins. A controller whose type supports
        // channels groups, and which has at least one group with at least one channel, goes to the
        // channels-groups screen.
        if (ControllersHelper.isChannelsGroupsData(controller.getType()) &&
                ChannelsGroupsManager.getInstance().getChannelsGroupsOfChannelsOfControllerWithMinChannelsCount(
                        controller, 1).size() > 0) {
            showChannelsGroupsVoiceTags(systemKey, controllerIdentifier);
            return;
        }
        // Next, any commands for the controller's type and mode send it to the commands screen.
        if(ControllersHelper.getCommandsKeysOfControllerByControllerTypeAndMode(controller).size() > 0){
            showInputCommandsVoiceTags(systemKey, controllerIdentifier);
            return;
        }
        // With no control parameters, only channel tags are left to edit.
        if(ControllersHelper.getControlParametersNumbers(controller).size() == 0){
            showInputChannelsVoiceTags(systemKey, controllerIdentifier);
            return;
        }
        // With parameters but no channel commands, only parameter tags are left. For example, a
        // controller with parameters and channel commands but no groups or controller commands
        // reaches the combined screen below.
        if(ControllersHelper.getAllCommandsKeysOfChannelsByControllerType(controller).size() == 0){
            showInputParamsVoiceTags(systemKey, controllerIdentifier);
            return;
        }
        showInputChannelsAndParamsVoiceTags(systemKey, controllerIdentifier);
    }


    private void showChannelsGroupsVoiceTags(String systemKey, ControllerIdentifier controllerIdentifierInDB){
        BaseContainerFragment parentFragment = (BaseContainerFragment)getParentFragment();
        VoiceSetChannelsGroupsTagsFragment fragment = VoiceSetChannelsGroupsTagsFragment.newInstance(
                systemKey,
                controllerIdentifierInDB
        );
        parentFragment.replaceFragment(fragment, true);
    }


    private void showInputCommandsVoiceTags(String systemKey, ControllerIdentifier controllerIdentifierInBb){
        BaseContainerFragment parentFragment = (BaseContainerFragment)getParentFragment();
        VoiceSetCommandsTagsFragment fragment = VoiceSetCommandsTagsFragment.newInstance(
                systemKey, controllerIdentifierInBb, "", -1, -1,
                "");
        parentFragment.replaceFragment(fragment, true);
    }


    private void showInputChannelsVoiceTags(String systemKey, ControllerIdentifier controllerIdentifierInDB){
        BaseContainerFragment parentFragment = (BaseContainerFragment)getParentFragment();
        VoiceSetChannelsTagsFragment fragment = VoiceSetChannelsTagsFragment.newInstance(
                systemKey, controllerIdentifierInDB, ""
        );
        parentFragment.replaceFragment(fragment, true);
    }


    private void showInputParamsVoiceTags(String systemKey, ControllerIdentifier controllerIdentifierInDB){
        BaseContainerFragment parentFragment = (BaseContainerFragment)getParentFragment();
        VoiceSetParamsTagsFragment fragment = VoiceSetParamsTagsFragment.newInstance(
                systemKey, controllerIdentifierInDB, ""
        );
        parentFragment.replaceFragment(fragment, true);
    }


    private void showInputChannelsAndParamsVoiceTags(String systemKey, ControllerIdentifier controllerIdentifierInDB){
        BaseContainerFragment parentFragment = (BaseContainerFragment)getParentFragment();
        VoiceSetChannelsAndParamsTagsFragment fragment = VoiceSetChannelsAndParamsTagsFragment.newInstance(
                systemKey, controllerIdentifierInDB, ""
        );
        parentFragment.replaceFragment(fragment, true);
    }


    private void showInputVoiceTagsOfControlGroupsAndControllers(String systemKey){
        BaseContainerFragment parentFragment = (BaseContainerFragment)getParentFragment();
        VoiceSetControllersAndControlGroupsTagsFragment fragment =
                VoiceSetControllersAndControlGroupsTagsFragment.newInstance(systemKey);
        parentFragment.replaceFragment(fragment, true);
    }


    private void showInputVoiceTagsOfControllers(String systemKey){
        BaseContainerFragment parentFragment = (BaseContainerFragment)getParentFragment();
        VoiceSetControllersTagsFragment fragment = VoiceSetControllersTagsFragment.newInstance(systemKey);
        parentFragment.replaceFragment(fragment, true);
    }


    @Override
    public void onResume() {
        super.onResume();
        setScrollViewToPrevPosition();
    }


    private void setScrollViewToPrevPosition(){
        // Nothing is restored when the layout was returned without rows and no scroll view was
        // looked up.
        if(svContainer == null)
            return;
        try {
            ScrollView sv = svContainer;
            sv.scrollTo(0, prevScrollPosition);
        } catch (Exception ex){
            // Any failure while scrolling falls back to the top of the list.
            svContainer.scrollTo(0, 0);
        }
    }


    @Override
    public void onPause() {
        super.onPause();
        // Records 0 when there is no scroll view, so a later restore starts at the top.
        prevScrollPosition = svContainer == null ? 0 : svContainer.getScrollY();
    }
}
