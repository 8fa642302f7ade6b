/*
 * Lists the channel groups that ChannelsGroupsManager returns for one controller as voice-tag
 * rows, each showing the group's stored tags joined by commas. As on the channels and parameters
 * screen, onCreateView reads the newInstance arguments, loads the controller and its groups, and
 * then builds the rows. The set-tag button opens VoiceTagsInputFragment for the group. The open
 * button branches on the group's channel count: with no channels it only logs, with one it goes
 * straight to the commands screen for that channel, and with more it opens
 * VoiceSetChannelsTagsFragment for the group. The scroll offset is kept across pause and resume.
 */
package com.mivolin.imcontrollers.gui.fragments.voice;

import android.content.res.Resources;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.mivolin.core_1msmartphone.AppCore;
import com.mivolin.core_1msmartphone.model.channels.channels_group.ChannelData;
import com.mivolin.core_1msmartphone.model.channels.channels_group.ChannelsGroup;
import com.mivolin.core_1msmartphone.model.channels.channels_group.ChannelsGroupsManager;
import com.mivolin.core_1msmartphone.model.controllers.Controller;
import com.mivolin.core_1msmartphone.model.controllers.ControllersManager;
import com.mivolin.core_1msmartphone.model.controllers.controller_identifier.ControllerIdentifier;
import com.mivolin.core_1msmartphone.model.controllers.systems.ControllersSystem_v2;
import com.mivolin.core_1msmartphone.model.controllers.systems.ControllersSystemsManager;
import com.mivolin.core_1msmartphone.model.voice.VoiceChannelsGroup;
import com.mivolin.core_1msmartphone.model.voice.VoiceData;
import com.mivolin.core_1msmartphone.utils.log.MivoLinLogWriter;
import com.mivolin.imcontrollers.R;

import java.util.ArrayList;
import java.util.LinkedHashSet;

public class VoiceSetChannelsGroupsTagsFragment extends Fragment {

    static private final String TAG = "1m_" + "cVoiceSetChannelsGroupsTagsFragment";
    static private final String TAG_LOG =  "cVoiceSetChannelsGroupsTagsFragment ";

    private String mSystemKey;
    /**
     * Null when the identifier matches no controller; the summary line is then hidden and the list
     * stays empty.
     */
    private Controller mController;
    private LayoutParams mItemLayoutParams;
    private ControllerIdentifier mControllerIdentifier;

    /**
     * Starts empty, so the row loop adds nothing when no controller is found.
     */
    private ArrayList<ChannelsGroup> mChannelsGroups = new ArrayList<>();
    private ScrollView mSvContainer;

