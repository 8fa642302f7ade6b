/*
 * Shows a scrollable list of one controller's control parameters, with each row giving the
 * parameter title, its voice tags joined by commas, and two buttons. onCreateView reads the system
 * key, controller identifier and channels-group key from the arguments bundle that newInstance
 * writes. It resolves the controller, keeps only its control parameters, then inflates the layout
 * and builds one row per parameter. One button replaces this screen, through the parent
 * BaseContainerFragment, with a tag-input screen for the parameter; the other opens the
 * commands-tags screen for that parameter number. The scroll offset is saved in onPause and
 * re-applied in onResume.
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
import com.mivolin.core_1msmartphone.model.controllers.controller_identifier.ControllerIdentifier;
import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllersParameter;
import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllersParametersHelper;
import com.mivolin.core_1msmartphone.model.controllers.systems.ControllersSystem_v2;
import com.mivolin.core_1msmartphone.model.controllers.systems.ControllersSystemsManager;
import com.mivolin.core_1msmartphone.model.voice.VoiceData;
import com.mivolin.core_1msmartphone.model.voice.VoiceParam;
import com.mivolin.imcontrollers.R;

import java.util.ArrayList;
import java.util.Set;

public class VoiceSetParamsTagsFragment extends Fragment {


    /**
     * Vertical scroll offset taken in onPause and applied again in onResume; it starts at 0, so
     * the first display begins at the top.
     */
    int prevScrollPosition;


    private String keyOfChannelsGroup;
    private String systemKey;

    private ControllerIdentifier controllerIdentifier;

    private Controller controller;

    /**
     * Starts as an empty list, so if the controller cannot be resolved the row loop simply adds
     * nothing.
     */
    private ArrayList<ControllersParameter> params = new ArrayList<>();

    /**
     * One LayoutParams object is shared by every row, so all rows get identical margins; it must
     * be built before createParamItem calls decorTagView.
     */
    private LinearLayout.LayoutParams itemLayoutParams;


    private ScrollView svContainer;




    /**
     * Arguments go into a Bundle rather than the constructor so the framework can recreate the
     * fragment with the same values; groupKey may be an empty string, as the caller in this
     * document passes.
     */
    public static VoiceSetParamsTagsFragment newInstance(
            String systemKey,
            ControllerIdentifier controllerIdentifier,
            String groupKey
    ){
        Bundle args = createArguments(systemKey, controllerIdentifier, groupKey);
        VoiceSetParamsTagsFragment fragment = new VoiceSetParamsTagsFragment();
        fragment.setArguments(args);
        return fragment;
    }


    private static Bundle createArguments(
            String systemKey,
            ControllerIdentifier controllerIdentifier,
            String groupKey
    ){
        Bundle args = new Bundle();
        // These keys must match the ones read back in onCreateView, or the fields come out null.
        args.putString("voice_tag_system_key", systemKey);
        args.putSerializable("voice_tag_controller_id_in_db", controllerIdentifier);
        args.putString("voice_tag_channels_group_key", groupKey);
        return  args;
    }


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // Assumes the arguments bundle exists, so the fragment has to be created through
        // newInstance.
        systemKey = getArguments().getString("voice_tag_system_key");
        controllerIdentifier = (ControllerIdentifier) getArguments().getSerializable(
                "voice_tag_controller_id_in_db"
        );
        keyOfChannelsGroup = getArguments().getString("voice_tag_channels_group_key");

        // Has to run before createViewObjects, because the summary and the row loop read
        // controller and params.
        initGlobalObjects();

        View view = inflater.inflate(R.layout.voice_set_tags_list_fragment, container, false);

        createViewObjects(view);
        return view;
    }


    private void initGlobalObjects(){
        controller = ControllersManager.getInstance().getControllerByIdentifier(controllerIdentifier);
        // With no matching controller, params stays empty and setSystemNameToView hides the
        // summary.
        if(controller == null){
            return;
        }
        // Filters the controller's full parameter list down to those whose numbers are in the
        // control-parameter set.
        Set<Integer> paramsNumbers = ControllersHelper.getControlParametersNumbers(controller);
        params = ControllersParametersHelper.getParamsByNumbers(controller.getParameters(), paramsNumbers);
    }


    private void createViewObjects(View view){
        TextView titleTV = view.findViewById(R.id.tv_voice_set_tags_list_title);
        titleTV.setText(AppCore.getContext().getString(R.string.voice_set_channels_tags_title));
        setSystemNameToView(view);
        LinearLayout container = initContainer(view);
        addParamsItemsToContainer(container);
        // The scroll view is looked up last; until then svContainer is null, which the resume and
        // pause handlers guard against.
        initScrollView(view);
    }


    private void setSystemNameToView(View view){

        TextView summary = view.findViewById(R.id.voice_set_tags_list_title_summary);
        ControllersSystem_v2 system = ControllersSystemsManager.getInstance().getSystemByKey(systemKey);

        // getSummary dereferences controller, so a missing system or controller hides the summary
        // line instead.
        if( system == null || controller == null){
            summary.setVisibility(View.GONE);
            return;
        }

        String summaryText = getSummary(system.getName());
        summary.setText(summaryText);
    }


    private String getSummary(String systemName){
        String groupName = "";
        ChannelsGroupsManager groupsManager = ChannelsGroupsManager.getInstance();
        groupName = groupsManager.getNameOfGroup(keyOfChannelsGroup);
        // A non-empty group name gets its own separator, e.g. system "Home", alias "Pump", group
        // "Kitchen" gives "Home/Pump/Kitchen", while an empty group name gives "Home/Pump".
        if(!groupName.equals(""))
            groupName = "/" + groupName;
        String summary = systemName + "/" + controller.getAlias() + groupName;
        return summary;
    }


    private LinearLayout initContainer(View view){
        return view.findViewById(R.id.voice_set_tags_list_container);
    }



    private void addParamsItemsToContainer(LinearLayout container){
        createLayoutParamsForItem();
        for (ControllersParameter param : params){
            View item = createParamItem(param);
            container.addView(item);
        }
    }


    private void createLayoutParamsForItem(){

        // getDimension returns the dimension already converted to pixels as a float; the cast
        // truncates it.
        int padding_in_px = (int) AppCore.getContext().getResources().getDimension(R.dimen.layout_margin_s);

        itemLayoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT
        );

        // No top margin, so the gap between rows comes only from each row's bottom margin.
        itemLayoutParams.setMargins(padding_in_px, 0, padding_in_px, padding_in_px);
    }


    private View createParamItem(final ControllersParameter param){

        LayoutInflater inflater = getActivity().getLayoutInflater();
        // Inflating with a null root drops the root element's layout attributes, which is why
        // decorTagView sets layout params explicitly.
        View view = inflater.inflate(R.layout.voice_tag_item_in_list, null, false);

        setItemTitle(view, param.getTitle());
        setItemSummary(view, param.getNumber());

        decorTagView(view);

        // The button listeners capture only the parameter number; the parameter is looked up again
        // when a button is pressed.
        setButListenersForItem(view, param.getNumber());

        return view;
    }


    private void setItemTitle(View tagItem, String title){
        TextView titleTV = tagItem.findViewById(R.id.voice_tag_item_list_title);
        titleTV.setText(title);
    }


    private void setItemSummary(View tagItem, int paramNumber){
        String voiceTags = getParamsVoiceTags(paramNumber);
        TextView summaryTV = tagItem.findViewById(R.id.voice_tag_item_list_summary);
        summaryTV.setText(voiceTags);
    }


    // Joins the parameter's voice tags into a comma-separated string
    private String getParamsVoiceTags(int paramNumber){
        // When no voice record exists for this parameter, -1 is passed as the id to getVoiceTags.
        VoiceParam param = VoiceData.getParamByNumber(controllerIdentifier, paramNumber);
        String result = "";
        for (String tag : VoiceData.getVoiceTags(
                VoiceData.MASTER_TYPE_PARAM,
                param == null ? -1 : param.getId())){
            result = result.concat(", ").concat(tag);
        }
        // Every tag is prefixed with ", " and the first prefix is removed, e.g. tags "on" and
        // "start" build ", on, start" and return "on, start"; with no tags the result is "".
        return result.replaceFirst(", ", "");
    }


    private void decorTagView(View view){

        view.setLayoutParams(itemLayoutParams);
    }


    private void initScrollView(View view){
        svContainer = view.findViewById(R.id.voice_set_tags_list_scroll_view);
    }


    private void setButListenersForItem(View view, int paramNumber){
        setOnClickListenerForButSetTag(view, paramNumber);
        setOnClickListenerForButOpen(view, paramNumber);
    }


    private void setOnClickListenerForButSetTag(View view, final int paramNumber){
        LinearLayout but = view.findViewById(R.id.voice_tag_item_list_butSetTag);
        but.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listenToVoiceTag(paramNumber);
            }
        });
    }


    private void listenToVoiceTag(int paramNumber){
        // The cast requires this fragment to be hosted as a child of a BaseContainerFragment.
        BaseContainerFragment parentFragment = (BaseContainerFragment)getParentFragment();
        VoiceParam param = VoiceData.getParamByNumber(controllerIdentifier, paramNumber);
        // Opens tag input for the parameter: MASTER_TYPE_PARAM, its voice id or -1, the controller
        // identifier and the parameter number, with every other argument left empty or -1.
        VoiceTagsInputFragment fragment = VoiceTagsInputFragment.newInstance(
                VoiceData.MASTER_TYPE_PARAM,
                param == null ? -1 : param.getId(),
                false,
                "",
                controllerIdentifier,
                "",
                -1,
                paramNumber,
                ""
        );
        parentFragment.replaceFragment(fragment, true);
    }


    private void setOnClickListenerForButOpen(View view, final int paramNumber){
        LinearLayout but = view.findViewById(R.id.voice_tag_item_list_butOpen);
        but.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showInputCommandsVoiceTags(paramNumber);
            }
        });
    }


    private void showInputCommandsVoiceTags(int paramNumber){
        BaseContainerFragment parentFragment = (BaseContainerFragment)getParentFragment();
        // Forwards keyOfChannelsGroup so the commands screen keeps the same channels-group context
        // as this list.
        VoiceSetCommandsTagsFragment fragment = VoiceSetCommandsTagsFragment.newInstance(
                systemKey, controllerIdentifier, "", -1, paramNumber, keyOfChannelsGroup
        );
        parentFragment.replaceFragment(fragment, true);
    }


    @Override
    public void onResume() {
        super.onResume();
        setScrollViewToPrevPosition();
    }


    private void setScrollViewToPrevPosition(){
        // Skips restoring when the scroll view was never found.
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
