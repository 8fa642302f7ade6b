/*
 * Lists the control groups of one controllers system, each row showing the group name and its
 * voice tags joined with ", ". The system key comes from the fragment arguments in onCreateView
 * and selects the groups, fills the header summary with the system name, and is passed on when a
 * group is opened. Each row has two actions: edit the group's own voice tags, or open the list of
 * command tags for that group. Both actions replace this fragment through the parent
 * BaseContainerFragment. The scroll offset is saved on pause and restored on resume.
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
import com.mivolin.core_1msmartphone.model.controllers.controlgroups.ControlGroupManager;
import com.mivolin.core_1msmartphone.model.controllers.controlgroups.ControlGroup_v2;
import com.mivolin.core_1msmartphone.model.controllers.controller_identifier.ControllerIdentifierUtils;
import com.mivolin.core_1msmartphone.model.controllers.systems.ControllersSystem_v2;
import com.mivolin.core_1msmartphone.model.controllers.systems.ControllersSystemsManager;
import com.mivolin.core_1msmartphone.model.voice.VoiceControlGroup;
import com.mivolin.core_1msmartphone.model.voice.VoiceData;
import com.mivolin.imcontrollers.R;

import java.util.ArrayList;
import java.util.LinkedHashSet;

public class VoiceSetControlGroupsTagsFragment extends Fragment {

    private static final String TAG = "1m_cVoiceSetControlGroupsTagsFragment";
    private static final String TAG_LOG = "cVoiceSetControlGroupsTagsFragment ";

    /**
     * Read from the arguments on each onCreateView and used later by the open-button handler.
     */
    private String systemKey;
    private LinkedHashSet<ControlGroup_v2> groups = new LinkedHashSet<>();

    private LinearLayout.LayoutParams itemLayoutParams;

    private ScrollView svContainer;

    /**
     * Saved in onPause and applied in onResume. It starts at 0.
     */
    int prevScrollPosition;

    public static VoiceSetControlGroupsTagsFragment newInstance(String systemKey) {
        Bundle args = createArguments(systemKey);

        VoiceSetControlGroupsTagsFragment fragment = new VoiceSetControlGroupsTagsFragment();
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * The bundle key written here must match the one read in getSystemNameFromArguments.
     */
    private static Bundle createArguments(String systemKey) {
        Bundle args = new Bundle();
        args.putString("voice_tag_system_key", systemKey);

        return args;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        this.systemKey = getSystemNameFromArguments();

        initGlobalObjects(systemKey);

        View rootView = inflater.inflate(R.layout.voice_set_tags_list_fragment, container, false);

        createViewObjects(rootView);

        return rootView;
    }

    private String getSystemNameFromArguments() {
        Bundle arguments = getArguments();

        return arguments.getString("voice_tag_system_key");
    }

    private void initGlobalObjects(String systemName) {
        // Replaces the set on each view creation, so rows reflect the groups of the system at that
        // moment.
        groups = ControlGroupManager.getInstance().getGroupsOfSystem(systemName);
    }

    private void createViewObjects(View rootView) {
        TextView tvTitle = rootView.findViewById(R.id.tv_voice_set_tags_list_title);
        tvTitle.setText(AppCore.getContext().getString(R.string.voice_set_groups_tags_title));

        setSystemNameToView(rootView);

        LinearLayout container = initContainer(rootView);

        addGroupsItemsToContainer(container);

        initScrollView(rootView);

    }

    private void setSystemNameToView(View rootView) {
        TextView tvSummary = rootView.findViewById(R.id.voice_set_tags_list_title_summary);
        ControllersSystem_v2 system = ControllersSystemsManager.getInstance().getSystemByKey(systemKey);

        // An unknown system key hides the summary line instead of showing an empty name.
        if (system == null) {
            tvSummary.setVisibility(View.GONE);
        } else {
            tvSummary.setText(system.getName());
        }
    }

    private LinearLayout initContainer(View rootView) {
        return rootView.findViewById(R.id.voice_set_tags_list_container);
    }

    private void addGroupsItemsToContainer(LinearLayout container) {
        createLayoutParamsForItem();

        for(String key : getGroupsKeys()) {
            View tagView = createGroupItem(key);
            container.addView(tagView);
        }
    }

    private void createLayoutParamsForItem() {

        // getDimensionPixelSize rounds to whole pixels, so the margins can differ by one pixel
        // from the truncating cast used in the common commands list.
        int margin = AppCore.getContext().getResources().getDimensionPixelSize(R.dimen.layout_margin_s);

        itemLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        itemLayoutParams.setMargins(margin, 0, margin, margin);

    }

    /**
     * Keeps the iteration order of the group set, so the rows appear in the same order.
     */
    private ArrayList<String> getGroupsKeys() {

        ArrayList<String> keys = new ArrayList<>();

        for(ControlGroup_v2 group : groups) {
            keys.add(group.getKey());
        }

        return keys;
    }

    private View createGroupItem(String key) {
        // Inflated with no parent, so the root's layout params are absent until decorTagView sets
        // them.
        View itemView = getActivity().getLayoutInflater().inflate(R.layout.voice_tag_item_in_list, null, false);

        setItemTitle(itemView, key);
        setItemSummary(itemView, key);

        decorTagView(itemView);

        setButListenersForItem(itemView, key);

        return itemView;
    }

    /**
     * The group is looked up again by key. If it is no longer found, the title is left empty.
     */
    private void setItemTitle(View rootViewItem, String groupKey) {
        ControlGroup_v2 group = ControlGroupManager.getInstance().getGroupByKey(groupKey);

        String title = "";
        if (group != null) {
            title = group.getName();
        }

        TextView tvTitle = rootViewItem.findViewById(R.id.voice_tag_item_list_title);
        tvTitle.setText(title);
    }

    private void setItemSummary(View rootViewItem, String groupKey) {
        String summaryText = getGroupVoiceTags(groupKey);

        TextView tvSummary = rootViewItem.findViewById(R.id.voice_tag_item_list_summary);
        tvSummary.setText(summaryText);
    }

    /**
     * Uses the group's voice id, or -1 if no voice group exists for the key. Each tag is prefixed
     * with the divider, then the first divider is removed, so tags "hall" and "lamp" become "hall,
     * lamp" and no tags give an empty string.
     */
    @SuppressWarnings("StringOperationCanBeSimplified")
    private String getGroupVoiceTags(final String groupKey) {
        String result = "";
        final String divider = ", ";

        VoiceControlGroup voiceControlGroup = VoiceData.getControlGroupByKey(groupKey);

        int groupId = -1;
        if (voiceControlGroup != null) {
            groupId = voiceControlGroup.getId();
        }

        for(String tag : VoiceData.getVoiceTags(VoiceData.MASTER_TYPE_CONTROL_GROUP, groupId)) {
            result += divider + tag;
        }

        // drop the leading divider
        result = result.replaceFirst(divider, "");

        return result;
    }

    private void decorTagView(View itemView) {
        itemView.setLayoutParams(itemLayoutParams);
    }

    private void initScrollView(View rootView) {
        svContainer = rootView.findViewById(R.id.voice_set_tags_list_scroll_view);
    }

    private void setButListenersForItem(View itemView, String groupKey) {
        setOnClickListenerForButSetTag(itemView, groupKey);
        setOnClickListenerForButOpen(itemView, groupKey);
    }

    private void setOnClickListenerForButSetTag(View itemView, final String groupKey) {
        LinearLayout butSetTag = itemView.findViewById(R.id.voice_tag_item_list_butSetTag);
        butSetTag.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listenToVoiceTag(groupKey);
            }
        });
    }

    private void listenToVoiceTag(String groupKey) {
        // Unlike the common commands list, the editor still opens when no voice group is found,
        // using id -1 and passing the group key along.
        VoiceControlGroup voiceControlGroup = VoiceData.getControlGroupByKey(groupKey);

        int groupId = -1;
        if (voiceControlGroup != null) {
            groupId = voiceControlGroup.getId();
        }

        VoiceTagsInputFragment fragment = VoiceTagsInputFragment.newInstance(VoiceData.MASTER_TYPE_CONTROL_GROUP, groupId, false, "", ControllerIdentifierUtils.createUndefined(), groupKey, -1, -1, "");
        ((BaseContainerFragment)getParentFragment()).replaceFragment (fragment, true);
    }

    private void setOnClickListenerForButOpen(View itemView, final String groupKey) {
        LinearLayout butOpen = itemView.findViewById(R.id.voice_tag_item_list_butOpen);
        butOpen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showInputCommandsVoiceTags(systemKey, groupKey);
            }
        });
    }

    private void showInputCommandsVoiceTags(String systemKey, String groupKey) {
        // Passes an undefined controller and -1 indices so the commands shown are those of the
        // group in this system.
        VoiceSetCommandsTagsFragment fragment = VoiceSetCommandsTagsFragment.newInstance(systemKey, ControllerIdentifierUtils.createUndefined(), groupKey, -1, -1, "");
        ((BaseContainerFragment)getParentFragment()).replaceFragment (fragment, true);
    }

    @Override
    public void onResume() {
        super.onResume();
        setScrollViewToPrevPosition();
    }

    /**
     * If scrolling throws, the view falls back to the top.
     */
    private void setScrollViewToPrevPosition() {
        if (svContainer == null) {return;}

        try {
            svContainer.scrollTo(0, prevScrollPosition);
        }catch (Exception e) {
            svContainer.scrollTo(0, 0);
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // It becomes 0 when the scroll view was never found, for example before onCreateView has
        // run.
        prevScrollPosition = (svContainer == null) ? 0 : svContainer.getScrollY();
    }
}
