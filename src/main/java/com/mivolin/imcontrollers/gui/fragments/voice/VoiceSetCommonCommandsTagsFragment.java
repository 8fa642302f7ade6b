/*
 * Builds a scrolling list for editing voice tags of common commands, controller modes and app
 * commands, and opens other fragments to edit them. onCreateView first gathers the mode keys used
 * by controllers and control groups, then inflates the layout and fills one vertical container.
 * The container gets common-command rows, then mode rows (only if any keys exist), then a heading,
 * then app-command rows. Tapping a row swaps in another fragment through the parent
 * BaseContainerFragment. The scroll offset is saved in onPause and restored in onResume, so
 * returning from a swapped-in fragment keeps the list where it was.
 */
package com.mivolin.imcontrollers.gui.fragments.voice;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.mivolin.core_1msmartphone.AppCore;
import com.mivolin.core_1msmartphone.model.channels.commands.ChannelCommandsHelper;
import com.mivolin.core_1msmartphone.model.controllers.Controller;
import com.mivolin.core_1msmartphone.model.controllers.ControllersHelper;
import com.mivolin.core_1msmartphone.model.controllers.ControllersManager;
import com.mivolin.core_1msmartphone.model.controllers.controlgroups.ControlGroupHelper;
import com.mivolin.core_1msmartphone.model.controllers.controlgroups.ControlGroupManager;
import com.mivolin.core_1msmartphone.model.controllers.controlgroups.ControlGroup_v2;
import com.mivolin.core_1msmartphone.model.controllers.controller_identifier.ControllerIdentifierUtils;
import com.mivolin.core_1msmartphone.model.voice.VoiceCommand;
import com.mivolin.core_1msmartphone.model.voice.VoiceData;
import com.mivolin.core_1msmartphone.model.voice.app_commands.VoiceAppCommandsHelper;
import com.mivolin.imcontrollers.R;
import com.mivolin.imcontrollers.gui.utils.ThemeHelper;

import java.util.LinkedHashSet;

public class VoiceSetCommonCommandsTagsFragment extends Fragment{

    private static final String TAG = "1m_cVoiceSetChannelsTagsFragment";
    private static final String TAG_LOG = "cVoiceSetCommonCommandsTagsFragment ";

    /**
     * Shared by every row that passes through decorTagView. It is rebuilt by each call to
     * createLayoutParamsForItem, so rows built earlier keep the older instance.
     */
    private LinearLayout.LayoutParams mItemLayoutParams;

    /**
     * Insertion-ordered and free of duplicates: a mode used by several controllers or groups
     * appears once, in the order it was first seen.
     */
    private LinkedHashSet<String> mControllersModesKeys = new LinkedHashSet<>();

    @SuppressWarnings("FieldCanBeLocal")
    private ViewGroup mParentViewGroup;

    private ScrollView mSvContainer;

    /**
     * Scroll offset saved in onPause and read in onResume. It starts at 0, so the first resume
     * shows the top of the list.
     */
    private int mPrevScrollPosition;

    public static VoiceSetCommonCommandsTagsFragment newInstance() {
        Bundle args = new Bundle();
        VoiceSetCommonCommandsTagsFragment fragment = new VoiceSetCommonCommandsTagsFragment();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parentViewGroup, Bundle savedInstanceState) {
        // Kept so that row layouts can be inflated against the parent and get its layout params
        // type, without being attached to it.
        mParentViewGroup = parentViewGroup;

        // Must run before the views are built, because createViewObjects decides from
        // mControllersModesKeys whether to add mode rows.
        initGlobalObjects();

        View rootView = inflater.inflate(R.layout.voice_set_common_commands_tags_fragment, parentViewGroup, false);

        createViewObjects(rootView);

        return rootView;
    }

    private void initGlobalObjects() {
        mControllersModesKeys = getUsedControllersModesKeys();
    }

    /**
     * Collects mode keys from all controllers first, then from all control groups, and skips empty
     * keys. For example, controllers with modes A, B and A, plus a group with mode C, give [A, B,
     * C].
     */
    @SuppressWarnings("Convert2streamapi")
    private LinkedHashSet<String> getUsedControllersModesKeys() {
        LinkedHashSet<String> result = new LinkedHashSet<>();

        for(Controller controller : ControllersManager.getInstance().getAllControllers()) {
            String modeKey = ControllersHelper.getControllerModeKey(controller);
            if (!modeKey.equals("")) {
                result.add(modeKey);
            }
        }

        for(ControlGroup_v2 controlGroup : ControlGroupManager.getInstance().getAllGroups()) {
            String modeKey = ControlGroupHelper.getControllerModeKey(controlGroup);
            if (!modeKey.equals("")) {
                result.add(modeKey);
            }
        }

        return result;
    }

    private void createViewObjects(View rootView) {

        LinearLayout container = initContainer(rootView);

        addCommandsItemsToContainer(container);

        // Mode rows reuse mItemLayoutParams, which the call above set up. If they were built
        // before the command rows, decorTagView would apply null params.
        if (mControllersModesKeys.size() > 0) {
            addControllersModesItemsToContainer(container);
        }

        addTextViewAppCommands(container);

        addAppCommandsItemsToContainer(container);

        initScrollView(rootView);

    }

