/*
 * Shows the voice commands for one voice target (a controller, a channel, a parameter or a control
 * group), with each command's name and its voice tags, and opens a tag-input screen when a
 * command's set-tag area is tapped. newInstance packs the target into arguments, and onCreateView
 * reads them back into fields and loads the command keys from VoiceData before it builds the title
 * summary and one row per command. A tap finds the command for that key, or creates an individual
 * one, and hands its id to VoiceTagsInputFragment through the parent container. The scroll offset
 * is saved in onPause and restored in onResume.
 */
package com.mivolin.imcontrollers.gui.fragments.voice;

import android.app.Activity;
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
import com.mivolin.core_1msmartphone.model.channels.Channel;
import com.mivolin.core_1msmartphone.model.channels.ChannelsHelper;
import com.mivolin.core_1msmartphone.model.channels.channels_group.ChannelsGroupsManager;
import com.mivolin.core_1msmartphone.model.channels.commands.ChannelCommandType;
import com.mivolin.core_1msmartphone.model.channels.commands.ChannelCommandsHelper;
import com.mivolin.core_1msmartphone.model.controllers.Controller;
import com.mivolin.core_1msmartphone.model.controllers.ControllersManager;
import com.mivolin.core_1msmartphone.model.controllers.controlgroups.ControlGroupManager;
import com.mivolin.core_1msmartphone.model.controllers.controlgroups.ControlGroup_v2;
import com.mivolin.core_1msmartphone.model.controllers.controller_identifier.ControllerIdentifier;
import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllersParameter;
import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllersParametersHelper;
import com.mivolin.core_1msmartphone.model.controllers.systems.ControllersSystem_v2;
import com.mivolin.core_1msmartphone.model.controllers.systems.ControllersSystemsManager;
import com.mivolin.core_1msmartphone.model.voice.VoiceCommand;
import com.mivolin.core_1msmartphone.model.voice.VoiceData;
import com.mivolin.core_1msmartphone.utils.log.MivoLinLogWriter;
import com.mivolin.imcontrollers.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;

public class VoiceSetCommandsTagsFragment extends Fragment {
    private static final String TAG = "1m_c" + VoiceSetCommandsTagsFragment.class.getSimpleName();
    /**
     * Prefix for every message this fragment writes through MivoLinLogWriter.
     */
    private static final String TAG_LOG = "c" + VoiceSetCommandsTagsFragment.class.getSimpleName() + " ";

    /**
     * The target fields below are filled only by initGlobalObjects and keep their defaults (null
     * or 0) when the fragment has no arguments.
     */
    private String systemKey;
    private ControllerIdentifier controllerIdentifier;
    private String groupKey;
    private int channelNumber;
    private int paramNumber;
    private String keyOfChannelsGroup;

    /**
     * Command keys for the target, kept in insertion order so the rows appear in that order; it
     * starts empty, so missing arguments give an empty list rather than a null iterator.
     */
    private LinkedHashSet<String> commandsKeys = new LinkedHashSet<>();

    /**
     * Built by createLayoutParamsForItem before any row is created, then set on every row by
     * decorTagView.
     */
    private LinearLayout.LayoutParams itemLayoutParams;

    /**
     * Stays null until onCreateView has run; onResume and onPause both check for that.
     */
    private ScrollView svContainer;

    public static VoiceSetCommandsTagsFragment newInstance(String systemKey,
                                              ControllerIdentifier controllerIdentifier,
                                              String controlGroupKey,
                                              int channelNumber,
                                              int paramNumber,
                                              String keyOfChannelsGroup ) {

        // The target travels in the argument Bundle, so it is still there when the system
        // recreates the fragment with its default constructor.
        Bundle arguments = createArguments(systemKey, controllerIdentifier, controlGroupKey, channelNumber, paramNumber, keyOfChannelsGroup);

        VoiceSetCommandsTagsFragment listFragment = new VoiceSetCommandsTagsFragment();
        listFragment.setArguments(arguments);
        return listFragment;
    }

    private static Bundle createArguments(String systemKey,
                                          ControllerIdentifier controllerIdentifier,
                                          String controlGroupKey,
                                          int channelNumber,
                                          int paramNumber,
                                          String keyOfChannelsGroup) {
        Bundle args = new Bundle();
        // These key strings must match the ones read in initGlobalObjects exactly, or the fields
        // come back as null or 0.
        args.putString("voice_tag_system_key", systemKey);
        args.putSerializable("voice_tag_controller_id_in_db", controllerIdentifier);
        args.putString("voice_tag_group_key", controlGroupKey);
        args.putInt("voice_tag_channel_number", channelNumber);
        args.putInt("voice_tag_param_number", paramNumber);
        args.putString("voice_tag_channels_group_key", keyOfChannelsGroup);
        return args;
    }


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // Must run before createViewObjects, because the summary and the rows read the target
        // fields and commandsKeys.
        initGlobalObjects();

