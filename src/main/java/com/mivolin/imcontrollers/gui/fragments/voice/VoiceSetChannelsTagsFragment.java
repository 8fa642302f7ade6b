/*
 * Builds a scrollable list with one item for each output channel of a controller, optionally
 * narrowed to a chosen channels group, and shows each channel's name and its stored voice tags
 * joined by commas. newInstance puts the system key, controller identifier and group key into the
 * arguments, and onCreateView reads them back, resolves the controller and channels, then inflates
 * and fills the list. Each item's set-tag button opens VoiceTagsInputFragment for that channel,
 * and its open button opens VoiceSetCommandsTagsFragment, both through the parent
 * BaseContainerFragment. The scroll offset is stored in onPause and reapplied in onResume, so the
 * list keeps its place when the user comes back from those screens.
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
import com.mivolin.core_1msmartphone.model.channels.Channel;
import com.mivolin.core_1msmartphone.model.channels.ChannelsHelper;
import com.mivolin.core_1msmartphone.model.channels.channels_group.ChannelsGroupsManager;
import com.mivolin.core_1msmartphone.model.controllers.Controller;
import com.mivolin.core_1msmartphone.model.controllers.ControllersManager;
import com.mivolin.core_1msmartphone.model.controllers.controller_identifier.ControllerIdentifier;
import com.mivolin.core_1msmartphone.model.controllers.systems.ControllersSystem_v2;
import com.mivolin.core_1msmartphone.model.controllers.systems.ControllersSystemsManager;
import com.mivolin.core_1msmartphone.model.voice.VoiceChannel;
import com.mivolin.core_1msmartphone.model.voice.VoiceData;
import com.mivolin.imcontrollers.R;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

public class VoiceSetChannelsTagsFragment extends Fragment {

    private static final String TAG = "1m_cVoiceSetChannelsTagsFragment";
    private static final String TAG_LOG = "cVoiceSetChannelsTagsFragment ";

    /**
     * A single instance, rebuilt on each view creation, is assigned to every item view; it gives
     * side and bottom margins but no top margin, so items are spaced by their bottom margins.
     */
    private LinearLayout.LayoutParams mItemLayoutParams;

    // where to display items of channels-tags list
    private ScrollView mSvContainer;

    // to memorize previous position of mSvContainer
    private int mPrevScrollPosition;

    /**
     * These four fields are filled in onCreateView and initGlobalObjects; mController stays null
     * when no controller matches the identifier.
     */
    private ControllerIdentifier mControllerIdentifier;
    private String mSystemKey;
    private String mKeyOfChannelsGroup;
    private Controller mController;

    /**
     * Starts empty and is replaced in initGlobalObjects before any item is created.
     */
    private ArrayList<Channel> mChannels = new ArrayList<>();

    /**
     * Keys written here must match those read in onCreateView, which calls getArguments() without
     * a null check, so the fragment must be created through this method.
     */
    public static VoiceSetChannelsTagsFragment newInstance(String systemKey,
                                                          ControllerIdentifier controllerIdentifier,
                                                           String keyOfChannelsGroup) {
        Bundle arguments = createArguments(systemKey, controllerIdentifier, keyOfChannelsGroup);
        VoiceSetChannelsTagsFragment fragment = new VoiceSetChannelsTagsFragment();
        fragment.setArguments(arguments);

        return fragment;
    }

    /**
     * Because the identifier is stored with putSerializable, ControllerIdentifier must be
     * Serializable; an empty group key later selects the no-group branch.
     */
    private static Bundle createArguments(String systemKey,
                                                ControllerIdentifier controllerIdentifier,
                                                String keyOfchannelsGroup) {
        Bundle arguments = new Bundle();

        // systemKey to which controller is assigned
        arguments.putString("voice_tag_system_key", systemKey);

        // identifier of a controller associated with input tags
        arguments.putSerializable("voice_tag_controller_id_in_db", controllerIdentifier);

        // chosen group for channels of a controller (if exists)
        arguments.putString("voice_tag_channels_group_key", keyOfchannelsGroup);

        return arguments;
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        mSystemKey = getArguments().getString("voice_tag_system_key");
        mControllerIdentifier = (ControllerIdentifier) getArguments().getSerializable("voice_tag_controller_id_in_db");
        mKeyOfChannelsGroup = getArguments().getString("voice_tag_channels_group_key");

        // Must run before createViewObjects, because the summary and the list items read
        // mController and mChannels.
        initGlobalObjects();

        // inflate the layout for this fragment
        View view = inflater.inflate(R.layout.voice_set_tags_list_fragment, container, false);
        createViewObjects(view);

        return view;
    }

    /**
     * The group key is dereferenced with equals, so it must not be null; an empty key lists all
     * output channels, and any other key applies the group filter.
     */
    private void initGlobalObjects(){
        mController = ControllersManager.getInstance().getControllerByIdentifier(mControllerIdentifier);

        // get channels of the controller (depending on the channels group too, if it was chosen)
        mChannels = mKeyOfChannelsGroup.equals("") ?
                getOutChannelsOfController() : getChannelsOfChannelsGroup();
    }

    // get list of out channels of the controller
    private ArrayList<Channel> getOutChannelsOfController() {
        // Returning an empty list for an unknown controller lets both branches of
        // initGlobalObjects produce a list with no items instead of failing.
        if (mController == null)
            return new ArrayList<>();

        return ChannelsHelper.getOutChannelsOnly(mController.getChannels());
    }

    /**
     * The group lookup is given only the output channels of the controller, not all of its
     * channels.
     */
    private ArrayList<Channel> getChannelsOfChannelsGroup(){
        // get all channels of the current controller
        ArrayList<Channel> controllerChannels = getOutChannelsOfController();

        // return channels of the group which was chosen for the current controller
        return ChannelsGroupsManager.getInstance()
                .getChannelsByChannelsNumbers(controllerChannels, mKeyOfChannelsGroup);
    }

    /**
     * Order matters: the list items are added before initScrollView stores the ScrollView
     * reference that onResume and onPause use.
     */
    private void createViewObjects(View view) {
        TextView tvTitle = view.findViewById(R.id.tv_voice_set_tags_list_title);
        tvTitle.setText(AppCore.getContext().getString(R.string.voice_set_channels_tags_title));

        setSystemNameToView(view);

        addChannelsItemsToContainer(initContainer(view));

        initScrollView(view);
    }

    private void setSystemNameToView(View view) {
        TextView tvSummary = view.findViewById(R.id.voice_set_tags_list_title_summary);

        ControllersSystem_v2 system = ControllersSystemsManager.getInstance().getSystemByKey(mSystemKey);

        // Without the controller check, getSummary would fail on mController.getAlias(), so the
        // summary line is hidden instead.
        if (system == null || mController == null) {
            tvSummary.setVisibility(View.GONE);
            return;
        }

        tvSummary.setText(getSummary(system.getName()));
    }

    /**
     * For example, system "Home", alias "Hall" and group "Lights" give "Home/Hall/Lights", and a
     * group name of "" gives "Home/Hall" with no trailing slash.
     */
    private String getSummary(String systemName) {
        String channelsGroupName = ChannelsGroupsManager.getInstance().getNameOfGroup(mKeyOfChannelsGroup);

        String groupNameWithLeadingSlash = channelsGroupName.equals("") ? channelsGroupName :
                "/" + channelsGroupName;

        String slash = "/";

        return systemName + slash + mController.getAlias() + groupNameWithLeadingSlash;
    }

    private LinearLayout initContainer(View view) {
        return (LinearLayout) view.findViewById(R.id.voice_set_tags_list_container);
    }

    private void addChannelsItemsToContainer(LinearLayout container) {
        // The layout params must exist before the loop, because each createChannelItem call
        // applies them through decorTagView.
        createLayoutParamsForItem();

        for (Channel channel : mChannels)
            container.addView(createChannelItem(channel));
    }

    private void createLayoutParamsForItem(){
        int layoutMargin = (int) AppCore.getContext().getResources().getDimension(R.dimen.layout_margin_s);

        mItemLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        mItemLayoutParams.setMargins(layoutMargin, 0, layoutMargin, layoutMargin);
    }

    /**
     * The item is inflated without a parent, so the size from its XML root is not applied and
     * decorTagView sets it instead; getActivity() must be non-null here, so this runs only while
     * the fragment is attached.
     */
    private View createChannelItem(Channel channel) {
        View itemView = getActivity().getLayoutInflater()
                .inflate(R.layout.voice_tag_item_in_list, null, false);

        // set text for title
        setItemTitle(itemView, channel.getName());
        // set text for summary
        setItemSummary(itemView, channel.getNumber());

        decorTagView(itemView);

        setButListenersForItem(itemView, channel.getNumber());

        return itemView;
    }

    private void setItemTitle(View itemView, String name) {
        TextView tvTitle = (TextView) itemView.findViewById(R.id.voice_tag_item_list_title);

        tvTitle.setText(name);
    }

    // for a specified channel show its voice tags
    private void setItemSummary(View itemView, int channelNumber){
        String summary = getChannelVoiceTags(channelNumber);

        TextView tvSummary = (TextView) itemView.findViewById(R.id.voice_tag_item_list_summary);
        tvSummary.setText(summary);
    }

    /**
     * The voice channel is looked up by controller identifier and channel number, and id -1 is
     * passed when none exists; tags {"lamp","light"} build ", lamp, light", and replaceFirst
     * strips the leading ", " to give "lamp, light", while an empty set gives "".
     */
    private String getChannelVoiceTags(int channelNumber) {
        // get voice channel from db by controller identifier & channel number
        VoiceChannel voiceChannel = VoiceData.getChannelByNumber(mControllerIdentifier, channelNumber);

        // get voice tags of this voice channel
        LinkedHashSet<String> voiceTagsKeysList = VoiceData.getVoiceTags(
                VoiceData.MASTER_TYPE_CHANNEL, voiceChannel == null ? -1 :  voiceChannel.getId());

        String voiceChannelTags = "";
        for (String voiceKey: voiceTagsKeysList)
            voiceChannelTags = voiceChannelTags.concat(", ").concat(voiceKey);

        voiceChannelTags = voiceChannelTags.replaceFirst(", ", "");

        return  voiceChannelTags;
    }

    private void decorTagView(View itemView) {
        itemView.setLayoutParams(mItemLayoutParams);
    }

    private void initScrollView(View view) {
        // initialize the ScrollView mSvContainer
        mSvContainer = (ScrollView) view.findViewById(R.id.voice_set_tags_list_scroll_view);
    }

    /**
     * Both listeners capture only the channel number, so all lookups happen again at tap time
     * instead of using the Channel object.
     */
    private void setButListenersForItem(View itemView, int channelNumber) {
        // set listener for butSetTag
        setOnClickListenerForButSetTag(itemView, channelNumber);

        // set listener for butOpen
        setOnClickListenerForButOpen(itemView, channelNumber);
    }

    // set listener of tap on butSetTag
    private void setOnClickListenerForButSetTag(View itemView, int channelNumber) {
        LinearLayout llButSetTag = (LinearLayout) itemView.findViewById(R.id.voice_tag_item_list_butSetTag);

        llButSetTag.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The voice channel is fetched when the button is tapped, so a voice channel
                // created after the list was built is still found.
                listenToVoiceTag(channelNumber);
            }
        });
    }

    // call fragment, where voice tags of this channel can be listened;
    // if exist - can be changed or deleted
    private void listenToVoiceTag(int channelNumber) {
        // get the channel item from voice db
        VoiceChannel voiceChannel = VoiceData.getChannelByNumber(mControllerIdentifier, channelNumber);

        // create new fragment, where each individual tag for the channel can be set additionally
        VoiceTagsInputFragment fragment =
                VoiceTagsInputFragment.newInstance(VoiceData.MASTER_TYPE_CHANNEL,
                        (voiceChannel == null) ?
                                -1 : voiceChannel.getId(),
                        false,
                        "",
                        mControllerIdentifier,
                        "",
                        channelNumber,
                        -1,
                        "");

         ((BaseContainerFragment)getParentFragment()).replaceFragment(fragment, true);
    }

    // set listener of tap on butOpen
    private void setOnClickListenerForButOpen(View itemView, int channelNumber) {
        LinearLayout llButShowCommands = (LinearLayout) itemView.findViewById(R.id.voice_tag_item_list_butOpen);

        llButShowCommands.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showInputCommandsVoiceTags(mSystemKey, channelNumber);
            }
        });
    }

    /**
     * The current group key is forwarded so the commands screen keeps the same group context; the
     * cast fails if the parent fragment is not a BaseContainerFragment.
     */
    private void showInputCommandsVoiceTags(String systemKey, int channelNumber) {
        // open VoiceSetCommandsTagsFragment, where voice tags can be setup for commands of the current channel
        VoiceSetCommandsTagsFragment fragment = VoiceSetCommandsTagsFragment.newInstance(systemKey,
                mControllerIdentifier, "", channelNumber, -1, mKeyOfChannelsGroup);

        ((BaseContainerFragment)getParentFragment()).replaceFragment(fragment, true);
    }

    @Override
    public void onResume() {
        super.onResume();

        // The offset saved in onPause is restored here, for example when returning from the tag or
        // commands screen.
        setScrollViewToPrevPosition();
    }

    // scroll ScrollView mSvContainer of the "set voice names" screen to its previous position
    private void setScrollViewToPrevPosition() {
        // The ScrollView reference is null until onCreateView has run.
        if (mSvContainer == null) return;

        // If scrolling to the stored offset throws, the list falls back to the top.
        try {
            mSvContainer.scrollTo(0, mPrevScrollPosition);
        } catch (Exception ex) {
            mSvContainer.scrollTo(0, 0);
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // The offset is kept only in this field, and it is 0 when there is no ScrollView.
        mPrevScrollPosition = (mSvContainer == null) ? 0 : mSvContainer.getScrollY();
    }

}