    private LinearLayout initContainer(View rootView) {
        return rootView.findViewById(R.id.voice_set_common_commands_tags_container);
    }

    private void addCommandsItemsToContainer(LinearLayout container) {
        createLayoutParamsForItem();

        for(String controllerCommand : VoiceData.COMMON_COMMANDS_KEYS) {
            View tagView = createCommandItem(controllerCommand);
            container.addView(tagView);
        }
    }

    private void addAppCommandsItemsToContainer(LinearLayout container) {
        // Replaces mItemLayoutParams with a fresh instance. The rows created earlier keep the
        // previous object, which has the same margins.
        createLayoutParamsForItem();

        for(String controllerCommand : VoiceData.APP_COMMANDS_KEYS) {
            View tagView = createAppCommandItem(controllerCommand);
            container.addView(tagView);
        }
    }

    private void createLayoutParamsForItem() {

        // The cast truncates a fractional pixel value, for example 7.6 becomes 7.
        int margin = (int) AppCore.getContext().getResources().getDimension(R.dimen.layout_margin_s);

        mItemLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // There is no top margin, so the gap between two rows comes only from the bottom margin of
        // the row above.
        mItemLayoutParams.setMargins(margin, 0, margin, margin);

    }

    private View createCommandItem(String controllerCommandKey) {
        View itemView = getActivity().getLayoutInflater().inflate(R.layout.voice_tag_item_in_list, mParentViewGroup, false);

        View butOpenView = itemView.findViewById(R.id.voice_tag_item_list_butOpen);
        // Hidden because a common command has no sub-list to open. Only the set-tag button stays
        // active.
        butOpenView.setVisibility(View.GONE);

        String title = ChannelCommandsHelper.getCommandNameByKey(controllerCommandKey);
        setItemTitle(itemView, title);
        setCommandVoiceTagsToSummary(itemView, controllerCommandKey);

        decorTagView(itemView);

        setButListenersForItem(itemView, controllerCommandKey);

        return itemView;
    }

    private View createAppCommandItem(String appCommandKey) {
        View itemView = getActivity().getLayoutInflater().inflate(R.layout.voice_tag_item_in_list, mParentViewGroup, false);

        View butOpenView = itemView.findViewById(R.id.voice_tag_item_list_butOpen);
        butOpenView.setVisibility(View.GONE);

        // Same row shape as a common command. Only the title source differs, while tags and click
        // handling go through the same common-command lookup.
        String title = VoiceAppCommandsHelper.getCommandNameByKey(appCommandKey);
        setItemTitle(itemView, title);
        setCommandVoiceTagsToSummary(itemView, appCommandKey);

        decorTagView(itemView);

        setButListenersForItem(itemView, appCommandKey);

        return itemView;
    }

    private void setItemTitle(View rootViewItem, String title) {
        TextView tvTitle = rootViewItem.findViewById(R.id.voice_tag_item_list_title);
        tvTitle.setText(title);
    }

    private void setCommandVoiceTagsToSummary(View rootViewItem, String commandKey) {
        String summaryText = getCommandVoiceTags(commandKey);

        setItemSummary(rootViewItem, summaryText);
    }

    private void setItemSummary(View rootViewItem, String summaryText) {
        TextView tvSummary = rootViewItem.findViewById(R.id.voice_tag_item_list_summary);
        tvSummary.setText(summaryText);
    }

    @SuppressWarnings("StringOperationCanBeSimplified")
    private String getCommandVoiceTags(final String commandKey) {
        final String divider = ", ";

        return getCommonCommandTags(commandKey, divider);
    }

    /**
     * Looks the command up with an undefined controller, no group and index -1, which treats it as
     * the shared version of the command and not one tied to a controller. If no command is found,
     * tags are requested for id -1.
     */
    private String getCommonCommandTags (String commandKey, String divider) {
        String result = "";

        VoiceCommand voiceCommand = VoiceData.getCommonCommandByKey(ControllerIdentifierUtils.createUndefined(), "", -1, -1, commandKey);

        int commandId = -1;
        if (voiceCommand != null) {
            commandId = voiceCommand.getId();
        }

        // Each tag is prefixed with the divider, so the string always starts with ", " when it is
        // not empty. For example, tags "on" and "light" give ", on, light", which the next step
        // turns into "on, light". With no tags the result stays empty.
        for(String tag : VoiceData.getVoiceTags(VoiceData.MASTER_TYPE_COMMAND, commandId)) {
            result = result.concat(divider).concat(tag);
        }

        // drop the leading divider
        result = result.replaceFirst(divider, "");

        return result;
    }

    private void decorTagView(View itemView) {
        itemView.setLayoutParams(mItemLayoutParams);
    }

    private void addTextViewAppCommands(LinearLayout container) {
        container.addView(createTextViewTitleOfAppCommands());
    }