        View view = inflater.inflate(R.layout.voice_set_tags_list_fragment, container, false);
        createViewObjects(view);

        return view;
    }

    private void initGlobalObjects(){
        Bundle args = getArguments();
        // Returning here still lets the view be built, with an empty summary target and no command
        // rows.
        if(args == null) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "initGlobalObjects() RETURN, arguments == NULL");
            return;
        }

        systemKey = args.getString("voice_tag_system_key");
        controllerIdentifier = (ControllerIdentifier) args.getSerializable("voice_tag_controller_id_in_db");
        groupKey = args.getString("voice_tag_group_key");
        channelNumber = args.getInt("voice_tag_channel_number");
        paramNumber = args.getInt("voice_tag_param_number");
        keyOfChannelsGroup = args.getString("voice_tag_channels_group_key");
        // The row list is built from this set, so the keys decide which commands can get tags.
        commandsKeys = VoiceData.getCommandsKeys(controllerIdentifier, groupKey, channelNumber, paramNumber);
    }

    private void createViewObjects(View view) {
        TextView tvTitle = (TextView)view.findViewById(R.id.tv_voice_set_tags_list_title);
        tvTitle.setText(AppCore.getContext().getString(R.string.voice_set_commands_tags_title));
        setTitleSummaryToView(view);
        LinearLayout llContainer = initContainer(view);
        addCommandsItemsToContainer(llContainer);
        // The scroll view is looked up last; the scroll position is only applied later, in
        // onResume.
        initScrollView(view);
    }

    private void setTitleSummaryToView(View view) {
        // The summary is a slash-joined path. For example, system "Home" and a channel "Lamp" on
        // controller alias "C1" in channel group "Ground" give "Home/C1/Ground/Lamp", and with no
        // group name, "Home/C1/Lamp".
        String strSummary = "";

        TextView tvSummary = (TextView)view.findViewById(R.id.voice_set_tags_list_title_summary);

        ControllersSystem_v2 system = ControllersSystemsManager.getInstance().getSystemByKey(systemKey);
        if(system != null) {
            strSummary = system.getName() + "/";
        }

        // The master type picks which kind of target the fields describe; empty strings are passed
        // for the first and last arguments.
        int masterType = VoiceData.getMasterType("", controllerIdentifier, groupKey, channelNumber, paramNumber, "");

        // If the type matches no case, the summary stays as just the system name plus "/", or
        // empty when no system was found.
        switch(masterType){
            // controller command
            case VoiceData.MASTER_TYPE_CONTROLLER:{
                Controller controller = ControllersManager.getInstance().getControllerByIdentifier(controllerIdentifier);
                if(controller != null) {
                    strSummary = strSummary + controller.getAlias();
                }
                break;
            }

            // channel
            case VoiceData.MASTER_TYPE_CHANNEL:{
                Controller controller = ControllersManager.getInstance().getControllerByIdentifier(controllerIdentifier);
                if(controller != null) {
                    String channelsGroupName = ChannelsGroupsManager.getInstance().getNameOfGroup(keyOfChannelsGroup);
                    // The slash is added only for a non-empty group name, so a channel outside any
                    // group does not get "//" in its path.
                    if(!channelsGroupName.equals("")){
                        channelsGroupName = "/" + channelsGroupName;
                    }
                    Channel channel = ChannelsHelper.getChannelByNumb(controller.getChannels(), channelNumber);
                    // When the channel number is not found on the controller, nothing past the
                    // system part is appended.
                    if(channel!= null) {
                        strSummary = strSummary + controller.getAlias() + channelsGroupName + "/" + channel.getName();
                    }
                }
                break;
            }

            // parameter
            case VoiceData.MASTER_TYPE_PARAM:{
                Controller controller = ControllersManager.getInstance().getControllerByIdentifier(controllerIdentifier);
                if(controller != null) {
                    String channelsGroupName = ChannelsGroupsManager.getInstance().getNameOfGroup(keyOfChannelsGroup);
                    if(!channelsGroupName.equals("")){
                        channelsGroupName = "/" + channelsGroupName;
                    }
                    ControllersParameter parameter = ControllersParametersHelper.getParamByNumber(paramNumber, controller.getParameters());
                    if(parameter!= null) {
                        strSummary = strSummary + controller.getAlias() + channelsGroupName + "/" + parameter.getTitle();
                    }
                }
                break;
            }

            // control group
            case VoiceData.MASTER_TYPE_CONTROL_GROUP:{
                // A control group is found by groupKey alone; the controller identifier is not
                // used here.
                ControlGroup_v2 controlGroup = ControlGroupManager.getInstance().getGroupByKey(groupKey);
                if(controlGroup != null){
                    strSummary = strSummary + controlGroup.getName();
                }
                break;
            }
        }

        tvSummary.setText(strSummary);
    }

    private LinearLayout initContainer(View parent) {
        LinearLayout llContainer = (LinearLayout)parent.findViewById(R.id.voice_set_tags_list_container);
        return llContainer;
    }

    private void addCommandsItemsToContainer(LinearLayout llContainer) {
        // Has to come before the loop, since decorTagView puts itemLayoutParams on each new row.
        createLayoutParamsForItem();

        Iterator<String> itr = commandsKeys.iterator();
        while(itr.hasNext()) {
            String commandKey = itr.next();
            //the inverse command is not listed
            if(commandKey.equals(ChannelCommandType.DiscreteInverse.toString())) {
                continue;
            }

            View item = createCommandItem(commandKey);
            // A null row means the fragment has no activity; that key is skipped and the rest are
            // still tried.
            if(item != null) {
                llContainer.addView(item);
            }
        }
    }

    private void createLayoutParamsForItem(){
        int margin_s_pxl = (int) AppCore.getContext().getResources().getDimension(R.dimen.layout_margin_s);

        itemLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        itemLayoutParams.setMargins(margin_s_pxl,0,margin_s_pxl,margin_s_pxl);
    }

    private View createCommandItem(String commandKey) {
        Activity activity = getActivity();
        if(activity == null) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "createCommandItem() RETURN NULL, activity == NULL");
            return null;
        }

        // Inflated without a parent, so the row gets its layout params later, in decorTagView.
        View item = activity.getLayoutInflater().inflate(R.layout.voice_tag_item_in_list, null, false);
        //remove "open" button from item layout
        View open = item.findViewById(R.id.voice_tag_item_list_butOpen);
        open.setVisibility(View.GONE);

        String commandName = ChannelCommandsHelper.getCommandNameByKey(commandKey);
        setItemTitle(item, commandName);

        // The summary line under each command name holds its current voice tags.
        setCommandVoiceTagsToSummary(item, commandKey);

        decorTagView(item);
        setButListenersForItem(item, commandKey);

        return item;
    }

    private void setItemTitle(View item, String title) {
        TextView tv = (TextView)item.findViewById(R.id.voice_tag_item_list_title);
        tv.setText(title);
    }

    private void setCommandVoiceTagsToSummary(View item, String commandKey) {
        String voiceTags = getCommandVoiceTags(commandKey);
        setItemSummary(item, voiceTags);
    }

    private void setItemSummary(View item, String summary) {
        TextView tv = (TextView)item.findViewById(R.id.voice_tag_item_list_summary);
        tv.setText(summary);
    }

    /**
     * Common tags come first; individual tags, if there are any, follow after a separator and a
     * line break. For example, common "on, light" and individual "lamp" give "on, light, " then a
     * new line, then "lamp".
     */
    private String getCommandVoiceTags(String commandKey) {
        String separator = ", ";
        String voiceTags = "";
        voiceTags = getCommonCommandTags(commandKey, separator);

        String individualCommandTags = getIndividualCommandTags(commandKey, separator);

        if(individualCommandTags.length() != 0) {
             voiceTags = voiceTags + separator + System.getProperty("line.separator") + individualCommandTags;
        }

        return voiceTags;
    }

    private String getCommonCommandTags(String commandKey, String separator) {
        String voiceTags = "";

        VoiceCommand command = VoiceData.getCommonCommandByKey(controllerIdentifier, groupKey, channelNumber, paramNumber, commandKey);
        // -1 stands for "no command" and is passed on to the tag lookup.
        int commandId = command == null ? -1 : command.getId();
        LinkedHashSet<String> voiceTagsFromDb = VoiceData.getVoiceTags(VoiceData.MASTER_TYPE_COMMAND, commandId);

        Iterator<String> itrVoiceTags = voiceTagsFromDb.iterator();
        while(itrVoiceTags.hasNext()){
            String voiceTag = itrVoiceTags.next();
            // Every tag is prefixed with the separator, so the string starts with one extra
            // separator.
            voiceTags = voiceTags.concat(separator).concat(voiceTag);
        }
        //remove redundant (first) separator
        voiceTags = voiceTags.replaceFirst(separator, "");
        return voiceTags;
    }

    private String getIndividualCommandTags(String commandKey, String separator) {
        String voiceTags = "";
        // Works the same way as getCommonCommandTags, but reads the tags of the individual command
        // for this target and key.
        VoiceCommand command = VoiceData.getIndividualCommandByKey(controllerIdentifier, groupKey, channelNumber, paramNumber, commandKey);
        int commandId = command == null ? -1 : command.getId();
        LinkedHashSet<String> voiceTagsFromDb = VoiceData.getVoiceTags(VoiceData.MASTER_TYPE_COMMAND, commandId);

        Iterator<String> itrVoiceTags = voiceTagsFromDb.iterator();
        while(itrVoiceTags.hasNext()){
            String voiceTag = itrVoiceTags.next();
            voiceTags = voiceTags.concat(separator).concat(voiceTag);
        }
        //remove redundant (first) separator
        voiceTags = voiceTags.replaceFirst(separator, "");
        return voiceTags;
    }

    private void decorTagView(View item) {
        // Sets the left, right and bottom margins from layout_margin_s and makes the row full
        // width.
        item.setLayoutParams(itemLayoutParams);
    }

    /**
     * Binds commandKey to the row, so a tap on any row opens the command it shows.
     */
    private void setButListenersForItem(View item, final String commandKey) {
        setOnClickListenerForButSetTag(item, commandKey);
    }

    private void initScrollView(View parent) {
        svContainer = (ScrollView)parent.findViewById(R.id.voice_set_tags_list_scroll_view);
    }


    private void setOnClickListenerForButSetTag(View item, final String commandKey) {
        // Only the set-tag area inside the row reacts to taps, not the whole row.
        LinearLayout llSetTag = (LinearLayout)item.findViewById(R.id.voice_tag_item_list_butSetTag);
        llSetTag.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listenToVoiceTag(commandKey);
            }
        });
    }

    private void listenToVoiceTag(String commandKey){
        // The tag editor needs a stored command id, so a key that has no command yet gets one
        // below.
        VoiceCommand command = VoiceData.getIndividualOrCommonCommand(controllerIdentifier, groupKey, channelNumber, paramNumber, commandKey);
        //if command is NULL - create new one
        if(command == null){
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "listenToVoiceTag() command is NULL for" +
                    " controllerIdentifier = " + controllerIdentifier +
                    ", controlGroupKey = " + groupKey +
                    ", channelNumber = " + channelNumber +
                    ", paramNumber = " + paramNumber +
                    ", commandKey = " + commandKey);

            // A new command is created as an individual command for this exact target and key.
            command = VoiceData.createIndividualVoiceCommand(controllerIdentifier, groupKey, channelNumber, paramNumber, commandKey);
            // If creation fails, nothing opens and the tap only leaves a log entry.
            if(command == null) {
                MivoLinLogWriter.getInstance().addLog(TAG_LOG + "listenToVoiceTag() creating new individual command failed, return");
                return;
            }
        }

        // The new fragment gets the command id together with this fragment's target fields.
        VoiceTagsInputFragment voiceTagsInputFragment = VoiceTagsInputFragment
                .newInstance(6, command.getId(), true, systemKey,
                        controllerIdentifier, groupKey, channelNumber, paramNumber, "");

        // Navigation goes through the parent container; with no parent fragment the tap opens
        // nothing.
        BaseContainerFragment parentContainer = (BaseContainerFragment)getParentFragment();
        if(parentContainer != null){
            parentContainer.replaceFragment(voiceTagsInputFragment, true);
        }
    }

    /**
     * Vertical scroll offset saved in onPause; it is 0 until the first pause.
     */
    int prevScrollPosition;

    @Override
    public void onResume() {
        super.onResume();
        // Runs each time the fragment comes back, for example after returning from the tag input
        // screen, so the list is shown where the user left it.
        setScrollViewToPrevPosition();
    }

    private void setScrollViewToPrevPosition(){
        // Null when the view was never created, so there is nothing to scroll.
        if(svContainer == null){
            return;
        }
        try {
            svContainer.scrollTo(0, prevScrollPosition);
        }
        catch(Exception ex){
            // If restoring fails, the list is scrolled back to the top instead.
            svContainer.scrollTo(0,0);
        }
    }


    @Override
    public void onPause() {
        super.onPause();

        // With no scroll view there is no offset to keep, so the next restore goes to the top.
        if(svContainer == null){
            prevScrollPosition = 0;
        }
        else {
            prevScrollPosition = svContainer.getScrollY();
        }
    }

}