    public static VoiceSetChannelsGroupsTagsFragment newInstance(String systemKey, ControllerIdentifier controllerIdentifier) {
        Bundle args = createArguments(systemKey, controllerIdentifier);
        VoiceSetChannelsGroupsTagsFragment fragment = new VoiceSetChannelsGroupsTagsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The keys written here must match those read back in onCreateView.
     */
    private static Bundle createArguments(String systemKey, ControllerIdentifier controllerIdentifier){
        Bundle args = new Bundle();
        args.putString("voice_tag_system_key", systemKey);
        args.putSerializable("voice_tag_controller_id_in_db", controllerIdentifier);
        return args;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Requires a fragment built by newInstance; getArguments() is null otherwise.
        mSystemKey = getArguments().getString("voice_tag_system_key");
        mControllerIdentifier = (ControllerIdentifier) getArguments().getSerializable("voice_tag_controller_id_in_db");

        initGlobalObjects();
        View view = inflater.inflate(R.layout.voice_set_tags_list_fragment, container, false);
        createViewObjects(view);
        return view;
    }

    private void initGlobalObjects(){
        mController = ControllersManager.getInstance().getControllerByIdentifier(mControllerIdentifier);
        // An unknown controller leaves an empty list, with no toast or log entry. The 1 is passed
        // as a count argument to the manager call.
        mChannelsGroups = mController == null ? new ArrayList<>()
                : ChannelsGroupsManager.getInstance().getChannelsGroupsOfChannelsOfControllerWithMinChannelsCount(mController, 1);
    }

    private void createViewObjects(View view) {
        TextView tvTitle = (TextView) view.findViewById(R.id.tv_voice_set_tags_list_title);
        tvTitle.setText(AppCore.getContext().getString(R.string.voice_set_channels_tags_title));
        setSystemNameToView(view);
        LinearLayout container = initContainer(view);
        addChannelsItemsToContainer(container);
        initScrollView(view);
    }

    private void setSystemNameToView(View view){
        TextView tvSummary = (TextView) view.findViewById(R.id.voice_set_tags_list_title_summary);
        ControllersSystem_v2 system = ControllersSystemsManager.getInstance().getSystemByKey(mSystemKey);
        // The summary line is hidden unless both the system and the controller were found.
        if (system == null || mController == null) {
            tvSummary.setVisibility(View.GONE);
            return;
        }
        // Only system name and controller alias, for example "Home/Ctrl1"; no group name is
        // appended on this screen.
        tvSummary.setText(system.getName() + "/" + mController.getAlias());
    }

    private LinearLayout initContainer(View view){
        return (LinearLayout) view.findViewById(R.id.voice_set_tags_list_container);
    }

    private void addChannelsItemsToContainer(LinearLayout container){
        // Builds the shared LayoutParams before the loop, because decorTagView applies them to
        // each row.
        createLayoutParamsForItem();

        View itemView;
        for(ChannelsGroup group : mChannelsGroups){
            itemView = createChannelItem(group);
            container.addView(itemView);
        }
    }

    private void createLayoutParamsForItem(){
        Resources r = AppCore.getContext().getResources();
        int marginPx = (int) r.getDimension(R.dimen.layout_margin_s);
        mItemLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        mItemLayoutParams.setMargins(marginPx, 0, marginPx, marginPx);
    }

    private View createChannelItem(ChannelsGroup group){
        // The row is inflated with no parent, so its XML root layout attributes are dropped;
        // decorTagView supplies the margins instead.
        View tagView = getActivity().getLayoutInflater().inflate(R.layout.voice_tag_item_in_list, null, false);
        setItemTitle(tagView, group.name);
        setItemSummary(tagView, group.key);
        decorTagView(tagView);

        // Both buttons are bound to the group key, which all later lookups use.
        setButListenersForItem(tagView, group.key);
        return tagView;
    }

    private void setItemTitle(View itemView, String title){
        TextView tvItem = (TextView) itemView.findViewById(R.id.voice_tag_item_list_title);
        tvItem.setText(title);
    }

    private void setItemSummary(View itemView, String keyOfChannelsGroup){
        String voiceTagsStr = getChannelVoiceTags(keyOfChannelsGroup);
        TextView tvItem = (TextView) itemView.findViewById(R.id.voice_tag_item_list_summary);
        tvItem.setText(voiceTagsStr);
    }

    /**
     * The group's voice record is found by key, with -1 as the id when none exists. The
     * LinkedHashSet keeps insertion order, so the tags show in stored order, for example
     * {"hall","corridor"} gives "hall, corridor", and no tags give "".
     */
    private String getChannelVoiceTags(String channelsGroupKey){
        VoiceChannelsGroup channelsGroup = VoiceData.getChannelsGroupByKey(channelsGroupKey);
        LinkedHashSet<String> voiceActionTags = VoiceData.getVoiceTags(VoiceData.MASTER_TYPE_CHANNELS_GROUP,
                channelsGroup == null ? -1 : channelsGroup.getId());

        String voiceTagsStr = "";
        for(String voiceActionTag : voiceActionTags){
            voiceTagsStr = voiceTagsStr.concat(", ").concat(voiceActionTag);
        }
        return voiceTagsStr.replaceFirst(", ", "");
    }

    private void decorTagView(View itemView){
        itemView.setLayoutParams(mItemLayoutParams);
    }

    private void initScrollView(View view){
        mSvContainer = view.findViewById(R.id.voice_set_tags_list_scroll_view);
    }

    private void setButListenersForItem(View itemView, String keyOfChannelsGroup){
        setOnClickListenerForButSetTag(itemView, keyOfChannelsGroup);
        setOnClickListenerForButOpen(itemView, keyOfChannelsGroup);
    }

    private void setOnClickListenerForButSetTag(View itemView, final String keyOfChannelsGroup){
        LinearLayout button = (LinearLayout) itemView.findViewById(R.id.voice_tag_item_list_butSetTag);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listenToVoiceTag(keyOfChannelsGroup);
            }
        });
    }

    /**
     * Opens tag input for the whole group: MASTER_TYPE_CHANNELS_GROUP, -1 for both the channel and
     * the parameter number, and the group key set. The cast requires the parent to be a
     * BaseContainerFragment.
     */
    private void listenToVoiceTag(String keyOfChannelsGroup){
        VoiceChannelsGroup channelsGroup = VoiceData.getChannelsGroupByKey(keyOfChannelsGroup);
        VoiceTagsInputFragment voiceTagsFragment = VoiceTagsInputFragment.newInstance(VoiceData.MASTER_TYPE_CHANNELS_GROUP,
                channelsGroup == null ? -1 : channelsGroup.getId(), false, "", mControllerIdentifier, "",
                -1, -1, keyOfChannelsGroup);
        ((BaseContainerFragment) getParentFragment()).replaceFragment(voiceTagsFragment, true);
    }

    private void setOnClickListenerForButOpen(View itemView, final String keyOfChannelsGroup){
        LinearLayout button = (LinearLayout) itemView.findViewById(R.id.voice_tag_item_list_butOpen);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showInputChannelsVoiceTags(mSystemKey, keyOfChannelsGroup);
            }
        });
    }

    private void showInputChannelsVoiceTags(String systemKey, String keyOfChannelsGroup){

        // Looked up before the null check and used only by the branch for more than one channel.
        ControllerIdentifier controllerIdentifierOfFirstChannel = ChannelsGroupsManager.getInstance().getControllerIdOfFirstChannelOfGroup(keyOfChannelsGroup);

        ChannelsGroup channelsGroup = ChannelsGroupsManager.getInstance().getChannelsGroupByKey(keyOfChannelsGroup);
        // A key with no group only writes a log entry; the screen doesn't change.
        if (channelsGroup == null){
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "showInputChannelsVoiceTags() RETURN, channelsGroup == NULL, keyOfChannelsGroup = " + keyOfChannelsGroup);
            return;
        }
        // An empty group also only logs, so tapping open on it leaves the screen as it is.
        if (channelsGroup.channels.size() == 0){
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "showInputChannelsVoiceTags() ChannelsGroup WITHOUT CHANNELS");

        } else if (channelsGroup.channels.size() == 1){
            // With exactly one channel, the only element is taken and the intermediate channel
            // list is skipped.
            int channelNumber = channelsGroup.channels.iterator().next().channelNumber;
            VoiceSetCommandsTagsFragment fragment = VoiceSetCommandsTagsFragment.newInstance(systemKey, mControllerIdentifier, "",
                    channelNumber, -1, keyOfChannelsGroup);
            ((BaseContainerFragment) getParentFragment()).replaceFragment(fragment, true);

        } else {

            // This branch passes the controller id of the group's first channel, not
            // mControllerIdentifier, to the channel list screen.
            VoiceSetChannelsTagsFragment fragment = VoiceSetChannelsTagsFragment.newInstance(systemKey, controllerIdentifierOfFirstChannel, keyOfChannelsGroup);
            ((BaseContainerFragment) getParentFragment()).replaceFragment(fragment, true);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        setScrollViewToPrevPosition();
    }

    private void setScrollViewToPrevPosition(){
        // mSvContainer is null if no view was created yet; in that case nothing is restored.
        if (mSvContainer == null)
        {
            return;
        }

        try {
            mSvContainer.scrollTo(0, mPrevScrollPosition);
        } catch (Exception e){
            // Any failure while scrolling falls back to the top of the list.
            mSvContainer.scrollTo(0, 0);
        }
    }

    /**
     * Written in onPause; it is 0 before the first pause, so the first resume shows the top.
     */
    private int mPrevScrollPosition;

    @Override
    public void onPause() {
        super.onPause();

        // Records the scroll offset so that onResume can return to it; with no scroll view it
        // records 0.
        mPrevScrollPosition = mSvContainer == null? 0 : mSvContainer.getScrollY();
    }
}