    private void initScrollView(View rootView) {
        mSvContainer = rootView.findViewById(R.id.voice_set_common_commands_tags_scroll_view);
    }

    private void setButListenersForItem(View itemView, String commonCommandKey) {
        setOnClickListenerForButSetTag(itemView, commonCommandKey);
    }

    private void setOnClickListenerForButSetTag(View itemView, final String commonCommandKey) {
        LinearLayout butSetTag = itemView.findViewById(R.id.voice_tag_item_list_butSetTag);
        butSetTag.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listenToVoiceTag(commonCommandKey);
            }
        });
    }

    private void listenToVoiceTag(String commandKey) {
        // Uses the same undefined-controller lookup as getCommonCommandTags, so the editor opens
        // the same command whose tags the summary shows.
        VoiceCommand voiceCommand = VoiceData.getCommonCommandByKey(ControllerIdentifierUtils.createUndefined(), "", -1, -1, commandKey);

        // Nothing opens if the key has no command, so the tap does nothing.
        if (voiceCommand == null) {return;}

        VoiceTagsInputFragment fragment = VoiceTagsInputFragment.newInstance(VoiceData.MASTER_TYPE_COMMAND, voiceCommand.getId(), false, "", ControllerIdentifierUtils.createUndefined(), "", -1, -1, "");
        ((BaseContainerFragment)getParentFragment()).replaceFragment(fragment, true);
    }

    private TextView createTextViewTitleOfAppCommands() {
        int margin = (int) AppCore.getContext().getResources().getDimension(R.dimen.layout_margin_s);

        LinearLayout.LayoutParams textViewLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        textViewLayoutParams.setMargins(margin, margin, margin, margin);

        TextView tvOfTitle = new TextView(AppCore.getContext());
        tvOfTitle.setText(AppCore.getContext().getResources().getString(R.string.voice_tags_app_commands_title));
        tvOfTitle.setTextColor(ThemeHelper.getAdditionalTextColor());

        float titleSize = AppCore.getContext().getResources().getDimension(R.dimen.text_size_normal);
        // applyDimension with COMPLEX_UNIT_PX returns its input unchanged, so the size is the
        // pixel dimension truncated to int, for example 42.7 becomes 42.
        tvOfTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, titleSize, AppCore.getContext().getResources().getDisplayMetrics()));

        tvOfTitle.setLayoutParams(textViewLayoutParams);
        tvOfTitle.setGravity(Gravity.CENTER_HORIZONTAL);

        return tvOfTitle;

    }

    private void addControllersModesItemsToContainer(LinearLayout container) {
        for (String modeKey : mControllersModesKeys) {
            View tagView = createControllerModeItem(modeKey);
            container.addView(tagView);
        }
    }

    /**
     * Uses a different row layout with separate view ids. Only the open button is wired; there is
     * no set-tag action for a mode.
     */
    private View createControllerModeItem(String controllerModeKey) {
        View itemView = getActivity().getLayoutInflater().inflate(R.layout.voice_tag_item_in_list_disable, mParentViewGroup, false);

        String title = ControllersHelper.getControllerModeNameByKey(controllerModeKey);
        setGroupItemTitle(itemView, title);

        decorTagView(itemView);

        setButListenersForControllerModeItem(itemView, controllerModeKey);

        return itemView;
    }

    private void setGroupItemTitle(View rootViewItem, String title) {
        TextView tvTitle = rootViewItem.findViewById(R.id.voice_tag_item_list_title_disable);
        tvTitle.setText(title);
    }

    private void setButListenersForControllerModeItem(View itemView, String controllerModeId) {
        setOnClickListenerForButOpenCommandsOfGroup(itemView, controllerModeId);
    }

    private void setOnClickListenerForButOpenCommandsOfGroup(View itemView, final String controllerModeId) {
        LinearLayout butOpen = itemView.findViewById(R.id.voice_tag_item_list_butOpen_disable);
        butOpen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showInputChannelCommandsVoiceTags(controllerModeId);
            }
        });
    }

    private void showInputChannelCommandsVoiceTags(String controllerModeId) {
        // Opens the list of commands for this mode key, where that mode's command tags are edited.
        VoiceSetCommandsTagsByControllerModeFragment fragment = VoiceSetCommandsTagsByControllerModeFragment.newInstance(controllerModeId);
        ((BaseContainerFragment)getParentFragment()).replaceFragment (fragment, true);
    }

    @Override
    public void onResume() {
        super.onResume();
        setScrollViewToPrevPosition();
    }

    private void setScrollViewToPrevPosition() {
        if (mSvContainer == null) {return;}

        // If scrolling throws, the view falls back to the top.
        try {
            mSvContainer.scrollTo(0, mPrevScrollPosition);
        }catch (Exception e) {
            mSvContainer.scrollTo(0, 0);
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Saved before the fragment is swapped out. It becomes 0 when there is no scroll view, for
        // example if onCreateView has not run.
        mPrevScrollPosition = (mSvContainer == null) ? 0 : mSvContainer.getScrollY();
    }
}
