/*
 * Lists the commands of one controller mode, showing each command's name and the voice tags stored
 * for its common voice command, and lets the user open the tag editor for each command. The mode
 * key passes through the fragment arguments; onCreateView reads it, loads the command keys,
 * inflates the shared list layout and adds one item per key in set order. Items hide the open
 * button, so setting a tag is the only action; a tap looks up the command and opens
 * VoiceTagsInputFragment through the parent BaseContainerFragment. The scroll offset is stored in
 * onPause and reapplied in onResume.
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

import androidx.fragment.app.Fragment;

import com.mivolin.core_1msmartphone.AppCore;
import com.mivolin.core_1msmartphone.model.channels.commands.ChannelCommandsHelper;
import com.mivolin.core_1msmartphone.model.controllers.ControllersHelper;
import com.mivolin.core_1msmartphone.model.controllers.controller_identifier.ControllerIdentifierUtils;
import com.mivolin.core_1msmartphone.model.voice.VoiceCommand;
import com.mivolin.core_1msmartphone.model.voice.VoiceData;
import com.mivolin.core_1msmartphone.utils.log.MivoLinLogWriter;
import com.mivolin.imcontrollers.R;

import java.util.LinkedHashSet;
import java.util.List;

public class VoiceSetCommandsTagsByControllerModeFragment extends Fragment {

    private static final String TAG = "1m_cVoiceSetCommandsTagsByControllerModeFragment";
    private static final String TAG_LOG = "cVoiceSetCommandsTagsByControllerModeFragment ";

    /**
     * Insertion order of the LinkedHashSet decides the order of list items, and it holds each key
     * at most once, so no command appears twice.
     */
    private LinkedHashSet<String> commandsKeys = new LinkedHashSet<>();

    private LinearLayout.LayoutParams itemLayoutParams;

    // where to display items of commands-tags list
    private ScrollView svContainer;

    // to memorize previous position of svContainer
    int prevScrollPosition;

    private String controllerModeKey;

    /**
     * The argument key must match the one read in initGlobalObjects, which calls getArguments()
     * without a null check.
     */
    public static VoiceSetCommandsTagsByControllerModeFragment newInstance(String controllerModeKey) {
        Bundle arguments = createArguments(controllerModeKey);
        VoiceSetCommandsTagsByControllerModeFragment fragment = new VoiceSetCommandsTagsByControllerModeFragment();
        fragment.setArguments(arguments);

        return fragment;
    }

    private static Bundle createArguments(String controllerModeKey) {
        Bundle arguments = new Bundle();
        arguments.putString("voice_tag_controller_mode_key", controllerModeKey);

        return arguments;
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {

        // Must run before createViewObjects, because both the title and the items use
        // controllerModeKey and commandsKeys.
        initGlobalObjects();

        // inflate the layout for this fragment
        View view = inflater.inflate(R.layout.voice_set_tags_list_fragment, container, false);
        createViewObjects(view);

        return view;
    }

    private void initGlobalObjects() {
       controllerModeKey = getArguments().getString("voice_tag_controller_mode_key");
       commandsKeys = VoiceData.getCommandsKeysByControllerModeKey(controllerModeKey);
    }

    private void createViewObjects(View view) {
        // The title comes from the mode key instead of a fixed string resource, so the shared
        // layout shows which mode is being edited.
        setTitleToView(view);

        addChannelsItemsToContainer(initContainer(view));

        initScrollView(view);
    }

    private void setTitleToView(View view) {
        String title = ControllersHelper.getModeTitleByControllerModeKey(controllerModeKey);

        TextView tvTitle = view.findViewById(R.id.tv_voice_set_tags_list_title);
        tvTitle.setText(title);
    }

    private LinearLayout initContainer(View view) {
        return (LinearLayout) view.findViewById(R.id.voice_set_tags_list_container);
    }

    private void addChannelsItemsToContainer(LinearLayout container) {
        // Layout params are built before the loop because decorTagView applies them to each item;
        // an empty key set leaves the container empty.
        createLayoutParamsForItem();

        for (String commandKey : commandsKeys)
            container.addView(createCommandItem(commandKey));
    }

    private void createLayoutParamsForItem(){
        int layoutMargin = (int) AppCore.getContext().getResources().getDimension(R.dimen.layout_margin_s);

        itemLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        itemLayoutParams.setMargins(layoutMargin, 0, layoutMargin, layoutMargin);
    }

    private View createCommandItem(String commandKey) {
        // The item is inflated without a parent, so its size comes from decorTagView;
        // getActivity() must be non-null at this point.
        View itemView = getActivity().getLayoutInflater()
                .inflate(R.layout.voice_tag_item_in_list, null, false);

        // make button "open" invisible for a command item
        View butOpen = itemView.findViewById(R.id.voice_tag_item_list_butOpen);
        // GONE also removes the open button's space from the layout, so the item shows only the
        // set-tag button.
        butOpen.setVisibility(View.GONE);

        // set text to title
        setItemTitle(itemView, ChannelCommandsHelper.getCommandNameByKey(commandKey));
        // set text to summary from the list of voice tags
        setCommandVoiceTagsToSummary(itemView, commandKey);

        decorTagView(itemView);

        setButListenersForItem(itemView, commandKey);

        return itemView;
    }

    private void setItemTitle(View itemView, String name) {
        TextView tvTitle = (TextView) itemView.findViewById(R.id.voice_tag_item_list_title);

        tvTitle.setText(name);
    }

    // for a specified command show its voice tags
    private void setCommandVoiceTagsToSummary(View itemView, String commandKey) {
        String summary = getCommandVoiceTags(commandKey);
        setItemSummary(itemView, summary);
    }

    private void setItemSummary(View itemView,  String summary) {
        TextView tvSummary = (TextView) itemView.findViewById(R.id.voice_tag_item_list_summary);
        tvSummary.setText(summary);
    }

    private String getCommandVoiceTags(String commandKey){
        return getCommonCommandTags(commandKey,", ");
    }

    /**
     * Tags {"on","start"} with separator ", " build ", on, start", and replaceFirst removes the
     * leading separator to give "on, start"; if no common command is found, id -1 is queried, and
     * an empty tag set gives "".
     */
    private String getCommonCommandTags(String commandKey, String separator){
        // get common voice command from db by command key
        VoiceCommand voiceCommand = VoiceData.getCommonCommandOfControllerByKey(commandKey);

        // get voice tags of this voice command
        LinkedHashSet<String> voiceTagsList = VoiceData.getVoiceTags(
                VoiceData.MASTER_TYPE_COMMAND, voiceCommand == null ? -1 :  voiceCommand.getId());

        String voiceChannelTags = "";
        for (String voiceKey: voiceTagsList)
            voiceChannelTags = voiceChannelTags.concat(separator).concat(voiceKey);

        voiceChannelTags = voiceChannelTags.replaceFirst(separator, "");

        return voiceChannelTags;
    }

    private void decorTagView(View itemView) {
        itemView.setLayoutParams(itemLayoutParams);
    }

    /**
     * Only the set-tag listener is attached, because the open button is hidden in
     * createCommandItem.
     */
    private void setButListenersForItem(View itemView, String commandKey) {
        // set listener for butSetTag
        setOnClickListenerForButSetTag(itemView, commandKey);
    }

    private void initScrollView(View view) {
        // initialize the ScrollView svContainer
        svContainer = view.findViewById(R.id.voice_set_tags_list_scroll_view);
    }

    // set listener of tap on butSetTag
    private void setOnClickListenerForButSetTag(View itemView, String commandKey) {
        LinearLayout llButSetTag = itemView.findViewById(R.id.voice_tag_item_list_butSetTag);

        llButSetTag.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The command is resolved at tap time through getIndividualOrCommonCommand with an
                // undefined identifier, which is a different lookup from the one used for the
                // summary.
                listenToVoiceTag(commandKey);
            }
        });
    }

    // call fragment, where voice tags of this command can be listened;
    // if exist - can be changed or deleted
    private void listenToVoiceTag(String commandKey) {
        // get the command item from voice db
        VoiceCommand voiceCommand = VoiceData.getIndividualOrCommonCommand(
                            ControllerIdentifierUtils.createUndefined(),
                            "",
                            -1,
                            -1,
                            commandKey);
        // When no command is found, the tap only writes a log entry and no screen is opened.
        if (voiceCommand == null){
            MivoLinLogWriter.getInstance()
                    .addLog(TAG_LOG + "listenToVoiceTag() " +
                            "command is NULL for commandKey = " + commandKey);
            return;
        }

        // create new fragment, where each individual tag for the command can be set additionally
        VoiceTagsInputFragment fragment =
                VoiceTagsInputFragment.newInstance(VoiceData.MASTER_TYPE_COMMAND,
                        voiceCommand.getId(),
                        false,
                        "",
                        ControllerIdentifierUtils.createUndefined(),
                        "",
                        -1,
                        -1,
                        "");

        ((BaseContainerFragment)getParentFragment()).replaceFragment(fragment, true);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Restores the offset saved in onPause, for example when returning from
        // VoiceTagsInputFragment.
        setScrollViewToPrevPosition();
    }

    // scroll ScrollView svContainer of the "set voice names" screen to its previous position
    private void setScrollViewToPrevPosition() {
        // The ScrollView reference is null until onCreateView has run.
        if (svContainer == null) return;

        // If scrolling to the stored offset throws, the list is shown from the top.
        try {
            svContainer.scrollTo(0, prevScrollPosition);
        } catch (Exception ex) {
            svContainer.scrollTo(0, 0);
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Stores the current offset before the fragment is covered, or 0 if no ScrollView exists
        // yet.
        prevScrollPosition = (svContainer == null) ? 0 : svContainer.getScrollY();
    }

}
